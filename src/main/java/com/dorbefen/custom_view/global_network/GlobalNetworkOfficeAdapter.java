/*
 * Lists a group's offices, showing city, address and fax as text and the phone number and e-mail
 * address on buttons. Each button's tag holds its own value, so two shared listeners can serve
 * every row. Tapping the phone button starts a call to the number, and tapping the mail button
 * starts a send intent addressed to the e-mail address.
 */
package com.dorbefen.custom_view.global_network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbefen.brivotia.R;

import java.lang.ref.WeakReference;
import java.util.Vector;

public class GlobalNetworkOfficeAdapter extends BaseAdapter {
	
	/**
	 * Held weakly; the listeners start their activities through it.
	 */
	private WeakReference<Activity> mActivity;
	private LayoutInflater mInflater;
	private Vector<Office> mOffices;
	
	public GlobalNetworkOfficeAdapter(Activity activity, Vector<Office> offices){
		super();
		mActivity = new WeakReference<Activity>(activity);
		mInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The caller's vector is stored as given, so the count and rows follow whatever that
		// vector holds.
		mOffices = offices;
	}
	
	@Override
	public int getCount() {
		return mOffices.size();
	}

	@Override
	public Object getItem(int position) {
		return mOffices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	// The phone number is carried in the button's tag
	private android.view.View.OnClickListener mTelOnClickListener = new android.view.View.OnClickListener(){
		@Override
		public void onClick(View v){
			// Surrounding whitespace is trimmed before the tel: URI is built; for example, a tag
			// of " 1234 " becomes "tel:1234".
			String uri = "tel:" + ((String)v.getTag()).trim();
			// ACTION_CALL starts the call directly instead of opening the dialer, and Android
			// requires the CALL_PHONE permission for it.
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse(uri));
			mActivity.get().startActivity(intent);
		}
	};
	
	// The e-mail address is carried in the button's tag
	private android.view.View.OnClickListener mMailOnClickListener = new android.view.View.OnClickListener(){
		@Override
		public void onClick(View v){
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("plain/text");
			// EXTRA_EMAIL expects an array of addresses, so the single address is wrapped in a
			// one-element array.
			String[] mailAddressList = {(String)v.getTag()};
			intent.putExtra(Intent.EXTRA_EMAIL, mailAddressList);
			mActivity.get().startActivity(intent);
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout officeDetail;
		if(convertView == null){
			officeDetail = (RelativeLayout)mInflater.inflate(R.layout.office_detail_cell, parent, false);
		}
		else{
			officeDetail = (RelativeLayout)convertView;
		}
		
		Office officeInfo = mOffices.get(position);
		
		TextView city = (TextView)officeDetail.findViewById(R.id.city);
		city.setText(officeInfo.mCity);
		
		TextView countryAddress = (TextView)officeDetail.findViewById(R.id.address);
		countryAddress.setText(officeInfo.mAddress);

		Button tel = (Button)officeDetail.findViewById(R.id.tel);
		tel.setText(officeInfo.mPhone);
		// The tag is set again on every bind, so a recycled cell acts on this row's number rather
		// than the previous row's.
		tel.setTag(officeInfo.mPhone);
		tel.setOnClickListener(mTelOnClickListener);
		
		TextView fax = (TextView)officeDetail.findViewById(R.id.fax);
		fax.setText(officeInfo.mFax);
		
		Button mail = (Button)officeDetail.findViewById(R.id.mail);
		mail.setText(officeInfo.mEmail);
		// The e-mail address is likewise set again on every bind so that recycled cells send to
		// the right address.
		mail.setTag(officeInfo.mEmail);
		mail.setOnClickListener(mMailOnClickListener);
		
		return officeDetail;
	}

}

/*
 * Builds the contact screen from the contact_us layout. It fills in the fixed phone, fax and mail
 * values and wires three buttons: one starts a phone call, one hands the mail address to an
 * ACTION_SEND intent, and one pushes a GlobalNetworkView onto the hosting activity's view stack.
 * Localised texts are set in setLayout, which runs once at construction and again from
 * languageChanged, so a language switch rewrites them in place without rebuilding the view.
 * Analytics events fire at launch, on back, on opening the global network page, and each time the
 * view appears.
 */
package com.dorbefen.custom_view.others;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorbefen.content.Settings;
import com.dorbefen.custom_view.NavigationBaseActivity;
import com.dorbefen.custom_view.NavigationRelativeLayout;
import com.dorbefen.custom_view.global_network.GlobalNetworkView;
import com.dorbefen.brivotia.R;
import com.dorbefen.utils.AnalyticLogger;
import com.dorbefen.utils.AnalyticsApplication;

public class ContactUsView extends NavigationRelativeLayout implements Settings.LanguageChangeListener{
	private TopWhiteBar mTopWhiteBar;
	private TextView mHeaderText;
	private TextView mAddress;
	private Button mTel;
	private TextView mFax;
	private Button mMail;
	private Button mGlobalNetwork;
	private static final String FAX_NUMBER = "+852 5550 0199";
	private static final String TEL_NUMBER = "+852 5550 0100";
	private static final String EMAIL = "contact@mail.example";
	
	public ContactUsView(final NavigationBaseActivity activity) {
		super(activity);
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.contact_us, this);
		
		mTopWhiteBar = (TopWhiteBar) findViewById(R.id.top_white_bar);
		mTopWhiteBar.setBackBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
				AnalyticsApplication.gaSendScreenName("MORE-Settings");
			}
		});
		mTopWhiteBar.setTitleColor(0xFF414141);
		mHeaderText = (TextView) findViewById(R.id.header_text);
		
		mAddress = (TextView) findViewById(R.id.address);
		
		mTel = (Button) findViewById(R.id.tel);
		mTel.setText(TEL_NUMBER);
		mTel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// trim() strips only leading and trailing spaces, so the URI keeps the spaces
				// between the digit groups when Uri.parse reads it.
				String uri = "tel:" + TEL_NUMBER.trim() ;
				// ACTION_CALL dials at once rather than opening the dialer, and Android allows it
				// only when the app holds the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse(uri));
				activity.startActivity(intent);
			}
		});
		mFax = (TextView) findViewById(R.id.fax);
		mFax.setText(FAX_NUMBER);
		
		mMail = (Button) findViewById(R.id.mail);
		mMail.setText(EMAIL);
		mMail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent email = new Intent(Intent.ACTION_SEND);
				email.setType("plain/text");
				// EXTRA_EMAIL expects a String array of recipients, hence a one-element array
				// rather than a plain string.
				String mailAddressList[] = {EMAIL};
				email.putExtra(Intent.EXTRA_EMAIL, mailAddressList);
				activity.startActivity(email);	
			}
		});
		
		mGlobalNetwork = (Button) findViewById(R.id.global_network);
		mGlobalNetwork.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticLogger.gaContactUsGlobalNetwork();
				getNavigationBaseActivity().pushView(new GlobalNetworkView(getNavigationBaseActivity()));
			}
		});
		setLayout();
		AnalyticLogger.gaContactUsLaunch();
	}
	
	/**
	 * This method reapplies every resource-based text. The phone, fax and mail values are
	 * constants set once in the constructor, so a language change leaves them as they are.
	 */
	public void setLayout() {
		mTopWhiteBar.setTitle(R.string.contact_us);
		mHeaderText.setText(R.string.hong_kong_trade_development_council);
		mAddress.setText(R.string.contact_us_address);
		mGlobalNetwork.setText(R.string.global_network);
	}

	@Override
	public void languageChanged() {
		setLayout();
	}
	
	@Override
	public void viewWillAppear() {
		// Clears the activity's shared screenName before sending this view's own name; MoreView
		// sets that field to a non-empty value when it appears.
		getNavigationBaseActivity().screenName = "";
		AnalyticsApplication.gaSendScreenName("MORE-Contact");
		super.viewWillAppear();
	}
}

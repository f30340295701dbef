package com.dorbefen.custom_view.others;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbefen.brivotia.R;

/**
 * The More list's rows: text i with icon i. Texts are read when a row is bound, so a language
 * change shows on the next notifyDataSetChanged.
 */
public class MoreAdapter extends BaseAdapter {
	private Context mContext;
	private int[] mTextIds;
	private int[] mIconIds;

	public MoreAdapter(Context context, int[] textIds, int[] iconIds) {
		mContext = context;
		mTextIds = textIds;
		mIconIds = iconIds;
	}

	@Override
	public int getCount() {
		return mTextIds.length;
	}

	@Override
	public Object getItem(int position) {
		return mContext.getString(mTextIds[position]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.more_white_item_cell, parent, false);
		}
		((TextView) view.findViewById(R.id.text)).setText(mTextIds[position]);
		((ImageView) view.findViewById(R.id.icon)).setImageResource(mIconIds[position]);
		return view;
	}
}

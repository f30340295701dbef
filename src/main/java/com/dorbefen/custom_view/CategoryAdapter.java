/*
 * Supplies list rows for a fixed list of labels, read either from a string-array resource or taken
 * as given, plus one extra row after the last label. Each label row is a 51 dp cell showing its
 * text. The extra row hides its text and arrow, is 7 dp tall and is disabled, so it only adds
 * space at the bottom.
 */
package com.dorbefen.custom_view;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbefen.brivotia.R;
import com.dorbefen.utils.Utils;

public class CategoryAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private String[] mStrings;

	public CategoryAdapter(Context context, int arrayId) {
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Resources res = context.getResources();
		mStrings = res.getStringArray(arrayId);
	}

	public CategoryAdapter(Context context, String[] categories) {
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mStrings = categories;
	}

	@Override
	public int getCount() {
		// One row more than there are labels, for the trailing spacer; for example, 3 labels give
		// 4 rows.
		return mStrings.length + 1;
	}

	@Override
	public Object getItem(int position) {
		return mStrings[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// Only label rows can be clicked; the spacer at index mStrings.length is disabled.
		return position < mStrings.length;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		AbsListView.LayoutParams lp;
		TextView textView;
		ImageView imageView;

		// A new row is inflated on every call, so the layout params set below belong to this view
		// alone.
		view = mLayoutInflater.inflate(R.layout.white_item_cell, null);

		if (position < mStrings.length) {
			textView = (TextView) view.findViewById(R.id.text);
			textView.setText(mStrings[position]);

			// The row height is given as 51 dp and converted to pixels for the inflater's context.
			lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.getPixelFromDip(mLayoutInflater.getContext(), 51.0F));
			view.setLayoutParams(lp);
		} else {
			// trailing spacer row
			textView = (TextView) view.findViewById(R.id.text);
			textView.setVisibility(View.GONE);

			imageView = (ImageView) view.findViewById(R.id.arrow);
			imageView.setVisibility(View.GONE);

			lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.getPixelFromDip(mLayoutInflater.getContext(), 7.0F));
			view.setLayoutParams(lp);
		}

		return view;
	}
}

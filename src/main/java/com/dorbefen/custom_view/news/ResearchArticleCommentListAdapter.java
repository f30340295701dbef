/*
 * Binds research-article comments to list rows. Each row shows the comment's author display name,
 * its date reformatted from a yyyyMMddHHmmss string by a Utils helper, and its message text, using
 * the comment_item_view layout.
 */
package com.dorbefen.custom_view.news;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorbefen.api.research.models.ResearchArticleComment;
import com.dorbefen.brivotia.R;
import com.dorbefen.utils.Utils;

import java.util.ArrayList;

public class ResearchArticleCommentListAdapter extends ArrayAdapter<ResearchArticleComment> {


	private Context mContext;
	
	public ResearchArticleCommentListAdapter(Context context, ArrayList<ResearchArticleComment> al) {
		super(context, R.layout.comment_item_view, al);
		mContext = context;
	}
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = convertView;
		// A recycled row is used as it is, and only when none is supplied is a new one inflated.
		// attachToRoot is false because the list adds the row itself.
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.comment_item_view, parent, false);
		}

		// Set on every bind, so recycled rows are reset to not clickable as well.
		rowView.setClickable(false);

		TextView authorTextView = (TextView) rowView.findViewById(R.id.comment_author_text_view);
		TextView commentTimeTextView = (TextView) rowView.findViewById(R.id.comment_time_text_view);
		TextView commentMessageTextView = (TextView) rowView.findViewById(R.id.comment_message_text_view);
		
		ResearchArticleComment comment = getItem(position);
		authorTextView.setText(comment.getmDisplayName());
		// The pattern describes how the stored date string is laid out: 14 digits giving year,
		// month, day, hour, minute and second.
		commentTimeTextView.setText(Utils.getDORBEFENDateFormatFromDateString(comment.getmCommentDate(), "yyyyMMddHHmmss"));
		commentMessageTextView.setText(comment.getmContent());


		Log.d("Comment Item View", "Comment : "+ comment.getmDisplayName());
		return rowView;
	}
}

/*
 * Feeds a month calendar of fairs and reacts to taps on its day cells. The constructor shows a
 * non-cancellable loading dialog and starts RetrieveDataTask. That task fetches the current
 * month's fairs into mFairs in the background, then reloads the calendar and hides the dialog on
 * the main thread. getCellView derives a DateCellData for each day from mFairs and stores it as
 * the cell's tag. onCellTouch reads that tag, highlights the cell and fills the list below; a
 * tapped row opens FairDetailsActivity directly for one fair, or first pushes a chooser for a
 * grouped entry. Month and language changes start a new fetch.
 */
package com.dorbefen.custom_view.fair;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbefen.content.ContentManager;
import com.dorbefen.content.Settings;
import com.dorbefen.custom_view.CategoryAdapter;
import com.dorbefen.custom_view.CategoryChooserView;
import com.dorbefen.custom_view.MACalendarView;
import com.dorbefen.custom_view.NavigationBaseActivity;
import com.dorbefen.brivotia.R;
import com.dorbefen.utils.AnalyticLogger;
import com.dorbefen.utils.LoadingDialog;
import com.dorbefen.utils.Utils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FairCalendarAdapter implements MACalendarView.MACalendarAdapter , MACalendarView.OnMACalendarListener {
	public static final int FAIR_TYPE_UPCOMING = 0;
	public static final int FAIR_TYPE_HK = 1;
	public static final int FAIR_TYPE_WW = 2;
	
	/**
	 * The views and activity are held weakly, so this adapter does not keep them alive.
	 */
	private WeakReference<MACalendarView> mCalendarView;
	private WeakReference<ListView> mListView;
	private WeakReference<NavigationBaseActivity> mNavigationBaseActivity;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Null until a fetch completes, and again after a fetch that returned no result; while null,
	 * cells get no day data.
	 */
	private JSONArray mFairs;
	/**
	 * One-based: Calendar.MONTH counts from 0, so the constructor and onMonthChanged add 1 (March
	 * becomes 3).
	 */
	private int mMonth;
	private int mYear;
	private LoadingDialog mLoadingDialog;
	
	public FairCalendarAdapter(Context context, NavigationBaseActivity navigationBaseActivity, MACalendarView calendarView, ListView listView) {
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mCalendarView = new WeakReference<MACalendarView>(calendarView);
		
		
		Calendar calendar = Calendar.getInstance();
		mMonth = calendar.get(Calendar.MONTH) + 1;
		mYear = calendar.get(Calendar.YEAR);
		mListView  = new WeakReference<ListView>(listView);
		mNavigationBaseActivity = new WeakReference<NavigationBaseActivity>(navigationBaseActivity);
		
		mLoadingDialog = new LoadingDialog(context);
		
		mLoadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mLoadingDialog.setCancelable(false);
		mLoadingDialog.setMessage(Utils.getLocaledContext(mContext).getResources().getString(R.string.loading));
		mLoadingDialog.show();
		
		mRetrieveDataTask = new RetrieveDataTask();
		mRetrieveDataTask.execute();
	}
	
	/**
	 * A missing "type" defaults to hk_fair, and any unrecognised value also falls through to
	 * FAIR_TYPE_HK, so "trade_show" yields FAIR_TYPE_HK.
	 */
	public static int getFairType(JSONObject fair) {
		String type;
		
		type = fair.optString("type", "hk_fair");
		if (type.equals("ww_fair"))
			return FairCalendarAdapter.FAIR_TYPE_WW;
		else if (type.equals("upcoming_fair"))
			return FairCalendarAdapter.FAIR_TYPE_UPCOMING;
		else
			return FairCalendarAdapter.FAIR_TYPE_HK;
	}
	
	/**
	 * One day's entries split by fair type. The list shows them in a fixed order: each upcoming
	 * fair by title, then one world-wide summary line, then one HK summary line. getStringArray
	 * and getAction must keep this order so that a list position maps to the right action.
	 */
	private static class DateCellData {
		public ArrayList<JSONObject> mDORBEFENFairs = new ArrayList<JSONObject>();
		public ArrayList<JSONObject> mWorldWideEvents = new ArrayList<JSONObject>();
		public ArrayList<JSONObject> mHKEvents = new ArrayList<JSONObject>();
		public Date mDate;
		public Resources mResources;
		
		/**
		 * Joins the same lines as getStringArray with newlines. Each line is prefixed with "\n"
		 * and the first one is cut off; for example, titles A and B plus three world-wide events
		 * give "A\nB\n<world-wide label> (3)".
		 */
		public String getText() {
			String text;
			StringBuilder sb;
			int i, size;
			
			text = "";
			sb = new StringBuilder(text);
			
			
			size = mDORBEFENFairs.size();
			for (i = 0; i < size; i++) {
				sb.append("\n" + mDORBEFENFairs.get(i).optString("title", ""));
			}
			
			Resources res = mResources;
			if (mWorldWideEvents.size() > 0) {
				sb.append(String.format("\n%s (%d)", res.getString(R.string.world_wide_event), mWorldWideEvents.size()));
			}
			
			if (mHKEvents.size() > 0) {
				sb.append(String.format("\n%s (%d)", res.getString(R.string.hk_events), mHKEvents.size()));
			}
			
			text = sb.toString();
			// drop the leading newline
			if (text.length() > 0)
				text = text.substring(1);
			
			return text;
		}
		
		/**
		 * Titles only, in list order; a fair without a title contributes an empty string, so
		 * indices still line up with the source list.
		 */
		public static String[] getStringArray(ArrayList<JSONObject> array) {
			int i, size;
			ArrayList<String> text = new ArrayList<String>(5);
			
			size = array.size();
			for (i = 0; i < size; i++) {
				text.add(array.get(i).optString("title", ""));
			}
			String[] result = new String[text.size()];
			text.toArray(result);
			return result;
		}
		
		public String[] getStringArray() {
			ArrayList<String> text = new ArrayList<String>(5);
			int i, size;
			Resources res;
			
			size = mDORBEFENFairs.size();
			for (i = 0; i < size; i++) {
				text.add(mDORBEFENFairs.get(i).optString("title", ""));
			}
			
			res = mResources;
			if (mWorldWideEvents.size() > 0) {
				text.add(String.format("%s (%d)", res.getString(R.string.world_wide_event), mWorldWideEvents.size()));
			}
			
			if (mHKEvents.size() > 0) {
				text.add(String.format("%s (%d)", res.getString(R.string.hk_events), mHKEvents.size()));
			}
			
			String[] result = new String[text.size()];
			text.toArray(result);
			
			return result;
		}
		
		/**
		 * Walks the rows in the same order as getStringArray, counting positions. For example,
		 * with 2 upcoming fairs, no world-wide events and 4 HK events, pos 0 and 1 go to the
		 * fairs, pos 2 gives the HK selection action and pos 3 returns null.
		 */
		public DateCellAction getAction(int pos) {
			int i, size, curPosition;
			DateCellAction dateCellAction;
			curPosition = 0;
			
			size = mDORBEFENFairs.size();
			for (i = 0; i < size; i++) {
				if (curPosition == pos) {
					dateCellAction = DateCellAction.getDateCellAction(mDORBEFENFairs.get(i));
					return dateCellAction;
				}
				curPosition++;
			}
			
			
			
			if (mWorldWideEvents.size() > 0) {
				if (curPosition == pos) {
					dateCellAction = DateCellAction.getDateCellAction(
							
							DateCellData.getStringArray(mWorldWideEvents),
							mWorldWideEvents,
							R.string.world_wide_event
							);
					return dateCellAction;
				}
				curPosition++;
			}
			
			if (mHKEvents.size() > 0) {
				if (curPosition == pos) {
					dateCellAction = DateCellAction.getDateCellAction(
							DateCellData.getStringArray(mHKEvents),
							mHKEvents,
							R.string.hk_events
							);
					return dateCellAction;
				}
				curPosition++;
			}
			
			return null;
		}
		
		/**
		 * The day is formatted as yyyy-MM-dd in Locale.US and compared as a string with date_from
		 * and date_to, which orders correctly only because both sides are zero-padded in the same
		 * format. Both bounds are inclusive.
		 */
		public static DateCellData parseDateCellData(Date date, JSONArray fairs, Resources resources) {
			DateCellData dateCellData;
			JSONObject fair;
			int i, length;
			String dateFrom, dateTo, s;
			int fairType;
			SimpleDateFormat sdf;
			
			dateCellData = new DateCellData();
			dateCellData.mDate = date;
			dateCellData.mResources = resources;
			
			sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			s = sdf.format(date);
		
			
			length = fairs.length();
			for (i = 0; i < length; i++) {
				// Array entries that are not JSON objects are skipped.
				fair = fairs.optJSONObject(i);
				
				if (fair == null)
					continue;
				
				dateFrom = fair.optString("date_from", "");
				dateTo = fair.optString("date_to", "");
				
				// A missing date_from becomes "", which every formatted day sorts after, so it
				// never excludes the fair. A missing date_to also becomes "", and the fair is then
				// excluded from every day.
				if (s.compareTo(dateFrom) < 0 || s.compareTo(dateTo) > 0)
					continue;
				
				fairType = FairCalendarAdapter.getFairType(fair);
				
				// upcoming_fair entries fill mDORBEFENFairs and are listed one by one. hk_fair
				// entries go to mHKEvents and are only counted.
				if (fairType == FAIR_TYPE_UPCOMING)
					dateCellData.mDORBEFENFairs.add(fair);
				else if (fairType == FAIR_TYPE_HK)
					dateCellData.mHKEvents.add(fair);
				else if (fairType == FAIR_TYPE_WW)
					dateCellData.mWorldWideEvents.add(fair);
			}
			
			return dateCellData;
		}
	}
	
	/**
	 * ACTION_GO carries a single fair in mData. ACTION_SELECTION carries parallel title and fair
	 * lists plus the string resource used as the chooser's title.
	 */
	private static class DateCellAction {
		public static final int ACTION_GO = 0;
		public static final int ACTION_SELECTION = 1;
		public JSONObject mData;
		public String[] mStrings;
		public int mTitleRes;
		public ArrayList<JSONObject> mJsonObjects;
		public int mType;
		
		
		private DateCellAction(int type) {
			mType = type;
		}
		
		public static DateCellAction getDateCellAction(JSONObject obj) {
			DateCellAction action;
			action = new DateCellAction(ACTION_GO);
			action.mData = obj;
			return action;
		}
		
		public static DateCellAction getDateCellAction(String[] titles, ArrayList<JSONObject> jsonObjects, int titleRes) {
			DateCellAction action;
			action = new DateCellAction(ACTION_SELECTION);
			action.mStrings = titles;
			action.mTitleRes = titleRes;
			action.mJsonObjects = jsonObjects;
			return action;
		}
	}

	/**
	 * Language is part of the request, so the month is fetched again; the list is cleared because
	 * its rows hold text in the old language. No running task is cancelled and the dialog is not
	 * shown here.
	 */
	public void changeLanguage() {
		mLoadingDialog.setMessage(Utils.getLocaledContext(mContext).getResources().getString(R.string.loading));
		mCalendarView.get().changeLanguage();
		mRetrieveDataTask = new RetrieveDataTask();
		mRetrieveDataTask.execute();
		mListView.get().setAdapter(null);
	}
	
	/**
	 * Reuses cellView when one is passed in. The day number comes from Date.getDate, the day of
	 * the month.
	 */
	@Override
	public View getCellView(GregorianCalendar calendar, View cellView, LinearLayout rowView, boolean isWithinMonth) {
		Date date;
		TextView tView, descView;
		
		date = calendar.getTime();
		if (cellView == null)
			cellView = mInflater.inflate(R.layout.ma_calendar_cell_view, null);
		
		tView = (TextView) cellView.findViewById(R.id.ma_calendar_cell_view_date);
		tView.setText(Integer.toString(date.getDate()));
		
		if (!isWithinMonth) {
			tView.setTextColor(0xFF424B58);
		} else {
			tView.setTextColor(0xFF424B58);
		}
		
		if (mFairs != null) {
			DateCellData data;
			String[] stringArray;
			
			// The whole month's fair array is scanned again for every cell drawn.
			data = DateCellData.parseDateCellData(date, mFairs, Utils.getLocaledContext(mContext).getResources());
			
			descView = (TextView) cellView.findViewById(R.id.ma_calendar_cell_view_description);
			stringArray = data.getStringArray();

			// a dot marks days that have events
			if (stringArray.length > 0) {
				descView.setText("\u00B7");
			} else {
				descView.setText("");
			}
			
			// onCellTouch reads this tag; it is only set once mFairs is loaded.
			cellView.setTag(data);
		}
		
		return cellView;
	}
	
	/**
	 * The container of the last touched cell. Its date and description texts are returned to the
	 * normal colour on the next touch, so those texts must lie inside the container.
	 */
	private View mHighlightedCell = null;

	@Override
	public synchronized void onCellTouch(View cell, GregorianCalendar date) {
		TextView tView, descView;
		DateCellData data;
		String[] stringArray;
		
		data = (DateCellData) cell.getTag();

		Log.d("MACalendarView", "onCellTouch");
		// A cell gets its day data only once the month's fairs have arrived.
		if (data == null) {
			return;
		}
		
		if (mHighlightedCell != null) {
			tView = (TextView) mHighlightedCell.findViewById(R.id.ma_calendar_cell_view_date);
			descView = (TextView) mHighlightedCell.findViewById(R.id.ma_calendar_cell_view_description);
			tView.setTextColor(0xFF424B58);
			descView.setTextColor(0xFF424B58);
		}
		
		mHighlightedCell = cell.findViewById(R.id.ma_cell_container);
		
		tView = (TextView) cell.findViewById(R.id.ma_calendar_cell_view_date);
		descView = (TextView) cell.findViewById(R.id.ma_calendar_cell_view_description);
		tView.setTextColor(0xFFED7921);
		descView.setTextColor(0xFFED7921);
		stringArray = data.getStringArray();
		// The rows come from getStringArray, so a row position is exactly what getAction expects.
		mListView.get().setAdapter(new ArrayAdapter<String>(Utils.getLocaledContext(cell.getContext()), R.layout.simple_list_item_1, stringArray));
		mListView.get().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listview, View cell, int pos, long id) {
				DateCellAction action;
				
				action = data.getAction(pos);
				if (action.mType == DateCellAction.ACTION_GO) {
					
					// A single fair is wrapped in a one-element array and passed as a string
					// extra, with CurrentItem 0 pointing at it.
					JSONArray data = new JSONArray();
					
					try {
						data.put(action.mData);
						Log.d("FairCalendarAdapter", data.toString(3));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					Intent intent = new Intent(mContext, FairDetailsActivity.class);
					intent.putExtra("DataSources", data.toString());
					intent.putExtra("CurrentItem", 0);
					mContext.startActivity(intent);
				} else {
					String[] stringArray;
					stringArray = action.mStrings;
					CategoryAdapter adapter = new CategoryAdapter(mContext, stringArray);
					// The chooser lists action.mStrings. Those titles were built from the same
					// list as mJsonObjects, so the chosen position picks the matching fair.
					CategoryChooserView chooserView = new CategoryChooserView(mNavigationBaseActivity.get(), adapter, new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int pos, long id) {
							JSONArray data = new JSONArray();
							
							try {
								data.put(action.mJsonObjects.get(pos));
								Log.d("FairCalendarAdapter", data.toString(3));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							Intent intent = new Intent(mContext, FairDetailsActivity.class);
							intent.putExtra("DataSources", data.toString());
							intent.putExtra("CurrentItem", 0);
							mContext.startActivity(intent);
							
						}
						
					}, action.mTitleRes);
					
					mNavigationBaseActivity.get().pushView(chooserView);
				}
				
			}
		});
	}

	/**
	 * Runs on the background thread and blocks on the network call. The same year, month and
	 * language are formatted into the URL string sent to analytics. A null result leaves mFairs
	 * null, while a result with no fair array gives an empty array.
	 */
	public void retrieveNewData() {
		JSONObject result;
		
		result = ContentManager.getJSONObjectFromXMLAPI(mContext, ContentManager.FAIR_CALENDAR_URL, true, mYear, mMonth, Settings.sCurrentLanguage);
		String api=String.format(ContentManager.FAIR_CALENDAR_URL, mYear, mMonth, Settings.sCurrentLanguage);
		AnalyticLogger.gaFairListing(api);
		JSONArray data = null;
		
		if (result != null) {
			Log.d("MarketUpdateLatestAdapter", result.toString());
			data = ContentManager.getJSONArray(result.optJSONObject("result"), "fair");
			// a reply without fairs is a month without fairs: its cells still get their (empty) day data
			if (data == null)
				data = new JSONArray();
		}
		
		mFairs = data;
		
	}
	/**
	 * The task currently fetching, or null when none is running.
	 */
	private AsyncTask<Void, Void, Void> mRetrieveDataTask = null;

	public class RetrieveDataTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			retrieveNewData();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// On the main thread, reloadData redraws the cells so that getCellView picks up the
			// new mFairs.
			mCalendarView.get().reloadData();
			mRetrieveDataTask = null;
			dismissProgressDialog();
			
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A task cancelled for a newer month leaves that month's task and dialog alone.
			if (mRetrieveDataTask == this) {
				mRetrieveDataTask = null;
				dismissProgressDialog();
			}
			
		}
	}
	
	/**
	 * Dismissal is attempted only while the dialog shows, and any exception from it is printed
	 * rather than thrown.
	 */
	private void dismissProgressDialog() {
		if(mLoadingDialog.isShowing())
		{
			try {
				mLoadingDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onMonthChanged(int year, int month) {
		mYear = year;
		mMonth = month + 1;
		if (mRetrieveDataTask != null && !mRetrieveDataTask.isCancelled())
			mRetrieveDataTask.cancel(true);
		mLoadingDialog.show();
		mRetrieveDataTask = new RetrieveDataTask();
		mRetrieveDataTask.execute();
	}
}

/*
 * Builds the settings screen as a navigation view. It inflates the settings layout, fills a
 * vertical list with one row for each entry of SETTINGS_ITEMS except the bottom-area ones, and
 * wires the bottom login, register and FAQ controls. Each row and bottom control carries its item
 * index as a tag, and one shared click listener switches on that tag to open a choice dialog,
 * launch a page or start login or registration. Dialog listeners store the pick through Settings
 * and then refresh only the affected rows, which they find by tag. The bottom area follows login
 * state and fetches subscription details asynchronously while a loading dialog is shown.
 */
package com.dorbefen.custom_view.others;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbefen.api.APIConfiguration;
import com.dorbefen.api.BaseAPIHelper;
import com.dorbefen.api.research.helper.SsoLoginHelper;
import com.dorbefen.api.research.models.BaseAPIErrorType;
import com.dorbefen.api.research.models.SubscriptionInfo;
import com.dorbefen.common_activity.InAppBrowser;
import com.dorbefen.content.BookmarkHandler;
import com.dorbefen.content.BookmarkSynchronizationHandler;
import com.dorbefen.content.Settings;
import com.dorbefen.content.SharingHelper;
import com.dorbefen.custom_view.NavigationBaseActivity;
import com.dorbefen.custom_view.NavigationRelativeLayout;
import com.dorbefen.brivotia.R;
import com.dorbefen.utils.AnalyticLogger;
import com.dorbefen.utils.AnalyticsApplication;
import com.dorbefen.utils.LoadingDialog;
import com.dorbefen.utils.Utils;

public class SettingsView extends NavigationRelativeLayout {
	/**
	 * Container for the generated rows; updateTitle searches it by tag, so a row that is not added
	 * here can never be refreshed.
	 */
	private LinearLayout mLinearLayout;
	/**
	 * Shown by updateLoginLayout; when logged in it stays up until a subscription callback
	 * dismisses it.
	 */
	private LoadingDialog mLoadingDialog;

	private TextView mTextViewBottomExprieDate;
	private TextView mTextViewBottomDisplayName;
	private TextView mTextViewBottom;
	private TextView mTextViewBottomRegister;
	private Button mButtonFAQ;
	private Button mButtonLogin;

	private TopWhiteBar mTopWhiteBar;

	/**
	 * Each index doubles as a view tag, a position in SETTINGS_ITEMS and a switch case in the
	 * click listener, so the three must stay aligned.
	 */
	private static final int SETTINGS_COUNTRY_INDEX = 0;
	private static final int SETTINGS_INDUSTRY_INDEX = 1;
	private static final int SETTINGS_PERSONAL_INDEX = 2;
	private static final int SETTINGS_TEXT_SIZE_INDEX = 3;
	private static final int SETTINGS_MY_FAVOURITE = 4;
	private static final int SETTINGS_LANGUAGE_INDEX = 5;
	private static final int SETTINGS_DEFAULT_SHARING_INDEX = 6;
	private static final int SETTINGS_OPTION_1_INDEX = 7;
	private static final int SETTINGS_OPTION_2_INDEX = 8;
	private static final int SETTINGS_OPTION_3_INDEX = 9;
	private static final int SETTINGS_OPTION_4_INDEX = 10;
	private static final int SETTINGS_FEEDBACK_INDEX = 11;
	private static final int SETTINGS_RATE_INDEX = 12;
	private static final int SETTINGS_TELL_INDEX = 13;
	private static final int SETTINGS_PRIVACY_POLICY_INDEX = 14;
	private static final int SETTINGS_LOGIN_INDEX = 15;
	private static final int SETTINGS_REGISTRATION_INDEX = 16;
	private static final int SETTINGS_FAQ_INDEX = 17;
	/**
	 * Row background shapes: TOP opens a group, MID sits inside one and BOT closes it; -1 means no
	 * drawable (headers).
	 */
	private static final int BUTTON_STYLE_TOP = 1;
	private static final int BUTTON_STYLE_MID = 2;
	private static final int BUTTON_STYLE_BOT = 3;

	/**
	 * Title resource for each index. The array is static and mutable: the logout path rewrites the
	 * login entry, and that change is shared by every instance.
	 */
	private static int[] SETTINGS_ITEMS = {
			R.string.settings_country_preference, // 0
			R.string.settings_industry_preference, // 1
			R.string.empty, // 2
			R.string.settings_text_size_preference, // 3
			R.string.My_Favourite, // 4
			R.string.settings_language_preference, // 5
			R.string.settings_default_sharing, // 6
			R.string.settings_option_1, // 7
			R.string.settings_option_2, // 8
			R.string.settings_option_3, // 9
			R.string.settings_option_4, // 10
			R.string.empty, // 11
			R.string.settings_rate, // 12
			R.string.settings_tell, // 13
			R.string.setting_privacy_policy, // 14
			R.string.login, // 15
			R.string.registration, // 16
			R.string.faq // 17
	};

	/**
	 * Rows whose subtitle is hidden because they trigger an action rather than show a stored
	 * value.
	 */
	private static int[] SETTING_BUTTON_INDEXES = {
			SETTINGS_RATE_INDEX, SETTINGS_TELL_INDEX, SETTINGS_PRIVACY_POLICY_INDEX,
			SETTINGS_LOGIN_INDEX, SETTINGS_REGISTRATION_INDEX
	};

	/**
	 * Group header rows: larger coloured title, no subtitle, no touch highlight.
	 */
	private static int[] SETTING_TITLE_INDEXES = {
			SETTINGS_PERSONAL_INDEX, SETTINGS_DEFAULT_SHARING_INDEX,
			SETTINGS_FEEDBACK_INDEX
	};

	/**
	 * Held in a field so the popup's button handlers, which are built before the dialog exists,
	 * can dismiss it; create() assigns it before show(), so it is set by the time any handler
	 * runs.
	 */
	private AlertDialog mAlertDialog;

	/**
	 * Maps dialog position 0, 1 or 2 to small, medium or large. Any other position skips the store
	 * but still refreshes the row and closes the dialog.
	 */
	private DialogInterface.OnClickListener mTextSizeListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {

			switch (which) {
			case 0:
				Settings.setTextSize(getLocalizedContext(), Settings.TEXT_SIZE_SMALL);
				break;
			case 1:
				Settings.setTextSize(getLocalizedContext(), Settings.TEXT_SIZE_MEDIUM);
				break;
			case 2:
				Settings.setTextSize(getLocalizedContext(), Settings.TEXT_SIZE_LARGE);
				break;
			}

			updateTitle(SETTINGS_TEXT_SIZE_INDEX);

			dialog.dismiss();

		}
	};

	/**
	 * Position 1 is stored as "zh" but logged to analytics as "tc"; an unexpected position leaves
	 * analyticLang null. The old index is read before the store so the change check still sees the
	 * previous value.
	 */
	private DialogInterface.OnClickListener mLanguagesListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {

			int oldLanguage = Settings.getLanguageIndex(getLocalizedContext());
			String analyticLang = null;
			switch (which) {
			case 0:
				Settings.setDefaultLanguage(getLocalizedContext(), "en");
				analyticLang = "en";
				break;
			case 1:
				Settings.setDefaultLanguage(getLocalizedContext(), "zh");
				analyticLang = "tc";
				break;
			case 2:
				Settings.setDefaultLanguage(getLocalizedContext(), "sc");
				analyticLang = "sc";
				break;
			}
			AnalyticLogger.gaSettingLanguage(analyticLang);
			dialog.dismiss();

			// This comparison relies on the stored language index matching the dialog positions.
			// Example: English (0) to Simplified (2) refreshes all 18 titles and the bottom area,
			// while reselecting the current language skips both.
			if (oldLanguage != which) {
				for (int i = 0; i < SETTINGS_ITEMS.length; i++)
					updateTitle(i);
				updateLayout();
			}
		}
	};

	/**
	 * Which of the four share slots (0 to 3) the open sharing dialog edits. The click handler sets
	 * it just before opening the dialog, and mSharingListener reads it when a choice is made.
	 */
	private int mSharingIndex = -1;
	private DialogInterface.OnClickListener mSharingListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {

			// Converts the chosen list position back to its sharing string before storing it in
			// the active slot.
			Settings.setShareMethod(getLocalizedContext(), mSharingIndex,
					SharingHelper.getSharingString(which));

			// All four option rows are refreshed, not only the one that was edited.
			updateTitle(SETTINGS_OPTION_1_INDEX);
			updateTitle(SETTINGS_OPTION_2_INDEX);
			updateTitle(SETTINGS_OPTION_3_INDEX);
			updateTitle(SETTINGS_OPTION_4_INDEX);

			dialog.dismiss();
		}
	};

	/**
	 * Stores the picked region index and refreshes its row before calling savePreference.
	 */
	private DialogInterface.OnClickListener mCountryListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			Settings.setCountryIndex(getLocalizedContext(), which);
			dialog.dismiss();
			updateTitle(SETTINGS_COUNTRY_INDEX);
			Settings.savePreference(getLocalizedContext());
		}
	};

	/**
	 * Same flow as the country listener, applied to the industry index.
	 */
	private DialogInterface.OnClickListener mIndustryListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			Settings.setIndustryIndex(getLocalizedContext(), which);
			dialog.dismiss();
			updateTitle(SETTINGS_INDUSTRY_INDEX);
			Settings.savePreference(getLocalizedContext());
		}
	};
	/**
	 * Used by the bottom login button. On success it shows a confirmation, and the bottom area is
	 * refreshed only after the user presses OK. Failure and close are ignored.
	 */
	SsoLoginWebViewClient.SsoLoginWebViewClientListener mGetLoginInfoListener = new SsoLoginWebViewClient.SsoLoginWebViewClientListener() {

		@Override
		public void loginDidSuccess() {
			AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(
					getContext());
			myAlertDialog.setTitle(R.string.login_success_title);
			myAlertDialog.setMessage(R.string.login_success_message);
			DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					updateLoginLayout();
				}
			};
			myAlertDialog.setNeutralButton(R.string.ok, OkClick);
			myAlertDialog.show();
		}

		@Override
		public void loginDidFailed() {
		}

		@Override
		public void WebViewDidclose() {
		}
	};

	/**
	 * Order matters here: mLinearLayout must be found before addButton, and the bottom views must
	 * be found before updateLayout, which writes to them.
	 */
	public SettingsView(NavigationBaseActivity activity) {
		super(activity);

		AnalyticsApplication.gaSendScreenName("MORE-Settings");
		activity.screenName = "MORE-Settings";

		LayoutInflater layoutInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.settings, this);

		mLoadingDialog = new LoadingDialog(activity);

		mTopWhiteBar = (TopWhiteBar) findViewById(R.id.top_white_bar);
		mTopWhiteBar.setBackBtnOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
				AnalyticsApplication.gaSendScreenName("MORE-Button");
			}
		});

		mLinearLayout = (LinearLayout) findViewById(R.id.setting_view);

		addButton();

		View.OnClickListener onClickListener = getOnClickListener();

		mTextViewBottomExprieDate = (TextView) findViewById(R.id.setting_bottom_exprie_date);
		mTextViewBottomDisplayName = (TextView) findViewById(R.id.setting_bottom_display_name);
		mTextViewBottom = (TextView) findViewById(R.id.setting_bottom_text);

		mTextViewBottomRegister = (TextView) findViewById(R.id.setting_bottom_register_text);
		// The bottom controls are tagged with item indices, so the same listener that serves the
		// rows also handles them.
		mTextViewBottomRegister.setTag(SETTINGS_REGISTRATION_INDEX);
		mTextViewBottomRegister.setOnClickListener(onClickListener);

		mButtonFAQ = (Button) findViewById(R.id.setting_bottom_faq);
		mButtonFAQ.setTag(SETTINGS_FAQ_INDEX);
		mButtonFAQ.setOnClickListener(onClickListener);

		mButtonLogin = (Button) findViewById(R.id.setting_bottom_login);
		mButtonLogin.setTag(SETTINGS_LOGIN_INDEX);
		mButtonLogin.setOnClickListener((onClickListener));

		updateLayout();

		AnalyticLogger.gaSettingLaunch();
	}

	/**
	 * Builds a listener that dispatches on the clicked view's Integer tag. Views with no tag never
	 * receive it, so the unboxing cast is not reached for them. Tags that have no case, such as
	 * the headers 2, 6 and 11, do nothing.
	 */
	private View.OnClickListener getOnClickListener() {
		View.OnClickListener onClickListener = new View.OnClickListener() {
			public void onClick(View v) {

				int position = (Integer) v.getTag();

				switch (position) {
				case SETTINGS_TEXT_SIZE_INDEX:
					// Each choice dialog is opened with the currently stored index preselected.
					Utils.popupChoicesBox(
							Utils.getLocaledContext(getContext()),
							getResources()
									.getStringArray(R.array.settings_text_size),
							mTextSizeListener, Settings
									.getTextSizeIndex(Utils
											.getLocaledContext(getContext())));
					break;
				case SETTINGS_COUNTRY_INDEX:
					Utils.popupChoicesBox(
							Utils.getLocaledContext(getContext()),
							getResources()
									.getStringArray(R.array.settings_regions),
							mCountryListener, Settings
									.getCountryIndex(Utils
											.getLocaledContext(getContext())));
					break;
				case SETTINGS_INDUSTRY_INDEX:
					Utils.popupChoicesBox(
							Utils.getLocaledContext(getContext()),
							getResources()
									.getStringArray(R.array.settings_industry),
							mIndustryListener, Settings
									.getIndustryIndex(Utils
											.getLocaledContext(getContext())));
					break;
				case SETTINGS_LANGUAGE_INDEX:
					Utils.popupChoicesBox(
							Utils.getLocaledContext(getContext()),
							getResources().getStringArray(
									R.array.settings_languages),
							mLanguagesListener, Settings
									.getLanguageIndex(Utils
											.getLocaledContext(getContext())));
					break;
				case SETTINGS_OPTION_1_INDEX:
					// The slot must be recorded before the dialog opens, because the shared
					// sharing listener cannot tell which row opened it.
					mSharingIndex = 0;
					Utils.popupChoicesBox(Utils
							.getLocaledContext(getContext()),
							SharingHelper.SHARING_STRING, mSharingListener,
							SharingHelper.getSharingIndex(Settings
									.getShareMethodString(
											Utils.getLocaledContext(getContext()),
											0)));
					break;
				case SETTINGS_OPTION_2_INDEX:
					mSharingIndex = 1;
					Utils.popupChoicesBox(Utils
							.getLocaledContext(getContext()),
							SharingHelper.SHARING_STRING, mSharingListener,
							SharingHelper.getSharingIndex(Settings
									.getShareMethodString(
											Utils.getLocaledContext(getContext()),
											1)));
					break;
				case SETTINGS_OPTION_3_INDEX:
					mSharingIndex = 2;
					Utils.popupChoicesBox(Utils
							.getLocaledContext(getContext()),
							SharingHelper.SHARING_STRING, mSharingListener,
							SharingHelper.getSharingIndex(Settings
									.getShareMethodString(
											Utils.getLocaledContext(getContext()),
											2)));
					break;
				case SETTINGS_OPTION_4_INDEX:
					mSharingIndex = 3;
					Utils.popupChoicesBox(Utils
							.getLocaledContext(getContext()),
							SharingHelper.SHARING_STRING, mSharingListener,
							SharingHelper.getSharingIndex(Settings
									.getShareMethodString(
											Utils.getLocaledContext(getContext()),
											3)));
					break;
				case SETTINGS_RATE_INDEX:
					AnalyticLogger.gaSettingRate();
					// Opens the app's store page. If no activity can handle the market URI, the
					// exception is only printed and the user sees nothing.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id=com.dorbefen.brivotia"));
					try {
						Utils.getLocaledContext(getContext()).startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					break;
				case SETTINGS_TELL_INDEX:
					AnalyticLogger.gaSettingEmail();
					SharingHelper.emailShare(
							Utils.getLocaledContext(getContext()),
							"feedback@mobileapp.example",
							"Example Mobile App Feedback", "");
					break;
				case SETTINGS_PRIVACY_POLICY_INDEX:
					// The privacy URL is built from the raw language index, while the FAQ case
					// below turns the index into a code.
					int language = Settings.getLanguageIndex(getContext());
					String url = APIConfiguration.getPrivacyPolicyURL(language);

					InAppBrowser.launch(
							Utils.getLocaledContext(getContext()), url);
					break;
				case SETTINGS_LOGIN_INDEX:
					SsoLoginHelper ssoLoginHelper = SsoLoginHelper
							.getInstance(getContext());
					// Logging out updates the shared title array and the button text at once.
					// Logging in is asynchronous, and its result arrives through
					// mGetLoginInfoListener.
					if (ssoLoginHelper.isLogin()) {
						ssoLoginHelper.logout(getContext());
						SETTINGS_ITEMS[SETTINGS_LOGIN_INDEX] = R.string.login;
						mButtonLogin.setText(R.string.login);
						updateLoginLayout();
					} else {
						ssoLoginHelper.login(getContext(), SettingsView.this,
								mGetLoginInfoListener);

					}
					break;
				case SETTINGS_REGISTRATION_INDEX:
					// Puts the registration view on top of the activity's content view. The cast
					// requires this view's context to be an Activity, otherwise it throws
					// ClassCastException.
					ViewGroup rootView = (ViewGroup) ((Activity) getContext())
							.getWindow().getDecorView()
							.findViewById(android.R.id.content);
					rootView.addView(new SsoRegistrationView(getContext(),
							new SsoRegistrationWebViewClient.SsoRegistrationWebViewClientListener() {

								@Override
								public void WebViewDidclose() {
								}
							}));
					break;

				case SETTINGS_FAQ_INDEX:
					String lang = null;
					int langIndex = Settings.getLanguageIndex(getContext());
					// Index 0 maps to "en", 1 maps to "tc", and any other value falls back to
					// "sc".
					if (langIndex == 0) {
						lang = "en";
					} else if (langIndex == 1) {
						lang = "tc";
					} else {
						lang = "sc";
					}
					// Reuses the url local declared in the privacy case. Java scopes it to the
					// whole switch block, and it is assigned here before use.
					url = APIConfiguration.getFAQURL(lang);

					InAppBrowser.launch(
							Utils.getLocaledContext(getContext()), url);

					break;
				case SETTINGS_MY_FAVOURITE:
					// Shows a custom popup that asks whether bookmarks should be synchronised. Its
					// two buttons set BookmarkHandler.isSync and refresh this row's subtitle.
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

					LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					final LinearLayout popupView = (LinearLayout) inflater.inflate(R.layout.my_favourite_synchronisation_popup_layout, null);
					Button syncButton = (Button)popupView.findViewById(R.id.sync_button);
					syncButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							// Login starts with a logout, which clears the flag again, so the
							// success path below sets it anew through BookmarkHandler.
							BookmarkHandler.isSync = true;
							mAlertDialog.dismiss();	
							// An existing session syncs right away through
							// BookmarkSynchronizationHandler. Without one, login comes first, and
							// syncing through BookmarkHandler happens only if login succeeds.
							if (SsoLoginHelper.getInstance(getContext()).isLogin()) {
								BookmarkSynchronizationHandler.syncBookmark(getContext(), null);
								updateTitle(SETTINGS_MY_FAVOURITE);
							} else {
								SsoLoginHelper.getInstance(getContext()).login(getContext(), SettingsView.this, new SsoLoginWebViewClient.SsoLoginWebViewClientListener() {

									@Override
									public void loginDidSuccess() {										
										BookmarkHandler.syncBookmark(getContext(), null);
										updateTitle(SETTINGS_MY_FAVOURITE);
										updateLoginLayout();
									}

									@Override
									public void loginDidFailed() {
									}

									@Override
									public void WebViewDidclose() {
									}
								});
							}
						}
					});
					Button dontSyncButton = (Button)popupView.findViewById(R.id.dont_sync_button);
					dontSyncButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							// Declining only clears the flag and refreshes the row; no login is
							// attempted.
							BookmarkHandler.isSync = false;
							updateTitle(SETTINGS_MY_FAVOURITE);
							mAlertDialog.dismiss();	
						}
					});
					builder.setView(popupView);
					mAlertDialog = builder.create();
					mAlertDialog.show();
					break;
				}
			}

		};
		return onClickListener;
	}

	/**
	 * Adds a blank spacer first, then one styled row for each index 0 to 14. Each row's style
	 * depends on whether its neighbours are headers.
	 */
	private void addButton() {

		// the last three items (login, registration, FAQ) live in the bottom area
		int totalItem = SETTINGS_ITEMS.length - 3;

		mLinearLayout.addView(new SettingsViewButton(getContext(), null));

		View.OnClickListener onClickListener = getOnClickListener();


		for (int i = 0; i < totalItem; i++) {

			SettingsViewButton newButton = new SettingsViewButton(getContext(), null);

			int buttonStyle = -1;

			// The TOP and BOT checks run before the header check, so their order decides the
			// result. Trace with headers 2, 6 and 11 and total 15: 0 TOP, 1 BOT, 2 none, 3 TOP, 4
			// MID, 5 BOT, 6 none, 7 TOP, 8 and 9 MID, 10 BOT, 11 none, 12 TOP, 13 MID, 14 BOT.
			if (i == 0 || isCategory(i - 1)) {
				buttonStyle = BUTTON_STYLE_TOP;
			} else if (i + 1 == totalItem || isCategory(i + 1)) {
				buttonStyle = BUTTON_STYLE_BOT;
			} else if (isCategory(i)) {
				buttonStyle = -1;
			} else {
				buttonStyle = BUTTON_STYLE_MID;
			}

			newButton.setup(buttonStyle, i, isButton(i));

			newButton.setOnClickListener(onClickListener);

			// setup has already set header size 20, so this lowers the sharing header to 18. A
			// blank spacer row is inserted before that header.
			if (i == SETTINGS_DEFAULT_SHARING_INDEX) {
				newButton.title.setTextSize(18.0f);
				mLinearLayout.addView(new SettingsViewButton(getContext(), null));
			}
			newButton.setContentDescription("#" + i + "1");
			mLinearLayout.addView(newButton);
		}

	}

	/**
	 * The logged-in branch leaves the loading dialog open and relies on updateSubscriptionInfo's
	 * callbacks to close it. The logged-out branch resets the bottom area and closes the dialog at
	 * once.
	 */
	private void updateLoginLayout() {
		mLoadingDialog.show();
		if (SsoLoginHelper.getInstance(getContext()).isLogin()) {

			mTextViewBottom.setText(R.string.subscription_expiry_date);

			mTextViewBottomRegister.setVisibility(View.GONE);
			mTextViewBottomExprieDate.setVisibility(View.VISIBLE);
			mTextViewBottom.setVisibility(View.VISIBLE);

			updateSubscriptionInfo();

			mButtonLogin.setText(R.string.logout);

		} else {
			mTextViewBottomDisplayName.setText(R.string.not_yet_registered);
			mTextViewBottomDisplayName.setTextColor(Color.BLACK);
			mTextViewBottomRegister.setVisibility(View.VISIBLE);
			mTextViewBottomExprieDate.setVisibility(View.GONE);
			mTextViewBottom.setVisibility(View.GONE);

			mButtonLogin.setText(R.string.login);
			mLoadingDialog.dismiss();
		}
	}

	/**
	 * Runs on construction, after a language change and on each reappearance. It re-applies the
	 * localised texts and re-queries login state, so the subscription lookup runs again every
	 * time.
	 */
	private void updateLayout() {

		mTopWhiteBar.setTitle(R.string.settings_title_iphone);

		mTextViewBottomRegister.setText(R.string.register_now);
		mButtonFAQ.setText(R.string.faq);
		updateLoginLayout();
	}

	/**
	 * Linear scan over the three header indices.
	 */
	public boolean isCategory(int position) {
		for (int i = 0; i < SETTING_TITLE_INDEXES.length; i++) {
			if (position == SETTING_TITLE_INDEXES[i]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Linear scan over the action indices, 12 to 16.
	 */
	public boolean isButton(int position) {
		for (int i = 0; i < SETTING_BUTTON_INDEXES.length; i++) {
			if (position == SETTING_BUTTON_INDEXES[i]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Looks the row up by boxed Integer tag, which matches by value. Tags with no row in the list,
	 * such as the spacers or the bottom controls, are skipped silently.
	 */
	private void updateTitle(int tag) {
		SettingsViewButton button = (SettingsViewButton) mLinearLayout
				.findViewWithTag(tag);
		if (button != null) {
			button.updateTitle(tag);
		}
	}

	/**
	 * One list row: a title from SETTINGS_ITEMS, an optional subtitle showing the stored value,
	 * and a background picked from its group position.
	 */
	private class SettingsViewButton extends RelativeLayout {

		public RelativeLayout buttonLayout;
		public TextView title;
		public TextView subtitle;
		public int buttonStyle;

		public SettingsViewButton(Context context, AttributeSet attrs) {
			super(context, attrs);

			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layoutInflater.inflate(R.layout.settings_button_layout, this);

			this.buttonLayout = (RelativeLayout) findViewById(R.id.settings_button);
			this.title = (TextView) findViewById(R.id.settings_button_title);
			this.subtitle = (TextView) findViewById(R.id.settings_button_subtitle);
			// Rows start with a transparent inner background; setup replaces it with the drawable
			// for their style.
			this.buttonLayout.setBackgroundResource(R.color.transparent);

			title.setText("");
			subtitle.setText("");
		}

		/**
		 * Returns the stored value shown as a subtitle. Indices with no stored setting, such as
		 * headers and action rows, get an empty string.
		 */
		private String getConfig(int position) {
			String name = "";

			switch (position) {
			case SETTINGS_COUNTRY_INDEX:
				name = Settings.getCountryString(Utils
						.getLocaledContext(getContext()));
				break;
			case SETTINGS_INDUSTRY_INDEX:
				name = Settings.getIndustryString(Utils
						.getLocaledContext(getContext()));
				break;
			case SETTINGS_TEXT_SIZE_INDEX:
				name = Settings.getTextSizeString(Utils
						.getLocaledContext(getContext()));
				break;
			case SETTINGS_LANGUAGE_INDEX:
				name = Settings.getLanguageString(Utils
						.getLocaledContext(getContext()));
				break;
			case SETTINGS_MY_FAVOURITE:
				name = Settings.getMyFavouriteSyncString(Utils
						.getLocaledContext(getContext()));
				break;
			case SETTINGS_OPTION_1_INDEX:
				name = Settings.getShareMethodString(
						Utils.getLocaledContext(getContext()), 0);
				break;
			case SETTINGS_OPTION_2_INDEX:
				name = Settings.getShareMethodString(
						Utils.getLocaledContext(getContext()), 1);
				break;
			case SETTINGS_OPTION_3_INDEX:
				name = Settings.getShareMethodString(
						Utils.getLocaledContext(getContext()), 2);
				break;
			case SETTINGS_OPTION_4_INDEX:
				name = Settings.getShareMethodString(
						Utils.getLocaledContext(getContext()), 3);
				break;
			default:
				break;

			}
			return name;
		}

		public void updateTitle(int position) {
			// Indexes the shared title array directly, so position must lie in 0 to 17.
			title.setText(SETTINGS_ITEMS[position]);
			subtitle.setText(getConfig(position));
		}

		/**
		 * Chooses the drawable from the buttonStyle field, which setup assigns before the first
		 * call. Headers (-1) get a transparent background on the row itself rather than on
		 * buttonLayout.
		 */
		public void setupButtonStyle(int style, boolean isTouch) {
			switch (buttonStyle) {
			case BUTTON_STYLE_TOP:
				if (isTouch) {
					this.buttonLayout
							.setBackgroundResource(R.drawable.setting_button_top_on);
				} else {
					this.buttonLayout
							.setBackgroundResource(R.drawable.setting_button_top);
				}

				break;
			case BUTTON_STYLE_MID:
				if (isTouch) {
					this.buttonLayout
							.setBackgroundResource(R.drawable.setting_button_mid_on);
				} else {
					this.buttonLayout
							.setBackgroundResource(R.drawable.setting_button_mid);
				}

				break;
			case BUTTON_STYLE_BOT:
				if (isTouch) {
					this.buttonLayout
							.setBackgroundResource(R.drawable.setting_button_bot_on);
				} else {
					this.buttonLayout
							.setBackgroundResource(R.drawable.setting_button_bot);
				}

				break;
			case -1:
			default:
				setBackgroundColor(Color.TRANSPARENT);
			}
		}

		/**
		 * Applies the style before setting the tag and title, so the row can already be found by
		 * updateTitle when setup returns.
		 */
		public void setup(int style, int id, boolean isButton) {
			buttonStyle = style;
			setupButtonStyle(buttonStyle, false);

			if (isButton) {
				this.subtitle.setVisibility(View.GONE);
			} else {
				this.subtitle.setVisibility(View.VISIBLE);
			}

			setTag(id);
			updateTitle(id);

			// Headers get no touch listener, so they never show the pressed look.
			if (isCategory(id)) {
				title.setTextSize(20.0f);
				title.setTextColor(0xff3c4459);
				subtitle.setVisibility(View.GONE);
			} else {
				setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {

						// DOWN and MOVE show the pressed drawable with white text; UP, CANCEL and
						// any other action restore the normal colours. The listener returns false
						// so the click listener still fires.
						if (event.getAction() == MotionEvent.ACTION_DOWN
								|| event.getAction() == MotionEvent.ACTION_MOVE) {
							title.setTextColor(Color.WHITE);
							subtitle.setTextColor(Color.WHITE);
							setupButtonStyle(buttonStyle, true);
						} else {
							title.setTextColor(0xff000000);
							subtitle.setTextColor(0xff2b4074);
							setupButtonStyle(buttonStyle, false);
						}
						return false;
					}
				});
			}
		}
	}

	/**
	 * Asynchronous request. The received, failed and cancelled callbacks each close the loading
	 * dialog opened by updateLoginLayout; prestart does not.
	 */
	private void updateSubscriptionInfo() {

		SsoLoginHelper.getInstance(getContext()).getSubscriptionInfo(new BaseAPIHelper.BaseAPIListener() {

			@Override
			public void apiOnReceived(BaseAPIHelper helper, Object object) {

				mLoadingDialog.dismiss();

				// The result is stored in the helper first, and the expiry date and display name
				// are then read back from it.
				SsoLoginHelper.getInstance(getContext()).setSubscriptionInfo((SubscriptionInfo) object);

				if (SsoLoginHelper.getInstance(getContext()).getSubscriptionInfo().isSubscriber()) {
					// Subscribers see the expiry date reformatted from the given pattern;
					// non-subscribers see a not-applicable label instead.
					mTextViewBottomExprieDate.setText(Utils.getDORBEFENDateFormatFromDateString(SsoLoginHelper.getInstance(getContext()).getSubscriptionInfo().mExpiryDate, "yyyyMMddHHmmSS"));
				} else {
					mTextViewBottomExprieDate.setText(R.string.not_applicable);
				}

				mTextViewBottomDisplayName.setTextColor(0xFF994921);
				mTextViewBottomDisplayName.setText(SsoLoginHelper.getInstance(getContext()).getSubscriptionInfo().mDisplayName);

			}

			@Override
			public void apiOnPrestarted(BaseAPIHelper helper) {
			}

			@Override
			public void apiOnFailed(BaseAPIHelper helper, BaseAPIErrorType errorType) {
				mLoadingDialog.dismiss();
			}

			@Override
			public void apiOnCancelled(BaseAPIHelper helper) {
				mLoadingDialog.dismiss();
			}

		});

	}

	@Override
	public void viewWillAppear() {
		updateLayout();
	}
}

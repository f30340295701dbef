/*
 * Runs a registration form that collects a login ID, passwords, salutation, names, a location and
 * a displayed security code, checks them on the device and sends them to a registration service.
 * The location fields cascade: picking a country enables the province picker, and picking a
 * province enables the city picker, with the chosen Country, Province and City kept in fields for
 * submission. Tapping the top bar's submit text runs the checks in a fixed order, builds a
 * Registration, shows a loading dialog and executes a RegistrationAPIHelper. Its listener hides
 * the dialog, reports the outcome in an alert and notifies an optional RegistrationViewListener,
 * and on success it stores an SSOUID cookie first.
 */
package com.dorbefen.custom_view.others;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbefen.api.BaseAPIHelper;
import com.dorbefen.api.research.helper.SsoLoginHelper;
import com.dorbefen.api.research.models.BaseAPIErrorType;
import com.dorbefen.api.sso.helper.RegistrationAPIHelper;
import com.dorbefen.api.sso.models.Registration;
import com.dorbefen.api.sso.models.RegistrationResponse;
import com.dorbefen.common_activity.InAppBrowser;
import com.dorbefen.content.Settings;
import com.dorbefen.custom_view.NavigationBaseActivity;
import com.dorbefen.custom_view.OrangeTopBar;
import com.dorbefen.custom_view.TintableButton;
import com.dorbefen.brivotia.R;
import com.dorbefen.utils.CountryHelper;
import com.dorbefen.utils.LoadingDialog;
import com.dorbefen.utils.Utils;
import com.dorbefen.utils.models.City;
import com.dorbefen.utils.models.Country;
import com.dorbefen.utils.models.Province;
import com.lanritro.utils.UIUtils;

import java.util.Arrays;
import java.util.Random;

/**
 * Text fields are read from the views only when submit is tapped; the picker selections are the
 * exception and are kept in the mChosen fields as they are made.
 */
public class RegistrationActivity extends NavigationBaseActivity {
	
	/**
	 * Intent extra read in onCreate and onBackPressed; when it is absent or true the back button
	 * shows and back works, and when it is false the button stays hidden and a back press is
	 * ignored.
	 */
	public static final String SHOW_BACK_BUTTON_KEY = "show_back_button";
	
	private Context mContext;
	private OrangeTopBar mOrangeTopBar;
	private EditText mLoginIDEditText;
	private EditText mPasswordEditText;
	private EditText mReEnterPasswordEditText;
	private EditText mSalutationEditText;
	private EditText mFirstNameEditText;
	private EditText mLastNameEditText;
	private EditText mCountryEditText;
	private EditText mProvinceEditText;
	private EditText mCityEditText;
	private EditText mSecurityCodeEditText;
	private CheckBox mConfirmCheckBox;
	private WebView mConfirmMessage;
	private ImageView mRefreshCode;
	private TextView mCorrectSecurityCodeTextView;
	
	/**
	 * Source of the country list; its getCountries() order is used to resolve the row the user
	 * tapped in a popup built from getCountryNames().
	 */
	private CountryHelper mCountryHelper;
	/**
	 * Current cascade selection; each is null until picked, and choosing a higher level resets the
	 * lower ones to null so a province never outlives a country change.
	 */
	private Country mChosenCountry;
	private Province mChosenProvince;
	private City mChosenCity;
	
	
	/**
	 * Original backgrounds, captured before the flat grey is applied, so that enabling a field can
	 * restore its normal look.
	 */
	private Drawable mProvinceEditTextBG;
	private Drawable mCityEditTextBG;
	
	/**
	 * Code shown on screen that the user must type back; replaced each time
	 * generateNewSecurityCode runs.
	 */
	private String mSecurityCode;
	
	/**
	 * Shown for the length of the request and hidden again in each listener callback.
	 */
	private LoadingDialog mLoadingDialog;
	
	/**
	 * The listener that will be notified when registration is successful or registration failed
	 */
	public RegistrationViewListener mListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration);
		
		mContext = getWindow().getContext();
		
		mLoadingDialog = new LoadingDialog(mContext);
		
		mOrangeTopBar = (OrangeTopBar)findViewById(R.id.orange_top_bar);
		
		mLoginIDEditText = (EditText) findViewById(R.id.loginIDEditTextView);
		mPasswordEditText = (EditText) findViewById(R.id.passwordEditTextView);
		mReEnterPasswordEditText = (EditText) findViewById(R.id.reEnterPasswordTextView);
		mSalutationEditText = (EditText) findViewById(R.id.salutationEditText);
		mFirstNameEditText = (EditText) findViewById(R.id.firstNameEditText);
		mLastNameEditText = (EditText) findViewById(R.id.lastNameEditText);
		mCountryEditText = (EditText) findViewById(R.id.countryRegionEditText);
		mProvinceEditText = (EditText) findViewById(R.id.provinceEditText);
		mCityEditText = (EditText) findViewById(R.id.cityEditText);
		mSecurityCodeEditText = (EditText) findViewById(R.id.securityCodeEditText);
		mConfirmCheckBox = (CheckBox) findViewById(R.id.comfirm_checkbox);
        mConfirmMessage = (WebView) findViewById(R.id.comfirm_message_webview);
		mRefreshCode = (ImageView) findViewById(R.id.refreshSecurityCodeImageView);
		mCorrectSecurityCodeTextView = (TextView) findViewById(R.id.correctSecurityCodeTextView);
		
		// Province and city start disabled because they have no list until a country is chosen;
		// Android does not pass touches on a disabled view to its OnTouchListener, so their
		// pickers cannot open yet.
		mProvinceEditText.setEnabled(false);
		mCityEditText.setEnabled(false);
		
		mCountryHelper = CountryHelper.getInstance(mContext);
		
		// Salutation reacts to a click, while the three location fields use a touch listener that
		// opens their picker on the first press.
		mSalutationEditText.setOnClickListener(getOnClickListener());
		mCountryEditText.setOnTouchListener(getOnTouchListener());
    	mProvinceEditText.setOnTouchListener(getOnTouchListener());
    	mCityEditText.setOnTouchListener(getOnTouchListener());
		
		// The backgrounds must be saved here, before the next lines replace them with grey, or
		// there would be nothing to restore when a field is enabled.
		mProvinceEditTextBG = mProvinceEditText.getBackground();
		mCityEditTextBG = mCityEditText.getBackground();
		
		mProvinceEditText.setBackgroundColor(Color.rgb(223, 223, 223));
		mCityEditText.setBackgroundColor(Color.rgb(223, 223, 223));
		
		mRefreshCode.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				generateNewSecurityCode();
			}
		});
		
		// Hide or show back button
		Bundle bundle = getIntent().getExtras();
		// A missing extras bundle counts as showing the button, the same default that getBoolean
		// gives when the key is absent.
		if (bundle == null || bundle.getBoolean(SHOW_BACK_BUTTON_KEY, true)) {
		    mOrangeTopBar.showButton(OrangeTopBar.BACK_BUTTON);
		}
		mOrangeTopBar.setTitleText(R.string.registration);
        // Submit is wired as the top bar's function text; back-button clicks arrive through the
        // general bar listener below.
        mOrangeTopBar.setFunctionTextConfig(R.string.submit, submitOnClickListener());
        mOrangeTopBar.setOrangeTopBarClickListener(new OrangeTopBar.OrangeTopBarClickListener() {
			
			@Override
			public void onButtonClicked(TintableButton btn, int action) {
				if (action == OrangeTopBar.BACK_BUTTON) {
					onBackPressed();
				}
			}
		});

        mConfirmMessage = (WebView) findViewById(R.id.comfirm_message_webview);
        // The terms HTML for the current language is loaded as inline data next to the confirm
        // checkbox.
        String content = Utils.getHtmlContent(Settings.sCurrentLanguage, "toc/toc", mContext);
        mConfirmMessage.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        mConfirmMessage.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Each link tapped inside the terms gets parameters appended and opens in
                // InAppBrowser; returning true stops the WebView from leaving the terms page
                // itself.
                url = Utils.addParametersToUrl(url);
                InAppBrowser.launch(Utils.getLocaledContext(mContext), url);
                return true;
            }
        });
        
		// A code must exist before the first submit, because validateSecurityCode compares the
		// entry against mSecurityCode.
		generateNewSecurityCode();
		
	}

	/**
	 * The listener can be attached to any view but reacts only to the salutation field; the choice
	 * made in the popup arrives in mSalutationListener.
	 */
	private View.OnClickListener getOnClickListener()
    {
    	View.OnClickListener onClickListener = new View.OnClickListener()
    	{

			@Override
			public void onClick(View v) 
			{
				Log.d("onclick", v.toString());
				if (v == mSalutationEditText) {
					String[] titleArray = getResources().getStringArray(R.array.research_salutation);
					Utils.popupChoicesBox(Utils.getLocaledContext(mContext), titleArray, mSalutationListener, 0);
				}
			}
    	};
    	return onClickListener;
    }
	
	/**
	 * Opens the matching picker on ACTION_DOWN and returns true to consume that press, so the
	 * EditText's own touch handling does not act on it; other actions return false. Province and
	 * city can only reach mChosenCountry and mChosenProvince once enabled, which happens after
	 * those are set.
	 */
	private View.OnTouchListener getOnTouchListener()
    {
    	View.OnTouchListener onTouchListener = new View.OnTouchListener()
        {
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (v == mCountryEditText) {
						Utils.popupChoicesBox(Utils.getLocaledContext(mContext), 
								mCountryHelper.getCountryNames(), mCountryListener, 0);
					}
					else if (v == mProvinceEditText) {
						Utils.popupChoicesBox(Utils.getLocaledContext(mContext), 
								mChosenCountry.getProvinceNames(), mProvinceListener, 0);
					}
					else if (v == mCityEditText) {
						Utils.popupChoicesBox(Utils.getLocaledContext(mContext), 
								mChosenProvince.getCityNames(), mCityListener, 0);
					}
					return true;
				}
				return false;
			}
        	
        };
        return onTouchListener;	
    }
	
	/**
	 * Submit on click listener
	 * @return the onclick listener
	 */
	private View.OnClickListener submitOnClickListener ()
	{
		// Runs the checks in the order login ID, passwords, first name, last name, security code;
		// the first failure shows its message and ends the chain, so at most one alert appears per
		// tap. For example, an empty first name together with a wrong code shows only the
		// first-name alert.
		final View.OnClickListener listener = new View.OnClickListener ()
		{
			@Override
			public void onClick(View arg0) 
			{
				boolean valid = true;
			    
			    if (!validateLoginID (mLoginIDEditText.getText().toString()))
			    {
			    	UIUtils.showConfirmBox(mContext,
		    				R.string.dorbefen_mobile, R.string.login_is_not_input, R.string.ok);
			    	valid = false;
			    }
			    else if (! validatePassword(mPasswordEditText.getText().toString(), 
			    		mReEnterPasswordEditText.getText().toString()))
			    {
			    	// No alert here because validatePassword has already shown the specific one.
			    	valid = false;
			    }
			    else if (!validateFirstName())
			    {
					UIUtils.showConfirmBox(mContext,
							mContext.getString(R.string.dorbefen_mobile), mContext.getString(R.string.enter_firstname), mContext.getString(R.string.ok));
					valid = false;
			    }
			    else if (! validateLastName())
			    {
					UIUtils.showConfirmBox(mContext,
							mContext.getString(R.string.dorbefen_mobile), mContext.getString(R.string.enter_lastname), mContext.getString(R.string.ok));
			    	valid = false;
			    }
			    else if (!validateSecurityCode (mSecurityCodeEditText.getText().toString()))
			    {
			    	UIUtils.showConfirmBox(mContext,
		    				R.string.dorbefen_mobile, R.string.invalid_code, R.string.ok);
			    	valid = false;
			    }
			    
			    if (valid)
			    {
			    	Registration registration = new Registration (RegistrationActivity.this);
			    	registration.mLoginId =  mLoginIDEditText.getText().toString();
			    	registration.mPassword = mPasswordEditText.getText().toString();
			    	registration.mRepassword = mReEnterPasswordEditText.getText().toString();
			    	// Only reached when every check passed; the checkbox state is copied as it
			    	// stands and is not one of the checks above.
			    	registration.mConfirmCheckbox = mConfirmCheckBox.isChecked();
			    	
			    	String[] titleArray = getResources().getStringArray(R.array.research_salutation);
			    	// Salutation is sent as its position in the resource array, 0 being the first
			    	// entry; an empty field or text not in the array gives indexOf -1, and that is
			    	// what gets passed.
			    	registration.setSalutation (Arrays.asList(titleArray).indexOf(mSalutationEditText.getText().toString()));
			    	registration.setFirstName(mFirstNameEditText.getText().toString());
			    	registration.setLastName(mLastNameEditText.getText().toString());
			    	// Location is optional: each level is sent only if a choice was made, as the
			    	// index its model object carries.
			    	if (mChosenCountry != null) {
			    		registration.setCountry(mChosenCountry.getIndex());
			    	}
			    	if (mChosenProvince != null) {
			    		registration.setProvince(mChosenProvince.getIndex());
			    	}
			    	if (mChosenCity != null) {
			    		registration.setCity(mChosenCity.getIndex());
			    	}
			    	
			    	BaseAPIHelper.BaseAPIListener apiListener = new BaseAPIHelper.BaseAPIListener ()
			    	{
			    		/**
		                 * Called before the API call starts.
		                 * @param callerAPIHelper The API Helper that's listening to this callback.
		                 */
		                @Override
		                public void apiOnPrestarted(BaseAPIHelper callerAPIHelper) {
		    	        	Log.d("RegistrationAPITest", "apiOnPrestarted");
		                }

						/**
		                 * Called on receiving data
		                 * @param callerAPIHelper The API Helper that's listening to this callback.
		                 * @param object The registration response.
		                 */
		                @Override
		                public void apiOnReceived(BaseAPIHelper callerAPIHelper, Object object) {
		                	Log.d("RegistrationAPITest", "apiOnReceived");

		                	// A non-null SSO UID in the response is what counts as an account
		                	// having been created.
		                	RegistrationResponse response = (RegistrationResponse) object;
		                	String sSOUID = response.mSsoUID;
		                	
		                	
		                	if (sSOUID != null)
		                	{
		                		SsoLoginHelper.getInstance(mContext).addCookie (mContext, "SSOUID", sSOUID);
		                		
		                		mLoadingDialog.hide();
			                	// This title sends the alert down the branch whose OK button also
			                	// runs the superclass back handling.
			                	showConfirmBox(mContext,
			                			R.string.registration_success, R.string.go_to_activate_your_account, R.string.ok);
			                	
			                	if (mListener != null)
			        			{
			        				mListener.registrationDidSuccess ();
			        			}
		                	}
		                	else
		                	{
		                		// No account was made: reported as a failure with the server's cause.
		                		apiOnFailed(callerAPIHelper, BaseAPIErrorType.UnknownError);
		                	}
		                }

		                /**
		                 * Called on failing to receive data.
		                 * @param callerAPIHelper The API Helper that's listening to this callback.
		                 * @param errorType The type of the error.
		                 */
		                @Override
		                public void apiOnFailed(BaseAPIHelper callerAPIHelper, BaseAPIErrorType errorType) {
		                	Log.d("RegistrationAPITest", "apiOnFailed");
		                	// The caller is cast to RegistrationAPIHelper to read its error
		                	// message, so this callback expects to be attached only to that
		                	// helper; the String overload is used because the message is text, not
		                	// a resource id.
		                	RegistrationAPIHelper registrationHelper = (RegistrationAPIHelper) callerAPIHelper;

		                	mLoadingDialog.hide();
		                	showConfirmBox(mContext,
		                			getString (R.string.dorbefen), registrationHelper.getErrorMessage(), getString (R.string.ok));
		                	
		                	
		                	if (mListener != null)
		        			{
		        				mListener.registrationDidFail ();
		        			}

		                }

		                /**
		                 * Called when the network call is cancelled.
		                 * @param callerAPIHelper The API Helper that's listening to this callback.
		                 */
		                @Override
		                public void apiOnCancelled(BaseAPIHelper callerAPIHelper) {
		                	Log.d("RegistrationAPITest", "apiOnCancelled");
		                	mLoadingDialog.hide();
		                	// A cancelled call is shown as a connection warning and reported to
		                	// the listener as a failure.
		                	showConfirmBox(mContext,
		                			R.string.registration_fail, R.string.internet_warning, R.string.ok);

		                	if (mListener != null)
		        			{
		        				mListener.registrationDidFail ();
		        			}
		                }
			    	};
			    	
			    	RegistrationAPIHelper registrationAPIHelper = 
			    			new RegistrationAPIHelper(mContext, apiListener, 
			    					registration, Settings.sCurrentLanguage);
			    	
			    	// The dialog is shown before execute, and the received, failed and cancelled
			    	// paths each hide it.
			    	mLoadingDialog.show();
			    	registrationAPIHelper.execute();
			    }	
			}
		};
		
		return listener;
	}
	
    @Override
    public void onBackPressed()
    {
    	// When the extra is false a back press does nothing and the user stays on this screen;
    	// otherwise the superclass back handling runs with a pop-down animation.
    	Bundle bundle = getIntent().getExtras();
		if (bundle == null || bundle.getBoolean(SHOW_BACK_BUTTON_KEY, true)) {
		    super.onBackPressed();
	    	overridePendingTransition(R.anim.hold, R.anim.popdown);
		}
    }
    
 // --------- Get Data From Choices Box ---------//

 	private DialogInterface.OnClickListener mSalutationListener = new DialogInterface.OnClickListener() {

 		@Override
 		public void onClick(DialogInterface dialog, int id) {
 			// get the value:
 			String[] titleArray = getResources().getStringArray(R.array.research_salutation);
 			// id is the tapped row, an index into the same array the popup showed, so the field
 			// gets exactly the picked title.
 			mSalutationEditText.setText (titleArray[id]);
 			dialog.dismiss();
 		}

 	};
 	
 	/**
 	 * Picking a country clears the province and city, both text and selection, since they belonged
 	 * to the previous country.
 	 */
 	private DialogInterface.OnClickListener mCountryListener = new DialogInterface.OnClickListener() 
 	{

 		@Override
 		public void onClick(DialogInterface dialog, int id) 
 		{
 			// get the value:
 			mChosenCountry = mCountryHelper.getCountries().get (id);
 			mChosenProvince = null;
 			mChosenCity = null;
 			
 			mProvinceEditText.setText(null);
 			mCityEditText.setText(null);
 			
 			mCityEditText.setEnabled(false);
 			
 			mCountryEditText.setText(mChosenCountry.getName());
 			
 			// Province is enabled with its saved background only if the new country has provinces;
 			// the city field was disabled above either way and waits for a province.
 			if (mChosenCountry.getProvinces().size() > 0) 
 			{ 
 				mProvinceEditText.setEnabled(true);
 				mProvinceEditText.setBackgroundDrawable(mProvinceEditTextBG);
 			} 
 			else 
 			{ 
 				mProvinceEditText.setEnabled(false);
 				mProvinceEditText.setBackgroundColor(Color.rgb(223, 223, 223));
 				mCityEditText.setBackgroundColor(Color.rgb(223, 223, 223));
 			}		
 			
 			dialog.dismiss();
 			
 			focusOnEditText(mCountryEditText);
 			
 		}

 	};
 	
 	/**
 	 * Picking a province clears any earlier city, then enables the city field only if this
 	 * province lists cities.
 	 */
 	private DialogInterface.OnClickListener mProvinceListener = new DialogInterface.OnClickListener() 
 	{

 		@Override
 		public void onClick(DialogInterface dialog, int id) 
 		{
 			// get the value:
 			mChosenProvince = mChosenCountry.getProvinces().get(id);
 			mChosenCity = null;
 			mCityEditText.setText (null);
 			mProvinceEditText.setText (mChosenProvince.getName());
 			
 			if (mChosenProvince.getCities().size() > 0) 
 			{  
 				mCityEditText.setEnabled(true);
 				mCityEditText.setBackgroundDrawable(mCityEditTextBG);
 			} 
 			else 
 			{ 
 				mCityEditText.setEnabled(false);
 				mCityEditText.setBackgroundColor(Color.rgb(223, 223, 223));
 			}
 			
 			dialog.dismiss();
 			
 			focusOnEditText(mProvinceEditText);
 		}

 	};
 	
 	private DialogInterface.OnClickListener mCityListener = new DialogInterface.OnClickListener() {

 		@Override
 		public void onClick(DialogInterface dialog, int id) {
 			// get the value:
 			mChosenCity = mChosenProvince.getCities ().get (id);
 			mCityEditText.setText(mChosenCity.getName());
 			dialog.dismiss();
 			
 			focusOnEditText(mCityEditText);
 		}

 	};
 	
 	/**
 	 * Lets a picker-filled field hold focus without being editable: dropping the key listener
 	 * blocks typing and disabling long click stops the text selection menu, while focus still
 	 * moves to the field.
 	 */
 	public void focusOnEditText (EditText editText)
 	{
 		editText.setLongClickable(false);
 		editText.setKeyListener(null);
 		editText.setClickable(true);
 		editText.setFocusable(true);
 		editText.setFocusableInTouchMode(true);
 		editText.requestFocus();
 	}
	
	
	/**
	 * Reads the field directly rather than the argument; null or empty text fails, so a single
	 * space passes.
	 */
	protected boolean validateLoginID (String loginID)
	{
		return mLoginIDEditText.getText() != null
    			&& ! mLoginIDEditText.getText().toString().equals("");
	}
	
	/**
	 * Shows its own alert for each failure; true only when both entries are non-empty, equal and 6
	 * to 20 characters long. Equality is checked first, so bounding password2 is the same as
	 * bounding password1: "abc12" twice fails at length 5, and a matching 21-character pair fails
	 * the upper bound.
	 */
	protected boolean validatePassword (String password1, String password2)
	{
		boolean valid = false;
		if (mPasswordEditText.getText() == null
				|| mPasswordEditText.getText().toString().equals("")
				|| mReEnterPasswordEditText.getText() == null
				|| mReEnterPasswordEditText.getText().toString().equals(""))
    	{
    		UIUtils.showConfirmBox(mContext,
    				R.string.dorbefen_mobile, R.string.password_is_not_input, R.string.ok);
    	}
    	else if (!password1.equals(password2))
    	{
    		UIUtils.showConfirmBox(mContext,
    				R.string.dorbefen_mobile, R.string.passwords_are_not_match, R.string.ok);
    	}
    	else if (password1.length() < 6 || password2.length() > 20)
    	{
    		UIUtils.showConfirmBox(mContext,
    				R.string.dorbefen_mobile, R.string.invalid_password, R.string.ok);
    	}
    	else
    	{
    		valid = true;
    	}
		return valid;
	}
	
	/**
	 * Exact string match against the displayed code: with mSecurityCode "1234", typing "1234"
	 * passes but " 1234" or an empty entry fails.
	 */
	protected boolean validateSecurityCode (String securityCode)
	{
		return securityCode.equals (mSecurityCode);
	}
	
	/**
	 * Combined first and last name check; submit uses the two separate checks below so it can show
	 * a message that names the missing field.
	 */
	protected boolean validateName ()
	{
		return mFirstNameEditText.getText() != null 
	    		&& ! mFirstNameEditText.getText().toString().equals("")
				&& mLastNameEditText.getText() != null 
				&& ! mLastNameEditText.getText().toString().equals("");
	}
	
	
	protected boolean validateFirstName ()
	{
		return mFirstNameEditText.getText() != null 
	    		&& ! mFirstNameEditText.getText().toString().equals("");
	}
	
	protected boolean validateLastName ()
	{
		return mLastNameEditText.getText() != null 
				&& ! mLastNameEditText.getText().toString().equals("");
	}
	
	/**
	 * Alert with a single neutral button; when the title equals the registration success text, the
	 * button also runs the superclass back handling with the pop-down animation, skipping this
	 * class's back-button rule, and otherwise it just dismisses.
	 */
	private void showConfirmBox (Context context, String title, String message, String buttonText)
	{
		AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(context);

		if (title != null) 
			myAlertDialog.setTitle(title);
		
		if (message != null) 
			myAlertDialog.setMessage(message);

		DialogInterface.OnClickListener OkClick = null;
		
		if (title.equals(getString(R.string.registration_success)))
		{
			OkClick = new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
					RegistrationActivity.super.onBackPressed();
			    	overridePendingTransition(R.anim.hold, R.anim.popdown);
				}
			};
		}
		else
		{
			OkClick = new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
				}
			};
		} 
		
		

		myAlertDialog.setNeutralButton(buttonText, OkClick);

		myAlertDialog.show();
	}
	
	/**
	 * Resource-id form of the same alert; -1 means leave out the title or message, and the
	 * close-on-OK case is picked by comparing the title id with registration_success.
	 */
	private void showConfirmBox (Context context, int title, int message, int buttonText)
	{
		AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(context);

		if (title != -1) 
			myAlertDialog.setTitle(title);
		
		if (message != -1) 
			myAlertDialog.setMessage(message);

		DialogInterface.OnClickListener OkClick = null;
		
		if (title == R.string.registration_success)
		{
			OkClick = new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
					RegistrationActivity.super.onBackPressed();
			    	overridePendingTransition(R.anim.hold, R.anim.popdown);
				}
			};
		}
		else
		{
			OkClick = new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
				}
			};
		} 
		
		

		myAlertDialog.setNeutralButton(buttonText, OkClick);

		myAlertDialog.show();
	}
	
	/**
	 * nextInt(9000) gives 0 to 8999, and adding 1000 makes 1000 to 9999, so the code always has
	 * four digits; a draw of 234 yields "1234". The new value is displayed at once so what the
	 * user sees matches what validateSecurityCode expects.
	 */
	public void generateNewSecurityCode ()
	{
		Random rand = new Random();
		int num1 = rand.nextInt (9000) + 1000; 
		mSecurityCode = "" + num1;
		mCorrectSecurityCodeTextView.setText("" + mSecurityCode );
	}
	
	/**
	 * Interface to notify the listener when registration is failed or successful
	 */
	public interface RegistrationViewListener
	{
		/**
		 * Called after the success alert has been shown and the cookie stored.
		 */
		void registrationDidSuccess ();
		/**
		 * Called on a failed request, on a response without an SSO UID, or on cancellation.
		 */
		void registrationDidFail ();
	}
}

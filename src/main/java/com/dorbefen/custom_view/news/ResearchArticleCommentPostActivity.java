/*
 * Lets a reader post a comment on a research article passed in through the intent. onCreate reads
 * the article and an SSO login flag from the extras, then wires up the top bar's post and back
 * buttons, the comment-policy link and a refreshable four-digit security code. A post first runs
 * isInpusValid. Only when that passes is a ResearchArticleSetCommentsAPIHelper executed. Each
 * reply callback shows the shared alert builder, and both its OK button and cancelling it leave
 * the screen through onBackPressed.
 */
package com.dorbefen.custom_view.news;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbefen.api.BaseAPIHelper;
import com.dorbefen.api.research.helper.ResearchArticleSetCommentsAPIHelper;
import com.dorbefen.api.research.models.BaseAPIErrorType;
import com.dorbefen.api.research.models.ResearchArticle;
import com.dorbefen.common_activity.InAppBrowser;
import com.dorbefen.content.Settings;
import com.dorbefen.custom_view.NavigationBaseActivity;
import com.dorbefen.custom_view.OrangeTopBar;
import com.dorbefen.custom_view.TintableButton;
import com.dorbefen.brivotia.R;
import com.dorbefen.utils.LoadingDialog;
import com.dorbefen.utils.Utils;
import com.lanritro.utils.UIUtils;

import java.util.Random;

public class ResearchArticleCommentPostActivity extends NavigationBaseActivity {


	private Context mContext;
	private OrangeTopBar mOrangeTopBar;

	private EditText mCommentMessageEditText;
	private EditText mEmailAddressEditText;
	private EditText mSecurityCodeEditText;
	private TextView mSecurityCodeTextView;
	private ImageView mSecurityCodeImageView;

	private Button mReviewCommentPolicyButton;

	private ResearchArticle mArticle;
	
	private String mSecurityCode;
	private String mErrorMessage;
	
	private AlertDialog.Builder mAlertDialog;
	private LoadingDialog mLoadingDialog;

	private Bundle mBundle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.research_comment_post);

		mContext = getWindow().getContext();
		mBundle = getIntent().getExtras();
		// Precondition: the starting intent carries extras with a ResearchArticle under ARTICLE,
		// because the log line below dereferences it straight away.
		mArticle = (ResearchArticle)mBundle.getSerializable("ARTICLE");
		Log.d("CommentActivity", "POST - Article ID: "+mArticle.mArticleId);

		mLoadingDialog = new LoadingDialog(mContext);
		// The loading dialog is built once and kept hidden until a valid post is sent.
		mLoadingDialog.dismiss();

		mOrangeTopBar = (OrangeTopBar) findViewById(R.id.orange_top_bar);
		mCommentMessageEditText = (EditText) findViewById(R.id.comment_message_edit_text);
		mEmailAddressEditText = (EditText)findViewById(R.id.email_address_edit_text);
		mSecurityCodeEditText = (EditText)findViewById(R.id.security_code_edit_text);
		mSecurityCodeTextView = (TextView) findViewById(R.id.security_code_text_view);
		mSecurityCodeImageView = (ImageView) findViewById(R.id.security_code_refeash_image_view);
		mReviewCommentPolicyButton = (Button) findViewById(R.id.review_comment_policy_button);
		
		mOrangeTopBar.showButton(OrangeTopBar.BACK_BUTTON);
		mOrangeTopBar.setTitleText(R.string.leave_a_comment);
		// Submission is wired to the top bar's function text button, labelled post.
		mOrangeTopBar.setFunctionTextConfig(R.string.post, submitOnClickListener());
		mOrangeTopBar.setOrangeTopBarClickListener(new OrangeTopBar.OrangeTopBarClickListener() {
			
			@Override
			public void onButtonClicked(TintableButton btn, int which) {
				if (which == OrangeTopBar.BACK_BUTTON) {
					onBackPressed();
				}
			}
		});
		
		mSecurityCodeImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				generateNewSecurityCode();
			}
		});

		mReviewCommentPolicyButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				String url = "http://articles.example";
				// The current language picks the locale parameter: en gives en, zh gives tc, and
				// any other value gives sc.
				if (Settings.sCurrentLanguage.equals("en")) {
					url += "/business-news/staticpage?page=comment&locale=en";
				} else if (Settings.sCurrentLanguage.equals("zh")) {
					url += "/business-news/staticpage?page=comment&locale=tc";
				} else {
					url += "/business-news/staticpage?page=comment&locale=sc";
				}
				InAppBrowser.launch(Utils.getLocaledContext(mContext), url);
			}
		});

		// With SSO login the email field is hidden, and isInpusValid also skips its email check.
		if(mBundle.getBoolean("SSOisLogin")){
			mEmailAddressEditText.setVisibility(View.GONE);
		}
		
		// One builder is reused for the success and error dialogs. Each callback sets its own
		// title and message before show(), which builds a new dialog each time.
		mAlertDialog = new AlertDialog.Builder(mContext);
		DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				onBackPressed();
			}
		};
		// Closing the dialog with OK or by cancelling leaves this screen, so the form is closed
		// after any reply.
		mAlertDialog.setNeutralButton(R.string.ok, OkClick);
		mAlertDialog.setCancelable(true);
		mAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				onBackPressed();
			}
		});
		
		// A code is shown as soon as the screen opens, so mSecurityCode is set before the first
		// validation can run.
		generateNewSecurityCode();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Applies the hold/popdown animation pair on exit. The back button and both dialog exits
		// all come through here.
		overridePendingTransition(R.anim.hold, R.anim.popdown);
	}
	
	private View.OnClickListener submitOnClickListener() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("Comment View", "Article : " + mArticle);
				if (isInpusValid()) {
					mLoadingDialog.show();
					UIUtils.hideKeyboard(mContext, UIUtils.getRootView(ResearchArticleCommentPostActivity.this));


					// The article, email text and message are sent, but the security code is not;
					// it is only checked locally. The email text is passed even when its field is
					// hidden for SSO users.
					ResearchArticleSetCommentsAPIHelper apiHelper = new ResearchArticleSetCommentsAPIHelper(mContext, mArticle, mEmailAddressEditText.getText().toString(), mCommentMessageEditText.getText().toString(), new BaseAPIHelper.BaseAPIListener (){

						@Override
						public void apiOnReceived(BaseAPIHelper helper, Object result) {
							mLoadingDialog.dismiss();
							mAlertDialog.setTitle(R.string.comment);
							mAlertDialog.setMessage(R.string.comment_thank_you);
							mAlertDialog.show();
						}
						
						@Override
						public void apiOnPrestarted(BaseAPIHelper helper) {}
						
						@Override
						public void apiOnFailed(BaseAPIHelper helper,BaseAPIErrorType errorType) {
							mLoadingDialog.dismiss();
							mAlertDialog.setTitle(R.string.dorbefen_mobile);
							mAlertDialog.setMessage(R.string.internet_warning);
							mAlertDialog.show();
						}
						
						@Override
						public void apiOnCancelled(BaseAPIHelper helper) {
							mLoadingDialog.dismiss();
							mAlertDialog.setTitle(R.string.dorbefen_mobile);
							mAlertDialog.setMessage(R.string.internet_warning);
							mAlertDialog.show();
						}
					} );
					apiHelper.execute();
				}else{
					// mErrorMessage holds the text of the first check that failed in isInpusValid.
					UIUtils.showConfirmBox(mContext, mContext.getString(R.string.dorbefen_mobile),  mErrorMessage, mContext.getString(R.string.ok));
				}
			}
		};
		return listener;
	}

	/**
	 * Checks run in order and stop at the first failure: empty message, then the email pattern
	 * unless SSO login, then an exact string match with the displayed code. Example: message Hi,
	 * email a.b@c-d.com and typed code 4821 while 4821 is shown returns true. A typed ' 4821'
	 * fails because equals is exact.
	 */
	private boolean isInpusValid() {
		boolean valid = false;
		mErrorMessage = ""; 
		
		// Only an empty string fails; a message made only of spaces passes.
		if (mCommentMessageEditText.getText().toString().length() <= 0) {	
			mErrorMessage = "Comment cannot be empty";
		}else if (!mEmailAddressEditText.getText().toString().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+") && !mBundle.getBoolean("SSOisLogin") ) {
			mErrorMessage = "Invalid Email";	
		}else if (!mSecurityCodeEditText.getText().toString().equals(mSecurityCode)) {
			mErrorMessage = mContext.getString(R.string.invalid_code);
		}else {
			valid = true;
		}				
		return valid;
	}
	
	private void clearEditTextContents() {
		mSecurityCodeEditText.setText("");
		generateNewSecurityCode();
	}

	/**
	 * Draws uniformly from 1000 to 9999. nextInt(9999 - 1000 + 1) yields 0..8999, and adding 1000
	 * gives 1000..9999, so every code is exactly four digits.
	 */
	public void generateNewSecurityCode() {
		Random random = new Random();
		int maxLimit = 9999; //*inclusive
		int minLimit = 1000;
		int integer = random.nextInt(maxLimit - minLimit + 1) + minLimit;
		// Kept as a string so isInpusValid can compare it directly with the typed text.
		mSecurityCode = "" + integer; 
		mSecurityCodeTextView.setText(""+mSecurityCode);
	}	
}

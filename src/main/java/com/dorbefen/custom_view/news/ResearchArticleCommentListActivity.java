/*
 * Lists the comments of one research article, taken from the "ARTICLE" and optional "COMMENT"
 * extras of the starting intent, and fetches the list again from the comments API each time the
 * screen resumes. The leave-comment button goes straight to ResearchArticleCommentPostActivity
 * when SSO login is active. Otherwise it offers a popup to log in, post as a guest or register.
 * The intent's extras bundle is kept in mBundle, given an "SSOisLogin" flag and passed on to the
 * post screen. While a fetch runs, a loading dialog is shown, and when the list comes back empty
 * the list view is hidden and an empty-state image is shown.
 */
package com.dorbefen.custom_view.news;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbefen.api.BaseAPIHelper;
import com.dorbefen.api.research.helper.ResearchArticleCommentsAPIHelper;
import com.dorbefen.api.research.helper.SsoLoginHelper;
import com.dorbefen.api.research.models.BaseAPIErrorType;
import com.dorbefen.api.research.models.ResearchArticle;
import com.dorbefen.api.research.models.ResearchArticleComment;
import com.dorbefen.api.research.models.ResearchArticleCommentListResponse;
import com.dorbefen.custom_view.NavigationBaseActivity;
import com.dorbefen.custom_view.OrangeTopBar;
import com.dorbefen.custom_view.TintableButton;
import com.dorbefen.custom_view.others.SsoLoginWebViewClient;
import com.dorbefen.custom_view.others.SsoRegistrationView;
import com.dorbefen.custom_view.others.SsoRegistrationWebViewClient;
import com.dorbefen.brivotia.R;
import com.dorbefen.utils.LoadingDialog;
import com.lanritro.utils.UIUtils;

import java.util.ArrayList;

public class ResearchArticleCommentListActivity extends NavigationBaseActivity {
	
	private OrangeTopBar mOrangeTopBar;
	private ResearchArticleCommentListAdapter mCommentListAdapter;
	private ListView mCommentListView;
	private ResearchArticle mArticle;
	private Button mLeaveCommentButton;
	private String mArticleId;
	private Context mContext;
	private LoadingDialog mLoadingDialog;
	private ImageView mNoCommentImageView;
	private Dialog mAlertDialog;
    private SsoLoginHelper ssoLoginHelper;
    private Bundle mBundle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.research_comment_list);
		
		mContext = getWindow().getContext();
		mBundle = getIntent().getExtras();
		// The "ARTICLE" extra must be present, because its id is read at once.
		mArticle = (ResearchArticle) mBundle.getSerializable("ARTICLE");
		mArticleId = mArticle.mArticleId;
        Log.d("CommentActivity", "List - Article ID: " + mArticleId);
		
        // Unchecked cast of the "COMMENT" extra. The adapter starts with whatever list arrives,
        // or an empty one when none came.
        ArrayList<ResearchArticleComment> comment_list = (ArrayList<ResearchArticleComment>) mBundle.getSerializable("COMMENT");
        if (comment_list == null) comment_list = new ArrayList<ResearchArticleComment>();
       
		// Shown at the start of every fetch and dismissed in every completion callback (received,
		// failed and cancelled).
		mLoadingDialog = new LoadingDialog(mContext);

		mOrangeTopBar = (OrangeTopBar) findViewById(R.id.orange_top_bar);
		mLeaveCommentButton = (Button) findViewById(R.id.leave_comment_button);
		mNoCommentImageView = (ImageView) findViewById(R.id.no_comment_image_view);
		
		// First, make the no-comment-icon invisible
		mNoCommentImageView.setVisibility(View.GONE);
		
		mCommentListView = (ListView) findViewById(R.id.comments_list_view);
		mOrangeTopBar.showButton(OrangeTopBar.BACK_BUTTON);
		mOrangeTopBar.setTitleText(R.string.comment);
		
		mOrangeTopBar.setOrangeTopBarClickListener(new OrangeTopBar.OrangeTopBarClickListener() {

			@Override
			public void onButtonClicked(TintableButton btn, int which) {
				if (which == OrangeTopBar.BACK_BUTTON) {
					onBackPressed();
				}
			}
		});
		
		// Set the custom adapter and display all comments
		mCommentListAdapter = new ResearchArticleCommentListAdapter(mContext, comment_list);
		mCommentListView.setAdapter(mCommentListAdapter);
		mCommentListView.setDivider(null);
		mCommentListView.setDividerHeight(0);
		
		mLeaveCommentButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Stored in a field because loginAction uses it. loginAction runs only from this
				// popup, so the field is always set by then.
				ssoLoginHelper = SsoLoginHelper.getInstance(mContext);
				
			    if(ssoLoginHelper.isLogin()){
					// Written into the shared extras bundle before each start of the post screen,
					// so an earlier value never carries over to the next one.
					mBundle.putBoolean("SSOisLogin", true);
					startCommentPostActivity(mBundle);
			    }
			    else{
					AlertDialog.Builder builder = new AlertDialog.Builder(ResearchArticleCommentListActivity.this.mContext);
					LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					LinearLayout loginLayout = (LinearLayout) inflater.inflate(R.layout.research_article_leave_comment_popup_layout, null);
					final Button loginButton = (Button) loginLayout.findViewById(R.id.login_button);
					final Button guestButton = (Button) loginLayout.findViewById(R.id.guest_button);
					TextView registerTextView = (TextView) loginLayout.findViewById(R.id.register_now_text_view);
					
					loginButton.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View view) {
						loginAction();
						// mAlertDialog is assigned below, before the popup is shown, so it is set
						// by the time any of these buttons can be pressed.
						mAlertDialog.dismiss();
						}
					});	
					
					guestButton.setOnClickListener(new View.OnClickListener() {							
						@Override
						public void onClick(View v) {
							mBundle.putBoolean("SSOisLogin", false);
							startCommentPostActivity(mBundle);
							mAlertDialog.dismiss();
						}
					});
					
					registerTextView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							mAlertDialog.dismiss();
							// The registration view is added on top of the activity's root view.
							// Its close callback is empty, so this screen takes no action when it
							// closes.
							ViewGroup rootViewGroup = UIUtils
									.getRootView(ResearchArticleCommentListActivity.this);
							SsoRegistrationView ssoRegistrationView = new SsoRegistrationView(
									ResearchArticleCommentListActivity.this,
									new SsoRegistrationWebViewClient.SsoRegistrationWebViewClientListener(){
						
										@Override
										public void WebViewDidclose() {
										}									
									});
							rootViewGroup.addView(ssoRegistrationView);
						}
						});
					
					builder.setView(loginLayout);
					mAlertDialog = builder.create();
					mAlertDialog.show();
			    }
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refetched on each return, so a comment just posted is listed.
		getCommentFromCommentAPIHelper();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super.onBackPressed so that these animations apply to closing the activity.
		overridePendingTransition(R.anim.hold, R.anim.popdown);
	}

	private void getCommentFromCommentAPIHelper() {
		
		mLoadingDialog.show();
		
		// Every outcome ends in setComments. A null response, a failure or a cancellation passes
		// an empty list, which shows the no-comment image.
		ResearchArticleCommentsAPIHelper commentsAPIHelper = new ResearchArticleCommentsAPIHelper(this, mArticleId, new BaseAPIHelper.BaseAPIListener() {

			@Override
			public void apiOnPrestarted(BaseAPIHelper apiHelper) {

			}

			@Override
			public void apiOnReceived(BaseAPIHelper apiHelper, Object object) {
				mLoadingDialog.dismiss();
				ResearchArticleCommentListResponse response = (ResearchArticleCommentListResponse) object;
				if (response != null) {
					setComments(response.getComments());
				} else { // Error loading server
					setComments(new ArrayList<ResearchArticleComment>());
				}
			}

			@Override
			public void apiOnFailed(BaseAPIHelper apiHelper, BaseAPIErrorType errorType) {
				mLoadingDialog.dismiss();
				setComments(new ArrayList<ResearchArticleComment>());	// Set empty comment list
			}

			@Override
			public void apiOnCancelled(BaseAPIHelper apiHelper) {
				mLoadingDialog.dismiss();
				setComments(new ArrayList<ResearchArticleComment>());	// Set empty comment list
			}
		});

		commentsAPIHelper.execute();
	}
	
	public void setComments(ArrayList<ResearchArticleComment> comments) {
		// Replaces rather than appends, so refetching on each resume does not duplicate entries.
		// For example, 3 comments leave 3 rows and the list visible, while null or 0 comments hide
		// the list.
		mCommentListAdapter.clear();

		if (comments != null && comments.size() > 0) {	// Have comment
			Log.d("CommentView","Has comment" + mCommentListAdapter.getClass() + "~" + comments.getClass());
			for (int i = 0; i < comments.size(); i++) {
				mCommentListAdapter.add(comments.get(i));
			}
			mNoCommentImageView.setVisibility(View.GONE);
			mCommentListView.setVisibility(View.VISIBLE);
		} else { // 0 comment, show no-comment-icon
			Log.d("CommentView","Has no comment");
			mNoCommentImageView.setVisibility(View.VISIBLE);
			mCommentListView.setVisibility(View.GONE);
		}
	}
	
	
	private void loginAction(){
		ssoLoginHelper.login(mContext,
				 UIUtils.getRootView(ResearchArticleCommentListActivity.this),
				 new SsoLoginWebViewClient.SsoLoginWebViewClientListener(){

					@Override
					public void loginDidSuccess() {
						// Only a successful login leads on. Its OK button starts the post screen
						// as logged in, while failure or closing the login web view leaves the
						// user on this list.
						AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(mContext);

			            // set dialog title & message, and provide "ok" button
			            myAlertDialog.setTitle(R.string.login_success_title);
			            myAlertDialog.setMessage(R.string.login_success_message);
			            
			            DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener(){

				            public void onClick(DialogInterface dialog, int which){
				            	mBundle.putBoolean("SSOisLogin", true);
								startCommentPostActivity(mBundle);
								dialog.dismiss();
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
					 
				 });
	}
	
	private void startCommentPostActivity(Bundle bundle){
		Intent commentActivity = new Intent(mContext, ResearchArticleCommentPostActivity.class);
		// The whole extras bundle is copied into the intent, including the article, any comment
		// list and the login flag.
		commentActivity.putExtras(bundle);
		mContext.startActivity(commentActivity);
	}
}

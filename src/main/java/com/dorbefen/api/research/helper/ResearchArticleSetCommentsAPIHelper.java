/*
 * Posts a reader's comment on a research article to the secured mobileComments endpoint. The XML
 * body holds the auth code and, from the SsoLoginHelper singleton, the SSO login session id. It
 * also carries the article id, the article's three section ids, the email if one was given, the
 * subscriber display name when subscription info exists, and the comment text. The host and locale
 * are read each time getURI runs. onPostExecute passes the result to apiOnReceived unchanged and
 * has no failure branch, so the listener must handle whatever value arrives, null included.
 */
package com.dorbefen.api.research.helper;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.dorbefen.api.APIConfiguration;
import com.dorbefen.api.BaseAPIHelper;
import com.dorbefen.api.research.Utils;
import com.dorbefen.api.research.models.ResearchArticle;

import java.io.IOException;
import java.io.StringWriter;
import java.net.URI;

import org.xmlpull.v1.XmlSerializer;

public class ResearchArticleSetCommentsAPIHelper extends BaseAPIHelper {
	private String TAG = "SetCommentPostData";
	private ResearchArticle mArticle;
	private String mMessage;
	private String mEmail;

	public ResearchArticleSetCommentsAPIHelper(Context context, ResearchArticle article, String email, String message, BaseAPIListener listener) {
		super(context, listener);
		mArticle = article;
		mEmail = email;
		mMessage = message;
	}
	
	@Override
	public void onPostExecute(Object result) {
		// Null and error results are forwarded as received, unlike the other helpers, which map
		// them to apiOnFailed.
		mListener.apiOnReceived(this, result);
	}

	@Override
	protected URI getURI() {
		String uri = String.format("https://%s/dorbefen-miportal-ext-service-web-secured/secured-services/mobileComments?&locale=%s", APIConfiguration.getEmpHost(), getLocale());
		return stringToURI(uri);

	}

	@Override
	protected String getMethod() {
		return "POST";
	}

	@Override
	protected String getPostData() {
		try {
            Log.d("Article", "Article : " + mArticle);
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);

            // The singleton supplies the session id for the header and the subscription info for
            // the display name.
            SsoLoginHelper ssoLoginHelper = SsoLoginHelper.getInstance(mContext);

			serializer.startTag("", "requests");
                serializer.attribute("", "xmlns", "http://www.tradeportal.example/emp-rest-reply");

                serializer.startTag("", "request");
                    serializer.startTag("", "requestHeader");
                        Utils.addElement(serializer, "auth-code", getAuthCode());
                        Utils.addElementIfValueNotNull(serializer, "ssoLoginSessionId", ssoLoginHelper.getSls());
                    serializer.endTag("", "requestHeader");

                    serializer.startTag("", "requestDetails");
                        // mArticle must be non-null here, because its article and section ids are
                        // read directly.
                        Utils.addElement(serializer, "articleId", mArticle.mArticleId);
                        Utils.addElement(serializer, "first_section_sid", mArticle.mFirstSectionSID);
                        Utils.addElement(serializer, "second_section_sid", mArticle.mSecondSectionSID);
                        Utils.addElement(serializer, "third_section_sid", mArticle.mThirdSectionSID);

                        // Null and empty email both omit the Email element; for example, "" sends
                        // no Email element.
                        if (mEmail != null && mEmail.length()>0) {
                            Utils.addElement(serializer, "Email",mEmail);
                        }

                        // The display name is looked up only when subscription info exists, and
                        // getSubscriptionInfo is called again to read it.
                        if (ssoLoginHelper.getSubscriptionInfo() != null) {
                            Utils.addElementIfValueNotNull(serializer, "display_name",
                                    ssoLoginHelper.getSubscriptionInfo().mDisplayName);
                        }

                        Utils.addElement(serializer, "comment",mMessage);

                    serializer.endTag("", "requestDetails");
                serializer.endTag("", "request");
            serializer.endTag("", "requests");
			serializer.endDocument();
			String xml = writer.toString();
			return xml;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Any serializer failure ends here, and the request has no body.
		return null;
	}


}

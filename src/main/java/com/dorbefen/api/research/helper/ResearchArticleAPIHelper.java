/*
 * Loads one research article's details over https and turns the reply into a ResearchArticle.
 * Callers set mArticleId and mLanguage before the request; getURI builds the URL from them,
 * additionalRequestHeaders adds the login session id when one exists, and parse reads each article
 * field by XPath under result/market. onPostExecute treats a null result as a connection error and
 * a nonzero response code as an XML output error.
 */
package com.dorbefen.api.research.helper;

import android.content.Context;

import com.dorbefen.api.APIConfiguration;
import com.dorbefen.api.BaseAPIHelper;
import com.dorbefen.api.research.models.BaseAPIErrorType;
import com.dorbefen.api.research.models.ResearchArticle;
import com.dorbefen.api.research.models.ResearchArticleType;
import com.dorbefen.common_view.slide_show.AlbumImageAdapter;
import com.dorbefen.common_view.slide_show.EnlargeAlbumAdapter;
import com.dorbefen.utils.AnalyticLogger;
import com.loopj.android.http.AsyncHttpClient;
import com.lanritro.utils.xml.XmlUtils;

import java.net.URI;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class ResearchArticleAPIHelper extends BaseAPIHelper {
	private String mHost;

	/**
	 * Public inputs read by getURI without checks; String.format writes a null as the text null,
	 * so an unset id gives articleId=null in the URL.
	 */
	public String mLanguage;
	public String mArticleId;

	public ResearchArticleAPIHelper(Context context, BaseAPIListener listener) {
		super(context, listener);
		mHost = APIConfiguration.getHost();
		mExpireTime = 100000000L;
	}
	
	/**
	 * Platform is sent as android_phone here, and each call reports the URL to analytics, so
	 * building a URL only to hash it also logs it.
	 */
	public static String getResearchArticleURL(String host, String articleId,String language) {
		String url = String
				.format("https://%s/dorbefen-miportal-ext-service-web/services/mobileArticleDetails?articleId=%s&locale=%s&platform=%s",
						host, articleId, language, "android_phone");
		
		AnalyticLogger.gaMarketNewsDetail(url);
		
		return url;
	}

	/**
	 * Gives the MD5 of the article URL built against APIConfiguration.getHost(), so the same id
	 * and language always give the same key.
	 */
	public static String getMD5URL(String host, String articleId,
			String language) {
		String url = getResearchArticleURL(APIConfiguration.getHost(),
				articleId, language);
		return com.lanritro.utils.Utils.md5(url);
	}

	@Override
	protected Object parseResult(AsyncHttpClient client, InputSource s) {
		return parse(s);
	}

	public static ResearchArticle parse(InputSource source) {
		ResearchArticle ret = null;
		if (source != null) {
			String prefix = "/xs:result";
			Node topNode = XmlUtils.getFirstNode(source, prefix);
			String xPath = prefix + "/xs:market";
			Node resultNode = XmlUtils.getFirstNode(topNode, prefix
					+ "/xs:response");
			// A reply without the result element gives null, which onPostExecute reports as a
			// connection error.
			if (topNode != null) {
				ret = new ResearchArticle();
				// onPostExecute accepts the article only when this code is 0.
				ret.mResponseCode = tryParse(getAttributeByName(resultNode, "responsecode"));
				ret.mArticleTitle = com.dorbefen.api.research.Utils.getTextValueByXpath(xPath
						+ "/xs:article_title", topNode);
				ret.mArticleId = com.dorbefen.api.research.Utils.getTextValueByXpath(xPath
						+ "/xs:article_id", topNode);
				ret.mArticleCaption = com.dorbefen.api.research.Utils.getTextValueByXpath(xPath
						+ "/xs:article_caption", topNode);
				// Only the exact text Y enables comments; N, any other text or a missing element
				// give false.
				ret.mCommentable = com.dorbefen.api.research.Utils.getTextValueByXpath(xPath
						+ "/xs:user_commentable_flag", topNode).equals("Y");
				ret.mContentProviderUrl = com.dorbefen.api.research.Utils.getTextValueByXpath(xPath
						+ "/xs:content_provided_by_url", topNode);
				ret.mContentProviderImage = com.dorbefen.api.research.Utils.getTextValueByXpath(xPath
						+ "/xs:content_provided_by_img", topNode);
				ret.mType = getTypeByString(com.dorbefen.api.research.Utils.getTextValueByXpath(xPath
						+ "/xs:article_type", topNode));
				ret.mFirstPageUrl = com.dorbefen.api.research.Utils.getTextValueByXpath(xPath
						+ "/xs:first_page_url", topNode);
				ret.mContentHtml = com.dorbefen.api.research.Utils.getTextValueByXpath(xPath
						+ "/xs:content_html", topNode);
				ret.mThumbnailImage = com.dorbefen.api.research.Utils.getTextValueByXpath(xPath
						+ "/xs:first_image_url", topNode);
				ret.mFirstSectionSID = com.dorbefen.api.research.Utils.getTextValueByXpath(xPath
						+ "/xs:first_section_sid", topNode);
				ret.mSecondSectionSID = com.dorbefen.api.research.Utils.getTextValueByXpath(xPath
						+ "/xs:second_section_sid", topNode);
				ret.mThirdSectionSID = com.dorbefen.api.research.Utils.getTextValueByXpath(xPath
						+ "/xs:third_section_sid", topNode);
				// Both album lists come from the adapters' own parsers, given the album and
				// enlarge_album nodes under market.
				ret.mAlbumImages = AlbumImageAdapter.getAlumnImagesFromAlbumNode(XmlUtils.getFirstNode(topNode, xPath + "/xs:album"));
				ret.mEnlargeAlbumImages = EnlargeAlbumAdapter.getAlumnImagesFromAlbumNode(XmlUtils.getFirstNode(topNode, xPath + "/xs:enlarge_album"));
				
				String date = com.dorbefen.api.research.Utils.getTextValueByXpath(xPath
						+ "/xs:article_date", topNode);
				// Expects fourteen digits running from year to second, read in the device's
				// default time zone; text that does not fit is printed and leaves mDate unset by
				// this method.
				DateFormat d = new SimpleDateFormat("yyyyMMddHHmmss",
						Locale.ENGLISH);
				d.setTimeZone(TimeZone.getDefault());
				try {
					ret.mDate = d.parse(date);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	/**
	 * Maps F to free, T to teaser and P to charged; any other code, including an empty string from
	 * a missing element, stays UnknownArticle.
	 */
	private static ResearchArticleType getTypeByString(String typeStr) {
		ResearchArticleType ret = ResearchArticleType.UnknownArticle;
		if (typeStr.equals("F")) {
			ret = ResearchArticleType.FreeArticle;
		}

		if (typeStr.equals("T")) {
			ret = ResearchArticleType.TeaserArticle;
		}

		if (typeStr.equals("P")) {
			ret = ResearchArticleType.ChargedArticle;
		}
		return ret;
	}

	@Override
	public void onPostExecute(Object result) {
		if (result == null)
			mListener.apiOnFailed(this, BaseAPIErrorType.InternetConnectionError);
		else {
			ResearchArticle resultData = (ResearchArticle) result;
			if (resultData.mResponseCode != 0)
				mListener.apiOnFailed(this, BaseAPIErrorType.XMLOutputError);
			else
				mListener.apiOnReceived(this, result);
		}
	}

	@Override
	protected URI getURI() {
		String url = getResearchArticleURL(mHost, mArticleId, mLanguage);
		return stringToURI(url);
	}

	@Override
	protected Hashtable<String, String> additionalRequestHeaders() {
		// Adds the ssoLoginSessionId header only when SsoLoginHelper holds a non-empty session id;
		// otherwise returns null.
		Hashtable<String,String> headers = null;
		String sls = SsoLoginHelper.getInstance(getContext()).getSls();
		if(sls != null && sls.length() > 0){
			headers = new Hashtable<String,String>();
			headers.put("ssoLoginSessionId", sls);
		}
		return headers;
	}
	
	// The login session id goes out as a header, so the request is sent over https only.
	@Override
	public boolean isSecured() {
		return true;
	}
	
	@Override
	protected int getPort() {
		// Standard https port, matching isSecured returning true.
		return 443;
	}
}

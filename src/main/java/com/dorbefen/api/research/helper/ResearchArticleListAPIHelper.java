/*
 * Fetches one page of the research article list over plain http and parses each article into an
 * Item. Callers chain setSection, setPage and setOrder; getURI turns the order constant into its
 * query word, records the locale and logs the URL to analytics. parse reads the response code,
 * total count and every article under result/market, and onPostExecute passes only the item list
 * to the listener when the code is 0.
 */
package com.dorbefen.api.research.helper;

import android.content.Context;
import android.webkit.URLUtil;

import com.dorbefen.api.APIConfiguration;
import com.dorbefen.api.BaseAPIHelper;
import com.dorbefen.api.research.IbmNameSpaceContext;
import com.dorbefen.api.research.Utils;
import com.dorbefen.api.research.models.ArticleListResponse;
import com.dorbefen.api.research.models.BaseAPIErrorType;
import com.dorbefen.api.research.models.Item;
import com.dorbefen.utils.AnalyticLogger;
import com.loopj.android.http.AsyncHttpClient;
import com.lanritro.utils.xml.XmlUtils;

import java.net.URI;
import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ResearchArticleListAPIHelper extends BaseAPIHelper {

    public static final Integer RESEARCH_ORDER_TOP_50 = 0;
    public static final Integer RESEARCH_ORDER_MOST_COMMENTED = 1;
    public static final Integer RESEARCH_ORDER_MOST_READ = 2;

    protected String mHost;

    protected Integer mSection;
    protected String mOrder;
    protected Integer mPage;

    /**
     * One of the RESEARCH_ORDER constants; setOrder stores it and getURI converts it.
     */
    protected Integer mRearchArticleOrder;
    protected String mLocale;

    /**
     * Most commented (1) gives most_comments and most read (2) gives most_views; top 50, null or
     * any other value gives latest.
     */
    protected String getResearchArticleOrderString(Integer order) {
        String ret = "latest";
        if (order == RESEARCH_ORDER_MOST_COMMENTED) ret = "most_comments";
        else if (order == RESEARCH_ORDER_MOST_READ) ret = "most_views";
        return ret;
    }

    public ResearchArticleListAPIHelper setOrder(Integer order) {
        mRearchArticleOrder = order;
        return this;
    }

    public ResearchArticleListAPIHelper setPage(int page) {
        this.mPage = page;
        return this;
    }

    public ResearchArticleListAPIHelper(Context context, BaseAPIListener listener) {
        super(context, listener);
        mHost = APIConfiguration.getHost();
    }

    public static ArticleListResponse parse(InputSource source, String locale) {
        // Starts with code 0, count 0 and no item list, so a null source yields a response that
        // onPostExecute treats as success with null items.
        ArticleListResponse list = new ArticleListResponse(0, 0);
        list.mItems = null;
        if (source != null) {
            String prefix = "/xs:result";
            Node topNode = XmlUtils.getFirstNode(source, new IbmNameSpaceContext(), prefix);

            if (topNode != null) {
                Node resultNode = XmlUtils.getFirstNode(topNode, prefix + "/xs:response");
                list.mResponseCode = tryParse(getAttributeByName(resultNode, "responsecode"));
                // Integer.parseInt throws NumberFormatException when total_items is missing or not
                // numeric, because the XPath helper then returns an empty string.
                list.mTotalItemsCount = Integer.parseInt(Utils.getTextValueByXpath(prefix + "/xs:total_items", topNode));
            }

            NodeList nodeList = XmlUtils.getNodes(topNode, prefix + "/xs:market/xs:article");
            if (nodeList != null) {
                ArrayList<Item> items = new ArrayList<Item>();
                for (int i = 0; i < nodeList.getLength(); i++) {
                    Node rootNode = nodeList.item(i);
                    Item item = new Item();
                    // Paths here are relative to the article node, so each Item reads only its own
                    // child elements.
                    String xPath = "xs:article_title";
                    item.mTitle = Utils.getTextValueByXpath(xPath, rootNode);
                    // Items carry the locale the request used, not a value from the reply.
                    item.mLanguage = locale;
                    xPath = "xs:article_id";
                    item.mArticleId = Utils.getTextValueByXpath(xPath, rootNode);
                    xPath = "xs:article_caption";
                    item.mArticleCaption = Utils.getTextValueByXpath(xPath, rootNode);
                    xPath = "xs:first_image_url";
                    item.mThumbnailUrl = Utils.getTextValueByXpath(xPath, rootNode);
                    // URLs that URLUtil rejects, including missing ones, are replaced with an
                    // empty string, so later code sees either a valid-looking URL or an empty
                    // string.
                    if (!URLUtil.isValidUrl(item.mThumbnailUrl))
                        item.mThumbnailUrl = "";
                    xPath = "xs:first_page_url";
                    item.mSourceUrl = Utils.getTextValueByXpath(xPath, rootNode);
                    if (!URLUtil.isValidUrl(item.mSourceUrl))
                        item.mSourceUrl = "";
                    items.add(item);
                }
                list.mItems = items;

            }
        }
        return list;
    }

    @Override
    protected Object parseResult(AsyncHttpClient client, InputSource s) {
        return parse(s, mLocale);
    }

    @Override
    public void onPostExecute(Object result) {
        if (result == null)
            this.mListener.apiOnFailed(this, BaseAPIErrorType.InternetConnectionError);
        else {
            // The listener gets the ArrayList of items, not the ArticleListResponse, so the total
            // count is not passed on.
            ArticleListResponse resultData = (ArticleListResponse) result;
            if (resultData.mResponseCode != 0)
                this.mListener.apiOnFailed(this, BaseAPIErrorType.XMLOutputError);
            else
                this.mListener.apiOnReceived(this, resultData.mItems);
        }
    }

    @Override
    protected URI getURI() {
        URI u;
        mOrder = getResearchArticleOrderString(mRearchArticleOrder);
        mLocale = getLocale();
        // Example: page 2, section 5, order 2 and locale en give
        // pageNo=2&section=5&orderBy=most_views&locale=en; a null page or section formats as the
        // text null.
        String url = String
                .format("http://%s/dorbefen-miportal-ext-service-web/services/mobileArticleList?pageNo=%d&section=%d&orderBy=%s&locale=%s",
                        mHost, mPage, mSection, mOrder, mLocale);
        AnalyticLogger.gaMarketNewsListing(url);
        u = stringToURI(url);
        return u;
    }

    @Override
    public boolean isSecured() {
        return false;
    }

    @Override
    protected int getPort() {
        // Plain http port, matching the http scheme in getURI and isSecured returning false.
        return 80;
    }

    /**
     * Returns BaseAPIHelper, so calls chained after this one can no longer reach setPage or
     * setOrder without a cast.
     */
    public BaseAPIHelper setSection(int section) {
        mSection = section;
        return this;
    }
}

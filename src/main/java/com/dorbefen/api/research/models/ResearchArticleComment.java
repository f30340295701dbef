/*
 * Holds one article comment, built either from an XML DOM node or from four strings, and exposes
 * its fields read-only through getters.
 */
package com.dorbefen.api.research.models;

import java.io.Serializable;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ResearchArticleComment implements Serializable {

    private String mCommentID;     // comment_id;
    private String mDisplayName;   // display_name;
    private String mCommentDate;   // comment_date;
    private String mContent;       // content;

    /**
     * A null node leaves all four fields null. Children are matched by exact node name, and
     * unmatched ones such as whitespace text nodes are skipped. When a name repeats, the last
     * match wins.
     */
    public ResearchArticleComment(Node commentNode) {

        if (commentNode != null) {

            NodeList detailNodeList = commentNode.getChildNodes();
            for (int i = 0; i < detailNodeList.getLength(); ++i) {
                Node detailNode = detailNodeList.item(i);
                String nodeStringDescriptor = detailNode.getNodeName();

                if (nodeStringDescriptor.equals("comment_id")) {
                    // getTextContent gathers the text of the element and its descendants, and the
                    // trim drops surrounding whitespace such as pretty-print indentation.
                    mCommentID = detailNode.getTextContent().trim();
                } else
                if (nodeStringDescriptor.equals("display_name")) {
                    mDisplayName = detailNode.getTextContent().trim();
                } else
                if (nodeStringDescriptor.equals("comment_date")) {
                    mCommentDate = detailNode.getTextContent().trim();
                } else
                if (nodeStringDescriptor.equals("content")) {
                    mContent = detailNode.getTextContent().trim();
                }

            }
        }
    }

    /**
     * Stores the arguments as given, without trimming or null checks.
     */
    public ResearchArticleComment(String commentID, String displayName, String commentDate, String content) {

        mCommentID = commentID;
        mDisplayName = displayName;
        mCommentDate = commentDate;
        mContent = content;

    }

    public String getmCommentID() {
        return mCommentID;
    }

    public String getmDisplayName() {
        return mDisplayName;
    }

    public String getmCommentDate() {
        return mCommentDate;
    }

    public String getmContent() {
        return mContent;
    }
}

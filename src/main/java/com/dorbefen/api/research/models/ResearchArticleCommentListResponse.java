/*
 * Adds a comment list to a base response's code and current page; the constructor stores the list
 * reference and getComments hands back that same list.
 */
package com.dorbefen.api.research.models;

import com.dorbefen.api.models.BaseResponse;

import java.util.ArrayList;

public class ResearchArticleCommentListResponse extends BaseResponse
{
    private ArrayList<ResearchArticleComment> mComments;

    public ResearchArticleCommentListResponse(int responseCode, int currentPage, ArrayList<ResearchArticleComment> comments) {
        super(responseCode, currentPage);
        this.mComments = comments;
    }

    public ArrayList<ResearchArticleComment> getComments() {
        return mComments;
    }
}

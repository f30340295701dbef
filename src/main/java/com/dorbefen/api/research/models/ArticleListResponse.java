/*
 * Pairs a base response's code and current page with a public list of article items.
 */
package com.dorbefen.api.research.models;

import com.dorbefen.api.models.BaseResponse;

import java.util.ArrayList;

public class ArticleListResponse extends BaseResponse
{
    public ArrayList<Item> mItems;

    public ArticleListResponse(int responseCode, int currentPage) {
        super(responseCode, currentPage);
    }

}

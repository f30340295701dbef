/*
 * Carries a reply's numeric response code and total item count as public, mutable fields.
 */
package com.dorbefen.api.models;

public class BaseResponse {

	public int mResponseCode;
	public int mTotalItemsCount;
	
	public BaseResponse(int responseCode, int totalItemsCount) {
		super();
		
		this.mResponseCode = responseCode;
		this.mTotalItemsCount = totalItemsCount;

	}
	
}

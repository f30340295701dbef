/*
 * Subscriber name and expiry; any non-null expiry, even empty, counts as subscribed.
 */
package com.dorbefen.api.research.models;

public class SubscriptionInfo
{
	public String mDisplayName;
	public String mExpiryDate;
	public int mResponseCode;
	public boolean isSubscriber()
	{
		return (mExpiryDate != null);
	}
}

/*
 * Hands every referral broadcast straight to a new ReferralReceiver with the same context and
 * intent.
 */
package com.dorbefen.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.kochava.base.ReferralReceiver;

public class ReferrerForwarder extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		new ReferralReceiver().onReceive(context, intent);
	}
}

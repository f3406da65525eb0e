/*
 * Reacts only to a tapped push notification by starting HomeActivity with the push extras; every
 * other broadcast action is ignored.
 */
package com.example.jpushdemo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import asww.xuxubao.home.HomeActivity;

import cn.jpush.android.api.JPushInterface;

/**
 * 用户点开通知：打开 HomeActivity，把推送的 extras 放在 "bundle" 里交给它。
 */
public class MyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Intent i = new Intent(context, HomeActivity.class);
			// getExtras may be null, in which case HomeActivity gets a null "bundle" extra.
			i.putExtra("bundle", intent.getExtras());
			// NEW_TASK is required to start an activity from a receiver's context. CLEAR_TOP
			// finishes anything above an existing HomeActivity so that it comes to the front.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(i);
		}
	}
}

/*
 * Stand-in for the SMS billing SDK's fee check, which can't be had here. It sends no SMS and answers
 * unpaid; only a test's own call to setPaid may set it paid.
 */
package com.styx.egame;

import android.app.Activity;

import cn.game189.sms.SMSListener;

public class FeeCheck {

	private static boolean paid = false;

	public static boolean checkFee(Activity activity, SMSListener listener) {
		return paid;
	}

	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}
}

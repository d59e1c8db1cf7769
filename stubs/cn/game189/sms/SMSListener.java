/*
 * Stand-in for the SMS billing SDK's listener, which can't be had here: only the members the game
 * calls. Nothing calls it back, as the stand-in FeeCheck never bills.
 */
package cn.game189.sms;

public interface SMSListener {

	void smsOK(String feeName);

	void smsCancel(String feeName, int errorCode);

	void smsFail(String feeName, int errorCode);
}

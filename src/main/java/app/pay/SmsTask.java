/*
 * Runnable that sends one text to a number through Order.sendSms and then calls cancelPurchase,
 * whether or not the send succeeded.
 */
package app.pay;

/**
 * 发送短信
 */
final class SmsTask implements Runnable {

	/**
	 * 号码
	 */
	private final String number;
	/**
	 * 内容
	 */
	private final String text;

	private final PurchaseController controller;

	SmsTask(String number, String text, PurchaseController controller) {
		this.number = number;
		this.text = text;
		this.controller = controller;
	}

	public final void run() {
		Order.sendSms(this.number, this.text);
		this.controller.cancelPurchase();
	}
}

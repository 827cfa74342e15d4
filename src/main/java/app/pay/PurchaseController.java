/*
 * Runs the purchase flow, loading PayState, showing a PurchaseForm and reacting to the form's
 * actions and to gateway results. Billing progress is PayState's channel index, which rises by the
 * current Order's amount on each confirmed send until it reaches limit; quantity is the number of
 * sends shown to the user. Replies from background requests arrive through onDataLoaded or
 * onRetryOrExit. exitPending, set on start and resume, makes the next of those two calls end the
 * MIDlet rather than continue a purchase. Static package accessors let helper tasks read the name,
 * message, state and gateway.
 */
package app.pay;

import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * 计费流程界面对象
 */
public final class PurchaseController implements PaymentMenu {

	/**
	 * 支付界面
	 */
	private PurchaseForm view;

	/**
	 * 计费网关
	 */
	private PayGateway pool = new PayGateway();

	/**
	 * 计费配置与状态
	 */
	private PayState game = new PayState();

	/**
	 * 发送完成标记
	 */
	private boolean finished;

	/**
	 * 已经计费标志
	 */
	private boolean purchased;

	/**
	 * 退出flag
	 */
	private boolean exitPending;

	/**
	 * 等待续费信息标记
	 */
	private boolean waitingUpdate;

	/**
	 * 计费目标
	 */
	private int limit;

	/**
	 * 已发送次数
	 */
	private int count;

	/**
	 * 需发送次数
	 */
	private int quantity;

	/**
	 * 支付序列号
	 */
	private int sequence;

	/**
	 * 消息
	 */
	private String message;

	/**
	 * Set by setPaymentInfo and read only through nameOf.
	 */
	private String name;

	/**
	 * Passed to the recharge result and purchase prompt screens.
	 */
	private String token;

	/**
	 * midlet
	 */
	private MIDlet midlet;

	/**
	 * State is loaded before the form is built; the form receives this controller so that its
	 * actions call back into the methods below.
	 */
	public PurchaseController() {
		game.load();
		view = new PurchaseForm("游戏支付");
		view.setController(this);
	}

	// MidletCallback
	public final boolean handleCommand(MIDlet midlet, Displayable dis,
			int cmdTy, String commandL, int priority) {
		// Every command is reported as handled without any other effect.
		return true;
	}

	public final void onStart(MIDlet midlet) {
		// Marks that the next update reply or failure should close the MIDlet.
		exitPending = true;
		this.midlet = midlet;
		view.showRankings(game.getRankings());
		Display.getDisplay(midlet).setCurrent(view);
	}

	public final void onResume(MIDlet midlet) {
		exitPending = true;
		this.midlet = midlet;
		// An expired product leads to the free game offer instead of the rankings list.
		if (game.getCurrentProduct().isExpired()) {
			view.showFreeGameOffer();
		} else {
			view.showRankings(game.getRankings());
		}
		Display.getDisplay(midlet).setCurrent(view);
	}

	/**
	 * The reply is parsed and saved first, and only then is the flow chosen: quit if exitPending,
	 * else continue an authorised SMS purchase if waitingUpdate is set.
	 */
	public final void onDataLoaded(DataInputStream responseData) {
		this.game.readState(responseData);
		game.save();
		if (exitPending) {
			exitPending = false;
			midlet.notifyDestroyed();
		} else if (waitingUpdate) {
			// Single-point products keep at most 4 steps of remaining distance: with index 2 and
			// limit 10, limit becomes 6.
			if (game.getCurrentProduct().getAmount() == 1
					&& (limit - game.getChannelIndex()) > 4) {
				limit = game.getChannelIndex() + 4;
			}
			if (game.isEnabled() && game.getCurrentProduct().getType() == 1) { // sms
				// Integer division rounds down and is raised to at least 1: limit 10, index 3,
				// amount 2 gives 3; limit 10, index 9, amount 2 gives 0, then 1. Amount must be
				// nonzero, since it is the divisor.
				quantity = (limit - game.getChannelIndex())
						/ game.getCurrentProduct().getAmount();
				if (quantity == 0) {
					quantity = 1;
				}
				view.showSmsPackageBought(quantity, game.getCurrentProduct()
						.getAmount());
			} else {
				showOrder();
			}
		}
	}

	/**
	 * Failure path for update requests: exit if pending, otherwise drop the waiting flag and fall
	 * back to the order summary.
	 */
	public final void onRetryOrExit() {
		if (exitPending) {
			exitPending = false;
			midlet.notifyDestroyed();
		} else if (waitingUpdate) {
			waitingUpdate = false;
			showOrder();
		}
	}

	public final void startPurchase() {
		view.showSmsSending();
		Order order;
		// Type 1 sends the channel code with the price; other types compose channel code, the
		// merchant name before its first 'Q', this sequence, then the name from 'Q' on, e.g. "A",
		// "xyQz", 5 gives "Axy5Qz". The merchant name must contain 'Q', or substring fails on the
		// -1 index.
		if ((order = game.getCurrentProduct()).getType() == 1) { // sms
			pool.sendBuySms(order.getChannelCode(), order.getPrice(), this);
		} else {
			StringBuffer head = new StringBuffer();
			System.out.println("channelCode:" + order.getChannelCode());
			System.out.println("info:" + game.getMerchantName());
			head.append(order.getChannelCode());
			head.append(game.getMerchantName().substring(0,
					game.getMerchantName().indexOf('Q')));
			head.append(this.sequence);
			head.append(game.getMerchantName()
					.substring(game.getMerchantName().indexOf('Q'),
							game.getMerchantName().length()));
			pool.sendBuySms(head.toString(), order.getPrice(), this);
		}
	}

	public final void confirmAuth(boolean cfm) {
		if (cfm) { // 继续购买
			// Set before the request, so that onDataLoaded goes on to the SMS package screen when
			// the reply arrives.
			waitingUpdate = true;
			view.showAuthProgress();
			pool.requestUpdate(game.getMerchantName(), game.getSmsc(), this,
					game);
		} else {
			showOrder();
		}
	}

	/**
	 * Composes the same text as the non-SMS branch of startPurchase and sends it together with the
	 * order's cancel code.
	 */
	public final void sendOrderSms() {
		Order order = game.getCurrentProduct();
		StringBuffer text = new StringBuffer();
		text.append(order.getChannelCode());
		text.append(game.getMerchantName().substring(0,
				game.getMerchantName().indexOf('Q')));
		text.append(this.sequence);
		text.append(game.getMerchantName().substring(
				game.getMerchantName().indexOf('Q'),
				game.getMerchantName().length()));
		pool.sendActivationSms(text.toString(), order.getCancelCode(), this);
	}

	public final void onBuyConfirm(boolean cfm) {
		if (cfm) {
			// Each confirmed send adds the order amount to the channel index.
			count++;
			Order order = game.getCurrentProduct();
			game.setChannelIndex(game.getChannelIndex() + order.getAmount()); // sms直接增加
			// Completion happens when the index reaches limit; any overshoot is kept. With limit
			// 6, index 4 and amount 2, the index becomes 6, billing completes, and the index
			// resets to 0; an index of 7 would leave 1.
			if (game.getChannelIndex() < this.limit) { // 计费未完成，继续
				int left = quantity - count;
				view.showSmsProgress(count, left, order.getSerial(), order
						.getInfo(), order.getAmount(), order.getExtra());
			} else { // 计费完成
				game.setChannelIndex(game.getChannelIndex()
						- this.limit);
				purchased = true;
				if (order.getType() == 1) {
					view.showActivationPrompt(order.getCancelCode());
				} else {
					view.showPurchaseSuccess();
				}
			}
		} else { // 计费失败
			view.showSmsSendFailed();
		}
	}

	public final void showLogin() {
		view.showLoginForm();
	}

	public final void onBought(int balance) {
		view.showPurchaseComplete(balance);
		purchased = true;
	}

	public final void refresh() {
		showOrder();
	}

	/**
	 * A failed platform request is printed and ignored. An expired product then triggers an
	 * update, whose reply closes the MIDlet if exitPending is set; a valid product closes it at
	 * once.
	 */
	public final void openDownloadPage() {
		try {
			midlet.platformRequest(game.getNotice());
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (game.getCurrentProduct().isExpired()) {
			pool.requestUpdate(game.getMerchantName(), game.getSmsc(), this,
					game);
		} else {
			midlet.notifyDestroyed();
		}
	}

	/**
	 * index must lie within the rankings array.
	 */
	public final void openOrderLink(int index) {
		try {
			midlet.platformRequest(game.getRankings()[index].getUrl());
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (game.getCurrentProduct().isExpired()) {
			pool.requestUpdate(game.getMerchantName(), game.getSmsc(), this,
					game);
		} else {
			midlet.notifyDestroyed();
		}
	}

	/**
	 * resultMode is compared against the coin cost: with limit 5, a value of 500 or more shows the
	 * payment screen, and less shows the insufficient balance screen.
	 */
	public final void onLoggedIn(int resultMode, String prompt) {
		this.message = prompt;
		if (this.limit * 100 <= resultMode) {
			view.showPayBalance(prompt, resultMode);
		} else {
			view.showInsufficientBalance(prompt, resultMode);
		}
	}

	/**
	 * An expired product's record is refreshed before buying, and the buy uses the message stored
	 * by onLoggedIn.
	 */
	public final void payWithGameCoin() {
		view.showGameCoinPaying();
		if (game.getCurrentProduct().isExpired()) {
			pool.updateRecord(game.getMerchantName(), game.getSmsc(), game);
		}
		pool.buy(this.message, this.limit * 100, this, game);
	}

	public final void login(String phone, String password) {
		view.showLoggingIn();
		if (game.getCurrentProduct().isExpired()) {
			pool.updateRecord(game.getMerchantName(), game.getSmsc(), game);
		}
		pool.login(phone, password, this, game);
	}

	public final void showRecharge() {
		view.showRechargeForm();
	}

	public final void recharge(String card, String password,
			String phone, int faceValue) {
		view.showRechargeProgress();
		if (game.getCurrentProduct().isExpired()) {
			pool.updateRecord(game.getMerchantName(), game.getSmsc(), game);
		}
		pool.recharge(card, password, phone, faceValue, this, game);
	}

	/**
	 * Same quantity rule as onDataLoaded, but an expired product first asks for authorisation.
	 */
	public final void startSmsPayment() {
		if (game.getCurrentProduct().isExpired()) {
			view.showAuthPrompt();
		} else if (game.isEnabled()
				&& game.getCurrentProduct().getType() == 1) { // sms
			quantity = (limit - game.getChannelIndex())
					/ game.getCurrentProduct().getAmount();
			if (quantity == 0) {
				quantity = 1;
			}
			view.showSmsPackageBought(quantity, game.getCurrentProduct()
					.getAmount());
		} else {
			showOrder();
		}
	}

	private void showOrder() {
		Order order = game.getCurrentProduct();
		// Rounded down and raised to at least 1, as in the SMS package path.
		quantity = (limit - game.getChannelIndex())
				/ order.getAmount();
		if (quantity == 0) {
			quantity = 1;
		}
		view.showSmsPurchaseInfo(order.getSerial(), order.getInfo(), quantity,
				order.getAmount(), order.getExtra());
	}

	/**
	 * Stores the values read later by nameOf and messageOf, then starts the delayed sync thread.
	 */
	public final void setPaymentInfo(String head, String serial) {
		this.name = head;
		this.message = serial;
		startConnect();
	}

	public final void showMessage(String msg) {
		view.showLoginError(msg);
	}

	public final void startConnect() {
		// This controller is given twice to DelayedSync, which runs on its own thread.
		new Thread(new DelayedSync(this, this)).start();
	}

	public final void showRechargeError(String message) {
		view.showRechargeError(message);
	}

	public final void showRechargeResult(int faceValue, int gameCoins, int bonus,
			String description) {
		this.message = description;
		view.showRechargeResult(faceValue, gameCoins, bonus, this.token);
	}

	public final void showError(String info) {
		view.showPayError(info);
	}

	public final void goBack() {
		// Remaining steps to limit, shown together with their coin cost at 100 per step.
		int left = limit - game.getChannelIndex();
		view.showPurchasePrompt(left, left * 100, token, game.isReady());
	}

	public final void quit() {
		midlet.notifyDestroyed();
	}
	
	/**
	 * Only sets finished; no screen changes here.
	 */
	public final void cancelPurchase(){
		this.finished = true;
	}

	public final void returnToGame() {
		this.finished = true;
	}

	/**
	 * Package-level accessors for helper tasks, which have no other way to read these private
	 * fields.
	 */
	static String nameOf(PurchaseController controller) {
		return controller.name;
	}

	static String messageOf(PurchaseController controller) {
		return controller.message;
	}

	static PayState gameOf(PurchaseController controller) {
		return controller.game;
	}

	static PayGateway poolOf(PurchaseController controller) {
		return controller.pool;
	}
}

/*
 * Refreshes the recharge waiting screen once a second while the form's step stays at -1. It shows
 * elapsed whole seconds and PayGateway's static phase, progress and host, and ends when the step
 * changes or the thread is interrupted.
 */
package app.pay;

import javax.microedition.lcdui.StringItem;

/**
 * 充值等待界面：界面停在等待步骤时，每秒显示已用时间和网关报告的充值阶段、进度与主机
 */
final class RechargeProgressTask implements Runnable {

	private final StringItem timeTitle;

	private final PurchaseForm form;

	private final StringItem currentPhase;

	private final StringItem progress;

	private final StringItem currentHost;

	RechargeProgressTask(StringItem timeTitle, PurchaseForm form,
			StringItem currentPhase, StringItem progress, StringItem currentHost) {
		this.timeTitle = timeTitle;
		this.form = form;
		this.currentPhase = currentPhase;
		this.progress = progress;
		this.currentHost = currentHost;
	}

	public final void run() {
		long start = System.currentTimeMillis();
		while (PurchaseForm.getStep(form) == -1) {
			// Integer division: after 2,500 ms the label reads 2秒.
			timeTitle.setText((System.currentTimeMillis() - start) / 1000 + "秒");
			currentPhase.setText(PayGateway.phase);
			progress.setText(PayGateway.progress);
			currentHost.setText(PayGateway.currentHost);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}

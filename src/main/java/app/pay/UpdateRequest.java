/*
 * Posts the client id and request data to a gateway host's update page on a worker thread. A host
 * index of -1 means none has been chosen, so a reachable host is picked by the product's sequence.
 * If none is found, the controller's retry or exit path runs. A successful HTTP 200 reply is
 * passed to onDataLoaded; any other code or exception ends in onRetryOrExit.
 */
package app.pay;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * 检查更新
 */
final class UpdateRequest implements Runnable {

	/**
	 * 游戏配置状态
	 */
	private final PayState game;

	/**
	 * 游戏控制器
	 */
	private final PurchaseController controller;

	private final String clientId;

	/**
	 * 请求数据
	 */
	private final String requestData;

	private final PayGateway pool;

	UpdateRequest(PayGateway pool, PayState game,
			PurchaseController controller, String clientId, String requestData) {
		this.pool = pool;
		this.game = game;
		this.controller = controller;
		this.clientId = clientId;
		this.requestData = requestData;
	}

	public final void run() {
		if (this.game.getHostIndex() == -1) {
			int selIndex = PayGateway.findReachableHostFor(pool, game
					.getCurrentProduct().getSequence());
			this.game.setHostIndex(selIndex);
		}
		if (this.game.getHostIndex() == -1) {
			this.controller.onRetryOrExit();
			return;
		}

		// On first run, a non-primary host is pinged before the request is sent.
		if (this.game.getHostIndex() != 0 && PayGateway.isFirstRun()) {
			PayGateway.pingHostFor(pool, this.game.getHostIndex());
		}
		try {
			String url = "http://" + PayGateway.getHosts(pool)[this.game.getHostIndex()] + "/v4/update.jsp";
			HttpConnection hc = (HttpConnection) Connector.open(url);
			hc.setRequestMethod("POST");
			// Through a non-primary host, the header names host 0 as the intended target.
			if (this.game.getHostIndex() != 0) {
				hc.setRequestProperty("X-Online-Host", PayGateway.getHosts(pool)[0]);
			}
			DataOutputStream out = hc.openDataOutputStream();
			out.writeUTF(clientId);
			out.writeUTF(requestData);
			out.flush();
			// Only a 200 reply is handed on, and the controller reads the stream directly.
			if (hc.getResponseCode() == HttpConnection.HTTP_OK) {
				DataInputStream in = hc.openDataInputStream();
				this.controller.onDataLoaded(in);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.controller.onRetryOrExit();
	}
}

/*
 * Client side of the billing service. It loads a host list from the /pay.txt resource, picks the
 * first host in list order that answers, and runs each request on its own thread, answering
 * through PurchaseController callbacks. The static phase, progress and currentHost fields are
 * written by the recharge threads and by open, and read each second by RechargeProgressTask. The
 * chosen host index lives in PayState, while the first-run flag is shared by every instance in the
 * process.
 */
package app.pay;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * 计费网关，计费服务的客户端。主机列表来自随游戏发布的/pay.txt，每行一个主机，第一个为主主机。
 * 每个联网步骤都在自己的线程中运行。
 */
public final class PayGateway {

	/**
	 * 尚未探测过代理主机
	 */
	private static boolean firstRun = true;

	/**
	 * 充值进行中的阶段、进度与主机，由RechargeProgressTask显示
	 */
	static String phase = "";

	/**
	 * progress holds a step count such as 1/2 or 2/2; currentHost is set by open to the host of
	 * the latest request.
	 */
	static String progress = "";

	static String currentHost = "";

	private final String[] hosts;

	public PayGateway() {
		Vector list = new Vector();
		try {
			InputStream in = getClass().getResourceAsStream("/pay.txt");
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			int c;
			while ((c = in.read()) != -1) {
				bytes.write(c);
			}
			in.close();
			// The appended newline lets the loop below pick up a last line that has no line break;
			// the bytes are decoded with the platform default charset.
			String text = new String(bytes.toByteArray()) + "\n";
			int start = 0;
			for (int i = text.indexOf('\n'); i >= 0; i = text.indexOf('\n', start)) {
				// trim removes a trailing carriage return and spaces, and blank lines are skipped,
				// so files with CRLF endings or empty lines give the same list.
				String host = text.substring(start, i).trim();
				if (host.length() > 0) {
					list.addElement(host);
				}
				start = i + 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Parsing only starts after the whole resource is read, so if reading failed, hosts is
		// empty and findReachableHostFor returns -1 at once.
		hosts = new String[list.size()];
		list.copyInto(hosts);
	}

	static String[] getHosts(PayGateway pool) {
		return pool.hosts;
	}

	static boolean isFirstRun() {
		return firstRun;
	}

	/**
	 * 主机index是否应答
	 */
	static boolean pingHostFor(PayGateway pool, int index) {
		// The flag is cleared before the request, so callers that check isFirstRun skip the probe
		// afterwards even when this one fails.
		firstRun = false;
		try {
			HttpConnection hc = (HttpConnection) Connector.open("http://"
					+ pool.hosts[index] + "/v4/ping.jsp");
			boolean ok = hc.getResponseCode() == HttpConnection.HTTP_OK;
			hc.close();
			return ok;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 同时探测所有主机，返回列表中第一个应答的主机，都不应答时返回-1
	 */
	static int findReachableHostFor(PayGateway pool, int sequence) {
		int[] results = new int[pool.hosts.length];
		for (int i = 0; i < results.length; i++) {
			new Thread(new ValidityChecker(pool, results, i)).start();
		}
		for (int wait = 0; wait < 100; wait++) {
			int i = 0;
			// Hosts that gave up (2) are skipped, and the first slot not at 2 decides: 1 returns
			// it, anything else waits. For results {2, 0, 1}, host 1 is still pending, so the call
			// waits even though host 2 answered, keeping list order as priority.
			while (i < results.length && results[i] == 2) {
				i++;
			}
			if (i == results.length) {
				return -1;
			}
			if (results[i] == 1) {
				return i;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
		// After 100 polls of 100 ms, about ten seconds, an undecided probe counts as no host.
		return -1;
	}

	/**
	 * 选择主机并打开到path的POST连接，与各任务的做法相同；联网失败时返回null
	 */
	private HttpConnection open(PayState game, String path) throws IOException {
		// -1 means no host has been chosen yet; once set, the index is reused by later calls on
		// the same PayState.
		if (game.getHostIndex() == -1) {
			game.setHostIndex(findReachableHostFor(this, game
					.getCurrentProduct().getSequence()));
		}
		if (game.getHostIndex() == -1) {
			return null;
		}
		if (game.getHostIndex() != 0 && isFirstRun()) {
			pingHostFor(this, game.getHostIndex());
		}
		// Recorded for the recharge progress display before the connection is opened.
		currentHost = hosts[game.getHostIndex()];
		HttpConnection hc = (HttpConnection) Connector.open("http://"
				+ currentHost + path);
		hc.setRequestMethod(HttpConnection.POST);
		if (game.getHostIndex() != 0) {
			hc.setRequestProperty("X-Online-Host", hosts[0]);
		}
		return hc;
	}

	public void requestUpdate(String name, String smsc,
			PurchaseController controller, PayState game) {
		new Thread(new UpdateRequest(this, game, controller, name, smsc))
				.start();
	}

	/**
	 * 与requestUpdate相同的更新，不回调控制器，只保存应答
	 */
	public void updateRecord(final String name, final String smsc,
			final PayState game) {
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpConnection hc = open(game, "/v4/update.jsp");
					if (hc == null) {
						return;
					}
					DataOutputStream out = hc.openDataOutputStream();
					out.writeUTF(name);
					out.writeUTF(smsc);
					out.flush();
					// Only a 200 reply is parsed; readState replaces the fields only if the whole
					// record reads, and save then writes them to the record store.
					if (hc.getResponseCode() == HttpConnection.HTTP_OK) {
						game.readState(hc.openDataInputStream());
						game.save();
					}
					hc.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public void buy(String user, int amount,
			PurchaseController controller, PayState game) {
		new Thread(new BuyTask(this, game, controller, user, amount)).start();
	}

	public void login(String phone, String password,
			PurchaseController controller, PayState game) {
		new Thread(new LoginTask(this, game, controller, phone, password))
				.start();
	}

	public void sendActivationSms(String text, String number,
			PurchaseController controller) {
		new Thread(new SmsTask(number, text, controller)).start();
	}

	/**
	 * 发送购买短信，结果交给onBuyConfirm
	 */
	public void sendBuySms(final String number, final String text,
			final PurchaseController controller) {
		new Thread(new Runnable() {
			public void run() {
				controller.onBuyConfirm(Order.sendSms(number, text));
			}
		}).start();
	}

	/**
	 * 提交充值，成功时由setPaymentInfo开始延时查询结果
	 */
	public void recharge(final String card, final String password,
			final String phone, final int faceValue,
			final PurchaseController controller, final PayState game) {
		new Thread(new Runnable() {
			public void run() {
				// These statics are what RechargeProgressTask shows while this thread runs.
				phase = "提交充值";
				progress = "1/2";
				try {
					HttpConnection hc = open(game, "/v4/charge.jsp");
					if (hc != null) {
						DataOutputStream out = hc.openDataOutputStream();
						out.writeUTF(card);
						out.writeUTF(password);
						out.writeUTF(phone);
						out.writeInt(faceValue);
						out.flush();
						if (hc.getResponseCode() == HttpConnection.HTTP_OK) {
							DataInputStream in = hc.openDataInputStream();
							if (in.readInt() == 1) {
								// The first string is read into a local, so the two readUTF calls
								// keep the reply's order before setPaymentInfo runs.
								String head = in.readUTF();
								controller.setPaymentInfo(head, in.readUTF());
							} else {
								controller.showRechargeError(in.readUTF());
							}
							// Any 200 reply ends here; only a missing host, a non-200 status or an
							// exception reaches the error below.
							return;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				controller.showRechargeError("充值失败，联网失败");
			}
		}).start();
	}

	/**
	 * 查询充值结果
	 */
	public void queryStatus(final String name, final String message,
			final PurchaseController controller, final PayState game) {
		new Thread(new Runnable() {
			public void run() {
				phase = "查询充值结果";
				progress = "2/2";
				try {
					HttpConnection hc = open(game, "/v4/status.jsp");
					if (hc != null) {
						DataOutputStream out = hc.openDataOutputStream();
						out.writeUTF(name);
						out.writeUTF(message);
						out.flush();
						if (hc.getResponseCode() == HttpConnection.HTTP_OK) {
							DataInputStream in = hc.openDataInputStream();
							if (in.readInt() == 1) {
								// A success reply carries face value, game coins and bonus as
								// three ints, then a string, in that order.
								int faceValue = in.readInt();
								int gameCoins = in.readInt();
								int bonus = in.readInt();
								controller.showRechargeResult(faceValue, gameCoins, bonus,
										in.readUTF());
							} else {
								controller.showRechargeError(in.readUTF());
							}
							return;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				controller.showRechargeError("查询失败，联网失败");
			}
		}).start();
	}
}

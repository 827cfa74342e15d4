package app.pay;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import unnamed.Channel;
import unnamed.RankingItem;

/**
 * 游戏订单对象
 */
public class Order {

	/**
	 * 发送短信
	 */
	public static boolean sendSms(String address, String msg) {
		String addr = "sms://" + address;
		try {
			MessageConnection messageConnection = (MessageConnection) Connector
					.open(addr);
			TextMessage textMessage = (TextMessage) messageConnection
					.newMessage(MessageConnection.TEXT_MESSAGE);
			textMessage.setAddress(addr);
			textMessage.setPayloadText(msg);
			messageConnection.send(textMessage);
			messageConnection.close();
			System.out.println("send " + msg + " to " + address);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 商户标识号
	 */
	private String subject;
	/**
	 * 信息发送号码
	 */
	private String channelCode;
	/**
	 * 取消发送号码
	 */
	private String cancelCode;
	/**
	 * 应用名称
	 */
	private String info;
	/**
	 * 计费金额字符串
	 */
	private String price;
	/**
	 * 购买成功提示
	 */
	private String extra;
	/**
	 * 续费信息字符串
	 */
	private String serial;
	/**
	 * 下载地址
	 */
	private String downloadUrl;
	/**
	 * 每次计费点数
	 */
	private int amount;

	/**
	 * 计费方式 1：SMS方式
	 */
	private int type;

	private int sequence;
	/**
	 * 模块到期时间
	 */
	private long expireTime;

	public Order() {
	}

	/**
	 * Field order and types here match write one for one; changing either side alone shifts every
	 * later field and garbles the rest of the stream.
	 */
	public Order(DataInputStream responseData) throws IOException {
		this.channelCode = Channel.decode(responseData.readUTF());
		this.price = Channel.decode(responseData.readUTF());
		this.serial = Channel.decode(responseData.readUTF());
		this.info = Channel.decode(responseData.readUTF());
		// Points added to the billing progress for each confirmed send.
		this.amount = responseData.readInt();
		this.extra = Channel.decode(responseData.readUTF());
		// Compared with System.currentTimeMillis in isExpired, so it is milliseconds since the
		// epoch.
		this.expireTime = responseData.readLong();
		this.subject = Channel.decode(responseData.readUTF());
		// PurchaseController treats type 1 as plain SMS billing and any other value as a
		// composed-message flow.
		this.type = responseData.readInt();
		this.downloadUrl = Channel.decode(responseData.readUTF());
		this.sequence = responseData.readInt();
		this.cancelCode = Channel.decode(responseData.readUTF());
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeUTF(RankingItem.encode(this.channelCode));
		out.writeUTF(RankingItem.encode(this.price));
		out.writeUTF(RankingItem.encode(this.serial));
		out.writeUTF(RankingItem.encode(this.info));
		out.writeInt(this.amount);
		out.writeUTF(RankingItem.encode(this.extra));
		out.writeLong(expireTime);
		out.writeUTF(RankingItem.encode(this.subject));
		out.writeInt(this.type);
		out.writeUTF(RankingItem.encode(this.downloadUrl));
		out.writeInt(this.sequence);
		out.writeUTF(RankingItem.encode(this.cancelCode));
	}

	public String getInfo() {
		return info;
	}

	public String getChannelCode() {
		return channelCode;
	}

	public String getPrice() {
		return price;
	}

	public String getSerial() {
		return serial;
	}

	public String getExtra() {
		return extra;
	}


	public String getDownloadUrl() {
		return downloadUrl;
	}

	public int getType() {
		return type;
	}

	public int getSequence() {
		return sequence;
	}

	public int getAmount() {
		return amount;
	}

	public String getCancelCode() {
		return cancelCode;
	}

	/**
	 * True only when expiry is strictly before now; an expiry equal to the current time still
	 * counts as valid, and an expiry of 0 always counts as expired.
	 */
	public boolean isExpired() {
		System.out.println(expireTime + "<" + System.currentTimeMillis() + "?");
		if (expireTime < System.currentTimeMillis()) {
			return true;
		} else {
			return false;
		}
	}

}

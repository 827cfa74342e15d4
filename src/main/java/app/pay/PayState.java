/*
 * Holds the billing configuration and persists it as record 1 of the app_pay record store. load
 * and updateRecord feed a stream to readState, which must see the fields in the order save writes
 * them. Strings are written through RankingItem.encode and read back through Channel.decode. The
 * host and channel indexes are not in the record, so each new instance starts with hostIndex -1
 * and probes hosts again.
 */
package app.pay;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

import unnamed.Channel;
import unnamed.RankingItem;

/**
 * 计费配置与状态，保存在记录库中，记录格式与update.jsp的应答相同：
 * 业务(Order)，商户标识，短信中心，公告链接，开通标记，就绪标记，游戏数与各游戏(RankingItem)
 */
public final class PayState {

	private static final String STORE_NAME = "app_pay";

	private Order currentProduct = new Order();

	private RankingItem[] rankings = new RankingItem[0];

	private String merchantName = "";

	private String smsc = "";

	private String notice = "";

	private boolean enabled;

	private boolean ready;

	/**
	 * 已计费点数
	 */
	private int channelIndex;

	/**
	 * 使用中的主机，-1为尚未选择
	 */
	private int hostIndex = -1;

	public void load() {
		try {
			RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
			// A new, empty store is left as is, and the field defaults stay.
			if (store.getNumRecords() > 0) {
				readState(new DataInputStream(new ByteArrayInputStream(store
						.getRecord(1))));
			}
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			currentProduct.write(out);
			out.writeUTF(RankingItem.encode(merchantName));
			out.writeUTF(RankingItem.encode(smsc));
			out.writeUTF(RankingItem.encode(notice));
			out.writeBoolean(enabled);
			out.writeBoolean(ready);
			out.writeInt(rankings.length);
			for (int i = 0; i < rankings.length; i++) {
				rankings[i].save(out);
			}
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
			// Record IDs start at 1, so the first addRecord into an empty store creates the record
			// that load and later saves use.
			if (store.getNumRecords() > 0) {
				store.setRecord(1, data, 0, data.length);
			} else {
				store.addRecord(data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void readState(DataInputStream in) {
		try {
			// Everything is parsed into locals first and assigned only at the end, so an
			// IOException partway through leaves the previous state whole rather than half
			// replaced.
			Order product = new Order(in);
			String merchant = Channel.decode(in.readUTF());
			String center = Channel.decode(in.readUTF());
			String link = Channel.decode(in.readUTF());
			boolean on = in.readBoolean();
			boolean set = in.readBoolean();
			// The game count comes from the stream and sizes the array; a count of 0 gives an
			// empty list.
			RankingItem[] games = new RankingItem[in.readInt()];
			for (int i = 0; i < games.length; i++) {
				games[i] = new RankingItem(in);
			}
			currentProduct = product;
			merchantName = merchant;
			smsc = center;
			notice = link;
			enabled = on;
			ready = set;
			rankings = games;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public Order getCurrentProduct() {
		return currentProduct;
	}

	public RankingItem[] getRankings() {
		return rankings;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public String getSmsc() {
		return smsc;
	}

	public String getNotice() {
		return notice;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isReady() {
		return ready;
	}

	public int getChannelIndex() {
		return channelIndex;
	}

	public void setChannelIndex(int channelIndex) {
		this.channelIndex = channelIndex;
	}

	public int getHostIndex() {
		return hostIndex;
	}

	public void setHostIndex(int hostIndex) {
		this.hostIndex = hostIndex;
	}
}

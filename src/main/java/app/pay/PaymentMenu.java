package app.pay;

/**
 * 支付方式菜单
 */
public interface PaymentMenu extends MidletCallback {

	/**
	 * 提示用户点卡界面项目
	 */
	public static final String[] payMethods = { "发送短信购买", "用游戏K币购买", "用神州行卡购买" };
}

/*
 * Runs a multi-screen purchase dialog on a single MIDP Form. Each show method clears the form,
 * removes the old soft-key commands, adds a fresh set, appends that screen's text and input items,
 * and records a step number. commandAction later reads that step to pick which PurchaseController
 * method a confirm or cancel key press calls, so the step and the commands from the last show call
 * together hold the form's state. Waiting screens use step -1 and add no commands, so no key press
 * reaches the controller while they are shown. Text fields and choice groups are rebuilt for each
 * screen and read back only by the step that created them.
 */
package app.pay;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import unnamed.RankingItem;

public final class PurchaseForm extends Form implements CommandListener{
    /**
     * Every show method creates these again, and commandAction compares by identity, so only the
     * instances added by the most recent screen can match a branch.
     */
    private Command confirmCommand, cancelCommand;
    /**
     * showLoginForm and showRechargeForm both rebuild phoneField and passwordField with different
     * limits; steps 4 and 8 each read the set that their own screen created.
     */
    private TextField phoneField,cardNumberField,passwordField,confirmPhoneField;
    /**
     * Exists only on the login and recharge screens, which are the only steps (4 and 8) that write
     * validation messages into it.
     */
    private StringItem statusItem;
    private PurchaseController controller;
    /**
     * choiceGroup is shared by the purchase, insufficient-balance and rankings screens; steps 0, 7
     * and 11 each read the instance their screen built.
     */
    private ChoiceGroup choiceGroup, faceValueChoice;
    /**
     * Starts at 0, but no commands exist until a show method runs, so step 0 cannot be acted on
     * before showPurchasePrompt has built its choice group.
     */
    private int step;
	// Payment option ids, used as indexes into PaymentMenu.payMethods
	private final int[][] paymentOptions = {
    {0, 1, 2},
    {0, 2}};

	//step:
	//-1-等待中
	//0-选择支付方式
	//1-选择业务
	//2-购买成功界面
	//3-短信激活界面
	//4-输入账号密码登陆界面
	//5-登录失败登录界面
	//6-游戏k币余额查询成功界面
	//7-余额不足时选择充值界面
	//8-输入充值信息
	//9-充值失败界面
	//10-充值信息界面
	//11-排行榜界面
	//12-联网正版认证
	//13-正版提示
	//14-系统错误提示
	//15-多条短信激活槽界面
	 /** Constructs the PurchaseForm instance. */
	 public PurchaseForm(String title)
	    {
	        super(title);
	        // Listen for user events
	        setCommandListener(this);
	    }

	    /** Sets the controller for handling user events. */
	    public final void setController(PurchaseController controller)
	    {
	        // Must be called before any screen with commands is shown, because commandAction calls
	        // controller without a null check.
	        this.controller = controller;
	    }

	    /** Handles user actions. */
	    public final void commandAction(
	            Command command, Displayable displayable)
	    {
	    	// Dispatch depends only on step. A step with no branch here, such as -1, makes every
	    	// command a no-op.
	    	if (step == 0)
	    	{
	    		if (command == cancelCommand)
	            {
	                controller.cancelPurchase();
	            }
	    		else if(command == confirmCommand)
	    		{
	    			// The selected index is looked up directly in paymentOptions[0], so the choice
	    			// group's entries must follow that row from its start. With skipPay false,
	    			// only id 0 is listed, and index 0 maps to startSmsPayment.
	    			if (paymentOptions[0][choiceGroup.getSelectedIndex()] == 0)
	    			{
	    				controller.startSmsPayment();
	    			}
	    			else if (paymentOptions[0][choiceGroup.getSelectedIndex()] == 1)
	    			{
	    				controller.showLogin();
	    			}
	    			else if (paymentOptions[0][choiceGroup.getSelectedIndex()]== 2)
	    			{
	    				controller.showRecharge();
	    			}
	    			}
	            }
	        else if (step == 1) //a选择完支付方式后
	        {
	        	if (command == cancelCommand)
	        	{
	        		controller.goBack();
	        	}
	        	else if (command == confirmCommand)
	        	{
                controller.startPurchase();
	        	}
	        }
	        else if (step == 3) //短信激活
        {
            // Step 3 is the activation prompt: confirm sends the final order message and cancel
            // returns to the game without sending it.
            if (command == confirmCommand) {
                controller.sendOrderSms();
            }else if (command == cancelCommand) {
                controller.returnToGame();
            }
        }
        else if (step == 4)
        {
            if (command == confirmCommand) {
            	// The field accepts at most 11 characters, so this check requires exactly 11. A
            	// 10-digit entry shows the short-number message and never reaches login.
            	if (phoneField.getString().length() < 11)
            	{
            		statusItem.setText("手机号码位数不足");
            	}
            	else
            	{
            		// The login password field holds at most 4 characters, so only a full
            		// 4-character password gets through to controller.login.
            		if (passwordField.getString().length() < 4)
            		{
            			statusItem.setText("密码位数不足");
            		}
            		else
            		{
            			controller.login(phoneField.getString(), passwordField.getString());
            		}
            	}
            }else if (command == cancelCommand) {
                controller.goBack();
            }
        }
        else if (step == 5)
        {
            if (command == confirmCommand) {
                // Retry after a failed login rebuilds the login screen through the controller
                // instead of resending the old input.
                controller.showLogin();
            }else if (command == cancelCommand) {
                controller.goBack();
            }
	        }
        else if (step == 6)
        {
            if (command == confirmCommand) {
                // The same branch serves the balance screen and the pay-error screen, because both
                // set step 6.
                controller.payWithGameCoin();
            }else if (command == cancelCommand) {
                controller.goBack();
            }
        }
        else if (step == 2) //点确定返回游戏
        {
	        	if (command == confirmCommand)
	        	{
	        		controller.returnToGame();
	        	}
        }
        else if (step == 7) //余额不足，选择充值方式
	        {
		        	if (command == confirmCommand)
		        	{
		        		// Row 1 is {0, 2}, so index 0 starts SMS payment and index 1 opens
		        		// recharge; id 1, the login route, is not offered on this screen.
		        		if (paymentOptions[1][choiceGroup.getSelectedIndex()] == 0)
		        		{
		        			controller.startSmsPayment();
		        		}
		        		else if (paymentOptions[1][choiceGroup.getSelectedIndex()] == 2)
		        		{
		        			controller.showRecharge();
		        		}
		        	}
		        	else if (command == cancelCommand)
		        	{
		        		controller.cancelPurchase();
		        	}
	        }
        else if (step== 8)  //充值界面
        {
        	if (command == confirmCommand)
        	{
        		// Checks run in order: length first, then the match with the confirmation field. A
        		// short but matching pair only reports the length message.
        		if(phoneField.getString().length()< 11)
        		{
        			statusItem.setText("手机号码位数不足");
        		}
        		else
        		{
        			if(!phoneField.getString().equals(confirmPhoneField.getString()))
            		{
            			statusItem.setText("两次输入的手机号码不一样");
            		}
            		else
            		{
            			// The face value is parsed back from the selected label, so choosing "50"
            			// passes 50. The labels are fixed digit strings from showRechargeForm, so
            			// parseInt gets numeric text.
            			controller.recharge(
            					cardNumberField.getString(),passwordField.getString(),
            					phoneField.getString(),
            					Integer.parseInt(faceValueChoice.getString(faceValueChoice.getSelectedIndex())));
            		}
        		}
        	}
        	else if (command == cancelCommand)
        	{
        		controller.goBack();
        	}
        }
        else if (step == 9) //充值失败，点确定重试
        {
        	if (command == confirmCommand)
        	{
        		controller.showRecharge();
        	}
        	else if (command == cancelCommand)
        	{
        		controller.goBack();
        	}
        }
	        else if (step == 10) //充值成功后是否立即购买
		    {
		        	if (command == confirmCommand)
		        	{
		        		// Confirm after a successful recharge goes straight to game-coin payment,
		        		// the same call the balance screen uses.
		        		controller.payWithGameCoin();
		        	}
		        	else if (command == cancelCommand)
		        	{
		        		controller.goBack();
		        	}
		        }
	        else if (step == 11)
	        {
	        	if (command == confirmCommand) {
	                // The index is the position in the array passed to showRankings.
	                controller.openOrderLink(choiceGroup.getSelectedIndex());
	            }
	            else if (command == cancelCommand) {
	                controller.quit();
	            }
	        }
	        else if (step == 12)
	        {
	        	if (command == confirmCommand) {
	                // Both keys report to the controller; the boolean tells it whether the user
	                // agreed to go online for verification.
	                controller.confirmAuth(true);
	            }
	            else if (command == cancelCommand) {
	                controller.confirmAuth(false);
	            }
	        }
	        else if (step == 13)
	        {
	        	if (command == confirmCommand) {
	                controller.openDownloadPage();
	            }
	            else if (command == cancelCommand) {
	                controller.quit();
	            }
	        }
	        else if (step == 14)
	        {
	        	// Only cancel is handled, because showSystemError adds no confirm command.
	        	if (command == cancelCommand) {
	                controller.cancelPurchase();
	            }
	        }
	        else if (step == 15)
	        {
	        	if (command == confirmCommand)
	        	{
	                // On the package screen (step 15), confirm asks the controller to refresh
	                // instead of starting a purchase directly.
	                controller.refresh();
	            }
	            else if (command == cancelCommand) {
	                controller.goBack();
	            }
	        }
	  }
	    /**
	     * Builds the opening screen with the price text and an exclusive list of payment methods.
	     * When skipPay is true, all ids in paymentOptions[0] are listed in order; otherwise only
	     * the SMS option (id 0) is listed.
	     */
	    public final void showPurchasePrompt(int price, int gameCoinPrice, String goods, boolean skipPay)
	    {
	    	deleteAll();
	    	// Removing the previous commands before adding new ones keeps exactly one
	    	// confirm/cancel pair on the form. Every show method opens with this same pattern.
	    	if (confirmCommand!= null)
	    		removeCommand(confirmCommand);
	    	if (cancelCommand != null)
	    		removeCommand(cancelCommand);
	    	confirmCommand = new Command("确定", Command.OK, 1);
	    	cancelCommand = new Command("取消", Command.CANCEL, 1);
	    	addCommand(confirmCommand);
	    	addCommand(cancelCommand);
	    	append("要花费"+price+"元（等于"+gameCoinPrice+"游戏K币）,"+goods+"，是否购买？");
	    	choiceGroup = new ChoiceGroup("请选择支付方式：", Choice.EXCLUSIVE);
	    	append(choiceGroup);
	    	for (int i =0; i < paymentOptions[0].length; i++)
		    {
			    	if (skipPay ||
			             paymentOptions[0][i] == 0)
			        {
			                  choiceGroup.append(
			                      PaymentMenu.payMethods[paymentOptions[0][i]], null);
			        }
		    }
	    	// Selecting index 0 explicitly means commandAction always reads a valid index, even if
	    	// the user confirms without touching the list.
	    	choiceGroup.setSelectedIndex(0, true);
	    	step = 0;
	    }
	    /**
	     * Shows the SMS order details: provider, service, cost per message and the number of
	     * messages to send. Confirm then leads to startPurchase.
	     */
	    public final void showSmsPurchaseInfo(String providerTitle,
	            String serviceTitle, int clickCount,
	            int smsCost, String serviceNumber)
	    {
	    	deleteAll();
	    	if (confirmCommand != null)
	    		removeCommand(confirmCommand);
	    	if (cancelCommand != null)
	    		removeCommand(cancelCommand);
	    	confirmCommand = new Command("确认", Command.OK, 1);
	    	cancelCommand = new Command("返回", Command.CANCEL, 1);
	    	addCommand(confirmCommand);
	    	addCommand(cancelCommand);
	    	append("您将选择"+providerTitle+"提供的"+serviceTitle+"业务");
	    	append("信息费"+smsCost+"元/条（不含通信费），"+
	    			"共需发送短信"+clickCount+"条(由中国移动代收)，"
	    			);
	    	append(
	    			"继续点播开始享受服务，返回则不扣费。客服电话："+serviceNumber);
	    	// Step 1 makes confirm call startPurchase and cancel call goBack.
	    	step = 1;
	    	
	    }
	    /**
	     * The total shown is one more than smsCount, because an ordinary activation message
	     * follows the charged ones. For example, smsCount 3 at cost 2 shows 4 messages, 3 of them
	     * charged at 2 each.
	     */
	    public final void showSmsPackageBought(int smsCount, int smsCost)
	    {
	        deleteAll();
	        if (confirmCommand != null) {
	            removeCommand(confirmCommand);
	        }
	        if (cancelCommand != null) {
	            removeCommand(cancelCommand);
	        }
	        confirmCommand = new Command("确认", Command.OK, 1);
	        cancelCommand = new Command("返回", Command.CANCEL, 1);
	        addCommand(confirmCommand);
	        addCommand(cancelCommand);
	        append("发送"+(smsCount+1)+"条短信购买");
	        append("包含"+smsCount+"条计费短信（"+smsCost+"元/条，不含通讯费）和1条普通短信激活使用");
	    	// Step 15 makes confirm call refresh.
	    	step = 15;
	    }
	    
	    
	    /**
	     * Waiting screen. The commands are removed and step is -1, so nothing can be triggered
	     * until the controller calls another show method.
	     */
	    public final void showSmsSending() {
	        deleteAll();
	        if (confirmCommand != null) {
	            removeCommand(confirmCommand);
	        }
	        if (cancelCommand != null) {
	            removeCommand(cancelCommand);
	        }
	        append("短信发送中，请稍候...");
	        step = -1;
	    }
	    /**
	     * num and total are shown as given, so total is the count still to send, not the overall
	     * count.
	     */
	    public final void showSmsProgress( int num, int total, String providerTitle, String serviceTitle, int smsCost, String serviceNumber)
	    {
	        deleteAll();
	        if (confirmCommand != null) {
	            removeCommand(confirmCommand);
	        }
	        if (cancelCommand != null) {
	            removeCommand(cancelCommand);
	        }
	        confirmCommand = new Command("确认", Command.OK, 1);
	        cancelCommand = new Command("返回", Command.CANCEL, 1);
	        addCommand(confirmCommand);
	        addCommand(cancelCommand);
	        append("已经发送第"+num+"条短信，还需发送"+total+"条短信，请点击确认。" +
	        		"您将选择"+providerTitle+"公司提供的"+serviceTitle+
	        		"业务，信息费" +
	        		smsCost+"元/条（不含通信费，由中国移动代收），继续点播开始享受服务，" +
	        		"返回则不继续扣费。客服电话：" +
	        		serviceNumber);
	    	// This reuses step 1, so each confirm sends the next message through startPurchase.
	    	step = 1;
	    }
	    /**
	     * Shown after a send fails. The text asks the user to allow the program to send messages
	     * before retrying.
	     */
	    public final void showSmsSendFailed()
	    {
	        deleteAll();
	        if (confirmCommand != null) {
	            removeCommand(confirmCommand);
	        }
	        if (cancelCommand != null) {
	            removeCommand(cancelCommand);
	        }
	        confirmCommand = new Command("重试", Command.OK, 1);
	        cancelCommand = new Command("返回", Command.CANCEL, 1);
	        addCommand(confirmCommand);
	        addCommand(cancelCommand);
	        append("短信发送失败，请授权程序发送短信");
	    	// This also reuses step 1, so "retry" calls startPurchase again.
	    	step = 1;
	    }
	    /**
	     * smsCode is shown as the destination of the last message, which confirm sends through
	     * sendOrderSms under step 3.
	     */
	    public final void showActivationPrompt(String smsCode) {
	        deleteAll();
	        if (confirmCommand != null) {
	            removeCommand(confirmCommand);
	        }
	        if (cancelCommand != null) {
	            removeCommand(cancelCommand);
	        }
	        confirmCommand = new Command("确定", Command.OK, 1);
	        cancelCommand = new Command("取消", Command.CANCEL, 1);
	        addCommand(confirmCommand);
	        addCommand(cancelCommand);
	        append("恭喜你，购买成功！");
	        StringBuffer sb = new StringBuffer();
	        sb.append("请按确定键发送最后1条短信到");
	        sb.append(smsCode);
	        sb.append("进行激活使用（只收取基本通信费）");
	        append(sb.toString());
	        step = 3;
	    }
	    
	    /**
	     * Builds the login screen with a phone field (max 11) and a password field (max 4). These
	     * limits are what make the step-4 length checks exact-length rules.
	     */
	    public final void showLoginForm()
	    {
	        deleteAll();
	        if (confirmCommand != null) {
	            removeCommand(confirmCommand);
	        }
	        if (cancelCommand != null) {
	            removeCommand(cancelCommand);
	        }
	        confirmCommand = new Command("登录", Command.OK, 1);
	        cancelCommand = new Command("返回", Command.CANCEL, 1);
	        addCommand(confirmCommand);
	        addCommand(cancelCommand);
	        phoneField = new TextField(
	        		"手机号码：", "", 11, TextField.ANY);
	        passwordField = new TextField(
	        		"登录密码：", "", 4, TextField.PASSWORD);
	        append(phoneField);
	        append(passwordField);
	        // A fresh empty status item replaces any earlier one, so old validation messages never
	        // carry over.
	        statusItem = new StringItem("", "");
	        append(statusItem);
	        append("请登录查询游戏K币");
	        append("游戏K币介绍：");
	        append("让你开心、方便玩游戏的游戏K币哦。用神州行充值，20元充值卡，获得2000个，赠送1600个游戏K币！");
	    	step = 4;
	    }
	    
	    /**
	     * Waiting screen while login runs; step -1 with no commands blocks all key actions.
	     */
	    public final void showLoggingIn()
	    {
	        deleteAll();
	        if (confirmCommand != null) {
	            removeCommand(confirmCommand);
	        }
	        if (cancelCommand != null) {
	            removeCommand(cancelCommand);
	        }
	        append("登录中，请稍候....");
	    	step = -1;
	    }
	    
	    /**
	     * The controller's message is shown as is. Under step 5, retry reopens the login form and
	     * back calls goBack.
	     */
	    public final void showLoginError(String message)
	    {
	        deleteAll();
	        if (confirmCommand != null) {
	            removeCommand(confirmCommand);
	        }
	        if (cancelCommand != null) {
	            removeCommand(cancelCommand);
	        }
	        confirmCommand = new Command("重试", Command.OK, 1);
	        cancelCommand = new Command("返回", Command.CANCEL, 1);
	        addCommand(confirmCommand);
	        addCommand(cancelCommand);
	        append(message);
	    	step = 5;
	    }

	/**
	 * Shown when the balance covers the price. Confirm, labelled "pay", calls payWithGameCoin
	 * through step 6.
	 */
	public final void showPayBalance(String username, int currentBalance) {
        deleteAll();
        if (confirmCommand != null) {
            removeCommand(confirmCommand);
        }
        if (cancelCommand != null) {
            removeCommand(cancelCommand);
        }
        confirmCommand = new Command("支付", Command.OK, 1);
        cancelCommand = new Command("返回", Command.CANCEL, 1);
        addCommand(confirmCommand);
        addCommand(cancelCommand);
        append(username+"你好，你有"+currentBalance+"个游戏K币，足够支付");
    	step = 6;
	}
	/**
	 * Shown when the balance is too low. The user picks SMS payment or recharge from
	 * paymentOptions[1], and the choice is read under step 7.
	 */
	public final void showInsufficientBalance(
			String username, int currentBalance)
	{
		deleteAll();
        if (confirmCommand != null) {
            removeCommand(confirmCommand);
        }
        if (cancelCommand != null) {
            removeCommand(cancelCommand);
        }
        confirmCommand = new Command("确定", Command.OK, 1);
        cancelCommand = new Command("取消", Command.CANCEL, 1);
        addCommand(confirmCommand);
        addCommand(cancelCommand);
        append(username+"你好，你有"+
        		currentBalance+"个游戏K币，不够支付，请选择充值");
        
    	choiceGroup = new ChoiceGroup("支付方式：", Choice.EXCLUSIVE);
    
    	append(choiceGroup);
       // Every id in row 1 is listed, so list index i always matches paymentOptions[1][i] in
       // commandAction.
       for (int i = 0; i < paymentOptions[1].length; i++)
       {
           choiceGroup.append(PaymentMenu.payMethods[paymentOptions[1][i]], null);
       }
       step = 7;
	}
	
	
	/**
	 * Waiting screen while the game-coin payment runs; no commands, step -1.
	 */
	public final void showGameCoinPaying()
	{
		deleteAll();
        if (confirmCommand != null) {
            removeCommand(confirmCommand);
        }
        if (cancelCommand != null) {
            removeCommand(cancelCommand);
        }
        append("游戏K币支付中，请稍候....");
    	step = -1;
	}

	/**
	 * Adds only a confirm command. cancelCommand keeps its removed instance, which step 2 ignores,
	 * and the next screen removes it again.
	 */
	public final void showPurchaseComplete(int balance)
	{
		deleteAll();
        if (confirmCommand != null) {
            removeCommand(confirmCommand);
        }
        if (cancelCommand != null) {
            removeCommand(cancelCommand);
        }
        confirmCommand = new Command("确定", Command.OK, 1);
        addCommand(confirmCommand);
        append("购买成功！你现在还有"+balance+"个游戏K币，按“确定”返回游戏");
    	step = 2;
	}
	
	/**
	 * Uses step 6 like the balance screen, so retry calls payWithGameCoin again and back calls
	 * goBack.
	 */
	public final void showPayError(String message)
    {
        deleteAll();
        if (confirmCommand != null) {
            removeCommand(confirmCommand);
        }
        if (cancelCommand != null) {
            removeCommand(cancelCommand);
        }
        confirmCommand = new Command("重试", Command.OK, 1);
        cancelCommand = new Command("返回", Command.CANCEL, 1);
        addCommand(confirmCommand);
        addCommand(cancelCommand);
        append(message);
    	step = 6;
    }

	/**
	 * Final success screen for the SMS route; the only confirm returns to the game through step 2.
	 */
	public final void showPurchaseSuccess() {
        deleteAll();
        if (confirmCommand != null) {
            removeCommand(confirmCommand);
        }
        if (cancelCommand != null) {
            removeCommand(cancelCommand);
        }
        confirmCommand = new Command("确定", Command.OK, 1);
        addCommand(confirmCommand);
        append("恭喜你，购买成功！请按确定键返回游戏");
    	step = 2;
	}
	
	/**
	 * Builds the recharge form with card number, card password, face value, and a phone number
	 * entered twice. Step 8 validates these fields before calling controller.recharge.
	 */
	public final void showRechargeForm()
	{
		deleteAll();
        if (confirmCommand != null) {
            removeCommand(confirmCommand);
        }
        if (cancelCommand != null) {
            removeCommand(cancelCommand);
        }
        confirmCommand = new Command("确认", Command.OK, 1);
        cancelCommand = new Command("取消", Command.CANCEL, 1);
        addCommand(confirmCommand);
        addCommand(cancelCommand);
        //string title, string contents, int maxSize, int constraints
        cardNumberField = new TextField("神州行卡号:", "", 20, TextField.ANY);
        // The recharge password allows 20 characters, and step 8 adds no length check for it,
        // unlike the 4-character login password.
        passwordField = new TextField("神州行密码：", "", 20, TextField.PASSWORD);
        // Both phone fields cap at 11 characters, so the step-8 length check requires exactly 11
        // digits in the first one.
        phoneField = new TextField("要充值的手机号码：", "", 11, TextField.ANY);
        confirmPhoneField = new TextField("再确认一次手机号码：", "", 11, TextField.ANY);
        faceValueChoice = new ChoiceGroup("充值卡面值：", Choice.POPUP);
        // Each label must parse as an int, since step 8 converts the selected label with
        // Integer.parseInt.
        String[] faceValueOptions  = new String[] {"20","30","50","100","300","500"};
        for(int i = 0; i < faceValueOptions.length; i++) {
            faceValueChoice.append(faceValueOptions[i], null);
        }
        
        append(cardNumberField);
        append(passwordField);
        append(faceValueChoice);
        append(phoneField);
        append(confirmPhoneField);
        statusItem = new StringItem("", "");
        append(statusItem);
        step = 8;
	}
	
	/**
	 * Appends four initially empty StringItems and passes them, with this form, to a
	 * RechargeProgressTask on a new thread. The task holds references to these same items, so any
	 * text it sets appears on this screen. With step -1 and no commands, the user cannot act while
	 * it runs.
	 */
	public final void showRechargeProgress()
	{
		deleteAll();
        if (confirmCommand != null) {
            removeCommand(confirmCommand);
        }
        if (cancelCommand != null) {
            removeCommand(cancelCommand);
        }
        StringItem timeTitle = new StringItem("计时：", "");
        StringItem currentPhase = new StringItem("", "");
        StringItem progress = new StringItem("", "");
        StringItem currentHost = new StringItem("", "");
        append("手机充值中……");
        append("预计需要1到2分钟，请耐心等候。");
        append(timeTitle);
        append(currentPhase);
        append(progress);
        append(currentHost);
        append("充值成功后，可通过游戏k币来支付。用手机号码来登录，初始密码是手机号码的末四位。如有疑问，可打客服电话020-00000000-0000");
        new Thread(new RechargeProgressTask(
        		timeTitle, this,
        		currentPhase , progress,  currentHost)).start();
        step = -1;
	}
	
	/**
	 * Under step 9, retry reopens the recharge form through showRecharge and back calls goBack.
	 */
	public final void showRechargeError(String message)
    {
        deleteAll();
        if (confirmCommand != null) {
            removeCommand(confirmCommand);
        }
        if (cancelCommand != null) {
            removeCommand(cancelCommand);
        }
        confirmCommand = new Command("重试", Command.OK, 1);
        cancelCommand = new Command("返回", Command.CANCEL, 1);
        addCommand(confirmCommand);
        addCommand(cancelCommand);
        append(message);
   	step = 9;
    }
	
	/**
	 * Builds one line of text from the amounts. For example, face value 20, amount 2000 and bonus
	 * 1600 read as 20 paid, 2000 coins plus 1600 extra, followed by the offer to buy description
	 * now. Confirm pays under step 10.
	 */
	public final void showRechargeResult(
			int faceValue, int gameCoinAmount, 
			int gameCoinBonus, String description)
	{
		deleteAll();
        if (confirmCommand != null) {
            removeCommand(confirmCommand);
        }
        if (cancelCommand != null) {
            removeCommand(cancelCommand);
        }
        confirmCommand = new Command("确定", Command.OK, 1);
        cancelCommand = new Command("返回", Command.CANCEL, 1);
        addCommand(confirmCommand);
        addCommand(cancelCommand);
        
        StringBuffer sb = new StringBuffer();
        sb.append("成功充值");sb.append(faceValue);
        sb.append("元，获得");sb.append(gameCoinAmount);
        sb.append("个游戏K币，另额外获得");
        sb.append(gameCoinBonus);sb.append("个游戏K币。");
        sb.append("现在购买");sb.append(description);sb.append("吗？");
        append(sb.toString());
    	step = 10;
	}
	
	/**
	 * rankings must not be null. The entry at index i is shown as number i+1, and the selected
	 * index is passed to openOrderLink.
	 */
	public final void showRankings(RankingItem[] rankings)
    {
        deleteAll();
        if (confirmCommand != null) {
            removeCommand(confirmCommand);
        }
        if (cancelCommand != null) {
            removeCommand(cancelCommand);
        }
        confirmCommand = new Command("确定", Command.OK, 1);
        cancelCommand = new Command("退出", Command.CANCEL, 1);
        addCommand(confirmCommand);
        addCommand(cancelCommand);
        choiceGroup = new ChoiceGroup("热门游戏排行榜：", Choice.EXCLUSIVE);
        append(choiceGroup);
        // An empty array leaves the list empty with nothing selected, so confirm would pass
        // getSelectedIndex's no-selection value -1 to openOrderLink.
        for (int i = 0; i < rankings.length; i++) {
            choiceGroup.append(
                new StringBuffer().append(i+1).append(")")
                .append(rankings[i].getName()).toString(), null);
        }
        step = 11;
    }
	
	/**
	 * Asks before going online for verification; step 12 passes the yes/no answer to confirmAuth.
	 */
	public final void showAuthPrompt() 
	{
	     deleteAll();
	     if (confirmCommand != null) {
	         removeCommand(confirmCommand);
	     }
	     if (cancelCommand != null) {
	         removeCommand(cancelCommand);
	     }
	     confirmCommand = new Command("是", Command.OK, 1);
	     cancelCommand = new Command("否", Command.CANCEL, 1);
	     addCommand(confirmCommand);
	     addCommand(cancelCommand);
	     append("发送短信前需要联网进行正版认证（只产生流量费），是否继续？");
		  	step = 12;
	}
	
	/**
	 * Waiting screen during verification; step -1 with no commands.
	 */
	public final void showAuthProgress()
	{
		deleteAll();
        if (confirmCommand != null) {
            removeCommand(confirmCommand);
        }
        if (cancelCommand != null) {
            removeCommand(cancelCommand);
        }
        append("正版验证中，请稍候....");
    	step = -1;
	}
	
	public final void showFreeGameOffer()
	{
		deleteAll();
        if (confirmCommand != null) {
            removeCommand(confirmCommand);
        }
        if (cancelCommand != null) {
            removeCommand(cancelCommand);
        }
        confirmCommand = new Command("去看看", Command.OK, 1);
        cancelCommand = new Command("不了", Command.CANCEL, 1);
        addCommand(confirmCommand);
        addCommand(cancelCommand);
        append("恭喜你，你获得了1款免费的正版游戏，有时间现在就去选选看吧！（需要联网下载）");
    	// Step 13 makes confirm call openDownloadPage and cancel call quit.
    	step = 13;
	}
	
	/**
	 * Offers only a back command, which step 14 turns into cancelPurchase, after a fixed heading
	 * and the given error text.
	 */
	public final void showSystemError(String error)
	{
		deleteAll();
        if (confirmCommand != null) {
            removeCommand(confirmCommand);
        }
        if (cancelCommand != null) {
            removeCommand(cancelCommand);
        }
        cancelCommand = new Command("返回", Command.CANCEL, 1);
        addCommand(cancelCommand);
        append("系统错误！");
        append(error);
        step = 14;
	}

	/** Returns the current step of the given form. */
	static int getStep(PurchaseForm form)
	{
		// Static and package-private, so other classes in app.pay can read the current screen's
		// step without any public accessor on the form.
		return form.step;
	}
}

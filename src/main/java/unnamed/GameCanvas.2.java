package unnamed;

import app.pay.MidletCallback;
import app.pay.SingletonProvider;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// Game View Class
public final class GameCanvas extends Canvas implements Runnable {
	GameState dialog;
	private boolean active = false;
	private Player midiPlayer;
	/**
	 * Face, style and size 0 are the system face, plain style and medium size.
	 */
	private Font font = Font.getFont(0, 0, 0);// 默认字体
	private int lineHeight;// 行高
	private static GameCanvas instance = null;
	public static int screenWidth;
	public static int screenHeight;
	private static int tileColumns;
	private static int tileRows;
	private static int halfViewCols;
	private static int halfViewRows;
	private static boolean ready;
	private Image[] faceImages;
	private Image[] faceImages2;
	int keyCode = 0;
	private short mapWidth = 0;
	private short mapHeight = 0;
	short playerX = 0;
	short playerY = 0;
	private byte offsetX = 0;
	private byte offsetY = 0;
	private byte facing = 1;
	private byte facing2 = 4;
	private byte animFrame = 0;
	int[] expTable = new int[50];// 经验表
	public byte[] flagTable = new byte[200];// 标记表
	/**
	 * The first index is the hero slot, 0 to 2, the same slot used by heroExp, charNames and
	 * skillNames.
	 */
	short[][] heroStats = new short[3][32];
	int[] heroExp = new int[3];// 英雄经验
	String[] charNames = new String[3];
	private String[][] skillNames = new String[3][6];
	short[][] itemStats = new short[70][2];
	String[][] itemNames = new String[46][2];// 道具名称，类型

	private short[][] mapBuffer = new short[10 + 6 + 10][10 + 1];
	private long frameDelay = 0;
	private boolean paused = false;// 是否暂停
	/**
	 * Field initializers run in textual order and active is still false here, so musicPaused
	 * starts out false.
	 */
	private boolean musicPaused = active;// 音乐是否暂停

	private Image backImage2 = null;
	private Image cancelImage = null;
	private Image iconImage = null;
	private Image cursorImage2 = null;
	private byte menuState = 0;
	private String[] menuItems2 = { "开始游戏", "继续游戏", "游戏帮助", "声音设置", "关于游戏", "退出游戏", "更多精彩" };
	private int menuIndex = 0;
	private byte fadeStep = 0;
	/**
	 * There are fifteen names, so locationIndex must stay within 0 to 14.
	 */
	private String[] locationNames = new String[] { "旻阳山顶", "山路", "天清观", "炼丹房", "桑野村北", "郎中居", "桑野村南", "村长居", "村外树林",
			"山洞", "金溪密林1", "金溪密林2", "山神洞1", "山神洞2", "山神洞3" };
	private byte locationIndex = 0;
	private boolean reset = false;
	private byte settingIndex = 0;
	private String[] optionLabels = { "返回游戏", "保存进度", "读取进度", "游戏帮助", "声音", "回主菜单" };

	private int cameraX = 0;
	private int cameraY2 = 0;
	private short cameraX2 = 0;
	private short cameraY = 0;
	private short activeUnit2 = 0;
	private short defense = 0;
	private byte equipHead = 0;
	private byte actionMode = 0;
	private byte equipFoot = 0;
	private byte equipBody = 0;
	private String[] bodyPartNames = new String[] { "身", "手", "足" };
	private byte skillLevel = 0;
	private byte skillIndex = 0;
	private byte chosenItem = 0;
	private byte skillIndex2 = 0;
	private byte[] order = new byte[6];// 动作顺序
	private byte[][] partEquipment = new byte[3][2];
	private byte battleTurn = 0;
	private byte actionStep = 0;
	private short[][] enemyStats = new short[3][6];
	private short[][] hitBoxes = { { 110, 110 }, { 141, 192 }, { 130, 230 }, { 30, 95 }, { 15, 120 }, { 30, 138 } };
	private byte battleResult = 0;
	private byte animFrame2 = 0;
	private byte menuMode = 0;
	private byte lastUnit = -1;
	private byte battleMode = 0;
	private byte[][] animTable = {
			{ -2, 30 }, { -2, 30 }, { -2, 30 }, { -2, 28 }, { 33, 7 }, { 34, 11 }, { 32, 11 }, { 24, 7 },
			{ 34, 7 }, { 35, 7 }, { 24, 7 }, { 35, 7 }, { 32, 6 }, { 28, 6 }, { 32, 11 }, { 32, 11 }, { 51, 9 },
			{ 28, 6 }, { 28, 6 }, { 24, 6 }, { 24, 6 }, { 29, 8 }, { 23, 8 }, { 33, 8 }, { 70, 7 }
	};
	private int animFrame4 = 0;
	private byte menuCursor = 0;
	private short initialized = 0;
	private byte[] partCounts = new byte[3];// 部位数量
	String inputText = ""; // 输入文本
	private int charsPerLine = 9; // 每行字符数

	private Image bgImage = null;
	private int fadeLevel = 0;
	private int fadeStep2 = 0;// 渐显渐隐效果
	private int layer3Slide = 0;
	private int layer4Slide = 0;
	private int banner1Slide = 0;
	private int banner2Slide = 0;
	private int banner3Slide = 0;
	private int banner4Slide = 0;
	private int banner1StartFrame = 9999;
	private int banner2StartFrame = 9999;
	private int banner3StartFrame = 9999;
	private int banner4StartFrame = 9999;
	private int combo = 0;
	private int comboTimer = 0;
	private boolean loaded = false;

	private boolean exitRequested = false;
	private MidletCallback gameData = null;

	/**
	 * Sets up the full-screen view, background music and starting state, then starts the canvas's
	 * own thread, which runs run().
	 */
	public GameCanvas() {
		// unused local tables
		byte[][] frameSizes = { new byte[0], new byte[0], new byte[0], { 19, 7 }, { 33, 7 }, { 19, 7 }, { 19, 7 },
				{ 24, 7 }, { 34, 7 }, { 35, 7 }, { 24, 7 }, { 35, 7 }, { 32, 6 }, { 28, 6 }, { 32, 11 }, { 32, 11 },
				{ 51, 9 }, { 28, 6 }, { 28, 6 }, { 24, 6 }, { 24, 6 }, { 29, 8 }, { 23, 8 }, { 33, 8 }, { 70, 7 } };
		int[][] attackRects = { new int[0], new int[0], new int[0], { 0, 0, 0, 0, 33, 37 }, { -18, -23, 0, -1, 34, 7 },
				{ 0, -25, 0, -9, 30, 15 }, { 0, -58, 0, -11, 30, 17 }, { 0, -30, 0, -10, 29, 16 },
				{ 0, -28, 0, -17, 34, 23 }, { -34, -29, 0, -11, 35, 16 }, { 0, -30, 0, -5, 29, 11 },
				{ -30, -30, 0, -15, 51, 21 }, { -82, -30, 0, -16, 44, 22 }, new int[0], { -41, -8, 2, -8, 30, 15 },
				{ -41, -8, 2, -8, 30, 15 }, { -7, -19, 36, -3, 13, 8, -51, -19, 9, -3, 10, 8 },
				{ -37, -23, 0, -7, 28, 10 }, { -37, -23, 0, -7, 28, 10 }, { -39, -41, -2, -14, 27, 18 },
				{ -39, -41, -2, -14, 27, 18 }, { -7, -35, 3, -9, 26, 13 }, new int[0], { -6, -47, 4, -8, 26, 13 },
				{ -23, -24, 7, -24, 12, 26, -3, -50, -3, -24, 10, 26, -41, -23, -11, -23, 12, 26, -20, -50, -20, -24,
						10, 26, -58, -28, -28, -28, 12, 26, -38, -54, -38, -28, 10, 26 } };
		int[][] hitRects = { new int[0], new int[0], new int[0], { 0, 0, 0, 0, 19, 30 }, { -18, -23, 0, -23, 34, 22 },
				{ 0, -25, 0, -25, 30, 16 }, { 0, -58, 0, -27, 30, 16 }, { 0, -30, 0, -30, 29, 20 },
				{ 0, -28, 0, -28, 21, 12 }, { -34, -29, 0, -29, 35, 18 }, { 0, -30, 0, -30, 29, 25 },
				{ -30, -30, 0, -30, 51, 15 }, { -82, -30, 0, -30, 44, 14 },
				{ -25, -62, -2, -29, 33, 13, 3, -49, 3, -16, 23, 13 }, { 10, -41, 10, -24, 18, 16 },
				{ -11, -41, 7, -24, 24, 16 }, { 12, -20, 12, -20, 43, 17, -59, -38, -2, -10, 14, 7 },
				{ -8, -52, 13, -28, 16, 21 }, { 13, -52, 13, -33, 21, 26 }, { 1, -33, 1, -33, 37, 19 },
				{ -36, -30, 1, -30, 27, 16 }, { -18, -46, 18, -20, 6, 11, -12, -56, 24, -19, 6, 10 },
				{ -8, -31, 10, -31, 12, 26, 0, -57, 0, -31, 10, 26 }, { 8, -34, 8, -34, 18, 26 },
				{ 20, -41, 38, -41, 12, 26, 28, -67, 28, -41, 10, 26, -5, -28, 25, -28, 12, 26, 15, -54, 15, -28, 10,
						26 } };
		byte[][] standSizes = { { 27, 6 }, { 26, 7 }, { 29, 6 }, { 0, 0 } };
		int[][] standRects = { { 0, 0, 0, 0, 30, 37 }, { 0, 0, 36, 0, 29, 37 }, { 0, 0, 76, 0, 29, 37 },
				{ 0, 0, 0, 0, 30, 37 }, { 0, 0, 36, 0, 29, 37 }, { 0, 0, 76, 0, 29, 37 }, { 4, -31, 4, -31, 17, 37 },
				{ -58, -31, 0, -31, 30, 37 }, { -128, -31, 0, -33, 34, 37 }, { -38, -31, 5, -11, 15, 27 } };
		int[][] emptyRects = { new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0],
				new int[0], new int[0] };
		String[] menuItems = { "开始游戏", "继续游戏", "游戏帮助", "关于游戏", "退出游戏", "更多精彩" };
		String[] battleMenuItems = { "攻击", "物品", "武功", "重置" };

		setFullScreenMode(true);
		try {
			// If createPlayer throws, midiPlayer stays null; if a later step throws, it holds a
			// player that may not be prefetched. Either way the game carries on, so any code that
			// uses midiPlayer must allow for both cases.
			midiPlayer = Manager.createPlayer(getClass().getResourceAsStream("/0.mid"), "audio/midi");
			midiPlayer.realize();
			midiPlayer.prefetch();
			// A loop count of -1 makes the tune repeat until stopped.
			midiPlayer.setLoopCount(-1);
		} catch (Exception ignored) {
			;
		}

		// Every new canvas replaces the shared static instance.
		instance = this;
		// Line spacing for all text comes from the default font's height.
		lineHeight = font.getHeight();
		ready = true;
		gameData = SingletonProvider.getInstance();
		keyCode = 8888;
		faceImages = new Image[14];
		faceImages2 = new Image[19];
		mapWidth = 0;
		mapHeight = 0;
		playerX = 14;
		playerY = 5;
		offsetX = 0;
		offsetY = 0;
		facing = 1;
		// This overwrites the field initializer of 4, so a fresh canvas faces 1 in both facing
		// fields.
		facing2 = 1;
		animFrame = 0;
		// The logical screen is fixed at 176x208 and is not read back from the canvas size after
		// switching to full-screen mode.
		screenHeight = 208;
		screenWidth = 176;
		// 208 / 16 = 13 tile rows and 176 / 16 = 11 tile columns.
		tileRows = screenHeight / 16;
		tileColumns = screenWidth / 16;
		// The half-view sizes match the tile grid: 5 * 2 + 1 = 11 columns and 6 * 2 + 1 = 13 rows
		// around the player's tile.
		halfViewCols = 5;
		halfViewRows = 6;
		Thread thread = new Thread(this);
		// Started last so that the new thread sees every field assigned above, since everything
		// done before Thread.start is visible to the started thread.
		thread.start();
	}

}

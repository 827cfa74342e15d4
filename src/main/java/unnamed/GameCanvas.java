/*
 * Implements a tile-based role-playing game whose whole state sits in the fields of this one
 * canvas, shared by the frame loop, the key callbacks and the event scripts it runs. A key press
 * is stored in keyCode and acted on during the next paint by whichever screen is current, which
 * then usually resets it, so input handling and drawing happen in one pass. Walking moves the
 * player one 16-pixel tile over four frames, then fires tile events or rolls a random encounter,
 * and a battle then steps through a speed-sorted turn order one animation frame per paint.
 * Changing maps takes two loadMap calls around a black reveal transition. Many methods share
 * scratch fields such as loopIndex, col and activeUnit, so their values do not survive a call into
 * another method.
 */
package unnamed;

import app.pay.MidletCallback;
import app.pay.SingletonProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * This single canvas drives every screen from paint(). mode2 picks the top-level screen, subState
 * picks the page within it, and keyCode holds the pending key, with 8888 meaning none.
 * Game screen that also runs its own frame loop as a Runnable. run fills the text and stat tables
 * once, then repaints until ready becomes false.
 * Main game canvas. It loads maps and their event scripts, draws the message box and number
 * glyphs, saves and loads progress in a record store, and maps key presses onto game key codes.
 */
// Game View Class
public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Right soft key as this code reads it. Most screens use it to close or go back, and on screen
     * 100 keyPressed also treats the raw -7 as a request to stop the frame loop.
     */
    private static final int KEY_SOFT2 = -7;
    // Boot splash images.
    private Image jianFrame1;
    private Image jianFrame2;
    private Image jianFrame3;
    private int animTick;           // frame counter for the intro animation
    private int scrollY;            // intro image scroll offset
    /**
     * Set to 1 by keyPressed when the left soft key is pressed on screen 100. While it is 1, paint
     * covers that screen with a growing red bar and the wrapped messageText.
     */
    int connectState;
    /**
     * advanceLoading compares this count with 2 to decide when to store unlock mode 2.
     */
    int loadedCount;
    /**
     * Width of the progress bar on the sending cover. It grows by one pixel per frame and wraps to
     * 0 once it passes canvasWidth - 20, which is 156 at the fixed width of 176.
     */
    private int messageScroll;
    /**
     * Drawn in red on the sending cover, wrapped by wrapText to canvasWidth - 40 pixels. Wrapping
     * it also rewrites selectedLine if it holds a '&'.
     */
    private String messageText = "信息发送中，请稍候...\n";
    /**
     * Filled together with account by keyPressed from a text resource. After trimming, the text
     * before the first '|' becomes account and everything after it becomes title.
     */
    String title = "";
    String account = "";
    /**
     * Fixed size used only by screen 100, kept apart from the static screenWidth and screenHeight
     * that every other screen reads.
     */
    private int canvasWidth = 176;
    private int canvasHeight = 208;
    /**
     * Unlock state kept in the XJQX record store. advanceLoading sets 2 and a true result from the
     * command in run sets 4. The first main menu item reads it back: mode 4 goes straight to the
     * story, and any other value goes to the command request.
     */
    public int mode;
    GameState dialog;
    boolean paused2;
    /**
     * Image shown at the top of screen 100. It is replaced at most once per AD_DISPLAY_DURATION
     * milliseconds by one of two resources chosen from adIndex.
     */
    private Image adImage;
    /**
     * Starting at 0 makes the first frame of screen 100 already count as overdue, so an image is
     * loaded at once.
     */
    private long lastAdSwitchTime = 0L;
    private long currentTime = 0L;
    private int adIndex = 0;
    /**
     * Milliseconds each image stays before paint loads the other one.
     */
    private static final int AD_DISPLAY_DURATION = 1000;
    /**
     * adIndex modulo this picks the resource: an index of 1 gives /ad1.png and 2 gives /ad0.png,
     * alternating from there.
     */
    private static final int NUM_ADS = 2;
    /**
     * Vertical offset of the intro text on screen 100, in pixels. keyPressed adds one small-font
     * line for down and subtracts one for up, and paint subtracts the offset from each line's y.
     */
    private int scrollOffset;
    /**
     * Rebuilt from introText on every frame of screen 100. wrapText therefore runs each frame and
     * refreshes selectedLine as a side effect.
     */
    private String[] textLines;
    private int selectedLine;
    /**
     * Wrapped to canvasWidth - 50 pixels on screen 100. The '&' inside ends a line early and,
     * through selectedLine, marks that line for red highlighting.
     */
    private String introText = "终身享受游戏乐趣,需要开启正版短信验证，点确认发送2条短信，每条2元，合计4元，不含通信费！客服：010-55501234.左软键 确定 右软键 退出\n& 武侠修真，正邪，谁人能定？善恶，任你评说。山是山，水是水山不是山，水不是水山依然是山，水依然是水看破一切之后，看破本源之后万事万物又如何看破后，所谓的正邪能如何？善恶又如何？所作所为，不过为了活下去而已,按照自己所见过的……曲折感人的剧情，让你不知不觉的沉浸其中……";
    /**
     * wrapText measures widths with this font, so text drawn in another font may not match the
     * computed lines.
     */
    private static Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private boolean hidden;
    private boolean musicOn = false; // music enabled flag
    /**
     * Created once in the constructor and set to loop without end. When creation fails it stays
     * null, and the music helpers swallow the exceptions that follow.
     */
    private Player midiPlayer;
    /**
     * Splash frame counter. On every sixth frame of screen 0, paint bumps subState once more and
     * resets this counter to 0.
     */
    private int frameTick;
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);// 默认字体
    /**
     * Height of the medium system font, read once in the constructor. Text pages, option rows,
     * message lines and skill rows all step down by this amount.
     */
    private int lineHeight;
    /**
     * Set to the canvas most recently constructed; run passes it to the callback's handleCommand.
     */
    private static GameCanvas instance = null;
    /**
     * Set to 176 by 208 in the constructor instead of being read from the device, so all layout
     * below uses these fixed numbers.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Whole 16-pixel tiles that fit on screen: 176 / 16 = 11 columns and 208 / 16 = 13 rows.
     */
    private static int tileColumns;
    private static int tileRows;
    /**
     * Fixed at 5 columns and 6 rows. loadMap places the camera this many tiles plus one before the
     * player, and scrollMode compares the player's distance from the camera with these values plus
     * one.
     */
    private static int halfViewCols;
    private static int halfViewRows;
    /**
     * Keeps the loop in run going. keyPressed clears it with the right soft key on screen 100,
     * after which run ends and has the MIDlet destroyed.
     */
    private static boolean ready;
    /**
     * Loop index used only while run builds expTable.
     */
    private int levelIndex;
    private int expStep;
    /**
     * Shared scratch index written by many methods, among them clearSlots, addEnemy, sortOrder,
     * findTrigger and loadMap, so a caller cannot rely on its value after calling any of them.
     * runTurnStep also keeps a skill's effect length in it.
     */
    private int loopIndex;
    /**
     * Second shared scratch index, written by findNthItem, countItems, clearSlots, addEnemy,
     * sortOrder and loadMap. During a hero's turn, runTurnStep keeps the target enemy slot in it
     * while the frame is drawn.
     */
    private int col;
    /**
     * Scratch for runTurnStep. At round end it holds the first living hero or enemy found; during
     * an enemy turn it holds the count of living heroes and then the random pick.
     */
    private int count;
    /**
     * Scratch count. It holds the number of enemies in a new encounter, the chosen item in
     * drawEquipScreen, and each record count while loadMap reads an event.
     */
    private int candidateCount;
    /**
     * Scratch: the actor id during battle, an item index in the menus, and the summed experience
     * in showBattleResult.
     */
    private int activeUnit;
    /**
     * Scratch: a message's byte length in loadMap, a was-at-zero-HP flag in resolveAttack, and an
     * item offset from 28 in showBattleResult.
     */
    private int dataLength;
    /**
     * Tile sheet for the current map, chosen by map id in loadMap; its width divided by 16 gives
     * sheetColumns.
     */
    private Image mapImage;
    /**
     * Fourteen slots, of which loadImages fills 0 to 5 from /f0.png to /f5.png. drawUnit indexes
     * it by a hero's pose or by an enemy's monster id.
     */
    private Image[] battleImages;
    /**
     * Player walk sheet with three 19-pixel frames for each of the four facings, clipped to 19 by
     * 34 pixels in drawMap.
     */
    private Image roleImage;
    /**
     * Overlay tile sheet. Both overlay passes of drawMap draw from it, and loadMap reloads it with
     * each map.
     */
    private Image npcImage;
    private Image logoImage;
    private Image menuImage;
    /**
     * Nineteen slots: slot 0 stays null and 1 to 18 come from numbered resources. drawMessage
     * shows faceIndex 1 to 18, and the menus crop hero faces out of slot 3.
     */
    private Image[] faceImages;
    /**
     * Marker drawn by drawHighlight above a battle sprite whenever drawUnit receives a positive
     * flag.
     */
    private Image highlightImage;
    /**
     * magicImage1 and arrowImage load the same resource. drawAttackEffect uses both, and
     * arrowImage also serves as a strip of 20-pixel frames for hero 1's skills.
     */
    private Image magicImage1;
    private Image arrowImage;
    private Image magicImage3;
    /**
     * Strip of 40-pixel frames. runTurnStep slides it left by 40 pixels per actionFrame inside a
     * 40 by 46 clip above the target enemy.
     */
    private Image magicResultImage;
    /**
     * Layers of the battle panel that drawStatusBar stacks 60 pixels above the bottom, with
     * menuBackImage first, frameImage last, and formImage, cursorImage and barImage in between.
     */
    private Image menuBackImage;
    private Image frameImage;
    /**
     * Shared background loaded on demand by loadBackImage. Screens set it to null when they close,
     * so the next screen reloads it and the old copy can be collected.
     */
    private Image backImage;
    private Image formImage;
    /**
     * Drawn 44 pixels further right for each menuCursor step across the battle panel.
     */
    private Image cursorImage;
    private Image barImage;
    private Image headImage;
    private Image mpBarImage;
    private Image hpBarImage;
    private Image digitsImage;
    int mode2 = 0;
    int subState = 0;
    /**
     * While true, paint calls events[eventIndex].execute with the Graphics on every frame after
     * the screen is drawn, and the map ignores movement and menu keys.
     */
    boolean busy = false;
    /**
     * Set by addMessage and cleared by drawMessage once the text runs out. While it is set, paint
     * keeps the key from the screen underneath and the map takes no movement.
     */
    boolean messageShowing = false;
    /**
     * Besides 8888, some screens write 999 or 888. No key case matches either value, so screens
     * treat them like no key.
     */
    int keyCode = 0;
    /**
     * Shown through drawTextPage from the main menu and from the in-game settings. Each '\n' ends
     * a line before the nine-character limit.
     */
    private String helpText = "操作说明\n右软键 游戏菜单\n左软键 系统菜单\n数字键5 确定\n方向键和数字键2、4、6、8控制移动";
    private String aboutText = "[关于]\n";
    /**
     * drawTextPage compares its text with this field by reference, so only this exact string gets
     * the skip label on the right soft key.
     */
    private String storyText = "晋朝末年八王之乱后的群魔雄起，生灵涂炭的时代。体内封印着上古魔兽穷奇的昆仑派顽劣弟子萧岚，在遭遇被魔族灭师夺兄的惨祸之后奋发图强，\n和师门弟子们同心并力反抗魔族的大势。";
    /**
     * Current map, 1 to 15. locationNames is indexed with mapId - 1, and saveGame writes the id as
     * a single byte.
     */
    private int mapId;
    /**
     * Map size in tiles, read from the first two bytes of the map file and folded back to the
     * range 0 to 255.
     */
    private short mapWidth = 0;
    private short mapHeight = 0;
    /**
     * Indexed [x][y]; a base tile index into mapImage, where a negative value draws a black
     * square.
     */
    byte[][] tileMap = null;
    /**
     * Indexed [x][y]. A value of 1 blocks walking in isWalkable, and 2 moves the overlay tile into
     * the pass drawn after the player.
     */
    byte[][] blockMap = null;
    /**
     * Indexed [x][y]; a tile index into npcImage, where a negative value draws no overlay.
     */
    byte[][] overlayMap = null;
    /**
     * encounterMonsters holds the encounter table for the current map. Only its first encounterCount
     * entries are used.
     */
    byte[] encounterMonsters = new byte[5];
    private byte activeCount;
    /**
     * Per-mille chance passed to rollChance after each finished step. loadMap reads a byte and
     * multiplies it by ten, so a stored 5 gives 50, a 5 percent chance.
     */
    short encounterChance = 0;
    byte encounterCount;
    /**
     * Tiles per row of mapImage; a 128-pixel-wide sheet gives 8.
     */
    private int sheetColumns;
    /**
     * Scripts of the current map in file order, built by loadMap and cleared by releaseResources.
     * findTrigger, the step code and paint's busy step all index it.
     */
    EventScript[] events = null;
    /**
     * Index returned by the last findTrigger call, or -1. Paint keeps running events[eventIndex]
     * every frame while busy.
     */
    byte eventIndex = -1;
    byte eventCount = 0;
    /**
     * Player tile coordinates. A step changes them only when its slide ends, so during the slide
     * they still name the starting tile.
     */
    short playerX = 0;
    short playerY = 0;
    /**
     * Pixel offset of the step in progress, in 4-pixel units up to 16 either way. drawMap shifts
     * the tile grid against it so the world slides under the player.
     */
    private byte offsetX = 0;
    private byte offsetY = 0;
    /**
     * 1 while standing and 2 during a step; drawMap uses the walking frames only for 2.
     */
    private byte walkState = 1;
    /**
     * 1 down, 2 up, 3 right and 4 left, matching how the step code in paint moves playerY and
     * playerX.
     */
    private byte facing = 4;
    /**
     * Frames into the current step, 0 to 3; paint reads new direction keys only when it is 0.
     */
    private byte stepFrame = 0;
    int[] expTable = new int[50];// 经验表
    /**
     * Story flags, tested by findTrigger for trigger codes below 1000 and saved whole by saveGame;
     * initTables clears all 200.
     */
    public byte[] flagTable = new byte[200];// 标记表
    /**
     * The first index is the hero slot, 0 to 2, the same slot used by heroExp, charNames and
     * skillTexts.
     */
    short[][] heroStats = new short[3][32];
    int[] heroExp = new int[3];// 英雄经验
    /**
     * Hero names filled in run, indexed by hero slot like heroStats.
     */
    String[] charNames = new String[3];
    private String[][] skillTexts = new String[3][6];
    /**
     * Seventy rows of {count, value}. Rows 0 to 45 hold the owned count and the effect amount.
     * Rows 46 and up hold a counter and a level for items 28 to 34, read as row 46 + (item - 28);
     * saveGame stores both columns only for these rows.
     */
    short[][] itemStats = new short[70][2];
    String[][] itemTexts = new String[46][2];// 道具名称，类型
    /**
     * Rows indexed by monster id. addEnemy turns columns 0 to 3 into enemy HP, attack, defense and
     * speed. Column 4 is experience, columns 5 and 7 are drop items with per-mille chances in 6
     * and 8, column 9 is the least damage dealt, and column 10 is the per-mille chance to act
     * again.
     */
    private short[][] monsterStats = new short[10 + 6 + 10][10 + 1];
    /**
     * Time stamp taken after each sleep in run, used to compute frameDelayMs.
     */
    private long lastFrameTime;
    /**
     * Set to 139 ms minus the time since lastFrameTime, or to 20 when that difference is not
     * positive.
     */
    private long frameDelayMs = 0;
    /**
     * Set by hideNotify. Paint then covers the frame with the resume prompt until the next key
     * press clears the flag.
     */
    private boolean paused = false;// 是否暂停
    /**
     * Field initializers run in textual order and musicOn is still false here, so musicPaused
     * starts out false.
     */
    private boolean musicPaused = musicOn;// 音乐是否暂停
    private int hideCount;
    /**
     * Key taken from keyCode at the top of paint while a message shows, so the screen under the
     * box sees 8888; the message box gets it back at the end of paint.
     */
    private int savedKey;
    private Image soundBackImage = null;
    private Image cancelImage = null;
    private Image yesImage = null;
    private Image noImage = null;
    /**
     * Time mark for the splash. loadImages sleeps at two points until 1500 ms have passed since
     * it.
     */
    private long startTime;
    /**
     * Cursor into menuItems, wrapping at both ends; keyPressed also reads it.
     */
    private byte menuState = 0;
    /**
     * Confirm sets subState to menuState + 1, so item n runs case n + 1 of drawMainMenu.
     * Reordering this array changes what each item does.
     */
    private String[] menuItems = { "开始游戏", "继续游戏", "游戏帮助", "声音设置", "关于游戏", "退出游戏", "更多精彩" };
    /**
     * Page shown by drawTextPage; forward paging only reaches pages 0 and 1.
     */
    private int pageIndex = 0;
    /**
     * Page of the in-map game menu (subState 1): 0 party list, 1 status, 2 equipment, 3 and 4
     * items, 5 skills.
     */
    private byte menuPage;
    /**
     * Frames into the map-entry reveal. A value of 0 makes subState 4 call loadMap again, so the
     * second, reading call happens on the first reveal frame.
     */
    private byte revealStep = 0;
    /**
     * There are fifteen names, one per map, indexed by mapId - 1.
     */
    private String[] locationNames = new String[] { "旻阳山顶", "山路", "天清观", "炼丹房", "桑野村北", "郎中居", "桑野村南", "村长居", "村外树林",
            "山洞", "金溪密林1", "金溪密林2", "山神洞1", "山神洞2", "山神洞3" };
    private byte savedNoticeFrames = 0;
    private boolean savedNotice = false;
    /**
     * Cursor into optionLabels; down and up wrap at both ends.
     */
    private byte settingIndex = 0;
    /**
     * drawSettings acts on the row index, so reordering these labels changes what each row does.
     * Row 4 also shows the music state.
     */
    private String[] optionLabels = { "返回游戏", "保存进度", "读取进度", "游戏帮助", "声音", "回主菜单" };
    /**
     * Map tile drawn at pixel -16 on each axis, one tile off-screen. It can be -1 at the top or
     * left edge, and lower for maps smaller than the view.
     */
    private int cameraX = 0;
    private int cameraY = 0;
    /**
     * Tile loop variables for drawMap, also reused by runTurnStep as the per-frame step of hero
     * 0's projectile.
     */
    private short offsetX2;
    private short offsetY2;
    private short drawX = 0;
    private short drawY = 0;
    private int tileFrame;
    private int tileRow;
    /**
     * First tile column and row drawn, and one past the last. The view covers tileColumns + 2 by
     * tileRows + 2 tiles, 13 by 15 at the fixed screen size.
     */
    private short viewTileX;
    private short viewTileY;
    private short viewEndX;
    private short viewEndY;
    /**
     * Pixel origin of the tile grid: -16 minus the step offset, or a flat -16 on the axis where
     * scrollMode pins the view.
     */
    private short originX;
    private short originY;
    /**
     * Hero slot shown by the menus and acted for in battle. advanceTurn, drawCommandMenu and
     * runTurnStep move it as turns pass.
     */
    private short currentHero = 0;
    private short statusCursor = 0;
    private byte equipSlot = 0;
    private byte actionMode = 0;
    private byte equipScroll = 0;
    private byte equipRow = 0;
    /**
     * Labels of the three equipment slots, whose item ids live in heroStats columns 20 to 22.
     */
    private String[] bodyPartNames = new String[] { "身", "手", "足" };
    /**
     * Stat column that applyItemBonus or showBattleResult gives an extra bonus to, or -1 for none.
     */
    private int bonusStat;
    /**
     * First list entry shown by drawItemScreen. The list counts owned usable items 0 to 11 first
     * and owned quest items 35 to 39 after them.
     */
    private byte itemScroll = 0;
    private byte itemRow = 0;
    /**
     * Item index or skill column picked in a menu; drawTargetSelect passes it on to advanceTurn as
     * the action.
     */
    private byte chosenItem = 0;
    /**
     * Highlighted skill row, 0 to 2; the skill's heroStats column is 23 + skillRow.
     */
    private byte skillRow = 0;
    /**
     * Built and sorted by sortOrder, then walked by runTurnStep using actionStep.
     */
    private byte[] turnOrder = new byte[6];// 动作顺序
    /**
     * Per hero, advanceTurn stores the target id in [0] and the action in [1]: -1 for an attack, 0
     * to 19 for an item, 23 to 25 for a skill column.
     */
    private byte[][] heroActions = new byte[3][2];
    /**
     * Number of valid entries in turnOrder, set when sortOrder rebuilds the roster.
     */
    private byte actorCount = 0;
    /**
     * Index into turnOrder of the actor now animating. resolveAttack advances it unless the actor
     * rolls another action.
     */
    private byte actionStep = 0;
    /**
     * Three enemy slots: [0] monster id, [1] HP, [2] attack, [3] defense and [4] speed, filled by
     * addEnemy. A slot whose id is below 3 counts as empty, and one with HP above 0 counts as
     * alive.
     */
    private short[][] enemyStats = new short[3][6];
    /**
     * Foot points, since drawUnit anchors sprites at their bottom-left corner.
     */
    private short[][] unitPositions = { { 110, 110 }, { 141, 192 }, { 130, 230 }, { 30, 95 }, { 15, 120 }, { 30, 138 } };
    // 0 = battle goes on, 1 = all enemies down, 2 = whole party down
    private byte battleResult = 0;
    /**
     * Counts the rising-menu frames at battle start. startBattle resets it, and after 9 frames the
     * first hero is chosen.
     */
    private byte battleIntroFrame;
    private byte targetId = 0;
    /**
     * 0 attack, 1 item, 2 skill, as set by drawCommandMenu; drawTargetSelect uses it to decide
     * whether heroes or enemies are highlighted.
     */
    private byte commandMode = 0;
    /**
     * Frame of the current actor's animation. resolveAttack resets it to 0, and so do the end of
     * the defeat effect and skipped turns.
     */
    private byte actionFrame;
    /**
     * Effect size computed on an action's first frame and applied later by resolveAttack.
     */
    private short damage;
    /**
     * Hero slot struck by the current enemy, or -1; runTurnStep leaves it out of the bystanders it
     * draws.
     */
    private byte targetHero = -1;
    /**
     * 0 normally. resolveAttack sets 1 when a unit reaches 0 HP, and runTurnStep then plays the
     * three-frame defeat effect before moving on.
     */
    private byte battleMode = 0;
    /**
     * Shared by encounters, enemy target picks and rollChance.
     */
    private static Random random = new Random();
    /**
     * drawUnit reads the row for id whenever it highlights, so every id that can be highlighted
     * needs a row; the 25 rows cover ids 0 to 24.
     */
    private byte[][] animTable = {
            { -2, 30 }, { -2, 30 }, { -2, 30 }, { -2, 28 }, { 33, 7 }, { 34, 11 }, { 32, 11 }, { 24, 7 },
            { 34, 7 }, { 35, 7 }, { 24, 7 }, { 35, 7 }, { 32, 6 }, { 28, 6 }, { 32, 11 }, { 32, 11 }, { 51, 9 },
            { 28, 6 }, { 28, 6 }, { 24, 6 }, { 24, 6 }, { 29, 8 }, { 23, 8 }, { 33, 8 }, { 70, 7 }
    };
    private int battleTick = 0;
    /**
     * Counts the three enemy slots in showBattleResult, so each win adds 3 to the counter of each
     * levelling item hero 0 wears.
     */
    private int turnCount;
    /**
     * Battle command: 0 attack, 1 skill, 2 item. Left and right wrap through these three.
     */
    private byte menuCursor = 0;
    /**
     * Player sprite position in pixels, computed from its tile position against the view.
     */
    private int roleDrawX;
    private int roleDrawY;
    private int roleOffset;
    /**
     * 0 makes the next loadMap call only schedule the load; 1 makes it read the map.
     */
    private short loadStep = 0;
    private byte[] cell = new byte[3];// 地图读取中的当前格
    /**
     * Battle backdrop picked per map by loadMap through loadFightImage.
     */
    private Image backgroundImage;
    String dialogText = ""; // 对话框文本
    /**
     * Page of dialogText being shown, with two wrapped lines per page.
     */
    private int messagePage;
    /**
     * Portrait for the message box. Only 1 to 18 draws a face, so -1 shows none.
     */
    private int faceIndex;
    private int charsPerLine = 9; // 每行字符数
    private Image speakImage;
    /**
     * Intro images for screen 99, loaded across frames 1 to 9 and released as each part of the
     * intro finishes.
     */
    private Image bgImage = null;
    private Image layer1Image;
    private Image layer2Image;
    private Image layer3Image;
    private Image layer4Image;
    /**
     * Pixels each intro layer has slid in, growing 44 per frame up to screenWidth, which takes
     * four frames at 176.
     */
    private int layer1Slide = 0;
    private int layer2Slide = 0;// 渐显渐隐效果
    private int layer3Slide = 0;
    private int layer4Slide = 0;
    /**
     * Each banner has a sliding image and a settled image. When the slide ends, the settled image
     * replaces the sliding one and a one-frame white flash is drawn.
     */
    private Image banner1TopImage;
    private Image banner1Image;
    private Image banner2TopImage;
    private Image banner2Image;
    private Image banner3TopImage;
    private Image banner3Image;
    private Image banner4TopImage;
    private Image banner4Image;
    private Image titleImage;
    private Image titleTextImage;
    private int banner1Slide = 0;
    private int banner2Slide = 0;
    private int banner3Slide = 0;
    private int banner4Slide = 0;
    /**
     * introFrame at which each banner settled, 9999 until then. That value keeps every
     * frames-since test false, so the next banner waits.
     */
    private int banner1StartFrame = 9999;
    private int banner2StartFrame = 9999;
    private int banner3StartFrame = 9999;
    private int banner4StartFrame = 9999;
    private int introFrame = 0;
    private int titleSlide = 0;
    /**
     * Shared by all four banners, which slide one after another.
     */
    private boolean bannerSliding = false;
    /**
     * Set by the first main menu item when mode is not 4. run then calls handleCommand once on its
     * own thread and clears the flag whatever the result.
     */
    private boolean exitRequested = false;
    /**
     * Callback from SingletonProvider. run calls handleCommand on it, and drawMainMenu cases 6 and
     * 7 call onResume and onStart.
     */
    private MidletCallback gameData = null;

    /**
     * Draws screen 50, loading its images on first use. A two-frame sprite rises 20 pixels per
     * call from near the bottom, and once it has risen far enough a full-screen image with a
     * continue label is drawn over it.
     */
    private void drawIntro(Graphics graphics) {
        try {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            if (jianFrame1 == null) {
                jianFrame1 = Image.createImage("/jian1.png");
            }
            if (jianFrame2 == null) {
                jianFrame2 = Image.createImage("/jian2.png");
            }
            if (jianFrame3 == null) {
                jianFrame3 = Image.createImage("/jian3.png");
            }
            // The frame alternates on animTick parity, so the two images swap on every call.
            if (animTick % 2 == 0) {
                graphics.drawImage(jianFrame1, 25, screenHeight - 20 - scrollY, 0);
            } else {
                graphics.drawImage(jianFrame2, 25, screenHeight - 20 - scrollY, 0);
            }
            // scrollY grows by 20 after this test, so the test first passes on the 34th call, when
            // scrollY is 660.
            if (scrollY > 650)//图3
            {
                graphics.drawImage(jianFrame3, 0, 0, 0);
                graphics.drawString("继续", screenWidth - 40, screenHeight - 30, 0);

            }
            scrollY += 20;
            System.out.println("move = " + scrollY);
            animTick++;
            // Only the right soft key leaves, to the story when mode is 2 and to screen 100
            // otherwise. The key is replaced by 999 afterwards, so other keys are dropped.
            switch (keyCode) {
                case KEY_SOFT2:
                    if (mode == 2) {

                        mode2 = 1;
                        subState = 8;
                        //干掉图片
                        jianFrame1=null;
                        jianFrame2=null;
                        jianFrame3=null;
                        
                        scrollY=0;
                    } else {
                        mode2 = 100;
                    }

                    break;
            }
            keyCode = 999;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called after each verification message; once two are sent, mode 2 is saved, and screen 100
     * then leaves for the story.
     */
    final void advanceLoading() {
        // Below two nothing happens, so earlier calls leave mode and the stored record unchanged.
        if (loadedCount >= 2) {
            mode = 2;
            saveRole();
        }
    }

    /**
     * Writes mode as a 4-byte int into record 1 of the XJQX store, creating the store on first
     * use. Failures are only logged, so the in-memory mode can differ from the stored one.
     */
    public final void saveRole() {
        try {
            RecordStore store = RecordStore.openRecordStore("XJQX", true);
            ByteArrayOutputStream bas = new ByteArrayOutputStream();
            DataOutputStream bos;
            bos = new DataOutputStream(bas);
            bos.writeInt(mode);
            byte[] data = bas.toByteArray();
            // Record ids in a record store start at 1, so the first addRecord creates record 1 and
            // later saves overwrite it.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            bas.close();
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("Can't save Role RMS");
        }
    }

    // Breaks text at the given pixel width, at '\n' and at '&'; the line index of '&' goes to selectedLine.
    private String[] wrapText(String text, int lineWidth) {
        int lineStart = 0;
        int lineWidthAccum = 0;
        int lineNo = 0;
        Vector lines = new Vector();
        // The added '\n' makes the loop close the final line, so text without a trailing newline
        // still yields its last line.
        String src = text + '\n';
        for (int idx = 0; idx < src.length(); idx++) {
            lineWidthAccum += smallFont.charWidth(src.charAt(idx));
            // A line closes once its width reaches lineWidth. The overflowing character is not
            // dropped but starts the next line, while '\n' and '&' are consumed. For "ab&cd" with
            // ample width the result is {"ab", "cd"} and selectedLine is 0.
            // The carried character's width starts the next line's count.
            if (lineWidthAccum >= lineWidth || src.charAt(idx) == '&' || src.charAt(idx) == '\n') {
                lines.addElement(new String(src.substring(lineStart, idx)));
                lineStart = idx;
                if (src.charAt(idx) == '\n') {
                    lineStart++;
                }
                if (src.charAt(idx) == '&') {
                    lineStart++;
                    selectedLine = lineNo;
                }
                lineNo++;
                lineWidthAccum = lineStart == idx ? smallFont.charWidth(src.charAt(idx)) : 0;
            }
        }
        // Empty text still gives one empty line, since the added newline closes it.
        String[] result = new String[lines.size()];
        for (int idx = 0; idx < lines.size(); idx++) {
            result[idx] = (String) lines.elementAt(idx);
        }
        return result;
    }

    /**
     * Returns null instead of throwing when the resource cannot be loaded, and prints a message in
     * that case.
     */
    private static Image loadImage(String path) {
        Image img = null;
        try {
            img = Image.createImage(path);
        } catch (Exception ex) {
            System.out.println("加图片出错！");
        }
        return img;
    }

    /**
     * Starts playback only while musicOn. Paint calls this every frame on several screens, so
     * music resumes by itself once the flag is set.
     */
    private void resumeMusic() {
        if (!musicOn) {
            return;
        }
        try {
            midiPlayer.start();
        } catch (Exception ex) {
        }
    }

    /**
     * Rewinding to time 0 makes the next resumeMusic restart the tune. Exceptions, including the
     * one a null player raises, are ignored.
     */
    private void stopMusic() {
        try {
            midiPlayer.stop();
            midiPlayer.setMediaTime(0);
        } catch (Exception ex) {
        }
    }

    /**
     * Turning music on only sets the flag. Playback begins at the next resumeMusic, which paint
     * calls every frame on the menu, map, battle and sound screens.
     */
    private void toggleMusic() {
        musicOn = !musicOn;
        if (!musicOn) {
            stopMusic();
            return;
        }
    }

    /**
     * Loads the shared background only when it is null, so screens can call this on every frame at
     * little cost.
     */
    private void loadBackImage() {
        try {
            if (backImage == null) {
                backImage = Image.createImage("/back.png");
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Resets the party, inventory and flags for a new game. Per hero: column 0 is membership (1
     * present) and 1 the level. Columns 2 and 3 are current HP and MP, 4 and 5 their maximums, and
     * 6 to 9 attack, defense, agility and the stat that scales skill damage. Columns 10 to 15 are
     * per-level gains for 4 to 9, 20 to 22 equipment, 23 to 25 learned skills, 26 to 28 skill MP
     * costs and 29 to 31 skill damage bases.
     */
    private void initTables() {
        // Hero 0 is the only starting member: level 1, 40 of 50 HP, 40 of 50 MP, and all three
        // skill columns already set to 1.
        heroStats[0][0] = 1;
        heroStats[0][1] = 1;
        heroStats[0][2] = 40;
        heroStats[0][3] = 40;
        heroStats[0][4] = 50;
        heroStats[0][5] = 50;
        heroStats[0][6] = 10;
        heroStats[0][7] = 9;
        heroStats[0][8] = 5;
        heroStats[0][9] = 4;
        heroStats[0][10] = 3;
        heroStats[0][11] = 2;
        heroStats[0][12] = 3;
        heroStats[0][13] = 2;
        heroStats[0][14] = 1;
        heroStats[0][15] = 1;
        heroStats[0][16] = 0;
        heroStats[0][17] = 0;
        heroStats[0][18] = 0;
        heroStats[0][19] = 0;
        heroStats[0][20] = 0;
        heroStats[0][21] = 0;
        heroStats[0][22] = 0;
        heroStats[0][23] = 1;
        heroStats[0][24] = 1;
        heroStats[0][25] = 1;
        heroStats[0][26] = 6;
        heroStats[0][27] = 10;
        heroStats[0][28] = 18;
        heroStats[0][29] = 25;
        heroStats[0][30] = 40;
        heroStats[0][31] = 60;
        // Hero slot 1 starts with column 0 at 0, so menus, turn order and targeting skip it until
        // something sets it to 1. Slot 2 below starts the same way.
        heroStats[1][0] = 0;
        heroStats[1][1] = 1;
        heroStats[1][2] = 50;
        heroStats[1][3] = 50;
        heroStats[1][4] = 50;
        heroStats[1][5] = 50;
        heroStats[1][6] = 10;
        heroStats[1][7] = 7;
        heroStats[1][8] = 5;
        heroStats[1][9] = 4;
        heroStats[1][10] = 2;
        heroStats[1][11] = 3;
        heroStats[1][12] = 1;
        heroStats[1][13] = 2;
        heroStats[1][14] = 2;
        heroStats[1][15] = 2;
        heroStats[1][16] = 0;
        heroStats[1][17] = 0;
        heroStats[1][18] = 0;
        heroStats[1][19] = 0;
        heroStats[1][20] = 0;
        heroStats[1][21] = 0;
        heroStats[1][22] = 0;
        heroStats[1][23] = 1;
        heroStats[1][24] = 1;
        heroStats[1][25] = 1;
        heroStats[1][26] = 4;
        heroStats[1][27] = 8;
        heroStats[1][28] = 10;
        heroStats[1][29] = 15;
        heroStats[1][30] = 18;
        heroStats[1][31] = 22;

        heroStats[2][0] = 0;
        heroStats[2][1] = 1;
        heroStats[2][2] = 25;
        heroStats[2][3] = 1000;
        heroStats[2][4] = 25;
        heroStats[2][5] = 5;
        heroStats[2][6] = 8;
        heroStats[2][7] = 7;
        heroStats[2][8] = 5;
        heroStats[2][9] = 4;
        heroStats[2][10] = 2;
        heroStats[2][11] = 2;
        heroStats[2][12] = 2;
        heroStats[2][13] = 2;
        heroStats[2][14] = 2;
        heroStats[2][15] = 2;
        heroStats[2][16] = 0;
        heroStats[2][17] = 0;
        heroStats[2][18] = 0;
        heroStats[2][19] = 0;
        heroStats[2][20] = 0;
        heroStats[2][21] = 0;
        heroStats[2][22] = 0;
        heroStats[2][23] = 1;
        heroStats[2][24] = 1;
        heroStats[2][25] = 1;
        heroStats[2][26] = 5;
        heroStats[2][27] = 9;
        heroStats[2][28] = 16;
        heroStats[2][29] = 30;
        heroStats[2][30] = 50;
        heroStats[2][31] = 75;

        heroExp[0] = 0;
        heroExp[1] = 0;
        heroExp[2] = 0;
        // Clears every count, then gives rows 46 and up level 1. That level is the multiplier
        // applyItemBonus and runTurnStep read for items 28 to 34.
        for (loopIndex = 0; loopIndex < itemStats.length; loopIndex++) {
            itemStats[loopIndex][0] = 0;
            if (loopIndex > 45) {
                itemStats[loopIndex][0] = 0;
                itemStats[loopIndex][1] = 1;
            }
        }
        // Row 45 is the unequip entry. A count of 1 lets findNthItem find it, so the equipment
        // list can show it.
        itemStats[45][0] = 1;
        //FOR循环设置标志;
        for (loopIndex = 0; loopIndex < 200; loopIndex++) {
            flagTable[loopIndex] = 0;
        }

        itemStats[0][0] = 10;
        itemStats[3][0] = 10;
        itemStats[12][0] = 1;
        itemStats[13][0] = 1;
        itemStats[16][0] = 1;
        itemStats[19][0] = 2;
        itemStats[24][0] = 3;
    }


    /**
     * Sets up the canvas and starts the frame thread as its last step, so run sees every field set
     * here.
     */
    public GameCanvas() {
        setFullScreenMode(true);
        try {
            // A failed MIDI load is swallowed, leaving midiPlayer null.
            midiPlayer = Manager.createPlayer(getClass().getResourceAsStream("/0.mid"), "audio/midi");
            midiPlayer.realize();
            midiPlayer.prefetch();
            midiPlayer.setLoopCount(-1);
        } catch (Exception ignored) {
            ;
        }

        instance = this;
        lineHeight = font.getHeight();
        // ready must be true before the thread starts, or run's loop would end at once.
        ready = true;
        gameData = SingletonProvider.getInstance();
        keyCode = 8888;
        // Sized for loadImages, which fills battle sheets 0 to 5 and faces 1 to 18.
        battleImages = new Image[14];
        faceImages = new Image[19];
        mapWidth = 0;
        mapHeight = 0;
        playerX = 14;
        playerY = 5;
        offsetX = 0;
        offsetY = 0;
        walkState = 1;
        // This overwrites the field initializer of 4, so a fresh canvas holds 1 in both walkState
        // and facing.
        facing = 1;
        stepFrame = 0;
        // The view is fixed at 176 by 208 instead of being measured, and tileRows and tileColumns
        // below derive from it.
        screenHeight = 208;
        screenWidth = 176;
        tileRows = screenHeight / 16;
        tileColumns = screenWidth / 16;
        halfViewCols = 5;
        halfViewRows = 6;
        Thread thread = new Thread(this);
        thread.start();
    }


    /**
     * Draws one frame and advances the current screen's state, since each screen reads keyCode and
     * moves its own counters while drawing. After the screen it runs the active script, then the
     * message box, then the pause cover, so each later layer is drawn over the one before.
     */
    protected final void paint(Graphics g) {
        // The font is set every frame because some screens switch to smallFont.
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        // 8888 表示当前没有待处理的按键
        if (this.messageShowing) {
            // The key is held aside so the screen and any script see 8888 this frame; the message
            // box takes it back below.
            this.savedKey = this.keyCode;
            this.keyCode = 8888;
        }
        switch (this.mode2) {
            // Splash: loadImages advances subState by one per call and the sixth-frame bump below
            // adds one more. Music is kept stopped and rewound meanwhile.
            case 0: //闪屏
                this.stopMusic();
                loadImages(g);

                this.frameTick++;
                if (this.frameTick % 6 == 0) {
                    this.subState++;
                    this.frameTick = 0;
                }
                break;
            case 1:
                // The first main menu frame after the intro releases the intro images still held;
                // a non-null titleImage marks that they are still there.
                if (titleImage != null) {
                    this.layer4Image = null;
                    this.layer3Image = null;
                    this.layer2Image = null;
                    this.layer1Image = null;
                    this.titleTextImage = null;
                    this.titleImage = null;
                    System.gc();
                }
                this.resumeMusic();
                drawMainMenu(g);
                break;
            case 2: // 地图
                this.resumeMusic();
                switch (this.subState) {
                    case 0:
                        // The step and input block runs only with no message and no script, but
                        // the map is drawn either way.
                        if (!this.messageShowing && !this.busy) {
                            moveStep: {
                                // A walkState of 2 means a step is in progress. Each frame
                                // shifts the offset by 4 pixels. After 4 frames (16 pixels) the
                                // offset is zeroed, walkState returns to 1 and the tile coordinate
                                // moves by one.
                                if (this.walkState == 2) {
                                    this.stepFrame++;
                                    switch (this.facing) {
                                        case 1:
                                            this.offsetY += 4;
                                            break;
                                        case 2:
                                            this.offsetY -= 4;
                                            break;
                                        case 3:
                                            this.offsetX += 4;
                                            break;
                                        case 4:
                                            this.offsetX -= 4;
                                            break;
                                    }
                                    if (this.stepFrame >= 4) {
                                        this.stepFrame = 0;
                                        this.walkState = 1;
                                        this.offsetX = 0;
                                        switch (this.facing) {
                                            case 1:
                                                // The camera follows only when scrollMode returns
                                                // 3 on a vertical step or 1 on a horizontal step.
                                                // Otherwise only the player's tile changes.
                                                if (scrollMode() == 3) this.cameraY += 1 ;
                                                this.playerY += 1 ;
                                                this.offsetY = 0;
                                                break;
                                            case 2:
                                                if (scrollMode() == 3) this.cameraY -= 1 ;
                                                this.playerY -= 1 ;
                                                this.offsetY = 0;
                                                break;
                                            case 3:
                                                if (scrollMode() == 1) this.cameraX += 1 ;
                                                this.playerX += 1 ;
                                                this.offsetX = 0;
                                                break;
                                            case 4:
                                                if (scrollMode() == 1) this.cameraX -= 1 ;
                                                this.playerX -= 1 ;
                                                this.offsetX = 0;
                                                break;
                                        }
                                        // Phase 1 events fire on entering the tile; phase 0 events
                                        // fire when the faced tile is inspected with 5.
                                        this.eventIndex = findTrigger(this.playerX , this.playerY , 1);
                                        if (this.eventIndex != -1) {
                                            this.events[this.eventIndex].execute(this, null);
                                        } else if (rollChance(this.encounterChance))  {
                                            // Maps 2 and 3 give one or two enemies; other maps
                                            // give one to three.
                                            this.candidateCount = Math.abs(random.nextInt()) % ((this.mapId == 2 || mapId == 3) ? 2 : 3) + 1;
                                            // clearSlots must run first, because addEnemy fills
                                            // the first slot whose id is below 3.
                                            clearSlots();
                                            for (this.loopIndex = 0; this.loopIndex < this.candidateCount; this.loopIndex++) {
                                                // encounterCount must be between 1 and 5. Zero divides by
                                                // zero, and anything above 5 can index past the five
                                                // entries of encounterMonsters.
                                                this.activeUnit = Math.abs(random.nextInt()) % this.encounterCount;
                                                addEnemy(this.encounterMonsters[this.activeUnit]);
                                            }
                                            // Breaking out skips this frame's direction input;
                                            // startBattle has already switched mode2 to 3.
                                            startBattle();
                                            break moveStep;
                                        }
                                    }
                                }
                                // New input is taken only between steps. facing is set even when
                                // the tile is blocked, so the player turns toward a wall, and
                                // KEY_NUM5 then inspects the tile being faced.
                                if (this.stepFrame == 0) {
                                    switch (this.keyCode) {
                                        case -3:
                                            if (isWalkable(this.playerX - 1 , this.playerY )) {
                                                this.offsetX = 0;
                                                this.walkState = 2;
                                            }
                                            this.facing = 4;
                                            break;
                                        case -4:
                                            if (isWalkable(this.playerX + 1 , this.playerY )) {
                                                this.offsetX = 0;
                                                this.walkState = 2;
                                            }
                                            this.facing = 3;
                                            break;
                                        case -1:
                                            if (isWalkable(this.playerX , this.playerY - 1 )) {
                                                this.offsetY = 0;
                                                this.walkState = 2;
                                            }
                                            this.facing = 2;
                                            break;
                                        case -2:
                                            if (isWalkable(this.playerX , this.playerY + 1 )) {
                                                this.offsetY = 0;
                                                this.walkState = 2;
                                            }
                                            this.facing = 1;
                                            break;
                                        case KEY_NUM5:
                                            short tx = this.playerX ;
                                            short ty = this.playerY ;
                                            switch (this.facing) {
                                                case 1:
                                                    ty++;
                                                    break;
                                                case 2:
                                                    ty--;
                                                    break;
                                                case 3:
                                                    tx++;
                                                    break;
                                                case 4:
                                                    tx--;
                                                    break;
                                            }
                                            this.eventIndex = findTrigger(tx , ty , 0);
                                            if (this.eventIndex != -1) {
                                                this.events[this.eventIndex].execute(this, null);
                                            }
                                            this.keyCode = 8888;
                                            break;
                                    }
                                }
                            }
                            // The menu keys are honored only while standing. Right soft opens the
                            // game menu at its status page with hero 0 shown; left soft opens the
                            // settings list.
                            if (this.walkState == 1) {
                                switch (this.keyCode) {
                                    case KEY_SOFT2: // 小键盘右键，菜单操作
                                        this.subState = 1;
                                        this.menuPage = 1;
                                        this.keyCode = 8888;
                                        this.currentHero = 0;
                                        break;
                                    case -6: // 小键盘左键
                                        this.subState = 2;
                                        this.menuPage = 0;
                                        this.keyCode = 8888;
                                        break;
                                }
                            }
                        }
                        drawMap(g);
                        break;
                    // Game menu. menuPage picks the page, and page 0, the party overview, is drawn
                    // inline here.
                    case 1:
                        loadBackImage();
                        switch (this.menuPage) {
                            case 0:
                                loadBackImage();
                                g.drawImage(this.backImage, 0, 0, 20);
                                drawSoftKeys(g, "确定", "返回");

                                // Three 45-pixel cards, 59 pixels apart starting at y 14. The
                                // selected hero's card gets the plain frame and the others get the
                                // cornered one.
                                int rowY = 14;
                                for (this.loopIndex = 0; this.loopIndex < 3; this.loopIndex++) {
                                    drawSlotBox(g, 12, rowY, 148, 45, 0x494D26, this.currentHero != this.loopIndex);
                                    drawSlotBox(g, 13, rowY + 1, 146, 43, 0x494D26, this.currentHero != this.loopIndex);
                                    drawSlotBox(g, 15, rowY + 3, 142, 39, 0xF6FFC6, this.currentHero != this.loopIndex);

                                    g.setColor(0xFFFFE7);
                                    g.drawRect(19, rowY + 7, 31, 31);

                                    // Only members (column 0 equal to 1) show a face with HP and
                                    // MP; other slots get a darker box over the card.
                                    if (this.heroStats[this.loopIndex][0] == 1) {
                                        g.setClip(20, rowY + 8, 30, 30);
                                        // All three faces come from one strip in faceImages[3].
                                        // The 30x30 clip shows one face, and the image shifts 30
                                        // pixels left per slot: x is 20, -10 and -40 for slots 0,
                                        // 1 and 2.
                                        switch (loopIndex) {
                                            case 0:
                                                g.drawImage(this.faceImages[3], 20, rowY + 8, 20);
                                                break;
                                            case 1:
                                                g.drawImage(this.faceImages[3], -10, rowY + 8, 20);
                                                break;
                                            case 2:
                                                g.drawImage(this.faceImages[3], -40, rowY + 8, 20);
                                                break;
                                        }
                                        g.setClip(0, 0, screenWidth, screenHeight);
                                        g.setColor(0x847559);
                                        g.drawString(new StringBuffer().append("体力     ").append(String.valueOf(this.heroStats[loopIndex][2])).append("/").append(String.valueOf(this.heroStats[loopIndex][4])).toString(), 58 , rowY + 6, 20);
                                        g.drawString(new StringBuffer().append("精力     ").append(String.valueOf(this.heroStats[loopIndex][3])).append("/").append(String.valueOf(this.heroStats[loopIndex][5])).toString(), 58, rowY + 24, 20);
                                    } else {
                                        drawSlotBox(g, 12, rowY, 148, 45, 0x51493D, true);
                                    }
                                    rowY += 59;
                                }
                                switch (this.keyCode) {
                                    case -6:
                                    case KEY_NUM5:
                                        this.menuPage = 1;
                                        break;
                                    case KEY_SOFT2:
                                        this.subState = 0;
                                        this.backImage = null;
                                        break;
                                    // Down and up move currentHero among members, skipping slots
                                    // whose column 0 is not 1; with hero 0 alone nothing moves.
                                    case -2:
                                        switch (this.currentHero) {
                                            case 0:
                                                if (this.heroStats[1][0] == 1) {
                                                this.currentHero = 1;
                                                } else if (this.heroStats[2][0] == 1) {
                                                this.currentHero = 2;
                                                }
                                                break;
                                            case 1:
                                                this.currentHero = (this.heroStats[2][0] == 1 ? (short) 2 : 0);
                                                break;
                                            case 2:
                                                this.currentHero = 0;
                                                break;
                                        }
                                        break;
                                    case -1:
                                        switch (this.currentHero) {
                                            case 0:
                                                if (this.heroStats[2][0] == 1) {
                                                this.currentHero = 2;
                                                } else if (this.heroStats[1][0] == 1) {
                                                this.currentHero = 1;
                                                }
                                                break;
                                            case 1:
                                                this.currentHero = 0;
                                                break;
                                            case 2:
                                                this.currentHero = (this.heroStats[1][0] == 1 ? (short) 1 : 0);
                                                break;
                                        }
                                        break;
                                }
                                this.keyCode = 8888;
                                break;
                            case 1:
                                drawStatusScreen(g);
                                break;
                            case 2:
                                drawEquipScreen(g);
                                break;
                            case 3:
                            case 4:
                                drawItemScreen(g);
                                break;
                            case 5: // 技能菜单
                                drawSkillScreen(g);
                                break;
                        }
                    break;
                    case 2:
                        drawMap(g);
                        drawSettings(g);
                        break;
                    // Map transition: one black frame here, then subState 4 loads and reveals the
                    // map.
                    case 3:
                        g.setClip(0, 0, screenWidth, screenHeight);
                        g.setColor(0);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        this.subState = 4;
                        this.revealStep = 0;
                        break;
                    case 4:
                        // revealStep 0 marks the first reveal frame, the one that makes the
                        // second, reading loadMap call.
                        if (this.revealStep == 0) {
                            loadMap(this.mapId);
                        }
                        drawMap(g);
                        g.setClip(0, 0, screenWidth, screenHeight);
                        g.setColor(0);
                        // Two black half-screen panels slide apart by screenWidth/20 pixels per
                        // frame. At 176 wide that is 8 pixels, so the last drawn frame (revealStep
                        // 9) has each panel moved 72 pixels.
                        g.fillRect(0 - screenWidth / 20 * this.revealStep, 0, screenWidth >> 1, screenHeight);

                        g.fillRect((screenWidth >> 1) + screenWidth / 20 * this.revealStep, 0, screenWidth >> 1, screenHeight);
                        this.revealStep++;

                        if (this.revealStep >= 10) {
                            this.subState = 0;
                        }
                        break;
                    // Help page opened from the settings; leaving it returns to the settings list.
                    case 5:
                        if (drawTextPage(g, helpText) != 0) {
                            this.backImage = null;
                            this.subState = 2;
                        }
                        break;
                }

                // During loading and the reveal, the location name is drawn in a box near the
                // middle. mapId must be 1 to 15 to index locationNames.
                if (this.subState == 3 || this.subState == 4) {
                    drawSlotBox(g, (screenWidth >> 1) - 52 -2, 75, 105, 26, 0x103045, true);
                    g.setColor(0xE8DCC0);
                    g.drawString(this.locationNames[this.mapId - 1], screenWidth >> 1, 80, 17);
                }
                break;
            case 3: // 战斗
                this.resumeMusic();
                // battleTick cycles 0 to 5 on every battle frame, whatever the sub-screen.
                this.battleTick = (this.battleTick + 1) % 6;
                // Battle sub-screens: 0 the rising intro, 1 command menu, 2 item list, 3 skill
                // list, 4 target pick, 5 turn playback, 6 result text, 7 end screen, 8 equipment.
                switch (this.subState) {
                    case 0:
                        if (this.battleIntroFrame <= 8) {
                                this.keyCode = 8888;
                                g.setColor(0);
                                g.setClip(0, 0, screenWidth, screenHeight);
                                g.fillRect(0, 0, screenWidth, screenHeight);
                                // The shift binds looser than the minus, so this is
                                // (8 - battleIntroFrame) * 16. The menu starts 128 pixels low and
                                // rises 16 pixels per frame, reaching 0 at battleIntroFrame 8.
                                g.translate(0, 8 - this.battleIntroFrame << 4);
                                drawCommandMenu(g);
                                this.battleIntroFrame++;
                        } else {
                            // advanceTurn with actor -1 moves currentHero to the first living
                            // member, and the command menu is then shown.
                            advanceTurn((byte) -1, (byte) -1, (byte) 0);
                            this.subState = 1;
                        }
                        break;
                    case 1:
                        drawCommandMenu(g);
                        break;
                    case 4:
                        drawTargetSelect(g);
                        break;
                    case 3:
                        drawSkillScreen(g);
                        break;
                    case 2:
                        drawItemScreen(g);
                        break;
                    case 5:
                        runTurnStep(g);
                        break;
                    case 6:
                        showBattleResult();
                        break;
                    case 7:
                        drawBattleEnd(g);
                        break;
                    case 8:
                        drawEquipScreen(g);
                        break;
                }
                break;
            case 4:
                this.resumeMusic();
                drawSoundMenu(g);
                break;
            case 50:
                drawIntro(g);
                break;
            case 99:
                // introFrame counts intro frames. Image loads are spread over frames 1, 3, 5, 7 and 9,
                // so no single frame does all the loading, and the loading text is shown until
                // frame 9.
                this.introFrame++;

                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);

                if (this.introFrame == 1) {
                    this.bgImage = loadImage("/kc/bg.png");
                    this.layer1Image = loadImage("/kc/l1.png");
                    this.layer2Image = loadImage("/kc/l2.png");
                    this.layer3Image = loadImage("/kc/l3.png");
                    this.layer4Image = loadImage("/kc/l4.png");
                } else if (this.introFrame == 3) {
                    this.banner1TopImage = loadImage("/kc/s1_1.png");
                    this.banner1Image = loadImage("/kc/s1.png");
                } else if (this.introFrame == 5) {
                    this.banner2TopImage = loadImage("/kc/s2_1.png");
                    this.banner2Image = loadImage("/kc/s2.png");
                    this.titleImage = loadImage("/kc/title.png");
                } else if (this.introFrame == 7) {
                    this.banner3TopImage = loadImage("/kc/s3_1.png");
                    this.banner3Image = loadImage("/kc/s3.png");
                    this.titleTextImage = loadImage("/kc/tt.png");
                } else if (this.introFrame == 9) {
                    this.banner4TopImage = loadImage("/kc/s4_1.png");
                    this.banner4Image = loadImage("/kc/s4.png");
                }

                if (this.introFrame <= 9) {
                    g.setColor(0xFFFFFF);
                    g.drawString("资源加载中...", screenWidth >> 1, screenHeight >> 1, 17);
                } else {
                    if (bgImage != null) {
                        g.drawImage(bgImage, 0, 0, 0);
                    }
                    if (banner1Image != null) {
                        int w = this.banner1TopImage.getWidth();
                        int h = this.banner1TopImage.getHeight();
                        // Banner 1 drops in 26 pixels per frame until it covers its height, then
                        // is clamped. A 208-pixel-high image takes 8 frames. On the first settled
                        // frame, bannerSliding records that frame in banner1StartFrame.
                        if (banner1Slide < h) {
                            this.bannerSliding = true;
                            this.banner1Slide += 26;
                            g.drawImage(this.banner1TopImage, 0, 0 -h + this.banner1Slide, 0);
                        } else {
                            this.banner1Slide = h;
                            g.drawImage(this.banner1Image, 0, screenHeight - this.banner1Slide, 0);
                            if (this.bannerSliding) {
                                this.bannerSliding = false;
                                this.banner1StartFrame = this.introFrame;
                            }

                            if (this.introFrame - this.banner1StartFrame == 0) {
                                g.setColor(0xFFFFFF);
                                g.fillRect(0, 0, screenWidth, screenHeight);
                            }
                        }
                    }
                    // Eight frames after banner 1 settles, its images are released, so it stops
                    // drawing one frame before banner 2 may start.
                    if (this.introFrame - this.banner1StartFrame == 8) {
                        this.banner1TopImage = null;
                        this.banner1Image = null;
                    }
                    // Banner 2 is drawn only once introFrame is at least 9 past banner1StartFrame.
                    if (this.banner2Image != null && this.introFrame - this.banner1StartFrame >= 9) {
                        int w = this.banner2TopImage.getWidth();
                        int h = this.banner2TopImage.getHeight();
                        // Banners 2 and 4 slide in from the left 22 pixels a frame, measured
                        // against their width, so a 176-wide image takes 8 frames.
                        if (banner2Slide < w) {
                            this.bannerSliding = true;
                            this.banner2Slide += 22;
                            g.drawImage(this.banner2TopImage, 0 - w + this.banner2Slide, 0, 0);
                        } else {
                            this.banner2Slide = w;
                            // Once settled, banner2Slide equals w, so the image sits at x 0.
                            g.drawImage(this.banner2Image, 0 - w + this.banner2Slide, 0, 0);
                            if (this.bannerSliding) {
                                this.bannerSliding = false;
                                this.banner2StartFrame = this.introFrame;
                            }

                            if (this.introFrame - this.banner2StartFrame == 0) {
                                g.setColor(0xFFFFFF);
                                g.fillRect(0, 0, screenWidth, screenHeight);
                            }
                        }
                    }
                    if (this.introFrame - this.banner2StartFrame == 8) {
                        this.banner2TopImage = null;
                        this.banner2Image = null;
                    }
                    if (this.banner3Image != null && this.introFrame - this.banner2StartFrame >= 9) {
                        int w = this.banner3TopImage.getWidth();
                        int h = this.banner3TopImage.getHeight();
                        if (banner3Slide < h) {
                            this.bannerSliding = true;
                            this.banner3Slide += 26;
                            g.drawImage(this.banner3TopImage, 0, 0 -h + this.banner3Slide, 0);
                        } else {
                            this.banner3Slide = h;
                            g.drawImage(this.banner3Image, 0, screenHeight - this.banner3Slide, 0);
                            if (this.bannerSliding) {
                                this.bannerSliding = false;
                                this.banner3StartFrame = this.introFrame;
                            }

                            if (this.introFrame - this.banner3StartFrame == 0) {
                                g.setColor(0xFFFFFF);
                                g.fillRect(0, 0, screenWidth, screenHeight);
                            }
                        }
                    }
                    if (this.introFrame - this.banner3StartFrame == 8) {
                        this.banner3TopImage = null;
                        this.banner3Image = null;
                    }
                    if (this.banner4Image != null && this.introFrame - this.banner3StartFrame >= 9) {
                        int w = this.banner4TopImage.getWidth();
                        int h = this.banner4TopImage.getHeight();
                        if (banner4Slide < w) {
                            this.bannerSliding = true;
                            this.banner4Slide += 22;
                            g.drawImage(this.banner4TopImage, 0 - w + this.banner4Slide, 0, 0);
                        } else {
                            this.banner4Slide = w;
                            g.drawImage(this.banner4Image, 0 - w + this.banner4Slide, 0, 0);
                            if (this.bannerSliding) {
                                this.bannerSliding = false;
                                this.banner4StartFrame = this.introFrame;
                            }

                            if (this.introFrame - this.banner4StartFrame == 0) {
                                g.setColor(0xFFFFFF);
                                g.fillRect(0, 0, screenWidth, screenHeight);
                            }
                        }
                    }
                    if (this.introFrame - this.banner4StartFrame == 8) {
                        this.banner4TopImage = null;
                        this.banner4Image = null;
                        this.bgImage = null;
                    }

                    // The title image stays on screen from here on. titleSlide grows 44 per frame
                    // up to screenWidth and also drives the title text slide below.
                    if (this.introFrame - this.banner4StartFrame >= 9) {
                        g.drawImage(this.titleImage, 0, 0, 0);
                        if (this.titleSlide < screenWidth) {
                            this.titleSlide += 44;
                        } else {
                            this.titleSlide = screenWidth;
                        }
                    }

                    // Layer 1 waits for the title slide to finish, and each later layer waits for
                    // the one before it. Layers 2, 3 and 4 come to rest 44, 88 and 132 pixels from
                    // the left.
                    if (this.titleSlide == screenWidth) {
                        if (this.layer1Slide < screenWidth) {
                            this.layer1Slide += 44;
                        } else {
                            this.layer1Slide = screenWidth;
                        }
                        g.drawImage(this.layer1Image, screenWidth - this.layer1Slide, 0, 0);
                    }
                    if (this.layer1Slide == screenWidth) {
                        if (this.layer2Slide < screenWidth) {
                            this.layer2Slide += 44;
                        } else {
                            this.layer2Slide = screenWidth;
                        }
                        g.drawImage(this.layer2Image, screenWidth +44 - this.layer2Slide, 0, 0);
                    }
                    if (this.layer2Slide == screenWidth) {
                        if (this.layer3Slide < screenWidth) {
                            this.layer3Slide += 44;
                        } else {
                            this.layer3Slide = screenWidth;
                        }
                        g.drawImage(this.layer3Image, screenWidth +88 - this.layer3Slide, 0, 0);
                    }
                    if (this.layer3Slide == screenWidth) {
                        // On the frame after layer 4 is fully in, the intro hands over to the main
                        // menu.
                        if (this.layer4Slide < screenWidth) {
                            this.layer4Slide += 44;
                        } else {
                            this.layer4Slide = screenWidth;
                            this.mode2 = 1;
                            this.subState = 0;
                        }
                        if (this.layer4Image != null) {
                            g.drawImage(this.layer4Image, screenWidth +132 - this.layer4Slide, 0, 0);
                        }
                    }

                    if (this.titleTextImage != null) {
                        // The title text slides in from off the left edge, with its right edge at
                        // titleSlide.
                        g.drawImage(this.titleTextImage, 0 -this.titleTextImage.getWidth() + this.titleSlide, 59, 0);
                    }
                }
                // The skip label is drawn twice, first one pixel down and right in black, which
                // gives it a shadow.
                g.setColor(0);
                g.drawString("跳过", screenWidth - 50 +1, screenHeight - 25 +1, 0);

                g.setColor(0xFFFFFF);
                g.drawString("跳过", screenWidth - 50, screenHeight - 25, 0);
                // The right soft key ends the intro at once and releases every intro image;
                // System.gc then asks for the memory back.
                if (this.keyCode == KEY_SOFT2) {
                    this.mode2 = 1;
                    this.subState = 0;
                    this.keyCode = 8888;
                    this.bgImage = null;
                    this.layer1Image = null;
                    this.layer2Image = null;
                    this.layer3Image = null;
                    this.layer4Image = null;
                    this.banner1TopImage = null;
                    this.banner1Image = null;
                    this.banner2TopImage = null;
                    this.banner2Image = null;
                    this.titleImage = null;
                    this.banner3TopImage = null;
                    this.banner3Image = null;
                    this.titleTextImage = null;
                    this.banner4TopImage = null;
                    this.banner4Image = null;
                    System.gc();
                }
                break;
            // Once mode is 2 this screen forwards to the story, but it still draws the current
            // frame.
            case 100:
                if (this.mode == 2) {
                    this.mode2 = 1;
                    this.subState = 8;
                }

                g.setFont(smallFont);
                g.setColor(0);
                g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
                g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);

                // adIndex runs from 1 to 10 and then wraps to 0. Odd values show /ad1.png and even
                // ones /ad0.png, with at most one switch per second.
                this.currentTime = System.currentTimeMillis();
                if (this.currentTime - this.lastAdSwitchTime >= AD_DISPLAY_DURATION) {
                    this.lastAdSwitchTime = System.currentTimeMillis();
                    this.adIndex++;

                    if (this.adIndex % NUM_ADS == 0) {
                        this.adImage = loadImage("/ad0.png");
                    }
                    if (this.adIndex % NUM_ADS == 1) {
                        this.adImage = loadImage("/ad1.png");
                    }
                    if (this.adIndex == 10) this.adIndex = 0;
                }
                // The image is hidden once mode is 2.
                if (this.mode != 2) g.drawImage(this.adImage, this.canvasWidth >> 1, 3, 17);
                g.setColor(0x00FF00);
                g.drawLine(0, 114, this.canvasWidth, 114);
                // Each line is drawn centered at y 117 + i * lineHeight - scrollOffset, clipped to
                // a band that starts at y 116, just below the green rule at 114.
                this.textLines = wrapText(this.introText, this.canvasWidth -50);
                g.setClip(0, 116, this.canvasWidth, this.canvasHeight - smallFont.getHeight() -5 - 74 +2 -40);
                for (int i = 0; i < this.textLines.length; i++) {
                    g.setColor(i == this.selectedLine && i != 0 ? 16711680 : 0x00FF00);
                    g.drawString(this.textLines[i], this.canvasWidth >> 1, 77 + i * smallFont.getHeight() - this.scrollOffset +40, 17);
                }

                g.setClip(0, this.canvasHeight - smallFont.getHeight() -6, this.canvasWidth, this.canvasHeight);
                g.setColor(16711680);
                g.drawString("是", 2, this.canvasHeight - smallFont.getHeight() -5, 0);
                g.drawString("否", this.canvasWidth - smallFont.stringWidth("否"), this.canvasHeight - smallFont.getHeight() -5, 0);

                g.setColor(16776960);
                // Each of the five passes draws two shrinking lines, building two small yellow
                // triangles at the bottom center, one pointing down and one pointing up.
                for (int i = 0; i < 5; i++) {
                    g.drawLine((this.canvasWidth - 16) / 2 +i, this.canvasHeight -5 +i, (this.canvasWidth - 16) / 2 +8 -i, this.canvasHeight -5 +i);
                    g.drawLine((this.canvasWidth - 16) / 2 +i, this.canvasHeight -10 -i, (this.canvasWidth - 16) / 2 +8 -i, this.canvasHeight -10 -i);
                }

                // While sending, a black cover with a red bar and the wrapped messageText replaces
                // everything drawn above.
                if (this.connectState == 1) {
                    g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
                    g.setColor(0);
                    g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);

                    this.messageScroll++;
                    g.setColor(16711680);
                    if (this.messageScroll > this.canvasWidth -20) this.messageScroll = 0;
                    g.fillRect(5, this.canvasHeight -15, 5 +this.messageScroll, 5);
                    String[] lines = wrapText(this.messageText, this.canvasWidth -40);
                    g.setColor(16711680);
                    for (int i = 0; i < lines.length; i++) {
                        g.drawString(lines[i], this.canvasWidth >> 1, i * smallFont.getHeight() +20, 17);
                    }
                }
                break;
        }

        // A running script gets a call every frame with the Graphics, using the eventIndex saved
        // when it was triggered. eventIndex must stay valid while busy is set.
        if (this.busy) {
            this.events[this.eventIndex].execute(this, g);
        }

        // The message box reads the key held at the top of paint. Soft key -6, down and 5 advance
        // messagePage, and up steps back but never below 0.
        if (this.messageShowing) {
            // The key held at the top of paint comes back here, so only the message box acts on it
            // this frame.
            if (this.savedKey != 8888) this.keyCode = this.savedKey;
            switch (this.keyCode) {
                case -6:
                case -2:
                case KEY_NUM5:
                    this.messagePage++;
                    break;
                case -1:
                    if (this.messagePage > 0) this.messagePage--;
                    break;
            }
            this.keyCode = 8888;
            drawMessage(g);
            this.savedKey = 8888;
        }

        // On exit, music stops, musicOn is cleared and a black screen with a continue prompt
        // replaces whatever was drawn this frame.
        if (this.paused) {
            stopMusic();
            this.musicOn = false;
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(0xFFFFFF);
            g.drawString("按任意键继续", screenWidth >> 1, screenHeight >> 1, 17);
            return;
        }
    }

    /**
     * Fills the name, skill, item and monster tables and expTable on this thread before the first
     * repaint, then runs the frame loop. The tables must be filled before any battle or menu
     * indexes them.
     */
    public final void run() {
        charNames[0] = "旻天";
        
        skillTexts[0][0] = "天地无用一级";
        skillTexts[0][1] = "具有一定的杀伤力";
        skillTexts[0][2] = "天地无用二级";
        skillTexts[0][3] = "能给敌人造成重创";
        skillTexts[0][4] = "天地无用三级";
        skillTexts[0][5] = "很耗精力";


        charNames[1] = "卡希斯";
        skillTexts[1][0] = "行王拳初级";
        skillTexts[1][1] = "将相帝王入门之拳";
        skillTexts[1][2] = "行王拳中级";
        skillTexts[1][3] = "能给敌人造成重创";
        skillTexts[1][4] = "行王拳高级";
        skillTexts[1][5] = "很耗精力";


        charNames[2] = "卡希斯";
        skillTexts[2][0] = "指禅功初级";
        skillTexts[2][1] = "以指之威力制敌";
        skillTexts[2][2] = "指禅功中级";
        skillTexts[2][3] = "能给敌人造成重创";
        skillTexts[2][4] = "指禅功高级";
        skillTexts[2][5] = "很耗精力";

        // Column 1 holds each item's amount. Items 0 to 5 restore HP or MP, 6 to 11 raise a stat
        // for good, 12 to 18 are weapons, 19 to 23 armor and 24 to 27 boots, matching the ranges
        // in applyAttrBonus and applyItemBonus.
        itemTexts[0][0] = "香草";
        itemTexts[0][1] = "体力+40";
        itemStats[0][1] = 40;
        itemTexts[1][0] = "百兽灵丸";
        itemTexts[1][1] = "体力+40";
        itemStats[1][1] = 40;
        itemTexts[2][0] = "九龙散";
        itemTexts[2][1] = "体力+99";
        itemStats[2][1] = 99;
        itemTexts[3][0] = "无常丹";
        itemTexts[3][1] = "精力+20";
        itemStats[3][1] = 20;
        itemTexts[4][0] = "摄妖香";
        itemTexts[4][1] = "精力+50";
        itemStats[4][1] = 50;

        itemTexts[6][0] = "千年血参";
        itemTexts[6][1] = "体力上限+4";
        itemStats[6][1] = 4;
        itemTexts[7][0] = "龙之心屑";
        itemTexts[7][1] = "精力上限+4";
        itemStats[7][1] = 4;

        itemTexts[8][0] = "修罗玉";
        itemTexts[8][1] = "攻击力+2";
        itemStats[8][1] = 2;
        itemTexts[9][0] = "双面佳人";
        itemTexts[9][1] = "防御力+2";
        itemStats[9][1] = 2;
        itemTexts[10][0] = "仙鹿茸";
        itemTexts[10][1] = "敏捷+2";
        itemStats[10][1] = 2;
        itemTexts[11][0] = "玫瑰仙叶";
        itemTexts[11][1] = "道术+2";
        itemStats[11][1] = 2;

        itemTexts[12][0] = "羽毛剑";
        itemTexts[12][1] = "攻击力1";
        itemStats[12][1] = 1;


        itemTexts[13][0] = "化骨剑";
        itemTexts[13][1] = "攻击力1";
        itemStats[13][1] = 1;

        itemTexts[14][0] = "龙剑";
        itemTexts[14][1] = "攻击力15";
        itemStats[14][1] = 15;

        itemTexts[15][0] = "红云剑";
        itemTexts[15][1] = "攻击力40";
        itemStats[15][1] = 40;

        itemTexts[16][0] = "烈鸟剑";
        itemTexts[16][1] = "攻击力1";
        itemStats[16][1] = 1;

        itemTexts[17][0] = "魔龙剑";
        itemTexts[17][1] = "攻击力20";
        itemStats[17][1] = 20;

        itemTexts[18][0] = "指金剑";
        itemTexts[18][1] = "攻击力50";
        itemStats[18][1] = 50;


        itemTexts[19][0] = "铁甲";
        itemTexts[19][1] = "防御1";
        itemStats[19][1] = 1;

        itemTexts[20][0] = "金玉甲";
        itemTexts[20][1] = "防御5";
        itemStats[20][1] = 5;

        itemTexts[21][0] = "龙鳞甲";
        itemTexts[21][1] = "防御力14";
        itemStats[21][1] = 14;


        itemTexts[22][0] = "奇幻袍";
        itemTexts[22][1] = "防御力35";
        itemStats[22][1] = 35;


        itemTexts[23][0] = "金凤袍";
        itemTexts[23][1] = "防御力48";
        itemStats[23][1] = 48;


        itemTexts[24][0] = "牛皮靴";
        itemTexts[24][1] = "敏捷1";
        itemStats[24][1] = 1;

        itemTexts[25][0] = "猪头靴";
        itemTexts[25][1] = "敏捷6";
        itemStats[25][1] = 6;


        itemTexts[26][0] = "像皮靴";
        itemTexts[26][1] = "敏捷16";
        itemStats[26][1] = 16;


        itemTexts[27][0] = "红云鞋";
        itemTexts[27][1] = "敏捷32";
        itemStats[27][1] = 32;

        // Rows 35 to 39 are quest items with no amount. The item list shows them after the usable
        // items, with their description under a label.
        itemTexts[35][0] = "金盏草";
        itemTexts[35][1] = "药草";

        itemTexts[36][0] = "井水";
        itemTexts[36][1] = "替师父打的井水";

        itemTexts[37][0] = "大力金刚丸";
        itemTexts[37][1] = "用以修炼九阳神功";

        itemTexts[38][0] = "钥匙";
        itemTexts[38][1] = "救下朱元璋所得";

        itemTexts[39][0] = "信";
        itemTexts[39][1] = "岳飞的信";

        // Row 45 is the unequip entry of the equipment list; its empty description leaves the
        // second column blank.
        itemTexts[45][0] = "卸载装备";
        itemTexts[45][1] = "";

        // Monster rows start at 3 because addEnemy treats a slot id below 3 as empty.
        monsterStats[3][0] = 3;
        monsterStats[3][1] = 3;
        monsterStats[3][2] = 1;
        monsterStats[3][3] = 2;
        monsterStats[3][4] = 1;
        monsterStats[3][5] = 11;
        monsterStats[3][6] = 20;
        monsterStats[3][7] = 0;
        monsterStats[3][8] = 400;
        monsterStats[3][9] = 1;
        monsterStats[3][10] = 120;

        monsterStats[4][0] = 5;
        monsterStats[4][1] = 7;
        monsterStats[4][2] = 2;
        monsterStats[4][3] = 1;
        monsterStats[4][4] = 2;
        monsterStats[4][5] = 11;
        monsterStats[4][6] = 20;
        monsterStats[4][7] = 0;
        monsterStats[4][8] = 400;
        monsterStats[4][9] = 1;
        monsterStats[4][10] = 120;

        monsterStats[5][0] = 7;
        monsterStats[5][1] = 8;
        monsterStats[5][2] = 8;
        monsterStats[5][3] = 8;
        monsterStats[5][4] = 3;
        monsterStats[5][5] = 3;
        monsterStats[5][6] = 250;
        monsterStats[5][7] = 0;
        monsterStats[5][8] = 350;
        monsterStats[5][9] = 2;
        monsterStats[5][10] = 120;

        monsterStats[6][0] = 70;
        monsterStats[6][1] = 15;
        monsterStats[6][2] = 36;
        monsterStats[6][3] = 33;
        monsterStats[6][4] = 4;
        monsterStats[6][5] = 6;
        monsterStats[6][6] = 15;
        monsterStats[6][7] = 3;
        monsterStats[6][8] = 400;
        monsterStats[6][9] = 2;
        monsterStats[6][10] = 124;

        monsterStats[7][0] = 7;
        monsterStats[7][1] = 8;
        monsterStats[7][2] = 8;
        monsterStats[7][3] = 8;
        monsterStats[7][4] = 3;
        monsterStats[7][5] = 3;
        monsterStats[7][6] = 250;
        monsterStats[7][7] = 0;
        monsterStats[7][8] = 350;
        monsterStats[7][9] = 2;
        monsterStats[7][10] = 120;

        monsterStats[8][0] = 7;
        monsterStats[8][1] = 9;
        monsterStats[8][2] = 8;
        monsterStats[8][3] = 8;
        monsterStats[8][4] = 3;
        monsterStats[8][5] = 3;
        monsterStats[8][6] = 250;
        monsterStats[8][7] = 0;
        monsterStats[8][8] = 350;
        monsterStats[8][9] = 2;
        monsterStats[8][10] = 120;

        monsterStats[9][0] = 8;
        monsterStats[9][1] = 9;
        monsterStats[9][2] = 8;
        monsterStats[9][3] = 8;
        monsterStats[9][4] = 3;
        monsterStats[9][5] = 3;
        monsterStats[9][6] = 250;
        monsterStats[9][7] = 0;
        monsterStats[9][8] = 350;
        monsterStats[9][9] = 2;
        monsterStats[9][10] = 120;

        monsterStats[10][0] = 60;
        monsterStats[10][1] = 10;
        monsterStats[10][2] = 8;
        monsterStats[10][3] = 8;
        monsterStats[10][4] = 3;
        monsterStats[10][5] = 3;
        monsterStats[10][6] = 250;
        monsterStats[10][7] = 0;
        monsterStats[10][8] = 350;
        monsterStats[10][9] = 2;
        monsterStats[10][10] = 120;

        monsterStats[11][0] = 90;
        monsterStats[11][1] = 20;
        monsterStats[11][2] = 40;
        monsterStats[11][3] = 15;
        monsterStats[11][4] = 10;
        monsterStats[11][5] = 6;
        monsterStats[11][6] = 15;
        monsterStats[11][7] = 3;
        monsterStats[11][8] = 400;
        monsterStats[11][9] = 2;
        monsterStats[11][10] = 124;

        monsterStats[12][0] = 100;
        monsterStats[12][1] = 24;
        monsterStats[12][2] = 40;
        monsterStats[12][3] = 15;
        monsterStats[12][4] = 10;
        monsterStats[12][5] = 6;
        monsterStats[12][6] = 15;
        monsterStats[12][7] = 3;
        monsterStats[12][8] = 400;
        monsterStats[12][9] = 2;
        monsterStats[12][10] = 124;

        monsterStats[13][0] = 90;
        monsterStats[13][1] = 55;
        monsterStats[13][2] = 42;
        monsterStats[13][3] = 38;
        monsterStats[13][4] = 10;

        // Columns here are set out of order; column 5 ends as 10.
        monsterStats[13][7] = 3;
        monsterStats[13][8] = 400;
        monsterStats[13][5] = 10;
        monsterStats[13][6] = 15;
        monsterStats[13][9] = 4;
        monsterStats[13][10] = 100;

        monsterStats[14][0] = 100;
        monsterStats[14][1] = 66;
        monsterStats[14][2] = 50;
        monsterStats[14][3] = 45;
        monsterStats[14][4] = 11;
        monsterStats[14][5] = 18;
        monsterStats[14][6] = 20;
        monsterStats[14][7] = 2;
        monsterStats[14][8] = 400;
        monsterStats[14][9] = 5;
        monsterStats[14][10] = 100;

        monsterStats[15][0] = 120;
        monsterStats[15][1] = 78;
        monsterStats[15][2] = 55;
        monsterStats[15][3] = 48;
        monsterStats[15][4] = 12;
        monsterStats[15][5] = 18;

        monsterStats[15][7] = 38;
        monsterStats[15][8] = 500;
        // Column 5 is assigned twice in this row; the later 12 is the value kept.
        monsterStats[15][5] = 12;
        monsterStats[15][6] = 15;
        monsterStats[15][9] = 5;
        monsterStats[15][10] = 100;


        monsterStats[16][0] = 130;
        monsterStats[16][1] = 88;
        monsterStats[16][2] = 66;
        monsterStats[16][3] = 55;
        monsterStats[16][4] = 13;
        monsterStats[16][5] = 39;
        monsterStats[16][6] = 250;
        monsterStats[16][7] = 4;
        monsterStats[16][8] = 300;
        monsterStats[16][9] = 6;
        monsterStats[16][10] = 100;

        monsterStats[17][0] = 150;
        monsterStats[17][1] = 98;
        monsterStats[17][2] = 72;
        monsterStats[17][3] = 58;
        monsterStats[17][4] = 14;
        monsterStats[17][5] = 3;
        monsterStats[17][6] = 300;
        monsterStats[17][7] = 5;
        monsterStats[17][8] = 400;
        monsterStats[17][9] = 6;
        monsterStats[17][10] = 100;

        monsterStats[18][0] = 180;
        monsterStats[18][1] = 106;
        monsterStats[18][2] = 76;
        monsterStats[18][3] = 62;
        monsterStats[18][4] = 15;
        monsterStats[18][5] = 3;
        monsterStats[18][6] = 350;
        monsterStats[18][7] = 11;
        monsterStats[18][8] = 15;
        monsterStats[18][9] = 7;
        monsterStats[18][10] = 100;


        monsterStats[19][0] = 200;
        monsterStats[19][1] = 110;
        monsterStats[19][2] = 80;
        monsterStats[19][3] = 70;
        monsterStats[19][4] = 16;
        monsterStats[19][5] = 3;
        monsterStats[19][6] = 400;
        monsterStats[19][7] = 4;
        monsterStats[19][8] = 400;
        monsterStats[19][9] = 7;
        monsterStats[19][10] = 100;

        monsterStats[20][0] = 210;
        monsterStats[20][1] = 135;
        monsterStats[20][2] = 95;
        monsterStats[20][3] = 79;
        monsterStats[20][4] = 17;
        monsterStats[20][5] = 24;
        monsterStats[20][6] = 30;
        monsterStats[20][7] = 3;
        monsterStats[20][8] = 400;
        monsterStats[20][9] = 8;
        monsterStats[20][10] = 100;

        monsterStats[21][0] = 220;
        monsterStats[21][1] = 155;
        monsterStats[21][2] = 108;
        monsterStats[21][3] = 89;
        monsterStats[21][4] = 18;
        monsterStats[21][5] = 3;
        monsterStats[21][6] = 400;
        monsterStats[21][7] = 5;
        monsterStats[21][8] = 200;
        monsterStats[21][9] = 10;
        monsterStats[21][10] = 100;

        monsterStats[22][0] = 250;
        monsterStats[22][1] = 188;
        monsterStats[22][2] = 138;
        monsterStats[22][3] = 100;
        monsterStats[22][4] = 20;
        monsterStats[22][5] = 23;
        monsterStats[22][6] = 40;
        monsterStats[22][7] = 3;
        monsterStats[22][8] = 300;
        monsterStats[22][9] = 12;
        monsterStats[22][10] = 100;

        monsterStats[23][0] = 1500;
        monsterStats[23][1] = 220;
        monsterStats[23][2] = 150;
        monsterStats[23][3] = 120;
        monsterStats[23][4] = 30;
        monsterStats[23][5] = 3;
        monsterStats[23][6] = 100;
        monsterStats[23][7] = 5;
        monsterStats[23][8] = 800;
        monsterStats[23][9] = 10;
        monsterStats[23][10] = 100;

        // Row 24 has both drop chances at 0, so rollChance never grants its drops.
        monsterStats[24][0] = 9999;
        monsterStats[24][1] = 350;
        monsterStats[24][2] = 200;
        monsterStats[24][3] = 130;
        monsterStats[24][4] = 1000;
        monsterStats[24][5] = 0;
        monsterStats[24][6] = 0;
        monsterStats[24][7] = 0;
        monsterStats[24][8] = 0;
        monsterStats[24][9] = 15;
        monsterStats[24][10] = 100;

        expTable[0] = 16;

        // Each level's experience step grows by a fifth of the previous step
        expStep = expTable[0];
        for (levelIndex = 1; levelIndex < 50; ++levelIndex) {
            // The step grows by a fifth with integer division. For example, 16 becomes 16 + 32 /
            // 10 = 19, so expTable[1] = 35; then 19 + 38 / 10 = 22 gives expTable[2] = 57.
            expStep += (expStep << 1) / 10;
            expTable[levelIndex] = expTable[levelIndex - 1] + expStep;
        }

        // Starting at screen 0 runs the splash loader first.
        mode2 = 0;
        subState = 0;

        while (ready) {
            try {
                // The callback runs on this thread, outside paint. A true result stores mode 4 and
                // opens the story; false returns to the main menu selector.
                if (exitRequested) {
                    boolean rtn = gameData.handleCommand(MainMIDlet.instance , GameCanvas.instance, 4, "关卡激活", 0);
                    if(rtn) {
                        System.out.println("计费成功");
                        exitRequested = false;
                        mode2 = 1;
                        subState=8;
                        mode = 4;
                        saveRole();
                    } else {
                        System.out.println("计费失败");
                        exitRequested = false;
                        mode2 = 1;
                        subState = 0;
                    }
                }
                this.repaint();
                this.serviceRepaints();
                this.frameDelayMs = 139L - (System.currentTimeMillis() - this.lastFrameTime);
                if (this.frameDelayMs <= 0L) {
                    this.frameDelayMs = 20L;
                }
                // Each frame sleeps a fixed 50 ms after painting.
                Thread.sleep(50L);
                this.lastFrameTime = System.currentTimeMillis();

            } catch (Exception e) {
                // An exception in one frame is printed, and the loop goes on with the next frame.
                e.printStackTrace();
            }
        }
        // After ready drops, the MIDlet is destroyed through its static instance, when that is
        // set.
        if(MainMIDlet.instance!=null){
            MainMIDlet.instance.destroyApp(true);
        }
    }

    protected final void hideNotify() {
        // hideCount counts hide events. Only the first hide saves the music state, so later hides
        // keep that first saved value.
        ++this.hideCount;
        if (this.hideCount < 2) {
            this.musicPaused = musicOn;
        }
        this.stopMusic();
        // Paint draws the resume prompt while paused, and the next key in keyPressed restores
        // musicOn from musicPaused.
        this.paused = true;

        this.keyCode = 8888;
    }

    protected final void showNotify() {
    }

    /**
     * Sound choice before the intro. Left soft turns music on and starts it, right soft leaves it
     * off, and either key goes to the intro (screen 99) with menuState reset.
     */
    private void drawSoundMenu(Graphics gr) {
        switch (subState) {
        case 0:
            gr.setClip(0, 0, screenWidth, screenHeight);
            gr.setColor(0x00ffffff);
            gr.fillRect(0, 0, screenWidth, screenHeight);

            // All four images load together, and the load is retried only while soundBackImage is
            // still null.
            if (soundBackImage == null) {
                try {
                    soundBackImage = Image.createImage("/back.png");
                    cancelImage = Image.createImage("/can.png");
                    yesImage = Image.createImage("/yes.png");
                    noImage = Image.createImage("/no.png");
                } catch (Exception e) {
                }
            }
            gr.drawImage(soundBackImage, 0, 0, Graphics.LEFT | Graphics.TOP);
            gr.drawImage(cancelImage, 3, 95, Graphics.LEFT | Graphics.TOP);
            gr.drawImage(yesImage, 3, 187, Graphics.LEFT | Graphics.TOP);
            gr.drawImage(noImage, 144, 187, Graphics.LEFT | Graphics.TOP);

            // The intro that follows starts again from its first frame, however far it ran before.
            introFrame = titleSlide = layer1Slide = layer2Slide = layer3Slide = layer4Slide = 0;
            banner1Slide = banner2Slide = banner3Slide = banner4Slide = 0;
            banner1StartFrame = banner2StartFrame = banner3StartFrame = banner4StartFrame = 9999;
            switch (keyCode) {
            case KEY_SOFT2:
                System.out.println(musicOn);
                if (musicOn) {
                    toggleMusic();
                }
                musicOn = false;
                mode2 = 99;
                subState = 0;
                menuState = 0;
                keyCode = 8888;
                break;

            case -6:
                System.out.println(musicOn);
                musicOn = true;
                resumeMusic();
                mode2 = 99;
                subState = 0;
                menuState = 0;
                keyCode = 8888;
                break;

            }
            break;
        }
    }

    private void loadImages(Graphics gr) {
        switch (subState++) {

        case 0:
            try {
                // 显示Logo
                gr.setClip(0, 0, screenWidth, screenHeight);
                gr.setColor(0x00ffffff);
                gr.fillRect(0, 0, screenWidth, screenHeight);
                logoImage = Image.createImage("/logo1.png");
                gr.drawImage(
                        logoImage,
                        (screenWidth - logoImage.getWidth()) >> 1,
                        (screenHeight - logoImage.getHeight()) >> 1,
                        Graphics.TOP | Graphics.LEFT);
                startTime = System.currentTimeMillis();
            } catch (Exception e) {
            }
            break;

        case 1:
            try {
                roleImage = Image.createImage("/role.png");
                npcImage = Image.createImage("/NPC.png");

                // Slot 0 stays empty and slots 1 to 18 come from /1.png to /18.png, so faceImages
                // needs at least 19 entries.
                faceImages[0] = null;
                for (col = 1; col < 19; col++) {
                    faceImages[col] = Image.createImage("/" + col + ".png");
                }
                highlightImage = Image.createImage("/sword.png");
                speakImage = Image.createImage("/speak.png");
                try {
                    if (1500 - (System.currentTimeMillis() - startTime) > 0) {
                        Thread.sleep(1500 - (System.currentTimeMillis() - startTime));
                    }
                } catch (Exception e) {
                }
                gr.setColor(0x00ffffff);
                gr.fillRect(0, 0, screenWidth, screenHeight);
                gr.drawImage(
                        logoImage,
                        (screenWidth - logoImage.getWidth()) >> 1,
                        (screenHeight - logoImage.getHeight()) >> 1,
                        Graphics.TOP | Graphics.LEFT);
                startTime = System.currentTimeMillis();
                System.gc();
            } catch (Exception e) {
            }
            break;

        case 2:
            try {
                logoImage = null;
                System.gc();
                menuBackImage = Image.createImage("/menu_back.png");
                frameImage = Image.createImage("/menu_lock.png");
                formImage = Image.createImage("/form.png");
                cursorImage = Image.createImage("/ff.png");
                barImage = Image.createImage("/bar.png");
                digitsImage = Image.createImage("/numx.png");
                headImage = Image.createImage("/head1.png");
                mpBarImage = Image.createImage("/mp.png");
                hpBarImage = Image.createImage("/hp.png");
                Image.createImage("/menu_select.png");
                magicImage1 = Image.createImage("/m2.png");
                arrowImage = Image.createImage("/m2.png");
                magicImage3 = Image.createImage("/m3.png");
                magicResultImage = Image.createImage("/magicResult.png");

                // battleImages needs at least 6 entries, filled from /f0.png to /f5.png.
                for (loopIndex = 0; loopIndex < 6; loopIndex++) {
                    battleImages[loopIndex] = Image.createImage("/f" + loopIndex + ".png");

                }
                System.gc();

                mode2 = 4;
                subState = 0;
                if (1500 - (System.currentTimeMillis() - startTime) > 0) {
                    Thread.sleep(1500 - (System.currentTimeMillis() - startTime));
                }
            } catch (Exception e1) {
                System.out.println("xxxxx");
            }
            break;
        }

    }

    private void drawMainMenu(Graphics gr) {
        switch (subState) {
        case 0:
            gr.setClip(0, 0, screenWidth, screenHeight);
            gr.setColor(0x00ffffff);
            gr.fillRect(0, 0, screenWidth, screenHeight);

            if (menuImage == null) {
                try {
                    menuImage = Image.createImage("/menu.png");
                } catch (Exception e) {
                }
            }
            gr.drawImage(menuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            // current item
            gr.setColor(0x000000ff);
            gr.drawString(new StringBuffer().append("<<").append(menuItems[menuState]).append(">>")
                    .toString(), screenWidth >> 1, screenHeight - 30, Graphics.HCENTER
                    | Graphics.TOP);
            gr.setClip(0, 0, screenWidth, screenHeight);

            switch (keyCode) {
            // previous item
            case -3:
                if (menuState > 0)
                    menuState--;
                else
                    menuState = (byte) (menuItems.length - 1);
                keyCode = 8888;
                break;
            case -4:
                if (menuState < menuItems.length - 1) {
                    menuState++;
                } else {
                    menuState = 0;
                }
                keyCode = 8888;
                break;

            case -6:
            case Canvas.KEY_NUM5:
                if (menuState == 5) {
                    toggleMusic();
                }
                subState = (byte) (menuState + 1);
                keyCode = 8888;
                break;
            }
            break;

        case 1:
            try {
                RecordStore store;
                if ((store = RecordStore.openRecordStore("XJQX", true)).getNumRecords() > 0) {
                    ByteArrayInputStream stream = new ByteArrayInputStream(store.getRecord(1));
                    DataInputStream in = new DataInputStream(stream);
                    mode = in.readInt();
                    in.close();
                    stream.close();
                }
                store.closeRecordStore();
            } catch (Exception e) {
                System.out.println("Can't load Role RMS");
            }
            if (mode == 4) {
                mode2 = 1;
                subState = 8; // 开场故事
            } else {
                exitRequested = true; // 结束游戏
            }
            break;

        case 2:
            if (loadGame() == 0)
                subState = 0;
            break;

        case 3:
            if (drawTextPage(gr, helpText) != 0) {
                backImage = null;
                subState = 0;
            }
            break;

        case 4:
            subState = 0;
            keyCode = 888;
            break;

        case 5:
            if (drawTextPage(gr, aboutText) != 0) {
                backImage = null;
                subState = 0;
            }
            break;
        case 6:
            try {
                midiPlayer.stop();
            } catch (Exception e) {}
            gameData.onResume(MainMIDlet.instance);
            break;
        case 7:

            gameData.onStart(MainMIDlet.instance);
            break;
        case 8: // Story screen at game start
            if (drawTextPage(gr, storyText) != 0) {
                backImage = null;
                initTables();
                playerX = 6;
                playerY = 8;
                loadMap(1);
                facing = 1;
            }
            break;
        }
    }

    private byte drawTextPage(Graphics gr, String text) {
        gr.setClip(0, 0, screenWidth, screenHeight);
        gr.setColor(0, 0, 0);
        gr.fillRect(0, 0, screenWidth, screenHeight);
        // --- Draw story background image --- //
        loadBackImage();
        gr.drawImage(backImage, 0, 0, Graphics.LEFT | Graphics.TOP);

        System.out.println();

        // --- Draw text page and handle navigation --- //
        gr.setClip(0, 0, screenWidth, screenHeight);
        gr.setColor(0xffffff);

        int linesPerPage = (screenHeight / lineHeight) - 2;

        int lines = 0;
        int column = 0;
        int pos;

        // --- Find the character index where the current page (pageIndex) starts --- //
        for (pos = 0; pos < text.length() && lines / linesPerPage < pageIndex; pos++) {
            if (text.charAt(pos) == '&') {
                column = 0;
            }
            // A line breaks after 9 characters or at a newline
            if (++column >= 9 || text.charAt(pos) == '\n') {
                lines++;
                column = 0;
            }
        }

        if (pos < text.length()) {
            drawWrappedText(gr, text, 12, 12, pos, linesPerPage, 9);
        } else {
            pageIndex--;
        }

        // Handle user input for navigation
        switch (keyCode) {
        case KEY_SOFT2:
            keyCode = 8888;
            pageIndex = 0;
            return 1; // Signal that the page viewing is done
        case -6:
        case -5:
        case -2:
            if ((subState == 3) || (subState == 5)) {
                break;
            }
            if (pos < text.length()) {
                pageIndex++; // Move to next page
            }
            if (pageIndex > 1) {
                pageIndex = 0;
            }
            break;
        case -1:
            if (pageIndex > 0) {
                pageIndex--;
            }
            break;
        }

        keyCode = 8888; // Consume the key code after processing

        // Draw soft keys based on the context of the text being displayed
        if (text == storyText) // story uses "Jump"
        {
            drawSoftKeys(gr, "翻页", "跳过");
        } else if ((subState != 3) && (subState != 5))
        {
            drawSoftKeys(gr, "翻页", "返回");
        } else {
            drawSoftKeys(gr, "", "返回");
        }
        return 0; // Signal that page viewing is not done yet
    }

    private void drawSoftKeys(Graphics gr, String leftAction, String rightAction) {
        gr.setColor(0, 0, 0);

        if ((leftAction.length() != 0) && (rightAction.length() != 0)) {
            drawOutlinedText(gr, leftAction, 3, screenHeight - lineHeight,
                    0x00ffea70, 0x009e552e, 0);
        }
        drawOutlinedText(gr, rightAction, 144, screenHeight - lineHeight,
                0x00ffea70, 0x009e552e, 0);
    }

    private void drawSettings(Graphics gr) {
        gr.setClip(0, 0, screenWidth, screenHeight);

        gr.setColor(0);
        gr.fillRect(0, 0, screenWidth, screenHeight);

        loadBackImage();
        gr.drawImage(backImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        for (loopIndex = 0; loopIndex < optionLabels.length; loopIndex++) {
            gr.setColor(0x00ffffff);
            if (loopIndex == settingIndex) {
                gr.setColor(0x00ff0000);
            }
            if (loopIndex == 4) {
                gr.drawString(
                        new StringBuffer().append(optionLabels[loopIndex]).append(
                                (musicOn ? ":开" : ":关")).toString(), screenWidth >> 1,
                        18 + (loopIndex * lineHeight) + 15, Graphics.HCENTER
                                | Graphics.TOP);
            } else {
                gr.drawString(optionLabels[loopIndex], screenWidth >> 1, 18
                        + (loopIndex * lineHeight) + 15, Graphics.HCENTER
                        | Graphics.TOP);
            }

        }
        // The save notice stays up for 3 frames after a successful save, counted by savedNoticeFrames,
        // and then the flag clears.
        if ((savedNotice == true) && (savedNoticeFrames < 3)) {
            gr.setColor(0x00ffffff);
            gr.drawString("保存成功", screenWidth >> 1, 163, Graphics.HCENTER
                    | Graphics.TOP);
            savedNoticeFrames++;
        } else {

            savedNotice = false;
            savedNoticeFrames = 0;
        }

        switch (keyCode) {
        case KEY_SOFT2:
            backImage = null;
            subState = 0;
            break;
        case -6:
        case Canvas.KEY_NUM5:
            switch (settingIndex) {
            case 0:
                subState = 0;
                break;
            case 1:
                if (saveGame()) {
                    savedNotice = true;
                }
                break;
            case 2:
                loadGame();
                break;
            case 3:
                subState = 5;
                break;
            case 4:

                toggleMusic();
                break;
            case 5:

                releaseResources();
                mode2 = 1;
                subState = 0;
                break;
            }
            break;
        case -2:
            settingIndex = (byte) ((settingIndex + 1) % optionLabels.length);
            break;
        case -1:
            settingIndex = (byte) ((settingIndex == 0) ? (optionLabels.length - 1)
                    : (settingIndex - 1));
            break;
        }
        keyCode = 8888;
        drawSoftKeys(gr, "确定", "返回");
    }

    private void drawMap(Graphics gr) {

        // --- Draw map background layer --- //

        final int tileSize = 16;
        drawX = (byte) (-offsetX - tileSize);
        drawY = (byte) (-offsetY - tileSize);

        originX = drawX;
        originY = drawY;

        // --- Draw base map --- //
        viewTileX = (short) cameraX;
        viewTileY = (short) cameraY;

        viewEndX = (short) (viewTileX + tileColumns + 2);
        viewEndY = (short) (viewTileY + tileRows + 2);

        // When scrollMode returns 0, the horizontal scroll offset is dropped and the grid is
        // pinned at -16; a return of 2 does the same vertically. The player sprite below adds the
        // offset only in those same cases.
        if (scrollMode() == 0) {
            originX = -tileSize;
        }
        if (scrollMode() == 2) {
            originY = -tileSize;
        }

        drawX = originX;
        drawY = originY;

        for (offsetY2 = viewTileY; offsetY2 < viewEndY; offsetY2++) {
            for (offsetX2 = viewTileX; offsetX2 < viewEndX; offsetX2++) {
                gr.setClip(drawX, drawY, tileSize, tileSize);

                if ((offsetX2 < 0) || (offsetY2 < 0) || (offsetX2 >= mapWidth)
                        || (offsetY2 >= mapHeight)) {
                    gr.setColor(0);
                    gr.fillRect(drawX, drawY, tileSize, tileSize);
                } else {

                    // A tile index is decoded against a sheet sheetColumns cells wide. With sheetColumns 8
                    // and index 19, row 2 and frame 3 shift the sheet by (-48, -32), so the 16x16
                    // clip shows only that cell.
                    tileRow = tileMap[offsetX2][offsetY2] / sheetColumns;
                    tileFrame = tileMap[offsetX2][offsetY2] - (tileRow * sheetColumns);

                    if (tileMap[offsetX2][offsetY2] >= 0) {
                        gr.drawImage(mapImage, drawX - (tileFrame << 4), drawY
                                - (tileRow << 4), Graphics.LEFT | Graphics.TOP);
                    } else {
                        gr.setColor(0);
                        gr.fillRect(drawX, drawY, tileSize, tileSize);
                    }
                    // Overlay tiles drawn below the player
                    if ((overlayMap[offsetX2][offsetY2] >= 0)
                            && (blockMap[offsetX2][offsetY2] != 2)) {

                        tileRow = overlayMap[offsetX2][offsetY2] / sheetColumns;
                        tileFrame = overlayMap[offsetX2][offsetY2] - (tileRow * sheetColumns);
                        gr.drawImage(npcImage, drawX - (tileFrame << 4), drawY
                                - (tileRow << 4), Graphics.LEFT | Graphics.TOP);
                    }

                }
                drawX += tileSize;
            }
            drawX = originX;
            drawY += tileSize;
        }

        // --- Draw player sprite --- //

        roleDrawX = (((playerX - viewTileX) - 1) << 4);
        roleDrawY = (((playerY - viewTileY) - 1) << 4) - 11;

        if (scrollMode() == 0) {
            roleDrawX += offsetX;
        }
        if (scrollMode() == 2) {
            roleDrawY += offsetY;
        }

        gr.setClip(roleDrawX, roleDrawY, 19, 34);

        // The role sheet has 3 frames of 19 px per facing direction, so facing 3 starts at 114
        // px.
        roleOffset = ((facing - 1) * 19) * 3;

        switch (walkState) {
        case 1:
            gr.drawImage(roleImage, roleDrawX - roleOffset, roleDrawY, Graphics.LEFT
                    | Graphics.TOP);
            break;
        case 2:
            // Walking cycles standing, second and third frames, with the standing frame at
            // stepFrame 0 and 2. A walkState other than 1 or 2 draws no sprite.
            switch (stepFrame) {
            case 0:
                gr.drawImage(roleImage, roleDrawX - roleOffset, roleDrawY, Graphics.LEFT
                        | Graphics.TOP);
                break;
            case 1:
                gr.drawImage(roleImage, roleDrawX - roleOffset - 19, roleDrawY,
                        Graphics.LEFT | Graphics.TOP);
                break;
            case 2:
                gr.drawImage(roleImage, roleDrawX - roleOffset, roleDrawY, Graphics.LEFT
                        | Graphics.TOP);
                break;
            case 3:
                gr.drawImage(roleImage, roleDrawX - roleOffset - (19 << 1), roleDrawY,
                        Graphics.LEFT | Graphics.TOP);
                break;
            }
            break;
        }

        // --- Draw overlay tiles above the player --- //

        drawX = originX;
        drawY = originY;

        for (offsetY2 = viewTileY; offsetY2 < viewEndY; offsetY2++) {
            for (offsetX2 = viewTileX; offsetX2 < viewEndX; offsetX2++) {
                if ((offsetX2 < 0) || (offsetY2 < 0) || (offsetX2 >= mapWidth)
                        || (offsetY2 >= mapHeight)) {
                    drawX += tileSize;
                } else {
                    gr.setClip(drawX, drawY, tileSize, tileSize);

                    if ((overlayMap[offsetX2][offsetY2] >= 0)
                            && (blockMap[offsetX2][offsetY2] == 2)) {

                        // This pass decodes with a fixed 8 cells per sheet row, not with sheetColumns.
                        tileRow = overlayMap[offsetX2][offsetY2] >> 3;
                        tileFrame = overlayMap[offsetX2][offsetY2] - (tileRow << 3);
                        gr.drawImage(npcImage, drawX - (tileFrame << 4), drawY
                                - (tileRow << 4), Graphics.LEFT | Graphics.TOP);
                    }

                    drawX += tileSize;
                }
            }
            drawX = originX;
            drawY += tileSize;
        }
    }

    private void switchHero() {
        switch (keyCode) {

        case -3:
            // Left cycles 0, 2, 1 and right cycles 0, 1, 2, skipping heroes whose heroStats[n][0] is
            // not 1. Unit 0 is always selectable.
            switch (currentHero) {
            case 0:
                if (heroStats[2][0] == 1) {
                    currentHero = 2;
                } else if (heroStats[1][0] == 1) {
                    currentHero = 1;
                }
                break;
            case 1:
                currentHero = 0;
                break;
            case 2:
                if (heroStats[1][0] == 1) {
                    currentHero = 1;
                } else {
                    currentHero = 0;
                }
                break;

            }
            break;

        case -4:
            switch (currentHero) {
            case 0:
                if (heroStats[1][0] == 1) {
                    currentHero = 1;
                } else if (heroStats[2][0] == 1) {
                    currentHero = 2;
                }
                break;
            case 1:

                if (heroStats[2][0] == 1) {
                    currentHero = 2;
                } else {
                    currentHero = 0;
                }
                break;
            case 2:

                currentHero = 0;
                break;

            }
            break;
        }

    }


    private void drawStatusScreen(Graphics graphics) {

        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        this.loadBackImage();
        
        
        graphics.drawImage(this.backImage, 0, 0, 20);
        
        col = 0;
        while (col < 3) {
            drawSlotBox(graphics, 11, 24 + 35 * col + 30, 47, 26, 4803878,
                    col != this.statusCursor);
            drawSlotBox(graphics, 12, 25 + 35 * col + 30, 45, 24, 4803878,
                    col != this.statusCursor);
            drawSlotBox(graphics, 14, 27 + 35 * col + 30, 41, 20, 4803878,
                    col != this.statusCursor);
            col++;
        }
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        
        switch (this.currentHero) {
        case 0:
            graphics.drawImage(this.headImage, 30, 5, 20);
            break;
        case 1:
            graphics.drawImage(this.faceImages[3], 14, 9, 20);
            break;
        case 2:
            graphics.drawImage(this.faceImages[3], -16, 9, 20);
            break;
        }
        graphics
                .setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.setColor(16777215);
        graphics.drawString(this.charNames[this.currentHero], 79, 8, 20);
        
        graphics.drawString("等级", 68, 53, 20);
        graphics.drawString("经验", 68, 71, 20);
        
        graphics.drawString("攻击", 68, 89, 20);
        graphics.drawString("防御", 68, 107, 20);
        graphics.drawString("敏捷", 68, 125, 20);
        graphics.drawString("武术", 68, 143, 20);
        
        graphics.drawString(
                String.valueOf(this.heroStats[this.currentHero][1]), 132, 53,
                24);
        graphics.drawString(String.valueOf(this.heroExp[this.currentHero]),
                132, 71, 24);
        
        graphics.drawString(
                String.valueOf(this.heroStats[this.currentHero][6]), 132, 89,
                24);
        graphics.drawString(
                String.valueOf(this.heroStats[this.currentHero][7]), 132, 107,
                24);
        graphics.drawString(
                String.valueOf(this.heroStats[this.currentHero][8]), 132, 125,
                24);
        graphics.drawString(
                String.valueOf(this.heroStats[this.currentHero][9]), 132, 143,
                24);
        
        graphics.setColor(16187334);
        
        graphics.drawString("装备", 22, 60, 20);
        graphics.drawString("物品", 22, 95, 20);
        graphics.drawString("武功", 22, 130, 20);
        this.drawSoftKeys(graphics, "确定", "返回");
        
        switch (this.keyCode) {
        case KEY_SOFT2:
            this.subState = 0;
            this.backImage = null;
            break;
        case -6:
        case KEY_NUM5:
            // statusCursor holds the menu cursor: 0 equip, 1 items, 2 skills. Up and down wrap at
            // both ends, and confirm picks next state 2, 3 or 5.
            switch (this.statusCursor) {
            case 0:
                this.menuPage = 2;
                break;
            case 1:
                this.menuPage = 3;
                break;
            case 2:
                this.menuPage = 5;
                break;
            }
            break;
        case -1:
            switch (this.statusCursor) {
            case 0:
                this.statusCursor = 2;
                break;
            case 1:
                this.statusCursor = 0;
                break;
            case 2:
                this.statusCursor = 1;
                break;
            }
            break;
        case -2:
            switch (this.statusCursor) {
            case 0:
                this.statusCursor = 1;
                break;
            case 1:
                this.statusCursor = 2;
                break;
            case 2:
                this.statusCursor = 0;
                break;
            }
            break;
        }
        this.keyCode = 8888;
    }
    
    /**
     * With actionMode 0, equipSlot picks a slot; with actionMode 1, the owned equipment list is
     * scrolled by equipScroll, with equipRow as the highlighted row.
     */
    private void drawEquipScreen(Graphics graphics) {

        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        this.loadBackImage();

        graphics.drawImage(this.backImage, 0, 0, 20);
        

        this.drawSoftKeys(graphics, "确定", "返回");
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        
        switch (this.currentHero) {
        case 0:
            graphics.drawImage(this.headImage, 30, 5, 20);
            break;
        case 1:
            graphics.drawImage(this.faceImages[3], 14, 9, 20);
            break;
        case 2:
            graphics.drawImage(this.faceImages[3], -16, 9, 20);
            break;
        }
        
        graphics
                .setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.setColor(16777215);
        graphics.drawString(this.charNames[this.currentHero], 79, 13, 20);
        
        loopIndex = 0;
        while (loopIndex < 3) {
            graphics.setColor(16777215);
            if (loopIndex == this.equipSlot) {
                graphics.setColor(16711680);
            }
            graphics.drawString(this.bodyPartNames[loopIndex], 26,
                    55 + 18 * loopIndex - 8, 20);
            
            this.activeUnit = this.heroStats[this.currentHero][20 + loopIndex];
            
            if (this.activeUnit <= 0) {
                graphics.drawString("无", 45, 55 + this.lineHeight * loopIndex
                        - 8, 20);
            } else {
                graphics.drawString(this.itemTexts[this.activeUnit][0], 45,
                        55 + this.lineHeight * loopIndex - 8, 20);
                
                graphics.drawString(this.itemTexts[this.activeUnit][1], 100,
                        55 + this.lineHeight * loopIndex - 8, 20);
            }
            loopIndex++;
        }
        
        int y = 108;
        loopIndex = 0;
        while (loopIndex < 4) {
            graphics.setColor(16777215);
            
            this.activeUnit = this.findNthItem(this.equipScroll + loopIndex, 12,
                    45);
            
            if (this.activeUnit < 0) {
                break;
            }
            if (this.activeUnit > 34) {
                this.activeUnit = 45;
            }
            if (loopIndex == this.equipRow && this.actionMode == 1) {
                graphics.setColor(16711680);
            }
            
            graphics.drawString(this.itemTexts[this.activeUnit][0], 24, y, 20);

            graphics.drawString(this.itemTexts[this.activeUnit][1], 79, y, 20);

            if (this.activeUnit == 45) {
                break;
            }
            graphics.drawString(
                    String.valueOf(itemStats[this.activeUnit][0]), 159, y + 1,
                    24);
            
            loopIndex++;
            y += 18;
        }
        
        switch (this.keyCode) {
        case KEY_SOFT2:
            if (this.mode2 == 2) {
                this.menuPage = 1;
            } else {
                this.subState = 1;
            }
            this.equipSlot = 0;
            this.actionMode = 0;
            this.equipScroll = 0;
            this.equipRow = 0;
            break;
        case -6:
        case KEY_NUM5:
            switch (this.actionMode) {
            case 0:
                this.actionMode = 1;
                break;
            case 1:
                String msg = this.charNames[this.currentHero];
                this.activeUnit = this.heroStats[this.currentHero][20
                        + this.equipSlot];
                
                this.candidateCount = this.findNthItem(
                        this.equipScroll + this.equipRow, 12, 34);
                
                if (this.candidateCount < 0) {
                    this.candidateCount = 45;
                }
                if (((this.currentHero == 1) && (this.candidateCount == 12))
                        || ((this.currentHero == 2) && (this.candidateCount == 12))
                        || (((this.currentHero == 1) || (this.currentHero == 2))
                                && (this.candidateCount >= 28))) {
                    if (this.candidateCount != 45) {
                        msg = msg + "不能装备"
                                + this.itemTexts[this.candidateCount][0];
                        this.candidateCount = -1;
                        this.activeUnit = -1;
                    }
                } else {
                    // the item does not fit the chosen slot
                    if ((((this.candidateCount < 19) || (this.candidateCount > 23))
                            && (this.candidateCount != 29)
                            && (this.candidateCount != 32)
                            && (this.candidateCount != 33)
                            || (this.equipSlot != 0))
                            && (((this.candidateCount < 12) || (this.candidateCount > 18))
                                    && (this.candidateCount != 28)
                                    && (this.candidateCount != 31)
                                    || (this.equipSlot != 1))
                            && (((this.candidateCount < 24) || (this.candidateCount > 27))
                                    && (this.candidateCount != 30)
                                    && (this.candidateCount != 34)
                                    || (this.equipSlot != 2))
                            && (this.candidateCount != 45)) {
                        msg = this.itemTexts[this.candidateCount][0]
                                + "不能装在此位置！";
                        this.candidateCount = -1;
                        this.activeUnit = -1;
                    }
                    
                }
                
                if (this.activeUnit >= 12) {
                    applyItemBonus((byte) this.currentHero,
                            (byte) this.heroStats[this.currentHero][20
                                    + this.equipSlot], (byte) -1);

                    itemStats[this.heroStats[this.currentHero][20
                            + this.equipSlot]][0]++;

                    msg = msg
                            + "卸下"
                            + this.itemTexts[this.heroStats[this.currentHero][20
                                    + this.equipSlot]][0] + "\n";

                    this.heroStats[this.currentHero][20 + this.equipSlot] = 0;
                }
                
                if ((this.candidateCount >= 12) && (this.candidateCount != 45)) {
                    applyItemBonus((byte) this.currentHero,
                            (byte) this.candidateCount, (byte) 1);
                    
                    itemStats[this.candidateCount][0]--;
                    this.heroStats[this.currentHero][20 + this.equipSlot] = (short) this.candidateCount;
                    
                    msg = msg + "装备上" + this.itemTexts[this.candidateCount][0];
                }
                
                if ((this.activeUnit <= 0) && (this.candidateCount == 45)) {
                    msg = "";
                }
                
                if (msg.length() > 2) {
                    addMessage(msg, -1);
                }
                
                this.equipSlot = 0;
                this.actionMode = 0;
                this.equipScroll = 0;
                this.equipRow = 0;
            }
            break;
        case -3:
        case -4:
            switchHero();
            break;
        case -1:
            switch (this.actionMode) {
            case 0:
                if (this.equipSlot > 0) {
                    this.equipSlot = (byte) (this.equipSlot - 1);
                }
                break;
            case 1:
                if ((this.equipRow > 0)) {
                    this.equipRow = (byte) (this.equipRow - 1);
                } else {
                    if (this.findNthItem(this.equipScroll - 1, 12, 34) >= 0) {
                        this.equipScroll = (byte) (this.equipScroll - 1);
                    }
                }
                break;
            }
            break;
        case -2:
            switch (this.actionMode) {
            case 0:
                if (this.equipSlot < 2) {
                    this.equipSlot = (byte) (this.equipSlot + 1);
                }
                break;
            case 1:
                // The highlight stays on rows 0 and 1. Moving further scrolls equipScroll, but only
                // while findNthItem still finds an entry there.
                if ((this.equipRow < 1)
                        && (this.findNthItem(this.equipScroll + this.equipRow + 1,
                                12, 34) >= 0)) {
                    this.equipRow = (byte) (this.equipRow + 1);
                } else {
                    if (this.findNthItem(this.equipScroll + this.equipRow, 12, 34) >= 0) {
                        this.equipScroll = (byte) (this.equipScroll + 1);
                    }
                }
                break;
            }
            break;
        }
        this.keyCode = 8888;
    }
    
    private void applyItemBonus(byte unit, byte item, byte sign) {
        if ((item >= 12) && (item <= 18)) {
            this.heroStats[unit][6] = (short) (this.heroStats[unit][6] + itemStats[item][1]
                    * sign);
        }
        if ((item >= 19) && (item <= 23)) {
            this.heroStats[unit][7] = (short) (this.heroStats[unit][7] + itemStats[item][1]
                    * sign);
        }
        if ((item >= 24) && (item <= 27)) {
            this.heroStats[unit][8] = (short) (this.heroStats[unit][8] + itemStats[item][1]
                    * sign);
        }
        this.bonusStat = -1;
        switch (item) {
        case 13:
        case 14:
        case 15:
        case 22:
        case 26:
            this.bonusStat = 9;
            break;
        case 16:
        case 17:
        case 18:
        case 23:
            this.bonusStat = 8;
            break;
        case 25:
            this.bonusStat = 7;
            break;
        case 28:
        case 29:
        case 30:
        case 31:
            this.heroStats[unit][(6 + item - 28)] = (short) (this.heroStats[unit][(6 + item - 28)] + itemStats[item][1]
                    * itemStats[46 + item - 28][1] * sign);
            
            break;
        case 32:
            this.heroStats[unit][4] = (short) (this.heroStats[unit][4] + itemStats[item][1]
                    * itemStats[46 + item - 28][1] * sign);
            
            break;
        }
        
        if (this.bonusStat >= 0) {
            this.heroStats[unit][this.bonusStat] = (short) (this.heroStats[unit][this.bonusStat] + (itemStats[item][1] / 2 + 1)
                    * sign);
        }
    }

    private void drawItemScreen(Graphics graphics) {

        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        loadBackImage();

        graphics.drawImage(this.backImage, 0, 0, 20);
        
        graphics
                .setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        
        this.drawSoftKeys(graphics, "确定", "返回");
        
        
        graphics
                .setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        
        switch (this.currentHero) {
        case 0:
            graphics.drawImage(this.headImage, 30, 5, 20);
            break;
        case 1:
            graphics.drawImage(this.faceImages[3], 14, 9, 20);
            break;
        case 2:
            graphics.drawImage(this.faceImages[3], -16, 9, 20);
            break;
        }
        graphics
                .setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.setColor(16777215);
        graphics.drawString(this.charNames[this.currentHero], 79, 13, 20);
        graphics
                .setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        
        int y = 54;
        this.loopIndex = 0;
        while (this.loopIndex < 4) {
            this.activeUnit = this.findNthItem(this.itemScroll
                    + this.loopIndex, 0, 11);
            if (this.activeUnit < 0) {
                this.activeUnit = this.itemScroll + this.loopIndex
                        - this.countItems(0, 11);
                this.activeUnit = this.findNthItem(this.activeUnit, 35, 39);
                if (this.activeUnit < 0) {
                    break;
                }
            }
            graphics.setColor(16777215);
            if (this.loopIndex == this.itemRow) {
                if (this.activeUnit >= 35) {
                    drawWrappedText(graphics, "<任务物品>\n" + itemTexts[this.activeUnit][1], 25, 124, 0, 3, 8);
                } 
                else{
                    drawWrappedText(graphics, itemTexts[this.activeUnit][1], 25, 124,
                            0, 3, 8);
                }
                graphics.setColor(16711680);
            }
            
            graphics.drawString(this.itemTexts[this.activeUnit][0], 21, y, 20);
            graphics.drawString(
                    String.valueOf(this.itemStats[this.activeUnit][0]), 151, y,
                    24);
            
            this.loopIndex += 1;
            y += 18;
        }
        
        switch (this.keyCode) {
        case KEY_SOFT2:
            if (this.mode2 == 2) {
                this.menuPage = 1;
            } else {
                this.subState = 1;
            }
            this.itemScroll = 0;
            this.itemRow = 0;
            break;
        case -6:
        case KEY_NUM5:
            this.chosenItem = (byte) this.findNthItem(this.itemScroll
                    + this.itemRow, 0, 11);
                    
            if (this.chosenItem < 0) {
                return;
            }
            if (this.mode2 == 2) {
                applyAttrBonus(this.chosenItem, (byte) this.currentHero);

                this.itemStats[this.chosenItem][0]--;

                addMessage(this.charNames[this.currentHero] + "使用了一个"
                        + this.itemTexts[this.chosenItem][0], -1);
            } else {
                this.subState = 4;

                if (this.itemStats[this.chosenItem][0] - 1 <= 0) {
                    this.itemScroll = 0;
                    this.itemRow = 0;
                }
            }
            if (this.itemStats[this.chosenItem][0] <= 0) {
                this.itemScroll = 0;
                this.itemRow = 0;
            }
            break;
        case -4:
        case -3:
            switchHero();
            break;
        case -1:
            
            if (this.itemRow > 0) {
                this.itemRow -= 1;
            } else {
                if (this.findNthItem(this.itemScroll - 1, 0, 11) < 0) {
                    this.activeUnit = (this.itemScroll - 1 - this.countItems(0,
                            11));
                    this.activeUnit = this.findNthItem(this.activeUnit, 35, 39);
                    if (this.activeUnit < 0) {
                        break;
                    }
                }
                this.itemScroll -= 1;
            }
            break;
        case -2:
            
            if ((this.itemRow < 3)
                    && (this.findNthItem(this.itemScroll + this.itemRow + 1, 0,
                            11) >= 0)) {
                this.itemRow += 1;
            } else {
                if (this.findNthItem(this.itemScroll + this.itemRow + 1, 0,
                        11) < 0) {
                    this.activeUnit = (this.itemScroll + this.itemRow + 1 - this
                            .countItems(0, 11));
                    this.activeUnit = this.findNthItem(this.activeUnit, 35, 39);
                    if (this.activeUnit < 0) {
                        break;
                    }
                }
                this.itemScroll += 1;
            }
            break;
        }
        this.keyCode = 8888;
    }
    private void applyAttrBonus(byte item, byte unit) {
        if ((item >= 0) && (item <= 2)) {
            this.heroStats[unit][2] = (short) (this.heroStats[unit][2] + itemStats[item][1]);
        }
        if ((item >= 3) && (item <= 5)) {
            this.heroStats[unit][3] = (short) (this.heroStats[unit][3] + itemStats[item][1]);
        }
        
        if (this.heroStats[unit][2] > this.heroStats[unit][4]) {
            this.heroStats[unit][2] = this.heroStats[unit][4];
        }
        if (this.heroStats[unit][3] > this.heroStats[unit][5]) {
            this.heroStats[unit][3] = this.heroStats[unit][5];
        }
        
        if ((item >= 6) && (item <= 11)) {
            this.heroStats[unit][item - 2] = (short) (this.heroStats[unit][(item - 2)] + itemStats[item][1]);
        }
    }
    
    private void drawSkillScreen(Graphics graphics) {
        
        this.loadBackImage();
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.drawImage(this.backImage, 0, 0, 20);
        
        if (this.mode2 == 2) {
            drawSoftKeys(graphics, "", "返回");
        } else if (this.mode2 == 3) {
            drawSoftKeys(graphics, "确定", "返回");
        }
        graphics
                .setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        
        switch (this.currentHero) {
        case 0:
            graphics.drawImage(this.headImage, 30, 5, 20);
            break;
        case 1:
            graphics.drawImage(this.faceImages[3], 14, 9, 20);
            break;
        case 2:
            graphics.drawImage(this.faceImages[3], -16, 9, 20);
            break;
        }
        
        graphics
                .setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.setColor(16777215);
        graphics.drawString(this.charNames[this.currentHero], 79, 13, 20);
        
        int y = 48;
        loopIndex = 0;
        while (loopIndex < 3) {
            graphics.setColor(16777215);
            // Slots 23 to 25 above zero are learned skills, and only those take a row. Names sit
            // at even indices of skillTexts, with each description at the odd index after it.
            if (this.heroStats[this.currentHero][23 + loopIndex] > 0) {
                if (this.skillRow == loopIndex) {
                    drawWrappedText(graphics, this.skillTexts[this.currentHero][1 + (this.skillRow << 1)], 26, 125,
                            0, 3, 8);
                    
                    graphics.setColor(16711680);
                }
                
                graphics.drawString(
                        this.skillTexts[this.currentHero][(loopIndex << 1)], 26,
                        y, 20);
                        
                y += this.lineHeight;
            }
            loopIndex++;
        }

        switch (this.keyCode) {
        case KEY_SOFT2:
            this.skillRow = 0;
            if (this.mode2 == 2) {

                this.menuPage = 1;
            } else {
                this.subState = 1;
            }
            break;

        case -6:
        case KEY_NUM5:
            this.chosenItem = (byte) (23 + this.skillRow);
            
            if ((this.mode2 != 2)
                    && (this.heroStats[this.currentHero][this.chosenItem] > 0)) {
                    
                if (this.heroStats[this.currentHero][3] < this.heroStats[this.currentHero][(this.chosenItem + 3)]) {
                    
                    addMessage("精力不足", -1);
                    
                    this.keyCode = 8888;
                    return;
                }
                this.subState = 4;

                this.skillRow = 0;
                break;
            }
            return;
            
        case -4:
        case -3:
            switchHero();
            break;
            
        case -2:
            if( this.skillRow < 2 && this.heroStats[this.currentHero][(23 + this.skillRow + 1)] > 0)
            this.skillRow += 1;
            
            break;
            
        case -1:
            if( this.skillRow > 0)
            this.skillRow -= 1;
            break;
        }
        
        this.keyCode = 8888;
    }

    /** Returns the index of the n-th owned item within [start, end], or -1. */
    private int findNthItem(int n, int start, int end) {
        int i = 0;
        
        if (n < 0) {
            return -1;
        }
        col = start;
        while (col <= end) {
            
            if ((i == n) && (itemStats[col][0] > 0)) {
                return col;
            }
            if (this.itemStats[col][0] > 0) {
                i++;
            }
            col++;
        }
        return -1;
    }

    /** Counts the owned items among indices 0..11. */
    private int countItems(int slot, int extra) {
        int i = 0;
        col = 0;
        
        while (col <= 11) {
            if (this.itemStats[col][0] > 0) {
                i++;
            }
            col++;
        }
        return i;
    }

    private static void drawSlotBox(Graphics graphics, int px, int py,
            int width, int height, int color, boolean corners) {

        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        
        graphics.setColor(color);
        graphics.fillRect(px, py, width, height);
        if (corners) {
            graphics.setColor(184, 174, 149);
            graphics.drawRect(px, py, width, height);
            graphics.setColor(255, 255, 231);
            graphics.drawLine(px, py, px + 4, py);
            graphics.drawLine(px, py, px, py + 4);
            graphics.drawLine(px, py + height, px + 4, py + height);
            graphics.drawLine(px, py + height, px, py + height - 4);
            graphics.drawLine(px + width, py, px + width - 4, py);
            graphics.drawLine(px + width, py, px + width, py + 4);
            graphics.drawLine(px + width, py + height, px + width - 4,
                    py + height);
            graphics.drawLine(px + width, py + height, px + width, py + height
                    - 4);
        } else {
            graphics.setColor(255, 255, 231);
            graphics.drawRect(px, py, width, height);
        }
        
    }
    
    /**
     * Whether a step in the facing direction scrolls the view: 1 and 3 scroll it horizontally or
     * vertically, 0 and 2 leave it pinned at a map edge so that the player moves instead.
     */
    private int scrollMode() {
        int dir = -1;
        switch (facing) {
            case 1 : {
        
                if(viewEndY <= mapHeight&&(cameraY >= 0||playerY-cameraY >= halfViewRows+1)){
                    dir = 3;
                }
                else{
                    dir = 2;
                }
                
                break;
            }
            case 2 : {
                    if(cameraY >= 0&&playerY-cameraY <= halfViewRows+1){
                        dir = 3;
                    }
                    else{
                        dir = 2;
                    }
                break;
            }
            case 3 : {
                if(cameraX < 0&&playerX-cameraX < halfViewCols+1||viewEndX > mapWidth){
                    dir = 0;
                }
                else{
                    dir = 1;
                }
                break;
            }
            case 4 : {
                
                if(cameraX >= 0&&playerX-cameraX <= halfViewCols+1){
                    dir = 1;
                }
                else{
                    dir = 0;
                }
                
                break;
            }
        }
        return dir;
    }
        
    /**
     * Zeroes the six turn-order entries, both columns of heroActions and the first six columns
     * of each enemy slot, so addEnemy then sees every slot as free.
     */
    final void clearSlots() {
        for (loopIndex = 0; loopIndex < 6; loopIndex++) {
            this.turnOrder[loopIndex] = 0;
        }
        
        for (loopIndex = 0; loopIndex < 3; loopIndex++) {
            for (col = 0; col < 2; col++) {
                this.heroActions[loopIndex][col] = 0;
            }
        }
        
        for (loopIndex = 0; loopIndex < 3; loopIndex++) {
            for (col = 0; col < 6; col++) {
                this.enemyStats[loopIndex][col] = 0;
            }
        }
        
    }

    final void addEnemy(int index) {
        for (loopIndex = 0; loopIndex < 3; loopIndex++) {

            if (this.enemyStats[loopIndex][0] < 3) {
                this.enemyStats[loopIndex][0] = (short) index;
                
                for (col = 1; col < 5; col++) {
                    this.enemyStats[loopIndex][col] = this.monsterStats[index][col - 1];
                    
                }
                return;
            }
        }
    }

    private void sortOrder(int startIndex) {
        // Index 0 rebuilds the roster: heroes with column 0 above zero become ids 0 to 2, then
        // enemies with column 1 above zero become ids 10 to 12. actorCount is therefore at most 6,
        // the span clearSlots zeroes.
        if (startIndex == 0) {
            loopIndex = 0;
            col = 0;
            for (; loopIndex < 3; loopIndex++) {
                if (this.heroStats[loopIndex][0] > 0) {
                    this.turnOrder[(col++)] = (byte) loopIndex;
                }
            }
            
            loopIndex = 0;
            for (; loopIndex < 3; loopIndex++) {
                if (this.enemyStats[loopIndex][1] > 0) {
                    this.turnOrder[(col++)] = (byte) (loopIndex + 10);
                }
            }
            
            this.actorCount = (byte) col;
        }
        
        // Each pass swaps whenever the entry at col is slower than the one at loopIndex, which
        // leaves turnOrder[startIndex..actorCount) fastest first. For example, speeds 3, 7, 5 end as
        // 7, 5, 3. Ids below 3 read hero column 8, and ids 10 to 12 read enemy column 4.
        for (loopIndex = startIndex; loopIndex < this.actorCount; loopIndex++) {
            for (col = startIndex; col < this.actorCount; col++) {
                int valA;
                
                if (this.turnOrder[loopIndex] < 3) {
                    valA = this.heroStats[this.turnOrder[loopIndex]][8];
                } else {
                    valA = this.enemyStats[this.turnOrder[loopIndex] - 10][4];
                }
                
                int valB;
                
                if (this.turnOrder[col] < 3) {
                    valB = this.heroStats[this.turnOrder[col]][8];
                } else {
                    valB = this.enemyStats[this.turnOrder[col] - 10][4];
                }
                if (valB < valA) {
                    byte tmp = this.turnOrder[loopIndex];
                    
                    this.turnOrder[loopIndex] = this.turnOrder[col];
                    this.turnOrder[col] = tmp;
                }
                
            }
        }
        
    }


    final void startBattle() {
        sortOrder(0);
        currentHero = 0;
        mode2 = 3;
        subState = 0;
        battleIntroFrame = 0;
    }

    private void drawCommandMenu(Graphics graphics) {
        this.drawBackground(graphics);
        System.out.println("xxxxxxx");
        for (loopIndex = 0; loopIndex < 3; ++loopIndex) {
            if (this.heroStats[loopIndex][0] > 0) {
                this.drawUnit(graphics, this.unitPositions[loopIndex][0], this.unitPositions[loopIndex][1], loopIndex, 0, 0, loopIndex == this.currentHero ? 1 : 0);
            }
        }

        for (loopIndex = 0; loopIndex < 3; ++loopIndex) {
            if (this.enemyStats[loopIndex][1] > 0) {
                this.drawUnit(graphics, this.unitPositions[loopIndex + 3][0], this.unitPositions[loopIndex + 3][1], this.enemyStats[loopIndex][0], 0, 0, 0);
            }
        }

        this.drawStatusBar(graphics);
        // KEY_NUM5 confirms, like -6. -4 and -3 cycle the cursor through 0..2 with wrap-around.
        switch (this.keyCode) {
            case -6:
            case KEY_NUM5:
                switch (menuCursor) {
                    case 0:
                        subState = 4;
                        commandMode = 0x00;
                        // targetId holds the selected target: 0..2 for a hero, 10..12 for an
                        // enemy (index + 10). If no enemy is alive it stays 10.
                        targetId = 0xa;
                        for (loopIndex = 0; loopIndex < 3; ++loopIndex) {
                            if (enemyStats[loopIndex][1] > 0) {
                                targetId = (byte) (loopIndex + 10);
                                break;
                            }
                        }
                        break;
                    case 1:
                        subState = 3;
                        commandMode = 0x02;
                        targetId = 0xa;
                        for (loopIndex = 0; loopIndex < 3; ++loopIndex) {
                            if (enemyStats[loopIndex][1] > 0) {
                                targetId = (byte) (loopIndex + 10);
                                break;
                            }
                        }
                        break;
                    case 2:
                        subState = 2;
                        commandMode = 1;
                        targetId = 0;
                        for (loopIndex = 0; loopIndex < 3; ++loopIndex) {
                            if (this.heroStats[loopIndex][0] > 0) {
                                this.targetId = (byte) loopIndex;
                                break;
                            }
                        }
                        break;
                    case 3:
                        activeUnit = currentHero;
                        switch (currentHero) {
                            case 1:
                                if (this.heroStats[0][0] > 0 && this.heroStats[0][2] > 0) {
                                    --currentHero;
                                }
                                break;
                            case 2:
                                if (this.heroStats[1][0] > 0 && this.heroStats[1][2] > 0) {
                                    --currentHero;
                                } else if (this.heroStats[0][0] > 0 && this.heroStats[0][2] > 0) {
                                    currentHero -= 2;
                                }
                                break;
                        }
                        if (this.activeUnit != this.currentHero && this.heroActions[this.currentHero][1] >= 0 && this.heroActions[this.currentHero][1] < 20) {
                            ++this.itemStats[this.heroActions[this.currentHero][1]][0];
                        }
                        break;
                }
                break;
            case -4:
                ++menuCursor;
                if (this.menuCursor > 2) {
                    menuCursor = 0;
                }
                break;
            case -3:
                --menuCursor;
                if (this.menuCursor < 0) {
                    menuCursor = 2;
                }
                break;
        }

        this.keyCode = 8888;
    }

    private void drawTargetSelect(Graphics graphics) {
        drawBackground(graphics);
        drawStatusBar(graphics);

        for (loopIndex = 0; loopIndex < 3; ++loopIndex) {
            if (heroStats[loopIndex][0] > 0) {
                switch (commandMode) {
                    case 0x00:
                    case 2:
                        drawUnit(graphics, unitPositions[loopIndex][0], unitPositions[loopIndex][1], loopIndex, 0, 0, (loopIndex == currentHero) ? 1 : 0);
                        break;
                    case 1:
                        drawUnit(graphics, unitPositions[loopIndex][0], unitPositions[loopIndex][1], loopIndex, 0, 0, (loopIndex == targetId) ? 3 : 0);
                        break;
                }
            }
        }

        for (loopIndex = 0; loopIndex < 3; ++loopIndex) {
            if (enemyStats[loopIndex][0] > 0 && enemyStats[loopIndex][1] > 0) {
                switch (commandMode) {
                    case 0x00:
                    case 2:
                        drawUnit(graphics, unitPositions[loopIndex + 3][0], unitPositions[loopIndex + 3][1], enemyStats[loopIndex][0], 0, 0, (loopIndex == targetId - 10) ? 2 : 0);
                        break;
                    case 1:
                        drawUnit(graphics, unitPositions[loopIndex + 3][0], unitPositions[loopIndex + 3][1], enemyStats[loopIndex][0], 0, 0, 0);
                        break;
                }
            }
        }

        switch (keyCode) {
            case KEY_SOFT2:
                subState = 1;
                break;
            case -6:
            case KEY_NUM5:
                switch (commandMode) {
                    case 0:
                        activeUnit = -1;
                        break;
                    case 1:
                    case 2:
                        activeUnit = chosenItem;
                        break;
                }

                advanceTurn((byte) currentHero, (byte) activeUnit, targetId);
                break;
            case -2:
                switch (targetId) {
                    case 0:
                        if (heroStats[1][0] > 0) {
                            ++targetId;
                        } else if (heroStats[2][0] > 0) {
                            targetId += 2;
                        }
                        break;
                    case 1:
                        if (heroStats[2][0] > 0) {
                            ++targetId;
                        }
                        break;
                    case 10:
                        if (enemyStats[1][1] > 0) {
                            ++targetId;
                        } else if (enemyStats[2][1] > 0) {
                            targetId += 2;
                        }
                        break;
                    case 11:
                        if (enemyStats[2][1] > 0) {
                            ++targetId;
                        }
                        break;
                }
                break;
            case -1:
                switch (targetId) {
                    case 1:
                        if (heroStats[0][0] > 0) {
                            --targetId;
                        }
                        break;
                    case 2:
                        if (heroStats[1][0] > 0) {
                            --targetId;
                        } else if (heroStats[0][0] > 0) {
                            targetId -= 2;
                        }
                        break;
                    case 11:
                        if (enemyStats[0][1] > 0) {
                            --targetId;
                        }
                        break;
                    case 12:
                        if (enemyStats[1][1] > 0) {
                            --targetId;
                        } else if (enemyStats[0][1] > 0) {
                            targetId -= 2;
                        }
                        break;
                }
                break;
        }

        keyCode = 8888;
    }


    private void runTurnStep(Graphics graphics) {

        // turnOrder holds one entry per actor for this round: 0..2 for heroes, 10..12 for enemies
        // (enemy index + 10). Once every entry has acted, the round is closed and the battle
        // outcome is checked.
        if (actionStep >= actorCount) {
            keyCode = 8888;
            actionStep = 0;
            subState = 0;
            currentHero = 0;

            loopIndex = 0;
            count = -1;
            while (loopIndex < 3) {
                if (heroStats[loopIndex][0] > 0 && heroStats[loopIndex][2] > 0) {
                    count = loopIndex;
                    break;
                }
                ++loopIndex;
            }
            if (count != -1) {
                loopIndex = 0;
                count = -1;
                while (loopIndex < 3) {
                    if (enemyStats[loopIndex][1] > 0) {
                        count = loopIndex;
                        break;
                    }
                    ++loopIndex;
                }
                if (count == -1) {
                    battleResult = 1;
                } else {
                    battleResult = 0;
                }
            } else {
                battleResult = 2;
            }
            if (battleResult == 1 || battleResult == 2) {
                subState = 6;
                return;
            }
            if (heroStats[0][20] == 33) {
                heroStats[0][2] += itemStats[33][1] * itemStats[51][1];
                if (heroStats[0][2] > heroStats[0][4]) {
                    heroStats[0][2] = heroStats[0][4];
                }
            }
            return;
        } else {
            activeUnit = turnOrder[actionStep];
        }

        if (activeUnit < 3) {
            col = heroActions[activeUnit][0] - 10;
            if (heroStats[activeUnit][2] <= 0 || heroStats[activeUnit][0] == 2) {
                heroStats[activeUnit][0] = 1;
                ++actionStep;
                return;
            }
            if (battleMode == 0 && col >= 0 && enemyStats[col][1] <= 0) {
                col = -1;
                for (loopIndex = 0; loopIndex < 3; ++loopIndex) {
                    if (enemyStats[loopIndex][1] > 0) {
                        col = loopIndex;
                        heroActions[activeUnit][0] = (byte) (col + 10);
                        break;
                    }
                }
                if (col == -1) {
                    actionFrame = 0;
                    ++actionStep;
                    return;
                }
            }
        } else {
            col = -1;
            if (battleMode == 0 && enemyStats[activeUnit - 10][1] <= 0) {
                ++actionStep;
                return;
            }
        }

        drawBackground(graphics);
        drawStatusBar(graphics);

        for (loopIndex = 0; loopIndex < 3; ++loopIndex) {
            if (heroStats[loopIndex][0] > 0 && activeUnit != loopIndex && targetHero != loopIndex) {
                drawUnit(graphics, unitPositions[loopIndex][0], unitPositions[loopIndex][1], loopIndex, 0, 0, 0);
            }
        }

        for (loopIndex = 0; loopIndex < 3; ++loopIndex) {
            if (enemyStats[loopIndex][1] > 0 && loopIndex != col && activeUnit - 10 != loopIndex) {
                drawUnit(graphics, unitPositions[loopIndex + 3][0], unitPositions[loopIndex + 3][1], enemyStats[loopIndex][0], 0, 0, 0);
            }
        }

        // battleMode 1 plays a three-frame effect over the target: an enemy slot (col + 3) for a
        // hero actor, or the hero in targetHero for an enemy actor. It then ends the turn itself.
        if (battleMode == 1) {
            int unit = activeUnit;
            int target = col == -1 ? (int) targetHero : col;
            if (unit < 3) {
                this.drawUnit(graphics, this.unitPositions[unit][0], this.unitPositions[unit][1], this.activeUnit, 0, 0, 0);
                target += 3;
                if (this.actionFrame == 0) {
                    this.drawUnit(graphics, this.unitPositions[target][0], this.unitPositions[target][1], this.enemyStats[target - 3][0], 0, 0, 0);
                }
            } else {
                int enemyIndex = unit - 10 + 3;
                this.drawUnit(graphics, this.unitPositions[enemyIndex][0], this.unitPositions[enemyIndex][1], this.enemyStats[enemyIndex - 3][0], 0, 0, 0);
                if (this.actionFrame == 0) {
                    this.drawUnit(graphics, this.unitPositions[target][0], this.unitPositions[target][1], target, 0, 0, -1);
                }
            }

            switch (++this.actionFrame) {
                case 1:
                    this.drawAttackEffect(graphics, 1, this.unitPositions[target][0] + 7, this.unitPositions[target][1] + 10, 2);
                    break;
                case 2:
                    this.drawAttackEffect(graphics, 2, this.unitPositions[target][0] + 7, this.unitPositions[target][1] - 20, 2);
                    break;
                case 3:
                    this.drawAttackEffect(graphics, 2, this.unitPositions[target][0] + 7, this.unitPositions[target][1] - 40, 2);
                    this.battleMode = 0;
                    this.actionFrame = 0;
                    ++this.actionStep;
                    this.targetHero = -1;
                    break;
            }

            return;
        } else if (activeUnit < 3) {
            ++actionFrame;
            if (heroActions[activeUnit][1] == -1) {
                switch (actionFrame) {
                    case 1:
                        damage = (short) (heroStats[activeUnit][6] - enemyStats[col][3]);
                        if (damage <= 0) {
                            damage = 1;
                        }
                        currentHero = (short) activeUnit;

                        drawUnit(graphics, unitPositions[col + 3][0], unitPositions[col + 3][1], enemyStats[col][0], 0, 0, 0);
                        drawUnit(graphics, unitPositions[col + 3][0] + 25, unitPositions[col + 3][1], activeUnit, 0, 0, 0);
                        break;
                    case 2:
                        drawUnit(graphics, unitPositions[col + 3][0] - 7, unitPositions[col + 3][1], enemyStats[col][0], 0, 0, 0);
                        drawUnit(graphics, unitPositions[col + 3][0] + 30, unitPositions[col + 3][1], activeUnit, 1, 0, 0);
                        graphics.setColor(0xff0000);
                        graphics.drawString(String.valueOf(damage), unitPositions[col + 3][0] + 8, unitPositions[col + 3][1] - 28, 20);
                        break;
                    case 3:
                        drawUnit(graphics, unitPositions[col + 3][0], unitPositions[col + 3][1], enemyStats[col][0], 0, 0, 0);
                        drawUnit(graphics, unitPositions[activeUnit][0], unitPositions[activeUnit][1], activeUnit, 0, 0, 0);
                        graphics.setColor(0xff0000);
                        graphics.drawString(String.valueOf(damage), unitPositions[col + 3][0] + 8, unitPositions[col + 3][1] - 32, 20);
                        break;
                    case 4:
                        drawUnit(graphics, unitPositions[col + 3][0], unitPositions[col + 3][1], enemyStats[col][0], 0, 0, 0);
                        drawUnit(graphics, unitPositions[activeUnit][0], unitPositions[activeUnit][1], activeUnit, 0, 0, 0);
                        graphics.setColor(0xff0000);
                        graphics.drawString(String.valueOf(damage), unitPositions[col + 3][0] + 8, unitPositions[col + 3][1] - 36, 20);
                        resolveAttack(activeUnit, col, -1);
                        break;
                }
            }

            if (heroActions[activeUnit][1] >= 0 && heroActions[activeUnit][1] <= 19) {
                drawUnit(graphics, unitPositions[activeUnit][0], unitPositions[activeUnit][1], activeUnit, 2, 0, 0);
                if (actionFrame % 2 == 0) {
                    graphics.setColor(16777215);
                    graphics.fillArc(unitPositions[activeUnit][0] - 8, unitPositions[activeUnit][1] - 20, 8, 8, 0, 360);
                }

                switch (actionFrame) {
                    case 1:
                        damage = itemStats[heroActions[activeUnit][1]][1];
                        currentHero = (short) activeUnit;

                        drawAttackEffect(graphics, 1, unitPositions[activeUnit][0] - 7 + 4, unitPositions[activeUnit][1] + 8, 0);
                        break;
                    case 2:
                        drawAttackEffect(graphics, 1, unitPositions[activeUnit][0] - 7 + 4, unitPositions[activeUnit][1] + 8, 0);
                        drawAttackEffect(graphics, 2, unitPositions[activeUnit][0] - 7 + 4, unitPositions[activeUnit][1] + 8, 0);
                        break;
                    case 3:
                        drawAttackEffect(graphics, 1, unitPositions[activeUnit][0] - 7 + 4, unitPositions[activeUnit][1] + 8, 0);
                        drawAttackEffect(graphics, 2, unitPositions[activeUnit][0] - 7 + 4, unitPositions[activeUnit][1] + 8, 0);
                        drawAttackEffect(graphics, 3, unitPositions[activeUnit][0] - 7 + 4, unitPositions[activeUnit][1] + 8, 0);
                        break;
                    case 4:
                        drawAttackEffect(graphics, 2, unitPositions[activeUnit][0] - 7 + 4, unitPositions[activeUnit][1] + 8, 0);
                        drawAttackEffect(graphics, 3, unitPositions[activeUnit][0] - 7 + 4, unitPositions[activeUnit][1] + 8, 0);
                        drawAttackEffect(graphics, 4, unitPositions[activeUnit][0] - 7 + 4, unitPositions[activeUnit][1] + 8, 0);
                        break;
                    case 5:
                        drawAttackEffect(graphics, 3, unitPositions[activeUnit][0] - 7 + 4, unitPositions[activeUnit][1] + 8, 0);
                        drawAttackEffect(graphics, 4, unitPositions[activeUnit][0] - 7 + 4, unitPositions[activeUnit][1] + 8, 0);
                        drawAttackEffect(graphics, 5, unitPositions[activeUnit][0] - 7 + 4, unitPositions[activeUnit][1] + 8, 0);
                        break;
                    case 6:
                        drawAttackEffect(graphics, 4, unitPositions[activeUnit][0] - 7 + 4, unitPositions[activeUnit][1] + 8, 0);
                        drawAttackEffect(graphics, 5, unitPositions[activeUnit][0] - 7 + 4, unitPositions[activeUnit][1] + 8, 0);
                        break;
                    case 7:
                        drawAttackEffect(graphics, 5, unitPositions[activeUnit][0] - 7 + 4, unitPositions[activeUnit][1] + 8, 0);
                        break;
                    default:
                        break;
                }
                if (actionFrame > 4) {
                    graphics.setColor(0xff00ff);
                    graphics.drawString(String.valueOf(damage), unitPositions[activeUnit][0] + 8, unitPositions[activeUnit][1] - 34 - (actionFrame - 4 << 1), 20);
                    if (actionFrame >= 7) {
                        // Item target currentHero was set to the acting hero on frame 1.
                        resolveAttack(activeUnit, currentHero, heroActions[activeUnit][1]);
                    }
                }
            }

            if (heroActions[activeUnit][1] >= 23) {
                if (actionFrame == 1) {
                    damage = (short) (heroStats[activeUnit][heroActions[activeUnit][1] + 6] * heroStats[activeUnit][9] / 20);
                    damage -= (short) (enemyStats[col][3] >> 1);
                    if (damage < 4) {
                        damage = 4;
                    }

                }

                drawUnit(graphics, unitPositions[activeUnit][0], unitPositions[activeUnit][1], activeUnit, 2, 0, 0);
                if ((activeUnit == 0 || activeUnit == 1 || activeUnit == 2) && actionFrame % 2 == 1) {
                    graphics.setColor(16777215);
                    graphics.fillArc(unitPositions[activeUnit][0] - 8, unitPositions[activeUnit][1] - 20, 8, 8, 0, 360);
                }

                switch (activeUnit) {
                    case 0:
                        loopIndex = 4;
                        break;
                    case 1:
                        if (heroActions[activeUnit][1] - 23 + 1 == 1) {
                            loopIndex = 5;
                        } else if (heroActions[activeUnit][1] - 23 + 1 == 2) {
                            loopIndex = 8;
                        } else if (heroActions[activeUnit][1] - 23 + 1 == 3) {
                            loopIndex = 11;
                        }
                        break;
                    case 2:
                        if (heroActions[activeUnit][1] - 23 + 1 == 1) {
                            loopIndex = 5;
                        } else if (heroActions[activeUnit][1] - 23 + 1 == 2) {
                            loopIndex = 8;
                        } else if (heroActions[activeUnit][1] - 23 + 1 == 3) {
                            loopIndex = 11;
                        }
                        break;
                }
                if (actionFrame <= loopIndex && actionFrame % 4 == 0) {
                    drawUnit(graphics, unitPositions[col + 3][0] + 7, unitPositions[col + 3][1], enemyStats[col][0], 0, 0, 0);
                } else {
                    drawUnit(graphics, unitPositions[col + 3][0], unitPositions[col + 3][1], enemyStats[col][0], 0, 0, 0);
                }

                if (actionFrame >= loopIndex) {
                    graphics.setColor(0xff0000);
                    graphics.drawString(String.valueOf(damage), unitPositions[col + 3][0] + 10, unitPositions[col + 3][1] - 32 - (actionFrame - (loopIndex - 1) << 1), 20);
                }

                if (actionFrame <= loopIndex) {
                    if (activeUnit == 0 && actionFrame < loopIndex) {
                        offsetX2 = (short) ((unitPositions[activeUnit][0] - 25 - unitPositions[col + 3][0]) / loopIndex);
                        offsetY2 = (short) ((unitPositions[activeUnit][1] - unitPositions[col + 3][1]) / loopIndex);
                        offsetX2 = offsetX2 == 0 ? (short) (offsetX2 + 1) : offsetX2;
                        offsetY2 = offsetY2 == 0 ? (short) (offsetY2 + 1) : offsetY2;
                        drawAttackEffect(graphics, heroActions[activeUnit][1] - 23 + 1, unitPositions[activeUnit][0] - actionFrame * offsetX2 - 2, unitPositions[activeUnit][1] - actionFrame * offsetY2 - 4, 1);
                    }
                    if (activeUnit == 1) {
                        drawAttackEffect(graphics, heroActions[activeUnit][1] - 23 + 1, unitPositions[col + 3][0], unitPositions[col + 3][1], 3);
                    }
                    if (activeUnit == 2) {
                        drawAttackEffect(graphics, heroActions[activeUnit][1] - 23 + 1, unitPositions[col + 3][0], unitPositions[col + 3][1], 4);
                    }

                    graphics.setClip(unitPositions[col + 3][0], unitPositions[col + 3][1] - 46, 40, 46);
                    graphics.drawImage(magicResultImage, unitPositions[col + 3][0] - actionFrame * 40, unitPositions[col + 3][1] - 46, 0x14);
                    graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                }

                if (actionFrame >= loopIndex + 2) {
                    resolveAttack(activeUnit, col, heroActions[activeUnit][1]);
                    return;
                }
            }
        } else {
            // Enemy turn
            activeUnit -= 10;
            switch (++actionFrame) {
                case 1:
                    loopIndex = 0;
                    count = 0;
                    while (loopIndex < 3) {
                        if (heroStats[loopIndex][0] > 0 && heroStats[loopIndex][2] > 0) {
                            ++count;
                        }
                        loopIndex++;
                    }
                    if (count == 0) {
                        targetHero = -1;
                        actionFrame = 0;
                        ++actionStep;
                        return;
                    }

                    loopIndex = 0;
                    // This picks the n-th living hero, counted from zero. The walk below stops one
                    // index past that hero. For example, with heroes 0 and 2 alive and n = 1,
                    // loopIndex ends at 3, so targetHero becomes 2.
                    count =  Math.abs(random.nextInt()) % count;
                    targetHero = -1;
                    while (targetHero < count) {
                        if (heroStats[loopIndex][0] > 0 && heroStats[loopIndex][2] > 0) {
                            ++targetHero;
                        }
                        ++loopIndex;
                    }
                    targetHero = (byte) (loopIndex - 1);
                    // Enemy damage is attack (stat 2) minus the hero's defence (stat 7). It is
                    // floored at column 9 of the monsterStats row for this enemy's sprite id.
                    damage = (short) (enemyStats[activeUnit][2] - heroStats[targetHero][7]);
                    if (damage <= monsterStats[enemyStats[activeUnit][0]][9]) {
                        damage = monsterStats[enemyStats[activeUnit][0]][9];
                    }
                    currentHero = targetHero;

                    drawUnit(graphics, unitPositions[targetHero][0], unitPositions[targetHero][1], targetHero, 0, 0, 0);
                    drawUnit(graphics, unitPositions[targetHero][0] - 30, unitPositions[targetHero][1], enemyStats[activeUnit][0], 0, 0, 0);
                    break;
                case 2:
                    drawUnit(graphics, unitPositions[targetHero][0] + 7, unitPositions[targetHero][1], targetHero, 0, 0, 0);
                    drawUnit(graphics, unitPositions[targetHero][0] - 30, unitPositions[targetHero][1], enemyStats[activeUnit][0], 1, 0, 0);
                    graphics.setColor(16711680);
                    graphics.drawString(String.valueOf(damage), unitPositions[targetHero][0] + 9, unitPositions[targetHero][1] - 30, 20);
                    break;
                case 3:
                    drawUnit(graphics, unitPositions[targetHero][0], unitPositions[targetHero][1], targetHero, 0, 0, 0);
                    drawUnit(graphics, unitPositions[activeUnit + 3][0], unitPositions[activeUnit + 3][1], enemyStats[activeUnit][0], 0, 0, 0);
                    graphics.setColor(16711680);
                    graphics.drawString(String.valueOf(damage), unitPositions[targetHero][0] + 9, unitPositions[targetHero][1] - 34, 20);
                    break;
                case 4:
                    drawUnit(graphics, unitPositions[targetHero][0], unitPositions[targetHero][1], targetHero, 0, 0, 0);
                    drawUnit(graphics, unitPositions[activeUnit + 3][0], unitPositions[activeUnit + 3][1], enemyStats[activeUnit][0], 0, 0, 0);
                    graphics.setColor(16711680);
                    graphics.drawString(String.valueOf(damage), unitPositions[targetHero][0] + 9, unitPositions[targetHero][1] - 38, 20);

                    resolveAttack(activeUnit, targetHero, -2);
                    break;
            }
        }
    }



    private void resolveAttack(int attacker, int target, int action) {
        // action -1: normal attack, 0..19: item used on a hero, 23 and up: skill;
        // below -1: the hero at target takes damage
        if (action >= -1) {
            if (action == -1) {
                enemyStats[target][1] -= damage;
            }
            if (action >= 23) {
                switch (attacker) {
                    case 0:
                        enemyStats[target][1] -= damage;
                        break;
                    case 1:
                        switch (action) {
                            case 23:
                                enemyStats[target][4] -= damage;
                                if (enemyStats[target][4] < 0) {
                                    enemyStats[target][4] = 0;
                                }
                                this.sortOrder(this.actionStep + 1);
                                break;
                            case 24:
                                enemyStats[target][3] -= damage;
                                if (enemyStats[target][3] < 0) {
                                    enemyStats[target][3] = 0;
                                }
                                break;
                            case 25:
                                enemyStats[target][2] -= damage;
                                if (enemyStats[target][2] < 0) {
                                    enemyStats[target][2] = 0;
                                }
                                break;
                        }
                        break;
                    case 2:
                        if (action > 23) {
                            // drain a quarter of the damage dealt as HP
                            if (enemyStats[target][1] - damage >= 0) {
                                heroStats[attacker][2] += (damage >> 2);
                            } else {
                                heroStats[attacker][2] += (enemyStats[target][1] >> 2);
                            }
                            if (heroStats[attacker][2] > heroStats[attacker][4]) {
                                heroStats[attacker][2] = heroStats[attacker][4];
                            }
                        }
                        enemyStats[target][1] -= damage;
                        break;
                }
                heroStats[attacker][3] -= heroStats[attacker][action + 3];
            }
            if (action >= 0 && action <= 19) {
                dataLength = 0;
                if (heroStats[target][2] == 0) {
                    dataLength = 1;
                }
                this.applyAttrBonus((byte) action, (byte) target);
                if ((heroStats[target][2]) > 0 && (dataLength == 1)) {
                    heroStats[target][0] = 2;
                }
            }
            if ((enemyStats[target][1] <= 0) && !(action >= 0 && action <= 19)) {
                enemyStats[target][1] = 0;
                battleMode = 1;
            } else {
                if (action == -1) {
                    // chance (per mille) of an extra attack
                    loopIndex = 0;
                    if (heroStats[attacker][22] == 27) {
                        loopIndex = 250;
                    }
                    if (heroStats[attacker][22] == 34) {
                        loopIndex += itemStats[52][1] * itemStats[34][1];
                    }
                    if (loopIndex > 800) {
                        loopIndex = 800;
                    }
                    if (!rollChance(loopIndex)) {
                        actionStep++;
                    }
                } else {
                    actionStep++;
                }
            }
        } else {

            heroStats[target][2] -= damage;
            if (heroStats[target][2] <= 0) {
                heroStats[target][2] = 0;
                battleMode = 1;
            } else {
                // The enemy's chance to act again is column 10 of the monsterStats row named by
                // enemyStats[attacker][0].
                if (!rollChance((short) monsterStats[enemyStats[attacker][0]][10])) {
                    actionStep++;
                }

                targetHero = -1;
            }
        }
        actionFrame = 0;
    }

    private void drawAttackEffect(Graphics g, int attackType, int x, int y, int mode) {
        if (mode == 0) {
            switch (attackType) {
                case 1:
                    g.setColor(0xd8, 0xff, 0x00);
                    g.drawArc(x + 10, y - 35 - 4, 10, 3, 0, 360);
                    g.drawArc(x + 11, y - 35 - 4, 9, 2, 0, 360);
                    break;
                case 2:
                    g.setColor(0x84, 0xff, 0x00);
                    g.drawArc(x + 5, y - 35 + 1, 20, 7, 120, 300);
                    g.drawArc(x + 6, y - 35 + 1, 18, 6, 120, 300);
                    g.drawArc(x + 7, y - 35 + 1, 16, 5, 120, 300);
                    break;
                case 3:
                    g.setColor(0x02, 0xf0, 0x02);
                    g.drawArc(x + 3, y - 35 + 8 + 1, 24, 7, 120, 300);
                    g.drawArc(x + 4, y - 35 + 8 + 1, 22, 6, 120, 300);
                    g.drawArc(x + 5, y - 35 + 8 + 1, 20, 5, 120, 300);
                    break;
                case 4:
                    g.setColor(0x02, 0xf0, 0x02);
                    g.drawArc(x + 1, y - 35 + 17 + 1, 29, 8, 120, 300);
                    g.drawArc(x + 2, y - 35 + 17 + 1, 27, 7, 120, 300);
                    g.drawArc(x + 3, y - 35 + 17 + 1, 25, 6, 120, 300);
                    break;
                case 5:
                    g.setColor(0x1d, 0x98, 0x00);
                    g.drawArc(x + 0, y - 35 + 27, 31, 8, 120, 300);
                    g.drawArc(x + 1, y - 35 + 27, 29, 7, 120, 300);
                    g.drawArc(x + 2, y - 35 + 28, 27, 5, 120, 300);
                    break;

            }
        }
        if (mode == 1) {

            switch (attackType) {
                case 1:
                    y += 8;
                    break;
                case 2:
                    y += 4;
                    break;
            }

            switch (attackType) {
                case 1:
                    g.drawImage(this.magicImage1, x - 3 * 2, y - 3 - 8 * 2, 20);
                    break;
                case 2:
                    g.drawImage(this.arrowImage, x + 3 * 2, y - 3 - 4 * 2, 20);
                    break;
                case 3:
                    g.drawImage(this.magicImage3, x, y - 3 - 4 * 2, 20);
                    break;

            }
        }
        if (mode == 2) {
            switch (attackType) {
                case 1:
                    y -= 4;
                    g.setColor(0xff, 0x00, 0x00);
                    g.drawArc(x + 0 + 1, y - 35 + 1, 10, 36 - 1, 180 + 80, 190);
                    g.drawArc(x + 0 + 1, y - 35 + 0, 10 - 1, 36 - 1, 180 + 80, 190);
                    g.drawArc(x + 0, y - 35 + 0, 10 - 1, 35 - 1, 180 + 80, 190);
                    g.setColor(0x76, 0x00, 0x00);
                    g.drawArc(x, y - 35 + 1, 10 - 2, 36 - 4, 180 + 60, 190);
                    g.drawArc(x, y - 35 + 1, 10 - 3, 36 - 5, 180 + 60, 190);
                    g.drawArc(x, y - 35 + 1, 10 - 3, 36 - 6, 180 + 60, 190);
                    g.drawArc(x, y - 35 + 1, 10 - 3, 36 - 7, 180 + 60, 190);
                    break;
                case 2:
                    g.setColor(0xff, 0x00, 0x00);
                    g.drawLine(x, y - 24 + 3, x, y - 3);
                    g.drawLine(x + 1, y - 24 - 1, x + 1, y);
                    g.drawLine(x + 2, y - 24 + 3, x + 2, y - 3);
                    g.fillArc(x, y - 24, 3, 24, 0, 360);
                    g.setColor(0x76, 0x00, 0x00);
                    g.drawLine(x + 1, y - 24 + 3, x + 1, y - 4);
                    break;
            }
        }
        if (mode == 3) {
            // higher attack types fall through and also draw the lower ones' frames
            int sz = 6, xs = x, ys = y, f = (this.actionFrame - 1);
            switch (attackType) {
                case 3:
                    x -= 10;
                    y += 6;
                    g.setClip(x, y - 35, 20, 35);
                    if (f > sz - 1 && f < sz + 5) {
                        g.drawImage(this.arrowImage, x - (f - sz) * 20, y - 35, 20);
                    }
                case 2:
                    x = xs + 3;
                    y = ys + 6;
                    g.setClip(x, y - 35, 20, 35);
                    if (f > sz - 4 && f < sz + 2) {
                        g.drawImage(this.arrowImage, x - (f - sz + 3) * 20, y - 35, 20);
                    }

                case 1:
                    x = xs + 18;
                    y = ys + 6;
                    g.setClip(x, y - 35, 20, 35);
                    if (f < sz - 1) {
                        g.drawImage(this.arrowImage, x - (f) * 20, y - 35, 20);
                    }
                    break;
            }
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
        if (mode == 4) {

            int sz = 7, xs = x, ys = y, f = (this.actionFrame - 1);
            switch (attackType) {
                case 3:
                    x -= 10;
                    y += 6;
                    g.setClip(x, y - 38, 32, 38);
                    if (f > sz - 2 && f < sz + 3) {
                        g.drawImage(this.magicImage3, x - (f - 5 - 1 << 5), y - 38, 20);
                    } else if (f == sz + 3) {
                        g.drawImage(this.magicImage3, x - (f - sz << 5), y - 38, 20);
                    }
                case 2:
                    x = xs + 3;
                    y = ys + 6;
                    g.setClip(x, y - 38, 32, 38);
                    if (f > 2 && f < sz) {
                        g.drawImage(this.magicImage3, x - (f - 3 << 5), y - 38, 20);
                    } else if (f == sz) {
                        g.drawImage(this.magicImage3, x - (f - 4 << 5), y - 38, 20);
                    }

                case 1:
                    x = xs + 18;
                    y = ys + 6;
                    g.setClip(x, y - 38, 32, 38);
                    if (f < 4) {
                        g.drawImage(this.magicImage3, x - (f << 5), y - 38, 20);
                    } else if (f == 4) {
                        g.drawImage(this.magicImage3, x - (f - 1 << 5), y - 38, 20);
                    }
                    break;
            }
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }

    }

    // true with a chance of c in 1000
    private static boolean rollChance(int c) {
        if (Math.abs(random.nextInt() % 1000) < c) {
            return true;
        }
        return false;
    }

    private void showBattleResult() {
        String result = "";
        switch (battleResult) {
            case 1:
                result += "\u6218\u6597\u83b7\u80dc\uff01";
                activeUnit = 0;
                loopIndex = 0;
                turnCount = 0;
                while (loopIndex < 3) {
                    if (enemyStats[loopIndex][0] > 0) {
                        activeUnit += this.monsterStats[enemyStats[loopIndex][0]][4];
                        if (rollChance((short) monsterStats[enemyStats[loopIndex][0]][6])) {
                            result += "\u83b7\u5f97" + itemTexts[monsterStats[enemyStats[loopIndex][0]][5]][0] + "\uff0c";
                            itemStats[monsterStats[enemyStats[loopIndex][0]][5]][0]++;
                        } else if (rollChance((short) monsterStats[enemyStats[loopIndex][0]][8])) {
                            result += "\u83b7\u5f97" + itemTexts[monsterStats[enemyStats[loopIndex][0]][7]][0] + "\uff0c";
                            itemStats[monsterStats[enemyStats[loopIndex][0]][7]][0]++;
                        }
                    }

                    loopIndex++;
                    turnCount++;
                }
                result += "\u5f97\u5230" + activeUnit + "\u70b9\u7ecf\u9a8c\u503c\uff01";
                loopIndex = 0;
                while (loopIndex < 3) {
                    if (heroStats[loopIndex][0] > 0 && heroStats[loopIndex][2] > 0) {

                        heroStats[loopIndex][0] = 1;

                        this.heroExp[loopIndex] += activeUnit;
                        if (heroStats[loopIndex][1] < 50 && heroExp[loopIndex] >= (expTable[heroStats[loopIndex][1] - 1])) {
                            heroStats[loopIndex][1]++;
                            col = 4;
                            while (col < 10) {

                                heroStats[loopIndex][col] += heroStats[loopIndex][col + 6];
                                col++;
                            }

                            result += charNames[loopIndex] + "\u7b49\u7ea7\u4e0a\u5347\u81f3" + heroStats[loopIndex][1] + "\u7ea7\uff01";
                            if (heroStats[loopIndex][1] % 9 == 5 && heroStats[loopIndex][1] < 24) {
                                heroStats[loopIndex][23 + heroStats[loopIndex][1] / 9] = 1;
                                result += charNames[loopIndex] + "\u5b66\u4f1a" + skillTexts[loopIndex][((heroStats[loopIndex][1] / 5 - 1) << 1)] + "\uff01";
                            }
                        }
                    }
                    loopIndex++;
                }
                loopIndex = 20;
                while (loopIndex < 23) {
                    if (heroStats[0][loopIndex] >= 28) {
                        // the equipped item's counter levels it up once it reaches 20
                        dataLength = heroStats[0][loopIndex] - 28;
                        itemStats[dataLength + 46][0] += turnCount;
                        if (itemStats[dataLength + 46][0] >= 20) {
                            itemStats[dataLength + 46][1]++;
                            itemStats[dataLength + 46][0] = 0;
                            bonusStat = -1;
                            switch (dataLength + 28) {
                                case 28:
                                case 29:
                                case 30:
                                case 31:
                                    bonusStat = 6 + dataLength;
                                    break;
                                case 32:
                                    bonusStat = 4;
                                    break;
                            }
                            if (bonusStat >= 0) {
                                heroStats[0][bonusStat] += itemStats[dataLength + 28][1];
                            }
                            result += itemTexts[dataLength + 28][0] + "\u5347\u7ea7\uff01";
                        }
                    }
                    loopIndex++;
                }
                break;
            case 2:
                result += "\u4e00\u5207\u90fd\u7ed3\u675f\u4e86\u3002";
                break;
        }
        subState = 7;
        addMessage(result, -1);
    }

    private void drawBattleEnd(Graphics g) {
        drawBackground(g);
        loopIndex = 0;
        while (loopIndex < 3) {
            if (heroStats[loopIndex][0] > 0) {
                // unitPositions rows 0..2 place the heroes and rows 3..5 place the enemies.
                drawUnit(g, unitPositions[loopIndex][0], unitPositions[loopIndex][1], loopIndex, 0, 0, loopIndex == this.currentHero ? 1 : 0);
            }
            loopIndex++;
        }
        loopIndex = 0;
        while (loopIndex < 3) {
            if (enemyStats[loopIndex][1] > 0) {
                drawUnit(g, unitPositions[loopIndex + 3][0], unitPositions[loopIndex + 3][1], enemyStats[loopIndex][0], 0, 0, 0);
            }
            loopIndex++;
        }
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        loopIndex = 0;
        while (loopIndex < screenHeight >> 1) {
            g.setColor(loopIndex << 1, loopIndex << 1, loopIndex << 1);
            g.drawLine(
                    0, loopIndex << 1,
                    GameCanvas.screenWidth,
                    loopIndex << 1
            );
            loopIndex++;
        }
        if (!messageShowing) {
            switch (battleResult) {
                case 1:
                    mode2 = 2;
                    subState = 0;
                    return;
                case 2:
                    this.releaseResources();
                    mode2 = 1;
                    subState = 0;
                    busy = false;
                    break;
            }
        }
    }

    private void advanceTurn(byte lastActor, byte lastSkill, byte lastItem) {
        if (lastActor >= 0) {
            subState = 1;
            heroActions[lastActor][0] = lastItem;
            heroActions[lastActor][1] = lastSkill;
        } else {
            lastActor = -1;
        }


        // move on to the next hero that is present and alive
        lastActor++;
        while (lastActor < 3 && (heroStats[lastActor][0] <= 0 || heroStats[lastActor][2] <= 0)) {
            lastActor++;
        }
        currentHero = (short) lastActor;
        // Past the last hero, subState 5 begins with actionStep, actionFrame, targetHero and
        // battleMode cleared.
        if (currentHero >= 3) {
            currentHero = 0;
            subState = 5;
            actionStep = 0;
            actionFrame = 0;
            targetHero = -1;
            battleMode = 0;
        }
        if (lastSkill >= 0 && lastSkill < 20) {
            itemStats[lastSkill][0]--;
        }


    }

    private void drawBackground(Graphics g) {
        g.drawImage(this.backgroundImage, 0, 0, 20);
    }

    /**
     * Anchor 36 is Graphics.BOTTOM | Graphics.LEFT, so y is the sprite's foot line. Ids below 3
     * are heroes drawn from sheet battleImages[mode] at frame id; other ids use their own sheet at
     * frame mode.
     */
    private void drawUnit(Graphics g, int x, int y, int id, int mode, int anim, int flag) {
        System.out.println("scene" + 0 + "highlight" + flag);
        int w, h;
        if (id < 3) {
            w = this.battleImages[mode].getWidth();
            h = this.battleImages[mode].getHeight();
        } else {
            w = this.battleImages[id].getWidth();
            h = this.battleImages[id].getHeight();
        }


        if (flag > 0) {
            byte[] stats = this.animTable[id];
            drawHighlight(g, x, y, id, flag);
        }
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        if (id < 3) {
            if (heroStats[id][2] <= 0 && flag != -1) {
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            } else {
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                g.drawImage(this.battleImages[mode], x - id * w, y, 36);
            }
        } else {
            g.setClip(x, y - h, w, h);
            g.drawImage(this.battleImages[id], x - mode * w, y, 36);
        }
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    private void drawHighlight(Graphics g, int x, int y, int id, int flag) {
        if (flag > 0) {
            g.drawImage(this.highlightImage, x + this.battleImages[id].getWidth() / 2, y - this.battleImages[id].getHeight() - 15, 20);
        }
    }

    private void drawStatusBar(Graphics g) {
        g.setClip(0, 0,
                GameCanvas.screenWidth,
                GameCanvas.screenHeight
        );
        g.drawImage(menuBackImage,
                screenWidth - menuBackImage.getWidth() >> 1,
                screenHeight - 60, 20
        );
        g.drawImage(formImage,
                screenWidth - formImage.getWidth() >> 1,
                screenHeight - 60,
                20
        );
        g.drawImage(cursorImage, 44 * menuCursor, screenHeight - 60, 20);
        g.drawImage(headImage, 5, screenHeight - 35, 20);
        g.drawImage(barImage, 63,
                screenHeight - 33, 20
        );
        g.drawImage(frameImage,
                screenWidth - frameImage.getWidth() >> 1,
                screenHeight - 60,
                20
        );
        this.drawDigits(g, String.valueOf(this.heroStats[this.currentHero][2]), digitsImage, 7 + 51, screenHeight - 35, 7);
        this.drawDigits(g, String.valueOf(this.heroStats[this.currentHero][4]), digitsImage, 7 + 51 + 44 - 7, screenHeight - 35, 7);
        this.drawDigits(g, String.valueOf(this.heroStats[this.currentHero][3]), digitsImage, 7 + 51, screenHeight - 21, 7);
        this.drawDigits(g, String.valueOf(this.heroStats[this.currentHero][5]), digitsImage, 7 + 51 + 44 - 7, screenHeight - 21, 7);
        drawBar(g, 64, screenHeight - 33 + 7, hpBarImage, 0, 0, heroStats[this.currentHero][2] * 52 / heroStats[currentHero][4], 3, 20);
        drawBar(g, 64, screenHeight - 33 + 20, mpBarImage, 0, 0, heroStats[this.currentHero][3] * 52 / heroStats[currentHero][5], 3, 20);

        g.drawImage(barImage,
                63,
                screenHeight - 33,
                20
        );
    }

    private byte findTrigger(int x, int y, int phase) {
        // returns the index of the last matching event whose conditions all hold, or -1
        byte id = -1;
        loopIndex = 0;
        while (loopIndex < eventCount) {
            // An event is a candidate only when tileX, tileY and phase all match; null entries
            // are skipped.
            if (events[loopIndex] != null && events[loopIndex].tileX == x && events[loopIndex].tileY == y && events[loopIndex].phase == phase) {
                EventScript t = events[loopIndex];
                boolean flag = true;
                if (t.triggers != null) {
                    check:
                    for (t.cursor = 0; t.cursor < t.triggers.length; t.cursor++) {
                        if (t.triggers[t.cursor][0] != 0) {
                            switch (t.triggers[t.cursor][0] / 1000) {
                                case 0:
                                    if (flagTable[this.events[loopIndex].triggers[events[loopIndex].cursor][0]] != this.events[loopIndex].triggers[this.events[loopIndex].cursor][1]) {
                                        flag = false;
                                        break check;
                                    }
                                    break;
                                case 1:
                                    if (itemStats[t.triggers[t.cursor][0] - 1000][0] < events[loopIndex].triggers[events[loopIndex].cursor][1]) {
                                        flag = false;
                                        break check;
                                    }
                                    break;
                            }
                        }
                    }
                }
                if (flag) {
                    id = (byte) loopIndex;
                }
            }
            loopIndex++;
        }
        return id;
    }

    private boolean isWalkable(int referenceX, int referenceY) {
        if (referenceX < 0 || referenceX >= this.mapWidth || referenceY < 0 || referenceY >= this.mapHeight) {
            return false;
        }
        if (this.blockMap[referenceX][referenceY] == 1) {
            return false;
        }
        return true;
    }

    final void releaseResources() {
        tileMap = null;
        blockMap = null;
        overlayMap = null;
        drawX = 0;
        drawY = 0;
        events = null;
        System.gc();
    }


    final void loadMap(int mapId) {
        if (mapId > 15) {
            mode2 = 1;
            subState = 0;
            return;
        }
        if (loadStep == 0) {
            releaseResources();
            this.mapId = mapId;
            mode2 = 2;
            subState = 3;
            loadStep = 1;
        } else {
            if (mapId == 15) {
                // On map 15, row 6 of monsterStats is overwritten with row 12 before the map is read.
                for (int index = 0; index < monsterStats[0].length; ++index) {
                    monsterStats[6][index] = monsterStats[12][index];
                    System.out.println(monsterStats[6][index]);
                }

            }
            try {
                if (mapId <= 15) {
                    switch (mapId) {
                        case 1:
                        case 2:
                        case 5:
                        case 7:
                        case 9:
                        case 11:
                        case 12:
                            this.mapImage = Image.createImage("/picmap.png");
                            this.npcImage = Image.createImage("/NPC.png");
                            break;
                        case 3:
                            this.mapImage = Image.createImage("/picmap1.png");
                            this.npcImage = Image.createImage("/NPC.png");
                            break;
                        case 4:
                        case 6:
                        case 8:
                            this.mapImage = Image.createImage("/picmap2.png");
                            this.npcImage = Image.createImage("/NPC.png");
                            break;
                        case 10:
                        case 13:
                        case 14:
                        case 15:
                            this.mapImage = Image.createImage("/picmap3.png");
                            this.npcImage = Image.createImage("/NPC.png");
                            break;
                    }
                }
                sheetColumns = (mapImage.getWidth() / 16);
            } catch (Exception _ex) {
                _ex.printStackTrace();
            }
            try {
                String path = new StringBuffer().append("map").append(mapId < 10 ? "0" : "").append(mapId).append(".dat").toString();
                InputStream fis = MainMIDlet.instance.getClass().getResourceAsStream(path);
                DataInputStream dis = new DataInputStream(fis);
                mapWidth = (short) dis.readByte();
                if (mapWidth < 0)
                    mapWidth = (short) (256 + mapWidth);
                mapHeight = (short) dis.readByte();
                if (mapHeight < 0)
                    mapHeight = (short) (256 + mapHeight);
                tileMap = new byte[mapWidth][mapHeight];
                blockMap = new byte[mapWidth][mapHeight];
                overlayMap = new byte[mapWidth][mapHeight];
                // a -2 marker starts a run that repeats the previous tile
                short _continue_times = 0;
                for (loopIndex = 0; loopIndex < mapWidth; ++loopIndex) {
                    for (col = 0; col < mapHeight; ++col) {
                        byte _b;
                        if (_continue_times > 0) {
                            _continue_times--;
                        } else if ((_b = dis.readByte()) == -2) {
                            _continue_times = (short) (dis.readShort() - 1);
                        } else {
                            // An ordinary cell is three bytes: tileMap, blockMap and overlayMap.
                            cell[0] = _b;
                            cell[1] = dis.readByte();
                            cell[2] = dis.readByte();
                        }
                        tileMap[loopIndex][col] = cell[0];
                        blockMap[loopIndex][col] = cell[1];
                        overlayMap[loopIndex][col] = cell[2];
                    }
                }
                encounterCount = dis.readByte();
                encounterChance = (short) dis.readByte();
                encounterChance *= 10;
                for (loopIndex = 0, activeCount = 0; loopIndex < 5; ++loopIndex) {
                    encounterMonsters[loopIndex] = dis.readByte();
                    // activeCount is the number of the five encounterMonsters entries that are 3 or more.
                    if (encounterMonsters[loopIndex] >= 3)
                        activeCount++;
                }
                eventCount = dis.readByte();
                events = new EventScript[eventCount];

                for (loopIndex = 0; loopIndex < eventCount; ++loopIndex) {
                    EventScript e = new EventScript();
                    e.phase = dis.readByte();
                    e.triggerId = dis.readInt();
                    e.tileX = dis.readInt();
                    e.tileY = dis.readInt();
                    candidateCount = dis.readByte();
                    e.triggers = new short[candidateCount][2];
                    for (col = 0; col < candidateCount; ++col)
                        e.addTrigger(dis.readInt(), dis.readInt());
                    candidateCount = dis.readByte();
                    e.conditions = new short[candidateCount][2];
                    for (col = 0; col < candidateCount; ++col)
                        e.addCondition(dis.readInt(), dis.readInt());

                    candidateCount = dis.readByte();
                    e.messages = new String[candidateCount];
                    e.messageTypes = new byte[candidateCount];
                    for (col = 0; col < candidateCount; ++col) {
                        dataLength = dis.readInt();
                        byte[] buf = new byte[dataLength];
                        dis.readFully(buf, 0, dataLength);
                        String converted = new String(buf, "UTF-8");
                        e.addMessage(converted, dis.readInt());
                    }

                    candidateCount = dis.readByte();
                    e.rewardIds = new short[candidateCount];
                    e.rewardCounts = new short[candidateCount];
                    for (col = 0; col < candidateCount; ++col)
                        e.addReward(dis.readInt(), dis.readInt());

                    candidateCount = dis.readByte();
                    e.changes = new byte[candidateCount][5];
                    for (col = 0; col < candidateCount; ++col) {
                        int tile = dis.readInt();
                        int x = dis.readInt();
                        int y = dis.readInt();
                        int block = dis.readInt();
                        int overlay = dis.readInt();
                        // Changes fill rows in changeCount order: the new tileMap, blockMap and
                        // overlayMap values of cell (x, y), each kept only as its low byte.
                        e.changes[e.changeCount][0] = (byte) tile;
                        e.changes[e.changeCount][1] = (byte) x;
                        e.changes[e.changeCount][2] = (byte) y;
                        e.changes[e.changeCount][3] = (byte) block;
                        e.changes[e.changeCount][4] = (byte) overlay;
                        e.changeCount++;
                    }
                    e.battleMonsters[0] = (byte) dis.readInt();
                    e.battleMonsters[1] = (byte) dis.readInt();
                    e.battleMonsters[2] = (byte) dis.readInt();
                    candidateCount = dis.readByte();
                    if (candidateCount == 1) {
                        e.targetMap = (byte) dis.readInt();
                        e.posX = (byte) dis.readInt();
                        e.posY = (byte) dis.readInt();
                    }
                    e.nextEvent = dis.readInt();
                    e.applyChanges(this);
                    events[loopIndex] = e;
                }
                dis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            switch (mapId) {
                case 1:
                case 2:
                    loadFightImage(1);
                    break;
                case 3:
                case 4:
                    loadFightImage(1);
                    break;
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 11:
                case 12:
                    loadFightImage(1);
                    break;
                case 10:
                case 13:
                case 14:
                case 15:
                    loadFightImage(2);
                    break;
            }


            offsetX = 0;
            offsetY = 0;
            walkState = 1;

            stepFrame = 0;
            keyCode = 8888;

            cameraX = playerX - halfViewCols - 1;
            cameraY = playerY - halfViewRows - 1;
            loopIndex = 0;
            if (cameraX <= -1) {
                cameraX = -1;
                loopIndex = 1;
            }
            if (cameraX + tileColumns + 2 > mapWidth - 1) {
                if (loopIndex == 1) {
                    cameraX -= ((tileColumns + 2) - mapWidth) / 2;
                } else {
                    cameraX = mapWidth - (tileColumns + 1);
                }
            }
            loopIndex = 0;
            if (cameraY <= -1) {
                cameraY = -1;
                loopIndex = 1;
            }
            if (cameraY + tileRows + 2 >= mapHeight - 1) {
                if (loopIndex == 1) {
                    cameraY -= ((tileRows + 2) - mapHeight) / 2;
                } else {
                    cameraY = mapHeight - (tileRows + 1);
                }
            }
            System.gc();

            loadStep = 0;
        }
    }

    private void loadFightImage(int n) {
        backgroundImage = null;
        String str = "/fight" + n + ".png";
        System.out.println(str);
        try {
            backgroundImage = Image.createImage(str);
        } catch (Exception _ex) {
        }
    }

    /**
     * New text is appended to any text still showing. messagePage restarts at the first page.
     */
    public final void addMessage(String str, int face) {
        dialogText += str;
        faceIndex = face;
        messageShowing = true;
        messagePage = 0;
    }

    private void drawMessage(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.drawImage(speakImage, 0, screenHeight - 50, 20);
        if (faceIndex > 0 && faceIndex <= 18)
            g.drawImage(faceImages[faceIndex], 0, screenHeight - faceImages[faceIndex].getHeight() - 50, 20);
        // Each messagePage step skips two wrapped lines of 9 characters. Index 0 starts at the
        // beginning of the text, and index 1 skips about 18 characters or two newline-ended lines.
        charsPerLine = 9;
        g.setClip(0, 0, screenWidth, screenHeight);
        int count = 0;
        int lines = 0;
        int column = 0;
        g.setColor(16777113);
        for (count = 0; count < dialogText.length(); count++) {
            if (lines / 2 >= messagePage)
                break;
            column++;
            if (column >= charsPerLine || dialogText.charAt(count) == '\n') {
                lines++;
                column = 0;
            }
        }
        if (count < dialogText.length()) {
            drawWrappedText(g, dialogText, 5, screenHeight - 42, count, 2, charsPerLine);
        } else {
            // Once the page passes the end of the text, the message is cleared and messageShowing drops.
            messagePage = 0;
            dialogText = "";
            messageShowing = false;
        }
    }

    private static void drawBar(Graphics g, int x, int y, Image img, int value, int max, int width, int height, int color) {
        int[] clip = {g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()};
        g.setClip(64, y, width, 3);
        g.drawImage(img, 64, y, 20);
        g.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    private void drawWrappedText(Graphics g, String str, int x, int y, int idx, int maxLines, int cpl) {
        int chars = 0;
        int lines = 0;
        String line = "";

        int pos = idx;
        for (; pos < str.length(); pos++) {
            if (lines >= maxLines) break;

            char c = str.charAt(pos);
            if ((c != '\n') && (c != '&')) {
                line += c;
            }

            chars++;
            if ((chars >= cpl) || (c == '\n') || (pos >= str.length() - 1)) {
                g.drawString(line, x, y + lines * lineHeight, 0);
                lines++;
                chars = 0;
                line = "";
            }
            if (c == '&') {
                chars = 0;
            }
        }
    }

    private boolean saveGame() {
        try {
            ByteArrayOutputStream boStream = new ByteArrayOutputStream();
            DataOutputStream doStream = new DataOutputStream(boStream);
            doStream.writeByte(mapId);
            doStream.writeByte(playerX);
            doStream.writeByte(playerY);
            for (loopIndex = 0; loopIndex < heroStats.length; ++loopIndex) {
                for (col = 0; col < heroStats[0].length; ++col)
                    doStream.writeShort(heroStats[loopIndex][col]);
                doStream.writeInt(heroExp[loopIndex]);
            }
            for (loopIndex = 0; loopIndex < itemStats.length; ++loopIndex) {
                doStream.writeShort(itemStats[loopIndex][0]);
                if (loopIndex > 45)
                    doStream.writeShort(itemStats[loopIndex][1]);
            }
            for (loopIndex = 0; loopIndex < flagTable.length; ++loopIndex)
                doStream.writeByte(flagTable[loopIndex]);
            byte[] data = boStream.toByteArray();
            doStream.close();
            boStream.close();
            RecordStore rs = RecordStore.openRecordStore("sunx_zsf", true);
            if (rs.getNumRecords() <= 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            rs.closeRecordStore();
            System.gc();
        } catch (Exception _ex) {
            return false;
        }
        return true;
    }

    private byte loadGame() {
        try {
            RecordStore rs = RecordStore.openRecordStore("sunx_zsf", true);
            if (rs.getNumRecords() > 0) {
                byte[] data = rs.getRecord(1);
                rs.closeRecordStore();
                ByteArrayInputStream inStream = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(inStream);
                mapId = dis.readByte();
                playerX = (short) dis.readUnsignedByte();
                playerY = (short) dis.readUnsignedByte();
                for (loopIndex = 0; loopIndex < heroStats.length; ++loopIndex) {
                    for (col = 0; col < heroStats[0].length; ++col)
                        heroStats[loopIndex][col] = dis.readShort();
                    heroExp[loopIndex] = dis.readInt();
                }
                for (loopIndex = 0; loopIndex < itemStats.length; ++loopIndex) {
                    itemStats[loopIndex][0] = dis.readShort();
                    if (loopIndex > 45) itemStats[loopIndex][1] = dis.readShort();
                }
                for (loopIndex = 0; loopIndex < flagTable.length; ++loopIndex)
                    flagTable[loopIndex] = dis.readByte();
                dis.close();
                inStream.close();
                System.gc();
                loadStep = 0;
                loadMap(mapId);
                return 1;
            }
            rs.closeRecordStore();
            dialogText = "";
            addMessage("没有进度", -1);
            return 0;
        } catch (Exception _ex) {
            return 1;
        }
    }

    public final void keyPressed(int k) {
        if (mode2 == 100) {
            switch (k) {
                case -6:
                    final GameCanvas gc2 = this;
                    final GameCanvas gc1 = this;
                    try {
                        InputStream is = gc1.getClass().getResourceAsStream("/yicha.txt");
                        byte[] b = new byte[is.available()];
                        String str = null;
                        is.read(b);
                        is.close();
                        int i;
                        str = new String(b);
                        str = str.trim();
                        i = str.indexOf("|");
                        gc1.account = str.substring(0, i);
                        gc1.title = str.substring(i + 1, str.length());
                        System.out.println("s_txt = " + gc1.account);
                        System.out.println("s_port = " + gc1.title);
                    } catch (IOException _ex) {
                        System.out.println(new StringBuffer().append(_ex).append("readTxtUserAndPassword出错").toString());
                    }

                    gc2.connectState = 1;
                    (new Thread(new BackgroundLoader(gc2))).start();
                    break;
                case -7:
                    GameCanvas.ready = false;

                    break;
                case -2:
                case -1:
                    if (k == -2) scrollOffset += smallFont.getHeight();
                    else scrollOffset -= smallFont.getHeight();
                    break;
            }
        }
        if (paused) {
            paused = false;
            musicOn = musicPaused;
            resumeMusic();
            hideCount = 0;
            return;
        }
        switch (k) {
            case 50:
                k = -1;
                break;
            case 52:
                k = -3;
                break;
            case 54:
                k = -4;
                break;
            case 56:
                k = -2;
                break;
        }
        keyCode = k;
        // Fire (-5) is reported as KEY_NUM5.
        if (k == -5) keyCode = KEY_NUM5;
        if (menuState == 3) {
            switch (k) {
                // In menu state 3, the left soft key, fire or 5 closes the menu and switches to mode
                // 4.
                case -6:
                case -5:
                case KEY_NUM5:
                    menuState = 0;
                    mode2 = 4;
                    keyCode = 999;
                    break;
            }
        }
    }

    public final void keyReleased(int k) {
        switch (k) {
            case 50:
                k = -1;
                break;
            case 52:
                k = -3;
                break;
            case 54:
                k = -4;
                break;
            case 56:
                k = -2;
                break;
        }
        switch (mode2) {
            case 2:
                if (subState != 0) break;
                if (messageShowing) break;
                if (k == -2 || k == -1 || k == -4 || k == -3)
                    keyCode = 8888;
                break;
        }
    }

    private static void drawOutlinedText(Graphics g, String str, int x, int y, int color, int shade, int opacity) {
        g.setColor(shade);
        g.drawString(str, x - 1, y + 1, 0);
        g.drawString(str, x + 1, y - 1, 0);
        g.drawString(str, x + 1, y + 1, 0);
        g.drawString(str, x - 1, y - 1, 0);
        g.setColor(color);
        g.drawString(str, x, y, 0);
    }

    /**
     * img is a strip of 7-pixel glyphs: 0..9, then slot 10 for '/', '+' and '*', then slot 11 for
     * '%', '-' and '#'. The caller's clip is saved first and restored afterwards.
     */
    private static void drawDigits(Graphics g, String str, Image img, int x, int y, int h) {
        int[] clip = {g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()};
        int _h = img.getHeight();
        for (int i = 0; i < str.length(); ++i) {
            int idx;
            if ((str.charAt(i) == '/') || (str.charAt(i) == '+') || (str.charAt(i) == '*'))
                idx = 10;
            else if ((str.charAt(i) == '%') || (str.charAt(i) == '-') || (str.charAt(i) == '#'))
                idx = 11;
            else
                idx = str.charAt(i) - '0';
            g.setClip(x + i * 7, y, 7, _h);
            g.drawImage(img, x + (i - idx) * 7, y, 20);
        }
        g.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

}

package unnamed;

import app.pay.MidletCallback;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
    private static final int KEY_SOFT2 = -7;
    // Boot splash images.
    private Image jianFrame1;
    private Image jianFrame2;
    private Image jianFrame3;
    private int animTick;           // frame counter for the intro animation
    private int scrollY;            // intro image scroll offset
    int connectState;
    private int messageScroll;
    private String messageText = "信息发送中，请稍候...\n";
    String title = "";
    String account = "";
    private int canvasWidth = 176;
    private int canvasHeight = 208;
    /**
     * saveRole stores this value; drawIntro treats 2 differently on skip.
     */
    public int mode;
    GameState dialog;
    boolean paused2;
    private Image adImage;
    private long lastAdSwitchTime = 0L;
    private long adSwitchTick = 0L;
    private int adIndex = 0;
    private int scrollOffset;
    private String[] textLines;
    private int selectedLine;
    /**
     * '\n' forces a break and '&' marks the split whose line index wrapText stores in
     * selectedLine.
     */
    private String introText = "终身享受游戏乐趣,需要开启正版短信验证，点确认发送2条短信，每条2元，合计4元，不含通信费！客服：010-55501234.左软键 确定 右软键 退出\n& 武侠修真，正邪，谁人能定？善恶，任你评说。山是山，水是水山不是山，水不是水山依然是山，水依然是水看破一切之后，看破本源之后万事万物又如何看破后，所谓的正邪能如何？善恶又如何？所作所为，不过为了活下去而已,按照自己所见过的……曲折感人的剧情，让你不知不觉的沉浸其中……";
    /**
     * Proportional face, plain style, small size. wrapText measures widths with it, so text drawn
     * in another font may not match the computed lines.
     */
    private static Font smallFont = Font.getFont(64, 0, 8);
    private boolean hidden;
    private boolean active = false; // music enabled flag
    private Player midiPlayer;
    private int frameTick;
    private Font font = Font.getFont(0, 0, 0);
    private int lineHeight;
    private static GameCanvas instance = null;
    public static int screenWidth;
    public static int screenHeight;
    private static int tileColumns;
    private static int tileRows;
    private static int halfViewCols;
    private static int halfViewRows;
    private static boolean ready;
    private int loopIndex;
    private int col;
    private int candidateCount;
    private int activeUnit;
    private int dataLength;
    private Image mapImage;
    private Image[] faceImages;
    private Image roleImage;
    private Image npcImage;
    private Image logoImage;
    private Image menuImage;
    private Image[] faceImages2;
    private Image highlightImage;
    private Image magicImage1;
    private Image arrowImage;
    private Image magicImage3;
    private Image background;
    private Image menuBackImage;
    private Image frameImage;
    private Image backImage;
    private Image formImage;
    private Image cursorImage;
    private Image barImage;
    private Image headImage;
    private Image mpBarImage;
    private Image hpBarImage;
    private Image fontImage;
    int mode2 = 0;
    int subState = 0;
    boolean busy = false;
    boolean finished = false;
    /**
     * Holds the last key; drawIntro resets it to 999 after each frame.
     */
    int keyCode = 0;
    private String helpText = "操作说明\n右软键 游戏菜单\n左软键 系统菜单\n数字键5 确定\n方向键和数字键2、4、6、8控制移动";
    private String aboutText = "[关于]\n";
    private String storyText = "晋朝末年八王之乱后的群魔雄起，生灵涂炭的时代。体内封印着上古魔兽穷奇的昆仑派顽劣弟子萧岚，在遭遇被魔族灭师夺兄的惨祸之后奋发图强，\n和师门弟子们同心并力反抗魔族的大势。";
    private int mapId;
    private short mapWidth = 0;
    private short mapHeight = 0;
    byte[][] board = null;
    byte[][] blockMap = null;
    byte[][] layerC = null;
    byte[] counters = new byte[5];
    private byte activeCount;
    short pathBlocked = 0;
    byte mapFlag;
    private int tileSize;
    EventScript[] entities = null;
    byte hitIndex = -1;
    byte eventCount = 0;
    short playerX;
    short playerY;
    private byte offsetX;
    private byte offsetY;
    private byte facing;
    private byte facing2;
    private byte animFrame;
    int[] expTable;
    public byte[] flagTable;
    short[][] heroStats;
    int[] heroExp;
    String[] charNames;
    private String[][] skillNames;
    short[][] itemStats;
    String[][] itemNames;
    private short[][] mapBuffer;
    private long lastFrameTime;
    private long frameDelay;
    private boolean paused;
    private boolean musicPaused;
    private int delayTicks;
    private int savedKey;
    private Image backImage2;
    private Image cancelImage;
    private Image iconImage;
    private Image cursorImage2;
    private long startTime;
    private byte menuState;
    private String[] menuItems;
    private int menuIndex;
    private byte nextState;
    private byte fadeStep;
    private String[] locationNames;
    private byte locationIndex;
    private boolean dirty;
    private byte settingIndex;
    private String[] optionLabels;
    private int cameraX;
    private int cameraY2;
    private short offsetX2;
    private short offsetY2;
    private short cameraX2;
    private short cameraY;
    private int tileFrame;
    private int tileRow;
    private short viewTileX;
    private short viewTileY;
    private short curDamage;
    private short curSpeed;
    private short originX;
    private short originY;
    private short activeUnit2;
    private short defense;
    private byte equipHead;
    private byte actionMode;
    private byte equipFoot;
    private byte equipBody;
    private String[] bodyPartNames;
    private int bonusStat;
    private byte skillLevel;
    private byte skillIndex;
    private byte chosenItem;
    private byte skillIndex2;
    private byte[] order;
    private byte[][] partEquipment;
    private byte battleTurn;
    private byte actionStep;
    private short[][] enemyStats;
    private short[][] hitBoxes;
    private byte battleResult;
    private byte counter;
    private byte animFrame2;
    private byte menuMode;
    private byte animFrame3;
    private short damage;
    private byte lastUnit;
    private byte battleMode;
    private static Random random = new Random();
    private byte[][] animTable;
    private int animFrame4;
    private int turnCount;
    private byte menuCursor;
    private int roleDrawX;
    private int roleDrawY;
    private int roleOffset;
    private short initialized;
    private byte[] partCounts;
    private Image backgroundImage;
    String inputText;
    private int charIndex;
    private int faceIndex;
    private int charsPerLine;
    private Image frameImage2;
    private Image bgImage;
    private Image layer1Image;
    private Image layer2Image;
    private Image layer3Image;
    private Image layer4Image;
    private int fadeLevel;
    private int fadeStep2;
    private int layer3Slide;
    private int layer4Slide;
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
    private int banner1Slide;
    private int banner2Slide;
    private int banner3Slide;
    private int banner4Slide;
    private int banner1StartFrame;
    private int banner2StartFrame;
    private int banner3StartFrame;
    private int banner4StartFrame;
    private int combo;
    private int comboTimer;
    private boolean loaded;
    private boolean exitRequested;
    private MidletCallback gameData;

    private void drawIntro(Graphics graphics) {
        try {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            // Images are loaded on first use and kept across frames until the skip releases them.
            if (jianFrame1 == null) {
                jianFrame1 = Image.createImage("/jian1.png");
            }
            if (jianFrame2 == null) {
                jianFrame2 = Image.createImage("/jian2.png");
            }
            if (jianFrame3 == null) {
                jianFrame3 = Image.createImage("/jian3.png");
            }
            // Each call draws one frame. The sword image alternates on animTick parity and rises
            // 20 px, since scrollY grows by 20 per call.
            if (animTick % 2 == 0) {
                graphics.drawImage(jianFrame1, 25, screenHeight - 20 - scrollY, 0);
            } else {
                graphics.drawImage(jianFrame2, 25, screenHeight - 20 - scrollY, 0);
            }
            // scrollY first exceeds 650 on the 34th call (660), so the third image and the label
            // appear from then on.
            if (scrollY > 650)//图3
            {
                graphics.drawImage(jianFrame3, 0, 0, 0);
                graphics.drawString("继续", screenWidth - 40, screenHeight - 30, 0);

            }
            scrollY += 20;
            System.out.println("move = " + scrollY);
            animTick++;
            // The soft key is honoured on any frame, not only after the label shows, so the intro
            // can be skipped early.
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
            // Overwriting the key after each frame makes one press act only once; 999 matches no
            // case here.
            keyCode = 999;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Persists only mode, as one int, in record store "XJQX".
     */
    public final void saveRole() {
        try {
            RecordStore store = RecordStore.openRecordStore("XJQX", true);
            ByteArrayOutputStream bas = new ByteArrayOutputStream();
            DataOutputStream bos;
            bos = new DataOutputStream(bas);
            bos.writeInt(mode);
            byte[] data = bas.toByteArray();
            // Record 1 is overwritten once any record exists. The first save adds it, and RMS
            // gives the first record id 1.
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
        String src = text + '\n';
        for (int idx = 0; idx < src.length(); idx++) {
            lineWidthAccum += smallFont.charWidth(src.charAt(idx));
            // A line closes once its width reaches lineWidth. The overflowing character is not
            // dropped but starts the next line, while '\n' and '&' are consumed. For "ab&cd" with
            // ample width the result is {"ab", "cd"} and selectedLine is 0.
            if (lineWidthAccum >= lineWidth || src.charAt(idx) == '&' || src.charAt(idx) == '\n') {
                lines.addElement(new String(src.substring(lineStart, idx)));
                lineStart = idx;
                if (src.charAt(idx) == '\n') {
                    lineStart++;
                }
                if (src.charAt(idx) == '&') {
                    lineStart++;
                    // Only the last '&' counts; without one, selectedLine keeps its earlier value.
                    selectedLine = lineNo;
                }
                lineNo++;
                lineWidthAccum = 0;
            }
        }
        String[] result = new String[lines.size()];
        for (int idx = 0; idx < lines.size(); idx++) {
            result[idx] = (String) lines.elementAt(idx);
        }
        return result;
    }

    /**
     * Returns null when the image cannot be created, so callers must check.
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
     * Does nothing while music is off; a missing player or a player error is ignored.
     */
    private void resumeMusic() {
        if (!active) {
            return;
        }
        try {
            midiPlayer.start();
        } catch (Exception ex) {
        }
    }

    /**
     * Rewinding to time 0 makes the next start play from the beginning.
     */
    private void stopMusic() {
        try {
            midiPlayer.stop();
            midiPlayer.setMediaTime(0);
        } catch (Exception ex) {
        }
    }

    /**
     * Turning music on does not start playback; only resumeMusic does that.
     */
    private void toggleMusic() {
        active = !active;
        if (!active) {
            stopMusic();
            return;
        }
    }

    /**
     * Loads once. After a failure backImage stays null and the next call retries.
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
     * Needs heroStats of at least 3 rows by 32 columns, heroExp of 3, flagTable of 200, and
     * itemStats of at least 46 rows with 2 columns.
     */
    private void initTables() {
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
        // Rows past 45 also get column 1 set to 1; row 45 keeps its column 1.
        for (loopIndex = 0; loopIndex < itemStats.length; loopIndex++) {
            itemStats[loopIndex][0] = 0;
            if (loopIndex > 45) {
                itemStats[loopIndex][0] = 0;
                itemStats[loopIndex][1] = 1;
            }
        }
        // This and the starting values below are set after the clearing loop; moving them before
        // it would wipe them.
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

}

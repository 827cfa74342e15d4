package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This single canvas drives every screen from paint(). mode2 picks the top-level screen, subState
 * picks the page within it, and keyCode holds the pending key, with 8888 meaning none.
 */
public final class GameCanvas extends Canvas implements Runnable {
    int connectState;
    private int messageScroll;
    private String messageText = "信息发送中，请稍候...\n";

    String title = "";
    String account = "";

    /**
     * Only screen 100 lays out against canvasWidth and canvasHeight. All other screens use
     * screenWidth and screenHeight.
     */
    private int canvasWidth = 176;
    private int canvasHeight = 208;

    public int mode;
    BattleData dialog;
    boolean paused2;

    private Image adImage;
    private long lastAdSwitchTime = 0L;
    private long currentTime = 0L;
    private int adIndex = 0;
    private static final int AD_DISPLAY_DURATION = 1000;
    private static final int NUM_ADS = 2;

    private int scrollOffset;
    private String[] textLines;
    private int selectedLine;
    /**
     * These are the MIDP constants FACE_PROPORTIONAL, STYLE_PLAIN and SIZE_SMALL.
     */
    private static Font smallFont = Font.getFont(64, 0, 8);

    private boolean exited;

    private boolean active = false;
    private int frameTick;
    public static int screenWidth;
    public static int screenHeight;

    private int loopIndex;
    private int candidateCount;
    private int activeUnit;
    private Image[] faceImages2;
    private Image backImage;

    int mode2 = 0;
    int subState = 0;
    boolean busy = false;
    boolean finished = false;

    int keyCode = 0;

    private int mapId;
    byte[][] board = null;
    /**
     * counters holds the encounter table for the current map. Only its first mapFlag entries are
     * used.
     */
    byte[] counters = new byte[5];
    short pathBlocked = 0;
    byte mapFlag;
    EventScript[] entities = null;
    byte hitIndex = -1;
    short playerX;
    short playerY;
    private byte offsetX;
    private byte offsetY;
    private byte facing;
    private byte facing2;
    private byte animFrame;
    short[][] heroStats;
    private int savedKey;
    private byte nextState;
    private byte fadeStep;
    private String[] locationNames;
    private int cameraX;
    private int cameraY2;

    private short activeUnit2;
    private byte counter;
    private static Random random = new Random();

    private int animFrame4;

    private int charIndex;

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

    protected final void paint(Graphics g) {
        // 0, 0, 0 is the system face, plain style, medium size. It is set every frame because some
        // screens switch to smallFont.
        g.setFont(Font.getFont(0, 0, 0));
        // 8888 表示当前没有待处理的按键
        if (this.finished) {
            this.savedKey = this.keyCode;
            this.keyCode = 8888;
        }
        switch (this.mode2) {
            case 0: //闪屏
                this.stopMusic();
                loadImages(g);

                // The splash advances subState once every 6 frames.
                this.frameTick++;
                if (this.frameTick % 6 == 0) {
                    this.subState++;
                    this.frameTick = 0;
                }
                break;
            case 1:
                // A non-null titleImage means intro images are still held. They are released once,
                // on the first menu frame after the intro.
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
                        // Walking and the map menu keys are ignored while a message or a script is
                        // active. The map is still drawn.
                        if (!this.finished && !this.busy) {
                            // The moveStep label lets a random encounter break out past the key
                            // handling below, so the key that started the step cannot also start a
                            // new move or open a menu in the same frame.
                            moveStep: {
                                // A facing value of 2 means a step is in progress. Each frame
                                // shifts the offset by 4 pixels. After 4 frames (16 pixels) the
                                // offset is zeroed, facing returns to 1 and the tile coordinate
                                // moves by one.
                                if (this.facing == 2) {
                                    this.animFrame++;
                                    switch (this.facing2) {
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
                                    if (this.animFrame >= 4) {
                                        this.animFrame = 0;
                                        this.facing = 1;
                                        this.offsetX = 0;
                                        switch (this.facing2) {
                                            case 1:
                                                // The camera follows only when resolveTarget returns
                                                // 3 on a vertical step or 1 on a horizontal step.
                                                // Otherwise only the player's tile changes.
                                                if (resolveTarget() == 3) this.cameraY2 += 1 ;
                                                this.playerY += 1 ;
                                                this.offsetY = 0;
                                                break;
                                            case 2:
                                                if (resolveTarget() == 3) this.cameraY2 -= 1 ;
                                                this.playerY -= 1 ;
                                                this.offsetY = 0;
                                                break;
                                            case 3:
                                                if (resolveTarget() == 1) this.cameraX += 1 ;
                                                this.playerX += 1 ;
                                                this.offsetX = 0;
                                                break;
                                            case 4:
                                                if (resolveTarget() == 1) this.cameraX -= 1 ;
                                                this.playerX -= 1 ;
                                                this.offsetX = 0;
                                                break;
                                        }
                                        // The step is checked for triggers on arrival (mode 1). A
                                        // trigger runs its script. A random encounter is rolled
                                        // only when no trigger is hit.
                                        this.hitIndex = findTrigger(this.playerX , this.playerY , 1);
                                        if (this.hitIndex != -1) {
                                            this.entities[this.hitIndex].execute(this, null);
                                        } else if (rollChance(this.pathBlocked))  {
                                            // This gives 1 to 2 enemies on maps 2 and 3 and 1 to 3
                                            // elsewhere.
                                            this.candidateCount = Math.abs(random.nextInt()) % ((this.mapId == 2 || mapId == 3) ? 2 : 3) + 1;
                                            clearSlots();
                                            for (this.loopIndex = 0; this.loopIndex < this.candidateCount; this.loopIndex++) {
                                                // mapFlag must be between 1 and 5. Zero divides by
                                                // zero, and anything above 5 can index past the five
                                                // entries of counters.
                                                this.activeUnit = Math.abs(random.nextInt()) % this.mapFlag;
                                                addToQueue(this.counters[this.activeUnit]);
                                            }
                                            resetBattle();
                                            break moveStep;
                                        }
                                    }
                                }
                                // New input is taken only between steps. facing2 is set even when
                                // the tile is blocked, so the player turns toward a wall, and
                                // KEY_NUM5 then inspects the tile being faced.
                                if (this.animFrame == 0) {
                                    switch (this.keyCode) {
                                        case -3:
                                            if (isWalkable(this.playerX - 1 , this.playerY )) {
                                                this.offsetX = 0;
                                                this.facing = 2;
                                            }
                                            this.facing2 = 4;
                                            break;
                                        case -4:
                                            if (isWalkable(this.playerX + 1 , this.playerY )) {
                                                this.offsetX = 0;
                                                this.facing = 2;
                                            }
                                            this.facing2 = 3;
                                            break;
                                        case -1:
                                            if (isWalkable(this.playerX , this.playerY - 1 )) {
                                                this.offsetY = 0;
                                                this.facing = 2;
                                            }
                                            this.facing2 = 2;
                                            break;
                                        case -2:
                                            if (isWalkable(this.playerX , this.playerY + 1 )) {
                                                this.offsetY = 0;
                                                this.facing = 2;
                                            }
                                            this.facing2 = 1;
                                            break;
                                        // Key 5 inspects the adjacent tile in the facing
                                        // direction, using trigger mode 0. The key is consumed so
                                        // the script fires once per press.
                                        case KEY_NUM5:
                                            short tx = this.playerX ;
                                            short ty = this.playerY ;
                                            switch (this.facing2) {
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
                                            this.hitIndex = findTrigger(tx , ty , 0);
                                            if (this.hitIndex != -1) {
                                                this.entities[this.hitIndex].execute(this, null);
                                            }
                                            this.keyCode = 8888;
                                            break;
                                    }
                                }
                            }
                            // The map menu keys are honoured only when the player is standing
                            // still on a tile.
                            if (this.facing == 1) {
                                switch (this.keyCode) {
                                    case -7: // 小键盘右键，菜单操作
                                        this.subState = 1;
                                        this.nextState = 1;
                                        this.keyCode = 8888;
                                        this.activeUnit2 = 0;
                                        break;
                                    case -6: // 小键盘左键
                                        this.subState = 2;
                                        this.nextState = 0;
                                        this.keyCode = 8888;
                                        break;
                                }
                            }
                        }
                        drawMap(g);
                        break;
                    case 1:
                        loadBackImage();
                        switch (this.nextState) {
                            case 0:
                                loadBackImage();
                                // Anchor 20 is TOP|LEFT and anchor 17 elsewhere is TOP|HCENTER.
                                g.drawImage(this.backImage, 0, 0, 20);
                                drawSoftKeys(g, "确定", "返回");

                                // The three party slots are 59 pixels apart, at y 14, 73 and 132.
                                int rowY = 14;
                                for (this.loopIndex = 0; this.loopIndex < 3; this.loopIndex++) {
                                    drawSlotBox(g, 12, rowY, 148, 45, 0x494D26, this.activeUnit2 != this.loopIndex);
                                    drawSlotBox(g, 13, rowY + 1, 146, 43, 0x494D26, this.activeUnit2 != this.loopIndex);
                                    drawSlotBox(g, 15, rowY + 3, 142, 39, 0xF6FFC6, this.activeUnit2 != this.loopIndex);

                                    g.setColor(0xFFFFE7);
                                    g.drawRect(19, rowY + 7, 31, 31);

                                    // Element [0] equal to 1 marks a member as present. Elements
                                    // [2] and [4] are current and maximum 体力, and [3] and [5] are
                                    // current and maximum 精力.
                                    if (this.heroStats[this.loopIndex][0] == 1) {
                                        g.setClip(20, rowY + 8, 30, 30);
                                        // All three faces come from one strip in faceImages2[3].
                                        // The 30x30 clip shows one face, and the image shifts 30
                                        // pixels left per slot: x is 20, -10 and -40 for slots 0,
                                        // 1 and 2.
                                        switch (loopIndex) {
                                            case 0:
                                                g.drawImage(this.faceImages2[3], 20, rowY + 8, 20);
                                                break;
                                            case 1:
                                                g.drawImage(this.faceImages2[3], -10, rowY + 8, 20);
                                                break;
                                            case 2:
                                                g.drawImage(this.faceImages2[3], -40, rowY + 8, 20);
                                                break;
                                        }
                                        // The clip is reset before drawing text, or the stats
                                        // would be cut to the face box.
                                        g.setClip(0, 0, screenWidth, screenHeight);
                                        g.setColor(0x847559);
                                        g.drawString(new StringBuffer().append("体力     ").append(String.valueOf(this.heroStats[loopIndex][2])).append("/").append(String.valueOf(this.heroStats[loopIndex][4])).toString(), 58 , rowY + 6, 20);
                                        g.drawString(new StringBuffer().append("精力     ").append(String.valueOf(this.heroStats[loopIndex][3])).append("/").append(String.valueOf(this.heroStats[loopIndex][5])).toString(), 58, rowY + 24, 20);
                                    } else {
                                        drawSlotBox(g, 12, rowY, 148, 45, 0x51493D, true);
                                    }
                                    rowY += 59;
                                }
                                // The left soft key or 5 opens page 1 of the menu. The right soft
                                // key returns to the map and drops the background image.
                                switch (this.keyCode) {
                                    case -6:
                                    case KEY_NUM5:
                                        this.nextState = 1;
                                        break;
                                    case -7:
                                        this.subState = 0;
                                        this.backImage = null;
                                        break;
                                    // Down moves to the next present member and wraps to 0,
                                    // skipping absent slots. Slot 0 is always treated as
                                    // selectable.
                                    case -2:
                                        switch (this.activeUnit2) {
                                            case 0:
                                                if (this.heroStats[1][0] == 1) {
                                                this.activeUnit2 = 1;
                                                } else if (this.heroStats[2][0] == 1) {
                                                this.activeUnit2 = 2;
                                                }
                                                break;
                                            case 1:
                                                this.activeUnit2 = (this.heroStats[2][0] == 1 ? (short) 2 : 0);
                                                break;
                                            case 2:
                                                this.activeUnit2 = 0;
                                                break;
                                        }
                                        break;
                                    // Up moves the same way in reverse. From slot 0 it prefers
                                    // slot 2 when present.
                                    case -1:
                                        switch (this.activeUnit2) {
                                            case 0:
                                                if (this.heroStats[2][0] == 1) {
                                                this.activeUnit2 = 2;
                                                } else if (this.heroStats[1][0] == 1) {
                                                this.activeUnit2 = 1;
                                                }
                                                break;
                                            case 1:
                                                this.activeUnit2 = 0;
                                                break;
                                            case 2:
                                                this.activeUnit2 = (this.heroStats[1][0] == 1 ? (short) 1 : 0);
                                                break;
                                        }
                                        break;
                                }
                                // The key is consumed every frame, so holding a key does not
                                // repeat the action.
                                this.keyCode = 8888;
                                break;
                            case 1:
                                drawEquipScreen(g);
                                break;
                            case 2:
                                drawItemScreen(g);
                                break;
                            case 3:
                            case 4:
                                drawUseScreen(g);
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
                    case 3:
                        g.setClip(0, 0, screenWidth, screenHeight);
                        g.setColor(0);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        // This frame paints one full black frame and then hands over to the reveal
                        // in subState 4 with the step counter reset.
                        this.subState = 4;
                        this.fadeStep = 0;
                        break;
                    case 4:
                        // The map is loaded only on the first frame of the reveal. Later frames
                        // just redraw it under the sliding panels.
                        if (this.fadeStep == 0) {
                            loadMap(this.mapId);
                        }
                        drawMap(g);
                        g.setClip(0, 0, screenWidth, screenHeight);
                        g.setColor(0);
                        // Two black half-screen panels slide apart by screenWidth/20 pixels per
                        // frame. At 176 wide that is 8 pixels, so the last drawn frame (fadeStep
                        // 9) has each panel moved 72 pixels.
                        g.fillRect(0 - screenWidth / 20 * this.fadeStep, 0, screenWidth >> 1, screenHeight);

                        g.fillRect((screenWidth >> 1) + screenWidth / 20 * this.fadeStep, 0, screenWidth >> 1, screenHeight);
                        this.fadeStep++;

                        // The reveal lasts 10 frames, then normal map control resumes.
                        if (this.fadeStep >= 10) {
                            this.subState = 0;
                        }
                        break;
                    case 5:
                        // A nonzero return from the text page closes the help and goes back to
                        // settings.
                        if (drawTextPage(g, helpText) != 0) {
                            this.backImage = null;
                            this.subState = 2;
                        }
                        break;
                }

                // The location name is shown only during the black frame and the reveal.
                // locationNames is indexed by mapId - 1, so mapId starts at 1.
                if (this.subState == 3 || this.subState == 4) {
                    drawSlotBox(g, (screenWidth >> 1) - 52 -2, 75, 105, 26, 0x103045, true);
                    g.setColor(0xE8DCC0);
                    g.drawString(this.locationNames[this.mapId - 1], screenWidth >> 1, 80, 17);
                }
                break;
            case 3: // 战斗
                this.resumeMusic();
                // animFrame4 cycles 0 to 5 on every battle frame, whatever the sub-screen.
                this.animFrame4 = (this.animFrame4 + 1) % 6;
                switch (this.subState) {
                    case 0:
                        // During the nine intro frames every key is discarded.
                        if (this.counter <= 8) {
                                this.keyCode = 8888;
                                g.setColor(0);
                                g.setClip(0, 0, screenWidth, screenHeight);
                                g.fillRect(0, 0, screenWidth, screenHeight);
                                // The shift binds looser than the minus, so this is (8 - counter)
                                // * 16. The menu starts 128 pixels low and rises 16 pixels per
                                // frame, reaching 0 at counter 8.
                                g.translate(0, 8 - this.counter << 4);
                                drawAndHandleMenuInput(g);
                                this.counter++;
                        } else {
                            // After the slide-in, advanceTurn runs once and control moves to the
                            // normal battle menu.
                            advanceTurn((byte) -1, (byte) -1, (byte) 0);
                            this.subState = 1;
                        }
                        break;
                    case 1:
                        drawAndHandleMenuInput(g);
                        break;
                    case 4:
                        drawAndMoveCursor(g);
                        break;
                    case 3:
                        drawSkillScreen(g);
                        break;
                    case 2:
                        drawUseScreen(g);
                        break;
                    case 5:
                        runTurnStep(g);
                        break;
                    case 6:
                        showBattleResult();
                        break;
                    case 7:
                        drawBattleScene(g);
                        break;
                    case 8:
                        drawItemScreen(g);
                        break;
                }
                break;
            case 4:
                this.resumeMusic();
                drawAuxScreen(g);
                break;
            case 50:
                drawSystemScreen(g);
                break;
            case 99:
                // combo counts intro frames. Image loads are spread over frames 1, 3, 5, 7 and 9,
                // so no single frame does all the loading, and the loading text is shown until
                // frame 9.
                this.combo++;

                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);

                if (this.combo == 1) {
                    this.bgImage = loadImage("/kc/bg.png");
                    this.layer1Image = loadImage("/kc/l1.png");
                    this.layer2Image = loadImage("/kc/l2.png");
                    this.layer3Image = loadImage("/kc/l3.png");
                    this.layer4Image = loadImage("/kc/l4.png");
                } else if (this.combo == 3) {
                    this.banner1TopImage = loadImage("/kc/s1_1.png");
                    this.banner1Image = loadImage("/kc/s1.png");
                } else if (this.combo == 5) {
                    this.banner2TopImage = loadImage("/kc/s2_1.png");
                    this.banner2Image = loadImage("/kc/s2.png");
                    this.titleImage = loadImage("/kc/title.png");
                } else if (this.combo == 7) {
                    this.banner3TopImage = loadImage("/kc/s3_1.png");
                    this.banner3Image = loadImage("/kc/s3.png");
                    this.titleTextImage = loadImage("/kc/tt.png");
                } else if (this.combo == 9) {
                    this.banner4TopImage = loadImage("/kc/s4_1.png");
                    this.banner4Image = loadImage("/kc/s4.png");
                }

                if (this.combo <= 9) {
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
                        // frame, loaded records that frame in banner1StartFrame.
                        if (banner1Slide < h) {
                            this.loaded = true;
                            this.banner1Slide += 26;
                            g.drawImage(this.banner1TopImage, 0, 0 -h + this.banner1Slide, 0);
                        } else {
                            this.banner1Slide = h;
                            g.drawImage(this.banner1Image, 0, screenHeight - this.banner1Slide, 0);
                            if (this.loaded) {
                                this.loaded = false;
                                this.banner1StartFrame = this.combo;
                            }

                            // The frame on which the banner settles is flashed white.
                            if (this.combo - this.banner1StartFrame == 0) {
                                g.setColor(0xFFFFFF);
                                g.fillRect(0, 0, screenWidth, screenHeight);
                            }
                        }
                    }
                    // Banner 1 images are released 8 frames after it settled.
                    if (this.combo - this.banner1StartFrame == 8) {
                        this.banner1TopImage = null;
                        this.banner1Image = null;
                    }
                    // Banner 2 is drawn only once combo is at least 9 past banner1StartFrame.
                    if (this.banner2Image != null && this.combo - this.banner1StartFrame >= 9) {
                        int w = this.banner2TopImage.getWidth();
                        int h = this.banner2TopImage.getHeight();
                        // Banners 2 and 4 slide in from the left by 22 pixels per frame against
                        // their width, rather than dropping by height.
                        if (banner2Slide < w) {
                            this.loaded = true;
                            this.banner2Slide += 22;
                            g.drawImage(this.banner2TopImage, 0 - w + this.banner2Slide, 0, 0);
                        } else {
                            this.banner2Slide = w;
                            g.drawImage(this.banner2Image, 0 - w + this.banner2Slide, 0, 0);
                            if (this.loaded) {
                                this.loaded = false;
                                this.banner2StartFrame = this.combo;
                            }

                            if (this.combo - this.banner2StartFrame == 0) {
                                g.setColor(0xFFFFFF);
                                g.fillRect(0, 0, screenWidth, screenHeight);
                            }
                        }
                    }
                    if (this.combo - this.banner2StartFrame == 8) {
                        this.banner2TopImage = null;
                        this.banner2Image = null;
                    }
                    if (this.banner3Image != null && this.combo - this.banner2StartFrame >= 9) {
                        int w = this.banner3TopImage.getWidth();
                        int h = this.banner3TopImage.getHeight();
                        if (banner3Slide < h) {
                            this.loaded = true;
                            this.banner3Slide += 26;
                            g.drawImage(this.banner3TopImage, 0, 0 -h + this.banner3Slide, 0);
                        } else {
                            this.banner3Slide = h;
                            g.drawImage(this.banner3Image, 0, screenHeight - this.banner3Slide, 0);
                            if (this.loaded) {
                                this.loaded = false;
                                this.banner3StartFrame = this.combo;
                            }

                            if (this.combo - this.banner3StartFrame == 0) {
                                g.setColor(0xFFFFFF);
                                g.fillRect(0, 0, screenWidth, screenHeight);
                            }
                        }
                    }
                    if (this.combo - this.banner3StartFrame == 8) {
                        this.banner3TopImage = null;
                        this.banner3Image = null;
                    }
                    if (this.banner4Image != null && this.combo - this.banner3StartFrame >= 9) {
                        int w = this.banner4TopImage.getWidth();
                        int h = this.banner4TopImage.getHeight();
                        if (banner4Slide < w) {
                            this.loaded = true;
                            this.banner4Slide += 22;
                            g.drawImage(this.banner4TopImage, 0 - w + this.banner4Slide, 0, 0);
                        } else {
                            this.banner4Slide = w;
                            g.drawImage(this.banner4Image, 0 - w + this.banner4Slide, 0, 0);
                            if (this.loaded) {
                                this.loaded = false;
                                this.banner4StartFrame = this.combo;
                            }

                            if (this.combo - this.banner4StartFrame == 0) {
                                g.setColor(0xFFFFFF);
                                g.fillRect(0, 0, screenWidth, screenHeight);
                            }
                        }
                    }
                    if (this.combo - this.banner4StartFrame == 8) {
                        this.banner4TopImage = null;
                        this.banner4Image = null;
                        this.bgImage = null;
                    }

                    // The title image stays on screen from here on. comboTimer grows 44 per frame
                    // up to screenWidth and also drives the title text slide below.
                    if (this.combo - this.banner4StartFrame >= 9) {
                        g.drawImage(this.titleImage, 0, 0, 0);
                        if (this.comboTimer < screenWidth) {
                            this.comboTimer += 44;
                        } else {
                            this.comboTimer = screenWidth;
                        }
                    }

                    // Each layer starts only when the previous counter equals screenWidth exactly,
                    // and the clamp guarantees that value is reached. At 176 wide, 0, 44, 88, 132,
                    // 176 is four steps.
                    if (this.comboTimer == screenWidth) {
                        if (this.fadeLevel < screenWidth) {
                            this.fadeLevel += 44;
                        } else {
                            this.fadeLevel = screenWidth;
                        }
                        g.drawImage(this.layer1Image, screenWidth - this.fadeLevel, 0, 0);
                    }
                    if (this.fadeLevel == screenWidth) {
                        if (this.fadeStep2 < screenWidth) {
                            this.fadeStep2 += 44;
                        } else {
                            this.fadeStep2 = screenWidth;
                        }
                        // Layers 2, 3 and 4 come to rest 44, 88 and 132 pixels right of layer 1,
                        // because their start points carry those extra offsets.
                        g.drawImage(this.layer2Image, screenWidth +44 - this.fadeStep2, 0, 0);
                    }
                    if (this.fadeStep2 == screenWidth) {
                        if (this.layer3Slide < screenWidth) {
                            this.layer3Slide += 44;
                        } else {
                            this.layer3Slide = screenWidth;
                        }
                        g.drawImage(this.layer3Image, screenWidth +88 - this.layer3Slide, 0, 0);
                    }
                    if (this.layer3Slide == screenWidth) {
                        if (this.layer4Slide < screenWidth) {
                            this.layer4Slide += 44;
                        } else {
                            // Once layer 4 is fully in, the intro hands over to the main menu. The
                            // menu releases the remaining intro images on its first frame.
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
                        // comboTimer.
                        g.drawImage(this.titleTextImage, 0 -this.titleTextImage.getWidth() + this.comboTimer, 59, 0);
                    }
                }
                g.setColor(0);
                // The text is drawn twice, black one pixel down-right and then white, to give it a
                // drop shadow.
                g.drawString("跳过", screenWidth - 50 +1, screenHeight - 25 +1, 0);

                g.setColor(0xFFFFFF);
                g.drawString("跳过", screenWidth - 50, screenHeight - 25, 0);
                // The right soft key skips the intro at any frame and drops every intro image at
                // once.
                if (this.keyCode == -7) {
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
            case 100:
                // When mode is 2 the canvas leaves this screen for menu subState 8, but the rest
                // of this frame is still drawn here.
                if (this.mode == 2) {
                    this.mode2 = 1;
                    this.subState = 8;
                }

                g.setFont(smallFont);
                g.setColor(0);
                g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
                g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);

                this.currentTime = System.currentTimeMillis();
                // The ad alternates every 1000 ms. lastAdSwitchTime starts at 0, so the first
                // frame switches immediately: adIndex becomes 1 and ad1 shows first.
                if (this.currentTime - this.lastAdSwitchTime >= AD_DISPLAY_DURATION) {
                    this.lastAdSwitchTime = System.currentTimeMillis();
                    this.adIndex++;

                    if (this.adIndex % NUM_ADS == 0) {
                        this.adImage = loadImage("/ad0.png");
                    }
                    if (this.adIndex % NUM_ADS == 1) {
                        this.adImage = loadImage("/ad1.png");
                    }
                    // The index wraps at 10, an even number, so the ad0/ad1 alternation is not
                    // broken.
                    if (this.adIndex == 10) this.adIndex = 0;
                }
                if (this.mode != 2) g.drawImage(this.adImage, this.canvasWidth >> 1, 3, 17);
                g.setColor(0x00FF00);
                g.drawLine(0, 114, this.canvasWidth, 114);
                this.textLines = wrapText(this.promptText, this.canvasWidth -50);
                // With canvasHeight 208 the text window starts at y 116 and is 91 minus the font
                // height tall. The lines below start at y 117 and move up by scrollOffset.
                g.setClip(0, 116, this.canvasWidth, this.canvasHeight - smallFont.getHeight() -5 - 74 +2 -40);
                for (int i = 0; i < this.textLines.length; i++) {
                    // The first line is never highlighted in red.
                    if (i == this.selectedLine && i != 0) g.setColor(16711680);
                    g.drawString(this.textLines[i], this.canvasWidth >> 1, 77 + i * smallFont.getHeight() - this.scrollOffset +40, 17);
                }

                g.setClip(0, this.canvasHeight - smallFont.getHeight() -6, this.canvasWidth, this.canvasHeight);
                g.setColor(16711680);
                g.drawString("是", 2, this.canvasHeight - smallFont.getHeight() -5, 0);
                g.drawString("否", this.canvasWidth - smallFont.stringWidth("否"), this.canvasHeight - smallFont.getHeight() -5, 0);

                g.setColor(16776960);
                // These two small yellow triangles sit at the bottom centre: the first narrows
                // downward and the second narrows upward, five rows each.
                for (int i = 0; i < 5; i++) {
                    g.drawLine((this.canvasWidth - 16) / 2 +i, this.canvasHeight -5 +i, (this.canvasWidth - 16) / 2 +8 -i, this.canvasHeight -5 +i);
                    g.drawLine((this.canvasWidth - 16) / 2 +i, this.canvasHeight -10 -i, (this.canvasWidth - 16) / 2 +8 -i, this.canvasHeight -10 -i);
                }

                // While connectState is 1 the whole screen is covered by the sending message. Its
                // red bar grows one pixel per frame and restarts after canvasWidth - 20.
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

        // A running script gets a call every frame with the Graphics, using the hitIndex saved
        // when it was triggered. hitIndex must stay valid while busy is set.
        if (this.busy) {
            this.entities[this.hitIndex].execute(this, g);
        }

        // The message box reads the key held at the top of paint. Soft key -6, down and 5 advance
        // charIndex, and up steps back but never below 0.
        if (this.finished) {
            if (this.savedKey != 8888) this.keyCode = this.savedKey;
            switch (this.keyCode) {
                case -6:
                case -2:
                case KEY_NUM5:
                    this.charIndex++;
                    break;
                case -1:
                    if (this.charIndex > 0) this.charIndex--;
                    break;
            }
            this.keyCode = 8888;
            drawMessage(g);
            this.savedKey = 8888;
        }

        // On exit, music stops, active is cleared and a black screen with a continue prompt
        // replaces whatever was drawn this frame.
        if (this.exited) {
            stopMusic();
            this.active = false;
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(0xFFFFFF);
            g.drawString("按任意键继续", screenWidth >> 1, screenHeight >> 1, 17);
            return;
        }
    }
}

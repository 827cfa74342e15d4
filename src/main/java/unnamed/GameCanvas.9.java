package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Main game canvas. It loads maps and their event scripts, draws the message box and number
 * glyphs, saves and loads progress in a record store, and maps key presses onto game key codes.
 */
public final class GameCanvas extends Canvas implements Runnable {
    int connectState;
    String title = "";
    String account = "";
    public int mode;
    GameState dialog;
    boolean busy;
    private int scrollOffset;
    /**
     * In MIDP terms this is a proportional (64), plain (0), small (8) font. Its height is also the
     * scroll step used in mode 100.
     */
    private static Font smallFont = Font.getFont(64, 0, 8);
    private boolean hidden;
    private boolean active = false;
    private int lineHeight;
    public static int screenWidth;
    public static int screenHeight;
    private static int tileColumns;
    private static int tileRows;
    private static int halfColumns;
    private static int halfRows;
    private static boolean ready;
    private int loopIndex;
    private int col;
    private int candidateCount;
    private int textLength;
    private Image mapImage;
    private Image npcImage;
    private Image[] faceImages;
    int mode2 = 0;
    int subState = 0;
    boolean paused = false;
    boolean finished = false;
    int keyCode = 0;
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
    private int tileD;
    EventScript[] entities = null;
    byte eventCount = 0;
    short playerX;
    short playerY;
    private byte stepX;
    private byte stepY;
    private byte direction;
    private byte frame;
    public byte[] flagTable;
    short[][] stats;
    int[] exp;
    short[][] items;
    private short[][] mapBuffer;
    private boolean wasActive;
    private int delayTicks;
    private byte menuState;
    private boolean enabled;
    private int cameraX;
    private int cameraY;
    private short loadStep;
    private byte[] partCounts;
    private Image backgroundImage;
    String inputText;
    private int charIndex;
    private int faceIndex;
    private int charsPerLine;
    private Image frameImage2;

    /**
     * Loading takes two calls. The call with loadStep 0 releases resources and sets mode2 2,
     * subState 3 and loadStep 1. The next call does the actual reading and sets loadStep back to
     * 0.
     */
    final void loadMap(int mapId) {
        // Ids above 15 only switch mode2 to 1 and load nothing.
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
                // On map 15, row 6 of mapBuffer is overwritten with row 12 before the map is read.
                for (int index = 0; index < mapBuffer[0].length; ++index) {
                    mapBuffer[6][index] = mapBuffer[12][index];
                    System.out.println(mapBuffer[6][index]);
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
                // This is the number of 16-pixel tiles across the tile sheet. For example, a
                // 256-pixel-wide sheet gives 16.
                tileD = (mapImage.getWidth() / 16);
            } catch (Exception _ex) {
                _ex.printStackTrace();
            }
            try {
                // The id is zero-padded to two digits, so 7 gives "map07.dat" and 12 gives
                // "map12.dat".
                String path = new StringBuffer().append("map").append(mapId < 10 ? "0" : "").append(mapId).append(".dat").toString();
                InputStream fis = MainMIDlet.instance.getClass().getResourceAsStream(path);
                DataInputStream dis = new DataInputStream(fis);
                // Size bytes are unsigned, so each dimension is 0..255. A stored byte of -56 gives
                // 200.
                mapWidth = (short) dis.readByte();
                if (mapWidth < 0)
                    mapWidth = (short) (256 + mapWidth);
                mapHeight = (short) dis.readByte();
                if (mapHeight < 0)
                    mapHeight = (short) (256 + mapHeight);
                board = new byte[mapWidth][mapHeight];
                blockMap = new byte[mapWidth][mapHeight];
                layerC = new byte[mapWidth][mapHeight];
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
                            // An ordinary cell is three bytes: board, blockMap and layerC.
                            partCounts[0] = _b;
                            partCounts[1] = dis.readByte();
                            partCounts[2] = dis.readByte();
                        }
                        board[loopIndex][col] = partCounts[0];
                        blockMap[loopIndex][col] = partCounts[1];
                        layerC[loopIndex][col] = partCounts[2];
                    }
                }
                mapFlag = dis.readByte();
                pathBlocked = (short) dis.readByte();
                // The stored byte is scaled by 10, so 3 becomes 30.
                pathBlocked *= 10;
                for (loopIndex = 0, activeCount = 0; loopIndex < 5; ++loopIndex) {
                    counters[loopIndex] = dis.readByte();
                    // activeCount is the number of the five counters whose value is 3 or more.
                    if (counters[loopIndex] >= 3)
                        activeCount++;
                }
                eventCount = dis.readByte();
                entities = new EventScript[eventCount];

                for (loopIndex = 0; loopIndex < eventCount; ++loopIndex) {
                    EventScript e = new EventScript();
                    e.phase = dis.readByte();
                    e.triggerId = dis.readInt();
                    e.counter = dis.readInt();
                    e.mark = dis.readInt();
                    // Every event list has a one-byte count, and each entry's values are four-byte
                    // ints.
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
                        // A message is an int byte length, then that many UTF-8 bytes, then an int
                        // face index.
                        textLength = dis.readInt();
                        byte[] buf = new byte[textLength];
                        dis.read(buf, 0, textLength);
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
                        int layer = dis.readInt();
                        int oldX = dis.readInt();
                        int oldY = dis.readInt();
                        int newX = dis.readInt();
                        int newY = dis.readInt();
                        // Changes fill rows in changeCount order. Layer and coordinates are kept
                        // only as their low byte.
                        e.changes[e.changeCount][0] = (byte) layer;
                        e.changes[e.changeCount][1] = (byte) oldX;
                        e.changes[e.changeCount][2] = (byte) oldY;
                        e.changes[e.changeCount][3] = (byte) newX;
                        e.changes[e.changeCount][4] = (byte) newY;
                        e.changeCount++;
                    }
                    e.choiceCounts[0] = (byte) dis.readInt();
                    e.choiceCounts[1] = (byte) dis.readInt();
                    e.choiceCounts[2] = (byte) dis.readInt();
                    candidateCount = dis.readByte();
                    // The position block is present only when this flag byte is exactly 1.
                    if (candidateCount == 1) {
                        e.pendingIndex = (byte) dis.readInt();
                        e.posX = (byte) dis.readInt();
                        e.posY = (byte) dis.readInt();
                    }
                    e.nextEvent = dis.readInt();
                    // Each event applies its tile changes to the map arrays as soon as it is read.
                    e.applyChanges(this);
                    entities[loopIndex] = e;
                }
                dis.close();
            } catch (Exception e) {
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


            stepX = 0;
            stepY = 0;
            direction = 1;

            frame = 0;
            // 8888 is the same value keyReleased stores when a direction key is let go.
            keyCode = 8888;

            // The camera starts halfColumns+1 tiles to the left of the player, and likewise above.
            // The view is tileColumns+2 tiles wide so that one spare tile shows on each side.
            cameraX = playerX - halfColumns - 1;
            cameraY = playerY - halfRows - 1;
            loopIndex = 0;
            // The camera is clamped at -1, and loopIndex records that the left edge was hit.
            if (cameraX <= -1) {
                cameraX = -1;
                loopIndex = 1;
            }
            // If the view also overruns the right edge, the map is narrower than the view and gets
            // centred. For example, tileColumns 10 and mapWidth 8 give -1 - (12-8)/2 = -3.
            // Otherwise the view is aligned to the right edge, so mapWidth 20 gives cameraX 9.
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
     * New text is appended to any text still showing. charIndex restarts at the first page.
     */
    public final void addMessage(String str, int face) {
        inputText += str;
        faceIndex = face;
        finished = true;
        charIndex = 0;
    }

    private void drawMessage(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        // Anchor 20 is TOP|LEFT. The box is the bottom 50 pixels, and the face sits directly above
        // it.
        g.drawImage(frameImage2, 0, screenHeight - 50, 20);
        // Only faces 1..18 are drawn. 0 and negative values show text alone.
        if (faceIndex > 0 && faceIndex <= 18)
            g.drawImage(faceImages[faceIndex], 0, screenHeight - faceImages[faceIndex].getHeight() - 50, 20);
        // Each charIndex step skips two wrapped lines of 9 characters. Index 0 starts at the
        // beginning of the text, and index 1 skips about 18 characters or two newline-ended lines.
        charsPerLine = 9;
        g.setClip(0, 0, screenWidth, screenHeight);
        int count = 0;
        int lines = 0;
        int column = 0;
        // 16777113 is 0xFFFF99, a pale yellow for message text.
        g.setColor(16777113);
        for (count = 0; count < inputText.length(); count++) {
            if (lines / 2 >= charIndex)
                break;
            column++;
            if (column >= charsPerLine || inputText.charAt(count) == '\n') {
                lines++;
                column = 0;
            }
        }
        if (count < inputText.length()) {
            if (faceIndex >= 0) {
                drawWrappedText(g, inputText, 5, screenHeight - 42, count, 2, charsPerLine);
            } else {
                drawWrappedText(g, inputText, 5, screenHeight - 42, count, 2, charsPerLine);
            }
        } else {
            // Once the page passes the end of the text, the message is cleared and finished drops.
            charIndex = 0;
            inputText = "";
            finished = false;
        }
    }

    /**
     * Only a 3-pixel-high strip at x 64 is drawn. The caller's clip is saved first and restored
     * afterwards.
     */
    private static void drawBanner(Graphics g, int x, int y, Image img, int value, int max, int width, int height, int color) {
        int[] clip = {g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()};
        g.setClip(64, y, width, 3);
        g.drawImage(img, 64, y, 20);
        g.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    /**
     * idx is where drawing starts. '&' is never drawn and restarts the line's character count. A
     * newline ends the line, and the last character always flushes what is left.
     */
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

    /**
     * Save layout, which loadGame must read in the same order: mapId, playerX and playerY as one
     * byte each; then for each stats row its shorts followed by the exp int; then the first short
     * of every item, plus a second short only for items after index 45; then one byte per flag.
     */
    private boolean saveGame() {
        try {
            ByteArrayOutputStream boStream = new ByteArrayOutputStream();
            DataOutputStream doStream = new DataOutputStream(boStream);
            doStream.writeByte(mapId);
            doStream.writeByte(playerX);
            doStream.writeByte(playerY);
            for (loopIndex = 0; loopIndex < stats.length; ++loopIndex) {
                for (col = 0; col < stats[0].length; ++col)
                    doStream.writeShort(stats[loopIndex][col]);
                doStream.writeInt(exp[loopIndex]);
            }
            for (loopIndex = 0; loopIndex < items.length; ++loopIndex) {
                doStream.writeShort(items[loopIndex][0]);
                if (loopIndex > 45)
                    doStream.writeShort(items[loopIndex][1]);
            }
            for (loopIndex = 0; loopIndex < flagTable.length; ++loopIndex)
                doStream.writeByte(flagTable[loopIndex]);
            byte[] data = boStream.toByteArray();
            doStream.close();
            boStream.close();
            RecordStore rs = RecordStore.openRecordStore("sunx_zsf", true);
            // The store keeps a single record. It is added on first save and overwritten as record
            // 1 after that.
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

    /**
     * Returns 0 only when no save exists. It returns 1 both after a load and when an exception is
     * thrown.
     */
    private byte loadGame() {
        try {
            RecordStore rs = RecordStore.openRecordStore("sunx_zsf", true);
            if (rs.getNumRecords() > 0) {
                byte[] data = rs.getRecord(1);
                rs.closeRecordStore();
                ByteArrayInputStream inStream = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(inStream);
                mapId = dis.readByte();
                playerX = (short) dis.readByte();
                playerY = (short) dis.readByte();
                for (loopIndex = 0; loopIndex < stats.length; ++loopIndex) {
                    for (col = 0; col < stats[0].length; ++col)
                        stats[loopIndex][col] = dis.readShort();
                    exp[loopIndex] = dis.readInt();
                }
                for (loopIndex = 0; loopIndex < items.length; ++loopIndex) {
                    items[loopIndex][0] = dis.readShort();
                    if (loopIndex > 45) items[loopIndex][1] = dis.readShort();
                }
                for (loopIndex = 0; loopIndex < flagTable.length; ++loopIndex)
                    flagTable[loopIndex] = dis.readByte();
                dis.close();
                inStream.close();
                System.gc();
                // With loadStep reset, this call only starts the two-step load of the saved map.
                loadStep = 0;
                loadMap(mapId);
                return 1;
            }
            rs.closeRecordStore();
            inputText = "";
            addMessage("没有进度", -1);
            return 0;
        } catch (Exception _ex) {
            return 1;
        }
    }

    public final void keyPressed(int k) {
        // Mode 100 handles its own keys before the normal mapping. The left soft key (-6) reads
        // "account|title" from a resource, splitting at the first '|', and then starts the
        // background loader.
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
        // The first key after the canvas was hidden only resumes the game and is then swallowed.
        if (hidden) {
            hidden = false;
            active = wasActive;
            resumeGame();
            delayTicks = 0;
            return;
        }
        // Number keys 2, 4, 6 and 8 act as the up, left, right and down codes.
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
        // Fire (-5) is reported as 53, the code of the 5 key.
        if ((k == -5) || (k == -5)) keyCode = 53;
        if (menuState == 3) {
            switch (k) {
                // In menu state 3, the left soft key or fire closes the menu and switches to mode
                // 4.
                case -6:
                case -5:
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
        // On the map screen (mode2 2, subState 0, no message showing), releasing a direction stops
        // movement.
        switch (mode2) {
            case 2:
                if (subState != 0) break;
                if (finished) break;
                if (k == -2 || k == -1 || k == -4 || k == -3)
                    keyCode = 8888;
                break;
        }
    }

    /**
     * The shade is drawn at four diagonal one-pixel offsets and the main colour on top, which
     * gives an outline.
     */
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
     * '%', '-' and '#'.
     */
    private static void drawDigits(Graphics g, String str, Image img, int x, int y, int h) {
        int _h = img.getHeight();
        for (int i = 0; i < str.length(); ++i) {
            int idx;
            if ((str.charAt(i) == '/') || (str.charAt(i) == '+') || (str.charAt(i) == '*'))
                idx = 10;
            else if ((str.charAt(i) == '%') || (str.charAt(i) == '-') || (str.charAt(i) == '#'))
                idx = 11;
            else
                idx = str.charAt(i) - '0';
            // Clipping to one cell and shifting the strip left by idx*7 shows a single glyph. For
            // example, '3' in the first cell draws the strip at x-21.
            g.setClip(x + i * 7, y, 7, _h);
            g.drawImage(img, x + (i - idx) * 7, y, 20);
        }
    }

}

package unnamed;

import app.pay.MidletCallback;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
    String message = "";

    String caption = "";

    public int mode;

    GameState dialog;

    boolean busy;

    private boolean active = false;

    private Player midiPlayer;

    private int lineHeight;

    public static int screenWidth,
            screenHeight;

    private static int roleWidth,
            roleHeight;

    private int loopIndex;

    private int col;

    private Image mapImage;

    private Image[] faceImages;

    private Image roleImage;

    private Image npcImage;

    private Image logoImage;

    private Image menuImage;

    private Image[] faceImages2;

    private Image highlightImage,
            magicImage1,
            arrowImage,
            magicImage3,
            background;

    private Image menuBackImage,
            frameImage,
            backImage,
            formImage,
            cursorImage,
            barImage,
            headImage,
            mpBarImage,
            hpBarImage,
            fontImage;

    int mode2 = 0;

    int subState = 0;

    boolean paused2 = false;

    int keyCode = 0;

    private String aboutText = "[关于]\n";

    private short mapWidth = 0,
            mapHeight = 0;

    byte[][] board = null,
            blockMap = null,
            layerC = null;

    private int tileSize;

    short playerX,
            playerY;

    private byte offsetX,
            offsetY,
            facing,
            facing2,
            animFrame;

    short[][] entities;

    private Image backImage2,
            cancelImage,
            iconImage,
            cursorImage2;

    private long startTime;

    private byte menuState;

    private String[] menuItems;

    private int menuIndex;

    private byte locationIndex;

    private boolean dirty;

    private byte settingIndex;

    private String[] optionLabels;

    private int cameraX,
            cameraY2;

    private short offsetX2,
            offsetY2,
            cameraX2,
            cameraY;

    private int tileFrame,
            tileRow;

    private short viewTileX,
            viewTileY,
            curDamage,
            curSpeed,
            originX,
            originY,
            activeUnit2;

    private int roleDrawX,
            roleDrawY,
            roleOffset;

    private Image frameImage2;

    private boolean exitRequested;

    private MidletCallback gameData;

    private void drawMainMenu(Graphics gr) {
        switch (subState) {
        case 0:
            gr.setClip(0, 0, screenWidth, screenHeight);
            gr.setColor(0x00ffffff);
            gr.fillRect(0, 0, screenWidth, screenHeight);

            // These images are loaded once on first draw and then kept.
            if (backImage2 == null) {
                try {
                    backImage2 = Image.createImage("/back.png");
                    cancelImage = Image.createImage("/can.png");
                    iconImage = Image.createImage("/yes.png");
                    cursorImage2 = Image.createImage("/no.png");
                } catch (Exception e) {
                }
            }
            gr.drawImage(backImage2, 0, 0, Graphics.LEFT | Graphics.TOP);
            gr.drawImage(cancelImage, 3, 95, Graphics.LEFT | Graphics.TOP);
            gr.drawImage(iconImage, 3, 187, Graphics.LEFT | Graphics.TOP);
            gr.drawImage(cursorImage2, 144, 187, Graphics.LEFT | Graphics.TOP);

            switch (keyCode) {
            // -7 turns music off if it was on; -6 turns it on. Both leave for mode 99 with the
            // menu reset.
            case -7:
                System.out.println(active);
                if (active) {
                    toggleMusic();
                }
                active = false;
                mode2 = 99;
                subState = 0;
                menuState = 0;
                keyCode = 8888;
                break;

            case -6:
                System.out.println(active);
                active = true;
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
        // The post-increment advances one loading stage per call, letting each frame repaint
        // between stages. Stage 2 resets subState itself.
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

                // Slot 0 stays empty and slots 1 to 18 come from /1.png to /18.png, so faceImages2
                // needs at least 19 entries.
                faceImages2[0] = null;
                for (col = 1; col < 19; col++) {
                    faceImages2[col] = Image.createImage("/" + col + ".png");
                }
                highlightImage = Image.createImage("/sword.png");
                frameImage2 = Image.createImage("/speak.png");
                try {
                    // Keeps the logo up for at least 1500 ms from when it was first shown. If
                    // loading took 400 ms, this sleeps 1100 ms.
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
                // The logo is released before the large batch of menu images is loaded to leave
                // room in memory.
                logoImage = null;
                System.gc();
                menuBackImage = Image.createImage("/menu_back.png");
                frameImage = Image.createImage("/menu_lock.png");
                formImage = Image.createImage("/form.png");
                cursorImage = Image.createImage("/ff.png");
                barImage = Image.createImage("/bar.png");
                fontImage = Image.createImage("/numx.png");
                headImage = Image.createImage("/head1.png");
                mpBarImage = Image.createImage("/mp.png");
                hpBarImage = Image.createImage("/hp.png");
                Image.createImage("/menu_select.png");
                magicImage1 = Image.createImage("/m2.png");
                arrowImage = Image.createImage("/m2.png");
                magicImage3 = Image.createImage("/m3.png");
                background = Image.createImage("/magicResult.png");

                // faceImages needs at least 6 entries, filled from /f0.png to /f5.png.
                for (loopIndex = 0; loopIndex < 6; loopIndex++) {
                    faceImages[loopIndex] = Image.createImage("/f" + loopIndex + ".png");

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

    private void drawItemMenu(Graphics gr) {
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
                // Left and right wrap around the ends of menuItems.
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
                // Item 5 toggles music before case 6 stops the player and exits.
                if (menuState == 5) {
                    toggleMusic();
                }
                // Menu item n runs case n + 1 on the next frame, so menuItems may hold at most 7
                // entries that reach a handled case.
                subState = (byte) (menuState + 1);
                keyCode = 8888;
                break;
            }
            break;

        case 1:
            try {
                RecordStore store;
                // Opens or creates the store. Only the first int of record 1 is read, and an empty
                // store leaves mode unchanged.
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
            // A stored mode of 4 starts the opening story; any other value ends the game.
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
            gameData.exit(MainMIDlet.instance);
            break;
        case 7:

            gameData.open(MainMIDlet.instance);
            break;
        case 8: // Story screen at game start
            // The map is set up only once the story viewer is closed. The player starts at tile
            // (6, 8) on map 1.
            if (drawTextPage(gr, storyText) != 0) {
                backImage = null;
                initTables();
                playerX = 6;
                playerY = 8;
                loadMap(1);
                facing2 = 1;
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

        // With screenHeight 208 and lineHeight 16 this gives 11 lines per page. lineHeight must be
        // positive.
        int linesPerPage = (screenHeight / lineHeight) - 2;

        int lines = 0;
        int column = 0;
        int pos;

        // --- Find the character index where the current page (menuIndex) starts --- //
        for (pos = 0; pos < text.length() && lines / linesPerPage < menuIndex; pos++) {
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
            // Past the end of the text, the page index steps back so the next frame shows the last
            // real page.
            menuIndex--;
        }

        // Handle user input for navigation
        switch (keyCode) {
        case -7:
            keyCode = 8888;
            menuIndex = 0;
            // A nonzero return tells the caller the viewer was closed. The page index is reset for
            // the next text.
            return 1; // Signal that the page viewing is done
        case -6:
        case -5:
        case -2:
            if ((subState == 3) && (subState == 5)) {
                break;
            }
            if (pos < text.length()) {
                menuIndex++; // Move to next page
            }
            // Paging forward never goes beyond page 1; after that it wraps to page 0.
            if (menuIndex > 1) {
                menuIndex = 0;
            }
            break;
        case -1:
            if (menuIndex > 0) {
                menuIndex--;
            }
            break;
        }

        // 8888 marks the key as handled, so one press acts on only one frame.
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

        // The left label is drawn only when both labels are non-empty; the right one is always
        // drawn at x 144.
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
            // Option 4 shows the current music state after its label.
            if (loopIndex == 4) {
                gr.drawString(
                        new StringBuffer().append(optionLabels[loopIndex]).append(
                                (active ? ":开" : ":关")).toString(), screenWidth >> 1,
                        18 + (loopIndex * lineHeight) + 15, Graphics.HCENTER
                                | Graphics.TOP);
            } else {
                gr.drawString(optionLabels[loopIndex], screenWidth >> 1, 18
                        + (loopIndex * lineHeight) + 15, Graphics.HCENTER
                        | Graphics.TOP);
            }

        }
        // The save notice stays up for 3 frames after a successful save, counted by locationIndex,
        // and then the flag clears.
        if ((dirty == true) && (locationIndex < 3)) {
            gr.setColor(0x00ffffff);
            gr.drawString("保存成功", screenWidth >> 1, 163, Graphics.HCENTER
                    | Graphics.TOP);
            locationIndex++;
        } else {

            dirty = false;
            locationIndex = 0;
        }

        switch (keyCode) {
        case -7:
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
                    dirty = true;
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

                // Releases loaded resources before returning to mode 1, state 0.
                releaseResources();
                mode2 = 1;
                subState = 0;
                break;
            }
            break;
        case -2:
            // Selection wraps both ways: down from the last option goes to 0, and up from 0 goes
            // to the last.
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

        final int tileSize2 = 16;
        // The grid starts one tile left of and above the screen, shifted by the scroll offset, so
        // partly scrolled edge tiles are still filled. The byte cast keeps the value in byte
        // range.
        cameraX2 = (byte) (-offsetX - tileSize2);
        cameraY = (byte) (-offsetY - tileSize2);

        originX = cameraX2;
        originY = cameraY;

        // --- Draw base map --- //
        viewTileX = (short) cameraX;
        viewTileY = (short) cameraY2;

        // Covers roleWidth + 2 columns and roleHeight + 2 rows, which includes the extra leading
        // tile and a trailing one.
        curDamage = (short) (viewTileX + roleWidth + 2);
        curSpeed = (short) (viewTileY + roleHeight + 2);

        // When resolveTarget returns 0, the horizontal scroll offset is dropped and the grid is
        // pinned at -16; a return of 2 does the same vertically. The player sprite below adds the
        // offset only in those same cases.
        if (resolveTarget() == 0) {
            originX = -tileSize2;
        }
        if (resolveTarget() == 2) {
            originY = -tileSize2;
        }

        cameraX2 = originX;
        cameraY = originY;

        for (offsetY2 = viewTileY; offsetY2 < curSpeed; offsetY2++) {
            for (offsetX2 = viewTileX; offsetX2 < curDamage; offsetX2++) {
                gr.setClip(cameraX2, cameraY, tileSize2, tileSize2);

                // Cells outside the map are painted black so no stale pixels remain.
                if ((offsetX2 < 0) || (offsetY2 < 0) || (offsetX2 >= mapWidth)
                        || (offsetY2 >= mapHeight)) {
                    gr.setColor(0);
                    gr.fillRect(cameraX2, cameraY, tileSize2, tileSize2);
                } else {

                    // A tile index is decoded against a sheet tileSize cells wide. With tileSize 8
                    // and index 19, row 2 and frame 3 shift the sheet by (-48, -32), so the 16x16
                    // clip shows only that cell.
                    tileRow = board[offsetX2][offsetY2] / tileSize;
                    tileFrame = board[offsetX2][offsetY2] - (tileRow * tileSize);

                    if (board[offsetX2][offsetY2] >= 0) {
                        gr.drawImage(mapImage, cameraX2 - (tileFrame << 4), cameraY
                                - (tileRow << 4), Graphics.LEFT | Graphics.TOP);
                    } else {
                        gr.setColor(0);
                        gr.fillRect(cameraX2, cameraY, tileSize2, tileSize2);
                    }
                    // Overlay tiles drawn below the player
                    if ((layerC[offsetX2][offsetY2] >= 0)
                            && (blockMap[offsetX2][offsetY2] != 2)) {

                        tileRow = layerC[offsetX2][offsetY2] / tileSize;
                        tileFrame = layerC[offsetX2][offsetY2] - (tileRow * tileSize);
                        gr.drawImage(npcImage, cameraX2 - (tileFrame << 4), cameraY
                                - (tileRow << 4), Graphics.LEFT | Graphics.TOP);
                    }

                }
                cameraX2 += tileSize2;
            }
            cameraX2 = originX;
            cameraY += tileSize2;
        }

        // --- Draw player sprite --- //

        roleDrawX = (((playerX - viewTileX) - 1) << 4);
        // The 34 px tall sprite is lifted 11 px above the top of its tile.
        roleDrawY = (((playerY - viewTileY) - 1) << 4) - 11;

        if (resolveTarget() == 0) {
            roleDrawX += offsetX;
        }
        if (resolveTarget() == 2) {
            roleDrawY += offsetY;
        }

        gr.setClip(roleDrawX, roleDrawY, 19, 34);

        // The role sheet has 3 frames of 19 px per facing direction, so facing2 3 starts at 114
        // px.
        roleOffset = ((facing2 - 1) * 19) * 3;

        switch (facing) {
        case 1:
            gr.drawImage(roleImage, roleDrawX - roleOffset, roleDrawY, Graphics.LEFT
                    | Graphics.TOP);
            break;
        case 2:
            // Walking cycles standing, second and third frames, with the standing frame at
            // animFrame 0 and 2. A facing other than 1 or 2 draws no sprite.
            switch (animFrame) {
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

        cameraX2 = originX;
        cameraY = originY;

        for (offsetY2 = viewTileY; offsetY2 < curSpeed; offsetY2++) {
            for (offsetX2 = viewTileX; offsetX2 < curDamage; offsetX2++) {
                if ((offsetX2 < 0) || (offsetY2 < 0) || (offsetX2 >= mapWidth)
                        || (offsetY2 >= mapHeight)) {
                    cameraX2 += tileSize2;
                } else {
                    gr.setClip(cameraX2, cameraY, tileSize2, tileSize2);

                    if ((layerC[offsetX2][offsetY2] >= 0)
                            && (blockMap[offsetX2][offsetY2] == 2)) {

                        // This pass decodes with a fixed 8 cells per sheet row, not with tileSize.
                        tileRow = layerC[offsetX2][offsetY2] >> 3;
                        tileFrame = layerC[offsetX2][offsetY2] - (tileRow << 3);
                        gr.drawImage(npcImage, cameraX2 - (tileFrame << 4), cameraY
                                - (tileRow << 4), Graphics.LEFT | Graphics.TOP);
                    }

                    cameraX2 += tileSize2;
                }
            }
            cameraX2 = originX;
            cameraY += tileSize2;
        }
    }

    private void updateTriggers() {
        switch (keyCode) {

        case -3:
            // Left cycles 0, 2, 1 and right cycles 0, 1, 2, skipping units whose entities[n][0] is
            // not 1. Unit 0 is always selectable.
            switch (activeUnit2) {
            case 0:
                if (entities[2][0] == 1) {
                    activeUnit2 = 2;
                } else if (entities[1][0] == 1) {
                    activeUnit2 = 1;
                }
                break;
            case 1:
                activeUnit2 = 0;
                break;
            case 2:
                if (entities[1][0] == 1) {
                    activeUnit2 = 1;
                } else {
                    activeUnit2 = 0;
                }
                break;

            }
            break;

        case -4:
            switch (activeUnit2) {
            case 0:
                if (entities[1][0] == 1) {
                    activeUnit2 = 1;
                } else if (entities[2][0] == 1) {
                    activeUnit2 = 2;
                }
                break;
            case 1:

                if (entities[2][0] == 1) {
                    activeUnit2 = 2;
                } else {
                    activeUnit2 = 0;
                }
                break;
            case 2:

                activeUnit2 = 0;
                break;

            }
            break;
        }

    }

}

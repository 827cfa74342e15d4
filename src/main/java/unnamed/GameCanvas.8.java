package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    String title = "";
    String account = "";
    public int mode;
    GameState dialog;
    boolean paused2;
    public static int screenWidth;
    public static int screenHeight;
    private int loopIndex;
    private int col;
    private int activeUnit;
    private int dataLength;
    private Image[] faceImages;
    private Image highlightImage;
    private Image magicImage1;
    private Image arrowImage;
    private Image magicImage3;
    private Image menuBackImage;
    private Image frameImage;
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
    private short mapWidth = 0;
    private short mapHeight = 0;
    byte[][] board = null;
    byte[][] blockMap = null;
    byte[][] layerC = null;
    EventScript[] entities = null;
    byte eventCount = 0;

    int[] expTable;
    public byte[] flagTable;
    short[][] heroStats;
    int[] heroExp;
    String[] charNames;
    private String[][] skillNames;
    short[][] itemStats;
    String[][] itemNames;
    private short[][] mapBuffer;

    private boolean dirty;
    private short cameraX2;
    private short cameraY;
    private short activeUnit2;
    private int bonusStat;
    private byte[][] partEquipment;

    private byte actionStep;
    private short[][] enemyStats;
    private short[][] hitBoxes;
    private byte battleResult;

    private byte animFrame3;

    private short damage;
    private byte lastUnit;
    private byte battleMode;
    private static Random random = new Random();
    private byte[][] animTable;
    private int turnCount;

    private byte menuCursor;
    private Image backgroundImage;


    /**
     * Applies the damage and sets battleMode to 1 when the target's HP reaches 0; otherwise moves
     * actionStep on unless an extra action is rolled.
     */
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
                                // Columns 2..4 of an enemy are clamped at 0 here; HP in column 1
                                // is clamped only after the kill check.
                                if (enemyStats[target][4] < 0) {
                                    enemyStats[target][4] = 0;
                                }
                                // Only lowering column 4 calls sortOrder, passing the step after
                                // the current one.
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
                // The cost is read from column action + 3, so action 23 takes the value in column
                // 26 off column 3.
                heroStats[attacker][3] -= heroStats[attacker][action + 3];
            }
            // dataLength records whether the hero stood at 0 HP before the item; a hero raised
            // above 0 by it gets column 0 set to 2.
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
            // For actions 0..19 the target is a hero index, so the enemy row at that index is not
            // checked for a kill.
            if ((enemyStats[target][1] <= 0) && !(action >= 0 && action <= 19)) {
                enemyStats[target][1] = 0;
                battleMode = 1;
            } else {
                if (action == -1) {
                    // chance (per mille) of an extra attack
                    loopIndex = 0;
                    // A column 22 value of 27 gives 250, and 34 gives itemStats[52][1] *
                    // itemStats[34][1], so 5 * 30 gives 150. The cap of 800 keeps at least a 20%
                    // chance that the turn moves on.
                    if (heroStats[attacker][22] == 27) {
                        loopIndex = 250;
                    }
                    if (heroStats[attacker][22] == 34) {
                        loopIndex += itemStats[52][1] * itemStats[34][1];
                    }
                    if (loopIndex > 800) {
                        loopIndex = 800;
                    }
                    // On a successful roll actionStep stays where it is, so the same attacker acts
                    // again.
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
                // The enemy's chance to act again is column 10 of the mapBuffer row named by
                // enemyStats[target][0].
                if (!rollChance((short) mapBuffer[enemyStats[target][0]][10])) {
                    actionStep++;
                }

                lastUnit = -1;
            }
        }
        // Every outcome restarts the effect animation.
        animFrame3 = 0;
    }

    /**
     * Anchor 20 is Graphics.TOP | Graphics.LEFT. Mode 0 draws arcs for attack types 1 to 5; the
     * other modes handle at most types 1 to 3.
     */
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
            int sz = 6, xs = x, ys = y, f = (this.animFrame3 - 1);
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
            // The clip is widened again, or later drawing would stay cut to the last frame window.
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
        if (mode == 4) {

            // Each attack type shows frames 0 to 3 and holds frame 3 for one more tick; type 1
            // starts at f 0, type 2 at f 3 and type 3 at f 6, so at f = 7 type 2 shows frame 3 and
            // type 3 shows frame 1.
            int sz = 7, xs = x, ys = y, f = (this.animFrame3 - 1);
            switch (attackType) {
                case 3:
                    x -= 10;
                    y += 6;
                    g.setClip(x, y - 38, 32, 38);
                    if (f > sz - 2 && f < sz + 3) {
                        // Shift binds looser than minus, so (f - 5 - 1 << 5) is (f - 6) * 32; each
                        // magic frame is 32 px wide and the clip window shows one of them.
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
        // nextInt() % 1000 lies in -999..999, so the absolute value is 0..999; a c of 0 or less
        // never passes and a c of 1000 or more always does.
        if (Math.abs(random.nextInt() % 1000) < c) {
            return true;
        }
        return false;
    }

    /**
     * battleResult 1 pays out drops, experience and item levels; 2 only adds the closing text.
     * Both set subState 7 and queue the message.
     */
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
                        // Only slots with a type above 0 count; activeUnit here holds the total
                        // experience.
                        activeUnit += this.mapBuffer[enemyStats[loopIndex][0]][4];
                        // The second drop is only rolled when the first fails, so one enemy yields
                        // at most one item.
                        if (rollChance((short) mapBuffer[enemyStats[loopIndex][0]][6])) {
                            result += "\u83b7\u5f97" + itemNames[mapBuffer[enemyStats[loopIndex][0]][5]][0] + "\uff0c";
                            itemStats[mapBuffer[enemyStats[loopIndex][0]][5]][0]++;
                        } else if (rollChance((short) mapBuffer[enemyStats[loopIndex][0]][8])) {
                            result += "\u83b7\u5f97" + itemNames[mapBuffer[enemyStats[loopIndex][0]][7]][0] + "\uff0c";
                            itemStats[mapBuffer[enemyStats[loopIndex][0]][7]][0]++;
                        }
                    }

                    loopIndex++;
                    // turnCount is always 3 after this loop, whatever the enemies were, so an
                    // equipped item gains 3 per win below and levels up on the seventh win.
                    turnCount++;
                }
                result += "\u5f97\u5230" + activeUnit + "\u70b9\u7ecf\u9a8c\u503c\uff01";
                loopIndex = 0;
                while (loopIndex < 3) {
                    if (heroStats[loopIndex][0] > 0 && heroStats[loopIndex][2] > 0) {

                        // Setting column 0 to 1 also clears the 2 that a revived hero carries.
                        heroStats[loopIndex][0] = 1;

                        this.heroExp[loopIndex] += activeUnit;
                        // The check runs once, so a hero gains at most one level per battle;
                        // expTable is indexed by level - 1 and the level stops at 50.
                        if (heroStats[loopIndex][1] < 50 && heroExp[loopIndex] >= (expTable[heroStats[loopIndex][1] - 1])) {
                            heroStats[loopIndex][1]++;
                            col = 4;
                            // Each level adds the growth values in columns 10..15 to the stats in
                            // columns 4..9.
                            while (col < 10) {

                                heroStats[loopIndex][col] += heroStats[loopIndex][col + 6];
                                col++;
                            }

                            result += charNames[loopIndex] + "\u7b49\u7ea7\u4e0a\u5347\u81f3" + heroStats[loopIndex][1] + "\u7ea7\uff01";
                            // Levels 5, 14 and 23 qualify; they set columns 23, 24 and 25 and name
                            // skills at index 0, 2 and 6.
                            if (heroStats[loopIndex][1] % 9 == 5 && heroStats[loopIndex][1] < 24) {
                                heroStats[loopIndex][23 + heroStats[loopIndex][1] / 9] = 1;
                                result += charNames[loopIndex] + "\u5b66\u4f1a" + skillNames[loopIndex][((heroStats[loopIndex][1] / 5 - 1) << 1)] + "\uff01";
                            }
                        }
                    }
                    loopIndex++;
                }
                loopIndex = 20;
                while (loopIndex < 23) {
                    // Columns 20..22 of hero 0 hold its equipment; values from 28 up keep a use
                    // counter in itemStats row value + 18.
                    if (heroStats[0][loopIndex] >= 28) {
                        // the equipped item's counter levels it up once it reaches 20
                        dataLength = heroStats[0][loopIndex] - 28;
                        itemStats[dataLength + 46][0] += turnCount;
                        if (itemStats[dataLength + 46][0] >= 20) {
                            itemStats[dataLength + 46][1]++;
                            // The counter restarts at 0, dropping any excess past 20.
                            itemStats[dataLength + 46][0] = 0;
                            bonusStat = -1;
                            // Items 28 to 31 raise columns 6 to 9 and item 32 raises column 4,
                            // each by itemStats[dataLength + 28][1]; other items only level up.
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
                            result += itemNames[dataLength + 28][0] + "\u5347\u7ea7\uff01";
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

    private void drawBattleScene(Graphics g) {
        drawBackground(g);
        loopIndex = 0;
        while (loopIndex < 3) {
            if (heroStats[loopIndex][0] > 0) {
                // hitBoxes rows 0..2 place the heroes and rows 3..5 place the enemies.
                drawUnit(g, hitBoxes[loopIndex][0], hitBoxes[loopIndex][1], loopIndex, 0, 0, loopIndex == this.activeUnit2 ? 1 : 0);
            }
            loopIndex++;
        }
        loopIndex = 0;
        while (loopIndex < 3) {
            if (enemyStats[loopIndex][1] > 0) {
                drawUnit(g, hitBoxes[loopIndex + 3][0], hitBoxes[loopIndex + 3][1], enemyStats[loopIndex][0], 0, 0, 0);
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
        // A win hands over to mode2 2 and returns; result 2 frees the map data and goes back to
        // mode2 1.
        if (!finished) {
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

    /**
     * Stores the finished hero's choices, then picks the next hero; a negative lastActor starts
     * the search from hero 0.
     */
    private void advanceTurn(byte lastActor, byte lastSkill, byte lastItem) {
        if (lastActor >= 0) {
            subState = 1;
            partEquipment[lastActor][0] = lastItem;
            partEquipment[lastActor][1] = lastSkill;
        } else {
            lastActor = -1;
        }


        // move on to the next hero that is present and alive
        lastActor++;
        while (lastActor < 3 && (heroStats[lastActor][0] <= 0 || heroStats[lastActor][2] <= 0)) {
            lastActor++;
        }
        activeUnit2 = (short) lastActor;
        // Past the last hero, subState 5 begins with actionStep, animFrame3, lastUnit and
        // battleMode cleared.
        if (activeUnit2 >= 3) {
            activeUnit2 = 0;
            subState = 5;
            actionStep = 0;
            animFrame3 = 0;
            lastUnit = -1;
            battleMode = 0;
        }
        // Values 0..19 are items, so one is taken from the stock.
        if (lastSkill >= 0 && lastSkill < 20) {
            itemStats[lastSkill][0]--;
        }


    }

    private void drawBackground(Graphics g) {
        g.drawImage(this.backgroundImage, 0, 0, 20);
    }

    /**
     * Anchor 36 is Graphics.BOTTOM | Graphics.LEFT, so y is the sprite's foot line. Ids below 3
     * are heroes drawn from sheet faceImages[mode] at frame id; other ids use their own sheet at
     * frame mode.
     */
    private void drawUnit(Graphics g, int x, int y, int id, int mode, int anim, int flag) {
        System.out.println("scene" + 0 + "highlight" + flag);
        int w, h;
        if (id < 3) {
            w = this.faceImages[mode].getWidth();
            h = this.faceImages[mode].getHeight();
        } else {
            w = this.faceImages[id].getWidth();
            h = this.faceImages[id].getHeight();
        }


        if (flag == 2) {
            byte[] stats = this.animTable[id];
            drawHighlight(g, x, y, id, flag);
        }
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        if (id < 3) {
            // A hero at 0 HP is not drawn unless flag is -1.
            if (heroStats[id][2] <= 0 && flag != -1) {
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            } else {
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                g.drawImage(this.faceImages[mode], x - id * w, y, 36);
            }
        } else {
            // The clip confines the enemy sheet to one w by h frame above the foot line.
            g.setClip(x, y - h, w, h);
            g.drawImage(this.faceImages[id], x - mode * w, y, 36);
        }
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    private void drawHighlight(Graphics g, int x, int y, int id, int flag) {
        if (flag > 0) {
            // The marker is placed half the sprite width right of x and 15 px above the sprite's
            // top.
            g.drawImage(this.highlightImage, x + this.faceImages[id].getWidth() / 2, y - this.faceImages[id].getHeight() - 15, 20);
        }
    }

    private void drawStatusBar(Graphics g) {
        g.setClip(0, 0,
                GameCanvas.screenWidth,
                GameCanvas.screenHeight
        );
        // Shift binds looser than minus, so this is (screenWidth - width) / 2, which centers the
        // image.
        g.drawImage(menuBackImage,
                screenWidth - menuBackImage.getWidth() >> 1,
                screenHeight - 60, 20
        );
        g.drawImage(formImage,
                screenWidth - formImage.getWidth() >> 1,
                screenHeight - 60,
                20
        );
        // Menu slots are 44 px apart.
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
        this.drawDigits(g, String.valueOf(this.heroStats[this.activeUnit2][2]), fontImage, 7 + 51, screenHeight - 35, 7);
        this.drawDigits(g, String.valueOf(this.heroStats[this.activeUnit2][4]), fontImage, 7 + 51 + 44 - 7, screenHeight - 35, 7);
        this.drawDigits(g, String.valueOf(this.heroStats[this.activeUnit2][3]), fontImage, 7 + 51, screenHeight - 21, 7);
        this.drawDigits(g, String.valueOf(this.heroStats[this.activeUnit2][5]), fontImage, 7 + 51 + 44 - 7, screenHeight - 21, 7);
        // Bar width is current * 52 / maximum, so 30 of 120 HP gives 13 px. Columns 4 and 5 of the
        // active hero must not be 0.
        drawBanner(g, 64, screenHeight - 33 + 7, hpBarImage, 0, 0, heroStats[this.activeUnit2][2] * 52 / heroStats[activeUnit2][4], 3, 20);
        drawBanner(g, 64, screenHeight - 33 + 20, mpBarImage, 0, 0, heroStats[this.activeUnit2][3] * 52 / heroStats[activeUnit2][5], 3, 20);

        // The bar frame is drawn again so it sits over the filled bars.
        g.drawImage(barImage,
                63,
                screenHeight - 33,
                20
        );
    }

    private byte findTrigger(int mode, int key, int phase) {
        // returns the index of the last matching event whose conditions all hold, or -1
        byte id = -1;
        loopIndex = 0;
        while (loopIndex < eventCount) {
            // An event is a candidate only when counter, mark and phase all match; null entries
            // are skipped.
            if (entities[loopIndex] != null && entities[loopIndex].counter == mode && entities[loopIndex].mark == key && entities[loopIndex].phase == phase) {
                EventScript t = entities[loopIndex];
                boolean flag = true;
                if (t.triggers != null) {
                    check:
                    for (t.cursor = 0; t.cursor < t.triggers.length; t.cursor++) {
                        // A zero code means no condition. Codes below 1000 need flagTable at that
                        // index to equal the value. Codes 1000..1999 need at least that many of
                        // item code - 1000, so 1005 with value 2 needs two of item 5. Codes in
                        // other thousands always pass.
                        if (t.triggers[t.cursor][0] != 0) {
                            switch (t.triggers[t.cursor][0] / 1000) {
                                case 0:
                                    if (flagTable[this.entities[loopIndex].triggers[entities[loopIndex].cursor][0]] != this.entities[loopIndex].triggers[this.entities[loopIndex].cursor][1]) {
                                        flag = false;
                                        break check;
                                    }
                                    break;
                                case 1:
                                    if (itemStats[t.triggers[t.cursor][0] - 1000][0] < entities[loopIndex].triggers[entities[loopIndex].cursor][1]) {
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
        // Coordinates outside the map are never walkable; blockMap is indexed [x][y] and only the
        // value 1 blocks.
        if (referenceX < 0 || referenceX >= this.mapWidth || referenceY < 0 || referenceY >= this.mapHeight) {
            return false;
        }
        if (this.blockMap[referenceX][referenceY] == 1) {
            return false;
        }
        return true;
    }

    final void releaseResources() {
        board = null;
        blockMap = null;
        layerC = null;
        cameraX2 = 0;
        cameraY = 0;
        entities = null;
        // Dropping these references lets the map arrays be collected; System.gc() is only a
        // request.
        System.gc();
    }

}

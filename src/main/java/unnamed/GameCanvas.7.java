package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    public static int screenWidth;
    public static int screenHeight;

    String title = "";

    String account = "";
    GameState dialog;


    int mode2 = 0, subState = 0;
    boolean busy = false;
    boolean finished = false;
    int keyCode = 0;
    private int loopIndex;
    private int col;
    private int count;
    private int activeUnit;
    byte[][] blockMap = null;
    byte[][] layerC = null;
    short[][] heroStats;
    short[][] itemStats;
    private Image background;

    private short[][] mapBuffer;

    private short offsetX2;
    private short offsetY2;

    private short activeUnit2;

    private byte chosenItem;
    private byte[] order;
    private byte[][] partEquipment;
    private byte battleTurn;
    private byte actionStep;
    private short[][] enemyStats;
    private short[][] hitBoxes;
    // 0 = battle goes on, 1 = all enemies down, 2 = whole party down
    private byte battleResult;

    private byte counter;
    private byte animFrame2;
    private byte menuMode;
    private byte animFrame3;
    private short damage;
    private byte lastUnit;
    private byte battleMode;
    private static Random random = new Random();

    private byte menuCursor;

    /**
     * Starts a new battle round from the command menu of the first hero.
     */
    final void resetBattle() {
        sortOrder(0);
        activeUnit2 = 0;
        mode2 = 3;
        subState = 0;
        counter = 0;
    }

    private void drawAndHandleMenuInput(Graphics graphics) {
        this.drawBackground(graphics);
        System.out.println("xxxxxxx");
        for (loopIndex = 0; loopIndex < 3; ++loopIndex) {
            if (this.heroStats[loopIndex][0] > 0) {
                this.drawUnit(graphics, this.hitBoxes[loopIndex][0], this.hitBoxes[loopIndex][1], loopIndex, 0, 0, loopIndex == this.activeUnit2 ? 1 : 0);
            }
        }

        for (loopIndex = 0; loopIndex < 3; ++loopIndex) {
            if (this.enemyStats[loopIndex][1] > 0) {
                this.drawUnit(graphics, this.hitBoxes[loopIndex + 3][0], this.hitBoxes[loopIndex + 3][1], this.enemyStats[loopIndex][0], 0, 0, 0);
            }
        }

        this.drawStatusBar(graphics);
        // Key 53 is the 5 key and confirms, like -6. -4 and -3 cycle the cursor through 0..2 with
        // wrap-around.
        switch (this.keyCode) {
            case -6:
            case 53:
                switch (menuCursor) {
                    case 0:
                        subState = 4;
                        menuMode = 0x00;
                        // animFrame2 holds the selected target: 0..2 for a hero, 10..12 for an
                        // enemy (index + 10). If no enemy is alive it stays 10.
                        animFrame2 = 0xa;
                        for (loopIndex = 0; loopIndex < 3; ++loopIndex) {
                            if (enemyStats[loopIndex][1] > 0) {
                                animFrame2 = (byte) (loopIndex + 10);
                                break;
                            }
                        }
                        break;
                    case 1:
                        subState = 3;
                        menuMode = 0x02;
                        animFrame2 = 0xa;
                        for (loopIndex = 0; loopIndex < 3; ++loopIndex) {
                            if (enemyStats[loopIndex][1] > 0) {
                                animFrame2 = (byte) (loopIndex + 10);
                                break;
                            }
                        }
                        break;
                    case 2:
                        subState = 2;
                        menuMode = 1;
                        animFrame2 = 0;
                        for (loopIndex = 0; loopIndex < 3; ++loopIndex) {
                            if (this.heroStats[loopIndex][0] > 0) {
                                this.animFrame2 = (byte) loopIndex;
                                break;
                            }
                        }
                        break;
                    case 3:
                        activeUnit = activeUnit2;
                        switch (activeUnit2) {
                            case 1:
                                if (this.heroStats[0][0] > 0 && this.heroStats[0][2] > 0) {
                                    --activeUnit2;
                                }
                                break;
                            case 2:
                                if (this.heroStats[1][0] > 0 && this.heroStats[1][2] > 0) {
                                    --activeUnit2;
                                } else if (this.heroStats[0][0] > 0 && this.heroStats[0][2] > 0) {
                                    activeUnit2 -= 2;
                                }
                                break;
                        }
                        if (this.activeUnit != this.activeUnit2 && this.partEquipment[this.activeUnit2][1] >= 0 && this.activeUnit2 < 20) {
                            ++this.itemStats[this.partEquipment[this.activeUnit2][1]][0];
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

        // 8888 marks the key as consumed, so one press acts only once even though this runs every
        // frame.
        this.keyCode = 8888;
    }

    private void drawAndMoveCursor(Graphics graphics) {
        drawBackground(graphics);
        drawStatusBar(graphics);

        for (loopIndex = 0; loopIndex < 3; ++loopIndex) {
            if (heroStats[loopIndex][0] > 0) {
                switch (menuMode) {
                    case 0x00:
                    case 2:
                        // The last drawUnit argument is a highlight: 1 for the hero choosing, 2
                        // for the targeted enemy, 3 for the targeted hero.
                        drawUnit(graphics, hitBoxes[loopIndex][0], hitBoxes[loopIndex][1], loopIndex, 0, 0, (loopIndex == activeUnit2) ? 1 : 0);
                        break;
                    case 1:
                        drawUnit(graphics, hitBoxes[loopIndex][0], hitBoxes[loopIndex][1], loopIndex, 0, 0, (loopIndex == animFrame2) ? 3 : 0);
                        break;
                }
            }
        }

        for (loopIndex = 0; loopIndex < 3; ++loopIndex) {
            if (enemyStats[loopIndex][0] > 0 && enemyStats[loopIndex][1] > 0) {
                switch (menuMode) {
                    case 0x00:
                    case 2:
                        drawUnit(graphics, hitBoxes[loopIndex + 3][0], hitBoxes[loopIndex + 3][1], enemyStats[loopIndex][0], 0, 0, (loopIndex == animFrame2 - 10) ? 2 : 0);
                        break;
                    case 1:
                        drawUnit(graphics, hitBoxes[loopIndex + 3][0], hitBoxes[loopIndex + 3][1], enemyStats[loopIndex][0], 0, 0, 0);
                        break;
                }
            }
        }

        switch (keyCode) {
            case -7:
                subState = 1;
                break;
            case -6:
            case 53:
                switch (menuMode) {
                    case 0:
                        // -1 means a plain attack. Other modes pass the chosen item or skill id.
                        activeUnit = -1;
                        break;
                    case 1:
                    case 2:
                        activeUnit = chosenItem;
                        break;
                }

                advanceTurn((byte) activeUnit2, (byte) activeUnit, animFrame2);
                break;
            // Moving the target skips fallen units and never crosses between the hero side (0..2)
            // and the enemy side (10..12).
            case -2:
                switch (animFrame2) {
                    case 0:
                        if (heroStats[1][0] > 0) {
                            ++animFrame2;
                        } else if (heroStats[2][0] > 0) {
                            animFrame2 += 2;
                        }
                        break;
                    case 1:
                        if (heroStats[2][0] > 0) {
                            ++animFrame2;
                        }
                        break;
                    case 10:
                        if (enemyStats[1][1] > 0) {
                            ++animFrame2;
                        } else if (enemyStats[2][1] > 0) {
                            animFrame2 += 2;
                        }
                        break;
                    case 11:
                        if (enemyStats[2][1] > 0) {
                            ++animFrame2;
                        }
                        break;
                }
                break;
            case -1:
                switch (animFrame2) {
                    case 1:
                        if (heroStats[0][0] > 0) {
                            --animFrame2;
                        }
                        break;
                    case 2:
                        if (heroStats[1][0] > 0) {
                            --animFrame2;
                        } else if (heroStats[0][0] > 0) {
                            animFrame2 -= 2;
                        }
                        break;
                    case 11:
                        if (enemyStats[0][1] > 0) {
                            --animFrame2;
                        }
                        break;
                    case 12:
                        if (enemyStats[1][1] > 0) {
                            --animFrame2;
                        } else if (enemyStats[0][1] > 0) {
                            animFrame2 -= 2;
                        }
                        break;
                }
                break;
        }

        keyCode = 8888;
    }


    private void runTurnStep(Graphics graphics) {

        // order holds one entry per actor for this round: 0..2 for heroes, 10..12 for enemies
        // (enemy index + 10). Once every entry has acted, the round is closed and the battle
        // outcome is checked.
        if (actionStep >= battleTurn) {
            keyCode = 8888;
            actionStep = 0;
            subState = 0;
            activeUnit2 = 0;

            loopIndex = 0;
            count = -1;
            while (loopIndex < 3) {
                // A hero counts as alive only if both stat 0 and stat 2 are positive. An enemy
                // counts as alive if stat 1 is positive.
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
            // A finished battle jumps to subState 6 before any end-of-round regeneration is
            // applied.
            if (battleResult == 1 || battleResult == 2) {
                subState = 6;
                return;
            }
            // End-of-round regeneration for hero 0 only, capped at stat 4. For example, 2 * 5 = 10
            // added to 95 with a cap of 100 gives 100.
            if (heroStats[0][20] == 33) {
                heroStats[0][2] += itemStats[33][1] * itemStats[51][1];
                if (heroStats[0][2] > heroStats[0][4]) {
                    heroStats[0][2] = heroStats[0][4];
                }
            }
            return;
        } else {
            activeUnit = order[actionStep];
        }

        if (activeUnit < 3) {
            col = partEquipment[activeUnit][0] - 10;
            // A downed hero, or one whose stat 0 is 2, loses this turn. Stat 0 is reset to 1 so
            // only one turn is lost.
            if (heroStats[activeUnit][2] <= 0 || heroStats[activeUnit][0] == 2) {
                heroStats[activeUnit][0] = 1;
                ++actionStep;
                return;
            }
            // If the chosen enemy has already fallen, the attack moves to the first living enemy.
            // The new target is stored back so that later frames of this turn use it. With no
            // enemy left, the turn is skipped.
            if (battleMode == 0 && col >= 0 && enemyStats[col][1] <= 0) {
                col = -1;
                for (loopIndex = 0; loopIndex < 3; ++loopIndex) {
                    if (enemyStats[loopIndex][1] > 0) {
                        col = loopIndex;
                        partEquipment[activeUnit][0] = (byte) (col + 10);
                        break;
                    }
                }
                if (col == -1) {
                    animFrame3 = 0;
                    ++actionStep;
                    return;
                }
            }
        } else {
            col = -1;
            // An enemy that fell earlier in the round skips its turn.
            if (battleMode == 0 && enemyStats[activeUnit - 10][1] <= 0) {
                ++actionStep;
                return;
            }
        }

        drawBackground(graphics);
        drawStatusBar(graphics);

        for (loopIndex = 0; loopIndex < 3; ++loopIndex) {
            // The actor and its target are left out here because the animation below draws them at
            // moved positions.
            if (heroStats[loopIndex][0] > 0 && activeUnit != loopIndex && lastUnit != loopIndex) {
                drawUnit(graphics, hitBoxes[loopIndex][0], hitBoxes[loopIndex][1], loopIndex, 0, 0, 0);
            }
        }

        for (loopIndex = 0; loopIndex < 3; ++loopIndex) {
            if (enemyStats[loopIndex][1] > 0 && loopIndex != col && activeUnit - 10 != loopIndex) {
                drawUnit(graphics, hitBoxes[loopIndex + 3][0], hitBoxes[loopIndex + 3][1], enemyStats[loopIndex][0], 0, 0, 0);
            }
        }

        // battleMode 1 plays a three-frame effect over the target: an enemy slot (col + 3) for a
        // hero actor, or the hero in lastUnit for an enemy actor. It then ends the turn itself.
        if (battleMode == 1) {
            int unit = activeUnit;
            int target = col == -1 ? (int) lastUnit : col;
            if (unit < 3) {
                this.drawUnit(graphics, this.hitBoxes[unit][0], this.hitBoxes[unit][1], this.activeUnit, 0, 0, 0);
                target += 3;
                if (this.animFrame3 == 0) {
                    this.drawUnit(graphics, this.hitBoxes[target][0], this.hitBoxes[target][1], this.enemyStats[target - 3][0], 0, 0, 0);
                }
            } else {
                int enemyIndex = unit - 10 + 3;
                this.drawUnit(graphics, this.hitBoxes[enemyIndex][0], this.hitBoxes[enemyIndex][1], this.enemyStats[enemyIndex - 3][0], 0, 0, 0);
                if (this.animFrame3 == 0) {
                    this.drawUnit(graphics, this.hitBoxes[target][0], this.hitBoxes[target][1], target, 0, 0, -1);
                }
            }

            // The pre-increment makes the first drawn frame 1. Frame 0 means no animation has
            // started.
            switch (++this.animFrame3) {
                case 1:
                    this.drawAttackEffect(graphics, 1, this.hitBoxes[target][0] + 7, this.hitBoxes[target][1] + 10, 2);
                    break;
                case 2:
                    this.drawAttackEffect(graphics, 2, this.hitBoxes[target][0] + 7, this.hitBoxes[target][1] - 20, 2);
                    break;
                case 3:
                    this.drawAttackEffect(graphics, 2, this.hitBoxes[target][0] + 7, this.hitBoxes[target][1] - 40, 2);
                    this.battleMode = 0;
                    this.animFrame3 = 0;
                    ++this.actionStep;
                    this.lastUnit = -1;
                    break;
            }

            return;
        } else if (activeUnit < 3) {
            ++animFrame3;
            if (partEquipment[activeUnit][1] == -1) {
                switch (animFrame3) {
                    case 1:
                        // Plain attack damage is attack (stat 6) minus enemy defence (stat 3), at
                        // least 1. For example, 12 - 15 gives 1.
                        damage = (short) (heroStats[activeUnit][6] - enemyStats[col][3]);
                        if (damage <= 0) {
                            damage = 1;
                        }
                        activeUnit2 = (short) activeUnit;

                        drawUnit(graphics, hitBoxes[col + 3][0], hitBoxes[col + 3][1], enemyStats[col][0], 0, 0, 0);
                        drawUnit(graphics, hitBoxes[col + 3][0] + 25, hitBoxes[col + 3][1], activeUnit, 0, 0, 0);
                        break;
                    case 2:
                        drawUnit(graphics, hitBoxes[col + 3][0] - 7, hitBoxes[col + 3][1], enemyStats[col][0], 0, 0, 0);
                        drawUnit(graphics, hitBoxes[col + 3][0] + 30, hitBoxes[col + 3][1], activeUnit, 1, 0, 0);
                        graphics.setColor(0xff0000);
                        graphics.drawString(String.valueOf(damage), hitBoxes[col + 3][0] + 8, hitBoxes[col + 3][1] - 28, 20);
                        break;
                    case 3:
                        drawUnit(graphics, hitBoxes[col + 3][0], hitBoxes[col + 3][1], enemyStats[col][0], 0, 0, 0);
                        drawUnit(graphics, hitBoxes[activeUnit][0], hitBoxes[activeUnit][1], activeUnit, 0, 0, 0);
                        graphics.setColor(0xff0000);
                        graphics.drawString(new StringBuffer().append(String.valueOf(damage)).append("").toString(), hitBoxes[col + 3][0] + 8, hitBoxes[col + 3][1] - 32, 20);
                        break;
                    case 4:
                        drawUnit(graphics, hitBoxes[col + 3][0], hitBoxes[col + 3][1], enemyStats[col][0], 0, 0, 0);
                        drawUnit(graphics, hitBoxes[activeUnit][0], hitBoxes[activeUnit][1], activeUnit, 0, 0, 0);
                        graphics.setColor(0xff0000);
                        graphics.drawString(new StringBuffer().append(String.valueOf(damage)).append("").toString(), hitBoxes[col + 3][0] + 8, hitBoxes[col + 3][1] - 36, 20);
                        // The hit lands on frame 4, after the number has been shown for three
                        // frames.
                        resolveAttack(activeUnit, col, -1);
                        break;
                }
            }

            if (partEquipment[activeUnit][1] >= 0 && partEquipment[activeUnit][1] <= 19) {
                drawUnit(graphics, hitBoxes[activeUnit][0], hitBoxes[activeUnit][1], activeUnit, 2, 0, 0);
                if (animFrame3 % 2 == 0) {
                    graphics.setColor(16777215);
                    graphics.fillArc(hitBoxes[activeUnit][0] - 8, hitBoxes[activeUnit][1] - 20, 8, 8, 0, 360);
                }

                switch (animFrame3) {
                    case 1:
                        // Item power is taken from column 1 of the item's row. Ids 0..19 index
                        // itemStats.
                        damage = itemStats[partEquipment[activeUnit][1]][1];
                        activeUnit2 = (short) activeUnit;

                        drawAttackEffect(graphics, 1, hitBoxes[activeUnit][0] - 7 + 4, hitBoxes[activeUnit][1] + 8, 0);
                        break;
                    case 2:
                        drawAttackEffect(graphics, 1, hitBoxes[activeUnit][0] - 7 + 4, hitBoxes[activeUnit][1] + 8, 0);
                        drawAttackEffect(graphics, 2, hitBoxes[activeUnit][0] - 7 + 4, hitBoxes[activeUnit][1] + 8, 0);
                        break;
                    case 3:
                        drawAttackEffect(graphics, 1, hitBoxes[activeUnit][0] - 7 + 4, hitBoxes[activeUnit][1] + 8, 0);
                        drawAttackEffect(graphics, 2, hitBoxes[activeUnit][0] - 7 + 4, hitBoxes[activeUnit][1] + 8, 0);
                        drawAttackEffect(graphics, 3, hitBoxes[activeUnit][0] - 7 + 4, hitBoxes[activeUnit][1] + 8, 0);
                        break;
                    case 4:
                        drawAttackEffect(graphics, 2, hitBoxes[activeUnit][0] - 7 + 4, hitBoxes[activeUnit][1] + 8, 0);
                        drawAttackEffect(graphics, 3, hitBoxes[activeUnit][0] - 7 + 4, hitBoxes[activeUnit][1] + 8, 0);
                        drawAttackEffect(graphics, 4, hitBoxes[activeUnit][0] - 7 + 4, hitBoxes[activeUnit][1] + 8, 0);
                        break;
                    case 5:
                        drawAttackEffect(graphics, 3, hitBoxes[activeUnit][0] - 7 + 4, hitBoxes[activeUnit][1] + 8, 0);
                        drawAttackEffect(graphics, 4, hitBoxes[activeUnit][0] - 7 + 4, hitBoxes[activeUnit][1] + 8, 0);
                        drawAttackEffect(graphics, 5, hitBoxes[activeUnit][0] - 7 + 4, hitBoxes[activeUnit][1] + 8, 0);
                        break;
                    case 6:
                        drawAttackEffect(graphics, 4, hitBoxes[activeUnit][0] - 7 + 4, hitBoxes[activeUnit][1] + 8, 0);
                        drawAttackEffect(graphics, 5, hitBoxes[activeUnit][0] - 7 + 4, hitBoxes[activeUnit][1] + 8, 0);
                        break;
                    case 7:
                        drawAttackEffect(graphics, 5, hitBoxes[activeUnit][0] - 7 + 4, hitBoxes[activeUnit][1] + 8, 0);
                        break;
                    default:
                        break;
                }
                if (animFrame3 > 4) {
                    graphics.setColor(0xff00ff);
                    // Shift binds looser than minus, so the number rises 2 px per frame after
                    // frame 4. At frame 6 it sits 38 px above the hero.
                    graphics.drawString(new StringBuffer().append(String.valueOf(damage)).append("").toString(), hitBoxes[activeUnit][0] + 8, hitBoxes[activeUnit][1] - 34 - (animFrame3 - 4 << 1), 20);
                    if (animFrame3 >= 7) {
                        // Item target activeUnit2 was set to the acting hero on frame 1.
                        resolveAttack(activeUnit, activeUnit2, partEquipment[activeUnit][1]);
                    }
                }
            }

            if (partEquipment[activeUnit][1] >= 23) {
                if (animFrame3 == 1) {
                    // Skill damage is the stat at index skill id + 6, scaled by stat 9 over 20,
                    // minus half the target's defence, floored at 4. For example, skill 23 reads
                    // stat 29: 40 * 10 / 20 = 20, defence 9 gives 9 >> 1 = 4, so the damage is 16.
                    // The division truncates.
                    damage = (short) (heroStats[activeUnit][partEquipment[activeUnit][1] + 6] * heroStats[activeUnit][9] / 20);
                    damage -= (short) (enemyStats[col][3] >> 1);
                    if (damage < 4) {
                        damage = 4;
                    }

                }

                drawUnit(graphics, hitBoxes[activeUnit][0], hitBoxes[activeUnit][1], activeUnit, 2, 0, 0);
                if ((activeUnit == 0 || activeUnit == 1 || activeUnit == 2) && animFrame3 % 2 == 1) {
                    graphics.setColor(16777215);
                    graphics.fillArc(hitBoxes[activeUnit][0] - 8, hitBoxes[activeUnit][1] - 20, 8, 8, 0, 360);
                }

                // loopIndex is reused here as the skill's animation length. Hero 0 always gets 4
                // frames. Heroes 1 and 2 get 5, 8 or 11 frames for skill ids 23, 24 and 25. Any
                // other id keeps the 3 left by the enemy drawing loop above.
                switch (activeUnit) {
                    case 0:
                        loopIndex = 4;
                        break;
                    case 1:
                        if (partEquipment[activeUnit][1] - 23 + 1 == 1) {
                            loopIndex = 5;
                        } else if (partEquipment[activeUnit][1] - 23 + 1 == 2) {
                            loopIndex = 8;
                        } else if (partEquipment[activeUnit][1] - 23 + 1 == 3) {
                            loopIndex = 11;
                        }
                        break;
                    case 2:
                        if (partEquipment[activeUnit][1] - 23 + 1 == 1) {
                            loopIndex = 5;
                        } else if (partEquipment[activeUnit][1] - 23 + 1 == 2) {
                            loopIndex = 8;
                        } else if (partEquipment[activeUnit][1] - 23 + 1 == 3) {
                            loopIndex = 11;
                        }
                        break;
                }
                if (animFrame3 <= loopIndex && animFrame3 % 4 == 0) {
                    drawUnit(graphics, hitBoxes[col + 3][0] + 7, hitBoxes[col + 3][1], enemyStats[col][0], 0, 0, 0);
                } else {
                    drawUnit(graphics, hitBoxes[col + 3][0], hitBoxes[col + 3][1], enemyStats[col][0], 0, 0, 0);
                }

                if (animFrame3 >= loopIndex) {
                    graphics.setColor(0xff0000);
                    // The damage number appears once the effect reaches its last frame and then
                    // climbs 2 px per frame.
                    graphics.drawString(new StringBuffer().append(String.valueOf(damage)).append("").toString(), hitBoxes[col + 3][0] + 10, hitBoxes[col + 3][1] - 32 - (animFrame3 - (loopIndex - 1) << 1), 20);
                }

                if (animFrame3 <= loopIndex) {
                    if (activeUnit == 0 && animFrame3 < loopIndex) {
                        // The per-frame step of hero 0's projectile is the distance to 25 px right
                        // of the target, divided by the frame count. For example, (200 - 25 - 40)
                        // / 4 = 33 px. Only a step of exactly zero is bumped to 1; negative steps
                        // are kept.
                        offsetX2 = (short) ((hitBoxes[activeUnit][0] - 25 - hitBoxes[col + 3][0]) / loopIndex);
                        offsetY2 = (short) ((hitBoxes[activeUnit][1] - hitBoxes[col + 3][1]) / loopIndex);
                        offsetX2 = offsetX2 == 0 ? (short) (offsetX2 + 1) : offsetX2;
                        offsetY2 = offsetY2 == 0 ? (short) (offsetY2 + 1) : offsetY2;
                        drawAttackEffect(graphics, partEquipment[activeUnit][1] - 23 + 1, hitBoxes[activeUnit][0] - animFrame3 * offsetX2 - 2, hitBoxes[activeUnit][1] - animFrame3 * offsetY2 - 4, 1);
                    }
                    if (activeUnit == 1) {
                        drawAttackEffect(graphics, partEquipment[activeUnit][1] - 23 + 1, hitBoxes[col + 3][0], hitBoxes[col + 3][1], 3);
                    }
                    if (activeUnit == 2) {
                        drawAttackEffect(graphics, partEquipment[activeUnit][1] - 23 + 1, hitBoxes[col + 3][0], hitBoxes[col + 3][1], 4);
                    }

                    // Only a 40x46 box above the target is drawn into. The background image is
                    // shifted left by 40 px per frame, so each frame shows the next 40 px column
                    // of the image. The clip must be reset to the full screen afterwards, or every
                    // later draw would be cut to this box.
                    graphics.setClip(hitBoxes[col + 3][0], hitBoxes[col + 3][1] - 46, 40, 46);
                    graphics.drawImage(background, hitBoxes[col + 3][0] - animFrame3 * 40, hitBoxes[col + 3][1] - 46, 0x14);
                    graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                }

                // The hit is applied two frames after the effect ends, so the number stays visible
                // meanwhile.
                if (animFrame3 >= loopIndex + 2) {
                    resolveAttack(activeUnit, col, partEquipment[activeUnit][1]);
                    return;
                }
            }
        } else {
            // Enemy turn
            activeUnit -= 10;
            switch (++animFrame3) {
                case 1:
                    loopIndex = 0;
                    count = 0;
                    while (loopIndex < 3) {
                        if (heroStats[loopIndex][0] > 0 && heroStats[loopIndex][2] > 0) {
                            ++count;
                        }
                        loopIndex++;
                    }
                    // With no living hero there is nobody to hit, so the turn ends without an
                    // animation.
                    if (count == 0) {
                        lastUnit = -1;
                        animFrame3 = 0;
                        ++actionStep;
                        return;
                    }

                    loopIndex = 0;
                    // This picks the n-th living hero, counted from zero. The walk below stops one
                    // index past that hero. For example, with heroes 0 and 2 alive and n = 1,
                    // loopIndex ends at 3, so lastUnit becomes 2.
                    count =  Math.abs(random.nextInt()) % count;
                    lastUnit = -1;
                    while (lastUnit < count) {
                        if (heroStats[loopIndex][0] > 0 && heroStats[loopIndex][2] > 0) {
                            ++lastUnit;
                        }
                        ++loopIndex;
                    }
                    lastUnit = (byte) (loopIndex - 1);
                    // Enemy damage is attack (stat 2) minus the hero's defence (stat 7). It is
                    // floored at column 9 of the mapBuffer row for this enemy's sprite id.
                    damage = (short) (enemyStats[activeUnit][2] - heroStats[lastUnit][7]);
                    if (damage <= mapBuffer[enemyStats[activeUnit][0]][9]) {
                        damage = mapBuffer[enemyStats[activeUnit][0]][9];
                    }
                    activeUnit2 = lastUnit;

                    drawUnit(graphics, hitBoxes[lastUnit][0], hitBoxes[lastUnit][1], lastUnit, 0, 0, 0);
                    drawUnit(graphics, hitBoxes[lastUnit][0] - 30, hitBoxes[lastUnit][1], enemyStats[activeUnit][0], 0, 0, 0);
                    break;
                case 2:
                    drawUnit(graphics, hitBoxes[lastUnit][0] + 7, hitBoxes[lastUnit][1], lastUnit, 0, 0, 0);
                    drawUnit(graphics, hitBoxes[lastUnit][0] - 30, hitBoxes[lastUnit][1], enemyStats[activeUnit][0], 1, 0, 0);
                    graphics.setColor(16711680);
                    graphics.drawString(String.valueOf(damage), hitBoxes[lastUnit][0] + 9, hitBoxes[lastUnit][1] - 30, 20);
                    break;
                case 3:
                    drawUnit(graphics, hitBoxes[lastUnit][0], hitBoxes[lastUnit][1], lastUnit, 0, 0, 0);
                    drawUnit(graphics, hitBoxes[activeUnit + 3][0], hitBoxes[activeUnit + 3][1], enemyStats[activeUnit][0], 0, 0, 0);
                    graphics.setColor(16711680);
                    graphics.drawString(String.valueOf(damage), hitBoxes[lastUnit][0] + 9, hitBoxes[lastUnit][1] - 34, 20);
                    break;
                case 4:
                    drawUnit(graphics, hitBoxes[lastUnit][0], hitBoxes[lastUnit][1], lastUnit, 0, 0, 0);
                    drawUnit(graphics, hitBoxes[activeUnit + 3][0], hitBoxes[activeUnit + 3][1], enemyStats[activeUnit][0], 0, 0, 0);
                    graphics.setColor(16711680);
                    graphics.drawString(String.valueOf(damage), hitBoxes[lastUnit][0] + 9, hitBoxes[lastUnit][1] - 38, 20);

                    // The third argument to resolveAttack marks the kind of action: -2 for an
                    // enemy attack, -1 for a plain hero attack, otherwise the item or skill id.
                    resolveAttack(activeUnit, lastUnit, -2);
                    break;
            }
        }
    }


}

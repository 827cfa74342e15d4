package unnamed;

import app.pay.MidletCallback;

import javax.microedition.lcdui.Canvas;

/**
 * Game screen that also runs its own frame loop as a Runnable. run fills the text and stat tables
 * once, then repaints until ready becomes false.
 */
public final class GameCanvas extends Canvas implements Runnable
{

    public int mode;
    GameState dialog;
    boolean flag;
    private boolean paused;
    private boolean active = false;
    private static GameCanvas instance = null;

    private static boolean ready;
    private int levelIndex;
    private int expStep;
    int mode2 = 0;
    int subState = 0;
    int keyCode = 0;
    int expTable[];
    String roleNames[];
    private String skillTexts[][];
    short itemValues[][];
    String itemTexts[][];
    private short monsterStats[][];
    private long lastFrameTime;
    private long frameDelayMs;
    private boolean openMusic;
    private int delayTicks;

    private boolean exitRequested;
    private MidletCallback gameData;


    /**
     * The arrays written here must already be allocated: at least 3 role names with 6 skill texts
     * each, 46 item rows, 25 monster rows of 11 columns and 50 experience entries. These writes
     * sit outside the try, so a null or short array ends the thread before the loop and destroyApp
     * is never reached.
     */
    public final void run() {
        roleNames[0] = "旻天";
        
        // Skill texts come in pairs: an even column holds a level name and the next odd column its
        // description, three levels per role.
        skillTexts[0][0] = "天地无用一级";
        skillTexts[0][1] = "具有一定的杀伤力";
        skillTexts[0][2] = "天地无用二级";
        skillTexts[0][3] = "能给敌人造成重创";
        skillTexts[0][4] = "天地无用三级";
        skillTexts[0][5] = "很耗精力";


        roleNames[1] = "卡希斯";
        skillTexts[1][0] = "行王拳初级";
        skillTexts[1][1] = "将相帝王入门之拳";
        skillTexts[1][2] = "行王拳中级";
        skillTexts[1][3] = "能给敌人造成重创";
        skillTexts[1][4] = "行王拳高级";
        skillTexts[1][5] = "很耗精力";


        roleNames[2] = "卡希斯";
        skillTexts[2][0] = "指禅功初级";
        skillTexts[2][1] = "以指之威力制敌";
        skillTexts[2][2] = "指禅功中级";
        skillTexts[2][3] = "能给敌人造成重创";
        skillTexts[2][4] = "指禅功高级";
        skillTexts[2][5] = "很耗精力";

        // Column 0 of an item row is its name and column 1 its description. itemValues[i][1] holds
        // the number the description shows. Rows 5, 28 to 34 and 40 to 44 are not set here.
        itemTexts[0][0] = "香草";
        itemTexts[0][1] = "体力+40";
        itemValues[0][1] = 40;
        itemTexts[1][0] = "百兽灵丸";
        itemTexts[1][1] = "体力+40";
        itemValues[1][1] = 40;
        itemTexts[2][0] = "九龙散";
        itemTexts[2][1] = "体力+99";
        itemValues[2][1] = 99;
        itemTexts[3][0] = "无常丹";
        itemTexts[3][1] = "精力+20";
        itemValues[3][1] = 20;
        itemTexts[4][0] = "摄妖香";
        itemTexts[4][1] = "精力+50";
        itemValues[4][1] = 50;

        itemTexts[6][0] = "千年血参";
        itemTexts[6][1] = "体力上限+4";
        itemValues[6][1] = 4;
        itemTexts[7][0] = "龙之心屑";
        itemTexts[7][1] = "精力上限+4";
        itemValues[7][1] = 4;

        itemTexts[8][0] = "修罗玉";
        itemTexts[8][1] = "攻击力+2";
        itemValues[8][1] = 2;
        itemTexts[9][0] = "双面佳人";
        itemTexts[9][1] = "防御力+2";
        itemValues[9][1] = 2;
        itemTexts[10][0] = "仙鹿茸";
        itemTexts[10][1] = "敏捷+2";
        itemValues[10][1] = 2;
        itemTexts[11][0] = "玫瑰仙叶";
        itemTexts[11][1] = "道术+2";
        itemValues[11][1] = 2;

        itemTexts[12][0] = "羽毛剑";
        itemTexts[12][1] = "攻击力1";
        itemValues[12][1] = 1;


        itemTexts[13][0] = "化骨剑";
        itemTexts[13][1] = "攻击力1";
        itemValues[13][1] = 1;

        itemTexts[14][0] = "龙剑";
        itemTexts[14][1] = "攻击力15";
        itemValues[14][1] = 15;

        itemTexts[15][0] = "红云剑";
        itemTexts[15][1] = "攻击力40";
        itemValues[15][1] = 40;

        itemTexts[16][0] = "烈鸟剑";
        itemTexts[16][1] = "攻击力1";
        itemValues[16][1] = 1;

        itemTexts[17][0] = "魔龙剑";
        itemTexts[17][1] = "攻击力20";
        itemValues[17][1] = 20;

        itemTexts[18][0] = "指金剑";
        itemTexts[18][1] = "攻击力50";
        itemValues[18][1] = 50;


        itemTexts[19][0] = "铁甲";
        itemTexts[19][1] = "防御1";
        itemValues[19][1] = 1;

        itemTexts[20][0] = "金玉甲";
        itemTexts[20][1] = "防御5";
        itemValues[20][1] = 5;

        itemTexts[21][0] = "龙鳞甲";
        itemTexts[21][1] = "防御力14";
        itemValues[21][1] = 14;


        itemTexts[22][0] = "奇幻袍";
        itemTexts[22][1] = "防御力35";
        itemValues[22][1] = 35;


        itemTexts[23][0] = "金凤袍";
        itemTexts[23][1] = "防御力48";
        itemValues[23][1] = 48;


        itemTexts[24][0] = "牛皮靴";
        itemTexts[24][1] = "敏捷1";
        itemValues[24][1] = 1;

        itemTexts[25][0] = "猪头靴";
        itemTexts[25][1] = "敏捷6";
        itemValues[25][1] = 6;


        itemTexts[26][0] = "像皮靴";
        itemTexts[26][1] = "敏捷16";
        itemValues[26][1] = 16;


        itemTexts[27][0] = "红云鞋";
        itemTexts[27][1] = "敏捷32";
        itemValues[27][1] = 32;

        // Rows 35 to 39 get no itemValues entry, so their values stay whatever the array already
        // held.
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

        // Row 45 has an empty description and no value.
        itemTexts[45][0] = "卸载装备";
        itemTexts[45][1] = "";

        // Monster rows start at 3, and rows 0 to 2 are not filled here. Each row has 11 short
        // columns, so a stat above 32767 would not fit.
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

        // Columns are written independently, so their order within a row has no effect.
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
        // levelIndex is a field, so it is left at 50 once the table is built.
        for (levelIndex = 1; levelIndex < 50; ++levelIndex) {
            // Integer division drops the remainder. Step 16 becomes 16 + 32/10 = 19, so
            // expTable[1] = 35. The next step is 19 + 38/10 = 22, so expTable[2] = 57.
            expStep += (expStep << 1) / 10;
            expTable[levelIndex] = expTable[levelIndex - 1] + expStep;
        }

        // Both are reset right before the loop, so the first frame starts from state 0.
        mode2 = 0;
        subState = 0;

        while (ready) {
            try {
                // The flag is cleared on both success and failure, so one request issues the
                // command once. mode2 becomes 1 either way. subState is 8 after success and 0
                // after failure.
                if (exitRequested) {
                    boolean rtn = gameData.handleCommand(MainMIDlet.instance , GameCanvas.instance, 4, "关卡激活", 0);
                    if(rtn) {
                        System.out.println("计费成功");
                        exitRequested = false;
                        mode2 = 1;
                        subState=8;
                        mode = 4;
                        // saveRole runs only on success, after mode, mode2 and subState have been
                        // set.
                        saveRole();
                    } else {
                        System.out.println("计费失败");
                        exitRequested = false;
                        mode2 = 1;
                        subState = 0;
                    }
                }
                this.repaint();
                // serviceRepaints blocks until the pending paint has run, so the sleep starts only
                // after the frame is drawn.
                this.serviceRepaints();
                this.frameDelayMs = 139L - (System.currentTimeMillis() - this.lastFrameTime);
                if (this.frameDelayMs <= 0L) {
                    this.frameDelayMs = 20L;
                }
                // Each frame waits a fixed 50 ms after drawing.
                Thread.sleep(50L);
                this.lastFrameTime = System.currentTimeMillis();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // destroyApp(true) runs once the loop exits and is skipped when MainMIDlet.instance is
        // null.
        if(MainMIDlet.instance!=null){
            MainMIDlet.instance.destroyApp(true);
        }
    }

    protected final void hideNotify() {
        // delayTicks counts hide events. Only the first hide saves the music state, so later hides
        // keep that first saved value.
        ++this.delayTicks;
        if (this.delayTicks < 2) {
            // Read before stopMusic below runs.
            this.openMusic = active;
        }
        this.stopMusic();
        this.paused = true;

        this.keyCode = 8888;
    }

    /**
     * Returning to the screen does nothing here, so paused stays true and music stays stopped.
     */
    protected final void showNotify() {
    }
}

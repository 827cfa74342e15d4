package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable 
{	
	String title="";
	String account="";
	BattleData dialog;
	
	public static int screenWidth;
	public static int screenHeight;
	private static int halfViewCols;
	private static int halfViewRows;

	int mode2 = 0;
	private int lineHeight;
	
	int subState = 0;
	
	boolean busy = false;

	int keyCode = 0;
	
	private int loopIndex;
	private int col;
	private int candidateCount;
	private int activeUnit;
	
	private Image[] faceImages2;
	private Image backImage;
	private Image headImage;
	
	private short mapWidth = 0, mapHeight = 0;
	byte mapFlag;
	
	short playerX, playerY;
		
	short[][] heroStats;
	int[] heroExp;

	private byte facing2;
	String[] charNames;
	private String[][] skillNames;
	short[][] itemStats;
	String[][] itemNames;
	
	private short[][] mapBuffer;
	private byte nextState;

	private int cameraX, cameraY2;
	private short curDamage;
	
	private short curSpeed;
	private short activeUnit2;
	
	private short defense;

	private byte equipHead, actionMode, equipFoot, equipBody;
	private String[] bodyPartNames;

	private int bonusStat;
	private byte skillLevel, skillIndex, chosenItem, skillIndex2;
	
	private byte[] order;

	
	private byte[][] partEquipment;
	private byte battleTurn;
	private short[][] enemyStats;
		
	/**
	 * Shows level (column 1), experience from heroExp, and stats 6 to 9 as attack, defense,
	 * agility and martial arts. Handles at most one key per call.
	 */
	private void drawEquipScreen(Graphics graphics) {

		graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		this.loadBackImage();
		
		
		graphics.drawImage(this.backImage, 0, 0, 20);
		
		col = 0;
		while (col < 3) {
			// Each row gets three nested boxes. The selected row gets a plain outline, and the
			// others get the corner marks.
			drawSlotBox(graphics, 11, 24 + 35 * col + 30, 47, 26, 4803878,
					col != this.defense);
			drawSlotBox(graphics, 12, 25 + 35 * col + 30, 45, 24, 4803878,
					col != this.defense);
			drawSlotBox(graphics, 14, 27 + 35 * col + 30, 41, 20, 4803878,
					col != this.defense);
			col++;
		}
		graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		
		switch (this.activeUnit2) {
		case 0:
			graphics.drawImage(this.headImage, 30, 5, 20);
			break;
		case 1:
			graphics.drawImage(this.faceImages2[3], 14, 9, 20);
			break;
		case 2:
			graphics.drawImage(this.faceImages2[3], -16, 9, 20);
			break;
		}
		graphics
				.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		graphics.setColor(16777215);
		graphics.drawString(this.charNames[this.activeUnit2], 79, 8, 20);
		
		graphics.drawString("等级", 68, 53, 20);
		graphics.drawString("经验", 68, 71, 20);
		
		graphics.drawString("攻击", 68, 89, 20);
		graphics.drawString("防御", 68, 107, 20);
		graphics.drawString("敏捷", 68, 125, 20);
		graphics.drawString("武术", 68, 143, 20);
		
		graphics.drawString(
				String.valueOf(this.heroStats[this.activeUnit2][1]), 132, 53,
				24);
		graphics.drawString(String.valueOf(this.heroExp[this.activeUnit2]),
				132, 71, 24);
		
		graphics.drawString(
				String.valueOf(this.heroStats[this.activeUnit2][6]), 132, 89,
				24);
		graphics.drawString(
				String.valueOf(this.heroStats[this.activeUnit2][7]), 132, 107,
				24);
		graphics.drawString(
				String.valueOf(this.heroStats[this.activeUnit2][8]), 132, 125,
				24);
		graphics.drawString(
				String.valueOf(this.heroStats[this.activeUnit2][9]), 132, 143,
				24);
		
		graphics.setColor(16187334);
		
		graphics.drawString("装备", 22, 60, 20);
		graphics.drawString("物品", 22, 95, 20);
		graphics.drawString("武功", 22, 130, 20);
		this.drawSoftKeys(graphics, "确定", "返回");
		
		switch (this.keyCode) {
		case -7:
			this.subState = 0;
			this.backImage = null;
			break;
		case -6:
		case 53:
			// defense holds the menu cursor here: 0 equip, 1 items, 2 skills. Up and down wrap at
			// both ends, and confirm picks next state 2, 3 or 5.
			switch (this.defense) {
			case 0:
				this.nextState = 2;
				break;
			case 1:
				this.nextState = 3;
				break;
			case 2:
				this.nextState = 5;
				break;
			}
			break;
		case -1:
			switch (this.defense) {
			case 0:
				this.defense = 2;
				break;
			case 1:
				this.defense = 0;
				break;
			case 2:
				this.defense = 1;
				break;
			}
			break;
		case -2:
			switch (this.defense) {
			case 0:
				this.defense = 1;
				break;
			case 1:
				this.defense = 2;
				break;
			case 2:
				this.defense = 0;
				break;
			}
			break;
		}
		// 8888 marks the key as handled, so the next repaint does not act on it again.
		this.keyCode = 8888;
	}
	
	/**
	 * With actionMode 0, equipHead picks a slot; with actionMode 1, the owned equipment list is
	 * scrolled by equipFoot, with equipBody as the highlighted row.
	 */
	private void drawItemScreen(Graphics graphics) {

		graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

		this.loadBackImage();

		graphics.drawImage(this.backImage, 0, 0, 20);
		

		this.drawSoftKeys(graphics, "确定", "返回");
		graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		
		switch (this.activeUnit2) {
		case 0:
			graphics.drawImage(this.headImage, 30, 5, 20);
			break;
		case 1:
			graphics.drawImage(this.faceImages2[3], 14, 9, 20);
			break;
		case 2:
			graphics.drawImage(this.faceImages2[3], -16, 9, 20);
			break;
		}
		
		graphics
				.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		graphics.setColor(16777215);
		graphics.drawString(this.charNames[this.activeUnit2], 79, 13, 20);
		
		loopIndex = 0;
		while (loopIndex < 3) {
			graphics.setColor(16777215);
			if (loopIndex == this.equipHead) {
				graphics.setColor(16711680);
			}
			graphics.drawString(this.bodyPartNames[loopIndex], 26,
					55 + 18 * loopIndex - 8, 20);
			
			// Slots 20 to 22 hold the worn item id; 0 or less is drawn as 无.
			this.activeUnit = this.heroStats[this.activeUnit2][20 + loopIndex];
			
			if (this.activeUnit <= 0) {
				graphics.drawString("无", 45, 55 + this.lineHeight * loopIndex
						- 8, 20);
			} else {
				graphics.drawString(this.itemNames[this.activeUnit][0], 45,
						55 + this.lineHeight * loopIndex - 8, 20);
				
				graphics.drawString(this.itemNames[this.activeUnit][1], 100,
						55 + this.lineHeight * loopIndex - 8, 20);
			}
			loopIndex++;
		}
		
		int y = 108;
		loopIndex = 0;
		while (loopIndex < 4) {
			graphics.setColor(16777215);
			
			this.activeUnit = this.findNthItem(this.equipFoot + loopIndex, 12,
					45);
			
			if (this.activeUnit < 0) {
				break;
			}
			// Any hit past 34 is drawn as entry 45 with no count and ends the list.
			if (this.activeUnit > 34) {
				this.activeUnit = 45;
			}
			if (loopIndex == this.equipBody && this.actionMode == 1) {
				graphics.setColor(16711680);
			}
			
			graphics.drawString(this.itemNames[this.activeUnit][0], 24, y, 20);

			graphics.drawString(this.itemNames[this.activeUnit][1], 79, y, 20);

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
		case -7:
			// Back goes to state 1 in mode 2 and to sub-state 1 otherwise, resetting every cursor.
			if (this.mode2 == 2) {
				this.nextState = 1;
			} else {
				this.subState = 1;
			}
			this.equipHead = 0;
			this.actionMode = 0;
			this.equipFoot = 0;
			this.equipBody = 0;
			break;
		case -6:
		case 53:
			switch (this.actionMode) {
			case 0:
				this.actionMode = 1;
				break;
			case 1:
				String msg = this.charNames[this.activeUnit2];
				this.activeUnit = this.heroStats[this.activeUnit2][20
						+ this.equipHead];
				
				this.candidateCount = this.findNthItem(
						this.equipFoot + this.equipBody, 12, 34);
				
				// A row past the last equippable item is stored as 45; choosing it only takes off
				// what is worn.
				if (this.candidateCount < 0) {
					this.candidateCount = 45;
				}
				// Units 1 and 2 cannot take item 12 or anything from 28 up. The trailing entry 45
				// is let through so it can still clear the slot.
				if (((this.activeUnit2 == 1) && (this.candidateCount == 12))
						|| ((this.activeUnit2 == 2) && (this.candidateCount == 12))
						|| (((this.activeUnit2 == 1) || (this.activeUnit2 == 2))
								&& (this.candidateCount >= 28))) {
					if (this.candidateCount != 45) {
						msg = msg + "不能装备"
								+ this.itemNames[this.candidateCount][0];
						this.candidateCount = -1;
						this.activeUnit = -1;
					}
				} else {
					// the item does not fit the chosen slot
					if ((((this.candidateCount < 19) || (this.candidateCount > 23))
							&& (this.candidateCount != 29)
							&& (this.candidateCount != 32)
							&& (this.candidateCount != 33)
							|| (this.equipHead != 0))
							&& (((this.candidateCount < 12) || (this.candidateCount > 18))
									&& (this.candidateCount != 28)
									&& (this.candidateCount != 31)
									|| (this.equipHead != 1))
							&& (((this.candidateCount < 24) || (this.candidateCount > 27))
									&& (this.candidateCount != 30)
									&& (this.candidateCount != 34)
									|| (this.equipHead != 2))
							&& (this.candidateCount != 45)) {
						// Slot 0 accepts 19 to 23, 29, 32 and 33. Slot 1 accepts 12 to 18, 28 and
						// 31. Slot 2 accepts 24 to 27, 30 and 34. Anything else is refused, and
						// both indices go to -1 so no swap happens.
						msg = this.itemNames[this.candidateCount][0]
								+ "不能装在此位置！";
						this.candidateCount = -1;
						this.activeUnit = -1;
					}
					
				}
				
				// The old item comes off before the new one goes on, so its bonus is subtracted
				// and its count restored even when the same slot is refilled. A refused choice set
				// activeUnit to -1 above, which skips this step.
				if (this.activeUnit >= 12) {
					applyItemBonus((byte) this.activeUnit2,
							(byte) this.heroStats[this.activeUnit2][20
									+ this.equipHead], (byte) -1);

					itemStats[this.heroStats[this.activeUnit2][20
							+ this.equipHead]][0]++;

					msg = msg
							+ "卸下"
							+ this.itemNames[this.heroStats[this.activeUnit2][20
									+ this.equipHead]][0] + "\n";

					this.heroStats[this.activeUnit2][20 + this.equipHead] = 0;
				}
				
				if ((this.candidateCount >= 12) && (this.candidateCount != 45)) {
					applyItemBonus((byte) this.activeUnit2,
							(byte) this.candidateCount, (byte) 1);
					
					itemStats[this.candidateCount][0]--;
					this.heroStats[this.activeUnit2][20 + this.equipHead] = (short) this.candidateCount;
					
					msg = msg + "装备上" + this.itemNames[this.candidateCount][0];
				}
				
				// Taking off from an empty slot changes nothing, so the message is cleared and
				// then dropped by the length check.
				if ((this.activeUnit <= 0) && (this.candidateCount == 45)) {
					msg = "";
				}
				
				if (msg.length() > 2) {
					addMessage(msg, -1);
				}
				
				this.equipHead = 0;
				this.actionMode = 0;
				this.equipFoot = 0;
				this.equipBody = 0;
			}
			break;
		case -3:
		case -4:
			updateTriggers();
			break;
		case -1:
			switch (this.actionMode) {
			case 0:
				if (this.equipHead > 0) {
					this.equipHead = (byte) (this.equipHead - 1);
				}
				break;
			case 1:
				if ((this.equipBody > 0)) {
					this.equipBody = (byte) (this.equipBody - 1);
				} else {
					// At the top row, the list scrolls back only if an earlier entry exists.
					if (this.findNthItem(this.equipFoot - 1, 12, 34) >= 0) {
						this.equipFoot = (byte) (this.equipFoot - 1);
					}
				}
				break;
			}
			break;
		case -2:
			switch (this.actionMode) {
			case 0:
				if (this.equipHead < 2) {
					this.equipHead = (byte) (this.equipHead + 1);
				}
				break;
			case 1:
				// The highlight stays on rows 0 and 1. Moving further scrolls equipFoot, but only
				// while findNthItem still finds an entry there.
				if ((this.equipBody < 1)
						&& (this.findNthItem(this.equipFoot + this.equipBody + 1,
								12, 34) >= 0)) {
					this.equipBody = (byte) (this.equipBody + 1);
				} else {
					if (this.findNthItem(this.equipFoot + this.equipBody, 12, 34) >= 0) {
						this.equipFoot = (byte) (this.equipFoot + 1);
					}
				}
				break;
			}
			break;
		}
		this.keyCode = 8888;
	}
	
	/**
	 * Adds an item's bonuses when sign is 1 and removes the same amounts when sign is -1. An equip
	 * followed by an unequip therefore restores the stats exactly, as long as itemStats is
	 * unchanged between them. Sums are cast to short and wrap on overflow.
	 */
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
			// Items 28 to 31 multiply their value by entries 46 to 49 and add the result to stats
			// 6 to 9 in turn. For example, item 30 with values 4 and 3 adds 12 to stat 8.
			int tmp = 46 + item - 28;
			
			this.heroStats[unit][(6 + item - 28)] = (short) (this.heroStats[unit][(6 + item - 28)] + itemStats[item][1]
					* itemStats[tmp][1] * sign);
			
			break;
		case 32:
			// Item 32 reads entry 50 and feeds stat 4. Items 33 and 34 get no bonus here.
			int tmp2 = 46 + item - 28;
			this.heroStats[unit][4] = (short) (this.heroStats[unit][4] + itemStats[item][1]
					* itemStats[tmp2][1] * sign);
			
			break;
		}
		
		if (this.bonusStat >= 0) {
			// The secondary bonus is half the item value plus one, using integer division. A value
			// of 5 adds 3, and a value of 0 still adds 1.
			this.heroStats[unit][this.bonusStat] = (short) (this.heroStats[unit][this.bonusStat] + (itemStats[item][1] / 2 + 1)
					* sign);
		}
	}

	private void drawUseScreen(Graphics graphics) {

		graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

		loadBackImage();

		graphics.drawImage(this.backImage, 0, 0, 20);
		
		graphics
				.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		
		this.drawSoftKeys(graphics, "确定", "返回");
		
		
		graphics
				.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		
		switch (this.activeUnit2) {
		case 0:
			graphics.drawImage(this.headImage, 30, 5, 20);
			break;
		case 1:
			graphics.drawImage(this.faceImages2[3], 14, 9, 20);
			break;
		case 2:
			graphics.drawImage(this.faceImages2[3], -16, 9, 20);
			break;
		}
		graphics
				.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		graphics.setColor(16777215);
		graphics.drawString(this.charNames[this.activeUnit2], 79, 13, 20);
		graphics
				.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		
		int y = 54;
		this.loopIndex = 0;
		while (this.loopIndex < 4) {
			this.activeUnit = this.findNthItem(this.skillLevel
					+ this.loopIndex, 0, 11);
			// Past the last owned consumable (0 to 11), the list continues into items 35 to 39.
			// With 3 consumables owned, list index 4 becomes the second owned item of that range.
			if (this.activeUnit < 0) {
				this.activeUnit = this.skillLevel + this.loopIndex
						- this.countItems(0, 11);
				this.activeUnit = this.findNthItem(this.activeUnit, 35, 39);
				if (this.activeUnit < 0) {
					break;
				}
			}
			graphics.setColor(16777215);
			if (this.loopIndex == this.skillIndex) {
				if (this.activeUnit >= 35) {
					drawWrappedText(graphics, "<任务物品>\n" + itemNames[this.activeUnit][1], 25, 124, 0, 3, 8);
				} 
				else{
					drawWrappedText(graphics, itemNames[this.activeUnit][1], 25, 124,
							0, 3, 8);
				}
				graphics.setColor(16711680);
			}
			
			graphics.drawString(this.itemNames[this.activeUnit][0], 21, y, 20);
			graphics.drawString(
					String.valueOf(this.itemStats[this.activeUnit][0]), 151, y,
					24);
			
			this.loopIndex += 1;
			y += 18;
		}
		
		switch (this.keyCode) {
		case -7:
			if (this.mode2 == 2) {
				this.nextState = 1;
			} else {
				this.subState = 1;
			}
			this.skillLevel = 0;
			this.skillIndex = 0;
			break;
		case -6:
		case 53:
			// Only entries 0 to 11 can be chosen; on an item from 35 to 39 the lookup gives -1 and
			// nothing is used.
			this.chosenItem = (byte) this.findNthItem(this.skillLevel
					+ this.skillIndex, 0, 11);
					
			if (this.chosenItem < 0) {
				return;
			}
			// Mode 2 applies the item at once and takes one from the stack. Other modes hand over
			// to sub-state 4 with the item still counted.
			if (this.mode2 == 2) {
				applyAttrBonus(this.chosenItem, (byte) this.activeUnit2);

				this.itemStats[this.chosenItem][0]--;

				addMessage(this.charNames[this.activeUnit2] + "使用了一个"
						+ this.itemNames[this.chosenItem][0], -1);
			} else {
				this.subState = 4;

				// When the last one is about to go, the list returns to the top so the cursor
				// cannot sit past the end.
				if (this.itemStats[this.chosenItem][0] - 1 <= 0) {
					this.skillLevel = 0;
					this.skillIndex = 0;
				}
			}
			if (this.itemStats[this.chosenItem][0] <= 0) {
				this.skillLevel = 0;
				this.skillIndex = 0;
			}
			break;
		case -4:
		case -3:
			updateTriggers();
			break;
		case -1:
			
			if (this.skillIndex > 0) {
				this.skillIndex -= 1;
			} else {
				if (this.findNthItem(this.skillLevel - 1, 0, 11) < 0) {
					this.activeUnit = (this.skillLevel - 1 - this.countItems(0,
							11));
					this.activeUnit = this.findNthItem(this.activeUnit, 35, 39);
					if (this.activeUnit < 0) {
						break;
					}
				}
				this.skillLevel -= 1;
			}
			break;
		case -2:
			
			if ((this.skillIndex < 3)
					&& (this.findNthItem(this.skillLevel + this.skillIndex + 1, 0,
							11) >= 0)) {
				this.skillIndex += 1;
			} else {
				if (this.findNthItem(this.skillLevel + this.skillIndex + 1, 0,
						11) < 0) {
					this.activeUnit = (this.skillLevel + this.skillIndex + 1 - this
							.countItems(0, 11));
					this.activeUnit = this.findNthItem(this.activeUnit, 35, 39);
					if (this.activeUnit < 0) {
						break;
					}
				}
				this.skillLevel += 1;
			}
			break;
		}
		this.keyCode = 8888;
	}
	/**
	 * Items 0 to 2 raise stat 2 and items 3 to 5 raise stat 3, each capped by stat 4 or 5. Items 6
	 * to 11 raise stats 4 to 9. The caps run before that raise, so a new maximum does not re-clip
	 * the current values in the same call.
	 */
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
		
		switch (this.activeUnit2) {
		case 0:
			graphics.drawImage(this.headImage, 30, 5, 20);
			break;
		case 1:
			graphics.drawImage(this.faceImages2[3], 14, 9, 20);
			break;
		case 2:
			graphics.drawImage(this.faceImages2[3], -16, 9, 20);
			break;
		}
		
		graphics
				.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		graphics.setColor(16777215);
		graphics.drawString(this.charNames[this.activeUnit2], 79, 13, 20);
		
		int y = 48;
		loopIndex = 0;
		while (loopIndex < 3) {
			graphics.setColor(16777215);
			// Slots 23 to 25 above zero are learned skills, and only those take a row. Names sit
			// at even indices of skillNames, with each description at the odd index after it.
			if (this.heroStats[this.activeUnit2][23 + loopIndex] > 0) {
				if (this.skillIndex2 == loopIndex) {
					drawWrappedText(graphics, this.skillNames[this.activeUnit2][1 + (this.skillIndex2 << 1)], 26, 125,
							0, 3, 8);
					
					graphics.setColor(16711680);
				}
				
				graphics.drawString(
						this.skillNames[this.activeUnit2][(loopIndex << 1)], 26,
						y, 20);
						
				y += this.lineHeight;
			}
			loopIndex++;
		}

		switch (this.keyCode) {
		case -7:
			this.skillIndex2 = 0;
			if (this.mode2 == 2) {

				this.nextState = 1;
			} else {
				this.subState = 1;
			}
			break;

		case -6:
		case 53:
			this.chosenItem = (byte) (23 + this.skillIndex2);
			
			// In mode 2, confirm does nothing, matching the blank left soft key.
			if ((this.mode2 != 2)
					&& (this.heroStats[this.activeUnit2][this.chosenItem] > 0)) {
					
				// A skill's cost sits three columns after its slot, so slot 23 costs column 26.
				// The skill is refused while stat 3 is below that cost.
				if (this.heroStats[this.activeUnit2][3] < this.heroStats[this.activeUnit2][(this.chosenItem + 3)]) {
					
					addMessage("精力不足", -1);
					
					this.keyCode = 8888;
					return;
				}
				this.subState = 4;

				this.skillIndex2 = 0;
				break;
			}
			return;
			
		case -4:
		case -3:
			updateTriggers();
			break;
			
		case -2:
			// Moving down needs the next slot learned; moving up has no such check.
			if( this.skillIndex2 < 2 && this.heroStats[this.activeUnit2][(23 + this.skillIndex2 + 1)] > 0)
			this.skillIndex2 += 1;
			
			break;
			
		case -1:
			if( this.skillIndex2 > 0)
			this.skillIndex2 -= 1;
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
		// Counting runs in the shared field col, so a caller looping on col loses its place.
		// Example: owned counts of 0, 2, 0, 1 at indices 12 to 15 give n=0 → 13, n=1 → 15 and n=2
		// → -1.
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
			int width, int height, int x, boolean flag) {

		graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		
		graphics.setColor(x);
		graphics.fillRect(px, py, width, height);
		if (flag) {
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
	
	/** Event触发方向 */
	private int resolveTarget() {
		// Returns -1 for any facing outside 1 to 4; otherwise 0 to 3, chosen from the facing, the
		// camera offset and the half view size.
		int dir = -1;
		switch (facing2) {
			case 1 : {
		
				if(curSpeed <= mapHeight&&(cameraY2 >= 0||playerY-cameraY2 >= halfViewRows+1)){
					dir = 3;
				}
				else{
					dir = 2;
				}
				
				break;
			}
			case 2 : {
					if(cameraY2 >= 0&&playerY-cameraY2 <= halfViewRows+1){
						dir = 3;
					}
					else{
						dir = 2;
					}
				break;
			}
			case 3 : {
				if(cameraX < 0&&playerX-cameraX < halfViewCols+1||curDamage > mapWidth){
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
	 * Zeroes the six turn-order entries, both columns of partEquipment and the first six columns
	 * of each enemy slot, so addToQueue then sees every slot as free.
	 */
	final void clearSlots() {
		for (loopIndex = 0; loopIndex < 6; loopIndex++) {
			this.order[loopIndex] = 0;
		}
		
		for (loopIndex = 0; loopIndex < 3; loopIndex++) {
			for (col = 0; col < 2; col++) {
				this.partEquipment[loopIndex][col] = 0;
			}
		}
		
		for (loopIndex = 0; loopIndex < 3; loopIndex++) {
			for (col = 0; col < 6; col++) {
				this.enemyStats[loopIndex][col] = 0;
			}
		}
		
	}

	final void addToQueue(int index) {
		for (loopIndex = 0; loopIndex < 3; loopIndex++) {

			// A slot counts as free while column 0 is below 3, which the zeroing in clearSlots
			// provides. The four copied values fill columns 1 to 4, and when all three slots are
			// taken the call does nothing.
			if (this.enemyStats[loopIndex][0] < 3) {
				this.enemyStats[loopIndex][0] = (short) index;
				
				for (col = 1; col < 5; col++) {
					this.enemyStats[loopIndex][col] = this.mapBuffer[index][col - 1];
					
				}
				return;
			}
		}
	}

	private void sortOrder(int startIndex) {
		// Index 0 rebuilds the roster: heroes with column 0 above zero become ids 0 to 2, then
		// enemies with column 1 above zero become ids 10 to 12. battleTurn is therefore at most 6,
		// the span clearSlots zeroes.
		if (startIndex == 0) {
			loopIndex = 0;
			col = 0;
			for (; loopIndex < 3; loopIndex++) {
				if (this.heroStats[loopIndex][0] > 0) {
					this.order[(col++)] = (byte) loopIndex;
				}
			}
			
			loopIndex = 0;
			for (; loopIndex < 3; loopIndex++) {
				if (this.enemyStats[loopIndex][1] > 0) {
					this.order[(col++)] = (byte) (loopIndex + 10);
				}
			}
			
			this.battleTurn = (byte) col;
		}
		
		// Each pass swaps whenever the entry at col is slower than the one at loopIndex, which
		// leaves order[startIndex..battleTurn) fastest first. For example, speeds 3, 7, 5 end as
		// 7, 5, 3. Ids below 3 read hero column 8, and ids 10 to 12 read enemy column 4.
		for (loopIndex = startIndex; loopIndex < this.battleTurn; loopIndex++) {
			for (col = startIndex; col < this.battleTurn; col++) {
				int valA;
				
				if (this.order[loopIndex] < 3) {
					valA = this.heroStats[this.order[loopIndex]][8];
				} else {
					valA = this.enemyStats[this.order[loopIndex] - 10][4];
				}
				
				int valB;
				
				if (this.order[col] < 3) {
					valB = this.heroStats[this.order[col]][8];
				} else {
					valB = this.enemyStats[this.order[col] - 10][4];
				}
				if (valB < valA) {
					short tmp = (short) this.order[loopIndex];
					
					this.order[loopIndex] = this.order[col];
					this.order[col] = (byte) tmp;
				}
				
			}
		}
		
	}
}

/*
 * Scripted map event that holds messages, rewards, flag conditions, tile changes, an optional
 * battle and an optional follow-up event. execute runs it as a state machine, one step per call: 0
 * starts, 1 shows messages and the reward summary and may start a battle, 2 waits for a message to
 * close, 3 waits for the battle to end, 5 applies flags, rewards and tile changes, 4 waits some
 * frames, and 6 moves the player, chains the next event and finishes. The add methods fill the
 * first free slot of arrays that must be allocated beforehand. applyChanges applies the tile
 * changes alone, gated by the conditions.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EventScript
{
  public int triggerId;
  public byte phase;
  public int tileX;
  public int tileY;
  /**
   * Rows of [id, value]; a row whose id is 0 counts as free.
   */
  short[][] triggers;
  short[][] conditions;
  String[] messages;
  byte[] messageTypes;
  short[] rewardIds;
  short[] rewardCounts;
  byte targetMap;
  byte posX;
  byte posY;
  /**
   * Rows of [tile, first map index, second map index, block, overlay]; only the first changeCount
   * rows are used.
   */
  byte[][] changes;
  byte changeCount;
  int nextEvent;
  /**
   * Three enemy slots, each -1 when empty; only values of 3 or more are added to a battle.
   */
  byte[] battleMonsters;
  private byte lastCommand;
  private byte waitFrames;
  private byte msgIndex;
  private byte state;
  private byte shown;
  /**
   * Scratch index shared by every loop in this class, so a method's loop state does not survive a
   * call to another method on the same object.
   */
  int cursor;
  private int innerIndex;
  private int levelGain;
  private int statIndex;

  public EventScript()
  {
    triggerId = -1;
    targetMap = -1;
    changeCount = 0;
    nextEvent = -1;
    battleMonsters = new byte[3];
    lastCommand = 0;
    waitFrames = 0;
    msgIndex = 0;
    state = 0;
    shown = 0;
    battleMonsters[0] = -1;
    battleMonsters[1] = -1;
    battleMonsters[2] = -1;
  }

  /**
   * Writes into the first row whose id is 0 and drops the entry when no row is free; an id of 0
   * would look like a free row.
   */
  public final void addTrigger(int id, int value)
  {
    cursor = 0;
    while (cursor < triggers.length)
    {
      if (triggers[cursor][0] == 0)
      {
        triggers[cursor][0] = (short)id;
        triggers[cursor][1] = (short)value;
        return;
      }
      cursor++;
    }
  }

  public final void addCondition(int flag, int value)
  {
    cursor = 0;
    while (cursor < conditions.length)
    {
      if (conditions[cursor][0] == 0)
      {
        conditions[cursor][0] = (short)flag;
        conditions[cursor][1] = (short)value;
        return;
      }
      cursor++;
    }
  }

  public final void addMessage(String message, int type)
  {
    cursor = 0;
    while (cursor < messages.length)
    {
      if (messages[cursor] == null)
      {
        messages[cursor] = message;
        messageTypes[cursor] = (byte)type;
        return;
      }
      cursor++;
    }
  }

  /**
   * Free slots are found by count, so a reward with count 0 is never kept and the next add
   * overwrites it.
   */
  public final void addReward(int id, int count)
  {
    cursor = 0;
    while (cursor < rewardIds.length)
    {
      if (rewardCounts[cursor] == 0)
      {
        rewardIds[cursor] = (short)id;
        rewardCounts[cursor] = (short)count;
        return;
      }
      cursor++;
    }
  }

  // Advances the event by one step per call; state holds the current step.
  public final void execute(GameCanvas game, Graphics graphics)
  {
    switch (state)
    {
      case 0:
        game.busy = true;
        msgIndex = 0;
        state = 1;
        game.keyCode = 8888;
        return;

      case 1:
        // Shows at most one message per call and moves to state 2, which returns to 1 once the
        // message closes; null entries are skipped.
        while (msgIndex < messages.length)
        {
          state = 2;
          if (messages[msgIndex] != null)
          {
            game.addMessage(messages[msgIndex], messageTypes[msgIndex]);
            msgIndex++;
            return;
          }
          msgIndex++;
        }
        // shown is never reset, so the reward summary appears only on this event object's first
        // run.
        if (shown == 0)
        {
          String s = "\u5F97\u5230";
          cursor = 0;
          while (cursor < rewardCounts.length)
          {
            // Only item rewards with ids 1000 to 1044 are listed: for example, id 1003 with count
            // 2 appends itemTexts[3][0] followed by "&X2" and a newline.
            if (rewardCounts[cursor] > 0 && rewardIds[cursor] - 1000 >= 0 && rewardIds[cursor] - 1000 < 45)
              s = new StringBuffer().append(s).append(game.itemTexts[rewardIds[cursor] - 1000][0]).append("&X").append(rewardCounts[cursor]).append('\n').toString();
            cursor++;
          }
          // The header alone is two characters, so a longer string means at least one reward line
          // was appended.
          if (s.length() > 2)
          {
            state = 2;
            game.addMessage(s, -1);
            shown = 1;
            return;
          }
        }
        if (battleMonsters[0] >= 3 || battleMonsters[1] >= 3 || battleMonsters[2] >= 3)
        {
          game.clearSlots();
          cursor = 0;
          while (cursor < 3)
          {
            if (battleMonsters[cursor] >= 3)
              game.addEnemy(battleMonsters[cursor]);
            cursor++;
          }
          game.startBattle();
        }
        // Without a battle, state 3 moves on to 5 at the next call, as long as mode2 is not 3.
        state = 3;
        return;

      case 2:
        if (!game.messageShowing)
          state = 1;
        return;

      case 3:
        if (game.mode2 != 3)
          state = 5;
        return;

      // Commands 10 to 12 hold the event here until waitFrames exceeds 15, which takes 16 calls;
      // every other command finishes at once.
      case 4:
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        switch (lastCommand)
        {
          case 10:
          case 11:
          case 12:
            waitFrames++;
            if (waitFrames > 15)
              state = 6;
            return;

          default:
            state = 6;
            return;
        }

      // Conditions are set here as well as tested in applyChanges: each non-zero flag index
      // receives its value.
      case 5:
        cursor = 0;
        while (cursor < conditions.length)
        {
          if (conditions[cursor][0] != 0)
            game.flagTable[conditions[cursor][0]] = (byte)conditions[cursor][1];
          cursor++;
        }
        cursor = 0;
        while (cursor < rewardIds.length)
        {
          if (rewardCounts[cursor] != 0)
          {
            // Rewards are routed by thousands: 1xxx are items, with 1069 acting as a command, 2xxx
            // set encounter data, and other ids are ignored.
            switch (rewardIds[cursor] / 1000)
            {
              default:
                break;

              case 1:
                // Item id 69 is a command rather than an inventory item
                if (rewardIds[cursor] - 1000 == 69)
                {
                  switch (rewardCounts[cursor])
                  {
                    case 3:
                      game.heroStats[1][0] = 0;
                      break;

                    case 10:
                    case 11:
                    case 12:
                      lastCommand = (byte)rewardCounts[cursor];
                      waitFrames = 0;
                      break;

                    case 88:
                      innerIndex = 0;
                      while (innerIndex < 3)
                      {
                        game.heroStats[innerIndex][2] = game.heroStats[innerIndex][4];
                        game.heroStats[innerIndex][3] = game.heroStats[innerIndex][5];
                        innerIndex++;
                      }
                      break;

                    // Count 1 or 2 makes that hero join and raises them to one level below hero 0.
                    // Each level adds columns 10-15 to columns 4-9, and levels 5, 14 and 23 set
                    // flag columns 23, 24 and 25. Example: hero 0 at level 10 and hero 1 at level
                    // 1 give a gain of 8, so hero 1 ends at level 9, sets column 23 and gets
                    // expTable[7] as experience.
                    case 1:
                    case 2:
                      game.heroStats[rewardCounts[cursor]][0] = 1;
                      game.dialogText = "";
                      game.addMessage(new StringBuffer().append(game.charNames[rewardCounts[cursor]]).append("\u52A0\u5165\u961F\u4F0D").toString(), -1);
                      levelGain = game.heroStats[0][1] - game.heroStats[rewardCounts[cursor]][1] - 1;
                      innerIndex = 0;
                      while (innerIndex < levelGain)
                      {
                        game.heroStats[rewardCounts[cursor]][1]++;
                        statIndex = 4;
                        while (statIndex < 10)
                        {
                          game.heroStats[rewardCounts[cursor]][statIndex] += game.heroStats[rewardCounts[cursor]][statIndex + 6];
                          statIndex++;
                        }
                        if (game.heroStats[rewardCounts[cursor]][1] % 9 == 5 && game.heroStats[rewardCounts[cursor]][1] <= 24)
                          game.heroStats[rewardCounts[cursor]][23 + game.heroStats[rewardCounts[cursor]][1] / 9] = 1;
                        innerIndex++;
                      }
                      // The experience lookup is skipped when the level is below 2, since the
                      // index would be negative.
                      if (game.heroStats[rewardCounts[cursor]][1] - 2 >= 0)
                        game.heroExp[rewardCounts[cursor]] = game.expTable[game.heroStats[rewardCounts[cursor]][1] - 2];
                      // As in command 88, columns 4 and 5 are copied into columns 2 and 3 after
                      // the level changes.
                      game.heroStats[rewardCounts[cursor]][2] = game.heroStats[rewardCounts[cursor]][4];
                      game.heroStats[rewardCounts[cursor]][3] = game.heroStats[rewardCounts[cursor]][5];
                      break;
                  }

                } else
                {
                  game.itemStats[rewardIds[cursor] - 1000][0] += rewardCounts[cursor];
                }
                break;

              case 2:
                switch (rewardIds[cursor] - 2000)
                {
                  case 0:
                  case 1:
                  case 2:
                    game.encounterMonsters[rewardIds[cursor] - 2000] = (byte)rewardCounts[cursor];
                    break;

                  case 10:
                    game.encounterCount = (byte)rewardCounts[cursor];
                    break;

                  case 11:
                    // Stored as ten times the count: for example, a count of 5 gives a chance of
                    // 50.
                    game.encounterChance = (short)(rewardCounts[cursor] * 10);
                    break;
                }
                break;
            }
          }
          cursor++;
        }
        cursor = 0;
        // Applies the tile changes without checking conditions, unlike applyChanges.
        while (cursor < changeCount)
        {
          game.tileMap[changes[cursor][1]][changes[cursor][2]] = changes[cursor][0];
          game.blockMap[changes[cursor][1]][changes[cursor][2]] = changes[cursor][3];
          game.overlayMap[changes[cursor][1]][changes[cursor][2]] = changes[cursor][4];
          cursor++;
        }
        state = 4;
        return;

      case 6:
        // Only a map above 0 triggers a move, so map 0 cannot be a target.
        if (targetMap > 0)
        {
          game.playerX = (short)posX;
          game.playerY = (short)posY;
          game.loadMap(targetMap);
        }
        state = 0;
        game.busy = false;
        // The first event whose triggerId equals nextEvent becomes current and runs its first step
        // right away.
        if (nextEvent >= 0)
        {
          cursor = 0;
          while (cursor < game.eventCount)
          {
            if (game.events[cursor].triggerId == nextEvent)
            {
              game.eventIndex = (byte)cursor;
              game.events[cursor].execute(game, graphics);
              break;
            }
            cursor++;
          }
        }
        if (waitFrames > 64)
        {
          game.releaseResources();
          game.mode2 = 1;
          game.subState = 0;
        }
        break;
    }

  }

  // Applies the tile changes only when every set condition matches its flag.
  public final void applyChanges(GameCanvas game)
  {
    boolean flag = false;
    // With no conditions, flag stays false, so an event without conditions never changes tiles
    // here.
    if (conditions != null && conditions.length != 0)
    {
      flag = true;
      cursor = 0;
      while (cursor < conditions.length)
      {
        if (conditions[cursor][0] != 0 && game.flagTable[conditions[cursor][0]] != conditions[cursor][1])
        {
          flag = false;
          break;
        }
        cursor++;
      }
    }
    if (flag)
    {
      cursor = 0;
      while (cursor < changeCount)
      {
        game.tileMap[changes[cursor][1]][changes[cursor][2]] = changes[cursor][0];
        game.blockMap[changes[cursor][1]][changes[cursor][2]] = changes[cursor][3];
        game.overlayMap[changes[cursor][1]][changes[cursor][2]] = changes[cursor][4];
        cursor++;
      }
    }
  }
}

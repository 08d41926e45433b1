/*
 * Turns script commands and battle outcomes into rewards (equipment ids, items, gold and
 * experience for team 1) and appends a text line for each to the caller's rewardMessages vector.
 * The execute method dispatches on a command index in the same order as commandNames, while
 * grantReward rolls a whole battle reward from one random number. Both experience paths rebuild
 * the static results array with level-up, skill and level-cap messages. They also set
 * battleField.levelCapReached when a fighter sits at a cap below 99, and the constructor clears
 * that flag.
 */
package unnamed;

import java.util.Vector;

public final class RewardHandler extends CommandBase
{
  private Vector rewardMessages;
  private ItemManager itemManager;
  private BattleField battleField;
  /**
   * Level-up and cap messages from the latest experience grant; set to null when there were none,
   * and replaced on every grant, so it must be read before the next one.
   */
  public static String[] results = null;

  RewardHandler(BattleField battleField, Vector rewardMessages)
  {
    // Array positions are the command numbers that execute switches on, so reordering this list
    // changes which case each script name reaches.
    this.commandNames = new String[] { "getEquiID", "addGoods", "addJB", "addExp", "addGold" };
    this.rewardMessages = rewardMessages;
    // The manager is fetched once here, so every later grant goes to the same manager.
    this.itemManager = battleField.scene.game.getItemManager();
    this.battleField = battleField;
    battleField.levelCapReached = false;
  }

  public final ScriptValue execute(Vector args, int command)
  {
    switch (command)
    {
    case 0:
    {
      // Pick a random equipment id whose level band covers the requested level and whose sub type matches
      int level = ((IntValue)ScriptArgs.next(args)).getValue();
      int subType = ((IntValue)ScriptArgs.next(args)).getValue();
      Vector candidates = new Vector(5, 1);
      int matchIndex = -1;
      int index = 0;
      int equipmentId = 0;
      // matchIndex is never reset inside the loop, so once a band is found every later entry whose
      // status equals subType adds that same matched equipment again, which weights the random
      // pick toward it.
      while (index < ItemManager.equipments.length)
      {
        if (ItemManager.equipments[index].minLevel == level)
        {
          matchIndex = index;
        }
        else if (index < ItemManager.equipments.length - 1)
          switch (ItemManager.equipments[index].type)
          {
          case 0:
          case 1:
          case 2:
          case 3:
            // For types 0 to 3 an entry matches when level lies strictly between its minLevel and
            // the next entry's; for example minLevels 10 and 20 with level 15 select the first.
            // The last entry has no successor, so it is only matched exactly.
            if ((ItemManager.equipments[index].minLevel >= level) || (ItemManager.equipments[(index + 1)].minLevel <= level))
              break;
            matchIndex = index;
          default:
          }
        if ((ItemManager.equipments[index].status == subType) && (matchIndex >= 0))
            candidates.addElement(ItemManager.equipments[matchIndex]);
        index++;
      }
      // With no candidates the result stays 0.
      if (candidates.size() > 0)
      {
        Equipment chosen = (Equipment)candidates.elementAt(GameUtil.nextRandom(candidates.size()));
        equipmentId = chosen.key;
      }
      return new IntValue(equipmentId);
    }
    case 1:
    {
      int id = ((IntValue)ScriptArgs.next(args)).getValue();
      int category = ((IntValue)ScriptArgs.next(args)).getValue();
      int count = ((IntValue)ScriptArgs.next(args)).getValue();
      // Category 1 reads a fourth argument and goes through the equipment path; other categories
      // read only three.
      if (category == 1)
      {
        Consumable item = ItemManager.findItem(category, id);
        int extra = ((IntValue)ScriptArgs.next(args)).getValue();
        itemManager.addEquipment(id, 0, count, extra, 0);
        Equipment equipment = itemManager.findEquipment(item.status, id, 0, count, extra, 0);
        rewardMessages.addElement("获得" + equipment.displayName);
      }
      else
      {
        this.itemManager.addItemOfType(id, category, count);
        this.rewardMessages.addElement("获得" + ItemManager.findItem(category, id).name + "X" + count);
      }
      return null;
    }
    case 2:
    {
      int gold = ((IntValue)ScriptArgs.next(args)).getValue();
      rewardMessages.addElement("获得" + gold + "金币");
      itemManager.addGold(gold);
      return null;
    }
    case 3:
      return grantExperience(args);
    case 4:
    {
      int points = ((IntValue)ScriptArgs.next(args)).getValue();
      Fighter[] fighters = battleField.getTeam(1);
      // The per-member message is used only when there are at least two fighters and the split is
      // nonzero; for example 5 points over 2 fighters shows 2 each, while 1 point over 2 falls
      // back to the total.
      if (points > 0)
        if ((fighters.length >= 2) && (points / fighters.length > 0))
          rewardMessages.addElement("每人获得" + points / fighters.length + "元神点");
        else
          rewardMessages.addElement("获得" + points + "元神点");
    }
    // Case 4 falls through here after only writing a message.
    default:
      return null;
    }
  }

  /**
   * Splits exp evenly across team 1 using integer division, so any remainder is lost: 100 exp over
   * 3 fighters gives each 33.
   */
  private ScriptValue grantExperience(Vector args)
  {
    int exp = ((IntValue)ScriptArgs.next(args)).getValue();
    Fighter[] battlers = battleField.getTeam(1);
    if (exp > 0)
      if ((battlers.length >= 2) && (exp / battlers.length > 0))
        rewardMessages.addElement("每人获得" + exp / battlers.length + "经验");
      else
        rewardMessages.addElement("获得" + exp + "经验");
    Vector messages = new Vector();
    for (int i = 0; i < battlers.length; i++)
    {
      // The cap message is added before gainExp is still called with the share.
      if (battlers[i].role.getLevel() >= Role.maxLevel)
      {
        messages.addElement("提示：" + battlers[i].role.name+"已经到达等级极限！");
        if (Role.maxLevel < 99)
          battleField.levelCapReached = true;
      }
      if (battlers[i].role.gainExp(exp / battlers.length))
      {
        messages.addElement(battlers[i].role.name + "升到了" + battlers[i].role.getLevel() + "级");
        String learnMessage = battlers[i].role.learnNewSkills();
        if ((learnMessage != null) && (!learnMessage.equals("")))
          messages.addElement(learnMessage);
      }
    }
    results = null;
    if (messages.size() > 0)
    {
      results = new String[messages.size()];
      for (int j = 0; j < messages.size(); j++)
        results[j] = (String) messages.elementAt(j);
    }
    return null;
  }

  public final void grantReward(int rewardType, int level, int unusedArg1, int unusedArg2)
  {
    int exp = 0;
    int gold = 0;
    int goldKeys = 0;
    int silverKeys = 0;
    // A single roll in 0..99999 feeds every random choice below through different digits. Example:
    // level 10, roll 12345, type 1 gives exp 10*9*95/100 = 85 and gold 10*5*95/100 + 9 = 56.
    int random = GameUtil.nextRandom(100000);
    switch (rewardType)
    {
    case 1:
      exp = level * 9 * (100 - random % 20) / 100;
      gold = (level * 5 * (100 - random % 10) / 100 + level - 1);
      break;
    case 2:
      exp = level * 17 * (100 - random % 20) / 100;
      gold = (level * 15 * (100 - random % 10) / 100 + level - 1);
      if (random / 1000 % 100 < 50)
        silverKeys = 1;
      break;
    case 3:
      exp = level * 46 * (100 - random % 20) / 100;
      if (BattleScene.skipAnim)
        goldKeys = 1;
      break;
    case 4:
      exp = level * 46 * (100 - random % 20) / 100;
    }
    Fighter[] battlers = battleField.getTeam(1);
    System.out.println("获得经验：" + exp);
    // The multiplier is applied after the debug print, so the printed value is the unmultiplied
    // one.
    if (Game.expMultiplier > 0)
      exp *= Game.expMultiplier;
    if (exp > 0)
    {
      if ((battlers.length >= 2) && (exp / battlers.length > 0))
        rewardMessages.addElement("每人获得" + exp + "经验");
      else
        rewardMessages.addElement("获得" + exp + "经验");
    }
    Vector levelMessages = new Vector();
    for (int i = 0; i < battlers.length; i++)
    {
      if (battlers[i].role.getLevel() >= Role.maxLevel)
      {
        levelMessages.addElement("提示：" + battlers[i].role.name+"已经到达等级极限！");
        if (Role.maxLevel < 99)
          battleField.levelCapReached = true;
      }
      // Unlike grantExperience, each fighter receives the full exp rather than a share, which
      // matches the per-member message above.
      if (battlers[i].role.gainExp(exp))
      {
        levelMessages.addElement(battlers[i].role.name + "升到了" + battlers[i].role.getLevel() + "级");
        String str = battlers[i].role.learnNewSkills();
        if ((str != null) && (!str.equals("")))
          levelMessages.addElement(str);
      }
    }
    results = null;
    if (levelMessages.size() > 0)
    {
      results = new String[levelMessages.size()];
      for (int k = 0; k < levelMessages.size(); k++)
      {
        results[k] = (String) levelMessages.elementAt(k);
        System.out.println("temStr : " + results[k]);
      }
    }
    if (gold > 0)
    {
      rewardMessages.addElement("获得" + gold + "金币");
      this.itemManager.addGold(gold);
    }
    // Random drop: either a consumable item or an equipment piece near the given level
    if (random % 10 > 3)
    {
      if (random / 1000 % 2 == 0)
      {
        int itemId = random / 78 % 6 + 1;
        this.itemManager.addItemOfType(itemId, 0, 1);
        this.rewardMessages.addElement("获得" + ItemManager.findItem(0, itemId).name + "x1");
      }
      else
      {
        int[] ids = new int[ItemManager.equipments.length];
        int j = 0;
        for (int k = 0; k < ItemManager.equipments.length; k++)
        {
          // Caps the level at 66, so the window selects minLevels from 62 to 67.
          if (level > 66)
            level = 66;
          if ((ItemManager.equipments[k].minLevel > level - 5) && (ItemManager.equipments[k].minLevel < level + 2))
          {
            ids[j] = ItemManager.equipments[k].key;
            j++;
          }
        }
        int pick = random / 6 % j;
        this.itemManager.addEquipment(ids[pick], 0, 0, 0, 0);
        // Looks the equipment up at key minus one, so keys must equal array position plus one.
        Equipment equipment = ItemManager.equipments[(ids[pick] - 1)];
        this.rewardMessages.addElement("获得" + equipment.name + "（" + equipment.minLevel + "级）" + "x1");
      }
    }
    if (goldKeys != 0)
    {
      this.itemManager.addItemOfType(1, 2, 1);
      this.rewardMessages.addElement("获得金钥匙1把");
      // Half of the gold-key rewards also give item 3 of category 2.
      if (random / 65 % 100 < 50)
      {
        this.itemManager.addItemOfType(3, 2, 1);
        this.rewardMessages.addElement("获得神土");
      }
    }
    if (silverKeys != 0)
    {
      this.itemManager.addItemOfType(2, 2, 1);
      this.rewardMessages.addElement("获得银钥匙1把");
    }
  }
}

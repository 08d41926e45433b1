/*
 * Runs the battle command interface: it keeps a menu state number (201 skill list, 202 item grid,
 * 203 item purchase, 205 shop panel, 207 target selection, 210 command menu), and paint and
 * handleKey branch on that state. enterState loads its images the first time they are needed and
 * builds the panel for the requested state, so it has to run before paint or handleKey uses those
 * images. handleKey sets the current hero's action and moves between states, recording each
 * command in actionQueue so the undo key can step back. Methods share currentUnit, activeSide and
 * selectedIndex, which together say whose command is being built and which unit the cursor is on.
 * updateBout animates the round banner that paint draws over the rest.
 */
package unnamed;

import java.util.Vector;

import com.GameMain;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 战斗界面管理
 */
public final class FightUI {
    // 角色类型变量主要指：角色的英雄、怪物，当前
    // 的攻击者和逻辑中的攻击者


    private BattleScene battleScene = null;
    /**
     * Supplies both teams (1 for heroes, 2 for monsters), target stepping and the round count
     * shown in the banner.
     */
    private BattleField battleField = null;
    /**
     * Source of gold and items for the item and shop menus. Item refunds on undo and purchases
     * also go through it.
     */
    private ItemManager inventory = null;
    /**
     * Array shown by the skill list or the item grid. In state 202 the grid's selected index is
     * used directly as an index into it.
     */
    private Attribute[] menuItems = null;   //   物品菜单内容
    /**
     * Menu state: 201 skills, 202 items, 203 buying, 205 shop, 207 target choice, 210 command
     * menu. Other values, including the 0 set by reset, fall to the default paint path.
     */
    private int state = 0;

    // 命令选择
    private int cursor = 0;




    // 商店
    private int panelWidth;                //   绘制边框的宽度
    /**
     * panelWidth, panelHeight, panelX and panelY are only set when entering state 203 and are read
     * when the quantity dialog is drawn.
     */
    private int panelHeight;               //   绘制边框的高度
    private int panelX;                    //   绘制边框X坐标
    private int panelY;                    //   绘制边框Y坐标


    //   attributes for battle
    // 行为表现
    private Fighter[] monsters = null;
    /**
     * Unit whose head image, hp and mp are drawn in the bottom panel. paintSelection and the
     * default paint branch update it.
     */
    private Fighter focusUnit = null;                      // 界面显示焦点对象
    //******物品菜单
    private ItemGridPanel itemMenu = null;
    //******金币菜单
    private AnimatedSprite moneyIcon = null;
    //******商店面板
    private ShopPanel shopPanel = null;
    //******技能菜单
    private ItemListPanel skillPanel = null;


    // 动画表现

    //   boolean
    private boolean hasBattleData = false;
    /**
     * Starts true, so the first round banner plays without any explicit start call.
     */
    private boolean boutAnimating = true;  //   是否显示回合动画
    /**
     * Set by undo so that re-entering state 210 does not replay the banner. It is cleared once an
     * action is confirmed.
     */
    private boolean skipBoutAnimation = false;    //   是否跳过回合动画


    //   bout   animation
    private int boutWordX = 240;           //   回合数值的坐标
    /**
     * boutWordX starts at the right screen edge (240). updateBout slides it left, and after each
     * pass it moves it back off-screen to 290.
     */
    private int boutWordY = 160;           //   回合数值的坐标
    /**
     * Counts frames while the banner holds still. Phase 1 ends on the tenth tick.
     */
    private int boutTimer;                 //   回合定时器
    /**
     * Banner phase: 0 slides in, 1 holds, 2 slides out.
     */
    private int boutPhase;                 //   回合动画阶段
    /**
     * Accessory icons per hero, indexed by the hero's position in team 1. The second dimension is
     * 2, so getAccessories must return at most two entries.
     */
    private Sprite[][] godSprites = null;
    private Image boutNumImg = null; //   回合字符数字资源
    private Image boutWordsImg = null; //   回合字符资源


    //   turn   animation
    private Vector actionQueue = null; //   记录角色行为的动作队列
    private int[] numberBuf = null; //   数字缓冲

    // 数值菜单
    private int unitPrice;                 //   物品单价
    /**
     * Purchase quantity. It starts at 1 when the dialog opens, never drops below 0, and is set
     * back to 0 whenever the dialog closes.
     */
    private int quantity;                  //   物品数量
    /**
     * Gold read when the dialog opens. Later key presses compare totals against this snapshot, not
     * against live gold.
     */
    private int money;                     //   持有金钱
    /**
     * Drives the red warning line. It becomes false when the next total would exceed money and
     * true again once the total fits.
     */
    private boolean enoughMoney = true;         //   金钱是否充足

    // 当前物品
    private Consumable selectedItem;

    // 是否显示
    private boolean buyDialogOpen = false;

    // 当前活动英雄
    public int selectedIndex = 0;

    // 图片资源
    private FrameSprite handSprite = null; //   选中角色头上动画

    /**
     * Head portrait cache, filled on demand in paintUnitPanel.
     */
    private Image[] headImages = null;
    private Image propertyImg = null; //  属性条图片
    private Image statusWordImg = null; //   状态条标题字符图片
    private Image fightMenuWordsImg = null; //   战斗菜单字资源
    private Image mieImg = null; //  "灭" 图片

    private Image selectImg = null; //  "选择图" 图片
    private Image shengQiImg = null; //  "shengQi图" 图片

    /**
     * Animated marker over the sixth command slot. It runs only while cursor is 5.
     */
    private AnimatedSprite selectCursor = null;

    /**
     * Menu slot frame. Its width and height set the spacing of the five command slots.
     */
    private Image frameImg = null;     //   选择框和属性框的资源
    /**
     * Static, so every instance shares it. release sets it to null for all of them, and the next
     * enterState or constructor loads it again.
     */
    private static Image numberImg = null;    //   数字资源

    /**
     * Left edge of the first of the five command slots, computed in enterState.
     */
    private int menuX; //   命令菜单起始X坐标

    // 当前行为的角色
    private Fighter currentUnit = null;
    // 当前活动的角色
    private Fighter[] activeSide;
    // 我方角色
    private Fighter[] heroes;

    /**
     * Binds to the scene's battle field and inventory and builds the accessory icons for each
     * hero. focusUnit and currentUnit start on heroes[0], so team 1 must have at least one member.
     */
    FightUI(BattleScene gameScene) {
        this.battleScene = gameScene;
        battleField = this.battleScene.battleField;
        inventory = this.battleScene.game.getItemManager();
        heroes = battleField.getTeam(1);

        // 当前参战人员的神兵

        godSprites = new Sprite[heroes.length][2];
        for (int i = 0; i < heroes.length; i++) {
            Fighter f = heroes[i];
            // getAccessories can be null, and so can single entries, for a hero with empty
            // accessory slots.
            Equipment[] equipments = f.role.getAccessories();
            if (equipments != null) {
                for (int j = 0; j < equipments.length; j++) {
                    if (equipments[j] != null) {
                        Image iconImage = GameUtil.loadImage("/res/ui/sq/godThing" + equipments[j].iconIndex + ".png");
                        // The icon image holds three frames side by side, so each frame is one
                        // third of its width.
                        godSprites[i][j] = new Sprite(iconImage, (iconImage.getWidth() / 3), iconImage.getHeight());
                        // Icons stack above the hero's top edge. With an icon height of 16 and a
                        // top of 100, slot 0 sits at y 84 and slot 1 at 100 - 32 - 16 = 52.
                        godSprites[i][j].setPosition(heroes[i].getX(), heroes[i].getTop() - j * (iconImage.getHeight() << 1) - iconImage.getHeight());
                    }
                }
            }
        }

        monsters = this.battleField.getTeam(2);

        focusUnit = heroes[0];
        currentUnit = heroes[0];

        activeSide = heroes;
        // Loaded here as well as in enterState, because release can clear the shared image.
        if (numberImg == null)
            numberImg = GameUtil.createImage("/res/ui/num4.png");

    }


    //  进入行为选择状态
    public final void enterState(int state, int shopState) {
        if (handSprite == null)
            handSprite = new FrameSprite(GameUtil.loadDataCached("/res/fight/hand.sprite"), GameUtil.loadImage("/res/fight/hand.png"));
        if (boutNumImg == null)
            boutNumImg = GameUtil.loadImage("/res/fight/boutNum.png");
        if (boutWordsImg == null)
            boutWordsImg = GameUtil.loadImage("/res/fight/boutWords.png");
        if (propertyImg == null) {
            propertyImg = GameUtil.loadImage("/res/ui/property.png");
        }
        if (statusWordImg == null) {
            statusWordImg = GameUtil.loadImage("/res/ui/new/statusWordImg.png");
        }
        if (fightMenuWordsImg == null) {
            fightMenuWordsImg = GameUtil.loadImage("/res/fight/fightMenuWords.png");
        }
        if (numberImg == null)
            numberImg = GameUtil.createImage("/res/ui/num4.png");
        if (frameImg == null) {
            frameImg = GameUtil.createImage("/res/fight/fightFrame.png");
        }
        if (mieImg == null) {
            mieImg = GameUtil.loadImage("/res/fight/fightMie.png");
        }
        if (selectImg == null) {
            selectImg = GameUtil.loadImage("/res/fight/fightSelect.png");
            // The cursor image has three frames. It is rebuilt together with selectImg, since
            // release clears both.
            selectCursor = new AnimatedSprite(selectImg, 3, 0, -1);
            // Places the marker one frame width left of x 235, and 13 pixels below the point where
            // its bottom would meet the footer frame at y 275.
            selectCursor.setPosition(235 - selectImg.getWidth() / 3, 275 - selectImg.getHeight() + 13);
            selectCursor.setDelay(60);
        }
        if (shengQiImg == null) {
            shengQiImg = GameUtil.loadImage("/res/ui/shengQiIcon.png");
        }
        // Five slots, each frameImg width + 2 apart, start two slot widths left of x 120. With a
        // 40-pixel frame, menuX is 120 - 84 = 36 and the slots start at 36, 78, 120, 162 and 204.
        menuX = 120 - ((frameImg.getWidth() + 2) << 1);
        this.state = state;
        // advanceTurn can leave selectedIndex at -1 when no hero is left. Clamping here keeps the
        // array reads in paint in range.
        if (selectedIndex < 0) {
            selectedIndex = 0;
        }
        // Each menu starts targeting the heroes. Attack and chooseTrick switch the side to the
        // monsters when needed.
        activeSide = heroes;
        switch (state) {
            case 201: {
                // 过滤出非空技能
                menuItems = currentUnit.role.getActiveTricks();
                skillPanel = new ItemListPanel();
                skillPanel.setBounds(42, 56, 150, 104);
                skillPanel.setItems(menuItems, 201, null, null);
                skillPanel.enable(true);
                // Restores the list position this hero last confirmed, saved in handleKey.
                skillPanel.select(currentUnit.skillIndex, currentUnit.skillScroll);
            }
            break;

            // 选择道具
            case 202:
                menuItems = inventory.getUsableMedicines();

                showItemMenu(0);
                break;

            // 商店模式
            case 203: {
                // Shop mode lists the medicines whose effect matches 0, in the same grid control
                // as the item menu.
                menuItems = inventory.getMedicinesByEffect(0);
                showItemMenu(0);

                // Eight character cells wide and six text lines tall. With charWidth and
                // fontHeight both 12, the panel is 112 by 84 at x (240 - 112) / 2 = 64 and y (320
                // - 84 - 40) / 2 = 98.
                panelWidth = ((GameUtil.charWidth + 2) << 3);
                panelHeight = ((GameUtil.fontHeight + 2) * 6);
                if (numberBuf == null)numberBuf = new int[3];
                panelX = (240 - panelWidth) >> 1;
                panelY = (320 - panelHeight - 40) >> 1;
            }
            break;

            // 商店面板
            case 205:
                shopPanel = new ShopPanel(this.battleScene.game.mapScene);
                shopPanel.setState((byte) shopState);
                // 光标初始位置
                for (int index = 0; !shopPanel.enterState(index); index++) {
                }
                break;



            // 回合动画
            case 210:
                // After an undo the banner stays hidden. Otherwise entering the command menu shows
                // it again.
                if (!skipBoutAnimation)
                    boutAnimating = true;

                // Puts the command cursor back on the command this hero last picked.
                syncCursor();

                break;

            default:
                break;
        }
    }

    /**
     * 显示物品菜单
     *
     * @param page
     */
    private void showItemMenu(int page) {

        itemMenu = ItemGridPanel.create();
        // 控件类型传递
        switch (state) {
            case 203:
                itemMenu.setMode(103);
                break;
            default:
                itemMenu.setMode(state);
                break;
        }
        itemMenu.setBounds(42, 56, 150, 78);
        itemMenu.setItems(menuItems);
        if (currentUnit != null) {
            switch (state) {
                case 201:
                    return;
                case 202:
                    itemMenu.setCursor(currentUnit.itemRow, currentUnit.itemCol, currentUnit.itemPage);
                    break;
            }
        } else {
            System.out.println("无法提取当前的英雄!");
        }

    }



    /**
     * Appends one undo record. Its state and command let undo reopen the same menu, and heroIndex
     * points the cursor back at the hero.
     */
    private final void queueAction(int menuState, int command, int heroIndex) {
        if (actionQueue == null) {
            actionQueue = new Vector(1, 1);
        }
        actionQueue.addElement(new int[]{menuState, command, heroIndex});
    }

    /**
     * 按键事件处理函数
     *
     * @param key
     * @return 是否完成行动
     */
    public final boolean handleKey(int key) {
        // 特殊按键，回退上一条命令
        if (!buyDialogOpen) {
            // Undo pops only the newest record. It clears that hero's pending action and auto
            // buff, returns any item taken for it to the bag, and reopens the recorded menu with
            // command - 200 passed as shopState.
            if (key == 18) {
                if (actionQueue != null && actionQueue.size() > 0) {
                    // 撤销当前指令，
                    // 跳转到前一个不同角色的指令

                    int[] action = (int[]) actionQueue.elementAt(actionQueue.size() - 1);

                    // Set before enterState so that syncCursor in state 210 reads this hero's last
                    // command.
                    selectedIndex = action[2]; //把焦点定位到攻击者身上 然后回溯
                    // The hero's pending action, the effect found with id 33 and the reviving flag
                    // are cleared so it can choose again from scratch.
                    heroes[selectedIndex].actionParams = null;
                    heroes[selectedIndex].removeBuff(heroes[selectedIndex].findBuff(33));

                    // 退还道具
                    if (heroes[selectedIndex].pendingItem != null) {
                        inventory.addItem(heroes[selectedIndex].pendingItem, 1);
                        heroes[selectedIndex].pendingItem = null;
                    }
                    heroes[selectedIndex].reviving = false;

                    skipBoutAnimation = true;
                    enterState(action[0], action[1] - 200);
                    selectedIndex = action[2];

                    // 删除动作指令
                    actionQueue.removeElementAt(actionQueue.size() - 1);
                }
                return false;
            }
        }
        switch (state) {

            // 数值选择
            case 201:
            case 202:
            case 203:
                if (!buyDialogOpen) {
                    if (state == 201) {
                        // A non-negative result means the player confirmed a skill. Cursor keys
                        // return negative values and only move the list.
                        int picked = skillPanel.handleKey(key);
                        // 选择技能完成
                        if (picked >= 0) {
                            skipBoutAnimation = false;
                            // 保存目标
                            currentUnit.skillIndex = skillPanel.getState();
                            currentUnit.skillScroll = skillPanel.getScrollOffset();
                            Trick trick = (Trick) skillPanel.getSelectedItem();
                            // *****技能是否可使用
                            if (trick.mpCost > currentUnit.role.getMp()) {
                                battleScene.showDialog(new String[]{"灵力值不足！"});
                            } else chooseTrick(trick, 1);

                        }

                    } else {
                        if (itemMenu != null) {
                            int picked = itemMenu.handleKey(key);
                            // 选择道具完成
                            if (picked >= 0) {
                                skipBoutAnimation = false;
                                int idx = itemMenu.getSelectedIndex();
                                // 保存目标
                                switch (state) {

                                    case 202: {
                                        currentUnit.itemRow = itemMenu.getCursorRow();
                                        currentUnit.itemCol = itemMenu.getCursorCol();
                                        currentUnit.itemPage = itemMenu.getPageIndex();
                                        Item item = (Item) menuItems[idx];
                                        // Tier 0 marks items that cannot be used in battle. Status
                                        // 7 flags a revive, which nextTarget receives as
                                        // currentUnit.reviving when stepping targets.
                                        if (item.tier != 0) {
                                            switch (item.status) {
                                                case 7:
                                                    currentUnit.reviving = true;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            currentUnit.pendingItem = item;
                                            // The item is taken out now and kept in pendingItem,
                                            // so undo can put exactly one back.
                                            inventory.removeItem(item, 1);


                                            // 目标选择
                                            queueAction(202, idx, currentUnit.slot);
                                            // 查找道具对应的招式
                                            chooseTrick(ItemManager.getTrick(item.amount), item.grade);
                                        } else battleScene.showDialog(new String[]{"无法在战斗场景使用此物品!"});
                                        break;
                                    }

                                    // 购买道具
                                    case 203: {
                                        money = inventory.getGold();
                                        selectedItem = (Consumable) itemMenu.getSelectedItem();
                                        // The unit price comes from calcPrice on the item value
                                        // with the same arguments that buyItem uses, so the shown
                                        // price and the charged price agree.
                                        unitPrice = RewardMenu.calcPrice(selectedItem.value, false, 0, 100);
                                        quantity = 1;
                                        enoughMoney = true;
                                        // 金额不足判断
                                        if (money < unitPrice)
                                            enoughMoney = false;
                                        buyDialogOpen = true;
                                        break;
                                    }
                                    default:
                                        break;

                                }
                            }
                        }
                    }


                    // 数值选择事件
                } else {
                    // Dialog keys: 15 lowers the quantity, 16 raises it, 17 and 19 confirm, and 18
                    // closes without buying.
                    switch (key) {
                        // 数值减少
                        case 15:
                            // For example, with unitPrice 30 and money 100, going from 4 down to 3
                            // gives a total of 90, which is within money and clears the warning.
                            if (quantity > 0)
                                quantity--;

                            if (!enoughMoney && quantity * unitPrice <= money)
                                enoughMoney = true;
                            break;

                        // 数值增加
                        case 16:
                            // The money check is made before incrementing, so the step that would
                            // first exceed the gold raises the warning instead of adding one.
                            if ((quantity + 1) * unitPrice > money) {
                                enoughMoney = false;
                            } else
                                quantity++;
                            break;

                        // 确定购买
                        case 17:
                        case 19: {
                            // A quantity of 0 just closes the dialog. Otherwise the buyItem result
                            // code picks the message.
                            if (quantity > 0) {
                                int result = buyItem(selectedItem, quantity);
                                if (result == 0)
                                    battleScene.showDialog(new String[]{"成功购买 "});
                                else if (result == 2)
                                    battleScene.onMessage(new String[]{"余额不足，是否购买金币？"}, (byte) 0);
                                else if (result == 1)
                                    battleScene.showDialog(new String[]{"操作失败！背包已满！"});
                            }

                            buyDialogOpen = false;
                            quantity = 0;
                        }

                        break;

                        // 返回
                        case 18:
                            buyDialogOpen = false;
                            quantity = 0;
                            // Stays in the shop grid, so another item can be picked.
                            state = 203;
                            break;

                        default:

                    }
                }
                break;

            //   商店面板
            case 205:
                // The shop panel handles its own keys while state 205 is active.
                shopPanel.onKey(key);
                break;

            //   选择攻击对象
            case 207:
                switch (key) {
                    case 13:
                        // Keys 13 and 14 step to the next or previous valid target on activeSide.
                        // Direction 0 or 1 and the revive flag decide which units are skipped.
                        selectedIndex = battleField.nextTarget(activeSide, selectedIndex, 0, currentUnit.reviving);
                        break;
                    case 14:
                        selectedIndex = battleField.nextTarget(activeSide, selectedIndex, 1, currentUnit.reviving);
                        break;
                    case 19:
                        skipBoutAnimation = false;
                        // Confirms the target under the cursor and finishes this hero's command.
                        selectAction(selectedIndex);
                        break;
                }
                break;

            //   选择指令
            case 210:

                switch (key) {
                    case 13:
                    case 15:
                        // The cursor wraps across six slots. Moving left from 0 lands on 5, and
                        // moving right from 5 lands on 0.
                        --cursor;
                        if (cursor < 0)
                            cursor = 5;
                        break;
                    case 14:
                    case 16:
                        ++cursor;
                        if (cursor > 5)
                            cursor = 0;
                        break;
                    case 17:
                    case 19: {
                        // 灭
                        if (cursor == 5) {
                            battleScene.pendingAction = 0;
                            battleScene.showDialog(new String[]{"灭不能使用！"});
                            return false;
                        } else {
                            // 功能指令
                            int command = cursor;
                            // Input is turned off while the command is processed and turned back
                            // on after the inner switch.
                            GameMain.setInputEnabled(false);
                            // 选择当前出手的英雄
                            currentUnit = battleField.findUnit(1, selectedIndex);
                            // The chosen command index is stored in lastCommand. syncCursor reads it
                            // back so the cursor reopens on the same command for this hero.
                            currentUnit.lastCommand = command;
                            // Cursor values 0 to 4 map to commands 200 to 204, which match the
                            // submenu state numbers 201 to 203.
                            command += 200;
                            switch (command) {
                                // 攻击
                                case 200:
                                    queueAction(state, command, selectedIndex);
                                    // 普通攻击目标对象为敌方
                                    currentUnit.setActionParams(0, 0, 0);
                                    activeSide = monsters;
                                    selectedIndex = battleField.nextActiveIndex(activeSide, -1);
                                    state = 207;
                                    break;

                                // 招式
                                case 201:
                                    queueAction(state, command, selectedIndex);
                                    enterState(201, 0);
                                    // After the menu opens, entry 1 of the hero's queuedActions
                                    // can move the cursor if its recorded state is 201.
                                    skipTo(201, 1);
                                    break;

                                // 道具
                                case 202:
                                    queueAction(state, command, selectedIndex);
                                    enterState(202, 0);
                                    skipTo(202, 1);
                                    break;

                                case 203:
                                    queueAction(state, command, selectedIndex);
                                    enterState(203, 0);
                                    skipTo(203, 1);
                                    break;

                                // 逃跑
                                case 204:

                                    // When BattleScene.skipAnim is set, escape is refused.
                                    // Otherwise it succeeds with a 40 in 100 chance, and
                                    // pendingAction 3 or 1 tells the scene which outcome to run.
                                    // Escape adds no undo record.
                                    if (BattleScene.skipAnim) {
                                        battleScene.showDialog(new String[]{"不能逃跑！"});
                                    } else
                                        if (GameUtil.rollChance(40)) {
                                            battleScene.showDialog(new String[]{"逃跑成功！"});
                                            battleScene.pendingAction = 3;
                                        } else {
                                            battleScene.showDialog(new String[]{"逃跑失败！"});
                                            battleScene.pendingAction = 1;
                                        }
                                    break;

                                // 自动
                                case 206: {

                                    queueAction(state, command, selectedIndex);

                                    // Gives the hero a copy of buff type 33 scaled by its magic
                                    // and sets an empty action. Undo removes this buff by looking
                                    // up id 33.
                                    Buff autoBuff = BattleScene.findBuffType(33).copyWith(
                                            1, currentUnit.role.getMagic());

                                    currentUnit.addBuff(autoBuff);
                                    currentUnit.setActionParams(0, -1, 0);
                                    selectAction(0);
                                }
                                break;
                            }
                            GameMain.setInputEnabled(true);
                        }
                    }
                    // Confirm keys fall through to here, so they skip the remaining cases. The
                    // cursor animation below runs after every key.
                    default:
                        break;
                }

                // The marker animates only while slot 5 is highlighted.
                if (cursor == 5) {
                    selectCursor.start();
                } else selectCursor.stop();

                break;

            default:
                break;
        }

        return false;

    }

    // 购买物品：0 成功，1 背包已满，2 余额不足
    private int buyItem(Consumable item, int count) {
        if (inventory.isFull(item, count)) {
            return 1;
        }
        // Uses the same calcPrice call as the dialog, so the charged total equals the shown total.
        int price = RewardMenu.calcPrice(item.value, false, 0, 100);
        int total = price * count;
        if (inventory.getGold() >= total) {
            inventory.addGold(-total);
            // Type 1 items are added through one call per unit. Other types are added in a single
            // call with the full count.
            switch (item.type) {
                case 1:
                    for (int i = 0; i < count; i++) {
                        inventory.addItem(item, 0);
                    }
                    break;
                default:
                    inventory.addItem(item, count);
                    break;
            }
            return 0;
        }
        return 2;
    }

    /**
     * 接受菜单切换
     *
     * @param trick
     */
    private final void chooseTrick(Trick trick, int p) {
        if (trick != null) {
            // Fills actionParams, which must exist before index 3 is written further down.
            currentUnit.setActionParams(0, trick.kind, trick.key);
            switch (trick.kind) {
                // 敌方目标
                case 1:
                case 4:
                case 5:
                    activeSide = monsters;
                    break;

                // 我方目标
                case 2:
                case 3:
                    activeSide = heroes;
                    break;
                default:
                    break;
            }

            // Bit 2 is combined with Trick.FLAG_TARGET. Any masked value above 1 means no target
            // needs picking. When both parts are set the user targets itself through slot;
            // otherwise the action is fixed to index 0.
            int mask = 2 | Trick.FLAG_TARGET;
            int masked = trick.flags & mask;
            // 无需目标选择
            if (masked > 1) {
                if (masked == mask) {
                    selectAction(currentUnit.slot);
                } else {
                    selectAction(0);
                }
                // 应用技能所需材料道具
                currentUnit.actionParams[3] = p;
                return;
            }

            // 需要目标选择
            selectedIndex = 0;
            // The cursor starts from the first unit that skipDead accepts on the side chosen by
            // trick.kind: monsters for kinds 1, 4 and 5, and heroes for kinds 2 and 3.
            selectedIndex = BattleField.skipDead(activeSide, selectedIndex);

            currentUnit.actionParams[3] = p;
            // Target selection starts. Key 19 in state 207 later finishes the action through
            // selectAction.
            state = 207;
        }
    }


    // 选择指令
    private final void selectAction(int target) {
        if (currentUnit != null) {
            //   为角色创建出手信息
            currentUnit.setTargetIndex(target);
            // The next-hero search starts from the hero just commanded, not from the target's
            // index.
            selectedIndex = currentUnit.slot;
            //   取有效行动
            currentUnit.collectActions(actionQueue);
            // collectActions works on the shared queue. Afterwards the last entry is kept only if it
            // belongs to the command menu (210). Any sub-menu entry is dropped so an undo goes
            // straight back to the menu.
            int[] action = (int[]) actionQueue.elementAt(actionQueue.size() - 1);
            if (action[0] != 210)
                actionQueue.removeElement(action);

            //   选择友方目标
            activeSide = heroes;
            state = 210;
            // nextActiveIndex gives -1 when no hero is left to command. In that case skipTo is not
            // run and the index falls back to 0 so that array access stays in range.
            selectedIndex = battleField.nextActiveIndex(heroes, selectedIndex);
        } else {
            // Without a current hero, nothing is changed and no state transition happens.
            System.out.println("FightUI-itemContor    currenPlayer is null");
            return;
        }

        if (selectedIndex != -1) {
            skipTo(state, 0);
        } else
            selectedIndex = 0;
        // The next hero's cursor opens on the command it last used.
        syncCursor();
    }


    //   更新回合动画
    public final void updateBout() {
        if (boutAnimating) {
            switch (boutPhase) {
                case 0:
                    boutWordX -= 30;
                    if (boutWordX < 120) {
                        boutPhase = 1;
                        boutWordX = 120 - (boutWordsImg.getWidth() / 3);
                    }
                    break;

                case 1:
                    ++boutTimer;
                    // boutTimer starts each hold at 0, so this fires on the tenth tick and clears
                    // it for the next round.
                    if (boutTimer % 10 == 0) {
                        boutTimer = 0;
                        boutPhase = 2;
                    }
                    break;

                case 2:
                    boutWordX -= 20;
                    if (boutWordX < -50) {
                        // 初始化回合计数器坐标
                        boutWordX = 290;  // 数值右边界到屏幕外
                        boutPhase = 0;
                        boutAnimating = false;
                    }

                default:
                    break;
            }
        }
    }

    //   绘制指令场景
    public final void paint(Graphics g) {
        //绘制头部信息
        Game.frameDrawer.drawTopTalkFrame(g, 0, -3, 240, 35);


        if (!battleScene.paused)
            // 绘制底部
            Game.frameDrawer.drawTalkFrame(g, 0, 275, 240, 45);

        //   绘制控制角色的神兵
        Fighter team[];

        if (state == 210 || state == 207) {

            team = this.battleField.getTeam(1);
            if (team != null) {
                for (int i = 0; i < team.length; i++) {
                    // Units in state 4 are skipped. The icons are indexed by team position, so
                    // team 1's order must match the order used in the constructor.
                    if (team[i] == null || team[i].state == 4) {
                        continue;
                    }
                    for (int j = 0; j < godSprites[i].length; j++) {
                        if (godSprites[i][j] != null)
                            godSprites[i][j].paint(g);
                    }
                }
            }
        }

        switch (state) {
            //   绘制道具购买菜单
            // 对话菜单
            case 201:
            case 202:
            case 203:
                paintSelection(g);
                switch (state) {
                    // 绘制技能菜单
                    case 201: {
                        Game.frameDrawer.drawSmallFrame(g, skillPanel.getX(), skillPanel.getY(), 156, 104);
                        skillPanel.paint(g);

                        // 绘制对话框
                        if (skillPanel.getItemCount() > 0) {
                            // The description box goes 20 pixels below the cursor and flips above
                            // it when it would pass the 320 bottom. For a cursor y of 200, 220 +
                            // 104 = 324, so the box moves to 200 - 5 - 104 = 91.
                            int dy = (skillPanel.getCursorY() + 20);
                            if (dy + 104 > 320)
                                dy = skillPanel.getCursorY() - 5 - 104;

                            Game.frameDrawer.drawSystemFrame(g, skillPanel.getX() - 10, dy + 5, 176, 104);

                            skillPanel.paintDescription(g, skillPanel.getX(), dy + 20, 146, 74);
                        }
                    }
                    break;

                    default:

                        if (itemMenu != null) {
                            Game.frameDrawer.drawSystemFrame(g, itemMenu.getX() - 3, itemMenu.getY() - 3, 156, 104);

                            itemMenu.paintItems(g);


                            if (itemMenu.getItemCount() > 0) {
                                if (!buyDialogOpen && !battleScene.inSubScene) {
                                    // The tooltip starts one and a half icon heights below the
                                    // cursor and flips above it in the same way. It is hidden
                                    // while the dialog is open or a sub-scene is active.
                                    int dy = (ItemGridPanel.getCursorY() + itemMenu.getIconHeight() + (itemMenu.getIconHeight() >> 1));
                                    if (dy + 104 > 320)
                                        dy = ItemGridPanel.getCursorY() - 104 - 5;

                                    itemMenu.paintTooltip(g, itemMenu.getX() + 7, dy, 156, 104);
                                }
                            }
                        }

                        break;
                }


                // 数值选择菜单

                if (buyDialogOpen) {
                    //绘制框
                    Game.frameDrawer.drawGridFrame(g, panelX, panelY, panelWidth, panelHeight, true, true, true, true);

                    // 绘制框标题
                    int dy = panelY + 5;
                    g.setColor(0xffff00);
                    // Centring multiplies the character count by charWidth, so it assumes every
                    // glyph has that width.
                    g.drawString(selectedItem.name, panelX + (panelWidth - (selectedItem.name.length() * GameUtil.charWidth)) / 2, dy, Graphics.TOP | Graphics.LEFT);
                    g.setColor(0xffffff);

                    // 绘制单价数字
                    dy += GameUtil.fontHeight;
                    g.drawString("单价", panelX + 20, dy, Graphics.TOP | Graphics.LEFT);

                    // Numbers are drawn from numberImg as 11 equal cells. The gold centring below
                    // uses the same numberImg width / 11 per digit.
                    GameUtil.drawNumber(g, numberImg, unitPrice, panelX + (panelWidth >> 1), dy + 3, 11);

                    // 数量选项
                    dy += GameUtil.fontHeight;
                    g.drawString("数量", panelX + 20, dy, Graphics.TOP | Graphics.LEFT);


                    GameUtil.drawNumber(g, numberImg, quantity, panelX + (panelWidth >> 1), dy + 3, 11);

                    dy += GameUtil.fontHeight;
                    g.drawString("总计", panelX + 20, dy, Graphics.TOP | Graphics.LEFT);

                    GameUtil.drawNumber(g, numberImg, quantity * unitPrice, panelX + (panelWidth >> 1), dy + 3, 11);

                    // 金额不足警告
                    if (!enoughMoney) {
                        dy += GameUtil.fontHeight;
                        g.setColor(0xff0000);
                        g.drawString("余额不足", panelX + (panelWidth - (4 * GameUtil.charWidth)) / 2, dy, Graphics.TOP | Graphics.LEFT);
                        g.setColor(0xffffff);
                    }

                    g.drawString("确定", panelX + 5, panelY + panelHeight - 3, Graphics.LEFT | Graphics.BOTTOM);
                    g.drawString("返回", panelX + panelWidth - 5, panelY + panelHeight - 3, Graphics.RIGHT | Graphics.BOTTOM);

                    // 绘制已持有金币
                    if (moneyIcon == null) {
                        // The gold icon has two frames and is created the first time the dialog is
                        // drawn.
                        moneyIcon = new AnimatedSprite(
                                GameUtil.createImage("/res/ui/money.png"), 2, 0, -1);
                        moneyIcon.setDelay(120);
                        moneyIcon.start();
                    }

                    dy = panelY + panelHeight - moneyIcon.getHeight() - 5;

                    // Centres the icon, a 5-pixel gap and the gold digits. For a 112-wide panel,
                    // 250 gold, 8-pixel digits and a 16-pixel icon, dx is (112 - 24 - 16 - 5) >> 1
                    // = 33.
                    int dx = (panelWidth - Integer.toString(inventory.getGold()).length() * numberImg.getWidth() / 11 - moneyIcon.getWidth() - 5) >> 1;
                    moneyIcon.setPosition(panelX + dx, dy);
                    moneyIcon.render(g);

                    GameUtil.drawNumber(g, numberImg, inventory.getGold(),
                            panelX + dx + moneyIcon.getWidth() + 5,
                            dy + (moneyIcon.getHeight() - numberImg.getHeight()) / 2,
                            11);
                }
                break;

            //   绘制商店面板
            case 205:
                this.shopPanel.paint(g);
                break;

            //   绘制移动指令
            case 207:
                paintSelection(g);
                break;

            // 回合动画
            case 210:
                paintSelection(g);
                break;

            default:
                // Outside the menus, the panel follows the acting unit. When a hero acts, its
                // target's name is shown. When a monster acts, its name is shown and the focus
                // moves to the hero it targets.
                Fighter act = battleField.currentUnit();
                if (act != null) {
                    if (act.kind == 1) {
                        focusUnit = act;
                        paintUnitName(g, act.getTarget());
                    } else if (act.kind == 2) {
                        if (act.getTarget() != null && act.getTarget().kind == 1) {
                            focusUnit = act.getTarget();
                        }
                        paintUnitName(g, act);
                    }
                }
                // focusUnit keeps its last value when no unit is acting. A unit in state 4 gets no
                // panel.
                if (focusUnit.state != 4 && !battleScene.paused)
                    paintUnitPanel(g, focusUnit);
                break;

        }
        //绘制回合动画
        if (boutAnimating) {
            //   绘制回合书写字样

            //   绘制回合数值
            GameUtil.drawImageAligned(g, boutWordsImg, boutWordX - boutWordsImg.getWidth() / 3, boutWordY, boutWordsImg.getWidth() / 3, boutWordsImg.getHeight(), 0, 1);

            GameUtil.drawNumber(g, boutNumImg, battleField.getRoundsStarted() + 1,
                    boutWordX, boutWordY + (boutWordsImg.getHeight() - boutNumImg.getHeight()) / 2, 11);

            // Digit count of the round number. For round 10 it is 2, which shifts the word part
            // right by two digit widths.
            int numLen = Integer.toString(battleField.getRoundsStarted() + 1).length();
            //   局部绘制回合字样：字样出现不能使数字受遮

            g.setClip(boutWordX + numLen
                    * boutNumImg.getWidth() / 11 + 5,
                    boutWordY,
                    (boutWordsImg.getWidth()<<1) / 3,
                    boutWordsImg.getHeight());
            g.drawImage(boutWordsImg, boutWordX + numLen
                    * boutNumImg.getWidth() / 11 - boutWordsImg.getWidth() / 3 + 5,
                    boutWordY,
                    0);

            // 恢复裁剪区
            g.setClip(0, 0, 240, 320);

        }
    }

    //======================================================

    private final void paintSelection(Graphics g) {
        //   绘制状态
        paintUnitName(g, activeSide[selectedIndex]);
        //   绘制手掌
        int dx = activeSide[selectedIndex].getLeft();
        if (activeSide[selectedIndex].kind == 1) {
            //   绘制焦点对象
            focusUnit = activeSide[selectedIndex];
            dx += handSprite.getWidth();
            // The sequence is only set when it differs, so the animation is not restarted on every
            // frame.
            if (handSprite.getSequence() != 0) {
                handSprite.setSequence(0);
            }
        } else {
            dx -= handSprite.getWidth();
            if (handSprite.getSequence() != 1) {
                handSprite.setSequence(1);
            }
        }
        handSprite.stepForward();
        handSprite.setPosition(dx, (activeSide[selectedIndex].getPosY() + (handSprite.getHeight() / 2)));
        handSprite.render(g);

        //绘制状态条
        paintUnitPanel(g, focusUnit);

    }

    //====================图片绘制=========================

    private static void paintUnitName(Graphics g, Fighter act) {
        //   绘制人名
        if (act != null && act.kind == 2 && act.state != 4) {
            g.setColor(0xffffef);

            String name = act.role.name + "  " + act.role.getLevel() + "级";
            g.drawString(name, ((240 - g.getFont().stringWidth(name)) >> 1), (35 - GameUtil.fontHeight) >> 1,
                    0);

            GameUtil.drawProgressBar(g, act.getX(), act.getTop() - 5, 40, 5, act.role.getHp(), act.role.getMaxHp(), 28976, 0);
        }

    }

    //  绘制框架
    private final void paintUnitPanel(Graphics g, Fighter act) {
        switch (act.kind) {
            case 2:
                break;

            default:
                // 头像绘制
                if (headImages == null)
                    headImages = new Image[4];

                // roleId is used as a 1-based index into a cache of 4, so it must be in the
                // range 1 to 4.
                if (headImages[act.role.roleId - 1] == null) {
                    // 动态加载头像
                    headImages[act.role.roleId - 1] = GameUtil.createImage("/res/npc/head/" + act.role.roleId + ".png");
                }
                g.drawImage(
                        headImages[act.role.roleId - 1],
                        0, 317,
                        Graphics.BOTTOM | Graphics.LEFT);
                break;
        }
        // 绘制指令菜单
        for (int i = 0; i < 5; i++) {
            // Each slot is filled inside a clip 2 pixels smaller than the frame, then the clip is
            // widened to the full frame for the border and the command label. The slot under the
            // cursor is highlighted only in state 210.
            g.setClip(menuX + i * (frameImg.getWidth() + 2), 285 - frameImg.getHeight(), frameImg.getWidth() - 2, frameImg.getHeight() - 2);
            if (state == 210 && cursor == i)
                g.setColor(0x45AFAE);
            else g.setColor(0x35225A);
            g.fillRect(menuX + i * (frameImg.getWidth() + 2),
                    285 - frameImg.getHeight(),
                    frameImg.getWidth() - 2, frameImg.getHeight() - 2);
            g.setClip(menuX + i * (frameImg.getWidth() + 2), 285 - frameImg.getHeight(),
                    frameImg.getWidth(), frameImg.getHeight());
            g.drawImage(frameImg, menuX + i * (frameImg.getWidth() + 2),
                    285 - frameImg.getHeight(),
                    Graphics.LEFT | Graphics.TOP);
            // The command label image has five columns, one per slot, and column i is drawn
            // centred in slot i.
            GameUtil.drawImageAligned(g, fightMenuWordsImg, menuX + i * (frameImg.getWidth() + 2) + ((frameImg.getWidth() - fightMenuWordsImg.getWidth() / 5) / 2), 285 - frameImg.getHeight() + ((frameImg.getHeight() - fightMenuWordsImg.getHeight()) / 2),
                    fightMenuWordsImg.getWidth() / 5, fightMenuWordsImg.getHeight(), i, 1);

        }
        selectCursor.render(g);
        g.drawImage(mieImg, 230, 285, Graphics.RIGHT | Graphics.BOTTOM);

        // 绘制状态条
        GameUtil.drawImageAligned(g, statusWordImg, 120 - statusWordImg.getWidth() - 5, 314 - ((statusWordImg.getHeight() << 1) / 3), statusWordImg.getWidth(), statusWordImg.getHeight() / 3, 0, 0);
        GameUtil.drawImageAligned(g, statusWordImg, 120 - statusWordImg.getWidth() - 5, 315 - (statusWordImg.getHeight() / 3), statusWordImg.getWidth(), statusWordImg.getHeight() / 3, 1, 0);
        // 绘制体力条
        GameUtil.drawScorePanel(g, null, propertyImg, numberImg,
                120, 310 - ((propertyImg.getHeight() << 1) / 3),
                90, act.role.getHp(), act.role.getMaxHp(), 1);

        // 绘制灵力值

        GameUtil.drawScorePanel(g, null, propertyImg, numberImg,
                120, 315 - (propertyImg.getHeight() / 3),
                90, act.role.getMp(), act.role.getMaxMp(), 0);


    }

    /**
     * The hero at selectedIndex in team 1 must exist, because its lastCommand is read without a
     * null check.
     */
    private void syncCursor() {
        // 恢复对应角色命令
        int command = battleField.findUnit(1, selectedIndex).lastCommand;

        // A negative lastCommand means no command has been chosen yet, so the cursor starts on attack.
        if (command >= 0) {
            cursor = command;
        } else {
            cursor = 0;
        }
    }

    /**
     * 结束当前回合
     */
    public final void advanceTurn() {
        // 恢复角色指令
        currentUnit.setActionParams(0, -1, 0);
        currentUnit.setTargetIndex(0);

        selectedIndex = battleField.nextActiveIndex(heroes, selectedIndex);
    }


    /**
     * 直接根据指定行为索引获得行为信息
     *
     * @param state
     * @param index
     */
    private final void skipTo(int state, int index) {
        if (battleScene != null) {
            // The action is taken from the hero's queuedActions at the given position. It moves the
            // selection only when the recorded state matches the requested one.
            if (heroes[selectedIndex].queuedActions != null
                    && heroes[selectedIndex].queuedActions.size() > index) {
                int[] action = (int[]) heroes[selectedIndex].queuedActions.elementAt(index);
                if (action[0] == state) {
                    selectedIndex = action[2];
                }
            }
        }
    }

    /**
     * 初始化数据
     */
    public final void reset() {
        if (actionQueue != null)
            actionQueue.removeAllElements();
        actionQueue = null;

        selectedIndex = 0;

        state = 0;

        boutAnimating = false;
    }

    /**
     * 释放资源
     */
    public final void release() {
        headImages = null;
        propertyImg = null;
        statusWordImg = null;
        fightMenuWordsImg = null;
        mieImg = null;
        selectImg = null;
        shengQiImg = null;
        selectCursor = null;
        frameImg = null;
        actionQueue = null;
        numberImg = null;
        activeSide = null;
        heroes = null;
        numberBuf = null;
    }
}

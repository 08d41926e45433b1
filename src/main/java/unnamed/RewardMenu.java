/*
 * Screen listing four spending-threshold rewards, with a list view (menuState 0) and a detail view
 * (menuState 1). Per-reward progress lives in the shared static Game.rewardStates, where 0 is not
 * earned, 1 is claimable and 2 is claimed, and prepare raises entries from 0 to 1 according to
 * Game.cash. While the text dialog is open, every key goes to it instead of the menu. Scrolling in
 * the detail view relies on viewHeight and scrollMax, which only render sets, so a render must run
 * before scroll keys take effect. Claiming adds the money and items through the ItemManager, saves
 * the game to slot 0, marks the reward claimed, saves the settings and shows a dialog.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.GameScreen;

/**
 * 奖品菜单。
 *
 */
public class RewardMenu implements GameScreen, DialogCallback {

    /**
     * Used only to reach the ItemManager and to save the game slot when a reward is claimed.
     */
    private Game game;

    // 当前状态
    private int menuState = 0;
    // 奖品列表（现在有4个）
    private String[] rewardNames = null;
    /**
     * Rebuilt each time the detail view opens, and always the same length as detailColors.
     */
    private String[] rewardDetails;
    private int[] moneyAmounts = null;
    // 奖品
    private int[][][] rewards = null;
    // 当前选择的奖品
    private int selected;
    // 滚动条和帧序号
    private int scroll, scrollMax, viewHeight, frame;
    // 提示对话框
    private TextDialog dialog;
    /**
     * When true, keys go to dialog and the dialog is drawn over the menu.
     */
    private boolean dialogOpen;
    // 箭头图片
    private Image arrowImage, orImage = null;
    // 绘制位置
    private int drawX = 0, drawY = 0;
    // 分隔字符串的颜色
    private int[] detailColors;

    /**
     * Calls prepare right away so that the name, money and reward tables exist before the first
     * key press or render.
     */
    public RewardMenu(Game game) {
        this.game = game;
        prepare(0);
    }

    /**
     * The step argument is ignored and the result is always true. Game.rewardStates needs at least
     * four entries.
     */
    public final boolean prepare(int step) {
        // 奖品列表（现在有4个）
        rewardNames = new String[]{"2元", "4元", "6元", "10元"};

        // 加载物品图片
        GameUtil.loadImage("/res/ui/item.png");

        // 判断每个奖励的状态
        for (int i = 0; i < rewardNames.length; i++) {
            boolean claimable = false;
            switch (i) {
                case 0:
                case 1:
                case 2:
                    // Thresholds come out as (i+1)*2, so 2, 4 and 6 for the first three rewards,
                    // matching their names; for example, cash 5 makes rewards 0 and 1 claimable.
                    claimable = Game.cash >= (i + 1) * 2;
                    break;
                case 3:
                    claimable = Game.cash >= 10;
                    break;
            }
            // States only rise from 0 to 1 here. A claimed reward stays at 2, and a claimable one
            // stays at 1 even if cash later drops.
            if (claimable && Game.rewardStates[i] == 0) {
                // 标志为可领取（1）状态
                Game.rewardStates[i] = 1;
            }
        }

        // 金钱奖励
        moneyAmounts = new int[]{3000, 5000, 8000, 12000};

        // 道具奖励。每项为{物品id, 物品类型, 数量}
        rewards = new int[][][]{
                {{10, 1, 1}},
                {{36, 1, 1}, {52, 1, 1}, {5, 0, 5}},
                {{21, 1, 1}, {7, 0, 5}, {9, 0, 3}, {10, 0, 2}},
                {{40, 1, 1}, {44, 1, 1}, {9, 0, 5}, {10, 0, 5}}
        };

        return true;
    }

    private String rewardLabel(int rewardIndex) {
        String label = rewardNames[rewardIndex];
        // Any state other than 0, 1 or 2 leaves the bare amount name without a status suffix.
        switch (Game.rewardStates[rewardIndex]) {
            case 0:
                label += "奖励(未获得)";
                break;
            case 1:
                label += "奖励(可领取)";
                break;
            case 2:
                label += "奖励(已领取)";
                break;
        }
        return label;
    }

    /**
     * Returns true only when the list view gets key 18, telling the caller to leave this screen.
     * Every other path returns false, including keys swallowed by the open dialog.
     */
    public final boolean onKeyPressed(int keyCode) {
        if (dialogOpen) {
            dialog.onKeyPressed(keyCode);
            return false;
        }
        switch (menuState) {
            case 0:
                switch (keyCode) {
                    case 13:
                        // The selection wraps both ways, so moving up from 0 lands on 3 and moving
                        // down from 3 lands on 0.
                        selected--;
                        if (selected < 0) {
                            selected = rewardNames.length - 1;
                        }
                        break;
                    case 14:
                        selected++;
                        if (selected > rewardNames.length - 1) {
                            selected = 0;
                        }
                        break;
                    case 17:
                    case 19: {
                        // 显示选中奖励详细说明
                        menuState = 1;
                        // 构造字符串
                        int selectIdx = selected;
                        Vector lines = new Vector();
                        // 分隔字符串的颜色类型集合
                        Vector colors = new Vector();
                        // Each line added to lines gets one colour entry in colors, so detailColors
                        // stays parallel to rewardDetails.
                        int[] color = {GameUtil.claimedColor};
                        colors.addElement(color);
                        // 抬头
                        lines.addElement("为了感谢您对本游戏的支持，特对您推行大赠送，消费达" + rewardNames[selectIdx] + "，奖励：");
                        // 钱
                        if (moneyAmounts[selectIdx] > 0) {
                            color = new int[]{GameUtil.itemColor};
                            colors.addElement(color);
                            lines.addElement("金钱：" + moneyAmounts[selectIdx]);
                        }
                        // 道具
                        if (rewards != null) {
                            for (int i = 0; i < rewards[selectIdx].length; i++) {
                                // The lookup passes the type (column 1) before the id (column 0),
                                // the reverse of the row layout.
                                Consumable item = ItemManager.findItem(rewards[selectIdx][i][1], rewards[selectIdx][i][0]);
                                // A missing item adds neither a colour entry nor a text line.
                                if (item != null) {
                                    color = new int[]{GameUtil.itemColor};
                                    colors.addElement(color);
                                    if (item.type == 1) {
                                        // Type 1 items are cast to Equipment and show their
                                        // minimum level; others show the quantity from column 2 of
                                        // the row.
                                        lines.addElement(item.name + "(" + ((Equipment) item).minLevel + "级)--" + item.description);
                                    } else {
                                        lines.addElement(item.name + (rewards[selectIdx][i][2]) + "个");
                                    }
                                }
                            }
                        }
                        // 说明
                        color = new int[]{GameUtil.claimedColor};
                        colors.addElement(color);
                        // Any state other than 0 or 2, which in practice means 1, shows the claim
                        // prompt. The position of the default label among the cases has no effect
                        // on matching.
                        switch (Game.rewardStates[selectIdx]) {
                            case 0:
                                lines.addElement("(-未获得-)");
                                break;
                            default:
                                lines.addElement("按确定键领取！");
                                break;
                            case 2:
                                lines.addElement("(-已领取-)");
                                break;
                        }
                        // 详细说明
                        rewardDetails = new String[lines.size()];
                        for (int i = 0; i < lines.size(); i++) {
                            rewardDetails[i] = (String) lines.elementAt(i);
                        }
                        // 颜色
                        detailColors = new int[colors.size()];
                        for (int i = 0; i < colors.size(); i++) {
                            detailColors[i] = (((int[]) colors.elementAt(i)))[0];
                        }
                        break;
                    }
                    case 18:
                        // 退出
                        return true;
                }
                break;
            case 1:
                switch (keyCode) {
                    case 13:
                        // Scrolling moves one font height at a time and never goes below 0. Down
                        // stays allowed while scroll + viewHeight < scrollMax; with a 16-pixel
                        // font, viewHeight is 290-32-20 = 238.
                        if (scrollMax > 0 && scroll - GameUtil.fontHeight >= 0) {
                            scroll -= GameUtil.fontHeight;
                        }
                        break;
                    case 14:
                        if (scrollMax > 0 && scroll + viewHeight < scrollMax) {
                            scroll += GameUtil.fontHeight;
                        }
                        break;
                    case 17:
                        // Only a claimable reward can be claimed, so a second press after a claim
                        // does nothing because the state is already 2.
                        if (Game.rewardStates[selected] == 1) {
                            // 领取奖励
                            int selectIdx = selected;
                            RewardMenu self = this;
                            ItemManager iMgr = this.game.getItemManager();
                            // 金钱
                            iMgr.addGold(self.moneyAmounts[selectIdx]);
                            // 道具
                            if (self.rewards != null) {
                                for (int i = 0; i < self.rewards[selectIdx].length; i++) {
                                    // Row order is id, type, quantity here, unlike the findItem
                                    // lookup above.
                                    iMgr.addItemOfType(self.rewards[selectIdx][i][0], self.rewards[selectIdx][i][1], self.rewards[selectIdx][i][2]);
                                }
                            }
                            // 返回
                            self.game.saveGameSlot(0);
                            // 标记为已领取
                            Game.rewardStates[self.selected] = 2;
                            // 保存
                            Game.saveSettings();
                            // 成功领取提示
                            self.onMessage(new String[]{"该奖励领取成功，谢谢支持！已保存到第一个记录存储！"}, (byte) 7);
                        }
                        break;
                    case 18:
                        // 返回
                        menuState = 0;
                        break;
                }
                break;
        }
        return false;
    }

    public final boolean onKeyHeld(int keyCode) {
        // Held keys are always reported as handled and do nothing else.
        return true;
    }

    public final void update() {
        // The null check covers the case where dialogOpen is set but no dialog has been built yet.
        if (dialogOpen && dialog != null) {
            dialog.update();
        }
    }

    public final void render(Graphics g) {
        switch (menuState) {
            case 0: {
                int rowGap = 10;
                // Rows start at drawY and are spaced by the font height plus 10 pixels. The
                // selected row uses its own colour, and the others use the claimable or claimed
                // colour when that state applies.
                for (int i = 0; i < rewardNames.length; i++) {
                    String rewardLabel = rewardLabel(i);
                    if (i == selected) {
                        g.setColor(16737792);
                    } else {
                        g.setColor(16777199);
                        if (Game.rewardStates[i] == 1) {
                            g.setColor(GameUtil.claimableColor);
                        } else if (Game.rewardStates[i] == 2) {
                            g.setColor(GameUtil.claimedColor);
                        }
                    }
                    g.drawString(rewardLabel, drawX, drawY + (g.getFont().getHeight() + rowGap) * i, 0);
                }
                drawBottomBar(true, true, g);
                break;
            }
            case 1: {
                int top = 10;
                String rewardLabel = rewardLabel(selected);
                FrameDrawer.drawBackground(g);
                g.setColor(GameUtil.claimableColor);
                // Subtraction binds tighter than the shift, so this centres the title on a
                // 240-pixel width: a 100-pixel label starts at x 70.
                g.drawString(rewardLabel, 240 - g.getFont().stringWidth(rewardLabel) >> 1, top, 0);
                top += g.getFont().getHeight() + 10;
                // Leaves room for the title line and the bottom bar within a 290-pixel area, and
                // the key handler reads this value back for scrolling.
                viewHeight = 290 - 2 * g.getFont().getHeight() - 20;
                // The returned scrollMax drives both the arrow drawing and the scroll limits in
                // onKeyPressed. A non-positive value resets scroll to 0.
                scrollMax = GameUtil.drawTextLines(g, rewardDetails, 10, top, 230, viewHeight, detailColors, scroll);
                if (scrollMax > 0) {
                    if (arrowImage == null) {
                        arrowImage = GameUtil.loadImage("/res/ui/dirctionBuff.png");
                    }
                    // 画箭头
                    if (scroll + viewHeight < scrollMax) {
                        // The arrow sheet is cut into four frames of a quarter width each. This
                        // arrow, drawn while more text lies below, alternates between frames 2 and
                        // 3, and the other arrow between frames 0 and 1, switching every five
                        // rendered frames.
                        GameUtil.drawImageAligned(g, arrowImage, 110, top + viewHeight + 5, arrowImage.getWidth() >> 2, arrowImage.getHeight(), 2 + (frame % 10 < 5 ? 0 : 1), 1);
                    }
                    if (scroll - GameUtil.fontHeight >= 0) {
                        GameUtil.drawImageAligned(g, arrowImage, 130, top + viewHeight + 5, arrowImage.getWidth() >> 2, arrowImage.getHeight(), 0 + (frame % 10 < 5 ? 0 : 1), 1);
                    }
                    frame++;
                } else {
                    scroll = 0;
                }
                // The confirm half of the bar appears only while the selected reward is claimable.
                drawBottomBar(Game.rewardStates[selected] == 1, true, g);
                break;
            }
        }
        // 在最顶端绘制提示窗
        if (dialogOpen && dialog != null) {
            dialog.render(g);
        }
    }

    /**
     * The image is split into two halves: frame 0 sits at the bottom left only when showConfirm is
     * true, and frame 1 always sits at the bottom right, both placed against a 240 by 320 screen.
     */
    private void drawBottomBar(boolean showConfirm, boolean conditional, Graphics g) {
        if (orImage == null) {
            orImage = GameUtil.loadImage("/res/ui/or.png");
        }
        if (showConfirm) {
            GameUtil.drawImageAligned(g, orImage, 10, 320 - orImage.getHeight() - 10, orImage.getWidth() >> 1, orImage.getHeight(), 0, 1);
        }
        GameUtil.drawImageAligned(g, orImage, 240 - orImage.getWidth() / 2 - 10, 320 - orImage.getHeight() - 10, orImage.getWidth() >> 1, orImage.getHeight(), 1, 1);
    }

    public final void reset() {
    }

    /**
     * Starting the screen closes any dialog left open from an earlier visit.
     */
    public final void onStart() {
        onStop();
    }

    public final void onPointer(int type, int point) {
    }

    public final void onStop() {
        if (dialog != null) {
            dialog.reset();
        }
        dialogOpen = false;
    }

    /**
     * Builds a new TextDialog on each call with this menu as its callback; setting dialogOpen
     * routes keys to it and draws it on top.
     */
    public final void onMessage(String[] content, byte style) {
        // 显示信息
        Dialog dialogContent = new Dialog();
        dialogContent.setLines(content);
        dialogContent.style = style;
        // 显示
        dialog = new TextDialog();
        dialog.setContent(dialogContent);
        dialog.setCallback(this);
        dialogOpen = true;
    }

    /**
     * Sets the origin used for the list rows in the list view.
     */
    public final void setPosition(int x, int y) {
        drawX = x;
        drawY = y;
    }

    /**
     * Leaves game null and never calls prepare, so the reward tables stay null until prepare runs.
     */
    private RewardMenu() {
    }

    /**
     * Buy and sell price of an item of the given value. Integer division truncates. A sale gives
     * value*50/100, so value 3 gives 1. A type 0 purchase uses buyPercent/100 first, so buyPercent
     * 150 at value 4 gives 4. A type 1 purchase always gives 0.
     */
    public static int calcPrice(int value, boolean selling, int type, int buyPercent) {
        switch (type) {
            case 0:
                if (selling) {
                    return value * 50 / 100;
                } else {
                    // The percentage is divided by 100 before multiplying, so buyPercent 99 gives
                    // 0 and buyPercent 250 gives value*2.
                    return 0 + value * (buyPercent / 100);
                }
            case 1:
                if (selling) {
                    return value * 50 / 100;
                } else {
                    return 0 + value * (0 / 100);
                }
            default:
                return 0;
        }
    }
}

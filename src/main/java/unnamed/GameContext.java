/*
 * Runs a paid-item purchase screen. loadItem reads one item's entry from a data file and builds a
 * Ticker sender. The player scrolls the fee text and confirms, which moves state from 0 to -2, and
 * update ticks the sender while in that state. The send result comes back through onAction, which
 * sets -1 or -3, updates counters and cash, and grants rewards and saves once sentCount has
 * reached totalCount. About a second later update either swaps lines for a result list (state -4,
 * with a popup dialog) or returns to the prompt; onStart then re-offers the item or closes the
 * screen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.GameMain;
import com.GameScreen;
import com.Config;

/**
 * Acts both as the screen whose render, update and key methods are called, and as the callback
 * handed to its popup TextDialog in onMessage.
 */
public final class GameContext implements GameScreen,DialogCallback
{	
	/**
	 * A fresh Ticker per loadItem; start2 begins a send and tick advances it while state is -2.
	 */
	private Ticker sender;
	/**
	 * Used as the key into note.txt and as the index into the Game counter arrays.
	 */
	private int itemId;
	/** 0: confirm prompt, -1: send failed, -2: sending, -3: sent, -4: showing the result. */
	private int state;
	/**
	 * Set by update once sentCount reaches totalCount, and cleared again once the result list is
	 * built.
	 */
	private boolean finished;
	/**
	 * Parallel to lineColors by index; drawText gets both, and every rebuild replaces both
	 * together.
	 */
	private String[] lines=new String[1];
	private int[] lineColors=new int[1];
	/**
	 * loadItem sets this to its sendCount modulo totalCount, so with totalCount 2 a sendCount of 5
	 * gives 1.
	 */
	int sentCount=0;
	int totalCount=0;
	/**
	 * onAction stamps this, and update waits more than 1000 ms from it before leaving state -1 or
	 * -3.
	 */
	private long lastTickTime;

	private PurchaseListener listener;

	public static boolean tipActive;

	/**
	 * Holds four frames side by side: drawText uses frames 2 and 3 when more text lies below, and
	 * 0 and 1 when scrolled down.
	 */
	private Image arrowImage;
	/**
	 * Purchase number on offer, starting at the item's purchase count plus one.
	 */
	private int quantity;

	/**
	 * Read from field 4 of the item's entry; 100 makes the right key cycle quantity through 1 to 4
	 * instead of capping it.
	 */
	private int maxQuantity;

	private Game game;

	/**
	 * Exists only after onMessage; active says whether it should be drawn and given keys in state
	 * -4.
	 */
	private TextDialog popup;
	private boolean active;
	/** Stores reward/effect description after purchase (shown in result area). */
	private String resultText;
	/**
	 * Four tier rows for item 5. Each entry holds three ints passed to addItemOfType in order;
	 * findItem gets the second and first, and a second value of 1 is treated as Equipment.
	 */
	private int[][][] recipes;

	private String title;

	/**
	 * Added to Game.cash per successful send, and multiplied by totalCount for the fee shown in
	 * the prompt.
	 */
	private int unitPrice;

	public GameContext(Game parent)
	{
		GameUtil.loadImage("/res/ui/item.png");
		arrowImage=GameUtil.loadImage("/res/ui/dirctionBuff.png");
		active=false;
		// Nulled first so that prepare below builds the tier table.
		recipes=null;
		textScroll=0;
		scrollOffset=0;
		textHeight=0;
		this.game=parent;
		prepare(0);
	}
	/**
	 * Result of a send attempt. -1 marks failure; any other value is the item id that was sent and
	 * is used to index the Game counters.
	 */
	final void onAction(final int keyCode) 
	{
		switch (keyCode) {
			case -1: {
				this.state = -1;
				break;
			}
			default: {
				this.state = -3;
				Game.clickCounts[keyCode]++;
				Game.cash += this.unitPrice;
				if (this.sentCount >= this.totalCount) {
					Game.purchaseCounts[keyCode]++;
					this.listener.onKey(keyCode);
					// The purchase count just incremented chooses the tier for item 5.
					int n = Game.purchaseCounts[keyCode];
					final int n2 = keyCode;
					final GameContext gameContext = this;
					ItemManager gameInventory = gameContext.game.getItemManager();
					switch (n2) {
						case 0: {
							gameContext.game.getItemManager().addGold(888);
							break;
						}
						case 1: case 2: case 3: {
							gameContext.game.getItemManager().addItemOfType(2, 2, 5);
							gameContext.game.getItemManager().addItemOfType(10, 0, 5);
							gameContext.game.getItemManager().addItemOfType(31, 1, 1);
							gameContext.game.getItemManager().addItemOfType(8, 1, 1);
							gameContext.game.getItemManager().addItemOfType(53, 1, 1);
							gameContext.game.getItemManager().addGold(2000);
							break;
						}
						case 6: {
							gameContext.game.getItemManager().addItemOfType(3, 0, 5);
							gameContext.game.getItemManager().addItemOfType(6, 0, 5);
							gameContext.game.getItemManager().addItemOfType(7, 0, 5);
							gameContext.game.getItemManager().addItemOfType(8, 0, 5);
							gameContext.game.getItemManager().addGold(5000);
							break;
						}
						case 7: {
							gameContext.game.getItemManager().addItemOfType(16, 1, 1);
							gameContext.game.getItemManager().addItemOfType(34, 1, 1);
							gameContext.game.getItemManager().addItemOfType(58, 1, 1);
							gameContext.game.getItemManager().addItemOfType(7, 0, 5);
							gameContext.game.getItemManager().addItemOfType(8, 0, 5);
							gameContext.game.getItemManager().addGold(3000);
							break;
						}
						case 9: {
							gameContext.game.getItemManager().addItemOfType(1, 2, 2);
							gameContext.game.getItemManager().addItemOfType(3, 0, 5);
							gameContext.game.getItemManager().addItemOfType(6, 0, 5);
							gameContext.game.getItemManager().addGold(2000);
							break;
						}
						case 5: {
							if (gameContext.recipes != null) {
								// Caps the tier at 4 so that n - 1 indexes the last of the four
								// recipe rows; a sixth purchase, for example, uses row 3.
								if (n >= 4) {
									n = 4;
								}
								for (int n3 = 0; n3 < gameContext.recipes[n - 1].length; ++n3) {
									gameInventory.addItemOfType(gameContext.recipes[n - 1][n3][0], gameContext.recipes[n - 1][n3][1], gameContext.recipes[n - 1][n3][2]);
								}
							}
							break;
						}
						case 11: {
							gameContext.game.getItemManager().addItemOfType(3, 2, 5);
							gameContext.game.getItemManager().addItemOfType(20, 1, 1);
							gameContext.game.getItemManager().addItemOfType(41, 1, 1);
							gameContext.game.getItemManager().addItemOfType(65, 1, 1);
							gameContext.game.getItemManager().addGold(1000);
							break;
						}
					}
					// A second pass over the same id sets game flags and opens the popup message
					// through onMessage; item 5 also gets 40000 gold on top of its recipe items.
					final int n4 = keyCode;
					final GameContext gameContext2 = this;
					switch (n4) {
						case 5: {
							gameContext2.game.getItemManager().addGold(40000);
							gameContext2.onMessage(new String[]{"购买成功，已保存到第一个记录存储，谢谢支持！"}, (byte)7);
							gameContext2.resultText = "已获得金钱4万";
							break;
						}
						// Items 1 and 2 store their own id in bonusMode and then fall through to
						// the message shared with items 3 and 4.
						case 1: case 2: {
							Game.bonusMode = (byte)n4;
						}
						case 3: case 4: {
							gameContext2.onMessage(new String[] { "功能购买成功，已保存到第一个记录存储，谢谢支持！（重新开始游戏不再重复收取。）" }, (byte) 7);
							gameContext2.resultText = "";
							break;
						}
						case 0: {
							gameContext2.onMessage(new String[] { "购买成功，请及时存档，谢谢支持！" }, (byte) 7);
							gameContext2.resultText = "所有角色已经原地满状态复活。";
							break;
						}
						case 6: {
							Game.expMultiplier = 2;
							gameContext2.onMessage(new String[] { "提示：双倍经验已开通，已保存到第一个记录，谢谢支持！（重新开始游戏不再重复收取。）" }, (byte) 7);
							gameContext2.resultText = "";
							break;
						}
						// debugKill is set only for the duration of the engine call and cleared
						// straight after it.
						case 14: {
							// Kills enemies by pressing key 2 on the battle scene while debugKill
							// is raised.
							Game.debugKill = true;
							gameContext2.game.battleScene.onKeyPressed(2);
							Game.debugKill = false;
							gameContext2.onMessage(new String[] { "敌人已灭，欢迎再次使用！祝您游戏愉快！" }, (byte) 7);
							break;
						}
						case 9: {
							Game.doubleExpEnabled = true;
							gameContext2.onMessage(new String[] { "本功能购买成功，已保存到第一个记录，谢谢支持！（重新开始游戏不再重复收取。）" }, (byte) 7);
							gameContext2.resultText = "";
							break;
						}
						case 11: {
							Game.upgradeChances += 5;
							gameContext2.onMessage(new String[] { "提示：本功能购买成功，已保存到第一个记录!共有消除装备等级限制" + Game.upgradeChances + "次机会。" }, (byte) 7);
							break;
						}
						case 7: {
							Role.maxLevel = 99;
							gameContext2.onMessage(new String[] { "提示：本功能购买成功，已保存到第一个记录！" + "等级上限为：" + Role.maxLevel + "。" }, (byte) 7);
							break;
						}
					}
					// Every item except 0 saves the game into archive slot 0 and writes the time
					// into its label.
					if (keyCode != 0) {
						gameContext.game.saveGameSlot(0);
						GameUtil.currentTimeText();
						final String[] loadArchiveNames = ShopPanel.loadArchiveNames();
						loadArchiveNames[0] = GameUtil.currentTimeText();
						ShopPanel.saveArchiveNames(loadArchiveNames);
					}
				}
				Game.saveSettings();
				break;
			}
		}
		// Restarts the one-second wait in update from the moment the result arrived.
		this.lastTickTime = System.currentTimeMillis();
		GameMain.enableUpdate(true);
	}
	
	public final void setListener(PurchaseListener listener)
	{
		this.listener=listener;
	}
	
	/**
	 * Fields of the item's entry used here are 1 for the title, 4 for maxQuantity and an optional
	 * 5 whose letter A to D picks the title colour.
	 */
	public final void loadItem(int itemId,int sendCount)
	{
		this.itemId	= itemId;
		this.quantity=Game.purchaseCounts[itemId]+1;
		ResourceReader ini=ResourceReader.open("/res/data/note.txt");
		String[] line=ini.getStringArray(Integer.toString(itemId));
		this.totalCount=Config.smsCount;
		this.unitPrice=Config.unitFee;
		this.title	= line[1];
		lineColors[0]=GameUtil.colorGray;
		this.lines[0] = this.title;
		if(line.length>5)
		{
			if(line[5].equals("A"))
				lineColors[0]=GameUtil.colorOrange;
			else if(line[5].equals("B"))
				lineColors[0]=GameUtil.colorRed;
			else if(line[5].equals("C"))
				lineColors[0]=GameUtil.colorGray;
			else if(line[5].equals("D"))
				lineColors[0]=GameUtil.colorAmber;
		}
		this.maxQuantity=Integer.parseInt(line[4]);
		if(this.quantity<=0) this.quantity=1;
		sender =new Ticker(this);
		sender.onEvent(0);
		String[] urls={line[3],line[2]};
		sender.onEvent(1);
		// totalCount must be non-zero here, or the modulo throws ArithmeticException.
		this.sentCount=sendCount%this.totalCount;
		GameMain.setEnabled(true);
	}

	/**
	 * Builds the tier table only when it is null, so after reset the next call builds it again; it
	 * always returns true.
	 */
	public final boolean prepare(int style) {
		if (this.recipes == null) {
			this.recipes = new int[][][] { { { 11, 1, 1 }, { 9, 0, 2 } }, { { 14, 1, 1 }, { 54, 1, 1 }, { 11, 0, 1 }, { 10, 0, 2 } }, { { 19, 1, 1 }, { 38, 1, 1 }, { 9, 0, 2 }, { 13, 0, 5 }, { 10, 0, 2 } }, { { 22, 1, 1 }, { 42, 1, 1 }, { 66, 1, 1 } } };
		}
		return true;
	}

	/**
	 * Returns true only when a key went to the result popup. In that case quantity is re-read from
	 * the updated purchase count and the text is rebuilt.
	 */
	public final boolean onKeyPressed(final int n) {
		boolean b = false;
		if (this.active && this.state == -4) {
			this.popup.onKeyPressed(n);
			this.quantity = Game.purchaseCounts[this.itemId] + 1;
			if (this.quantity <= 0) {
				this.quantity = 1;
			}
			this.refreshText(true);
			b = true;
		}
		else if (this.state == 0) {
			switch (n) {
				// Sending is allowed only once the text is scrolled to its end, so the fee lines
				// have been on screen; keys and input stay off until update turns them back on.
				case 17: {
					if (this.scrollOffset + this.pageHeight >= this.textHeight) {
						GameMain.setKeysEnabled(false);
						GameMain.setInputEnabled(false);
						this.sender.start2(this.itemId);
						this.state = -2;
						break;
					}
					break;
				}
				case 18: {
					this.listener.onEnd();
					this.finish();
					break;
				}
				case 15: {
					if (this.maxQuantity > 1) {
						// Wraps from 1 back to 4 rather than going to zero.
						--this.quantity;
						if (this.quantity <= 0) {
							this.quantity = 4;
						}
						this.refreshText(true);
						break;
					}
					break;
				}
				case 16: {
					if (this.maxQuantity > 1) {
						if (this.maxQuantity == 100) {
							++this.quantity;
							if (this.quantity > 4) {
								this.quantity = 1;
							}
							this.refreshText(true);
							break;
						}
						// Steps up only while the next purchase stays under the limit: with
						// maxQuantity 3 and one purchase made, quantity 2 stays at 2, because 2 +
						// 1 is not below 3.
						if (this.quantity + Game.purchaseCounts[this.itemId] < this.maxQuantity) {
							++this.quantity;
							this.refreshText(true);
							break;
						}
						break;
					}
					break;
				}
				case 14: {
					// Scrolls one font line at a time, and only while text remains below the
					// visible page.
					if (this.textHeight > 0 && this.scrollOffset + this.pageHeight < this.textHeight) {
						this.scrollOffset += GameUtil.fontHeight;
						break;
					}
					break;
				}
				case 13: {
					if (this.textHeight > 0 && this.scrollOffset - GameUtil.fontHeight >= 0) {
						this.scrollOffset -= GameUtil.fontHeight;
						break;
					}
					break;
				}
			}
		}
		return b;
	}

	public final boolean onKeyHeld(int keyCode) {
		return false;
	}

	public final void update() {
		switch (this.state) {
			case -2: {
				this.sender.tick();
				break;
			}
			case -3:
			case -1: {
				if (System.currentTimeMillis() - this.lastTickTime > 1000L) {
					this.lastTickTime = System.currentTimeMillis();
					if (this.sentCount >= this.totalCount) {
						this.finished = true;
					}
					// The result list is built only after a success that completed the purchase; a
					// failure or an incomplete one returns to the prompt, scrolled to the top.
					if (this.finished && this.state == -3) {
						final GameContext gameContext = this;
						String[] array;
						int[] colors;
						String[] buildRewards;
						if ((buildRewards = buildRewards(gameContext.itemId, (Game.purchaseCounts[gameContext.itemId] > 4) ? 4 : Game.purchaseCounts[gameContext.itemId])) != null) {
							// Holds the headline plus every reward line, with slot 1 replacing the
							// reward heading: five reward strings give six slots, and strings 1 to
							// 4 go to slots 2 to 5.
							array = new String[2 + buildRewards.length - 1];
							colors = new int[2 + buildRewards.length - 1];
							if (gameContext.maxQuantity <= 1 || !isMultiTier(gameContext.itemId)) {
								array[1] = "另外已获得奖励如下：";
							} else {
								array[1] = "另外已获得“购买第" + ((Game.purchaseCounts[gameContext.itemId] > 4) ? 4 : Game.purchaseCounts[gameContext.itemId]) + "次" + ((Game.purchaseCounts[gameContext.itemId] >= 10) ? "(及以上)" : "") + "”的奖励如下：";
							}
							colors[1] = GameUtil.colorOrange;
							for (int n = 1; n < buildRewards.length; ++n) {
								array[n + 1] = buildRewards[n];
								colors[n + 1] = GameUtil.colorGray;
							}
						} else {
							array = new String[1];
							colors = new int[1];
						}
						// Prefers the reward text set in onAction, drawn in red; with none it
						// reuses the current first line and its colour.
						array[0] = ((gameContext.resultText == null) ? gameContext.lines[0] : gameContext.resultText);
						colors[0] = ((gameContext.resultText == null) ? gameContext.lineColors[0] : GameUtil.colorRed);
						gameContext.lines = null;
						gameContext.lines = array;
						gameContext.lineColors = null;
						gameContext.lineColors = colors;
						this.state = -4;
						this.finished = false;
					} else {
						this.state = 0;
						this.scrollOffset = 0;
						this.refreshText(true);
					}
					// Turns input back on after it was switched off when the send began.
					GameMain.setInputEnabled(true);
					GameMain.setKeysEnabled(true);
					break;
				}
				break;
			}
		}
	}

	/**
	 * Turns the screen off, clears its state and brings the previous screen back.
	 */
	private final void finish() {
		GameMain.setEnabled(false);
		this.reset();
		GameMain.restoreScreen();
	}

	private static boolean isMultiTier(final int n) {
		switch (n) {
			case 5: {
				return true;
			}
			default: {
				return false;
			}
		}
	}

	/**
	 * Rebuilds when forced or while lines still has one entry, as after loadItem. Layout is title,
	 * reward lines, fee line, progress line, footer: two reward strings give slots 0 to 5. The fee
	 * is unitPrice times totalCount, so 2 per message over 3 messages shows 6.
	 */
	private void refreshText(final boolean b) {
		if (this.lines.length == 1 || b) {
			final String[] buildRewards;
			String[] array = null;
			int[] array2 = null;
			if ((buildRewards = buildRewards(this.itemId, this.quantity)) != null) {
				array = new String[1 + buildRewards.length + 3];
				array2 = new int[2 + buildRewards.length + 3];
				for (int n = 0; n < buildRewards.length; ++n) {
					array[n + 1] = buildRewards[n];
					array2[n + 1] = GameUtil.colorGray;
				}
				array2[1] = GameUtil.colorOrange;
			} else {
				array = new String[4];
				array2 = new int[4];
			}
			array[0] = this.title;
			array2[0] = GameUtil.colorRed;
			array[array.length - 1] = Config.footerText;
			array2[array.length - 1] = GameUtil.colorRed;
			array[array.length - 2] = "已成功发送" + this.sentCount + "条，" + "还需发送" + (this.totalCount - this.sentCount) + "条。";
			array2[array.length - 2] = GameUtil.colorOrange;
			array[array.length - 3] = "本次购买需支付信息费" + this.unitPrice * this.totalCount + "元，需发送" + this.totalCount + "条短信，" + this.unitPrice + "元/条（不含通信费），是否购买？";
			array2[array.length - 3] = GameUtil.colorRed;
			this.lines = null;
			this.lines = array;
			this.lineColors = null;
			this.lineColors = array2;
		}
	}
	/**
	 * Centres the header across a 240-pixel width; the labels at baseline 310 mark the two
	 * softkeys.
	 */
	public final void render(Graphics g)
	{
		FrameDrawer.drawBackground(g);
		g.setColor(0xffffff);
		switch(state)
		{
		case -1:
			String[] s1={"发送失败！请重试。。。"};
			int[] c1={0xffffef};
			drawText(g,s1,c1);
			break;
		case -2:
			String[] s2={"正在发送中，请稍后。。。。"};
			int[] c2={0xffffef};
			drawText(g,s2,c2);
			break;
		case -3:
			String[] s3={"发送成功！正在返回请稍后。。。"};
			int[] c3={0xffffef};
			drawText(g,s3,c3);
			break;
		case -4:
		case 0:
			g.setColor(GameUtil.colorOrange);
			String s=(maxQuantity>1&&isMultiTier(itemId))?("购买第"+quantity+"次"+(quantity>=4?"(及以上)":"")):"资费提示";
			g.drawString(s, (240-g.getFont().stringWidth(s))>>1, 5, 0);
			if(maxQuantity>1&&isMultiTier(itemId))
			{
				switch (itemId) 
				{
					case 5:
						s="已购买金钱"+Game.purchaseCounts[itemId]+"次，拥有金钱"+game.getItemManager().getGold()+"。";
						break;
					default:
						break;
				}
				// drawCenteredText returns the new scroll position, kept for the next frame.
				textScroll=GameUtil.drawCenteredText(g, 
						240-(GameUtil.margin<<2)-20, 
					    GameUtil.margin*2+10,
						310-g.getFont().getHeight(), 
						s, 
						GameUtil.colorGray, 
						textScroll);
			}
			drawText(g,this.lines, this.lineColors);
			if (this.state == 0) {
				// Runs each frame but rebuilds only if lines has been cut to one entry.
				this.refreshText(false);
				g.setColor(GameUtil.colorRed);
				// The send label appears under the same scrolled-to-end rule that key 17 checks.
				if (this.scrollOffset + this.pageHeight >= this.textHeight) {
					g.drawString("发送", 5, 310, 36);
				}
				g.drawString("返回", 235, 310, 40);
			}
			break;
		}
		// The popup is drawn last so it sits over the result text.
		if (this.active && this.state == -4) {
			this.popup.render(g);
		}
	}

	/** Current vertical scroll offset, driven by key input */
	private int scrollOffset = 0;
	/** Scroll position of the purchase-count text */
	private int textScroll = 0;
	/** Cached text height for scroll arrow display */
	private int textHeight = 0;
	/** Cached visible page height */
	private int pageHeight = 0;
	/** Internal frame counter for scroll arrow animation */
	private int frameCounter = 0;

	/**
	 * Stores pageHeight and textHeight, which onKeyPressed uses to limit scrolling. The page is
	 * 320 minus two font heights minus 50 pixels tall, and the arrows switch frame every five
	 * draws.
	 */
	private final void drawText(Graphics g, String[] s,int[] color)
	{
		final int dialogHeight = 320 - 2 * g.getFont().getHeight() - 50;
		pageHeight = dialogHeight;
		final int textTop = 10 + GameUtil.fontHeight;
		textHeight = GameUtil.drawTextLines(g, s, 10, textTop, 230, dialogHeight, color, scrollOffset);
		if (textHeight > 0) {
			if (scrollOffset + dialogHeight < textHeight) {
				GameUtil.drawImageAligned(
					g,
					arrowImage,
					110,
					textTop + dialogHeight + 5,
					arrowImage.getWidth() >> 2,
					arrowImage.getHeight(),
					frameCounter % 10 < 5 ? 2 : 3,
					1
				);
			}
			if (scrollOffset - GameUtil.fontHeight >= 0) {
				GameUtil.drawImageAligned(
					g,
					arrowImage,
					130,
					textTop + dialogHeight + 5,
					arrowImage.getWidth() >> 2,
					arrowImage.getHeight(),
					frameCounter % 10 < 5 ? 0 : 1,
					1
				);
			}
			++frameCounter;
		} else {
			// With nothing drawn, the scroll offset goes back to the top.
			scrollOffset = 0;
		}
	}
	/**
	 * Clearing recipes means item 5 rewards are neither listed nor granted until prepare runs
	 * again, since both paths check it for null.
	 */
	public final void reset() {
		this.state = 0;
		this.finished = false;
		GameContext.tipActive = false;
		this.recipes = null;
	}

	/**
	 * Returns null for ids with no case here, and callers then show no reward section. For item 5
	 * the tier is capped at 4, entries that findItem cannot resolve are left out, and equipment
	 * lines show their minimum level and description instead of a count.
	 */
	private String[] buildRewards(final int n, final int n2) {
		String[] array = null;
		switch (n) {
			case 0: {
				array = new String[] { "另外将附送以下奖励：", "金钱（888）" };
				break;
			}
			case 5: {
				final Vector<String> vector = new Vector<String>();
				int n3 = n2;
				if (n3 < 4) {
					vector.addElement("购买第" + n3 + "次将获得以下奖励：");
				}
				else {
					n3 = 4;
					vector.addElement("购买第" + 4 + "次（及以上）将获得以下奖励：");
				}
				if (this.recipes != null) {
					for (int i = 0; i < this.recipes[n3 - 1].length; ++i) {
						if (this.recipes[n3 - 1][i] != null) {
							final Consumable item;
							if ((item = ItemManager.findItem(this.recipes[n3 - 1][i][1], this.recipes[n3 - 1][i][0])) != null) {
								if (this.recipes[n3 - 1][i][1] == 1) {
									vector.addElement(item.name + "(" + ((Equipment)item).minLevel + "级" + ")--" + item.description);
								}
								else {
									vector.addElement(item.name + this.recipes[n3 - 1][i][2] + "个");
								}
							}
						}
					}
				}
				array = new String[vector.size()];
				for (int j = 0; j < vector.size(); ++j) {
					array[j] = vector.elementAt(j);
				}
				break;
			}
			case 1: case 2: case 3: {
				array = new String[] { "购买此功能将附送以下超值奖励：", "开启随身商店", "猫眼指环(17级)--昂贵的宝石戒指，身份的象征", "香草包护符(21级)--装满香草的护符", "玄铁直剑(25级)--玄铁打造的硬直快剑", "5枚银钥匙", "5个强心剂", "金钱:2000" };
				break;
			}
			case 6: {
				array = new String[] { "购买此功能将获得以下超值奖励：", "5瓶功能饮料(大)", "5个长条面包", "5个健体丸", "5个还心丹", "金钱:5000" };
				break;
			}
			case 7: {
				array = new String[] { "购买此功能将获得以下超值奖励：", "蕾丝裙(33级)--编有蕾丝花边的裙子", "金锁链(39级)--黄金锁头打造的护身项链", "长衫(43级)--复古风格的流行元素", "5个健体丸", "5个还心丹", "金钱:3000" };
				break;
			}
			case 9: {
				array = new String[] { "购买本仙术将获得以下超值奖励：", "2枚金钥匙", "5瓶功能饮料(大)", "5个长条面包", "金钱:2000" };
				break;
			}
			case 11: {
				array = new String[] { "购买此功能将获得以下奖励：", "竹竿(57)--传说中的妖剑", "女仆裙(58级)--集卡通与可爱于一身的魅力裙子", "陨星环(60级)--上古流传下来的战神之链", "5个神土", "金钱:1000" };
				break;
			}
		}
		return array;
	}

	/**
	 * Closes any popup and stops render and key handling from using it.
	 */
	public final void onStop() {
		if (this.popup != null) {
			this.popup.reset();
		}
		this.active = false;
		System.out.println("destoryTip");
	}

	/**
	 * After a result, closes the screen unless the item is multi-tier and more purchases remain;
	 * maxQuantity 100 never runs out. Otherwise it returns to the prompt with sentCount at zero.
	 */
	public final void onStart() {
		this.onStop();
		switch (this.state) {
			case -4: {
				if (!isMultiTier(this.itemId) || (Game.purchaseCounts[this.itemId] >= this.maxQuantity && this.maxQuantity != 100)) {
					this.finish();
					break;
				}
				this.state = 0;
				this.sentCount = 0;
				this.refreshText(true);
				break;
			}
			default: {}
		}
	}

	public final void onPointer(final int n, final int n2) {
	}

	/**
	 * Wraps the lines in a Dialog with style b inside a new TextDialog that calls back into this
	 * screen, and marks it active so state -4 shows it.
	 */
	public final void onMessage(final String[] array, final byte b) {
		final Dialog dialog = new Dialog();
		dialog.setLines(array);
		dialog.style = b;
		final Dialog dialog2 = dialog;
		final GameContext gameContext = this;
		gameContext.popup = new TextDialog();
		gameContext.popup.setContent(dialog2);
		gameContext.popup.setCallback(gameContext);
		gameContext.active = true;
	}
}

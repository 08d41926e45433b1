package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Paged grid of item icons with a cursor and a tooltip for the item under it. Layout comes from
 * setBounds, so call setBounds before setItems; otherwise cols and rows are 0 and no page count is
 * computed.
 */
public final class ItemGridPanel extends Region {
	private Image iconFrame = null;
	private javax.microedition.lcdui.Image numberSheet;
	private AnimatedSprite coinAnimation;
	private ScrollBar scrollBar;
	/**
	 * Created by the first panel only and shared by every instance, so its frame and position are
	 * shared too. The last panel painted places it.
	 */
	private static AnimatedSprite spinEffect;
	public static int spriteWidth;
	public static int spriteHeight;
	private int cols;
	private int rows;
	private int cursorCol;
	private int cursorRow;
	private int originX;
	private int originY;
	private int gridWidth;
	private int gridHeight;
	private int tipHeight;
	private int scrollOffset;
	private int pageCount;
	private int pageIndex;
	private int selectedIndex;
	private int gap;
	private Attribute[] items;
	private boolean showCount;
	private boolean visible2;
	private Role owner;
	private Sprite[] godSprites;
	private int[] spriteDelays;
	private boolean[] spriteActive;
	private java.util.Hashtable imageCache;
	private boolean animating;
	private int frameCounter;
	private byte overlayType;
	private int mode;
	
	/**
	 * Loads the frame image that setBounds measures, so the frame always exists before any layout.
	 */
	public ItemGridPanel() {
		this.numberSheet = null;
		this.coinAnimation = null;
		this.scrollBar = null;
		this.selectedIndex = 0;
		this.items = null;
		this.showCount = true;
		this.visible2 = true;
		this.owner = null;
		this.godSprites = null;
		this.spriteDelays = null;
		this.spriteActive = null;
		this.imageCache = null;
		this.animating = false;
		this.frameCounter = 0;
		this.gap = 1;
		this.overlayType = -1;
		this.mode = 0;
		// Later instances reuse the existing spin effect instead of loading a new one.
		if (ItemGridPanel.spinEffect == null) {
			(ItemGridPanel.spinEffect = new AnimatedSprite(GameUtil.loadImage("/res/ui/zhuan.png"), 4, 0, -1)).setDelay(60);
			ItemGridPanel.spinEffect.start();
		}
		if (this.iconFrame == null) {
			this.iconFrame = GameUtil.loadImage("/res/ui/IconFrameImg.png");
		}
		if (this.numberSheet == null) {
			this.numberSheet = GameUtil.loadImage("/res/ui/num2.png");
		}
		if (this.coinAnimation == null) {
			(this.coinAnimation = new AnimatedSprite(GameUtil.loadImage("/res/ui/money.png"), 2, 0, -1)).setDelay(120);
			this.coinAnimation.start();
		}
	}
	
	public static ItemGridPanel create() {
		final ItemGridPanel itemGridPanel;
		return itemGridPanel = new ItemGridPanel();
	}
	
	/**
	 * Fits whole cells into the area minus 13 pixels. Example: a 30-pixel frame with gap 1 gives
	 * 31-pixel cells. A width of 140 leaves 127, and 127 / 31 = 4 remainder 3, so the check below
	 * drops to 3 columns.
	 */
	public final void setBounds(final int n, final int n2, final int n3, final int n4) {
		super.setBounds(n, n2, n3, n4);
		final ItemGridPanel itemGridPanel = this;
		itemGridPanel.gridHeight = itemGridPanel.height;
		itemGridPanel.gridWidth = (itemGridPanel.width - 13);
		itemGridPanel.cols = itemGridPanel.gridWidth / (itemGridPanel.iconFrame.getWidth() + itemGridPanel.gap);
		itemGridPanel.rows = itemGridPanel.gridHeight / (itemGridPanel.iconFrame.getHeight() + itemGridPanel.gap);
		// A leftover under 5 pixels costs one column (and one row below), so cells never sit flush
		// against the edge.
		if (itemGridPanel.gridWidth % (itemGridPanel.iconFrame.getWidth() + itemGridPanel.gap) < 5) {
			--itemGridPanel.cols;
		}
		if (itemGridPanel.gridHeight % (itemGridPanel.iconFrame.getHeight() + itemGridPanel.gap) < 5) {
			--itemGridPanel.rows;
		}
		itemGridPanel.originY = itemGridPanel.y + (itemGridPanel.gridHeight - itemGridPanel.rows * (itemGridPanel.iconFrame.getHeight() + itemGridPanel.gap)) / 2;
		// Centres the unused width and then shifts right by 10. In the example, (127 - 93) >> 1 =
		// 17, so originX = x + 27.
		itemGridPanel.originX = itemGridPanel.x + (itemGridPanel.gridWidth - itemGridPanel.cols * (itemGridPanel.iconFrame.getWidth() + itemGridPanel.gap) >> 1) + 10;
	}
	
	/**
	 * Binds a new item array and resets the cursor, page, scroll and icon cache.
	 */
	public final void setItems(final Attribute[] items) {
		// On null, only the items are dropped. Cursor, page and cache keep their old values.
		if (items == null) {
			this.items = null;
			System.out.println("\u8bf7\u6ce8\u610f\uff1a\u7ed1\u5b9a\u6570\u636e\u4e3a\u7a7a");
			return;
		}
		this.items = items;
		this.scrollOffset = 0;
		this.cursorRow = 0;
		this.cursorCol = 0;
		this.animating = false;
		this.visible2 = true;
		this.showCount = true;
		this.imageCache = new java.util.Hashtable();
		this.godSprites = null;
		if (this.mode != 201) {
			for (int i = 0; i < items.length; ++i) {
				Object icon;
				// The cache is keyed by type, so only the first item of each type goes through
				// this switch; equipment items keep going through it until one of status 6 has
				// built the sprites. Empty (null) entries are skipped.
				if (items[i] != null && ((icon = this.imageCache.get(Integer.toString(items[i].type))) == null || items[i].type == 1 && this.godSprites == null)) {
					Image img = null;
					switch (items[i].type) {
					case 0:
						img = GameUtil.loadImage("/res/ui/medicineIcon.png");
						break;
					case 1:
						img = GameUtil.loadImage("/res/ui/equipmentIcon.png");
						this.showCount = false;
						if (((Equipment) items[i]).status == 6) {
							// One sprite per status-6 item, indexed like items (other entries stay
							// null). paintItems reads godSprites[i] with the item index.
							this.godSprites = new Sprite[this.items.length];
							this.spriteDelays = new int[this.items.length];
							this.spriteActive = new boolean[this.items.length];
							for (int j = 0; j < this.items.length; ++j) {
								if (this.items[j] == null || this.items[j].type != 1 || ((Equipment) this.items[j]).status != 6) {
									continue;
								}
								this.godSprites[j] = new Sprite(GameUtil.loadImage(new StringBuffer().append("/res/ui/sq/godThing").append(this.items[j].iconIndex).append(".png").toString()), ItemGridPanel.spriteWidth, ItemGridPanel.spriteHeight);
								final int[] frameSequence = { 0, 1, 2 };
								this.godSprites[j].setFrameSequence(frameSequence);
								// Each sprite gets its own flash interval, so they do not all
								// flash on the same frame.
								this.spriteDelays[j] = GameUtil.randomInRange(100, 200);
							}
							this.animating = true;
						}
						break;
					case 2:
						img = GameUtil.loadImage("/res/ui/missionIcon.png");
						break;
					case 3:
						img = GameUtil.loadImage("/res/ui/comboIcon.png");
						break;
					}
					this.imageCache.put(Integer.toString(items[i].type), img);
				}
			}
		}
		else {
			this.showCount = false;
			final Image img = GameUtil.loadImage("/res/ui/skillIcon.png");
			this.imageCache.put(Integer.toString(201), img);
		}
		// Ceiling of items over cells per page. With 12 cells, 25 items give 3 pages and 24 give
		// 2. An empty array gives 0. With no cells, the old count is kept.
		if (this.cols * this.rows != 0) {
			this.pageCount = items.length / (this.cols * this.rows) + 1;
			if (items.length % (this.cols * this.rows) == 0) {
				--this.pageCount;
			}
		}
		final ItemGridPanel itemGridPanel;
		if ((itemGridPanel = this).pageCount != 0) {
			if (itemGridPanel.scrollBar == null) {
				itemGridPanel.scrollBar = new ScrollBar();
			}
			itemGridPanel.iconFrame.getHeight();
			final int n = itemGridPanel.rows * itemGridPanel.iconFrame.getHeight();
			final int x = itemGridPanel.x + itemGridPanel.width;
			final int y = itemGridPanel.originY + 5;
			itemGridPanel.scrollBar.setLayout(x, y, n - 5);
			itemGridPanel.scrollBar.updateSelection(itemGridPanel.pageCount);
			// pageIndex still holds the previous binding's page here; it is reset to 0 after this
			// block.
			itemGridPanel.scrollBar.setThumbOffset(itemGridPanel.pageIndex);
			if (itemGridPanel.pageIndex < itemGridPanel.pageCount - 1) {
				final ScrollBar scrollBar = itemGridPanel.scrollBar;
				final boolean hasMore = true;
				final ScrollBar scrollBar2 = scrollBar;
				scrollBar.hasMore = hasMore;
			}
			else {
				final ScrollBar scrollBar3 = itemGridPanel.scrollBar;
				final boolean hasMore2 = false;
				final ScrollBar scrollBar4 = scrollBar3;
				scrollBar3.hasMore = hasMore2;
			}
		}
		this.pageIndex = 0;
		this.selectedIndex = 0;
		// These modes hide counts whatever the item types are.
		if (this.mode == 103 || this.mode == 104) {
			this.showCount = false;
		}
	}
	
	/**
	 * Advances the flash animations, then draws the scroll bar, empty frames, icons, counts and
	 * the cursor effect.
	 */
	public final void paintItems(final Graphics graphics) {
		final ItemGridPanel itemGridPanel;
		if ((itemGridPanel = this).animating) {
			++itemGridPanel.frameCounter;
		}
		if (itemGridPanel.godSprites != null) {
			for (int j = 0; j < itemGridPanel.spriteDelays.length; ++j) {
				// A sprite starts its flash each time frameCounter reaches a multiple of its
				// delay; entries without a sprite have no delay.
				if (itemGridPanel.spriteDelays[j] != 0 && itemGridPanel.frameCounter % itemGridPanel.spriteDelays[j] == 0) {
					itemGridPanel.spriteActive[j] = true;
				}
			}
			for (int k = 0; k < itemGridPanel.godSprites.length; ++k) {
				if (itemGridPanel.spriteActive[k]) {
					if (itemGridPanel.godSprites[k].getFrame() < itemGridPanel.godSprites[k].getFrameSequenceLength() - 1) {
						// The flash steps one frame every second paint, then returns to frame 0
						// and waits for the next multiple.
						if (itemGridPanel.frameCounter % 2 == 0) {
							itemGridPanel.godSprites[k].nextFrame();
						}
					}
					else {
						itemGridPanel.godSprites[k].setFrame(0);
						itemGridPanel.spriteActive[k] = false;
					}
				}
			}
		}
		final Graphics gControl = graphics;
		// The scroll bar is drawn only when there is more than one page.
		if (itemGridPanel.pageCount - 1 > 0 && itemGridPanel.scrollBar != null) {
			if (itemGridPanel.rows > 1) {
				itemGridPanel.scrollBar.setThumbOffset(itemGridPanel.pageIndex);
			}
			itemGridPanel.scrollBar.paint(gControl);
		}
		// Every cell gets a frame, whether it holds an item or not. Anchor 20 is TOP | LEFT.
		for (int l = itemGridPanel.cols - 1; l >= 0; --l) {
			for (int n4 = itemGridPanel.rows - 1; n4 >= 0; --n4) {
				gControl.drawImage(itemGridPanel.iconFrame, itemGridPanel.originX + (itemGridPanel.iconFrame.getWidth() + itemGridPanel.gap) * l, itemGridPanel.originY + (itemGridPanel.iconFrame.getHeight() + itemGridPanel.gap) * n4, 20);
			}
		}
		if (itemGridPanel.items != null) {
			int i = 0;
			if (itemGridPanel.pageIndex != 0) {
				// Index of the first item on this page, e.g. page 2 with 4 x 3 cells starts at 24.
				i = 0 + itemGridPanel.pageIndex * itemGridPanel.cols * itemGridPanel.rows;
			}
			for (int n6 = 0; n6 < itemGridPanel.rows; ++n6) {
				for (int n7 = 0; n7 < itemGridPanel.cols && i < itemGridPanel.items.length; ++n7) {
					if (itemGridPanel.items[i] != null) {
						// Draw style passed to drawImageAligned: 1 by default, overlayType when
						// set, and always 2 for equipment.
						byte b = 1;
						if (itemGridPanel.overlayType != -1) {
							b = itemGridPanel.overlayType;
						}
						Image img = null;
						switch (itemGridPanel.mode) {
							default: {
								img = (Image) itemGridPanel.imageCache.get(Integer.toString(itemGridPanel.items[i].type));
								switch (itemGridPanel.items[i].type) {
									case 1:
										b = 2;
										break;
								}
								break;
							}
							case 201: {
								img = (Image) itemGridPanel.imageCache.get(Integer.toString(201));
								break;
							}
						}
						if (itemGridPanel.mode != 201 && itemGridPanel.items[i].type == 1 && ((Equipment) itemGridPanel.items[i]).status == 6) {
							// Centres the 15 x 15 icon in the frame. With a 31-pixel frame it sits
							// (31 - 15) / 2 = 8 pixels in.
							itemGridPanel.godSprites[i].setPosition(itemGridPanel.originX + n7 * (itemGridPanel.iconFrame.getWidth() + itemGridPanel.gap) + (itemGridPanel.iconFrame.getWidth() - ItemGridPanel.spriteWidth) / 2, itemGridPanel.originY + n6 * (itemGridPanel.iconFrame.getHeight() + itemGridPanel.gap) + (itemGridPanel.iconFrame.getHeight() - ItemGridPanel.spriteHeight) / 2);
							itemGridPanel.godSprites[i].paint(gControl);
						}
						else {
							GameUtil.drawImageAligned(gControl, img, itemGridPanel.originX + n7 * (itemGridPanel.iconFrame.getWidth() + itemGridPanel.gap) + (itemGridPanel.iconFrame.getWidth() - ItemGridPanel.spriteWidth) / 2, itemGridPanel.originY + n6 * (itemGridPanel.iconFrame.getHeight() + itemGridPanel.gap) + (itemGridPanel.iconFrame.getHeight() - ItemGridPanel.spriteHeight) / 2, ItemGridPanel.spriteWidth, ItemGridPanel.spriteHeight, itemGridPanel.items[i].iconIndex, b);
						}
						if (itemGridPanel.showCount && itemGridPanel.items[i].count > 0) {
							// Right-aligns the count in the frame. Each digit is one tenth of the
							// number sheet's width, so a count of 25 takes two tenths.
							GameUtil.drawNumber(gControl, itemGridPanel.numberSheet, itemGridPanel.items[i].count, itemGridPanel.originX + n7 * (itemGridPanel.iconFrame.getWidth() + itemGridPanel.gap) + itemGridPanel.iconFrame.getWidth() - itemGridPanel.numberSheet.getWidth() / 10 * Integer.toString(itemGridPanel.items[i].count).length(), itemGridPanel.originY + n6 * (itemGridPanel.iconFrame.getHeight() + itemGridPanel.gap) + itemGridPanel.iconFrame.getHeight() - 7, 10);
						}
					}
					// An empty entry leaves its cell blank and still takes it.
					++i;
				}
			}
		}
		if (itemGridPanel.visible2) {
			final Attribute[] array = itemGridPanel.items;
			// The cursor highlight sits one pixel inside the selected frame.
			ItemGridPanel.spinEffect.setPosition(itemGridPanel.originX + itemGridPanel.cursorCol * (itemGridPanel.iconFrame.getWidth() + itemGridPanel.gap) + 1, itemGridPanel.originY + itemGridPanel.cursorRow * (itemGridPanel.iconFrame.getHeight() + itemGridPanel.gap) + 1);
			ItemGridPanel.spinEffect.render(gControl);
		}
	}
	
	/**
	 * The height argument is ignored: 104 is always used and the frame is always drawn.
	 */
	public final void paintTooltip(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
		paintTooltipWithFrame(graphics, n, n2, n3, 104, true);
	}
	
	/**
	 * Draws the name and description of the item under the cursor. The text area starts 5 pixels
	 * right of n and one character width plus 5 below n2.
	 */
	public final void paintTooltipWithFrame(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final boolean b) {
		if (b) {
			Game.resources.drawSystemFrame(graphics, n - 10, n2 - 5, n3, n4);
		}
		if (this.items == null) {
			this.paintEmptyHint(graphics, true, n, n2);
			return;
		}
		if (!this.visible2) {
			this.paintEmptyHint(graphics, false, n, n2);
			return;
		}
		final int n5 = n2 + (GameUtil.charWidth + 5);
		final int n6 = n4 - GameUtil.charWidth - 10;
		final int n7 = n3;
		final int n8 = n5;
		final int n9 = n + 5;
		final Graphics gControl = graphics;
		final ItemGridPanel itemGridPanel = this;
		itemGridPanel.tipHeight = n6;
		// selectedIndex is recomputed only here, so handleKey confirms whatever was under the
		// cursor at the last tooltip paint. Example: 4 x 3 cells, page 1, row 2, column 1 gives 1
		// + 8 + 12 = 21.
		itemGridPanel.selectedIndex = itemGridPanel.cursorCol + itemGridPanel.cursorRow * itemGridPanel.cols + itemGridPanel.pageIndex * itemGridPanel.cols * itemGridPanel.rows;
		// The cursor can rest on an empty cell (past the last item, or a null entry), so a hint is
		// shown instead.
		if (itemGridPanel.selectedIndex >= itemGridPanel.items.length || itemGridPanel.items[itemGridPanel.selectedIndex] == null) {
			this.paintEmptyHint(gControl, false, n9, n8);
			return;
		}
		gControl.setColor(16514970);
		gControl.drawString(itemGridPanel.items[itemGridPanel.selectedIndex].name, n9 - 7, n8 - GameUtil.fontHeight, 0);
		int n10 = 0;
		switch (itemGridPanel.mode) {
			case 1: {
				switch (itemGridPanel.items[itemGridPanel.selectedIndex].type) {
					case 0: {
						n10 = GameUtil.drawTextLines(gControl, new String[] { itemGridPanel.items[itemGridPanel.selectedIndex].description, MainGameScreen.describeItemUse(itemGridPanel.owner, (Consumable) itemGridPanel.items[itemGridPanel.selectedIndex]) }, n9, n8, n7 - 20, itemGridPanel.tipHeight - 5, new int[] { 16777199, (MainGameScreen.lastUseOk ? 16777199 : 16711680) }, itemGridPanel.scrollOffset);
						break;
					}
				}
				break;
			}
			case 201: {
				final Trick item2;
				final String[] descriptionLines;
				if ((descriptionLines = (item2 = ItemManager.getTrick(itemGridPanel.items[itemGridPanel.selectedIndex].key)).getDescriptionLines()) != null) {
					n10 = GameUtil.drawTextLines(gControl, descriptionLines, n9, n8, n7 - 20, itemGridPanel.tipHeight - 10, item2.colors, itemGridPanel.scrollOffset);
					break;
				}
				n10 = GameUtil.drawWrappedText(gControl, item2.describe(), n9, n8, n7 - 20, itemGridPanel.tipHeight - 10, 16777199, itemGridPanel.scrollOffset);
				break;
			}
			default: {
				switch (itemGridPanel.items[itemGridPanel.selectedIndex].type) {
					case 0: {
						n10 = GameUtil.drawTextLines(gControl, new String[] { itemGridPanel.items[itemGridPanel.selectedIndex].description }, n9, n8, n7 - 20, itemGridPanel.tipHeight - 5, new int[] { 16777199, (MainGameScreen.lastUseOk ? 16777199 : 16711680) }, itemGridPanel.scrollOffset);
						break;
					}
					case 1: {
						final Equipment equipment;
						if ((equipment = (Equipment) itemGridPanel.items[itemGridPanel.selectedIndex]).descriptionLines != null) {
							n10 = GameUtil.drawTextLines(gControl, equipment.descriptionLines, n9, n8, n7 - 20, itemGridPanel.tipHeight - 20, equipment.iconIds, itemGridPanel.scrollOffset);
						}
						else {
							n10 = GameUtil.drawWrappedText(gControl, equipment.description, n9, n8, n7 - 20, itemGridPanel.tipHeight - 20, 16777199, itemGridPanel.scrollOffset);
						}
						if (equipment.minLevel > 0) {
							if (itemGridPanel.mode != 104) {
								if (itemGridPanel.owner != null) {
									if (itemGridPanel.owner.getLevel() < equipment.minLevel && itemGridPanel.owner.roleId == equipment.maxLevel) {
										gControl.setColor(16711680);
									}
									else {
										gControl.setColor(16777215);
									}
								}
								else {
									gControl.setColor(16711680);
								}
								gControl.drawString(new StringBuffer().append("\u9700\u7b49\u7ea7\uff1a").append(equipment.minLevel).toString(), n9 + n7 - 23, n8 - GameUtil.fontHeight, 24);
								if (equipment.maxLevel != 0 && itemGridPanel.owner != null && itemGridPanel.owner.roleId != equipment.maxLevel) {
									gControl.setColor(16711680);
									gControl.drawString(new StringBuffer().append(RoleNames.roleNames[equipment.maxLevel]).append("\u4e13\u5c5e").toString(), n9 - 7, n8 + n6, 36);
								}
							}
							else {
								gControl.setColor(16777199);
								gControl.drawString(new StringBuffer().append("\u7b49\u7ea7\uff1a").append(equipment.minLevel).toString(), n9 + n7 - 23, n8 - GameUtil.fontHeight, 24);
								gControl.drawString(new StringBuffer().append(RoleNames.roleNames[equipment.maxLevel]).append("\u4e13\u5c5e").toString(), n9 - 7, n8 + n6, 36);
							}
						}
						break;
					}
					default: {
						n10 = GameUtil.drawWrappedText(gControl, itemGridPanel.items[itemGridPanel.selectedIndex].description, n9, n8, n7 - 20, itemGridPanel.tipHeight - 15, 16777199, itemGridPanel.scrollOffset);
						break;
					}
				}
				final int value;
				if ((value = ((Consumable) itemGridPanel.items[itemGridPanel.selectedIndex]).value) > 0) {
					gControl.setColor(16773376);
					// Price from RewardMenu.calcReward. Mode 104 adds 15 percent with integer
					// division, so 200 becomes 230 and 10 becomes 11.
					int n11 = RewardMenu.calcReward(value, false, 0, 100);
					if (itemGridPanel.mode == 104) {
						n11 += n11 * 15 / 100;
					}
					final String string = Integer.toString(n11);
					gControl.drawString(string, n9 + n7 - 25, n8 + n6, 40);
					// The coin goes just left of the price text, measured with the current font.
					itemGridPanel.coinAnimation.setPosition(n9 + n7 - 30 - gControl.getFont().stringWidth(string) - itemGridPanel.coinAnimation.getWidth(), n8 + n6 - 12);
					itemGridPanel.coinAnimation.render(gControl);
					break;
				}
				break;
			}
		}
		// The description scrolls one step per paint. When it has scrolled past its drawn length,
		// it restarts tipHeight - 10 below the top, e.g. at -70 for a tipHeight of 80.
		if (n10 > 0) {
			if (++itemGridPanel.scrollOffset >= n10) {
				itemGridPanel.scrollOffset = -(itemGridPanel.tipHeight - 10);
				return;
			}
		}
	}
	
	/**
	 * b is true when no items are bound; false adds a phrase for an empty selected cell. Mode 201
	 * uses a different noun.
	 */
	private void paintEmptyHint(final Graphics graphics, final boolean b, final int n, final int n2) {
		graphics.setColor(12914704);
		graphics.setFont(GameUtil.font);
		final StringBuffer sb = new StringBuffer();
		sb.append("\u6ca1\u6709");
		if (!b) {
			sb.append("\u9009\u62e9\u7684");
		}
		switch (this.mode) {
			default: {
				sb.append("\u7269\u54c1");
				break;
			}
			case 201: {
				sb.append("\u6280\u80fd!");
				break;
			}
		}
		graphics.drawString(sb.toString(), n, n2, 20);
	}
	
	/**
	 * Returns the selected index on 17 or 19 when it is in range and holds an item, -2 on 18,
	 * and -1 otherwise. Always returns -1 while the panel is hidden.
	 */
	public final int handleKey(final int n) {
		if (!this.visible2) {
			return -1;
		}
		int n2 = -1;
		switch (n) {
			case 13: {
				// Every cursor move restarts the tooltip scroll.
				this.scrollOffset = 0;
				if (--this.cursorRow < 0) {
					if (this.pageIndex == this.pageCount - 1) {
						this.cursorRow = this.rows - 1;
					}
					else {
						this.cursorRow = 0;
					}
					// Moving up past the top row turns back one page, clamped at the first page.
					if (--this.pageIndex < 0) {
						this.pageIndex = 0;
					}
					break;
				}
				break;
			}
			case 14: {
				this.scrollOffset = 0;
				if (++this.cursorRow > this.rows - 1) {
					if (this.pageIndex == this.pageCount - 1) {
						this.cursorRow = this.rows - 1;
					}
					else {
						this.cursorRow = 0;
					}
					// Moving down past the last row turns forward one page, clamped at the last
					// page.
					if (++this.pageIndex > this.pageCount - 1) {
						this.pageIndex = this.pageCount - 1;
					}
					break;
				}
				break;
			}
			case 15: {
				this.scrollOffset = 0;
				// Moving left past column 0 wraps to the last column of the row above.
				if (--this.cursorCol < 0) {
					this.cursorCol = this.cols - 1;
					if (--this.cursorRow < 0) {
						if (this.pageIndex == 0) {
							this.cursorRow = 0;
						}
						else {
							this.cursorRow = this.rows - 1;
						}
						// Left from the first cell of the first page wraps to the last row of the
						// last page.
						if (--this.pageIndex < 0) {
							this.pageIndex = this.pageCount - 1;
							this.cursorRow = this.rows - 1;
						}
					}
					break;
				}
				break;
			}
			case 16: {
				this.scrollOffset = 0;
				if (++this.cursorCol > this.cols - 1) {
					if (++this.cursorRow > this.rows - 1) {
						if (this.pageIndex == this.pageCount - 1) {
							this.cursorRow = this.rows - 1;
						}
						else {
							this.cursorRow = 0;
						}
						// Right from the last cell of the last page wraps to page 0, row 0.
						if (++this.pageIndex > this.pageCount - 1) {
							this.pageIndex = 0;
							this.cursorRow = 0;
						}
					}
					this.cursorCol = 0;
					break;
				}
				break;
			}
			case 19:
			case 17: {
				// Uses selectedIndex from the last paintTooltipWithFrame call.
				if (this.items != null && this.selectedIndex < this.items.length && this.selectedIndex >= 0 && this.items[this.selectedIndex] != null) {
					n2 = this.selectedIndex;
					break;
				}
				break;
			}
			case 18: {
				n2 = -2;
				break;
			}
		}
		return n2;
	}
	
	/**
	 * Also resets mode to 0, so setMode must be called again before the next setItems.
	 */
	public final void clearItems() {
		Game.clearArray(this.items);
		this.items = null;
		if (this.imageCache != null) {
			this.imageCache.clear();
		}
		this.imageCache = null;
		this.mode = 0;
		this.godSprites = null;
	}
	
	public final int getSelectedIndex() {
		return this.selectedIndex;
	}
	
	public final int getCursorRow() {
		return this.cursorRow;
	}
	
	public final int getCursorCol() {
		return this.cursorCol;
	}
	
	public final int getPageIndex() {
		return this.pageIndex;
	}
	
	/**
	 * No range check. selectedIndex follows only at the next tooltip paint.
	 */
	public final void setCursor(final int cursorRow, final int cursorCol, final int pageIndex) {
		this.cursorCol = cursorCol;
		this.cursorRow = cursorRow;
		this.pageIndex = pageIndex;
	}
	
	public final void setVisible(final boolean visible2) {
		this.visible2 = visible2;
	}
	
	public final void setShowCount(final boolean showCount) {
		this.showCount = showCount;
	}
	
	public final Attribute getSelectedItem() {
		if (this.items != null && this.selectedIndex < this.items.length) {
			return this.items[this.selectedIndex];
		}
		return null;
	}
	
	public final void setOwner(final Role owner) {
		this.owner = owner;
	}
	
	public final void setMode(final int mode) {
		this.mode = mode;
	}
	
	/**
	 * Frame of the shared spin effect, the same for every panel.
	 */
	public static int getSpinFrame() {
		return ItemGridPanel.spinEffect.getHeight2();
	}
	
	public final int getIconHeight() {
		return this.iconFrame.getHeight();
	}
	
	public final int getItemCount() {
		if (this.items == null) {
			return 0;
		}
		return this.items.length;
	}
	
	static {
		ItemGridPanel.spinEffect = null;
		// Icon cell size, used both for godThing frames and for cutting icons from the sheets.
		ItemGridPanel.spriteWidth = 15;
		ItemGridPanel.spriteHeight = 15;
	}
}

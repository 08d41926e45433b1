/*
 * Shows items in a paged grid of icon frames, with a spinning cursor, a scroll bar and a tooltip
 * for the cell under the cursor. setBounds fixes columns, rows and origin, setMode picks how items
 * are shown, and setItems then loads icons into a per-type cache, builds flashing sprites for
 * status-6 equipment and counts pages. paintItems draws the grid and advances the flashes, while
 * paintTooltipWithFrame computes the selected index from the cursor and draws that item's text.
 * handleKey moves the cursor on keys 13 to 16 and, on a confirm key, returns the index stored by
 * the last tooltip paint, so the tooltip must be painted after a move for the choice to match.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ItemGridPanel extends Region {
	private Image iconFrame = null;
	private javax.microedition.lcdui.Image numberSheet;
	/**
	 * Two-frame coin drawn just left of the price in the tooltip.
	 */
	private AnimatedSprite coinAnimation;
	private ScrollBar scrollBar;
	/**
	 * One cursor effect for all panels, loaded and started by the first constructor; each panel
	 * moves and renders this same instance.
	 */
	private static AnimatedSprite spinEffect;
	/**
	 * Size of the box each icon or flash sprite is drawn in, shared by all panels.
	 */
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
	/**
	 * Text area height from the last tooltip paint; it also sets where text scrolling restarts.
	 */
	private int tipHeight;
	/**
	 * Tooltip text scroll position; it advances once per tooltip paint and goes back to 0 on any
	 * cursor move or new list.
	 */
	private int scrollOffset;
	private int pageCount;
	private int pageIndex;
	/**
	 * Item index under the cursor, computed only when the tooltip is painted.
	 */
	private int selectedIndex;
	private int gap;
	private Attribute[] items;
	private boolean showCount;
	private boolean focused;
	private Role owner;
	private Sprite[] godSprites;
	/**
	 * Flash period per item in paintItems calls, 0 where the item has no sprite.
	 */
	private int[] spriteDelays;
	/**
	 * True while that item's sprite is playing its flash.
	 */
	private boolean[] spriteActive;
	/**
	 * Icon sheets keyed by the item type as a string, or by "201" in mode 201.
	 */
	private java.util.Hashtable imageCache;
	private boolean animating;
	/**
	 * Counts paintItems calls while animating; setItems does not reset it.
	 */
	private int frameCounter;
	/**
	 * When not -1, replaces the default draw style 1; type-1 items outside mode 201 still use
	 * style 2.
	 */
	private byte overlayType;
	/**
	 * 201 shows skills, 1 adds use text for type-0 items, 103 and 104 hide counts, and 104 also
	 * raises prices and skips owner checks in the tooltip. It must be set before setItems, and
	 * clearItems resets it to 0.
	 */
	private int mode;
	
	public ItemGridPanel() {
		this.numberSheet = null;
		this.coinAnimation = null;
		this.scrollBar = null;
		this.selectedIndex = 0;
		this.items = null;
		this.showCount = true;
		this.focused = true;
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
		// Only the first panel builds the shared cursor effect; later panels reuse it.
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
		return new ItemGridPanel();
	}
	
	/**
	 * Must run before setItems and any painting, since pages, cell positions and the scroll bar
	 * all use the columns, rows and origin set here.
	 */
	public final void setBounds(final int x, final int y, final int width, final int height) {
		super.setBounds(x, y, width, height);
		this.gridHeight = this.height;
		this.gridWidth = (this.width - 13);
		this.cols = this.gridWidth / (this.iconFrame.getWidth() + this.gap);
		this.rows = this.gridHeight / (this.iconFrame.getHeight() + this.gap);
		// A leftover under 5 pixels drops a column (or row). Example with a 24-pixel frame, gap 1
		// and width 113: gridWidth 100 gives 4 cells with remainder 0, so 3 columns remain.
		if (this.gridWidth % (this.iconFrame.getWidth() + this.gap) < 5) {
			--this.cols;
		}
		if (this.gridHeight % (this.iconFrame.getHeight() + this.gap) < 5) {
			--this.rows;
		}
		this.originY = this.y + (this.gridHeight - this.rows * (this.iconFrame.getHeight() + this.gap)) / 2;
		// Subtraction binds before the shift, so half the leftover width is added, then 10. With
		// the example above: (100 - 75) >> 1 = 12, so originX is x + 22.
		this.originX = this.x + (this.gridWidth - this.cols * (this.iconFrame.getWidth() + this.gap) >> 1) + 10;
	}
	
	/**
	 * Binds a list and resets cursor, page, scroll, flash sprites and the icon cache. An empty
	 * array gives pageCount 0, so the scroll bar is not touched.
	 */
	public final void setItems(final Attribute[] items) {
		// A null list only drops the items and prints a console message; cursor, cache and page
		// count keep their old values.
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
		this.focused = true;
		this.showCount = true;
		this.imageCache = new java.util.Hashtable();
		this.godSprites = null;
		// Outside mode 201 the icon sheet depends on item type; in mode 201 every item uses the
		// one skill sheet.
		if (this.mode != 201) {
			for (int i = 0; i < items.length; ++i) {
				Object icon;
				// The cache is keyed by type, so only the first item of each type goes through
				// this switch; equipment items keep going through it until one of status 6 has
				// built the sprites. Empty (null) entries are skipped.
				if (items[i] != null && ((icon = this.imageCache.get(Integer.toString(items[i].type))) == null || items[i].type == 1 && this.godSprites == null)) {
					Image img = null;
					// Types other than 0 to 3 leave img null, and Hashtable.put throws
					// NullPointerException on a null value, so items here need type 0 to 3; type-1
					// items must also be Equipment for the cast below.
					switch (items[i].type) {
					case 0:
						img = GameUtil.loadImage("/res/ui/medicineIcon.png");
						break;
					case 1:
						img = GameUtil.loadImage("/res/ui/equipmentIcon.png");
						// Any type-1 item hides counts for the whole list.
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
								// The period is counted in paintItems calls; differing periods
								// stagger the flashes.
								this.spriteDelays[j] = GameUtil.randomInRange(100, 200);
							}
							// Turns on frameCounter counting; it stays on until the next setItems.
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
		// Pages are items.length divided by cells per page, rounded up. With 3 by 4 cells, 20
		// items give 1 + 1 = 2 pages, while 24 give 3 and then, since 24 % 12 is 0, 2. If cols or
		// rows is 0, pageCount keeps its last value.
		if (this.cols * this.rows != 0) {
			this.pageCount = items.length / (this.cols * this.rows) + 1;
			if (items.length % (this.cols * this.rows) == 0) {
				--this.pageCount;
			}
		}
		if (this.pageCount != 0) {
			if (this.scrollBar == null) {
				this.scrollBar = new ScrollBar();
			}
			// The bar sits at the panel's right edge, starts 5 pixels below the first row and is 5
			// shorter than the row stack.
			final int barHeight = this.rows * this.iconFrame.getHeight();
			final int x = this.x + this.width;
			final int y = this.originY + 5;
			this.scrollBar.setLayout(x, y, barHeight - 5);
			this.scrollBar.setPageCount(this.pageCount);
			this.scrollBar.setThumbOffset(this.pageIndex);
			if (this.pageIndex < this.pageCount - 1) {
				this.scrollBar.hasMore = true;
			}
			else {
				this.scrollBar.hasMore = false;
			}
		}
		this.pageIndex = 0;
		this.selectedIndex = 0;
		// Modes 103 and 104 hide counts whatever the item types.
		if (this.mode == 103 || this.mode == 104) {
			this.showCount = false;
		}
	}
	
	/**
	 * Flash timing is measured in calls to this method, and the cursor is drawn last so it lies
	 * over the icons.
	 */
	public final void paintItems(final Graphics g) {
		if (this.animating) {
			++this.frameCounter;
		}
		if (this.godSprites != null) {
			for (int j = 0; j < this.spriteDelays.length; ++j) {
				// A sprite starts its flash each time frameCounter reaches a multiple of its
				// delay; entries without a sprite have no delay.
				if (this.spriteDelays[j] != 0 && this.frameCounter % this.spriteDelays[j] == 0) {
					this.spriteActive[j] = true;
				}
			}
			// An active sprite moves one frame on every even frameCounter and, once on its last
			// frame, returns to frame 0 and stops. Example with period 150: at count 150 it starts
			// and goes to frame 1, at 152 to frame 2, and at 153 it resets.
			for (int k = 0; k < this.godSprites.length; ++k) {
				if (this.spriteActive[k]) {
					if (this.godSprites[k].getFrame() < this.godSprites[k].getFrameSequenceLength() - 1) {
						if (this.frameCounter % 2 == 0) {
							this.godSprites[k].nextFrame();
						}
					}
					else {
						this.godSprites[k].setFrame(0);
						this.spriteActive[k] = false;
					}
				}
			}
		}
		// The bar shows only with two or more pages, and its thumb follows pageIndex only when
		// there is more than one row.
		if (this.pageCount - 1 > 0 && this.scrollBar != null) {
			if (this.rows > 1) {
				this.scrollBar.setThumbOffset(this.pageIndex);
			}
			this.scrollBar.paint(g);
		}
		// Every cell gets a frame, whether it holds an item or not.
		for (int col = this.cols - 1; col >= 0; --col) {
			for (int row = this.rows - 1; row >= 0; --row) {
				g.drawImage(this.iconFrame, this.originX + (this.iconFrame.getWidth() + this.gap) * col, this.originY + (this.iconFrame.getHeight() + this.gap) * row, Graphics.LEFT | Graphics.TOP);
			}
		}
		if (this.items != null) {
			int i = 0;
			// First item of the shown page; with 3 columns by 4 rows, page 1 starts at item 12.
			if (this.pageIndex != 0) {
				i = this.pageIndex * this.cols * this.rows;
			}
			for (int row = 0; row < this.rows; ++row) {
				// Items fill the page row by row, stopping at the end of the list.
				for (int col = 0; col < this.cols && i < this.items.length; ++col) {
					if (this.items[i] != null) {
						// Draw style passed to GameUtil.drawImageAligned.
						byte style = 1;
						if (this.overlayType != -1) {
							style = this.overlayType;
						}
						Image img = null;
						switch (this.mode) {
							default: {
								img = (Image) this.imageCache.get(Integer.toString(this.items[i].type));
								switch (this.items[i].type) {
									case 1:
										style = 2;
										break;
								}
								break;
							}
							case 201: {
								img = (Image) this.imageCache.get(Integer.toString(201));
								break;
							}
						}
						// setItems builds a sprite for every status-6 equipment item once any is
						// found, so godSprites[i] exists for each item taking this branch.
						if (this.mode != 201 && this.items[i].type == 1 && ((Equipment) this.items[i]).status == 6) {
							// Sprite and icon are centred in the frame, (frame size - 15) / 2 in
							// from the cell's corner.
							this.godSprites[i].setPosition(this.originX + col * (this.iconFrame.getWidth() + this.gap) + (this.iconFrame.getWidth() - ItemGridPanel.spriteWidth) / 2, this.originY + row * (this.iconFrame.getHeight() + this.gap) + (this.iconFrame.getHeight() - ItemGridPanel.spriteHeight) / 2);
							this.godSprites[i].paint(g);
						}
						else {
							GameUtil.drawImageAligned(g, img, this.originX + col * (this.iconFrame.getWidth() + this.gap) + (this.iconFrame.getWidth() - ItemGridPanel.spriteWidth) / 2, this.originY + row * (this.iconFrame.getHeight() + this.gap) + (this.iconFrame.getHeight() - ItemGridPanel.spriteHeight) / 2, ItemGridPanel.spriteWidth, ItemGridPanel.spriteHeight, this.items[i].iconIndex, style);
						}
						// The count ends at the frame's right edge, each digit taking a tenth of
						// numberSheet's width, so a count of 25 starts two digit widths left of
						// that edge, 7 pixels above the frame's bottom.
						if (this.showCount && this.items[i].count > 0) {
							GameUtil.drawNumber(g, this.numberSheet, this.items[i].count, this.originX + col * (this.iconFrame.getWidth() + this.gap) + this.iconFrame.getWidth() - this.numberSheet.getWidth() / 10 * Integer.toString(this.items[i].count).length(), this.originY + row * (this.iconFrame.getHeight() + this.gap) + this.iconFrame.getHeight() - 7, 10);
						}
					}
					// An empty entry leaves its cell blank and still takes it.
					++i;
				}
			}
		}
		if (this.focused) {
			// The cursor sits 1 pixel inside the frame of the cursor cell on the shown page.
			ItemGridPanel.spinEffect.setPosition(this.originX + this.cursorCol * (this.iconFrame.getWidth() + this.gap) + 1, this.originY + this.cursorRow * (this.iconFrame.getHeight() + this.gap) + 1);
			ItemGridPanel.spinEffect.render(g);
		}
	}
	
	/**
	 * Ignores the given height and always draws the frame, 104 pixels high.
	 */
	public final void paintTooltip(final Graphics g, final int x, final int y, final int width, final int height) {
		paintTooltipWithFrame(g, x, y, width, 104, true);
	}
	
	/**
	 * Draws the name and description of the item under the cursor. The text area starts 5 pixels
	 * right of x and one character width plus 5 below y.
	 */
	public final void paintTooltipWithFrame(final Graphics g, final int x, final int y, final int width, final int height, final boolean drawFrame) {
		if (drawFrame) {
			Game.frameDrawer.drawSystemFrame(g, x - 10, y - 5, width, height);
		}
		// With no list, or with the panel unfocused, a hint is drawn at x, y instead of item text.
		if (this.items == null) {
			this.paintEmptyHint(g, true, x, y);
			return;
		}
		if (!this.focused) {
			this.paintEmptyHint(g, false, x, y);
			return;
		}
		final int textY = y + (GameUtil.charWidth + 5);
		final int textHeight = height - GameUtil.charWidth - 10;
		final int textX = x + 5;
		// Kept for the scroll restart point below.
		this.tipHeight = textHeight;
		// The only place selectedIndex is computed, so handleKey and getSelectedItem see the
		// cursor as of the last tooltip paint. Example: column 1, row 2 on page 1 with 3 by 4
		// cells gives 1 + 6 + 12 = 19.
		this.selectedIndex = this.cursorCol + this.cursorRow * this.cols + this.pageIndex * this.cols * this.rows;
		// The cursor can rest on an empty cell (past the last item, or a null entry), so a hint is
		// shown instead.
		if (this.selectedIndex >= this.items.length || this.items[this.selectedIndex] == null) {
			this.paintEmptyHint(g, false, textX, textY);
			return;
		}
		g.setColor(16514970);
		g.drawString(this.items[this.selectedIndex].name, textX - 7, textY - GameUtil.fontHeight, 0);
		int textLength = 0;
		// Mode 1 draws a body only for type-0 items, mode 201 looks the skill up by key, and other
		// modes choose by item type.
		switch (this.mode) {
			case 1: {
				switch (this.items[this.selectedIndex].type) {
					case 0: {
						// The second line, the use text, switches to 16711680 when
						// MainGameScreen.lastUseOk is false.
						textLength = GameUtil.drawTextLines(g, new String[] { this.items[this.selectedIndex].description, MainGameScreen.describeItemUse(this.owner, (Consumable) this.items[this.selectedIndex]) }, textX, textY, width - 20, this.tipHeight - 5, new int[] { 16777199, (MainGameScreen.lastUseOk ? 16777199 : 16711680) }, this.scrollOffset);
						break;
					}
				}
				break;
			}
			case 201: {
				// The trick is dereferenced directly, so ItemManager.getTrick must find one for
				// the key.
				final Trick trick = ItemManager.getTrick(this.items[this.selectedIndex].key);
				final String[] descriptionLines = trick.getDescriptionLines();
				if (descriptionLines != null) {
					textLength = GameUtil.drawTextLines(g, descriptionLines, textX, textY, width - 20, this.tipHeight - 10, trick.colors, this.scrollOffset);
					break;
				}
				textLength = GameUtil.drawWrappedText(g, trick.describe(), textX, textY, width - 20, this.tipHeight - 10, 16777199, this.scrollOffset);
				break;
			}
			default: {
				switch (this.items[this.selectedIndex].type) {
					case 0: {
						textLength = GameUtil.drawTextLines(g, new String[] { this.items[this.selectedIndex].description }, textX, textY, width - 20, this.tipHeight - 5, new int[] { 16777199, (MainGameScreen.lastUseOk ? 16777199 : 16711680) }, this.scrollOffset);
						break;
					}
					case 1: {
						final Equipment equipment = (Equipment) this.items[this.selectedIndex];
						if (equipment.descriptionLines != null) {
							textLength = GameUtil.drawTextLines(g, equipment.descriptionLines, textX, textY, width - 20, this.tipHeight - 20, equipment.iconIds, this.scrollOffset);
						}
						else {
							textLength = GameUtil.drawWrappedText(g, equipment.description, textX, textY, width - 20, this.tipHeight - 20, 16777199, this.scrollOffset);
						}
						// Requirements show only for a positive minLevel.
						if (equipment.minLevel > 0) {
							// Outside mode 104 the level turns 16711680 when the owner has the
							// required role but too low a level, or when there is no owner, and
							// 16777215 otherwise; a role note is added only when a known owner has
							// another role.
							if (this.mode != 104) {
								if (this.owner != null) {
									if (this.owner.getLevel() < equipment.minLevel && this.owner.roleId == equipment.requiredRole) {
										g.setColor(16711680);
									}
									else {
										g.setColor(16777215);
									}
								}
								else {
									g.setColor(16711680);
								}
								g.drawString(new StringBuffer().append("\u9700\u7b49\u7ea7\uff1a").append(equipment.minLevel).toString(), textX + width - 23, textY - GameUtil.fontHeight, Graphics.RIGHT | Graphics.TOP);
								if (equipment.requiredRole != 0 && this.owner != null && this.owner.roleId != equipment.requiredRole) {
									g.setColor(16711680);
									g.drawString(new StringBuffer().append(TalkScreen.roleNames[equipment.requiredRole]).append("\u4e13\u5c5e").toString(), textX - 7, textY + textHeight, Graphics.LEFT | Graphics.BOTTOM);
								}
							}
							else {
								// Mode 104 shows level and role note in a fixed color with no
								// owner check, reading roleNames[requiredRole] even when
								// requiredRole is 0.
								g.setColor(16777199);
								g.drawString(new StringBuffer().append("\u7b49\u7ea7\uff1a").append(equipment.minLevel).toString(), textX + width - 23, textY - GameUtil.fontHeight, Graphics.RIGHT | Graphics.TOP);
								g.drawString(new StringBuffer().append(TalkScreen.roleNames[equipment.requiredRole]).append("\u4e13\u5c5e").toString(), textX - 7, textY + textHeight, Graphics.LEFT | Graphics.BOTTOM);
							}
						}
						break;
					}
					default: {
						textLength = GameUtil.drawWrappedText(g, this.items[this.selectedIndex].description, textX, textY, width - 20, this.tipHeight - 15, 16777199, this.scrollOffset);
						break;
					}
				}
				// Every item reaching this line is cast to Consumable, so default-mode items must
				// be Consumable, including those cast to Equipment above.
				final int value = ((Consumable) this.items[this.selectedIndex]).value;
				if (value > 0) {
					g.setColor(16773376);
					// Price from RewardMenu.calcPrice. Mode 104 adds 15 percent with integer
					// division, so 200 becomes 230 and 10 becomes 11.
					int price = RewardMenu.calcPrice(value, false, 0, 100);
					if (this.mode == 104) {
						price += price * 15 / 100;
					}
					final String priceText = Integer.toString(price);
					g.drawString(priceText, textX + width - 25, textY + textHeight, Graphics.RIGHT | Graphics.BOTTOM);
					// The coin's right edge is 5 pixels left of the price text, which ends at
					// textX + width - 25, and its top is 12 above the text bottom.
					this.coinAnimation.setPosition(textX + width - 30 - g.getFont().stringWidth(priceText) - this.coinAnimation.getWidth(), textY + textHeight - 12);
					this.coinAnimation.render(g);
					break;
				}
				break;
			}
		}
		// A positive length from the draw call makes the text scroll one step per paint; after the
		// last step it restarts at -(tipHeight - 10), so a tipHeight of 70 restarts at -60.
		if (textLength > 0) {
			if (++this.scrollOffset >= textLength) {
				this.scrollOffset = -(this.tipHeight - 10);
				return;
			}
		}
	}
	
	/**
	 * noItems is true when no items are bound; false adds a phrase for an empty selected cell. Mode 201
	 * uses a different noun.
	 */
	private void paintEmptyHint(final Graphics g, final boolean noItems, final int x, final int y) {
		g.setColor(12914704);
		g.setFont(GameUtil.font);
		final StringBuffer sb = new StringBuffer();
		sb.append("\u6ca1\u6709");
		if (!noItems) {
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
		g.drawString(sb.toString(), x, y, Graphics.LEFT | Graphics.TOP);
	}
	
	/**
	 * Returns the selected index on 17 or 19 when it is in range and holds an item, -2 on 18,
	 * and -1 otherwise. Always returns -1 while the panel is unfocused.
	 */
	public final int handleKey(final int key) {
		if (!this.focused) {
			return -1;
		}
		int result = -1;
		// Keys 13 to 16 only move cursor and page, reset the text scroll and return -1; the cursor
		// can land on empty cells.
		switch (key) {
			case 13: {
				this.scrollOffset = 0;
				// Up past the top row: on the last page the cursor goes to the bottom row,
				// elsewhere to row 0, and the page steps back unless already first. With a single
				// page this wraps to the bottom row.
				if (--this.cursorRow < 0) {
					if (this.pageIndex == this.pageCount - 1) {
						this.cursorRow = this.rows - 1;
					}
					else {
						this.cursorRow = 0;
					}
					if (--this.pageIndex < 0) {
						this.pageIndex = 0;
					}
					break;
				}
				break;
			}
			case 14: {
				this.scrollOffset = 0;
				// Down past the bottom row: on the last page it stays on the bottom row; elsewhere
				// it goes to row 0 of the next page.
				if (++this.cursorRow > this.rows - 1) {
					if (this.pageIndex == this.pageCount - 1) {
						this.cursorRow = this.rows - 1;
					}
					else {
						this.cursorRow = 0;
					}
					if (++this.pageIndex > this.pageCount - 1) {
						this.pageIndex = this.pageCount - 1;
					}
					break;
				}
				break;
			}
			case 15: {
				this.scrollOffset = 0;
				// Left past column 0 goes to the last column of the row above; from the top row of
				// page 0 it wraps to the bottom-right of the last page, and from any other page to
				// the bottom row of the previous page.
				if (--this.cursorCol < 0) {
					this.cursorCol = this.cols - 1;
					if (--this.cursorRow < 0) {
						if (this.pageIndex == 0) {
							this.cursorRow = 0;
						}
						else {
							this.cursorRow = this.rows - 1;
						}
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
				// Right past the last column goes to column 0 of the next row; past the bottom row
				// it goes to row 0 of the next page, or from the last page wraps to page 0, row 0.
				if (++this.cursorCol > this.cols - 1) {
					if (++this.cursorRow > this.rows - 1) {
						if (this.pageIndex == this.pageCount - 1) {
							this.cursorRow = this.rows - 1;
						}
						else {
							this.cursorRow = 0;
						}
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
				// selectedIndex comes from the last tooltip paint, not the current cursor.
				if (this.items != null && this.selectedIndex < this.items.length && this.selectedIndex >= 0 && this.items[this.selectedIndex] != null) {
					result = this.selectedIndex;
					break;
				}
				break;
			}
			case 18: {
				result = -2;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Also resets mode to 0, so setMode is needed again before the next setItems; page count and
	 * flash timing are left as they were.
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
	 * No range checks; selectedIndex follows on the next tooltip paint.
	 */
	public final void setCursor(final int cursorRow, final int cursorCol, final int pageIndex) {
		this.cursorCol = cursorCol;
		this.cursorRow = cursorRow;
		this.pageIndex = pageIndex;
	}
	
	/**
	 * While unfocused no cursor is drawn, the tooltip shows a hint and handleKey returns -1.
	 */
	public final void setVisible(final boolean focused) {
		this.focused = focused;
	}
	
	/**
	 * setItems overwrites this flag, so call it afterwards.
	 */
	public final void setShowCount(final boolean showCount) {
		this.showCount = showCount;
	}
	
	/**
	 * Returns null for an empty entry, using the index from the last tooltip paint.
	 */
	public final Attribute getSelectedItem() {
		if (this.items != null && this.selectedIndex < this.items.length) {
			return this.items[this.selectedIndex];
		}
		return null;
	}
	
	/**
	 * The owner's level and role set the requirement colors in the tooltip; no owner counts as not
	 * meeting the level.
	 */
	public final void setOwner(final Role owner) {
		this.owner = owner;
	}
	
	public final void setMode(final int mode) {
		this.mode = mode;
	}
	
	/**
	 * Y of the shared spin cursor, the same for every panel.
	 */
	public static int getCursorY() {
		return ItemGridPanel.spinEffect.getY();
	}
	
	public final int getIconHeight() {
		return this.iconFrame.getHeight();
	}
	
	/**
	 * Counts array slots, empty entries included.
	 */
	public final int getItemCount() {
		if (this.items == null) {
			return 0;
		}
		return this.items.length;
	}
	
	static {
		ItemGridPanel.spinEffect = null;
		// Icons are drawn in, and flash sprite frames are cut to, this 15 by 15 size.
		ItemGridPanel.spriteWidth = 15;
		ItemGridPanel.spriteHeight = 15;
	}
}

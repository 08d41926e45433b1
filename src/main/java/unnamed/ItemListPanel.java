package unnamed;

import com.GameMain;
import javax.microedition.lcdui.Graphics;

/**
 * 竖排列表面板：技能（模式201）、任务（模式6）或文字行（setRowData，每行{名称,说明}）。
 * state 是光标所在行，visible 表示获得焦点（显示光标），enabled 表示接收按键。
 */
public final class ItemListPanel extends Region implements PurchaseListener {
	/**
	 * Holds the map screen whose presence lets a confirm on a flagged row open the purchase
	 * screen; the no-argument constructor leaves it null.
	 */
	private MapScreen game;
	private Attribute[] items;
	private String[][] rows;
	private int mode;
	private int[] itemFlags;
	private int scrollOffset;

	public ItemListPanel() {
	}

	public ItemListPanel(MapScreen game) {
		this.game = game;
	}

	public final void setItems(Attribute[] items, int mode, Object unused1, Object unused2) {
		this.items = items;
		this.rows = null;
		this.mode = mode;
		state = 0;
		scrollOffset = 0;
	}

	public final void setRowData(String[][] rows, int mode) {
		this.rows = rows;
		this.items = null;
		this.mode = mode;
		state = 0;
		scrollOffset = 0;
	}

	/** 每行对应的 note.txt 编号（超值服务），确认时打开该编号的短信购买界面。 */
	public final void setItemFlags(int[] itemFlags) {
		this.itemFlags = itemFlags;
	}

	public final void enable(boolean enabled) {
		this.enabled = enabled;
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
	}

	public final boolean isVisible() {
		return visible;
	}

	public final int getItemCount() {
		return items != null ? items.length : rows != null ? rows.length : 0;
	}

	public final Attribute getSelectedItem() {
		return items != null && state < items.length ? items[state] : null;
	}

	public final int getScrollOffset() {
		return scrollOffset;
	}

	/** 恢复 getState()/getScrollOffset() 保存的位置。 */
	public final void select(int index, int scroll) {
		state = index < getItemCount() ? index : 0;
		// scroll is capped at the restored index so the cursor row never sits above the visible
		// window.
		scrollOffset = scroll <= state ? scroll : state;
	}

	private int rowHeight() {
		return GameUtil.fontHeight + 4;
	}

	private int visibleRows() {
		int n = height / rowHeight();
		// At least one row is shown even when the panel is shorter than a row.
		return n > 0 ? n : 1;
	}

	/** 光标行的 y 坐标。 */
	public final int getCursorY() {
		return y + (state - scrollOffset) * rowHeight();
	}

	/** 上下移动光标；17/19 返回所选行，18 返回 -2，其他返回 -1。 */
	public final int handleKey(int key) {
		int count = getItemCount();
		// A disabled or empty panel moves nothing; only the back key (18) still reports -2.
		if (!enabled || count == 0) {
			return key == 18 ? -2 : -1;
		}
		switch (key) {
			case 13:
				// Adding count - 1 before the modulo keeps the index non-negative, so Up on the
				// first row wraps to the last; e.g. count 5, state 0 gives 4.
				state = (state + count - 1) % count;
				break;
			case 14:
				state = (state + 1) % count;
				break;
			case 17:
			case 19:
				// The purchase screen opens only when this row has a flag and a game was given;
				// the row index is returned either way.
				if (itemFlags != null && game != null && state < itemFlags.length) {
					GameMain.pushScreen(this, itemFlags[state], Game.clickCounts[itemFlags[state]]);
				}
				return state;
			case 18:
				return -2;
			default:
				return -1;
		}
		// After a move the window scrolls just enough to keep the cursor inside visibleRows rows.
		if (state < scrollOffset) {
			scrollOffset = state;
		} else if (state >= scrollOffset + visibleRows()) {
			scrollOffset = state - visibleRows() + 1;
		}
		return -1;
	}

	public final void paint(Graphics g) {
		int count = getItemCount();
		int h = rowHeight();
		for (int i = scrollOffset; i < count && i < scrollOffset + visibleRows(); i++) {
			int rowY = y + (i - scrollOffset) * h;
			if (i == state && visible) {
				g.setColor(GameUtil.colorOrange);
				g.drawRect(x, rowY, width - 12, h - 1);
				g.setColor(GameUtil.colorLight);
			} else {
				g.setColor(0xFFFFFF);
			}
			g.drawString(items != null ? items[i].name : rows[i][0], x + 4, rowY + 2, Graphics.LEFT | Graphics.TOP);
		}
	}

	/** 所选行的说明：技能画 Trick 的说明行与颜色，任务画进度，文字行画第二列。 */
	public final void paintDescription(Graphics g, int x, int y, int w, int h) {
		// Also covers an empty list, where state 0 equals a count of 0.
		if (state >= getItemCount()) {
			return;
		}
		if (mode == 201 && items[state] instanceof Trick) {
			Trick trick = (Trick) items[state];
			String[] lines = trick.getDescriptionLines();
			GameUtil.drawTextLines(g, lines, x, y, w, h, trick.colors, 0);
		} else {
			String text = items != null ? items[state].description : rows[state][1];
			if (text != null) {
				GameUtil.drawTextLines(g, new String[] { text }, x, y, w, h, new int[] { 0xFFFFEF }, 0);
			}
		}
	}

	/** 短信购买界面自行完成购买与返回。 */
	public final void onKey(int keyCode) {
	}

	public final void onEnd() {
	}
}

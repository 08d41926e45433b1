/*
 * A save/load slot panel: open fetches the slot labels from ShopPanel, paint draws them as framed
 * rows with the selected one highlighted, and handleKey moves the selection or saves or loads the
 * chosen slot. The labels array sa is shared by every method, so open must run before paint,
 * handleKey or onKey.
 */
package unnamed;

import com.GameMain;
import javax.microedition.lcdui.Graphics;

//选关存档界面
public final class SaveSlotPage implements PurchaseListener {
	private String[] sa;
	private int sel;
	private int mode;   // 0:text_save  1:text_load
	private int panelX; //菜单坐标
	private int panelY;
	private int rowPadding = 20;
	private Game gameState;
	private boolean fromMenu;
	private DialogCallback battleCallback;
	public SaveSlotPage(Game gameState, DialogCallback battleCallback) {
		this.gameState = gameState;
		this.battleCallback = battleCallback;
	}
	public SaveSlotPage() {
		fromMenu = true;
	}

	//打开菜单 参数 界面模式 0:存档  1:读档
	public void open(int mode) {
		this.mode = mode;
		panelX = 32;
		panelY = 56;
		sa = ShopPanel.loadArchiveNames();
	}
	
	public void paint(Graphics g) {
		//背景绘制
		Game.frameDrawer.drawWindowFrame(g, panelX, panelY, 156+10, (200+2));
		g.setFont(GameUtil.font);
		int rowX=panelX+10;
		int rowY = panelY+20+10;
		int rowHeight = GameUtil.fontHeight+rowPadding;
		for (int i = 0; i < sa.length; i++) {
			// Rows are spaced rowPadding-10+rowHeight apart, e.g. fontHeight 12 gives rowHeight = 32
			// and a step of 42.
			Game.frameDrawer.drawFrameWithImage(g, rowX,rowY+i*(rowPadding-10+rowHeight),156+20-rowPadding-10,rowHeight,0,null);
			if(i==sel) g.setColor(0xf1de63);
			else g.setColor(0xffffff);
			
			int textWidth=GameUtil.font.stringWidth(sa[i]);
			// Centres the label within a 156-pixel span, then shifts it 10 left to offset rowX.
			int textOffset=(156-textWidth)/2;
			g.drawString(sa[i],rowX+textOffset-10,rowY+10+i*(rowPadding-10+rowHeight),0);

		}
	}
	
	//处理按键
	public int handleKey(int key) {
		switch (key) {
		case 13: // 上
			// Up wraps: from 0, sel becomes 3, then (3+2)%3 = 2.
			if(sel==0) sel =3;
			sel = (sel+3-1)%3;
			break;
		case 14: // 下
			sel = (sel+1)%3;
			break;
		case 17:
		case 19:
			if (this.mode==0) {//存档模式
				if(!(Game.unlockAll || Game.debugMode)) {
					if (sa[sel].equals("尚未开启")) {
						// A locked slot opens a prompt screen with this page as listener, and
						// nothing is saved.
						GameMain.pushScreen(this, 4, Game.clickCounts[4]);//提示对话
						break;
					}
				}
				// A slot that could not be stored keeps its label and says so.
				if (!gameState.saveGameSlot(sel)) {
					if(battleCallback != null) battleCallback.onMessage(new String[] {"保存失败"}, (byte) 1);
					break;
				}
				// The slot label becomes the save time and the whole label list is persisted.
				sa[sel]=GameUtil.currentTimeText();
				ShopPanel.saveArchiveNames(sa);
				if(battleCallback != null) battleCallback.onMessage(new String[] {"保存成功"}, (byte) 1);
			} else {
				// Only a slot holding a save sets the load flags.
				if (!sa[sel].equals("没有存档")) { 
					Game.loadRequested = true;   //读档
					Game.saveSlot=sel;
					if (fromMenu) { //从主页面手动选档
						GameMain.subMode = 1;	//跳到关卡读取界面
						GameMain.setMode(2); //读档后直接显示界面
						MenuScreen.state=1; //切状态方式
					} else { //从该页面中读档	
						// From inside a game, the load happens by returning to the menu with those
						// flags set.
						gameState.resetToMenu();
					}
				}
			}
			break;
		case 18:
			return 1;		
		}
		return -1;
	}
	
	//刷新存档位开启状态
	public void onKey(int key) {
		// Slots 1 and 2 are marked open on every call, and slot 0 is never relabelled here.
		Game.slotUnlocked[1] = 1;
		Game.slotUnlocked[2] = 1;
		for (int i = 1; i < 3; i++) {
			if (Game.unlockAll || Game.debugMode) {
				Game.slotUnlocked[i] = 1;
			}
			if (Game.slotUnlocked[i] <= 0) {
				sa[i] = "尚未开启";
			} else if (sa[i].equals("尚未开启")) {
				sa[i] = "没有存档";
			}
		}
	}
	
	public void onEnd() {
	}
}

/*
 * Runs the title flow as one screen driven by the static state field: update advances timers and
 * animations, render draws the page for the current state, and onKeyPressed moves between states.
 * Startup plays the configured logo frames, asks whether to enable sound, then widens the main
 * menu from a central band to full width. From the menu, keys open a load page, settings, two text
 * pages or exit pages, and the first entry releases menu images and switches the game to mode 2.
 * prepare must run first, since render uses the images and viewer it loads.
 */
package unnamed;

import com.Config;
import com.GameMain;
import com.GameScreen;
import com.MainMIDlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen implements GameScreen {
	private boolean logoVisible = true;
	private TextViewer textViewer;
	/***菜单状态：-1滚动动画，0开场图片与声音选择，1主菜单，3、4文本页面，5设置，6读档，7、8、9退出相关
	***/
	static int state = 0;
	/***开场图片帧
	***/
	private Image[] logoFrames = null;
	/**
	 * Display time of each logo frame in milliseconds, indexed like logoFrames; update advances
	 * once the elapsed time exceeds it.
	 */
	private short[] frameDelays;
	/**
	 * Background fill per logo frame; when null the logo sits on white.
	 */
	private int[] frameColors;
	private boolean logoFinished;
	/**
	 * Starts at -1 and is read as 0 for drawing and timing; reaching logoFrames.length ends the
	 * logo.
	 */
	private int frameIndex = -1;
	/**
	 * Main menu entry, kept in 0..6; it also picks the row of menuWords that is drawn.
	 */
	private int selected;
	private int panelX;
	private int panelY;
	/**
	 * Set after the sound prompt has been painted twice, so a sound choice only leaves state 0
	 * once the prompt was visible.
	 */
	private boolean promptShown = false;
	private boolean soundChosen = false;
	private int promptFrames = 0;
	private Image lastImage;
	private long lastFrameTime;
	private boolean scrolling = true;
	private boolean scrollDone;
	/**
	 * How far the visible band has grown on each side of the central 120 pixels; grows by 5 up to
	 * 60.
	 */
	private int scrollOffset = 0;
	private boolean animating = true;
	private SaveSlotPage slotPage;
	private FrameSprite introSprite = null;
	private Image bottomBar = null;
	private Image wordsImage = null;
	/**
	 * Static, so every instance shares the title strip and reset clears it for all of them.
	 */
	private static Image titleImage = null;
	private Image knifeImage = null;
	private FrameSprite knifeSprite = null;
	private Image menuBack = null;
	private Image menuWords = null;
	private String[][] musicLabels;
	private int musicOption;
	@Override
	public final void update() {
		/***开场画面**/
	    if(state == 0) {
  		  // After a sound choice, wait until render has shown the prompt, then start the menu
  		  // animation in state -1.
  		  if(soundChosen) {
  			if (promptShown)
				  state = -1;
  			
  			return;
  		}
  		if(introSprite == null) {
  		if(this.logoFrames == null) {
  			this.logoFinished = true;
  			return;
  		}
  		if(this.frameIndex >= this.logoFrames.length){
  			this.logoFinished = true;
  			return;
  		}
  				// lastFrameTime starts at zero, so unless the intro sprite reset it, the first
  				// check passes at once and moves frameIndex from -1 to 0.
  				long time = System.currentTimeMillis();
  				short delay = this.frameDelays[this.frameIndex < 0 ? 0 : this.frameIndex];
  				if(time - this.lastFrameTime > delay) {
  				this.lastFrameTime = System.currentTimeMillis();
  				++this.frameIndex;
  				// With 3 frames, advancing from 2 to 3 ends the logo here, and the next render
  				// shows the sound prompt.
  				if(this.frameIndex >= this.logoFrames.length) this.logoFinished = true;  
  			}
  			return;
  		}}
		switch(state) {
		case -3:
			return;
		case -2:
			return;
		case -1:
			this.scrollMenu();
			return;
		case 0:
			return;
		case 1:
			if(this.animating) this.scrollMenu();
			return;
		case 4:
			return;
		case 5:
			return;
		case 6:
			return;
		case 7:
			return;
		case 8:
			return;
		case 9:
			return;
		default:
			// States 2 and 3 reach default, and only 2 acts: it sets sub-mode 1, switches the game
			// to mode 2 and leaves state at 1 for the next visit.
			if(state != 2) return;
			GameMain.subMode = 1;
			GameMain.setMode(2);
			state = 1;
			return;
		}
	}

	@Override
	public final void render(Graphics g) {
		GameUtil.clearScreen(g, 0);
	  /***开场画面**/
	    if(state == 0) {
		  if(!logoFinished) {
		  if(introSprite != null) {
			introSprite.nextFrame();
			introSprite.render(g);
			// Once the intro sprite reaches its last frame it is dropped and the logo timer
			// restarts from now.
			if(introSprite.getFrame() >= introSprite.getFrameCount() - 1)
			try {
				introSprite = null;
				lastFrameTime = System.currentTimeMillis();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
  			
  		} else {
  		if(frameColors == null) g.setColor(16777215);
  		else g.setColor(frameColors[this.frameIndex < 0?0:this.frameIndex]);
  		g.fillRect(0, 0, 240, 320);
  		if(this.logoFrames != null && this.logoFrames[this.frameIndex < 0?0:this.frameIndex] != null)
  		g.drawImage(this.logoFrames[this.frameIndex < 0?0:this.frameIndex], (240 - this.logoFrames[this.frameIndex < 0?0:this.frameIndex].getWidth()) >> 1, (320 - this.logoFrames[this.frameIndex < 0?0:this.frameIndex].getHeight()) >> 1, 0);			
  		}
		  } else {
			//声音开关选择
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			g.setColor(16777215);
			g.setFont(GameUtil.font);
			g.drawString("是否开启声音", (240 - g.getFont().stringWidth("是否开启声音")) >> 1, 130, 0);
			GameUtil.drawWrappedText(g, "(建议关闭声音，可以使游戏更流畅)", 15, 160, 220, 320, 16777215, 0);
			g.drawString("是", 5, 320 - g.getFont().getHeight() - 5, 0);
			g.drawString("否", 240 - g.getFont().stringWidth("是") - 5, 320 - g.getFont().getHeight() - 5, 0);
			// Counts prompt paints; after the second, promptShown lets a sound choice start the
			// menu.
			++this.promptFrames;
			if(this.promptFrames > 1 && !this.promptShown) this.promptShown = true;
		  }
			return;
	    } else {
		switch(state) {
		case -3:
			return;
		case -2:
			return;
		case -1:
			this.paintScrollingMenu(g);
			return;
		case 1:
			this.paintScrollingMenu(g);
			return;
		case 3:
		case 4:
			FrameDrawer.fillTiled(g, 0, 0, 240, 320, FrameDrawer.frameGridImage, 0);
			this.paintBottomBar(g);
			this.textViewer.paint(g);
			return;	
		case 5:
			Game.frameDrawer.drawWindowFrame(g, this.panelX, this.panelY, 176, 200);
		    // Centres a box of fontHeight + 20 within 208 pixels below panelY; with panelY 56 and
		    // fontHeight 16 this is 56 + 86 = 142, and the label sits 10 pixels inside it.
		    int boxY = this.panelY + ((208 - GameUtil.fontHeight - 20) >> 1);
		    Game.frameDrawer.drawFrameWithImage(g, 60, boxY, 120, GameUtil.fontHeight + 20, 0, null);
		    MenuScreen.paintPanel(g, (byte)5, this.panelX, this.panelY, 38, 0);
		    g.setColor(16777199);
			// Centres the label on x = 120; when sound is off the fixed off label is drawn at this
			// same x.
			int coordX = 120 - GameUtil.font.stringWidth(this.musicLabels[0][this.musicOption]) / 2;
		    if(Game.soundOn) g.drawString(this.musicLabels[0][this.musicOption], coordX, boxY + 10, 0);
		    else g.drawString("音乐：关", coordX, boxY + 10, 0);
		    this.paintBottomBar(g);
			return;
		case 6:
			this.paintBottomBar(g);
			if(this.slotPage != null) this.slotPage.paint(g);
			MenuScreen.paintPanel(g, (byte)6, this.panelX, this.panelY, 48, -4);
			return;
		case 7:       //是否退出游戏界面
			int saved = g.getColor();
		    g.setColor(0);
		    g.fillRect(0, 0, 240, 320);
		    g.setColor(16777215);
		    // Strings are centred as one glyph width times their character count, so six 16-pixel
		    // glyphs start at (240 - 96) / 2 = 72.
		    int textWidth = GameUtil.font.stringWidth("链");
		    // Loaded on first use and kept for states 7 and 9.
		    if(this.lastImage == null) this.lastImage = GameUtil.loadImage("/bin/last.png");
		     {
		    	g.drawImage(this.lastImage, (240 - this.lastImage.getWidth()) / 2, (320 - this.lastImage.getHeight()) / 2, 0);
		       g.drawString("是否退出游戏",(240 - textWidth * 6) / 2, 115, 0);
		       g.drawString("并激活联网",(240 - textWidth * 5) / 2 -2, 160, 0);
		       g.drawString("确定", 6, 320 - GameUtil.fontHeight, 0);
		        g.drawString("返回", 240 - GameUtil.font.stringWidth("返回") - 3 - 3, 320 - GameUtil.fontHeight, 0);
		        g.drawRect(0, 320 - GameUtil.fontHeight - 2, GameUtil.font.stringWidth("否否") + 5, GameUtil.fontHeight + 1);
		        g.drawRect(240 - GameUtil.font.stringWidth("否否") - 8, 320 - GameUtil.fontHeight - 2, GameUtil.font.stringWidth("否否") + 6, GameUtil.fontHeight + 1);
		        g.setColor(saved);
		    }
			return;
		case 8:       //确认退出游戏
			int prevColor = g.getColor();
		    g.setColor(0);
		    g.fillRect(0, 0, 240, 320);
		    g.setColor(16777215);
		    int textW = GameUtil.font.stringWidth("是");
		     {
		    	g.drawString("确认退出", (240 - (textW << 2)) / 2 + 3, 160, 0);
		        g.drawString("否", 6, 320 - GameUtil.fontHeight, 0);
		        g.drawString("是", 240 - GameUtil.font.stringWidth("否") - 3 - 3, 320 - GameUtil.fontHeight, 0);
		        g.drawRect(0, 320 - GameUtil.fontHeight - 2, GameUtil.font.stringWidth("否否") + 1, GameUtil.fontHeight + 1);
		        g.drawRect(240 - GameUtil.font.stringWidth("否否") - 3, 320 - GameUtil.fontHeight - 2, GameUtil.font.stringWidth("否否") + 1, GameUtil.fontHeight + 1);
		        g.setColor(prevColor);
		        return;
		    }
		case 9:     //更多界面
			int oldColor = g.getColor();
	        g.setColor(263172);
	        g.fillRect(0, 0, 240, 320);
	        if(this.lastImage == null) this.lastImage = GameUtil.loadImage("/bin/last.png");
	        {
	            g.drawImage(this.lastImage, (240 - this.lastImage.getWidth()) / 2, (320 - this.lastImage.getHeight()) / 2, 0);
	            g.setColor(16777215);
	            int charW = GameUtil.font.stringWidth("更");
	            g.drawString("更多精彩游戏", (240 - charW * 6) / 2 + 3, 115, 0);
	            g.drawString("尽在游戏频道", (240 - charW * 6) / 2 + 3, 145, 0);
	            g.drawString("  ", (240 - charW * 6) / 2, 175, 0);
	            g.drawString("确认", 12, 320 - GameUtil.fontHeight, 0);
	            g.drawString("退出", 240 - GameUtil.font.stringWidth("退出") - 3 - 3 - 3 - 3, 320 - GameUtil.fontHeight, 0);
	            g.drawRect(0, 320 - GameUtil.fontHeight - 2, GameUtil.font.stringWidth("否否否否") + 1, GameUtil.fontHeight + 1);
	            g.drawRect(240 - GameUtil.font.stringWidth("否否否否") - 3, 320 - GameUtil.fontHeight - 2, GameUtil.font.stringWidth("否否否否") + 1, GameUtil.fontHeight + 1);
	            g.setColor(oldColor);
	            return;
	        }
		}
		}
	}
	
   /***滚动运动***/
	private void paintScrollingMenu(Graphics g) {
		// Offset 0 shows only x 60..180; offset 60 widens the clip to the full 240 pixels.
		g.setClip(60 - this.scrollOffset, 0, 120 + 2 * this.scrollOffset, 320);
		g.drawImage(this.menuBack, 0, 0, 0);
		this.knifeSprite.nextFrame();
		this.knifeSprite.render(g);
		// menuWords is cut into rows a seventh of its height; the selected row is centred with its
		// top at 320 - 2h/7, for example 280 when the image is 140 pixels high.
		GameUtil.drawImageAligned(g, this.menuWords, 240 - this.menuWords.getWidth() >> 1, 320 - (this.menuWords.getHeight() << 1) / 7, this.menuWords.getWidth(), this.menuWords.getHeight() / 7, this.selected, 0);		
	}

	@Override
	public final boolean onKeyPressed(int key) {
	    switch(state) {
	    case 0:
	    	// Keys count only after the logo ends; key 17 also enables sound output, while key 18
	    	// only records sound off.
	    	if(this.logoFinished) 
			   switch (key) {
			    case 17:
				   Game.soundOn = true;
				   Game.enableSound();				   
			      if(this.promptShown) state = -1;
					this.soundChosen = true;
					break;
			    case 18:
				   Game.soundOn = false;
					if(this.promptShown) state = -1;
					this.soundChosen = true;	
					break;
			   }
		    break;
	    // A press in state -2 moves to -1 and falls into the second switch with that new state.
	    case -2:
	    	state = -1;
	    default:
	    }
		switch(state) {
		case -3:
			break;
		case -2:		
			break;
		case -1:
			break;
		case 0:
			return false;
		case 3:
		case 4:
			if(this.textViewer.handleKey(key) == 1) returnToMenu();
			return false;
		case 5:
			// Both key pairs flip musicOption between 0 and 1.
			switch(key) {
			case 13:
			case 15:
				if(this.musicOption != 0) {
					this.musicOption = 0;
					break;
				}
				this.musicOption = 1;
				break;
			case 14:
			case 16:	
				if(this.musicOption == 1) {
					this.musicOption = 0;
					break;
				}
				this.musicOption = 1;
			}
			// Key 18 stores the settings before leaving; keys 17 and 19 toggle sound output
			// directly.
			if(key == 18) Game.saveSettings();
			if(key == 18) returnToMenu();
			if(key == 17 || key == 19) {
				Game.soundOn = (!Game.soundOn);
				if(Game.soundOn) Game.enableSound();
	            else Game.disableSound();
			}		
			return false;
		case 6:
			if(this.slotPage.handleKey(key) == 1) returnToMenu();
			return false;
		case 7:     //是否退出游戏选项
			switch(key) {
			case 17:
				// A ConnectionNotFoundException is only printed, and the exit still happens.
				try {
					MainMIDlet.midlet.platformRequest("   ");
				} catch (ConnectionNotFoundException connectionNotFoundException) {
					connectionNotFoundException.printStackTrace();
				}
				GameMain.exitGame();
				return false;   
			case 18:
				returnToMenu();
			default:
				return false;
			}
		case 8:    //确定是否退出游戏		
			switch(key) {
			case 17:
				returnToMenu();
				return false;
			// Key 18 moves to the page of state 9, where either key exits.
			case 18:
				state = 9;
			default:
				return false;
			}
		case 9:     //更多界面 
			switch(key) {
			case 17:
				try {
				      MainMIDlet.midlet.platformRequest("   ");
				    } catch(ConnectionNotFoundException connectionNotFoundException) {
				      connectionNotFoundException.printStackTrace();
				    }
				    GameMain.exitGame();
				return false;
			case 18:
				GameMain.exitGame();
			    return false;
			default: 
				return false;
			}
		case 1:       //主菜单界面
			switch(key) {
			case 13:
			case 15:
				--this.selected;
				// Seven entries wrap: up from 0 goes to 6, down from 6 goes to 0.
				if(this.selected < 0) this.selected = 6;
				return false;
			case 14:
			case 16:
				++this.selected;
				if(this.selected > 6) this.selected = 0;
				return false;
			case 19:
				switch(this.selected) {
				case 0:
					// The next update handles state 2; reset drops the menu images first, and
					// prepare reloads them because they are null.
					state = 2;
					reset();
					return false;
				case 1:    //读取进度
					// The slot page is built once and kept until returnToMenu clears it.
					if(slotPage == null) {
					slotPage = new SaveSlotPage();
					slotPage.open(1);
					}
					state = 6;
					return false;
				case 2:      //退出游戏界面
					state = 7;
					return false;
				case 3:      //设置界面
					state = 5;					
					return false;
				case 4:
					state = 4;
					textViewer.setMode(1);
					return false;
			    case 5:
					state = 3;
					textViewer.setMode(0);
					return false;   
				case 6:
					state = 8;
					return false;				
				}
			} return false;
		}
		return false;
	}

	/**
	 * Drops the slot page and asks for a collection, so the next load visit rebuilds it.
	 */
	private final void returnToMenu() {
		slotPage = null;
		state = 1;
		Runtime.getRuntime().gc();
	}

	@Override
	public final boolean onKeyHeld(int key) {
		return false;
	}
	/**
	 * Runs once per update in states -1 and 1 while animating: 5 pixels per call reach 60 after 12
	 * calls, and the 13th clamps, ends the animation and sets state 1.
	 */
	private final void scrollMenu() {
		if(this.scrolling) {
			if(this.scrollOffset >= 60) {
			this.scrollOffset = 60;
			this.scrollDone = true;
			this.scrolling = false;
			} else scrollOffset += 5;
		}
		if(this.scrollDone) {         //动画效果完成
		this.animating = false;
		state = 1;
		}
	}

	private static int paintPanel(Graphics g, byte title, int x, int y, int barTrim,
			int shiftX) {
		// Returns y + 4; the title row is drawn 10 pixels above that, centred horizontally and
		// shifted by shiftX.
		int top = y + 4;
		// The bar starts 19 pixels right of and 10 above the panel corner; barTrim narrows it, so
		// 38 gives 138 and 48 gives 128 pixels.
		FrameDrawer.drawTitleBar(g, x + 19, y - 10, 176 - barTrim, 208);
		int titleX = (240 - titleImage.getWidth()) / 2;

		int row;
		int rowHeight = titleImage.getHeight() / 7;
		// Rows are a seventh of the image high; title 6 picks row 3, 5 picks row 6, 0 picks 7, 1
		// picks 9 and any other value row 0.
		switch(title) {
		default:
			row = 0;
			break;
		case 6:	
			row = 3;
			break;
		case 0:
			row = 7;
			break;
		case 1:
			row = 9;
			break;
		case 5:
			row = 6;
		}
		GameUtil.drawImageAligned(g, titleImage, titleX + shiftX, top - 10, titleImage.getWidth(), rowHeight, row, 0);
		return top;
	}

	/**
	 * Loads in steps: steps 0 and 1 return false and any later step returns true.
	 */
	public final boolean prepare(int loadStep) {
		switch(loadStep) {
		case 0:
			Game.playMusic("menu.mid", -1, true);
			this.textViewer = new TextViewer(GameMain.world);
			// Images load only when null, so they survive repeated prepare calls until reset
			// clears them; the text viewer and knife sprite are rebuilt each time.
			if(this.menuBack == null) this.menuBack = GameUtil.loadImage("/res/menu/menuBack.png");
			if(this.knifeImage == null) this.knifeImage = GameUtil.loadImage("/res/menu/knife.png");
			if(this.menuWords == null) this.menuWords = GameUtil.loadImage("/res/menu/menuWords.png");
			this.knifeSprite = new FrameSprite(GameUtil.loadDataCached("/res/menu/knife.sprite"), this.knifeImage);
			this.knifeSprite.setSequence(0);
			this.knifeSprite.setPosition(120, 320 - (this.menuWords.getHeight() << 1) / 7 + 10);
	
			if(MenuScreen.titleImage == null) MenuScreen.titleImage = GameUtil.loadImage("/res/ui/new/titleWordImg.png");
			if(this.wordsImage == null) this.wordsImage = GameUtil.loadImage("/res/ui/menuWords.png");
			if(this.bottomBar == null) this.bottomBar = GameUtil.loadImage("/res/ui/bottom.png");
			
			if(Game.frameDrawer == null) Game.frameDrawer = new FrameDrawer();
			// When state is already 1 the logo and sound prompt are skipped; state is static, so
			// its value carries over from an earlier visit.
			if(MenuScreen.state != 1) {
			// Logo frames are used only when the file list and delays exist and the first file
			// name is not blank; otherwise logoFrames stays null and update ends the logo at once.
			if(!(Config.frameFiles == null || Config.frameFiles[0].trim().equals("") || Config.frameDelays == null)) {
				this.logoFrames = new Image[Config.frameFiles.length];
				this.frameDelays = Config.frameDelays;
				this.frameColors = Config.frameColors;
				for(int i = 0; i < this.logoFrames.length; ++i) this.logoFrames[i] = GameUtil.loadImage(Config.frameFiles[i]);
			}	
			MenuScreen.state = 0;
			} return false;
		case 1:
			this.panelX = 32;
			this.panelY = 56;
			if(this.musicLabels == null) this.musicLabels = new String[][] {{"音乐：开","音乐：关"}};
  		    return false;
		case 2:
			return true;
		default:
			return true;
		}
	}
	
	public final void reset() {
		this.bottomBar = null;
		this.wordsImage = null;
		MenuScreen.titleImage = null;
		this.knifeImage = null;
		this.knifeSprite = null;
		this.menuBack = null;
		this.menuWords = null;
		this.logoFrames = null;
	}

	private void paintBottomBar(Graphics g) {
		// Anchor 40 places the bar at the bottom-right corner; the left bar (anchor 36) is drawn
		// only in settings and the load page.
		g.drawImage(this.bottomBar, 240, 320, 40);
		 // wordsImage is cut into four rows; row 1 is centred inside the right bar, whose left
		 // edge is 240 minus the bar width.
		 GameUtil.drawImageAligned(g, this.wordsImage, (240 + ((this.bottomBar.getWidth() - this.wordsImage.getWidth()) >> 1)) - this.bottomBar.getWidth(), (320 + ((this.bottomBar.getHeight() - (this.wordsImage.getHeight() >> 2)) >> 1)) - this.bottomBar.getHeight(), this.wordsImage.getWidth(), this.wordsImage.getHeight() >> 2, 1, 0);
		 if(state == 6 || state == 5) {
			 g.drawImage(this.bottomBar, 0, 320, 36);
			 // Row 0 is centred inside the left bar in the same way.
			 GameUtil.drawImageAligned(g, this.wordsImage, (this.bottomBar.getWidth() - this.wordsImage.getWidth()) >> 1, (320 + ((this.bottomBar.getHeight() - (this.wordsImage.getHeight() >> 2)) >> 1)) - this.bottomBar.getHeight(), this.wordsImage.getWidth(), this.wordsImage.getHeight() >> 2, 0, 0);
		 }
	 }
   }

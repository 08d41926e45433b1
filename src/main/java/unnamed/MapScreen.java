/*
 * Runs the overworld screen: it loads a map in steps, then sends keys, per-frame updates and
 * drawing to one of four sub-scenes (map, fight, film, menu) picked by sceneState. A caller runs
 * prepare with phase 0, 1, 2, … until it returns true, which happens at phase 3. Static fields
 * such as curMap, hero, the record* position, flying and airship outlive this object, so a new
 * screen can pick up where the last one left off. Message boxes and talks sit on top of any
 * sub-scene and take keys first. The class also acts as story host and dialog callback.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.GameMain;

/**
 * Implements three roles: story host (queries and scene changes for StoryTrigger and StoryLoader),
 * game screen (prepare, keys, update, render) and message-box callback.
 */
public final class MapScreen implements StoryHost, com.GameScreen, DialogCallback{
	
	
	/**
	 * Chooses which sub-scene gets keys, updates and drawing; switchScene writes it only after
	 * that scene's setup finishes.
	 */
	public int sceneState=MAP_SCENE;
	 
	private static final int MAP_SCENE=1;
	private static final int FIGHT_SCENE=2;
	private static final int FILM_SCENE=3;
	private static final int MENU_SCENE=4;
	 
	/**
	 * While showTip is true, messageBox takes every key. Otherwise a running talk takes them
	 * before the scene does.
	 */
	public boolean showTip;
	public boolean showTalk;
		
	public TileMap spriteManager;
	public  Game gameApp;
	
	/**
	 * A 1-based map id; per-map tables are indexed with curMap-1.
	 */
	public static int curMap=5;	

	public TreasureBox [] treasures;
	 
	/**
	 * recordX being non-zero means a saved spot exists; prepare phase 1 then puts the hero back
	 * there. reset writes or clears these values.
	 */
	public static FightHero hero;
	public static int recordX;
	public static int recordY;
	public static int recordState;
	public static int recordMap;
	public static int windowX;
	public static int windowY;
			
	private SwitchPoint [] switchPoints;
	/**
	 * Holds per-map switch point arrays, indexed by map id minus one and filled the first time
	 * each map is entered.
	 */
	private SwitchPoint[][] allSwitchPoints=null;
	
	public static int pauseSum;
	
	public Npc [] monsters;
	public static boolean showMonsters=true;
	public static boolean showGates=true;
	
	private MapEnemy[] mapEnemies ;
	private StoryTrigger storyTrigger;
	private StoryLoader filmManager;
	private TalkScreen talkManager;
	private int time=0;
	

	/**
	 * Parsed from boxInfo.txt once for the whole program; boxMapIDs[j] is the map id whose box
	 * list is boxInfo[j].
	 */
	private static String[][] boxInfo=null;
	private static int[] boxMapIDs=null;
	
	/**
	 * wipeStyle picks one of drawFade's three wipes; wiping starts true so a new screen opens with
	 * a wipe.
	 */
	private int wipeStyle;
	private boolean filmInit=false;
	private boolean tipsStarted=false;
	private boolean wiping=true;
	
	/**
	 * Static, so an active flight and its airship carry over when prepare reloads the map.
	 */
	public static boolean flying=false;
	public static Airship airship=null;
	private String curMapName=null;
	
	private ShopPanel shopPanel=null;
	
	/**
	 * Pending asks for the one-time edge warning; it is shown and cleared on the next load of map
	 * 20.
	 */
	public static boolean fairylandTipPending=false;
	public static boolean fairylandTipShown=false;
	
	private Image pointImage=null;
	public TextDialog messageBox;
	
	/**
	 * -1 when no top tip is open; showTipText sets it to 1 so map enemies keep moving under that
	 * tip.
	 */
	private int topShow=-1;
	
	public MapScreen(Game game)
	{
		gameApp=game;
	}
	/**
	 * Indexed by the value in mapHasFight. Entry 0 is empty because the value 0 loads no backdrop.
	 */
	private String[] fightmap={"","/res/fight/data/fightLawn","/res/fight/data/fightCity","/res/fight/data/fightXian"};
	
	/**
	 * Phases 0 to 2 each do one part of the loading and return false; phase 3 finishes setup and
	 * returns true, as does any higher phase.
	 */
	public final boolean prepare(int phase)
	{
		
		switch(phase){
		case 0:
			// The offsets are cleared here because phase 1 sets them only when the map is smaller
			// than the 240x320 screen.
			yOff=0;
			xOff=0;
			
			if(Game.loadRequested)
			{
				gameApp.loadGame(this);
				Game.loadRequested=false;
			}
			else
				gameApp.startNewGame(this);
			// Set for new and loaded games alike, so reset() keeps the hero's place and a gate's
			// target across map reloads and battles.
			Game.isLogo=true;
			
			// The hero is rebuilt from the team leader on every load. This makes sure hero is set
			// before clearTalk or reset read it.
			Role role=Game.team.getLeader();
			hero=new FightHero(this, role.roleId);
			hero.role=role;
			monsters = Npc.loadAll(this, curMap);
			
			break;
		case 1:
			spriteManager=TileMap.loadMap(curMap);
			String mapName=NameUtil.getMapName(curMap);
			if(curMapName==null||!curMapName.equals(mapName))
			{	
				curMapName=mapName;
				showTipText(new String[]{curMapName},(byte)1,1);
			}		
			// Position, state and a fixed direction 4 are restored together; a first load with
			// recordX 0 keeps the map's own start.
			if(recordX!=0)
			{
				hero.setPosition(recordX, recordY);
				hero.setState(recordState, (byte)1);
				hero.setDirection((byte)4);
			}
			
			Game.camera.showHero(hero);
			if(flying)
				startFlight();				
			if(fairylandTipPending&&curMap==20)
			{
				fairylandTipPending=false;
				fairylandTipShown=true;
				showTipText(new String[]{"温柔提示：仙境的边界处可能会掉落到凡间！"},(byte)1,1);
			}
			// Small maps are centred: a map 160 pixels wide gives xOff = (240-160)/2 = 40, and
			// drawMap shifts drawing by that much.
			if(240 > spriteManager.pixelWidth)
				xOff = (240 - spriteManager.pixelWidth) / 2;
			if(320 > spriteManager.pixelHeight)
				yOff = (320 - spriteManager.pixelHeight) / 2;
			
			// Read once: key "f1" gives map 1's backdrop index, "f2" gives map 2's, and so on up
			// to NameUtil.getCount().
			if(mapHasFight==null)
			{
				mapHasFight =new int[NameUtil.getCount()]; 
				ResourceReader r=ResourceReader.open("/res/data/mapinfo.txt");
				for(int i=0;i<mapHasFight.length;i++)
				{
					mapHasFight[i]=r.getInt("f"+(i+1));
				}
			}
			// mapHasFight is indexed by map id minus one, so curMap must be 1..NameUtil.getCount(); the
			// value picks a fightmap path, where 0 means no battle backdrop to load.
			int tmp=mapHasFight[curMap-1];
			if(tmp!=0)
			{
				BattleScene.loadBattleImage(fightmap[tmp]);
			}
		break;
		case 2:
			MainGameScreen.loadImages();
			spriteManager.addSprite(hero);
			if(monsters != null)
				for(int i=0;i<monsters.length;i++)
			  	spriteManager.addSprite(monsters[i]);
			loadTreasure(curMap);
			if(treasures != null)
				for(int i = 0; i < treasures.length; i++)
					spriteManager.addSprite(treasures[i]);
		break;
		case 3:
			// Switch points are loaded once per map and cached by this screen, so switching back to a
			// map reuses the same objects and their state; a new game's screen loads its own.
			if(allSwitchPoints==null)
			{
				allSwitchPoints=new SwitchPoint[NameUtil.getCount()][];
			}
			if(allSwitchPoints[curMap-1]==null)
			{
				if(pointImage==null) pointImage=GameUtil.loadImage("/res/map/misc/point.png");
				allSwitchPoints[curMap-1]=SwitchPoint.loadPoints(this,pointImage,curMap);
			}
			switchPoints=allSwitchPoints[curMap-1];
			if(switchPoints!=null)
				for(int i = 0; i < switchPoints.length; i++)
						spriteManager.addSprite(switchPoints[i]);
			
			mapEnemies =MapEnemy.loadMonsters(this, curMap);			
			if(mapEnemies != null)
			{
				for(int i=0;i<mapEnemies.length;i++)		
				{
					// Enemies whose caught flag is 1 are added but start disabled.
					if (gameApp.counters[mapEnemies[i].slot] == 1)
						mapEnemies[i].setEnabled(false);
					spriteManager.addSprite(mapEnemies[i]);		
				}
			}
			wipeStyle=GameUtil.nextRandom(3);	
			// A new trigger is made on each load, and handleAction runs once right away so events
			// for the map can start before the first frame.
			storyTrigger= new StoryTrigger();
			storyTrigger.setHost(this);
			storyTrigger.handleAction();
		return true;
		default:
		return true;
		}
		// Phases 0, 1 and 2 break out of the switch and land here, which tells the caller to ask
		// for the next phase.
		return false;
	}

	private static int [] mapHasFight=null;
	
	/**
	 * Builds the treasure boxes for one map. boxInfo.txt is parsed on the first call: each map id
	 * key holds boxes split by "|", and each box holds comma-separated ints. The "count" value
	 * sizes the tables and must cover every map that has an entry.
	 */
	private void loadTreasure(int mapId)
	{
		if(boxInfo==null)
		{
			ResourceReader reader=ResourceReader.open("/res/data/storehouse/boxInfo.txt");
			final int totalIndex=reader.getInt("count");		  
			TreasureBox.setBoxCount(reader.getInt("boxCount"));		
			String str=null;			  
			boxMapIDs=new int[totalIndex];
		    boxInfo=new String[totalIndex][];
		    int j=0;
			for(int i=0;i<NameUtil.getCount();i++)
			{
				str=reader.getString(Integer.toString(i+1));
				if(str!=null)
				{
					boxMapIDs[j]=i+1;		
					boxInfo[j]=GameUtil.splitString(str,"|");
				    j++;				
				}
			}
		}
		// A linear search over maps that have boxes; a map with none leaves treasures null, so
		// later loops skip it.
		int returnIndex=-1;
		for(int i=0;i<boxMapIDs.length;i++)
		{
			if(boxMapIDs[i]==mapId)
			{
				returnIndex=i;
				break;
			}				
		}
		if(returnIndex==-1)
		{
			treasures=null;
			return;
		}
		System.out.println("当前ID:"+mapId+"的地图有宝箱:");
		treasures=new TreasureBox[boxInfo[returnIndex].length];
		for(int i=0;i<boxInfo[returnIndex].length;i++)
		{
			if(boxInfo[returnIndex][i]!=null)
			{
				int[] arr=GameUtil.parseIntArray(boxInfo[returnIndex][i],",");
				 // The first four numbers are required; a fifth is optional and defaults to 0.
				 treasures[i]=TreasureBox.create(this,arr[0],arr[1],arr[2],arr[3],arr.length>4?arr[4]:0);
			}
		}	
	}
	/**
	 * Shows the airship on the map for the hero. The caller must set flying first, because this
	 * method clears it on a no-fly map.
	 */
	public final void startFlight()
	{
		// Maps 20-27 and 46 forbid flight; the request is cancelled and flying is cleared before
		// any airship is made.
		if((curMap<=26&&curMap >= 20) || curMap == 27 || curMap == 46)					
		{
			flying = false;
			String info[] ={"您已进入禁飞区，暂时无法开启此功能！"};
			showTextWithType(info, (byte)1);
			return;
			
		}
		// airship is static and is reused while it exists; stopFlight sets it to null so the next
		// flight builds a new one.
		if(airship == null)
			airship = new Airship(this);
		airship.start(this, hero);
		spriteManager.addSprite(airship);
	}

	/**
	 * Only tears down when flying; airship is dropped so the next flight builds a new one.
	 */
	public final void stopFlight()
	{	
		if(flying)
		{
			spriteManager.removeSprite(airship);
			airship.reset();
			airship = null;
			flying = false;
			System.gc();
		}
	}
	
	/**
	 * Keys go first to an open tip, then to a talk, then to the current sub-scene. On the map, the
	 * fixed keys 8, 10, 12, 17 and 18 are checked first. After that the key goes to the airship or
	 * the hero, then treasures, visible NPCs and visible switch points, and the first one that
	 * takes it ends the search.
	 */
	public final boolean onKeyPressed(int key)
	{
			
		
		if(showTip)
		return messageBox.onKeyPressed(key);	
		if(showTalk&&talkManager!=null)
			return talkManager.onKeyPressed(key);
		switch (sceneState) {
			case MAP_SCENE:
				switch(key)
				{
					// Lists the type-0 tasks as "#name$:description" runs in one text box, or a
					// fixed notice when there are none.
					case 8:
						{
						StringBuffer tmp=new StringBuffer();
						MissionTask[] temp=gameApp.taskManager.getTasks(0);
						if(temp!=null)
						{
							for(int i=0;i<temp.length;i++)
							{
								tmp.append("#").append(temp[i].name).append("$:").append(temp[i].description);					
							}
						}
						else
							tmp.append("当前没有接主线任务！");
						showTextWithType(new String[]{tmp.toString()},(byte)1);
						}
					return false;
					// p2 of 100 sends switchScene down the applyScene path, and p1 of 7 also calls
					// onFocusChanged(false, true).
					case 10:
						switchScene(FIGHT_SCENE,7,100);
					break;
					case 12:
						if(Game.isUnlockFly)
						{
							if(flying)
							{
								// Pressing the flight key while flying lands only when
								// hitsWall reports no wall under the ship.
								if(!spriteManager.hitsWall(airship))
									stopFlight();
								return false;
							}
							// flying is set before startFlight so that a no-fly map can reset it
							// inside the call.
							flying=true;	
							startFlight();
						}else
							{
								String info[] ={"想避开烦人的小怪吗，想轻松越过各种障碍吗，请开通超时空飞行器。"};
								showTextWithType(info, (byte)6);
								// Item flag 4 makes handleUpgrade open purchase page 4 when this
								// box is confirmed.
								messageBox.setItemFlags(new int[]{4});
							}
						return false;
					case 17:
						switchScene(FIGHT_SCENE, -1, -1);
						return true;
					case 18:
						switchScene(MENU_SCENE, -1, -1);
						return true;
				}
				
				// A movement key used by the airship or hero returns false, so it is not reported
				// as handled.
				if(flying)
				{
					if(airship.onKeyPressed(key))
					return false;
				}
				else
				{
					if(hero.onKeyPressed(key))
						return false;
					if(treasures != null){
						for(int i = 0; i < treasures.length; i++)
							if (treasures[i].onKey(key))
								return true;
					}
				}
			
				if(monsters != null )
				{
					for(int i = 0; i < monsters.length; i++)
					{
						if(monsters[i] != null)
						{
							if(!monsters[i].visible)
								continue;
							if(monsters[i].onKeyPressed(key))
								return true;
						}
					}
				}
				if(switchPoints != null)
				{
					for(int i = 0; i < switchPoints.length; i++)
					{
						if(switchPoints[i] != null)
						{
							if(!switchPoints[i].visible)
								continue;
							if(flying){
								if(switchPoints[i].handleTrigger(key, airship))
									return true;
							}
							else
							{
								if (switchPoints[i].handleTrigger(key, hero))
									return true;
							}
						}
					}
				}
			break;
			case FIGHT_SCENE:
				fightManager.onKeyPressed(key);
				
			break;
			case FILM_SCENE:
				filmManager.handleKey(key);
				break;
			case MENU_SCENE:
				shopPanel.onKey(key);
				break;
		}
		return false;
	}	
	/**
	 * Held keys only move the airship or hero on the map, or go to the fight scene; the result is
	 * always false.
	 */
	public final boolean onKeyHeld(int key) {
		switch (sceneState) {
    	case MAP_SCENE://地图管理   	
    		if(flying)
    		{
				if(airship.onKeyHeld(key))
				return false;
			}
			else
			{
				if(hero.onKeyHeld(key))
					return false;
			}
    		break;
    	case FIGHT_SCENE:
    		if(fightManager!=null)
    			fightManager.onKeyHeld(key);
    		break;
    	default:
    		break;
    	}
    	return false;		
	}
	/**
	 * Advances everyone one frame. Tips and talks update over any scene, and a queued reward text
	 * is shown only when no tip is open.
	 */
	public final void update()
	{
		
		// time counts 0..500 and wraps; NPC animation runs on every third value of it.
		if(time>=500) time=0;
		else time++;
		
		if(monsters!=null)
			for(int i=0;i<monsters.length;i++)
			{
				if(time%3==0)
				monsters[i].animate();
			}
		
		if(flying){
			if(airship!=null)
				airship.update();
		}else{
			if (hero != null){
				hero.update();
			}
		}
		if ( monsters != null)
		{
			for(int i = 0; i < monsters.length; i++)
			{
				if (monsters[i] != null){
					if(!monsters[i].visible)
					{
						continue;
					}
					monsters[i].update();			
				}				
			}	
		}
		
		
		if(showTip)
			messageBox.update();
		else if(RewardHandler.results !=null)
		{
			 showTipText(RewardHandler.results, (byte)1,1);
			 RewardHandler.results = null;
		}
		
		if(showTalk&&talkManager!=null)
			talkManager.update();
		
		switch (sceneState) {
		case MAP_SCENE:
			// While the wipe runs (wiping true), wipeStep advances and story triggers wait; once it
			// ends, storyTrigger.handleAction runs each frame and a true result skips the rest of this
			// frame.
			if(wiping)
				wipeStep++;
			else
			{
				if(storyTrigger.handleAction())
				{
					return;
				}
				// The tip queue is started only once per screen, on the first frame after the
				// opening wipe.
				if(!this.tipsStarted)
				{
					Game.tipQueue.showNext();
					tipsStarted=true;
				}
				
			}
			// Switch points check the airship or the hero each frame, even while the wipe is
			// running.
			if(switchPoints!=null)
				for(int i=0;i<switchPoints.length;i++)
				{
					if(flying)
						switchPoints[i].checkTrigger(airship);
					else 
						switchPoints[i].checkTrigger(hero);
				}
			
			if(treasures!=null)
			{
				for(int i = 0; i < treasures.length; i++)
				{
					if(treasures[i]!=null)
						treasures[i].update();		
				}
			}
			// Map enemies update only when no talk is running and either no tip is open or a top tip
			// (topShow >= 0) is the one showing.
			if (mapEnemies != null && !showTalk)
			{
				boolean isOk=false;
				if (showTip)
				{
					if(topShow>=0)
					{
					
						isOk = true;
					}
				}
				else
					isOk = true;
				if(isOk)
				{
					
				
					for(int i=0;i<mapEnemies.length;i++)
					{
						// Enemies stay hidden once their caught flag is 1 or while monsters are
						// hidden, and are re-checked every frame.
						if (gameApp.counters[mapEnemies[i].slot] == 1 || !showMonsters )
						{
							mapEnemies[i].setEnabled(false);
							continue;
						}
						mapEnemies[i].setEnabled(true);
						mapEnemies[i].update();
					}
				}
			}				
		break;
		case FILM_SCENE:
			if(switchPoints!=null)
				for(int i=0;i<switchPoints.length;i++)
				switchPoints[i].nextFrame();
			if(wiping)
				wipeStep++;
			// filmInit becomes true only when drawFade finishes a wipe, so the film script waits
			// for the screen to clear.
			if(filmInit)
			 	filmManager.update();
		break;
			
		case MENU_SCENE:
			if(shopPanel!=null)
				return;
			break;
		}
	}
	/**
	 * Every scene draws the map first. A tip is drawn over everything else, and a talk is drawn
	 * only when no tip is open.
	 */
	public final void render(Graphics g)
	{
		switch(sceneState)
		{
			case MAP_SCENE:
				drawMap(g);
				// The bottom menu bar is drawn only when no tip or talk covers it; menuWords.png
				// holds four rows and only the third (row 2) is drawn.
				if(!showTip&&!showTalk)
				{
					g.setClip(0,0,240,320);
					if(bottomBar==null)
						bottomBar=GameUtil.loadImage("/res/ui/bottom.png");
					if(menuWords==null)
						menuWords=GameUtil.loadImage("/res/ui/menuWords.png");
					g.drawImage(bottomBar,0,320,Graphics.BOTTOM | Graphics.LEFT);
					// Example: a bar 40 high and menuWords 80 high give rows 20 high and hOff =
					// (40-20)>>1 = 10, which centres the row vertically in the bar.
					int hOff=((bottomBar.getHeight()-(menuWords.getHeight()/4))>>1);
					GameUtil.drawImageAligned(g,menuWords,(bottomBar.getWidth()-menuWords.getWidth())>>1,320-bottomBar.getHeight()+hOff,menuWords.getWidth(),menuWords.getHeight()/4,2,0);
				}
				drawFade(g);
		break;
		case FIGHT_SCENE:
			drawMap(g);
			if(fightManager!=null)
				fightManager.render(g);
		break;
		case FILM_SCENE:
			drawMap(g);
			if(filmManager!=null)
				filmManager.paint(g);
			drawFade(g);
		break;
		case MENU_SCENE:
			drawMap(g);
			if(shopPanel!=null)
				shopPanel.paint(g);
			break;
		}
	
		if(showTip)
			messageBox.render(g);	
		else if(showTalk&&talkManager!=null)
		{
			talkManager.render(g);	
		}
	}
	private Image bottomBar;
	private Image menuWords;
	
	
	/**
	 * Map sprites are drawn shifted by the centring offsets, and the shift is then undone so the
	 * later UI uses screen coordinates.
	 */
	private final void drawMap(Graphics g)
	{
		GameUtil.clearScreen(g, 0);
		g.translate(xOff, yOff);
		spriteManager.draw(g);
		g.translate(-xOff, -yOff);
	}
	
	public final int getMapWidth()
	{
		return spriteManager.pixelWidth;
	}
	
	public final int getMapHeight()
	{
		return spriteManager.pixelHeight;
	}
	
	/**
	 * Clears the map ahead of a reload or a battle: open talks and tips are closed and the tile
	 * map is disposed. Key and input handling is turned off; resetToMenu is one place that turns
	 * it back on.
	 */
	public final void reset()
	{
		sceneState=MAP_SCENE;
		if(showTalk) clearTalk();
	    if(showTip)	closeMessage();
	    // When isLogo is false, the saved spot and pause count are cleared. Otherwise the hero's
	    // place is saved, unless GameMain.subMode is 3.
	    if(!Game.isLogo)
	    {
	    	pauseSum=0;
	    	recordMap=recordState=recordX=recordY=0;
	    }
	    else
		{
	    	if(GameMain.subMode!=3)
	    	{
	    		recordX=hero.x;
	    		recordY=hero.getY();
	    		recordState=hero.state;
	    	}
		}
		if(spriteManager!=null)
		{
			spriteManager.removeSprite(hero);
			spriteManager.dispose();
			spriteManager=null;
		}
		if(fightManager!=null)
			fightManager.reset();		
		GameMain.setInputEnabled(false);
		GameMain.setKeysEnabled(false);
		System.gc();
	}
	public final void exitGame() {
		gameApp.resetToMenu();
	}	
	/**
	 * Each call replaces the current box; mode 1 tips leave keys on so play goes on under them.
	 */
	public final void showMessageBox(Dialog msg)
	{
		messageBox = new TextDialog();
		messageBox.setContent(msg);
		messageBox.setCallback(this);
		showTip = true;
		if(msg.getMode() != 1)
			GameMain.setKeysEnabled(false);
	}
	public final void showText(String[] txt){
		Dialog dialog = new Dialog();
		dialog.setLines(txt);
		showMessageBox(dialog);
	}
	/**
	 * Handles a confirmed message box by its first item flag. Upgrades keep the box open to show
	 * the result; purchase flags open the purchase page and then close the box.
	 */
	public final void handleUpgrade()
	{
		boolean close = true;
		int[] itemFlags;
		if ((itemFlags = messageBox.getItemFlags()) != null){
			switch (itemFlags[0]){
				case 7:// 攻击提升
				{
					close = false;
					int value = gameApp.getItemManager().getGold();	
					// The price doubles with each purchase: difficulty 0 costs (2<<0)*100 = 200,
					// and difficulty 2 costs 800. The counter rises only when the player can pay.
					int m = (2 << Game.difficulty) * 100;
					if (value < m){
						showText(new String[]{"抱歉，金钱不足！"});
						break;
					}
					hero.role.boostStat(5, 100);
					Game.difficulty ++;
					showText(new String[]{"获得一点攻击力", "失去金钱"+m});
					gameApp.getItemManager().addGold( - m);
					break;
				}
				case 8:// 防御提升
				{
					close = false;
					int value = gameApp.getItemManager().getGold();
					// Same doubling price as the attack upgrade, keyed on Game.season instead.
					int m = (2 << Game.season) * 100;
					if (value < m){
						showText(new String[]{"抱歉，金钱不足！"});
						break;
					}
					Game.season ++;
					hero.role.boostStat(4, 100);
					showText(new String[]{"获得一点防御力", "失去金钱"+m});
					gameApp.getItemManager().addGold( - m);
					break;
				}
				case 4:// 超时空飞行器 (note.txt 4)
				case 9:// 开通后续剧情 (note.txt 1): the SMS page, back to the map as it was
				{
					// Flag 4 opens page 4 and flag 9 opens page 1, each passing that page's click
					// count.
					int id = itemFlags[0] == 4 ? 4 : 1;
					GameMain.pushScreen(new PurchaseListener() { public void onKey(int k) {} public void onEnd() {} }, id, Game.clickCounts[id]);
					break;
				}
			}
		}
		if (close)
			closeMessage();
	}
	/**
	 * A mapId of -1 matches any map; a null event never matches.
	 */
	public final boolean isOnEventMap(SaveData data)
	{
		if(data==null) 
			return false;
		if(data.mapId!=-1)
		{
			if(curMap!=data.mapId)
				return false;
		}
		return true;
	}
	public final boolean isInEventArea(SaveData data)
	{
		if(data==null) return false;
		// The area is left, top, right, bottom with strict bounds. For area {10,20,100,200}, a
		// hero at x=10 is outside. The airship's position is used instead when flying.
		if(data.area==null)	return true;
		if(!flying)
		{
			if(hero.x>data.area[0]&&hero.x<data.area[2])
				if(hero.getY()>data.area[1]&&hero.getY()<data.area[3])
				{
					return true;
				}
		}
		else
		{
			if(airship.x>data.area[0]&&airship.x<data.area[2])
				if(airship.getY()>data.area[1]&&airship.getY()<data.area[3])
				{
					return true;
				}
		}
		return false;
	}
	/**
	 * A minLevel of 0 means any level qualifies.
	 */
	public final boolean meetsEventLevel(SaveData data)
	{
		if(data==null) return false;
		if(data.minLevel!=0)
			if(hero.role.getLevel()<data.minLevel) return false;
		return true;
	}
	
	public final void resetToMenu(){
		if(fightManager!=null)
			fightManager.reset();
		// A film that opened a menu page (gotoUI) cannot go on, so it ends here and shows the map's NPCs again.
		if(filmManager!=null) endFilm();
		switchScene(MAP_SCENE,-1,-1);
		GameMain.setEnabled(true);
		GameMain.setInputEnabled(true);
		GameMain.setKeysEnabled(true);
		Runtime.getRuntime().gc();
	}
	
	
	
	/**
	 * Sets up the target sub-scene, and GameMain stays disabled until setup is done. Fight and
	 * menu setup run their prepare or enterState phases until one returns true. Film entry
	 * disables map enemies and NPCs, and map entry disables switch points when gates are hidden.
	 */
	public final void switchScene(int scene,int p1,int p2)
	{
		int phase=0;
		GameMain.setEnabled(false);
		switch (scene)
		{
		case MAP_SCENE:
			if(!showGates)
			{
				if(switchPoints!=null)
				for(int i=0;i<switchPoints.length;i++)
					switchPoints[i].setEnabled(false);
			}
			break;
		case FIGHT_SCENE:
			if(fightManager == null)
				fightManager = new MainGameScreen(this);
			// MainGameScreen is made once and reused, and its phases run again on every entry.
			while(!fightManager.prepare(phase))
				phase ++;
			// A non-negative p2 means applyScene(p1, p2); otherwise only setScene(p1) is called.
			if (p2 >= 0){
				fightManager.applyScene(p1, p2);
				if(p1 == 7)
					fightManager.onFocusChanged(false, true);
			}
			else
				fightManager.setScene(p1);
			break;
		case FILM_SCENE:
			if(mapEnemies != null)
				for(int i=0;i<mapEnemies.length;i++)
					mapEnemies[i].setEnabled(false);
			if(monsters != null)
				for(int i=0;i<monsters.length;i++)
					monsters[i].setEnabled(false);
			break;
		case MENU_SCENE:
			if(shopPanel==null)
				shopPanel=new ShopPanel(this);
			shopPanel.setState((byte)99);
			while(!shopPanel.enterState(phase))
				phase++;
			break;
		}
		sceneState=scene;
		GameMain.setEnabled(true);
	}
	/**
	 * Replaces any talk with one loaded from the folder for the mode. For example, actionNum 12
	 * with mode 1 reads "/res/data/filmTalk/talk12.bin", and any other mode drops the folder. An
	 * open message box is discarded, because a talk and a tip never show together here.
	 */
	public  final void startTalk(int actionNum,int mode)
	{
		clearTalk();
		talkManager=new TalkScreen(gameApp);
		talkManager.setNavigator(this);	
		String filename="";
		switch(mode)
		{
			case 0:
					filename="/res/data/talk/";
			break;
			case 1:
					filename="/res/data/filmTalk/";
			break;
			case 2:
					filename="/res/data/fightTalk/";
			break;
		}
		// The current sceneState goes with the script, so the talk knows which scene started it.
		talkManager.setEvent(Fighter.loadScript(filename+"talk"+actionNum+".bin"), sceneState, actionNum);
		showTalk=true;
		if(showTip)
		{
			System.out.println("is showTip set false");
			showTip=false;
			if(messageBox!=null)
			{
				messageBox.reset();
				messageBox=null;
			}
		}
		
		GameMain.setKeysEnabled(false);
	}
	/**
	 * Clears any talk, then changes scene. Asking for the fight scene while already in it does
	 * nothing.
	 */
	public final void enterScene(int type,int p1,int p2)
	{
		clearTalk();
		switch(type)
		{
			case MAP_SCENE:
			switchScene(type,-1,-1);
				break;
			case FIGHT_SCENE:
				if(sceneState==FIGHT_SCENE) return;
				if(pre==3&&filmManager!=null)
					filmManager.dispose();
				switchScene(type,p1,p2);
				return;
			case FILM_SCENE:
				switchScene(type,-1,-1);
			return;
		}
	}
	/**
	 * Turns keys back on and resets the hero's direction to 4 even when no talk was running.
	 */
	public final void clearTalk()
	{
		if(talkManager!=null)
		{
			talkManager.reset();
			talkManager=null;
		}
		showTalk=false;
		// Needs hero set, since it is called whenever any talk is cleared, including from
		// enterScene.
		hero.setDirection((byte)4);
		GameMain.setKeysEnabled(true);
	}
	/**
	 * Only builds the film runner and hides tip and talk; switching to FILM_SCENE is a separate
	 * step.
	 */
	public final void startFilm(SaveData data)
	{
		filmManager=new StoryLoader(this,data);
		showTip=false;
		showTalk=false;
		System.out.println("init filmManager!");
	}	
	/**
	 * Returns to the map, frees the film, and turns monster and gate display back on; it
	 * re-enables the NPCs that film entry disabled.
	 */
	public final void endFilm()
	{
		switchScene(MAP_SCENE,-1,-1);
		filmManager.dispose();
		filmManager=null;
		showMonsters=true;
		showGates=true;
		if(monsters != null)
			for(int i=0;i<monsters.length;i++)
				monsters[i].setEnabled(true);
		System.gc();
	}
	/**
	 * Returns the first NPC with the id, whether it is visible or not.
	 */
	public final Npc findMonsterById(int num)
	{
		if(monsters==null) 
			return null;	
		else
		{
			for(int i=0;i<monsters.length;i++)
			{
				if(monsters[i].getId()==num)
					return monsters[i];	
			}
		}
		return null;
	}
	
	
	/**
	 * Closes the open box and turns keys back on. The item flags are read before the box is
	 * dropped: flag 9 moves the hero, or the airship when flying, 50 pixels up.
	 */
	public final void closeMessage() {
		int itemflag[] = null;
		showTip = false;
		if(messageBox != null)
			itemflag = messageBox.getItemFlags();		
		if(itemflag != null)
		{
			switch(itemflag[0])
			{
				case 9:
					if(flying)
					{
						airship.setPosition(airship.x, airship.getY()-50);
					}					
					else
					{
						hero.setPosition(hero.x, hero.getY()-50);
					}
					break;
			}
		}
		topShow=-1;
		if(messageBox != null)
		{
			messageBox.reset();
			messageBox = null;
		}
		// Closing a message during a film also sets the film's script idle.
		switch(sceneState)
		{
			case FILM_SCENE:
					filmManager.getRunner().setIdle();
				break;
		}
			
		Runtime.getRuntime().gc();
		GameMain.setKeysEnabled(true);
	}
	/**
	 * Shows a box with the given style, such as 6 for the flight offer, on top of the current
	 * scene.
	 */
	public final void showTextWithType(String[] str,byte type)
	{
		Dialog d = new Dialog();
		d.setLines(str);
		d.style=type;
		showMessageBox(d);	
	}
	// DialogCallback, called by the message box: confirm, pointer, close, message.
	public final void onStart() {
		handleUpgrade();
	}
	public final void onPointer(int type, int tip) {
	}
	public final void onStop() {
		closeMessage();
	}
	public final void onMessage(String[] msg, byte type) {
		showTextWithType(msg, type);
	}
	/**
	 * Top tips always use style 1 and mode 1, so keys stay on, and set topShow so map enemies keep
	 * updating.
	 */
	private void showTipText(String[] txt,byte type,int topID)
	{
		Dialog d = new Dialog();
		d.setLines(txt);
		d.style=1;
		topShow=1;
		d.setMode((byte)1);
		showMessageBox(d);	
	}
	public int fadeTicks;
	private int wipeStep;
	// screen transition: black tiles shrink away after a short delay
	private void drawFade(Graphics g){
		// For the first 10 calls the screen is painted fully black. Calls 10 to 12 force the wipe
		// on. After that, update raises wipeStep each frame, and the 16-pixel tiles shrink by
		// 2*wipeStep.
		fadeTicks++;
		if(fadeTicks >= 10 )
		{
			// A 16x21 grid of 16-pixel cells covers the 240x320 screen.
			if(fadeTicks < 13)
				wiping=true;
			g.setColor(0);
       		switch(wipeStyle)
			{
				case 0:
					if(wiping)
					{
						// Style 0 shrinks each square tile toward its centre. For wipeStep 3, a
						// tile at cell (0,0) becomes a 10x10 square at (3,3).
						for(int y=20;y>=0;y--)
						{
							for(int x=15;x>=0;x--)
								g.fillRect((x<<4)+wipeStep, (y<<4)+wipeStep, 16-(wipeStep<<1), 16-(wipeStep<<1));
						}
						// The wipe ends at wipeStep 8, when a 16-pixel tile has shrunk to nothing.
						// This frees the film to start and clears wiping.
						if((wipeStep<<1)>=16)
						{
							wipeStep=0;
							wiping=false;
							filmInit=true;
						} 	
					}
				break;
				case 1:
					if(wiping)
					{
						for(int y=20;y>=0;y--)
						{
							// Style 1 narrows full-height vertical strips; style 2 below thins
							// full-width horizontal strips.
							for(int x=15;x>=0;x--)
								g.fillRect((x<<4)+wipeStep, y<<4, 16-(wipeStep<<1), 320);
						}
						if((wipeStep<<1)>=16) 
						{
							wipeStep=0;
							wiping=false;
							filmInit=true;
						}
					}
				break;
				case 2:
					if(wiping)
					{
						for(int y=20;y>=0;y--)
						{
							for(int x=15;x>=0;x--)
								g.fillRect(x<<4, (y<<4)+wipeStep, 240, 16-(wipeStep<<1));
						}
						if((wipeStep<<1)>=16) 
						{
							wipeStep=0;
							wiping=false;
							filmInit=true;
						}	
					}
					break;
			}
		}
		else
		{
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
		}
	}
	
	 /**
	  * Finds a character for story scripts. It returns null during fights, and the hero for its
	  * own id or for 1000. In films it searches the runner's NPC list, and otherwise it searches
	  * active map NPCs.
	  */
	 final public Character findSpriteById(int id)
	{
		if(sceneState==FIGHT_SCENE) 
			return null;
		if((hero.getId()==id)||id==1000)
			return hero;
		switch(sceneState)
		{
		case FILM_SCENE:
			if(filmManager==null) return null;
			Vector npcs=filmManager.getRunner().getNpcs();
			for(int i=0;i<npcs.size();i++)
			{
				if(((Npc)npcs.elementAt(i)).getId()==id)
					return (Npc)npcs.elementAt(i);
			}
			break;
		default:
			if(monsters!=null)
			{
				for(int i=0;i<monsters.length;i++)
				{
					if(monsters[i]!=null)
					{
						if(!monsters[i].isActive()) continue;					
					   	if(monsters[i].getId()==id)
						    return monsters[i];
					}
				}
			}
			break;
	   }
		return null;
	}
	
	
	/**
	 * Created the first time a fight is entered and kept for later fights.
	 */
	private MainGameScreen fightManager = null;
	private int pre=-1;
	
	/**
	 * The centring shift for maps smaller than the screen, set in prepare phase 1 and used by
	 * drawMap.
	 */
	private int xOff;
	private int yOff;
	
}

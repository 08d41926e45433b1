/*
 * Runs the in-game pause menu: a main menu that slides in, the role status, item bag, equipment
 * and system panels it opens, a scrollable area map, and shop pages for buying and selling with a
 * quantity box. One int field, state, decides both what onKeyPressed does with a key and what
 * render draws; states 101 to 110 are slide animations that render advances each frame and ends by
 * setting a resting state. applyScene sets up a scene and loads its resources, prepare fixes the
 * panel targets and off-screen starts, and the flags panelFocused and inSubMenu decide whether
 * keys switch roles, drive the panel's own list or go to an open sub view. Most choices and
 * confirmations go through onMessage, which opens a TextDialog with this screen as its callback
 * and resumes in onStart, while pendingItem and copySource carry the chosen item across that round
 * trip. render relies on the static images that loadImages fills.
 */
package unnamed;

import com.GameMain;
import com.GameScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Passes itself as the callback of every TextDialog it opens, so confirmed dialog choices come
 * back to onStart.
 */
public final class MainGameScreen implements GameScreen, DialogCallback {
	private Game gameState = null;
	private ItemManager inventory = null;
	private unnamed.MapScreen mapScreen = null;
	private Role currentRole = null;
	private TextDialog dialog = null;
	private ItemGridPanel itemGrid = null;
	private TextViewer helpViewer = null;
	private SaveSlotPage saveSlotPage = null;
	private ItemListPanel detailPanel = null;
	/**
	 * Built at construction; showMainMenu rebuilds it only when the field is null. Its frame
	 * follows menuIndex, and its sequence switches to the chosen entry's animation on confirm.
	 */
	private FrameSprite mainMenu = new FrameSprite(GameUtil.loadDataCached("/res/ui/new/mainmenu.sprite"), GameUtil.loadImage("/res/ui/new/mainmenu_Z.png"));
	/**
	 * Non-null only between choosing the copy action and finishing a copy: while set, picking a
	 * type-1 status-6 item asks to copy it instead of opening the normal menu. Cancel, leaving the
	 * grid and a finished copy all clear it.
	 */
	private Consumable copySource = null;
	/**
	 * Item waiting on a yes/no dialog, either a copy target or level-limited equipment. onStop
	 * clears it, so it must be assigned after the onMessage call that opens the dialog.
	 */
	private Consumable pendingItem = null;

	/**
	 * Shared by all instances. loadImages fills most of these; shengQiIcon, equipFrame,
	 * equipIcons, systemWords and the equipment backgrounds load in applyScene, and pointIcon in
	 * showMap.
	 */
	private static Image nameFrame = null;
	private static Image propertyIcon = null;
	private static Image attributeFrame = null;
	private static Image chooseFrame = null;
	private static Image menuWords = null;
	private static Image bottomBar = null;
	private static Image numberFont = null;
	private static Image numberImages = null;
	private static Image attributeWords = null;
	private static Image chooseWords = null;
	private static Image unchooseWords = null;
	private static Image statusWords = null;
	private static Image titleWords = null;
	private static Image nameWords = null;
	private static Image systemWords = null;
	private static Image iconFrame = null;
	private static Image chooseCursor = null;
	private static Image equipFrame = null;
	private static Image systemLine1 = null;
	private static Image systemLine2 = null;
	private static Image systemFrame = null;
	private static Image equipIcons = null;
	private static Image shengQiIcon = null;
	private static Image pointIcon = null;
	private static Image equipBackground = null;
	private static Image equipBackgroundMirrored = null;
	private static Image sqWords = null;
	/**
	 * Portraits indexed by roleId - 1, so drawLeftFrame expects role ids 1 to 3.
	 */
	private static Image[] npcHeads = null;
	/**
	 * Accessory sprites indexed [roleId - 1][accessory position 0 or 1], three frames each. Built
	 * in applyScene while null, replaced when an accessory is equipped, cleared per slot on
	 * unequip and dropped entirely by reset.
	 */
	private static Sprite[][] godThingSprites = null;
	private Sprite pointSprite = null;
	/**
	 * Top-left corner of the panel area on the 240 by 320 screen; the panel layouts and the map
	 * view are offset from it.
	 */
	private static int panelX = 32;
	private static int panelY = 56;
	/**
	 * Fixed panel sizes in pixels; prepare derives the slide targets from them.
	 */
	private int frameWidth = 66;
	private int frameHeight = 83;
	private int slotWidth = 104;
	private int bottomHeight = 26;
	private int headerHeight = 57;
	private int panelHeight = 121;
	private int equipWidth = 78;
	private int equipPanelWidth = 92;
	private int systemPanelWidth = 166;
	private int systemPanelHeight = 202;
	private int borderSize = 2;
	/**
	 * Current, animated panel positions; render moves them toward the targets below during slide
	 * states.
	 */
	private int frameX;
	private int frameY;
	private int headerX;
	private int headerY;
	private int headerPanelX;
	private int headerPanelY;
	private int leftX;
	private int leftY;
	private int rightX;
	private int rightY;
	/**
	 * Resting positions computed by prepare(0).
	 */
	private int frameTargetX;
	private int frameTargetY;
	private int headerTargetX;
	private int headerTargetY;
	private int headerPanelTargetY;
	private int leftTargetY;
	private int rightTargetX;
	private int equipTargetX;
	private int equipPanelX;
	private int systemPanelX;
	private int systemPanelY;
	private int menuSlideX;
	/**
	 * Step counter for slide animations; reset to 0 by prepare and at the end of each slide.
	 */
	private int animStep;
	/**
	 * Main menu entry 1 to 4; drawMainMenu opens scene menuIndex - 1, so entries 1 to 4 open the
	 * role, item, equipment and system scenes 0 to 3.
	 */
	private int menuIndex;
	/**
	 * Index into roleIds of the displayed role; wraps in moveSelection and goes back to 0 in
	 * reset.
	 */
	private int selectedRole;
	/**
	 * Pixels the ticker text has moved left; drawTicker advances and wraps it.
	 */
	private int tickerOffset;
	/**
	 * Vertical scroll shared by the equipment descriptions; the equipment key handler resets it to
	 * -panelHeight / 2 on each key so the text restarts from below.
	 */
	private int scrollOffset;
	private int[] roleIds = null;
	/**
	 * Raw map table rows: [0] column, [1] row, [2] scene ids joined by '|', [3] trigger ids joined
	 * by '|'.
	 */
	private String[][] mapRows = null;
	// Each row: [0] column, [1] row, then the scene ids of that cell.
	private int[][] mapCells = null;
	/**
	 * Per cell, the task ids that put the task point on that cell.
	 */
	private int[][] mapCellTriggers = null;
	/**
	 * Pixel scroll of the map view; scrollMap clamps it.
	 */
	private int mapOffsetX;
	private int mapOffsetY;
	private int mapViewWidth;
	private int mapViewHeight;
	private int mapWidth;
	private int mapHeight;
	/**
	 * -1 is the main menu, 0 to 3 the role, item, equipment and system panels, 101 to 110 slide
	 * animations, and other values sub views such as skills (4), the map (7), trade pages (9 to
	 * 18), the quantity box (15), the save page (116), help (117) and the exit confirm (120).
	 */
	private int state;
	/**
	 * State restored when a sub view reports result 1; while the quantity box is shown it also
	 * picks the bag title.
	 */
	private int returnState;
	/**
	 * With inSubMenu this gives three key modes: neither set switches roles, panelFocused drives
	 * the panel's own list, and inSubMenu sends keys to the open sub view.
	 */
	private boolean panelFocused = false;
	private boolean inSubMenu = false;
	/**
	 * Meaning depends on state: role panel row 0 to 3, item tab 0 to 3, equipment slot 0 to 5,
	 * system option 0 to 4.
	 */
	private int cursor = -1;
	/**
	 * Quantity box values: buyCount items at unitPrice each. money is a snapshot of the gold,
	 * taken when a trade page or the box opens.
	 */
	private int buyCount;
	private int unitPrice;
	private int money;
	/**
	 * 1 for buying, -1 for selling; it is also the sign of the gold change when a trade is
	 * confirmed.
	 */
	private int tradeMode;
	private boolean showLeftBar = true;
	private boolean showRightBar = true;
	/**
	 * Set when a main menu entry is confirmed; drawMainMenu plays the entry's animation and then
	 * opens it.
	 */
	private boolean menuTransition = false;
	/**
	 * While true every key goes to the dialog, and render draws it on top.
	 */
	private boolean dialogOpen;
	/**
	 * Whether the quantity box draws its left and right arrows.
	 */
	private boolean canIncrease = false;
	private boolean canDecrease = false;
	private AnimatedSprite equipSpinner = null;
	private AnimatedSprite moneySpinner = null;
	private Consumable buyItem = null;
	private int cellWidth;
	private int cellHeight;
	/**
	 * Counts passes over the last frame of the menu animation before the chosen entry opens.
	 */
	private int menuWaitFrames = 0;
	private String tickerText = null;
	private boolean tickerActive = false;
	private int tickerWidth;
	/**
	 * Result flag of the last describeItemUse call.
	 */
	public static boolean lastUseOk = true;
	/**
	 * Drives the accessory sprite animation; only update increments it.
	 */
	private int frameCounter;
	private boolean accessoryAnimating;

	/**
	 * Keeps the map screen for hand-back calls such as resetToMenu, and takes the game state and
	 * its item manager from it.
	 */
	public MainGameScreen(final unnamed.MapScreen game) {
		gameState = game.gameApp;
		mapScreen = game;
		inventory = gameState.getItemManager();
	}

	/**
	 * Same as applyScene with an argument of 0.
	 */
	public final void setScene(final int scene) {
		applyScene(scene, 0);
	}

	/**
	 * Sets state to the scene, refreshes the team, then does per-scene setup; most scenes at once
	 * replace state with a slide-in state so render animates the panel before it takes keys. arg
	 * becomes the map's return state for scene 7 and the save page mode for scene 116.
	 */
	public final void applyScene(final int scene, final int arg) {
		state = scene;
		// Reread on every call, so team changes since the last visit are picked up.
		roleIds = Game.team.getMemberIds();
		// Built only while the static array is null; roleId must be 1 to 3 to index it, and at
		// most two accessories per role are kept.
		if (godThingSprites == null) {
			godThingSprites = new Sprite[3][2];
			for (int i = 0; i < roleIds.length; i++) {
				Role role;
				if ((role = Game.team.findMember(roleIds[i])) != null) {
					Equipment[] items = role.getAccessories();
					for (int j = 0; j < items.length; j++) {
						if (items[j] != null) {
							// Each godThing image holds three frames side by side, hence width / 3
							// per frame.
							Image image = GameUtil.loadImage(new StringBuffer()
									.append("/res/ui/sq/godThing")
									.append(items[j].iconIndex)
									.append(".png").toString());
							godThingSprites[role.roleId - 1][j] = new Sprite(
									image, image.getWidth() / 3,
									image.getHeight());
							godThingSprites[role.roleId - 1][j]
									.setFrameSequence(new int[] { 0, 1, 2 });
						}
					}
				}
			}
		}

		// selectedRole must still lie within the refreshed roleIds; a null role is only logged
		// here, and the draw methods read currentRole's fields.
		currentRole = Game.team.findMember(roleIds[selectedRole]);
		if (currentRole == null) {
			System.out.println("CurrProperty is null ");
		}

		switch (scene) {
			case -1:
				showMainMenu();
				return;
			case 0:
				// Starts on the attribute row; state 103 makes render slide the role panel in and
				// then switch to state 0.
				cursor = 0;
				state = 103;
				detailPanel = new ItemListPanel();
				detailPanel.setVisible(false);
				if (shengQiIcon == null) {
					shengQiIcon = GameUtil.loadImage("/res/ui/shengQiIcon.png");
				}
				setTicker("按9键可快速查看地图!");
				return;
			case 1:
				cursor = 0;
				if (itemGrid == null) {
					itemGrid = ItemGridPanel.create();
				}
				// setMode gets 1 because state still equals the scene at this point; loadItemTab
				// then shows tab 0, and state 105 slides the item panel in before state 1.
				itemGrid.setMode(state);
				itemGrid.setBounds(rightX, rightY, slotWidth, panelHeight);
				loadItemTab(0);
				state = 105;
				return;
			case 2:
				cursor = 0;
				if (equipFrame == null) {
					equipFrame = GameUtil
							.loadImage("/res/ui/new/equipFrameImg.png");
				}
				if (equipIcons == null) {
					equipIcons = GameUtil
							.loadImage("/res/ui/equipmentIcon.png");
				}
				if (shengQiIcon == null) {
					shengQiIcon = GameUtil
							.loadImage("/res/ui/shengQiIcon.png");
				}
				// Reloaded on every visit; the mirrored copy is drawn beside the original so the
				// two halves form a symmetric backdrop in drawEquipPanel.
				equipBackground = GameUtil
						.loadImage("/res/ui/uiEquipDi.png");
				equipBackgroundMirrored = Image.createImage(
						equipBackground, 0, 0,
						equipBackground.getWidth(),
						equipBackground.getHeight(), Sprite.TRANS_MIRROR);
				// Created and started once, then reused on later visits.
				if (equipSpinner == null) {
					equipSpinner = new AnimatedSprite(
							GameUtil.loadImage("/res/ui/zhuan.png"),
							4, 0, -1);
					equipSpinner.setDelay(60);
					equipSpinner.start();
				}
				if (itemGrid == null) {
					itemGrid = ItemGridPanel.create();
				}
				// Places the grid inside the equipment panel's resting position, 5 px narrower,
				// for choosing candidate equipment.
				itemGrid.setBounds(equipTargetX - 5, rightY,
						equipPanelWidth - 5, panelHeight);
				state = 107;
				return;
			case 3:
				// The system list takes keys at once, while state 110 slides it down before state
				// 3.
				panelFocused = true;
				cursor = 0;
				state = 110;
				if (systemWords == null) {
					systemWords = GameUtil
							.loadImage("/res/ui/new/systemWordImg.png");
				}
				return;
			case 7:
				showMap(arg);
				return;
			case 9:
			case 10:
			case 11:
			case 12:
			case 16:
			case 17:
			case 18:
				// Trade pages build a fresh grid each time at a fixed rectangle, snapshot the gold
				// for affordability checks, and fill the grid through loadTradeItems with the
				// scene number, which still equals state.
				panelFocused = true;
				money = inventory.getGold();
				itemGrid = ItemGridPanel.create();
				itemGrid.setMode(103);
				itemGrid.setBounds(panelX, panelY + 10, 171, 104);
				itemGrid.setOwner(currentRole);
				loadTradeItems(state);
				return;
			case 15:
				// Opens the quantity box for the grid's selected item. Buying starts at 1 unless
				// even one is unaffordable: with 50 gold and a price of 80, buyCount becomes 0, no
				// arrow shows and render prints the shortage warning.
				unitPrice = 0;
				buyCount = 1;
				money = inventory.getGold();
				buyItem = (Consumable) itemGrid.getSelectedItem();
				// The arguments passed to calcPrice differ for buying and for selling.
				if (tradeMode == 1) {
					unitPrice = RewardMenu.calcPrice(buyItem.value, false, 0, 100);
				} else {
					unitPrice = RewardMenu.calcPrice(buyItem.value, true, 0, 0);
				}
				canDecrease = false;
				canIncrease = true;
				if (tradeMode == 1 && money < unitPrice) {
					buyCount = 0;
					canIncrease = false;
				}
				return;
			case 116:
				// A new save page each time, opened with arg as its mode; keys reach it through
				// the inSubMenu branch.
				saveSlotPage = new SaveSlotPage(mapScreen.gameApp, this);
				saveSlotPage.open(arg);
				break;
			case 117:
				helpViewer = new TextViewer(gameState);
				helpViewer.setMode(2);
				// The help text sits inside the panel area, 10 px below its top.
				helpViewer.offsetX = panelX;
				helpViewer.offsetY = panelY + 10;
				return;
			default:
				break;
		}
	}

	/**
	 * Static loader for the shared panel images. The portraits load only once; every other image
	 * here is reloaded on each call.
	 */
	public static void loadImages() {
		if (npcHeads == null) {
			npcHeads = new Image[3];
			// Files 1.png to 3.png fill indexes 0 to 2, matching roleId - 1.
			for (int i = 1; i < 4; i++) {
				npcHeads[i - 1] = GameUtil.loadImage(new StringBuffer()
						.append("/res/npc/head/").append(i)
						.append(".png")
						.toString());
			}
		}
		nameFrame = GameUtil
				.loadImage("/res/ui/new/nameFrameImg.png");
		menuWords = GameUtil
				.loadImage("/res/ui/menuWords.png");
		bottomBar = GameUtil
				.loadImage("/res/ui/bottom.png");
		propertyIcon = GameUtil
				.loadImage("/res/ui/property.png");
		attributeFrame = GameUtil
				.loadImage("/res/ui/new/attributeFrameImg.png");
		chooseFrame = GameUtil
				.loadImage("/res/ui/new/chooseFrameImg.png");
		numberFont = GameUtil.loadImage("/res/ui/num4.png");
		numberImages = GameUtil
				.loadImage("/res/ui/new/numImg2.png");
		attributeWords = GameUtil
				.loadImage("/res/ui/new/attributeWordImg.png");
		chooseWords = GameUtil
				.loadImage("/res/ui/new/chooseWordImg.png");
		unchooseWords = GameUtil.loadImage(
				"/res/ui/new/unchooseWordImg.png");
		statusWords = GameUtil
				.loadImage("/res/ui/new/statusWordImg.png");
		titleWords = GameUtil
				.loadImage("/res/ui/new/titleWordImg.png");
		nameWords = GameUtil
				.loadImage("/res/ui/new/nameWordImg.png");
		iconFrame = GameUtil
				.loadImage("/res/ui/IconFrameImg.png");
		chooseCursor = GameUtil
				.loadImage("/res/ui/new/chooseImg1.png");
		systemLine1 = GameUtil
				.loadImage("/res/ui/framenew/systemLine1.png");
		systemLine2 = GameUtil
				.loadImage("/res/ui/framenew/systemLine2.png");
		systemFrame = GameUtil
				.loadImage("/res/ui/new/systemframe.png");
		sqWords = GameUtil.loadImage("/res/ui/sqWords.png");
	}

	/**
	 * Resets the animation step and menu index, then either fixes the slide targets (scene 0) or
	 * puts every panel off screen (scene 1). Those two scenes return false; any other scene
	 * changes no position and returns true.
	 */
	public final boolean prepare(final int scene) {
		animStep = 0;
		menuIndex = 0;
		switch (scene) {
			case 0:
				frameTargetX = panelX;
				frameTargetY = panelY;
				// With panelX 32 and panelY 56: headerTargetX = 32 + 66 + 2 + 1 = 101,
				// headerPanelTargetY = 56 + 26 + 2 - 2 = 82, leftTargetY = 56 + 83 + 2 - 1 = 140,
				// and equipTargetX = 113.
				headerTargetX = frameTargetX + frameWidth + borderSize + 1;
				headerTargetY = panelY;
				headerPanelTargetY = panelY + bottomHeight + borderSize - 2;
				leftTargetY = frameTargetY + frameHeight + borderSize - 1;
				rightTargetX = headerTargetX;
				equipTargetX = headerTargetX + 12;
				return false;
			case 1:
				// Start positions: every panel off screen.
				frameX = 240;
				frameY = panelY;
				// The header starts at its resting x and only slides vertically, from y 320 at the
				// screen's bottom edge.
				headerX = panelX + frameWidth + borderSize + 1;
				headerY = 320;
				headerPanelX = headerX;
				headerPanelY = 320 + bottomHeight + borderSize - 2;
				leftX = panelX;
				leftY = -panelHeight;
				// The right panel starts one panel width left of the screen; rightY = 56 + 83 + 2
				// - 1 = 140 is already its resting row.
				rightX = -slotWidth;
				rightY = frameY + frameHeight + borderSize - 1;
				menuSlideX = 240;
				equipPanelX = -equipPanelWidth;
				systemPanelX = panelX;
				// The system panel starts above the screen and drops in during state 110.
				systemPanelY = -systemPanelHeight;
				return false;
			default:
				return true;
		}
	}

	/**
	 * Shows frame 0 now; render switches to frame menuIndex once the slide-in of state 101 has
	 * finished.
	 */
	private void showMainMenu() {
		if (this.mainMenu == null) {
			this.mainMenu = new FrameSprite(GameUtil.loadDataCached("/res/ui/new/mainmenu.sprite"), GameUtil.loadImage("/res/ui/new/mainmenu_Z.png"));
		}
		this.mainMenu.setSequence(0);
		this.mainMenu.setFrame(0);
		this.menuIndex = 1;
		this.state = 101;
	}

	private void showMap(int returnTo) {
		int i, j;
		// scrollMap's back key returns 1, and onKeyPressed then restores this state; with a value
		// of 100, closing the map also calls resetToMenu.
		this.returnState = returnTo;
		// The table is parsed once and kept; later visits only recentre the view.
		if (mapCells == null) {
			ResourceReader table = ResourceReader.open("/res/data/uiMap.txt");
			int count = table.getInt("count");
			mapCells = new int[count][];
			mapRows = new String[count][];
			mapCellTriggers = new int[count][];
			for (i = 0; i < count; i++) {
				// Each row is keyed by its index as a string, from 0 to count - 1.
				mapRows[i] = table.getStringArray(Integer.toString(i));
				int[] data = GameUtil
						.parseIntArray(mapRows[i][2], "|");
				// Two leading slots hold column and row, so a row listing three scenes becomes a
				// five-entry array.
				mapCells[i] = new int[data.length + 2];
				mapCells[i][0] = Integer
						.parseInt(mapRows[i][0]);
				mapCells[i][1] = Integer
						.parseInt(mapRows[i][1]);
				for (j = 2; j < mapCells[i].length; j++) {
					mapCells[i][j] = data[j - 2];
				}
				// Trigger ids mark the cell where the task point is drawn when the current task id
				// is among them.
				mapCellTriggers[i] = GameUtil.parseIntArray(
						mapRows[i][3], "|");
			}
		}
		// The point image holds four frames side by side.
		pointIcon = GameUtil.loadImage("/res/map/misc/point.png");
		this.pointSprite = new Sprite(pointIcon, pointIcon.getWidth() / 4,
				pointIcon.getHeight());
		this.pointSprite.setFrameSequence(new int[] { 0, 1, 2, 3 });
		// The view shows 176 by 208 pixels of a 7 by 8 grid of 85 by 60 cells, a 595 by 480 map.
		mapViewWidth = 176;
		mapViewHeight = 208;
		cellWidth = 85;
		cellHeight = 60;
		mapWidth = 7 * cellWidth;
		mapHeight = 8 * cellHeight;
		int currentMap = unnamed.MapScreen.curMap;
		// Centres the view on the cell holding the current map, shifted by 30 px: for cell (2, 3),
		// x = 170 - 88 + 30 = 112 and y = 180 - 104 + 30 = 106. The break leaves only the inner
		// loop, so a later cell listing the same map sets the final offset.
		for (i = 0; i < mapCells.length; i++) {
			for (j = 2; j < mapCells[i].length; j++) {
				if (mapCells[i][j] == currentMap) {
					mapOffsetX = mapCells[i][0] * cellWidth
							- mapViewWidth / 2 + 30;
					mapOffsetY = mapCells[i][1] * cellHeight
							- mapViewHeight / 2 + 30;
					break;
				}
			}
		}
		setTicker("按2,8,4,6或者方向键,查看地图!");
	}

	/**
	 * Fills the trade grid for a page. tradeMode defaults to buying; pages 9 and 11 switch to
	 * selling from the player's own item lists and show counts, while the other pages list stock
	 * from getMedicinesByEffect or getEquipmentsByType with fixed type lists.
	 */
	private void loadTradeItems(final int state) {
		this.tradeMode = 1;
		switch (state) {
			case 9:
				this.tradeMode = -1;
				this.itemGrid.setItems(this.inventory.listItems(0));
				this.itemGrid.setShowCount(true);
				return;
			case 10:
				this.itemGrid.setItems(this.inventory
						.getMedicinesByEffect(0));
				return;
			case 11:
				this.tradeMode = -1;
				this.itemGrid.setItems(this.inventory.listItems(1));
				this.itemGrid.setShowCount(true);
				break;
			case 12:
				this.itemGrid.setItems(ItemManager
						.getEquipmentsByType(new int[] { 2, 3, 8 }, 0));
				return;
			case 16:
				this.itemGrid.setItems(ItemManager
						.getEquipmentsByType(new int[] { 1, 9, 4 }, 1));
				return;
			case 17:
				this.itemGrid.setItems(ItemManager
						.getEquipmentsByType(new int[] { 1, 9, 4 }, 2));
				return;
			case 18:
				this.itemGrid.setItems(ItemManager
						.getEquipmentsByType(new int[] { 1, 9, 7 }, 3));
				return;
			default:
				break;
		}
	}

	/**
	 * Shows one bag tab: tabs 0 to 3 read item categories 0, 1, 6 and 2. The grid cursor returns
	 * to the first cell and the grid stays hidden until the confirm key enters the sub menu; only
	 * tab 0 sets grid mode 1, and an unknown tab passes null.
	 */
	private void loadItemTab(final int tab) {
		Consumable[] items = null;
		itemGrid.setCursor(0, 0, 0);
		switch (tab) {
			case 0:
				this.itemGrid.setMode(1);
				items = this.inventory.listItems(0);
				break;
			case 1:
				items = this.inventory.listItems(1);
				break;
			case 2:
				items = this.inventory.listItems(6);
				break;
			case 3:
				items = this.inventory.listItems(2);
				break;
			default:
				break;
		}
		this.itemGrid.setItems(items);
		this.itemGrid.setVisible(false);
	}

	/**
	 * Routes a key in priority order: an open dialog, then the current sub view, then the
	 * top-level state. Dialog keys and most sub-view keys return true; a pick or back in the item
	 * or equipment grid, and every top-level key, return false.
	 */
	public final boolean onKeyPressed(final int key) {
		if (dialogOpen) {
			dialog.onKeyPressed(key);
			return true;
		}
		if (inSubMenu) {
			int result = -1;
			switch (state) {
				case 1:
				case 2:
					// handleKey gives a non-negative value for a pick and -2 for leaving the grid;
					// other values change nothing.
					if ((result = itemGrid.handleKey(key)) >= 0) {
						switch (state) {
							case 1: {
								Consumable item = (Consumable) itemGrid.getSelectedItem();
								String[] texts = null;
								// Type 0 items get use, cancel and discard; type 1 status-6 items
								// take the copy path or offer 仙境 or 复制 depending on key; all other
								// items only offer cancel and discard. A status-6 item whose key
								// is neither 1 nor 4 leaves texts null and opens no menu.
								switch (item.type) {
									case 0:
										texts = new String[] { "使用", "取消", "丢弃" };
										break;
									case 1:
										if (item.status == 6) {
											if (copySource != null) {
												// Flag -1 tells onStart to add one pendingItem and
												// take away one copySource item.
												onMessage(new String[] { new StringBuffer().append("消耗#神土x1$,复制#").append(item.name).append("$").toString() }, (byte) 6);
												// Set after onMessage because opening a
												// dialog runs onStop, which nulls pendingItem.
												pendingItem = item;
												dialog.setItemFlags(new int[] { -1 });
												break;
											}
											if (item.key == 1) {
												texts = new String[] { "仙境", "取消" };
												break;
											}
											if (item.key == 4) {
												texts = new String[] { "复制", "取消" };
											}
											break;
										}
										texts = new String[] { "取消", "丢弃" };
										break;
									default:
										texts = new String[] { "取消", "丢弃" };
										break;
								}
								if (texts != null) {
									onMessage(texts, (byte) 2);
								}
								break;
							}
							case 2: {
								Equipment equip = (Equipment) itemGrid.getSelectedItem();
								int outcome;
								// Status-6 equipment goes to the chosen accessory position, cursor
								// 4 or 5 giving 0 or 1; other equipment is placed by the
								// inventory.
								if (equip.status != 6) {
									outcome = inventory.equip(equip, currentRole, false);
								} else {
									outcome = inventory.equipAt(equip, currentRole, cursor - 4);
								}
								// Outcome 0 refuses, 1 means a level limit that an upgrade chance
								// can lift, and 2 means the item is equipped.
								switch (outcome) {
									case 0:
										onMessage(new String[] { "不能装备！" }, (byte) 1);
										break;
									case 1:
										// With no chances left, a purchase offer appears only when
										// no free upgrade exists and buying is allowed; otherwise
										// a plain refusal is shown.
										if (Game.upgradeChances <= 0) {
											if (!Game.hasFreeUpgrade && Game.canBuyUpgrade) {
												onMessage(new String[] { "本装备有等级限制，是否购买消除装备等级限制的机会" }, (byte) 6);
												dialog.setItemFlags(new int[] { 3 });
												break;
											}
											onMessage(new String[] { "等级不够，不能装备！" }, (byte) 1);
											break;
										}
										onMessage(new String[] { new StringBuffer().append("本装备有等级限制，您还有").append(Game.upgradeChances).append("次消除装备等级限制的机会！是否使用消除装备等级限制！").toString() }, (byte) 6);
										dialog.setItemFlags(new int[] { 2 });
										// Must stay after onMessage; set earlier,
										// onStop would wipe it before the confirm arrives.
										pendingItem = equip;
										break;
									case 2:
										if (equip.status == 6) {
											Image image = GameUtil.loadImage(new StringBuffer().append("/res/ui/sq/godThing").append(equip.iconIndex).append(".png").toString());
											// A newly equipped accessory needs its sprite rebuilt
											// in that slot; accessoryAnimating then lets update
											// advance frameCounter.
											godThingSprites[currentRole.roleId - 1][cursor - 4] = new Sprite(image, image.getWidth() / 3, image.getHeight());
											godThingSprites[currentRole.roleId - 1][cursor - 4].setFrameSequence(new int[] { 0, 1, 2 });
										}
										accessoryAnimating = true;
										panelFocused = true;
										inSubMenu = false;
										break;
									default:
										break;
								}
								break;
							}
							default:
								break;
						}
						return false;
					}
					if (result == -2) {
						// Leaving the grid drops any pending copy, hides the grid and hands the
						// keys back to the tab list.
						copySource = null;
						inSubMenu = false;
						panelFocused = true;
						if (itemGrid != null) {
							itemGrid.setVisible(false);
							itemGrid.setCursor(0, 0, 0);
						}
						return false;
					}
					break;
				case 4:
					// Back in the skill list hides it and becomes result 1, which restores
					// returnState; a pick only maps to 2 and keeps the view open.
					if ((result = detailPanel.handleKey(key)) == -2) {
						detailPanel.setVisible(false);
						result = 1;
						break;
					}
					if (result >= 0) {
						result = 2;
					}
					break;
				case 7:
					result = scrollMap(key);
					break;
				case 15:
					// handleBuyInput returns 1 to close the box and -2 to keep it open.
					result = handleBuyInput(key);
					break;
				case 116:
					result = saveSlotPage.handleKey(key);
					break;
				case 117:
					result = helpViewer.handleKey(key);
					break;
				default:
					// Other sub views close only on key 18.
					if (key == 18) {
						inSubMenu = false;
						panelFocused = true;
					}
					break;
			}
			// Result 1 is the shared close signal: state goes back to returnState with the panel
			// focused.
			if (result == 1) {
				state = returnState;
				inSubMenu = false;
				panelFocused = true;
			}
			return true;
		}
		switch (state) {
			case -1:
				switch (key) {
					case 13:
					case 15:
						// menuIndex wraps within 1 to 4, so stepping back from 1 gives 4 and
						// forward from 4 gives 1.
						menuIndex--;
						if (menuIndex <= 0) {
							menuIndex = 4;
						}
						mainMenu.setFrame(menuIndex);
						break;
					case 14:
					case 16:
						menuIndex++;
						if (menuIndex > 4) {
							menuIndex = 1;
						}
						mainMenu.setFrame(menuIndex);
						break;
					case 17:
					case 19:
						// Opening is deferred: drawMainMenu plays the entry's sequence and then
						// calls applyScene.
						menuTransition = true;
						mainMenu.setSequence(menuIndex);
						break;
					case 18:
						// State 102 slides the menu off to the right and then hands back to the
						// map screen.
						state = 102;
						break;
					default:
						break;
				}
				break;
			case 120:
				switch (key) {
					// In the exit confirm, 17 or 19 ends the game and 18 returns to the system
					// panel.
					case 17:
					case 19:
						GameMain.exitGame();
						break;
					case 18:
						state = 3;
						inSubMenu = false;
						panelFocused = true;
						break;
					default:
						break;
				}
				break;
			default:
				// When panelFocused is true, keys drive the panel's own list or tabs. When false,
				// they fall through to moveSelection and switch between roles or leave the panel.
				if (panelFocused) {
					switch (state) {
						case 0:
							switch (key) {
								case 13:
								case 15:
									cursor--;
									if (cursor < 0) {
										cursor = 3;
									}
									// Moving onto row 1 loads the active skills into the hidden
									// detail panel and row 2 loads the tasks into it; rows 0 and 3
									// need no data.
									if (cursor == 1) {
										Trick[] tricks;
										// With no active skills the panel takes the attribute
										// frame height and sits 3 px further left, and setItems
										// receives null.
										if ((tricks = currentRole.getActiveTricks()) != null) {
											detailPanel.setBounds(rightTargetX, rightY + 5, slotWidth, panelHeight - 10);
										} else {
											detailPanel.setBounds(rightTargetX - 3, rightY, slotWidth, attributeFrame.getHeight());
										}
										detailPanel.setItems(tricks, 201, null, null);
										detailPanel.setVisible(false);
										break;
									}
									if (cursor == 2) {
										detailPanel.setBounds(rightTargetX, rightY + 5, slotWidth, attributeFrame.getHeight() >> 1);
										detailPanel.setItems(gameState.taskManager.getTasks(0), 6, null, null);
									}
									break;
								case 14:
								case 16:
									cursor++;
									if (cursor > 3) {
										cursor = 0;
									}
									if (cursor == 1) {
										Trick[] tricks;
										if ((tricks = currentRole.getActiveTricks()) != null) {
											detailPanel.setBounds(rightTargetX, rightY + 5, slotWidth, panelHeight - 10);
										} else {
											detailPanel.setBounds(rightTargetX - 3, rightY, slotWidth, attributeFrame.getHeight());
										}
										detailPanel.setItems(tricks, 201, null, null);
										detailPanel.setVisible(false);
										break;
									}
									if (cursor == 2) {
										detailPanel.setBounds(rightTargetX, rightY + 5, slotWidth, attributeFrame.getHeight() >> 1);
										detailPanel.setItems(gameState.taskManager.getTasks(0), 6, null, null);
									}
									break;
								case 17:
								case 19:
									// Only row 3, the map, and row 1 with at least one skill open
									// a sub view; rows 0 and 2 are display only.
									if (cursor != 0 && cursor != 2 && (cursor != 1 || currentRole.getActiveTricks() != null)) {
										returnState = 0;
										panelFocused = false;
										inSubMenu = true;
										switch (cursor) {
											case 1:
												state = 4;
												detailPanel.setVisible(true);
												break;
											case 3:
												state = 7;
												// setScene(7) runs showMap with an argument of 0, so
												// closing the map returns to state 0.
												setScene(7);
												break;
											default:
												break;
										}
									}
									break;
								case 18:
									// Back hands the keys to role switching.
									cursor = 0;
									panelFocused = false;
									inSubMenu = false;
									resetSelection();
									break;
								default:
									break;
							}
							break;
						case 1:
							switch (key) {
								case 13:
								case 15:
									// Item tabs wrap within 0 to 3 and reload the grid on every
									// move.
									cursor--;
									if (cursor < 0) {
										cursor = 3;
									}
									loadItemTab(cursor);
									break;
								case 14:
								case 16:
									cursor++;
									if (cursor > 3) {
										cursor = 0;
									}
									loadItemTab(cursor);
									break;
								case 17:
								case 19:
									inSubMenu = true;
									panelFocused = false;
									itemGrid.setVisible(true);
									break;
								case 18:
									cursor = 0;
									inSubMenu = false;
									panelFocused = false;
									break;
								default:
									break;
							}
							break;
						case 2:
							// Reset on every key so a hovered description restarts from below.
							scrollOffset = -panelHeight / 2;
							switch (key) {
								case 13:
									// Slots form three rows of two: keys 13 and 14 move a whole
									// row (two), 15 and 16 move one. From 1, minus 2 gives -1 and
									// adding 6 makes it 5; from 4, plus 2 gives 6 and 6 % 2 makes
									// it 0.
									cursor -= 2;
									if (cursor < 0) {
										cursor += 6;
									}
									break;
								case 14:
									cursor += 2;
									if (cursor > 5) {
										cursor %= 2;
									}
									break;
								case 15:
									cursor--;
									if (cursor < 0) {
										cursor = 5;
									}
									break;
								case 16:
									cursor++;
									if (cursor > 5) {
										cursor = 0;
									}
									break;
								case 17:
								case 19:
									panelFocused = false;
									// Cursor 0..3 are the ordinary slots, keyed by the equip type
									// from equipTypeOfSlot. Cursor 4 and 5 are positions 0 and 1
									// among type-6 accessories.
									if (currentRole.getItemAt(cursor < 4 ? equipTypeOfSlot(cursor) : cursor - 4, equipTypeOfSlot(cursor)) == null) {
										// An empty slot offers only 装备 and 取消; a filled one also
										// offers 卸载.
										onMessage(new String[] { "装备", "取消" }, (byte) 2);
										break;
									}
									onMessage(new String[] { "装备", "取消", "卸载" }, (byte) 2);
									break;
								case 18:
									panelFocused = false;
									inSubMenu = false;
									cursor = 0;
									break;
								default:
									break;
							}
							break;
						case 3:
							switch (key) {
								case 13:
								case 15:
									// System options 0 to 4: 0 and 1 open the save page in mode 0
									// or 1, 2 opens help, 3 toggles sound in place, and 4 asks
									// before exiting.
									cursor--;
									if (cursor < 0) {
										cursor = 4;
									}
									break;
								case 14:
								case 16:
									cursor++;
									if (cursor > 4) {
										cursor = 0;
									}
									break;
								case 17:
								case 19:
									panelFocused = false;
									inSubMenu = true;
									returnState = 3;
									switch (cursor) {
										case 0:
											applyScene(116, 0);
											break;
										case 1:
											applyScene(116, 1);
											break;
										case 2:
											setScene(117);
											break;
										case 3:
											panelFocused = true;
											inSubMenu = false;
											// The assignment flips soundOn and tests the new
											// value: on resumes the music, off pauses it.
											if (Game.soundOn = !Game.soundOn) {
												Game.midiPlaying = true;
												Game.resumeMusic();
												break;
											}
											Game.pauseMusic();
											break;
										case 4:
											inSubMenu = false;
											state = 120;
											break;
										default:
											break;
									}
									break;
								case 18:
									panelFocused = false;
									inSubMenu = false;
									// State 109 slides the system panel up and ends at the main
									// menu.
									state = 109;
									break;
								default:
									break;
							}
							break;
						case 9:
						case 10:
						case 11:
						case 12:
						case 16:
						case 17:
						case 18:
							// Back leaves the trade screen. A grid pick opens the quantity box
							// (scene 15) and returns here afterwards; an unsellable pick on a sell
							// page only shows the warning.
							if (key == 18) {
								mapScreen.resetToMenu();
								break;
							}
							if (itemGrid.handleKey(key) >= 0) {
								switch (tradeMode) {
									case -1: {
										Consumable item = (Consumable) itemGrid.getSelectedItem();
										// Only sellType 0, 1, 4 and 5 may be sold; anything else
										// shows the warning and the grid stays active.
										if (item.sellType != 0 && item.sellType != 1 && item.sellType != 4 && item.sellType != 5) {
											onMessage(new String[] { "此物品不能被卖出！" }, (byte) 1);
											return false;
										}
										break;
									}
									default:
										break;
								}
								// Saved before setScene(15) so closing the box restores this trade
								// page and drawBagPanel keeps its title.
								returnState = state;
								inSubMenu = true;
								panelFocused = false;
								setScene(15);
							}
							break;
						default:
							break;
					}
					break;
				}
				// Unfocused, keys switch roles, focus the panel or leave to the main menu.
				moveSelection(key);
				break;
		}
		return false;
	}

	/**
	 * Held keys only matter on the map, where they keep scrolling; the call reports true every
	 * time.
	 */
	public final boolean onKeyHeld(final int key) {
		switch (state) {
			case 7:
				scrollMap(key);
				break;
			default:
				break;
		}
		return true;
	}

	/**
	 * Handles keys while no panel list is focused. Role changes wrap within roleIds; confirm
	 * focuses the panel and gives the item and equipment grids the current role as owner; back
	 * resets the selection.
	 */
	private void moveSelection(final int key) {
		switch (key) {
			case 13:
			case 15:
				selectedRole--;
				if (selectedRole < 0) {
					selectedRole = roleIds.length - 1;
				}
				currentRole = Game.team.findMember(roleIds[selectedRole]);
				return;
			case 14:
			case 16:
				selectedRole++;
				if (selectedRole > roleIds.length - 1) {
					selectedRole = 0;
				}
				currentRole = Game.team.findMember(roleIds[selectedRole]);
				return;
			case 17:
			case 19:
				switch (state) {
					case 1:
						itemGrid.setOwner(currentRole);
						loadItemTab(cursor);
						break;
					case 2:
						itemGrid.setOwner(currentRole);
						break;
					default:
						break;
				}
				panelFocused = true;
				return;
			case 18:
				// Runs before the state changes, so resetSelection still sees the panel's state.
				// showMainMenu runs after this switch and sets state 101.
				resetSelection();
				switch (state) {
					case 0:
						state = 104;
						break;
					case 1:
						state = 106;
						break;
					case 2:
						state = 108;
						break;
					default:
						break;
				}
				showMainMenu();
				break;
			default:
				break;
		}
	}

	/**
	 * Moves the map view 5 px per key within clamped bounds; with the default sizes y stays
	 * between -60 and 480 - 120 = 360 and x between -170 and 595 - 255 = 340. Key 18 returns 1 to
	 * close the map; any other key returns -1.
	 */
	private int scrollMap(final int key) {
		switch (key) {
			case 13:
				mapOffsetY -= 5;
				if (mapOffsetY <= -cellHeight) {
					mapOffsetY = -cellHeight;
				}
				break;
			case 14:
				mapOffsetY += 5;
				if (mapOffsetY >= mapHeight - 2 * cellHeight) {
					mapOffsetY = mapHeight - 2 * cellHeight;
				}
				break;
			case 15:
				mapOffsetX -= 5;
				if (mapOffsetX <= -2 * cellWidth) {
					mapOffsetX = -2 * cellWidth;
				}
				break;
			case 16:
				mapOffsetX += 5;
				if (mapOffsetX >= mapWidth - 3 * cellWidth) {
					mapOffsetX = mapWidth - 3 * cellWidth;
				}
				break;
			case 18:
				if (returnState == 100) {
					mapScreen.resetToMenu();
				}
				return 1;
			default:
				break;
		}
		return -1;
	}

	/**
	 * Handles one key in the quantity box. Returns 1 to close it, on back or a finished trade, and
	 * -2 to keep it open. Both arrows are first set from buyCount, then narrowed by the key's
	 * case.
	 */
	private int handleBuyInput(final int mask) {
		if (buyCount != 0) {
			canDecrease = true;
			canIncrease = true;
		} else {
			canDecrease = false;
			canIncrease = false;
		}
		switch (mask) {
			case 13:
			case 15:
				// Decreasing floors at 1, or at 0 when buying and even one item is unaffordable.
				buyCount--;
				if (buyCount <= 0) {
					if (tradeMode != -1 && money < unitPrice) {
						buyCount = 0;
					} else {
						buyCount = 1;
					}
					canDecrease = false;
				}
				break;
			case 14:
			case 16:
				buyCount++;
				switch (tradeMode) {
					case -1: {
						// Selling is capped by the held count: holding 3, a fourth press puts
						// buyCount back to 3 and hides the up arrow.
						int max = inventory.countItem(buyItem.type, buyItem.key);
						if (buyCount > max) {
							buyCount--;
							canIncrease = false;
							break;
						}
						if (buyCount == max) {
							canIncrease = false;
						}
						break;
					}
					case 1:
						// Type 1 items are bought one at a time.
						if (buyItem.type == 1) {
							canIncrease = false;
							if (buyCount > 1) {
								buyCount = 1;
							}
							break;
						}
						// Buying is capped by the gold. With 100 gold at 30 each, at 3 the total
						// of 90 fits but 4 would cost 120, so the up arrow hides; pressing anyway
						// turns the 4 back into 3.
						if (buyCount * unitPrice > money) {
							buyCount--;
							canIncrease = false;
						}
						if (canIncrease && (buyCount + 1) * unitPrice > money) {
							canIncrease = false;
						}
						break;
					default:
						break;
				}
				break;
			case 17:
			case 19: {
				// A zero count cannot be confirmed, and the box stays open.
				if (buyCount <= 0) {
					System.out.println("无法执行数量为零的操作");
					return -2;
				}
				String message = null;
				switch (tradeMode) {
					case -1:
						message = "卖出成功";
						if (buyItem.type == 1) {
							// Type 1 items are removed one call at a time; all other items in a
							// single call.
							for (int j = 0; j < buyCount; j++) {
								inventory.removeItem(buyItem, 1);
							}
							break;
						}
						inventory.removeItem(buyItem, buyCount);
						break;
					case 1:
						// When short of gold, the offer to buy gold is shown through the map screen's
						// message box, and the box stays open.
						if (buyCount * unitPrice > money) {
							mapScreen.showTextWithType(new String[] { "余额不足，是否购买金币？" }, (byte) 6);
							mapScreen.messageBox.setItemFlags(new int[] { 0 });
							return -2;
						}
						message = "购买成功";
						// A full bag shows a message and keeps the box open before any gold
						// changes.
						if (!inventory.addItem(buyItem, buyCount)) { onMessage(new String[] { "背包满，无法执行操作！" }, (byte) 1); return -2; }
						break;
					default:
						break;
				}
				// tradeMode gives the sign: buying 3 at 30 adds -90 gold, selling 2 at 15 adds
				// +30.
				inventory.addGold(-buyCount * unitPrice * tradeMode);
				money = inventory.getGold();
				onMessage(new String[] { message }, (byte) 1);
				// Sell pages reload so sold-out items disappear and counts update.
				if (tradeMode == -1) {
					loadTradeItems(returnState);
				}
				return 1;
			}
			case 18:
				return 1;
			default:
				break;
		}
		return -2;
	}

	/**
	 * Draws one frame in three layers: the slide animations advance one step per call, then the
	 * resting view of the current state, then the bottom bars and any open dialog on top.
	 */
	public final void render(final Graphics g) {
		if (state != -1 || state != 100 || state != 120) {
			FrameDrawer.drawBackground(g);
		}
		// Slide-in and slide-out animations.
		switch (state) {
			case 101:
				// Slides the menu in 15 px per frame until its left edge reaches 240 - width + 5;
				// an overshoot is snapped exactly onto that edge, and the following frame switches
				// to the interactive state -1.
				if (menuSlideX > 240 - mainMenu.getRenderWidth(0, 0) + 5) {
					menuSlideX -= 15;
					drawMainMenu(g);
					break;
				}
				if (menuSlideX < 240 - mainMenu.getRenderWidth(0, 0) + 5) {
					menuSlideX += 240 - mainMenu.getRenderWidth(0, 0) + 5 - menuSlideX;
					drawMainMenu(g);
					break;
				}
				state = -1;
				mainMenu.setFrame(menuIndex);
				break;
			case 102:
				// Slides the menu right until it passes 240, then sets state 100 and lets the map
				// screen take over.
				if (menuSlideX <= 240) {
					menuSlideX += 15;
					drawMainMenu(g);
					break;
				}
				state = 100;
				mapScreen.resetToMenu();
				break;
			case 103:
			case 105:
				// Each of the first three steps moves a panel a fifth of its distance and step 4
				// snaps it to the target, so the slide takes four frames: frameX goes 240, 199,
				// 158, 117 and then 32.
				if (animStep < 5) {
					animStep++;
					frameX -= Math.abs(240 - frameTargetX) / 5;
					headerY -= Math.abs(320 - headerTargetY) / 5;
					headerPanelY -= Math.abs(320 + bottomHeight + borderSize
							- 2 - headerPanelTargetY) / 5;
					leftY += Math.abs(leftTargetY + panelHeight) / 5;
					rightX += Math.abs(rightTargetX + slotWidth) / 5;
					if (animStep == 4) {
						frameX = frameTargetX;
						headerY = headerTargetY;
						headerPanelY = headerPanelTargetY;
						leftY = leftTargetY;
						rightX = rightTargetX;
						animStep = 0;
						if (state == 103) {
							state = 0;
							break;
						}
						// On entering the item panel the grid is aligned to the resting right
						// panel, 5 px left and 4 px down.
						state = 1;
						itemGrid.setBounds(rightX - 5, rightY + 4,
								slotWidth, panelHeight - 5);
						break;
					}
					if (state == 103) {
						drawRolePanel(g);
						break;
					}
					drawItemPanel(g);
				}
				break;
			case 104:
			case 106:
				// The reverse slide: the same steps outward, then the panels return to their
				// off-screen starts and the main menu slides back in through state 101.
				if (animStep < 5) {
					animStep++;
					frameX += Math.abs(240 - frameTargetX) / 5;
					headerY += Math.abs(320 - headerTargetY) / 5;
					headerPanelY += Math.abs(320 + bottomHeight + borderSize
							- 2 - headerPanelTargetY) / 5;
					leftY -= Math.abs(leftTargetY + panelHeight) / 5;
					rightX -= Math.abs(rightTargetX + slotWidth) / 5;
					if (animStep == 4) {
						frameX = 240;
						headerY = 320;
						headerPanelY = 320 + bottomHeight + borderSize - 2;
						leftY = -panelHeight;
						rightX = -slotWidth;
						animStep = 0;
						state = 101;
						mainMenu.setSequence(0);
						break;
					}
					if (state == 104) {
						drawRolePanel(g);
						break;
					}
					drawItemPanel(g);
				}
				break;
			case 107:
				// Equipment slide-in: the same stepping with the equipment panel in place of the
				// right panel, ending in state 2.
				if (animStep < 5) {
					animStep++;
					frameX -= Math.abs(240 - frameTargetX) / 5;
					headerY -= Math.abs(320 - headerTargetY) / 5;
					headerPanelY -= Math.abs(320 + bottomHeight + borderSize
							- 2 - headerPanelTargetY) / 5;
					leftY += Math.abs(leftTargetY + panelHeight) / 5;
					equipPanelX += Math.abs(equipTargetX + equipPanelWidth) / 5;
					if (animStep == 4) {
						frameX = frameTargetX;
						headerY = headerTargetY;
						headerPanelY = headerPanelTargetY;
						leftY = leftTargetY;
						equipPanelX = equipTargetX;
						animStep = 0;
						state = 2;
						break;
					}
					drawEquipPanel(g);
				}
				break;
			case 108:
				// Equipment slide-out, ending with the main menu sliding in through state 101.
				if (animStep < 5) {
					animStep++;
					frameX += Math.abs(240 - frameTargetX) / 5;
					headerY += Math.abs(320 - headerTargetY) / 5;
					headerPanelY += Math.abs(320 + bottomHeight + borderSize
							- 2 - headerPanelTargetY) / 5;
					leftY -= Math.abs(leftTargetY + panelHeight) / 5;
					equipPanelX -= Math.abs(equipTargetX + equipPanelWidth) / 5;
					if (animStep == 4) {
						frameX = 240;
						headerY = 320;
						headerPanelY = 320 + bottomHeight + borderSize - 2;
						leftY = -panelHeight;
						equipPanelX = -equipPanelWidth;
						animStep = 0;
						state = 101;
						mainMenu.setSequence(0);
						break;
					}
					drawEquipPanel(g);
				}
				break;
			case 109:
				if (animStep < 5) {
					animStep++;
					// Moves up a fifth of 202 + 56 = 258, that is 51 px per step, then snaps back
					// above the screen.
					systemPanelY -= Math.abs(-systemPanelHeight - panelY) / 5;
					if (animStep == 4) {
						systemPanelY = -systemPanelHeight;
						animStep = 0;
						state = 101;
						mainMenu.setSequence(0);
						break;
					}
					drawSystemPanel(g);
				}
				break;
			case 110:
				// Accelerating drop: the steps add 50, 90 and 130, taking y from -202 to -152, -62
				// and 68, and step 4 snaps to headerTargetY, 56 after prepare(0), without drawing.
				if (animStep < 4) {
					animStep++;
					systemPanelY += 50 + (animStep - 1) * 40;
					if (animStep == 4) {
						systemPanelY = headerTargetY;
						animStep = 0;
						state = 3;
						break;
					}
					drawSystemPanel(g);
				}
				break;
			default:
				break;
		}
		// Resting views. A slide that finished above has already set the new state, so that view
		// is drawn in the same frame.
		switch (state) {
			case -1:
				drawMainMenu(g);
				break;
			case 0:
			case 4:
			case 6:
				drawRolePanel(g);
				drawMoney(g);
				break;
			case 1:
				drawItemPanel(g);
				drawMoney(g);
				break;
			case 2:
				drawEquipPanel(g);
				drawMoney(g);
				break;
			case 3:
				drawSystemPanel(g);
				break;
			case 7: {
				g.setColor(899072);
				g.fillRect(panelX, panelY - GameUtil.fontHeight - 5,
						GameUtil.charWidth, GameUtil.fontHeight);
				g.setColor(16754688);
				g.drawString("当前所处的场景", panelX + GameUtil.charWidth + 5,
						panelY - GameUtil.fontHeight - 5, 0);
				// Cells are clipped to the 176 by 208 view.
				g.setClip(panelX, panelY, 176, 208);
				// Picks the fill colour: one colour when the cell lists the current map, another
				// otherwise.
				for (int i1 = 0; i1 < mapCells.length; i1++) {
					for (int i2 = 2; i2 < mapCells[i1].length; i2++) {
						if (unnamed.MapScreen.curMap == mapCells[i1][i2]) {
							g.setColor(899072);
							break;
						}
						g.setColor(94293);
					}
					// Only cells overlapping the view are drawn.
					if (mapCells[i1][0] * cellWidth + cellWidth > mapOffsetX
							&& mapCells[i1][0] * cellWidth < mapOffsetX + mapViewWidth
							&& mapCells[i1][1] * cellHeight + cellHeight > mapOffsetY
							&& mapCells[i1][1] * cellHeight < mapOffsetY + mapViewHeight) {
						// Cells whose first scene id is 16 or 3 also get a vertical and a
						// horizontal connector line, placed from column 1, row 4 of the grid
						// rather than from the cell's own coordinates.
						if (mapCells[i1][2] == 16 || mapCells[i1][2] == 3) {
							int color = g.getColor();
							g.setColor(12237498);
							g.fillRect(cellWidth - mapOffsetX + panelX + 5 + cellWidth / 2,
									4 * cellHeight - mapOffsetY + panelY + cellHeight,
									2, cellHeight / 2);
							g.fillRect(cellWidth - mapOffsetX + panelX + 5 + cellWidth / 2,
									4 * cellHeight - mapOffsetY + panelY + cellHeight * 3 / 2,
									cellWidth * 3 / 2 - 3, 2);
							g.setColor(color);
						}
						g.fillRect(mapCells[i1][0] * cellWidth - mapOffsetX + panelX,
								mapCells[i1][1] * cellHeight - mapOffsetY + panelY,
								cellWidth, cellHeight);
						g.setColor(12237498);
						g.drawRect(mapCells[i1][0] * cellWidth - mapOffsetX + panelX,
								mapCells[i1][1] * cellHeight - mapOffsetY + panelY,
								cellWidth, cellHeight);
						// The outline changed the colour, so the fill colour is chosen again; the
						// door marks below use it.
						for (int i2 = 2; i2 < mapCells[i1].length; i2++) {
							if (unnamed.MapScreen.curMap == mapCells[i1][i2]) {
								g.setColor(899072);
								break;
							}
							g.setColor(94293);
						}
						// Door marks towards neighbouring cells.
						for (int i2 = 0; i2 < mapCells.length; i2++) {
							// Every cell is tested as the left, upper, right and lower neighbour,
							// and a match gets a small door mark on that edge. Fixed coordinates
							// suppress some edges: no left door from column 4 or right door from
							// column 3 in rows 4 and 5, and no upper door on row 2 or lower door
							// on row 1 in columns 1, 2, 4 and 5.
							boolean doorAllowed = true;
							if (mapCells[i1][0] == 4
									&& (mapCells[i1][1] == 4 || mapCells[i1][1] == 5)) {
								doorAllowed = false;
							}
							if (doorAllowed && mapCells[i1][0] - 1 >= -1
									&& mapCells[i2][0] == mapCells[i1][0] - 1
									&& mapCells[i2][1] == mapCells[i1][1]) {
								g.drawRect(mapCells[i1][0] * cellWidth - mapOffsetX + panelX,
										mapCells[i1][1] * cellHeight - mapOffsetY + panelY
												+ cellHeight * 3 / 8,
										4, cellHeight >> 2);
							}
							doorAllowed = true;
							if (mapCells[i1][1] - 1 >= 0) {
								if (mapCells[i1][1] == 2
										&& (mapCells[i2][0] == 1 || mapCells[i2][0] == 2
												|| mapCells[i2][0] == 4 || mapCells[i2][0] == 5)) {
									doorAllowed = false;
								}
								if (doorAllowed && mapCells[i2][0] == mapCells[i1][0]
										&& mapCells[i2][1] == mapCells[i1][1] - 1) {
									g.drawRect(mapCells[i1][0] * cellWidth - mapOffsetX + panelX
											+ cellWidth * 3 / 8,
											mapCells[i1][1] * cellHeight - mapOffsetY + panelY,
											cellWidth >> 2, 4);
								}
							}
							doorAllowed = true;
							if (mapCells[i1][0] == 3
									&& (mapCells[i1][1] == 4 || mapCells[i1][1] == 5)) {
								doorAllowed = false;
							}
							if (doorAllowed && mapCells[i2][0] == mapCells[i1][0] + 1
									&& mapCells[i2][1] == mapCells[i1][1]) {
								g.drawRect(mapCells[i1][0] * cellWidth - mapOffsetX + panelX
										+ cellWidth - 4,
										mapCells[i1][1] * cellHeight - mapOffsetY + panelY
												+ cellHeight * 3 / 8,
										4, cellHeight >> 1);
							}
							doorAllowed = true;
							if (mapCells[i1][1] == 1
									&& (mapCells[i2][0] == 1 || mapCells[i2][0] == 2
											|| mapCells[i2][0] == 4 || mapCells[i2][0] == 5)) {
								doorAllowed = false;
							}
							if (doorAllowed && mapCells[i2][0] == mapCells[i1][0]
									&& mapCells[i2][1] == mapCells[i1][1] + 1) {
								g.drawRect(mapCells[i1][0] * cellWidth - mapOffsetX + panelX
										+ cellWidth * 3 / 8,
										mapCells[i1][1] * cellHeight - mapOffsetY + panelY
												+ cellHeight - 4,
										cellWidth >> 1, 4);
							}
						}
						g.setColor(0);
						// The name is centred assuming every character is charWidth wide.
						String name = NameUtil.getMapName(mapCells[i1][2]);
						g.drawString(name, mapCells[i1][0] * cellWidth - mapOffsetX + panelX
								+ (cellWidth - GameUtil.charWidth * name.length()) / 2,
								mapCells[i1][1] * cellHeight - mapOffsetY + panelY
										+ (cellHeight - GameUtil.fontHeight) / 2, Graphics.LEFT | Graphics.TOP);
						String landmark;
						// Some street names get a second label, drawn one line below the name.
						if (name.equals("五一路")) {
							landmark = "比目鱼大厦";
						} else if (name.equals("曙光路")) {
							landmark = "工厂";
						} else if (name.equals("解放路")) {
							landmark = "剑道馆";
						} else if (name.equals("八一路")) {
							landmark = "超市";
						} else if (name.equals("劳动路")) {
							landmark = "蛋糕店";
						} else if (name.equals("人民路")) {
							landmark = "收债工司";
						} else {
							landmark = null;
						}
						if (landmark != null) {
							g.drawString(landmark, mapCells[i1][0] * cellWidth - mapOffsetX + panelX
									+ (cellWidth - GameUtil.charWidth * landmark.length()) / 2,
									mapCells[i1][1] * cellHeight - mapOffsetY + panelY
											+ (cellHeight - GameUtil.fontHeight) / 2
											+ GameUtil.fontHeight + 2, Graphics.LEFT | Graphics.TOP);
						}
						// The point sprite moves to the first cell whose trigger list holds the
						// current task id. With no match it keeps its last position.
						int taskId = gameState.taskManager.getCurrentTaskId();
						for (int i2 = 0; i2 < mapCellTriggers[i1].length; i2++) {
							if (mapCellTriggers[i1][i2] == taskId) {
								int pointX = mapCells[i1][0] * cellWidth - mapOffsetX + panelX
										+ (cellWidth - pointIcon.getWidth() / 4) / 2;
								int pointY = mapCells[i1][1] * cellHeight - mapOffsetY + panelY
										+ (cellHeight - pointIcon.getHeight()) / 2;
								pointSprite.setPosition(pointX, pointY);
								break;
							}
						}
					}
				}
				// The point sprite is drawn once at the last position set in the loop, then reused
				// as the legend icon below the view after the clip is lifted.
				pointSprite.nextFrame();
				pointSprite.paint(g);
				g.setColor(46335);
				g.drawRect(panelX, panelY, 175, 207);
				g.drawRect(panelX + 1, panelY + 1, 173, 205);
				pointSprite.setPosition(panelX, panelY + 208);
				g.setClip(0, 0, 240, 320);
				pointSprite.paint(g);
				g.setColor(16754688);
				g.drawString("完成任务的场景",
						panelX + 5 + pointSprite.getWidth(), panelY + 208, 0);
				// The ticker runs in the gap between the two bottom bars, vertically centred in
				// them.
				drawTicker(g, 240 - (bottomBar.getWidth() << 1) - 10,
						bottomBar.getWidth() + 5,
						320 - bottomBar.getHeight()
								+ (bottomBar.getHeight() - GameUtil.fontHeight) / 2);
				break;
			}
			case 9:
			case 10:
			case 11:
			case 12:
			case 16:
			case 17:
			case 18:
				drawBagPanel(g);
				drawMoney(g);
				break;
			case 15:
				drawBagPanel(g);
				// The box is drawn only while it owns the keys; the bag panel behind it stays
				// visible.
				if (inSubMenu) {
					int x = panelX + 22;
					Game.frameDrawer.drawGridFrame(g, x, panelY + 52,
							132, 104 + GameUtil.fontHeight + 5, true, true, true, true);
					int y = panelY + 52 + 5;
					g.setColor(16776960);
					g.drawString(buyItem.name, x + (132 - buyItem.name.length()
							* GameUtil.charWidth) / 2, y, Graphics.LEFT | Graphics.TOP);
					g.setColor(16777215);
					y += GameUtil.fontHeight;
					g.drawString("单价", x + 20, y, Graphics.LEFT | Graphics.TOP);
					GameUtil.drawNumber(g, numberFont, unitPrice, panelX + 88, y + 3, 11);
					y += GameUtil.fontHeight;
					g.setColor(16776960);
					if (canDecrease) {
						g.fillTriangle(panelX + 88 - 5,
								y + (GameUtil.fontHeight - numberFont.getHeight()) / 2,
								panelX + 88 - 10,
								y + numberFont.getHeight() / 2
										+ (GameUtil.fontHeight - numberFont.getHeight()) / 2,
								panelX + 88 - 5,
								y + numberFont.getHeight()
										+ (GameUtil.fontHeight - numberFont.getHeight()) / 2);
					}
					if (canIncrease) {
						// numberFont's width divided by 11 is one digit, as in drawMoney, so the
						// right arrow sits just past three digits of the count.
						g.fillTriangle(panelX + 88 + numberFont.getWidth() * 3 / 11 + 5,
								y + (GameUtil.fontHeight - numberFont.getHeight()) / 2,
								panelX + 88 + numberFont.getWidth() * 3 / 11 + 5,
								y + numberFont.getHeight()
										+ (GameUtil.fontHeight - numberFont.getHeight()) / 2,
								panelX + 88 + numberFont.getWidth() * 3 / 11 + 10,
								y + numberFont.getHeight() / 2
										+ (GameUtil.fontHeight - numberFont.getHeight()) / 2);
					}
					g.setColor(16777215);
					g.drawString("数量", x + 20, y, Graphics.LEFT | Graphics.TOP);
					GameUtil.drawNumber(g, numberFont, buyCount, panelX + 88, y + 3, 11);
					y += GameUtil.fontHeight;
					g.drawString("总计", x + 20, y, Graphics.LEFT | Graphics.TOP);
					GameUtil.drawNumber(g, numberFont, buyCount * unitPrice,
							panelX + 88, y + 3, 11);
					// A count of 0 only comes from buying with too little gold for one item, so
					// the shortage warning is shown.
					if (buyCount == 0) {
						g.setColor(16711680);
						g.drawString("余额不足", x + (132 - (GameUtil.charWidth << 2)) / 2,
								y + GameUtil.fontHeight, 0);
						g.setColor(16777215);
					}
					g.drawString("确定", x + 5, panelY + 156 + GameUtil.fontHeight + 2, Graphics.LEFT | Graphics.BOTTOM);
					g.drawString("返回", x + 132 - 5, panelY + 156 + GameUtil.fontHeight + 2, Graphics.RIGHT | Graphics.BOTTOM);
				}
				drawMoney(g);
				break;
			case 116:
				saveSlotPage.paint(g);
				// The save page reuses the system panel title; systemWords row cursor, 0 or 1,
				// names the chosen save option.
				FrameDrawer.drawTitleBar(g, systemPanelX + 19, systemPanelY - 10, 128, 31);
				GameUtil.drawImageAligned(g, systemWords, panelX + (176 - systemWords.getWidth()) / 2, systemPanelY + (30 - systemWords.getHeight() / 5) / 2 - 11, systemWords.getWidth(), systemWords.getHeight() / 5, cursor, 0);
				break;
			case 117:
				// Help is framed like the system panel and shows the same title row.
				Game.frameDrawer.drawWindowFrame(g, panelX, panelY, 166, systemPanelHeight);
				helpViewer.paint(g);
				g.setClip(0, 0, 240, 320);
				FrameDrawer.drawTitleBar(g, systemPanelX + 19, systemPanelY - 10, 128, 31);
				GameUtil.drawImageAligned(g, systemWords, panelX + (176 - systemWords.getWidth()) / 2, systemPanelY + (30 - systemWords.getHeight() / 5) / 2 - 11, systemWords.getWidth(), systemWords.getHeight() / 5, cursor, 0);
				break;
			case 120:
				g.setColor(0);
				g.fillRect(0, 0, 240, 320);
				g.setColor(12632256);
				// Centred by assuming eight characters of charWidth each, hence 120 - 4 *
				// charWidth.
				g.drawString("是否确认离开游戏", 120 - 4 * GameUtil.charWidth, 160, Graphics.LEFT | Graphics.BOTTOM);
				break;
			default:
				break;
		}

		if (showLeftBar) {
			g.drawImage(bottomBar, 0, 320, Graphics.LEFT | Graphics.BOTTOM);
			// The shift binds after the subtraction, so x is (barWidth - wordsWidth) / 2, centring
			// menuWords row 0 on the left bar; the right bar uses row 1, each row a quarter of the
			// image height.
			GameUtil.drawImageAligned(g, menuWords, bottomBar.getWidth()
					- menuWords.getWidth() >> 1, 320 - bottomBar.getHeight()
					+ (-menuWords.getHeight() / 4 + bottomBar.getHeight() >> 1),
					menuWords.getWidth(), menuWords.getHeight() / 4, 0, 0);
		}
		if (showRightBar) {
			g.drawImage(bottomBar, 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
			GameUtil.drawImageAligned(g, menuWords,
					240 - bottomBar.getWidth()
							+ (-menuWords.getWidth() + bottomBar.getWidth() >> 1),
					320 - bottomBar.getHeight()
							+ (-menuWords.getHeight() / 4 + bottomBar.getHeight() >> 1),
					menuWords.getWidth(), menuWords.getHeight() / 4, 1, 0);
		}
		// Drawn last so the dialog covers everything else.
		if (dialogOpen) {
			dialog.render(g);
		}
	}

	private void drawMainMenu(final Graphics g) {
		if (this.menuTransition) {
			// Let the chosen entry play its animation twice before opening it.
			if (this.menuWaitFrames >= 2) {
				this.animStep = 0;
				// Entries 1 to 4 open scenes 0 to 3, with -1 as arg.
				this.applyScene(this.menuIndex - 1, -1);
				this.menuTransition = false;
				this.menuSlideX = 240;
				this.menuWaitFrames = 0;
			} else {
				this.mainMenu.nextFrame();
				if (this.mainMenu.getFrame() >= this.mainMenu.getFrameCount() - 1) {
					++this.menuWaitFrames;
				}
			}
		}
		// The shift binds after the subtraction, centring the menu vertically at (320 - height) /
		// 2.
		this.mainMenu.setPosition(this.menuSlideX, 320 - this.mainMenu
				.getRenderHeight(0, 0) >> 1);
		this.mainMenu.render(g);
		// Four entry labels from titleWords rows 0 to 3, 34 px apart and starting 30 px below the
		// menu top; titleWords holds seven rows.
		for (int i = 0; i < 4; ++i) {
			GameUtil.drawImageAligned(g, titleWords,
					this.menuSlideX + (this.mainMenu.getWidth() - titleWords.getWidth()) / 2,
					(320 - this.mainMenu.getRenderHeight(0, 0) >> 1) + 30
							+ (34 - titleWords.getHeight() / 7 >> 1) + i * 34,
					titleWords.getWidth(), titleWords.getHeight() / 7, i, 0);
		}
	}

	/**
	 * Centres the coin icon and the gold digits as one group: x = (240 - digits * digitWidth -
	 * iconWidth - 5) >> 1. With gold 12345, 8 px digits and a 16 px icon, x = (240 - 40 - 16 - 5)
	 * >> 1 = 89.
	 */
	private final void drawMoney(final Graphics g) {
		if (this.moneySpinner == null) {
			this.moneySpinner = new AnimatedSprite(GameUtil.loadImage("/res/ui/money.png"), 2, 0, -1);
			this.moneySpinner.setDelay(120);
			this.moneySpinner.start();
		}
		int x = 240 - Integer.toString(inventory.getGold()).length() * numberFont.getWidth() / 11 - moneySpinner.getWidth() - 5 >> 1;
		final int y = 320 - moneySpinner.getHeight() - 5;
		this.moneySpinner.setPosition(x, y);
		this.moneySpinner.render(g);
		GameUtil.drawNumber(g, numberFont, inventory.getGold(), x + this.moneySpinner.getWidth() + 5, y + (this.moneySpinner.getHeight() - numberFont.getHeight()) / 2, 11);
	}

	/**
	 * Left column: four option slots spaced chooseFrame height + 8 apart with unchooseWords rows 0
	 * to 3, and the selected row redrawn with chooseWords. The right column's content is picked by
	 * cursor.
	 */
	private void drawRolePanel(final Graphics g) {
		this.drawLeftFrame(g);
		this.drawHeaderBar(g);
		g.setColor(16, 48, 90);
		g.fillRect(leftX + 2, leftY + 2, frameWidth - 4, panelHeight - 4);
		g.drawImage(chooseFrame, leftX + 7, leftY + 13, 0);
		g.drawImage(chooseFrame, leftX + 7, leftY
				+ chooseFrame.getHeight() + 8 + 13, 0);
		g.drawImage(chooseFrame, leftX + 7, leftY
				+ (chooseFrame.getHeight() + 8 << 1) + 13, 0);
		g.drawImage(chooseFrame, leftX + 7, leftY
				+ (chooseFrame.getHeight() + 8) * 3 + 13, 0);
		Game.frameDrawer.drawSmallLineFrame(g, leftX, leftY, frameWidth, panelHeight);
		GameUtil.drawImageAligned(g, unchooseWords, leftX + 20, leftY + 14,
				unchooseWords.getWidth(), unchooseWords.getHeight() / 8, 0, 0);
		GameUtil.drawImageAligned(g, unchooseWords, leftX + 20,
				leftY + chooseFrame.getHeight() + 8 + 14,
				unchooseWords.getWidth(), unchooseWords.getHeight() / 8, 1, 0);
		GameUtil.drawImageAligned(g, unchooseWords, leftX + 20,
				leftY + (chooseFrame.getHeight() + 8 << 1) + 14,
				unchooseWords.getWidth(), unchooseWords.getHeight() / 8, 2, 0);
		GameUtil.drawImageAligned(g, unchooseWords, leftX + 20,
				leftY + (chooseFrame.getHeight() + 8) * 3 + 14,
				unchooseWords.getWidth(), unchooseWords.getHeight() / 8, 3, 0);
		// The highlight image is clipped to the selected slot so only the part inside it shows.
		if (panelFocused) {
			g.setClip(leftX + 9, leftY
					+ (chooseFrame.getHeight() + 8) * cursor + 14,
					chooseFrame.getWidth() - 4, chooseFrame.getHeight());
			g.drawImage(chooseCursor, leftX, leftY
					+ (chooseFrame.getHeight() + 8) * cursor + 14, 0);
		}
		GameUtil.drawImageAligned(g, chooseWords, leftX + 20,
				leftY + (chooseFrame.getHeight() + 8) * cursor + 14,
				chooseWords.getWidth(), chooseWords.getHeight() / 8, cursor, 0);
		g.setColor(34, 0, 54);
		g.fillRect(this.rightX + 2, this.rightY + 2, this.slotWidth - 4,
				this.panelHeight - 4);
		// Row 1 draws no attribute frames; row 0 draws all five and every other row only the
		// first.
		if (this.cursor != 1) {
			g.drawImage(attributeFrame, this.rightX + 9, this.rightY + 9, 0);
		}
		if (this.cursor == 0) {
			g.drawImage(attributeFrame, this.rightX + 9, this.rightY
					+ attributeFrame.getHeight() + 2 + 9, 0);
			g.drawImage(attributeFrame, this.rightX + 9, this.rightY
					+ (attributeFrame.getHeight() + 2 << 1) + 9, 0);
			g.drawImage(attributeFrame, this.rightX + 9, this.rightY
					+ (attributeFrame.getHeight() + 2) * 3 + 9, 0);
			g.drawImage(attributeFrame, this.rightX + 9, this.rightY
					+ (attributeFrame.getHeight() + 2 << 2) + 9, 0);
		}
		Game.frameDrawer.drawBigLineFrame(g, this.rightX, this.rightY,
				this.slotWidth, this.panelHeight);
		switch (this.cursor) {
			case 0: {
				GameUtil.drawImageAligned(g, attributeWords, rightX + 12, rightY + 12, attributeWords.getWidth(), attributeWords.getHeight() / 7, 0, 0);
				GameUtil.drawImageAligned(g, attributeWords, rightX + 12, rightY + attributeFrame.getHeight() + 2 + 12, attributeWords.getWidth(), attributeWords.getHeight() / 7, 1, 0);
				GameUtil.drawImageAligned(g, attributeWords, rightX + 12, rightY + (attributeFrame.getHeight() + 2 << 1) + 12, attributeWords.getWidth(), attributeWords.getHeight() / 7, 2, 0);
				GameUtil.drawImageAligned(g, attributeWords, rightX + 12, rightY + (attributeFrame.getHeight() + 2) * 3 + 12, attributeWords.getWidth(), attributeWords.getHeight() / 7, 3, 0);
				GameUtil.drawImageAligned(g, sqWords, rightX + 15, rightY + (attributeFrame.getHeight() + 2 << 2) + 10 + (attributeFrame.getHeight() - sqWords.getHeight() / 2) / 2, sqWords.getWidth(), sqWords.getHeight() >> 1, 1, 0);
				// One icon per skill slot, spaced 2/7 of the icon strip apart: kind 0 shows frame
				// 6 and any other kind its own frame.
				for (int i1 = 0; i1 < currentRole.getSkillSlots().length; i1++) {
					int iconX = rightX + 20 + sqWords.getWidth() + i1 * ((shengQiIcon.getWidth() << 1) / 7);
					int y = rightY + (attributeFrame.getHeight() + 2 << 2) + 12;
					int skillKind = currentRole.getSkillSlot(i1);
					int frame;
					switch (skillKind) {
						case 0:
							frame = 6;
							break;
						default:
							frame = skillKind;
							break;
					}
					GameUtil.drawImageAligned(g, shengQiIcon, iconX, y,
							shengQiIcon.getWidth() / 7, shengQiIcon.getHeight(), frame, 2);
				}
				int x = rightX + 42;
				int y = rightY + 14;
				GameUtil.drawNumber(g, numberImages, currentRole.getLevel(), x, y, 11);
				// Rows 1 to 3 show attribute columns 5, 4 and 11 of attribute row 6. For columns 5
				// and 4 only the part beyond the equipment bonus is divided by 100: a value of
				// 1520 with a bonus of 20 shows 1500 / 100 + 20 = 35.
				for (int i4 = 1; i4 < 4; ++i4) {
					final int attrIndex = attributeColumn(i4 - 1);
					int value = currentRole.getAttributes()[6][attrIndex];
					if (attrIndex == 5 || attrIndex == 4) {
						value = (value - currentRole.sumEquipmentBonus(attrIndex)) / 100
								+ currentRole.sumEquipmentBonus(attrIndex);
					}
					GameUtil.drawNumber(g, numberImages, value, x,
							y + i4 * (attributeFrame.getHeight() + 2), 11);
				}
				return;
			}
			case 1:
				g.setClip(this.rightTargetX, this.rightY, this.slotWidth - 10,
						this.panelHeight);
				this.detailPanel.paint(g);
				if (this.cursor == 1 && this.detailPanel.isVisible()) {
					int popupY;
					// The description popup goes below the list unless its 104 px would reach the
					// bottom bar, and then above it.
					if ((popupY = this.detailPanel.getY() + 5 + iconFrame.getHeight()) + 104 > 320 - bottomBar.getHeight()) {
						popupY = this.detailPanel.getY() - 104 - 5;
					}
					Game.frameDrawer.drawSystemFrame(g, panelX, popupY, 172, 104);
					this.detailPanel.paintDescription(g, panelX, popupY + 15, 156, 69);
				}
				g.setClip(0, 0, 240, 320);
				return;
			case 2:
				this.detailPanel.paint(g);
				this.detailPanel.paintDescription(g, this.rightTargetX, this.rightY + 25,
						this.slotWidth - 10, this.panelHeight - 25 - GameUtil.fontHeight);
				return;
			case 3:
				g.setColor(16748092);
				g.drawString("查看地图", this.rightTargetX + 11
						+ (attributeFrame.getWidth() - 4 * GameUtil.charWidth) / 2,
						this.rightY + 10, Graphics.LEFT | Graphics.TOP);
				g.setColor(16777215);
				g.drawString("当前地图:", this.rightTargetX + 10, this.rightY + 30, Graphics.LEFT | Graphics.TOP);
				g.drawString(NameUtil.getMapName(unnamed.MapScreen.curMap), this.rightTargetX + 10,
						this.rightY + 30 + GameUtil.fontHeight, Graphics.LEFT | Graphics.TOP);
				g.setColor(16777199);
				// The ticker set by scene 0 scrolls here under the current map name.
				this.drawTicker(g, attributeFrame.getWidth(),
						this.rightTargetX + 10, this.rightY + 30 + 3 * GameUtil.fontHeight);
				break;
			default:
				break;
		}
	}

	/**
	 * Scrolls the ticker text right to left by one pixel per call inside a clipped strip. The
	 * offset wraps once the text has fully left: with width 80 and text 120 px wide, after 200
	 * calls.
	 */
	private void drawTicker(final Graphics g, final int width, final int x,
			final int y) {
		if (!tickerActive) {
			return;
		}
		g.setColor(65280);
		g.setFont(GameUtil.font);
		if (this.tickerOffset >= width + this.tickerWidth) {
			this.tickerOffset = 0;
		}
		g.setClip(x, y, width, GameUtil.font.getHeight());
		g.drawString(this.tickerText, x + width - this.tickerOffset, y, Graphics.LEFT | Graphics.TOP);
		g.setClip(0, 0, 240, 320);
		++this.tickerOffset;
	}

	/**
	 * null switches the ticker off; otherwise its pixel width is cached for the wrap test.
	 */
	private final void setTicker(final String text) {
		this.tickerText = text;
		if (this.tickerText == null) {
			this.tickerActive = false;
			return;
		}
		this.tickerActive = true;
		this.tickerWidth = GameUtil.font.stringWidth(this.tickerText);
	}

	/**
	 * Same left column as the role panel but with word rows 4 to 7; the right panel shows the item
	 * grid.
	 */
	private void drawItemPanel(final Graphics g) {
		this.drawLeftFrame(g);
		this.drawHeaderBar(g);
		g.setColor(16, 48, 90);
		g.fillRect(leftX + 2, leftY + 2, frameWidth - 4, panelHeight - 4);
		g.drawImage(chooseFrame, leftX + 7, leftY + 13, 0);
		g.drawImage(chooseFrame, leftX + 7, leftY
				+ chooseFrame.getHeight() + 8 + 13, 0);
		g.drawImage(chooseFrame, leftX + 7, leftY
				+ (chooseFrame.getHeight() + 8 << 1) + 13, 0);
		g.drawImage(chooseFrame, leftX + 7, leftY
				+ (chooseFrame.getHeight() + 8) * 3 + 13, 0);
		Game.frameDrawer.drawSmallLineFrame(g, leftX, leftY, frameWidth, panelHeight);
		GameUtil.drawImageAligned(g, unchooseWords, leftX + 20, leftY + 14,
				unchooseWords.getWidth(), unchooseWords.getHeight() / 8, 4, 0);
		GameUtil.drawImageAligned(g, unchooseWords, leftX + 20,
				leftY + chooseFrame.getHeight() + 8 + 14,
				unchooseWords.getWidth(), unchooseWords.getHeight() / 8, 5, 0);
		GameUtil.drawImageAligned(g, unchooseWords, leftX + 20,
				leftY + (chooseFrame.getHeight() + 8 << 1) + 14,
				unchooseWords.getWidth(), unchooseWords.getHeight() / 8, 6, 0);
		GameUtil.drawImageAligned(g, unchooseWords, leftX + 20,
				leftY + (chooseFrame.getHeight() + 8) * 3 + 14,
				unchooseWords.getWidth(), unchooseWords.getHeight() / 8, 7, 0);
		if (panelFocused) {
			g.setClip(leftX + 9, leftY
					+ (chooseFrame.getHeight() + 8) * cursor + 14,
					chooseFrame.getWidth() - 4, chooseFrame.getHeight());
			g.drawImage(chooseCursor, leftX, leftY
					+ (chooseFrame.getHeight() + 8) * cursor + 14, 0);
		}
		GameUtil.drawImageAligned(g, chooseWords, leftX + 20,
				leftY + (chooseFrame.getHeight() + 8) * cursor + 14,
				chooseWords.getWidth(), chooseWords.getHeight() / 8, cursor + 4, 0);
		g.setColor(34, 0, 54);
		g.fillRect(rightX + 2, rightY + 2, slotWidth - 4, panelHeight - 4);
		Game.frameDrawer.drawBigLineFrame(g, rightX, rightY, slotWidth, panelHeight);
		// The grid is painted only once the left column has reached its resting place, so it never
		// shows mid-slide.
		if (itemGrid != null && this.leftY == this.leftTargetY) {
			itemGrid.paintItems(g);
		}
		if (this.inSubMenu && !this.dialogOpen) {
			int popupY;
			// The tooltip goes below the grid cursor unless it would overlap the bottom bar.
			if ((popupY = ItemGridPanel.getCursorY() + iconFrame.getHeight() + 10) + 104 > 320 - bottomBar.getHeight()) {
				popupY = ItemGridPanel.getCursorY() - 104 - 5;
			}
			itemGrid.paintTooltip(g, panelX + 10, popupY, 176, 104);
		}
	}

	/**
	 * The left side shows either the selected accessory's scrolling description or the role's
	 * stats; the right side shows the equipment slots, or while inSubMenu the candidate grid with
	 * a tooltip.
	 */
	private void drawEquipPanel(final Graphics g) {
		this.drawLeftFrame(g);
		this.drawHeaderBar(g);
		g.setColor(16, 48, 90);
		g.fillRect(leftX + 2, leftY + 2, equipWidth / 2 - 4, panelHeight - 4);
		g.setColor(3758467);
		g.fillRect(leftX + 2 + equipWidth / 2 - 4, leftY + 2,
				equipWidth / 2, panelHeight - 4);
		Game.frameDrawer.drawEquipFrame(g, leftX, leftY, equipWidth, panelHeight);
		g.drawImage(equipFrame, leftX + 6, leftY + 9, 0);
		Equipment selected = null;
		// Cursor 4 and 5 are accessory positions, read with equip type 6.
		if (cursor > 3) {
			selected = currentRole.getItemAt(cursor - 4, 6);
		}
		if (selected != null) {
			g.setColor(16514970);
			g.drawString(selected.name, leftX + 6
					+ (equipFrame.getWidth() - selected.name.length() * GameUtil.charWidth) / 2,
					leftY + 9 + (equipFrame.getHeight() - GameUtil.fontHeight) / 2, 0);
			int i1 = 0;
			// Characters per line, assuming fixed-width glyphs.
			int lineChars = equipFrame.getWidth() / GameUtil.charWidth;
			g.setColor(16777215);
			scrollOffset++;
			g.setClip(leftX + 6, leftY + 9 + GameUtil.fontHeight, equipWidth,
					panelHeight - 2 * equipFrame.getHeight());
			// Scroll the description upwards line by line.
			while (true) {
				// Draws the description in lineChars chunks: for 30 characters and 8 per line,
				// chunks start at 0, 8 and 16, and the one at 24 is last and draws 6. Once the
				// last line has scrolled above the panel top, scrollOffset restarts at
				// -panelHeight so the text re-enters from below.
				if (i1 + lineChars >= selected.description.length()) {
					int y = (i1 / lineChars + 1) * GameUtil.fontHeight + leftY - scrollOffset;
					g.drawSubstring(selected.description, i1, selected.description.length() - i1,
							leftX + 6, y, 0);
					if (y < leftY - GameUtil.fontHeight) {
						scrollOffset = -panelHeight;
					}
					g.setClip(0, 0, 240, 320);
					break;
				}
				g.drawSubstring(selected.description, i1, lineChars, leftX + 6,
						(i1 / lineChars + 1) * GameUtil.fontHeight + leftY - scrollOffset, 0);
				i1 += lineChars;
			}
		} else {
			g.drawImage(equipFrame, leftX + 6, leftY + equipFrame.getHeight() + 11, 0);
			g.drawImage(equipFrame, leftX + 6, leftY + (equipFrame.getHeight() << 1) + 13, 0);
			g.drawImage(equipFrame, leftX + 6, leftY + equipFrame.getHeight() * 3 + 15, 0);
			g.drawImage(equipFrame, leftX + 6, leftY + (equipFrame.getHeight() << 2) + 17, 0);
			// Stat rows use attribute columns 5, 4, 11 and 8 with word rows 1 to 4; here columns 5
			// and 4 show value / 100 plus the equipment bonus.
			for (int i1 = 0; i1 < 4; i1++) {
				GameUtil.drawImageAligned(g, attributeWords, leftX + 8,
						leftY + (equipFrame.getHeight() + 2) * i1 + 9
								+ (equipFrame.getHeight() - attributeWords.getHeight() / 7) / 2,
						attributeWords.getWidth(), attributeWords.getHeight() / 7, i1 + 1, 0);
				final int attrIndex = attributeColumn(i1);
				int value = currentRole.getAttributes()[6][attrIndex];
				if (attrIndex == 5 || attrIndex == 4) {
					value = value / 100 + currentRole.sumEquipmentBonus(attrIndex);
				}
				GameUtil.drawNumber(g, numberImages, value, leftX + 10 + attributeWords.getWidth(),
						leftY + (equipFrame.getHeight() + 2) * i1 + 10
								+ (equipFrame.getHeight() - numberImages.getHeight()) / 2, 11);
			}
			// The fifth row shows word row 6 with attribute column 9.
			GameUtil.drawImageAligned(g, attributeWords, leftX + 8,
					leftY + (equipFrame.getHeight() + 2 << 2) + 9
							+ (equipFrame.getHeight() - attributeWords.getHeight() / 7) / 2,
					attributeWords.getWidth(), attributeWords.getHeight() / 7, 6, 0);
			GameUtil.drawNumber(g, numberImages, currentRole.getAttributes()[6][attributeColumn(5)],
					leftX + 10 + attributeWords.getWidth(),
					leftY + (equipFrame.getHeight() + 2 << 2) + 10
							+ (equipFrame.getHeight() - numberImages.getHeight()) / 2, 11);
		}

		g.setColor(34, 0, 54);
		g.fillRect(this.equipPanelX + 2, this.rightY + 2,
				this.equipPanelWidth - 4, this.panelHeight - 4);
		Game.frameDrawer.drawBigEquipFrame(g,
				this.equipPanelX, this.rightY, this.equipPanelWidth,
				this.panelHeight);
		if (!this.inSubMenu) {
			g.drawImage(equipBackground, equipPanelX
					+ (equipPanelWidth - 2 * equipBackground.getWidth()) / 2,
					rightY + 5, 0);
			g.drawImage(equipBackgroundMirrored, equipPanelX
					+ (equipPanelWidth - 2 * equipBackground.getWidth()) / 2
					+ equipBackground.getWidth(), rightY + 5, 0);
			// Four slots in a 2 by 2 grid: i % 2 picks the column and i / 2 the row, with rows two
			// icon frames apart.
			for (int i1 = 0; i1 < 4; ++i1) {
				int x = equipPanelX + iconFrame.getWidth() / 2 + 10
						+ i1 % 2 * (iconFrame.getWidth() * 5 / 2 - 10);
				int slotY = rightY + 15 + i1 / 2 * (iconFrame.getHeight() << 1);
				g.drawImage(iconFrame, x, slotY, 0);
				Equipment itemAt;
				// The slot's equip type is passed as both arguments, as for ordinary slots
				// elsewhere in this class.
				if ((itemAt = currentRole.getItemAt(equipTypeOfSlot(i1), equipTypeOfSlot(i1))) != null) {
					GameUtil.drawImageAligned(g, equipIcons, x + 2, slotY + 2, ItemGridPanel.spriteWidth,
							ItemGridPanel.spriteHeight, itemAt.iconIndex, 2);
				}
			}
			final int lineX = equipPanelX + 10;
			g.setColor(3758467);
			g.fillRect(lineX, rightY + 10 + 4 * iconFrame.getHeight(), slotWidth - 32, 2);
			GameUtil.drawImageAligned(g, sqWords, lineX, rightY + 20 + 4 * iconFrame.getHeight(),
					sqWords.getWidth(), sqWords.getHeight() >> 1, 0, 0);
			// Accessory frames sit after the sqWords label, 5 px apart.
			final int firstAccessoryX = lineX + (sqWords.getWidth() + iconFrame.getWidth() / 2);
			g.drawImage(iconFrame, firstAccessoryX, rightY + 15 + 4 * iconFrame.getHeight(), 0);
			if (godThingSprites != null
					&& godThingSprites[currentRole.roleId - 1] != null
					&& godThingSprites[currentRole.roleId - 1][0] != null) {
				godThingSprites[currentRole.roleId - 1][0].setPosition(
						firstAccessoryX + (iconFrame.getWidth() - godThingSprites[currentRole.roleId - 1][0].getWidth()) / 2,
						rightY + 15 + 4 * iconFrame.getHeight()
								+ (iconFrame.getHeight() - godThingSprites[currentRole.roleId - 1][0].getHeight()) / 2);
				// frameCounter increases only in state 2 while accessoryAnimating is set. Icons
				// advance one frame every 4 counts.
				if (frameCounter % 4 == 0) {
					godThingSprites[currentRole.roleId - 1][0].nextFrame();
				}
				godThingSprites[currentRole.roleId - 1][0].paint(g);
			}
			final int secondAccessoryX = firstAccessoryX + (iconFrame.getWidth() + 5);
			g.drawImage(iconFrame, secondAccessoryX, rightY + 15 + 4 * iconFrame.getHeight(), 0);
			if (godThingSprites != null
					&& godThingSprites[currentRole.roleId - 1] != null
					&& godThingSprites[currentRole.roleId - 1][1] != null) {
				godThingSprites[currentRole.roleId - 1][1].setPosition(
						secondAccessoryX + (iconFrame.getWidth() - godThingSprites[currentRole.roleId - 1][1].getWidth()) / 2,
						rightY + 15 + 4 * iconFrame.getHeight()
								+ (iconFrame.getHeight() - godThingSprites[currentRole.roleId - 1][1].getHeight()) / 2);
				if (frameCounter % 4 == 0) {
					godThingSprites[currentRole.roleId - 1][1].nextFrame();
				}
				godThingSprites[currentRole.roleId - 1][1].paint(g);
			}
			// A focused equipment panel shows the spinner and the hovered item's info.
			if (panelFocused) {
				Equipment hovered = null;
				if (cursor < 4) {
					equipSpinner.setPosition(equipPanelX + iconFrame.getWidth() / 2 + 11
							+ cursor % 2 * (iconFrame.getWidth() * 5 / 2 - 10),
							rightY + 16 + cursor / 2 * (iconFrame.getHeight() << 1));
					hovered = currentRole.getItemAt(equipTypeOfSlot(cursor), equipTypeOfSlot(cursor));
				} else {
					// Cursor 4 lands on the first accessory frame (secondAccessoryX - width - 5 + 1 =
					// firstAccessoryX + 1), and cursor 5 on the second.
					equipSpinner.setPosition(secondAccessoryX + (cursor - 5) * (iconFrame.getWidth() + 5) + 1,
							rightY + 16 + 4 * iconFrame.getHeight());
				}
				equipSpinner.render(g);
				if (hovered != null) {
					Game.frameDrawer.drawSystemFrame(g, panelX,
							equipSpinner.getY() + equipSpinner.getHeight(), 176, 104);
					GameUtil.drawTextLines(g, hovered.descriptionLines, panelX + 10,
							equipSpinner.getY() + equipSpinner.getHeight() + 25,
							156, 74, hovered.iconIds, scrollOffset);
					g.setColor(GameUtil.colorLight);
					g.drawString(hovered.name, panelX + 5,
							equipSpinner.getY() + equipSpinner.getHeight() + 5, 0);
					g.drawString(new StringBuffer().append("等级：").append(hovered.minLevel).toString(),
							panelX + 176 - 5,
							equipSpinner.getY() + equipSpinner.getHeight() + 5, Graphics.RIGHT | Graphics.TOP);
					// The description scroll wraps after 104 px back to -panelHeight / 2, which is
					// -60.
					scrollOffset++;
					if (scrollOffset > 104) {
						scrollOffset = -panelHeight / 2;
					}
				}
			}
			return;
		}
		// inSubMenu shows the candidate grid in place of the slots.
		this.itemGrid.paintItems(g);
		int popupY;
		if ((popupY = ItemGridPanel.getCursorY() + iconFrame.getHeight() + 5) + 104 > 320 - bottomBar.getHeight()) {
			popupY = ItemGridPanel.getCursorY() - 104 - 5;
		}
		this.itemGrid.paintTooltip(g, panelX + 10, popupY, 176, 104);
	}

	/**
	 * Five option frames 10 px apart carry systemWords rows 0 to 4, with the cursor image over the
	 * selected one; the title uses titleWords row 3, and two columns of 18 line tiles edge the
	 * list.
	 */
	private void drawSystemPanel(final Graphics g) {
		Game.frameDrawer.drawWindowFrame(g, this.systemPanelX,
				this.systemPanelY, this.systemPanelWidth, this.systemPanelHeight);
		FrameDrawer.drawTitleBar(g, this.systemPanelX + 19,
				this.systemPanelY - 10, 128, 31);
		GameUtil.drawImageAligned(g, titleWords, this.systemPanelX + 19
				+ (128 - titleWords.getWidth()) / 2, this.systemPanelY
				+ (30 - titleWords.getHeight() / 7) / 2 - 12,
				titleWords.getWidth(), titleWords.getHeight() / 7, 3, 0);
		g.drawImage(systemLine2, this.systemPanelX + 42, this.systemPanelY + 15, 0);
		g.drawImage(systemLine2, this.systemPanelX + 121, this.systemPanelY + 15, 0);
		for (int i1 = 0; i1 < 18; ++i1) {
			g.drawImage(systemLine1, this.systemPanelX + 43, this.systemPanelY + 30
					+ systemFrame.getHeight() + systemLine1.getHeight() * i1, 0);
			g.drawImage(systemLine1, this.systemPanelX + 122, this.systemPanelY + 30
					+ systemFrame.getHeight() + systemLine1.getHeight() * i1, 0);
		}
		for (int i1 = 0; i1 < 5; ++i1) {
			g.drawImage(systemFrame, this.systemPanelX + (this.systemPanelWidth - systemFrame.getWidth()) / 2,
					this.systemPanelY + 30 + i1 * (systemFrame.getHeight() + 10), 0);
		}
		g.drawImage(chooseCursor,
				this.systemPanelX + (this.systemPanelWidth - systemFrame.getWidth()) / 2
						+ (systemFrame.getWidth() - chooseCursor.getWidth()) / 2,
				this.systemPanelY + 34 + this.cursor * (systemFrame.getHeight() + 10), 0);
		for (int i1 = 0; i1 < 5; ++i1) {
			GameUtil.drawImageAligned(g, systemWords,
					this.systemPanelX + (this.systemPanelWidth - systemWords.getWidth()) / 2,
					this.systemPanelY + 30 + i1 * (systemFrame.getHeight() + 10)
							+ (systemFrame.getHeight() - systemWords.getHeight() / 5) / 2,
					systemWords.getWidth(), systemWords.getHeight() / 5, i1, 0);
		}
	}

	private void drawLeftFrame(Graphics g) {
		g.setColor(86, 29, 2);
		g.fillRect(frameX + 2, frameY + 2, frameWidth - 4, frameHeight - 4);
		// The portrait is clipped to the frame interior minus its bottom 10 px.
		g.setClip(frameX + 2, frameY + 2, frameWidth - 4, frameHeight - 14);
		int headX = panelX;
		// Roles 1 and 2 are drawn 5 px further left.
		switch (currentRole.roleId) {
			case 1:
			case 2:
				headX -= 5;
				break;
			default:
				break;
		}
		g.drawImage(npcHeads[currentRole.roleId - 1], headX, panelY - 25, Graphics.LEFT | Graphics.TOP);
		g.setClip(0, 0, 240, 320);
		g.drawImage(nameFrame, frameX + 5, frameY + frameHeight - 27, 0);
		Game.frameDrawer.drawSmallFrameVariant(g, frameX, frameY, frameWidth, frameHeight);
		// The name plate highlight shows only in role switching mode, when no list, sub view or
		// dialog has the keys.
		if (!panelFocused && !inSubMenu && !dialogOpen) {
			g.setClip(frameX + 7, frameY + frameHeight - 27,
					nameFrame.getWidth() - 4, nameFrame.getHeight());
			g.drawImage(chooseCursor,
					frameX + 5 + (nameFrame.getWidth() - chooseCursor.getWidth()) / 2,
					frameY + frameHeight - 27 + (nameFrame.getHeight() - chooseCursor.getHeight()) / 2, 0);
		}
		int nameX = frameX + 5 + (nameFrame.getWidth() - nameWords.getWidth()) / 2;
		int nameY = frameY + frameHeight - 27 + (nameFrame.getHeight() - nameWords.getHeight() / 3) / 2;
		int roleId;
		int nameRow;
		// nameWords holds three rows: roles 1 and 2 use rows 1 and 2, and every other role row 0.
		switch (roleId = currentRole.roleId) {
			case 1:
			case 2:
				nameRow = roleId;
				break;
			default:
				nameRow = 0;
				break;
		}
		GameUtil.drawImageAligned(g, nameWords, nameX, nameY, nameWords.getWidth(), nameWords.getHeight() / 3, nameRow, 0);
	}

	private void drawHeaderBar(final Graphics g) {
		g.setColor(16, 48, 90);
		g.fillRect(this.headerPanelX + 2, this.headerPanelY + 2, this.slotWidth - 4,
				this.headerHeight - 4);
		FrameDrawer.drawTitleBar(g, this.headerX, this.headerY, 103, 26);
		Game.frameDrawer.drawBigFrameVariant(g, this.headerPanelX, this.headerPanelY,
				this.slotWidth, this.headerHeight);
		// The titleWords row follows state: 1 to 3, 5 and 6 are used directly, while 0, 4 and
		// anything from 7 up show row 0, so slide states show the role title.
		int titleFrame = this.state;
		if (this.state == 4) {
			titleFrame = 0;
		} else if (titleFrame >= 7) {
			titleFrame = 0;
		}
		GameUtil.drawImageAligned(g, titleWords,
				this.headerX + (103 - titleWords.getWidth()) / 2,
				this.headerY + (27 - titleWords.getHeight() / 7) / 2,
				titleWords.getWidth(), titleWords.getHeight() / 7, titleFrame, 0);
		GameUtil.drawImageAligned(g, statusWords,
				this.headerPanelX + 7, this.headerPanelY + 7,
				statusWords.getWidth(), statusWords.getHeight() / 3, 0, 0);
		GameUtil.drawImageAligned(g, statusWords,
				this.headerPanelX + 7, this.headerPanelY + 21,
				statusWords.getWidth(), statusWords.getHeight() / 3, 1, 0);
		GameUtil.drawImageAligned(g, statusWords,
				this.headerPanelX + 7, this.headerPanelY + 35,
				statusWords.getWidth(), statusWords.getHeight() / 3, 2, 0);
		int x = this.headerPanelX + 30;
		int y = this.headerPanelY + 11;
		// Three bars for HP, MP and experience, each a third of the icon height plus 4 px below
		// the one before.
		GameUtil.drawScorePanel(g, null, propertyIcon, numberFont, x, y, 64,
				currentRole.getHp(), currentRole.getMaxHp(), 1);
		y = y + (propertyIcon.getHeight() / 3 + 4);
		GameUtil.drawScorePanel(g, null, propertyIcon, numberFont, x, y, 64,
				currentRole.getMp(), currentRole.getMaxMp(), 0);
		y = y + (propertyIcon.getHeight() / 3 + 4);
		GameUtil.drawScorePanel(g, null, propertyIcon, numberFont, x, y, 64,
				currentRole.getExp(), currentRole.getExpRequired(), 2);
	}

	/**
	 * Dialog callback for a confirmed choice. Style 1 messages just close. Style 6 dialogs act on
	 * their first flag: -1 completes a copy, 2 spends an upgrade chance and equips the grid's
	 * selection with the third argument true. Other styles act on the selected text.
	 */
	public final void onStart() {
		switch (dialog.getStyle()) {
			case 1:
				onStop();
				return;
			case 6: {
				int[] flags;
				if ((flags = dialog.getItemFlags()) != null) {
					switch (flags[0]) {
						case -1:
							// Adds one pendingItem, removes one copySource item, reports success
							// and reloads category 6 into the grid.
							gameState.getItemManager().addItem(this.pendingItem, 1);
							gameState.getItemManager().addItem(copySource, -1);
							onMessage(new String[] { new StringBuffer().append("复制").append(this.pendingItem.name).append("成功").toString() }, (byte) 1);
							itemGrid.setItems(gameState.getItemManager().listItems(6));
							copySource = null;
							break;
						case 2:
							// The chance is spent before equipping; the true argument is what
							// differs from the first, refused attempt.
							Game.upgradeChances--;
							this.inventory.equip((Equipment) itemGrid.getSelectedItem(), this.currentRole, true);
							panelFocused = true;
							this.inSubMenu = false;
							onStop();
							return;
						default:
							break;
					}
				}
				return;
			}
			default: {
				String choice = dialog.getSelectedText();
				boolean close = false;
				// Cancel is the only choice that closes here directly; the others open a new
				// message, and onMessage closes the old dialog first.
				if (choice.equals("取消")) {
					dialogOpen = false;
					close = true;
					copySource = null;
					if (state == 2) {
						panelFocused = true;
					}
				} else if (choice.equals("丢弃")) {
					Consumable item = (Consumable) itemGrid.getSelectedItem();
					int category = item.type;
					boolean dropped;
					// Only sellType 0, 2, 4 and 6 can be dropped.
					if (item.sellType == 0 || item.sellType == 2 || item.sellType == 4 || item.sellType == 6) {
						this.inventory.removeItem(item, 1);
						dropped = true;
					} else {
						dropped = false;
					}
					String message;
					if (dropped) {
						message = "丢弃成功！";
						// Row, column and page are saved before reloading and restored afterwards,
						// so the grid keeps its place.
						int row = itemGrid.getCursorRow();
						int page = itemGrid.getPageIndex();
						int column = itemGrid.getCursorCol();
						itemGrid.setItems(this.inventory.listItems(category));
						itemGrid.setCursor(row, column, page);
					} else {
						message = "此物品无法丢弃！";
					}
					onMessage(new String[] { message }, (byte) 1);
				} else if (choice.equals("使用")) {
					Consumable item = (Consumable) itemGrid.getSelectedItem();
					int category = item.type;
					String message;
					// useItem returns the message to show, or null when the item cannot be used
					// now.
					if ((message = this.inventory.useItem(this.currentRole, item)) == null) {
						message = "暂时无法使用！";
					} else {
						int row = itemGrid.getCursorRow();
						int page = itemGrid.getPageIndex();
						int column = itemGrid.getCursorCol();
						itemGrid.setItems(this.inventory.listItems(category));
						itemGrid.setCursor(row, column, page);
					}
					onMessage(new String[] { message }, (byte) 1);
				} else if (choice.equals("装备")) {
					// Stays in the sub menu with the grid listing equipment for this slot type and
					// the current role.
					this.inSubMenu = true;
					dialogOpen = false;
					itemGrid.setItems(this.inventory.getEquipments(equipTypeOfSlot(cursor), this.currentRole));
					itemGrid.setVisible(true);
				} else if (choice.equals("卸载")) {
					// Ordinary slots pass their equip type as the slot, accessories pass position
					// 0 or 1 with type 6. The removed item is unbound and, unless its status is 5,
					// returned to the bag; the role's stats are recalculated afterwards.
					int type = equipTypeOfSlot(cursor);
					int slot = cursor < 4 ? equipTypeOfSlot(cursor) : cursor - 4;
					Equipment removed = this.currentRole.swapItem(null, slot, type);
					this.currentRole.removeItem(removed);
					removed.isBound = false;
					if (removed.status != 5) {
						this.inventory.addItem(removed, 0);
					}
					if (equipTypeOfSlot(cursor) == 6) {
						godThingSprites[this.currentRole.roleId - 1][cursor - 4] = null;
					}
					onMessage(new String[] { "卸载成功" }, (byte) 1);
					this.currentRole.recalculate();
					panelFocused = true;
				} else if (choice.equals("仙境")) {
					reset();
					// Writes the map screen's return record, map 20 at 177, 322 with state 1,
					// before calling exitGame.
					unnamed.MapScreen.fairylandTipPending = true;
					unnamed.MapScreen.recordX = 177;
					unnamed.MapScreen.recordY = 322;
					unnamed.MapScreen.recordState = 1;
					unnamed.MapScreen.curMap = 20;
					mapScreen.exitGame();
				} else if (choice.equals("复制")) {
					Consumable soil;
					// Copying needs at least one item from findItemOf(2, 3); it becomes copySource
					// for the next pick.
					if ((soil = gameState.getItemManager().findItemOf(2, 3)) != null && soil.count > 0) {
						copySource = soil;
						onMessage(new String[] { "请选择要复制的神器" }, (byte) 1);
					} else {
						onMessage(new String[] { "无法完成此操作,提示：缺少神土" }, (byte) 1);
					}
				}
				if (close) {
					onStop();
				}
				return;
			}
		}
	}

	public final void onPointer(int type, int tip) {
	}

	/**
	 * Per-frame update: only counts frames for the accessory animation in the equipment view.
	 */
	public final void update() {
		switch (state) {
			case 2:
				if (accessoryAnimating) {
					frameCounter++;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Closes any dialog, clears pendingItem and re-enables GameMain keys. onMessage also calls it
	 * before opening each new dialog.
	 */
	public final void onStop() {
		this.pendingItem = null;
		if (this.dialog != null) {
			this.dialog.reset();
			this.dialog = null;
		}
		this.dialogOpen = false;
		GameMain.setKeysEnabled(true);
	}

	/**
	 * Opens a dialog with the given lines and style; as used here, 1 is a plain message, 2 a
	 * choice menu and 6 a yes/no with flags. onStop runs first, replacing any open dialog and
	 * clearing pendingItem, and GameMain keys stay disabled until it closes.
	 */
	public final void onMessage(final String[] text,
			final byte style) {
		Dialog message = new Dialog();
		message.setLines(text);
		message.style = style;
		onStop();
		this.dialog = new TextDialog();
		this.dialog.setContent(message);
		this.dialog.setCallback(this);
		this.dialogOpen = true;
		GameMain.setKeysEnabled(false);
	}

	/**
	 * Also sets lastUseOk, false whenever the item cannot be used now. The item must be an
	 * Item.
	 */
	public static String describeItemUse(final Role role,
			final Consumable item) {
		// Builds a preview of an item's effect. Only the no-role, battle-only and already-full
		// cases set lastUseOk to false; the 不能使用！ results leave it true.
		lastUseOk = true;
		if (role == null) {
			lastUseOk = false;
			return "找不到角色，无法使用！";
		}
		Item medicine;
		if ((medicine = (Item) item).tier == 1) {
			lastUseOk = false;
			return "只能在战斗场景中使用！";
		}
		// Single-target items: status 0 restores HP, 1 MP and 16 both. The gain is the smaller of
		// what is missing and max * grade / 100 + weight: max HP 500, HP 300, grade 20 and weight
		// 50 give min(200, 150) = 150.
		switch (medicine.targetKind) {
			case 0:
				switch (medicine.status) {
					case 0:
						if (role.getHp() >= role.getMaxHp()) {
							lastUseOk = false;
							return "血已满，不能使用！";
						}
						return new StringBuffer().append("使用后加血：")
								.append(role.getMaxHp() - role.getHp() > role.getMaxHp() * medicine.grade / 100 + medicine.weight
										? role.getMaxHp() * medicine.grade / 100 + medicine.weight
										: role.getMaxHp() - role.getHp()).toString();
					case 1:
						if (role.getMp() >= role.getMaxMp()) {
							lastUseOk = false;
							return "灵力已满，不能使用！";
						}
						return new StringBuffer().append("使用后加灵力：")
								.append(role.getMaxMp() - role.getMp() > role.getMaxMp() * medicine.grade / 100 + medicine.weight
										? role.getMaxMp() * medicine.grade / 100 + medicine.weight
										: role.getMaxMp() - role.getMp()).toString();
					case 16: {
						if (role.getMp() >= role.getMaxMp()
								&& role.getHp() >= role.getMaxHp()) {
							lastUseOk = false;
							return "全满状态，无法使用！";
						}
						final int hpGain = role.getMaxHp() - role.getHp() > role.getMaxHp() * medicine.grade / 100 + medicine.weight
								? role.getMaxHp() * medicine.grade / 100 + medicine.weight
								: role.getMaxHp() - role.getHp();
						final int mpGain = role.getMaxMp() - role.getMp() > role.getMaxMp() * medicine.grade / 100 + medicine.weight
								? role.getMaxMp() * medicine.grade / 100 + medicine.weight
								: role.getMaxMp() - role.getMp();
						return new StringBuffer().append("使用后加血：").append(hpGain)
								.append(" 加灵力：").append(mpGain).toString();
					}
					default:
						return "不能使用！";
				}
			// Target kind 1 only reports grade, and for status 16 also weight, as percentages for
			// the whole team.
			case 1:
				switch (medicine.status) {
					case 0:
						return new StringBuffer().append("使用后，全体可增加 ")
								.append(medicine.grade).append("%的生命值").toString();
					case 16:
						return new StringBuffer().append("使用后，全体可增加 ")
								.append(medicine.grade).append("%的生命值， ").append(medicine.weight)
								.append("%的灵力值").toString();
					default:
						return "不能使用！";
				}
			default:
				break;
		}
		return "不能使用！";
	}

	/**
	 * Maps a display row to a column of the role's attribute table: rows 0 to 5 give 5, 4, 11, 8,
	 * 10 and 9, anything else 0.
	 */
	private static int attributeColumn(final int slotIndex) {
		switch (slotIndex) {
			case 0:
				return 5;
			case 1:
				return 4;
			case 2:
				return 11;
			case 3:
				return 8;
			case 4:
				return 10;
			case 5:
				return 9;
			default:
				return 0;
		}
	}

	/**
	 * Clears the focus flags and the static accessory sprites, so the next applyScene rebuilds
	 * them from the team, then resets the role and cursor.
	 */
	public final void reset() {
		this.panelFocused = false;
		this.inSubMenu = false;
		this.dialogOpen = false;
		godThingSprites = null;
		this.selectedRole = 0;
		this.resetSelection();
	}

	/**
	 * Returns the cursor and grid to the start, plus a per-state reset: the role panel reselects
	 * its first detail entry, equipment stops the accessory animation, and the quantity box
	 * re-enables both arrows.
	 */
	private void resetSelection() {
		this.cursor = 0;
		if (this.itemGrid != null) {
			this.itemGrid.setCursor(0, 0, 0);
		}
		switch (this.state) {
			case 0:
				this.detailPanel.select(0, 0);
				return;
			case 1:
				return;
			case 2:
				this.accessoryAnimating = false;
				return;
			case 15:
				this.canIncrease = true;
				this.canDecrease = true;
				break;
			default:
				break;
		}
	}

	/**
	 * Any focus change puts the screen in sub-menu mode with the panel unfocused.
	 */
	public final void onFocusChanged(boolean arg0, boolean arg1) {
		panelFocused = false;
		inSubMenu = true;
	}

	/**
	 * Maps an equipment cursor to an equip type. Position 0 depends on the role (1 gives 8, 2
	 * gives 3, 3 gives 2, others 1), position 2 is 7 for role 3 and 4 otherwise, positions 4 and 5
	 * are accessories (6), and out-of-range positions give -1.
	 */
	private int equipTypeOfSlot(final int slotPosition) {
		switch (slotPosition) {
			case 0: {
				switch (this.currentRole.roleId) {
					case 1: {
						return 8;
					}
					case 2: {
						return 3;
					}
					case 3: {
						return 2;
					}
					default: {
						return 1;
					}
				}
			}
			case 1: {
				return 1;
			}
			case 2: {
				if (this.currentRole.roleId == 3) {
					return 7;
				}
				return 4;
			}
			case 3: {
				return 9;
			}
			case 4:
			case 5: {
				return 6;
			}
			default: {
				return -1;
			}
		}
	}

	/**
	 * Trade bag layout: item grid on top, tooltip below a divider, then the window frame and
	 * title. The title row is 4 for pages 9 and 10 and 5 for the other trade pages; in the
	 * quantity box it follows returnState, and any other state gives -1.
	 */
	private void drawBagPanel(Graphics g) {
		FrameDrawer.fillTiled(g, panelX + 2, panelY + 2, 172,
				199, null, 3482202);
		itemGrid.paintItems(g);
		Game.frameDrawer.fillTile(g, panelX + 3,
				panelY + 104 + 8, 170, 3);
		itemGrid.paintTooltipWithFrame(g, panelX + 10, panelY
				+ 104 + 12, 176, 89, false);
		Game.frameDrawer.drawLargeWindow(g, panelX,
				panelY, 176, 203);
		FrameDrawer.drawTitleBar(g, panelX + 19, panelY - 10, 138,
				31);
		int titleRow;
		switch (state) {
			case 9:
			case 10:
				titleRow = 4;
				break;
			case 11:
			case 12:
			case 16:
			case 17:
			case 18:
				titleRow = 5;
				break;
			default:
				switch (returnState) {
					case 9:
					case 10:
						titleRow = 4;
						break;
					case 11:
					case 12:
					case 16:
					case 17:
					case 18:
						titleRow = 5;
						break;
					default:
						titleRow = -1;
						break;
				}
				break;
		}
		GameUtil.drawImageAligned(g, titleWords,
				panelX + (176 - titleWords.getWidth()) / 2,
				panelY - 10 + (27 - titleWords.getHeight() / 7) / 2,
				titleWords.getWidth(), titleWords.getHeight() / 7, titleRow, 0);
	}
}

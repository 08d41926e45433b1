/*
 * A map treasure box that opens on key 19 and pays out rewards read from a shared store file.
 * Opened flags live in one static array indexed by boxId - 1, sized by setBoxCount, saved and
 * loaded with the game, and nulled by clearBoxRecords. activate and deactivate switch the box
 * between listening and idle. onKey opens the box and sets state 2, and the next update turns the
 * box's store line into gold, experience and items, shows them in a message box and sets state 3.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class TreasureBox extends FrameSprite implements Actor {
	/**
	 * Value 1 marks an opened box. The array is created with boxCount slots on the first init
	 * after it becomes null, so setBoxCount must come before that.
	 */
	private static int[] openedBoxes;

	private MapScreen map = null;

	/**
	 * 0 after deactivate, 1 after activate and accepting keys, 2 opened with rewards not yet paid,
	 * 3 done.
	 */
	private int state;

	private int boxId;

	private int boxType;

	private int boxIndex;

	private int[][] rewards = null;

	private int stepCounter;

	/**
	 * The first entry is a full image path for type 0, and the other two are base paths that get
	 * ".sprite" and ".png" appended for types 1 and 2.
	 */
	private static String[] spritePaths = { "/res/map/misc/box.png",
			"/res/map/misc/box1", "/res/map/misc/godbox" };

	/**
	 * Lines of store.txt shared by all boxes, where line boxIndex - 1 holds one box's rewards.
	 */
	private static String[] storeLines = null;

	private static int boxCount;

	private TreasureBox(MapScreen map, Image spriteSheet,
			int frameWidth, int frameHeight, int boxIndex, int x, int y,
			int boxId, int boxType) {
		super(spriteSheet, frameWidth, frameHeight);
		init(map, boxIndex, x, y, boxId, boxType);
		this.setOverride(0, 5, frameWidth, frameHeight / 2);
	}

	private TreasureBox(MapScreen map, byte[] spriteData,
			Image spriteSheet, int boxIndex, int x, int y, int boxId, int boxType) {
		super(spriteData, spriteSheet);
		init(map, boxIndex, x, y, boxId, boxType);
	}

	private void init(MapScreen map, int boxIndex, int x, int y,
			int boxId, int boxType) {
		this.map = map;
		this.setPosition(x, y);
		this.boxIndex = boxIndex;
		this.boxId = boxId;
		this.boxType = boxType;
		// Loaded once for every box. If the file cannot be opened the field stays null and the
		// next init tries again.
		if (storeLines == null) {
			String storeData = "/res/data/storehouse/store.txt";
			ResourceReader configReader;
			if ((configReader = ResourceReader.open(storeData)) == null) {
				storeLines = null;
			} else {
				storeLines = GameUtil.splitString(configReader.content.toString()
						.trim(), "\r\n");
				configReader.clear();
			}
		}
		if (openedBoxes == null) {
			openedBoxes = new int[boxCount];
		}
		// An opened box is hidden and set straight to state 3. Type 1 falls through into case 2 so
		// it also starts sequence 0, and it is hidden while findSpecialValue(16) returns -1.
		switch (openedBoxes[boxId - 1]) {
		case 1:
			state = 3;
			this.setVisible(false);
			break;
		case 0:
			switch (boxType) {
			case 1:
				if (map.gameApp.getItemManager().findSpecialValue(16) == -1) {
					this.setVisible(false);
				}
			case 2:
				this.setSequence(0);
				break;
			case 0:
			default:
				this.setFrame(1);
				break;
			}
		}
	}

	/**
	 * The type 0 sheet holds two frames side by side, so each frame is half the image width. Types
	 * 1 and 2 use the sprite-data constructor, and other types reach the simple constructor with a
	 * null sheet and zero size.
	 */
	public static TreasureBox create(MapScreen map, int boxIndex,
			int x, int y, int boxId, int boxType) {
		Image spriteSheet = null;
		byte[] spriteData;
		int frameWidth = 0;
		int frameHeight = 0;
		switch (boxType) {
		case 0:
			spriteSheet = GameUtil.loadImage(spritePaths[0]);
			frameWidth = spriteSheet.getWidth() / 2;
			frameHeight = spriteSheet.getHeight();
			break;
		case 1:
		case 2:
			spriteData = GameUtil.readResourceBytes(spritePaths[boxType] + ".sprite");
			spriteSheet = GameUtil.loadImage(spritePaths[boxType] + ".png");
			return new TreasureBox(map, spriteData, spriteSheet,
					boxIndex, x, y, boxId, boxType);
		default:
			break;
		}
		return new TreasureBox(map, spriteSheet, frameWidth,
				frameHeight, boxIndex, x, y, boxId, boxType);
	}

	/**
	 * Only state 1 reacts to key 19, returning true when the key is used. A missing key shows a
	 * hint, returns false and leaves state at 1 so the player can try again. In state 2 any key
	 * moves on to state 3.
	 */
	public final boolean onKey(int keyCode) {
		switch (state) {
		case 0:
			break;
		case 1:
			switch (keyCode) {
			case 19:
				if (openedBoxes[boxId - 1] == 1) {
					map.showText(new String[] { "此宝箱已打开" });
					state = 3;
					return true;
				}
				switch (boxType) {
				case 0:
					state = 2;
					this.setVisible(false);
					openedBoxes[boxId - 1] = 1;
					break;
				case 1:
				case 2:
					ItemManager itemManager = map.gameApp.getItemManager();
					// Types 1 and 2 need an item of category 2 whose kind equals boxType, and one
					// of them is removed on opening.
					if (itemManager.findItemOf(2, boxType) == null) {
						String string = "此宝箱暂时无法打开,建议先获得";
						switch (boxType) {
						case 1:
							string += "#金钥匙$";
							break;
						case 2:
							string += "#银钥匙$";
						}
						map.showText(new String[] { string });
						return false;
					}
					itemManager.removeItemOfType(boxType, 2, 1);
					this.setVisible(false);
					openedBoxes[boxId - 1] = 1;
					state = 2;
					break;
				case 3:
				default:
					break;
				}
				break;
			default:
				return false;
			}
			return true;
		case 2:
			state = 3;
			break;
		case 3:
		default:
			break;
		}
		return false;
	}

	public final void update() {
		switch (state) {
		case 0:
			MapScreen.hero.setAtBox(false);
			break;
		case 1:
			break;
		case 2:
			String storeLine = storeLines[boxIndex - 1];
			rewards = null;
			// entries after the first are "type,id,amount"
			String[] rewardEntries = GameUtil.splitString(storeLine, "&");
			// The first &-separated entry is skipped, so the line "x&4,7,2" gives a single row {4,
			// 7, 2}.
			rewards = new int[rewardEntries.length - 1][3];
			for (int i = 1; i < rewardEntries.length; i++) {
				String[] rewardParts = GameUtil.splitString(rewardEntries[i], ",");
				for (int j = 0; j < rewardParts.length; j++) {
					rewards[i - 1][j] = Integer.parseInt(rewardParts[j]);
				}
			}
			Dialog messageBox = new Dialog();
			Vector messages = new Vector();
			int heroLevel = MapScreen.hero.role.getLevel();
			for (int i = 0; i < rewards.length; i++) {
				// A row with an amount of zero or less grants nothing. Gold ignores the amount
				// otherwise, because it rolls its own sum.
				if (rewards[i][2] <= 0) {
					continue;
				}
				switch (rewards[i][0]) {
				case 0:
					// Gold base is 1 for type 0, 10 for type 1 and 3 for type 2. With hero level 12 on
					// a type 0 box and a roll of 10, that gives (2 + 1) * 10 + 3 = 33.
					int levelBase = boxType == 1 ? 10 : boxType + 1;
					int goldAmount = (heroLevel / 6 + levelBase)
							* GameUtil.randomInRange(1, 99) + 3;
					messages.addElement("获得金钱" + goldAmount);
					map.gameApp.getItemManager().addGold(goldAmount);
					break;
				case 1:
					// Experience is split by integer division, so 100 shared among 3 members gives
					// 33 each. The names of members whose gainExp returns true are joined and
					// shown as separate text.
					int perActorExp = rewards[i][2] / Game.team.getPartyIds().length;
					messages.addElement("获得经验" + perActorExp);
					String levelUpNames = "";
					for (int j = 0; j < Game.team.getPartyIds().length; j++) {
						if (Game.team
								.findMember(Game.team.getPartyIds()[j])
								.gainExp(perActorExp)) {
							levelUpNames = levelUpNames
									+ Game.team
											.findMember(
													Game.team.getPartyIds()[j]).name;
						}
					}
					if (!levelUpNames.trim().equals("")) {
						map.showText(new String[] { levelUpNames });
					}
					break;
				case 2:
				case 3:
				case 6:
				default:
					break;
				case 4:
					Item itemReward = (Item) ItemManager.findItem(0,
							rewards[i][1]);
					int itemQuantity = rewards[i][2];
					messages.addElement("获得" + itemReward.name + itemQuantity
							+ "个");
					map.gameApp.getItemManager().addItem(itemReward,
							itemQuantity);
					break;
				case 5:
					itemReward = (Item) ItemManager.findItem(0, rewards[i][1]);
					itemQuantity = rewards[i][2];
					messages.addElement("获得" + itemReward.name + itemQuantity
							+ "个");
					map.gameApp.getItemManager().addItem(itemReward,
							itemQuantity);
					break;
				// Type 7 looks equipment up in category 1 and type 9 in category 6, with type 9's
				// message also showing the description. Each copy is added one at a time.
				case 9:
				case 7:
					int itemTypeId = 1;
					if (rewards[i][0] == 9) {
						itemTypeId = 6;
					}
					Equipment equipReward = (Equipment) ItemManager.findItem(
							itemTypeId, rewards[i][1]);
					itemQuantity = rewards[i][2];
					if (itemTypeId == 6) {
						messages.addElement("获得#神器:" + equipReward.name
								+ "$\n提示：" + equipReward.description);
					} else {
						messages.addElement("获得" + equipReward.name + "X"
								+ itemQuantity);
					}
					for (int k = 0; k < itemQuantity; k++) {
						map.gameApp.getItemManager().addItem(equipReward, 1);
					}
					break;
				case 8:
					CountedItem countedReward = (CountedItem) ItemManager
							.findItem(2, rewards[i][1]);
					itemQuantity = rewards[i][2];
					messages.addElement("获得" + countedReward.name
							+ itemQuantity + "个");
					map.gameApp.getItemManager().addItem(countedReward,
							itemQuantity);
					break;
				}
			}
			String[] messageLines;
			if (messages.size() > 0) {
				messageLines = new String[messages.size()];
				for (int i = 0; i < messageLines.length; i++) {
					messageLines[i] = (String) messages.elementAt(i);
				}
			} else {
				// With no rewards granted the message box gets null lines.
				messageLines = null;
			}
			messageBox.setLines(messageLines);
			messageBox.style = 1;
			map.showMessageBox(messageBox);
			// Falls through to case 3 so the hero's at-box flag is cleared in the same update.
			state = 3;
		case 3:
			MapScreen.hero.setAtBox(false);
			break;
		default:
			break;
		}
		// The sprite-based types 1 and 2 advance their animation on every third update.
		switch (boxType) {
		case 1:
		case 2:
			stepCounter++;
			if (stepCounter % 3 == 0) {
				nextFrame();
			}
			break;
		}
	}

	public final void activate() {
		state = 1;
	}

	public final void deactivate() {
		state = 0;
	}

	public final int getDepth() {
		return boxType;
	}

	/**
	 * The next box built recreates the array with every box unopened.
	 */
	public static void clearBoxRecords() {
		System.out.println("宝箱记录被清空！");
		openedBoxes = null;
	}

	public final byte getType() {
		return 1;
	}

	public final int getLevel() {
		return 1;
	}

	public final boolean isShown() {
		return visible;
	}

	public final void reset() {
	}

	public final void updateBounds(Camera bounds) {
		if (!visible) {
			return;
		}
	}

	public final FrameSprite getSprite() {
		return this;
	}

	public static final void load(DataInputStream dataInput) {
		openedBoxes = SaveData.readIntArray(dataInput);
	}

	public static final void save(DataOutputStream stream) {
		SaveData.writeIntArray(stream, openedBoxes);
	}

	public static void setBoxCount(int boxCount) {
		TreasureBox.boxCount = boxCount;
	}
}

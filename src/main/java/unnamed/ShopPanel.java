/*
 * Runs an in-game shop as a small state machine, and also holds static helpers that read and write
 * byte records in two MIDP record stores. setState picks a screen, and enterState builds its
 * resources in stages: 0 loads images and centres the panel, 1 builds a menu list or the reward
 * menu, and 2 builds the purchase grid or the quantity form. onKey moves between states and reruns
 * the stage the new state needs, while paint draws whichever state is current. The state and
 * returnState fields are shared by these methods, with returnState recording the screen a
 * sub-screen goes back to. The record helpers use none of the shop state.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

/**
 * 商店面板类 提供游戏内商店系统功能
 * 包含购买界面、物品列表显示、导航菜单等功能
 */
public class ShopPanel {

	// 商店界面状态常量
	/** 商店主菜单状态 */
	public static final byte STATE_SHOP_MAIN = 99;
	/** 超值服务状态 */
	public static final byte STATE_SERVICES = 100;
	/** 类别选择状态 */
	public static final byte STATE_CATEGORY_SELECT = 101;
	/** 购买药品状态 */
	public static final byte STATE_BUY_DRUG = 104;
	/** 购买装备状态 */
	public static final byte STATE_BUY_EQUIPMENT = 106;
	/** 购买饰品状态 */
	public static final byte STATE_BUY_ACCESSORY = 107;
	/** 购买防具状态 */
	public static final byte STATE_BUY_ARMOR = 108;
	/** 确认购买数量状态 */
	public static final byte STATE_CONFIRM_QUANTITY = 109;
	/** 礼包奖励状态 */
	public static final byte STATE_GIFT_REWARDS = 103;

	/** 当前状态 */
	private byte state;
	
	/** 返回状态 */
	private byte returnState;
	
	/** 面板宽度 */
	private int width;
	/** 面板高度 */
	private int height;
	
	/** 购买数量相关常量 */
	private static final int MIN_PURCHASE_QUANTITY = 1;
	/**
	 * Used only in paint, to place the right-hand quantity arrow; it does not limit the quantity
	 * itself.
	 */
	private static final int MAX_QUANTITY_DIGITS = 3;
	
	/** 游戏主界面引用 */
	private MapScreen game;
	/** 游戏逻辑引用 */
	private Game gameApp;
	/** 道具管理器引用 */
	private ItemManager itemManager;
	
	/** 面板x坐标 */
	private int originX;
	/** 面板y坐标 */
	private int originY;
	/** 购买列表的选择位置 */
	private int[] gridCursor;
	
	/** 标题图片 */
	private Image titleImage;
	/** 菜单图片 */
	private Image menuImage;
	/** 底部图片 */
	private Image bottomImage;
	/** 菜单文字图片 */
	private Image menuWordsImage;
	/** 金币数字图片 */
	private Image coinImage;
	
	/** 菜单列表面板 */
	private ItemListPanel menuList;
	/** 礼包奖励面板 */
	private RewardMenu rewardMenu;
	/** 购买物品网格面板 */
	private ItemGridPanel purchasePanel;
	
	/** 货币条动画 */
	private AnimatedSprite moneyBar;

	/** 物品单价（含加价） */
	private int unitPrice;
	/** 购买数量 */
	private int quantity;
	/** 携带的金币 */
	private int money;
	/** 是否显示减少箭头 */
	private boolean canDecrease;
	/** 是否显示增加箭头 */
	private boolean canIncrease;
	/** 物品对象 */
	private Consumable item;
	/** 数字图片 */
	private Image numberImage;
	/** 是否有足够资金购买 */
	private boolean affordable;

	/**
	 * An instance made here leaves game, gameApp and itemManager null, yet enterState, onKey and
	 * paint all dereference them, so only the other constructor yields a usable panel.
	 */
	public ShopPanel() {}

	/**
	 * 写入记录存储
	 */
	private static final void writeRecord(byte[] data, String fileName, int index) throws IOException {
		// The store is closed on the success path and again in the catch, so a failure after
		// opening still releases it; any failure reaches the caller as an IOException.
		RecordStore rs = null;
		// When the store holds fewer records than index, the missing IDs below index are padded
		// first so that the appended data lands on the next ID. For example, an empty store with
		// index 2 gets a one-byte padding record as ID 1 and the data as ID 2. Otherwise the
		// record at index is overwritten in place.
		try {
			// 打开或创建记录存储
			rs = RecordStore.openRecordStore(fileName, true);
			
			// 确保有足够的记录空间
			if (rs.getNumRecords() < index) {
				// 填充缺失的记录
				for (int i = 1; i < index; i++) {
					byte[] existingData = null;
					try {
						existingData = rs.getRecord(i);
					} catch (Exception e) {
						// 记录不存在
					}
					// Only IDs that cannot be read are padded, so existing records below index
					// keep their contents.
					if (existingData == null) {
						// 添加空记录
						rs.addRecord(new byte[]{0}, 0, 1);
					}
				}
				// 添加新记录
				rs.addRecord(data, 0, data.length);
			} else {
				// 更新现有记录
				rs.setRecord(index, data, 0, data.length);
			}
			
			// 关闭记录存储
			rs.closeRecordStore();
		} catch (Exception e) {
			try {
				// 确保在异常情况下也关闭资源
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// The cause's text is kept, but the original exception type is lost.
			throw new IOException(e.toString());
		}
	}
	
	/**
	 * 从记录存储读取档
	 */
	private static final byte[] readRecord(String fileName, int index) throws IOException {
		// A missing record comes back as null (an empty slot); any other failure, including a
		// failed open, reaches the caller as an IOException.
		RecordStore rs = null;
		try {
			// 打开或创建记录存储
			rs = RecordStore.openRecordStore(fileName, true);
			
			// 获取现有记录名称列表
			String[] existingNames = RecordStore.listRecordStores();
			if (existingNames == null && rs.getNumRecords() < index) {
				return null;
			}

			// 尝试读取记录
			byte[] data = null;
			try {
				data = rs.getRecord(index);
			} catch (InvalidRecordIDException e) {
				// 记录不存在
			}

			// 关闭记录存储
			rs.closeRecordStore();
			
			// 单字节记录视为空占位
			if (data == null) {
				return null;
			} else if (data.length != 1) {
				// Any one-byte record reads as null, so the one-byte padding written by
				// writeRecord looks like an empty slot. A real one-byte payload would read as null
				// too.
				return data;
			} else {
				return null;
			}
		} catch (Exception e) {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			throw new IOException(e.toString());
		}
	}

	/**
	 * 写入存档记录
	 */
	public static final void saveArchive(byte[] data, int index) throws IOException {
		// Archive data uses the index as the record ID unchanged; record 2 is the one that holds
		// the archive names.
		writeRecord(data, "xianShu_record", index);
	}

	/**
	 * 读取存档记录
	 */
	public static final byte[] loadArchive(int index) throws IOException {
		return readRecord("xianShu_record", index);
	}

	/**
	 * 读取存档名称
	 */
	public static final String[] loadArchiveNames() {
		// Archive names live in record 2 of the "xianShu_record" store; with nothing stored, three
		// default names are filled in. The callers take no exception, so an unreadable record is
		// printed and also gives the default names.
		byte[] data = null;
		try {
			data = loadArchive(2);
		} catch (IOException e) {
			e.printStackTrace();
		}
		String[] names;
		if (data == null) {
			names = new String[3];
			for (int i = 0; i < names.length; i++) {
				names[i] = "\u6ca1\u6709\u5b58\u6863";
			}
		} else {
			// Counterpart of SaveData.encode in saveArchiveNames, so the names round-trip through
			// record 2.
			names = SaveData.decode(data);
		}
		return names;
	}

	/**
	 * 保存档名称
	 */
	public static final void saveArchiveNames(String[] names) {
		// Whatever array is passed is encoded, so its length decides how many names
		// loadArchiveNames decodes later.
		byte[] data = SaveData.encode(names);
		// The callers take no exception, so a failed write of the names is only printed.
		try {
			saveArchive(data, 2);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存游戏进度
	 */
	public static final void saveGame(byte[] data, int index) throws IOException {
		// Record IDs in a record store start at 1, so game slot 0 is stored as record 1, slot 1 as
		// record 2, and so on.
		writeRecord(data, "xianShu_game", index + 1);
	}

	/**
	 * 读取游戏进度
	 */
	public static final byte[] loadGame(int index) throws IOException {
		return readRecord("xianShu_game", index + 1);
	}

	/**
	 * 构造函数
	 */
	public ShopPanel(MapScreen game) {
		// The size is fixed, and enterState centres it on a 240 by 320 area.
		width = 166;
		height = 202;
		this.game = null;
		gameApp = null;
		itemManager = null;
		gridCursor = null;
		titleImage = null;
		menuImage = null;
		bottomImage = null;
		menuWordsImage = null;
		coinImage = null;
		menuList = null;
		rewardMenu = null;
		purchasePanel = null;
		moneyBar = null;
		item = null;
		numberImage = null;
		affordable = true;
		this.game = game;
		// game must be non-null and already hold its gameApp, or this throws a
		// NullPointerException.
		gameApp = this.game.gameApp;
		itemManager = gameApp.getItemManager();
	}

	/**
	 * 按阶段初始化当前状态的资源
	 */
	public boolean enterState(int step) {
		// Steps 0 and 1 return false, while step 2 and any other value return true, so the result
		// tells whether the last stage has been passed.
		switch (step) {
			case 0:
				// 加载界面图片并计算面板位置
				if (menuImage == null) {
					menuImage = GameUtil.loadImage("/res/ui/menu.png");
				}
				if (titleImage == null) {
					titleImage = GameUtil.loadImage("/res/ui/new/titleWordImg.png");
				}
				if (bottomImage == null) {
					bottomImage = GameUtil.loadImage("/res/ui/bottom.png");
				}
				if (menuWordsImage == null) {
					menuWordsImage = GameUtil.loadImage("/res/ui/menuWords.png");
				}
				// Unlike the other images, coinImage is reloaded on every stage-0 call; paint
				// needs it for the gold amount.
				coinImage = GameUtil.loadImage("/res/ui/num4.png");
				// Shift binds looser than minus, so this is (240 - 166) >> 1 = 37, and originY is
				// (320 - 202) >> 1 = 59.
				originX = 240 - width >> 1;
				originY = 320 - height >> 1;
				return false;
				
			case 1:
				// 初始化列表面板
				if (state == STATE_SHOP_MAIN) {
					// 初始化商店主菜单
					menuList = new ItemListPanel(game);
					menuList.setBounds(originX + (width >> 3), originY + 25, width - 10, height - 20);
					String[][] menuData = new String[][] {
						{"\u8d85\u503c\u670d\u52a1", "\u6e38\u620f\u96be\u5ea6\u592a\u5927\uff0c\u4eab\u53d7\u8d85\u503c\u670d\u52a1\u5e26\u6765\u7684\u7279\u6b8a\u5feb\u611f\u5427"},
						{"\u968f\u8eab\u5546\u5e97", "\u8d85\u7ea7\u4fbf\u5229\u5546\u5e97\uff0c\u4eab\u53d7\u5feb\u6377\u8d2d\u7269\u7684\u670d\u52a1\u3002"},
						{"\u793c\u5305\u5956\u52b1", "\u4e3a\u4e86\u611f\u8c22\u60a8\u5bf9\u672c\u6e38\u620f\u7684\u5927\u529b\u652f\u6301\uff0c\u53d1\u9001\u77ed\u4fe1\u91d1\u989d\u6ee1\u4e00\u5b9a\u6570\u989d\u5373\u514d\u8d39\u8d60\u9001\u4f18\u60e0\u5927\u793c\u5305\u4e00\u4efd\u3002"}
					};
					menuList.setRowData(menuData, STATE_SHOP_MAIN);
				} else if (state == STATE_SERVICES) {
					// 初始化超值服务列表
					ResourceReader reader = ResourceReader.open("/res/data/note.txt");
					// Each ID is a key in note.txt, and its array must hold at least two strings:
					// the first becomes the row title and the second the description. The same IDs
					// are passed to setItemFlags, row for row.
					int[] itemIds = new int[] {5, 6, 9, 7, 11};
					String[][] itemData = new String[itemIds.length][2];
					for (int i = 0; i < itemData.length; i++) {
						String[] itemInfo = reader.getStringArray(itemIds[i] + "");
						itemData[i][0] = itemInfo[0];
						itemData[i][1] = itemInfo[1];
					}
					menuList = new ItemListPanel(game);
					menuList.setBounds(originX, originY + 30, width, height - 30);
					menuList.setRowData(itemData, STATE_SERVICES);
					menuList.setItemFlags(itemIds);
				} else if (state == STATE_CATEGORY_SELECT) {
					// 初始化类别选择面板
					menuList = new ItemListPanel(game);
					menuList.setBounds(originX + 15, originY + 30, width, height);
					String[][] categoryData = new String[][] {
						{"\u8d2d\u4e70\u7edd\u4e16\u836f\u54c1", "\uff08\u4fbf\u6377,\u8d2d\u4e70\u4e4b\u540e\uff0c\u8bf7\u81ea\u884c\u5b58\u6863\uff0c\u4ee5\u514d\u4e22\u5931\u3002\uff09\u8d2d\u4e70\u73cd\u8d35\u836f\u54c1"},
						{"\u8d2d\u4e70\u795e\u79d8\u88c5\u5907", "\uff08\u4fbf\u6377,\u8d2d\u4e70\u4e4b\u540e\uff0c\u8bf7\u81ea\u884c\u5b58\u6863\uff0c\u4ee5\u514d\u4e22\u5931\u3002\uff09\u8d2d\u4e70\u795e\u79d8\u88c5\u5907"},
						{"\u8d2d\u4e70\u7a00\u6709\u9970\u54c1", "\uff08\u4fbf\u6377,\u8d2d\u4e70\u4e4b\u540e\uff0c\u8bf7\u81ea\u884c\u5b58\u6863\uff0c\u4ee5\u514d\u4e22\u5931\u3002\uff09\u8d2d\u4e70\u7a00\u6709\u9970\u54c1"},
						{"\u8d2d\u4e70\u5f3a\u529b\u9632\u5177", "\uff08\u4fbf\u6377,\u8d2d\u4e70\u4e4b\u540e\uff0c\u8bf7\u81ea\u884c\u5b58\u6863\uff0c\u4ee5\u514d\u4e22\u5931\u3002\uff09\u8d2d\u4e70\u5f3a\u529b\u9632\u5177"}
					};
					menuList.setRowData(categoryData, STATE_CATEGORY_SELECT);
				} else if (state == STATE_GIFT_REWARDS) {
					// 初始化礼包奖励面板
					rewardMenu = new RewardMenu(gameApp);
					rewardMenu.setPosition(originX + 20, originY + 35);
				}
				return false;
				
			case 2:
				// 初始化购买界面
				if (state == STATE_BUY_DRUG || state == STATE_BUY_EQUIPMENT || 
						state == STATE_BUY_ACCESSORY || state == STATE_BUY_ARMOR) {
					// 初始化购买物品列表
					if (gridCursor == null) {
						// Created only once, so the grid cursor passed below keeps its values
						// across visits to any of the four buy screens.
						gridCursor = new int[3];
					}
					purchasePanel = ItemGridPanel.create();
					// All four buy screens use the same grid mode; only the item set chosen below
					// differs.
					purchasePanel.setMode(STATE_BUY_DRUG);
					purchasePanel.setBounds(originX, originY + 15, width - 6, height / 2);
					
					// 根据状态设置物品集合
					if (state == STATE_BUY_DRUG) {
						// Medicines come from the effect-0 query, while the other three screens
						// select by item type: 2 for equipment, 8 and 9 for accessories, and 1, 3,
						// 4 and 7 for armour.
						purchasePanel.setItems(itemManager.getMedicinesByEffect(0));
					} else if (state == STATE_BUY_EQUIPMENT) {
						purchasePanel.setItems(itemManager.getItemsByType(new int[]{2}));
					} else if (state == STATE_BUY_ACCESSORY) {
						purchasePanel.setItems(itemManager.getItemsByType(new int[]{8, 9}));
					} else if (state == STATE_BUY_ARMOR) {
						purchasePanel.setItems(itemManager.getItemsByType(new int[]{1, 3, 4, 7}));
					}
					// The cursor is restored in the order element 1, element 2, element 0.
					purchasePanel.setCursor(gridCursor[1], gridCursor[2], gridCursor[0]);
				} else if (state == STATE_CONFIRM_QUANTITY) {
					// 初始化确认数量面板
					unitPrice = 0;
					quantity = MIN_PURCHASE_QUANTITY;
					money = itemManager.getGold();
					// Requires that the grid already exists and that its selected item is a
					// Consumable; otherwise the cast throws.
					item = (Consumable) purchasePanel.getSelectedItem();

					// 价格上浮15%
					unitPrice = item.value;
					// Integer arithmetic: a value of 100 gives 100 + 15 = 115, and a value of 10
					// gives 10 + 150 / 100 = 11.
					unitPrice = unitPrice + (unitPrice * 15) / 100;
					
					canDecrease = false;
					canIncrease = true;
					affordable = true;
					
					// Even one unit costs more than the gold held, so the form opens with the
					// warning shown and no increase arrow.
					if (money < unitPrice) {
						canIncrease = false;
						affordable = false;
					}
					numberImage = GameUtil.loadImage("/res/ui/num4.png");
				}
				return true;
			default:
				break;
		}
		return true;
	}

	/**
	 * 按键事件处理
	 */
	public int onKey(int key) {
		// Every key goes to the current state only. Each transition sets state first and then
		// reruns the enterState stage that builds the new screen, so the new list or grid is ready
		// before the next paint.
		switch (state) {
			case STATE_SHOP_MAIN:
				if (key == 18) { // 取消键
					// Leaves the shop entirely; no shop state is changed.
					game.resetToMenu();
				} else {
					int selected = menuList.handleKey(key);
					if (selected >= 0) {
						returnState = STATE_SHOP_MAIN;
						switch (selected) {
							case 0:
								state = STATE_SERVICES;
								break;
							case 1:
								// Refused until the later story is paid (开通后续剧情 sets bonusMode)
								if (Game.bonusMode == 0) {
									// Show message that this feature is not available yet
									game.showText(new String[]{"\u6b64\u529f\u80fd\u5c06\u5728\u540e\u7eed\u5267\u60c5\u5f00\u542f\uff01"});
									state = STATE_SHOP_MAIN;
									return 0;
								}
								state = STATE_CATEGORY_SELECT;
								break;
							case 2:
								state = STATE_GIFT_REWARDS;
								break;
							default:
								state = returnState;
								break;
						}
						// Rebuilds menuList, or rewardMenu for the gift screen, for the state
						// chosen above.
						enterState(1);
					}
				}
				break;
				
			case STATE_SERVICES:
				if (key == 18) {
					state = STATE_SHOP_MAIN;
					enterState(1);
				} else {
					// The selection result is ignored here, so picking a service row does not
					// change the screen.
					menuList.handleKey(key);
				}
				break;
				
			case STATE_CATEGORY_SELECT:
				if (key == 18) {
					state = STATE_SHOP_MAIN;
					enterState(1);
				} else {
					int selected = menuList.handleKey(key);
					if (selected >= 0) {
						returnState = STATE_CATEGORY_SELECT;
						switch (selected) {
							case 0:
								state = STATE_BUY_DRUG;
								break;
							case 1:
								state = STATE_BUY_EQUIPMENT;
								break;
							case 2:
								state = STATE_BUY_ACCESSORY;
								break;
							case 3:
								state = STATE_BUY_ARMOR;
								break;
							default:
								state = STATE_BUY_EQUIPMENT;
								break;
						}
						// Builds a fresh purchase grid for the chosen category; returnState is set
						// so that this screen returns to the category list.
						enterState(2);
					}
				}
				break;
				
			case STATE_GIFT_REWARDS:
				// The reward menu reports with true that it is finished, and the shop then returns
				// to its main menu.
				if (rewardMenu.onKeyPressed(key)) {
					state = STATE_SHOP_MAIN;
					enterState(1);
				}
				break;
				
			case STATE_BUY_DRUG:
			case STATE_BUY_EQUIPMENT:
			case STATE_BUY_ACCESSORY:
			case STATE_BUY_ARMOR:
				int result = purchasePanel.handleKey(key);
				if (result >= 0) {
					// Remembering the buy screen lets a confirm or cancel return to the same grid.
					// enterState is not rerun on that return, so the existing purchasePanel and
					// its selection stay.
					returnState = state;
					state = STATE_CONFIRM_QUANTITY;
					// Stage 2 for the confirm state reads the grid's current selection to set the
					// item and its marked-up price.
					enterState(2);
				} else if (result == -2) {
					state = STATE_CATEGORY_SELECT;
					enterState(1);
				}
				break;
				
			case STATE_CONFIRM_QUANTITY:
				int actionCode = -2;
				
				// 按键状态处理: only the keys that change the quantity reset the arrows; any other
				// key leaves them as they are
				if (key >= 13 && key <= 16) {
					// With the quantity at 0 both arrows are hidden before the key is applied; the
					// cases below switch them back on or off as needed.
					if (quantity != 0) {
						canDecrease = true;
						canIncrease = true;
					} else {
						canDecrease = false;
						canIncrease = false;
					}
				}
				
				// 按键处理
				switch (key) {
					case 13:
					case 15:
						// 减少数量
						quantity--;
						if (quantity <= 0) {
							quantity = 0;
							canDecrease = false;
						}
						if (money >= quantity * unitPrice) {
							affordable = true;
						}
						break;
						
					case 14:
					case 16:
						// 增加数量
						quantity++;
						if (quantity * unitPrice > money) {
							affordable = false;
							canIncrease = false;
						}
						// Equipment (type 1) is capped at a quantity of 1 no matter how much gold
						// is held.
						if (item.type == 1) {
							canIncrease = false;
							if (quantity > 1) {
								quantity = 1;
							}
						} else if (canIncrease && (quantity + 1) * unitPrice > money) {
							canIncrease = false;
						}
						break;
						
					case 17:
					case 19:
						// 确认购买
						if (quantity <= 0) {
							System.out.println("\u65e0\u6cd5\u6267\u884c\u6570\u91cf\u4e3a\u96f6\u7684\u64cd\u4f5c");
							break;
						}
						
						// Too little gold opens a message of type 6 with a flag array, and the
						// form stays open.
						if (quantity * unitPrice > money) {
							game.showTextWithType(new String[]{"\u4f59\u989d\u4e0d\u8db3\uff0c\u662f\u5426\u8d2d\u4e70\u91d1\u5e01\uff1f"}, (byte) 6);
							game.messageBox.setItemFlags(new int[]{0});
						} else {
							// When addItem reports false, no gold is taken and the form stays
							// open.
							if (!itemManager.addItem(item, quantity)) { game.showTextWithType(new String[]{"\u80cc\u5305\u6ee1\uff0c\u65e0\u6cd5\u6267\u884c\u64cd\u4f5c\uff01"}, (byte) 1); break; }
							// Gold is deducted only after the items were added, and money is
							// reread so that later checks use the new balance.
							itemManager.addGold(-quantity * unitPrice);
							money = itemManager.getGold();
							game.showTextWithType(new String[]{"\u8d2d\u4e70\u6210\u529f"}, (byte) 1);
							actionCode = 1;
						}
						break;
						
					case 18:
						// 取消购买
						actionCode = 1;
						break;
						
					default:
						break;
				}

				// Only a successful purchase or the cancel key leaves the form; every other path
				// keeps the quantity form as the state.
				if (actionCode > 0) {
					state = returnState;
				}
				break;
				
			default:
				break;
		}
		// The result is always 0, whatever the state or key.
		return 0;
	}

	/**
	 * 绘制面板
	 */
	public void paint(Graphics g) {
		// Draw background
		FrameDrawer.drawBackground(g);

		// Draw window frame
		Game.frameDrawer.drawWindowFrame(g, originX, originY, width, height);

		// Draw title bar
		FrameDrawer.drawTitleBar(g, originX + 19, originY - 10, width - 38, height);
		
		// Draw title image
		int titleY = originY + (27 - titleImage.getHeight() / 7) / 2 - 10;
		int titleX = originX + 19 + (width - 35 - titleImage.getWidth()) / 2;
		// The title image is treated as seven equal rows, one seventh of its height each. titleY
		// is then moved below the drawn row, although nothing later in the method reads it.
		GameUtil.drawImageAligned(g, titleImage, titleX, titleY, titleImage.getWidth(), titleImage.getHeight() / 7, 5, 0);
		titleY += titleImage.getHeight() / 7;
		
		// Draw state-specific content
		switch (state) {
			case STATE_SHOP_MAIN:
				// Draw HOT text for main menu
				g.setColor(0xFF0000); // RED color
				// Placed six character widths to the right of the list's left edge and two font
				// heights down.
				int hotTextX = originX + (width >> 3) + GameUtil.charWidth * 6;
				int hotTextY = originY + 30 + (GameUtil.fontHeight << 1);
				g.drawString("hot~", hotTextX, hotTextY, 0);
				// fall through: the main menu also draws the list
				
			case STATE_SERVICES:
			case STATE_CATEGORY_SELECT:
				// Draw the list panel
				menuList.paint(g);
				// Draw separator line
				Game.frameDrawer.fillTile(g, originX + 5, originY + (height << 1) / 3 + 5, width - 10, 3);
				// Draw description
				menuList.paintDescription(g, originX + 6, originY + (height << 1) / 3, width - 20, height / 4);
				break;
				
			case STATE_GIFT_REWARDS:
				// Draw item panel
				rewardMenu.render(g);
				break;
				
			case STATE_BUY_DRUG:
			case STATE_BUY_EQUIPMENT:
			case STATE_BUY_ACCESSORY:
			case STATE_BUY_ARMOR:
			case STATE_CONFIRM_QUANTITY:
				// Draw ItemGridPanel - paint the ItemGridPanel component
				if (purchasePanel != null) {
					purchasePanel.paintItems(g);
				}
				
				// Draw separator line
				Game.frameDrawer.fillTile(g, originX + 3, originY + (height >> 1) + 5, width - 6, 3);
				
				// Draw item details
				if (purchasePanel != null) {
					// The tooltip starts at five-eighths of the panel height, below the separator
					// drawn at half height.
					purchasePanel.paintTooltipWithFrame(g, originX + 15, originY + height*5/8 - 10, width - 10, height / 2 - 15, false);
				}
				
				// Draw price and quantity panel if in confirm state
				if (state == STATE_CONFIRM_QUANTITY) {
					// Area for price and quantity
					int infoX = originX + (width >> 3);
					// The form spans three quarters of the panel width, which is 124 pixels for
					// the width of 166, and is drawn over the grid and the tooltip.
					int infoY = originY + (height >> 2);
					Game.frameDrawer.drawGridFrame(g, infoX, infoY, width * 3 / 4, (height >> 1) + GameUtil.fontHeight + 5, true, true, true, true);
					// Draw item name
					int nameX = (width * 3 / 4 - item.name.length() * GameUtil.charWidth) / 2;
					int nameY = infoY + 5;
					g.setColor(0xFFFF00); // YELLOW color
					g.drawString(item.name, infoX + nameX, nameY, Graphics.TOP | Graphics.LEFT);
					// Draw price
					g.setColor(0xFFFFFF); // WHITE color
					int priceY = nameY + GameUtil.fontHeight;
					g.drawString("\u5355\u4ef7", infoX + 20, priceY, Graphics.TOP | Graphics.LEFT);
					GameUtil.drawNumber(g, numberImage, unitPrice, originX + width / 2, priceY + 3, 11);
					// Draw quantity controls
					int qtyY = priceY + GameUtil.fontHeight;
					g.setColor(0xFFFF00); // YELLOW color
					if (canDecrease) {
						// Draw left arrow
						int arrowY = qtyY + (GameUtil.fontHeight - numberImage.getHeight()) / 2;
						g.fillTriangle(originX + width / 2 - 5, arrowY,
									  originX + width / 2 - 10, arrowY + numberImage.getHeight()/2,
									  originX + width / 2 - 5, arrowY + numberImage.getHeight());
					}
					if (canIncrease) {
						// Draw right arrow
						int arrowY = qtyY + (GameUtil.fontHeight - numberImage.getHeight()) / 2;
						// The right arrow sits past the space reserved for MAX_QUANTITY_DIGITS
						// digits, measured as image width × 3 / 11, plus 5 pixels.
						int arrowX = originX + width / 2 + numberImage.getWidth() * MAX_QUANTITY_DIGITS / 11 + 5;
						g.fillTriangle(arrowX, arrowY,
									  arrowX, arrowY + numberImage.getHeight(),
									  arrowX + 5, arrowY + numberImage.getHeight()/2);
					}
					// Draw quantity
					g.setColor(0xFFFFFF); // WHITE color
					g.drawString("\u6570\u91cf", infoX + 20, qtyY, Graphics.TOP | Graphics.LEFT);
					GameUtil.drawNumber(g, numberImage, quantity, originX + width / 2, qtyY + 3, 11);
					// Draw total price
					int totalY = qtyY + GameUtil.fontHeight;
					g.drawString("\u603b\u8ba1", infoX + 20, totalY, Graphics.TOP | Graphics.LEFT);
					GameUtil.drawNumber(g, numberImage, quantity * unitPrice, originX + width / 2, totalY + 3, 11);
					// Draw affordability warning
					if (!affordable) {
						g.setColor(0xFF0000); // RED color
						// The warning is centred for four characters within the form's width.
						g.drawString("\u4f59\u989d\u4e0d\u8db3", infoX + (width * 3 / 4 - (GameUtil.charWidth << 2)) / 2, totalY + GameUtil.fontHeight, 0);
						g.setColor(0xFFFFFF); // WHITE color
					}
					// Draw confirm and cancel buttons
					int buttonY = originY + height * 3 / 4 + GameUtil.fontHeight + 2;
					g.drawString("\u786e\u5b9a", infoX + 5, buttonY, Graphics.BOTTOM | Graphics.LEFT);
					g.drawString("\u8fd4\u56de", infoX + width * 3 / 4 - 5, buttonY, Graphics.BOTTOM | Graphics.RIGHT);
				}
				break;
				
			default:
				break;
		}
		
		// Draw bottom UI elements
		if (state != STATE_GIFT_REWARDS) {
			// Draw money bar
			int moneyY = 305;
			// Created once on the first paint outside the gift screen and then reused, so its
			// animation keeps running across states.
			if (moneyBar == null) {
				moneyBar = new AnimatedSprite(GameUtil.loadImage("/res/ui/money.png"), 2, 0, -1);
				moneyBar.setDelay(120);
				moneyBar.start();
			}
			int coinImgWidth = coinImage.getWidth();
			int digitCount = Integer.toString(itemManager.getGold()).length();
			// Centres the bar and the estimated width of the gold digits together on 240 pixels.
			// For example, 4 digits with a 110-pixel image and a 30-pixel bar give (240 - 40 - 30)
			// >> 1 = 85.
			int moneyX = 240 - digitCount * coinImgWidth / 11 - moneyBar.getWidth() >> 1;
			moneyBar.setPosition(moneyX, moneyY);
			moneyBar.render(g);
			// Draw gold amount
			GameUtil.drawNumber(g, coinImage, itemManager.getGold(), moneyX + moneyBar.getWidth() + 5, moneyY + (moneyBar.getHeight() - coinImage.getHeight()) / 2, 11);
			
			// Draw bottom bar
			int bottomY = 320;
			// The bottom image is drawn at both corners. Each menuWordsImage draw uses a quarter
			// of its height, and the left and right calls differ in their second-to-last argument.
			g.drawImage(bottomImage, 0, bottomY, Graphics.BOTTOM | Graphics.LEFT);
			GameUtil.drawImageAligned(g, menuWordsImage, 
				bottomImage.getWidth() - menuWordsImage.getWidth() >> 1, 
				bottomY - bottomImage.getHeight() + (bottomImage.getHeight() - menuWordsImage.getHeight() / 4 >> 1), 
				menuWordsImage.getWidth(), 
				menuWordsImage.getHeight() / 4, 
				0, 0);
			g.drawImage(bottomImage, 240, bottomY, Graphics.BOTTOM | Graphics.RIGHT);
			GameUtil.drawImageAligned(g, menuWordsImage, 
				240 + (bottomImage.getWidth() - menuWordsImage.getWidth() >> 1) - bottomImage.getWidth(), 
				bottomY - bottomImage.getHeight() + (bottomImage.getHeight() - menuWordsImage.getHeight() / 4 >> 1), 
				menuWordsImage.getWidth(), 
				menuWordsImage.getHeight() / 4, 
				1, 0);
		}
	}

	/**
	 * 设置state
	 */
	public void setState(byte state) {
		// Only sets the field: the caller must then run the enterState stages for the new state
		// before onKey or paint rely on its lists, grid or form.
		this.state = state;
	}
}

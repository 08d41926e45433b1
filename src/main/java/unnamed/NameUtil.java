package unnamed;

public final class NameUtil {

	/**
	 * Entry codes run 1 to 47 in array order, so the entry with code n sits at index n - 1.
	 * getFileName depends on this, so keep codes contiguous and ordered when adding entries.
	 */
	private static final ItemInfo[] locations = {
			new ItemInfo(1, "开场", "FirstShowTime.bin"),
			new ItemInfo(2, "护林小屋", "OutSiHuaHome.bin"),
			new ItemInfo(3, "郊区一", "OutCengJiao3.bin"),
			new ItemInfo(4, "郊区二", "OutCengJiao2.bin"),
			new ItemInfo(5, "韶山北路", "OutCengJiao1.bin"),
			new ItemInfo(6, "深山一", "OutShengShan1.bin"),
			new ItemInfo(7, "深山二", "OutShengShan2.bin"),
			new ItemInfo(8, "深山三", "OutShengShan1.bin"),
			new ItemInfo(9, "人民路", "OutOldDaLou.bin"),
			new ItemInfo(10, "十字路口", "OutShiZiLuKou.bin"),
			new ItemInfo(11, "八一路", "OutChaoShiRoom.bin"),
			new ItemInfo(12, "劳动路", "OutDanGaoRoom.bin"),
			new ItemInfo(13, "解放路", "OutJianDaoRoom.bin"),
			new ItemInfo(14, "五一路", "OutBiMuYu.bin"),
			new ItemInfo(15, "武器店", "OutWuQiDian.bin"),
			new ItemInfo(16, "别墅区", "OutBieSuQu.bin"),
			new ItemInfo(17, "别墅中", "OutBieSuZhong.bin"),
			new ItemInfo(18, "曙光路", "OutGongChang.bin"),
			new ItemInfo(19, "司马大院", "OutSiMaRoom.bin"),
			new ItemInfo(20, "武神庙", "OutXianJinMiao.bin"),
			new ItemInfo(21, "土神庙", "OutXianJinMiao.bin"),
			new ItemInfo(22, "仙境一", "OutXianJinBao.bin"),
			new ItemInfo(23, "仙境二", "OutXianJinBao.bin"),
			new ItemInfo(24, "仙境三", "OutXianJinBao.bin"),
			new ItemInfo(25, "仙境四", "OutXianJinBao.bin"),
			new ItemInfo(26, "仙境五", "OutXianJinBao.bin"),
			new ItemInfo(27, "电梯内", "dianTi.bin"),
			new ItemInfo(28, "追债公司室内", "ZhuiZhaiRoom.bin"),
			new ItemInfo(29, "超市室内", "ChaoShiRoom.bin"),
			new ItemInfo(30, "蛋糕店室内", "DanGaoRoom.bin"),
			new ItemInfo(31, "陈拾花家", "SiHuaHome.bin"),
			new ItemInfo(32, "办公室", "WuYeRoom.bin"),
			new ItemInfo(33, "司马大厅", "SiMaRoom.bin"),
			new ItemInfo(34, "大楼过道", "PublicRoom2.bin"),
			new ItemInfo(35, "大楼大厅", "PublicRoom.bin"),
			new ItemInfo(36, "张家别墅", "BieShuRoom.bin"),
			new ItemInfo(37, "刘家别墅", "BieShuRoom.bin"),
			new ItemInfo(38, "顶楼", "ChuanDaRoom.bin"),
			new ItemInfo(39, "剑道馆室内", "JianDaoRoom.bin"),
			new ItemInfo(40, "民居二", "OldManRoom.bin"),
			new ItemInfo(41, "武器店内", "ChaoShiRoom.bin"),
			new ItemInfo(42, "街道", "OutStreetDan.bin"),
			new ItemInfo(43, "街道", "OutStreetBMY.bin"),
			new ItemInfo(44, "街道", "OutStreetStore.bin"),
			new ItemInfo(45, "街道", "OutStreetDan2.bin"),
			new ItemInfo(46, "电梯内", "dianTi.bin"),
			new ItemInfo(47, "密室", "SiMaMiRoom.bin")
	};

	private NameUtil() {

	}

	/**
	 * 通过id获取地点信息
	 */
	static final ItemInfo findById(int id) {
		for (int i = 0; i < locations.length; i++) {
			if (locations[i].code == id) {
				return locations[i];
			}
		}
		return null;
	}

	public static final String getFileName(int id) {
		ItemInfo itemInfo = null;
		// Looks the entry up by position, not by scanning codes. id must lie in 1..getCount(), or
		// the array access throws. Every slot is filled, so the null branch is not reached for
		// valid ids.
		if ((itemInfo = locations[id - 1]) != null) {
			return itemInfo.name;
		}
		return null;
	}

	/**
	 * 游戏窗口矩形大小
	 */
	static final Rect screenBounds() {
		// The game window is 240 by 320 pixels, with its origin at 0,0.
		return new Rect(0, 0, 240, 320);
	}

	/**
	 * This is the highest valid id, because ids start at 1.
	 */
	public static int getCount() {
		return locations.length;
	}
}

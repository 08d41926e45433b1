package unnamed;

public final class NameUtil {

	/**
	 * Entry ids run 1 to 47 in array order, so the entry with id n sits at index n - 1.
	 * getMapName depends on this, so keep ids contiguous and ordered when adding entries.
	 */
	private static final MapInfo[] locations = {
			new MapInfo(1, "开场", "FirstShowTime.bin"),
			new MapInfo(2, "护林小屋", "OutSiHuaHome.bin"),
			new MapInfo(3, "郊区一", "OutCengJiao3.bin"),
			new MapInfo(4, "郊区二", "OutCengJiao2.bin"),
			new MapInfo(5, "韶山北路", "OutCengJiao1.bin"),
			new MapInfo(6, "深山一", "OutShengShan1.bin"),
			new MapInfo(7, "深山二", "OutShengShan2.bin"),
			new MapInfo(8, "深山三", "OutShengShan1.bin"),
			new MapInfo(9, "人民路", "OutOldDaLou.bin"),
			new MapInfo(10, "十字路口", "OutShiZiLuKou.bin"),
			new MapInfo(11, "八一路", "OutChaoShiRoom.bin"),
			new MapInfo(12, "劳动路", "OutDanGaoRoom.bin"),
			new MapInfo(13, "解放路", "OutJianDaoRoom.bin"),
			new MapInfo(14, "五一路", "OutBiMuYu.bin"),
			new MapInfo(15, "武器店", "OutWuQiDian.bin"),
			new MapInfo(16, "别墅区", "OutBieSuQu.bin"),
			new MapInfo(17, "别墅中", "OutBieSuZhong.bin"),
			new MapInfo(18, "曙光路", "OutGongChang.bin"),
			new MapInfo(19, "司马大院", "OutSiMaRoom.bin"),
			new MapInfo(20, "武神庙", "OutXianJinMiao.bin"),
			new MapInfo(21, "土神庙", "OutXianJinMiao.bin"),
			new MapInfo(22, "仙境一", "OutXianJinBao.bin"),
			new MapInfo(23, "仙境二", "OutXianJinBao.bin"),
			new MapInfo(24, "仙境三", "OutXianJinBao.bin"),
			new MapInfo(25, "仙境四", "OutXianJinBao.bin"),
			new MapInfo(26, "仙境五", "OutXianJinBao.bin"),
			new MapInfo(27, "电梯内", "dianTi.bin"),
			new MapInfo(28, "追债公司室内", "ZhuiZhaiRoom.bin"),
			new MapInfo(29, "超市室内", "ChaoShiRoom.bin"),
			new MapInfo(30, "蛋糕店室内", "DanGaoRoom.bin"),
			new MapInfo(31, "陈拾花家", "SiHuaHome.bin"),
			new MapInfo(32, "办公室", "WuYeRoom.bin"),
			new MapInfo(33, "司马大厅", "SiMaRoom.bin"),
			new MapInfo(34, "大楼过道", "PublicRoom2.bin"),
			new MapInfo(35, "大楼大厅", "PublicRoom.bin"),
			new MapInfo(36, "张家别墅", "BieShuRoom.bin"),
			new MapInfo(37, "刘家别墅", "BieShuRoom.bin"),
			new MapInfo(38, "顶楼", "ChuanDaRoom.bin"),
			new MapInfo(39, "剑道馆室内", "JianDaoRoom.bin"),
			new MapInfo(40, "民居二", "OldManRoom.bin"),
			new MapInfo(41, "武器店内", "ChaoShiRoom.bin"),
			new MapInfo(42, "街道", "OutStreetDan.bin"),
			new MapInfo(43, "街道", "OutStreetBMY.bin"),
			new MapInfo(44, "街道", "OutStreetStore.bin"),
			new MapInfo(45, "街道", "OutStreetDan2.bin"),
			new MapInfo(46, "电梯内", "dianTi.bin"),
			new MapInfo(47, "密室", "SiMaMiRoom.bin")
	};

	private NameUtil() {

	}

	/**
	 * 通过id获取地点信息
	 */
	static final MapInfo findById(int id) {
		for (int i = 0; i < locations.length; i++) {
			if (locations[i].id == id) {
				return locations[i];
			}
		}
		return null;
	}

	public static final String getMapName(int id) {
		MapInfo info = null;
		// Looks the entry up by position, not by scanning ids. id must lie in 1..getCount(), or
		// the array access throws. Every slot is filled, so the null branch is not reached for
		// valid ids.
		if ((info = locations[id - 1]) != null) {
			return info.name;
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

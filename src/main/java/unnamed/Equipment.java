/*
 * Builds equipment items from templates that ItemManager holds under category 1. createEquipment
 * copies a template's key and status into a new item with the given enhance values. cloneEnhanced
 * copies the template's name, level, value, description and other item fields into a fresh item.
 * applyStats then derives the copy's stats from the template's values, the copy's status and its
 * enhance level. buildDescription turns those stats into text lines with one color per line. The
 * shared color and label tables are static and are filled by the first constructor call, and stat
 * ids 2 to 11 address bonusStats and statBases at slots 0 to 9.
 */
package unnamed;

import java.util.Vector;

public final class Equipment extends Consumable {
    /**
     * Five entries; applyStats copies only slots 0, 1, 3 and 4, and buildDescription shows only
     * those slots.
     */
    private int[] basicStats;
    /**
     * Ten entries indexed by stat id minus 2; going by the setters, slot 0 is HP, 1 MP, 2 defense
     * and 3 attack, and applyStats sets the other slots directly.
     */
    private int[] bonusStats;
    /**
     * Per-stat values indexed by stat id minus 2; buildDescription prints a line for each nonzero
     * one.
     */
    private int[] statBases;
    private static int basicStatCount;
    private static int bonusStatCount;
    /**
     * Indexes the seven-entry statColors in cloneEnhanced and buildDescription, so it must stay
     * within 0 to 6.
     */
    public int enhanceLevel;
    /**
     * Percentage of each bonus added on top of itself when enhanceLevel is above 0, as applied at
     * the end of applyStats.
     */
    public int percent;
    public int quality;
    public int subType;
    public int socket;
    public byte category;
    public int[] equipEffect;
    public byte grade;
    public int minLevel;
    public int requiredRole;
    /**
     * Holds one color per entry of descriptionLines, in the same order, as buildDescription fills
     * it.
     */
    public int[] iconIds;
    public String[] descriptionLines;
    public String displayName;
    public boolean isBound;
    /**
     * Row 0 gives a name prefix per subType, and an entry equal to "NULL" means the plain name is
     * used.
     */
    private static String[][] statNames;
    /**
     * Row 0 is indexed by stat id, with slot 0 labelling the enhance line; row 1 labels basicStats
     * slots 0, 4, 1 and 3, in that order.
     */
    private static String[][] statLabels;
    /**
     * Indexed by enhance level for item and enhance-line colors; getStatColor also reuses slots 0
     * to 2 as stat line colors.
     */
    private static int[] statColors;

    public Equipment() {
        basicStats = null;
        bonusStats = null;
        statBases = null;
        enhanceLevel = 0;
        percent = 0;
        quality = 0;
        subType = -1;
        socket = -1;
        category = -1;
        equipEffect = null;
        grade = 0;
        minLevel = 0;
        requiredRole = 0;
        iconIds = null;
        descriptionLines = null;
        displayName = null;
        isBound = false;
        type = 1;
        tier = 0;
        quantity = -1;
        // The static block runs before any constructor, so these arrays always get 5, 10 and 10
        // entries.
        basicStats = new int[basicStatCount];
        bonusStats = new int[bonusStatCount];
        statBases = new int[bonusStatCount];
        // Built only on the first construction and then shared by every later item.
        if (statColors == null) {
            statColors = new int[]{
                    0xffffff, 0x20c820, 0xb7ee, 0xff00ff, 0xff6600, 0xc51010, 0x8000
            };
        }
        if (statLabels == null) {
            statLabels = new String[][]{
                    {"锻造等级", "需要等级", "+生命", "+精力", "+防御", "+攻击", "+仙防", "+仙攻", "+闪避", "+暴击", "+连击", "+速度"},
                    {"+攻击", "+防御", "+体力", "+精力"},
                    {"附带减攻效果", "附带减闪避效果", "附带减防效果", "附带毒免效果", "附带附晕效果", "附带中毒效果", "附带眩晕效果", "附带回蓝效果", "附带反弹效果", "附带吸血效果"}
            };
        }
    }

    /**
     * Only key, status and the four given values are set here; the stat arrays stay zero and no
     * description is built, unlike in cloneEnhanced.
     */
    public static Equipment createEquipment(int itemId, int enhance, int subType, int quality, int percent) {
        Equipment item = new Equipment();
        Equipment match;
        // The template found under category 1 supplies the status; an id with no template gives
        // null.
        if ((match = (Equipment) ItemManager.findItem(1, itemId)) == null) {
            System.out.println("Not such id of equipment!!!!!! id=" + itemId);
            return null;
        }
        item.key = itemId;
        item.status = match.status;
        item.enhanceLevel = enhance;
        item.subType = subType;
        item.quality = quality;
        item.percent = percent;
        return item;
    }

    /**
     * Each status grants different per-level gains. For example, at enhance 4 with status 0, the MP
     * bonus gains 5*4=20 and the defense bonus gains 2*4=8.
     */
    private void applyStats(Equipment other) {
        int bonus;
        // the enhancement gain of each stat depends on the status of the equipment
        other.setAttackBonus(bonusStats[3] + (
                other.status != 2 ? 0 : other.enhanceLevel * 3));
        // Defense gains 2 per level for status 0 or 1 and 1 per level for status 3 or 4; attack
        // above gains 3 per level only for status 2.
        other.setDefenseBonus(bonusStats[2] + (
                other.status != 0 ? other.status != 1 ? other.status != 3 ? other.status != 4
                ? 0 : other.enhanceLevel : other.enhanceLevel : other.enhanceLevel << 1 : other.enhanceLevel << 1));
        // HP gains 3 per level for status 1 and 2 per level for status 4; every other status gains
        // nothing.
        other.setHpBonus(bonusStats[0] + (
                other.status != 0
                        ? other.status != 1
                        ? other.status != 2 ? other.status != 4 ? 0 : other.enhanceLevel << 1 : 0
                        : other.enhanceLevel * 3
                        : 0));
        // MP gains 5, 3 or 2 per level for status 0, 1 or 3 respectively, and nothing for any
        // other status.
        other.setMpBonus(bonusStats[1] + (
                other.status != 0 ? other.status != 1 ? other.status != 2 ? other.status != 3 ? other.status != 4
                ? 0 : 0 : other.enhanceLevel << 1 : 0 : other.enhanceLevel * 3 : other.enhanceLevel * 5));
        other.bonusStats[6] = bonusStats[6];
        // Integer division: status 2 at enhance 6 adds 0, and at enhance 7 adds 1.
        other.bonusStats[7] = bonusStats[7] + (other.status != 2 ? 0 : other.enhanceLevel / 7);
        other.bonusStats[8] = bonusStats[8];
        // Status 3 adds enhance/7 and status 4 adds 2*enhance/7, so enhance 4 with status 4 gives
        // 8/7 = 1.
        other.bonusStats[9] = bonusStats[9] + (
                other.status != 3 ? other.status != 4 ? 0 : (other.enhanceLevel << 1) / 7
                : other.enhanceLevel / 7);
        other.bonusStats[4] = bonusStats[4];
        other.bonusStats[5] = bonusStats[5];
        // Copies the template's ten stat bases, ids 2 to 11, without change.
        for (bonus = 2; bonus < 12; bonus++) {
            other.setStatBase(bonus, getStatBase(bonus));
        }
        // getBonus(bonus + 2) reads the very slot being raised, so each bonus grows by percent of
        // itself after the level gains, truncated: 20 at percent 50 becomes 30, and 3 at percent
        // 50 becomes 4.
        if (other.enhanceLevel > 0) {
            bonus = 0;
            while (bonus < bonusStatCount) {
                other.bonusStats[bonus] += other.getBonus(bonus + 2) * other.percent / 100;
                bonus++;
            }
        }
        // Basic stats are copied without any level or percent gain.
        other.basicStats[1] = basicStats[1];
        other.basicStats[4] = basicStats[4];
        other.basicStats[3] = basicStats[3];
        other.basicStats[0] = basicStats[0];
    }

    /**
     * count is not read; the result is a fresh copy of this template at enhance 0, subType 0,
     * quality 0 and percent 0.
     */
    public final Consumable withQuantity(int count) {
        return cloneEnhanced(0, 0, 0, 0);
    }

    public final Equipment cloneEnhanced(int enhanceLevel, int subType, int quality, int percent) {
        Equipment copy = new Equipment();
        copy.key = key;
        copy.enhanceLevel = enhanceLevel;
        // Throws ArrayIndexOutOfBoundsException unless enhanceLevel is 0 to 6.
        copy.color = statColors[enhanceLevel];
        copy.quality = quality;
        // With prefix P, name N and quality 3, this gives "(P)N+3", and quality 0 drops the
        // suffix; subType -1, statNames not loaded or a "NULL" entry keeps the plain name.
        copy.displayName = (subType != -1 && statNames != null && !statNames[0][subType].equals("NULL")
                ? new StringBuffer().append("(").append(statNames[0][subType]).append(")").append(name).append(quality > 0 ? new StringBuffer().append("+").append(quality).toString() : "").toString()
                : name);
        copy.name = name;
        copy.minLevel = minLevel;
        copy.value = value;
        copy.percent = percent;
        copy.description = description;
        copy.requiredRole = requiredRole;
        copy.iconIndex = iconIndex;
        copy.quantity = quantity;
        copy.isBound = isBound;
        copy.status = status;
        // The cast keeps only the low 8 bits, so subType values outside -128 to 127 wrap.
        copy.subType = (byte) subType;
        // applyStats must run before buildDescription, because the description reads the copy's
        // stat arrays.
        applyStats(copy);
        buildDescription(copy);
        return copy;
    }

    /**
     * stat is an id from 2 to 11; any other value falls outside statBases.
     */
    public final void setStatBase(int stat, int base) {
        statBases[stat - 2] = base;
    }

    /**
     * Every appended line adds exactly one color, which keeps iconIds aligned with
     * descriptionLines. Line order is the enhance line, the stat-base lines, basic stats 0, 4, 1
     * and 3, the positive bonuses, and then the free-text description.
     */
    private void buildDescription(Equipment target) {
        StringBuffer text = new StringBuffer();
        Vector<int []> colors = new Vector<>();
        if (target.enhanceLevel > 0) {
            text.append(statLabels[0][0]).append(target.enhanceLevel).append("\n");
            int[] color = new int[1];
            color[0] = statColors[target.enhanceLevel];
            colors.addElement(color);
        }

        int i = 2;
        while (i < 12) {
            int val;
            // Reads this template's bases, which applyStats has already copied into target, so
            // both hold the same values.
            if ((val = getStatBase(i)) != 0) {
                text.append("战斗每回合自动回复").append(statLabels[0][i]).append(val ).append("\n");
                int[] color = new int[1];
                color[0] = getStatColor(i);
                colors.addElement(color);
            }
            i++;
        }

        // Only positive values get a line, and all four basic-stat lines share one fixed color.
        if (target.basicStats[0] > 0) {
            text.append(statLabels[1][0]).append(target.basicStats[0]).append("\n");
            int[] color = new int[1];
            color[0] = 2340560;
            colors.addElement(color);
        }

        if (target.basicStats[4] > 0) {
            text.append(statLabels[1][1]).append(target.basicStats[4]).append("\n");
            int[] color = new int[1];
            color[0] = 2340560;
            colors.addElement(color);
        }

        if (target.basicStats[1] > 0) {
            text.append(statLabels[1][2]).append(target.basicStats[1] ).append("\n");
            int[] color = new int[1];
            color[0] = 2340560;
            colors.addElement(color);
        }

        if (target.basicStats[3] > 0) {
            text.append(statLabels[1][3]).append(target.basicStats[3]).append("\n");
            int[] color = new int[1];
            color[0] = 2340560;
            colors.addElement(color);
        }

        for (int j = 0; j < bonusStatCount; j++) {
            if (target.bonusStats[j] > 0) {
                text.append(statLabels[0][j + 2]).append(target.bonusStats[j] ).append("\n");
                int[] color = new int[1];
                color[0] = getStatColor(j + 2);
                colors.addElement(color);
            }
        }

        // The description line is always added, with its own fixed color, even when the stat lines
        // are all skipped.
        text.append(target.description).append("\n");
        int[] base = new int[1];
        base[0] = 16777199;
        colors.addElement(base);

        int[] idArray = new int[colors.size()];
        for (int s = 0; s < colors.size(); s++) {
            idArray[s] = colors.elementAt(s)[0] ;
        }
        target.descriptionLines = GameUtil.splitString(text.toString(), "\n");
        target.iconIds = idArray;
    }

    /**
     * Stat id 2 maps to statColors[1], id 3 to statColors[2], and any other id to statColors[0].
     */
    private static int getStatColor(int type) {
        switch (type) {
            case 2:
                return statColors[1];
            case 3:
                return statColors[2];
        }
        return statColors[0];
    }

    public final String describe() {
        return getName();
    }

    /**
     * displayName is set only by cloneEnhanced; otherwise the inherited name is returned.
     */
    public final String getName() {
        if (displayName == null) {
            return name;
        }
        return displayName;
    }

    public final void setHpBonus(int value) {
        bonusStats[0] = value;
    }

    public final void setMpBonus(int value) {
        bonusStats[1] = value;
    }

    public final void setDefenseBonus(int value) {
        bonusStats[2] = value;
    }

    public final void setAttackBonus(int value) {
        bonusStats[3] = value;
    }

    public final int getBasicStat0() {
        return basicStats[0];
    }

    public final int getBasicStat4() {
        return basicStats[4];
    }

    public final int getBasicStat3() {
        return basicStats[3];
    }

    public final int getBasicStat1() {
        return basicStats[1];
    }

    public final int getBasicStat2() {
        return basicStats[2];
    }

    /**
     * index is a stat id from 2 to 11, and subtracting 2 maps it to slots 0 to 9.
     */
    public final int getBonus(int index) {
        return bonusStats[index - 2];
    }

    public final int getStatBase(int index) {
        return statBases[index - 2];
    }

    static {
        // Runs before any constructor, so the first Equipment already gets these array sizes; the
        // tables left null here are filled later by the constructor.
        basicStatCount = 5;
        bonusStatCount = 10;
        statNames = null;
        statLabels = null;
        statColors = null;

    }
}

/*
 * Builds one task from a text resource picked by its id, reading keyed fields through a
 * ResourceReader into a new instance. Flat integer lists are regrouped into fixed-width rows:
 * three values per row for goods and five for equipment. A goods key whose text is "false" leaves
 * that table null. The type field decides whether NPC data is read. describe returns only the
 * name, and withQuantity hands back the same task whatever the amount.
 */
package unnamed;

/**
 * 任务数据类。
 *
 */
public final class MissionTask extends Consumable {

    public int missType;	//任务类型

    public int exp, money, loop;	//任务奖励：经验 金钱

    //任务前提条件
    public int[][] needGoods, needEquipment;	//玩家身上携带的物品 玩家身上装备的装备

    //奖励物品
    public int[][] prizeGoods;

    //与NPC对话
    public int npcId, npcArg;

    //任务目标：携带物品
    public int[][] taskGoods;

    public static MissionTask load(int id) {
        // The id goes straight into the file name, so id 3 reads "/res/data/mission/task3.txt".
        String f = "/res/data/mission/task" + id + ".txt";

        ResourceReader r = ResourceReader.open(f);
        MissionTask task = new MissionTask();

        task.type = r.getInt("type");
        task.missType = r.getInt("missType");

        //名称
        String[] str = r.getStringArray("name");
        // The "name" entry holds the name first and the description second, so it needs at least
        // two elements.
        task.name = str[0];
        task.description = str[1];

        task.key = r.getInt("id");

        r.getInt("talk");

        task.exp = r.getInt("exp");
        task.money = r.getInt("money");

        task.loop = r.getInt("loop");

        if (task.type == 0) {

            r.getInt("filmID");
            r.getInt("taskID");
        } else {

            // The "npc" entry may be absent and then leaves npcId and npcArg at 0; when present it
            // needs at least two values, the id followed by the argument.
            int[] t = r.getIntArray("npc");
            if (t != null) {
                task.npcId = t[0];
                task.npcArg = t[1];

            }
        }

        //任务物品检测
        if (!r.getString("taskGoods").equals("false")) {
            int[] t = r.getIntArray("taskGoods");
            // The row count is truncated by integer division, so trailing values that do not fill
            // a row are dropped: 7 integers give 2 rows and the seventh is ignored.
            task.taskGoods = new int[t.length / 3][3];
            for (int i = 0; i < task.taskGoods.length; i++) {
                task.taskGoods[i][0] = t[i * 3];
                task.taskGoods[i][1] = t[i * 3 + 1];
                task.taskGoods[i][2] = t[i * 3 + 2];
            }
        }

        //携带物品检测
        if (!r.getString("needGoods").equals("false")) {
            int[] t = r.getIntArray("needGoods");
            task.needGoods = new int[t.length / 3][3];
            for (int i = 0; i < task.needGoods.length; i++) {
                task.needGoods[i][0] = t[i * 3];
                task.needGoods[i][1] = t[i * 3 + 1];
                task.needGoods[i][2] = t[i * 3 + 2];
                System.out.println("mission.needGoods[i][0]" + task.key + task.needGoods[i][0] + task.needGoods[i][1] + task.needGoods[i][2]);
            }
        }
        //携带装备检测
        if (!r.getString("needEQMent").equals("false")) {
            int[] t = r.getIntArray("needEQMent");
            // Equipment rows are five values wide, so 12 integers give 2 rows and the last two
            // values are dropped.
            task.needEquipment = new int[t.length / 5][5];
            for (int i = 0; i < task.needEquipment.length; i++) {
                task.needEquipment[i][0] = t[i * 5];
                task.needEquipment[i][1] = t[i * 5 + 1];
                task.needEquipment[i][2] = t[i * 5 + 2];
                task.needEquipment[i][3] = t[i * 5 + 3];
                task.needEquipment[i][4] = t[i * 5 + 4];
            }
        }
        //任务奖励物品
        if (!r.getString("prizeGoods").equals("false")) {
            int[] t = r.getIntArray("prizeGoods");
            // Reward rows follow the same three-value grouping as taskGoods and needGoods.
            task.prizeGoods = new int[t.length / 3][3];
            for (int i = 0; i < task.prizeGoods.length; i++) {
                task.prizeGoods[i][0] = t[i * 3];
                task.prizeGoods[i][1] = t[i * 3 + 1];
                task.prizeGoods[i][2] = t[i * 3 + 2];
            }
        }

        //任务目标
        switch (task.missType) {
            case 0:
                //talk
                r.getInt("talkNpcId");
                break;
            case 5:
                //击败BOSS
                r.getInt("bossId");
                break;
            case 6:
                //查找NPC
                r.getInt("foundNpcID");
                break;
            case 7:
                //搜索镜头
                r.getInt("screenId");
                break;
            case 8:
                //穿戴装备
                r.getIntArray("dressEQMent");
                break;
            case 10://使用技能
                r.getIntArray("skill");
                break;
        }
        return task;
    }

    public final String describe() {
        return this.name;
    }

    /**
     * The amount is ignored and no copy is made, so the caller gets this same task back.
     */
    public final Consumable withQuantity(int amount) {
        return this;
    }

}

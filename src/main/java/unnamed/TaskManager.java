/*
 * Keeps quest progress as pairs of task id and state. The one main task sits in currentTask, and
 * all other tasks sit in taskStates, a table of 100 rows where an id of 0 marks a free row. States
 * used here are 3 started, 4 ready to complete and 5 completed, with 0 meaning not tracked or
 * reset. Queries check currentTask first and only then the table. MissionTask definitions are
 * cached in tasks and loaded on demand through getTask, while only the two state arrays are saved
 * and loaded.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class TaskManager {

    /**
     * Rows of {taskId, state}, filled from the front by storeState.
     */
    private int[][] taskStates;
    /**
     * {taskId, state} of the single main task; an id of 0 means none.
     */
    private int[] currentTask;
    /**
     * Cache of loaded definitions, null when empty; addTask keeps it free of duplicate keys.
     */
    private MissionTask[] tasks;
    private Game game;

    public TaskManager(Game game) {
        this.game = game;
        this.currentTask = new int[2];
        this.taskStates = new int[100][2];
    }

    /**
     * The seven listed ids are always available. Any other task is blocked while it is active and
     * not yet completed. Otherwise it is available when its predecessor taskId-1 is completed (in a
     * stored row or as the current task, where films keep main quests), or when its own state is -100.
     */
    public final boolean isTaskAvailable(int taskId) {
        if (taskId != 208
                && taskId != 201
                && taskId != 209
                && taskId != 214
                && taskId != 213
                && taskId != 212
                && taskId != 220) {
            if (isActive(taskId) && !isCompleted(taskId)) {
                return false;
            }
            for (int i = 0; i < 100; i++) {
                if (this.taskStates[i][0] == taskId - 1 && isCompleted(this.taskStates[i][0])) {
                    return true;
                }
            }
            // findState gives 0 for unknown ids, so a task that was never tracked and has no
            // completed predecessor is unavailable.
            if (getTaskState(taskId)==-100 || isCompleted(taskId - 1)) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Each entry of type is a defeated enemy type and can add at most one quest item, only while
     * the matching task is active and not completed. Type 101 feeds task 208, types 114, 105 and
     * 123 feed task 13, and type 104 feeds task 213. needGoods is walked in order, and the first
     * item whose roll of 0 to 100 is at most 80 is taken, so the first listed item is by far the
     * likeliest. Returns null for null input or when nothing dropped.
     */
    public final Consumable[] rollDrops(int[] type) {
        Consumable[] reward = null;
        if (type == null) {
            return null;
        }
        Vector items = new Vector();
        for (int i = 0; i < type.length; i++) {
            if (type[i] == 101) {
                if (isActive(208) && !isCompleted(208)) {
                    MissionTask task = getTask(208);
                    if (task.needGoods != null) {
                        for (int j = 0; j < task.needGoods.length; j++) {
                            if (GameUtil.randomInRange(0, 100) <= 80) {
                                items.addElement(ItemManager.findItem(task.needGoods[j][0], task.needGoods[j][1]));
                                break;
                            }
                        }
                    }
                }
            } else if (type[i] != 114 && type[i] != 105 && type[i] != 123) {
                // This branch runs for every type outside 101, 114, 105 and 123, and only 104 can
                // drop anything in it.
                if (type[i] == 104 && isActive(213) && !isCompleted(213)) {
                    MissionTask task = getTask(213);
                    if (task.needGoods != null) {
                        for (int j = 0; j < task.needGoods.length; j++) {
                            if (GameUtil.randomInRange(0, 100) <= 80) {
                                items.addElement(ItemManager.findItem(task.needGoods[j][0], task.needGoods[j][1]));
                                break;
                            }
                        }
                    }
                }
            } else if (isActive(13) && !isCompleted(13)) {
                MissionTask task = getTask(13);
                if (task.needGoods != null) {
                    for (int j = 0; j < task.needGoods.length; j++) {
                        if (GameUtil.randomInRange(0, 100) <= 80) {
                            items.addElement(ItemManager.findItem(task.needGoods[j][0], task.needGoods[j][1]));
                            break;
                        }
                    }
                }
            }
        }
        if (items.size() > 0) {
            reward = new Consumable[items.size()];
            for (int i = 0; i < items.size(); i++) {
                System.out.println(new StringBuffer().append("\u6389\u4efb\u52a1\u7269\u54c1").append(((Consumable) items.elementAt(i)).name).toString());
                reward[i] = (Consumable) items.elementAt(i);
            }
        }
        return reward;
    }

    /**
     * Grows the cache by exactly one slot per new key, copying the old entries first. A key
     * already cached is left as it is.
     */
    private void addTask(MissionTask task) {
        if (hasTask(task.key)) {
            return;
        }
        MissionTask[] newtasks = new MissionTask[(tasks == null ? 0 : tasks.length) + 1];
        int i;
        for (i = 0; i < newtasks.length - 1; i++) {
            newtasks[i] = tasks[i];
        }
        newtasks[i] = task;
        tasks = newtasks;
    }

    /**
     * Leaves the manager unusable: the state queries read currentTask and taskStates without null
     * checks, so load must assign new arrays before any further use.
     */
    public final void clear() {
        this.taskStates = null;
        this.currentTask = null;
        this.tasks = null;
    }

    /**
     * Keeps the remaining entries in order. Because addTask stores each key once, exactly one
     * entry is dropped.
     */
    private void removeTask(int id) {
        if (!hasTask(id)) {
            return;
        }
        if (this.tasks.length == 1) {
            this.tasks = null;
            return;
        }
        MissionTask[] mtasks = new MissionTask[this.tasks.length - 1];
        int offset = 0;
        for (int i = 0; i < this.tasks.length; i++) {
            if (this.tasks[i].key != id) {
                mtasks[offset++] = this.tasks[i];
            }
        }
        this.tasks = mtasks;
    }

    private boolean hasTask(int id) {
        if (this.tasks == null) {
            return false;
        }
        for (int i = 0; i < this.tasks.length; i++) {
            if (this.tasks[i].key == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes to currentTask when taskId is the main task; otherwise it writes to the table,
     * claiming a row if needed.
     */
    private void setTaskState(int taskId, int taskState) {
        if (this.currentTask[0] == taskId) {
            this.currentTask[1] = taskState;
        } else {
            storeState(this.taskStates, taskId, taskState);
        }
    }

    public final int getTaskState(int taskId) {
        if (this.currentTask[0] == taskId) {
            return this.currentTask[1];
        }
        return findState(this.taskStates, taskId);
    }

    /**
     * Returns 0 for an id with no row, so 0 also means not tracked.
     */
    private static int findState(int[][] states, int taskId) {
        for (int i = 0; i < states.length; i++) {
            if (states[i][0] == taskId) {
                return states[i][1];
            }
        }
        return 0;
    }

    /**
     * Updates the row for taskId or claims the first free row. Rows are never emptied in this
     * class, so an existing row for the id is met before any free one. Returns false and logs when
     * every row holds another id.
     */
    public static boolean storeState(int[][] states, int taskId, int taskState) {
        for (int i = 0; i < states.length; i++) {
            if (states[i][0] == 0) {
                states[i][0] = taskId;
                states[i][1] = taskState;
                return true;
            } else if (states[i][0] == taskId) {
                states[i][1] = taskState;
                return true;
            }
        }
        System.out.println("\u6ca1\u6709\u8fd9\u4e2a\u4efb\u52a1");
        return false;
    }

    /**
     * taskType is ignored. Any stored nonzero state counts, completed included, and the main task
     * slot is not consulted.
     */
    public final boolean isTracked(int taskId, int taskType) {
        if (findState(this.taskStates, taskId) != 0) {
            return true;
        }
        return false;
    }

    /**
     * True for any nonzero state, so ready and completed tasks count too; callers pair it with
     * isCompleted to mean in progress.
     */
    public final boolean isActive(int taskId) {
        if (this.currentTask[0] == taskId && this.currentTask[1] != 0) {
            return true;
        }
        if (findState(this.taskStates, taskId) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Puts taskId back as the main task in state 3 and drops the previous main task's definition
     * from the cache. Task goods are granted unless missType is 11, and here checkTasks runs
     * before the goods are added.
     */
    public final void restoreTask(int taskId, int taskType) {
        if (this.currentTask[0] != 0) {
            removeTask(this.currentTask[0]);
        }
        this.currentTask[0] = taskId;
        this.currentTask[1] = 3;
        MissionTask task = getTask(taskId);
        game.getItemManager().checkTasks();
        if (task.missType != 11 && task.taskGoods != null) {
            for (int i = 0; i < task.taskGoods.length; i++) {
                game.getItemManager().addItemOfType(task.taskGoods[i][1], task.taskGoods[i][0], task.taskGoods[i][2]);
            }
        }
    }

    /**
     * Type 0 tasks replace the main task and enter state 3. Other types take a table row in state
     * 3 and are cached only if storeState succeeded. Task goods are granted in both branches
     * unless missType is 11, and checkTasks runs last so it sees the new state and goods.
     */
    public final void startTask(int taskId) {
        MissionTask task = getTask(taskId);
        if (task.type == 0) {
            if (this.currentTask[0] != 0) {
                removeTask(this.currentTask[0]);
            }
            this.currentTask[0] = taskId;
            this.currentTask[1] = 3;
            addTask(task);
            if (task.missType != 11 && task.taskGoods != null) {
                for (int i = 0; i < task.taskGoods.length; i++) {
                    game.getItemManager().addItemOfType(task.taskGoods[i][1], task.taskGoods[i][0], task.taskGoods[i][2]);
                }
            }
        } else {
            if (storeState(this.taskStates, taskId, 3)) {
                addTask(task);
            }
            if (task.missType != 11 && task.taskGoods != null) {
                for (int i = 0; i < task.taskGoods.length; i++) {
                    game.getItemManager().addItemOfType(task.taskGoods[i][1], task.taskGoods[i][0], task.taskGoods[i][2]);
                }
            }
        }
        game.getItemManager().checkTasks();
    }

    /**
     * Only a type 0 task changes here: it becomes the main task in state 4 and receives its
     * needGoods unless missType is 2. For other types only the tip is queued and shown.
     */
    public final void markReadyToComplete(int taskId) {
        MissionTask task = getTask(taskId);
        if (task.type == 0) {
            if (this.currentTask[0] != 0) {
                removeTask(this.currentTask[0]);
            }
            this.currentTask[0] = taskId;
            this.currentTask[1] = 4;
            if (task.missType != 2 && task.needGoods != null) {
                for (int i = 0; i < task.needGoods.length; i++) {
                    game.getItemManager().addItemOfType(task.needGoods[i][1], task.needGoods[i][0], task.needGoods[i][2]);
                }
            }
        }
        Game.tipQueue.enqueue(new StringBuffer().append("\u606d\u559c\u53ef\u4ee5\u5b8c\u6210\u4efb\u52a1:").append(task.name).toString(), 0);
        Game.tipQueue.showNext();
    }

    private boolean isCompletedStored(int taskId, int taskType) {
        if (findState(this.taskStates, taskId) == 5) {
            return true;
        }
        return false;
    }

    /**
     * When taskId is the main task, the table is not consulted at all.
     */
    public final boolean isCompleted(int taskId) {
        if (this.currentTask[0] == taskId) {
            if (this.currentTask[1] == 5) {
                return true;
            }
            return false;
        }
        if (findState(this.taskStates, taskId) == 5) {
            return true;
        }
        return false;
    }

    public final boolean isReadyToComplete(int taskId) {
        if (this.currentTask[0] == taskId) {
            if (this.currentTask[1] == 4) {
                return true;
            }
            return false;
        }
        if (findState(this.taskStates, taskId) == 4) {
            return true;
        }
        return false;
    }

    /**
     * Returns the cached definition, or loads and caches it. A cached entry without a name counts
     * as a failed read: a fresh load is returned, but the cached entry stays, so later calls load
     * again.
     */
    public final MissionTask getTask(int taskId) {
        for (int i = 0; i < (this.tasks == null ? 0 : this.tasks.length); i++) {
            if (this.tasks[i].key == taskId) {
                if (this.tasks[i].name == null) {
                    System.out.println("\u8bfb\u53d6\u4efb\u52a1\u51fa\u9519 ");
                    return MissionTask.load(taskId);
                }
                return this.tasks[i];
            }
        }
        MissionTask task = MissionTask.load(taskId);
        addTask(task);
        return task;
    }

    /**
     * -1 when no main task is set.
     */
    public final int getCurrentTaskId() {
        if (this.currentTask[0] > 0) {
            return this.currentTask[0];
        }
        return -1;
    }

    /**
     * Type 0 yields the main task alone. Type 1 yields every table task whose state is nonzero and
     * not 5, counted in a first pass to size the array and collected in a second. Returns null
     * when nothing matches and for any other type, so looped tasks reset to 0 drop out.
     */
    public final MissionTask[] getTasks(int taskType) {
        switch (taskType) {
            case 0:
                if (this.currentTask[0] > 0) {
                    MissionTask[] newTask = new MissionTask[1];
                    newTask[0] = getTask(this.currentTask[0]);
                    return newTask;
                }
                break;
            case 1:
                int count = 0;
                for (int i = 0; i < this.taskStates.length; i++) {
                    if (this.taskStates[i][0] > 0 && isTracked(this.taskStates[i][0], taskType) && !isCompletedStored(this.taskStates[i][0], taskType)) {
                        count++;
                    }
                }
                if (count <= 0) {
                    return null;
                }
                MissionTask[] newTask = new MissionTask[count];
                int t = 0;
                for (int i = 0; i < this.taskStates.length; i++) {
                    if (this.taskStates[i][0] > 0 && isTracked(this.taskStates[i][0], taskType) && !isCompletedStored(this.taskStates[i][0], taskType)) {
                        newTask[t] = getTask(this.taskStates[i][0]);
                        t++;
                    }
                }
                return newTask;
        }
        return null;
    }

    /**
     * Returns the array itself, so a caller's writes change this manager's state; the same holds
     * for getCurrentTask.
     */
    public final int[][] getTaskStates() {
        return this.taskStates;
    }

    public final int[] getCurrentTask() {
        return this.currentTask;
    }

    /**
     * Non-looping tasks end in state 5 for good, while looping ones go back to 0. The definition
     * leaves the cache, and gold, experience and prize goods are granted while task and needed
     * goods are removed, with a text line for each reward. The summary dialog appears only when a
     * battle scene exists, but the rewards apply either way.
     */
    public final void completeTask(int taskId) {
        MissionTask task = getTask(taskId);
        if (task.loop == 0) {
            game.taskManager.setTaskState(taskId, 5);
        } else {
            game.taskManager.setTaskState(taskId, 0);
        }
        removeTask(taskId);
        Vector text = new Vector();
        text.addElement(new StringBuffer().append("\u606d\u559c\u5b8c\u6210\u4efb\u52a1:").append(task.name).toString());
        if (task.money > 0) {
            text.addElement(new StringBuffer().append("\u5956\u52b1\u91d1\u94b1:").append(task.money).toString());
            game.getItemManager().addGold(task.money);
        }
        if (task.exp > 0) {
            // Experience is split with integer division: 100 among three members gives 33 each,
            // and the remaining 1 is dropped.
            int exp = task.exp;
            int partySize = Game.team.getPartySize();
            if (partySize > 1) {
                exp /= partySize;
                text.addElement(new StringBuffer().append("\u6bcf\u4eba\u5956\u52b1\u7ecf\u9a8c:").append(exp).toString());
            } else {
                text.addElement(new StringBuffer().append("\u5956\u52b1\u7ecf\u9a8c:").append(exp).toString());
            }
            // A level-up line is added for each member whose gainExp returns true.
            for (int i = 0; i < Game.team.getPartySize(); i++) {
                Role role;
                if ((role = Game.team.findMember(Game.team.getPartyIds()[i])) != null) {
                    if (role.gainExp(exp)) {
                        text.addElement(new StringBuffer().append(Game.team.findMember(Game.team.getPartyIds()[i]).name).append("\u5347\u7ea7\u5230").append(Game.team.findMember(Game.team.getPartyIds()[i]).getLevel()).append("\u7ea7").toString());
                    }
                }
            }
        }
        if (task.prizeGoods != null) {
            for (int i = 0; i < task.prizeGoods.length; i++) {
                text.addElement(new StringBuffer().append("\u5956\u52b1\u7269\u54c1:").append(ItemManager.findItem(task.prizeGoods[i][0], task.prizeGoods[i][1]).name).append("X").append(task.prizeGoods[i][2]).toString());
                game.getItemManager().addItemOfType(task.prizeGoods[i][1], task.prizeGoods[i][0], task.prizeGoods[i][2]);
            }
        }
        if (task.taskGoods != null) {
            for (int i = 0; i < task.taskGoods.length; i++) {
                game.getItemManager().removeItemOfType(task.taskGoods[i][1], task.taskGoods[i][0], task.taskGoods[i][2]);
            }
        }
        if (task.needGoods != null) {
            System.out.println("\u5b8c\u6210\u4efb\u52a1\u5f00\u59cb\u79fb\u9664\u4efb\u52a1\u9700\u8981\u7269\u54c1");
            for (int i = 0; i < task.needGoods.length; i++) {
                game.getItemManager().removeItemOfType(task.needGoods[i][1], task.needGoods[i][0], task.needGoods[i][2]);
            }
        }
        String[] strs = new String[text.size()];
        for (int i = 0; i < text.size(); i++) {
            strs[i] = (String) text.elementAt(i);
        }
        Dialog dlg = new Dialog();
        dlg.setLines(strs);
        dlg.style = 1;
        dlg.setMode((byte) 2);
        if (game.battleScene != null) {
            game.battleScene.startDialog(dlg);
        }
    }

    /**
     * Replaces both arrays with whatever was saved, so the table size follows the save data. On
     * failure the fields keep whatever was assigned before the exception, which reaches the caller
     * as an IOException.
     */
    public static final void load(DataInputStream dis, TaskManager manager) throws IOException {
        try {
            manager.currentTask = SaveData.readIntArray(dis);
            manager.taskStates = SaveData.readIntMatrix(dis);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e.toString());
        }
    }

    /**
     * Writes currentTask and then taskStates, the order in which load reads them back. Any failure
     * is rethrown as an IOException.
     */
    public static final void save(DataOutputStream dos, TaskManager manager) throws IOException {
        try {
            SaveData.writeIntArray(dos, manager.currentTask);
            SaveData.writeIntMatrix(dos, manager.taskStates);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e.toString());
        }
    }

}

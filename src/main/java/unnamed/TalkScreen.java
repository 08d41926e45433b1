/*
 * Runs one dialogue from an EventData. setEvent loads the data and calls refresh, which picks the
 * group (from the task state in mode 2) and reads the current step's kind, speaker name and head
 * image, and turns the speaker sprite. render draws the step by its kind: paged text for 1, a
 * message box for 2, and a scrolling option list for 3. It stores the page count and option-grid
 * size that onKeyPressed then reads to page, move the finger and advance steps. At the end of the
 * dialogue, onKeyPressed may change task states, runs the script commands of the chosen option and
 * switches to returnScene. setNavigator has to be called before setEvent, since refresh asks the
 * navigator for the speaker sprite on any step whose kind is not 2.
 */
package unnamed;

import com.GameMain;
import com.GameScreen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TalkScreen implements GameScreen
{  
    /**
     * Text and option lists are drawn in a band of this height at the bottom of the 240x320
     * screen; the portrait and name frame sit just above it.
     */
    private static int bannerHeight = FrameDrawer.talkImage.getHeight();

    /**
     * Speaker names indexed by head id; refresh shows a name only for ids from 0 to length-1,
     * after first mapping id 1000 to the team leader's id.
     */
    public static String[] roleNames = new String[] { "0", "\u5510\u6587", "\u6e38\u7a1a", "\u53f8\u9a6c\u67d4", "\u62fe\u82b1",
            "\u6708\u5983", "\u5c0f\u5077", "\u6df7\u6df7", "\u6d41\u6c13", "\u592a\u59b9", "\u8fbe\u53d4",
            "\u53f6\u5f00", "\u674e\u8001\u9ed1", "\u5934\u76ee", "\u6df7\u6df7\u5934", "\u8001\u5c06", "\u6a31\u715e",
            "\u9b3c\u6708", "\u83b2\u7259", "\u4e4c\u9e26", "\u715e\u661f", "\u53f8\u9a6c\u4e09",
            "\u7535\u68af\u5c0f\u59d0", "\u6c14\u529f\u5e08", "\u62a4\u8eab\u7b26", "\u5929\u5175", "\u5929\u5c06",
            "\u6e38\u5ba2", "\u5e02\u6c11", "\u4e0a\u73ed\u65cf", "\u7ba1\u5bb6", "\u5510\u6587", "\u6e38\u7a1a",
            "\u53f8\u9a6c\u67d4", "\u623f\u4e1c", "\u7ecf\u7406", "\u8001\u677f", "\u79d8\u4e66", "\u6a31\u715e",
            "\u715e\u661f", "\u5bfc\u8d2d", "\u9886\u73ed", "\u552e\u8d27\u5458", "\u91ce\u72fc", "\u5de8\u718a",
            "\u6df7\u6df7\u7532", "\u6df7\u6df7\u4e59", "\u5929\u4e66\u4e4b\u9b42", "???", "49" };
    private EventData eventData;
    /**
     * Index of the current step within eventData's arrays for the current group.
     */
    private int step;
    private int group;
    /**
     * Kind of the current step: render draws kinds 1, 2 and 3, and refresh gives kinds 3 and 4
     * option 0 where every other kind gets -1.
     */
    private int kind;
    private int returnScene;
    /**
     * Number of steps in the current group, taken from texts[group].length.
     */
    private int stepCount;
    /**
     * pageCount is written by render from drawTextPage, and onKeyPressed reads it to decide
     * whether confirming turns a page or leaves the step.
     */
    private int pageCount;
    private int page;
    /**
     * Index of the highlighted option, or -1 when the step has no list; it also offsets the next
     * step and selects which script list runs at the end.
     */
    private int option = 0;
    /**
     * scrollCol and scrollRow place the finger in the option grid; scrollSize is returned by
     * drawOptionList and is read as [0] row count, [1] options per row and [2] option total.
     */
    private int scrollCol;
    private int scrollRow;
    private int[] scrollSize;
    private Image headImage;
    private String nameText;
    private unnamed.MapScreen navigator;
    private Image fingerImage;
    private Image arrowImage;
    private Game game;
    private Character speaker;
    /**
     * Counts frames while a scrollable list is drawn; the arrows switch frame every 10 counts.
     */
    private int blinkTick;
    /**
     * Head id of the loaded headImage, so the portrait is only reloaded when the raw head id
     * changes or clearHead dropped it.
     */
    private int lastHead;
    /**
     * Text color left by the last paged-text draw, handed back to drawTextPage; -1 when nothing is
     * kept, and reset whenever the step kind changes.
     */
    private int savedColor = -1;
    /**
     * Cleared when a script hands control to another screen or talk, so this screen does not also
     * switch back to returnScene.
     */
    private boolean active = true;
    /**
     * Set by the "nothing" command or a failed "level" check to stop the remaining script
     * commands; only setEvent clears it.
     */
    private boolean skipRest = false;
    /**
     * The talk's number; a mode-2 talk is driven by the task of the same id.
     */
    private int taskId;

    public TalkScreen(Game game)
    {
        super();
        this.game = game;
    }

    /**
     * step and page are not cleared here; reset() sets them to 0, so it should run before a new
     * dialogue starts.
     */
    public final void setEvent(EventData data, int returnScene, int taskId)
    {
        this.taskId = taskId;
        this.eventData = data;
        this.returnScene = returnScene;
        // a new dialogue runs all its commands and switches back at its end
        this.active = true;
        this.skipRest = false;
        // refresh reads eventData and the navigator, so both must be set before this call.
        this.refresh();
    }

    /**
     * Always reports the screen ready, whatever the index.
     */
    public final boolean prepare(int index)
    {
        return true;
    }

    /**
     * Rebuilds everything shown for the current group and step, and is called after every change
     * of step, group or page.
     */
    private void refresh()
    {
        if(this.eventData.mode == 2)
        {
            // In mode 2 the group follows the state of the task: states 0..5 pick the group of the
            // same number, with group 5 when the task is unavailable and still in state 0; any
            // other state keeps the previous group.
            if(!this.game.taskManager.isTaskAvailable(this.taskId) && this.game.taskManager.getTaskState(this.taskId) == 0)
            {
                this.group = 5;
            }
            else
            {
                switch(this.game.taskManager.getTaskState(this.taskId))
                {
                    case 0:
                    {
                        this.group = 0;
                        break;
                    }
                    case 1:
                    {
                        this.group = 1;
                        break;
                    }
                    case 2:
                    {
                        this.group = 2;
                        break;
                    }
                    case 3:
                    {
                        this.group = 3;
                        break;
                    }
                    case 4:
                    {
                        this.group = 4;
                        break;
                    }
                    case 5:
                    {
                        this.group = 5;
                        break;
                    }
                }

                // If the chosen group has no text, group 5 is used instead; for example, state 3
                // with an empty texts[3] falls back to group 5.
                if(this.eventData.texts[this.group] == null || this.eventData.texts[this.group].length <= 0)
                {
                    this.group = 5;
                }
            }
        }

        int kindValue = this.eventData.kinds[this.group][this.step];
        // Clearing savedColor here keeps a color captured on one kind of step from carrying over
        // to a step of a different kind.
        if(this.kind != kindValue)
        {
            this.savedColor = -1;
        }

        this.kind = kindValue;
        switch(this.kind)
        {
            case 3:
            {
                // a new option list starts with the finger on its first option, where option starts too
                this.option = 0;
                this.scrollCol = 0;
                this.scrollRow = 0;
                break;
            }
            // Kind 4 also starts at option 0 but keeps the old scroll position.
            case 4:
            {
                this.option = 0;
                break;
            }
            default:
            {
                // With option -1, onKeyPressed advances the step by one and runs script list 0.
                this.option = -1;
            }
        }

        this.stepCount = this.eventData.texts[this.group].length;
        String name;
        int headId = this.eventData.headIds[this.group][this.step];
        // Id 1000 stands for the team leader: the name uses the leader's id, while the portrait
        // below falls back to head image 1.
        if(headId == 1000)
        {
            headId = Game.team.getLeaderId();
        }

        // Ids outside roleNames give a null name, and drawHeader then draws no name frame.
        if(headId >= 0 && headId < roleNames.length)
        {
            name = roleNames[headId];
        }
        else
        {
            name = null;
        }

        this.nameText = name;
        // The raw head id, with 1000 not mapped, is compared, so a change of leader alone does not
        // reload the portrait.
        if(this.headImage == null || this.lastHead != this.eventData.headIds[this.group][this.step])
        {
            int headIdValue = this.eventData.headIds[this.group][this.step];
            this.lastHead = headIdValue;
            Image image;
            switch(headIdValue)
            {
                // Only heads 1, 2, 3 and 17 have portrait files; for example, id 17 loads
                // "/res/npc/head/17.png". Other ids give null, and drawHeader skips the portrait.
                case 1:
                case 2:
                case 3:
                case 17:
                {
                    image = GameUtil.loadImage(new StringBuffer().append("/res/npc/head/").append(headIdValue).append(".png").toString());
                    break;
                }
                case 1000:
                {
                    image = GameUtil.loadImage("/res/npc/head/1.png");
                    break;
                }
                default:
                {
                    image = null;
                }
            }

            this.headImage = image;
        }

        // On steps other than kind 2, the navigator's sprite with this head id is looked up and
        // turned with the step's extras value; a null result turns nothing.
        if(this.kind != 2)
        {
            this.speaker = this.navigator.findSpriteById(this.eventData.headIds[this.group][this.step]);
            if(this.speaker != null)
            {
                this.speaker.setFace(true, this.eventData.extras[this.group][this.step]);
            }
        }
    }

    /**
     * Dropping headImage forces refresh to reload the portrait even for the same speaker, and
     * dropping fingerImage makes render reload it; the speaker sprite is released from its facing.
     */
    private void clearHead()
    {
        this.headImage = null;
        this.fingerImage = null;
        if(this.speaker != null)
        {
            this.speaker.setFace(false, -1);
        }
    }

    /**
     * Returns true only when the dialogue finished and switched back to returnScene.
     */
    public final boolean onKeyPressed(int key)
    {
        String[][][] scripts;
        // Keys 13 and 14 move the finger on an option list, key 18 cancels a list, and key 19
        // confirms or advances; other keys do nothing and return false.
        switch(key)
        {
            case 13:
            {
                // The kind is reread from the data before acting, so the key works on the step
                // that is really current.
                if((this.kind = this.eventData.kinds[this.group][this.step]) == 3)
                {
                    // scrollSize stays null until render has drawn the list once. Stepping back
                    // from column 0 wraps to the last column of the row above: with 3 per row,
                    // (col 0, row 1) becomes (col 2, row 0).
                    if(this.scrollSize != null && this.option > 0)
                    {
                        this.option--;
                        this.scrollCol--;
                        if(this.scrollCol < 0)
                        {
                            this.scrollCol = this.scrollSize[1] - 1;
                            this.scrollRow--;
                        }
                    }
                }

                break;
            }
            case 14:
            {
                if((this.kind = this.eventData.kinds[this.group][this.step]) == 3)
                {
                    // The option stops at scrollSize[2]-1; stepping past the last column wraps to
                    // column 0 of the next row.
                    if(this.scrollSize != null && this.option < this.scrollSize[2] - 1)
                    {
                        this.option++;
                        this.scrollCol++;
                        if(this.scrollCol >= this.scrollSize[1])
                        {
                            this.scrollCol = 0;
                            this.scrollRow++;
                        }
                    }
                }

                break;
            }
            case 18:
            {
                // Cancelling an option list leaves straight to returnScene without running scripts.
                if((this.kind = this.eventData.kinds[this.group][this.step]) == 3)
                {
                    this.clearHead();
                    this.navigator.enterScene(this.returnScene, -1, -1);
                }

                break;
            }
            case 19:
            {
                boolean done;
                // The portrait and finger are dropped on every confirm, whether a page turns or
                // the step changes.
                this.clearHead();
                // On a single page or the last page, the step advances; otherwise only the page
                // counter moves on, further down.
                if(this.pageCount <= 1 || this.page + 1 >= this.pageCount)
                {
                    this.pageCount = 0;
                    this.page = 0;
                    // nextIndexes holds -1 to follow step order, -2 to end the dialogue here, and
                    // any other value as the step to jump to.
                    if(this.eventData.nextIndexes[this.group][this.step] != -1)
                    {
                        if(this.eventData.nextIndexes[this.group][this.step] == -2)
                        {
                            done = true;
                        } else
						{
							this.step = this.eventData.nextIndexes[this.group][this.step];
							done = false;
						}
						
                    }
                    else
                    {
                        // After an option list, the next step is step+1+option; for example, step
                        // 4 with option 2 goes to step 7, so each option's reply follows the list
                        // in order.
                        if(this.kind == 3)
                        {
                            this.step++;
                            this.step += this.option;
                        } else
						{
							this.step++;
						}

                        // Past the last step the group is finished; step restarts at 0 for
                        // whichever group comes next.
                        if(this.step >= this.stepCount)
                        {
                            done = false;
                            this.step = 0;
                            // In mode 2 the end of the group moves the task to a new state; when
                            // done stays false, refresh then picks the group for that state.
                            if(this.eventData.mode == 2)
                            {
                                switch(this.game.taskManager.getTaskState(this.taskId))
                                {
                                    case 0:
                                    {
                                        // An explicit choice sets that task to state 2; otherwise
                                        // option 0 sets the task to state 2, option 1 sets it to
                                        // state 1, and no option list ends the dialogue.
                                        if(this.eventData.getChoice() >= 0)
                                        {
                                            int[][] states = this.game.taskManager.getTaskStates();
                                            TaskManager.storeState(states, this.eventData.getChoice(), 2);
                                        }
                                        else if(this.option == 0)
                                        {
                                            int[][] states = this.game.taskManager.getTaskStates();
                                            TaskManager.storeState(states, this.taskId, 2);
                                        }
                                        else if(this.option == 1)
                                        {
                                            int[][] states = this.game.taskManager.getTaskStates();
                                            TaskManager.storeState(states, this.taskId, 1);
                                        }
                                        else if(this.option == -1)
                                        {
                                            done = true;
                                        }
                                        
                                        break;
                                    }
                                    case 1:
                                    {
                                        // State 1 returns the task to state 0 and ends.
                                        int[][] states = this.game.taskManager.getTaskStates();
                                        TaskManager.storeState(states, this.taskId, 0);
                                        done = true;
                                        break;
                                    }
                                    case 2:
                                    {
                                        // Starts the task and marks the selected task ready; only
                                        // selection 121 keeps the dialogue going.
                                        this.game.taskManager.startTask(this.taskId);
                                        if(this.eventData.getSelected() >= 0)
                                        {
                                            this.game.taskManager.markReadyToComplete(this.eventData.getSelected());
                                            if(this.eventData.getSelected() == 121)
                                            {
                                                done = false;
                                            } else
											{
												done = true;
											}
                                        }
                                        else
                                        {
                                            done = true;
                                        }

                                        break;
                                    }
                                    case 3:
                                    {
                                        if(this.eventData.getSelected() >= 0 && this.game.taskManager.getTaskState(this.eventData.getSelected()) == 3)
                                        {
                                            this.game.taskManager.markReadyToComplete(this.eventData.getSelected());
                                        }

                                        done = true;
                                        break;
                                    }
                                    case 4:
                                    {
                                        // Only a speaker that appears somewhere in the group's
                                        // head ids counts, and the first match completes the task.
                                        MissionTask task = this.game.taskManager.getTask(this.taskId);
                                        // The task completes only if some speaker in this group
                                        // matches the task's npcArg.
                                        for(int i = 0; i < this.eventData.headIds[this.group].length; i++)
                                        {
                                            // Prints each head id followed by the task's npcArg
                                            // while searching.
                                            System.out.println(new StringBuffer().append("oo").append(this.eventData.headIds[this.group][i]).append(task.npcArg).toString());
                                            if(this.eventData.headIds[this.group][i] == task.npcArg)
                                            {
                                                this.game.taskManager.completeTask(this.taskId);
                                                break;
                                            }
                                        }

                                        done = true;
                                        break;
                                    }
                                    case 5:
                                    {
                                        done = true;
                                        break;
                                    }
                                    default:
                                    {
                                        done = false;
                                    }
                                }
                            } else
							{
								// Outside mode 2, groups run one after another; for example, with
								// groupCount 2, finishing group 1 makes group 2, which ends the
								// dialogue.
								this.group++;
								if(this.group >= this.eventData.groupCount)
								{
									done = true;
								} else
								{
									done = false;
								}
							}
                        }
                        else
                        {
                            // Steps remain in this group, so the dialogue continues.
                            done = false;
                        }
                    }

                    // refresh loads the new step or group; page and pageCount were already set
                    // back to 0 above.
                    if(!done)
                    {
                        this.refresh();
                        break;
                    }

                    // the dialogue is over: run the script commands of the chosen option
                    if(this.eventData.mode == 2 && this.group != 4)
                    {
                        scripts = null;
                    }
                    else
                    {
                        scripts = this.eventData.scripts;
                    }

                    // With no scripts, the navigator's talk is cleared and no enterScene call is
                    // made here.
                    if(scripts == null)
                    {
                        this.navigator.clearTalk();
                        break;
                    }

                    // Option -1 (no list) uses script list 0; a null list for the chosen option
                    // runs nothing and returns false.
                    if(scripts[this.option < 0?0:this.option] == null)
                    {
                        break;
                    }

                    for(int i = 0; i < scripts[this.option < 0?0:this.option].length; i++)
                    {
                        // Each command is a string array with its name at [0] and its arguments,
                        // parsed as ints, after it.
                        String[] command = scripts[this.option < 0?0:this.option][i];
                        
                        if(command[0].equals("addAct"))
                        {
                            // The cost is (2 << difficulty) * 100; for example, difficulty 1 gives
                            // 4 * 100 = 400, shown in a type-6 prompt.
                            int cost = 2 << Game.difficulty;
                            cost *= 100;
                            this.game.mapScene.showTextWithType(new String[] { new StringBuffer().append("花费#金钱").append(cost).append("$,提升1点攻击,是否继续？").toString() }, ((byte) 6));
                            this.game.mapScene.messageBox.setItemFlags(new int[] { 7 });
                        }
                        else if(command[0].equals("addDefo"))
                        {
                            // The same formula uses the season here; for example, season 0 gives 2
                            // * 100 = 200.
                            int cost = 2 << Game.season;
                            cost *= 100;
                            this.game.mapScene.showTextWithType(new String[] { new StringBuffer().append("花费#金钱").append(cost).append("$,提升1点防御,是否继续？").toString() }, ((byte) 6));
                            this.game.mapScene.messageBox.setItemFlags(new int[] { 8 });
                        }
                        else if(command[0].equals("goUI"))
                        {
                            // Opens scene 2 with the two arguments; clearing active keeps this
                            // screen from also switching to returnScene.
                            this.active = false;
                            this.navigator.enterScene(2, Integer.parseInt(command[1]), Integer.parseInt(command[2]));
                        }
                        else if(command[0].equals("nothing"))
                        {
                            // Stops the remaining commands; the dialogue still switches to
                            // returnScene below.
                            this.skipRest = true;
                        }
                        else if(command[0].equals("map"))
                        {
                            // Stores the map id, position and state in MapScreen's static fields
                            // before resetToMenu; active stays true, so returnScene is still
                            // entered afterwards.
                            unnamed.MapScreen.curMap = Integer.parseInt(command[1]);
                            unnamed.MapScreen.recordX = Integer.parseInt(command[2]);
                            unnamed.MapScreen.recordY = Integer.parseInt(command[3]);
                            unnamed.MapScreen.recordState = Integer.parseInt(command[4]);
                            this.game.resetToMenu();
                        }
                        else if(command[0].equals("talk"))
                        {
                            this.active = false;
                            // Starts another talk by id, with an optional second argument that
                            // defaults to 0.
                            this.game.mapScene.startTalk(Integer.parseInt(command[1]), command.length > 2?Integer.parseInt(command[2]):0);
                        }
                        else if(command[0].equals("auto_boss"))
                        {
                            runAutoBoss(command);
                        }
                        else if(command[0].equals("level"))
                        {
                            // Member 1's level must reach the argument; a lower level shows a
                            // message and skips the remaining commands.
                            int level = Game.team.findMember(1).getLevel();
                            int required = Integer.parseInt(command[1]);
                            if(level < required)
                            {
                                this.game.mapScene.showText(new String[] { new StringBuffer().append("请前达到等级").append(required).toString() });
                                this.skipRest = true;
                            }
                        }
                        else
                        {
                            // An unknown command is printed and skipped, and the later commands
                            // still run.
                            System.out.println("talk thing error!!!");
                        }
                        
                        if(skipRest)
                        {
                            break;
                        }
                    }

                    // A command that handed control elsewhere leaves active false, and the switch
                    // to returnScene is skipped.
                    if(!active)
                    {
                        break;
                    }

                    this.navigator.enterScene(this.returnScene, -1, -1);
                    return true;
                }

                // Shows the next page of the same text; refresh rereads the step, which has not
                // changed.
                this.page++;
                this.refresh();
                break;
            }
        }

        return false;
    }

    public final boolean onKeyHeld(int keyCode)
    {
        return false;
    }

    public final void update()
    {
    } 

    public final void render(Graphics graphics)
    {
    	
        // Kinds other than 1, 2 and 3, including 4, draw nothing.
        switch(this.kind)
        {
            case 1:
            {
                this.drawHeader(graphics);
                // The returned page count drives paging in onKeyPressed; the text fills the band
                // from y = 320 - bannerHeight across the full 240 width.
                this.pageCount = Game.frameDrawer.drawTextPage(graphics, this.eventData.texts[this.group][this.step], 0, 320 - bannerHeight, 240, bannerHeight, this.savedColor, this.page);
                // When drawing leaves a color other than GameUtil.colorLight in graphics, it is
                // kept as savedColor and passed to the next drawTextPage call.
                if(graphics.getColor() != GameUtil.colorLight)
                {
                    this.savedColor = graphics.getColor();
                    return;
                }
                break;
            }
            case 2:
            {
                // The message box is 200 wide and centered on the screen center, (120, 160).
                Game.frameDrawer.drawMessageBox(graphics, this.eventData.texts[this.group][this.step], 120, 160, 200, -1);
                return;
            }
            case 3:
            {
                this.drawHeader(graphics);
                int y = 320 - bannerHeight;
                if(this.fingerImage == null)
                {
                    // Loaded lazily because clearHead drops the finger on every confirm.
                    this.fingerImage = GameUtil.loadImage("/res/data/talk/finger.png");
                }

                // The options are one string split on "&"; the returned grid size bounds the
                // finger moves in onKeyPressed.
                this.scrollSize = Game.frameDrawer.drawOptionList(graphics, GameUtil.splitString(this.eventData.texts[this.group][this.step], "&"), 0, y, 240, bannerHeight, this.scrollCol, this.scrollRow, this.fingerImage);
                // Arrows appear only when the list has more than one row.
                if(this.scrollSize[0] > 1)
                {
                    if(this.arrowImage == null)
                    {
                        this.arrowImage = GameUtil.loadImage("/res/ui/dirctionBuff.png");
                    }

                    if(this.scrollRow > 0)
                    {
                        if(this.blinkTick % 20 < 10)
                        {
                            // The arrow image holds four frames side by side, each a quarter of
                            // its width. Frames 0 and 1 alternate at the top of the band while
                            // rows lie above: ticks 0-9 of each 20 show frame 0, ticks 10-19 show
                            // frame 1.
                            GameUtil.drawImageAligned(graphics, this.arrowImage, 230, y + 10, this.arrowImage.getWidth() >> 2, this.arrowImage.getHeight(), 0, 1);
                        } else
						{
							GameUtil.drawImageAligned(graphics, this.arrowImage, 230, y + 10, this.arrowImage.getWidth() >> 2, this.arrowImage.getHeight(), 1, 1);
						}
                    }

                    if(this.scrollRow < this.scrollSize[0] - 1)
                    {
                        if(this.blinkTick % 20 < 10)
                        {
                            // Frames 2 and 3 alternate near the bottom of the band while rows
                            // remain below the current one.
                            GameUtil.drawImageAligned(graphics, this.arrowImage, 230, y + bannerHeight - 20, this.arrowImage.getWidth() >> 2, this.arrowImage.getHeight(), 2, 1);
                        } else
						{
							GameUtil.drawImageAligned(graphics, this.arrowImage, 230, y + bannerHeight - 20, this.arrowImage.getWidth() >> 2, this.arrowImage.getHeight(), 3, 1);
						}
                    }

                    // blinkTick advances only while a scrollable list is on screen.
                    this.blinkTick++;
                    return;
                }

                return;
            }
        }
    }

    /**
     * Clears the data and position so the next setEvent starts at step 0, page 0.
     */
    public final void reset()
    {
        this.eventData = null;
        this.step = 0;
        this.page = 0;
        this.pageCount = 0;
    }

    public final void setNavigator(unnamed.MapScreen navigator)
    {
        this.navigator = navigator;
    }

    private final void drawHeader(Graphics graphics)
    {
        // The portrait sits at the left, just above the band, and is left out while GameMain.mode
        // is 3.
        if(this.headImage != null && GameMain.mode != 3)
        {
            graphics.drawImage(this.headImage, 0, 320 - bannerHeight - this.headImage.getHeight(), 0);
        }

        if(this.nameText != null && !this.nameText.equals(""))
        {
            // The name frame is right-aligned and 20 wider than the text; for example, a name 40
            // wide gives a frame at x = 180, 60 wide, cellHeight+10 high, just above the band.
            Game.frameDrawer.drawTitledFrame(graphics, this.nameText, 240 - graphics.getFont().stringWidth(this.nameText) - 20, 320 - bannerHeight - GameUtil.cellHeight - 10, graphics.getFont().stringWidth(this.nameText) + 20, GameUtil.cellHeight + 10);
        }
    }

    /**
     * Starts a battle against the enemy ids in args[1..], at levels taken from the team's highest
     * member level plus 3 per member, then sets skipAnim and switches GameMain to mode 3.
     */
    private static void runAutoBoss(String[] args)
    {
        int maxLevel = 0;
        int[] memberIds = Game.team.getMemberIds();
        int i;
        if(memberIds.length != 1)
        {
            // The first pass compares members 0 and 1, and each later pass adds member i+1, so the
            // result is the highest level; for example, levels 5, 8, 6 give 8, plus 3*3 for a
            // final 17.
            for(i = 0; i < memberIds.length - 1; i++)
            {
                if(i != 0)
                {
                    maxLevel = Math.max(Game.team.findMember(memberIds[i + 1]).getLevel(), maxLevel);
                } else
				{
					maxLevel = Math.max(Game.team.findMember(memberIds[i]).getLevel(), Game.team.findMember(memberIds[i + 1]).getLevel());
				}    	   
            }   
        } else
		{
			maxLevel = Game.team.findMember(memberIds[0]).getLevel();
		}
        
        maxLevel += memberIds.length * 3;
        for(i = 1; i < args.length; i++)
        {
            // The level is maxLevel + (i-1) * roll, so the first enemy gets maxLevel and later
            // ones rise; for example, maxLevel 17, roll 2, i = 3 gives 17 - 2 + 6 = 21.
            int roll = GameUtil.randomInRange(1, 2);
            BattleScene.addEnemy(Integer.parseInt(args[i]), maxLevel - roll + i * roll);
        }

        BattleScene.skipAnim = true;
        GameMain.setMode(3);
    }
}

package unnamed;

public final class EventData
{
    public String[][] texts; 
    public int[][] headIds;
    public int[][] kinds;
    public int[][] extras;
    public int[][] nextIndexes;
    public String[][][] scripts;
    public int mode;
    public int groupCount;  
    /**
     * -1 means none; TalkScreen treats any negative value as no selection or choice.
     */
    private int selected = -1;
    private int choice = -1; 

    public final int getSelected()
    {           
        return this.selected;
    }           

    public final int getChoice()
    {        
        return this.choice;
    }
}

/*
 * Shows queued tips one at a time, with the entry at the head of the queue on screen. enqueue adds
 * a text with a random kind, showNext starts the head, tick runs once per frame through the
 * phases, and paint draws at the current x and y. Phase 0 slides in from an edge toward the center
 * (120, 160), phase 1 holds there, and phase 2 keeps moving by the same step. Any later phase
 * removes the head and starts the next tip, or clears everything. advance cuts the current phase
 * short.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TipQueue
{
    /**
     * 0 slide in, 1 hold, 2 slide on; a value above 2 finishes the head tip.
     */
    private int phase;
    /**
     * Ticks left in the phase; tick starts the next phase once this drops below 0, so a phase
     * lasts remaining+1 ticks.
     */
    private int remaining;
    private int x;
    private int y;
    /**
     * dx and dy are the per-tick steps set in phase 0 and still used in phase 2.
     */
    private int dx;
    private int dy;
    private String text;
    /**
     * Parsed from entry[1]: 1 to 4 choose the starting edge, and 5 places a tooltip at the entry's
     * own x and y.
     */
    private int kind;
    /**
     * Entries are String arrays of text, kind and, for kind 5, x and y.
     */
    private Vector queue = new Vector();
    private boolean showing;

    /**
     * Example for kind 3: the tip starts at (-120, 160) with dx = (120+120)/8 = 30. After 8 ticks
     * it reaches the center, a ninth tick overshoots to 150, and phase 1 snaps it back to (120,
     * 160).
     */
    private void beginPhase(int phase, String[] entry)
    {
        this.phase = phase;
        // The finished head is dropped before the queue is checked, so showNext sees the following
        // tip.
        if(this.phase > 2)
        {
            this.queue.removeElementAt(0);                    
            if(this.queue.size() <= 0)
            {
                // With the queue empty, every position, step and counter returns to 0, so the next
                // tip starts fresh.
                this.showing = false;                       
                this.queue.removeAllElements(); 
                this.dy = 0;
                this.dx = 0;                        
                this.remaining = 0;         
                this.phase = 0;                    
                this.y = 0;       
                this.x = 0;        
            }
            else
            {
                this.phase = 0;
                this.showNext();
            }
        }
        else
        {
            this.text = entry[0];              
            this.kind = Integer.parseInt(entry[1]);    
            // A kind-5 tip goes straight to phase 2 for 4 ticks per character, and still moves by
            // whatever dx and dy hold.
            if(this.kind == 5)
            {
                int xValue = Integer.parseInt(entry[2]);
                int yValue = Integer.parseInt(entry[3]);  
                this.remaining = 4 * this.text.length();
                this.phase = 2;
                this.x = xValue;
                this.y = yValue;                            
                return;
            }

            switch(this.phase)
            {
                case 0:         
                    switch(this.kind)
                    {
                        case 1:
                        {        
                            this.x = 120;
                            this.y = -40;                               
                            break;
                        }
                        case 2:
                        {                    
                            this.x = 120;
                            this.y = 360;                             
                            break;
                        }
                        case 3:
                        {
                            this.x = -120;
                            this.y = 160;                             
                            break;
                        }
                        case 4:
                        {                 
                            this.x = 360;
                            this.y = 160;                              
                            break;    
                        }
                    }

                    this.remaining = 8;                            
                    // Integer division; for example, kind 4 gives (120-360)/8 = -30 and kind 1
                    // gives dy = (160+40)/8 = 25.
                    this.dx = (120 - this.x) / this.remaining;                              
                    this.dy = (160 - this.y) / this.remaining;                              
                    break;

                case 1:                        
                    this.x = 120;                           
                    this.y = 160;                       
                    this.remaining = 64;
                    break;

                case 2:                            
                    this.remaining = 8;                          
                    break;
            }
        }
    }

    /**
     * Starts the head tip from the current phase; an empty queue leaves everything as it is.
     */
    public final void showNext()
    {
        if(this.queue != null && this.queue.size() > 0)
        {
            this.showing = true;
            beginPhase(this.phase, (String[]) this.queue.elementAt(0));
        }
    }

    public final void enqueue(String text, int i)
    {
        int roll = GameUtil.randomInRange(1, 4);
        this.queue.addElement(new String[] { text, "" + roll });
        if(roll == 5)
        {
            showNext();                       
            this.remaining = 8 * text.length();                       
            this.phase = 2;
        }
    }

    /**
     * Jumps to the next phase without waiting for remaining to run out.
     */
    public final void advance()
    {
        if(this.showing && this.queue.size() > 0)
        {
            System.out.println("currTipStep" + this.phase);
            beginPhase(this.phase + 1, (String[]) this.queue.elementAt(0));
        }
    }

    public final void tick()
    {
        if(!this.showing)
        {
            return;
        }

        if(this.queue.size() <= 0)
        {
            this.showing = false;
        }

        switch(this.phase)
        {
            case 0:
            case 2:                            
                this.x += this.dx;                            
                this.y += this.dy;                            
                break;
        }

        // The step runs after the move, so a phase with remaining 8 moves nine times.
        this.remaining--;                    
        if(this.remaining < 0)
        {
            beginPhase(this.phase + 1, (String[]) this.queue.elementAt(0));
        }
    }

    public final void paint(Graphics graphics)
    {
        if(!this.showing || this.queue.size() <= 0)
        {
            return;
        }

        // Kind 5 is drawn as a 240-wide tooltip; other kinds are drawn as a 200-wide text box with
        // color 0xFFFFFF.
        if(this.kind == 5)
        {
            FrameDrawer.drawTooltip(graphics, this.text, this.x, this.y, 240, 0);
        }
        else
        {
            Game.frameDrawer.drawTextBox(graphics, this.text, this.x, this.y, 200, 16777215);
        }
    }
}

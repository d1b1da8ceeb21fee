/*
 * Read-only canvas that lists the five stored high scores beside their rank labels; its single
 * Back command returns to the options list in parent.levscr.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class NewHighScore extends Canvas implements CommandListener {
    private pitfall parent = null;
    
    // Menu Items
    private Command No = new Command(GameText.Back,Command.BACK,2);
    
    public NewHighScore(String str,pitfall obj) {
        parent = obj;
        setCommandListener(this);
        
        addCommand(No);
    }

    protected void paint(Graphics g){
        // Clear the screen
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());

        g.setColor(0x000000);
        g.drawString(GameText.High_Scores,(getWidth()-4)/2,4,Graphics.TOP | Graphics.HCENTER);
        // Rows sit 17 pixels apart starting at y=36 (36, 53, 70, 87, 104), with labels at x=2 and
        // values at x=30 on the same rows.
        g.drawString(GameText._1st_, 2, 36, Graphics.TOP |Graphics.LEFT);
        g.drawString(GameText._2nd_, 2, 53, Graphics.TOP | Graphics.LEFT);
        g.drawString(GameText._3rd_, 2, 70, Graphics.TOP | Graphics.LEFT);
        g.drawString(GameText._4th_, 2, 87, Graphics.TOP | Graphics.LEFT);
        g.drawString(GameText._5th_, 2, 104, Graphics.TOP | Graphics.LEFT);
        
        // Prefixing a space turns the int into a String for drawString and separates it from the
        // label; the values are read from parent.high on every repaint, so they match the current
        // table.
        g.drawString(" " + parent.high.getValue(0), 30, 36, Graphics.TOP |Graphics.LEFT);
        g.drawString(" " + parent.high.getValue(1), 30, 53, Graphics.TOP | Graphics.LEFT);
        g.drawString(" " + parent.high.getValue(2), 30, 70, Graphics.TOP | Graphics.LEFT);
        g.drawString(" " + parent.high.getValue(3), 30, 87, Graphics.TOP | Graphics.LEFT);
        g.drawString(" " + parent.high.getValue(4), 30, 104, Graphics.TOP | Graphics.LEFT);
        
    }

    public void commandAction(Command c, Displayable d) {
        if(c==No) {
            parent.setDisplayable(parent.levscr);
        }
    }
}

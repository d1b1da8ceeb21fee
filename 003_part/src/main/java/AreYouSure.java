/*
 * Confirmation canvas for wiping the high-score table: Yes restores the default scores through
 * parent.high.ResetScores, and either command then returns to the options list held in
 * parent.levscr.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class AreYouSure extends Canvas implements CommandListener {
    private pitfall parent = null;
    
    // Menu Items
    private Command Yes = new Command(GameText.Yes,Command.OK,1);
    private Command No = new Command(GameText.No,Command.BACK,2);
    
    public AreYouSure(String str,pitfall obj) {
        parent = obj;
        setCommandListener(this);
        
        addCommand(No);
        addCommand(Yes);
    }

    protected void paint(Graphics g){
        // Clear the screen
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());

        g.setColor(0x000000);
        // Both lines centre on (width-4)/2, so on a 128-pixel-wide screen the text centres at
        // x=62, two pixels left of the middle.
        g.drawString(GameText.Reset_High_Scores,(getWidth()-4)/2,4,Graphics.TOP | Graphics.HCENTER);
        g.drawString(GameText.Are_You_Sure_,(getWidth()-4)/2,36,Graphics.TOP | Graphics.HCENTER);
    }

    public void commandAction(Command c, Displayable d) {
        if(c==Yes) {
            parent.high.ResetScores();
        }
        // Runs for No and Yes alike, so both commands leave this screen.
        parent.setDisplayable(parent.levscr);
    }
}

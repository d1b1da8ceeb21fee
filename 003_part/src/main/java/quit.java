/*
 * Confirmation canvas shown when New Game is chosen while a paused game exists. Yes reinitialises
 * and resets the existing game object and shows it; No rebuilds the main menu and returns to it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class quit extends Canvas implements CommandListener {
    private pitfall parent = null;
    
    // Menu Items
    private Command No = new Command(GameText.No,Command.BACK,2);
    private Command Yes = new Command(GameText.Yes,Command.OK,2);
    
    public quit(String str, pitfall obj) {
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
        // Drawn left-aligned at x=2, y=36, the same position as the first row of the high-score
        // screen.
        g.drawString(GameText.Quit_previous_game_, 2,36, Graphics.TOP |Graphics.LEFT);
      
    }
    
    public void commandAction(Command c, Displayable d) {
        if(c==Yes) {
            parent.thisgame.init();
            parent.thisgame.reset();
            parent.setDisplayable(parent.thisgame);
        }
        if(c==No) {
            // Rebuilding first makes the Continue row match the current game state.
            parent.menu.init(parent);
            parent.setDisplayable(parent.menu);
	}
    }
}

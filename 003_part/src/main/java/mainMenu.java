/*
 * Main list that init rebuilds before it is shown, so its rows follow the current state: Continue
 * appears only for a valid paused game, and Patch only once unlocked. commandAction maps the
 * selected row to a case number, shifting by one when Continue is absent, so the case numbers do
 * not depend on whether Continue is listed.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class mainMenu extends List implements CommandListener {
    private pitfall parent = null;
    
    // Menu Items
    private Command Yes = new Command(GameText.Select,Command.OK,2);
    /**
     * 1 when the Continue row is present at index 0, else 0.
     */
    private int cont_option=0;
    
    public mainMenu(String title, int listType, pitfall obj) {
        super(title,listType);
        init(obj);
    }
    
    public void init(pitfall obj) {
        parent = obj;
        setCommandListener(this);
        
        addCommand(Yes);
        
        // Clear this list as it is dynamic
        int numitems = size();
        while(numitems > 0) {
            delete(--numitems);
        }
        
        cont_option=0;
        // Add Additional Menu Items
        if(parent.thisgame!=null&&parent.gamePaused&&parent.thisgame.isValid()) {
            append(GameText.Continue,null);
            cont_option=1;
        }
        
        // This method only sets parent.Patch, so a lower score on a later rebuild does not hide
        // the row again.
        if(parent.score>25000)
            parent.Patch=true;
        
        append(GameText.New_Game,null); 
        append(GameText.Options,null);
        append(GameText.Help,null);
        append(GameText.About,null);
        if(parent.Patch)
            append(GameText.Patch,null);
        append(GameText.Exit,null);

        
        setSelectedIndex(0,true);
    }
    
    public void commandAction(Command c, Displayable d) {
        int sel = getSelectedIndex();
        // Example: with no Continue row, New Game at index 0 becomes case 1 and the last row, Exit
        // or Patch at index 4, becomes case 5; with Continue and Patch, Patch and Exit sit at 5
        // and 6.
        if(cont_option==0) sel++;

        switch(sel) {
        case 0:
            if(parent.thisgame!=null) {
                // Pushes start_time forward by the length of the pause so elapsed time leaves it
                // out; paused at 10000 ms and resumed at 13000 ms adds 3000.
                parent.start_time+=System.currentTimeMillis()-parent.pause_start_time;
                parent.thisgame.gameContinue();
                parent.setDisplayable(parent.thisgame);
            }
            break;
        case 1:
            // When a paused game exists, New Game first asks for confirmation on the quit screen.
            if(cont_option==1)
                parent.setDisplayable(new quit("",parent));
            else {
                parent.thisgame.init();
                parent.thisgame.reset();
                parent.thisgame.setValid(true);
                parent.setDisplayable(parent.thisgame);
            }
            break;
        case 2:
            parent.setDisplayable(parent.levscr);
            break;
        case 3:
            parent.setDisplayable(new ShowInfo(GameText.HELP,GameText.HOWTOPLAY,parent));
            break;
        case 4:
            parent.setDisplayable(new ShowInfo(GameText.ABOUT,GameText.ABOUTTEXT,parent));
            break;
        case 5:
            if(parent.Patch) {
                parent.setDisplayable(new Patch(GameText.PATCH,parent));
            } else {
                parent.notifyDestroyed();
            }
            break;
        case 6:
            parent.notifyDestroyed();
            break;
        }
    }
}

/*
 * Options list whose rows, by index, are the sound toggle, Reset High Scores and High Scores;
 * commandAction dispatches on that index. Toggling sound changes parent.sound in place and saves
 * it, reset goes through a confirmation screen, and Back returns to the main menu. init can be run
 * again to rebuild the rows.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class levelScreen extends List implements CommandListener {
    private pitfall parent = null;
    
    // Menu Items
    private Command back = new Command(GameText.Back,Command.BACK,2);
    private Command select = new Command(GameText.Select,Command.OK,2);


    public levelScreen(String title, int listType,pitfall obj) {
        super(title,listType);
        init(obj);
    }
    
    public void init(pitfall obj) {
        parent = obj;
        setCommandListener(this);
        
        addCommand(back);
        addCommand(select);
        
        // Clear this list as it is dynamic
        int numitems = size();
        // Deletes from the last index down, so the indexes that remain stay valid while the list
        // shrinks.
        while(numitems > 0) {
            delete(--numitems);
        }
        
        
        // The label follows the current parent.sound, which the MIDlet reads from storage before
        // it builds this list.
        if(parent.sound==0) {
            append(GameText.Sound_Off,null);
        } else if(parent.sound==1) {
            append(GameText.Sound_On,null);
        }

        // Add Additional Menu Items
        append(GameText.Reset_High_Scores,null); 
        append(GameText.High_Scores,null); 

        setSelectedIndex(0,true);
    }
    
    public void commandAction(Command c, Displayable d) {
        // In an IMPLICIT list, picking an item fires List.SELECT_COMMAND, which is not back, so a
        // pick also reaches the switch below.
        int sel = getSelectedIndex();
        
        if(c==back) {
            parent.setDisplayable(parent.menu);
        } else {
            switch(sel) {
            case 0:
                // Relabels row 0 in place rather than rebuilding the list, then saves so the
                // choice survives a restart.
                if(parent.sound==1) {
                    parent.sound=0;
                    set(0,GameText.Sound_Off,null);
                } else if (parent.sound==0) {
                    parent.sound=1;
                    set(0,GameText.Sound_On,null);
                }
                parent.saveOptions();
                break;
            case 1:
                // Confirm the reset
                parent.setDisplayable(new AreYouSure(GameText.T,parent));
                break;
            case 2:
                parent.setDisplayable(new NewHighScore(GameText.HIGH_SCORES,parent));
                break;
            }
        }
        
    }
}

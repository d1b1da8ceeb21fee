/*
 * MIDlet holding the state the screens share through public fields: the game, the menus, the
 * high-score records, the sound flag and the pause timing. The constructor builds the game and a
 * three-screen splash chain that ends at the main menu, then loads the sound option from the
 * PF_Options record store. Screens move between each other by calling setDisplayable.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class pitfall extends MIDlet {
    private Display display = Display.getDisplay(this);
    public boolean gamePaused = false;
    public game thisgame = null ;
    public int sound = 1;
    public levelScreen levscr = null;
    public GameText gametext = null;
    public records high = new records();
    public int score = 0;
    /**
     * Built in a field initializer, before the constructor creates thisgame, so its first init
     * finds no game and lists no Continue row.
     */
    public mainMenu menu = new mainMenu(GameText.Pitfall,List.IMPLICIT,this);
    public int lives;
    public long time;

    public long start_time;
    public long pause_start_time;
    
    public boolean Patch=false;

    private splash splashscr1;

    public pitfall() {

        thisgame = new game(this);
        gametext = new GameText(this);
        
        score = 0;
        lives = 0;
        time = 0;
        
        splash splashscr3 = new splash(this,"/120x120pitfallhelp.png",menu);
        splash splashscr2 = new splash(this,"/copyright.png",splashscr3);
        splashscr1 = new splash(this,"/splash.png",splashscr2);

        sound = getSoundOption();
        // Created after the sound option is loaded because its init picks the Sound On or Sound
        // Off label from sound.
        levscr = new levelScreen(GameText.OPTIONS,List.IMPLICIT,this);
    }

    /**
     * On first start the splash chain is shown. The menu is rebuilt only once gamePaused
     * is set.
     */
    protected void startApp() throws MIDletStateChangeException {
        if(splashscr1 != null) {
            setDisplayable(splashscr1);
            splashscr1 = null;
        } else if(gamePaused) {
            menu.init(this);
            setDisplayable(menu);
        }
    }

    protected void pauseApp() {
        if( (!gamePaused)&&(lives>0))  {
            gamePaused = true;
            // Set only for a game that has lives left and is not already paused; the Continue case
            // in mainMenu uses it to shift start_time.
            pause_start_time=System.currentTimeMillis();
        }
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }

    public void setDisplayable(Displayable dl) {
        display.setCurrent(dl);
    }

    // ****************************************
    //   Storage of Game Options
    // ****************************************

    public void saveOptions() {
	int flag = sound;
	RecordStore r = null;
        
	try {
            r = RecordStore.openRecordStore("PF_Options",true);
            try {
                // Record 1 holds the flag as decimal text. On the first save that record does not
                // exist yet, so setRecord throws and addRecord creates it.
                r.setRecord(1,String.valueOf(flag).getBytes(),0,String.valueOf(flag).length());
            } catch (RecordStoreException rse) {
                try {
                    r.addRecord(String.valueOf(flag).getBytes(),0,String.valueOf(flag).length());
                } catch (Exception x){}
            }
            
        } catch (Exception e) {
        }
        try {
            r.closeRecordStore();
        } catch (Exception e) {
        }
    }

    private int getSoundOption() {
	RecordStore r = null;
        int hasSound =1;
        try {
            r = RecordStore.openRecordStore("PF_Options",true);
            // Any failure, such as a missing record or text that does not parse, keeps the default
            // 1, so sound starts on.
            hasSound = Integer.valueOf(new String(r.getRecord(1))).intValue();
        } catch (Exception e) {
        }
        try {
            r.closeRecordStore();
        } catch (Exception e) {
        }
        return hasSound;

    }
}

/*
 * Runs a side-scrolling platform game and its menus on one GameCanvas: paint draws the screen
 * chosen by screenType, keyPressed and keyReleased change it, and updateGame advances one tick of
 * play. The constructor loads images, reads saved settings and schedules a ScrollTimerTask holding
 * this canvas every 100 ms. A stage streams from the resource "m" plus level plus sublevel:
 * loadMap fills mapBuffer with its first 12 columns, and loadCol shifts in one more whenever the
 * view scrolls a full tile. Scroll offsets, per-tick deltas, playerSprite and spriteManager's
 * sprite list are shared state, and gameLoader must run before play is painted.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Implements PlayerListener so each finished sound player gets closed, and Runnable so every sound
 * starts on its own short-lived thread, as playSound and run arrange.
 */
class mainCanvas extends GameCanvas implements PlayerListener, Runnable {

    /*
     * Main canvas class This class handles all the drawing and level management.
     * It also calls the other objects such as sprites, and they use it to get
     * access to the surfaces required for drawing.
     */
    private Vampire vampire;
    // sprite states
    static final int state_idle = 0;
    static final int state_right = 1;
    static final int state_left = 2;
    static final int state_fire = 3;
    static final int state_use = 4;
    static final int state_look = 5;
    static final int state_up = 6;
    static final int state_down = 7;
    static final int state_ladder = 8;
    static final int state_death = 9;
    static final int state_scratch = 10;
    static final int state_duck = 11;
    static final int state_bat = 12;
    static final int state_vapor = 13;
    static final int state_slow = 14;
    static final int state_bitten = 15;
    static final int state_bite = 16;
    static final int state_melee = 17;
    static final int state_fjump = 18;
    /**
     * The two call states are only given to bosses (types 14 to 18); updateGame makes the boss
     * spawn falling stakes or a sunlight ray when its refireTime counts down to 16.
     */
    static final int state_call_stake = 19;
    static final int state_call_ray = 20;
    //
    static final int CELL_SIZE = 16;
    /**
     * keyPressed maps the raw soft key codes -6 and -7 onto these two values before any screen
     * handles the key, so every screen compares against LEFT_SOFTKEY and RIGHT_SOFTKEY only.
     */
    private static final int LEFT_SOFTKEY = 21;
    private static final int RIGHT_SOFTKEY = 22;
    private static final int MAX_BLOOD = 20;
    /**
     * These colours double as particle kinds: addParticle stores one in streamType, and paint both
     * draws with it and picks the particle's motion by comparing against these exact values, so
     * two kinds must never share a colour.
     */
    private static final int BLOOD_COLOUR = 0xe02020;
    private static final int SPARK_COLOUR = 0xf8da70;
    private static final int SMOKE_COLOUR = 0xaaaaaa;
    private static final int WATER_COLOUR = 0x70dd;
    /**
     * TEXT_HEIGHT is the glyph cell height used for clipping; TEXT_SPACEHEIGHT is the line pitch
     * used to space menu rows and cut scene lines.
     */
    private static final int TEXT_HEIGHT = 9;
    private static final int TEXT_SPACEHEIGHT = 11;
    /**
     * Each glyph sits in a 7-pixel-wide cell of its strip image; drawGraphicString shows glyph n
     * by drawing the whole strip shifted left by n*7 under a clip as wide as the glyph's real
     * width. Spaces advance TEXT_SPACE_WIDTH, every other glyph its width plus TEXT_PADDING_WIDTH.
     */
    private static final int TEXT_WIDTH = 7;
    private static final int TEXT_SPACE_WIDTH = 4;
    private static final int TEXT_PADDING_WIDTH = 2;
    private static final int TOPLEFT = 20; //Graphics.LEFT|Graphics.TOP
    //
    private static final int cutScreenLines = 4;
    
    
    // tile types
    private static final int TYPE_EMPTY = 0;
    /**
     * Tile types are stored in column 1 of tileArray; getTileVal(1, ...) returns one of these, and
     * it also returns 0 (empty) for any cell outside the buffer, so off-map probes behave like
     * open air.
     */
    private static final int TYPE_BLOCK = 1;
    private static final int TYPE_UP_SLOPE_B = 2;
    private static final int TYPE_UP_SLOPE_T = 3;
    private static final int TYPE_DOWN_SLOPE_T = 4;
    private static final int TYPE_DOWN_SLOPE_B = 5;
    private static final int TYPE_LADDER = 6;
    private static final int TYPE_START= 7;
    private static final int TYPE_END = 8;
// sound types
    private static final int S_SLOW = 0;
    /**
     * A sound id indexes the sounds array and also travels to run as the thread's name, which run
     * turns back into an index with Integer.parseInt.
     */
    private static final int S_BAT = 1;
    private static final int S_VAPOR = 2;
    private static final int S_FJUMP = 3;
    private static final int S_SUCK = 4;
    private static final int S_SUN = 5;
    private static final int S_SWORD = 6;
    private static final int S_THROW = 7;
    private static final int S_DIE = 8;
    // screens
    protected static final int screen_menu = 1;
    /**
     * Screen ids are the values of screenType. The numbers only need to be distinct, since paint
     * and keyPressed switch on them; the entry states (startmenu, startingameoption, parse_help,
     * parse_credits, start_continue, setplay, loadgfx, mapload) do one-off setup in paint and then
     * change screenType.
     */
    private static final int screen_help_menu = 39;
    private static final int screen_parse_help = 40;
    private static final int screen_parse_credits = 41;
    private static final int screen_credits = 4;
    protected static final int screen_play = 5;
    protected static final int screen_ngame = 6;
    protected static final int screen_setplay = 11;
    protected static final int screen_help = 3;
    protected static final int screen_intro = 8;
    private static final int screen_cut = 43;
    protected static final int screen_startmenu = 9;
    protected static final int screen_load = 10;
    protected static final int screen_option = 48;
    private static final int screen_ingameoption = 21;
    protected static final int screen_mapload = 25;
    private static final int screen_end = 44;
    protected static final int screen_wait = 29;
    private static final int screen_startingameoption = 30;
    private static final int screen_continue = 31;
    private static final int screen_mission = 32;
    private static final int screen_loadgfx = 46;
    private static final int screen_reset = 45;
    private static final int screen_progress = 36;
    protected static final int screen_start_continue = 42;
    
    
    //width of letters
    private static final int[] letterSize = {5, 5, 5, 5, 4, 3, 5,/*g*/5, 2, 3, 5, 3,7, 5, 5, 5, 5, 5, 5, 4, 5, 5,7, 5,4, 3};
    /**
     * letterSize holds the drawn width of a to z, shared by both cases; specialSize holds the
     * widths of '!' through '@' at index c - 33, so digits are included, and its indexes 32 to 35
     * give the widths of ß, ç, ¡ and ¿.
     */
    private static final int[] specialSize = {2, 5, 6, 4,7, 6, 2, 3, 3,5,5,2,3,2,/*<>*/3,5,3, 5, 5, 5, 5, 5,3, 5, 5, 2, 2,6,6, 6, 6, 6,/**/4,4,1,4};
    /**
     * Flags for drawMenu's buttons argument. MORE and TICK share the bottom-right corner and MORE
     * wins when both are set; CROSS draws in the bottom-left corner.
     */
    private static final int BUTTON_MORE = 2;
    private static final int BUTTON_TICK = 4;
    private static final int BUTTON_CROSS = 8;
    //
    private static final int STD_MENU_WIDTH = 147;
    /**
     * Both widths are 147, so wrapped help text and cut scene pages lay out to the same box.
     * TALL_MENU_HEIGHT is used for the text panels, STD_MENU_HEIGHT for the menus.
     */
    private static final int WIDE_MENU_WIDTH = 147;
    private static final int STD_MENU_HEIGHT = 115;
    private static final int TALL_MENU_HEIGHT = 147;
    //
    private int playerLatch;
    /**
     * Off-screen image one tile wider and two tiles taller than the play area; spriteManager.paint
     * is handed it each frame and paint then draws it shifted by the sub-tile scroll so partial
     * tiles show at the edges.
     */
    private Image curScreen;
    //
    private GraphicObjectManager spriteManager;
    //
    private int width;
    /**
     * Full screen size; the play area is a centred part of it, and halfWidth and halfHeight place
     * menus and text.
     */
    private int height;
    private int halfWidth;
    private int halfHeight;
    /**
     * The play area is fixed at 11 tiles (176 px) wide; its height is the screen height rounded
     * down to a whole number of 16-pixel tiles, so tile rows line up with the screen.
     */
    protected final int gameWidth;
    protected final int gameHeight;
    protected final int halfGameWidth;
    protected final int halfGameHeight;
    //
    protected int screenType;
    //
    private Timer gametimer;
    /**
     * Most screen changes below set its splashType and timeCount; it is scheduled in the
     * constructor with a reference back to this canvas.
     */
    private ScrollTimerTask scrolltimertask;
    //
    private int spacePos;
    /**
     * Text layout scratch values are fields rather than locals, so ParseString, showIntroText and
     * drawGraphicString overwrite each other's values; only startTextPos and currentTextPos have
     * to survive between calls.
     */
    private int lineWidth;
    /**
     * showIntroText keeps its place in the current cut scene page here from one paint to the next;
     * each path that opens a cut scene sets both back to 0 together with showCut.
     */
    private int startTextPos = 0;
    private int nextTextPos = 0;
    private int currentTextPos = 0;
    private String currentLine;
    private int curpos = 0;
    private int charSize = 0;
    private int strLen = 0;
    private int alignValue = 0;
    private char curChar;
    private int thisStrLen = 0;
    //
    private Image letter;
    /**
     * Frame edges, buttons, arrows and the progress bar all come from this one image, each shown
     * by clipping a small window and drawing the image at an offset.
     */
    private Image menu;
    private Image special;
    private Image intro;
    //
    private Image gui;
    private Image jvhface;
    private Image eveface;
    private Image ngame;
    private Image title;
    //
    private Image intro_image;
    //
    private int ofsX = 0;
    /**
     * ofsY is how far, in pixels, the view is scrolled down into the 16-row (256 px) map, kept
     * between 0 and 256 - gameHeight. ofsX is the scroll within the first buffer column and is
     * brought back under 16 each tick, with loadCol reading the next column.
     */
    private int ofsY = 0;
    /**
     * Counts paints of the continue screen; the countdown shown there is 10 - timeCount/10.
     */
    private int timeCount = 0;
    private Sprite playerSprite;
    /**
     * Progress counters for the loading bar; loadMap fills them and screen_progress turns them
     * into a percentage.
     */
    public int totalLoaded = 0;
    public int totalToLoad = 1;
//animation stuff
    private boolean adjustFrame = false;
    /**
     * Steps 0, 1, 2 and back to 0 on each drawMenu call that draws a selection box.
     */
    private int menuFrame = 0;
    /**
     * Zero-based index of the highlighted menu item; drawGraphicString treats the item drawn with
     * itemNo equal to menuSelect + 1 as the selected one.
     */
    protected int menuSelect = 0;
//menu stuff
    private int menuGraphicHeight;
    /**
     * menuLines is how many wrapped lines fit in the text panel, menuLength how many ParseString
     * produced, and menuStart the one-based number of the first line shown.
     */
    private int menuLines;
    private int menuLength;
    private int menuItem;
    private int menuStart;
    private static final short pagemargin = 12;
    /**
     * Offsets produced by ParseString: entry k-1 is where line k starts and entry k, less one,
     * where it ends, the less-one dropping the space or '~' that ended the line. The last entry is
     * the string length plus one, so the final line keeps its last character.
     */
    private short[] ruleBreaks;
    //
    protected boolean ingame = false;
    public boolean gameLoaded = false;
    public boolean gameLoading = false;
    //
    private int helpScreen = 0;
    //
    protected int numMenuItems = 0;
    //
    private boolean game_sound = true;
    //
    protected int[][] tileArray;
    /**
     * Columns kept at once: the 11 visible ones plus one for the column partly shown while ofsX is
     * not 0. tileArray, filled by loadMap, has one row per tile id: [0] a sprite type to spawn,
     * [1] the tile type, [2] a damage flag.
     */
    protected static final int BUFFER_WIDTH = 12;
    
    
    /**
     * gameHeight/16 + 2 rows; only the sunlight ray uses it, to stop when it reaches the bottom.
     */
    protected int BUFFER_HEIGHT;
    
    /**
     * Tile ids indexed [column][row]. Rows cover the whole 16-row map height, while columns slide:
     * loadCol drops column 0 and reads a new column 11.
     */
    protected int[][] mapBuffer = new int[BUFFER_WIDTH][16];
    
    
    /**
     * Current stage. Saved values outside 1..5 and 1..3 are reset to 1, but play can raise level
     * to 6 after the last stage, which selects the ending cut scene. Cut scene pages are looked up
     * at (level-1)*3 + sublevel - 1.
     */
    private int level = 1;
    private int sublevel = 1;
    public boolean mapLoaded = false;
    /**
     * Kept open for the whole stage so loadCol can read one more column each time the view crosses
     * a tile; it is closed when the stage ends, when the player falls out, or before a new map is
     * loaded.
     */
    private DataInputStream map_file = null;
    //draw stuff
    protected int moveX;
    /**
     * Per-tick scroll deltas: moveX is how far the view moved right and moveY how far it moved up
     * this tick. updateGame zeroes both first and, after all movement, shifts every sprite by
     * (-moveX, +moveY) so sprites stay put relative to the map.
     */
    protected int moveY;
    /**
     * Upward pixels per tick of a normal jump: 92 px over 11 ticks, with smaller steps near the
     * top.
     */
    private static final int[] jumpAmount = {16, 16, 12, 12, 8, 8, 8, 4, 4, 4, 0};
    /**
     * Pixels per tick of a fast jump, applied both rightwards and upwards: 52 px each way over 7
     * ticks.
     */
    private static final int[] fastJumpAmount = {16, 12, 8, 8, 4, 4, 0};
    /**
     * Vertical pixels per tick of a death fall, stepped through by jumpCount for the player and by
     * ttl for other sprites; type 13 sprites also bob along it using refireTime.
     */
    private static final int[] deathArc = { -8, -4, 0, 4, 8, 8, 16};
    /**
     * Index into jumpAmount, fastJumpAmount or deathArc, whichever motion the player is in.
     */
    private int jumpCount = 0;
    /**
     * True from a jump start until jumpAmount runs out or the head meets a non-empty tile.
     */
    private boolean jumping = false;
    public boolean inAir = false;
    public boolean batMode = false;
    public boolean vaporMode = false;
    public boolean slowMode = false;
//
    private int biteMove = 0;
//
    private int stakes = 0;
//effects
    public int ticker = 0;
    /**
     * Step sizes for blood and spark particles: a particle with count c moves sideways by
     * streamBlip[|c|] and up by streamBlip[|c|+1] after c has been stepped one toward 0.
     */
    private int[] streamBlip = {9, 7, 5, 3, 1, 0, 1, 4, 5, 7};
    /**
     * Particle pool of 20 slots held as parallel arrays; a slot whose streamCount is 0 is free and
     * paint skips it.
     */
    private int[] streamX = new int[20];
    private int[] streamY = new int[20];
    /**
     * For blood and sparks the sign of the count is the direction, negative moving left; smoke
     * counts down by one each frame; water keeps its count until it hits a block or leaves the
     * buffer.
     */
    private int[] streamCount = new int[20];
    private int[] streamType = new int[20];
    /**
     * Top-left corner of the centred play area on the screen; paint translates to it before
     * drawing play. Example: a 240-pixel-wide screen gives 120 - 88 = 32.
     */
    private int drawX;
    private int drawY;
    /**
     * Packed resource file that getResource searches by name.
     */
    private static final String RESOURCE_FILE = "dracula.lmp";
//
    private int movedCount = 15;
    /**
     * Width in pixels of the highlighted item's text, measured by drawGraphicString and used by
     * drawMenu to size the selection box; key handlers set it to 20 until the next paint measures
     * it.
     */
    private int selectLength = 0;
    /**
     * Set once a boss comes into view; while set, moving right shifts the player sprite instead of
     * scrolling the map. gameLoader clears it.
     */
    private boolean lockScreen = false;
    /**
     * Index of the cut scene page being shown; showIntroText advances it when a page's text has
     * all been drawn.
     */
    private int showCut = 0;
    /**
     * Set when a dying boss has left the screen; the next updateGame then ends the stage as an end
     * tile does.
     */
    private boolean bossDead = false;
    /**
     * Only set when the MIDlet-CHEAT property matches; enables the star and pound cheat keys and
     * the level skip key.
     */
    private boolean levelCheat = false;
//counters
    private int frameTic = 0;
    /**
     * Ticks since the last power-up was collected: bat mode ends when it reaches 50, vapor and
     * slow modes at 60. Slow mode also uses its lowest bit to update the other sprites only on
     * even ticks.
     */
    private int specialTic = 0;
//sound
    private boolean gameSound = false;
//
    private boolean jumpLocked = false;
//
    private boolean runOffEnd = false;
    /**
     * Saved with the settings; once the ending cut scene has been reached it stays set and unlocks
     * the level skip key.
     */
    private boolean gameCompleted = false;
//
    public boolean gfxLoaded = false;
//
    private String[] sounds = new String[9];
//
    private boolean is3650 = getGameAction(Canvas.KEY_POUND) == Canvas.FIRE;
    /**
     * Half the play height rounded down to a whole tile; adjustOnSlope compares the player's y
     * with it to tell which end of the vertical scroll range the player is at.
     */
    private int midPosition = 0;
    
    
    /**
     * Free heap reading that the play screen prints near the top each frame.
     */
    private long currentValue = 0;
    
    
    /**
     * Sizes the play area from the screen, creates the off-screen tile image and sprite manager,
     * loads every image and sound name, reads saved settings and starts the timer. The first
     * screen shown is screen_ngame.
     */
    public mainCanvas(Vampire vampire) {

        // Passing false keeps normal key events, so keyPressed and keyReleased get called.
        super(false);
        this.vampire = vampire;
        //
        width = Strings.ruleString[0].charAt(0);
        //
        width = getWidth();
        height = getHeight();
        //
        halfWidth = width >> 1;
        halfHeight = height >> 1;
        
        gameWidth = 16*11;
        // Example: on a 220-pixel-tall screen gameHeight is 220 - (220 & 15) = 220 - 12 = 208,
        // halfGameHeight is 104 and BUFFER_HEIGHT is 13 + 2 = 15.
        gameHeight = height-(height&0xF);
        
        BUFFER_HEIGHT = (gameHeight >> 4) + 2;
        //
        halfGameWidth = gameWidth >> 1;
        halfGameHeight = gameHeight >> 1;
//create screen
        curScreen = Image.createImage((gameWidth)+16, (gameHeight)+16+16);
        //simple stuff
        spriteManager = new GraphicObjectManager(this, curScreen);
//layout stuff
        drawX = halfWidth - (gameWidth >> 1);
        // playerLatch, set next, is the row where the player is held while the view scrolls,
        // rounded down to a tile: with gameHeight 208 it is 208 - (104 + 16) = 88, less 88 & 15 =
        // 8, giving 80. midPosition is 104 rounded down to 96.
        drawY = halfHeight - (gameHeight >> 1);
        //
        playerLatch = gameHeight - (halfGameHeight + 16)- ((gameHeight - (halfGameHeight + 16))&0xF);
        //
        midPosition = (gameHeight>>1) -( (gameHeight>>1)&0xf);
        //
        special = spriteManager.loadImage("special.png");
//
        letter = spriteManager.loadImage("letter.png");
        intro = spriteManager.loadImage("background.png");
        try {
            // The menu image is loaded with Image.createImage rather than spriteManager.loadImage,
            // and any exception is swallowed.
            menu = Image.createImage("/menu.png");
        } catch (Exception e) {
        }

        intro_image = spriteManager.loadImage("eve_title.png");
        intro = spriteManager.loadImage("background.png");
        gui = spriteManager.loadImage("gui.png");
        eveface = spriteManager.loadImage("eve.png");
        jvhface = spriteManager.loadImage("jvh.png");
//
        ngame = spriteManager.loadImage("ngame.png");
        title = spriteManager.loadImage("title.png");
//
        sounds[S_SLOW] = "slow.wav";
        // Sound file names are indexed by the S_ constants; run opens the chosen one as a jar
        // resource with the audio/x-wav content type.
        sounds[S_BAT] = "bat.wav";
        sounds[S_VAPOR] = "vapor.wav";
        sounds[S_FJUMP] = "fjump.wav";
        sounds[S_SUCK] = "suck.wav";
        sounds[S_SUN] = "sun.wav";
        sounds[S_SWORD] = "sword.wav";
        sounds[S_THROW] = "throw.wav";
        sounds[S_DIE] = "die.wav";
        //
        spriteManager.loadSpriteGFX();
        //
        screenType = screen_ngame;
        // Starting values for settings; readRecords, called next, replaces sound, level, sublevel
        // and the completed flag with the saved ones when a record exists.
        ingame = false;
        //read in sound and load
        readRecords();
        //
        if ("THINGSTHATDONTEXIST".equals(vampire.getAppProperty("MIDlet-CHEAT"))) {
            levelCheat = true;
        }
        //
        gametimer = new Timer();
        //
        scrolltimertask = new ScrollTimerTask(this);
        // Runs scrolltimertask every 100 ms, starting 100 ms from now, on the Timer's own thread.
        gametimer.schedule(scrolltimertask, 100, 100);
        //
        scrolltimertask.splashType = 1;
    }
//
    private final void readRecords() {
        // Reads record 1 of store "r": byte 0 is sound on (1) or off, byte 1 the level, byte 2 the
        // sublevel, byte 3 the completed flag. Levels outside 1..5 and sublevels outside 1..3 fall
        // back to 1. If the store doesn't exist, writeRecords creates it from the current values;
        // other errors are ignored, leaving whatever had already been assigned.
        try {
            RecordStore recordStore = RecordStore.openRecordStore("r", false);
            byte[] data = recordStore.getRecord(1);
            recordStore.closeRecordStore();
            game_sound = (data[0] == 1);
            level = data[1];
            if (level < 1 || level > 5) {
                level = 1;
            }
            sublevel = data[2];
            if (sublevel < 1 || sublevel > 3) {
                sublevel = 1;
            }
            gameCompleted = (data[3] == 1);
        } catch (RecordStoreNotFoundException e) {
            writeRecords();
        } catch (Exception e) {
        }
    }
//    
    private final void writeRecords() {
        // Saves the same 4-byte layout readRecords reads. An empty store gets the record added,
        // which makes it record 1; otherwise record 1 is overwritten. Paint calls this each time
        // the start menu is entered, and failures are ignored.
        try {
            byte[] data = new byte[4];
            data[0] = (byte) (game_sound ? 1 : 0);
            data[1] = (byte) level;
            data[2] = (byte) sublevel;
            data[3] = (byte) (gameCompleted ? 1 : 0);
            RecordStore recordStore = RecordStore.openRecordStore("r", true);
            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(data, 0, data.length);
            } else {
                recordStore.setRecord(1, data, 0, data.length);
            }
            recordStore.closeRecordStore();
        } catch (Exception e) {
        }
    }
//sound player  
    private final void playSound(int soundName) {
        //
        if (game_sound) {
            // Each sound plays on a new thread so creating the player doesn't block the caller.
            // The thread is named after its sound, so two sounds asked for in one tick both play.
            new Thread(this, String.valueOf(soundName)).start();
        }
    }
//
    public void run() {
        // Runs on the thread playSound starts. The thread name is the sound id, so parsing it
        // picks the file from sounds; the player is started without waiting and closed later by
        // playerUpdate. Media and I/O errors just drop the sound.
        try {
            Player player = Manager.createPlayer(this.getClass().getResourceAsStream(sounds[Integer.parseInt(Thread.currentThread().getName())]), "audio/x-wav");
            player.addPlayerListener(this);
            player.start();
        } catch (MediaException me) {
        } catch (IOException e) {
        }
    }
//closes the player once the sound has finished
    public void playerUpdate(Player player, String event, Object objData) {
        // Closes each player once it reaches the end of its media, releasing it, since nothing
        // else keeps a reference to it.
        if (PlayerListener.END_OF_MEDIA == event) {
            try {
                player.close();
            } catch (Exception e) {
            }
        }
    }
//   
    public final void pause() {
        // Switches to the in-game options screen with the first item highlighted, then reports the
        // pause to the MIDlet.
        menuSelect = 0;
        scrolltimertask.splashType = 3;
        scrolltimertask.timeCount = 0;
        screenType = screen_ingameoption;
        vampire.notifyPaused();
    }
//parse and work out a string
    private final void ParseString(String theString) {
        //
        Vector ruleVector = new Vector();
        // Word-wraps theString for the help and credits panels and stores line start offsets in
        // ruleBreaks. Each line takes characters until their width reaches mw; '~' forces a break,
        // and two in a row give a blank line. An overflowing line backs up to its last space, or
        // ends at the overflowing character if it has none. Characters outside the measured ranges
        // add no width.
        int i = 0;
        int lr = theString.length();
        int lw = 0;
        int mw = WIDE_MENU_WIDTH-24;
        // Lines the text panel shows at once: (147 - 32) / 11 = 10.
        menuLines = (TALL_MENU_HEIGHT - (TALL_MENU_HEIGHT - STD_MENU_HEIGHT)) / TEXT_SPACEHEIGHT;
        //
        int ws;
        //
        while (i < lr) {
            ruleVector.addElement(new Integer(i));
            ws = i;
            lw = 0;
            // A line ends when it is full, the text runs out, or a '~' is met; the break character
            // itself is stepped over at the bottom of the outer loop.
            while (lw < mw && i < lr && theString.charAt(i) != '~') {
                //
                curChar = theString.charAt(i);
                if (curChar >= '!' && curChar <= '@') {
                    //use specialSize
                    lw += specialSize[curChar - 33] + TEXT_PADDING_WIDTH;
                } else if (curChar >= 'a' && curChar <= 'z') {
                    //use letterSize
                    lw += letterSize[curChar - 97] + TEXT_PADDING_WIDTH;
                } else if (curChar >= 'A' && curChar <= 'Z') {
                    //use letterSize
                    lw += letterSize[curChar - 65] + TEXT_PADDING_WIDTH;
                } else if (curChar == ' ') {
                    spacePos = currentTextPos + 1;
                    lw += TEXT_SPACE_WIDTH;
                }
                i = i + 1;
            }
            // Example: if the tenth character pushes lw to mw, i backs up from it to the nearest
            // earlier space, and the next line starts just after that space.
            if (lw >= mw) {
                //step back to the last space, unless the line has none
                i=i-1;
                int we=i;
                while (i > ws && theString.charAt(i) != ' ') {
                        i=i-1;
                }
                // No space on the line: i returns to the overflowing character, which then closes
                // this line.
                if (i <= ws) {
                        i=we;
                }
            }
            //skip the line break character
            i = i + 1;
        }
        // The final entry is one past the string end: after the last line i has been stepped past
        // the length, so paint's end offset (entry - 1) is exactly the length.
        ruleVector.addElement(new Integer(i));
        ruleBreaks = new short[ruleVector.size()];
        // Copied into a short array that paint reads while the text is shown; the vector is then
        // dropped.
        for (int q = ruleVector.size() - 1; q >= 0; q--) {
            ruleBreaks[q] = (short) ((Integer) ruleVector.elementAt(q)).intValue();
        }
        //
        ruleVector = null;
        //
        gameLoading = false;
    }
//grab stuff
    private final void loadMap() {
        // Resets the sprites and particle pool, reopens the stage stream and reads it in order: a
        // tile image index byte, a tile count byte, three bytes per tile into tileArray, then 12
        // columns of 16 tile ids into mapBuffer. While reading cells it places the player at the
        // start tile and spawns sprites, so playerSprite must already exist, as gameLoader
        // ensures.
        int tilefile = -1;
        totalLoaded = 0;
        // Each step below adds to totalLoaded, 50 for the tile image and 1 per map cell, and
        // screen_progress clamps the shown percentage at 100.
        totalToLoad = 50 + 128 + 4;
        gameLoading = true;
        //
        spriteManager.initializeSpriteManager(curScreen);
        //
        totalLoaded = totalLoaded + 1;
        //
        for (int b = 0; b < 20; b++) {
            // Frees every particle slot so no effect from the previous stage is drawn.
            streamCount[b] = 0;
        }
        timeCount = 0;
        //
        totalLoaded = totalLoaded + 1;
        //
        try {
            // A level left for the menu still holds its map stream open.
            if (map_file != null) {
                // The previous stage's stream is closed before the next is opened; any failure is
                // ignored.
                map_file.close();
            }
        } catch (Exception ex) {
        }
        try {
            // Example: level 2, sublevel 3 opens resource "m23".
            InputStream map_stream = this.getClass().getResourceAsStream("m" + level + "" + sublevel);
            map_file = new DataInputStream(map_stream);
        } catch (Exception ex) {
        }
        
        totalLoaded = totalLoaded + 1;
        //
        try {
            //get tileflag
            tilefile = map_file.readByte();
            spriteManager.loadResource("tiles" + (tilefile + 1) + ".png");
            totalLoaded = totalLoaded + 50;
            //
            //count tiles
            int maxtiles = map_file.readByte();
            //
            tileArray = new int[maxtiles][3];
            for (int n = 0; n < maxtiles; n++) {
                //type of tile
                tileArray[n][0] = map_file.readByte();
                tileArray[n][1] = map_file.readByte();
                tileArray[n][2] = map_file.readByte();
            }
            //do map
            int m = 0;
            for(int ml=0;ml<BUFFER_WIDTH;ml++){
                for(int mn=0;mn<16;mn++){
                    try {
                        // read returns one unsigned byte, or -1 at the end of the stream; the
                        // tileArray lookup for such a cell then throws and that cell is skipped.
                        m = map_file.read();

                        mapBuffer[ml][mn] = m;
                    } catch (Exception ex6) {
                    }

                    try {
                        // At the start tile the view is scrolled so that row lands at playerLatch.
                        // Example with gameHeight 208 and playerLatch 80: a start in row 12 gives
                        // ofsY = 192 - 80 = 112, which exceeds the limit 48, so ofsY becomes 48
                        // and the player is dropped by the 64 px left over, to y 144.
                        if (tileArray[mapBuffer[ml][mn]][1] == TYPE_START) {
                            ofsY = (mn << 4) - playerLatch;
                            //
                            if (ofsY > 256 - gameHeight) {
                                //
                                playerSprite.setPosition(CELL_SIZE, playerLatch+(ofsY-(256 - gameHeight)));
                                ofsY = 256 - gameHeight;
                            } else if (ofsY <= 0) {
                                ofsY = 0;
                                // Start too near the top: the view stays at the top and the player
                                // goes straight to the start row.
                                playerSprite.setPosition(CELL_SIZE, mn << 4);
                            }
                        } else {
                            //tile types from 10 to 36 spawn sprites
                            if (tileArray[mapBuffer[ml][mn]][0] >= 10 && tileArray[mapBuffer[ml][mn]][0] < 37) {
                                Sprite addSprite;
                                // Spawn types 12 and those above 18 get a one-tile sprite; 10, 11
                                // and 13 to 18 are two tiles tall. Sprites sit at column*16,
                                // row*16 - ofsY, using ofsY as it stood when the cell was read.
                                if (tileArray[mapBuffer[ml][mn]][0] == 12 || tileArray[mapBuffer[ml][mn]][0] > 18) {
                                    addSprite = new Sprite(tileArray[mapBuffer[ml][mn]][0], CELL_SIZE, CELL_SIZE);
                                    addSprite.setCollisionRectangle(0, 0, CELL_SIZE, CELL_SIZE);
                                } else {
                                    addSprite = new Sprite(tileArray[mapBuffer[ml][mn]][0], CELL_SIZE, 32);
                                    addSprite.setCollisionRectangle(0, 0, CELL_SIZE, 32);
                                }
                                //
                                addSprite.setPosition(ml << 4, (mn << 4) - ofsY);
                                //
                                addSprite.state = state_idle;
                                //
                                spriteManager.spriteVector.addElement(addSprite);
                                addSprite = null;
                            }
                        }
                    } catch (Exception ex10) {
                    }
                    totalLoaded = totalLoaded + 1;
                }
            }
        } catch (Exception ex) {
        }
        // Asks for a collection now, since reading the map leaves garbage behind.
        System.gc();
        //
        mapLoaded = true;
    }
//grab next chunk of stuff to paint
    private final void loadCol() {
        // Scrolls the map buffer one tile: columns 1 to 11 move down to 0 to 10 and a new column
        // 11 is read from map_file, spawning sprites for its spawn tiles. Any read or lookup
        // failure, including the end of the stream, sets runOffEnd, which stops further scrolling,
        // so the player can only walk on to the right edge of the last screen.
        try {
            for (int imA = 0; imA < 11; imA++) {
                // Rows are copied into the existing column arrays rather than swapping references,
                // so each column array keeps its place.
                System.arraycopy(mapBuffer[imA + 1], 0, mapBuffer[imA], 0, 16);
            }
            for (int imB = 0; imB < 16; imB++) {
                mapBuffer[11][imB] = map_file.read();
                //tile types from 10 to 36 spawn sprites
                if (tileArray[mapBuffer[11][imB]][0] >= 10 && tileArray[mapBuffer[11][imB]][0] < 37) {
                    Sprite addSprite;
                    // New sprites are placed at x = 176 + moveX - ofsX and y = row*16 - ofsY -
                    // moveY. When called from updateGame, ofsX has just dropped by 16, and the
                    // final shift of every sprite by (-moveX, +moveY) leaves them at 176 - ofsX,
                    // where column 11 is drawn.
                    if (tileArray[mapBuffer[11][imB]][0] == 12 || tileArray[mapBuffer[11][imB]][0] > 18) {
                        addSprite = new Sprite(tileArray[mapBuffer[11][imB]][0], CELL_SIZE, CELL_SIZE);
                        addSprite.setCollisionRectangle(0, 0, CELL_SIZE, CELL_SIZE);
                    } else {
                        addSprite = new Sprite(tileArray[mapBuffer[11][imB]][0], CELL_SIZE, 32);
                        addSprite.setCollisionRectangle(0, 0, CELL_SIZE, 32);
                    }
                    //
                    addSprite.setPosition(CELL_SIZE * 11 + moveX - ofsX, (imB << 4) - ofsY - moveY);
                    //
                    addSprite.state = state_idle;
                    //
                    spriteManager.spriteVector.addElement(addSprite);
                    addSprite = null;
                }
            }
        } catch (Exception exBuf) {
            runOffEnd = true;
        }
    }
//quit the midlet
    public final void exitGame() {
        // destroyApp followed by notifyDestroyed ends the MIDlet.
        vampire.destroyApp(true);
        vampire.notifyDestroyed();
    }
//draw backgroud
    private final void clearScreen(Graphics dispG, int r, int g, int b) {
        // Fills the whole screen with the given colour, leaving the clip at the full screen and
        // the colour at white for the text and frames drawn next.
        dispG.setColor(r, g, b);
        dispG.setClip(0, 0, width, height);
        dispG.fillRect(0, 0, width, height);
        dispG.setColor(255, 255, 255);
    }
//draw a menu box
    private final void drawMenu(Graphics g, int w, int h, int buttons, boolean menu_status) {
        // Draws a w by h box centred horizontally on the screen and vertically on the play area,
        // from 16-pixel slices of the menu image: top and bottom edges first, then the sides.
        // Button flags add corner icons along the bottom of the play area. With menu_status it
        // also draws the red selection box around item menuSelect and advances its animation.
        int sx = halfWidth - (w >> 1);
        int sy = halfGameHeight - (h >> 1);
        //top
        for (int n = 2; n < w - CELL_SIZE; n = n + CELL_SIZE) {
            // Each slice is clipped to one tile length of edge and the image is drawn offset so
            // the edge art falls under the clip.
            g.setClip(sx + n, sy, CELL_SIZE, 1);
            g.drawImage(menu, sx + n - 2, sy - 1, TOPLEFT);
            g.setClip(sx + n, sy + h - 2, CELL_SIZE, 2);
            g.drawImage(menu, sx + n - 2, sy + h - 2, TOPLEFT);
        }
        //sides
        for (int n = 1; n < h - CELL_SIZE; n = n + CELL_SIZE) {
            g.setClip(sx, sy + n, 2, CELL_SIZE);
            g.drawImage(menu, sx, sy + n, TOPLEFT);
            g.setClip(sx + w - 1, sy + n, 1, CELL_SIZE);
            g.drawImage(menu, sx + w - 1, sy + n, TOPLEFT);
        }
        //
        if (buttons != 0) {
            // Each corner button is a 14 by 12 background plus an 8 by 8 symbol, both taken from
            // the menu image by clipping.
            if ((buttons & 2) != 0) {
                //draw more button
                g.setClip(halfWidth + halfGameWidth + 1 - 14, gameHeight - (TEXT_HEIGHT + 4), 14, 12);
                g.drawImage(menu, halfWidth + halfGameWidth + 1 - 14 - 26, gameHeight - (TEXT_HEIGHT + 4), TOPLEFT);
                //
                g.setClip(halfWidth + halfGameWidth + 4 - 14, gameHeight - (TEXT_HEIGHT + 2), 8, 8);
                g.drawImage(menu, halfWidth + halfGameWidth + 4 - 24, gameHeight - (TEXT_HEIGHT + 2) - 4, TOPLEFT);
            } else if ((buttons & 4) != 0) {
                //draw tick button
                g.setClip(halfWidth + halfGameWidth + 1 - 14, gameHeight - (TEXT_HEIGHT + 4), 14, 12);
                g.drawImage(menu, halfWidth + halfGameWidth + 1 - 14 - 26, gameHeight - (TEXT_HEIGHT + 4), TOPLEFT);
                //
                g.setClip(halfWidth + halfGameWidth + 4 - 14, gameHeight - (TEXT_HEIGHT + 2), 8, 8);
                g.drawImage(menu, halfWidth + halfGameWidth + 4 - 32, gameHeight - (TEXT_HEIGHT + 2), TOPLEFT);
            }
            //
            if ((buttons & 8) != 0) {
                //draw cross button
                g.setClip(halfWidth - halfGameWidth + 1, gameHeight - (TEXT_HEIGHT + 4), 14, 12);
                g.drawImage(menu, halfWidth - halfGameWidth + 1 - 26, gameHeight - (TEXT_HEIGHT + 4), TOPLEFT);
                //
                g.setClip(halfWidth - halfGameWidth + 4, gameHeight - (TEXT_HEIGHT + 2), 8, 8);
                g.drawImage(menu, halfWidth - halfGameWidth + 4 - 2, gameHeight - (TEXT_HEIGHT + 2) - 4, TOPLEFT);
            }
        }
        //selection box around the current menu item
        if (menu_status) {
            g.setClip(0, 0, width, height);
            g.setColor(200, 50, 50);
            int b = 4;
            // Example: with halfGameHeight 104, four items and menuSelect 0, yy = 104 + 57 - 15*4
            // - 2 = 99, two pixels above the "play" row at 101. Items must therefore be drawn 15
            // px apart, counted up from the box's centre plus 57, as paint does.
            int yy;
            //
            yy = halfGameHeight + (STD_MENU_HEIGHT/2) - (TEXT_SPACEHEIGHT+b)*(numMenuItems - menuSelect)-2;
            //top bar
            g.drawLine(halfWidth - (selectLength >> 1) - (TEXT_PADDING_WIDTH+4), yy+ (movedCount>>1), halfWidth + (selectLength >> 1) + (TEXT_PADDING_WIDTH+2), yy+ (movedCount >> 1));
            //bottom bar
            g.drawLine(halfWidth - (selectLength >> 1) - (TEXT_PADDING_WIDTH+4), yy - (movedCount >> 1) + TEXT_SPACEHEIGHT + 1, halfWidth + (selectLength >> 1) + (TEXT_PADDING_WIDTH+2), yy - (movedCount >> 1) + TEXT_SPACEHEIGHT + 1);
            //left bar
            g.drawLine(halfWidth - (selectLength >> 1) -(TEXT_PADDING_WIDTH+1), yy + (movedCount >> 1) - 2, halfWidth - (selectLength >> 1) -(TEXT_PADDING_WIDTH+1), yy - (movedCount >> 1) + TEXT_SPACEHEIGHT + 3);
            //right bar
            g.drawLine(halfWidth + (selectLength >> 1) + (TEXT_PADDING_WIDTH-1), yy + (movedCount >> 1) - 2, halfWidth + (selectLength >> 1) + (TEXT_PADDING_WIDTH-1), yy - (movedCount >> 1) + TEXT_SPACEHEIGHT + 3);
            //
            if (movedCount > 0) {
                // movedCount is set to 15 when the selection moves and shrinks by 4 per paint
                // through 11, 7, 3 and -1, then is held at 0; the top and bottom bars start about
                // 7 px from their rest rows and slide into place.
                movedCount = movedCount - b;
            } else {
                movedCount = 0;
            }
            if (menuFrame >= 2) {
                menuFrame = 0;
            } else {
                menuFrame = menuFrame + 1;
            }
        }
        //
    }
//read a named resource out of the packed resource file
    public final byte[] getResource(String theRes) {
        // Looks up a named entry in the packed resource file and returns its bytes. A header is a
        // name ended by '-'; for the wanted name it is followed by a 4-byte big-endian start
        // offset and a 2-byte length stored minus one. Once found, bytes are skipped until the
        // stream position reaches the start, and then the entry is read. Any exception returns a
        // one-byte array.
        int resLength = -1;
        int resStart = -1;
        int myByte = 0;
        InputStream resStream = null;
        byte[] theData = new byte[1];
        //
        try {
            resStream = this.getClass().getResourceAsStream("/"+RESOURCE_FILE);
            //
            while (resLength == -1) {
                // myByte counts every byte consumed, so the skip loop below can stop exactly at
                // the start offset.
                String theName = "";
                //
                int nByte = resStream.read();
                //
                myByte = myByte + 1;
                //
                while (nByte != '-') {
                    theName = theName + (char) nByte;
                    nByte = resStream.read();
                    myByte = myByte + 1;
                }

                if (theName.compareTo(theRes) == 0) {
                    //get location and length of this resource
                    resStart = ((resStream.read() & 0xff) << 24) + ((resStream.read() & 0xff) << 16) + ((resStream.read() & 0xff) << 8) + ((resStream.read() & 0xff));
                    // Example: a stored length of 0x00FF gives 256 bytes.
                    resLength = (((resStream.read() & 0xff) << 8) + ((resStream.read() & 0xff))) + 1;
                    // The four offset bytes and two length bytes just read.
                    myByte = myByte + 6;
                }
            }
            //goto resStart
            while (myByte != resStart) {
                resStream.read();
                myByte = myByte + 1;
            }

            theData = new byte[resLength];
            resStream.read(theData);
            resStream.close();
        } catch (Exception ex3) {
        }
        System.gc();
        return theData;
    }
//write graphic strings
    private final void drawGraphicString(Graphics g, String str, int xofs, int yofs, char align, int itemNo) {
        // Draws str with the bitmap fonts at (xofs, yofs). For 'c' and 'r' a first pass adds up
        // the width, so xofs can be moved left by half or all of it; 'l' skips that pass. When
        // itemNo equals menuSelect + 1 the measured width goes to selectLength for drawMenu. Each
        // glyph is drawn by clipping to its cell and drawing the strip image shifted left by
        // index*7; accented letters draw the base letter, then an accent above it from the special
        // strip.
        thisStrLen = str.length();
        strLen = 0;
        curpos = 0;
        // For left alignment strLen stays 0, so a left-aligned item that matched menuSelect would
        // give selectLength 0.
        if (align != 'l') { //not align left
            while (curpos < thisStrLen) {
                curChar = str.charAt(curpos);
                if (curChar == ' ') {
                    strLen = strLen + TEXT_SPACE_WIDTH;
                } else {
                    if (curChar >= '!' && curChar <= '@') {
                        //use specialSize
                        charSize = specialSize[curChar - 33];
                    } else if (curChar >= 'a' && curChar <= 'z') {
                        //use letterSize
                        charSize = letterSize[curChar - 97];
                    } else if (curChar >= 'A' && curChar <= 'Z') {
                        //use letterSize
                        charSize = letterSize[curChar - 65];
                    } else //check for extended chars
                    //
                    {
                        // Extra characters reuse the width of a base letter, or of a special glyph
                        // at indexes 32 to 35.
                        switch (curChar) {
                            case '¡':
                                charSize = specialSize[34];
                                break;
                            case '¿':
                                charSize = specialSize[35];
                                break;
                            case 'É':
                            case 'è':
                            case 'é':
                            case 'ê':
                                charSize = letterSize[4];
                                break;
                            case 'ß':
                                charSize = specialSize[32];
                                break;
                            case 'à':
                            case 'á':
                            case 'ã':
                            case 'ä':
                                charSize = letterSize[0];
                                break;
                            case 'ç':
                                charSize = specialSize[33];
                                break;
                            case 'í':
                                charSize = letterSize[8];
                                break;
                            case 'ñ':
                                charSize = letterSize[13];
                                break;
                            case 'ó':
                            case 'ô':
                            case 'õ':
                            case 'ö':
                                charSize = letterSize[14];
                                break;
                            case 'ù':
                            case 'ú':
                            case 'û':
                            case 'ü':
                                charSize = letterSize[20];
                                break;
                        }
                    }
                    //
                    strLen = strLen + charSize + TEXT_PADDING_WIDTH;
                }
                curpos = curpos + 1;
            }
        }
        //
        switch (align) {
            case 'l':
                alignValue = TOPLEFT;
                break;
            case 'c':
                alignValue = 17;
                // Example: "play" measures p 5 + l 3 + a 5 + y 4 = 17, plus 2 padding per letter =
                // 25, so it starts 12 px left of xofs.
                xofs = xofs - (strLen >> 1);
                break;
            case 'r':
                alignValue = 24; //TOPRIGHT
                // Right alignment ends the text at xofs by starting it the whole width to the
                // left.
                xofs = xofs - strLen;
                break;
        }
        //
        if (menuSelect + 1 == itemNo) {
            // itemNo 0 is never selected, since menuSelect + 1 is at least 1.
            selectLength = strLen;
        }
        //
        strLen = 0;
        // Second pass draws; strLen now tracks the x of the next glyph from xofs.
        curpos = 0;
        while (curpos < thisStrLen) {
            curChar = str.charAt(curpos);
            if (curChar == ' ') {
                strLen = strLen + TEXT_SPACE_WIDTH;
            } else {
                if (curChar >= '!' && curChar <= '@') {
                    //use specialSize
                    charSize = specialSize[curChar - 33];
                    g.setClip(xofs + strLen, yofs, charSize, TEXT_HEIGHT);
                    // Example: '0' is index 48 - 33 = 15 in the special strip, so the strip is
                    // drawn 105 px left of the glyph's position.
                    g.drawImage(special, xofs + strLen + (curChar - 33) * -TEXT_WIDTH, yofs, TOPLEFT);
                } else if (curChar >= 'a' && curChar <= 'z') {
                    //use letterSize
                    charSize = letterSize[curChar - 97];
                    g.setClip(xofs + strLen, yofs, charSize, TEXT_HEIGHT);
                    // Example: 'c' is index 2, so the letter strip is drawn 14 px left and only c
                    // shows through the clip.
                    g.drawImage(letter, xofs + strLen + (curChar - 97) * -TEXT_WIDTH, yofs, TOPLEFT);
                } else if (curChar >= 'A' && curChar <= 'Z') {
                    //use letterSize
                    charSize = letterSize[curChar - 65];
                    g.setClip(xofs + strLen, yofs, charSize, TEXT_HEIGHT);
                    g.drawImage(letter, xofs + strLen + (curChar - 65) * -TEXT_WIDTH, yofs, TOPLEFT);
                } else //check for extended chars
                {
                    switch (curChar) {
                        case '¡':
                            charSize = specialSize[34];
                            g.setClip(xofs + strLen, yofs, charSize, TEXT_HEIGHT);
                            g.drawImage(special, xofs + strLen - 170, yofs, TOPLEFT);
                            break;
                        case '¿':
                            charSize = specialSize[35];
                            g.setClip(xofs + strLen, yofs, charSize, TEXT_HEIGHT);
                            g.drawImage(special, xofs + strLen - 175, yofs, TOPLEFT);
                            break;

                        case 'É':
                            charSize = letterSize[4];
                            // The clip is two rows tall and starts a row above the text, so an
                            // accent drawn 6 px above the line shows. The base e is index 4 of the
                            // letter strip, 28 px in.
                            g.setClip(xofs + strLen, yofs - TEXT_HEIGHT, charSize, TEXT_HEIGHT << 1);
                            g.drawImage(letter, xofs + strLen - 28, yofs, TOPLEFT);
                            g.setClip(xofs + strLen, yofs - TEXT_HEIGHT, TEXT_SPACE_WIDTH, TEXT_HEIGHT << 1);
                            // Accents are taken from 252 px (36 cells) into the special strip,
                            // with a further shift of 0 to 24 px choosing the mark for each
                            // letter.
                            g.drawImage(special, (-16) + xofs + strLen - (12 * 21), yofs - 9 + 3, TOPLEFT);
                            break;
                        case 'ß':
                            charSize = specialSize[32];
                            g.setClip(xofs + strLen, yofs - TEXT_HEIGHT, charSize, TEXT_HEIGHT << 1);
                            g.drawImage(special, xofs + strLen - 160, yofs, TOPLEFT);
                            break;
                        case 'è':
                            charSize = letterSize[4];
                            g.setClip(xofs + strLen, yofs - TEXT_HEIGHT, charSize, TEXT_HEIGHT << 1);
                            g.drawImage(letter, xofs + strLen - 28, yofs, TOPLEFT);
                            g.setClip(xofs + strLen, yofs - TEXT_HEIGHT, TEXT_SPACE_WIDTH, TEXT_HEIGHT << 1);
                            g.drawImage(special, (-8) + xofs + strLen - (12 * 21), yofs - 9 + 3, TOPLEFT);
                            break;
                        case 'é':
                            charSize = letterSize[4];
                            g.setClip(xofs + strLen, yofs - TEXT_HEIGHT, charSize, TEXT_HEIGHT << 1);
                            g.drawImage(letter, xofs + strLen - 28, yofs, TOPLEFT);
                            g.setClip(xofs + strLen, yofs - TEXT_HEIGHT, TEXT_SPACE_WIDTH, TEXT_HEIGHT << 1);
                            g.drawImage(special, (-16) + xofs + strLen - (12 * 21), yofs - 9 + 3, TOPLEFT);
                            break;
                        case 'ê':
                            charSize = letterSize[4];
                            g.setClip(xofs + strLen, yofs - TEXT_HEIGHT, charSize, TEXT_HEIGHT << 1);
                            g.drawImage(letter, xofs + strLen - 28, yofs, TOPLEFT);
                            g.setClip(xofs + strLen, yofs - TEXT_HEIGHT, TEXT_SPACE_WIDTH, TEXT_HEIGHT << 1);
                            g.drawImage(special, (-4) + xofs + strLen - (12 * 21), yofs - 9 + 3, TOPLEFT);
                            break;
                        case 'à':
                            charSize = letterSize[0];
                            g.setClip(xofs + strLen, yofs - TEXT_HEIGHT, charSize, TEXT_HEIGHT << 1);
                            g.drawImage(letter, xofs + strLen + 0, yofs, TOPLEFT);
                            g.setClip(xofs + strLen, yofs - TEXT_HEIGHT, TEXT_SPACE_WIDTH, TEXT_HEIGHT << 1);
                            g.drawImage(special, (-8) + xofs + strLen - (12 * 21), yofs - 9 + 3, TOPLEFT);
                            break;
                        case 'á':
                            charSize = letterSize[0];
                            g.setClip(xofs + strLen, yofs - TEXT_HEIGHT, charSize, TEXT_HEIGHT << 1);
                            g.drawImage(letter, xofs + strLen + 0, yofs, TOPLEFT);
                            g.setClip(xofs + strLen, yofs - TEXT_HEIGHT, TEXT_SPACE_WIDTH, TEXT_HEIGHT << 1);
                            g.drawImage(special, (-16) + xofs + strLen - (12 * 21), yofs - 9 + 3, TOPLEFT);
                            break;
                        case 'ã':
                            charSize = letterSize[0];
                            g.setClip(xofs + strLen, yofs - TEXT_HEIGHT, charSize, TEXT_HEIGHT << 1);
                            g.drawImage(letter, xofs + strLen + 0, yofs, TOPLEFT);
                            g.setClip(xofs + strLen, yofs - TEXT_HEIGHT, TEXT_SPACE_WIDTH, TEXT_HEIGHT << 1);
                            g.drawImage(special, (-24) + xofs + strLen - (12 * 21), yofs - 9 + 3, TOPLEFT);
                            break;
                        case 'ä':
                            charSize = letterSize[0];
                            g.setClip(xofs + strLen, yofs - TEXT_HEIGHT, charSize, TEXT_HEIGHT << 1);
                            g.drawImage(letter, xofs + strLen + 0, yofs, TOPLEFT);
                            g.setClip(xofs + strLen, yofs - TEXT_HEIGHT, TEXT_SPACE_WIDTH, TEXT_HEIGHT << 1);
                            g.drawImage(special, xofs + strLen - (12 * 21), yofs - 9 + 3, TOPLEFT);
                            break;
                        case 'ç':
                            charSize = specialSize[33];
                            g.setClip(xofs + strLen, yofs, charSize, TEXT_HEIGHT);
                            g.drawImage(special, xofs + strLen - 165, yofs, TOPLEFT);
                            break;
                        case 'í':
                            charSize = letterSize[8];
                            g.setClip(xofs + strLen, yofs - TEXT_HEIGHT, charSize, TEXT_HEIGHT << 1);
                            g.drawImage(letter, xofs + strLen - 56, yofs, TOPLEFT);
                            g.setClip(xofs + strLen, yofs - TEXT_HEIGHT, TEXT_SPACE_WIDTH, TEXT_HEIGHT << 1);
                            g.drawImage(special, (-16) + xofs + strLen - (12 * 21), yofs - 9 + 3, TOPLEFT);
                            break;
                        case 'ñ':
                            charSize = letterSize[13];
                            g.setClip(xofs + strLen, yofs - TEXT_HEIGHT, charSize, TEXT_HEIGHT << 1);
                            g.drawImage(letter, xofs + strLen - 91, yofs, TOPLEFT);
                            g.setClip(xofs + strLen, yofs - TEXT_HEIGHT, TEXT_SPACE_WIDTH, TEXT_HEIGHT << 1);
                            g.drawImage(special, (-24) + xofs + strLen - (12 * 21), yofs - 9 + 3, TOPLEFT);
                            break;
                        case 'ó':
                            charSize = letterSize[14];
                            g.setClip(xofs + strLen, yofs - TEXT_HEIGHT, charSize, TEXT_HEIGHT << 1);
                            g.drawImage(letter, xofs + strLen - 98, yofs, TOPLEFT);
                            g.setClip(xofs + strLen, yofs - TEXT_HEIGHT, TEXT_SPACE_WIDTH, TEXT_HEIGHT << 1);
                            g.drawImage(special, (-16) + xofs + strLen - (12 * 21), yofs - 9 + 3, TOPLEFT);
                            break;
                        case 'ô':
                            charSize = letterSize[14];
                            g.setClip(xofs + strLen, yofs - TEXT_HEIGHT, charSize, TEXT_HEIGHT << 1);
                            g.drawImage(letter, xofs + strLen - 98, yofs, TOPLEFT);
                            g.setClip(xofs + strLen, yofs - TEXT_HEIGHT, TEXT_SPACE_WIDTH, TEXT_HEIGHT << 1);
                            g.drawImage(special, (-4) + xofs + strLen - (12 * 21), yofs - 9 + 3, TOPLEFT);
                            break;
                        case 'õ':
                            charSize = letterSize[14];
                            g.setClip(xofs + strLen, yofs - TEXT_HEIGHT, charSize, TEXT_HEIGHT << 1);
                            g.drawImage(letter, xofs + strLen - 98, yofs, TOPLEFT);
                            g.setClip(xofs + strLen, yofs - TEXT_HEIGHT, TEXT_SPACE_WIDTH, TEXT_HEIGHT << 1);
                            g.drawImage(special, (-24) + xofs + strLen - (12 * 21), yofs - 9 + 3, TOPLEFT);
                            break;
                        case 'ö':
                            charSize = letterSize[14];
                            g.setClip(xofs + strLen, yofs - TEXT_HEIGHT, charSize, TEXT_HEIGHT << 1);
                            g.drawImage(letter, xofs + strLen - 98, yofs, TOPLEFT);
                            g.setClip(xofs + strLen, yofs - TEXT_HEIGHT, TEXT_SPACE_WIDTH, TEXT_HEIGHT << 1);
                            g.drawImage(special, xofs + strLen - (12 * 21), yofs - 9 + 3, TOPLEFT);
                            break;
                        case 'ú':
                            charSize = letterSize[20];
                            g.setClip(xofs + strLen, yofs - TEXT_HEIGHT, charSize, TEXT_HEIGHT << 1);
                            g.drawImage(letter, xofs + strLen - 140, yofs, TOPLEFT);
                            g.setClip(xofs + strLen, yofs - TEXT_HEIGHT, TEXT_SPACE_WIDTH, TEXT_HEIGHT << 1);
                            g.drawImage(special, (-16) + xofs + strLen - (12 * 21), yofs - 9 + 3, TOPLEFT);
                            break;
                        case 'ù':
                            charSize = letterSize[20];
                            g.setClip(xofs + strLen, yofs - TEXT_HEIGHT, charSize, TEXT_HEIGHT << 1);
                            g.drawImage(letter, xofs + strLen - 140, yofs, TOPLEFT);
                            g.setClip(xofs + strLen, yofs - TEXT_HEIGHT, TEXT_SPACE_WIDTH, TEXT_HEIGHT << 1);
                            g.drawImage(special, (-8) + xofs + strLen - (12 * 21), yofs - 9 + 3, TOPLEFT);
                            break;
                        case 'û':
                            charSize = letterSize[20];
                            g.setClip(xofs + strLen, yofs - TEXT_HEIGHT, charSize, TEXT_HEIGHT << 1);
                            g.drawImage(letter, xofs + strLen - 140, yofs, TOPLEFT);
                            g.setClip(xofs + strLen, yofs - TEXT_HEIGHT, TEXT_SPACE_WIDTH, TEXT_HEIGHT << 1);
                            g.drawImage(special, (-4) + xofs + strLen - (12 * 21), yofs - 9 + 3, TOPLEFT);
                            break;
                        case 'ü':
                            charSize = letterSize[20];
                            g.setClip(xofs + strLen, yofs - TEXT_HEIGHT, charSize, TEXT_HEIGHT << 1);
                            g.drawImage(letter, xofs + strLen - 140, yofs, TOPLEFT);
                            g.setClip(xofs + strLen, yofs - TEXT_HEIGHT, TEXT_SPACE_WIDTH, TEXT_HEIGHT << 1);
                            g.drawImage(special, xofs + strLen - (12 * 21), yofs - 9 + 3, TOPLEFT);
                            break;
                    }
                }
                //
                strLen = strLen + charSize + TEXT_PADDING_WIDTH;
            }
            curpos = curpos + 1;
        }
        // Resets the clip, which otherwise stays on the last glyph drawn.
        g.setClip(0, 0, width, height);
    }
//draw one line of cut scene text, returns true once the whole text is shown
    private boolean showIntroText(Graphics g, int yPos, String theString, int mw, boolean enter) {
        // Draws the next line of a cut scene page starting at currentTextPos, which persists
        // between calls. Glyph widths are added until mw is reached, then the line backs up to
        // just after its last space if there was one. Returns true once the page is used up,
        // advancing showCut and resetting both positions so the next call starts the next page.
        lineWidth = 0;
        spacePos = 0;
        startTextPos = currentTextPos;
        while (lineWidth < mw && currentTextPos < theString.length()) {
            curChar = theString.charAt(currentTextPos);
            //means its good to print
            if (curChar >= '!' && curChar <= '@') {
                //use specialSize
                lineWidth += specialSize[curChar - 33] + TEXT_PADDING_WIDTH;
            } else if (curChar >= 'a' && curChar <= 'z') {
                //use letterSize
                lineWidth += letterSize[curChar - 97] + TEXT_PADDING_WIDTH;
            } else if (curChar >= 'A' && curChar <= 'Z') {
                //use letterSize
                lineWidth += letterSize[curChar - 65] + TEXT_PADDING_WIDTH;
            } else if (curChar == ' ') {
                spacePos = currentTextPos + 1;
                lineWidth += TEXT_SPACE_WIDTH;
            }
            currentTextPos = currentTextPos + 1;
        }
        // Without a space the line is cut where the width passed mw.
        if (lineWidth >= mw && spacePos > 0) {
            currentTextPos = spacePos;
        }
        // Pages selected by these conditions are centred on the screen; the others are
        // left-aligned in rows near the bottom, under the portrait that paint draws for them.
        if ((showCut == 0 && level == 1) || (showCut == 0 && level > 1 && sublevel != 1) || (showCut == 1 && level > 1 && sublevel == 1 && level < 6)) {
            drawGraphicString(g, theString.substring(startTextPos, currentTextPos), halfWidth, halfHeight, 'c', 0);
        } else {
            // Left edge of 9 + 11 = 20 px.
            drawGraphicString(g, theString.substring(startTextPos, currentTextPos), TEXT_HEIGHT + (TEXT_HEIGHT+2), yPos, 'l', 0);
        }
        //
        if (currentTextPos >= theString.length()) {
            // The page counter moves on inside paint, so the next paint continues with the
            // following page.
            showCut += 1;
            startTextPos = 0;
            currentTextPos = 0;
            return true;
        }
        //
        return false;
    }
//load game
    public void gameLoader() {
        // Starts or restarts the current stage: clears power-ups and locks, creates the player at
        // (16, playerLatch) facing right with 100 health and no stakes, starts the view at the
        // bottom of the map and loads the map. Then ofsY is rounded down to a tile and the
        // remainder added to every sprite's y so tiles and sprites stay aligned, and the screen
        // goes to screen_setplay.
        batMode = false;
        vaporMode = false;
        slowMode = false;
        lockScreen = false;
        bossDead = false;
        runOffEnd = false;
        // Type 0 sprite, one tile wide and two tall, matching the two-row probes updateGame makes
        // for the player.
        playerSprite = new Sprite(0, CELL_SIZE, 32);
        playerSprite.setPosition(CELL_SIZE, playerLatch);
        playerSprite.setCollisionRectangle(0, 0, CELL_SIZE, 32);
        playerSprite.state = state_idle;
        //
        playerSprite.lastDir = true;
        //
        ofsY = 256- gameHeight;
        // 256 - gameHeight is the largest scroll, the view resting on the bottom of the 16-row
        // map; loadMap changes it when it finds the start tile.
        ofsX = 0;
        moveX = 0;
        moveY = 0;
        //
        stakes = 0;
        //load first screenful
        playerSprite.health = 100;
        //
        loadMap();
        //
        //move everything so its on a proper pixel
        playerSprite.yPos += (ofsY&15);
        // Every spawned sprite gets the same correction as the player, keeping their relative
        // positions.
        Enumeration e = spriteManager.spriteVector.elements();
        while (e.hasMoreElements()) {
            ((Sprite) e.nextElement()).yPos += (ofsY&15);
        }
        //
        ofsY-= (ofsY&15);
        //
        scrolltimertask.timeCount = 0;
        scrolltimertask.splashType = 5;
        screenType = screen_setplay;
        repaint();
    }
//draw the current screen
    public final void paint(Graphics g) {
        //
        switch (screenType) {
            // Entering the main menu saves the settings, drops the player sprite and falls through
            // to draw screen_menu, which later paints use directly.
            case screen_startmenu:
                writeRecords();
                // Four items: play, help, options and exit.
                numMenuItems = 4;
                //
                ingame = false;
                playerSprite = null;
                //
                System.gc();
                //
                screenType = screen_menu;
            case screen_menu:{
                    g.drawImage(intro, 0, 0, TOPLEFT);
                    drawMenu(g, STD_MENU_WIDTH, STD_MENU_HEIGHT, BUTTON_TICK, true);
                    //game name
                    drawGraphicString(g, "vampire :", halfWidth, halfGameHeight - (STD_MENU_HEIGHT / 2) + TEXT_SPACEHEIGHT, 'c',/**/0);
                    drawGraphicString(g, "bloodline", halfWidth, halfGameHeight - (STD_MENU_HEIGHT / 2) + (TEXT_SPACEHEIGHT << 1), 'c',/**/0);
                    //
                    drawGraphicString(g, "play", halfWidth, halfGameHeight + (STD_MENU_HEIGHT / 2) - ((TEXT_SPACEHEIGHT + 4) * 4), 'c', 1);
                    // Item k sits (numMenuItems - k + 1)*15 px above the base line, the layout
                    // drawMenu's selection box assumes; itemNo 1 to 4 matches menuSelect + 1.
                    drawGraphicString(g,"help", halfWidth, halfGameHeight + (STD_MENU_HEIGHT / 2) - (((TEXT_SPACEHEIGHT + 4) * 3)), 'c', 2);
                    drawGraphicString(g, "options", halfWidth, halfGameHeight + (STD_MENU_HEIGHT / 2) - ((TEXT_SPACEHEIGHT + 4) * 2), 'c', 3);
                    drawGraphicString(g, "exit game", halfWidth, halfGameHeight + (STD_MENU_HEIGHT / 2) - (TEXT_SPACEHEIGHT + 4), 'c', 4);
                    break;
                }
            // One-off step into the in-game options; the following case draws them.
            case screen_startingameoption:
                System.gc();
                screenType = screen_ingameoption;
            // Three items: help, the sound toggle and main menu, with the cross for the left soft
            // key, which resumes play.
            case screen_ingameoption:{
                    g.drawImage(intro, 0, 0, TOPLEFT);
                    drawMenu(g, STD_MENU_WIDTH, STD_MENU_HEIGHT, BUTTON_CROSS | BUTTON_TICK, true);
                    //game name
                    drawGraphicString(g, "vampire :", halfWidth, halfGameHeight - (STD_MENU_HEIGHT / 2) + TEXT_SPACEHEIGHT, 'c',/**/0);
                    drawGraphicString(g, "bloodline", halfWidth, halfGameHeight - (STD_MENU_HEIGHT / 2) + (TEXT_SPACEHEIGHT << 1), 'c',/**/0);
                    //
                    drawGraphicString(g, "help", halfWidth, halfGameHeight + (STD_MENU_HEIGHT / 2) - ((TEXT_SPACEHEIGHT + 4) * 3), 'c', 1);
                    //
                    if (game_sound) {
                        drawGraphicString(g, "sound : on", halfWidth, halfGameHeight + (STD_MENU_HEIGHT / 2) - ((TEXT_SPACEHEIGHT + 4) * 2), 'c', 2);
                    } else {
                        drawGraphicString(g, "sound : off", halfWidth, halfGameHeight + (STD_MENU_HEIGHT / 2) - ((TEXT_SPACEHEIGHT + 4) * 2), 'c', 2);
                    }
                    drawGraphicString(g, "main menu", halfWidth, halfGameHeight + (STD_MENU_HEIGHT / 2) - (TEXT_SPACEHEIGHT + 4), 'c', 3);
                    break;
                }
            // loadgfx and mapload draw the frame, label and empty bar once, then switch to
            // screen_progress so later paints only refresh the bar.
            case screen_loadgfx:
                clearScreen(g, 0, 0, 0);
                drawMenu(g, STD_MENU_WIDTH, 51, 0, false);
                drawGraphicString(g, "loading graphics", halfWidth, halfGameHeight - 14, 'c', 0);
                g.setColor(0, 0, 0);
                g.setClip(halfWidth - 21, halfGameHeight + 11 - 1, 62, 8);
                g.fillRect(halfWidth - 21, halfGameHeight + 11 - 1, 42, 8);
                screenType = screen_progress;
                break;
            case screen_mapload:
                clearScreen(g, 0, 0, 0);
                drawMenu(g, STD_MENU_WIDTH, 51, 0, false);
                drawGraphicString(g, "loading", halfWidth, halfGameHeight - 14, 'c', 0);
                g.setColor(0, 0, 0);
                g.setClip(halfWidth - 21, halfGameHeight + 11 - 1, 62, 8);
                g.fillRect(halfWidth - 21, halfGameHeight + 11 - 1, 42, 8);
                screenType = screen_progress;
                break;
            case screen_progress:
                g.setColor(0, 0, 0);
                g.setClip(halfWidth - 21, halfGameHeight + 11 - 1, 62, 8);
                g.fillRect(halfWidth - 21, halfGameHeight + 11 - 1, 42, 8);
                // totalToLoad/100 is 0 for totals under 100, which would divide by zero, so the
                // clip is only narrowed above 100. Example: 182 units with 91 loaded give 91/1 =
                // 91 percent and a 40*91/100 + 1 = 37 px bar.
                if (totalToLoad > 100) {
                    g.setClip(halfWidth - 20, halfGameHeight + 11, 40 * (((totalLoaded / (totalToLoad / 100)) + 1)>=100?100:(totalLoaded / (totalToLoad / 100))) / 100 + 1, 6);
                }
                //
                g.drawImage(menu, halfWidth - 20, halfGameHeight + 11 - 16, TOPLEFT);
                break;
            // Splash screen; the image is released after it is drawn, and any key moves on to the
            // title.
            case screen_ngame:
                clearScreen(g, 0, 0, 0);
                g.setClip(0, 0, width, height);
                g.drawImage(ngame, width >> 1, height >> 1, Graphics.HCENTER | Graphics.VCENTER);
                ngame = null;
                System.gc();
                break;
            case screen_help_menu:
                // Marks text loading as in progress; ParseString clears the flag.
                gameLoading = true;
                g.drawImage(intro, 0, 0, TOPLEFT);
                drawMenu(g, STD_MENU_WIDTH, STD_MENU_HEIGHT, BUTTON_CROSS | BUTTON_TICK, true);
                //game name
                drawGraphicString(g, "help", halfWidth, halfGameHeight - (STD_MENU_HEIGHT / 2) + TEXT_SPACEHEIGHT, 'c',/**/0);
                drawGraphicString(g, "story", halfWidth, halfGameHeight + (STD_MENU_HEIGHT / 2) - ((TEXT_SPACEHEIGHT + 4) * 3), 'c', 1);
                drawGraphicString(g, "general help", halfWidth, halfGameHeight + (STD_MENU_HEIGHT / 2) - (((TEXT_SPACEHEIGHT + 4) * 2)), 'c', 2);
                drawGraphicString(g, "player controls", halfWidth, halfGameHeight + (STD_MENU_HEIGHT / 2) - (TEXT_SPACEHEIGHT + 4), 'c', 3);
                break;
            // The title images are released after this paint; any key moves on to the start menu.
            case screen_intro:
                clearScreen(g, 0, 0, 0);
                g.drawImage(intro_image, width, 0, Graphics.RIGHT | Graphics.TOP);
                g.drawImage(title, 5, 5, TOPLEFT);
                //
                intro_image = null;
                title = null;
                System.gc();
                break;
            // Wraps the chosen help text, menuSelect 0 being the story, 1 general help and 2 the
            // controls; when is3650 is set the controls come from the next string instead. Falls
            // through to draw the first lines.
            case screen_parse_help:
                if (menuSelect == 2 && is3650) {
                    ParseString(Strings.ruleString[menuSelect + 1]);
                } else {
                    ParseString(Strings.ruleString[menuSelect]);
                }
                //
                menuStart = 1;
                // One less than the entries, since the last entry only closes the final line.
                menuLength = ruleBreaks.length - 1;
                //
                screenType = screen_help;
                //
            case screen_help:
                g.drawImage(intro, 0, 0, TOPLEFT);
                drawMenu(g, STD_MENU_WIDTH, TALL_MENU_HEIGHT, BUTTON_CROSS, false);
                drawGraphicString(g, "help", halfWidth, halfGameHeight - (TALL_MENU_HEIGHT / 2) + 3, 'c',/**/0);
                // Shows menuLines lines from menuStart; line n is cut from ruleBreaks[n-1] to
                // ruleBreaks[n] - 1.
                for (int mnb = 0; mnb < menuLines; mnb++) {
                    if (menuSelect == 2 && is3650) {
                        drawGraphicString(g, Strings.ruleString[menuSelect + 1].substring(ruleBreaks[(menuStart + mnb - 1)], ruleBreaks[(menuStart + mnb)] - 1), halfWidth - (TALL_MENU_HEIGHT / 2) + 12, halfGameHeight - (TALL_MENU_HEIGHT / 2) + 25 + ((TEXT_HEIGHT+2) * mnb), 'l',/**/0);
                    } else {
                        drawGraphicString(g, Strings.ruleString[menuSelect].substring(ruleBreaks[(menuStart + mnb - 1)], ruleBreaks[(menuStart + mnb)] - 1), halfWidth - (TALL_MENU_HEIGHT / 2) + 12, halfGameHeight - (TALL_MENU_HEIGHT / 2) + 25 + ((TEXT_HEIGHT+2) * mnb), 'l',/**/0);
                    }
                }
                //draw arrows
                if (menuStart > 1) {
                    //up
                    g.setClip(halfWidth + (TALL_MENU_HEIGHT / 2) - 8, halfHeight - (STD_MENU_HEIGHT / 2) + 8, 5, 3);
                    g.drawImage(menu, halfWidth + (TALL_MENU_HEIGHT / 2) - 8, halfHeight - (STD_MENU_HEIGHT / 2) + 8 - 22, TOPLEFT);
                }
                // The down arrow appears while lines remain below the visible ten; for example 14
                // lines at menuStart 1 show it because 1 + 10 <= 14.
                if (menuStart + menuLines <= menuLength) {
                    //down
                    g.setClip(halfWidth + (TALL_MENU_HEIGHT / 2) - 8, halfHeight + (STD_MENU_HEIGHT / 2) - 8, 5, 3);
                    g.drawImage(menu, halfWidth + (TALL_MENU_HEIGHT / 2) - 8, halfHeight + (STD_MENU_HEIGHT / 2) - 8 - 24, TOPLEFT);
                }
                break;
            // Credits reuse the help layout with their own text, and the drawing loop below must
            // cut exactly the same string so the offsets match.
            case screen_parse_credits:
                ParseString("Design: Alan Grey, Owen Marsh~~Code: Owen Marsh.~~Art: Alan Grey, Ian Cole.~~Producer: Tom Reed.~~Produced by Nightfall Studios.~Software copyright 2003 Nightfall Games.");
                menuSelect = 0;
                menuStart = 1;
                menuLength = ruleBreaks.length - 1;
                screenType = screen_credits;
            case screen_credits:
                g.drawImage(intro, 0, 0, TOPLEFT);
                drawMenu(g, STD_MENU_WIDTH, TALL_MENU_HEIGHT, BUTTON_TICK, false);
                //intro
                drawGraphicString(g, "credits", halfWidth, halfGameHeight - (TALL_MENU_HEIGHT / 2) + 3, 'c',/**/0);
                for (int mnb = 0; mnb < menuLines; mnb++) {
                    drawGraphicString(g, "Design: Alan Grey, Owen Marsh~~Code: Owen Marsh.~~Art: Alan Grey, Ian Cole.~~Producer: Tom Reed.~~Produced by Nightfall Studios.~Software copyright 2003 Nightfall Games.".substring(ruleBreaks[(menuStart + mnb - 1)], ruleBreaks[(menuStart + mnb)] - 1), halfWidth - (TALL_MENU_HEIGHT / 2) + 12, halfGameHeight - (TALL_MENU_HEIGHT / 2) + 25 + ((TEXT_HEIGHT+2) * mnb), 'l',/**/0);
                }
                break;
            // Clears all sprites once before the continue prompt.
            case screen_start_continue:
                spriteManager.initializeSpriteManager(curScreen);
                screenType = screen_continue;
            case screen_continue:
                // Example: after 25 paints the prompt shows 10 - 2 = 8.
                timeCount++;
                clearScreen(g, 0, 0, 0);
                drawMenu(g, STD_MENU_WIDTH, 35, BUTTON_CROSS | BUTTON_TICK, false);
                drawGraphicString(g, "Continue?", halfWidth, halfGameHeight - 14, 'c',/**/0);
                drawGraphicString(g, (10 - (timeCount / 10)) + "", halfWidth, halfGameHeight + 5, 'c', 0);
                break;
            // Clears the borders once, then falls through to draw play.
            case screen_setplay:
                clearScreen(g, 0, 0, 0);
                screenType = screen_play;
                //
            case screen_play:{
                    //memory stuff
                    currentValue = Runtime.getRuntime().freeMemory();
                    drawGraphicString(g, "[MEM:"+currentValue+"]", halfWidth, 20, 'c',/**/0);
                    //
                    g.translate(drawX, drawY);
                    spriteManager.paint(CELL_SIZE, ofsX, ofsY, curScreen);
                    //
                    g.setClip(0, 0, (gameWidth + CELL_SIZE) - CELL_SIZE, gameHeight);
                    // curScreen is drawn shifted by the sub-tile scroll: with ofsX 4 and ofsY 52
                    // it goes to (-4, -4 - 16), the extra 16 skipping the spare tile row at its
                    // top.
                    g.drawImage(curScreen, 0 - ofsX, 0 - (ofsY&15) - CELL_SIZE, TOPLEFT);
                    //
                    //draw sprites
                    spriteManager.paintSprites(g);
                    //
                    spriteManager.drawPlayer(playerSprite, g);
                    //
                    //prettiness pass
                    //clip and draw
                    g.setClip(0, 0, gameWidth, gameHeight);
                    // Particles advance once per paint rather than per tick, and also shift by the
                    // last tick's moveX and moveY so they stay fixed to the map.
                    for (int c = 0; c < 20; c++) {
                        if (streamCount[c] == 0) {
                            //do nothing
                        } else {
                            g.setColor(streamType[c]);
                            if (streamType[c] == BLOOD_COLOUR || streamType[c] == SPARK_COLOUR) {
                                g.drawLine(streamX[c], streamY[c], streamX[c] + streamCount[c], streamY[c] + 1);
                                // Example: a count of 3 becomes 2, and the particle moves right by
                                // streamBlip[2] = 5 and up by streamBlip[3] = 3, less the scroll.
                                if (streamCount[c] < 0) {
                                    streamCount[c] = streamCount[c] + 1;
                                    streamX[c] = streamX[c] - (streamBlip[(0) - streamCount[c]]+moveX);
                                    streamY[c] = streamY[c] - (streamBlip[(0) - streamCount[c] + 1]-moveY);
                                } else if (streamCount[c] > 0) {
                                    streamCount[c] = streamCount[c] - 1;
                                    streamX[c] = streamX[c] + (streamBlip[(streamCount[c])]- moveX);
                                    streamY[c] = streamY[c] - (streamBlip[(streamCount[c] + 1)]-moveY);
                                }
                            } else if (streamType[c] == SMOKE_COLOUR) {
                                //draw as a line
                                g.drawLine(streamX[c], streamY[c], streamX[c], streamY[c]);
                                // Smoke rises 1 px per frame until its count reaches 0.
                                streamCount[c] = streamCount[c] - 1;
                                streamY[c] = streamY[c] - (1-moveY);
                                streamX[c] = streamX[c] - moveX;
                            } else if (streamType[c] == WATER_COLOUR) {
                                // Water falls 8 px per frame and is freed when it leaves the
                                // buffer or lands on a block tile.
                                if (!(((streamX[c] >> 4) >= BUFFER_WIDTH || (streamX[c] >> 4) < 0) || ((streamY[c] + ofsY) >> 4) >= 16 || (streamY[c] + ofsY) >> 4 < 0)) {
                                    //
                                    if (tileArray[mapBuffer[streamX[c] >> 4][(streamY[c] + ofsY) >> 4]][1] == TYPE_BLOCK) {
                                        streamCount[c] = 0;
                                    } else {
                                        g.drawLine(streamX[c], streamY[c], streamX[c], streamY[c] - 1);
                                        streamY[c] = streamY[c] + (8-moveY);
                                        streamX[c] = streamX[c] - moveX;
                                    }
                                } else {
                                    streamCount[c] = 0;
                                }
                            }
                        }
                    }
                    //
                    //drawing GUI elements
                    //
                    //draw blood clip
                    int hY = 30 - ((playerSprite.health) / 3);
                    //
                    g.setClip(5, 5 + hY, 30, 30 - hY);
                    // The blood gauge is a clip growing up from its bottom: hY = 30 - health/3, so
                    // at 60 health the lower 20 px of the full gauge show.
                    g.drawImage(gui, -31, 5 + 0, TOPLEFT);
                    //
                    //set clip for main gui
                    g.setClip(0, 0, 36, 36);
                    //
                    //draw guis
                    g.drawImage(gui, 0, 0, TOPLEFT);
                    //
                    //check for any biteable enemies nearby
                    boolean zombieNear = false;
                    // Uses nearly the same test as updateGame's bite search, same enemy types and
                    // states, same y and under 32 px apart, so the icon hints that fire would
                    // bite; it is skipped during refire and in bat or vapor form.
                    if (!(playerSprite.refireTime != 0 || batMode || vaporMode)) {
                        Enumeration e = spriteManager.spriteVector.elements();
                        Sprite fists;
                        while (e.hasMoreElements()) {
                            fists = ((Sprite) e.nextElement());
                            if ((fists.type==10 || fists.type==11 || (fists.type>13 && fists.type<19 && (fists.state==state_idle || (fists.refireTime > 16 && (fists.state == state_call_ray || fists.state == state_call_stake))))) && (fists.yPos == playerSprite.yPos) && (Math.abs(fists.xPos - playerSprite.xPos) < 32) && (fists.xPos >= 0)) {
                                zombieNear = true;
                                break;
                            }
                        }
                    }
                    //if an enemy is near, draw the bite icon instead of the stakes
                    if (zombieNear == false) {
                        for (int s = 1; s <= stakes; s++) {
                            // One 3 px icon per stake, 4 px apart leftwards. TOPLEFT +
                            // TEXT_SPACEHEIGHT >> 1 parses as (20 + 11) >> 1 = 15, since + binds
                            // tighter than >>.
                            g.setClip(gameWidth-4 - ((s << 2)), gameHeight - (TOPLEFT + TEXT_SPACEHEIGHT >> 1), 3, 11);
                            g.drawImage(gui, (gameWidth-4) - 67 - ((s << 2)), gameHeight - (TOPLEFT + TEXT_SPACEHEIGHT >> 1), TOPLEFT);
                        }
                    } else {
                        // The bite icon replaces the stake icons while a target is near.
                        g.setClip(gameWidth-20, gameHeight-20, CELL_SIZE, CELL_SIZE);
                        g.drawImage(gui, (gameWidth-20) - 67, gameHeight-20 -11, TOPLEFT);
                    }
                    //
                    g.translate(0 - g.getTranslateX(), 0 - g.getTranslateY());
                    //black out the borders
                    g.setColor(0, 0, 0);
                    // Blacks out the margins left and right of the play area and the rows below
                    // the last whole tile.
                    g.setClip(0, 0, width, height);
                    g.fillRect(0, 0, drawX, height);
                    g.fillRect(width - drawX, 0, drawX, height);
                    //
                    g.fillRect(0, height-(height&15), width, (height&15));
                    //
                    break;
                }
            // Cut scene page: clears the screen, draws a portrait chosen by level, sublevel and
            // page, then up to three lines of the page text, and a frame whose buttons depend on
            // whether pages remain and whether this is the ending.
            case screen_cut:
                clearScreen(g, 0, 0, 0);
                g.setClip(0, 0, width, height);
                //
                if ((showCut == 0 && sublevel == 1)) {
                    if (level > 1) {
                        g.drawImage(jvhface, halfWidth, halfHeight - (TALL_MENU_HEIGHT / 2) + 5, Graphics.HCENTER | Graphics.TOP);
                    }
                } else if (level > 5 && showCut > 1) {
                    // Past the last stage the game counts as completed; the coffin picture, and on
                    // page 2 the eyes over it, are loaded on each of these paints.
                    gameCompleted = true;
                    title = spriteManager.loadImage("coffin.png");
                    g.drawImage(title, halfWidth, halfHeight - (TALL_MENU_HEIGHT / 2) + 5, Graphics.HCENTER | Graphics.TOP);
                    if (showCut == 2) {
                        title = spriteManager.loadImage("eyes.png");
                        g.drawImage(title, halfWidth - 16, halfHeight - (TALL_MENU_HEIGHT / 2) + 24, TOPLEFT);
                    }
                } else if ((level == 1 && sublevel == 1 && showCut == 1) || (level > 1 && sublevel == 1 && showCut != 1) || (sublevel != 1 && showCut != 0) || (level > 5)) {
                    // On third sublevels odd pages show one portrait and even pages the other.
                    if (sublevel == 3) {
                        if ((showCut & 1) == 1) {
                            g.drawImage(jvhface, halfWidth, halfHeight - (TALL_MENU_HEIGHT / 2) + 5, Graphics.HCENTER | Graphics.TOP);
                        } else {
                            g.drawImage(eveface, halfWidth, halfHeight - (TALL_MENU_HEIGHT / 2) + 5, Graphics.HCENTER | Graphics.TOP);
                        }
                    } else {
                        g.drawImage(eveface, halfWidth, halfHeight - (TALL_MENU_HEIGHT / 2) + 5, Graphics.HCENTER | Graphics.TOP);
                    }
                }
                g.setClip(0, 0, width, height);
                // Up to three lines per paint, at height - 71, height - 60 and height - 49; the
                // loop stops early once showIntroText reports the page done.
                for (int showCutKK = cutScreenLines; showCutKK > 1; showCutKK--) {
                    // Example: level 2, sublevel 3 reads page group (2-1)*3 + 3 - 1 = 5.
                    if ((showIntroText(g, height - ((TEXT_SPACEHEIGHT * (showCutKK + 1)) + 16), Strings.cutString[(level-1) * 3+sublevel - 1][showCut], WIDE_MENU_WIDTH - 11, true))) {
                        break;
                    }
                }
                // showCut past the last page means the scene is over, and only a tick is offered.
                // The ending gets no cross, so it can't be skipped.
                if (showCut >= Strings.cutString[(level-1)*3+sublevel - 1].length) {
                    drawMenu(g, WIDE_MENU_WIDTH, TALL_MENU_HEIGHT, BUTTON_TICK, false);
                } else if (level > 5) {
                    drawMenu(g, WIDE_MENU_WIDTH, TALL_MENU_HEIGHT, BUTTON_MORE, false);
                } else {
                    drawMenu(g, WIDE_MENU_WIDTH, TALL_MENU_HEIGHT, BUTTON_CROSS | BUTTON_MORE, false);
                }
                break;
            case screen_mission:
                break;
            case screen_load:
                break;
            // Two items: the sound toggle and reset game.
            case screen_option:
                clearScreen(g, 0, 0, 0);
                drawMenu(g, STD_MENU_WIDTH, STD_MENU_HEIGHT, BUTTON_CROSS | BUTTON_TICK, true);
                //
                drawGraphicString(g, "options", halfWidth, halfGameHeight - (STD_MENU_HEIGHT / 2) + TEXT_SPACEHEIGHT, 'c',/**/0);
                if (game_sound) {
                    drawGraphicString(g, "sound : on", halfWidth, halfGameHeight + (STD_MENU_HEIGHT / 2) - ((TEXT_SPACEHEIGHT + 4) * 2), 'c', 1);
                } else {
                    drawGraphicString(g, "sound : off", halfWidth, halfGameHeight + (STD_MENU_HEIGHT / 2) - ((TEXT_SPACEHEIGHT + 4) * 2), 'c', 1);
                }
                drawGraphicString(g, "reset game", halfWidth, halfGameHeight + (STD_MENU_HEIGHT / 2) - (TEXT_SPACEHEIGHT + 4), 'c', 2);
                break;
            // Confirmation only; keyPressed does the reset.
            case screen_reset:
                g.drawImage(intro, 0, 0, TOPLEFT);
                drawMenu(g, STD_MENU_WIDTH, STD_MENU_HEIGHT, BUTTON_CROSS | BUTTON_TICK, false);
                //
                drawGraphicString(g, "reset game?", halfWidth, halfGameHeight - 5, 'c',/**/0);
                break;
            // Waiting and unused screens draw nothing.
            case screen_wait:
            default:
                break;
            case screen_end:
                break;
        }
    }
//keystuff
    protected void keyPressed(int keyCode) {
        // The host's soft keys arrive as -6 and -7.
        keyCode = keyCode == -6 ? LEFT_SOFTKEY : keyCode == -7 ? RIGHT_SOFTKEY : keyCode;
        // Each screen interprets keys on its own; some branches call repaint, others only change
        // state.
        switch (screenType) {
            case screen_credits:
                // Up and down scroll the credits within the wrapped lines; number keys 2 and 8
                // also work unless is3650 is set.
                if ((getGameAction(keyCode) == UP || (!is3650 && keyCode == Canvas.KEY_NUM2)) && menuStart > 1) {
                    menuStart--;
                } else if ((getGameAction(keyCode) == DOWN || (!is3650 && keyCode == Canvas.KEY_NUM8)) && menuStart + menuLines <= menuLength) {
                    menuStart++;
                } else if (keyCode == RIGHT_SOFTKEY) {
                    // Confirming the credits quits, since the main menu's exit item leads here.
                    exitGame();
                }
                repaint();
                break;
            // The left soft key returns to the help menu; the scroll checks below still run for
            // it.
            case screen_help:
                if (keyCode == LEFT_SOFTKEY) {
                    scrolltimertask.splashType = 3;
                    scrolltimertask.timeCount = 0;
                    menuSelect = 0;
                    numMenuItems = 3;
                    screenType = screen_help_menu;
                } else if (currentTextPos >= Strings.ruleString[menuSelect].length()) {
                    currentTextPos = 0;
                    break;
                }
                if ((getGameAction(keyCode) == UP || (!is3650 && keyCode == Canvas.KEY_NUM2)) && menuStart > 1) {
                    menuStart--;
                } else if ((getGameAction(keyCode) == DOWN || (!is3650 && keyCode == Canvas.KEY_NUM8)) && menuStart + menuLines <= menuLength) {
                    menuStart++;
                }
                repaint();
                break;

            // Any key leaves the title for the start menu.
            case screen_intro:
                scrolltimertask.timeCount = 0;
                scrolltimertask.splashType = 3;
                screenType = screen_startmenu;
                repaint();
                break;
            // Any key leaves the splash for the title.
            case screen_ngame:
                scrolltimertask.timeCount = 0;
                scrolltimertask.splashType = 2;
                screenType = screen_intro;
                repaint();
                break;
            case screen_menu:
                if (getGameAction(keyCode) == UP || (!is3650 && keyCode == Canvas.KEY_NUM2)) {
                    // Selection wraps: up from the first item goes to the last (3 with four
                    // items), down from the last back to 0. Resetting selectLength and movedCount
                    // restarts the box animation.
                    if (menuSelect == 0) {
                        menuSelect = (numMenuItems - 1);
                    } else {
                        menuSelect = menuSelect - 1;
                    }
                    selectLength = 20;
                    movedCount = 15;
                } else if (getGameAction(keyCode) == DOWN || (!is3650 && keyCode == Canvas.KEY_NUM8)) {
                    if (menuSelect == (numMenuItems - 1)) {
                        menuSelect = 0;
                    } else {
                        menuSelect = menuSelect + 1;
                    }
                    selectLength = 20;
                    movedCount = 15;
                } else if (getGameAction(keyCode) == FIRE || (!is3650 && keyCode == Canvas.KEY_NUM5) || (keyCode == RIGHT_SOFTKEY)) {
                    // Fire, key 5 or the right soft key activates the highlighted item.
                    switch (menuSelect) {
                        //play
                        case 0:
                            // Play opens the cut scene for the saved stage from its first page;
                            // the stage itself loads when the scene is confirmed or skipped.
                            showCut = 0;
                            startTextPos = 0;
                            currentTextPos = 0;
                            scrolltimertask.timeCount = 0;
                            scrolltimertask.splashType = 7;
                            screenType = screen_cut;
                            //
                            repaint();
                            break;
                        //help
                        case 1:
                            menuSelect = 0;
                            numMenuItems = 3;
                            scrolltimertask.splashType = 3;
                            scrolltimertask.timeCount = 0;
                            screenType = screen_help_menu;
                            repaint();
                            break;
                        //options
                        case 2:
                            menuSelect = 0;
                            numMenuItems = 2;
                            screenType = screen_option;
                            break;
                        //exit, via the credits
                        case 3:
                            // Exit goes through the credits screen, whose confirm quits.
                            scrolltimertask.splashType = 7;
                            scrolltimertask.timeCount = 0;
                            screenType = screen_parse_credits;
                            repaint();
                            break;
                    }
                }
                break;
            // In-game options: help, sound and main menu, with the left soft key resuming play.
            case screen_ingameoption:
                if (getGameAction(keyCode) == UP || (!is3650 && keyCode == Canvas.KEY_NUM2)) {
                    if (menuSelect == 0) {
                        menuSelect = (numMenuItems - 1);
                    } else {
                        menuSelect = menuSelect - 1;
                    }
                    selectLength = 20;
                    movedCount = 15;
                } else if (getGameAction(keyCode) == DOWN || (!is3650 && keyCode == Canvas.KEY_NUM8)) {
                    if (menuSelect == (numMenuItems - 1)) {
                        menuSelect = 0;
                    } else {
                        menuSelect = menuSelect + 1;
                    }
                    selectLength = 20;
                    movedCount = 15;
                } else if (getGameAction(keyCode) == FIRE || (!is3650 && keyCode == Canvas.KEY_NUM5) || (keyCode == RIGHT_SOFTKEY)) {
                    switch (menuSelect) {
                        case 0:
                            menuSelect = 0;
                            numMenuItems = 3;
                            scrolltimertask.splashType = 3;
                            scrolltimertask.timeCount = 0;
                            screenType = screen_help_menu;
                            repaint();
                            break;
                        //sound controls
                        case 1:
                            // Only the field changes; it reaches the record store when the start
                            // menu is next entered.
                            game_sound = !game_sound;
                            break;
                        // Back to the main menu; the current stage stays as the saved progress.
                        case 2:
                            menuSelect = 0;
                            numMenuItems = 4;
                            scrolltimertask.splashType = 3;
                            scrolltimertask.timeCount = 0;
                            screenType = screen_startmenu;
                            break;
                    }
                } else if (keyCode == LEFT_SOFTKEY) {
                    // Resumes play without reloading; setplay clears the screen first.
                    scrolltimertask.timeCount = 0;
                    scrolltimertask.splashType = 5;
                    screenType = screen_setplay;
                }
                break;
            case screen_option:
                // Unlike the other menus, the number keys work here whatever is3650 says, and
                // getKeyCode(UP) and getKeyCode(DOWN) are checked too.
                if (getGameAction(keyCode) == UP || keyCode == Canvas.KEY_NUM2 || (keyCode == getKeyCode(UP))) {
                    if (menuSelect == 0) {
                        menuSelect = (numMenuItems - 1);
                    } else {
                        menuSelect = menuSelect - 1;
                    }
                    selectLength = 20;
                    movedCount = 15;
                } else if (getGameAction(keyCode) == DOWN || keyCode == Canvas.KEY_NUM8 || (keyCode == getKeyCode(DOWN))) {
                    if (menuSelect == (numMenuItems - 1)) {
                        menuSelect = 0;
                    } else {
                        menuSelect = menuSelect + 1;
                    }
                    selectLength = 20;
                    movedCount = 15;
                } else if (getGameAction(keyCode) == FIRE || keyCode == Canvas.KEY_NUM5 || (keyCode == RIGHT_SOFTKEY)) {
                    switch (menuSelect) {
                        case 0:
                            game_sound = !game_sound;
                            break;
                        case 1:
                            // Reset asks for confirmation first.
                            screenType = screen_reset;
                            break;
                    }
                } else if (keyCode == LEFT_SOFTKEY) {
                    screenType = screen_startmenu;
                }
                break;
            case screen_reset:
                // Confirming resets progress to stage 1-1 in memory; writeRecords saves it when
                // the start menu is next entered.
                if (keyCode == RIGHT_SOFTKEY) {
                    level = 1;
                    sublevel = 1;
                    menuSelect = 0;
                    numMenuItems = 2;
                    screenType = screen_option;
                } else if (keyCode == LEFT_SOFTKEY) {
                    menuSelect = 0;
                    numMenuItems = 2;
                    screenType = screen_option;
                }
                break;
            case screen_help_menu:
                if (getGameAction(keyCode) == UP || (!is3650 && keyCode == Canvas.KEY_NUM2)) {
                    if (menuSelect == 0) {
                        menuSelect = (numMenuItems - 1);
                    } else {
                        menuSelect = menuSelect - 1;
                    }
                    selectLength = 20;
                    movedCount = 15;
                } else if (getGameAction(keyCode) == DOWN || (!is3650 && keyCode == Canvas.KEY_NUM8)) {
                    if (menuSelect == (numMenuItems - 1)) {
                        menuSelect = 0;
                    } else {
                        menuSelect = menuSelect + 1;
                    }
                    selectLength = 20;
                    movedCount = 15;
                } else if (getGameAction(keyCode) == FIRE || (!is3650 && keyCode == Canvas.KEY_NUM5) || (keyCode == RIGHT_SOFTKEY)) {
                    // menuSelect stays as chosen, since screen_parse_help uses it to pick the
                    // text.
                    screenType = screen_parse_help;
                } else if (keyCode == LEFT_SOFTKEY) {
                    menuSelect = 0;
                    // Back to whichever menu led here, restoring its item count.
                    if(ingame){
                        numMenuItems = 3;
                        screenType = screen_ingameoption;
                    }else{
                        numMenuItems = 4;
                        screenType = screen_menu;
                    }
                }
                break;
            case screen_continue:
                // Continue reloads the current stage from its start; declining returns to the main
                // menu.
                if (keyCode == RIGHT_SOFTKEY) {
                    ingame = true;
                    gameLoader();
                } else if (keyCode == LEFT_SOFTKEY) {
                    ingame = false;
                    menuSelect = 0;
                    numMenuItems = 4;
                    scrolltimertask.splashType = 3;
                    scrolltimertask.timeCount = 0;
                    screenType = screen_startmenu;
                }
                break;
            case screen_cut:
                if (keyCode == RIGHT_SOFTKEY) {
                    // Right soft key: show the next page while pages remain, else start the stage,
                    // or after the ending reset to stage 1-1 and return to the menu.
                    if (showCut < Strings.cutString[(level-1)*3+sublevel - 1].length) {
                        repaint();
                    } else if (level < 6) {
                        ingame = true;
                        gameLoader();
                    } else {
                        level = 1;
                        sublevel = 1;
                        ingame = false;
                        menuSelect = 0;
                        numMenuItems = 4;
                        scrolltimertask.splashType = 3;
                        scrolltimertask.timeCount = 0;
                        screenType = screen_startmenu;
                    }
                } else if (keyCode == LEFT_SOFTKEY) {
                    // Left soft key skips the scene straight into the stage, except for the
                    // ending.
                    if (level < 6) {
                        ingame = true;
                        gameLoader();
                    }
                }
                break;
            // Any exception in this branch, such as a tile lookup outside mapBuffer, is swallowed
            // and the key ignored.
            case screen_play:
                try {
                    //invalid states for moving
                    if (playerSprite.state == state_death || playerSprite.state == state_bite || playerSprite.state == state_fjump) {
                        // No new action during death, a bite or a fast jump.
                        break;
                    } else {
                        timeCount = 0;
                        // Right soft key opens the in-game options.
                        if (keyCode == RIGHT_SOFTKEY) {
                            menuSelect = 0;
                            numMenuItems = 3;
                            scrolltimertask.timeCount = 0;
                            scrolltimertask.splashType = 3;
                            screenType = screen_startingameoption;
                            repaint();
                        } else if (keyCode == LEFT_SOFTKEY) {
                            //nothing to do
                        } else if (getGameAction(keyCode) == Canvas.UP || (!is3650 && keyCode == Canvas.KEY_NUM2)) {
                            //jump when standing on something
                            if (!inAir && !batMode && (tileArray[mapBuffer[playerSprite.xPos >> 4][((playerSprite.yPos + ofsY) >> 4) + 2]][1] != 0 || tileArray[mapBuffer[(playerSprite.xPos >> 4) + 1][((playerSprite.yPos + ofsY) >> 4) + 2]][1] != 0)) {
                                // A jump can only start on the ground: the tile under the feet,
                                // row (y + ofsY)/16 + 2, in either of the two columns the player
                                // covers must be non-empty. Example: y 80 and ofsY 48 test row 8 +
                                // 2 = 10.
                                jumpCount = 0;
                                playerSprite.frame = 0;
                                jumping = true;
                                jumpLocked = false;
                            }
                            //if on a ladder
                            if (((getTileVal(1, (-8), 0, 0, 1) == TYPE_LADDER) && ((((playerSprite.xPos + ofsX) & 15) == 12) || ((playerSprite.xPos + ofsX) & 15) == 4 || ((playerSprite.xPos + ofsX) & 15) == 0)) || batMode) {
                                // Climbing starts only with a ladder at the lower body row and the
                                // player's map x modulo 16 at 0, 4 or 12; adjustFrame then snaps
                                // onto the ladder. Bat form flies up anywhere.
                                playerSprite.frame = 0;
                                playerSprite.state = state_up;
                                adjustFrame = true;
                            }
                        } else if ((getGameAction(keyCode) == Canvas.DOWN || (!is3650 && keyCode == Canvas.KEY_NUM8)) && playerSprite.state != state_down) {
                            //if on a ladder
                            if (((getTileVal(1, (-8), 0, 0, 2) == TYPE_LADDER) && (((playerSprite.xPos + ofsX) & 15) == 12 || ((playerSprite.xPos + ofsX) & 15) == 4 || ((playerSprite.xPos + ofsX) & 15) == 0)) || batMode) {
                                // Same for climbing down, probing the tile below the feet.
                                playerSprite.frame = 0;
                                playerSprite.state = state_down;
                                adjustFrame = true;
                            }
                        } else if (getGameAction(keyCode) == LEFT || (!is3650 && keyCode == Canvas.KEY_NUM4)) {
                            // Walking states persist until keyReleased sets idle; updateGame moves
                            // the sprite every tick while they hold.
                            playerSprite.frame = 0;
                            playerSprite.state = state_left;
                        } else if (getGameAction(keyCode) == RIGHT || (!is3650 && keyCode == Canvas.KEY_NUM6)) {
                            playerSprite.frame = 0;
                            playerSprite.state = state_right;
                        } else if ((getGameAction(keyCode) == FIRE || (!is3650 && keyCode == Canvas.KEY_NUM5)) && playerSprite.refireTime == 0 && !vaporMode) {
                            // Fire needs the previous bite or throw to have cooled down
                            // (refireTime 0) and is blocked in vapor form.
                            playerSprite.frame = 0;
                            playerSprite.state = state_fire;
                        } else if ((!is3650 && keyCode == Canvas.KEY_NUM3) || (is3650 && keyCode == Canvas.KEY_NUM0)) {
                            //fast jump
                            if (!batMode && (tileArray[mapBuffer[playerSprite.xPos >> 4][((playerSprite.yPos + ofsY) >> 4) + 2]][1] != 0)) {
                                // A fast jump starts only when standing on something and not
                                // flying.
                                jumpLocked = false;
                                playerSprite.state = state_fjump;
                                playerSprite.frame = 0;
                                jumpCount = 0;
                            }
                        } else if (!((!is3650 && keyCode == Canvas.KEY_NUM0) || (is3650 && keyCode == Canvas.KEY_NUM5) || keyCode == RIGHT_SOFTKEY) || (!levelCheat && !gameCompleted)) {
                            //
                            if (((!is3650 && keyCode == Canvas.KEY_STAR) || (is3650 && keyCode == Canvas.KEY_NUM6)) && levelCheat) {
                                //
                                for (int n = 0; n < 16; n++) {
                                    // This branch takes all other keys, except the level skip key
                                    // (0, or 5 when is3650) once levelCheat or gameCompleted is
                                    // set, which goes to the skip branch below. The star cheat
                                    // reads 16 more columns, moves the view near the top and kills
                                    // every sprite.
                                    loadCol();
                                }
                                ofsY = 16;
                                Enumeration e = spriteManager.spriteVector.elements();
                                Sprite currEnemy;
                                while (e.hasMoreElements()) {
                                    currEnemy = (Sprite) e.nextElement();
                                    currEnemy.ttl = 0;
                                    currEnemy.state = state_death;
                                    currEnemy = null;
                                }
                                //
                            } else if (((!is3650 && keyCode == Canvas.KEY_POUND) || (is3650 && keyCode == Canvas.KEY_NUM7)) && levelCheat) {
                                // The pound cheat turns on bat form without resetting specialTic.
                                batMode=true;
                            }
                        } else {
                            //skip to the next level
                            spriteManager.initializeSpriteManager(curScreen);
                            //
                            if (sublevel < 3) {
                                // Skips to the next stage the same way an end tile does in
                                // updateGame.
                                sublevel = sublevel + 1;
                            } else {
                                sublevel = 1;
                                if (level < 6) {
                                    level = level + 1;
                                }
                            }
                            //
                            try {
                                map_file.close();
                            } catch (Exception ex7) {
                            }
                            showCut = 0;
                            startTextPos = 0;
                            currentTextPos = 0;
                            scrolltimertask.timeCount = 0;
                            scrolltimertask.splashType = 7;
                            screenType = screen_cut;
                            //
                            repaint();
                            break;
                        }
                    }
                } catch (Exception ex) {
                }
                break;
        }
    }
//key released please
    protected void keyReleased(int keyCode) {
        //phones with simple keys can use other keys instead
        if (screenType == screen_play) {
            // Releasing left, right or 3 ends walking or ducking and returns to idle; in bat form
            // any release does so, because the || batMode applies to the whole condition.
            if ((getGameAction(keyCode) == LEFT || keyCode == Canvas.KEY_NUM4 || (keyCode == getKeyCode(LEFT)) ||
                    getGameAction(keyCode) == RIGHT || keyCode == Canvas.KEY_NUM6 || (keyCode == getKeyCode(RIGHT)) || (keyCode == Canvas.KEY_NUM3)
                    )
                    && (playerSprite.state == state_left || playerSprite.state == state_right || playerSprite.state == state_duck) && playerSprite.state != state_bite
                    || batMode) {
                playerSprite.state = state_idle;
                playerSprite.frame = 0;
            } else if ((getGameAction(keyCode) == UP || keyCode == Canvas.KEY_NUM2 || keyCode == getKeyCode(UP) ||
                    getGameAction(keyCode) == DOWN || keyCode == Canvas.KEY_NUM8 || keyCode == getKeyCode(DOWN)) 
                    && playerSprite.state != state_bite) {
                //stop on the ladder
                if ((playerSprite.state == state_up || playerSprite.state == state_down)) {
                    // Releasing up or down mid-climb leaves the player hanging on the ladder.
                    playerSprite.state = state_ladder;
                }
            }
        }
    }
//get flags of the tile near the player, 0 when outside the map
    private final int getTileVal(int col, int subX, int subY, int cellX, int cellY) {
        // Returns column col of tileArray for the tile near the player. The probe point is (xPos +
        // ofsX - subX, yPos + ofsY - subY) in map pixels, divided by 16, plus cellX and cellY
        // tiles; a negative subX moves it right. Example: xPos 16, ofsX 4, subX -8 give column 28
        // >> 4 = 1; yPos 80, ofsY 48, cellY 2 give row 10.
        try {
            int m = 0;
            // Cells outside the 12 by 16 buffer return 0, the empty type, and so does any
            // exception.
            if ((((playerSprite.yPos + ofsY - subY) >> 4) + cellY < 0) || (((playerSprite.xPos + ofsX - subX) >> 4) + cellX < 0) || (((playerSprite.yPos + ofsY - subY) >> 4) + cellY >= 16) || ((playerSprite.xPos + ofsX - subX) >> 4) + cellX >= BUFFER_WIDTH) {
                //do nothing
            } else {
                m = tileArray[mapBuffer[((playerSprite.xPos + ofsX - subX) >> 4) + cellX][((playerSprite.yPos + ofsY - subY) >> 4) + cellY]][col];
            }
            return m;
        } catch (Exception ex2) {
            return 0;
        }
    }
//particle effect
    private final void addParticle(int pX, int pY, int pC, int pType){
        // Starts up to pC particles in slots whose count is 0; when fewer slots are free,
        // the rest are dropped. Blood and sparks scatter within 4 px, with their direction chosen
        // by which side of pX they land on. Other kinds start at the point.
        int c=0;
        // Stops after pC particles or after scanning all 20 slots.
        for(int n=0;c<pC &&n < 20;n++){
            if(streamCount[n]==0){
                if(pType==BLOOD_COLOUR||pType==SPARK_COLOUR){
                    streamX[n] = pX - 4 + spriteManager.getRandom(8);
                    streamY[n] = pY - 4 + spriteManager.getRandom(8);
                    if(streamX[n]>pX){
                        streamCount[n] = 0-spriteManager.getRandom(8);
                    }else{
                        streamCount[n] = spriteManager.getRandom(8);
                    }
                }else{
                    streamX[n] = pX;
                    streamY[n] = pY;
                    streamCount[n] = spriteManager.getRandom(8);
                }
                streamType[n] = pType;
                c++;
            }
        }
    }
//collision utils
    private final void adjustOnSlope(int yoffset, int slopeType){
        // Places the player on a slope tile. h is a pixel offset chosen from the horizontal scroll
        // (ofsX 0 or 16, 4, 8, 12) and the slope type; yoffset 1 means the slope was found at the
        // lower body row, 2 one row further down. At the ends of the scroll range h goes into the
        // player's y, otherwise into ofsY with the change added to moveY; either way the player
        // counts as grounded.
        int h = 0;
        // Old scroll, kept to work out moveY.
        int oy = ofsY;
        //height depends on the horizontal scroll position within the tile
        switch(ofsX){
        
            // Other ofsX values leave h at 0.
            case 0:case 16:
                if(yoffset==1){
                    if(slopeType==TYPE_UP_SLOPE_B){
                        h=-2;
                    }else if(slopeType==TYPE_UP_SLOPE_T){
                        h=-10;
                    }else if(slopeType==TYPE_DOWN_SLOPE_T){
                        h=-14;
                    }else if(slopeType==TYPE_DOWN_SLOPE_B){
                        h=-6;
                    }
                    
                }else if((yoffset==2)){
                    if(slopeType==TYPE_UP_SLOPE_B){
                        h=14;
                    }else if(slopeType==TYPE_UP_SLOPE_T) {
                        h=6;
                    }else if(slopeType==TYPE_DOWN_SLOPE_T){
                        h=2;
                    }else if(slopeType==TYPE_DOWN_SLOPE_B){
                        h=10;
                    }
                }
                break;
                case 4:
                if(yoffset==1){
                    if(slopeType==TYPE_UP_SLOPE_B){
                        h=-4;
                    }else if(slopeType==TYPE_UP_SLOPE_T){
                        h=-12;
                    }else if(slopeType==TYPE_DOWN_SLOPE_T){
                        h=-12;
                    }else if(slopeType==TYPE_DOWN_SLOPE_B){
                        h=-4;
                    }
                }else if((yoffset==2)){
                    if(slopeType==TYPE_UP_SLOPE_B){
                        h=12;
                    }else if(slopeType==TYPE_UP_SLOPE_T) {
                        h=4;
                    }else if(slopeType==TYPE_DOWN_SLOPE_T){
                        h=4;
                    }else if(slopeType==TYPE_DOWN_SLOPE_B){
                        h=12;
                    }
                }

                break;
                case 8:
                if(yoffset==1){
                    if(slopeType==TYPE_UP_SLOPE_B){
                        h=-6;
                    }else if(slopeType==TYPE_UP_SLOPE_T){
                        h=-14;
                    }else if(slopeType==TYPE_DOWN_SLOPE_T){
                        h=-10;
                    }else if(slopeType==TYPE_DOWN_SLOPE_B){
                        h=-2;
                    }
                }else if((yoffset==2)){
                    if(slopeType==TYPE_UP_SLOPE_B){
                        h=10;
                    }else if(slopeType==TYPE_UP_SLOPE_T) {
                        h=2;
                    }else if(slopeType==TYPE_DOWN_SLOPE_T){
                        h=6;
                    }else if(slopeType==TYPE_DOWN_SLOPE_B){
                        h=14;
                    }
                }

                break;
                case 12:
                if(yoffset==1){
                    if(slopeType==TYPE_UP_SLOPE_B){
                        h=-8;
                    }else if(slopeType==TYPE_UP_SLOPE_T){
                        h=-16;
                    }else if(slopeType==TYPE_DOWN_SLOPE_T){
                        h=-8;
                    }else if(slopeType==TYPE_DOWN_SLOPE_B){
                        h=0;
                    }
                }else if((yoffset==2)){
                    if(slopeType==TYPE_UP_SLOPE_B){
                        h=8;
                    }else if(slopeType==TYPE_UP_SLOPE_T) {
                        h=0;
                    }else if(slopeType==TYPE_DOWN_SLOPE_T){
                        h=8;
                    }else if(slopeType==TYPE_DOWN_SLOPE_B){
                        h=16;
                    }
                }
                break;
        }
        //move the player when the screen can't scroll any further, otherwise scroll
        if(ofsY==0&&playerSprite.yPos>midPosition){
            // At either end of the vertical scroll range the player sprite moves instead of the
            // view. The lowest scroll is the map height less gameHeight, for example 256 - 208 =
            // 48.
            if(yoffset == 2)
                playerSprite.yPos = (playerSprite.yPos - ((playerSprite.yPos&(CELL_SIZE-1)))) + (h);
            else
                playerSprite.yPos = (playerSprite.yPos + ((playerSprite.yPos&(CELL_SIZE-1)))) + (h);
        }else if(ofsY==256-gameHeight&&playerSprite.yPos<midPosition){
            if(yoffset == 2)
                playerSprite.yPos = (playerSprite.yPos - ((playerSprite.yPos&(CELL_SIZE-1)))) + (h);
            else
                playerSprite.yPos = (playerSprite.yPos + ((playerSprite.yPos&(CELL_SIZE-1)))) + (h);
        }else{
            // Example: ofsX 4 and a bottom up-slope one row down give h 12; with ofsY 40 the view
            // goes to 32 + 12 = 44 and moveY gets 40 - 44 = -4, a 4 px scroll down.
            ofsY = (ofsY - ((ofsY&(CELL_SIZE-1)))) + (h);
            moveY += oy-ofsY;
        }
        inAir=false;
    }
//main movement updater
    protected final void updateGame() {
        // One tick of play. It zeroes the scroll deltas, then either ends the stage (an end tile
        // at any of the player's three rows, or bossDead) or runs the player: death, power-up
        // timers, action timers, climbing, walking, jumps, column loading, tile damage, falling
        // and slopes. It then updates every sprite and shifts them all by this tick's scroll.
        // Steps add to moveX and moveY, so both must start at 0.
        moveX = 0;
        moveY = 0;
        //check for level complete
        if (this.getTileVal(1, 0, 0, 0, 0) == TYPE_END || this.getTileVal(1, 0, 0, 0, 1) == TYPE_END || this.getTileVal(1, 0, 0, 0, 2) == TYPE_END || bossDead) {
            //
            spriteManager.initializeSpriteManager(curScreen);
            //
            if (sublevel < 3) {
                //this level complete, new one starts
                sublevel = sublevel + 1;
            } else {
                //level complete, mission starts
                sublevel = 1;
                // Level stops at 6, the value that selects the ending scene.
                if (level < 6) {
                    level = level + 1;
                }
            }
            //
            try {
                // The stream is no longer needed; loadMap reopens one when the next stage starts.
                map_file.close();
            } catch (Exception ex5) {
            }
            //show the cut scene
            showCut = 0;
            startTextPos = 0;
            currentTextPos = 0;
            scrolltimertask.timeCount = 0;
            scrolltimertask.splashType = 7;
            screenType = screen_cut;
            //
            repaint();
        } else {
            //start death animation
            if (playerSprite.health<=0&&playerSprite.state != state_death) {
                // jumpCount restarts so the death fall follows deathArc from its start.
                jumpCount = 0;
                playerSprite.state = state_death;
                playSound(S_DIE);
            }
            //do smoke
            if(vaporMode){
                // Vapor form trails three smoke particles each tick.
                for(int a=0;a<3;a++){
                    addParticle(playerSprite.xPos + 4 + spriteManager.getRandom(8), playerSprite.yPos + CELL_SIZE - spriteManager.getRandom(CELL_SIZE), 1, SMOKE_COLOUR);
                }
            }
            // refireTime is the player's action timer. At 1 the action ends: a bite deals its
            // damage and refireTime restarts at 12 as a cooldown, while a throw simply returns to
            // idle. While the timer runs, a bite drips blood each tick.
            if (playerSprite.refireTime > 0) {
                //
                if (playerSprite.refireTime == 1) {
                    //finish the bite on the bitten sprites
                    if (playerSprite.state == state_bite) {
                        Enumeration e = spriteManager.spriteVector.elements();
                        while (e.hasMoreElements()) {
                            Sprite bitten = (Sprite) e.nextElement();
                            if (bitten.state == state_bitten) {
                                //
                                bitten.health -= 20;
                                //
                                if (bitten.type>=14&&bitten.type<=18) {
                                    // Bitten bosses turn round and pause for 20 ticks.
                                    bitten.lastDir = !bitten.lastDir;
                                    bitten.refireTime = 20;
                                }
                                //
                                if (bitten.health <= 0) {
                                    // Killed sprites fall along deathArc through ttl.
                                    bitten.refireTime = 0;
                                    bitten.ttl = 0;
                                    bitten.state = state_death;
                                } else {
                                    if (bitten.type>=14&&bitten.type<=18) {
                                        if (bitten.lastDir) {
                                            bitten.state = state_left;
                                        } else {
                                            bitten.state = state_right;
                                        }
                                    } else {
                                        bitten.state = state_idle;
                                    }
                                }
                            }
                        }
                    }
                    if (playerSprite.state == state_fire || playerSprite.state == state_bite) {
                        if (playerSprite.state == state_bite) {
                            playerSprite.refireTime = 12;
                        }
                        playerSprite.state = state_idle;
                    }
                } else {
                    //add particles
                    if (playerSprite.state == state_bite) {
                        addParticle(playerSprite.xPos+8, playerSprite.yPos+8, 1, BLOOD_COLOUR);
                    }
                }
                // Counts down once per tick, so a throw lasts 15 ticks.
                playerSprite.refireTime = playerSprite.refireTime - 1;
            }
            //check position
            if (playerSprite.yPos >= gameHeight) {
                //fell off the bottom, stop playing
                try {
                    // Falling below the play area ends the life; the continue screen offers a
                    // restart.
                    map_file.close();
                } catch (Exception ex4) {
                }
                //go to showDialog
                scrolltimertask.timeCount = 0;
                scrolltimertask.splashType = 6;
                screenType = screen_start_continue;
            } else {
                if (playerSprite.state == state_death) {
                    if (jumpCount < (deathArc.length - 1)) {
                        jumpCount = jumpCount + 1;
                    }
                    // Example: jumpCount goes 1, 2, ... 6 and stays there, so the fall is -4, 0,
                    // 4, 8, 8, then 16 px per tick until y reaches gameHeight.
                    playerSprite.yPos = playerSprite.yPos + deathArc[jumpCount];
                } else {
                    if (batMode) {
                        //do animation here as it changes so often
                        if (playerSprite.frame == 2) {
                            playerSprite.frame = 0;
                        } else {
                            playerSprite.frame = playerSprite.frame + 1;
                        }

                        // Bat frames cycle 0, 1, 2 every tick here, whatever the player's state.
                        if (specialTic == 50) {
                            batMode = false;
                        } else {
                            specialTic = specialTic + 1;
                        }
                    } else if (vaporMode) {
                        // Vapor form flickers between frames 0 and 1 every tick.
                        playerSprite.frame = playerSprite.frame ^ 1;
                        if (specialTic == 60) {
                            vaporMode = false;
                        } else {
                            specialTic = specialTic + 1;
                        }
                    } else if (slowMode) {
                        if (specialTic == 60) {
                            slowMode = false;
                        } else {
                            specialTic = specialTic + 1;
                        }
                    }
                    //                    
                    if (playerSprite.state == state_up) {
                        //is player on a ladder?
                        if ((getTileVal(1, (-4), 0, 0, 0) == TYPE_EMPTY && batMode) || getTileVal(1, (-8), 4, 0, 1) == TYPE_LADDER && !batMode) {
                            // Snaps x once at the start of a climb so the player lines up with the
                            // ladder.
                            if (adjustFrame && !batMode) {
                                // Example: at map x mod 16 = 12 the view scrolls 4 px right; at 4
                                // the sprite moves 4 px left; at 0 nothing moves.
                                if (((playerSprite.xPos + ofsX) & 15) == 12) {
                                    moveX = 4;
                                    ofsX += 4;
                                } else if (((playerSprite.xPos + ofsX) & 15) == 4) {
                                    playerSprite.xPos -= 4;
                                }
                                //
                                adjustFrame = false;
                            }


                            jumping = false;
                            // Climbs 4 px a tick: the sprite rises to playerLatch, then the view
                            // scrolls up until ofsY is 0, then the sprite rises again.
                            if (playerSprite.yPos > playerLatch) {
                                playerSprite.yPos -= 4;
                            } else {
                                if (ofsY > 0) {
                                    ofsY -= 4;
                                    moveY += 4;
                                } else {
                                    playerSprite.yPos -= 4;
                                }
                            }
                        } else {
                            playerSprite.state = state_idle;
                        }
                        if(!(batMode||vaporMode))playerSprite.frame = playerSprite.frame ^ 1;
                    } else if (playerSprite.state == state_down) {
                        // Descending mirrors climbing: the sprite drops to playerLatch, then the
                        // view scrolls down until ofsY reaches 256 - gameHeight.
                        if ((getTileVal(1, (4), 0, 0, 2) == TYPE_EMPTY && batMode) || (getTileVal(1, (-8), 0, 0, 2) == TYPE_LADDER) && (playerSprite.xPos >= 4 || ofsX == 0) && !batMode) {
                            if (adjustFrame && !batMode) {
                                if (((playerSprite.xPos + ofsX) & 15) == 12) {
                                    moveX = 4;
                                    ofsX += 4;
                                } else if (((playerSprite.xPos + ofsX) & 15) == 4) {
                                    playerSprite.xPos -= 4;
                                }
                                //
                                adjustFrame = false;
                            }

                            //change xPos to latch
                            jumping = false;
                            if (playerSprite.yPos < playerLatch) {
                                playerSprite.yPos += 4;
                            } else {
                                if (ofsY < 256 - gameHeight) {
                                    ofsY += 4;
                                    moveY -= 4;
                                } else {
                                    playerSprite.yPos += 4;
                                }
                            }
                        } else {
                            playerSprite.state = state_idle;
                        }
                        if(!(batMode||vaporMode))playerSprite.frame = playerSprite.frame ^ 1;
                    } else if (playerSprite.state == state_right) {
                        //check for collisions
                        if ((getTileVal(1, 0, 0, 1, 0) != TYPE_BLOCK && getTileVal(1, 0, 0, 1, 1) != TYPE_BLOCK && !inAir ||//no wall ahead while on the ground
                                getTileVal(1, 0, 0, 1, 0) != TYPE_BLOCK && getTileVal(1, 0, 0, 1, 1) != TYPE_BLOCK && getTileVal(1, 0, 0, 1, 2) != TYPE_BLOCK && inAir ||//no wall ahead at any height while in the air
                                getTileVal(1, 0, 0, 1, 0) != TYPE_BLOCK && getTileVal(1, 0, 0, 1, 1) != TYPE_BLOCK && getTileVal(1, 0, 0, 1, 2) != TYPE_BLOCK && getTileVal(1, 0, 0, 0, 2) != TYPE_EMPTY//no wall ahead and standing on something
                                ) && playerSprite.xPos < gameWidth-CELL_SIZE) {
                            // Walking right scrolls the view 4 px when the player is at least a
                            // tile in, the screen isn't locked and the map hasn't run out;
                            // otherwise the sprite moves, up to x 160.
                            if (playerSprite.xPos >= CELL_SIZE && !lockScreen&&!runOffEnd) {
                                ofsX += 4;
                                moveX += 4;
                            } else {
                                playerSprite.xPos += 4;
                            }
                        }
                        // The facing flag is set even when a wall blocks the move, so a stake can
                        // still be thrown that way.
                        playerSprite.lastDir = true;
                        if (!(batMode||vaporMode)) {
                            if (playerSprite.frame == 2) {
                                playerSprite.frame = 0;
                            } else {
                                playerSprite.frame = playerSprite.frame + 1;
                            }
                        }
                    } else if (playerSprite.state == state_left) {
                        //check for collisions
                        if ((getTileVal(1, 0, 0, -1, 0) != TYPE_BLOCK && getTileVal(1, 0, 0, -1, 1) != TYPE_BLOCK) || (getTileVal(1, 0, 0, -1, 0) != TYPE_BLOCK && getTileVal(1, 0, 0, -1, 1) != TYPE_BLOCK && getTileVal(1, 0, 0, -1, 2) != TYPE_BLOCK)) {
                            // Walking left never scrolls, since the buffer only advances
                            // rightward; the sprite moves only while x is above 0.
                            if (playerSprite.xPos > 0) {
                                playerSprite.xPos -= 4;
                            }
                            playerSprite.lastDir = false;
                            if (!(batMode||vaporMode)) {
                                if (playerSprite.frame == 2) {
                                    playerSprite.frame = 0;
                                } else {
                                    playerSprite.frame = playerSprite.frame + 1;
                                }
                            }
                        }
                    } else if (playerSprite.state == state_fjump) {
                        //
                        if (jumpCount < (fastJumpAmount.length) && !batMode) {
                            // A fast jump needs no wall ahead at the body rows and empty tiles
                            // just above the head.
                            if (getTileVal(1, 0, 0, 1, 0) != TYPE_BLOCK && getTileVal(1, 0, 0, 1, 1) != TYPE_BLOCK && !inAir ||//no wall ahead while on the ground
                                    getTileVal(1, 0, 0, 1, 0) != TYPE_BLOCK && getTileVal(1, 0, 0, 1, 1) != TYPE_BLOCK && getTileVal(1, 0, 0, 1, 2) != TYPE_BLOCK && inAir ||//no wall ahead at any height while in the air
                                    getTileVal(1, 0, 0, 1, 0) != TYPE_BLOCK && getTileVal(1, 0, 0, 1, 1) != TYPE_BLOCK && getTileVal(1, 0, 0, 1, 2) != TYPE_BLOCK && getTileVal(1, 0, 0, 0, 2) != TYPE_EMPTY
                                    && getTileVal(1, 0, 4, 0, 0) == TYPE_EMPTY && getTileVal(1, 0, 4, ofsX == 0 ? 0 : 1, 0) == TYPE_EMPTY) {
                                // The jump stops if the next step would carry the player to x 160.
                                if (playerSprite.xPos+fastJumpAmount[jumpCount] < gameWidth-CELL_SIZE) {
                                    if (playerSprite.xPos >= CELL_SIZE && !lockScreen&&!runOffEnd) {
                                        ofsX = ofsX + fastJumpAmount[jumpCount];
                                        moveX += fastJumpAmount[jumpCount];
                                    } else {
                                        playerSprite.xPos += fastJumpAmount[jumpCount];
                                    }
                                    playerSprite.lastDir = true;
                                    // Vertical handling matches the normal jump: the sprite rises
                                    // to playerLatch, then the view scrolls.
                                    if (playerSprite.yPos - fastJumpAmount[jumpCount] > playerLatch) {
                                        playerSprite.yPos -= fastJumpAmount[jumpCount];
                                    } else {
                                        if ((ofsY - fastJumpAmount[jumpCount]) > 0 && !jumpLocked) {
                                            playerSprite.yPos = playerLatch;
                                            ofsY -= fastJumpAmount[jumpCount];
                                            moveY += fastJumpAmount[jumpCount];
                                        } else {
                                            if (!jumpLocked) {
                                                //top of the map reached, move the sprite instead of scrolling
                                                moveY += ofsY;
                                                
                                                // The view reached the top: the rest of this step
                                                // moves the sprite, and jumpLocked keeps later steps
                                                // of the jump on the sprite.
                                                playerSprite.yPos -= fastJumpAmount[jumpCount]-ofsY;
                                                ofsY = 0;
                                                jumpLocked = true;
                                            } else {
                                                playerSprite.yPos -= fastJumpAmount[jumpCount];
                                            }
                                        }
                                    }
                                    // Sound on the first step only.
                                    if (jumpCount == 0) {
                                        playSound(S_FJUMP);
                                    }
                                    //
                                    jumpCount = jumpCount + 1;
                                    if (!(batMode||vaporMode)) {
                                        if (playerSprite.frame == 2) {
                                            playerSprite.frame = 0;
                                        } else {
                                            playerSprite.frame = playerSprite.frame + 1;
                                        }
                                    }
                                } else {
                                    //stop bouncing
                                    jumpCount = 0;
                                    playerSprite.state = state_idle;
                                }
                            } else {
                                //stop bouncing
                                jumpCount = 0;
                                playerSprite.state = state_idle;
                            }
                        } else {
                            //stop bouncing
                            jumpCount = 0;
                            playerSprite.state = state_idle;
                        }
                    } else {
                        if (playerSprite.state == state_fire && playerSprite.refireTime==0) {
                            // Fire starts a 15-tick action. The first valid target in the list is
                            // bitten; otherwise a stake is thrown if any remain, else the action
                            // is cancelled at once.
                            playerSprite.refireTime = 15;
                            //check for nearby zombies / enemies to bite
                            Enumeration e = spriteManager.spriteVector.elements();
                            Sprite fists;
                            while (e.hasMoreElements()) {
                                fists = ((Sprite) e.nextElement());
                                // A target is a type 10 or 11 enemy, or a boss (14 to 18) that is
                                // idle or late in a call attack, under 32 px across and 16 px
                                // vertically from the player, while the player is on the ground
                                // and not mid-jump.
                                if ((fists.type==10 || fists.type==11||(fists.type > 13&& fists.type < 19 &&(fists.state==state_idle||(fists.refireTime>16 && (fists.state==state_call_ray ||fists.state==state_call_stake)))))&&!jumping&&!inAir&&(Math.abs(fists.xPos - playerSprite.xPos) < CELL_SIZE<<1)&&fists.xPos>=0&&(Math.abs(fists.yPos - playerSprite.yPos) < CELL_SIZE) && fists.yPos >= 0) {
                                    playSound(S_SUCK);
                                    fists.refireTime = 0;
                                    fists.state = state_bitten;
                                    playerSprite.state = state_bite;
                                    if (fists.xPos > playerSprite.xPos&&!lockScreen) {
                                        // biteMove records how far the player jumped right onto
                                        // the target so the view can follow over the next ticks.
                                        biteMove = (fists.xPos - playerSprite.xPos);
                                        playerSprite.xPos = fists.xPos;
                                    } else {
                                        playerSprite.xPos = fists.xPos;
                                    }
                                    playerSprite.yPos = fists.yPos;
                                    playerSprite.frame = 0;
                                    //need to stream blood
                                    addParticle(playerSprite.xPos, playerSprite.yPos+8, 5, BLOOD_COLOUR);
                                    break;
                                }
                            }
                            //nothing to bite, throw a stake if any are left
                            if (stakes > 0&&playerSprite.state!=state_bite) {
                                // A stake is used now; its sprite appears two ticks later, when
                                // refireTime reaches 13.
                                stakes = stakes-1;
                            }else if(stakes==0&&playerSprite.state!=state_bite){
                                playerSprite.refireTime = 0;
                                playerSprite.state = state_idle;
                            }
                        } else if (playerSprite.state == state_fire && playerSprite.refireTime==13 && playerSprite.state!=state_bite) {
                            // The thrown stake (type 101) flies in the facing direction from a
                            // tile beside the player, half a tile down.
                            playSound(S_THROW);
                            //make the stake
                            Sprite fire = new Sprite(101, CELL_SIZE, CELL_SIZE);
                            //
                            fire.lastDir = playerSprite.lastDir;
                            fire.setCollisionRectangle(2, 2, CELL_SIZE-4, CELL_SIZE-4);
                            if (playerSprite.lastDir) {
                                fire.setPosition(playerSprite.xPos + CELL_SIZE, playerSprite.yPos + (CELL_SIZE>>1));
                            } else {
                                fire.setPosition(playerSprite.xPos - CELL_SIZE, playerSprite.yPos + (CELL_SIZE>>1));
                            }
                            //
                            spriteManager.spriteVector.addElement(fire);
                            fire = null;
                        } else if (playerSprite.state == state_bite) {
                            // Each bite tick heals 2 (CELL_SIZE >> 3), capped at 100.
                            if (playerSprite.health + (CELL_SIZE>>3) > 100) {
                                playerSprite.health = 100;
                            } else {
                                playerSprite.health = playerSprite.health + (CELL_SIZE>>3);
                            }

                            // The view scrolls 4 px a tick toward the bitten enemy while the
                            // sprite moves back 4, keeping the player on the target until biteMove
                            // is used up.
                            if (biteMove > 0) {
                                ofsX = ofsX + (CELL_SIZE>>2);
                                playerSprite.xPos = playerSprite.xPos - (CELL_SIZE>>2);
                                moveX += CELL_SIZE>>2;
                                biteMove = biteMove - (CELL_SIZE>>2);
                            }
                        } else {
                            if (playerSprite.state == state_idle) {
                                if (!(batMode||vaporMode)) {
                                    if (playerSprite.frame == 2) {
                                        playerSprite.frame = 0;
                                    } else {
                                        playerSprite.frame = playerSprite.frame + 1;
                                    }
                                }
                            } else if ((playerSprite.state == state_bite)&&!(batMode||vaporMode)) {
                                playerSprite.frame = playerSprite.frame ^ 1;
                            }
                        }
                    }
                    //deal with jumps here
                    if (jumping && !batMode) {
                        if (jumpCount < jumpAmount.length) {
                            // ofsY is first rounded down to a multiple of 4, so the jump's scroll
                            // steps keep to the 4-pixel grid.
                            if((ofsY&3)!=0){
                                
                                moveY += (ofsY&3);
                                ofsY -= (ofsY&3);
                                
                            }
                            // The jump continues only while the tiles just above the head are
                            // empty; meeting one ends it.
                            if (getTileVal(1, 0, 4, 0, 0) == TYPE_EMPTY && getTileVal(1, 0, 4, ofsX == 0 ? 0 : 1, 0) == TYPE_EMPTY) {
                                if (playerSprite.yPos - jumpAmount[jumpCount] > playerLatch) {
                                    playerSprite.yPos -= jumpAmount[jumpCount];
                                } else {
                                    if ((ofsY - jumpAmount[jumpCount]) >= 0 && !jumpLocked) {
                                        // Example: y 88, latch 80 and a 16 px step: the sprite
                                        // goes to 80 and the view scrolls the remaining 16 - 8 = 8
                                        // px.
                                        int editPos = (playerSprite.yPos - playerLatch);
                                        playerSprite.yPos = playerLatch;
                                        ofsY -= (jumpAmount[jumpCount] - editPos);
                                        moveY += (jumpAmount[jumpCount] - editPos);
                                    } else {
                                        if (!jumpLocked) {
                                            //top of the map reached, move the sprite instead of scrolling
                                            moveY += ofsY;
                                            
                                            playerSprite.yPos -= jumpAmount[jumpCount]-ofsY;
                                            ofsY = 0;
                                            jumpLocked = true;
                                        } else {
                                            playerSprite.yPos -= jumpAmount[jumpCount];
                                        }
                                    }
                                }

                                // Jump frames cycle even in vapor form.
                                jumpCount = jumpCount + 1;
                                if (playerSprite.frame == 2) {
                                    playerSprite.frame = 0;
                                } else {
                                    playerSprite.frame = playerSprite.frame + 1;
                                }
                            } else {
                                jumping = false;
                            }
                        } else {
                            jumping = false;
                        }
                    }
                    //dripping water on the first level
                    if (level == 1&&spriteManager.getRandom(16)==1) {
                        // On level 1 a water drip sometimes starts near the top, on a tile
                        // boundary.
                        addParticle((spriteManager.getRandom(6) + 1) << 4 , spriteManager.getRandom(2), 1, WATER_COLOUR);
                    }
                    //
                    if (ofsX >= CELL_SIZE) {
                        // Keeps ofsX under 16 by reading a new column each time a full tile has
                        // scrolled.
                        ofsX = ofsX - CELL_SIZE;
                        //
                        loadCol();
                    }
                    //tile column 2 holds damage: 2 hurts, 3 kills
                    if (getTileVal(2, 0, 0, 0, 2) == 2 && playerSprite.state!=state_death) {
                        // Column 2 of the tile under the feet: 2 takes 4 health a tick with a puff
                        // of smoke, 3 kills at once.
                        if (playerSprite.health - 4 <= 0) {
                            jumpCount = 0;
                            playerSprite.state = state_death;
                            playSound(S_DIE);
                        } else {
                            addParticle(playerSprite.xPos + 4 + spriteManager.getRandom(8), playerSprite.yPos + (CELL_SIZE >> 1) - spriteManager.getRandom(CELL_SIZE >> 1), 1, SMOKE_COLOUR);
                            playerSprite.health = playerSprite.health - 4;
                        }
                    } else if (getTileVal(2, 0, 0, 0, 2) == 3 && playerSprite.state!=state_death) {
                        playSound(S_DIE);
                        jumpCount = 0;
                        playerSprite.state = state_death;
                    }
                    // Not standing on a block or ladder in either column under the player, and not
                    // flying, means the player is in the air.
                    if (!(
                            getTileVal(1, 0, 0, 0, 2)==TYPE_BLOCK ||
                            getTileVal(1, -4, 0, 
                            ofsX==0&&playerSprite.state!=state_left&&getTileVal(1, 0, 0, 0, 2)!=TYPE_UP_SLOPE_T?0:1 , 2)==TYPE_BLOCK ||
                            getTileVal(1, 0, 0, 0, 2)==TYPE_LADDER ||
                            getTileVal(1, -4, 0, 
                            ofsX==0&&playerSprite.state!=state_left?0:1 , 2)==TYPE_LADDER) &&!batMode) {
                        // ofsY is aligned to 4 before any falling step.
                        if((ofsY&3)!=0){
                        moveY += (ofsY&3);
                        ofsY -= (ofsY&3);
                        }
                        inAir = true;
                        //follow a slope under the player, otherwise fall
                        if(getTileVal(1,8+ofsX,0,1,1)==TYPE_UP_SLOPE_B){
                            // The up-slope probes pass 8 + ofsX as subX, which cancels ofsX, so
                            // they test screen x xPos - 8 and then one column right; the
                            // down-slope probes test xPos + 8 the same way.
                            adjustOnSlope(1,TYPE_UP_SLOPE_B);
                        }else if(getTileVal(1,8+ofsX,0,1,2)==TYPE_UP_SLOPE_B){
                            adjustOnSlope(2,TYPE_UP_SLOPE_B);
                        }else if(getTileVal(1,8+ofsX,0,1,1)==TYPE_UP_SLOPE_T){
                            adjustOnSlope(1,TYPE_UP_SLOPE_T);
                        }else if(getTileVal(1,8+ofsX,0,1,2)==TYPE_UP_SLOPE_T){
                            adjustOnSlope(2,TYPE_UP_SLOPE_T);
                        }else if(getTileVal(1,-8+ofsX,0,1,1)==TYPE_DOWN_SLOPE_T){
                            System.out.println("1 - ap: " +ofsY+ " - as: "+ (ofsY-(ofsY&15))+", "+(ofsY&15));
                            adjustOnSlope(1,TYPE_DOWN_SLOPE_T);
                        }else if(getTileVal(1,-8+ofsX,0,1,2)==TYPE_DOWN_SLOPE_T){
                            System.out.println("2 - ap: "+ofsY+ " - as: "+ (ofsY-(ofsY&15))+", "+(ofsY&15));
                            adjustOnSlope(2,TYPE_DOWN_SLOPE_T);
                        }else if(getTileVal(1,-8+ofsX,0,1,1)==TYPE_DOWN_SLOPE_B){
                            adjustOnSlope(1,TYPE_DOWN_SLOPE_B);
                        }else if(getTileVal(1,-8+ofsX,0,1,2)==TYPE_DOWN_SLOPE_B){
                            adjustOnSlope(2,TYPE_DOWN_SLOPE_B);
                        }else{
                            //
                            if (ofsY < 256 - gameHeight) {
                                // Falls 4 px a tick: the sprite drops to playerLatch, then the
                                // view scrolls, and at the bottom of the map the sprite drops
                                // again until it leaves the screen.
                                if (playerSprite.yPos < playerLatch) {
                                    playerSprite.yPos += 4;
                                } else {
                                    ofsY += 4;
                                    moveY -= 4;
                                }
                            } else {
                                playerSprite.yPos += 4;
                            }
                        }

                    } else {
                        // On solid ground slopes are still followed, so the player rides up and
                        // down them.
                        inAir = false;
                        if(getTileVal(1,8+ofsX,0,1,1)==TYPE_UP_SLOPE_B){
                            adjustOnSlope(1,TYPE_UP_SLOPE_B);
                        }else if(getTileVal(1,8+ofsX,0,1,2)==TYPE_UP_SLOPE_B){
                            adjustOnSlope(2,TYPE_UP_SLOPE_B);
                        }else if(getTileVal(1,8+ofsX,0,1,1)==TYPE_UP_SLOPE_T){
                            adjustOnSlope(1,TYPE_UP_SLOPE_T);
                        }else if(getTileVal(1,8+ofsX,0,1,2)==TYPE_UP_SLOPE_T){
                            adjustOnSlope(2,TYPE_UP_SLOPE_T);
                        }else if(getTileVal(1,-8+ofsX,0,1,1)==TYPE_DOWN_SLOPE_T){
                            adjustOnSlope(1,TYPE_DOWN_SLOPE_T);
                        }else if(getTileVal(1,-8+ofsX,0,1,2)==TYPE_DOWN_SLOPE_T){
                            adjustOnSlope(2,TYPE_DOWN_SLOPE_T);
                        }else if(getTileVal(1,-8+ofsX,0,1,1)==TYPE_DOWN_SLOPE_B){
                            adjustOnSlope(1,TYPE_DOWN_SLOPE_B);
                        }else if(getTileVal(1,-8+ofsX,0,1,2)==TYPE_DOWN_SLOPE_B){
                            adjustOnSlope(2,TYPE_DOWN_SLOPE_B);
                        }
                        
                    }
                    //slow mode only updates the other sprites every second tick
                    if (!slowMode || (specialTic & 1) == 0) {
                        //
                        //moveallsprites
                        Enumeration e = spriteManager.spriteVector.elements();
                        // Only sprites with x above -32 and at most 192, and not dead below the
                        // screen, are updated; the rest are removed.
                        while (e.hasMoreElements()) {
                            Sprite temp = (Sprite) e.nextElement();
                            //
                            if (temp.xPos > -CELL_SIZE*2 && temp.xPos <= (CELL_SIZE*12) && !((temp.yPos>gameHeight)&&temp.state==state_death)) {
                                //
                                if (temp.type==10&&temp.state!=state_bitten&&!vaporMode) {
                                    //
                                    if (temp.refireTime == 0&&temp.state!=state_death) {
                                        //look for player
                                        if ((playerSprite.yPos >= temp.yPos-CELL_SIZE*2 && playerSprite.yPos <= temp.yPos+CELL_SIZE*2) && (playerSprite.xPos >= temp.xPos-CELL_SIZE*2 && playerSprite.xPos <= temp.xPos+CELL_SIZE*2)) {
                                            // A type 10 enemy with the player within 32 px each
                                            // way swings a 64 by 20 hitbox with ttl 4, type 500 to
                                            // its left or 501 to the right, then waits 14 ticks.
                                            if (playerSprite.xPos < temp.xPos+8) {
                                                playSound(S_SWORD);
                                                //do melee attack
                                                
                                                Sprite fire = new Sprite(500,CELL_SIZE*4,20);
                                                fire.setPosition(temp.xPos-(CELL_SIZE<<1), temp.yPos-8);
                                                fire.setCollisionRectangle(2,2,CELL_SIZE*4-4,CELL_SIZE);
                                                fire.ttl = 4;
                                                spriteManager.spriteVector.addElement(fire);
                                                fire = null;
                                                //
                                                temp.lastDir = false;
                                                
                                            } else {
                                                playSound(S_FJUMP);
                                                //do melee attack
                                                
                                                Sprite fire = new Sprite(501,CELL_SIZE*4,20);
                                                fire.setPosition(temp.xPos-CELL_SIZE, temp.yPos-8);
                                                fire.setCollisionRectangle(2,2,CELL_SIZE*4-4,CELL_SIZE);
                                                fire.ttl = 4;
                                                spriteManager.spriteVector.addElement(fire);
                                                fire = null;
                                                //
                                                temp.lastDir = true;
                                                
                                            }
                                            temp.refireTime = 14;
                                            temp.state = state_melee;
                                            
                                        } else if (playerSprite.yPos >= temp.yPos-CELL_SIZE*2 && playerSprite.yPos <= temp.yPos+CELL_SIZE*2) {
                                            // With the player in the same 64 px band but farther
                                            // away, it throws a type 100 missile leftwards and
                                            // waits 15 ticks.
                                            playSound(S_THROW);
                                            //throw at the player
                                            Sprite fire = new Sprite(100, CELL_SIZE, CELL_SIZE);
                                            fire.setCollisionRectangle(2, 2, CELL_SIZE-4, CELL_SIZE-4);
                                            fire.setPosition(temp.xPos - CELL_SIZE, temp.yPos + (CELL_SIZE>>1));
                                            spriteManager.spriteVector.addElement(fire);
                                            fire = null;
                                            // The wait counts down in the branch below; at 0 the
                                            // enemy looks for the player again.
                                            temp.refireTime = 15;
                                            temp.state = state_fire;
                                        } else if (temp.state == state_death) {
                                            if (temp.ttl < (deathArc.length - 1)) {
                                                temp.ttl = temp.ttl + 1;
                                            }
                                            temp.yPos = temp.yPos + deathArc[temp.ttl];
                                        } else if (temp.refireTime > 0) {
                                            temp.refireTime = temp.refireTime - 1;
                                        } else {
                                            temp.state = state_idle;
                                        }
                                    } else {
                                        if (temp.state == state_death) {
                                            if (temp.ttl < (deathArc.length - 1)) {
                                                temp.ttl = temp.ttl + 1;
                                            }
                                            temp.yPos = temp.yPos + deathArc[temp.ttl];
                                        } else if (temp.refireTime > 0) {
                                            temp.refireTime = temp.refireTime - 1;
                                        } else {
                                            //
                                            temp.frame = 0;
                                            temp.refireTime = 10;
                                            //
                                            temp.state = state_idle;
                                        }
                                    }
                                } else if (temp.type==11&&temp.state!=state_bitten) {
                                    //do gravity on dogs
                                    if (temp.state == state_left) {
                                        // Dogs (type 11) run left 4 px a tick once triggered,
                                        // dropping 4 px when the tile under them is empty and they
                                        // are inside the play area.
                                        if ((temp.yPos > 0 && temp.xPos > 0 && temp.yPos < (gameHeight-(CELL_SIZE<<1)) && temp.xPos < gameWidth-CELL_SIZE && tileArray[mapBuffer[(temp.xPos >> 4)][((temp.yPos + ofsY) >> 4) + 2]][1] == TYPE_EMPTY)) {
                                            temp.yPos = temp.yPos + 4;
                                        }
                                        temp.xPos = temp.xPos - 4;
                                    }else if (temp.state == state_death) {
                                        
                                        if (temp.ttl < (deathArc.length - 1)) {
                                            temp.ttl = temp.ttl + 1;
                                        }
                                        temp.yPos = temp.yPos + deathArc[temp.ttl];
                                    }else if (playerSprite.yPos >= temp.yPos-CELL_SIZE*2 && playerSprite.yPos <= temp.yPos+CELL_SIZE*2&&playerSprite.xPos >= temp.xPos-CELL_SIZE*2 && playerSprite.xPos <= temp.xPos+CELL_SIZE*2&&temp.state!=state_death&&temp.state!=state_bitten&&!vaporMode) {
                                        // A dog starts running when the player comes within 32 px
                                        // each way.
                                        temp.state = state_left;
                                    }
                                }else if(temp.type==12){
                                    // Type 12 flyers cost 10 health per tick of contact; they move
                                    // left 8 px a tick and drop 4 when nothing is below.
                                    temp.frame = temp.frame^1;//represents flapping
                                    //do quick hit detect
                                    if(temp.isCollidingWith(playerSprite)&&!vaporMode){
                                        addParticle(playerSprite.xPos + 8, playerSprite.yPos + 8, 1, BLOOD_COLOUR);
                                        playerSprite.health = playerSprite.health-10;
                                        
                                    }
                                    //
                                    if (temp.state == state_death) {
                                        if (temp.ttl < (deathArc.length - 1) ) {
                                            temp.ttl = temp.ttl + 1;
                                        }
                                        temp.yPos = temp.yPos + deathArc[temp.ttl];
                                    }else{
                                        //drop down when nothing is below
                                        if ((temp.yPos > 0 && temp.xPos > 16 && temp.yPos < (gameHeight-(CELL_SIZE<<1)) && temp.xPos < gameWidth-CELL_SIZE && tileArray[mapBuffer[(temp.xPos >> 4)-1][((temp.yPos + ofsY) >> 4) + 1]][1] == TYPE_EMPTY)) {
                                            temp.yPos = temp.yPos + 4;
                                        }
                                        temp.xPos = temp.xPos - 8;
                                    }
                                }else if(temp.type==13){
                                    // Type 13 costs 5 health per tick of contact and moves left 4
                                    // px a tick.
                                    if(temp.isCollidingWith(playerSprite)&&!vaporMode){
                                        addParticle(playerSprite.xPos + 8, playerSprite.yPos + 8, 1, SPARK_COLOUR);
                                        playerSprite.health = playerSprite.health-5;
                                        
                                    }
                                    //
                                    if (temp.state == state_death) {
                                        if (temp.ttl < (deathArc.length - 1) ) {
                                            temp.ttl = temp.ttl + 1;
                                        }
                                        temp.yPos = temp.yPos + deathArc[temp.ttl];
                                    }else{
                                        //bob along the arc
                                        temp.xPos -= 4;
                                        // Bobbing: refireTime cycles 1 to 6 then 0, applying
                                        // deathArc, so one 7-tick cycle moves -4, 0, 4, 8, 8, 16
                                        // and -8 px, a net 24 px down.
                                        if (temp.refireTime < (deathArc.length - 1) ) {
                                            temp.refireTime = temp.refireTime + 1;
                                        }else{
                                            temp.refireTime = 0;
                                        }
                                        temp.yPos += deathArc[temp.refireTime];
                                    }
                                }else if (temp.type >= 14 && temp.type <= 18) {//check boss

                                    //if reached free part of room, start
                                    if (!lockScreen && temp.xPos <= gameWidth-CELL_SIZE) {
                                        // Once set, lockScreen stays set for the stage; gameLoader
                                        // clears it.
                                        lockScreen = true;
                                    }
                                    //

                                    if (temp.state != state_bitten) {
                                    //
                                    if (temp.state == state_death) {
                                        //boss disappears
                                        if(level<5){
                                            // Defeated bosses before level 5 walk right until past
                                            // x 184 (gameWidth + 8); from level 5 they fall off
                                            // the bottom. Either way bossDead ends the stage on
                                            // the next tick.
                                            if(temp.xPos<gameWidth+(CELL_SIZE>>1))
                                                temp.xPos += 4;
                                            else
                                                bossDead = true;
                                        }else{
                                            if (temp.ttl < (deathArc.length - 1)) {
                                                temp.ttl = temp.ttl + 1;
                                            }
                                            temp.yPos = temp.yPos + deathArc[temp.ttl];
                                            if (temp.yPos > gameHeight){
                                                bossDead = true;
                                            }
                                        }
                                    } else {
                                        //check for refire
                                        if(!(temp.state==state_right||temp.state==state_left)){
                                            // Attack timers: when refireTime is about to reach 0
                                            // the boss returns to idle, with a 10-tick wait unless
                                            // it was a melee; idle and melee bosses at 0 stay put;
                                            // otherwise it counts down.
                                            if (temp.refireTime - 1 == 0 && temp.state != state_idle) {
                                                //
                                                if(temp.state!=state_melee)
                                                    temp.refireTime = 10;
                                                temp.state = state_idle;
                                                //
                                                temp.frame = 0;
                                            } else if (temp.refireTime == 0 && temp.state == state_idle || temp.refireTime == 0 && temp.state == state_melee) {
                                                //wait
                                            } else {
                                                temp.refireTime--;
                                            }
                                            //drop stakes from above
                                            if (temp.state == state_call_stake && temp.refireTime == 16) {
                                                // Falling stakes: 176/16 - 2 = 9 type 400 sprites at
                                                // x 16 to 144, starting 8 px above the top; the
                                                // missile code makes them fall 8 px a tick.
                                                for (int q = 0; q < (gameWidth>>4)-2; q++) {
                                                    //
                                                    Sprite fire = new Sprite(400, CELL_SIZE, CELL_SIZE);
                                                    //
                                                    fire.setCollisionRectangle(6, 2, 4, CELL_SIZE-4);
                                                    //
                                                    fire.setPosition((q << 4) + CELL_SIZE, -8);
                                                    //
                                                    spriteManager.spriteVector.addElement(fire);
                                                    fire = null;
                                                    //
                                                }
                                            }
                                            //sunlight ray above the player
                                            if (temp.state == state_call_ray && temp.refireTime == 16) {
                                                // The sunlight ray (type 700) starts at the top,
                                                // centred on the player's current x.
                                                int q=playerSprite.xPos;
                                                
                                                Sprite fire = new Sprite(700, CELL_SIZE, CELL_SIZE);
                                                fire.frame = 1;
                                                //
                                                fire.setCollisionRectangle(0, 0, CELL_SIZE<<1, CELL_SIZE);
                                                //
                                                fire.setPosition(q-(CELL_SIZE>>1), 0);
                                                //
                                                spriteManager.spriteVector.addElement(fire);
                                                fire = null;
                                            }
                                        }else if (temp.state == state_left) {
                                            //stay in bounds
                                            if (!(temp.xPos <= 6)) {
                                                // Dashes left 6 px a tick until x is at most 6, then
                                                // either stops (lastDir set) or dashes back right.
                                                temp.xPos -= 6;
                                            } else {
                                                if(temp.lastDir){
                                                    //next move
                                                    temp.state = state_idle;
                                                    temp.refireTime = 5;
                                                    temp.frame = 0;
                                                }else{
                                                    temp.refireTime = 0;
                                                    temp.state = state_right;
                                                    temp.frame = 0;
                                                }
                                            }
                                        }else{
                                            //stay in bounds
                                            if (!(temp.xPos+6 >= (gameWidth-CELL_SIZE))) {
                                                // Dashes right 6 px a tick until the next step would
                                                // reach x 160.
                                                temp.xPos += 6;
                                            } else {
                                                if(temp.lastDir){
                                                    //next move
                                                    temp.refireTime = 0;
                                                    temp.state = state_left;
                                                    temp.frame = 0;
                                                }else{
                                                    temp.state = state_idle;
                                                    temp.refireTime = 5;
                                                    temp.frame = 0;
                                                }
                                            }
                                        }
                                            
                                        if (temp.refireTime == 0 && temp.state != state_death) {
                                            // Melee when the player is within 32 px each way.
                                            // During a dash the hitbox is type 600 or 601, which
                                            // travels 8 px a tick with the boss; otherwise type
                                            // 500 or 501 stays put.
                                            if (playerSprite.yPos >= temp.yPos-CELL_SIZE*2 && playerSprite.yPos <= temp.yPos+CELL_SIZE*2&&playerSprite.xPos >= temp.xPos-CELL_SIZE*2 && playerSprite.xPos <= temp.xPos+CELL_SIZE*2) {
                                                //melee attack
                                                if (playerSprite.xPos < temp.xPos+8) {
                                                    playSound(S_SWORD);
                                                    Sprite fire;
                                                    if(temp.state==state_left){
                                                        fire = new Sprite(600,CELL_SIZE*4,20);
                                                    }else{
                                                        fire = new Sprite(500,CELL_SIZE*4,20);
                                                        temp.lastDir = false;
                                                    }
                                                    fire.setPosition(temp.xPos-(CELL_SIZE<<1), temp.yPos-8);
                                                    fire.setCollisionRectangle(2,2,CELL_SIZE*4-4,CELL_SIZE);
                                                    fire.ttl = 4;
                                                    spriteManager.spriteVector.addElement(fire);
                                                    fire = null;
                                                    //
                                                    
                                                } else {
                                                    playSound(S_SWORD);
                                                    Sprite fire;
                                                    if(temp.state==state_right){
                                                        fire = new Sprite(601,CELL_SIZE*4,20);
                                                    }else{
                                                        fire = new Sprite(501,CELL_SIZE*4,20);
                                                        temp.lastDir = true;
                                                    }
                                                    fire.setPosition(temp.xPos-CELL_SIZE, temp.yPos-8);
                                                    fire.setCollisionRectangle(2,2,CELL_SIZE*4-4,CELL_SIZE);
                                                    fire.ttl = 4;
                                                    spriteManager.spriteVector.addElement(fire);
                                                    fire = null;
                                                    //
                                                    
                                                }
                                                temp.refireTime = 14;
                                                temp.frame = 0;
                                                if(!(temp.state==state_left||temp.state==state_right))
                                                    temp.state = state_melee;
                                            } 
                                            if(!(temp.state==state_left||temp.state==state_right||temp.state==state_melee)) {
                                                //jump back towards the middle, otherwise pick a random attack
                                                int rand = 0;
                                                // A boss facing right in the right half, or left in
                                                // the left half, always dashes: to the wall it faces
                                                // and then across to the other wall before stopping.
                                                if((temp.lastDir&&temp.xPos>=gameWidth>>1)||(!temp.lastDir&&temp.xPos<gameWidth>>1)){
                                                    rand = 1;
                                                }else{
                                                    rand = spriteManager.getRandom(3);//0 throw, 1 jump, 2 call stakes or ray
                                                }
                                                if (rand==0){
                                                    playSound(S_THROW);
                                                    Sprite fire;
                                                    // Throws follow the boss's facing: type 102 flies
                                                    // right, 100 flies left.
                                                    if(temp.lastDir){
                                                        fire = new Sprite(102, CELL_SIZE, CELL_SIZE);
                                                        fire.setPosition(temp.xPos + CELL_SIZE, temp.yPos + (CELL_SIZE>>1));
                                                    }else{
                                                        fire = new Sprite(100, CELL_SIZE, CELL_SIZE);
                                                        fire.setPosition(temp.xPos - CELL_SIZE, temp.yPos + (CELL_SIZE>>1));
                                                    }
                                                    
                                                    fire.setCollisionRectangle(2, 2, CELL_SIZE-4, CELL_SIZE-4);
                                                    //
                                                    spriteManager.spriteVector.addElement(fire);
                                                    fire = null;
                                                    temp.refireTime = 15;
                                                    temp.state = state_fire;
                                                    temp.frame = 0;
                                                }else if (rand==1){
                                                    playSound(S_FJUMP);
                                                    if(temp.lastDir)
                                                        temp.state = state_right;
                                                    else
                                                        temp.state = state_left;
                                                    temp.frame = 0;
                                                }else if (rand==2){
                                                    playSound(S_SUN);
                                                    //sunlight/stake
                                                    if (level == 5) {
                                                        // Level 5 bosses call a sunlight ray, others call
                                                        // stakes; refireTime 25 makes the attack fire 9
                                                        // ticks later, at 16.
                                                        temp.state = state_call_ray;
                                                    } else {
                                                        temp.state = state_call_stake;
                                                    }
                                                    temp.frame = 0;
                                                    temp.refireTime = 25;
                                                    
                                                }
                                            } 
                                        }
                                    }
                                    }
                                }else if (temp.type==19){
                                    // Pick-ups 19, 20 and 21 give bat form, vapor form and slow
                                    // mode on touch, restart specialTic and are removed.
                                    if(playerSprite.isCollidingWith(temp)) {
                                        //switch to bat mode
                                        playSound(S_BAT);
                                        batMode = true;
                                        playerSprite.state = state_idle;
                                        playerSprite.frame = 0;
                                        specialTic = 0;
                                        spriteManager.spriteVector.removeElement(temp);
                                    }
                                }else if (temp.type==20){
                                    if(playerSprite.isCollidingWith(temp)) {
                                        playSound(S_VAPOR);
                                        vaporMode = true;
                                        playerSprite.frame = 0;
                                        specialTic = 0;
                                        spriteManager.spriteVector.removeElement(temp);
                                    }
                                }else if (temp.type==21){
                                    if(playerSprite.isCollidingWith(temp)) {
                                        playSound(S_SLOW);
                                        slowMode = true;
                                        playerSprite.frame = 0;
                                        specialTic = 0;
                                        spriteManager.spriteVector.removeElement(temp);
                                    }
                                }else if (temp.type==22||temp.type==23){
                                    //dont do anything
                                    //dont remove either
                                }else if (temp.type==24){
                                    // Type 24 cycles frames 0 to 3 and puffs smoke each time it
                                    // wraps.
                                    if (temp.frame<3) {
                                        temp.frame=temp.frame+1;
                                    }else{
                                        temp.frame = 0;
                                        //smoke
                                        addParticle(temp.xPos+spriteManager.getRandom(5), temp.yPos, 1, SMOKE_COLOUR);
                                    }
                                }else if (temp.type==25){
                                        if(playerSprite.isCollidingWith(temp)) {
                                            //pick up stakes
                                            stakes = 5;
                                            // Touching a stake pick-up sets the count to 5 rather
                                            // than adding to it.
                                            spriteManager.spriteVector.removeElement(temp);
                                        }
                                }else if (temp.type==100||temp.type==102||temp.type==400) {
                                    //enemy missiles
                                    boolean stillAlive = true;
                                    //
                                    if (temp.ttl == 0) {
                                        // ttl 0 removes the missile; a wall hit sets it, so
                                        // removal happens on the next tick.
                                        spriteManager.spriteVector.removeElement(temp);
                                    } else {
                                        // The wall test looks one column right of the missile, at
                                        // its row and at the row under its top less 4 px, and only
                                        // inside the buffer.
                                        if ((((temp.xPos >> 4) + 1) < BUFFER_WIDTH && ((temp.xPos >> 4)) >= 0 && ((temp.yPos + ofsY) >> 4) + 1 < 16 && ((temp.yPos + ofsY) >> 4) >= 0) && (tileArray[mapBuffer[(temp.xPos >> 4) + 1][(temp.yPos + ofsY) >> 4]][1] == TYPE_BLOCK || tileArray[mapBuffer[(temp.xPos >> 4) + 1][((temp.yPos + ofsY - 4) >> 4) + 1]][1] == TYPE_BLOCK)) {
                                            //this causes it to remove right away
                                            temp.ttl = 0;
                                            addParticle(temp.xPos + (CELL_SIZE>>1), temp.yPos + (CELL_SIZE>>1), 5, SPARK_COLOUR);
                                            stillAlive = false;
                                        }
                                        if (stillAlive) {
                                            if (temp.isCollidingWith(playerSprite)) {
                                                // Hitting the player costs 10 health and uses up the
                                                // missile.
                                                playerSprite.health = playerSprite.health - 10;
                                                spriteManager.spriteVector.removeElement(temp);
                                                addParticle(playerSprite.xPos + 8, playerSprite.yPos + 8, 5, BLOOD_COLOUR);
                                            } else if (temp.type == 100) {
                                                // Type 100 flies left 8 px a tick, 102 right
                                                // (removed past the play width), 400 falls 8.
                                                temp.xPos -= 8;
                                            } else if (temp.type == 102) {
                                                temp.xPos += 8;
                                                if (temp.xPos > gameWidth) {
                                                    spriteManager.spriteVector.removeElement(temp);
                                                }
                                            } else {
                                                temp.yPos += 8;
                                            }
                                        }
                                    }
                                }else if (temp.type==101) {
                                    //the player's stake
                                    boolean stillAlive = true;
                                    //
                                    if (temp.ttl == 0) {
                                        spriteManager.spriteVector.removeElement(temp);
                                    } else {
                                        // Same wall test as enemy missiles; here the stake can
                                        // still hit and move this tick before it is removed.
                                        if ((((temp.xPos >> 4) + 1) < BUFFER_WIDTH && ((temp.xPos >> 4)) >= 0 && ((temp.yPos + ofsY) >> 4) + 1 < 16 && ((temp.yPos + ofsY) >> 4) >= 0) && (tileArray[mapBuffer[(temp.xPos >> 4) + 1][(temp.yPos + ofsY) >> 4]][1] == TYPE_BLOCK || tileArray[mapBuffer[(temp.xPos >> 4) + 1][((temp.yPos + ofsY - 4) >> 4) + 1]][1] == TYPE_BLOCK)) {
                                            //removed on the next update
                                            temp.ttl = 0;
                                            addParticle(temp.xPos + (CELL_SIZE>>1), temp.yPos + (CELL_SIZE>>1), 5, SPARK_COLOUR);
                                        }
                                        //check collisions against enemies as well
                                        if(stillAlive){
                                            Enumeration targets = spriteManager.spriteVector.elements();
                                            Sprite testSprite;
                                            while(targets.hasMoreElements()){
                                                testSprite = (Sprite)targets.nextElement();
                                                // Stakes hurt only types 10 to 13, 5 health each, so
                                                // bosses aren't hit; the first hit uses up the
                                                // stake.
                                                if(testSprite.type >= 10 && testSprite.type <= 13 && temp.isCollidingWith(testSprite)){
                                                    testSprite.health = testSprite.health-5;
                                                    
                                                    if(testSprite.health<=0){
                                                        testSprite.ttl = 0;
                                                        testSprite.state = state_death;
                                                    }
                                                    spriteManager.spriteVector.removeElement(temp);
                                                    addParticle(testSprite.xPos+(CELL_SIZE>>1), testSprite.yPos+(CELL_SIZE>>1), 5, BLOOD_COLOUR);
                                                    stillAlive = false;
                                                    testSprite=null;
                                                    break;
                                                }
                                                testSprite=null;
                                            }//end while
                                        }
                                        
                                        //
                                        if (stillAlive == true) {
                                            if (temp.lastDir) {
                                                temp.xPos += 8;
                                            } else {
                                                temp.xPos -= 8;
                                            }
                                        }
                                        //
                                    }
                                }else if (temp.type==500||temp.type==501||temp.type==600||temp.type==601) {
                                    // Melee hitboxes hurt on each tick they overlap the player: 5,
                                    // or 8 for types 500 and 501 on third sublevels.
                                    if(playerSprite.isCollidingWith(temp)) {
                                        if(temp.type==500||temp.type==501){
                                            if(sublevel!=3){
                                                playerSprite.health -= 5;
                                            }else{
                                                playerSprite.health -= 8;
                                            }
                                        }else{
                                            playerSprite.health -= 5;
                                        }
                                        addParticle(playerSprite.xPos + 8, playerSprite.yPos + 8, 3, BLOOD_COLOUR);
                                    }
                                    
                                    if (temp.type==600)
                                        temp.xPos -= 8;
                                    else if (temp.type==601)
                                        temp.xPos += 8;
                                    
                                    //
                                    if (temp.ttl == 0) {
                                        // With ttl 4 a hitbox is checked on five ticks, at ttl 4,
                                        // 3, 2, 1 and 0, and then removed.
                                        spriteManager.spriteVector.removeElement(temp);
                                    } else {
                                        temp.ttl = temp.ttl - 1;
                                    }
                                    //
                                }else if (temp.type==700) {
                                    //sunlight ray
                                    if (temp.ttl == 0) {
                                        spriteManager.spriteVector.removeElement(temp);
                                    } else {
                                        temp.ttl = temp.ttl - 1;
                                    }
                                    
                                    // The ray acts only while ttl is below 0; landing on a block
                                    // or the buffer bottom, or hitting the player, sets a positive
                                    // ttl so it counts down and is removed.
                                    if (temp.ttl < 0) {
                                        //
                                        if((((temp.yPos + ofsY) >> 4)+temp.frame+1) >= BUFFER_HEIGHT){
                                            temp.ttl = 3;
                                        }else if ((tileArray[mapBuffer[(temp.xPos >> 4) + 1][((temp.yPos + ofsY) >> 4)+temp.frame]][1] == TYPE_BLOCK || tileArray[mapBuffer[(temp.xPos >> 4) + 1][(temp.yPos + ofsY - 4 >> 4) + 1+temp.frame]][1] == TYPE_BLOCK)) {
                                            temp.ttl = 3;
                                        }else{
                                            //hurt the player
                                            if (temp.isCollidingWith(playerSprite)) {
                                                // A ray hit costs 15 health and gives off smoke.
                                                playerSprite.health = playerSprite.health-15;
                                                temp.ttl = 2;
                                                
                                                temp.lastDir=true;
                                                addParticle(playerSprite.xPos + 8, playerSprite.yPos + 8, 2, SMOKE_COLOUR);
                                            }
                                            // Adding moveX and subtracting moveY cancels the shift
                                            // every sprite gets below, so the ray keeps its screen
                                            // position.
                                            temp.setPosition(temp.xPos + moveX,temp.yPos-moveY);
                                        }
                                    }
                                }
                            }else{
                                //generic delete
                                spriteManager.spriteVector.removeElement(temp);
                            }
                            temp=null;
                        }
                    }
                    //scroll all sprites with the screen
                    Enumeration e = spriteManager.spriteVector.elements();
                    // Shifts every sprite by this tick's scroll: scrolling 4 px right moves them 4
                    // px left, and scrolling 4 px up moves them 4 px down.
                    while (e.hasMoreElements()) {
                        Sprite temp = (Sprite) e.nextElement();
                        //update
                        temp.setPosition(temp.xPos-moveX, temp.yPos+moveY);
                        
                        
                        temp=null;
                        //
                    }
                }
            }
        }
    }
}

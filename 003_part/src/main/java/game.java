/*
 * Runs a scrolling platform game on a MIDP Canvas. A java.util.Timer calls UpdateTick every
 * FRAMEDELAY_MS milliseconds; each tick advances the pit, crocodile and fire counters, moves the
 * logs, vine and scorpion in UpdateObjects, steps the player's state machine and collision tests
 * in UpdateHarry, and then asks for a repaint. Each screen's contents come from a 32-bit flag word
 * that GetLevData reads from the level resource, and paint draws whichever objects have their bit
 * set. Key events set and clear bits in a shared mask that UpdateHarry polls on each tick. Score,
 * lives, the clock and the pause flag live on the parent object, and sounds are played on
 * short-lived threads through one shared Player.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Acts as its own CommandListener so the menu command can stop the game loop, and as its own
 * PlayerListener so the end of a clip can unlock the next sound.
 */
public class game extends Canvas implements CommandListener, PlayerListener {
	/**
	 * paint compares the clock against start_time + 40 * 60000 = 2,400,000 ms; once that deadline
	 * passes, the game ends with zero lives.
	 */
	public static final int MINUTESTOCOMPLETEGAME = 40;
	
	// Game movement delay
	public static byte FRAMEDELAY_MS = 35;
	private Timer timer = null;
	/**
	 * Compared by identity in commandAction; init adds it each time it runs, and MIDP ignores a
	 * command that is already on the Displayable.
	 */
	private Command menuCommand = new Command( "Menu", Command.BACK, 2 );
	private pitfall parent = null;
	/**
	 * Drawn at 0,0 as the first layer of each full redraw.
	 */
	public Image back;
	/**
	 * Strip of 11-pixel-wide player frames; DrawHarry shows one by clipping and shifting the image
	 * left by frame * 11, and mirrored frames start 10 columns further on.
	 */
	private Image harry;
	/**
	 * Sprite sheet for every level object, addressed through the source coordinates in bitval.
	 */
	private Image bits;
	/**
	 * Bottom band image, drawn at y = 128 under the playfield.
	 */
	private Image act;

	/**
	 * Indices dispatched by internalPlaySound: FALL and TREEHIT share one clip, and PICKUP shares
	 * its clip with any unknown index.
	 */
	public static final byte SOUNDIDX_DEAD = 0;
	public static final byte SOUNDIDX_FALL = 1;
	public static final byte SOUNDIDX_TREEHIT = 2;
	public static final byte SOUNDIDX_JUMP = 3;
	public static final byte SOUNDIDX_PICKUP = 4;
	
	/**
	 * GetLevData reads 4 bytes at 118 + 4 * level; levnum never exceeds 254, so the highest byte
	 * read is 118 + 1016 + 3 = 1137, inside the 1536-byte array.
	 */
	private byte leveldata [] = new byte [1536];
	/**
	 * Counts unpaused ticks; its low bits pace animation: bit 1 flips the log frame, odd ticks
	 * move the scorpion, and every fourth tick sinks the player in the swamp.
	 */
	private int gtick;
	/**
	 * Set to 30 by EndGame and counted down once per tick; at zero the loop stops and the menu is
	 * shown, about 30 * 35 = 1050 ms after the game ends.
	 */
	private int gclock;
	private int endtype;
	/**
	 * Current screen, kept in 0..254 by the wrap logic at the end of UpdateHarry.
	 */
	private int levnum;
	/**
	 * Full flag word of the screen, including bits that OBJECTMASK strips, such as PLF_CLOSES,
	 * which decides whether swamps open and close.
	 */
	private int levdata;
	/**
	 * Starts as levdata & OBJECTMASK, then changes during play: paint adds PITS_COVER and the
	 * extra gator flags, and a treasure pickup clears PLF_TREASURE until the screen is loaded
	 * again.
	 */
	private int levobjects;
	private int state;
	/**
	 * Counts ticks in the current state, by 2 per tick while jumping; UpdateHarry zeroes it on the
	 * tick the state changes.
	 */
	private int statecount;
	/**
	 * Player position in pixels; ypos 68 is the upper floor and 102 the lower one, written as
	 * literals throughout UpdateHarry.
	 */
	private int xpos;
	private int ypos;
	/**
	 * 1 when moving or facing left, 0 for right; it chooses the mirrored frames and the sign of
	 * horizontal steps.
	 */
	private int rev;
	private int frame;
	/**
	 * One shared position for all moving logs; it drops by 1 each tick, wraps at the screen width,
	 * and logoffset spaces extra logs from it.
	 */
	private int logx;
	/**
	 * Free end of the vine, recomputed from the system clock in UpdateObjects; the player snaps to
	 * it while swinging.
	 */
	private int ropex, ropey;
	private int scorpx;
	private int scorpframe;
	/**
	 * Set when the player lets go of the vine, so the following jump skips its rising part and
	 * cannot grab the vine again at once.
	 */
	private int dontgrab;
	/**
	 * Pit phase 0..5 and index into pitrad: 0 is fully open and 5 is closed.
	 */
	private int radius;
	/**
	 * Cleared at the start of each collision pass and set when the player stands on a crocodile
	 * head; it prevents a swamp death.
	 */
	private int on_platform;
	private int pit_count;
	/**
	 * Direction of the radius change, +1 while closing and -1 while opening.
	 */
	private int pit_count_adder;
	/**
	 * Rises once per tick; from 90 the open-mouth frame shows and only the rear of a head is safe,
	 * and DrawBit resets it to 0 once it reaches 130.
	 */
	private int croc_counter;
	/**
	 * Per-call flag in DrawBit: 1 means a case already drew the sprite, so the default draw at the
	 * end is skipped.
	 */
	private int sprite_displayed;
	
	/**
	 * Rises once per tick; DrawBit shows the alternate fire or viper frame from 6 and resets the
	 * counter after 10, giving a cycle of about 12 ticks.
	 */
	private int fire_frame;
	/**
	 * Counts 5-tick pit steps while the radius rests at 0 or 5; 15 of them make a 75-tick pause at
	 * each extreme.
	 */
	private int pit_thingie;

	private int old_time_changed = 0;
	
	/**
	 * Deadline in milliseconds for the next long running step.
	 */
	private long old_time = 0;
	/**
	 * Parallel to the rows of treasure: entry i is set once row i's item is picked up.
	 */
	private boolean treasure_collected[] = new boolean[32];
	
	static final int ETYPE_NONE		= 0;
	static final int ETYPE_END			= 1;
	static final int ETYPE_SHOWMINES	= 1;
	static final int ETYPE_MINE		= 2;
	static final int ETYPE_EXPLODE		= 3;
	static final int ETYPE_STAND		= 4;
	static final int ETYPE_SALUTE		= 5;
	static final int ETYPE_MONEY		= 6;
	static final int ETYPE_SHOWGRID	= 7;
	// level object flags
	static final int PLF_LADDER	     = 0x0000001;
	static final int PLF_PITS	     = 0x0000002;
	static final int PLF_SWAMP	    = 0x0000004;
	static final int PLF_TAR	     = 0x0000008;
	static final int PLF_VINE	     = 0x0000010;
	static final int PLF_GATORS	    = 0x0000020;
	static final int PLF_CLOSES	    = 0x0000040;
	static final int PLF_SCORPION	  = 0x0000080;
	static final int PLF_STAT_LOG	  = 0x0000100;
	static final int PLF_MOVE_LOG	  = 0x0000200;	 
	static final int PLF_MOVE_2LOG	 = 0x0000400;
	static final int PLF_MOVE_2LOGW    = 0x0000800;
	static final int PLF_MOVE_3LOG	 = 0x0001000;
	static final int PLF_VIPER	    = 0x0002000;
	static final int PLF_FIRE	     = 0x0004000;
	static final int PLF_TREASURE	 = 0x0008000;
	static final int PLF_WALL_LEFT	= 0x0010000;
	static final int PLF_WALL_RIGHT   = 0x0020000;
	static final int PLF_BKGD_01	  = 0x0040000;
	static final int PLF_BKGD_02	  = 0x0080000;
	static final int PLF_BKGD_03	  = 0x0100000;
	static final int PLF_BKGD_04	  = 0x0200000;
	static final int PLF_STAT_LOG2	= 0x0400000;
	static final int PLF_GATORS2	  = 0x0800000;
	static final int PLF_GATORS3	  = 0x1000000;
	static final int PLF_PITS_COVER	= 0x2000000;
	// objects taken from the level data (everything up to the walls, except CLOSES and STAT_LOG)
	static final int OBJECTMASK	= (PLF_LADDER + PLF_PITS + PLF_SWAMP + PLF_TAR + PLF_VINE + PLF_GATORS + PLF_SCORPION + PLF_MOVE_LOG + PLF_MOVE_2LOG + PLF_MOVE_2LOGW + PLF_MOVE_3LOG + PLF_VIPER + PLF_FIRE + PLF_TREASURE + PLF_WALL_LEFT + PLF_WALL_RIGHT);
	// indices into bitval
	static final int BIT_LADDER	    = 0;
	/**
	 * Each BIT_ index equals the bit position of the PLF_ flag with the same name (PLF_X == 1 <<
	 * BIT_X) and is also that object's row in bitval; paint's loop and getBitProperty both depend
	 * on this.
	 */
	static final int BIT_PITS	      = 1;
	static final int BIT_SWAMP	     = 2;
	static final int BIT_TAR	       = 3;
	static final int BIT_VINE	      = 4;
	static final int BIT_GATORS	    = 5;
	static final int BIT_CLOSES	    = 6;
	static final int BIT_SCORPION	 = 7;
	static final int BIT_STAT_LOG     = 8;
	static final int BIT_MOVE_LOG	 = 9;
	static final int BIT_MOVE_2LOG    = 10;
	static final int BIT_MOVE_2LOGW   = 11;
	static final int BIT_MOVE_3LOG    = 12;
	static final int BIT_VIPER	     = 13;
	static final int BIT_FIRE	      = 14;
	static final int BIT_TREASURE	  = 15;
	static final int BIT_WALL_LEFT    = 16;
	static final int BIT_WALL_RIGHT   = 17;
	static final int BIT_BKGD_01      = 18;
	static final int BIT_BKGD_02	= 19;
	static final int BIT_BKGD_03	= 20;
	static final int BIT_BKGD_04	= 21;
	static final int BIT_STAT_LOG2	= 22;
	static final int BIT_GATORS2		= 23;
	static final int BIT_GATORS3		= 24;
	static final int BIT_PITS_COVER        = 25;

	/**
	 * paint scans bits 0..25, and bitval holds 26 rows of 8 shorts.
	 */
	static final int NUM_BITS		= 26;


	
	// key pushed flags
	static final int KEY_0	= 0x000001;
	/**
	 * One bit per numeric key in key; a bit stays set from press to release, so a held key acts on
	 * every tick.
	 */
	static final int KEY_1	= 0x000002;
	static final int KEY_2	= 0x000004;
	static final int KEY_3	= 0x000008;
	static final int KEY_4	= 0x000010;
	static final int KEY_5	= 0x000020;
	static final int KEY_6	= 0x000040;
	static final int KEY_7	= 0x000080;
	static final int KEY_8	= 0x000100;
	static final int KEY_9	= 0x000200;

	static final int STATE_STANDING	    = 0;
	static final int STATE_RUNNING	     = 1;
	static final int STATE_JUMPING_UP      = 2;
	static final int STATE_JUMPING_ACROSS  = 3;
	static final int STATE_FALLING	 = 4;
	static final int STATE_SWINGING	= 5;
	static final int STATE_DEAD	    = 6;
	static final int STATE_DEAD_SWAMP      = 7;
	static final int STATE_CLIMBING	= 8;
	static final int STATE_CRUSHED	 = 9;
	static final int STATE_GAME_OVER       = 10;
	static final int STATE_ON_PLATFORM	= 11;

	/**
	 * UpdateHarry compares against the literals 68 and 102 rather than these names, so moving a
	 * floor means changing those literals too.
	 */
	static final int FLOOR_HI = 68;
	static final int FLOOR_LO = 102;

	/**
	 * Match column 1 of treasure; a pickup scores 4000, 3000, 2000 or 5000 for types 0 to 3, and
	 * DrawBit moves down 7 sheet pixels per type.
	 */
	static final int PFTT_GOLD = 0;
	static final int PFTT_SILVER = 1;
	static final int PFTT_MONEY = 2;
	static final int PFTT_RING = 3;
	static final int PFTT_NONE = 4;

	static final int BUG_BODGE = 0;

	// per bit: image x, image y, width, height, screen x, screen y, unused, unused
	private short bitval[] = {
		// ladder
		0, 0, 11+1, 39+1, 79+1, 77+1, 0 ,0,
		// pits
		23, 0, 15, 19, 134, 78, 0, 0,
		// swamp
		0, 48, 88, 7, 44, 77, 0, 0,
		// tar pit
		0, 41, 88, 7, 44, 77, 0, 0,
		// vine
		0, 0, 0, 0, 0, 0, 0, 0,
		// gators
		49, 0, 11, 7, 54, 76, 0, 0,
		// closes
		64, 29, 9, 12, 0, 0, 0, 0,
		// scorpion
		39, 23, 11, 7, 0, 112, 0, 0,
		// static log
		61, 20, 8, 10, 142, 77, 0, 0,
		// moving log
		61, 20, 8, 10, 142, 77, 0, 0,
		// two moving logs
		61, 20, 8, 10, 142, 77, 0, 0,
		// two moving logs (2LOGW)
		61, 20, 8, 10, 142, 77, 0, 0,
		// three moving logs
		61, 20, 8, 10, 142, 77, 0, 0,
		// viper
		61, 0, 10, 10, 161, 77, 0, 0,
		// fire
		61, 10, 11, 10, 161, 77, 0, 0,
		// treasure
		83, 0, 10, 10, 161, 77, 0, 0,
		// WALL LEFT
		39, 0, 10, 23, 10, 96, 0, 0,
		// WALL RIGHT
		39, 0, 10, 23, 161, 96, 0, 0,
		
		// background	
		0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0,

		// static log 2
		61, 20, 8, 10, 0, 0, 0, 0,
		// gators 2
		49, 0, 11, 7, 80, 76, 0, 0,
		// gators 3
		49, 0, 11, 7, 106, 76, 0, 0,
		// pits cover
		23, 19, 16, 4, 80, 83, 0, 0,
		
    };


	// level number and treasure type
	private short treasure[][] = {
		{    6,    0 },
		{    28,    0 },
		{    41,    3 },
		{    43,    1 },
		{    46,    1 },
		{    49,    3 },
		{    51,    2 },
		{    57,    2 },
		{    69,    1 },
		{    72,    3 },
		{    77,    3 },
		{    79,    0 },
		{    83,    2 },
		{    95,    2 },
		{    118,    1 },
		{    121,    1 },
		{    130,    1 },
		{    135,    0 },
		{    137,    1 },
		{    144,    0 },
		{    148,    2 },
		{    157,    3 },
		{    164,    1 },
		{    174,    0 },
		{    176,    2 },
		{    191,    0 },
		{    193,    0 },
		{    195,    3 },
		{    197,    3 },
		{    206,    2 },
		{    228,    3 },
		{    238,    2 },

    };

	/**
	 * Vertical change per statecount during a jump; statecount steps by 2, so a normal jump reads
	 * the even entries. From y 68 the player rises to 63 by index 12 and lands at 69 on index 24
	 * (snapped to 68): 13 ticks and 26 pixels sideways.
	 */
	private byte jumpdata [] = new byte[] {-1,-1,-1,-1,-1,-1,-1,-1,0,-1,0,0,-1,0,0,1,0,1,0,1,1,1,2,2,3,3,4,4,5};
	/**
	 * Extra x offset per moving-log type, indexed by objtype - BIT_MOVE_LOG.
	 */
	private byte logoffset [] = new byte[] {0, 16, 32, 64};
	/**
	 * Entries 0..15 are the vine's horizontal offsets from the screen centre, and 16..31 are its
	 * vertical offsets below y 64; swing 0 puts the end at centre - 36, y 64, and swing 15 at the
	 * centre, y 71.
	 */
	private byte swingoff [] = new byte[] { 36,36,36,35,35,33,31,29,25,22,19,16,13,9,5,0,0, 1,2,3,3,4,4,5,5,5,6,6,6,7,7,7};
	/**
	 * Half-width of the swamp or tar opening for each radius; radius 5 gives 0, which skips the
	 * death test.
	 */
	private byte pitrad [] = new byte[] {45,39,33,22,6,0};

	/**
	 * Bit mask of held keys, written by the key callbacks and read through GetKey.
	 */
	private int key;
	/**
	 * 1 asks the next paint for a full frame; UpdateTick sets it on every tick.
	 */
	private int redraw;
	/**
	 * Null whenever the loop is stopped, so reset can tell that it has to schedule a new timer.
	 */
	private Timer ticktimer=null;

	Image fontpic;
	/**
	 * Glyph width in pixels, indexed by character - 33; 0 marks a glyph the font lacks.
	 */
	private byte fontwidth [] = new byte[]  {
		1,0,5,0,0,0,0,0,0,0,0,2,0,2,0,4,4,4,4,4,4,4,4,4,4,1,0,0,0,0,0,0,3,3,3,3,3,3,3,3,1,2,3,3,5,4,3,3,3,3,3,3,3,3,5,3,3,3,3,3,3,3,3,3,3,3,3,3
	};
	/**
	 * Glyph x position in fontpic, same index; for example '0' (48) maps to index 15, at x 85 and
	 * 4 pixels wide.
	 */
	private short fontx [] = new short[] {
		84,-1,125,-1,-1,-1,  -1,-1,-1,-1,-1,82,-1,80,-1,85,89,93,97,101,105,109,113,117,121,130,-1,-1,-1,-1,-1,-1, 0,3,6,9,12,15,  18,21,24,25,27,30,  33,38,42,45,48,51,  54,57,60,63,66,71,  74,77,131,134,137,140,  143,146,149,152,155,158
	};

  	/**
  	 * prefetch tries this many times, 10 ms apart, and then gives up without an error.
  	 */
  	private static final int MAXIMUM_PREFETCH_ATTEMPTS = 5;

  	/**
  	 * The one Player for all effects; loading a new clip frees the previous one first.
  	 */
  	private Player sound;

	/**
	 * Claimed under synchronized(this) by internalPlaySound and cleared 500 ms after playback
	 * stops, or on a failure; requests made while it is set are dropped.
	 */
	boolean playingSound = false;
	/**
	 * True while sound holds the jump clip, so repeated jumps reuse the prefetched player;
	 * freeSound clears it.
	 */
	boolean jumpSoundLoaded = false;
    
	/**
	 * One try covers all the loads, so the first missing resource leaves the later images null and
	 * skips LoadLevelData; init then resets the state and gameContinue starts the tick timer.
	 */
	public game(pitfall parent) {
		this.parent = parent;
		try {
			back = Image.createImage("/back.png");
			harry = Image.createImage("/harry.png");
			bits = Image.createImage("/bits.png");
			fontpic = Image.createImage("/f.png");
			act = Image.createImage("/pitfall_bottom.png");
						
			LoadLevelData();
		} catch (IOException e) {}
		
		this.init();
   		this.gameContinue();		
	}
	
	// reset the game state
	public void init(){
		gtick = 0;
		gclock = 0;
		endtype = ETYPE_NONE;
		state = STATE_STANDING;
		statecount = 0;
		xpos = 4;
		ypos = 68;
		rev = 0;
		frame = 7;
		levnum = 0;
		logx     = 0;
		ropex    = 0;
		ropey    = 0;
		scorpx   = 64;
		scorpframe = 0;
		dontgrab   = 0;
		radius     = 0;
		on_platform    = 0;
		pit_count      = 0;
		pit_count_adder = 1;
		croc_counter = 0;
		sprite_displayed =0;
		fire_frame = 0;
		pit_thingie = 0;	
		old_time_changed = 0;
		old_time = 0;
		
		for (int i= 0;i<32;i++)
		{
			treasure_collected[i] = false;
		}
		
		// The starting score; falls and log hits take points away from it, and treasures add to
		// it.
		parent.score = 2000;
		
		parent.time = 0;	
		// Base of the 40-minute countdown that paint enforces and displays.
		parent.start_time = System.currentTimeMillis();
		parent.lives = 3;
		
		this.setCommandListener(this);
		this.addCommand(menuCommand);
		
		GetLevData(levnum);

		// media preloading		
		playingSound = false;
		try {
			prefetchJumpSound();
		} catch (Exception ex) {}
		
	}
	
	// restart the timer for the game loop
	public void reset() {
		// A timer is only created when none exists; UpdateTick and commandAction null the field
		// after cancelling, so a later call starts a fresh loop.
		if (ticktimer == null) {
			TimerTask ticktask = new TimerTask() {
				public void run() {
					UpdateTick();
				}
			};
			ticktimer = new Timer();
			ticktimer.schedule(ticktask,FRAMEDELAY_MS,FRAMEDELAY_MS);
		}		
		parent.gamePaused = false;
		// Clears keys that were still held when the loop stopped, so they do not drive the player
		// on resume.
		key = 0;
		redraw = 1;
	}

	
	/**
	 * Decodes the 4 little-endian bytes of screen lev. For example, lev 3 gives offset 3 * 4 + 118
	 * = 130, so bytes 130..133 form levdata. The & 0xff keeps negative bytes from spreading sign
	 * bits into the higher bytes.
	 */
	public void GetLevData(int lev) {
					
		levdata = 0;
		levobjects = 0;
	
		lev  <<= 2;
		lev  += 118;
		int byte1 = leveldata[lev]& 0xff;
		int byte2 = leveldata[lev+1]& 0xff;
		int byte3 = leveldata[lev+2]& 0xff;
		int byte4 = leveldata[lev+3]& 0xff;
		levdata = byte1 + (byte2 << 8) + (byte3 << 16) + (byte4 << 24);
		levobjects = (levdata & OBJECTMASK);
		redraw = 1;
		// Restarts the 5-tick pit step, but radius and pit_thingie keep their phase across
		// screens.
		pit_count = 0;
	}

	
	private void LoadLevelData () {		

		InputStream is = null;

		try {
			is = this.getClass().getResourceAsStream("level.bmp");
			if (is != null) {
				// Reads until the file ends; bytes past a file shorter than leveldata stay zero,
				// which leaves those levels without objects.
				int n = 0, r;
				while (n < leveldata.length && (r = is.read(leveldata, n, leveldata.length - n)) > 0)
					n += r;
				is.close();        
	        }
		}
		catch(IOException ex){	}		
	}	
	
	/**
	 * Runs on the UI thread, separately from the timer thread that calls UpdateTick.
	 */
	protected void paint(Graphics g) {

		// time limit
		if (parent.time < (parent.start_time + (MINUTESTOCOMPLETEGAME * 60000)) ) {
			parent.time = System.currentTimeMillis();
		} else {						
			playSound(SOUNDIDX_DEAD);			
			{ 			
				EndGame(ETYPE_END);
				parent.lives=0;
			}
		}

		// Draws back to front: background, the objects behind the player, the player, then the pit
		// cover and the moving logs.
		if (redraw == 1) {
			g.setClip (0,0,getWidth(),getHeight());
			g.drawImage(back,0,0,0);

			int bitIdx = 0;
			for (bitIdx = 0; bitIdx < NUM_BITS; bitIdx++) {
				// The gators case sets the GATORS2 and GATORS3 flags that the collision tests in
				// UpdateHarry look for, and a ladder adds the pit cover.
				if ((levobjects & (1 << bitIdx)) > 0) {
					switch (bitIdx) {
						case BIT_LADDER :
							DrawBit(g, bitIdx);
							(levobjects) |= PLF_PITS_COVER;
							break;
						case BIT_GATORS : 
							DrawBit(g, bitIdx);
							DrawBit(g, BIT_GATORS2);
							(levobjects) |= PLF_GATORS2;
							DrawBit(g, BIT_GATORS3);
							(levobjects) |= PLF_GATORS3;						
							break;						
						case BIT_MOVE_LOG :
						case BIT_MOVE_2LOG :
						case BIT_MOVE_2LOGW :
						case BIT_MOVE_3LOG :
						case BIT_PITS_COVER :
							// drawn in front of Harry below
							break; 
						default:
							DrawBit(g, bitIdx);
							break;												
					}
				}
			}
			// Keeps the extra crocodile heads tied to the base gator flag, so they never exist
			// without it.
			if ( ( (levobjects & PLF_GATORS2)>0)  || ((levobjects & PLF_GATORS3)>0) ) {				
				if ( (levobjects & PLF_GATORS) == 0) {
					(levobjects) &= ~PLF_GATORS2;
					(levobjects) &= ~PLF_GATORS3;
				} 
			}

			DrawHarry(g,xpos,ypos,frame,0);

			if ((levobjects & PLF_PITS_COVER) > 0) {
				DrawBit(g, BIT_PITS_COVER);				
			} 			
			if ( (levobjects & PLF_MOVE_LOG)   > 0) DrawBit(g, BIT_MOVE_LOG);
			if ( (levobjects & PLF_MOVE_2LOG)  > 0) DrawBit(g, BIT_MOVE_2LOG);
			if ( (levobjects & PLF_MOVE_2LOGW) > 0) DrawBit(g, BIT_MOVE_2LOGW);
			if ( (levobjects & PLF_MOVE_3LOG)  > 0) DrawBit(g, BIT_MOVE_3LOG);

			
			// draw lives
			for (bitIdx = 0; bitIdx < parent.lives-1; bitIdx++)	{	
				DrawHarry(g,getWidth()-8-(bitIdx*11),4,7,1);
			}
		
			// Padded to 4 digits; a larger score prints in full.
			printNumber(parent.score, 4, 4, 4, 0, false, g);					
			// Example: 2,309,500 ms left gives 2,309,500 / 60000 = 38 minutes, and 2309 % 60 = 29
			// seconds below, shown as 38:29.
			int time = (int)((parent.start_time + (MINUTESTOCOMPLETEGAME * 60000)) - parent.time) / 60000;				
			printNumber(time, 2, 4, 12, 0, false, g);
			printText(":", 15, 12, 0, g);
			time = (int)(((parent.start_time + (MINUTESTOCOMPLETEGAME * 60000)) - parent.time) / 1000 % 60 );			
			printNumber(time, 2, 18, 12, 0, false, g);
			// Clips to the band from y 128 before drawing the bottom image.
			g.setClip (0,128,getWidth(),getHeight()-4);
			g.drawImage(act,0,128,0);			
			redraw = 0;
		}
	
		// The GAME OVER text is drawn again on every paint after EndGame.
		if (endtype == ETYPE_END) {			
			g.setClip (0,0,getWidth(),getHeight());
			g.setColor(0,0,0);
			printText("GAME", getWidth() / 2, (getHeight() / 2)-10, 1, g);
			printText("OVER", getWidth() / 2, (getHeight() / 2)+10, 1, g);
		}
	}
	
	/**
	 * lives is 0 for the moving player and nonzero for the life icons, which keeps the icons
	 * facing one way. Example: frame 7 facing left uses column 17, so the image is drawn at x -
	 * 187.
	 */
	protected void DrawHarry(Graphics g,int x,int y,int frame,int lives) {
		if ( (rev != 0) && (lives == 0) ) {
			frame += 10;
		}
		x -= 4;
		g.setClip(x, y, 11, 16);			
		g.drawImage(harry,x-(frame * 11),y,0);		
	}
	
	/**
	 * Each bitval row holds the sheet x and y, the size, and the screen x and y. Drawing the sheet
	 * at (x - gx, y - gy) clipped to the size shows just that rectangle. Cases either draw for
	 * themselves and set sprite_displayed, or adjust x, gx or gy and leave the default draw at the
	 * end to do it.
	 */
	protected void DrawBit(Graphics g,int objtype) {	
		int type = objtype << 3;
		int x = bitval[type+4];
		int y = bitval[type+5];
		int gx = bitval[type];
		int gy = bitval[type+1];
		int sx =bitval[type+2];
		int sy =bitval[type+3];
		
		sprite_displayed =0;
		
		switch (objtype) {
			case BIT_PITS : 
					// second pit 111 pixels to the left; the first one is drawn below
					g.setClip (x-111,y,sx, sy);
					g.drawImage(bits,x-111-gx,y-gy,0);
					break;

			// Without PLF_CLOSES, the default draw shows the fixed sheet row; with it, the sheet
			// shifts 14 pixels per radius step to show the current opening.
			case BIT_SWAMP : 
			case BIT_TAR :
					if ((levdata & PLF_CLOSES) != 0)
					{			
						g.setClip (x,y,sx, sy);
						g.drawImage(bits,x-gx,y-gy-radius*14,0);
						sprite_displayed =1;
					}
					break;
					
			// Frames 0..5 fall through to the default draw, and later frames show the sheet image
			// one width to the right.
			case BIT_FIRE:	
				if (fire_frame > 5)			
				{
					g.setClip (x,y,sx, sy);
					g.drawImage(bits,x-gx-sx,y-gy,0);
					sprite_displayed =1;
					if (fire_frame > 10)
					{
						fire_frame = 0;
					}
				}
				break;
					
			// The vine is a line from (width / 2, 10) to the swinging end; its bitval row is all
			// zeros, so it returns before the default draw.
			case BIT_VINE:	
				g.setClip (0,0,getWidth(),getHeight());
				g.setColor(0,0,0);
				g.drawLine(getWidth()/2,10,ropex,ropey);
				return;
					
			// From croc_counter 90 the sheet row sy pixels lower is shown, with the mouths open;
			// below 90 the default draw shows the closed frame.
			case BIT_GATORS : 			
			case BIT_GATORS2 : 
			case BIT_GATORS3 : 
				if (croc_counter >= 90) 
				{
					sprite_displayed =1;
					g.setClip (x,y,sx, sy);
					g.drawImage(bits,x-gx,y-gy-sy,0);

					if (croc_counter >= 90+40) {
						croc_counter = 0;
					}
				}
				break;

			case BIT_MOVE_LOG : 
			case BIT_MOVE_2LOG: 
			case BIT_MOVE_2LOGW:
			case BIT_MOVE_3LOG:
				// Example: logx 150 with offset 64 on a 176-pixel canvas gives 214, which wraps to
				// 38. The frame flips every 2 ticks through bit 1 of gtick.
				x = logx+logoffset[objtype-BIT_MOVE_LOG];
				if (x>getWidth()) x -= getWidth();
				if ((gtick & 2) != 0) gx += sx;
				break;

			case BIT_SCORPION : 
				// Picks the column facing the player and uses scorpframe to pick the leg frame,
				// then falls through to the default draw.
				x = scorpx;
				if (x>xpos) gx += sx;
				if (scorpframe != 0) gy += sy;
				break;
			case BIT_VIPER:
				if (fire_frame > 5)			
				{
					g.setClip (x,y,sx, sy);
					g.drawImage(bits,x-gx-sx,y-gy,0);
					sprite_displayed =1;
					if (fire_frame > 10)
					{						
						fire_frame = 0;
					}
				}
				break;
	
			// Scans every row for this screen, and the last uncollected match picks the sprite; if
			// none is found, nothing is drawn because sprite_displayed is already 1.
			case BIT_TREASURE:
				sprite_displayed =1;
				int counter = 0;
				int sprite = 0;
				boolean display = false;
				
				for (counter=0;counter<treasure.length;counter++)
				{
					if ((treasure[counter][0]-0) == levnum)
					{
						if (!treasure_collected[counter])
						{
							sprite = treasure[counter][1];
							display = true;
						}						
					}					
				}							
				
				if (display)
				{
					g.setClip (x,y,sx, sy);
					g.drawImage(bits,x-gx,y-gy-(sprite*7),0);
				}
				break;
				
				default:break;				
		}
		if (sprite_displayed ==0)
		{
			g.setClip (x,y,sx, sy);
			g.drawImage(bits,x-gx,y-gy,0);
		}
		
	}
	
	// game tick
	public void UpdateTick() {		
		// Once the game has ended, the only work left is the 30-tick countdown: the score is
		// clamped to zero, passed to the high-score object, and the menu replaces this canvas.
		if (endtype == ETYPE_END)
		{
			gclock--;
			
			if (gclock == 0)
			{
				ticktimer.cancel();
				ticktimer = null;

				if (parent.score < 0) parent.score = 0;
				if (parent.high.compareValue(parent.score)) parent.high.setValue(parent.score);
				
				parent.gamePaused = false;									
				parent.menu.init(parent);
	    		parent.setDisplayable(parent.menu);
			}
			return;
		}
    	// While paused, nothing moves, but the timer keeps firing.
    	if (parent.gamePaused) return;		
		
    	gtick++;

		pit_count ++;
		// open and close the pits every 5 ticks, pausing when fully open or closed
		if (pit_count == 5)
    	{
			pit_count  =0;

			// Full cycle: 75 ticks open, 4 steps * 5 = 20 ticks closing, 75 ticks closed and 20
			// ticks opening, which is 190 ticks or about 6.65 s at 35 ms.
			switch (radius)
			{
				case 0:
					pit_thingie++;
					
					if (pit_thingie == 15)
					{
						pit_thingie =0;
						pit_count_adder =1;
						radius +=pit_count_adder;
					}
					break;
					
				case 5:
					pit_thingie++;

					if (pit_thingie == 15)
					{
						pit_thingie =0;
						pit_count_adder =-1;
						radius +=pit_count_adder;
					}
					break;
				
				default:
					radius +=pit_count_adder;
					break;				
			}
			
		}

		croc_counter ++;
		

		fire_frame++;	
    	redraw = 1;
    	
    	
    	// Logs, the vine and the scorpion freeze while the player sinks.
    	if (state!=STATE_DEAD_SWAMP) 
    	{
    		UpdateObjects();
    	}
    	
    	UpdateHarry();
    	
    	// repaint
    	repaint();
  	}
	

	/**
	 * Does nothing while falling, so the respawn fall cannot kill again. Otherwise it takes a life
	 * and ends the game at zero, or drops the player from (10, 38); falling 1 pixel per tick
	 * reaches the floor at 68 after 30 ticks.
	 */
	private void Kill_im() {
		if (state != STATE_FALLING) {			
			parent.lives--;
			
			playSound(SOUNDIDX_DEAD);
			
			if (parent.lives <= 0) {
				EndGame(ETYPE_END); 
			} else {			
				ypos = 38;
				state = STATE_FALLING;
				frame = 6;
				xpos = 10;
			}
		}
	}

	/**
	 * Advances the current state for one tick; the collision tests that follow may then override
	 * the new state. statecount restarts when the final state differs from the state at entry, and
	 * a step past either screen edge loads the next screen.
	 */
	protected void UpdateHarry() {
		int objdata;
		int change = 1;
		int oldstate = state;
		int stateIncrement = 1;
		// set when the running step was driven by the real-time clock
		old_time_changed = 0;

		switch (state) {
			// Keys are tested in order and a later match overwrites an earlier one: holding 6 and
			// 5 ends in a vertical jump. The diagonal jumps leave the switch at once.
			case STATE_STANDING:
	    		dontgrab = 0;

    			if (GetKey(KEY_4)) {
    				state = STATE_RUNNING;
    				frame = 0;
    				rev = 1;
    			}

				if (GetKey(KEY_6)) {
    				state = STATE_RUNNING;
    				frame = 0;
    				rev = 0;
    			}

    			if (GetKey(KEY_8)) {
    				// The ladder starts at x 80, so climbing begins only for 76 < xpos < 92 on the
    				// upper floor, and xpos snaps to 84.
    				if ((levobjects & PLF_LADDER) != 0) {
	    				objdata = BIT_LADDER * BIT_STRUCTWIDTH;
	    				if (	
		    					(xpos > bitval[objdata+4]-4) &&
		    					(xpos < bitval[objdata+4]+8+4) &&
		    					(ypos == 68) && (state != STATE_JUMPING_ACROSS)
		    				) {
		    				state = STATE_CLIMBING;
		    				xpos = bitval[objdata+4]+4;
		    				frame = 9;
		    			}
    				}
				}

    			if (GetKey(KEY_5)) {
					playSound(SOUNDIDX_JUMP);			
    				state = STATE_JUMPING_UP;
    				frame = 3;
    			}
    			
    			if (GetKey(KEY_1)) {
					playSound(SOUNDIDX_JUMP);			
    				state = STATE_JUMPING_ACROSS;
    				frame = 3;
    				rev = 1;
    				break;
    			}

    			if (GetKey(KEY_3)) {
					playSound(SOUNDIDX_JUMP);			
    				state = STATE_JUMPING_ACROSS;
    				frame = 3;
    				rev = 0;
    				break;
    			}
    			break;
    			
			case STATE_RUNNING : 
				dontgrab = 0;
				// Letting go of the key for the current direction stops the run; a jump keeps rev,
				// so it carries on in the running direction.
				if ( (rev == 1) && (GetKey(KEY_4)) == false) {
					state = STATE_STANDING;
					frame = 7;
				} else if ( (rev == 0) && (GetKey(KEY_6)) == false) {
					state = STATE_STANDING;
					frame = 7;
				} else {
	    			if (GetKey(KEY_5)) {
						playSound(SOUNDIDX_JUMP);			
	    				state = STATE_JUMPING_ACROSS;
	    				frame = 3;
	    				break;
	    			}

	    			if (GetKey(KEY_1)) {
						playSound(SOUNDIDX_JUMP);			
	    				state = STATE_JUMPING_ACROSS;
	    				frame = 3;
	    				rev = 1;
	    				break;
	    			}

	    			if (GetKey(KEY_3)) {
						playSound(SOUNDIDX_JUMP);			
	    				state = STATE_JUMPING_ACROSS;
	    				frame = 3;
	    				rev = 0;
	    				break;
	    			}
	    			
				    // take a bigger step every 100ms of real time so the running speed
				    // does not depend only on the tick rate
				    if (System.currentTimeMillis() > old_time) {
				    
						if (rev == 1) xpos -= 3;
						else xpos += 3;

				    	old_time = System.currentTimeMillis() + 100;
				    	old_time_changed = 1;
				    } else {
						if (rev == 1) xpos--;
						else xpos++;
				    }

					// Cycles the running frames 0..6.
					frame++;
					if (frame == 7) {
						frame = 0;
					}
				}
				break;
				
			case STATE_JUMPING_UP:
			case STATE_JUMPING_ACROSS:
				stateIncrement = 2;
				ypos += jumpdata[statecount];				
				if (state == STATE_JUMPING_ACROSS) {
					if (rev == 1) {
						xpos -= stateIncrement;
					} else {
						xpos += stateIncrement;
					}
				}
				
				// After a vine release, statecount jumps to 11 so only the falling half of
				// jumpdata is used.
				if ((dontgrab != 0) && (statecount < 11)) {
					statecount = 11;
				} 
				
				// Landing is checked only after the rise, within 5 pixels below either floor, and
				// ypos snaps to the floor.
				if (statecount > 13) {
					if ( (ypos >= 68) && (ypos <= 68+5) ) {
						dontgrab = 0;
						ypos = 68;
						state = STATE_STANDING;
						frame = 7;
						break;
					} else if ( (ypos >= 102) && (ypos <= 102+5) ) {
						dontgrab = 0;
						ypos = 102;
						state = STATE_STANDING;
						frame = 7;
						break;
					}
				}
				break;
			
			case STATE_FALLING:
				// Falls 1 pixel per tick and stops only on exactly 68 or 102; from the upper floor
				// it takes 34 ticks to reach 102.
				ypos += stateIncrement;
				if ( (ypos == 68)  || (ypos == 102) ) {
					state = STATE_STANDING;
					frame = 7;
					break;
				}
    			break;

			// The player rides the vine end; key 8 lets go into a sideways jump.
			case STATE_SWINGING:
				frame = 8;
				xpos = ropex ;
				ypos = ropey-4;

				if (GetKey(KEY_8)) {
					dontgrab = 1;
					state = STATE_JUMPING_ACROSS;
					frame = 3;
				}
				break;

			// Sinks 1 pixel every fourth tick; at statecount 10 the player is moved above the
			// screen, and at 20 a life is taken.
			case STATE_DEAD_SWAMP: 
				if ( (gtick & 3) == 0) {
					ypos += stateIncrement;
				}

				if (statecount == 10) {
					ypos = -20;
				}

				if (statecount == 20) {
					Kill_im();
				}
				break;

			// Climbs no higher than 76 and leaves the ladder onto the lower floor at 102; rev
			// flips every other tick to animate the climb.
			case STATE_CLIMBING: 
				if (GetKey(KEY_2)) {
	    			if (ypos > 76) {
		    			ypos -= stateIncrement;
		    			if ( (statecount & 1) == 1)
		    			{
		    				rev = 1 - rev;
		    			}
					}
				}

	    		if (GetKey(KEY_8)) {
					if (ypos >= 102) {
						state = STATE_STANDING;
						frame = 7;
						break;
					}
    				ypos += stateIncrement;
		    			if ((statecount & 1) == 1) {
		    				rev = 1 - rev;
		    			}
	    		} 

				// At the top, a side key jumps off onto the upper floor, moving the player up to y
				// 68.
				if (ypos == 76) {
			    	if ( (GetKey(KEY_1)) || (GetKey(KEY_4)) ) {
						playSound(SOUNDIDX_JUMP);			
						state = STATE_JUMPING_ACROSS;
						frame = 3;
						ypos = 68;
						rev = 1;
			    	}

			    	if ( (GetKey(KEY_3)) || (GetKey(KEY_6)) ) {
						playSound(SOUNDIDX_JUMP);			
						state = STATE_JUMPING_ACROSS;
						frame = 3;
						ypos = 68;
						rev = 0;
			    	}
				}
				break;
				
			// Stands up again once statecount passes 4. If a log still overlaps, each tick takes
			// another point, and the timer keeps counting because the state does not change.
			case STATE_CRUSHED:
				if (statecount > 4) { 
		    		ypos = 68;
		    		state = STATE_STANDING;
		    		frame = 7;
				}
	    		break;
		}

    	// CHECK COLLISION
    	if ((levobjects & PLF_LADDER) != 0) { 
    		objdata = BIT_LADDER * BIT_STRUCTWIDTH;
    		if (
    			(xpos > bitval[objdata+4]) &&
    			(xpos < bitval[objdata+4]+8)
    			) {
				if ( (ypos == 68) && (state != STATE_JUMPING_ACROSS)
						&& (state != STATE_CLIMBING)) {
					playSound(SOUNDIDX_FALL);
					parent.score -= 100;
					if (parent.score < 0) parent.score = 0;
					state = STATE_FALLING;
					frame = 6;
				}
				
				if ((GetKey(KEY_2)) && (ypos == 102)) {							
					state = STATE_CLIMBING;
					xpos = bitval[objdata+4]+4;
					frame = 9;					
				}
    		}
    	} 

		// Heads sit at x 54, 80 and 106 and are 12 pixels wide, and the test covers 64 < ypos <
		// 85. A head is solid while the mouths are closed (counter below 90), and only its rear 6
		// pixels are solid while they are open.
		on_platform = 0;
		if ((levobjects & PLF_GATORS)!=0)
		{
			objdata = BIT_GATORS * BIT_STRUCTWIDTH;
			if ((xpos > bitval[objdata+4]) && (xpos < bitval[objdata+4]+12)	
					&& (ypos > bitval[objdata+5]-12) && (ypos < bitval[objdata+5]+9) 
					&& ((croc_counter < 90) || ((xpos > bitval[objdata+4]+6 && (xpos < bitval[objdata+4]+12)) )))   {
				on_platform=1;
			}
		}

		if ((levobjects & PLF_GATORS2)!=0)
		{
			objdata = BIT_GATORS2 * BIT_STRUCTWIDTH;
			if ((xpos > bitval[objdata+4]) && (xpos < bitval[objdata+4]+12)	
					&& (ypos > bitval[objdata+5]-12) && (ypos < bitval[objdata+5]+9) 
					&& ((croc_counter < 90) || ((xpos > bitval[objdata+4]+6 && (xpos < bitval[objdata+4]+12)) )))   {
				on_platform=1;
			}
		}
		if ((levobjects & PLF_GATORS3)!=0)
		{
			objdata = BIT_GATORS3 * BIT_STRUCTWIDTH;
			if ((xpos > bitval[objdata+4]) && (xpos < bitval[objdata+4]+12)	
					&& (ypos > bitval[objdata+5]-12) && (ypos < bitval[objdata+5]+9) 
					&& ((croc_counter < 90) || ((xpos > bitval[objdata+4]+6 && (xpos < bitval[objdata+4]+12)) )))   {
				on_platform=1;
			}
		}
					
    	// Two holes, at 134..146 and 111 pixels further left at 23..35; standing in either on the
    	// upper floor costs 100 points and starts a fall.
    	if ((levobjects & PLF_PITS) != 0) { 
    		objdata = BIT_PITS * BIT_STRUCTWIDTH;
			if (    (xpos > bitval[objdata+4]) && (xpos < bitval[objdata+4]+12) ||
					(xpos > bitval[objdata+4]-111)&&(xpos < bitval[objdata+4]+12-111)  	) {
				if (ypos == 68 ) {
					playSound(SOUNDIDX_FALL);
					parent.score -= 100;
					if (parent.score < 0) parent.score = 0;
					state = STATE_FALLING;
					frame = 6;
				}
    		}
    	} 
    	
    	// grab the vine while jumping
    	if ( (levobjects & PLF_VINE) != 0) {
    		// Grabs only while jumping at or above the upper floor and within 4 pixels of the vine
    		// end.
    		if ( (dontgrab == 0) && 
    				((state == STATE_JUMPING_UP) || (state == STATE_JUMPING_ACROSS)) &&
    				(ypos <= 68) ) {
    			if ( (xpos > ropex-4) && (xpos < ropex+4) ) {
    				state = STATE_SWINGING;
    			}
    		}
    	}
    	
    	if ( (levobjects & PLF_SCORPION)!= 0) {
    		objdata = BIT_SCORPION * BIT_STRUCTWIDTH;
			// Kills when xpos is inside the scorpion's 11-pixel width in the band 101..120, which
			// is the lower floor.
			if (    		(xpos > scorpx) && 
					(xpos < scorpx+getBitProperty(BIT_SCORPION,BITPROPERTY_SIZEX)) &&
					(ypos > bitval[objdata+5]-12) && (ypos < bitval[objdata+5]+9) ) {
				Kill_im();
    		}
    	} 


    	// 72 is the crushed height, so these tests still run while the player is knocked down by a
    	// log.
    	if ( (ypos == 68) || (ypos == 72) ) {
    		
    		if ( ((levobjects & PLF_SWAMP)!= 0) || ((levobjects & PLF_TAR)!= 0)) {
    			if ( (levdata & PLF_CLOSES) != 0) {
    				// Example with a 176-pixel canvas and radius 0: death for 39 < xpos < 133
    				// unless the player is on a crocodile head; at radius 5 the width is 0 and the
    				// test is skipped.
    				if (
            				(xpos > getWidth()/2-pitrad[radius]-4) && 
            				(xpos < getWidth()/2+pitrad[radius]) &&
        				on_platform == 0 && pitrad[radius] != 0) {            				
        				state = STATE_DEAD_SWAMP;
        				frame = 9;
        			}
    				
    			}  else {
    				if (
        				(xpos > getWidth()/2-pitrad[0]-4) && 
        				(xpos < getWidth()/2+pitrad[0]) &&
    				on_platform == 0){            				
    					state = STATE_DEAD_SWAMP;
    					frame = 9;
    				}
    			}
    		}

    		if ((levobjects & PLF_MOVE_LOG) != 0) {  
    			if ((state != STATE_FALLING) && (xpos > logx) && (xpos < logx+6)) {
					playSound(SOUNDIDX_TREEHIT);
					DecScore(1,true);
    			}
    		}

    		if ((levobjects & PLF_MOVE_2LOG) != 0) {      
	    		// Each extra log is tested by shifting xpos back by that log's offset and wrapping
	    		// negatives by the width, so one logx band of 6 pixels serves every log.
	    		int temp  = xpos-logoffset[1];
	    		if (temp < 0)  temp += getWidth();
    			if ((state != STATE_FALLING) && (temp>logx) && (temp < logx+6)) {
					playSound(SOUNDIDX_TREEHIT);
					DecScore(1,true);
    			}
    		}

    		if ((levobjects & PLF_MOVE_2LOGW) != 0) {      
	    		int temp  = xpos-logoffset[2];
	    		if (temp < 0)  temp += getWidth();
    			if ((state != STATE_FALLING) && (temp > logx) && (temp < logx+6)) {
					playSound(SOUNDIDX_TREEHIT);
					DecScore(1,true);
    			}
    		}

    		if ((levobjects & PLF_MOVE_3LOG) != 0) {      
	    		int temp  = xpos-logoffset[3];
	    		if (temp < 0)  temp += getWidth();
    			if ((state != STATE_FALLING) && (temp>logx) && (temp < logx+6)) {
					playSound(SOUNDIDX_TREEHIT);
					DecScore(1,true);
    			}
    		}

    	}
    	
    	// The viper and fire occupy 161..173 and kill in the band 67..86, which covers the upper
    	// floor.
    	if ( (levobjects & PLF_VIPER) != 0) {
    		objdata = BIT_VIPER * BIT_STRUCTWIDTH;
			if (    		
					(xpos > bitval[objdata+4]) && (xpos < bitval[objdata+4]+12) &&
					(ypos > bitval[objdata+5]-10) && (ypos < bitval[objdata+5]+9) ) {
				Kill_im();
    		}
    	} 
    	
    	if ( (levobjects & PLF_FIRE) != 0) {
    		objdata = BIT_FIRE * BIT_STRUCTWIDTH;
			if (    		
					(xpos > bitval[objdata+4]) && (xpos < bitval[objdata+4]+12) &&
					(ypos > bitval[objdata+5]-10) && (ypos < bitval[objdata+5]+9) ) {
				Kill_im();
    		}
    	} 

    	
    	
    	// Treasure
    	if ( (levobjects & PLF_TREASURE) != 0) {
    		objdata = BIT_TREASURE * BIT_STRUCTWIDTH;
    		
    		boolean picked_up = false;
    		
    		int counter = 0;
    		
    		// Finds whether this screen's treasure has already been taken; if it has, the pickup
    		// test is skipped.
    		for (counter=0;(counter<treasure.length) && (!picked_up);counter++)
			{
				if ((treasure[counter][0]-0) == levnum)
				{ 					
					if (treasure_collected[counter])
					{
						picked_up = true;						
					}						
				}
			}
    					
    		if (!picked_up)
    		{	
    			if (    		
    					(xpos > bitval[objdata+4]) && (xpos < bitval[objdata+4]+12) &&
    					(ypos > bitval[objdata+5]-10) && (ypos < bitval[objdata+5]+9) ) {

    				int counter1 = 0;
    				
					playSound(SOUNDIDX_PICKUP);
    				
    				// Marks every row for this screen as collected, adds its score, and clears the
    				// flag for the rest of the visit; GetLevData brings the flag back, and the
    				// collected array then hides the item.
    				for (counter1=0;counter1<32;counter1++)
    				{
    					if ((treasure[counter1][0]-0) == levnum)
    					{ 					
    						treasure_collected[counter1] = true;						
							switch (treasure[counter1][1])
							{
								case 0:
									IncScore(4000);
									break;

								case 1:
									IncScore(3000);
									break;

								case 2:
									IncScore(2000);
									break;

								case 3:
									IncScore(5000);
									break;
							}
    					}
    				}
    				levobjects &= ~PLF_TREASURE;
    	    	}
    		}
    	} 

    	// Walls block only below y 72, on the lower floor.
    	if ( (ypos >= 72) ) {
			if ( (levobjects & PLF_WALL_LEFT)!= 0) {
			doCollisionWithWall( getBitProperty(BIT_WALL_LEFT,BITPROPERTY_POSX), getBitProperty(BIT_WALL_LEFT,BITPROPERTY_SIZEX));
			}
			if ( (levobjects & PLF_WALL_RIGHT)!= 0) {
			doCollisionWithWall( getBitProperty(BIT_WALL_RIGHT,BITPROPERTY_POSX), getBitProperty(BIT_WALL_RIGHT,BITPROPERTY_SIZEX));
			}
    	}			

		statecount += stateIncrement;
		
		if (state != oldstate) {
			statecount = 0;
		}
		
		// underground a screen change skips three screens
		if ((ypos > 72)) {
			change = 3;
		}

		// Screens form a ring of 255: going left from 0 gives -1 & 255 = 255, which is remapped to
		// 254, and going right from 254 gives 255, which is remapped to 0.
		if (xpos < 2) {
			levnum -= change;
			levnum &= 255;
			if (levnum == 255) {
				levnum = 254;
			}
			GetLevData(levnum);
			// Harry reappears near the opposite edge. Moving by width minus 3 puts him inside the
			// 2-pixel margins tested here and below, so he does not wrap straight back.
			xpos += getWidth()-3;
		}

		if (xpos > getWidth()-2) {
			levnum += change;
			levnum &= 255;
			if (levnum == 255) {
				levnum = 0;
			}
			GetLevData(levnum);
			// The left test runs first, and after it xpos is at most width - 2, so one tick
			// changes the screen at most once.
			xpos -= getWidth()-2;
		}		
	}
	
	/**
	 * Treats the player as 4 pixels wide. Example: a wall at 10 of width 10 pushes xpos 6..10 back
	 * to 5 and xpos 16..20 out to 21.
	 */
	public void doCollisionWithWall(int WALLX,int WALLSIZEX) {
		final int PLAYERSIZEX = 4;

		if ((xpos + PLAYERSIZEX >= WALLX) && (xpos <= WALLX))
			xpos = WALLX - PLAYERSIZEX - 1;

		if ((xpos <= WALLX + WALLSIZEX) && (xpos + PLAYERSIZEX >= WALLX + WALLSIZEX))
			xpos = WALLX + WALLSIZEX + 1;
	}
	
	protected void UpdateObjects() {
		long swing;
		// moving logs
		if ( (levdata & 0x1e00) > 0) {
			logx--;
			if (logx < 0) logx += getWidth();
		}
		// vine
		if ( (levdata & 0x0010) > 0) {
			// The clock in 70 ms steps, taken mod 64 and folded to 0..31, gives one swing out and
			// back every 64 * 70 = 4480 ms; values above 15 mirror the offsets to the right of the
			// centre.
			swing = (System.currentTimeMillis()/70) & 63;
			if (swing > 31) swing = 63-swing;

			if (swing <= 15) {
				ropex = getWidth()/2-swingoff[(int)(swing)];
				ropey = 64+swingoff[((int)swing)+16];
			} else {
				ropex = (getWidth()/2)+swingoff[31-(int)(swing)];
				ropey = 64 + swingoff[31-(int)(swing)+16];
			}
		}
		// scorpion follows Harry
		if ( (levdata & PLF_SCORPION) != 0 && (gtick & 1) != 0) {		
			// Moves 1 pixel on odd ticks toward the player; within 12 pixels the increment and
			// decrement cancel, so it settles at xpos - 12 or xpos + 12.
			if (scorpx < xpos+12) {
				scorpx++;
				scorpframe = 1 - scorpframe;
			}

			if (scorpx > xpos-12) {
				scorpx--;
				scorpframe = 1 - scorpframe;
			}	
		}
	}

	
	
	/**
	 * With crush, the player is knocked down to y 72, and STATE_CRUSHED stands them up again a few
	 * ticks later.
	 */
	protected void DecScore(int val,boolean crush) {
		parent.score -= val;
		if (parent.score < 0) parent.score = 0;
		if (crush) {
			state = STATE_CRUSHED;
    		ypos = 72;
    		frame = 8;
		}
	}
	
	/**
	 * No upper limit is applied.
	 */
	protected void IncScore(int val) {
		parent.score  += val;
	}	
		
	protected boolean GetKey(int keymask) {
		if ( (key & keymask) != 0) return true;
		return false;
	}
	
	/**
	 * A score above 25000 sets the parent's Patch flag; 30 ticks of gclock then pass before the
	 * menu appears.
	 */
	protected void EndGame(int type) {	
		if (parent.score > 25000) parent.Patch = true;
		parent.gamePaused = false;
		endtype = type;
		redraw = 1;
		gclock = 30;
	}
	
	
    public void commandAction(Command command, Displayable displayable) {
    	// The pause time is recorded before the command is checked. Only a running game is paused,
    	// which stops the timer so that reset must start a new one.
    	parent.pause_start_time = parent.time;
    	if (command == menuCommand) {
    		if ((parent.lives > 0) && (endtype != ETYPE_END)) {
    			ticktimer.cancel();
    			ticktimer = null;
    			parent.gamePaused = true;
    			parent.menu.init(parent);
        		parent.setDisplayable(parent.menu);
    		}
    	}
    }

	protected void keyPressed(int keyCode)
	{
		// map game actions onto the number keys
		switch (getGameAction (keyCode))
		{
		// Arrow keys become number-key codes first; the raw codes equal to Canvas.UP, LEFT, RIGHT
		// and DOWN are also accepted in the next switch.
		case Canvas.UP:
			keyCode = Canvas.KEY_NUM2;
			break;
		case Canvas.DOWN:
			keyCode = Canvas.KEY_NUM8;
			break;
		case Canvas.RIGHT:
			keyCode = Canvas.KEY_NUM6;
			break;
		case Canvas.LEFT:
			keyCode = Canvas.KEY_NUM4;
			break;
		}

		switch(keyCode) {

				case Canvas.KEY_NUM0 : key |= KEY_0; break;
				case Canvas.KEY_NUM1 : key |= KEY_1; break;
				case Canvas.UP :
				case Canvas.KEY_NUM2 : key |= KEY_2; break;
				case Canvas.KEY_NUM3 : key |= KEY_3; break;
				case Canvas.LEFT :
				case Canvas.KEY_NUM4 : key |= KEY_4; break;
				case Canvas.KEY_NUM5 : key |= KEY_5; break;
				case Canvas.RIGHT :
				case Canvas.KEY_NUM6 : key |= KEY_6; break;
				case Canvas.KEY_NUM7 : key |= KEY_7; break;
				case Canvas.DOWN :
				case Canvas.KEY_NUM8 : key |= KEY_8; break;
				case Canvas.KEY_NUM9 : key |= KEY_9; break;
		}
	}

	/**
	 * Clears the bit set by keyPressed, so the action stops on the next tick.
	 */
	protected void keyReleased(int keyCode)
	{
		// map game actions onto the number keys
		switch (getGameAction (keyCode))
		{
		case Canvas.UP:
			keyCode = Canvas.KEY_NUM2;
			break;
		case Canvas.DOWN:
			keyCode = Canvas.KEY_NUM8;
			break;
		case Canvas.RIGHT:
			keyCode = Canvas.KEY_NUM6;
			break;
		case Canvas.LEFT:
			keyCode = Canvas.KEY_NUM4;
			break;
		}

		switch(keyCode) {

				case Canvas.KEY_NUM0 : key &= ~KEY_0; break;
				case Canvas.KEY_NUM1 : key &= ~KEY_1; break;
				case Canvas.KEY_NUM2 : key &= ~KEY_2; break;
				case Canvas.KEY_NUM3 : key &= ~KEY_3; break;
				case Canvas.KEY_NUM4 : key &= ~KEY_4; break;
				case Canvas.KEY_NUM5 : key &= ~KEY_5; break;
				case Canvas.KEY_NUM6 : key &= ~KEY_6; break;
				case Canvas.KEY_NUM7 : key &= ~KEY_7; break;
				case Canvas.KEY_NUM8 : key &= ~KEY_8; break;
				case Canvas.KEY_NUM9 : key &= ~KEY_9; break;
		}	    
	}

 	public void gameContinue() {
 		  
 		// Restarts the tick timer and clears the key mask.
 		this.reset();
 		 
 		parent.gamePaused = false;

   	}

 	public boolean isPaused() {
 		return parent.gamePaused;
 	}
	
 	// when game paused, going into main menu for e.g.
 	protected void pause() {
		// Only forces a full redraw; the timer is left as it is.
		this.redraw = 1;
 	}
 	
   	

   	// align: 0 left, 1 centre, 2 right
   	private void printText(String text, int x, int y, int align, Graphics g) {
		// The left edge that each new line and each tab stop are measured from.
		int oldx = x;
		
		switch (align) {
			case 1: 
				// centreOffset measures only up to the first newline, so each line is aligned on
				// its own width.
				x -= centreOffset(text,0) / 2;
				break;
				
			case 2: 
				x -= centreOffset(text,0); 
				break;
		}
		short l = (short) text.length();
		char c;
		for (short i =0; i<l; i++) {				
			c = text.charAt(i);
			switch(c) {
				case '\r':
				case '\n':
					// Each newline moves down 6 pixels and aligns the next line again.
					y += 6;
					x = oldx;
					
					switch (align) {
						case 1: 
							x -= centreOffset(text,i+1) / 2;
							break;
						case 2: 
							x -= centreOffset(text,i+1);
							break;
					}
					break;
				case ' ':
					x+=4;
					break;
				case '\t':
					// Example: 10 pixels into the line, the next position is oldx + 26.
					x = oldx +(((x-oldx)% 16)+16);
					break;
				default: 
					// Clips to one glyph and moves on by its width plus 1 pixel; '5' advances 5
					// pixels.
					g.setClip (x,y, fontwidth[c-33],6);
					g.drawImage(fontpic,x-fontx[c-33],y,0);
					x += fontwidth[c-33]+1;
					break;
			}
		}		
	}
  	   	
	/**
	 * Returns the pixel width from offset to the end of the line; a tab returns 0, so tabbed text
	 * is not shifted. Example: "GAME" is 4 + 4 + 6 + 4 = 18 pixels, so centring moves it 9 pixels
	 * left.
	 */
	private int centreOffset(String text, int offset) {		
		short width = 0;
		
		short l = (short) text.length();

		char c;
		for (int i =offset; i<l; i++) {			
			c = text.charAt(i);
			switch(c) {
				case '\r':
				case '\n':
					return width;
				case ' ':
					width+=4;
					break;
				case '\t':
					return 0;
				default:
					width += fontwidth[c-33]+1;
					break;
			}
		}		
		return width;
	}
  	
  	
	private void printNumber(int number, int length, int x, int y, int align, boolean small, Graphics g) {
		
		StringBuffer num = new StringBuffer();
		num.append(number);
		
		// Left-pads with zeros: 7 at length 2 prints "07", and longer numbers are not cut.
		length -= num.length();
		while (length > 0) {
			num.insert(0,'0');
			length--;			
		}
		
		// convert to small font
		if (small) {
			char v;
			for (int i=0;i<num.length();i++) {
				// Adding 43 moves '0'..'9' to glyph indices 58..67, the small digits at fontx
				// 131..158.
				v = (char) (num.charAt(i) + '+');
				num.setCharAt(i, v);
			}
		}
		
		printText(num.toString(),x,y,align, g);
	}

	/**
	 * Pauses the MIDlet whenever this canvas leaves the screen.
	 */
	protected void hideNotify() {
		parent.pauseApp();
	}	
	
	/**
	 * After 5 failed tries the player is left as it is, and start then has to acquire the
	 * resources itself.
	 */
	private void prefetch(Player player) {
		int attempts = 0;
		
			while (attempts < MAXIMUM_PREFETCH_ATTEMPTS) {
				try { 
					player.prefetch(); 
					break; 
				}
				catch (Exception me) { 
					try {
						Thread.sleep(10);
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					}
					attempts++; }
			}
	}
	
    public void  playSound(byte soundIndex) {
    	// Each request runs on its own thread, so loading a clip never stalls the game tick.
    	new InternalPlaySound(this, soundIndex).start();
    }    
    
    private static class InternalPlaySound extends Thread {
    	byte index;
    	private final game owner;
    	
    	InternalPlaySound (final game owner, byte soundIndex) {
    		this.owner = owner;
    		this.index = soundIndex;
    	}
    	
    	public void run() {
    		this.owner.internalPlaySound(index);
    	}    	
    }
    
    private void internalPlaySound(byte soundIndex) {    	
    	// A parent.sound value of 0 mutes all effects.
    	boolean playMidi = parent.sound != 0  ? true : false;
    	
    	if (playMidi == false) {
    		return;
    	}
    	
    	// is sound still playing?
    	if (sound != null && sound.getState() == Player.STARTED) {
    		return;
    	}
    	
    	synchronized(this) {
			if (playingSound) {
				return;
			}
			playingSound = true;
    	}

    	try {
			stopSound();
			
			switch(soundIndex) {
				case SOUNDIDX_DEAD:
					freeSound();
					sound = createPlayer("/dies04.mid");
					break;
				case SOUNDIDX_FALL:
				case SOUNDIDX_TREEHIT:
					freeSound();
					sound = createPlayer("/falls04.mid");
					break;
				case SOUNDIDX_JUMP:
					// Reuses the prefetched jump player when it is loaded; otherwise the player is
					// replaced with the jump clip.
					prefetchJumpSound();
					break;
				case SOUNDIDX_PICKUP:
				default:
					freeSound();					
					sound = createPlayer("/reward04.mid");
					break;
			}
			
			playSound();
    	} catch(Exception e) {
    		// Any failure releases the lock, so later sounds can still play.
    		playingSound = false;
    	}    	
    }
    
    
    private void playSound() throws MediaException {
    	if (sound != null) {
			prefetch(sound);
			// The listener reports when the clip stops, which starts the 500 ms unlock.
			sound.addPlayerListener(this);
			
			sound.start();    		
    	}    	
    }
    
    /**
     * Loads the jump clip only if it is not already loaded; init calls this to have it ready
     * before the first jump.
     */
    private void prefetchJumpSound() throws MediaException, IOException {
    	if (jumpSoundLoaded  == false) {
    		stopSound();
    		freeSound();
    		
    		sound = createPlayer("/jump04.mid");
        	prefetch(sound);
        	jumpSoundLoaded = true;
    	}
    }
    
    private void freeSound() {
    	if (sound != null) {
    		// Releases the resources, then closes the player; the jump flag is cleared because the
    		// clip is gone.
    		sound.deallocate();
    		sound.close();
    		sound = null;
    		System.gc();
    		jumpSoundLoaded = false;
    	}
	}
    
    private void stopSound() throws MediaException {
    	if (sound != null && sound.getState() == Player.STARTED) {
    		sound.stop();
    	}
	}    

    private Player createPlayer(String name) throws MediaException, IOException {
    	// A missing resource gives a null stream, which Manager.createPlayer rejects with an
    	// exception that internalPlaySound catches.
    	return Manager.createPlayer(this.getClass().getResourceAsStream(name), "audio/midi");    	    		
    }
    
    private static class SoundDone extends Thread {
    	private final game owner;
    	
    	private SoundDone(final game owner) {
    		this.owner = owner;
    	}

		/**
		 * Waits 500 ms before unlocking, which keeps a short gap between effects.
		 */
		public void run() {
            try {
				Thread.sleep(500);
			} catch (InterruptedException e1) {
			}
            owner.playingSound = false;
		}    	
    }
    

	public void playerUpdate(Player player, String eventString, Object eventData) {
		// Either event starts the delayed unlock of playingSound.
		if (eventString == PlayerListener.STOPPED || eventString == PlayerListener.END_OF_MEDIA) {
			new SoundDone(this).start();
		}
	}

	/**
	 * Example: BIT_WALL_RIGHT with BITPROPERTY_POSX reads bitval[17 * 8 + 4] = bitval[140], which
	 * is 161.
	 */
	private int getBitProperty(int bitidx, int bitproperty) {
		return bitval[bitidx * BIT_STRUCTWIDTH + bitproperty];
	}
	
	/**
	 * Row width and column indices of bitval, matching the layout comment above the table.
	 */
	final int BIT_STRUCTWIDTH = 8;
	final int BITPROPERTY_SIZEX = 2;
	final int BITPROPERTY_SIZEY = 3;
	final int BITPROPERTY_POSX = 4;

    /**
     * Only the setter and getter below use it.
     */
    private boolean isValid = false;

    public boolean isValid() {
		return isValid;
	}

	public void setValid(boolean flag) {
		isValid = flag;
	}
        	
}

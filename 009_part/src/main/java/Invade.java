/*
 * Runs a fixed-layout arcade shooter on a MIDP device. The MIDlet builds one GameCanvas subclass,
 * and a TimerTask fires every 40 ms to read keys, advance the current state and flush the canvas'
 * off-screen graphics. Game keeps all play state in flat int arrays read through constant offsets:
 * alien rows as column bitmasks, bullet slots, base masks, the player and the mothership.
 * set_state and update form a state machine that routes each tick to the front-end pages, the
 * new-game delay, the in-game loop or the game-over sequence. Settings and the high-score table
 * persist as one fixed 255-byte record, and menu texts come from a binary string-table resource.
 */
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet shell. It owns the Game canvas and the timer that drives it, and it forwards
 * lifecycle events as pause requests or shutdown.
 */
public class Invade extends MIDlet
{
    /**
     * Field initialisers run before the constructor body, so the whole Game constructor runs here,
     * including all resource loading and the first set_state. That happens before game_tick
     * exists.
     */
    private Game game = new Game(this);

    private Thread runner;

    /**
     * A single background thread runs every tick. Ticks therefore never overlap each other, but
     * they can run alongside lifecycle callbacks and key events on other threads.
     */
    private Timer game_timer = new Timer();

    /**
     * Created with no Game reference; the constructor fills game_tick.game before scheduling,
     * because run() dereferences it on the first tick.
     */
    private GameTick game_tick = new GameTick(this);

    private Display display;
    /**
     * Set by the Game constructor to the canvas' off-screen Graphics. Each tick draws into it, and
     * flushGraphics copies it to the screen.
     */
    public Graphics MainGraphics;
    private volatile boolean updateLock;

    public Invade()
    {
        // This must come before the schedule call below, since the first run can start at once
        // with zero delay.
        game_tick.game = game;
        // Zero initial delay and a 40 ms period give about 25 ticks per second. All countdowns in
        // Game are counted in these ticks.
        game_timer.schedule(game_tick,0,40);
    }

    public void startApp()
    {
        // Showing the canvas is left to startApp; the timer is already running by now, so ticks
        // can run before the canvas is visible.
        display = Display.getDisplay(this);
        display.setCurrent(game);
    }

    public void pauseApp()
    {
        // The in-game loop notices the change of gamePaused on its next tick, snapshots the scene
        // and shows the pause menu. Front-end pages ignore this flag.
        game.gamePaused=1;
    }

   public void destroyApp(boolean unconditional)
   {
       // Cancelling the timer stops any further tick from touching the canvas once the MIDlet is
       // torn down.
       display.setCurrent(null);
       game_timer.cancel();
       System.gc();
   } // destroyApp

   /**
    * Indices into Game.stringTable. They must match the order of the strings in the string-table
    * resource that ReadStringTable loads.
    */
   static final private int STR_OK=0;
   static final private int STR_HISCORE=1;
   static final private int STR_HISCORES=2;
   static final private int STR_MAINMENU=3;
   static final private int STR_START=4;
   static final private int STR_OPTIONS=5;
   static final private int STR_ABOUT=6;
   static final private int STR_EXIT=7;
   static final private int STR_BACK=8;
   static final private int STR_SOUNDON=9;
   static final private int STR_SOUNDOFF=10;
   static final private int STR_VIBRATEON=11;
   static final private int STR_VIBRATEOFF=12;
   static final private int STR_PAUSED=13;
   static final private int STR_ABOUTTXT=14;
   static final private int STR_CONTINUE=15;
   static final private int STR_SURE=16;
   static final private int STR_PRESSFIRE=17;

   static final private int VALID=0;
   static final private int INVALID=1;
   static final private int VALIDNOSET=2;

   /**
    * The per-tick driver. It pauses an active game when the canvas is hidden, then runs one input,
    * update and flush cycle.
    */
   static class GameTick extends TimerTask
   {
       public Game game;
       private final Invade invade;

       GameTick(Invade invade)
       {
           this.invade = invade;
       }

       public void run()
       {
           // A hidden canvas during play forces the pause menu, so play never continues off
           // screen; front-end states keep running.
           if(game.isShown()==false)
           {
               if(game.game_state==Game.GAME_ACTIVE)
               {
                   game.gamePaused=1;
               }
           }

           // frontendSetPage sets fe_osscreen to 1 only for page 1. While it stays 1, ticks
           // neither update nor flush the screen.
           if(game.fe_osscreen==0)
           {
               // gameInited turns true only at the end of Init, so update never runs against
               // half-loaded resources.
               if(game.gameInited==true)
               {
                   // The order matters. input() rebuilds joystick, update() derives edge presses
                   // as joystick & ~lastjoy, and only then is lastjoy saved so the next tick
                   // compares against this one.
                   game.input();
                   game.update( invade.MainGraphics );

                   game.lastjoy = game.joystick;
               }
               // Flushing runs even before initialisation, which pushes whatever the off-screen
               // buffer holds.
               game.flushGraphics();
           }
       }
   }

   /**
    * The canvas that holds every resource and all game state. Its constructor calls Init, and the
    * tick calls input and update on it each frame.
    */
   static class Game extends GameCanvas
   {
         public Image player_image;
         private final Invade invade;

       Invade invClass;

       public Image title_image;
       public Image invlogo_image;
       public Image score_image;
       public Image credit_image;
       public Image pause_image;
       public Image taito_logo;
       public Image taito1_logo;
       public Image dbi_logo;
       public Image[] enemy_images;
       public Image[] mothership_images;
       public Image[] explode_images;
       public Image[] bullet_images;
       public Image[] score_images;
       public Image[] char_images;
       private Image[] base_buff;
       public Image copyright_image;
       public Image backbuff_image;
       public Image numbers_image;
       public Image gameover_image;
       public Image bg_image;
       public Image base_image;
       /**
        * 0 means no soft key, 1 means fire and 2 means pause. keyPressed sets it and keyReleased
        * clears it, and input() turns it into a joystick bit.
        */
       private int softKeys;
       /**
        * p1 plays for a player shot, p2 for an alien or mothership hit, and p3 when the player is
        * hit. The mapping follows playSound's index and its call sites.
        */
       public Player p1;
       public Player p2;
       public Player p3;
       /**
        * Holds up to 40 wrapped text rows of 64 chars each, filled by calcLineWrap and drawn by
        * about page 11.
        */
       private char[][] lineWrapStrings;
       /**
        * One entry per row: its length, or -1 for the blank entry calcLineWrap adds after each
        * explicit newline.
        */
       public int[] lineWrap;
       public int lineWrapNum;
       /**
        * Kept in the settings record, where each is stored as at most 15 bytes in a 16-byte
        * zero-padded slot.
        */
       public String Username,Password;
       public String PortalCode;
       public String PinNumber;
       public String ActualPin;

         static public final short TRANSCOLR = 0x00;

         /**
          * Values of game_state. set_state performs each state's entry actions and update
          * dispatches on them.
          */
         static public final int GAME_LOGO=0;
         static public final int GAME_TITLE=1;
         static public final int GAME_HISCORE=2;
         static public final int GAME_NEWGAME=3;
         static public final int GAME_NEXTLEVEL=4;
         static public final int GAME_ACTIVE=5;
         static public final int GAME_OVER=6;

         /**
          * The two phases of the alien march: sideways steps, then one step down after the
          * formation reaches a border.
          */
         static private final int MOVING_LR = 0;
         static private final int MOVING_DOWN = 1;

         public int game_moving_state;

         /**
          * game_over_timer counts ticks both for the new-game delay and between game-over
          * animation steps; game_over_mode is the step, from 0 to 9.
          */
         private int game_over_timer,game_over_mode;

         private int flash_timer, flash_timer_reload, flash_state, flash_change;

         /**
          * Number of ticks between march steps. It drops from 4 toward 1 as aliens die, which
          * speeds the march.
          */
         private int update_speed;
         /**
          * Counts down to the next march step. It is also loaded with larger values to freeze the
          * march after a kill or the player's death.
          */
         private int update_speed_countdown;
         /**
          * Number of rows moved per march step. It grows from 1 to 5 when few aliens remain.
          */
         private int update_num_rows;
         public int num_aliens_alive;

         /**
          * A table of 64 precomputed random ints. rand_index walks it and always wraps with &63,
          * so it stays within 0..63.
          */
         public int[] rand_numbers;
         public int rand_index;

         /**
          * Ticks left until aliens may fire again. After each alien shot it is reloaded from
          * fire_timer_reload, which shrinks as aliens die.
          */
         public int fire_timer;
         public int fire_timer_reload;
         /**
          * The mastertimer value at which each column last fired. It enforces a per-column
          * cooldown.
          */
         public int[] column_timers;

         /**
          * num_alien_bullets is one past the highest bullet slot in use and bounds the update
          * loops; num_active_bullets counts the bullets alive now.
          */
         public int num_alien_bullets, num_active_bullets;

         public int credits;

         /**
          * Five records of ALIENROW_SIZE ints. In each row's STATE, bit n is set while the alien
          * in column n is alive.
          */
         public int[] alien_rows;
         /**
          * Four ints per bullet slot, read through the BULLET_* offsets, with one slot per column.
          */
         public int[] alien_bullets;
         /**
          * MOTHERSHIP_XPOS is fixed point with 8 fractional bits; >>8 gives pixels.
          */
         public int[] mothership;
         public int[] player;
         /**
          * Only one player bullet exists at a time; its STATE bits encode flight, explosion and
          * base tracking.
          */
         public int[] player_bullet;
         /**
          * Four bases of BASE_SIZE ints each, read through the BASE_* offsets.
          */
         public int[] bases;
         public int alien_minx, alien_maxx;
         /**
          * Aliens start at left_border + 8. Both borders are the limits the march turns at.
          */
         public int left_border;
         public int right_border;
         public int tone_num;
         /**
          * joystick holds this tick's single joystick bit and lastjoy the previous tick's, for
          * edge detection.
          */
         private int joystick, lastjoy;

         /**
          * The current front-end page. frontendSetPage sets it, and frontendProcess dispatches on
          * it each tick.
          */
         public int fe_page;
         public int fe_osscreen;
         /**
          * Ticks left before a timed page moves on by itself. frontendProcess decrements it and
          * acts once it goes below zero.
          */
         public int fe_pagecountdown;

         /**
          * The mothership score popup: ticks left to show it, its position, and which score_images
          * entry to use.
          */
         int ufoscore_time,ufoscore_x,ufoscore_y,ufoscore_sc;

         /**
          * True when ReadSettings decoded a stored record at start-up.
          */
         public boolean registered;

         public int high_score;

         public int quitTimer;
         /**
          * Bit 0 set means sound off; every sound call checks that (game_options & 1) == 0 first.
          * The whole byte is saved.
          */
         public int game_options;
         /**
          * Starts at 0 on a new game and rises on each cleared wave. new_level clamps it to 3 when
          * choosing the start row.
          */
         public int currentlevel;
         /**
          * Each is 0 or 1. lastGamePaused lets updateIngame react only once to each change, for
          * the pause snapshot.
          */
         public int gamePaused,lastGamePaused;

         /**
          * Latched by a fire press during the player update and cleared at the end of the same
          * tick, so a press while a bullet is in flight is dropped.
          */
         public int firebullet;
         /**
          * Counts unpaused in-game ticks since the level began and is compared with column_timers
          * for fire cooldowns.
          */
         private int mastertimer;
         /**
          * Wraps at 512. Bit 0 alternates the alien bullet sprite every tick.
          */
         public int frameCount;
         /**
          * menuSelect is the highlighted item, name-entry cell, about-text scroll row or pause
          * choice, depending on the page. menuVar is the number of name characters entered.
          */
         private int menuSelect,menuVar;

         private boolean gameInited;

   // Names in the high score table

   public static final int HISCORE_ENTRIES=10;
   /**
    * Parallel to hi_scores and kept in descending score order, which checkHiScore and addHiScore
    * depend on.
    */
   private String[] hi_names;

   /**
    * Labels for the five main-menu items. The order must match the switch on menuSelect in
    * frontendProcess page 4.
    */
   private String[] menuStr;

   // And these are the high scores themselves

   private int[] hi_scores;

   //--------------------------------------------------------------------------
   // Game engine member variables
   //--------------------------------------------------------------------------

   private char[] nameEntry;

   /**
    * Set to 5 and 9 in Init. Several expressions OR exactly five row states, so num_lines can't
    * change without those.
    */
   private int num_lines, num_columns;

   int game_state;

   /**
    * The row the march moves next, counted from the bottom row: 0 moves row 4 and 4 moves row 0.
    */
   private int line_move;
   /**
    * Dirty flags. refresh_backg rebuilds the in-game background buffer, and refresh_title makes
    * frontendProcess reset font and colour once after a page change.
    */
   boolean refresh_lives, refresh_score, refresh_title, refresh_backg, firstlevel;

   // Mothership points, indexed by the player's shot counter

   public int[] UfoPointTbl =
   {
       0,50,50,100,150,100,100,50,300,100,100,100,50,150,100,100
   };
   /**
    * Extra 8-pixel rows the formation starts lower on levels 0..3. Level 3 and above start at y =
    * 30 + 6*8 = 78.
    */
   private int[] levelstartrow=
   {
       0,3,5,6
   };

   /**
    * Pixels per sideways march step. Its sign is the direction, and it is negated at each border.
    */
   public int x_inc;

   //--------------------------------------------------------------------------
   // This initialises the engine
   //--------------------------------------------------------------------------

   public Game(Invade aInvaders)
   {
       // Passing false keeps key events coming to keyPressed and keyReleased, which is the only
       // route for fire and pause.
       super(false);

       invade = aInvaders;

       // Defaults used when no settings record exists; ReadSettings overwrites them on success.
       Username = "A";
       Password = "A";
       PortalCode = "PORTAL_CODE_PLACEHOLDER";
       credits = 0;
       high_score = 0;
       game_options = 0;
       gameInited=false;
       // The default table must already be in descending score order, matching the names entry by
       // entry.
       hi_names=new String[]{"Oscar","Dario A","Marek B","Dario C","Piet","Marek D","Lena","Hugo","Ivo","Remy"};
       hi_scores=new int[]{1000,950,900,850,800,750,700,650,600,550};

       // Full-screen mode gives the 176-pixel-wide area that every hard-coded coordinate assumes.
       setFullScreenMode(true);

       // Must be set before Init, which ends in set_state, and before the first tick draws through
       // it.
       invade.MainGraphics = this.getGraphics();
       // Invoked directly with the 176x204 layout the drawing code is written for.
       sizeChanged(176, 204);

       // Init loads everything, reads the settings and enters GAME_LOGO, so the canvas is ready to
       // tick when this returns.
       Init();
   } // Game - Constructor

   //--------------------------------------------------------------------------

   public void hideNotify()
   {
       // Going off screen during play raises the pause menu; update only shows that menu in
       // GAME_ACTIVE.
       gamePaused=1;
   }

   //--------------------------------------------------------------------------

   private void calcLineWrap(String aString)
   {
       // Wraps aString into rows no wider than 176 pixels in the default font. spcPos is the last
       // space seen in the current row, startPos is the row's first char, lenPos is its length so
       // far and strPos is the row being filled.
       int spcPos=-1;
       int startPos=0;
       int lenPos=0;
       int strPos=0;

       for(int chrPos=0; chrPos<aString.length(); chrPos++)
       {
           if(aString.charAt(chrPos)==' ')
           {
               spcPos=chrPos;
           }

           // A newline closes the row with its length and then adds a -1 entry, which shows as a
           // blank row.
           if(aString.charAt(chrPos)=='\n')
           {
               lineWrap[strPos++]=lenPos;
               lineWrap[strPos++]=-1;

               lenPos=0;
               startPos=chrPos+1;
               spcPos=-1;
           }
           else
           {
               // Chars are copied into the current row at their offset from startPos, and the row
               // width is measured after each char.
               lenPos++;
               lineWrapStrings[strPos][chrPos-startPos]=aString.charAt(chrPos);

               // Once the row gets wider than 176 px, it breaks after the last space, including
               // the space. With no space the break falls at the current char.
               if(font.charsWidth(lineWrapStrings[strPos], 0, chrPos-startPos+1)>176)
               {
                   if(spcPos==-1)
                   {
                       spcPos=startPos+lenPos-1;
                   }

                   // For example, with "AB CD" overflowing at 'D', spcPos is 2, so the row length
                   // is 3 ("AB ") and the scan goes on from index 3.
                   lineWrap[strPos]=spcPos-startPos+1;
                   startPos=spcPos+1;
                   // Setting chrPos back to the space makes the loop's increment rescan the rest
                   // of the word into the next row from column 0.
                   chrPos=spcPos;
                   lenPos=0;
                   strPos++;
                   spcPos=-1;
               }
           }
       }

       // Text after the last break or newline becomes the final row.
       if(aString.length()-startPos>0)
       {
           lineWrap[strPos]=aString.length()-startPos;
           strPos++;
       }

       // Counts all entries, including the -1 blanks, and bounds drawing and scrolling on the
       // about page.
       lineWrapNum=strPos;
   }

   //--------------------------------------------------------------------------
   public void frontendSetPage(int aPage)
   {
       // Entry actions for a front-end page. Static pages are painted once into backbuff_image
       // here, so frontendProcess only has to copy that image each tick.
       Graphics aGraph=backbuff_image.getGraphics();

       fe_page=aPage;
       // Every page except page 1 re-enables the tick's update and flush.
       fe_osscreen=0;

       switch(fe_page)
       {
           default: break;

           // The logo page runs 45 ticks, about 1.8 s, because frontendProcess waits for the
           // countdown to drop below 0.
           case 0: fe_pagecountdown=44; break;
           case 1: fe_osscreen=1; break;
           case 2:
               {
                   // The title page lasts 121 ticks, and pages 2 and 3 hand over to each other
                   // when their countdowns run out.
                   fe_pagecountdown=120;
                   aGraph.drawImage(title_image,0,0,Graphics.TOP|Graphics.LEFT);
                   aGraph.drawImage(invlogo_image,17,13,Graphics.TOP|Graphics.LEFT);
                   aGraph.drawImage(taito_logo,42,150,Graphics.TOP|Graphics.LEFT);
                   aGraph.drawImage(copyright_image,19,182,Graphics.TOP|Graphics.LEFT);
               }
           break;

           case 3:
               fe_pagecountdown=120;
               aGraph.drawImage(title_image,0,0,Graphics.TOP|Graphics.LEFT);
               aGraph.setFont(fontsmall);
               aGraph.setColor(0xffffff);
               drawCenteredString(aGraph,stringTable[STR_HISCORES],2);
               // Ranks 1 to 10 are drawn 16 px apart from y = 26: rank right-aligned at x 22, name
               // at x 24, score right-aligned at x 174.
               for(int i=1; i<11; i++)
               {
                   aGraph.drawString(String.valueOf(i),22,10+i*16,Graphics.TOP|Graphics.RIGHT);
                   aGraph.drawString(hi_names[i-1],24,10+i*16,Graphics.TOP|Graphics.LEFT);
                   aGraph.drawString(String.valueOf(hi_scores[i-1]),174,10+i*16,Graphics.TOP|Graphics.RIGHT);
               }
           break;

           case 4: menuSelect=0; break;
           // Choosing Start only switches state; GAME_NEWGAME then clears the screen and counts
           // down.
           case 5: set_state(Game.GAME_NEWGAME); break;
           case 6: menuSelect=0; break;

           // Pages 8 and 10 wait 3 ticks, then save settings and move on.
           case 8: fe_pagecountdown=2; break;
           case 9:
               menuSelect=0;
               menuVar=0;

               aGraph.drawImage(title_image,0,0,Graphics.TOP|Graphics.LEFT);
               aGraph.setFont(fontsmall);
               aGraph.setColor(0xffffff);
               drawCenteredString(aGraph,stringTable[STR_HISCORE],2);

               // The name-entry keyboard is a 4 by 10 grid: cells 0-9 are digits, 10-35 are
               // letters, 36 is '.', and 37-39 are drawn from char_images. For example, cell 23 is
               // row 2, column 3, which is 'A' + 13 = 'N'.
               for(int i=0; i<4; i++)
               {
                   for(int j=0; j<10; j++)
                   {
                       int ch=i*10+j;
                       if(ch<10) aGraph.drawChar((char)('0'+ch),16+j*16,40+i*24,Graphics.TOP|Graphics.HCENTER);
                       else
                       if(ch<36) aGraph.drawChar((char)('A'+ch-10),16+j*16,40+i*24,Graphics.TOP|Graphics.HCENTER);
                       else
                       if(ch==36) aGraph.drawChar('.',16+j*16,40+i*24,Graphics.TOP|Graphics.HCENTER);
                       else
                       if(ch>36) aGraph.drawImage(char_images[ch-37],16+j*16,40+i*24-4,Graphics.TOP|Graphics.HCENTER);
                   }
               }
           break;

           case 10: fe_pagecountdown=2; break;

           case 11:
               menuSelect=0;
               // The about text is wrapped once here, not every tick.
               calcLineWrap(stringTable[STR_ABOUTTXT]);
           break;
       }

       // Makes the next frontendProcess set the default font and black colour before drawing.
       refresh_title = true;
   }

   //--------------------------------------------------------------------------
   private void frontendProcess(Graphics aGraph,int aKeyStates)
   {
       // Per-tick logic for the current page. It reads only edge-triggered keys, draws into the
       // off-screen graphics and changes pages through frontendSetPage.
       if (refresh_title)
       {
           aGraph.setFont(font);
           aGraph.setColor(0);
           refresh_title = false;
       }

       switch(fe_page)
       {
           default: break;

           //----------------------------------------------------------------------
           case 0:
               aGraph.setColor(0xffffff);
               // Fills 176x208, which is more than the 204-pixel canvas height, so the whole
               // screen is covered.
               aGraph.fillRect(0,0,176,208);
               aGraph.drawImage(taito1_logo,42,53,Graphics.TOP|Graphics.LEFT);
               aGraph.drawImage(dbi_logo,56,126,Graphics.TOP|Graphics.LEFT);
               fe_pagecountdown--;
               if(fe_pagecountdown<0) frontendSetPage(2);
           break;

           //----------------------------------------------------------------------
           case 2:
               aGraph.drawImage(backbuff_image,0,0,Graphics.TOP|Graphics.LEFT);
               // Fire on the title or score pages jumps straight to the main menu.
               if((aKeyStates&Game.FIRE_PRESSED)!=0)
               {
                   frontendSetPage(4);
               }
               fe_pagecountdown--;
               // Blinks the prompt: it shows while the low four bits of the countdown are 9 to 15,
               // which is 7 of every 16 ticks.
               if((fe_pagecountdown&15)>8)
               {
                   aGraph.setFont(fontsmall);
                   aGraph.setColor(0xffffff);
                   aGraph.drawString(stringTable[STR_PRESSFIRE],88,125,Graphics.TOP|Graphics.HCENTER);
               }
               if(fe_pagecountdown<0)
               {
                   frontendSetPage(3);
               }
           break;

           case 3:
               aGraph.drawImage(backbuff_image,0,0,Graphics.TOP|Graphics.LEFT);
               if((aKeyStates&Game.FIRE_PRESSED)!=0)
               {
                   frontendSetPage(4);
               }
               fe_pagecountdown--;
               if(fe_pagecountdown<0)
               {
                   frontendSetPage(2);
               }
           break;

           //----------------------------------------------------------------------
           case 4:
               aGraph.drawImage(title_image,0,0,Graphics.TOP|Graphics.LEFT);

               aGraph.setFont(fontsmall);
               aGraph.setColor(0xffffff);
               drawCenteredString(aGraph,stringTable[STR_MAINMENU],2);

               // Five items are drawn 24 px apart from y = 34, with the selected one in yellow.
               for(int i=0; i<5; i++)
               {
                   if(i==menuSelect) aGraph.setColor(0xffff00);
                   else aGraph.setColor(0xffffff);
                   drawCenteredString(aGraph,menuStr[i],34+24*i);
               }

               // Up and down clamp the selection to 0..4 without wrapping.
               if((aKeyStates&Game.UP_PRESSED)!=0)
               {
                   if(menuSelect>0)
                   {
                       menuSelect--;
                   }
               }
               if((aKeyStates&Game.DOWN_PRESSED)!=0)
               {
                   if(menuSelect<4)
                   {
                       menuSelect++;
                   }
               }

               // Fire on an item: 0 starts a game, 1 opens options, 2 opens about, 3 asks the
               // platform to end the MIDlet, and 4 goes back to the title.
               if((aKeyStates&Game.FIRE_PRESSED)!=0)
               {
                   switch(menuSelect)
                   {
                       default: break;
                       case 4: frontendSetPage(2); break;
                       case 0:
                           frontendSetPage(5);
                       break;
                       case 1: frontendSetPage(6); break;
                       case 2: frontendSetPage(11); break;
                       case 3: invade.notifyDestroyed(); break;
                   }
               }
           break;

           //----------------------------------------------------------------------
           case 6:
               aGraph.drawImage(title_image,0,0,Graphics.TOP|Graphics.LEFT);

               aGraph.setFont(fontsmall);
               aGraph.setColor(0xffffff);
               drawCenteredString(aGraph,stringTable[STR_OPTIONS],2);

               for(int i=0; i<2; i++)
               {
                   if(i==menuSelect) aGraph.setColor(0xffff00);
                   else aGraph.setColor(0xffffff);

                   if(i==0)
                   {
                       // The label shows the current sound state: bit 0 clear means sound is on.
                       if((game_options & 1)==0)
                       {
                           drawCenteredString(aGraph,stringTable[STR_SOUNDON],34+24*i);
                       }
                       else
                       {
                           drawCenteredString(aGraph,stringTable[STR_SOUNDOFF],34+24*i);
                       }
                   }
                   else
                   {
                       drawCenteredString(aGraph,stringTable[STR_BACK],34+24*i);
                   }
               }

               if((aKeyStates&Game.UP_PRESSED)!=0)
               {
                   if(menuSelect>0)
                   {
                       menuSelect--;
                   }
               }
               if((aKeyStates&Game.DOWN_PRESSED)!=0)
               {
                   if(menuSelect<1)
                   {
                       menuSelect++;
                   }
               }
               if((aKeyStates&Game.FIRE_PRESSED)!=0)
               {
                   switch(menuSelect)
                   {
                       default: break;
                       // Toggling takes effect at once for sound calls; it is only saved when the
                       // page is left through Back.
                       case 0: game_options ^= 0x01; break;
                       // Back goes through page 8, which saves the settings before returning to
                       // the main menu.
                       case 1: frontendSetPage(8); break;
                   }
               }
           break;

           //----------------------------------------------------------------------
           case 8:
               // Countdown after leaving options, then WriteSettings and the main menu.
               fe_pagecountdown--;
               if(fe_pagecountdown<0)
               {
                   WriteSettings();
                   frontendSetPage(4);
               }
           break;

           //----------------------------------------------------------------------
           case 9:
           {
               int temp;
               aGraph.drawImage(backbuff_image,0,0,Graphics.TOP|Graphics.LEFT);

               aGraph.setFont(fontsmall);
               aGraph.setColor(0xffffff);

               // Entered chars are centred over eight 12-pixel underlines spaced 14 px apart.
               for(int i=0; i<menuVar; i++)
               {
                   aGraph.drawChar(nameEntry[i],(8+i*14)+7,160,Graphics.TOP|Graphics.HCENTER);
               }

               for(int i=0; i<8; i++)
               {
                   aGraph.drawLine(8+i*14,176,8+i*14+12,176);
               }

               // Boxes the current cell. For cell 23 that is x = 16 + 3*16 - 9 = 55 and y = 40 +
               // 2*24 - 2 = 86.
               int ypos=menuSelect/10;
               aGraph.drawRect(16+(menuSelect%10)*16-9,40+ypos*24-2,16,19);

               // Left and right move through 0..39 and carry across rows. Up and down move by 10
               // and stay within the four rows.
               if((aKeyStates&Game.LEFT_PRESSED)!=0)
               {
                   if(menuSelect>0) menuSelect--;
               }
               if((aKeyStates&Game.RIGHT_PRESSED)!=0)
               {
                   if(menuSelect<39) menuSelect++;
               }
               if((aKeyStates&Game.UP_PRESSED)!=0)
               {
                   if(menuSelect>=10) menuSelect-=10;
               }
               if((aKeyStates&Game.DOWN_PRESSED)!=0)
               {
                   if(menuSelect<30) menuSelect+=10;
               }

               if((aKeyStates&Game.FIRE_PRESSED)!=0)
               {
                   temp=menuSelect;
                   // A char is added only for cells 0..37 and only while fewer than 8 are entered;
                   // cell 37 adds a space.
                   if(menuVar<8 && temp<38)
                   {
                       if(temp<10) nameEntry[menuVar]=(char)('0'+(temp));
                       else
                       if(temp<36) nameEntry[menuVar]=(char)('A'+(temp-10));
                       else
                       if(temp==36) nameEntry[menuVar]=('.');
                       else
                       if(temp==37) nameEntry[menuVar]=(' ');
                       menuVar++;
                   }
                   // Cell 38 deletes the last char. Cell 39 inserts the score under the typed name
                   // and goes to page 10, which saves and returns to the title.
                   if(temp==38) // Delete
                   {
                       if(menuVar>0) menuVar--;
                   }
                   else
                   if(temp==39) // Return
                   {
                       // player[3] is PLAYER_SCORE, the score from the game that just ended.
                       addHiScore(player[3],new String(nameEntry,0,menuVar));
                       frontendSetPage(10);
                   }
               }
           }
           break;

           //----------------------------------------------------------------------
           case 10:
               // Countdown after name entry, then save and return to the title page.
               fe_pagecountdown--;
               if(fe_pagecountdown<0)
               {
                   WriteSettings();
                   frontendSetPage(2);
               }
           break;

           case 11:
               aGraph.drawImage(title_image,0,0,Graphics.TOP|Graphics.LEFT);

               aGraph.setFont(fontsmall);
               aGraph.setColor(0xffffff);
               drawCenteredString(aGraph,stringTable[STR_ABOUT],2);

               aGraph.setFont(font);

               int offset=0;
               for(int i=0; i<menuSelect; i++)
               {
                   if(lineWrap[i]!=-1)
                   {
                       offset+=lineWrap[i];
                   }
                   else
                   {
                       offset++;
                   }
               }

               // Draws wrapped rows from the scroll position menuSelect, 16 px apart from y = 26;
               // -1 entries and empty rows leave a gap.
               for(int i=menuSelect; i<lineWrapNum; i++)
               {
                   if(lineWrap[i]!=-1)
                   {
                       if(lineWrap[i]>0)
                       {
                           aGraph.drawChars(lineWrapStrings[i],0,lineWrap[i],0,(i-menuSelect)*16+26,Graphics.TOP|Graphics.LEFT);
                       }
                       offset+=lineWrap[i];
                   }
                   else
                   {
                       offset++;
                   }
               }

               if((aKeyStates&Game.UP_PRESSED)!=0)
               {
                   if(menuSelect>0) menuSelect--;
               }
               if((aKeyStates&Game.DOWN_PRESSED)!=0)
               {
                   // Scrolls only while the remaining rows reach below y 192. With 14 rows,
                   // menuSelect can reach 4, because (14-3)*16+26 = 202 and (14-4)*16+26 = 186.
                   if((lineWrapNum-menuSelect)*16+26>192) menuSelect++;
               }

               if((aKeyStates&Game.FIRE_PRESSED)!=0)
               {
                   frontendSetPage(4);
               }
           break;
       }
   } // frontendProcess

   //=======================================================================

   public int ReadSettings()
   {
       // Decodes the one record WriteSettings stores: credits byte, 2-byte high score, 16-byte
       // Username, 16-byte Password, then ten 16-byte names each followed by a 2-byte score, then
       // the options byte. That is 216 of the 255 bytes. Returns 1 on success and 0 on any
       // exception, such as a missing store.
       RecordStore mRecordStore = null;
       int retval = 0;
       int offset = 0;

       try
       {
           // Opening with create set to false throws when the store does not exist yet, which ends
           // up in the catch with a result of 0.
           mRecordStore = RecordStore.openRecordStore("settings", false);

           byte[] data = new byte[255];

           data[0]=0;

           // The first record found is used; WriteSettings recreates the store each time so it
           // holds just one record.
           RecordEnumeration r = mRecordStore.enumerateRecords(null, null, false);
           int recordId = r.nextRecordId();
           mRecordStore.getRecord(recordId, data, 0);

           mRecordStore.closeRecordStore();

           credits = data[offset++];

           // Little-endian: the low byte is masked, and the high byte is used signed, so values
           // round-trip for 0..32767.
           high_score = (data[offset++] & 0xff) | (data[offset++] << 8);

           int slen,i;
           byte[] buff = new byte[16];

           slen=0;
           // Copies non-zero bytes and counts them. This decodes a string written as text followed
           // by zero padding; buff is reused for every field.
           for(i=0; i<16; i++)
           {
               byte bbuff = data[offset++];
               if(bbuff!=0)
               {
                   buff[i]=bbuff;
                   slen++;
               }
           }

           Username = new String(buff,0,slen);

           slen=0;
           for(i=0; i<16; i++)
           {
               byte bbuff = data[offset++];
               if(bbuff!=0)
               {
                   buff[i]=bbuff;
                   slen++;
               }
           }

           Password = new String(buff,0,slen);

           // Each of the ten entries is a 16-byte name and a little-endian score, in table order.
           for(int cnt=0; cnt<10; cnt++)
           {
               slen=0;
               for(i=0; i<16; i++)
               {
                   byte bbuff = data[offset++];
                   if(bbuff!=0)
                   {
                       buff[i]=bbuff;
                       slen++;
                   }
               }

               hi_names[cnt] = new String(buff,0,slen);
               hi_scores[cnt] = (data[offset++] & 0xff) | (data[offset++] << 8);
           }

           // The options byte comes last, at offset 215.
           game_options = data[offset++];

           // Fields decoded before an exception keep their new values even though 0 is returned.
           retval = 1;
       }
       catch(Exception e)
       {
           retval = 0;
       }

       return retval;
   }

   //=======================================================================

   public void WriteSettings()
   {
       // Replaces the stored settings with the current fields in the layout ReadSettings decodes.
       // Any failure is ignored.
       RecordStore mRecordStore = null;

       int offset, slen;

       System.gc();

       try
       {
           // Deleting first means the store always holds exactly the one record added below. The
           // delete fails harmlessly when no store exists yet.
           RecordStore.deleteRecordStore("settings");
       }
       catch(Exception e)
       {
       }

       try
       {
           // Open RecordStore
           mRecordStore = RecordStore.openRecordStore("settings", true);
           offset = 0;

           byte[] data = new byte[255];

           // Credits are cut to one byte and high_score to two little-endian bytes.
           data[offset++] = (byte)credits;

           data[offset++] = (byte)((high_score)&0xff);
           data[offset++] = (byte)((high_score>>8)&0xff);

           slen = Username.length();
           // Capping at 15 leaves at least one zero byte in the 16-byte slot.
           if(slen>15) slen=15;
           byte[] tmp = Username.getBytes();

           for(int i=0; i<16; i++)
           {
               if(i<slen)
               {
                   data[offset++]=tmp[i];
               }
               else
               {
                   data[offset++]=0;
               }
           }

           slen = Password.length();
           if(slen>15) slen=15;
           tmp = Password.getBytes();

           for(int i=0; i<16; i++)
           {
               if(i<slen)
               {
                   data[offset++]=tmp[i];
               }
               else
               {
                   data[offset++]=0;
               }
           }

           // Names get 16 bytes each; bytes past 16 are cut. Names typed on the entry page are at
           // most 8 chars.
           for(int cnt=0; cnt<10; cnt++)
           {
               slen = hi_names[cnt].length();
               tmp = hi_names[cnt].getBytes();

               for(int i=0; i<16; i++)
               {
                   if(i<slen)
                   {
                       data[offset++]=tmp[i];
                   }
                   else
                   {
                       data[offset++]=0;
                   }
               }

               data[offset++]=(byte)((hi_scores[cnt])&0xff);
               data[offset++]=(byte)((hi_scores[cnt]>>8)&0xff);
           }

           data[offset++]=(byte)game_options;

           // Always writes the full 255 bytes; the 39 bytes after the options byte stay zero.
           mRecordStore.addRecord(data,0,255);

           mRecordStore.closeRecordStore();
       }
       catch(Exception e)
       {
       }
   } // WriteSettings

   //--------------------------------------------------------------------------
   // Read in all the resources for the game and set up the engine.
   //--------------------------------------------------------------------------

   public void Init()
   {
       // Every image and sound is loaded in one try block, so a failure skips the loads after it
       // and leaves those fields null.
       try
       {
           player_image = Image.createImage("/player.png");

           title_image = Image.createImage("/title.png");
           invlogo_image = Image.createImage("/inv.png");

           bg_image = Image.createImage("/bg.png");
           copyright_image = Image.createImage("/copy.png");

           score_image = Image.createImage("/scoretext.png");

           pause_image = Image.createImage("/pause.png");

           taito_logo = Image.createImage("/taito.png");
           taito1_logo = Image.createImage("/taito1.png");
           dbi_logo = Image.createImage("/dbi.png");

           explode_images=new Image[2];
           explode_images[0] = Image.createImage("/nmeexp.png");
           explode_images[1] = Image.createImage("/playerexplode.png");

           mothership_images = new Image[2];
           mothership_images[0] = Image.createImage("/mship.png");
           mothership_images[1] = Image.createImage("/mship.png");

           char_images=new Image[3];
           char_images[0] = Image.createImage("/chr-spc.png");
           char_images[1] = Image.createImage("/chr-del.png");
           char_images[2] = Image.createImage("/chr-ret.png");

           base_image=Image.createImage("/base.png");

           numbers_image=Image.createImage("/numbers.png");

           gameover_image=Image.createImage("/gameover.png");

           score_images=new Image[4];
           score_images[0]=Image.createImage("/sc1.png");
           score_images[1]=Image.createImage("/sc2.png");
           score_images[2]=Image.createImage("/sc3.png");
           score_images[3]=Image.createImage("/sc4.png");

           bullet_images = new Image[2];
           bullet_images[0] = Image.createImage("/bull1.png");
           bullet_images[1] = Image.createImage("/bull2.png");

           enemy_images = new Image[6];
           enemy_images[0] = Image.createImage("/invaders1.png");
           enemy_images[1] = Image.createImage("/invaders1a.png");
           enemy_images[2] = Image.createImage("/invaders2.png");
           enemy_images[3] = Image.createImage("/invaders2a.png");
           enemy_images[4] = Image.createImage("/invaders3.png");
           enemy_images[5] = Image.createImage("/invaders3a.png");

           // Players are realised up front, so playSound only needs prefetch and start.
           p1=Manager.createPlayer(this.getClass().getResourceAsStream("/s1.wav"),"audio/x-wav");
           p1.realize();

           p2=Manager.createPlayer(this.getClass().getResourceAsStream("/s2.wav"),"audio/x-wav");
           p2.realize();

           p3=Manager.createPlayer(this.getClass().getResourceAsStream("/s3.wav"),"audio/x-wav");
           p3.realize();
       }
       catch (Exception e)
       {

       }
       // The string file is read up to 560 bytes, even when an image or sound failed above.
       // stringTable is needed right below for menuStr.
       ReadStringTable("/strtab.bin",560);
       // The same order as the main-menu switch: Start, Options, About, Exit, Back.
       menuStr=new String[5];
       menuStr[0]=stringTable[STR_START];
       menuStr[1]=stringTable[STR_OPTIONS];
       menuStr[2]=stringTable[STR_ABOUT];
       menuStr[3]=stringTable[STR_EXIT];
       menuStr[4]=stringTable[STR_BACK];

       // A mutable image holding either a static front-end page or the in-game background and
       // pause snapshot; each tick copies it to the screen first.
       backbuff_image=Image.createImage(176,204);

       // One 16x12 image per base. It holds the base drawn over its slice of background, and shot
       // damage is painted back with background.
       base_buff=new Image[4];

       for(int i=0; i<4; i++) base_buff[i]=Image.createImage(16,12);

       // drawCenteredString measures width with fontsmall, so callers set fontsmall before
       // centring text.
       font=Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD,Font.SIZE_MEDIUM);
       fontsmall=Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD,Font.SIZE_LARGE);

       Random random = new Random();

       // This is the number of columns of aliens

       num_columns = 9;

       // And this is the number of lines.

       num_lines = 5;

       // Twelve slots, though the entry page stops at 8 chars.
       nameEntry = new char[12];

       // Random number table and the per column fire timers

       rand_numbers = new int[64];
       // One fire-cooldown timestamp per column.
       column_timers = new int[num_columns];

       // Eight ints per row record, of which offsets 0..6 are named.
       alien_rows = new int[(num_lines*8)];

       // Alien bullets: one slot per column, as that is the limit of the number of alien bullets
       // that can exist at any one time

       alien_bullets = new int[(num_columns*4)];

       mothership = new int[(9)];

       // The player array needs to store a variety of bits and pieces of information,
       // all of which is below.

       player = new int[(8)];

       player_bullet = new int[(4)];

       // Finally, the base array stores the state, position, shape and height offset of the 4 bases.

       bases = new int[(36)];

       // Alien fire waits for this to drop below zero, so the first wave starts shooting about 21
       // ticks after play begins.
       fire_timer = 20;
       rand_index = 0;

       // The march starts rightward at 2 px per step. Borders 12 and 164 are where the formation
       // turns.
       x_inc = 2;
       left_border = 12;
       right_border = 164;

       // The only source of randomness during play. It is fixed at start-up and read through
       // rand_index.
       for (int i=0; i<64; i++)
       {
           rand_numbers[i] = random.nextInt();
       }

       refresh_lives = true;
       refresh_score = true;
       refresh_title = true;

       // Setup the flash timer for the logo

       flash_timer = flash_timer_reload = 10;
       flash_state = 1;

       // Sized for calcLineWrap's limits of 40 entries and 64 chars per row.
       lineWrap=new int[40];
       lineWrapStrings=new char[40][64];

       // Finally, key mapping array

       keyMap = new byte[256];

       for (int i=0; i<256; i++)
       {
           keyMap[i] = 0;
       }

       keyMap[getKeyCode(GameCanvas.LEFT)&0xff] = Game.LEFT_PRESSED;
       keyMap[getKeyCode(GameCanvas.RIGHT)&0xff] = Game.RIGHT_PRESSED;
       keyMap[getKeyCode(GameCanvas.UP)&0xff] = Game.UP_PRESSED;
       keyMap[getKeyCode(GameCanvas.DOWN)&0xff] = Game.DOWN_PRESSED;
       keyMap[getKeyCode(GameCanvas.FIRE)&0xff] = Game.FIRE_PRESSED;

       keyMap['4'&0xff] = Game.LEFT_PRESSED;
       keyMap['6'&0xff] = Game.RIGHT_PRESSED;
       keyMap['2'&0xff] = Game.UP_PRESSED;
       keyMap['8'&0xff] = Game.DOWN_PRESSED;
       keyMap['5'&0xff] = Game.FIRE_PRESSED;
       keyMap[249] = Game.OEM_KEY;

       ActualPin = new String("PIN_PLACEHOLDER");

       registered=false;

       // A successful read also restores names, scores and sound options from the saved record.
       if(ReadSettings()!=0) registered=true;

       // Set after ReadSettings, so the stored credits value never survives a start-up.
       credits = 100;

       // From this point the timer tick runs input and update.
       gameInited = true;

       System.gc();

       // Enters the logo page, which also paints the first front-end frame state.
       set_state(Game.GAME_LOGO);
   } // Init

   //==========================================================================

   public void ReadStringTable(String aFilename, int aTotalLen)
   {
       // Loads a string table resource. Byte 0 is the count, then each string's little-endian
       // 32-bit byte offset sits at 4 + 4*i, and each string is zero-terminated bytes, each mapped
       // to the char with the same code. On failure stringTable stays unset.
       int r,l,st,len;
       InputStream is;
       byte b[];
       try
       {
           is=getClass().getResourceAsStream(aFilename);

           b = new byte[aTotalLen];

           r=aTotalLen;
           st=0;
           // read may return fewer bytes than asked for, so the loop goes on until aTotalLen bytes
           // arrive or the stream ends.
           while(r!=0)
           {
               l=is.read(b, st,r);
               if(l<0)
                   break;
               st+=l;
               r-=l;
           }

           is.close();
       }
       catch(Exception e)
       {
           b = null;
       }

       if(b!=null)
       {
           char[] s = new char[512];

           // The count is a signed byte, so at most 127 strings.
           st=b[0];

           stringTable = new String[st];

           for(int stri=0; stri<st; stri++)
           {
               // For string 2, the offset comes from bytes 12 to 15, low byte first.
               int stradr = (b[(stri<<2)+4]&0xff)<<0|(b[(stri<<2)+5]&0xff)<<8|(b[(stri<<2)+6]&0xff)<<16|(b[(stri<<2)+7]&0xff)<<24;

               // Strings must end with a zero byte inside the buffer and be at most 512 chars, the
               // size of s.
               for(len=0; b[stradr+len]!=0; len++)
               {
                   s[len] = (char)(b[stradr+len]&0xff);
               }

               stringTable[stri] = new String(s,0,len);
           }

           is = null;
           b = null;
       }
   }

   //==========================================================================

   public short[] ReadShortArray(String aFilename, int aTotalLen)
   {
       // Returns aTotalLen/2 little-endian 16-bit values, read two bytes at a time; for example
       // bytes 0x34 then 0x12 give 0x1234. Returns null on any exception.
       int r,l,st;
       InputStream is;
       short[] ret=null;
       byte[] b = new byte[aTotalLen];
       try
       {
           is = getClass().getResourceAsStream(aFilename);
           ret = new short[aTotalLen>>1];
           for(int i=0; i<aTotalLen>>1; i++)
           {
               r=2;
               st=0;
               while(r!=0)
               {
                   l=is.read(b, st,r);
                   if(l<0)
                       break;
                   st+=l;
                   r-=l;
               }
               // The low byte is read from b[0] and the high byte from b[1], both masked before
               // combining.
               ret[i] = (short)((b[0]&0xff)|((b[1]&0xff)<<8));
           }

           is.close();
       }
       catch (Exception e)
       {
           ret = null;
       }

       is = null;

       return ret;
   }

   //==========================================================================

   public byte[] ReadByteArray(String aFilename, int aTotalLen)
   {
       // Returns a new buffer of aTotalLen bytes filled from the resource. The tail stays zero if
       // the stream ends early, and the result is null on any exception.
       int r,l,st;
       InputStream is = null;
       byte[] b = null;
       try
       {
           is = getClass().getResourceAsStream(aFilename);
           b = new byte[aTotalLen];
           st=0;
           r=aTotalLen;
           // Loops because a single read may fill only part of the buffer.
           while(r>0)
           {
               l=is.read(b, st, r);
               if(l<0) break;
               st+=l;
               r-=l;
           }
           is.close();
       }
       catch (Exception e)
       {
           System.out.println("RBA Exception");
           b = null;
       }

       is = null;

       return(b);
   }

   //=======================================================================

   private void new_level()
   {
       // Set x increment

       x_inc = 2;

       // And ensure the score and lives are on screen at the start of the level

       refresh_lives = true;
       refresh_score = true;

       // Fire cooldowns compare against mastertimer, so resetting it goes with clearing
       // column_timers below.
       mastertimer=0;
       game_moving_state = Game.MOVING_LR;
       line_move = 0;
       // The player starts at x 28, y 174 in state 0, the respawn wait, and appears after 31
       // ticks. PLAYER_BUFF, the shot counter behind mothership points, restarts at 0.
       player[Game.PLAYER_ACTIVE]=1;
       player[Game.PLAYER_XPOS]=28;
       player[Game.PLAYER_YPOS]=174;
       player[Game.PLAYER_COUNTDOWN]=0;
       player[Game.PLAYER_BUFF]=0;
       player[Game.PLAYER_STATE]=0;

       // We also reset the bullets...

       player_bullet[Game.PLAYER_B_STATE] = 0;
       player_bullet[Game.PLAYER_B_XPOS] = 0;
       player_bullet[Game.PLAYER_B_YPOS] = 0;
       // Leaves the bullet idle with state 0; these values are set again on each shot.
       player_bullet[Game.PLAYER_B_DY] = -6;

       // Alien ship gets offset to a place offscreen

       mothership[Game.MOTHERSHIP_STATE] = 0;
       // -8192 >> 8 puts the mothership at x -32, and state 0 keeps it hidden until its countdown
       // expires.
       mothership[Game.MOTHERSHIP_XPOS] = -8192;
       mothership[Game.MOTHERSHIP_YPOS] = 18;
       mothership[Game.MOTHERSHIP_ANIMSTATE] = 0;
       mothership[Game.MOTHERSHIP_TIMER] = 0;
       mothership[Game.MOTHERSHIP_DX] = 512;
       // (rand & 31) - 16 ranges from -16 to 15, so the first mothership waits 434 to 465 ticks.
       mothership[Game.MOTHERSHIP_COUNTDOWN] = 450+((rand_numbers[rand_index]&31)-16);
       mothership[Game.MOTHERSHIP_PAD] = 30;
       rand_index++;
       rand_index&=63;

       // Reset the timers

       for(int i=0; i<num_columns; i++)
       {
           // Every column can fire at once, and every bullet slot is emptied.
           column_timers[i] = 0;

           // And empty out alien bullets

           alien_bullets[i*4+Game.BULLET_STATE] = 0;
           alien_bullets[i*4+Game.BULLET_YPOS] = 0;
           alien_bullets[i*4+Game.BULLET_XPOS] = 0;
           alien_bullets[i*4+Game.BULLET_DY] = 1;
       }

       num_alien_bullets = 0;
       num_active_bullets = 0;

       firstlevel=false;

       // Example: level 0 starts the top row at y 30, and level 2 starts it at 30 + 5*8 = 70.
       int level=currentlevel;
       if(level>3)
       {
           level=3;
       }

       int y=30+levelstartrow[level]*8;

       int aliens = 0;

       for (int i=0; i<num_lines; i++)
       {
           int image=0,score=0;

           // Row 0 uses image 0 and scores 30; rows 1-2 use image 2 and score 20; rows 3-4 use
           // image 4 and score 10. The march flips bit 0 to switch between each pair of frames.
           switch(i)
           {
               default:
               {
                   image=0;
                   score=30;
               }
               break;

               case 1:
               case 2:
               {
                   image=2;
                   score=20;
               }
               break;

               case 3:
               case 4:
               {
                   image=4;
                   score=10;
               }
               break;
           }

           int real_left_border = left_border + 8;

           // All nine column bits are set, giving 511, and every row starts at x 20.
           alien_rows[aliens + Game.ALIENROW_STATE] = (1 << num_columns) - 1;
           alien_rows[aliens + Game.ALIENROW_XPOS] = real_left_border;
           alien_rows[aliens + Game.ALIENROW_YPOS] = y;
           alien_rows[aliens + Game.ALIENROW_IMAGE] = image;
           alien_rows[aliens + Game.ALIENROW_SCORE] = score;
           alien_rows[aliens + Game.ALIENROW_TIMER] = 0;
           alien_rows[aliens + Game.ALIENROW_MAXCOL] = num_columns - 1;

           // Now move down the dimension by a whole alien vertical

           y += 16;
           aliens += Game.ALIENROW_SIZE;
       }

       // And reset the number of alive aliens

       num_aliens_alive = num_lines*num_columns;

       // Now, we setup the bases. We set the number and draw it

       aliens = 0;
       // Bases sit at x 28, 63, 98 and 133, each 16 px wide, matching the x ranges bullets use to
       // tag the base they are over.
       for(int i=0; i<4; i++) // Number of bases
       {
           bases[aliens+0] = 1; // State
           bases[aliens+1] = 28 + (i*35); // XPOS
           bases[aliens+2] = 150; // YPOS

           // The set the actual shape

           bases[aliens+Game.BASE_1ST_COL] = 0xffff;
           // Each mask is one 4-pixel band of the base, top to bottom, with one bit per pixel
           // column; 0xffff means solid.
           bases[aliens+Game.BASE_2ND_COL] = 0xffff;
           bases[aliens+Game.BASE_3RD_COL] = 0xffff;

           // And reset the offsets

           bases[aliens+Game.BASE_DYOFS] = 0;

           // Background first, base image on top, so erasing damage only means redrawing
           // background pixels.
           Graphics tmpGraph = base_buff[i].getGraphics();

           tmpGraph.drawImage(bg_image,-bases[aliens+Game.BASE_XPOS],-bases[aliens+Game.BASE_YPOS],Graphics.TOP|Graphics.LEFT);
           tmpGraph.drawImage(base_image,0,0,Graphics.TOP|Graphics.LEFT);

           aliens += Game.BASE_SIZE;
       }

   } // new_level

   //..........................................................................

   public void set_state(int aWhichone)
   {
       // Records the state and runs its entry action. update then runs the state each tick.
       game_state=aWhichone;
       switch(game_state)
       {
           case Game.GAME_LOGO:
               frontendSetPage(0);
               firstlevel=true;
           break;

           case Game.GAME_TITLE:
               frontendSetPage(2);
               firstlevel=true;
           break;

            case Game.GAME_HISCORE:
               frontendSetPage(9);
               firstlevel=true;
           break;

           case Game.GAME_NEWGAME:
           {
               // The new-game entry action: it clears pause and starts at level 0. The 15-tick
               // countdown gives 16 ticks of blank screen before play.
               gamePaused=0;
               currentlevel=0;
               refresh_backg=true;
               game_over_timer=15;
               quitTimer=0;
           }
           break;

           case Game.GAME_NEXTLEVEL:
               // NEXTLEVEL only raises the level; update moves to GAME_ACTIVE on the next tick.
               currentlevel++;
           break;

           case Game.GAME_ACTIVE:
               // Every level, including the first, restarts at the slowest march speed and fire
               // rate before new_level builds the formation.
               firebullet = 0;
               update_speed = 4;
               update_speed_countdown = update_speed;
               update_num_rows = 1;
               fire_timer_reload = 24;
               refresh_lives = true;
               refresh_score = true;
               refresh_backg = true;
               new_level();
           break;

           case Game.GAME_OVER:
               // The game-over letters start 10 ticks after entry.
               game_over_mode = 0;
               game_over_timer = 10;
           break;

       }
   }

   //--------------------------------------------------------------------------
   public boolean checkHiScore(int aScore)
   {
       // True when aScore beats any entry. The table is sorted, so that is the same as beating the
       // last one, and equal scores do not qualify.
       boolean retval=false;

       for(int i=0; i<HISCORE_ENTRIES; i++)
       {
           if(aScore>hi_scores[i])
           {
               retval=true;
               break;
           }
       }

       return retval;
   }

   //--------------------------------------------------------------------------

   public void addHiScore(int aScore,String aName)
   {
       // Inserts at the first entry the score beats, shifts the rest down and drops the last. For
       // example, 920 against 1000, 950, 900 goes in at index 2.
       for(int i=0; i<HISCORE_ENTRIES; i++)
       {
           if(aScore>hi_scores[i])
           {
               for(int j=HISCORE_ENTRIES-1; j>i; j--)
               {
                   hi_names[j]=hi_names[j-1];
                   hi_scores[j]=hi_scores[j-1];
               }

               hi_names[i]=aName;
               hi_scores[i]=aScore;
               break;
           }
       }
   }

   //--------------------------------------------------------------------------
   // Draws the 4 digit number, appropriately padded, right aligned
   //--------------------------------------------------------------------------

   public void draw4DigitNumber(Graphics theGraphics, int x, int y, int score)
   {
       // Clears a 20x7 area, then draws four digits right to left, 6 px apart, with leading zeros.
       int digit;

       // Each clip limits drawing to the target cell, so the whole background or digit strip can
       // be drawn at an offset.
       theGraphics.setClip(x, y, 20, 7);

       // Drawing the background at the origin keeps it aligned with the screen behind the digits.
       theGraphics.drawImage(bg_image,0,0,Graphics.TOP|Graphics.LEFT);

       x+=18;

       for (int i=0; i<4; i++)
       {
           digit=(score % 10);
           theGraphics.setClip(x,y,5,7);
           // numbers_image is a strip of 5-pixel glyphs. Shifting it left by digit*5 brings that
           // glyph under the clip; for 1230 at x 44, the digits 0, 3, 2, 1 land at x 62, 56, 50,
           // 44.
           theGraphics.drawImage(numbers_image,x-(digit * 5),y, Graphics.TOP|Graphics.LEFT);
           score = score/10;
           x-=6;
       }

       // Later drawing assumes a full-screen clip, so it is restored.
       theGraphics.setClip(0, 0, 176, 204);
   } // draw4Digit

   //--------------------------------------------------------------------------
   // Draws the 2 digit number, appropriately padded, right aligned
   //--------------------------------------------------------------------------

   public void draw2DigitNumber(Graphics theGraphics, int x, int y, int score)
   {
       // The two-digit form of the same method: it clears 10x7 and draws the ones digit at x+6 and
       // the tens at x.
       int digit;

       theGraphics.setClip(x, y, 10, 7);

       theGraphics.drawImage(bg_image,0,0,Graphics.TOP|Graphics.LEFT);

       x+=6;

       for (int i=0; i<2; i++)
       {
           digit=(score % 10);
           theGraphics.setClip(x,y,5,7);
           theGraphics.drawImage(numbers_image,x-(digit * 5),y, Graphics.TOP|Graphics.LEFT);
           score = score/10;
           x-=6;
       }

       theGraphics.setClip(0, 0, 176, 204);
   } // draw2Digit

   //--------------------------------------------------------------------------
   // Draws the 1 digit number
   //--------------------------------------------------------------------------

   public void draw1DigitNumber(Graphics theGraphics, int x, int y, int score)
   {
       // Draws only score % 10 over a cleared 5x7 cell.
       int digit;

       digit=(score % 10);

       theGraphics.setClip(x,y,5,7);

       theGraphics.drawImage(bg_image,0,0,Graphics.TOP|Graphics.LEFT);
       theGraphics.drawImage(numbers_image,x-(digit * 5),y, Graphics.TOP|Graphics.LEFT);

       theGraphics.setClip(0, 0, 176, 204);
   } // draw1Digit

   //--------------------------------------------------------------------------
   // Draws the credits
   //--------------------------------------------------------------------------

   public void drawCredits(Graphics theGraphics)
   {
       theGraphics.drawImage(credit_image,145,229,Graphics.TOP|Graphics.LEFT);
       draw2DigitNumber(theGraphics,201,229,credits);
   } // drawCredits

   //--------------------------------------------------------------------------
   // Draws the Lives
   //--------------------------------------------------------------------------

   public void drawLives(Graphics theGraphics)
   {
       // The life count digit goes at x 2, then one icon for each spare life, 10 px apart; 3 lives
       // give icons at x 10 and 20.
       theGraphics.setColor(0xfefefe);
       draw1DigitNumber(theGraphics,2,196,player[Game.PLAYER_LIVES]);
       for(int i=0; i<player[Game.PLAYER_LIVES]-1; i++)
           theGraphics.drawImage(player_image,10+i*10,196,Graphics.TOP|Graphics.LEFT);
   } // drawLives

   //--------------------------------------------------------------------------

   public void drawCenteredString(Graphics aGraph,String aString,int aY)
   {
       // Centres using fontsmall's width whatever font is set, so callers select fontsmall first.
       aGraph.drawString(aString,(getWidth()>>1)-(fontsmall.stringWidth(aString)>>1),aY,Graphics.TOP|Graphics.LEFT);
   }

   //--------------------------------------------------------------------------

   public void playSound(int aNum)
   {
       // Plays one effect at a time: the other two players are deallocated before the chosen one
       // is prefetched and started. Exceptions are ignored.
       try
       {
           // 0 is the player's shot, 1 is a hit on an alien or the mothership, and 2 is the player
           // being hit.
           if(aNum==0)
           {
               invade.game.p2.deallocate();
               invade.game.p3.deallocate();
               invade.game.p1.prefetch();
               invade.game.p1.start();
           }

           if(aNum==1)
           {
               invade.game.p1.deallocate();
               invade.game.p3.deallocate();
               invade.game.p2.prefetch();
               invade.game.p2.start();
           }

           if(aNum==2)
           {
               invade.game.p1.deallocate();
               invade.game.p2.deallocate();
               invade.game.p3.prefetch();
               invade.game.p3.start();
           }
       }
       catch(Exception e)
       {
       }
   }

   //--------------------------------------------------------------------------

   public void update(Graphics aTarget)
   {
       // Edge detection: a held key counts once. Holding left gives joystick 1 and lastjoy 0 on
       // the first tick, so keys is 1; after that both are 1 and keys is 0.
       int keys = joystick & ~lastjoy;

       switch(game_state)
       {
           case GAME_LOGO:
           case GAME_TITLE:
           case GAME_HISCORE:

               // Advances the random index on menu ticks, so the sequence a game starts from
               // depends on how long the menus ran.
               rand_index++;
               rand_index&=63;

               frontendProcess(aTarget,keys);
           break;

           //-----------------------------------------------------------------------
           // New game: clear the screen, reset score and lives, then wait a moment
           // before the level starts.
           //-----------------------------------------------------------------------

           case GAME_NEWGAME:
           {
               // Score and lives are reset only here, at the start of a new game, so they carry
               // across levels.
               if(refresh_backg==true)
               {
                   player[Game.PLAYER_SCORE]=0;
                   player[Game.PLAYER_LIVES]=3;

                   aTarget.setColor(0);
                   aTarget.fillRect(0,0,176,208);
                   refresh_backg=false;
               }
               // The countdown from set_state delays play by 16 ticks.
               game_over_timer--;

               if(game_over_timer<0) set_state(Game.GAME_ACTIVE);
           }
           break;

           //-----------------------------------------------------------------------
           // This is just a blanker so the game doesn't update for one cycle
           //-----------------------------------------------------------------------

           case GAME_NEXTLEVEL:
               // Moving to GAME_ACTIVE builds the next level a tick after the last alien died.
               set_state(Game.GAME_ACTIVE);
           break;

           //-----------------------------------------------------------------------
           // This is the main game loop.
           //-----------------------------------------------------------------------

           case GAME_ACTIVE:
           {
               updateIngame(aTarget,keys);
           }
           break;

           //-----------------------------------------------------------------------

           case GAME_OVER:
           {
               // Every 6 ticks one 8-pixel slice of gameover_image is revealed at x 52 + 8*mode.
               game_over_timer--;

               if(game_over_timer==0)
               {
                   // Modes 0 to 3 show slices 0 to 3, mode 4 leaves a blank gap, and modes 5 to 8
                   // show slices 4 to 7. For mode 5 the image is drawn at 92 - 32 = 60, so the
                   // clip shows its columns 32 to 39.
                   int tmpX = (52+(game_over_mode<<3));
                   game_over_timer=6;

                   aTarget.setClip(tmpX, 16, 8, 7);
                   if(game_over_mode>=0 && game_over_mode<=3) aTarget.drawImage(gameover_image, tmpX-(game_over_mode<<3), 16,Graphics.TOP|Graphics.LEFT);
                   else
                   if(game_over_mode>=5 && game_over_mode<=8) aTarget.drawImage(gameover_image, tmpX-((game_over_mode-1)<<3), 16,Graphics.TOP|Graphics.LEFT);
                   aTarget.setClip(0, 0, 176, 204);

                   switch(game_over_mode)
                   {
                       // After the last slice the screen holds for 30 ticks.
                       case 8:
                           game_over_timer = 30;
                       break;

                       // Then a qualifying score goes to name entry and any other score to the
                       // title.
                       case 9:
                           if(checkHiScore(player[Game.PLAYER_SCORE])==true)
                           {
                               set_state(GAME_HISCORE);
                           }
                           else
                           {
                               set_state(GAME_TITLE);
                           }
                       break;
                   }

                   game_over_mode++;
               }
           }
           break;
       } // core game state change
   } // update()

   private void updateIngame(Graphics aGraph,int aKeyStates)
   {
       int x,y,aliens;

       // Rebuilds the static in-game background in backbuff_image: backdrop, red ground line at y
       // 193, score label, the top high score and lives.
       if(refresh_backg==true)
       {
           Graphics aBuffGraph=backbuff_image.getGraphics();

           aBuffGraph.drawImage(bg_image,0,0,Graphics.TOP|Graphics.LEFT);

           aBuffGraph.setColor(0xf00000);
           aBuffGraph.drawLine(0,193,176,193);
           aBuffGraph.setColor(0xffffff);
           aBuffGraph.drawImage(score_image,21,0,Graphics.TOP|Graphics.LEFT);

           draw4DigitNumber(aBuffGraph,108,8,hi_scores[0]);
           drawLives(aBuffGraph);

           refresh_backg = false;
       }

       // The first paused tick snapshots the whole scene into backbuff_image, so the frozen frame
       // can be redrawn under the menu each tick.
       if(lastGamePaused!=gamePaused)
       {
           if(gamePaused==1)
           {
               Graphics aBuffGraph=backbuff_image.getGraphics();

               aBuffGraph.setClip(0, 0, 176, 204);

               aBuffGraph.drawImage(bg_image,0,0,Graphics.TOP|Graphics.LEFT);

               aBuffGraph.setColor(0xf00000);
               aBuffGraph.drawLine(0,193,176,193);
               aBuffGraph.setColor(0xfefefe);
               drawLives(aBuffGraph);
               aBuffGraph.drawImage(score_image,21,0,Graphics.TOP|Graphics.LEFT);

               draw4DigitNumber(aBuffGraph,108,8,hi_scores[0]);

               // Bit 0 of the mothership state means it is on screen.
               if((mothership[Game.MOTHERSHIP_STATE] & 1)!=0)
               {
                  aBuffGraph.drawImage(mothership_images[mothership[Game.MOTHERSHIP_ANIMSTATE]],mothership[Game.MOTHERSHIP_XPOS]>>8,mothership[Game.MOTHERSHIP_YPOS],Graphics.TOP|Graphics.LEFT);
               }

               aliens=0;
               for(int i=0; i<4; i++)
               {
                  // A base whose top cut-off DYOFS has reached 12 is gone and is not drawn.
                  // Otherwise the clip hides the rows above DYOFS.
                  if(bases[aliens+Game.BASE_DYOFS]<12)
                  {
                      aBuffGraph.setClip(bases[aliens+Game.BASE_XPOS], bases[aliens+Game.BASE_YPOS]+bases[aliens+Game.BASE_DYOFS], 16, 12-bases[aliens+Game.BASE_DYOFS]);
                      aBuffGraph.drawImage(base_buff[i], bases[aliens+Game.BASE_XPOS], bases[aliens+Game.BASE_YPOS], Graphics.TOP|Graphics.LEFT);
                  }
                  bases[aliens+Game.BASE_STATE]=0;
                  aliens += Game.BASE_SIZE;
               }

               aliens = 0;

               for (int i=0; i<num_lines; i++)
               {
                  if(alien_rows[aliens+Game.ALIENROW_STATE]!=0)
                  {
                     int image=alien_rows[aliens+Game.ALIENROW_IMAGE];
                     int count = 0;
                     // Each row is drawn as runs of adjacent live aliens, one clipped draw of the
                     // alien strip per run. For state 0b110011011, runs start at columns 0, 3 and
                     // 7, at x-1, x+47 and x+111.
                     int xpos = alien_rows[aliens+Game.ALIENROW_XPOS]-1;

                     for (int ii=0; ii<num_columns; ii++)
                     {
                        if ((alien_rows[aliens+Game.ALIENROW_STATE]&(1<<ii))!=0)
                        {
                           count++;
                        }
                        else
                        {
                           if(count!=0)
                           {

                               aBuffGraph.setClip(xpos, alien_rows[aliens+Game.ALIENROW_YPOS], count<<4, 8);

                               aBuffGraph.drawImage(enemy_images[image],xpos,alien_rows[aliens+Game.ALIENROW_YPOS],Graphics.TOP|Graphics.LEFT);
                               xpos+=count*16;
                           }

                           count = 0;
                           xpos+=16;
                        }
                     }

                     if (count!=0)
                     {
                         aBuffGraph.setClip(xpos, alien_rows[aliens+Game.ALIENROW_YPOS], count<<4, 8);
                         aBuffGraph.drawImage(enemy_images[image],xpos,alien_rows[aliens+Game.ALIENROW_YPOS],Graphics.TOP|Graphics.LEFT);
                     }
                  }

                  aliens += Game.ALIENROW_SIZE;
               }

               aBuffGraph.setClip(0, 0, 176, 204);

               aliens = 0;

           //-----------------------------------------------------------------------
           // Alien bullets
           //-----------------------------------------------------------------------

               for (int i=0; i<num_alien_bullets; i++)
               {
                   // Only live slots below the high-water mark are drawn.
                   if (alien_bullets[aliens+Game.BULLET_STATE] > 0)
                   {
                       aBuffGraph.drawImage(bullet_images[frameCount&1],alien_bullets[aliens+Game.BULLET_XPOS]-1,alien_bullets[aliens+Game.BULLET_YPOS],Graphics.TOP|Graphics.LEFT);
                   }
                   aliens+=4;
               }

           //-----------------------------------------------------------------------
           // Player and player bullet
           //-----------------------------------------------------------------------

               if(player[Game.PLAYER_STATE]==1)
               {
                   aBuffGraph.drawImage(player_image,player[Game.PLAYER_XPOS],player[Game.PLAYER_YPOS],Graphics.TOP|Graphics.LEFT);
               }
               else
               {
                 if(player[Game.PLAYER_STATE]==2)
                 {
                   aBuffGraph.drawImage(explode_images[1],player[Game.PLAYER_XPOS]-2,player[Game.PLAYER_YPOS],Graphics.TOP|Graphics.LEFT);
                 }
               }

               if (player_bullet[Game.PLAYER_B_STATE] > 0)
               {
                  if ((player_bullet[Game.PLAYER_B_STATE] & 128) == 0)
                  {
                      aBuffGraph.setColor(0xffffff);
                      aBuffGraph.fillRect(player_bullet[Game.PLAYER_B_XPOS],player_bullet[Game.PLAYER_B_YPOS],1,4);
                  }
                  else
                  {
                     if((player_bullet[Game.PLAYER_B_STATE] & 64)==0)
                     {
                         aBuffGraph.drawImage(explode_images[0],player_bullet[Game.PLAYER_B_XPOS]+2,player_bullet[Game.PLAYER_B_YPOS],Graphics.TOP|Graphics.LEFT);
                     }
                  }
               }

               if(ufoscore_time>0)
               {
                   aBuffGraph.drawImage(score_images[ufoscore_sc],ufoscore_x,ufoscore_y, Graphics.TOP|Graphics.LEFT);
               }

           //-----------------------------------------------------------------------
           // Score print out
           //-----------------------------------------------------------------------

               draw4DigitNumber(aBuffGraph,44, 8, player[Game.PLAYER_SCORE]);

               // The pause graphic is part of the snapshot; the menu text is drawn fresh each
               // tick.
               aBuffGraph.drawImage(pause_image, 13, 54, Graphics.TOP|Graphics.LEFT);
               }
               // Updated even when resuming, so the snapshot is taken only once per pause.
               lastGamePaused = gamePaused;
           }

           // Copying the buffer erases last tick's sprites, so everything that moves is drawn
           // again below.
           aGraph.drawImage(backbuff_image,0,0,Graphics.TOP|Graphics.LEFT);

           // While paused nothing moves. The menu offers Continue or Exit, and the pause soft key
           // also resumes.
           if(gamePaused==1)
           {
               y=60;
               aGraph.setColor(0xffffff);

               aGraph.setFont(font);

               y+=8;
               aGraph.drawString(stringTable[STR_PAUSED],88,y,Graphics.TOP|Graphics.HCENTER);

               y+=17;
               if(menuSelect==0) aGraph.setColor(0xffff00);
               else aGraph.setColor(0xffffff);
               aGraph.drawString(stringTable[STR_CONTINUE],88,y,Graphics.TOP|Graphics.HCENTER);
               y+=17;
               if(menuSelect==1) aGraph.setColor(0xffff00);
               else aGraph.setColor(0xffffff);
               aGraph.drawString(stringTable[STR_EXIT],88,y,Graphics.TOP|Graphics.HCENTER);

               if((aKeyStates&Game.UP_PRESSED)!=0)
               {
                   if(menuSelect==1) menuSelect--;
               }
               if((aKeyStates&Game.DOWN_PRESSED)!=0)
               {
                   if(menuSelect==0) menuSelect++;
               }
               // Resuming sets refresh_backg, so the next tick rebuilds the background without the
               // snapshot.
               if(((aKeyStates&Game.FIRE_PRESSED)!=0 && menuSelect==0)
               || ((aKeyStates&Game.OEM_KEY)!=0))
               {
                  gamePaused=0;
                  refresh_backg=true;
               }
               // Exit abandons the game and goes to the title without saving the score.
               if((aKeyStates&Game.FIRE_PRESSED)!=0 && menuSelect==1)
               {
                   set_state(GAME_TITLE);
               }
           }
           else
           {
               // Only unpaused ticks advance the timers, so cooldowns do not run during a pause.
               mastertimer++;
               frameCount++;
               frameCount&=511;

           //-----------------------------------------------------------------------
           // Alien ship update
           //-----------------------------------------------------------------------

               quitTimer=0;

               aGraph.setColor(0xffffff);

               // A moving mothership steps DX/256 px each tick and switches between its two
               // frames.
               if ((mothership[Game.MOTHERSHIP_STATE]& 1)!=0)
               {
                  x=mothership[Game.MOTHERSHIP_XPOS]>>8;
                  mothership[Game.MOTHERSHIP_ANIMSTATE]^=1;
                  mothership[Game.MOTHERSHIP_XPOS]+=mothership[Game.MOTHERSHIP_DX];
                  x=mothership[Game.MOTHERSHIP_XPOS]>>8;
                  aGraph.drawImage(mothership_images[mothership[Game.MOTHERSHIP_ANIMSTATE]],x,mothership[Game.MOTHERSHIP_YPOS],Graphics.TOP|Graphics.LEFT);

                  // Check for the off screen condition

                  if((mothership[Game.MOTHERSHIP_XPOS]>>8)>180 || (mothership[Game.MOTHERSHIP_XPOS]>>8)<-32)
                  {
                     // It is hidden once past x 180 or left of x -32; a right-mover starting
                     // exactly at -32 survives its first check.
                     mothership[Game.MOTHERSHIP_STATE] &= 0xfe;
                  }
               }
               else
               {
                  mothership[Game.MOTHERSHIP_COUNTDOWN]--;

                  // A mothership appears only once its countdown is done and at least 8 aliens
                  // remain; until then the countdown keeps falling.
                  if (mothership[Game.MOTHERSHIP_COUNTDOWN] <= 0 && num_aliens_alive>=8)
                  {
                     mothership[Game.MOTHERSHIP_STATE] |= 1;

                     // Bit 6 of the random entry picks the side. Left-movers start at 44*1024 >> 8
                     // = 176, right-movers at -32, both moving about 1.33 px per tick.
                     if ((rand_numbers[rand_index]&64)!=0)
                     {
                        mothership[Game.MOTHERSHIP_DX] = -340;
                        mothership[Game.MOTHERSHIP_XPOS] = (44*1024);
                     }
                     else
                     {
                        mothership[Game.MOTHERSHIP_DX] = 340;
                        mothership[Game.MOTHERSHIP_XPOS] = -(8*1024);
                     }

                     // The same random entry also sets the next wait, 434 to 465 ticks, before the
                     // index moves on.
                     mothership[Game.MOTHERSHIP_COUNTDOWN] = 450 + ((rand_numbers[rand_index] & 31) - 16);
                     rand_index++;
                     rand_index&=63;
                  }
               }

           //-----------------------------------------------------------------------
           // Alien update
           //-----------------------------------------------------------------------

               update_speed_countdown--;

               // One march step happens every update_speed ticks and moves update_num_rows rows.
               if (update_speed_countdown <= 0)
               {
                   update_speed_countdown = update_speed;

                   for(int updcnt=0; updcnt<update_num_rows; updcnt++)
                   {
                       switch (game_moving_state)
                       {
                           case Game.MOVING_LR:
                           {
                                       // line_move 0 selects row 4's record at offset 32 and
                                       // line_move 4 selects row 0, so the bottom row moves first.
                                       int i = ((Game.ALIENROW_SIZE*num_lines)-(line_move*8))-8;

                              // Update rows

                              alien_rows[i+Game.ALIENROW_XPOS] += x_inc;
                              alien_rows[i+Game.ALIENROW_IMAGE] ^= 1;

                              // Update exact line we're on

                              line_move++;

                              // After all five rows have moved, every row shares row 0's x, and
                              // the border test below uses that x.
                              if (line_move >= num_lines)
                              {
                                 line_move = 0;

                                 if((game_options & 1)==0) { }

                                 tone_num^=1;

                                 int dist;

                                 // Check to see if our outside rows are within the alien x extents. If so, move down and flip

                                 if(x_inc>0) dist=right_border-alien_rows[Game.ALIENROW_XPOS];
                                 else dist = left_border-alien_rows[Game.ALIENROW_XPOS];

                                 // dist >> 4 is the column whose left edge has reached the border.
                                 // Moving right at x 100, dist is 64, so column 4 at 164 is
                                 // tested. If any row has that column alive the formation turns;
                                 // otherwise empty end columns let it go further.
                                 if (dist >= 0 && dist < (num_columns*16))
                                 {
                                          // The OR of all five row states gives the columns that
                                          // still hold any alien.
                                          int aliens_in_game = alien_rows[Game.ALIENROW_STATE]|
                                                               alien_rows[Game.ALIENROW_SIZE+Game.ALIENROW_STATE]|
                                                               alien_rows[(Game.ALIENROW_SIZE*2)+Game.ALIENROW_STATE]|
                                                               alien_rows[(Game.ALIENROW_SIZE*3)+Game.ALIENROW_STATE]|
                                                               alien_rows[(Game.ALIENROW_SIZE*4)+Game.ALIENROW_STATE];

                                    if ((aliens_in_game & (1 << (dist>>4))) != 0)
                                    {
                                       game_moving_state = Game.MOVING_DOWN;
                                       x_inc = -x_inc;
                                    }
                                 }
                              }
                           }
                           break;

                           default:
                           {
                                       // The downward phase moves the rows one at a time, bottom
                                       // row first, like the sideways phase.
                                       int i = ((Game.ALIENROW_SIZE*num_lines)-(line_move*8))-8;

                              // Live rows drop 8 px; empty rows creep down 1 px.
                              if (alien_rows[i+Game.ALIENROW_STATE]!=0)
                              {
                                  alien_rows[i+Game.ALIENROW_YPOS]+=8;

                                  // Aliens reaching the bases eat away their top

                                  if (alien_rows[i+Game.ALIENROW_YPOS]+7>=bases[Game.BASE_YPOS])
                                  {
                                      // Overlap into the base top, in 4-pixel bands clamped to
                                      // 0..2. A row at y 146 overlaps 146 + 7 - 150 = 3 px, so
                                      // band 0 is cleared.
                                      int temp=(alien_rows[i+Game.ALIENROW_YPOS]+7-bases[Game.BASE_YPOS])>>2;

                                      if(temp<0) temp=0;
                                      if(temp>2) temp=2;

                                      // The cut is applied to all four bases at once and only when
                                      // it goes deeper than before. DYOFS then hides the top rows
                                      // when bases are drawn.
                                      if(bases[Game.BASE_DYOFS]<12 && alien_rows[i+Game.ALIENROW_YPOS]+7-bases[Game.BASE_YPOS]>bases[Game.BASE_DYOFS])
                                      {
                                          aliens=0;
                                          for(int basecnt=0; basecnt<4; basecnt++)
                                          {
                                              bases[aliens+Game.BASE_STATE]=1;
                                              for(int basecnt2=0; basecnt2<=temp; basecnt2++)
                                              {
                                                  bases[aliens+Game.BASE_1ST_COL+basecnt2]=0;
                                              }
                                              bases[aliens+Game.BASE_DYOFS]=alien_rows[i+Game.ALIENROW_YPOS]+7-bases[Game.BASE_YPOS];
                                              aliens += Game.BASE_SIZE;
                                          }
                                      }
                                  }

                                  // A live row reaching past the player's top line ends the game
                                  // at once, whatever lives remain.
                                  if (alien_rows[i+Game.ALIENROW_YPOS]+8>player[Game.PLAYER_YPOS])
                                  {
                                      set_state(Game.GAME_OVER);
                                  }
                              }
                              else
                              {
                                  alien_rows[i+Game.ALIENROW_YPOS]++;
                              }

                              line_move++;

                              // After every row has dropped once, the march goes sideways again in
                              // the reversed direction.
                              if (line_move>=num_lines)
                              {
                                 line_move = 0;

                                 if((game_options & 1)==0)
                                 {
                                 }
                                 tone_num^=1;
                                 game_moving_state = Game.MOVING_LR;
                              }
                           }
                           break;
                       }
                   } // game_moving_state
               } // update_speed_countdown

           //-----------------------------------------------------------------------
           // Base redraw
           //-----------------------------------------------------------------------

               if((player_bullet[Game.PLAYER_B_STATE]&256)!=0)
               {
                 // Bit 256 marks an explosion that finished last tick. Clearing it here frees the
                 // bullet for a new shot.
                 player_bullet[Game.PLAYER_B_STATE]=0;
               }

               aliens=0;
               // Redraws each base from its damage buffer, clipped below DYOFS.
               for (int i=0; i<4; i++)
               {
                  if(bases[aliens+Game.BASE_DYOFS]<12)
                  {
                      aGraph.setClip(bases[aliens+Game.BASE_XPOS], bases[aliens+Game.BASE_YPOS]+bases[aliens+Game.BASE_DYOFS], 16, 12-bases[aliens+Game.BASE_DYOFS]);
                      aGraph.drawImage(base_buff[i], bases[aliens+Game.BASE_XPOS], bases[aliens+Game.BASE_YPOS], Graphics.TOP|Graphics.LEFT);
                  }
                  bases[aliens+Game.BASE_STATE]=0;
                  aliens += Game.BASE_SIZE;
               }

           //-----------------------------------------------------------------------
           // Alien redraw
           //-----------------------------------------------------------------------

               aliens = 0;

               for (int i=0; i<num_lines; i++)
               {
                  // Uses the same run-drawing as the pause snapshot.
                  if(alien_rows[aliens+Game.ALIENROW_STATE]!=0)
                  {
                     int image=alien_rows[aliens+Game.ALIENROW_IMAGE];
                     x = 0;
                     int xpos = alien_rows[aliens+Game.ALIENROW_XPOS]-1;

                     for (int ii=0; ii<num_columns; ii++)
                     {
                        if ((alien_rows[aliens+Game.ALIENROW_STATE]&(1<<ii))!=0)
                        {
                           x++;
                        }
                        else
                        {
                           if(x!=0)
                           {

                               aGraph.setClip(xpos, alien_rows[aliens+Game.ALIENROW_YPOS], x<<4, 8);

                               aGraph.drawImage(enemy_images[image],xpos,alien_rows[aliens+Game.ALIENROW_YPOS],Graphics.TOP|Graphics.LEFT);
                               xpos+=x*16;
                           }

                           x = 0;
                           xpos+=16;
                        }
                     }

                     if (x!=0)
                     {
                         aGraph.setClip(xpos, alien_rows[aliens+Game.ALIENROW_YPOS], x<<4, 8);
                         aGraph.drawImage(enemy_images[image],xpos,alien_rows[aliens+Game.ALIENROW_YPOS],Graphics.TOP|Graphics.LEFT);
                     }
                  }

                  aliens += Game.ALIENROW_SIZE;
               }

               aGraph.setClip(0, 0, 176, 204);

           //-----------------------------------------------------------------------
           // Alien bullet spawning update. This is the routine that determines which
           // alien column gets selected in order to generate a shot.
           // There is a weighting toward the player.
           //-----------------------------------------------------------------------

               fire_timer--;
               // Aliens may fire only when the timer has run out, a slot is free and the player is
               // alive.
               if (fire_timer < 0 && num_active_bullets < num_columns && player[Game.PLAYER_STATE] == 1)
               {
                  int slot = 0;

                  // Firstly, skip thru all active bullets to the first empty slot

                  while(alien_bullets[(slot<<2)+Game.BULLET_STATE]>0) slot++;

                  // The first free slot is the new bullet's slot.
                  if (slot < num_columns)
                  {
                     // One roll in four (values below 64) aims at the column above the player. A
                     // player at x 84 with the row at x 20 targets column (84 - 20) >> 4 = 4.
                     int rval = rand_numbers[rand_index]&255 ;
                     rand_index++;
                     rand_index&=63;

                     if(rval<64)
                     {
                         rval=(player[Game.PLAYER_XPOS]-alien_rows[Game.ALIENROW_XPOS])>>4;

                         if(rval>=num_columns) rval=num_columns-1;

                         if(rval<0) rval=0;
                     }
                     else
                     {
                         // Otherwise a value 0..15 is folded into 0..8; 9..15 map to 0..6, so
                         // columns 0 to 6 are picked twice as often as 7 and 8.
                         rval=rval&15;

                         if(rval>=num_columns) rval-=num_columns;
                     }

                     int retries = 0;
                     int aliens_in_game = alien_rows[Game.ALIENROW_STATE]|
                                          alien_rows[Game.ALIENROW_STATE+Game.ALIENROW_SIZE]|
                                          alien_rows[Game.ALIENROW_STATE+(Game.ALIENROW_SIZE*2)]|
                                          alien_rows[Game.ALIENROW_STATE+(Game.ALIENROW_SIZE*3)]|
                                          alien_rows[Game.ALIENROW_STATE+(Game.ALIENROW_SIZE*4)];

                     // Steps to the next column while the chosen one is empty and has been quiet
                     // for over 40 ticks, at most 9 steps. A recently used column stops the search
                     // even if it is empty.
                     while (((mastertimer-column_timers[rval])>40) && (aliens_in_game&(1<<rval))==0 && (retries<num_columns))
                     {
                        retries++;
                        rval++;
                        if(rval>=num_columns) rval-=num_columns;
                     }

                     // A column fires again only after more than 24 ticks. If this fails,
                     // fire_timer is not reloaded and firing is tried again next tick.
                     if ((mastertimer-column_timers[rval])>24)
                     {
                        int i=-1;

                        // The lowest live alien in the column shoots; without one, i stays -1 and
                        // no bullet is made.
                        if ((alien_rows[Game.ALIENROW_STATE+(Game.ALIENROW_SIZE*4)]&(1<<rval))!=0) i=Game.ALIENROW_SIZE*4;
                        else
                        if ((alien_rows[Game.ALIENROW_STATE+(Game.ALIENROW_SIZE*3)]&(1<<rval))!=0) i=Game.ALIENROW_SIZE*3;
                        else
                        if ((alien_rows[Game.ALIENROW_STATE+(Game.ALIENROW_SIZE*2)]&(1<<rval))!=0) i=Game.ALIENROW_SIZE*2;
                        else
                        if ((alien_rows[Game.ALIENROW_STATE+(Game.ALIENROW_SIZE*1)]&(1<<rval))!=0) i=Game.ALIENROW_SIZE*1;
                        else
                        if ((alien_rows[Game.ALIENROW_STATE+(Game.ALIENROW_SIZE*0)]&(1<<rval))!=0) i=0;

                        if(i>=0)
                        {
                           // Raises the high-water mark when the new slot lies past it.
                           if (slot >= num_alien_bullets)
                           {
                               num_alien_bullets=slot+1;
                           }

                           // slot becomes an array offset, since each bullet has 4 ints.
                           slot<<=2;

                           column_timers[rval] = mastertimer;

                           // State bit 0 marks the bullet alive and bits 8 and up keep the column.
                           // Bits 1 to 3 are set below to hold the base number plus 1.
                           alien_bullets[slot+Game.BULLET_STATE] = 1 | (rval<<8);
                           // The bullet starts 6 px into its alien's 16-pixel cell, just below the
                           // alien.
                           alien_bullets[slot+Game.BULLET_XPOS] = alien_rows[i+Game.ALIENROW_XPOS]+(rval<<4)+6;
                           alien_bullets[slot+Game.BULLET_YPOS] = alien_rows[i+Game.ALIENROW_YPOS]+8;
                           // DY holds y in half pixels. Adding 4 per tick and halving gives a fall
                           // of 2 px per tick.
                           alien_bullets[slot+Game.BULLET_DY] = (alien_rows[i+Game.ALIENROW_YPOS]+8)<<1;

                           // Record which base the bullet is above

                           if(alien_bullets[slot+Game.BULLET_XPOS]>=28 && alien_bullets[slot+Game.BULLET_XPOS]<44)
                           {
                               alien_bullets[slot+Game.BULLET_STATE]|=2;
                           }
                           else
                           if(alien_bullets[slot+Game.BULLET_XPOS]>=63 && alien_bullets[slot+Game.BULLET_XPOS]<79)
                           {
                               alien_bullets[slot+Game.BULLET_STATE]|=4;
                           }
                           else
                           if(alien_bullets[slot+Game.BULLET_XPOS]>=98 && alien_bullets[slot+Game.BULLET_XPOS]<114)
                           {
                               alien_bullets[slot+Game.BULLET_STATE]|=6;
                           }
                           else
                           if(alien_bullets[slot+Game.BULLET_XPOS]>=133 && alien_bullets[slot+Game.BULLET_XPOS]<149)
                           {
                               alien_bullets[slot+Game.BULLET_STATE]|=8;
                           }

                           // A bullet born lower than 8 px above the player's top is tagged with
                           // bit 16 and cannot kill the player.
                           if(alien_bullets[slot+Game.BULLET_YPOS]>player[Game.PLAYER_YPOS]-8)
                           {
                               alien_bullets[slot+Game.BULLET_STATE]|=16;
                           }

                           // The slot counts as busy from now on, and the fire interval restarts
                           // from the current reload value.
                           num_active_bullets++;
                           fire_timer = fire_timer_reload;
                        }
                     }
                  }
               }

           //-----------------------------------------------------------------------
           // Alien bullet update. Bullet count loop.
           //-----------------------------------------------------------------------

               int jkl=0;

               // Walks every slot below the high-water mark; jkl is the slot's offset.
               for (int i=0; i<num_alien_bullets; i++)
               {
                   if (alien_bullets[jkl+Game.BULLET_STATE] > 0)
                   {
                       // Alien bullet movement update

                       int hit=0;

                       alien_bullets[jkl+Game.BULLET_DY] += 4;
                       alien_bullets[jkl+Game.BULLET_YPOS] = alien_bullets[jkl+Game.BULLET_DY]>>1;

                       // Base collide update

                       int base_num=(((alien_bullets[jkl+Game.BULLET_STATE]>>1)&7)-1);
                       // ((state >> 1) & 7) - 1 gives the base number 0..3, or -1 when the bullet
                       // is not over a base. Collision is only tested inside the 12-pixel base
                       // band.
                       if(base_num>=0 && alien_bullets[jkl+Game.BULLET_YPOS]>=bases[Game.BASE_YPOS]
                           && alien_bullets[jkl+Game.BULLET_YPOS]<bases[Game.BASE_YPOS]+12)
                       {
                           int bull_xpos=base_num*Game.BASE_SIZE;
                           byte which_col=3;

                           // The hit column is the offset from the base's left edge, 0 to 15.
                           int base_hit_col = alien_bullets[jkl+Game.BULLET_XPOS]-(28+(base_num*35));

                           // Alien bullets eat the topmost solid band first. which_col 3 means the
                           // column is already clear, so the bullet falls on.
                           if ((bases[bull_xpos+3]&(1<<base_hit_col))!=0) which_col=0;
                           else
                           if ((bases[bull_xpos+3+1]&(1<<base_hit_col))!=0) which_col=1;
                           else
                           if ((bases[bull_xpos+3+2]&(1<<base_hit_col))!=0) which_col=2;

                           if(which_col!=3)
                           {
                               bases[bull_xpos+3+which_col] &= ~(1<<base_hit_col);
                               bases[bull_xpos+Game.BASE_STATE]=1;

                               Graphics tmpGraph = base_buff[base_num].getGraphics();

                               // Repaints one 1x4 background patch in the base buffer where the
                               // pixel was cleared; BASE_XPOS and BASE_YPOS align the background.
                               tmpGraph.setClip(base_hit_col, which_col*4, 1, 4);
                               tmpGraph.drawImage(bg_image,-bases[bull_xpos+3-2],-bases[bull_xpos+3-1],Graphics.TOP|Graphics.LEFT);

                               hit=1;
                           }
                       }

                       // Alien bullet against player bullet

                       if (hit==0 && player_bullet[Game.PLAYER_B_STATE] > 0 && (player_bullet[Game.PLAYER_B_STATE] & 128)==0 &&
                           ((player_bullet[Game.PLAYER_B_XPOS]>(alien_bullets[jkl+Game.BULLET_XPOS]-1) && player_bullet[Game.PLAYER_B_XPOS]<(alien_bullets[jkl+Game.BULLET_XPOS]+1))
                          || (alien_bullets[jkl+Game.BULLET_XPOS]>(player_bullet[Game.PLAYER_B_XPOS]-1) && alien_bullets[jkl+Game.BULLET_XPOS]<(player_bullet[Game.PLAYER_B_XPOS]+1)))
                       &&
                          ((player_bullet[Game.PLAYER_B_YPOS]>alien_bullets[jkl+Game.BULLET_YPOS] && player_bullet[Game.PLAYER_B_YPOS]<(alien_bullets[jkl+Game.BULLET_YPOS]+10))
                          || (alien_bullets[jkl+Game.BULLET_YPOS]>player_bullet[Game.PLAYER_B_YPOS] && alien_bullets[jkl+Game.BULLET_YPOS]<(player_bullet[Game.PLAYER_B_YPOS]+10))))
                       {
                          // A bullet-on-bullet hit. With integer positions, the x tests only pass
                          // when both x values are equal, and the y values must be less than 10 px
                          // apart. The player's bullet turns into an explosion 4 px to the left.
                          player_bullet[Game.PLAYER_B_XPOS]-=4;
                          player_bullet[Game.PLAYER_B_DY] = 0;
                          player_bullet[Game.PLAYER_B_STATE] |= 128;
                          hit=1;
                       }

                       // If the player is shot

                       if (hit==0 && player[Game.PLAYER_STATE] == 1)
                       {
                          // The player's hit box is 9 px wide and 6 px tall from its top-left
                          // corner.
                          if ((alien_bullets[jkl+Game.BULLET_YPOS]>=player[Game.PLAYER_YPOS]) && (alien_bullets[jkl+Game.BULLET_YPOS]<player[Game.PLAYER_YPOS]+6) &&
                              (alien_bullets[jkl+Game.BULLET_XPOS]>=player[Game.PLAYER_XPOS]) && (alien_bullets[jkl+Game.BULLET_XPOS]<player[Game.PLAYER_XPOS]+9))
                          {
                             // Bullets tagged with bit 16 pass through; the player sprite is
                             // redrawn over them.
                             if ((alien_bullets[jkl+Game.BULLET_STATE] & 16)==0)
                             {
                                // On a kill the march freezes for 48 ticks and alien fire for 38,
                                // and the player switches to the exploding state.
                                update_speed_countdown = 48;

                                if((game_options & 1)==0) playSound(2);

                                fire_timer=38;
                                player[Game.PLAYER_COUNTDOWN] = 0;
                                player[Game.PLAYER_STATE] = 2;
                                hit=1;
                             }
                             else
                             {
                                 aGraph.drawImage(player_image,player[Game.PLAYER_XPOS],player[Game.PLAYER_YPOS],Graphics.TOP|Graphics.LEFT);
                            }
                          }
                       }

                       // Now check to see if the bullet will go off the bottom

                       if ((alien_bullets[jkl+Game.BULLET_YPOS]>193))
                       {
                          // Bullets below the red ground line at y 193 are removed.
                          hit=1;
                       }

                       // Finally, kill the bullet

                       if (hit==1)
                       {
                          alien_bullets[jkl+Game.BULLET_STATE]=0;
                          // The high-water mark shrinks only when the last slot dies; gaps in the
                          // middle are reused by the next shot.
                          if (i==num_alien_bullets-1) num_alien_bullets--;
                          num_active_bullets--;
                       }
                       else
                       {
                          aGraph.setColor(0xffffff);
                          aGraph.drawImage(bullet_images[frameCount&1], alien_bullets[jkl+Game.BULLET_XPOS]-1, alien_bullets[jkl+Game.BULLET_YPOS],Graphics.TOP|Graphics.LEFT);
                       }
                   }

                   jkl+=4;
               }

           //-----------------------------------------------------------------------
           // Player update. Includes player death processing
           //-----------------------------------------------------------------------

               if(player[Game.PLAYER_STATE]==0)
               {
                   // After a death the player reappears at x 28 once the counter passes 30.
                   player[Game.PLAYER_COUNTDOWN]++;
                   if (player[Game.PLAYER_COUNTDOWN] > 30)
                   {
                      player[Game.PLAYER_ACTIVE] = 1;
                      player[Game.PLAYER_XPOS] = 28;
                      player[Game.PLAYER_COUNTDOWN] = 0;
                      player[Game.PLAYER_STATE] = 1;
                   }
               }
               else
               if(player[Game.PLAYER_STATE]==1)
               {
                  // Movement reads held keys, not edge presses, at 2 px per tick within x 22..145.
                  // input() sets only one bit, so fire can't register while a direction is held.
                  if((joystick & Game.LEFT_PRESSED) != 0)
                  {
                      player[Game.PLAYER_XPOS] -= 2;

                     if (player[Game.PLAYER_XPOS] < 22) player[Game.PLAYER_XPOS] = 22;
                  }
                  else
                  if((joystick & Game.RIGHT_PRESSED) != 0)
                  {
                      player[Game.PLAYER_XPOS] += 2;
                     if (player[Game.PLAYER_XPOS] > 145) player[Game.PLAYER_XPOS] = 145;
                  }
                  else
                  {
                   if ((player[Game.PLAYER_ACTIVE]&1)!=0)
                   {
                      player[Game.PLAYER_ACTIVE] &= 0xfe;
                   }
                  }
                  // Fire and pause are edge-triggered. Pausing also rebuilds the background so the
                  // snapshot is taken cleanly.
                  if ((aKeyStates & Game.FIRE_PRESSED)!=0)
                  {
                      firebullet = 1;
                  }
                  else
                  if((aKeyStates & Game.OEM_KEY)!=0)
                  {
                          gamePaused^=1;
                          refresh_backg=true;
                  }

                  aGraph.drawImage(player_image,player[Game.PLAYER_XPOS],player[Game.PLAYER_YPOS],Graphics.TOP|Graphics.LEFT);

                  // Only one player bullet can fly at a time; a press while one is out is ignored.
                  if (firebullet!=0 && player_bullet[Game.PLAYER_B_STATE] == 0)
                  {
                      if((game_options & 1)==0)
                      {
                          playSound(0);
                      }
                      // The bullet starts at the player's x + 4, y + 2 and moves -5 px per
                      // sub-step, two sub-steps per tick, which is 10 px per tick.
                      player_bullet[Game.PLAYER_B_STATE] = 1;
                     player_bullet[Game.PLAYER_B_XPOS] = player[Game.PLAYER_XPOS]+4;
                     player_bullet[Game.PLAYER_B_YPOS] = player[Game.PLAYER_YPOS]+2;
                     player_bullet[Game.PLAYER_B_DY] = -5;
                     // Counts shots 1 to 15 and wraps. The count picks the mothership score; the
                     // 8th shot reads table entry 8, worth 300.
                     player[Game.PLAYER_BUFF]++;
                     if (player[Game.PLAYER_BUFF] > 15) player[Game.PLAYER_BUFF] = 1;

                      // Record which base the bullet is above

                      if(player_bullet[Game.PLAYER_B_XPOS]>=28 && player_bullet[Game.PLAYER_B_XPOS]<44)
                      {
                          player_bullet[Game.PLAYER_B_STATE]|=2;
                      }
                      else
                      if(player_bullet[Game.PLAYER_B_XPOS]>=63 && player_bullet[Game.PLAYER_B_XPOS]<79)
                      {
                          player_bullet[Game.PLAYER_B_STATE]|=4;
                      }
                      else
                      if(player_bullet[Game.PLAYER_B_XPOS]>=98 && player_bullet[Game.PLAYER_B_XPOS]<114)
                      {
                          player_bullet[Game.PLAYER_B_STATE]|=6;
                      }
                      else
                      if(player_bullet[Game.PLAYER_B_XPOS]>=133 && player_bullet[Game.PLAYER_B_XPOS]<149)
                      {
                          player_bullet[Game.PLAYER_B_STATE]|=8;
                      }
                  }
               }
               else
               if(player[Game.PLAYER_STATE]==2)
               {
                      // The explosion shows for 9 ticks; then a life is lost and the respawn wait
                      // starts.
                      aGraph.drawImage(explode_images[1],player[Game.PLAYER_XPOS]-2,player[Game.PLAYER_YPOS],Graphics.TOP|Graphics.LEFT);
                      player[Game.PLAYER_COUNTDOWN]++;
                      if (player[Game.PLAYER_COUNTDOWN] > 8)
                      {
                         // A lost life rebuilds the background so the life counter updates.
                         player[Game.PLAYER_LIVES]--;

                         refresh_backg = true;

                         player[Game.PLAYER_COUNTDOWN] = 0;
                         player[Game.PLAYER_STATE] = 0;

                         // Game over when no lives are left

                         if (player[Game.PLAYER_LIVES] == 0)
                         {
                             set_state(Game.GAME_OVER);
                         }
                      }
               }

               // Cleared every tick, so a fire press counts only on the tick it happens.
               firebullet = 0;

           //-----------------------------------------------------------------------
           // Player bullet update, run twice per frame
           //-----------------------------------------------------------------------

                 for(int plbu=0; plbu<2; plbu++)
                 {
                     // Each of the two sub-steps moves the bullet and tests hits, so hits are
                     // checked every 5 px.
                     if (player_bullet[Game.PLAYER_B_STATE] > 0 && (player_bullet[Game.PLAYER_B_STATE] & 128)==0)
                     {
                         // DY is negative while the bullet flies, so y falls and the bullet
                         // climbs.
                         player_bullet[Game.PLAYER_B_YPOS] += player_bullet[Game.PLAYER_B_DY];

                      // Stops at the top line y 16, where an explosion is set off below if nothing
                      // else was hit.
                      if (player_bullet[Game.PLAYER_B_YPOS] < 16) player_bullet[Game.PLAYER_B_YPOS] = 16;

                      // Now we check for collide with the mothership and aliens

                      int hit=0;

                      // The mothership hit box runs from x-2 to x+16 in pixels and covers any y
                      // down to its top + 8.
                      if ((mothership[Game.MOTHERSHIP_STATE] & 1)!=0 && player_bullet[Game.PLAYER_B_YPOS] <= (mothership[Game.MOTHERSHIP_YPOS] + 8) &&
                          player_bullet[Game.PLAYER_B_XPOS] >= (mothership[Game.MOTHERSHIP_XPOS] >> 8) - 2 && player_bullet[Game.PLAYER_B_XPOS] < (mothership[Game.MOTHERSHIP_XPOS] >> 8) + 16)
                      {
                         if((game_options & 1)==0)
                         {
                             playSound(1);
                         }

                         // The explosion is moved onto the mothership.
                         player_bullet[Game.PLAYER_B_XPOS] = (mothership[Game.MOTHERSHIP_XPOS] >> 8) + 2;
                         player_bullet[Game.PLAYER_B_YPOS] = mothership[Game.MOTHERSHIP_YPOS];

                         // The score comes from the shot counter. Crossing 1500 points gives one
                         // extra life, once, since it checks the score before and after.
                         int tmpScore=UfoPointTbl[player[Game.PLAYER_BUFF]];
                         int tmpScore2=player[Game.PLAYER_SCORE];

                         player[Game.PLAYER_SCORE]+=tmpScore;

                         if(tmpScore2<1500 && player[Game.PLAYER_SCORE]>=1500)
                         {
                             player[Game.PLAYER_LIVES]++;
                             refresh_backg = true;
                         }

                         ufoscore_time=20;
                         ufoscore_x=(mothership[Game.MOTHERSHIP_XPOS]>>8)+14;
                         ufoscore_y=mothership[Game.MOTHERSHIP_YPOS];

                         // The popup image is chosen from the score: 50, 100 and 150 map to images
                         // 0 to 2, and any other value to image 3.
                         if(tmpScore==50) tmpScore=0;
                         else
                         if(tmpScore==100) tmpScore=1;
                         else
                         if(tmpScore==150) tmpScore=2;
                         else
                         tmpScore=3;

                         ufoscore_sc=tmpScore;

                         mothership[Game.MOTHERSHIP_STATE] &= 0xfe;

                         hit=2;
                      }

                      // The row is found from the offset below row 0, since rows are 16 px apart.
                      // For row 0 at y 30 and bullet y 63, the offset 33 gives row 2.
                      int temp_y=(player_bullet[Game.PLAYER_B_YPOS]-alien_rows[Game.ALIENROW_YPOS]);

                      // The bullet must lie within the 80 px the five rows span.
                      if(temp_y>=0 && temp_y<(num_lines*16))
                      {
                          // row is the offset of that row's record.
                          int row=(temp_y>>4)*Game.ALIENROW_SIZE;
                          int temp_x=(player_bullet[Game.PLAYER_B_XPOS]-alien_rows[row+Game.ALIENROW_XPOS]);

                          // An alien fills the first 8 px of its 16-pixel row band and the first
                          // 12 px of its 16-pixel column cell. At x offset 70, that is column 4 at
                          // 6 px in.
                          if(temp_x>=0 && temp_x < (num_columns*16) && (temp_y&15)<8 && (temp_x&15)<12)
                          {
                             int i=row;

                             temp_x=temp_x>>4;

                             if ((alien_rows[i+Game.ALIENROW_STATE] & (1<<temp_x)) != 0)
                             {
                                if((game_options & 1)==0) playSound(1);

                                // Removes the alien and places the explosion at its cell.
                                alien_rows[i+Game.ALIENROW_STATE] &= ~(1<<temp_x);
                                player_bullet[Game.PLAYER_B_XPOS] = (temp_x<<4)+alien_rows[i+Game.ALIENROW_XPOS];
                                player_bullet[Game.PLAYER_B_YPOS] = alien_rows[i+Game.ALIENROW_YPOS];

                                int tmpScore=player[Game.PLAYER_SCORE];

                                player[Game.PLAYER_SCORE]+=alien_rows[i+Game.ALIENROW_SCORE];

                                if(tmpScore<1500 && player[Game.PLAYER_SCORE]>=1500)
                                {
                                    player[Game.PLAYER_LIVES]++;

                                    refresh_backg=true;
                                }

                                int tmpScore2=alien_rows[i+Game.ALIENROW_IMAGE];

                                int aliens_in_game = alien_rows[Game.ALIENROW_STATE]|
                                                     alien_rows[Game.ALIENROW_STATE+Game.ALIENROW_SIZE]|
                                                     alien_rows[Game.ALIENROW_STATE+(Game.ALIENROW_SIZE*2)]|
                                                     alien_rows[Game.ALIENROW_STATE+(Game.ALIENROW_SIZE*3)]|
                                                     alien_rows[Game.ALIENROW_STATE+(Game.ALIENROW_SIZE*4)];

                                // Clearing the last alien queues the next level; the kill is still
                                // scored and counted this tick.
                                if(aliens_in_game==0) set_state(Game.GAME_NEXTLEVEL);

                                num_aliens_alive--;

                                // Speed up as the aliens are thinned out

                                if (num_aliens_alive < 38)
                                {
                                   // Fewer than 38 left gives speed 3 and reload 20; under 25
                                   // gives 2 and 16; under 18 gives 1 and 12; under 12 moves 2
                                   // rows with reload 8; under 6, 3 rows and 4; under 3, 4 rows
                                   // and 2. The last alien moves 5 rows, reloads in 1 tick and
                                   // doubles its step.
                                   update_speed = 3;

                                   fire_timer_reload = 20;

                                   if (num_aliens_alive < 25)
                                   {
                                      update_speed = 2;

                                      fire_timer_reload = 16;

                                      if (num_aliens_alive < 18)
                                      {
                                         update_speed = 1;

                                         fire_timer_reload = 12;

                                         if (num_aliens_alive < 12)
                                         {
                                            update_num_rows = 2;

                                            fire_timer_reload = 8;

                                            if (num_aliens_alive < 6)
                                            {
                                               update_num_rows = 3;

                                               fire_timer_reload = 4;

                                               if (num_aliens_alive < 3)
                                               {
                                                  update_num_rows = 4;
                                                  fire_timer_reload = 2;
                                                  if(num_aliens_alive==1)
                                                  {
                                                      update_num_rows=5;
                                                      fire_timer_reload = 1;
                                                      x_inc *= 2;
                                                  }
                                               }
                                            }
                                         }
                                      }
                                   }
                                }

                                // A short freeze of twice the step interval follows each kill.
                                update_speed_countdown=update_speed<<1;

                                hit = 2;
                             }
                          }
                      }

                      // Base Update & collide update

                      int base_num=(((player_bullet[Game.PLAYER_B_STATE]>>1)&7)-1);
                      // Player bullets use the same base tag and band test as alien bullets.
                      if(base_num>=0 && player_bullet[Game.PLAYER_B_YPOS]>=bases[Game.BASE_YPOS]
                          && player_bullet[Game.PLAYER_B_YPOS]<bases[Game.BASE_YPOS]+12)
                      {
                          int bull_xpos=base_num*Game.BASE_SIZE;
                          byte which_col=-1;

                          // The offset from the base's left edge picks the mask bit.
                          int base_hit_col = player_bullet[Game.PLAYER_B_XPOS]-(28+(base_num*35));

                          // The player's shots always remove the lowest layer first.

                          if ((bases[bull_xpos+3+2]&(1<<base_hit_col))!=0) which_col=2;
                          else
                          if ((bases[bull_xpos+3+1]&(1<<base_hit_col))!=0) which_col=1;
                          else
                          if ((bases[bull_xpos+3]&(1<<base_hit_col))!=0) which_col=0;

                          // A hit clears one mask bit, repaints a 2x4 background patch and ends
                          // the bullet without showing an explosion.
                          if(which_col!=-1)
                          {
                              bases[bull_xpos+3+which_col] &= ~(1<<base_hit_col);
                              bases[bull_xpos+Game.BASE_STATE]=1;

                              Graphics tmpGraph = base_buff[base_num].getGraphics();

                              tmpGraph.setClip(base_hit_col, which_col*4, 2, 4);
                              tmpGraph.drawImage(bg_image,-bases[bull_xpos+3-2],-bases[bull_xpos+3-1],Graphics.TOP|Graphics.LEFT);

                              hit=1;
                          }
                      }
                      // Reaching the top line with no hit counts as a visible explosion.
                      if(hit==0 && (player_bullet[Game.PLAYER_B_YPOS] == 16)) hit=2;

                      // 192 sets both explode (128) and no-image (64); 128 alone shows the
                      // explosion sprite. DY then counts explosion ticks.
                      if (hit==1)
                      {
                          player_bullet[Game.PLAYER_B_DY] = 0;
                          player_bullet[Game.PLAYER_B_STATE] |= 192;
                      }
                      else
                      if(hit==2)
                      {
                          player_bullet[Game.PLAYER_B_DY] = 0;
                          player_bullet[Game.PLAYER_B_STATE] |= 128;
                      }
                   }
                 }

               // A flying bullet is drawn as a 1x4 white bar; an exploding one counts DY up to
               // update_speed*2.
               if (player_bullet[Game.PLAYER_B_STATE] > 0)
               {
                  if ((player_bullet[Game.PLAYER_B_STATE] & 128)==0)
                  {
                      aGraph.setColor(0xffffff);
                      aGraph.fillRect(player_bullet[Game.PLAYER_B_XPOS],player_bullet[Game.PLAYER_B_YPOS],1,4);
                  }
                  else
                  {
                     if((player_bullet[Game.PLAYER_B_STATE] & 64)==0)
                     {
                         aGraph.drawImage(explode_images[0],player_bullet[Game.PLAYER_B_XPOS], player_bullet[Game.PLAYER_B_YPOS],Graphics.TOP|Graphics.LEFT);
                     }
                     // For example, at speed 4 the explosion lasts 8 ticks. A visible explosion
                     // sets bit 256 and is freed next tick; a hidden one is freed here.
                     player_bullet[Game.PLAYER_B_DY]++;
                     if (player_bullet[Game.PLAYER_B_DY] >= (update_speed<<1))
                     {
                        if ((player_bullet[Game.PLAYER_B_STATE] & 64)==0)
                        {
                           player_bullet[Game.PLAYER_B_STATE] |= 256;
                        }
                        else
                        {
                           player_bullet[Game.PLAYER_B_STATE] = 0;
                        }
                     }
                  }
               }

               // The mothership score popup stays up for 20 ticks.
               if(ufoscore_time>0)
               {
                   ufoscore_time--;
                   aGraph.drawImage(score_images[ufoscore_sc],ufoscore_x,ufoscore_y, Graphics.TOP|Graphics.LEFT);
               }

           //-----------------------------------------------------------------------
           // Score print out
           //-----------------------------------------------------------------------

               draw4DigitNumber(aGraph,44, 8, player[Game.PLAYER_SCORE]);

           }
   } // updateIngame

   //--------------------------------------------------------------------------
   // Maps the current key states onto the joystick bits
   //--------------------------------------------------------------------------

   public final static int OEM_KEY = 1<<6;

   /**
    * Turns the GameCanvas key state and soft keys into exactly one joystick bit, by priority:
    * left, right, up, down, then soft fire, then soft pause. It is 0 when nothing is held.
    */
   public void input()
   {
         int keyStates=getKeyStates();

         // Reset every tick, so a released key drops out at once and update sees a new edge on the
         // next press.
         joystick = 0;

         if ((keyStates & GameCanvas.LEFT_PRESSED)!=0)
         {
             joystick = Game.LEFT_PRESSED;
         }
         else if ((keyStates & GameCanvas.RIGHT_PRESSED)!=0)
         {
             joystick = Game.RIGHT_PRESSED;
         }
         else if ((keyStates & GameCanvas.UP_PRESSED)!=0)
         {
             joystick = Game.UP_PRESSED;
         }
         else if((keyStates & GameCanvas.DOWN_PRESSED)!=0)
         {
             joystick = Game.DOWN_PRESSED;
         }
         else if(softKeys==1)
         {
             joystick = Game.FIRE_PRESSED;
         }
         else if(softKeys==2)
         {
             joystick = Game.OEM_KEY;
         }
   } // input

   //--------------------------------------------------------------------------

   public void keyReleased(int aKey)
   {
       // Any key release clears the soft key, including the release of a direction key.
       softKeys=0;
   }

   //--------------------------------------------------------------------------

   public void keyPressed(int aKey)
   {
        // Codes 21 and -6 mean fire, and 22, -7 and 42 mean pause. 20 and 53 also mean fire; 53
        // equals Canvas.KEY_NUM5 and 42 equals Canvas.KEY_STAR.
        if(aKey==21 || aKey==-6)
        {
            softKeys=1;
        }
        else
        if(aKey==22 || aKey==-7 || aKey==42)
        {
            softKeys=2;
        }
        else if (aKey==20 || aKey==53)
        {
            softKeys=1;
        }
  }

  /**
   * Filled by ReadStringTable and read through the STR_ indices.
   */
  public String[] stringTable;

  /**
   * Offsets inside each 8-int alien row record.
   */
  public final static int ALIENROW_STATE=0;
  public final static int ALIENROW_XPOS=1;
  public final static int ALIENROW_YPOS=2;
  public final static int ALIENROW_IMAGE=3;
  public final static int ALIENROW_SCORE=4;
  public final static int ALIENROW_TIMER=5;
  public final static int ALIENROW_MAXCOL=6;
  public final static int ALIENROW_SIZE=8;

  /**
   * Offsets into the mothership array; XPOS and DX are 8.8 fixed point.
   */
  public final static int MOTHERSHIP_STATE=0;
  public final static int MOTHERSHIP_XPOS=1;
  public final static int MOTHERSHIP_YPOS=2;
  public final static int MOTHERSHIP_TIMER=3;
  public final static int MOTHERSHIP_ANIMSTATE=4;
  public final static int MOTHERSHIP_DX=5;
  public final static int MOTHERSHIP_COUNTDOWN=6;
  public final static int MOTHERSHIP_PAD=7;

  /**
   * Offsets into the player array.
   */
  public final static int PLAYER_ACTIVE=0;
  public final static int PLAYER_XPOS=1;
  public final static int PLAYER_YPOS=2;
  public final static int PLAYER_SCORE=3;
  public final static int PLAYER_LIVES=4;
  public final static int PLAYER_COUNTDOWN=5;
  public final static int PLAYER_BUFF=6;
  /**
   * 0 is the respawn wait, 1 is alive and controllable, and 2 is exploding.
   */
  public final static int PLAYER_STATE=7;

  /**
   * For the player bullet, STATE bit 0 means live, bits 1 to 3 hold the base number plus 1, 64
   * means no explosion image, 128 means exploding and 256 means the explosion is done. DY is the
   * speed in flight and the explosion tick count after.
   */
  public final static int PLAYER_B_STATE=0;
  public final static int PLAYER_B_XPOS=1;
  public final static int PLAYER_B_YPOS=2;
  public final static int PLAYER_B_DY=3;

  /**
   * For alien bullets, DY holds y in half pixels, and STATE keeps the column from bit 8 up.
   */
  public final static int BULLET_STATE=0;
  public final static int BULLET_XPOS=1;
  public final static int BULLET_YPOS=2;
  public final static int BULLET_DY=3;

  /**
   * Each base record holds its state, position, three band masks from top to bottom, and the top
   * cut-off DYOFS.
   */
  public final static int BASE_STATE=0;
  public final static int BASE_XPOS=1;
  public final static int BASE_YPOS=2;
  public final static int BASE_1ST_COL=3;
  public final static int BASE_2ND_COL=4;
  public final static int BASE_3RD_COL=5;
  public final static int BASE_DYOFS=6;
  public final static int BASE_SIZE=9;

   // Joystick bits used by the game (not the GameCanvas key state bits)

   public final static int LEFT_PRESSED=1<<0;
   /**
    * These bits differ from each other and from OEM_KEY (bit 6), so key masks can be tested
    * together.
    */
   public final static int RIGHT_PRESSED=1<<1;
   public final static int UP_PRESSED=1<<2;
   public final static int DOWN_PRESSED=1<<3;
   public final static int FIRE_PRESSED=1<<4;

   private byte[] keyMap;

   /**
    * Set in Init: font for body text and the pause menu, fontsmall for headings and centred text.
    */
   public Font font,fontsmall;

  } // game class
}

/*
 * Runs a 3D boxing game on one Canvas: the screen field picks what paint draws, which soft-key
 * commands changeScreen installs and how processEvent reacts to keys. keyPressed only stores the
 * latest key; process(), called repeatedly by its caller, first passes that key to processEvent
 * and then, on the match screen only, polls the keypad, feeds the player's action to the Match,
 * sets hit marks and repaints. Boxers, 3D models, images and saved records come from a Resource
 * created when the title screen is left. Sounds are preloaded players started through playWAVE and
 * playMIDI. Several steps sleep on the calling thread so that messages stay visible.
 */
import com.vodafone.v10.graphics.j3d.ActionTable;
import com.vodafone.v10.graphics.j3d.AffineTrans;
import com.vodafone.v10.graphics.j3d.Effect3D;
import com.vodafone.v10.graphics.j3d.Figure;
import com.vodafone.v10.graphics.j3d.FigureLayout;
import com.vodafone.v10.graphics.j3d.Graphics3D;
import com.vodafone.v10.graphics.j3d.Light;
import com.vodafone.v10.graphics.j3d.Texture;
import com.vodafone.v10.graphics.j3d.Vector3D;
import com.vodafone.v10.system.device.DeviceControl;

import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Implements PlayerListener so that media players can report their events to playerUpdate.
 */
public class BoxingCanvas extends Canvas implements PlayerListener{
	/**
	 * Percent of the canvas height used as the figures' foot line, e.g. height 180 gives
	 * 180*92/100 = 165.
	 */
	private static final int		SCREEN_CENTER_Y	= 92;		// 3Dキャラの足の位置
	/**
	 * Base figure scale, widened per weight class as VIEW_SCALE + (weight-1)*factor, so weight 2
	 * gives 1738+200 = 1938 across and 1738+50 = 1788 down, and weight 0 gives 1538 and 1688.
	 */
	private static final int		VIEW_SCALE		= 1738;		// ボクサーのスケーリング
	private static final int		SCALE_X_BY_WEIGHT	= 200;	// 体重別の横スケーリング
	private static final int		SCALE_Y_BY_WEIGHT	= 50;	// 体重別の縦スケーリング
	/**
	 * Number of process() ticks a hit or guard mark stays visible; process counts it down after
	 * each repaint.
	 */
	private static final int	HIT_MARK_FRAME	= 3;	// ヒットマークの消去フレーム

	/**
	 * Top-left positions of the player's hit marks, indexed by boxer1.hitPunch; each of the four
	 * arrays has six entries, so hitPunch must stay within 0..5.
	 */
	private static final int[]	MY_HIT_X	= {80, 20, 20, 80, 20, 50};
	private static final int[]	MY_HIT_Y	= {70, 70, 70, 100, 100, 90};
	private static final int[]	ENE_HIT_X	= {30, 70, 70, 30, 70, 50};
	private static final int[]	ENE_HIT_Y	= {70, 70, 70, 100, 100, 90};
	/**
	 * Light direction shared by every 3D paint; lig and amb are its directional and ambient
	 * intensities.
	 */
	private static final Vector3D	ldir	= new Vector3D(0, -128, 256);
	private static final int	lig	= 3500;		// directional intensity
	private static final int	amb	= 2500;		// ambient intensity
	/**
	 * Left margin used by ALIGN_LEFT and ALIGN_RIGHT in drawMessage; HOME_POS_Y is the top offset
	 * of text row 1.
	 */
	private static final int	HOME_POS_X	= 5;
	private static final int	HOME_POS_Y	= 17;

	/* 画面モード定義 */
	public static final int	SCREEN_TITLE	= 0;
	/**
	 * These ids are only switch labels in paint, processEvent and changeScreen, so the numeric
	 * order means nothing: help pages use 9 and 15–20, after the exit, result and error ids.
	 */
	public static final int	SCREEN_LOADING	= 1;
	public static final int	SCREEN_CREME	= 2;
	public static final int	SCREEN_MAIN		= 3;
	public static final int	SCREEN_DISPME	= 4;
	public static final int	SCREEN_SELENE	= 5;
	public static final int	SCREEN_DISPENE	= 6;
	public static final int	SCREEN_MATCH	= 7;
	public static final int	SCREEN_PAUSE	= 8;
	public static final int	SCREEN_HELP1	= 9;
	public static final int	SCREEN_HELP2	= 15;
	public static final int	SCREEN_HELP3	= 16;
	public static final int	SCREEN_HELP4	= 17;
	public static final int	SCREEN_HELP5	= 18;
	public static final int	SCREEN_HELP6	= 19;
	public static final int	SCREEN_HELP7	= 20;
	public static final int	SCREEN_EXIT1	= 10;
	public static final int	SCREEN_EXIT2	= 11;
	public static final int	SCREEN_RESULT	= 12;
	public static final int	SCREEN_ERROR1	= 13;
	public static final int	SCREEN_ERROR2	= 14;
	public static final int	SCREEN_MAKING	= 21;
	public static final int	SCREEN_ARENALIST	= 22;
	public static final int	SCREEN_ARENAINFO	= 23;

	/* テキスト表示位置定義 */
	private static final int	ALIGN_LEFT	= 0;	// 左寄せ
	private static final int	ALIGN_CENTER	= 1;	// 中央揃え
	private static final int	ALIGN_RIGHT	= 2;	// 右寄せ

	/* マーク定義 */
	private static final int	MARK_HIT		= 0;
	private static final int	MARK_GUARD		= 1;

	/* キー定義（キー状態のビット番号） */
	private static final int	KEYBIT_1	= 1;
	/**
	 * Bit numbers inside the device key-state word; process tests each one as (1 << bit).
	 */
	private static final int	KEYBIT_4	= 4;
	private static final int	KEYBIT_5	= 5;
	private static final int	KEYBIT_6	= 6;
	private static final int	KEYBIT_7	= 7;
	private static final int	KEYBIT_8	= 8;
	private static final int	KEYBIT_9	= 9;
	private static final int	KEYBIT_UP	= 12;
	private static final int	KEYBIT_RIGHT	= 14;
	private static final int	KEYBIT_DOWN	= 15;
	/**
	 * Character codes compared directly against the keyCode passed to processEvent.
	 */
	public static final int	KEY_0	= '0';
	public static final int	KEY_1	= '1';
	public static final int	KEY_2	= '2';
	public static final int	KEY_3	= '3';
	public static final int	KEY_4	= '4';
	public static final int	KEY_5	= '5';
	public static final int	KEY_6	= '6';
	public static final int	KEY_7	= '7';
	public static final int	KEY_8	= '8';
	public static final int	KEY_9	= '9';
	public static final int	KEY_ASTERISK	= '*';
	public static final int	KEY_POUND	= '#';


	public static final int	KEY_UP	= 1;
	public static final int	KEY_LEFT	= 2;
	public static final int	KEY_RIGHT	= 5;
	public static final int	KEY_DOWN	= 6;

	// argument of keyPressed()
	public static final int	KEY_SELECT	= 20;
	public static final int	KEY_SOFT1	= 21;
	public static final int	KEY_SOFT2	= 22;
	public static final int	KEY_SOFT3	= 23;

	// type of processEvent()
	public static final int	KEY_PRESSED_EVENT	= 1;
	public static final int	KEY_RELEASED_EVENT	= 2;
	public static final int	KEY_REPEAT_EVENT	= 3;


	/************ Instance Variables ******************/
	private Command	startCmd	= new Command("Start", Command.OK, 1);
	/**
	 * Every command uses type OK and priority 1; changeScreen decides which pair is shown on the
	 * soft keys.
	 */
	private Command	exitCmd		= new Command("Exit", Command.OK, 1);
	private Command	backCmd		= new Command("Back", Command.OK, 1);
	private Command	helpCmd		= new Command("Pause", Command.OK, 1);
	private Command	restartCmd	= new Command("Continue", Command.OK, 1);
	private Command	nextCmd		= new Command("Next", Command.OK, 1);
	private Command	okCmd		= new Command("Ok", Command.OK, 1);
	/**
	 * Empty-label command used to fill the right soft key on screens that offer only one action.
	 */
	private Command nullCmd		= new Command("", Command.OK, 1);
	private Command	soundCmd	= new Command("Sound", Command.OK, 1);
	private Command	shelpCmd	= new Command("Help", Command.OK, 1);

	private Font	font;

	/**
	 * pcFigure is the player's model, drawn with transPC; figure is the opponent's model, swapped
	 * for the opponent's face in makeMatch.
	 */
	private Figure	pcFigure;
	private Figure	figure;
	private ActionTable	motion;
	private Texture	texture;
	private Image	title;
	private Image	ring;
	private Image	gym;
	private Image	myHit, eneHit, guard;
	/**
	 * Both view transforms are built once in the constructor and reused on every paint.
	 */
	private AffineTrans	trans, transPC;
	/**
	 * Created when the title screen is left, and created anew in savePCBoxer before each save.
	 */
	Resource resource;
	/**
	 * Toggled by the right soft key during a match; when false, gongs, hit sounds and BGM
	 * start/stop calls are all skipped.
	 */
	private boolean play_sound = true;

	private Match	match;

	private Boxer	boxer1;
	private Boxer	boxer2;
	/**
	 * Hall of Fame record for one weight class, filled before SCREEN_ARENAINFO is shown and
	 * checked against boxer1 on the result screen.
	 */
	private Boxer	arena;
	/**
	 * Set by makeMatch; decides whether the match end returns to the menu or goes to the result
	 * screen and growth.
	 */
	private boolean	practice;
	/**
	 * Player's requested action fed to Match: 6 raised guard, 7 lowered guard, 0–2 top punches,
	 * 3–5 body punches, 8 sway.
	 */
	private short	keyAction;

	/**
	 * Overlay lines drawn at mid-screen during a match; null hides a line.
	 */
	private String message1;
	private String message2;

	private int		screen;
	/**
	 * Set to 1 when loading starts; process repaints once and clears it.
	 */
	public static int		drawLoading;
	/**
	 * Loading step shown by paint: -1 is the data check, then 0 to 4 and above map to "1/5"
	 * through "5/5".
	 */
	public static int loadPage;
	/**
	 * Extra line drawn on the result screen, one row lower when a defence count is shown.
	 */
	public static String upParam;
	/**
	 * Cleared when a ranked match ends so the result screen applies growUp once, however many
	 * times paint runs.
	 */
	public static boolean growed;
	public static int		lastKey = 0;
	/**
	 * Key-state words from the current and previous poll; a bit set in keypad but clear in keyold
	 * marks a new press.
	 */
	private int		keypad, keyold;
	/**
	 * Screen to return to when Back is chosen on the exit or opponent screens.
	 */
	private int lastScreen;
	/**
	 * Re-entry flag for the result and error key handlers; a second call while it is true returns
	 * at once.
	 */
	private boolean processing;
	public int sleepTime;

	public  boolean	drawRing = true;
	/**
	 * Ticks left for each boxer's mark (1 is the player, 2 the opponent); hitKind chooses hit or
	 * guard image.
	 */
	public  int		hitMark1 = 0;
	public  int		hitMark2 = 0;
	public  int		hitKind1 = 0;
	public  int		hitKind2 = 0;

	// キー入力は一度ワーク変数に保存して process() で処理する
	public boolean PRESSED = false;
	public int PRESSED_KEY = 0;

	/* WAVE関連 */
	private static final int WAVE_ENE = 0;
	private static final int WAVE_GONG = 1;
	private static final int WAVE_GUARD = 2;
	private static final int WAVE_MY = 3;
	private static final int WAVE_MAX = 4;

	/* MIDI関連 */
	private static final int MIDI_BGM1 = 0;
	private static final int MIDI_BGM2 = 1;
	private static final int MIDI_MAX = 2;

	private String	tException	= "";
	public static String[] WEIGHT_STR = {"Lightweight", "Middleweight", "Heavyweight"};
	/**
	 * One realized player per effect; a slot stays null when its file failed to load.
	 */
	private Player[] WavePlayer = new Player[WAVE_MAX];
	private Player midiPlayer = null;
	/**
	 * Id of the last effect started, or -1 before any; playWAVE uses it to restart or to release
	 * the previous player.
	 */
	int oldsound = -1;

	/**
	 * Logs every event; at end of media the player is stopped, and once stopped it is closed, with
	 * the listener removed in both cases and any error only logged.
	 */
	public void playerUpdate(Player player, String event, Object eventData) {
		System.out.println(event);
		if(event.equals("started")) {
			System.out.println(("STARTED" + player.getState()));
		}
		if (event.equals("endOfMedia")) {
			try {
				player.stop();
				player.removePlayerListener(this); 
				System.out.println("END_OF_MEDIA" + player.getState());
			}
			catch(Throwable t) {
				System.out.println("END_OF_MEDIA:"+t);
			}
		}
		if (event.equals("stopped")) {
			try {
				player.close();
				player.removePlayerListener(this); 
				System.out.println("STOPPED");
			}
			catch(Throwable t) {
				System.out.println("STOPPED:"+t);
			}
		}
	}

	/**
	 * Loads the title image and font, builds the two view transforms and preloads sounds; any
	 * exception during this asks the app to resume.
	 */
	public BoxingCanvas() {

		try {
			title = Image.createImage("/image0.png");

			font = Font.getDefaultFont();

			// キャラ描画用の変換行列
			Vector3D ev	= new Vector3D(-16, -20, 0);		// viewpoint
			Vector3D ep	= new Vector3D(-16, 20, 40);		// viewpoint
			Vector3D lv	= new Vector3D(-16, -400, -2048);	// look center
			Vector3D uv	= new Vector3D(-16, -300, -2048);	// look center
			Vector3D vv	= new Vector3D( 0, 4096, 0 );	// upward vector
			// trans looks from ev toward lv for the opponent; transPC looks from ep toward uv for
			// the player's figure; both use vv as the up vector.
			trans		= new AffineTrans();
			trans.setViewTrans(ev, lv, vv);
			transPC		= new AffineTrans();
			transPC.setViewTrans(ep, uv, vv);

			screen = SCREEN_TITLE;
			// Sounds are loaded here, so players exist before any screen can request a gong or
			// BGM.
			initWav();
		}
		catch (Exception e) {
			BoxingApp.app.resumeRequest();
		}
	}

	public void process() {

		// Loading repaint is requested here so that the screen shows the loading text before
		// resources are read.
		if(screen==SCREEN_LOADING && drawLoading==1){
			this.repaint();
			drawLoading = 0;
		}
		// 保存されたキーを処理する
		if(this.PRESSED){
			// Flag and key are cleared before dispatch, so a press arriving during processEvent is
			// kept for the next tick.
			int key = this.PRESSED_KEY;
			this.PRESSED = false;
			this.PRESSED_KEY = 0;
			processEvent(KEY_PRESSED_EVENT, key);
		}

		// Keypad polling and match logic run only on the match screen; other screens react solely
		// to stored key presses.
		if (screen != SCREEN_MATCH) {
			return;
		}

		keyold = keypad;
		// Reads the whole key-state word each tick; the checks below act only on bits that turned
		// on since the last poll.
		keypad = DeviceControl.getDefaultDeviceControl().getDeviceState(3);
		if (((keypad & (1 << KEYBIT_UP)) != 0) && ((keyold & (1 << KEYBIT_UP)) == 0)) {
		}
		if (((keypad & (1 << KEYBIT_DOWN)) != 0) && ((keyold & (1 << KEYBIT_DOWN)) == 0)) {
		}
		if (((keypad & (1 << KEYBIT_RIGHT)) != 0) && ((keyold & (1 << KEYBIT_RIGHT)) == 0)) {
		}
		// 4 ボタン｜上段ガード
		if (((keypad & (1 << KEYBIT_4)) != 0) && ((keyold & (1 << KEYBIT_4)) == 0)) {
			keyAction = 	6;
		}
		// 7 ボタン｜下段ガード
		if (((keypad & (1 << KEYBIT_7)) != 0) && ((keyold & (1 << KEYBIT_7)) == 0)) {
			keyAction = 			7;
		}
		// 5 ボタン｜左パンチ
		if (((keypad & (1 << KEYBIT_5)) != 0) && ((keyold & (1 << KEYBIT_5)) == 0)) {
			// Punch keys only act from a guard state: after key 4 (keyAction 6) key 5 gives 0;
			// after key 7 (keyAction 7) it gives 3. If 4 and 5 are newly pressed in the same poll,
			// 4 sets 6 first and 5 then turns it into 0.
			if(keyAction == 6){
				keyAction = 0;
				boxer1.usepunch[0]++;
			}else if(keyAction == 7){
				keyAction = 3;
				boxer1.usepunch[3]++;
			}
		}
		// 6 ボタン｜右パンチ
		if (((keypad & (1 << KEYBIT_6)) != 0) && ((keyold & (1 << KEYBIT_6)) == 0)) {
			if(keyAction == 6){
				keyAction = 1;
				boxer1.usepunch[1]++;
			}else if(keyAction == 7){
				keyAction = 4;
				boxer1.usepunch[3]++;
			}
		}
		// 9 ボタン｜強パンチ
		if (((keypad & (1 << KEYBIT_9)) != 0) && ((keyold & (1 << KEYBIT_9)) == 0)) {
			if(keyAction == 6){
				keyAction = 2;
				boxer1.usepunch[2]++;
			}else if(keyAction == 7){
				keyAction = 5;
				boxer1.usepunch[4]++;
			}
		}
		// 8 ボタン｜スウェー
		if (((keypad & (1 << KEYBIT_8)) != 0) && ((keyold & (1 << KEYBIT_8)) == 0)) {
			keyAction = 8;
		}

		// 試合終了
		if (match.matchEnd) {
			// ダウン中のボクサーのモーションを最後まで再生する
			if((boxer1.down ==3)||(boxer2.down ==3)){
				// Steps each boxer whose down is 3 for FRAME_MAX[11] frames, repainting and
				// sleeping 100 ms each, so the down motion finishes before the result appears.
				for (int i = 0; i < Boxer.FRAME_MAX[11]; i++) {
					if (boxer1.down ==3)	boxer1.process(boxer2);
					if (boxer2.down ==3)	boxer2.process(boxer1);
					this.repaint();
					try{Thread.sleep(100); } catch(InterruptedException e){}	}
			}
			// Result and gongs play on this thread; printMessage sleeps, so a win or loss holds
			// the loop for 320+340+1300 ms with gongs between the waits.
			if(play_sound){
				try {	playWAVE(WAVE_GONG);
				} catch(Exception e) {	}
			}
			// match.result 1 is a win, 2 a loss, 3 a draw; other values show no message.
			switch (match.result) {
			case 1:
				printMessage("YOU WIN", null, 320);
				if(play_sound){
					try {	playWAVE(WAVE_GONG);
					} catch(Exception e) {	}
				}
				printMessage("YOU WIN", null, 340);
				if(play_sound){
					try {	playWAVE(WAVE_GONG);
					} catch(Exception e) {	}
				}
				printMessage("YOU WIN", null, 1300);
				break;
			case 2:
				printMessage("YOU LOSE", null, 320);
				if(play_sound){
					try {	playWAVE(WAVE_GONG);
					} catch(Exception e) {	}
				}
				printMessage("YOU LOSE", null, 340);
				if(play_sound){
					try {	playWAVE(WAVE_GONG);
					} catch(Exception e) {	}
				}
				printMessage("YOU LOSE", null, 1300);
				break;
			case 3:
				// When match.end is 3 the draw text is shown alone; otherwise the draw is shown as
				// a double knockout.
				if (match.end == 3)
					printMessage("DRAW GAME", null, 3000);
				else
					printMessage("DOUBLE KO", "DRAW GAME", 3000);
				break;
			}
			if (practice) {
				changeScreen(SCREEN_MAIN);
				// After practice, a fighter under nine wins gets lastMatch reset to a fixed past
				// value, so it no longer equals today's string and a fighter with no record sees
				// practice locked again.
				if(boxer1.win<9) boxer1.lastMatch = "19700101";
			}
			else {
				// growed is cleared before switching so the result screen's paint applies growUp
				// exactly once.
				growed = false;
				changeScreen(SCREEN_RESULT);
			}
			this.repaint();
			return;
		}

		// ゴング
		if (!match.roundStart) {
			// Runs once per round while roundStart is false: clears marks, forces a raised guard,
			// shows the round banner for 2000 ms and "FIGHT!!" for 500 ms, then plays the gong.
			hitMark1 = 0;
			hitMark2 = 0;
			keyAction = 				6;
			if (match.roundMax == Match.round) {
				printMessage("FINAL ROUND", null, 2000);
			}
			else {
				printMessage("ROUND"+Match.round, null, 2000);
			}
			printMessage("FIGHT!!", null, 500);
			match.roundStart = true;
			if(play_sound){
				try {	playWAVE(WAVE_GONG);
				} catch(Exception e) {	}
			}
			// Returning here means the round's first tick runs no match step.
			return;
		}

		// マッチ
		if ((match.downTime != 0) && (match.time < match.waitTime-5)) {
			// Down count in whole units of six ticks, e.g. time = downTime+13 gives 2; at 0 the
			// second line is left empty.
			int cnt = (match.time - match.downTime) / 6;
			setMessage("DOWN", (cnt>0)?(cnt+""):null);
			checkSound();
		}
		else if ((match.time >= match.waitTime-5) && (match.time < match.waitTime)) {
			// For the last five ticks before waitTime the down text is replaced by "FIGHT!!".
			setMessage("FIGHT!!", null);
		}
		else {
			setMessage(null, null);
			checkSound();
		}
		// The player's choice is passed only while lastAction is below 11; afterwards
		// boxer1.nextAction keeps what Match set.
		if (boxer1.lastAction < 11)	boxer1.nextAction = keyAction;
		match.process();
		// keyAction is read back after the match step so that the next key press starts from the
		// action Match left.
		keyAction = boxer1.nextAction;


		//-------------------
		// ヒットマーク
		if (boxer2.hitNow) {
			// A hit takes precedence over a guard for the same boxer; both restart the mark at
			// HIT_MARK_FRAME ticks.
			hitMark2 = HIT_MARK_FRAME;
			hitKind2 = MARK_HIT;
		} else if (boxer2.guardNow) {
			hitMark2 = HIT_MARK_FRAME;
			hitKind2 = MARK_GUARD;
		}
		if (boxer1.hitNow) {
			hitMark1 = HIT_MARK_FRAME;
			hitKind1 = MARK_HIT;
		} else if (boxer1.guardNow) {
			hitMark1 = HIT_MARK_FRAME;
			hitKind1 = MARK_GUARD;
		}
		this.repaint();
		// Counters drop after the repaint request, so a new mark is drawn for about three ticks.
		if (hitMark1 > 0)	hitMark1--;
		if (hitMark2 > 0)	hitMark2--;

	}

	/**
	 * Clears the background, then draws the current screen; match and pause share one branch that
	 * differs only in the overlay.
	 */
	public void paint(Graphics g) {


		int screen_x	= this.getWidth();
		int screen_y	= this.getHeight();
		g.setClip(0, 0, screen_x, screen_y);

		g.setColor(0x000000);
		// During match and pause the top and bottom 15 pixels are left alone, since the four
		// status bars below redraw those strips completely.
		if ((screen == SCREEN_MATCH) || (screen == SCREEN_PAUSE)){
			// マッチ中、一時停止時は中央にしか表示しない
			g.fillRect(0, 15, screen_x, screen_y - 30);
		} else {
			g.fillRect(0, 0, screen_x, screen_y);
		}

		switch (screen) {
			case SCREEN_TITLE:
				g.setColor(0xffffff);
				g.drawImage(title, (screen_x-title.getWidth())/2, 20, Graphics.TOP|Graphics.LEFT);
				drawMessage(g, "PRESS START", 7, ALIGN_CENTER);
				drawMessage(g, "(C)EXAMPLE GAMES", 8, ALIGN_CENTER);
				drawMessage(g, "2003", 9, ALIGN_CENTER);
				break;
			case SCREEN_LOADING:
				g.setColor(0xffffff);
				g.drawImage(title, (screen_x-title.getWidth())/2, 20, Graphics.TOP|Graphics.LEFT);
				// Each loadPage value picks one progress line; 4 and above all show the last step.
				if ( loadPage == -1 )		drawMessage(g, "DATA CHECK...", 7, ALIGN_CENTER);
				if ( loadPage == 0 )		drawMessage(g, "LOADING... 1/5", 7, ALIGN_CENTER);
				if ( loadPage == 1 )		drawMessage(g, "LOADING... 2/5", 7, ALIGN_CENTER);
				if ( loadPage == 2 )		drawMessage(g, "LOADING... 3/5", 7, ALIGN_CENTER);
				if ( loadPage == 3 )		drawMessage(g, "LOADING... 4/5", 7, ALIGN_CENTER);
				if ( loadPage >= 4 )		drawMessage(g, "LOADING... 5/5", 7, ALIGN_CENTER);
				drawMessage(g, "(C)EXAMPLE GAMES", 8, ALIGN_CENTER);
				drawMessage(g, "2003", 9, ALIGN_CENTER);
				break;
			case SCREEN_MAIN:
				g.setColor(0xffffff);
				drawMessage(g, "[3D BOXING MENU]", 1, ALIGN_CENTER);
				if ( gym==null ) {}
				// The gym image is centred below the title row.
				g.drawImage(gym, (screen_x-gym.getWidth())/2, 17+20,Graphics.TOP|Graphics.LEFT	);

				if (boxer1.retired) {
					drawMessage(g, "1.Fighter Creation", 6, ALIGN_CENTER);
					drawMessage(g, "2.Information", 7, ALIGN_CENTER);
					drawMessage(g, "3.Hall of Fame", 8, ALIGN_CENTER);
				}
				else{
					drawMessage(g, "1.Match", 6, ALIGN_CENTER);
					drawMessage(g, "2.Practice", 7, ALIGN_CENTER);
					drawMessage(g, "3.Information", 8, ALIGN_CENTER);
					drawMessage(g, "4.Hall of Fame", 9, ALIGN_CENTER);
					if ( ( (boxer1.win + boxer1.lose + boxer1.draw) ==0)
						&&  (!boxer1.lastMatch.equals(getToday())) ){
							// A fighter with no fights whose lastMatch is not today sees
							// "2.Practice" in red; KEY_2 on the menu refuses the same case.
							g.setColor(0xff8080);
							drawMessage(g, "2.Practice", 7, ALIGN_CENTER);
					}
				}
				break;
			case SCREEN_DISPME:
				drawBoxer(g, boxer1);
				break;
			case SCREEN_DISPENE:
				drawBoxer(g, boxer2);
				break;
			case SCREEN_MATCH:
			case SCREEN_PAUSE:
				// Three full-width horizontal lines at y 80, 100 and 120.
				g.setColor(0xc80000);
				g.fillRect(0, 80, screen_x, 1);
				g.setColor(0xc8c8c8);
				g.fillRect(0, 100, screen_x, 1);
				g.setColor(0x0000c8);
				g.fillRect(0, 120, screen_x, 1);
				// 3D figures are only drawn when the Graphics object also supports 3D; the bars,
				// clock and text below are drawn either way.
				if (g instanceof Graphics3D) {
						Graphics3D g3 = (Graphics3D) g;
						Effect3D e3 = new Effect3D();
					Light light = new Light();
					FigureLayout fl = new FigureLayout();
					// Scale follows boxer1's weight class only, so both figures use the same
					// scale.
					int view_scale_x = VIEW_SCALE +
						(boxer1.weight-1) * SCALE_X_BY_WEIGHT;
					int view_scale_y = VIEW_SCALE +
						(boxer1.weight-1) * SCALE_Y_BY_WEIGHT;

					{
						fl.setAffineTrans(trans);
						// Figures are centred horizontally with their feet at SCREEN_CENTER_Y
						// percent of the height.
						fl.setCenter(this.getWidth()/2, this.getHeight()*SCREEN_CENTER_Y/100);
						fl.setScale(view_scale_x, view_scale_y);
						// One effect and light set is built per paint and shared by both figure
						// draws.
						e3.setSemiTransparentEnabled(true);
						e3.setShading(0);
						light.setAmbIntensity(amb);
						light.setDirIntensity(lig);
						light.setDirection(ldir);
						e3.setLight(light);

						{
							// Base frame for each action id, indexed by lastAction; the drawn
							// frame is accum[lastAction] + move, so lastAction must stay below 17.
							int[] accum = {1, 7, 14, 24, 30, 37, 47, 57, 67, 74, 78, 82, 91, 89, 98, 99, 108};
							int move = boxer2.actionFrame;
							// For actions 13 and 14 the figure is not drawn and a garbage
							// collection is requested instead.
							if ((boxer2.lastAction == 14) ||
							    (boxer2.lastAction == 13)) {
								move = 0;
								System.gc();
							}
							else {
								if ((boxer2.lastAction == 6) ||
								    (boxer2.lastAction == 7)) {
									// Guard actions ignore actionFrame and cycle through offsets
									// by match.time%4, e.g. time 4 gives 0 and time 5 gives 1.
									int[] fcnt = {0, 1, 2, 1};
									move = fcnt[match.time%4];
								}
								// The frame number is shifted into the upper 16 bits before it is
								// passed as the posture frame.
								figure.setPosture(motion, 0, ((accum[boxer2.lastAction] + move)<<16));
								g3.drawFigure(figure, 0, 0, fl, e3);
							}

							// The same layout is switched to the player's transform and re-centred
							// before the player's figure is drawn after the opponent's.
							fl.setAffineTrans(transPC);
							fl.setCenter(this.getWidth()/2, this.getHeight()*SCREEN_CENTER_Y/100);
							fl.setScale(view_scale_x, view_scale_y);

							move = boxer1.actionFrame;
							if ((boxer1.lastAction == 14) ||
							    (boxer1.lastAction == 13)) {
								move = 0;
								System.gc();
							}
							else {
								if ((boxer1.lastAction == 6) ||
								    (boxer1.lastAction == 7)) {
									// The player's guard cycle runs in the opposite phase: time 4
									// gives 2 while the opponent's gives 0.
									int[] fcnt = {2, 1, 0, 1};
									move = fcnt[match.time%4];
								}
								pcFigure.setPosture(motion, 0, ((accum[boxer1.lastAction] + move)<<16));
								g3.drawFigure(pcFigure, 0, 0, fl, e3);
							}
						}
					}
					if (hitMark2 > 0)
					{
						// Once the match has ended process no longer counts marks down, so paint
						// does it here.
						if (match.matchEnd) hitMark2--;
						if (hitKind2 == MARK_HIT) {	// 画像
							// マーク配置
							g.drawImage(eneHit,
								ENE_HIT_X[boxer2.hitPunch], ENE_HIT_Y[boxer2.hitPunch],
								Graphics.TOP|Graphics.LEFT);
						}
						else {	// ガード
							g.drawImage(guard,
								ENE_HIT_X[boxer2.hitPunch], ENE_HIT_Y[boxer2.hitPunch],
								Graphics.TOP|Graphics.LEFT);
						}
						// The hit text is drawn four times in black offset by one pixel, then once
						// in colour on top, giving an outline.
						if(boxer2.hitMes!=""){
							g.setColor(0);
							g.drawString(boxer2.hitMes, 100+1, 40, Graphics.BOTTOM | Graphics.RIGHT);
							g.drawString(boxer2.hitMes, 100-1, 40, Graphics.BOTTOM | Graphics.RIGHT);
							g.drawString(boxer2.hitMes, 100, 40 - 1, Graphics.BOTTOM | Graphics.RIGHT);
							g.drawString(boxer2.hitMes, 100, 40 + 1, Graphics.BOTTOM | Graphics.RIGHT);
							g.setColor(0x80ffff);
							g.drawString(boxer2.hitMes, 100, 40, Graphics.BOTTOM | Graphics.RIGHT);
						}				
					}
					if (hitMark1 > 0)
					{
						if (match.matchEnd) hitMark1--;
						if (hitKind1 == MARK_HIT) {	// 画像
							// マーク配置
							g.drawImage(myHit,
								MY_HIT_X[boxer1.hitPunch], MY_HIT_Y[boxer1.hitPunch],
								Graphics.TOP|Graphics.LEFT);
						}
						else {	// ガード
							g.drawImage(guard,
								MY_HIT_X[boxer1.hitPunch], MY_HIT_Y[boxer1.hitPunch],
								Graphics.TOP|Graphics.LEFT);
						}
						if(boxer1.hitMes!=""){
							g.setColor(0);
							g.drawString(boxer1.hitMes, 100+1, 164, Graphics.BOTTOM | Graphics.RIGHT);
							g.drawString(boxer1.hitMes, 100-1, 164, Graphics.BOTTOM | Graphics.RIGHT);
							g.drawString(boxer1.hitMes, 100, 164 - 1, Graphics.BOTTOM | Graphics.RIGHT);
							g.drawString(boxer1.hitMes, 100, 164 + 1, Graphics.BOTTOM | Graphics.RIGHT);
							g.setColor(0xff8080);
							g.drawString(boxer1.hitMes, 100, 164, Graphics.BOTTOM | Graphics.RIGHT);
						}
					}
				}



				// Clock shows time/6 as seconds in m:ss form, e.g. time 750 gives 125 s and
				// "2:05".
				int sec = match.time / 6;
				g.setColor(0xffffff);
				g.drawString( "" + Match.round + "R " + sec/60 + ":" + sec%60/10 + sec%10, 5, 30, Graphics.BASELINE | Graphics.LEFT);

				// Status
				int hpColor = 0x0000ff;
				int hpLimColor = 0xff0000;
				int staColor = 0xffff00;
				int staLimColor = 0xff0000;
				// Opponent's bars sit at the top and the player's at the bottom; health passes
				// hpMax as its limit, so its red segment is empty.
				drawBar(g, 0 , 10, hpColor, hpLimColor, boxer2.hp, boxer2.hpMax, boxer2.hpMax);
				drawBar(g, 10, 5, staColor, staLimColor, boxer2.sta, boxer2.staLim, boxer2.staMax);
				drawBar(g, screen_y-15, 10, hpColor, hpLimColor, boxer1.hp, boxer1.hpMax, boxer1.hpMax);
				drawBar(g, screen_y-5, 5, staColor, staLimColor, boxer1.sta, boxer1.staLim, boxer1.staMax);

				// Message
				if (screen == SCREEN_MATCH) {
					// Both messages get the same one-pixel black outline and are centred by the
					// font's string width.
					if (message1 != null)
					{
						g.setColor(0x000000);
						g.drawString(message1, (screen_x - font.stringWidth(message1))/2+1, this.getHeight()/2 - 20, Graphics.BASELINE | Graphics.LEFT);
						g.drawString(message1, (screen_x - font.stringWidth(message1))/2-1, this.getHeight()/2 - 20, Graphics.BASELINE | Graphics.LEFT);
						g.drawString(message1, (screen_x - font.stringWidth(message1))/2, this.getHeight()/2 - 20 + 1, Graphics.BASELINE | Graphics.LEFT);
						g.drawString(message1, (screen_x - font.stringWidth(message1))/2, this.getHeight()/2 - 20 - 1, Graphics.BASELINE | Graphics.LEFT);
						g.setColor(0xffffff);
						g.drawString(message1, (screen_x - font.stringWidth(message1))/2, this.getHeight()/2 - 20, Graphics.BASELINE | Graphics.LEFT);
				}
					if (message2 != null)
					{
						g.setColor(0x000000);
						g.drawString(message2, (screen_x - font.stringWidth(message2))/2+1, this.getHeight()/2 - 4, Graphics.BASELINE | Graphics.LEFT);
						g.drawString(message2, (screen_x - font.stringWidth(message2))/2-1, this.getHeight()/2 - 4, Graphics.BASELINE | Graphics.LEFT);
						g.drawString(message2, (screen_x - font.stringWidth(message2))/2, this.getHeight()/2 - 4 + 1, Graphics.BASELINE | Graphics.LEFT);
						g.drawString(message2, (screen_x - font.stringWidth(message2))/2, this.getHeight()/2 - 4 - 1, Graphics.BASELINE | Graphics.LEFT);
						g.setColor(0xffffff);
						g.drawString(message2, (screen_x - font.stringWidth(message2))/2, this.getHeight()/2 - 4, Graphics.BASELINE | Graphics.LEFT);
					}
				}
				else {
					// On pause the instructions index is drawn; key numbers 1–7 select
					// SCREEN_HELP1 to SCREEN_HELP7 in processEvent.
					g.setColor(0xffffff);
					drawMessage(g, "- Instructions -", 1, ALIGN_CENTER);
					drawMessage(g, "1.Buttons", 2, ALIGN_CENTER);
					drawMessage(g, "2.Guarding", 3, ALIGN_CENTER);
					drawMessage(g, "3.Punching", 4, ALIGN_CENTER);
					drawMessage(g, "4.Health", 5, ALIGN_CENTER);
					drawMessage(g, "5.Stamina", 6, ALIGN_CENTER);
					drawMessage(g, "6.Sway", 7, ALIGN_CENTER);
					drawMessage(g, "7.Counter", 8, ALIGN_CENTER);
				}

				break;
			case SCREEN_HELP1:
				g.setColor(0xffffff);
				drawMessage(g, "[Buttons]", 1, ALIGN_CENTER);
				drawMessage(g, " 4.Raise Guard", 2, ALIGN_LEFT);
				drawMessage(g, "      5.Left Punch", 3, ALIGN_LEFT);
				drawMessage(g, "          6.Right Punch", 4, ALIGN_LEFT);
				drawMessage(g, " 7.Lower Guard", 5, ALIGN_LEFT);
				drawMessage(g, "      8.Sway", 6, ALIGN_LEFT);
				drawMessage(g, "          9.Strong Punch", 7, ALIGN_LEFT);
				break;

			case SCREEN_HELP2:
				g.setColor(0xffffff);
				drawMessage(g, "[Guarding]", 1, ALIGN_CENTER);
				drawMessage(g, "Key 4", 2, ALIGN_CENTER);
				drawMessage(g, "Raise Guard", 3, ALIGN_CENTER);
				drawMessage(g, "Key 7", 4, ALIGN_CENTER);
				drawMessage(g, "Lower Guard", 5, ALIGN_CENTER);
				drawMessage(g, "Match your guard", 7, ALIGN_CENTER);
				drawMessage(g, "with the opponent's ", 8, ALIGN_CENTER);
				drawMessage(g, "punch to block it.", 9, ALIGN_CENTER);
				break;

			case SCREEN_HELP3:
				g.setColor(0xffffff);
				drawMessage(g, "[Punching]", 1, ALIGN_CENTER);
				drawMessage(g, "When in Top guard:", 2, ALIGN_CENTER);
				drawMessage(g, "Jab,Straight,Hook.", 3, ALIGN_CENTER);
				drawMessage(g, "When in Bottom guard:", 5, ALIGN_CENTER);
				drawMessage(g, "Left body, Right body,", 6, ALIGN_CENTER);
				drawMessage(g, "Uppercut.", 7, ALIGN_CENTER);
				break;

			case SCREEN_HELP4:
				g.setColor(0xffffff);
				drawMessage(g, "[Health]", 1, ALIGN_CENTER);
				drawMessage(g, "The blue bar is your", 2, ALIGN_CENTER);
				drawMessage(g, "health. The yellow", 3, ALIGN_CENTER);
				drawMessage(g, "bar is your stamina.", 4, ALIGN_CENTER);
				drawMessage(g, "If your health is ", 5, ALIGN_CENTER);
				drawMessage(g, "depleted, you will fall.", 6, ALIGN_CENTER);
				drawMessage(g, "You lose if you fall", 7, ALIGN_CENTER);
				drawMessage(g, "3 times in one round.", 8, ALIGN_CENTER);
				break;

			case SCREEN_HELP5:
				g.setColor(0xffffff);
				drawMessage(g, "[Stamina]", 1, ALIGN_CENTER);
				drawMessage(g, "When your stamina", 2, ALIGN_CENTER);
				drawMessage(g, "is depleted, your", 3, ALIGN_CENTER);
				drawMessage(g, "punches will slow down.", 4, ALIGN_CENTER);
				drawMessage(g, "Stop punching to ", 5, ALIGN_CENTER);
				drawMessage(g, "recover!", 6, ALIGN_CENTER);
				drawMessage(g, "Use your guard wisely,", 7, ALIGN_CENTER);
				drawMessage(g, "and drain you", 8, ALIGN_CENTER);
				drawMessage(g, "opponent's stamina.", 9, ALIGN_CENTER);
				break;

			case SCREEN_HELP6:
				g.setColor(0xffffff);
				drawMessage(g, "[Sway]", 1, ALIGN_CENTER);
				drawMessage(g, "Key 8. Avoid your", 2, ALIGN_CENTER);
				drawMessage(g, "opponent's punches.", 3, ALIGN_CENTER);
				drawMessage(g, "It uses up some of", 4, ALIGN_CENTER);
				drawMessage(g, "your stamina, but you", 5, ALIGN_CENTER);
				drawMessage(g, "can avoid any punch.", 6, ALIGN_CENTER);
				drawMessage(g, "You'll be vulnerable", 7, ALIGN_CENTER);
				drawMessage(g, "for a small period of", 8, ALIGN_CENTER);
				drawMessage(g, "time after swaying.", 9, ALIGN_CENTER);
				break;

			case SCREEN_HELP7:
				g.setColor(0xffffff);
				drawMessage(g, "[Counter]", 1, ALIGN_CENTER);
				drawMessage(g, "Hit your opponent", 2, ALIGN_CENTER);
				drawMessage(g, "while he is punching,", 3, ALIGN_CENTER);
				drawMessage(g, "and you'll inflict", 4, ALIGN_CENTER);
				drawMessage(g, "extra damage!", 5, ALIGN_CENTER);
				drawMessage(g, "You can also follow", 6, ALIGN_CENTER);
				drawMessage(g, "up you counter punch", 7, ALIGN_CENTER);
				drawMessage(g, "for consecutive hits.", 8, ALIGN_CENTER);
				break;

			case SCREEN_EXIT1:
				g.setColor(0xffffff);
				drawMessage(g, "[Quit]", 1, ALIGN_CENTER);
				drawMessage(g, "Are you sure", 3, ALIGN_CENTER);
				drawMessage(g, "you want to quit?", 4, ALIGN_CENTER);
				break;

			case SCREEN_EXIT2:
				g.setColor(0xffffff);
				drawMessage(g, "[Quit]", 1, ALIGN_CENTER);
				drawMessage(g, "If you quit now,", 3, ALIGN_CENTER);
				drawMessage(g, "this match will be", 4, ALIGN_CENTER);
				drawMessage(g, "counted as a defeat.", 5, ALIGN_CENTER);
				drawMessage(g, "Quit anyway?", 6, ALIGN_CENTER);
				break;

			case SCREEN_RESULT:

				int result = match.result;
				boolean levelup;

				// paint can run many times on this screen; the growed flag makes growUp apply once
				// per result.
				if (growed == false) {
					boxer1.growUp(result, match.end, match.time);
					growed = true;
				}
				int win = boxer1.win;
				// Only on a win does the win count set the rank: 9 copies the opponent's rank, 10
				// sets 11 and 11 sets 12.
				switch (result == Match.RESULT_WIN ? win : 0) {
					case 9:
						boxer1.rank = boxer2.rank;
						break;
					case 10:
						boxer1.rank = 11;
						break;
					case 11:
						boxer1.rank = 12;
						break;
				}


				try{
					// Saving the player's record is required before anything else; on failure the
					// error screen is shown and nothing further is drawn.
					resource.setBoxer(boxer1, 0);
				}
				catch (Exception e) {
					changeScreen(SCREEN_ERROR1);
					this.repaint();
					return;

				}
				/// ランキングのデータを更新する
				if(boxer1.retired){
					// A retired fighter is compared with the stored Hall of Fame entry for the
					// weight class; a load failure leaves arena null.
					try{
						this.arena = resource.getArena(boxer1.weight);
					}
					catch(Exception e){
						this.arena = null;
					}
					// The record is stored only when isHiScore says the fighter beats the stored
					// entry; a save failure switches to the error screen.
					if(boxer1.isHiScore(this.arena)){
						try{
							resource.setArena(boxer1, boxer1.weight);
						}
						catch(Exception e){
							changeScreen(SCREEN_ERROR1);
							this.repaint();
						}
					}
				}

				win = boxer1.win;
				levelup = false;
				g.setColor(0xffffff);
				drawMessage(g, ""+(Match.round) + "R " + match.getResultStr(0), 2, ALIGN_CENTER);
				drawMessage(g, ""+match.getResultStr(1), 3, ALIGN_CENTER);
				// Result 1 shows the class reached by the new win count; other counts show empty
				// lines.
				if (result == 1) {

					String	param2;
					String	param3;
					String	param4;
					if (win == 1) {
						param2 = "Amateur";
						param3= "(Rank 4)";
						param4= "";
					}
					else if (win == 5) {
						param2 = "Class up";
						param3= "(Rank 6)";
						param4= "";
					}
					else if (win == 7) {
						param2 = "Class up";
						param3= "(Rank 8)";
						param4= "";
					}
					else if (win == 8) {
						param2 = "Class up";
						param3= "(Rank 10)";
						param4= "";
					}
					else if (win == 9) {
						param2 = "Japanese Ranking";
						param3= "Rank " + boxer1.rank + "";
						param4= "";
					}
					else if (win == 10) {
						param2 = "Japanese Champion";
						param3= "Title";
						param4= "";
					}
					else if (win == 11) {
						param2 = "World Champion";
						param3= "Title";
						param4= "";
					}
					else if (win == 12) {
						param2 = "World Champion";
						param3= "First belt defence";
						param4= "";
					}
					else if (win >= 13) {
						param2 = "World Champion";
						param3= "Consecutive";
						param4= "" + (win-11) + " defences";
					}
					else {
						param2 = "";
						param3= "";
						param4= "";
					}
					drawMessage(g, param2, 4, ALIGN_CENTER);
					drawMessage(g, param3, 5, ALIGN_CENTER);
					drawMessage(g, param4, 6, ALIGN_CENTER);

					// Every branch except win >= 13 assigns the shared "" literal to param4, so
					// levelup is set only when a defence count is shown.
					if(param4 != "")	levelup = true;
				}
				// upParam moves down to row 7 when row 6 holds the defence count.
				if(levelup)drawMessage(g, upParam, 7, ALIGN_CENTER);
				else drawMessage(g, upParam, 6, ALIGN_CENTER);
				drawMessage(g, "1.NEXT", 9, ALIGN_CENTER);


				System.gc();
				break;

			case SCREEN_ERROR1:
				// With uidflag 0 the error text and return option are drawn; with any other value
				// nothing is drawn and the flag is set to 1, so processEvent's KEY_1 or SOFT1 then
				// ends the app.
				if (resource.uidflag == 0) {
					g.setColor(0xffffff);
					drawMessage(g, "ERROR!!", 1, ALIGN_CENTER);
					drawMessage(g, "", 2, ALIGN_CENTER);

					drawMessage(g, "1.Return to Menu", 7, ALIGN_CENTER);
					resource.uidflag = 0;
				}
				else {
					resource.uidflag = 1;
				}
				break;
			case SCREEN_MAKING:
				drawBoxer(g, boxer1);
				break;
			case SCREEN_ARENALIST:
				// Entries 1–3 match KEY_1–KEY_3 in processEvent, which load weights 0–2.
				drawMessage(g, "[Hall of Fame]", 1, ALIGN_CENTER);
				drawMessage(g, "1."+WEIGHT_STR[0] , 4, ALIGN_CENTER);
				drawMessage(g, "2."+WEIGHT_STR[1] , 5, ALIGN_CENTER);
				drawMessage(g, "3."+WEIGHT_STR[2] , 6, ALIGN_CENTER);
				break;
			case SCREEN_ARENAINFO:
				drawArena(g, this.arena);
				break;
		}
	}

	/**
	 * Dispatches one key by current screen; most paths end in the shared repaint at the bottom,
	 * while some return early and skip it.
	 */
	public void processEvent(int event, int keyCode) {

		int key = keyCode;
		switch (screen) {
			case SCREEN_TITLE:
				switch (key) {
				case KEY_SELECT:
				case KEY_SOFT1:
					// Title select loads everything in steps; each loadPage increment is followed
					// by a repaint request and a yield so the progress line can update.
					changeScreen(SCREEN_LOADING);
					drawLoading = 1;
					loadPage = -1;
					this.repaint();
					loadPage++;
					this.repaint();
					Thread.yield();
					try {
					// Any failure creating the resource or loading models, textures or images ends
					// on the error screen without reading the saved boxer.
					resource = new Resource();	// リソース取得
					try {
						loadPage++;
						this.repaint();
						Thread.yield();
						pcFigure = resource.getPCFigure();
						figure = resource.getNPCFigure(1);
						loadPage++;
						this.repaint();
						Thread.yield();
						motion = resource.getMotion();
						texture = resource.getTexture();
						pcFigure.setTexture(texture);
						figure.setTexture(texture);
						loadPage++;
						this.repaint();
						Thread.yield();
						gym	= resource.getImage(1);
						ring	= resource.getImage(2);
						myHit	= resource.getImage(3);
						eneHit	= resource.getImage(4);
						guard	= resource.getImage(5);
						loadPage++;
						this.repaint();
						Thread.yield();
					}catch(Exception e){
						changeScreen(SCREEN_ERROR1);
						return;
					}
					} catch (Exception e) {
						changeScreen(SCREEN_ERROR1);
						return;
					}


					try {
						// No stored data is turned into an exception so it joins the same path as
						// a failed read: fighter creation.
						if(resource.noData){
						   throw new DataNotFoundException();
						}
						System.out.println("RES NODATA FALSE");

						boxer1 = resource.getBoxer(0);
						loadPage++;
						this.repaint();
						Thread.yield();
					} catch (Exception e) {	// データが存在しない等
						System.out.println("BOXER MAKEING 01 ");
						// lastScreen is set so Back from a later exit prompt returns here.
						lastScreen = screen;
						changeScreen(SCREEN_CREME);
						break;
					}
					changeScreen(SCREEN_MAIN);
					break;
				case KEY_SOFT2:
					lastScreen = screen;
					changeScreen(SCREEN_EXIT1);
					break;
				}
				break;

			case SCREEN_CREME:
				System.out.println("BOXER MAKEING 02 ");
				switch (key) {
					case KEY_SOFT1:
						changeScreen(SCREEN_MAKING);
						break;
					case KEY_SOFT2:
						lastScreen = screen;
						changeScreen(SCREEN_EXIT1);
						break;
				}
				break;

			case SCREEN_MAIN:
				switch (key) {
				case KEY_SOFT2:
					lastScreen = screen;
					changeScreen(SCREEN_EXIT1);
					break;
				case KEY_SOFT1:
					((BoxingApp)BoxingApp.app).displayHelp();
					break;
				case KEY_1:
					// A retired fighter's first option is creating a new fighter instead of a
					// match.
					if (boxer1.retired) {
						lastScreen = screen;
						System.out.println("BOXER MAKEING 04 ");
						changeScreen(SCREEN_CREME);
						break;
					}
					// From eight wins on, opponents come from createRandomRankNPC instead of
					// createRandomNPC.
					if (boxer1.win >= 8) {
						boxer2 = new Boxer();
						boxer2.createRandomRankNPC(boxer1);
					}else{
						boxer2 = new Boxer();
						boxer2.createRandomNPC(boxer1);
					}
					lastScreen = screen;
					makeMatch(false);
					// Starting a real match stamps today's date string, which unlocks practice for
					// a fighter with no record.
					boxer1.lastMatch = getToday();
					try{
						// Both boxers are saved, the player in slot 0 and the opponent in slot 1,
						// before the opponent is shown; on failure the error screen is shown.
						resource.setBoxer(boxer1, 0);
						resource.setBoxer(boxer2, 1);
					}
					catch (Exception e) {
						changeScreen(SCREEN_ERROR1);
						break;
					}
					changeScreen(SCREEN_DISPENE);
					break;
				case KEY_2:
					if (boxer1.retired) {
						changeScreen(SCREEN_DISPME);
						break;
					}
					// Practice is refused, without even a repaint, for a fighter with no fights
					// who has not started a match today.
					if (( (boxer1.win + boxer1.lose + boxer1.draw) ==0)
						&&  (!boxer1.lastMatch.equals(getToday())) ){
							return;
					}
					boxer2 = new Boxer();
					boxer2.createRandomNPC(boxer1);
					lastScreen = screen;
					makeMatch(true);
					changeScreen(SCREEN_DISPENE);
					break;
				case KEY_3:
					if (boxer1.retired) {
						changeScreen(SCREEN_ARENALIST);
						break;
					}
					changeScreen(SCREEN_DISPME);
					break;
				case KEY_4:
					if (boxer1.retired) {
					}else{
						changeScreen(SCREEN_ARENALIST);
					}
					break;
				case KEY_5:
				case KEY_6:
					// Keys 5 and 6 return early, so nothing is repainted.
					return;
				}
				break;

			case SCREEN_DISPME:
				switch (key) {
					case KEY_SOFT2:
						lastScreen = screen;
						changeScreen(SCREEN_EXIT1);
						break;
					case KEY_SOFT1:
						changeScreen(SCREEN_MAIN);
						break;
				}
				break;

			case SCREEN_SELENE:
				switch (key) {
					case KEY_SOFT1:
						changeScreen(SCREEN_MAIN);
						break;
					case KEY_SOFT2:
						lastScreen = screen;
						changeScreen(SCREEN_EXIT1);
						break;
					case KEY_1:
						try {
							// Reloads the opponent saved in slot 1; if that fails the key is
							// ignored.
							boxer2 = resource.getBoxer(1);
						} catch (Exception e) {
							return;
						}
						makeMatch(true);
						changeScreen(SCREEN_DISPENE);
						break;
					case KEY_2:
						makeMatch(true);
						changeScreen(SCREEN_DISPENE);
						break;
				}
				break;

			case SCREEN_DISPENE:
				switch (key) {
					case KEY_SOFT2:
						changeScreen(lastScreen);
						break;
					case KEY_SOFT1:
						changeScreen(SCREEN_MATCH);
						break;
				}
				break;

			case SCREEN_MATCH:
				switch (key) {
					case KEY_SOFT2:
						// Sound toggles mid-match; the screen stays the same.
						play_sound = !play_sound;
						break;
					case KEY_SOFT1:
						// The player is saved before pausing; a save failure switches to the error
						// screen right after, overriding the pause.
						savePCBoxer();
						changeScreen(SCREEN_PAUSE);
						this.repaint();
						break;
				}
				// Match keys return without the trailing repaint, since process repaints every
				// tick.
				return;

			case SCREEN_PAUSE:
				switch (key) {
					case KEY_SOFT1:
						changeScreen(SCREEN_MATCH);
						break;
					case KEY_SOFT2:
						lastScreen = screen;
						changeScreen(SCREEN_EXIT2);
						break;
					case KEY_1:
						changeScreen(SCREEN_HELP1);
						break;
					case KEY_2:
						changeScreen(SCREEN_HELP2);
						break;
					case KEY_3:
						changeScreen(SCREEN_HELP3);
						break;
					case KEY_4:
						changeScreen(SCREEN_HELP4);
						break;
					case KEY_5:
						changeScreen(SCREEN_HELP5);
						break;
					case KEY_6:
						changeScreen(SCREEN_HELP6);
						break;
					case KEY_7:
						changeScreen(SCREEN_HELP7);
						break;
				}
				break;

			case SCREEN_HELP1:
			case SCREEN_HELP2:
			case SCREEN_HELP3:
			case SCREEN_HELP4:
			case SCREEN_HELP5:
			case SCREEN_HELP6:
			case SCREEN_HELP7:
				switch (key) {
					case KEY_SOFT1:
						changeScreen(SCREEN_PAUSE);
						break;
					case KEY_SOFT2:
						lastScreen = screen;
						changeScreen(SCREEN_EXIT2);
						break;
				}
				break;

			case SCREEN_EXIT1:
				switch (key) {
					case KEY_SOFT1:
						changeScreen(lastScreen);
						break;
					case KEY_SOFT2:
						terminate();
						break;
				}
				break;

			case SCREEN_EXIT2:
				switch (key) {
					case KEY_SOFT1:
						changeScreen(lastScreen);
						break;
					case KEY_SOFT2:
						// Quitting a ranked match records a loss via growUp(2, 3, 0) before
						// saving; a save failure is ignored and the app ends anyway.
						if (!practice) boxer1.growUp(2, 3, 0);
						try{
							resource.setBoxer(boxer1, 0);
						}
						catch (Exception e) {}
						terminate();
						break;
				}
				break;

			case SCREEN_RESULT:
				switch (key) {
				case KEY_SOFT1:
				case KEY_1:
					if( ((boxer1.retired)&&(boxer1.win>=12))
					    || ((!boxer1.retired)&&(match.result == 1)&&(boxer1.win >= 9)) ){
						// The processing flag blocks re-entry while this block runs and is cleared
						// in finally even if it throws.
						if (processing)	return;
						processing = true;
						try {
							if (boxer1.retired) {
							}
						} finally {
							processing = false;
						}
					}
					changeScreen(SCREEN_MAIN);
					break;
				default:
					return;
				}
				break;

			case SCREEN_ERROR1:
				// uidflag decides the meaning of the error screen: 0 allows KEY_1 back to the
				// menu, otherwise SOFT1 or KEY_1 ends the app.
				if (resource.uidflag == 0) {
					switch (key) {
						case KEY_1:
							changeScreen(SCREEN_MAIN);
							break;
					}
				}
				else {
					switch (key) {
						case KEY_SOFT1:
						case KEY_1:
							terminate();
							break;
					}
				}
				break;

			case SCREEN_ERROR2:
				switch (key) {
					case KEY_1:
						if (processing) return;
						processing = true;
						try {
							if (boxer1.retired) {
							}
						} finally {
							processing = false;
						}
						changeScreen(SCREEN_MAIN);
						break;
					case KEY_2:
						changeScreen(SCREEN_MAIN);
						break;
				}
				break;

			case SCREEN_MAKING:
				switch (key) {
					case KEY_SOFT2:
						System.out.println("BOXER MAKEING 03 ");
						lastScreen = screen;
						changeScreen(SCREEN_CREME);
						break;
					case KEY_SOFT1:
						savePCBoxer();
						changeScreen(SCREEN_MAIN);
						break;
				}
				break;

			case SCREEN_ARENALIST:
				switch (key) {
					case KEY_SOFT1:
						changeScreen(SCREEN_MAIN);
						break;
					case KEY_1:
						try{
							// When no record exists, a blank Boxer with only its weight set lets
							// drawArena still look up the class name.
							this.arena = resource.getArena(0);
						}
						catch(Exception e){
							// データなしの場合に準備
							this.arena = new  Boxer();
							this.arena.weight = 0;
						}
						changeScreen(SCREEN_ARENAINFO);
						break;
					case KEY_2:
						try{
							this.arena = resource.getArena(1);
						}
						catch(Exception e){
							// データなしの場合に準備
							this.arena = new  Boxer();
							this.arena.weight = 1;
						}
						changeScreen(SCREEN_ARENAINFO);
						break;
					case KEY_3:
						try{
							this.arena = resource.getArena(2);
						}
						catch(Exception e){
							// データなしの場合に準備
							this.arena = new  Boxer();
							this.arena.weight = 2;
						}
						changeScreen(SCREEN_ARENAINFO);
						break;
				}
				break;

			case SCREEN_ARENAINFO:
				switch (key) {
					case KEY_SOFT1:
						changeScreen(SCREEN_ARENALIST);
						break;
				}
				break;

		}
		this.repaint();
	}

	/**
	 * Prepares a new match: loads the opponent's model for its face, resets both boxers for match
	 * and round, and builds a fresh Match from them.
	 */
	public void makeMatch(boolean practice) {
		System.gc();
		try {
			// If the opponent's model fails to load the error is swallowed and the previously
			// loaded figure is drawn.
			figure = resource.getNPCFigure(boxer2.face);
			figure.setTexture(texture);
		} catch (Exception e) {
		}
		boxer1.initBeforeMatch();
		boxer1.initBeforeRound();
		boxer2.initBeforeMatch();
		boxer2.initBeforeRound();
		match = new Match(boxer1, boxer2);
		this.practice = practice;
	}

	private void setMessage(String msg1, String msg2) {
		message1 = msg1;
		message2 = msg2;
	}

	/**
	 * Shows the messages, requests a repaint, then blocks the caller for wait milliseconds before
	 * clearing them; an interrupt only shortens the wait.
	 */
	private void printMessage(String msg1, String msg2, int wait) {
		setMessage(msg1, msg2);
		this.repaint();
		try {
			Thread.sleep(wait);
		} catch (InterruptedException e) {
		}
		setMessage(null, null);
	}

	/**
	 * Builds today's date as eight digits, year then zero-padded month and day; MONTH is
	 * zero-based, hence m+1. E.g. year 2003, m 0, day 5 gives "20030105".
	 */
	private String getToday() {
		Calendar calen = Calendar.getInstance();
		int y = calen.get(Calendar.YEAR);
		int m = calen.get(Calendar.MONTH);
		int d = calen.get(Calendar.DAY_OF_MONTH);
		String s = "" + y/1000 + (y/100)%10 + (y/10)%10 + y%10 + (m+1)/10 + (m+1)%10 + d/10 + d%10;
		return s;
	}


	/**
	 * Draws a framed bar: colour c1 up to v1, c2 from v1 to v2, black to the end; negative values
	 * are clamped to 0 and max must not be 0.
	 */
	private void drawBar(Graphics g, int y, int h, int c1, int c2, int v1, int v2, int max) {
		if (v1 < 0) v1 = 0;
		if (v2 < 0) v2 = 0;
		int w = getWidth();
		int x1 = 1;
		// Widths scale over w-2 pixels, e.g. w 120, v1 50, max 100 gives x2 = 118*50/100+1 = 60.
		int x2 = (w-2)*v1/max+1;
		int x3 = (w-2)*v2/max+1;
		int x4 = w-1;
		g.setColor(0x000000);
		// Outline is drawn first and the three fills sit inside it one pixel from each edge.
		g.drawRect(0, y, w-1, h-1);
		g.setColor(c1);
		g.fillRect(x1, y+1, x2-x1, h-2);
		g.setColor(c2);
		g.fillRect(x2, y+1, x3-x2, h-2);
		g.setColor(0x000000);
		g.fillRect(x3, y+1, x4-x3, h-2);
	}

	/**
	 * Draws one text row; rows are evenly spaced from the canvas height, and h here holds the
	 * width used for centring.
	 */
	private void drawMessage(Graphics g, String msg, int line, int align) {
		int ff = 15;
		final int fontHeight = 9;
		int h = getWidth();
		// Row pitch, e.g. height 200 gives (200-34-135)/7+15 = 19, so row 1 is at y 32 and row 3
		// at y 70.
		int tate = (this.getHeight()-34-ff*fontHeight)/7+ff;
		int y = HOME_POS_Y + ff + tate*(line-1);
		int w = font.stringWidth(msg);
		switch (align) {
		case ALIGN_LEFT:
			g.drawString(msg,  HOME_POS_X, y, Graphics.BASELINE | Graphics.LEFT);
			break;
		case ALIGN_CENTER:
			// On the pause screen centred text gets a black outline and then white, replacing the
			// caller's colour.
			if(screen == SCREEN_PAUSE){
			g.setColor(0x000000);
				g.drawString(msg, (h-w)/2+1, y, Graphics.BASELINE | Graphics.LEFT);
				g.drawString(msg, (h-w)/2-1, y, Graphics.BASELINE | Graphics.LEFT);
				g.drawString(msg, (h-w)/2, y + 1, Graphics.BASELINE | Graphics.LEFT);
				g.drawString(msg, (h-w)/2, y - 1, Graphics.BASELINE | Graphics.LEFT);
				g.setColor(0xffffff);
			}
			// Row 1 outside fighter creation is a heading drawn in cyan; colour is reset to white
			// afterwards, so later rows are white.
			if ( (screen != SCREEN_CREME) && ( line == 1)){
				g.setColor(0x00ffff);
				g.drawString(msg, (h-w)/2, y, Graphics.BASELINE | Graphics.LEFT);
				g.setColor(0xffffff);
			}else{
				g.drawString(msg, (h-w)/2, y, Graphics.BASELINE | Graphics.LEFT);
			}
			break;
		case ALIGN_RIGHT:
			g.drawString(msg, h-w-HOME_POS_X, y, Graphics.BASELINE | Graphics.LEFT);
			break;
		}
	}

	/**
	 * Shows a fighter card: name, weight class, rank label from win count, record, strength and
	 * stamina, and trained punches.
	 */
	private void drawBoxer(Graphics g, Boxer boxer) {
		g.setColor(0xffffff);
		drawMessage(g, boxer.name, 1, ALIGN_CENTER);
		String param2 = WEIGHT_STR[boxer.weight];
		String param3;
		// Rank label depends only on win count: 0 amateur, 1–4 Rank 4, up to 11 the titles, and
		// above that the defence count win-11.
		if (boxer.win == 0)          param3 = "Amateur";
		else if (boxer.win <= 4)     param3 = "Rank 4";
		else if (boxer.win <= 6)     param3 = "Rank 6";
		else if (boxer.win <= 7)     param3 = "Rank 8";
		else if (boxer.win <= 8)     param3 = "Rank 10";
		else if (boxer.win <= 9)     param3 = "Japan Rank " + boxer.rank + "";
		else if (boxer.win <= 10)    param3 = "Japanese Champion";
		else if (boxer.win <= 11)    param3 = "World Champion";
		else                         param3 = "Defending Champion " + (boxer.win-11);
		drawMessage(g, param2, 2, ALIGN_CENTER);
		drawMessage(g, param3, 3, ALIGN_CENTER);
		drawMessage(g, "" + (boxer.win+boxer.lose+boxer.draw)+"F " + boxer.win+"W " + boxer.lose+"L " + boxer.draw+"D " + boxer.ko+"KO", 4, ALIGN_CENTER);
		drawMessage(g, "Str " + boxer.hpMax + "  Sta " + boxer.staMax, 5, ALIGN_CENTER);
		String[] train = new String[5];
			int j = 0;

		// Positive training values are packed into the first slots in order and the rest are
		// blanked, e.g. {2,0,1,0,3} gives "Jab+2 Hook+1", "Uppercut+3 ", " ".
		if (boxer.pTraining[0] > 0)
		 	train[j++] = "Jab+" + boxer.pTraining[0];
		if (boxer.pTraining[1] > 0)
				train[j++] = "Straight+" + boxer.pTraining[1];
		if (boxer.pTraining[2] > 0)
					train[j++] = "Hook+" + boxer.pTraining[2];
		if (boxer.pTraining[3] > 0)
					train[j++] = "Body+" + boxer.pTraining[3];
		if (boxer.pTraining[4] > 0)
						train[j++] = "Uppercut+" + boxer.pTraining[4];
		for (int i = j; i < 5; i++)
				train[i] = "";
		drawMessage(g, train[0] + " " + train[1], 6, ALIGN_CENTER);
		drawMessage(g, train[2] + " " + train[3], 7, ALIGN_CENTER);
		drawMessage(g, train[4] + " ", 8, ALIGN_CENTER);
	}

	/**
	 * Shows a Hall of Fame entry for one weight class, or zero totals when there is no valid
	 * entry.
	 */
	private void drawArena(Graphics g, Boxer boxer) {
		String	nameStr;
		String	param2;
		String	param3;
		String	param4;
		String	param5;
		String	param6;
		String	param7;
		String	param8;
		// Details are shown only for an entry flagged arena with at least one win.
		if ((boxer.arena == true)&&(boxer.win>0)) {
		nameStr = boxer.name;
		param2 = WEIGHT_STR[boxer.weight];
		if (boxer.win == 0)          param3 = "Amateur";
		else if (boxer.win <= 4)     param3 = "Rank 4";
		else if (boxer.win <= 6)     param3 = "Rank 6";
		else if (boxer.win <= 7)     param3 = "Rank 8";
		else if (boxer.win <= 8)     param3 = "Rank 10";
		else if (boxer.win <= 9)     param3 = "Japan Rank " + boxer.rank + "";
		else if (boxer.win <= 10)    param3 = "Japanese Champion";
		else if (boxer.win <= 11)    param3 = "World Champion";
		else                         param3 = "Defending Champion " + (boxer.win-11);
		param4 = (boxer.win + boxer.lose + boxer.draw) + " Matches";
		param5 = boxer.win + " Wins" + "  " + boxer.lose + " Defeats";
		param6 = boxer.draw + " Draws";
		if(boxer.ko > 0 ){
			param7 = "" + boxer.ko + " KO";
			// Average KO time is koTime divided by ko; the ko > 0 test keeps the divisor non-zero.
			param8 = "(Average " + (boxer.koTime/boxer.ko) + "Seconds)";
		}
		else{
			param7 = " 0 KO ";
			param8 = "";
		}
		}
		else{
		nameStr = "";
		// Placeholder totals are shown as fixed zero strings.
		param2 = WEIGHT_STR[boxer.weight];
		param3 = "";
		param4 = 0 + " Matches";
		param5 = 0 + " Wins" + "  " + 0 + " Defeats";
		param6 = 0 + " Draws";
		param7 = " 0 KO ";
		param8 = "";
		}
		g.setColor(0xffffff);
		drawMessage(g, nameStr, 1, ALIGN_CENTER);
		drawMessage(g, param3, 2, ALIGN_CENTER);
		drawMessage(g, param4, 4, ALIGN_CENTER);
		drawMessage(g, param5, 5, ALIGN_CENTER);
		drawMessage(g, param6, 6, ALIGN_CENTER);
		drawMessage(g, param7, 7, ALIGN_CENTER);
		drawMessage(g, param8, 8, ALIGN_CENTER);

	}
	//--------------------------------------------
	// WAVEの読込み＆初期化
	//--------------------------------------------
	public void initWav() {
		// Closes and rebuilds the effect players, then the BGM player; each load failure is logged
		// and leaves that player null.
		System.out.println("initWav Start");
		for(int i=0; i<WAVE_MAX ; i++){
			String filename;
			// Any player from an earlier call is closed before its slot is replaced.
			if(WavePlayer[i]!=null) WavePlayer[i].close();
			WavePlayer[i] = null;
			filename = "sound/m" + (i + 1) + ".wav";
			try {
				// File names follow the index, so slot i reads sound/m(i+1).wav from the
				// application resources.
				WavePlayer[i] = Manager.createPlayer("resource://"+filename);
				WavePlayer[i].realize();
			}
			catch(Exception e){
				System.out.println("Catch InitWav:"+e+"  file= resource://" + filename);
			}
		}
		System.out.println("initWav End");
		System.out.println("initMidi Start");
		try{
			this.midiPlayer = Manager.createPlayer("resource://sound/bgm.mid");
			System.out.println("INIT");
			midiPlayer.realize();
			// A loop count of -1 repeats the BGM until it is stopped.
			midiPlayer.setLoopCount(-1);
		}
		catch(Exception e){
			System.out.println("MIDIPLAYER init :"+e);
		}
		System.out.println("initMidiI End");
	}
	//--------------------------------------------
	// WAVの再生
	//--------------------------------------------
	public void playWAVE(int wave) {
		System.out.println("SOUND PLAY OLD[" +oldsound+"] id=" +wave);
		// Repeating the same effect stops and restarts its player instead of switching players.
		if(oldsound == wave){ // 2回以上同じ音を再生
			try {
				System.out.println("PlaySound["+wave+"]  old");
				WavePlayer[wave].stop();
				WavePlayer[wave].start();
			}catch(MediaException e){
				System.out.println("PlayWave:"+e);
			}
		}else{
			// Switching effects stops and deallocates the previous player before starting the new
			// one; the first call skips this as oldsound is -1.
			if(oldsound !=-1){
				try{
					WavePlayer[oldsound].stop();
					WavePlayer[oldsound].deallocate();
				}catch(MediaException e){
				e.printStackTrace();
				}
			}
			try {
				System.out.println("PlaySound["+wave+"]");
				WavePlayer[wave].start();
			}catch(MediaException e){
				System.out.println("PlayWave:"+e);
			}
		}
		// oldsound is updated even when start failed; a null slot throws here, which the callers'
		// catch blocks absorb.
		oldsound = wave;
	}
	//--------------------------------------------
	// MIDIの再生
	//--------------------------------------------
	public void playMIDI(int bgm){
		// Starts the single looping BGM player; nothing happens while sound is off, and any error
		// is logged.
		if(!play_sound) return;
		try{
			midiPlayer.start();
		}catch(Throwable t){
			System.out.println("start->close:"+t);
		}
	}
	//--------------------------------------------
	// MIDIの終了
	//--------------------------------------------
	public void stopMIDI(){
		// Stops and deallocates the BGM player; skipped while sound is off, so turning sound off
		// mid-match leaves the player as it was.
		if(!play_sound) return;
		try{
		  midiPlayer.stop();
		  midiPlayer.deallocate();

		}catch(Throwable t){
			System.out.println("stop:"+t);
		}
	}

	//--------------------------------------------
	// 効果音を鳴らす
	//--------------------------------------------
	public void checkSound(){
		// Plays at most one effect per call, in priority order: player hit, opponent hit, then any
		// guard.
		if(play_sound){
			if (boxer1.hitNow){
				try {
					playWAVE(WAVE_MY);
				} catch(Exception e) {
				}
				return;
			}
			else if (boxer2.hitNow){
				try {
					playWAVE(WAVE_ENE);
				} catch(Exception e) {
				}
				return;
			}
			else if (boxer1.guardNow || boxer2.guardNow){
				try {
					playWAVE(WAVE_GUARD);
				} catch(Exception e) {
				}
				return;
			}
		}
	}

	/**
	 * Fills a band with a blue gradient, each row 3 less blue. E.g. height 200 gives f 22, rows
	 * 101 to 142, blue falling from 200 to 77.
	 */
	public void drawWin(Graphics g){
		g.setColor(0x0000c8);
		int f = (this.getHeight()-34-6*16)/7+12;
		int	x0 = (this.getWidth() -6*16)/2 - 4;
		int	x1 = (this.getWidth() +6*16)/2 + 4;
		int	y0 = HOME_POS_Y + 12 + f * 4 - 16;
		int	y1 = HOME_POS_Y + 12 + f * 5 + 4;
		for (int i = 0; i < (y1 - y0); i++) {
			g.setColor(0, 0, 200 - i * 3);
			g.fillRect(x0, y0 + i, x1-x0, 1);
		}
		g.setColor(0xffffff);
	}

	/**
	 * Destroys the app with unconditional false and then notifies the platform; a state-change
	 * exception is ignored.
	 */
	public void terminate() {
		BoxingApp app = (BoxingApp)BoxingApp.app;
		try{
			app.destroyApp(false);
			app.notifyDestroyed();
		} catch(MIDletStateChangeException e){
		}
	}

	/**
	 * Switches the screen and installs its soft-key pair; MAIN starts the BGM and MATCH stops it.
	 * Screens not listed pass two nulls.
	 */
	public void changeScreen(int screen) {
		Command leftCmd = null;
		Command rightCmd = null;

		this.screen = screen;

		switch (this.screen) {
			case SCREEN_TITLE :
				leftCmd = startCmd;
				rightCmd	= exitCmd;
				break;
			case SCREEN_MAIN :
				leftCmd = shelpCmd;
				rightCmd	= exitCmd;
				this.playMIDI(MIDI_BGM1);
				break;
			case SCREEN_DISPME :
				leftCmd = backCmd;
				rightCmd	= exitCmd;
				break;
			case SCREEN_SELENE :
				leftCmd = backCmd;
				rightCmd	= exitCmd;
				break;
			case SCREEN_DISPENE :
				leftCmd = startCmd;
				rightCmd	= backCmd;
				break;
			case SCREEN_MATCH :
				leftCmd = helpCmd;
				rightCmd	= soundCmd;
				this.stopMIDI();
				break;
			case SCREEN_PAUSE :
				leftCmd = restartCmd;
				rightCmd	= exitCmd;
				break;
			case SCREEN_HELP1 :
			case SCREEN_HELP2 :
			case SCREEN_HELP3 :
			case SCREEN_HELP4 :
			case SCREEN_HELP5 :
			case SCREEN_HELP6 :
			case SCREEN_HELP7 :
				leftCmd = backCmd;
				rightCmd	= exitCmd;
				break;
			case SCREEN_EXIT1 :
				leftCmd = backCmd;
				rightCmd	= exitCmd;
				break;
			case SCREEN_EXIT2 :
				leftCmd = backCmd;
				rightCmd	= exitCmd;
				break;
			case SCREEN_RESULT :
				leftCmd = nextCmd;
				rightCmd = nullCmd;
				break;
			case SCREEN_ERROR1 :
				leftCmd = exitCmd;
				rightCmd = nullCmd;
				break;
			case SCREEN_MAKING :
				leftCmd = okCmd;
				rightCmd = nullCmd;
				break;
			case SCREEN_ARENALIST :
				leftCmd = backCmd;
				rightCmd = nullCmd;
				break;
			case SCREEN_ARENAINFO :
				leftCmd = backCmd;
				rightCmd = nullCmd;
				break;
		}
		// setSoftLabel is called on every switch but rebinds only when a label changes.
		setSoftLabel(leftCmd, rightCmd);
	}

	/**
	 * Static, so the last installed pair is shared by all instances.
	 */
	public static Command oldcmd1 = null;
	public static Command oldcmd2 = null;
	public void clearSoftLabel(){
		if (oldcmd1 != null) this.removeCommand(oldcmd1);
		if (oldcmd2 != null) this.removeCommand(oldcmd2);
	}
	/**
	 * Rebinds when no command was set yet or a non-null new command's label differs; with two null
	 * arguments and an existing pair nothing changes, so loading and creation keep the previous
	 * keys.
	 */
	public void setSoftLabel(Command left, Command rightt) {
		int b = 0;
		if(oldcmd1 == null) b =  1;
		else if(( left != null) && ( oldcmd1.getLabel() != left.getLabel() )) b =  1;
		if(oldcmd2 == null) b =  1;
		else if(( rightt != null) && ( oldcmd2.getLabel() != rightt.getLabel() ))  b =  1;
		if(b == 1){
			clearSoftLabel();
			// The right command is added before the left one, and the old pair is removed first.
			this.addCommand(rightt);
			oldcmd2 = rightt;
			this.addCommand(left);
			oldcmd1 = left;
		}
	}

	/**
	 * Overrides Canvas key handling to store the key for the next process() tick.
	 */
	public void keyPressed(int key){
		// キーは保存しておき process() で処理する
		this.PRESSED = true;
		this.PRESSED_KEY = key;
	}

	/**
	 * On the creation screen shows a form for name and weight, waits for it to close, then creates
	 * the fighter or returns to the title; other screens do nothing.
	 */
	public void callForm(Display display) {
		BoxingForm	form;
		TextField	textList;
		ChoiceGroup	choiceList;
		Displayable	displayTmp;

		displayTmp = display.getCurrent();
		switch (screen) {
		case SCREEN_CREME :
				form = new BoxingForm("");
				display.setCurrent(form);
				// Name field allows at most 12 characters of any kind.
				textList	= new TextField("Name", "", 12, TextField.ANY);
				choiceList  = new ChoiceGroup("Weight Class", Choice.EXCLUSIVE, WEIGHT_STR, null);
				form.setTitle("Fighter Creation");
				form.append(textList);
				form.append(choiceList);
				form.exec();		/// form起動
				// The thread spins here until the form reports it is no longer alive.
				while(form.isAlive())
				{	/// フォームが閉じられるまで待つ
				}
				// select 0 creates the fighter from the entered name and chosen weight index and
				// moves to the confirmation screen.
				if (form.select == 0) {
					createPCBoxer(textList.getString(), choiceList.getSelectedIndex());
					changeScreen(SCREEN_MAKING);
				}
				else {
					changeScreen(SCREEN_TITLE);
				}
				textList	= null;
				choiceList	= null;
				// The displayable shown before the form is restored in both outcomes.
				display.setCurrent(displayTmp);
				break;
		}
	}

	/**
	 * Creates a new player fighter with random weight training, three distinct favourite punches
	 * and a random face.
	 */
	public void createPCBoxer(String name, int weight) {
		String	name2;
		short	weight2;
		short[]	wTraining;
		short[]	pTraining;
		short	nextTraining;
		short	face;
		short[]	train;

		boxer1 = new Boxer();
		name2 = name;
		nextTraining = 0;
		weight2	= (short)weight;
		wTraining	= new short[3];
		// Three picks from random(3) are later tallied into per-type counts.
		wTraining[0]	= (short)boxer1.random(3);
		wTraining[1]	= (short)boxer1.random(3);
		wTraining[2]	= (short)boxer1.random(3);

		// 得意パンチは重複しない3種類を選ぶ
		pTraining	= new short[3];
		// Redraws repeat until each pick differs from the earlier ones, so the three punch types
		// from random(5) are distinct.
		pTraining[0]	= (short)boxer1.random(5);
		do {
			pTraining[1]	= (short)boxer1.random(5);
		} while (pTraining[0] == pTraining[1]);
		do {
			pTraining[2]	= (short)boxer1.random(5);
		} while ((pTraining[1] == pTraining[2]) || (pTraining[0] == pTraining[2]));
		// face is drawn from random(6).
		face	= (short)boxer1.random(6);

		train	= new short[3];
		// Picks are tallied, e.g. picks 0, 2, 0 give train {2, 0, 1}.
		train[wTraining[0]]++;
		train[wTraining[1]]++;
		train[wTraining[2]]++;

		// The trailing arguments are passed as fixed values, the same for every new fighter.
		boxer1.createBoxer(name2, weight2, face, train, pTraining, nextTraining, (short)0, (short)0, (short)0, (short)0, (short)1);
	}

	/**
	 * Creates a new Resource and saves the player in slot 0; on failure the error screen is shown.
	 */
	public void savePCBoxer() {
		try {
			resource = new Resource();
			resource.setBoxer(boxer1, 0);
		} catch (Exception e) {
			changeScreen(SCREEN_ERROR1);
		}
	}

	/**
	 * With 0 the call waits in serviceRepaints until pending paints are done; otherwise it sleeps
	 * requestTime milliseconds after requesting the repaint.
	 */
	public void repaint(int requestTime) {
		this.repaint();
		if ( requestTime == 0 )
			serviceRepaints();
		else try {Thread.sleep(requestTime);} catch (Throwable t) {}
	}

}

/*
 * Runs a small golf game as a MIDP application: the constructor loads three packed resource blocks
 * and a one-byte-per-char string table, restores a saved record, builds ten reusable menu items
 * and starts a 100 ms timer task. setScreen switches between numbered screens, rebuilding the
 * shared items array and the scroll and slide fields that layoutMenu sets, while paintScreen reads
 * those same fields every frame to draw the current screen and sometimes calls setScreen itself to
 * move on. Images and byte or int tables all come from one offset space spread across the three
 * blocks, and strings come from getString with their %N filled by replacePlaceholder. saveGame
 * writes counters and canvas arrays little-endian in exactly the order the constructor reads them
 * back, so both sides must change together.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class JavaGolfMIDlet extends MIDlet {
	/**
	 * Built only after every resource is loaded; the save restore writes straight into its arrays,
	 * so it has to exist before the record is read.
	 */
	public final GolfCourseCanvas canvas;
	/**
	 * Runs every 100 ms on timer; setScreen calls its step and buildScoreImage, and saveGame
	 * returns early while this is still null during construction.
	 */
	public GameLoopTask gameTimer;
	public Timer timer;
	public Display display;
	/**
	 * Starts true so paintScreen draws nothing until startApp clears it; pauseApp sets it again.
	 */
	public boolean paused;
	/**
	 * Set by pauseApp when the app is paused on screen 16, and cleared whenever screen 16 is built
	 * again.
	 */
	public boolean interruptedShot;
	/**
	 * Twelve key flags that consumeKeyPress reads and clears together; index 11 alone makes the
	 * scrolling text screens 40 to 44 step back instead of forward.
	 */
	public boolean[] keyPressed;
	/**
	 * Holds -1 until the constructor's setScreen(0); setScreen assigns it before its switch, so
	 * cases that test it see the new screen.
	 */
	public byte screenId;
	/**
	 * Three raw blocks addressed as one offset space by loadImage and loadBytes: offsets below
	 * 27124 fall in block 0, those below 35279 (27124 + 8155) in block 1, and the rest in block 2.
	 */
	public byte[][] resourceBlocks;
	public byte[] textData;
	/**
	 * String i spans textData from textOffsets[i] up to textOffsets[i + 1]; entry 0 stays 0, so
	 * 204 entries bound 203 strings.
	 */
	public short[] textOffsets;
	/**
	 * Index 0 is the small, 1 the medium and 2 the large proportional plain font; createText,
	 * createTable and the font arrays they build use these indices.
	 */
	public Font[] fonts;
	/**
	 * Ten slots reused by every screen: setScreen clears them all, slots below itemCount form the
	 * menu list drawn by drawBackground, and slots such as 7, 8 and 9 hold the content drawn above
	 * it.
	 */
	public MenuItem[] items;
	/**
	 * Height of the content area above the menu, set by layoutMenu and compared with the divider
	 * line to decide expansion and the scrollbar.
	 */
	public int contentHeight;
	public int listHeight;
	/**
	 * Scroll offset of the content; layoutMenu resets it to 0, drawItem subtracts it and
	 * drawBackground places the scrollbar thumb from it.
	 */
	public int scrollY;
	/**
	 * collapsedY and expandedY are the two divider positions between content and menu list; they
	 * are equal when the content fits above the collapsed divider.
	 */
	public int collapsedY;
	public int expandedY;
	/**
	 * Fraction out of 256 between collapsedY and expandedY: 0 shows the divider at collapsedY, 256
	 * at expandedY, 128 halfway; below 128 the current menu entry is highlighted.
	 */
	public int slideProgress;
	public int slideTarget;
	/**
	 * Incremented once per paint; screens 10 and 11 take its low three bits for the pulsing
	 * selection frame.
	 */
	public int frameCount;
	/**
	 * Rotation applied to the menu list order by drawBackground: slot (i - itemOffset + itemCount)
	 * % itemCount is drawn in position i.
	 */
	public int itemOffset;
	public boolean showArrows;
	public Image iconImage;
	public Image frameImage;
	/**
	 * Per-screen counter that setScreen resets to 0; screen 16 uses it to pick the tab frame,
	 * screen 18 to time the swap of items, and screens 34 to 44 as a scroll position.
	 */
	public int animTimer;
	/**
	 * Reused per screen: the growing clip step on screen 16, the highlighted grid cell on screens
	 * 10 and 11, and the skill index on screen 31.
	 */
	public int selectedIndex;
	public int previousScreen;
	public int selectedCell;
	/**
	 * Selected menu entry in fixed point with 8 fraction bits: 256 selects item 1 and 1280 item 5,
	 * while the low byte places the list between two entries while it moves.
	 */
	public int scrollPosition;
	public int itemCount;
	public int layoutMode;
	/**
	 * One flag byte per item slot; setScreen sets every entry to -1 and loadItems fills entries
	 * from its table.
	 */
	public byte itemFlags[];
	/**
	 * minScales and maxScales hold one byte per club choice (17 entries); screen 16 interpolates
	 * between them by an angle out of 256.
	 */
	public byte[] minScales;
	public byte[] maxScales;
	/**
	 * Thirty-six big-endian ints read from block 2.
	 */
	public int[] angleTable;
	/**
	 * One value per hole for 18 holes; to-par scores subtract it from a strokes entry.
	 */
	public byte[] pars;
	/**
	 * Twenty-one pending bonus flags; each visit to screen 24 shows and clears the first one set
	 * and adds the matching bonus byte to gold.
	 */
	public boolean[] bonusFlags;
	/**
	 * When set, the next setScreen to screen 4 or 7 calls saveGame, which clears it.
	 */
	public boolean dirty;
	public Image arrowUp;
	public Image arrowDown;
	/**
	 * paintScreen spins while a transition is pending (except on screens 12 and 29) or another
	 * paint is running, and sets drawing for the length of its own frame.
	 */
	public boolean transitionPending;
	public boolean drawing;
	/**
	 * Bit field: bit 1 switches distance formatting, bits 2 and 0x10 are the toggles listed on
	 * screen 6 with 0x10 also muting playSound, bit 4 is set on the first visit to screen 17 and
	 * bit 8 by the default screens numbered 90 and up.
	 */
	public byte options;
	/**
	 * Saved as three bytes, so only the low 24 bits survive a save and reload.
	 */
	public int points;
	/**
	 * Signed, but saved as two bytes; the restore maps values above 32767 back to negatives.
	 */
	public int gold;
	/**
	 * Five rows of 18 holes, indexed row * 18 + hole; a value of 1 marks a hole counted by
	 * sumOverPar, and screen 11 reads the row starting at 54.
	 */
	public byte[] holeStatus;
	/**
	 * Hole index per player, -1 meaning none; sumOverPar treats -1 as all 18 holes.
	 */
	public byte[] currentHole;
	/**
	 * Six rows of 18 stroke counts, indexed row * 18 + hole; row 4 holds the simulated opponent's
	 * scores and row 5 is used for player 3 when playerLabel is 1.
	 */
	public short[] strokes;
	public short[] bestScores;
	public int eagles;
	public int rounds;
	public int bestScore;
	public int penalties;
	public int longestDrive;
	public int bestDrive;
	public Player music;

	/**
	 * The order of steps matters: blocks and strings must be loaded before loadBytes, loadImage
	 * and getString are used, the canvas must exist before the save is restored into it, and the
	 * item slots before setScreen(0).
	 */
	public JavaGolfMIDlet() {
		this.paused = true;
		this.interruptedShot = false;
		this.screenId = -1;
		this.transitionPending = false;
		this.drawing = false;
		this.holeStatus = new byte[90];
		this.currentHole = new byte[5];
		this.strokes = new short[108];
		this.bestScores = new short[18];
		this.items = new MenuItem[10];
		this.itemFlags = new byte[0xa];
		this.bonusFlags = new boolean[21];
		System.gc();
		this.textData = new byte[9000];
		this.resourceBlocks = new byte[3][];
		this.resourceBlocks[0] = new byte[27124];
		this.resourceBlocks[1] = new byte[8155];
		this.resourceBlocks[2] = new byte[16719];
		this.textOffsets = new short[204];
		this.keyPressed = new boolean[12];
		this.fonts = new Font[3];
		// 64, 0 and 8/0/16 are the MIDP constants for the proportional face, plain style and
		// small, medium and large sizes.
		this.fonts[0] = Font.getFont(64, 0, 8);
		this.fonts[1] = Font.getFont(64, 0, 0);
		this.fonts[2] = Font.getFont(64, 0, 16);
		// Any failure while reading resources is swallowed, leaving the arrays with whatever was
		// read and zeros elsewhere.
		try {
			InputStream gnrlStream = this.getClass().getResourceAsStream("/gnrl");
			// readFully blocks until exactly 27124 bytes are read or throws, so the block is never
			// half filled without an exception.
			new DataInputStream(gnrlStream).readFully(resourceBlocks[0], 0, 27124);
			gnrlStream.close();
			InputStream enStream = this.getClass().getResourceAsStream("/en");
			DataInputStream textStream = new DataInputStream(enStream);
			int index;
			// Strings 0 to 184 come from /en; each char is narrowed to its low 8 bits, and the
			// string's end offset becomes the next start, e.g. a first string of 5 chars sets
			// textOffsets[1] to 5.
			for (index = 0; index < 185; index++) {
				char[] chars = textStream.readUTF().toCharArray();

				for (int charIndex = 0; charIndex < chars.length; charIndex++) {
					textData[charIndex + textOffsets[index]] = ((byte) chars[charIndex]);
				}
				textOffsets[index + 1] = ((short) (textOffsets[index] + chars.length));
			}

			enStream.close();

			System.gc();
			InputStream crsStream = this.getClass().getResourceAsStream("/crs");
			// The /crs stream holds two raw blocks followed by UTF strings. These reads must stay
			// in this order.
			DataInputStream crsText = new DataInputStream(crsStream);
			crsText.readFully(resourceBlocks[1], 0, 8155);
			crsText.readFully(resourceBlocks[2], 0, 16719);
			// index carries on from 185, so these 18 strings get ids 185 to 202; screens 34 and 35
			// reach them as 185 plus the current hole index.
			for (; index < 203; index++) {
				char[] chars = crsText.readUTF().toCharArray();

				for (int charIndex = 0; charIndex < chars.length; charIndex++) {
					textData[charIndex + textOffsets[index]] = ((byte) chars[charIndex]);
				}
				textOffsets[index + 1] = ((short) (textOffsets[index] + chars.length));
			}
			crsStream.close();
		} catch (Exception e) {
		}

		System.gc();
		// minScales and maxScales sit in block 0, while the angle and par tables sit in block 2;
		// loadInts turns 144 bytes into 36 ints.
		this.minScales = loadBytes(26852, 17);
		this.maxScales = loadBytes(26869, 17);
		this.angleTable = loadInts(51800, 144);
		this.pars = loadBytes(51944, 18);
		this.iconImage = loadImage(6406, 1998);
		// The frame image is 4 px larger than the loaded picture to make room for a two-pixel
		// border drawn in layers: light grey, white from (1,1), grey leaving a white right and
		// bottom edge, a black outline, then the picture at (2,2) and a second image at (7,3).
		Image frameSource = loadImage(49576, 2152);
		this.frameImage = createBlankImage(frameSource.getWidth() + 4, frameSource.getHeight() + 4);
		Graphics g = this.frameImage.getGraphics();
		g.setColor(0xEEEEEE);
		g.fillRect(0, 0, this.frameImage.getWidth(), this.frameImage.getHeight());
		g.setColor(0xFFFFFF);
		g.fillRect(1, 1, this.frameImage.getWidth() - 1, this.frameImage.getHeight() - 1);
		g.setColor(0xBBBBBB);
		g.fillRect(0, 0, this.frameImage.getWidth() - 1, this.frameImage.getHeight() - 1);
		g.setColor(0);
		g.drawRect(1, 1, this.frameImage.getWidth() - 3, this.frameImage.getHeight() - 3);
		// Anchor 20 is TOP | LEFT, used by every drawImage and draw call here.
		g.drawImage(frameSource, 2, 2, 20);
		g.drawImage(loadImage(13613, 1250), 7, 3, 20);
		this.arrowUp = loadImage(0, 226);
		this.arrowDown = loadImage(226, 234);
		System.gc();
		this.canvas = new GolfCourseCanvas(this);
		// Defaults are set first, so they stay in force when there is no saved record or it is
		// rejected.
		this.resetGame();
		try {
			// Passing false means a missing store throws, and the catch below leaves the defaults
			// in place.
			RecordStore store = RecordStore.openRecordStore("TigerW2004", false);
			ByteArrayInputStream in = new ByteArrayInputStream(store.getRecord(1));
			store.closeRecordStore();
			// The leading byte must be 0, which is what saveGame writes; any other value skips the
			// whole restore.
			if (in.read() == 0) {
				this.options = (byte) in.read();
				this.canvas.playerLabel = (byte) in.read();
				// Multi-byte fields are little-endian and follow saveGame's write order exactly; a
				// record shorter than expected makes read() return -1, which the & 0xff masks turn
				// into 255 bytes.
				this.gold = (in.read() & 0xff) + ((in.read() & 0xff) << 8);
				this.eagles = (in.read() & 0xff) + ((in.read() & 0xff) << 8);
				this.rounds = (in.read() & 0xff) + ((in.read() & 0xff) << 8);
				this.bestScore = (in.read() & 0xff) + ((in.read() & 0xff) << 8);
				this.penalties = (in.read() & 0xff) + ((in.read() & 0xff) << 8);
				// bestDrive and points use three bytes, longestDrive four, matching the widths
				// saveGame writes.
				this.bestDrive = (in.read() & 0xff) + ((in.read() & 0xff) << 8) + ((in.read() & 0xff) << 16);
				this.points = (in.read() & 0xff) + ((in.read() & 0xff) << 8) + ((in.read() & 0xff) << 16);
				this.longestDrive = (in.read() & 0xff) + ((in.read() & 0xff) << 8) + ((in.read() & 0xff) << 16) + ((in.read() & 0xff) << 24);
				// Each array read takes as many bytes as the array is long, in the same order
				// saveGame wrote the arrays.
				in.read(this.holeStatus);
				in.read(this.currentHole);
				in.read(this.canvas.skillLevels);
				in.read(this.canvas.clubChoices);
				in.read(this.canvas.spinVectors);
				in.read(this.canvas.sideSpinVectors);
				in.read(this.canvas.spinTurns);
				for (int i = 0; i < 108; i++) {
					// The casts to short restore negative values such as -1 written by saveGame as
					// two 0xFF bytes.
					this.strokes[i] = ((short) ((in.read() & 0xff) + ((in.read() & 0xff) << 8)));
				}
				for (int i = 0; i < 18; i++) {
					this.bestScores[i] = (short) ((in.read() & 0xff) + ((in.read() & 0xff) << 8));
				}
				for (int i = 0; i < 5; i++) {
					this.canvas.aimAngles[i] = (short) ((in.read() & 0xff) + ((in.read() & 0xff) << 8));
				}
				for (int i = 0; i < 6; i++) {
					this.canvas.ballX[i] = (in.read() & 0xFF) + ((in.read() & 0xFF) << 8) + ((in.read() & 0xFF) << 16) + ((in.read() & 0xFF) << 24);
					this.canvas.ballY[i] = (in.read() & 0xFF) + ((in.read() & 0xFF) << 8) + ((in.read() & 0xFF) << 16) + ((in.read() & 0xFF) << 24);
					this.canvas.shotStartX[i] = (in.read() & 0xFF) + ((in.read() & 0xFF) << 8) + ((in.read() & 0xFF) << 16) + ((in.read() & 0xFF) << 24);
					this.canvas.shotStartY[i] = (in.read() & 0xFF) + ((in.read() & 0xFF) << 8) + ((in.read() & 0xFF) << 16) + ((in.read() & 0xFF) << 24);
					this.canvas.safeX[i] = (in.read() & 0xFF) + ((in.read() & 0xFF) << 8) + ((in.read() & 0xFF) << 16) + ((in.read() & 0xFF) << 24);
					this.canvas.safeY[i] = (in.read() & 0xFF) + ((in.read() & 0xFF) << 8) + ((in.read() & 0xFF) << 16) + ((in.read() & 0xFF) << 24);
				}
				// gold is stored as an unsigned 16-bit value
				if (this.gold > 32767)
					this.gold -= 65536;
			}
		} catch (Exception e) {
		}
		// Slots are created only after the restore and must exist before setScreen(0), which
		// clears and fills them.
		for (int i = 0; i < 10; i++)
			this.items[i] = new MenuItem(this, 0, 0);
		this.setScreen(0);
		this.display = Display.getDisplay(this);
		this.timer = new Timer();
		this.gameTimer = new GameLoopTask(this);
		// The first run is immediate and later runs follow every 100 ms until destroyApp cancels
		// the timer.
		this.timer.schedule(this.gameTimer, 0L, 100L);
		try {
			// The player is realized and prefetched up front; any exception is ignored, and
			// playSound checks for null and catches its own failures.
			this.music = Manager.createPlayer(this.getClass().getResourceAsStream("Powerbar_padded.wav"), "audio/x-wav");
			this.music.realize();
			this.music.prefetch();
		} catch (Exception e) {
		}
	}

	/**
	 * Called when a hole has been loaded; the hole needs nothing more at its start.
	 */
	public final void startHole() {
	}

	public final String getString(int index) {
		// Builds the string from the byte slice between two offsets, e.g. offsets 5 and 12 give a
		// 7-character string.
		return new String(this.textData, this.textOffsets[index], this.textOffsets[index + 1] - this.textOffsets[index]);
	}

	public final void playSound(int i, int i1) {
		// Option bit 0x10 silences every call; otherwise the one loaded clip is restarted from its
		// current state.
		if ((this.options & 0x10) != 0)
			return;
		if (this.music != null) {
			try {
				// A clip that is playing is stopped before start is called again.
				if (this.music.getState() == Player.STARTED)
					this.music.stop();
				// A loop count of 1 plays the clip once per call.
				this.music.setLoopCount(1);
				this.music.start();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Only skill levels, hole indices, best scores and the counters are reset; gold, points,
	 * holeStatus and strokes keep their values.
	 */
	public final void resetGame() {
		for (int i = 0; i < 4; i++)
			this.canvas.skillLevels[i] = 1;

		for (int i = 0; i < 5; i++)
			this.currentHole[i] = -1;

		for (int i = 0; i < 18; i++)
			this.bestScores[i] = -1;

		this.eagles = 0;
		this.rounds = 0;
		this.penalties = 0;
		this.longestDrive = 0;
		this.bestDrive = 0;
		// The best score starts at 999, not 0.
		this.bestScore = 999;
	}

	public final void saveGame() {
		// Nothing is written before the canvas and timer task exist, which covers calls made
		// during construction.
		if (this.canvas == null || this.gameTimer == null)
			return;
		try {
			// Deleting first means the new store holds a single record, which a fresh record store
			// numbers 1, the id the constructor reads.
			RecordStore.deleteRecordStore("TigerW2004");
		} catch (Exception e) {
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();

			// Leading 0 byte that the constructor requires before restoring anything.
			out.write(0);
			out.write(this.options);
			out.write(this.canvas.playerLabel);
			// ByteArrayOutputStream.write keeps only the low 8 bits of its int, so each pair of
			// writes stores the low and the next byte of the value.
			out.write(this.gold);
			out.write((this.gold >> 8));
			out.write(this.eagles);
			out.write((this.eagles >> 8));
			out.write(this.rounds);
			out.write((this.rounds >> 8));
			out.write(this.bestScore);
			out.write((this.bestScore >> 8));
			out.write(this.penalties);
			out.write((this.penalties >> 8));
			// bestDrive and points keep only 24 bits here; longestDrive and the canvas coordinates
			// keep all 32.
			out.write(this.bestDrive);
			out.write((this.bestDrive >> 8));
			out.write((this.bestDrive >> 16));
			out.write(this.points);
			out.write((this.points >> 8));
			out.write((this.points >> 16));
			out.write(this.longestDrive);
			out.write((this.longestDrive >> 8));
			out.write((this.longestDrive >> 16));
			out.write((this.longestDrive >> 24));
			out.write(this.holeStatus);
			out.write(this.currentHole);
			out.write(this.canvas.skillLevels);
			out.write(this.canvas.clubChoices);
			out.write(this.canvas.spinVectors);
			out.write(this.canvas.sideSpinVectors);
			out.write(this.canvas.spinTurns);
			// Each short is written low byte first, so -1 becomes 0xFF 0xFF and reads back as -1.
			for (int i = 0; i < 108; i++) {
				out.write(this.strokes[i]);
				out.write((this.strokes[i] >> 8));
			}
			for (int i = 0; i < 18; i++) {
				out.write(this.bestScores[i]);
				out.write((this.bestScores[i] >> 8));
			}
			for (int i = 0; i < 5; i++) {
				out.write(this.canvas.aimAngles[i]);
				out.write((this.canvas.aimAngles[i] >> 8));
			}
			for (int i = 0; i < 6; i++) {
				out.write(this.canvas.ballX[i]);
				out.write((this.canvas.ballX[i] >> 8));
				out.write((this.canvas.ballX[i] >> 16));
				out.write((this.canvas.ballX[i] >> 24));
				out.write(this.canvas.ballY[i]);
				out.write((this.canvas.ballY[i] >> 8));
				out.write((this.canvas.ballY[i] >> 16));
				out.write((this.canvas.ballY[i] >> 24));
				out.write(this.canvas.shotStartX[i]);
				out.write((this.canvas.shotStartX[i] >> 8));
				out.write((this.canvas.shotStartX[i] >> 16));
				out.write((this.canvas.shotStartX[i] >> 24));
				out.write(this.canvas.shotStartY[i]);
				out.write((this.canvas.shotStartY[i] >> 8));
				out.write((this.canvas.shotStartY[i] >> 16));
				out.write((this.canvas.shotStartY[i] >> 24));
				out.write(this.canvas.safeX[i]);
				out.write((this.canvas.safeX[i] >> 8));
				out.write((this.canvas.safeX[i] >> 16));
				out.write((this.canvas.safeX[i] >> 24));
				out.write(this.canvas.safeY[i]);
				out.write((this.canvas.safeY[i] >> 8));
				out.write((this.canvas.safeY[i] >> 16));
				out.write((this.canvas.safeY[i] >> 24));
			}
			out.close();
			byte[] record = out.toByteArray();
			RecordStore store = RecordStore.openRecordStore("TigerW2004", true);
			try {
				store.addRecord(record, 0, record.length);
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
		}
		// dirty is cleared whether or not the write succeeded.
		this.dirty = false;
	}

	/**
	 * Returns whether any of the 12 key flags was set and clears all of them in the same pass, so
	 * a press is seen at most once.
	 */
	public final boolean consumeKeyPress() {
		boolean pressed = false;
		for (int i = 0; i < 12; i++) {
			pressed |= this.keyPressed[i];
			this.keyPressed[i] = false;
		}
		return pressed;
	}

	public final void startApp() {
		// Showing the canvas before clearing paused lets the next paint draw the current screen.
		this.display.setCurrent(this.canvas);
		this.paused = false;
	}

	public final void pauseApp() {
		// Only the first pause after running counts; a shot screen (16) in progress is marked as
		// interrupted.
		if (!this.paused) {
			this.paused = true;
			if (this.screenId == 16)
				this.interruptedShot = true;
		}
	}

	public final void destroyApp(boolean force) {
		// Pausing first stops further painting before the timer is cancelled and the app reports
		// itself destroyed.
		this.pauseApp();
		this.timer.cancel();
		this.notifyDestroyed();
	}

	/**
	 * Chooses string 86 for even par, string 87 filled with the magnitude for scores under par,
	 * and string 88 for scores over par; -3 gives string 87 with "3".
	 */
	public final String formatToPar(int par) {
		if (par == 0)
			return getString(86);
		else if (par < 0)
			return replacePlaceholder(getString(87), String.valueOf(-par));
		else
			return replacePlaceholder(getString(88), String.valueOf(par));
	}

	/**
	 * Sums strokes minus par over the holes played so far, using the given strokes row; a hole
	 * counts only when its holeStatus entry, taken from the canvas's current player row, is 1.
	 * Example: currentHole 3 covers holes 0 to 2.
	 */
	public final int sumOverPar(int player, int row) {
		int sum = 0;
		byte holes = this.currentHole[player];
		if (holes == -1)
			holes = 18;

		for (int hole = 0; hole < holes; hole++) {
			if (this.holeStatus[this.canvas.currentPlayer * 18 + hole] == 1)
				sum += this.strokes[row * 18 + hole] - this.pars[hole];
		}
		return sum;
	}

	/**
	 * Reads a table laid out as item count, starting entry, layout mode and then one pair of text
	 * id and flag per item, so it must hold at least 3 + 2 * count bytes.
	 */
	public final void loadItems(int offset, int length) {
		byte[] data = this.loadBytes(offset, length);
		this.itemCount = data[0];
		// The starting entry goes into the integer part of the fixed-point scrollPosition, e.g. 2
		// becomes 512.
		this.scrollPosition = data[1] << 8;
		this.layoutMode = data[2];
		for (int index = 0; index < this.itemCount; index++) {
			// A text id of -1 keeps whatever the slot already holds, such as an item set by the
			// screen just before.
			if (data[3 + (index << 1)] != -1) {
				this.items[index].set(this.createTextById(data[3 + (index << 1)] & 0xff, 0, 156));
				this.items[index].kind = 3;
			}
			this.itemFlags[index] = data[4 + (index << 1)];
		}
	}

	/**
	 * Rebuilds all shared menu state for a screen number: redirects some requests, clears the ten
	 * slots, may save, discards pending keys, then fills slots and layout fields per screen.
	 */
	public final void setScreen(int screen) {
		byte current = this.screenId;
		// A request for screen 21 becomes screen 34 unless it comes from one of the listed
		// screens, from 24 with strokes already recorded on this hole, after the course is
		// complete, with option bit 2 set, or for player 2.
		if (screen == 21 && current != 17 && current != 34 && current != 25 && current != 36 && current != 13 && (current != 24 || this.strokes[this.canvas.currentPlayer * 18 + this.currentHole[this.canvas.currentPlayer]] == 0) && !this.isCourseComplete() && (this.options & 2) == 0 && this.canvas.currentPlayer != 2)
			screen = 34;
		// The checks run in order, so later ones win: player 3 goes to 36, lie type 3 to 25 and
		// player 4 to 13 even after an earlier redirect.
		if (screen == 21 && current != 36 && this.canvas.currentPlayer == 3)
			screen = 36;
		if ((screen == 21 || screen == 34) && this.canvas.lieType == 3)
			screen = 25;
		if ((screen == 21 || screen == 34) && this.canvas.currentPlayer == 4)
			screen = 13;
		// Every slot loses its content and kind, so nothing from the previous screen is drawn on
		// the new one.
		for (int i = 0; i < 10; i++) {
			this.items[i].kind = 0;
			this.items[i].align = 0;
			this.items[i].image = null;
			this.items[i].chars = null;
			this.items[i].lineWidths = null;
			this.items[i].fontIndices = null;
			this.itemFlags[i] = -1;
		}
		// Pending changes are saved only when reaching screen 4 or 7.
		if (this.dirty && (screen == 7 || screen == 4))
			this.saveGame();
		System.gc();
		// Keys pressed before the switch are dropped so they do not act on the new screen.
		this.consumeKeyPress();
		this.screenId = (byte) screen;
		this.animTimer = 0;
		this.layoutMode = 0;
		this.itemCount = 0;
		this.itemOffset = 0;
		switch (screen) {
			case 0:
				this.items[0].set(this.loadImage(667, 1088));
				this.items[1].set(this.createTextById(17, 1, 140));
				break;
			case 1:
				this.items[0].set(this.loadImage(2592, 3814));
				break;
			case 2:
				this.items[0].set(this.createTextById(18, 1, 140));
				this.items[1].set(this.loadImage(2155, 437));
				break;
			case 3:
				// Screen 3 is rebuilt as screen 4 and returns, since the nested call already did
				// all the work.
				this.setScreen(4);
				return;
			case 4:
				this.canvas.releaseCourse();
				this.loadItems(27026, 17);
				this.items[9].set(this.loadImage(2592, 3814));
				// Until option bit 8 is set, this menu opens on item 5 (1280 >> 8).
				if ((this.options & 8) == 0)
					this.scrollPosition = 1280;
				this.layoutMenu(this.items[9].getHeight(), true, 2);
				break;
			case 6:
				this.items[0].set(this.createTextById(10, 0, 156));
				// Each toggle line fills string 9 with an on or off string chosen by its option
				// bit: bit 1 picks 8 or 7, bits 2 and 0x10 pick 100 or 99.
				this.items[1].set(this.createText(this.replacePlaceholder(this.getString(9), this.getString((this.options & 1) == 0 ? 8 : 7)), 0, 156));
				this.items[2].set(this.createText(this.replacePlaceholder(this.getString(9), this.getString((this.options & 2) == 0 ? 100 : 99)), 0, 156));
				this.items[3].set(this.createText(this.replacePlaceholder(this.getString(9), this.getString((this.options & 0x10) == 0 ? 100 : 99)), 0, 156));
				this.items[4].set(this.createTextById(129, 0, 156));
				for (int i = 0; i < 5; i++)
					this.items[i].kind = 3;
				// Coming back to screen 6 from itself keeps the list position, so the cursor stays
				// on the toggle just changed.
				if (current != 6)
					this.scrollPosition = 256;
				this.itemCount = 5;
				this.drawing = false;
				this.transitionPending = false;
				this.layoutMenu(40, true, -1);
				// Clears the paint handshake flags and calls the timer task's step, as screens 7,
				// 8 and 32 also do.
				this.gameTimer.step();
				break;
			case 7:
				this.canvas.releaseCourse();
				this.loadItems(27043, 15);
				// Until option bit 4 is set on screen 17, this menu starts on item 1.
				if ((this.options & 4) == 0)
					this.scrollPosition = 256;
				this.layoutMenu(40, true, -1);
				this.transitionPending = false;
				this.gameTimer.step();
				break;
			case 8:
				this.loadItems(27058, 17);
				this.items[9].set(this.loadImage(460, 207));
				this.layoutMenu(48, true, -1);
				this.transitionPending = false;
				this.gameTimer.step();
				break;
			case 9:
				this.loadItems(27075, 11);
				this.items[9].set(this.createTextById(16, 0, 140));
				this.layoutMenu(this.items[9].getHeight(), true, -1);
				break;
			case 10:
			case 11: {
					// Screen 11 uses string 0 and screen 10 string 34 as the first choice; slot 2
					// gets a 106 x 40 grid of 18 hole cells.
					this.items[0].set(this.createTextById(screen == 11 ? 0 : 34, 0, 156));
					this.items[1].set(this.createTextById(10, 0, 156));
					this.items[0].kind = 3;
					this.items[1].kind = 3;
					this.scrollPosition = 0;
					this.itemCount = 2;
					this.layoutMode = 1;
					this.items[2].set(this.createBlankImage(106, 40));
					Graphics g = this.items[2].getGraphics();
					g.setColor(0xEEEEEE);
					g.fillRect(0, 0, 106, 40);
					for (int i = 0; i < 18; ++i) {
						// Nine cells per row, 12 px apart, rows 22 px apart from y = 7; cell 10
						// lands at (12, 29).
						int cellX = i % 9 * 12;
						int cellY = i / 9 * 22 + 7;
						g.setColor(0xBBBBBB);
						g.drawLine(cellX, cellY, cellX + 8, cellY);
						g.drawLine(cellX, cellY, cellX, cellY + 8);
						g.setColor(0xFFFFFF);
						g.drawLine(cellX + 1, cellY + 9, cellX + 9, cellY + 9);
						g.drawLine(cellX + 9, cellY + 1, cellX + 9, cellY + 8 + 1);
						g.setClip(cellX + 3, cellY - 7, 4, 5);
						// The 4 x 5 clip shows the slice of iconImage that starts 4 * par pixels
						// in, e.g. par 4 shows columns 16 to 19.
						g.drawImage(this.iconImage, cellX + 3 - this.pars[i] * 4, cellY - 7, 20);
						g.setClip(0, 0, 106, 40);
					}
					this.selectedIndex = 0;
					this.selectedCell = 0;
					// animate false starts the layout expanded or at full slide, so the grid is
					// visible at once.
					this.layoutMenu(this.items[2].getHeight(), false, 0);
					break;
				}
			case 12:
			case 29:
				// Remembers the screen shown before, then shows the frame image over string 39 or
				// 96.
				this.previousScreen = current;
				this.items[0].set(this.frameImage);
				this.items[1].set(this.createTextById(screen == 12 ? 39 : 96, 1, 140));
				this.canvas.flushKeyStates();
				break;
			case 13:
				this.canvas.setViewMode((byte) 0);
				break;
			case 14:
				this.canvas.setViewMode((byte) 2);
				break;
			case 16: {
					this.interruptedShot = false;
					// Club 16 starts the tab animation at 12, which makes paintScreen use its
					// single-image branch.
					this.animTimer = this.canvas.clubChoices[this.canvas.currentPlayer] == 16 ? 12 : 0;
					// selectedIndex restarts the eight-step zoom that paintScreen runs on this
					// screen.
					this.selectedIndex = 0;
					this.canvas.drawShotView(false);
					this.canvas.aimReference = -100000;
					// Builds a 60 x 90 grey panel with a picture cut from iconImage, light and
					// dark edges, and a red and a light bar at the left.
					this.items[0].set(this.createBlankImage(60, 90));
					Graphics g = this.items[0].getGraphics();
					g.setColor(0xBBBBBB);
					g.fillRect(0, 0, 60, 90);
					g.setClip(14, 35, 33, 33);
					g.drawImage(this.iconImage, 14, 15, 20);
					g.setClip(0, 0, 60, 90);
					g.setColor(0xFFFFFF);
					g.drawLine(0, 0, 58, 0);
					g.drawLine(0, 0, 0, 88);
					g.setColor(0x777777);
					g.drawLine(1, 89, 59, 89);
					g.drawLine(59, 1, 59, 89);
					g.drawLine(6, 13, 13, 13);
					g.drawLine(5, 14, 5, 52);
					g.setColor(0xFFFFFF);
					g.drawLine(14, 14, 14, 47);
					g.setColor(0xEEEEEE);
					g.drawLine(6, 23, 13, 23);
					g.setColor(0xEE6666);
					g.fillRect(6, 14, 8, 9);
					g.setColor(0xEEEEEE);
					g.fillRect(6, 24, 8, 30);
					// Angle out of 256 from two skill levels and the club; skills 1 and 3 with
					// club 8 give 0 + 2 * 86 * 8 / 16 = 86, while player 1 always uses 256.
					int angle = (this.canvas.skillLevels[0] - 1) * 86 + (this.canvas.skillLevels[1] - this.canvas.skillLevels[0]) * 86 * this.canvas.clubChoices[this.canvas.currentPlayer] / 16;
					if (this.canvas.currentPlayer == 1)
						angle = 256;
					// Addition binds tighter than &, so the result is rounded down to a multiple
					// of 4; min 20, max 60 and angle 128 give 20 + 20 = 40, halved to 20, plus 10
					// = 30, masked to 28.
					this.canvas.windDirection = 10 + (this.minScales[this.canvas.clubChoices[this.canvas.currentPlayer]] + ((this.maxScales[this.canvas.clubChoices[this.canvas.currentPlayer]] - this.minScales[this.canvas.clubChoices[this.canvas.currentPlayer]]) * angle >> 8) >> 1) & ~3;
					// A ball still on the tee gets 8 more.
					if (this.canvas.ballX[this.canvas.currentPlayer] == this.canvas.teeX && this.canvas.ballY[this.canvas.currentPlayer] == this.canvas.teeY)
						this.canvas.windDirection += 8;
					this.canvas.windStrength = 0;
					this.gameTimer.phase = 0;
					int prevX = -1023;
					int prevY = 35;
					// Walks the arc from 268 down to 180 - windDirection, drawing each segment
					// from the previous point; the >> 10 treats the sinDeg and cosDeg results as
					// values scaled by 1024.
					for (int step = 268; step >= 180 - this.canvas.windDirection; --step) {
						int sinValue = this.canvas.sinDeg(step);
						int cosValue = this.canvas.cosDeg(step);
						g.setColor(0xEEEEEE);
						// Each point is computed at double size around (61, 103) and then halved,
						// so the arc's centre lands at (30, 51) in the panel.
						g.drawLine(61 + (prevX * 36 >> 10) >> 1, 103 - (prevY * 36 >> 10) >> 1, 61 + (sinValue * 36 >> 10) >> 1, 103 - (cosValue * 36 >> 10) >> 1);
						g.drawLine(61 + (prevX * 50 >> 10) >> 1, 103 - (prevY * 50 >> 10) >> 1, 61 + (sinValue * 34 >> 10) >> 1, 103 - (cosValue * 34 >> 10) >> 1);
						g.drawLine(61 + (sinValue * 50 >> 10) >> 1, 103 - (cosValue * 50 >> 10) >> 1, 61 + (prevX * 34 >> 10) >> 1, 103 - (prevY * 34 >> 10) >> 1);
						g.drawLine(61 + (prevX * 48 >> 10) >> 1, 103 - (prevY * 48 >> 10) >> 1, 61 + (sinValue * 48 >> 10) >> 1, 103 - (cosValue * 48 >> 10) >> 1);
						// Segments beyond 180 + windDirection are drawn dark grey (0x777777), the
						// rest light (0xEEEEEE).
						g.setColor((step > 180 + this.canvas.windDirection) ? 7829367 : 15658734);
						g.drawLine(61 + (prevX * 50 >> 10) >> 1, 103 - (prevY * 50 >> 10) >> 1, 61 + (sinValue * 50 >> 10) >> 1, 103 - (cosValue * 50 >> 10) >> 1);
						prevX = sinValue;
						prevY = cosValue;
					}
					g.setColor(0xEEEEEE);
					g.drawLine(61 + (prevX * 50 >> 10) >> 1, 103 - (prevY * 50 >> 10) >> 1, 61 + (prevX * 34 >> 10) >> 1, 103 - (prevY * 34 >> 10) >> 1);
					g.setColor(0xBBBBBB);
					g.drawLine(61 - (prevX * 50 >> 10) >> 1, 103 - (prevY * 50 >> 10) >> 1, 61 - (prevX * 34 >> 10) >> 1, 103 - (prevY * 34 >> 10) >> 1);
					g.drawLine(30, 76, 30, 68);
					g.setColor(0);
					break;
				}
			case 17:
				// The first visit also sets option bit 4 and marks the data for saving.
				this.canvas.launchBall();
				if ((this.options & 4) == 0) {
					this.options |= 4;
					this.dirty = true;
				}
				break;
			case 18:
				this.items[0].set(this.createTextById(53, 0, 156));
				this.items[1].set(this.createTextById(54, 0, 156));
				this.items[0].kind = 3;
				this.items[1].kind = 3;
				this.scrollPosition = 256;
				this.itemCount = 2;
				// Shows the distance of player 4's last shot, measured from its start point, under
				// two choice items.
				this.items[3].set(this.createText(this.replacePlaceholder(this.getString(45), this.formatDistance(this.canvas.ballX[4] - this.canvas.shotStartX[4], this.canvas.ballY[4] - this.canvas.shotStartY[4], this.canvas.previousLie == 8)), 0, 140));
				this.items[4].set(this.createTextById(85, 0, 140));
				this.layoutMenu(this.items[4].getHeight(), true, 0);
				this.items[3].kind = 4;
				this.items[4].kind = 4;
				break;
			case 20:
				if (current != 12)
					this.setScreen(12);
				return;
			case 21: {
					// Three lines for the table: hole and par, next stroke number and distance to
					// the flag, and the lie.
					this.canvas.updateLie();
					String[] lines = new String[]{
							replacePlaceholder(getString(57), String.valueOf(currentHole[canvas.currentPlayer] + 1)) + " - " + replacePlaceholder(getString(59), String.valueOf(pars[currentHole[canvas.currentPlayer]])),
							replacePlaceholder(getString(58), String.valueOf(strokes[(canvas.currentPlayer + (((canvas.currentPlayer == 3) && (canvas.playerLabel == 1)) ? 2 : 0)) * 18 + currentHole[canvas.currentPlayer]] + 1)) + " - " + replacePlaceholder(getString(60), formatDistance(canvas.ballX[canvas.currentPlayer] - canvas.flagX, canvas.ballY[canvas.currentPlayer] - canvas.flagY, canvas.lieType == 8)),
							replacePlaceholder(getString(135), getString(((canvas.ballX[canvas.currentPlayer] == canvas.teeX) && (canvas.ballY[canvas.currentPlayer] == canvas.teeY)) ? 143 : (((canvas.lieType >= 0) && (canvas.lieType <= 9)) || (canvas.lieType == 11)) ? 136 + canvas.lieType : 148))
					};
					this.items[0].set(this.createTable(lines, new int[3], 2));
					this.items[0].kind = 4;
					this.canvas.setViewMode((byte) 0);
					break;
				}
			case 22:
				this.loadItems(27086, 17);
				// Slot 3 is replaced with string 123 or 91 depending on the canvas view mode.
				this.items[3].set(this.createTextById(this.canvas.viewMode == 2 ? 123 : 91, 0, 156));
				this.items[3].kind = 3;
				// Player 4 shows four entries, player 2 or a completed course six, everyone else
				// seven.
				this.itemCount = this.canvas.currentPlayer == 4 ? 4 : this.canvas.currentPlayer == 2 || isCourseComplete() ? 6 : 7;
				if (this.canvas.currentPlayer == 4) {
					this.items[9].set(this.loadImage(2592, 3814));
				} else {
					String[] lines = new String[]{
							this.replacePlaceholder(this.getString(57), String.valueOf(this.currentHole[this.canvas.currentPlayer] + 1)) + " - " + this.replacePlaceholder(this.getString(59), String.valueOf(this.pars[this.currentHole[this.canvas.currentPlayer]])),
							this.formatToPar(this.sumOverPar(this.canvas.currentPlayer, this.canvas.currentPlayer + (((this.canvas.currentPlayer == 3) && (this.canvas.playerLabel == 1)) ? 2 : 0))),
							(this.canvas.currentPlayer == 0 && !isCourseComplete()) ? this.getString(112) + this.gold : ""
					};
					this.items[9].set(this.createTable(lines, new int[3], 0));
				}
				this.layoutMenu(this.items[9].getHeight(), true, -3);
				break;
			case 23:
			case 38:
				this.items[0].set(this.gameTimer.buildScoreImage());
				break;
			case 24: {
					byte[] bonus = this.loadBytes(26886, 21);
					for (int i = 0; i < 21; i++) {
						// Only the first pending bonus is shown per visit and the method returns,
						// leaving animTimer at 0; the next visit handles the next flag.
						if (this.bonusFlags[i]) {
							this.bonusFlags[i] = false;
							this.gold += bonus[i];
							// Gold never drops below 0 from a bonus.
							if (this.gold < 0)
								this.gold = 0;
							String[] lines = new String[]{
									this.getString(61 + i),
									this.getString(82),
									((bonus[i] > 0) ? "+" : "") + bonus[i]
							};
							int[] fontIndices = new int[3];
							// Bigger bonuses get bigger fonts: above 40 or below -15 uses the
							// large font, above 12 or below -8 the medium one; e.g. 20 uses font
							// 1.
							if ((bonus[i] < -15) || (bonus[i] > 40))
								fontIndices[2] = 2;
							else if ((bonus[i] < -8) || (bonus[i] > 12))
								fontIndices[2] = 1;
							this.items[0].set(this.createTable(lines, fontIndices, 2));
							this.items[0].kind = 4;
							return;
						}
					}
					// animTimer 1 marks that all bonuses are done and the shot result is shown.
					this.animTimer = 1;
					String[] lines;
					int[] fontIndices;
					if (this.canvas.ballX[this.canvas.currentPlayer] == this.canvas.flagX && this.canvas.ballY[this.canvas.currentPlayer] == this.canvas.flagY) {
						byte club = this.currentHole[this.canvas.currentPlayer];
						// Score against par for the hole just finished, using the same stroke row
						// rule as screen 21.
						int shotScore = this.strokes[(this.canvas.currentPlayer + (((this.canvas.currentPlayer == 3) && (this.canvas.playerLabel == 1)) ? 2 : 0)) * 18 + club] - this.pars[club];
						lines = new String[(this.canvas.currentPlayer == 2) ? 4 : 2];
						fontIndices = new int[(this.canvas.currentPlayer == 2) ? 4 : 2];
						lines[0] = getString(85);
						lines[1] = formatToPar(shotScore);
						if (shotScore != 0) {
							// A hole finished in one stroke shows string 97 and raises the
							// penalties counter for players 0 and 2.
							if (this.strokes[(this.canvas.currentPlayer + (((this.canvas.currentPlayer == 3) && (this.canvas.playerLabel == 1)) ? 2 : 0)) * 18 + club] == 1) {
								lines[1] = getString(97);
								if (this.canvas.currentPlayer == 0 || this.canvas.currentPlayer == 2)
									++this.penalties;
							}
							fontIndices[1] = 1;
						}
						if (this.canvas.currentPlayer == 2) {
							// For player 2, row 4 gets a simulated score: par, then the first
							// randomInt test that passes adjusts it by +2, -2, -1 or +1.
							this.strokes[72 + club] = this.pars[club];
							if (GolfCourseCanvas.randomInt(256) == 100)
								this.strokes[72 + club] += 2;
							else if (GolfCourseCanvas.randomInt(255) < this.pars[club] * this.pars[club] * 2 - 31)
								this.strokes[72 + club] -= 2;
							else if (GolfCourseCanvas.randomInt(250) > 190)
								--this.strokes[72 + club];
							else if (GolfCourseCanvas.randomInt(190) < 16)
								++this.strokes[72 + club];
							lines[2] = "Tiger Woods:";
							// The label line and this to-par line fill the two extra table rows
							// created for player 2.
							lines[3] = this.formatToPar(this.strokes[72 + club] - this.pars[club]);
						}
						if ((this.canvas.currentPlayer == 0 || this.canvas.currentPlayer == 2) && this.canvas.currentClub == 16) {
							// Doubling and dividing by 5 undoes the 5/2 scale of distance, e.g. a
							// distance of 500 becomes 200.
							int speed = (this.distance(this.canvas.ballX[this.canvas.currentPlayer] - this.canvas.shotStartX[this.canvas.currentPlayer], this.canvas.ballY[this.canvas.currentPlayer] - this.canvas.shotStartY[this.canvas.currentPlayer]) << 1) / 5;
							if (speed > this.bestDrive)
								this.bestDrive = speed;
						}
					} else {
						lines = new String[1];
						fontIndices = new int[1];
						if (this.canvas.currentPlayer == 0 || this.canvas.currentPlayer == 2) {
							int speed = (this.distance(this.canvas.ballX[this.canvas.currentPlayer] - this.canvas.shotStartX[this.canvas.currentPlayer], this.canvas.ballY[this.canvas.currentPlayer] - this.canvas.shotStartY[this.canvas.currentPlayer]) << 1) / 5;
							if (speed > this.longestDrive)
								this.longestDrive = speed;
						}
						// Lie type -2 shows string 83 and lie type 3 string 84; any other lie
						// shows the shot's distance.
						if (this.canvas.lieType == -2)
							lines[0] = this.getString(83);
						else if (this.canvas.lieType == 3)
							lines[0] = this.getString(84);
						else
							lines[0] = this.replacePlaceholder(this.getString(45), this.formatDistance(this.canvas.ballX[this.canvas.currentPlayer] - this.canvas.shotStartX[this.canvas.currentPlayer], this.canvas.ballY[this.canvas.currentPlayer] - this.canvas.shotStartY[this.canvas.currentPlayer], this.canvas.previousLie == 8));
					}
					this.items[0].set(this.createTable(lines, fontIndices, 2));
					this.items[0].kind = 4;
					break;
				}
			case 25:
				this.items[0].set(this.createTextById(126, 0, 156));
				this.items[1].set(this.createTextById(125, 0, 156));
				this.items[0].kind = 4;
				this.items[1].kind = 4;
				this.scrollPosition = 0;
				this.itemCount = 2;
				this.items[7].set(this.createTextById(84, 0, 140));
				this.items[8].set(this.createTextById(124, 0, 140));
				// The content height covers both stacked texts plus the 1 px gap paintScreen
				// leaves between them.
				this.layoutMenu(this.items[7].getHeight() + this.items[8].getHeight() + 1, true, 0);
				break;
			case 26:
			case 33:
				this.items[0].set(this.createTextById(94, 0, 156));
				this.items[1].set(this.createTextById(93, 0, 156));
				this.items[0].kind = 3;
				this.items[1].kind = 3;
				this.scrollPosition = 0;
				this.itemCount = 2;
				// Screens 26, 33 and 27 share the same two choices and differ only in the first
				// title string (12 or 102).
				this.items[9].set(this.createText(this.getString(12) + " - " + this.getString(92), 2, 140));
				this.layoutMenu(this.items[9].getHeight(), true, 0);
				break;
			case 27:
				this.items[0].set(this.createTextById(94, 0, 156));
				this.items[1].set(this.createTextById(93, 0, 156));
				this.items[0].kind = 3;
				this.items[1].kind = 3;
				this.scrollPosition = 0;
				this.itemCount = 2;
				this.items[9].set(this.createText(this.getString(102) + " - " + this.getString(92), 2, 140));
				this.layoutMenu(this.items[9].getHeight(), true, 0);
				break;
			case 28:
			case 46:
				this.previousScreen = current;
				this.items[0].set(this.gameTimer.buildScoreImage());
				// screenId already holds the new screen, so 46 picks string 155 and 28 string 39.
				if (this.screenId == 46)
					this.items[1].set(this.createTextById(155, 1, 140));
				else
					this.items[1].set(this.createTextById(39, 1, 140));
				this.transitionPending = false;
				this.canvas.flushKeyStates();
				break;
			case 30: {
					this.items[0].set(this.createTextById(10, 0, 156));
					this.items[0].kind = 3;
					this.scrollPosition = 0;
					this.itemCount = 1;
					String[] lines = new String[]{
							this.replacePlaceholder(this.getString(104), String.valueOf(this.bestScore)),
							this.replacePlaceholder(this.getString(105), this.formatDistance(this.longestDrive, 0, false)),
							this.replacePlaceholder(this.getString(106), this.formatDistance(this.bestDrive, 0, true)),
							this.replacePlaceholder(this.getString(107), String.valueOf(this.penalties)),
							this.getString(108),
							this.replacePlaceholder(this.getString(109), String.valueOf(this.rounds)) + ", " + this.replacePlaceholder(this.getString(110), String.valueOf(this.eagles))
					};
					this.items[9].set(this.createTable(lines, new int[6], 0));
					this.items[9].align = 3;
					this.layoutMenu(this.items[9].getHeight(), true, 0);
					if (this.showArrows) {
						this.slideProgress = 64;
						this.slideTarget = 192;
					}
					break;
				}
			case 31: {
					this.items[0].set(this.createTextById(10, 0, 156));
					this.items[0].kind = 3;
					// Points needed for the next level: 200 + 50 * L * (L - 1), so level 2 needs
					// 300 and level 3 needs 500.
					int required = 200 + 50 * (this.canvas.skillLevels[this.selectedIndex] * (this.canvas.skillLevels[this.selectedIndex] - 1));
					// Level 4 is treated as the top; below it, enough points add the choice in
					// slot 1 and select it.
					if (this.canvas.skillLevels[this.selectedIndex] != 4 && this.points >= required) {
						this.items[1].set(this.createTextById(33, 0, 156));
						this.items[1].kind = 4;
						this.scrollPosition = 256;
						this.itemCount = 2;
					} else {
						this.scrollPosition = 0;
						this.itemCount = 1;
					}
					if (this.canvas.skillLevels[this.selectedIndex] != 4) {
						MenuItem title = this.createText(this.getString(112) + " " + this.points, 0, 140);
						MenuItem subtitle = this.createText(this.getString(114) + " " + required, 0, 140);
						Image skillImage = this.createBlankImage(58, 13);
						Image starImage = this.loadImage(460, 207);
						Graphics g = skillImage.getGraphics();
						g.setColor(0xEEEEEE);
						g.fillRect(0, 0, 58, 13);
						for (int i = 0; i < 4; ++i) {
							// Four 15 px boxes: levels not yet reached are drawn as empty frames,
							// reached ones as filled grey boxes with a star clipped from
							// starImage.
							if (i >= this.canvas.skillLevels[this.selectedIndex]) {
								g.setColor(0x77BBDD);
								g.drawLine(i * 15, 0, i * 15, 13 - 2);
								g.drawLine(i * 15, 0, i * 15 + 15 - 4, 0);
								g.setColor(0xFFFFFF);
								g.drawLine(i * 15 + 15 - 3, 1, i * 15 + 15 - 3, 13 - 1);
								g.drawLine(i * 15 + 1, 13 - 1, i * 15 + 15 - 3, 13 - 1);
							} else {
								g.setColor(0xBBBBBB);
								g.fillRect(i * 15, 0, 15 - 2, 13);
								g.setColor(0xEEEEEE);
								g.drawLine(i * 15, 0, i * 15, 13 - 2);
								g.drawLine(i * 15, 0, i * 15 + 15 - 4, 0);
								g.setColor(0x777777);
								g.drawLine(i * 15 + 15 - 3, 1, i * 15 + 15 - 3, 13 - 1);
								g.drawLine(i * 15 + 1, 13 - 1, i * 15 + 15 - 3, 13 - 1);
								g.setClip(i * 15 + 3, 3, 7, 7);
								g.drawImage(starImage, i * 15 + 3 - 9, -2, 20);
								g.setClip(0, 0, 58, 13);
							}
						}
						// The card is tall enough for both text lines plus the 13 px skill strip
						// placed at its bottom.
						this.items[9].set(this.createBlankImage(140, title.getHeight() + subtitle.getHeight() + 15));
						Graphics cardGraphics = this.items[9].getGraphics();
						cardGraphics.setColor(0xEEEEEE);
						cardGraphics.fillRect(0, 0, 140, this.items[9].getHeight());
						title.draw(cardGraphics, 0, 0, 20);
						subtitle.draw(cardGraphics, 0, title.getHeight() + 1, 20);
						cardGraphics.drawImage(skillImage, 41, this.items[9].getHeight() - 13, 20);
					} else {
						this.items[9].set(this.createTextById(113, 1, 140));
					}
					this.layoutMenu(this.items[9].getHeight(), true, -1);
					break;
				}
			case 32:
				this.loadItems(27103, 9);
				this.layoutMenu(32, true, -1);
				this.transitionPending = false;
				this.gameTimer.step();
				break;
			case 34:
			case 35:
				// Uses the course strings 185 to 202 by hole index, above the same image the
				// constructor copied into the frame image.
				this.items[0].set(this.createTextById(185 + this.currentHole[this.canvas.currentPlayer], 0, 136));
				this.items[1].set(this.loadImage(13613, 1250));
				break;
			case 36: {
					String[] lines = new String[]{
							this.replacePlaceholder(this.getString(115), "P" + (this.canvas.playerLabel + 1))
					};
					this.items[0].set(this.createTable(lines, new int[1], 2));
					this.items[0].kind = 4;
					this.canvas.setViewMode((byte) 0);
					break;
				}
			case 39: {
					if (this.canvas.currentPlayer == 3) {
						// For player 3 the result compares rows 5 and 3: 0 shows string 116, a gap
						// of 1 string 117, others string 118 with the size of the gap, naming P1
						// when the difference is positive.
						int diff = this.sumOverPar(3, 5) - this.sumOverPar(3, 3);
						this.items[0].set(this.frameImage);
						if (diff == 0)
							this.items[1].set(this.createTextById(116, 1, 140));
						else if (diff != -1 && diff != 1)
							this.items[1].set(this.createText("P" + ((diff > 0) ? 1 : 2) + " " + this.replacePlaceholder(this.getString(118), String.valueOf((diff > 0) ? diff : -diff)), 1, 140));
						else
							this.items[1].set(this.createText("P" + ((diff > 0) ? 1 : 2) + " " + this.getString(117), 1, 140));
						break;
					}
					if (this.canvas.currentPlayer == 2) {
						// For player 2, row 4 (the simulated opponent) minus row 2: 0 or less
						// picks the first image with string 116 or 120, above 0 the second image
						// with string 119.
						int diff = this.sumOverPar(2, 4) - this.sumOverPar(2, 2);
						if (diff <= 0) {
							this.items[0].set(this.loadImage(8404, 2582));
							if (diff == 0)
								this.items[1].set(this.createTextById(116, 1, 140));
							else
								this.items[1].set(this.createTextById(120, 1, 140));
						} else {
							this.items[0].set(this.loadImage(10986, 2627));
							this.items[1].set(this.createTextById(119, 1, 140));
						}
						break;
					}
					if (this.canvas.currentPlayer == 0) {
						// Player 0 sees the quoted to-par total, then a blank line on a completed
						// course, the gold amount when above 0, or string 121.
						this.items[0].set(this.createText("\"" + this.formatToPar(this.sumOverPar(0, 0)) + "\"", 1, 140));
						if (isCourseComplete()) {
							this.items[1].set(this.createText(" ", 1, 140));
						} else if (this.gold > 0) {
							this.items[1].set(this.createText(this.replacePlaceholder(this.getString(122), String.valueOf(this.gold)), 1, 140));
						} else {
							this.items[1].set(this.createTextById(121, 1, 140));
						}
						break;
					}
					// Any other player is judged on row 1: under par picks the first image, par or
					// worse the second.
					int diff = this.sumOverPar(1, 1);
					if (diff < 0)
						this.items[0].set(this.loadImage(8404, 2582));
					else
						this.items[0].set(this.loadImage(10986, 2627));
					this.items[1].set(this.createText(this.formatToPar(diff), 1, 140));
					break;
				}
			case 40:
				// Fills the template with the application's MIDlet-Version property.
				this.items[0].set(this.createText(this.replacePlaceholder(this.getString(130), this.getAppProperty("MIDlet-Version")), 0, 140));
				break;
			case 41:
				this.items[0].set(this.createTextById(131, 0, 140));
				break;
			case 42:
				this.items[0].set(this.createTextById(132, 0, 140));
				break;
			case 43:
				this.items[0].set(this.createTextById(133, 0, 140));
				break;
			case 44:
				this.items[0].set(this.loadImage(1755, 400));
				this.items[1].set(this.createTextById(150, 0, 140));
				this.items[2].set(this.createTextById(149, 0, 140));
				this.items[3].set(this.createTextById(151, 0, 140));
				break;
			case 45:
				this.items[0].set(this.loadImage(2155, 437));
				break;
			default:
				this.items[0].set(this.createTextById(154, 0, 140));
				this.items[1].set(this.createTextById(10, 0, 140));
				this.items[2].set(this.createTextById(53, 0, 140));
				this.items[0].kind = 3;
				this.items[1].kind = 3;
				this.items[2].kind = 3;
				this.scrollPosition = 0;
				this.itemCount = 3;
				this.layoutMode = 2;
				// Screens 90 and up show two texts from their number: 90 uses ids 156 and 155, 109
				// uses 158 and 157.
				if (this.screenId >= 109) {
					this.items[4].set(this.createTextById((this.screenId << 1) - 60, 0, 140));
					this.items[3].set(this.createTextById((this.screenId << 1) - 61, 0, 140));
					// Visiting one of these screens sets option bit 8 and marks the data for
					// saving.
					this.options |= 8;
					this.dirty = true;
				} else if (this.screenId >= 90) {
					this.items[4].set(this.createTextById((this.screenId << 1) - 24, 0, 140));
					this.items[3].set(this.createTextById((this.screenId << 1) - 25, 0, 140));
					this.options |= 8;
					this.dirty = true;
				}
				this.layoutMenu(this.items[3].getHeight() + this.items[4].getHeight() + 4, true, 0);
				// When arrows are shown, the slide restarts from 64 toward 192.
				if (this.showArrows) {
					this.slideProgress = 64;
					this.slideTarget = 192;
				}
				break;
		}
	}

	/**
	 * Returns the Euclidean length times 5/2; small vectors are squared directly, larger ones
	 * after dividing each part by 8 so the squares stay within int range.
	 */
	public final int distance(int dx, int dy) {
		if (dx < 2048 && dx > -2048 && dy < 2048 && dy > -2048)
			return 5 * GolfCourseCanvas.intSqrt(dx * dx + dy * dy) >> 1;
		// Example: (3000, 4000) shrinks to (375, 500), whose length 625 times 5 and then 4 gives
		// 12500, the same 5/2 of 5000.
		return 5 * GolfCourseCanvas.intSqrt((dx >> 3) * (dx >> 3) + (dy >> 3) * (dy >> 3)) << 2;
	}

	public final String formatDistance(int dx, int dy, boolean compact) {
		int dist = this.distance(dx, dy);
		String text;
		// With option bit 1 set, yards = dist * 2925 >> 13: 100 gives 35 and "0.35" in string 51,
		// 300 gives 107 and string 52, 1000 gives 357 and string 51 with "3".
		if ((this.options & 1) != 0) {
			int yards = dist * 2925 >> 13;
			if (yards < 100)
				text = this.replacePlaceholder(this.getString(51), "0." + (yards / 10) + (yards % 10));
			else if (yards < 200)
				text = this.getString(52);
			else
				text = this.replacePlaceholder(this.getString(51), String.valueOf(yards / 100));
		} else if ((dist >= 1024) && !compact) {
			// Otherwise, non-compact distances of 1024 or more use string 47 with dist >> 8, e.g.
			// 2048 gives 8.
			text = this.replacePlaceholder(this.getString(47), String.valueOf(dist >> 8));
		} else if (dist < 14) {
			// Below 14 string 50 is used, below 256 string 49 with dist / 7, and anything else
			// string 48 with dist * 3 >> 8, e.g. 700 gives 8.
			text = this.getString(50);
		} else if (dist < 256) {
			text = this.replacePlaceholder(this.getString(49), String.valueOf(dist / 7));
		} else {
			text = this.replacePlaceholder(this.getString(48), String.valueOf(dist * 3 >> 8));
		}
		return text;
	}

	/**
	 * Draws one frame of the current screen on a 176 x 183 area, chosen by screenId; some screens
	 * advance their own counters here and call setScreen to move on.
	 */
	public final void paintScreen(Graphics graphics) {
		if (this.paused)
			return;
		// wait for a pending screen change or another paint to finish
		for (; (this.transitionPending && this.screenId != 12 && this.screenId != 29) || this.drawing; );
		this.drawing = true;
		Graphics g = graphics;
		g.setClip(0, 0, 176, 183);
		g.setColor(0);
		g.setFont(this.fonts[0]);
		++this.frameCount;
		switch (this.screenId) {
			case 1:
			case 45:
			case 23:
			case 38:
				// Screens 1 and 45 use a white background, 23 and 38 a light grey one, with slot 0
				// centred.
				g.setColor((this.screenId == 1) || (this.screenId == 45) ? 16777215 : 15658734);
				g.fillRect(0, 0, 176, 183);
				this.items[0].draw(g, 176 - this.items[0].getWidth() >> 1, 183 - this.items[0].getHeight() >> 1, 20);
				break;
			case 4:
			case 6:
			case 7:
			case 10:
			case 11:
			case 9:
			case 26:
			case 27:
			case 22:
			case 31:
			case 30:
			case 32:
			case 33: {
					if (this.screenId == 10 || this.screenId == 11) {
						this.drawBackground(g);
						this.drawItem(g, this.items[2], 0);
						// The divider's current y, moved between collapsedY and expandedY by
						// slideProgress.
						int listTop = this.collapsedY + (this.slideProgress * (this.expandedY - this.collapsedY) >> 8);
						int topSpace = listTop - 2 - this.contentHeight;
						// Centres the content in the space above the divider, or pins it to the
						// top when it does not fit, then applies the scroll offset.
						topSpace = 0 + (topSpace < 0 ? 0 : topSpace >> 1) - this.scrollY;
						for (int cell = 0; cell < 18; ++cell) {
							int cellX = (176 - this.items[2].getWidth() >> 1) + cell % 9 * 12;
							int cellY = topSpace + cell / 9 * 22 + 7;
							// Row 54 is the fourth row of holeStatus: screen 11 marks every hole
							// set there, screen 10 only the selected cell.
							if ((this.screenId == 11 && this.holeStatus[54 + cell] == 1) || (this.screenId == 10 && cell == this.selectedCell)) {
								g.setClip(0, 0, 176, listTop - 2);
								g.clipRect(cellX, cellY, 10, 10);
								g.drawImage(this.iconImage, cellX - 31, cellY - 10, 20);
							}
							// The pulsing frame appears only once the slide is complete
							// (slideProgress 256).
							if (cell == this.selectedIndex && this.slideProgress == 256) {
								int pulse = this.frameCount & 7;
								// frameCount & 7 becomes a triangle 0, 1, 2, 3, 4, 3, 2, 1 so the
								// frame brightens and dims.
								pulse = ((pulse < 4) ? pulse : 8 - pulse);
								g.setClip(0, 0, 176, listTop - 2);
								g.clipRect(cellX - 1, cellY - 1, 12, 12);
								// Red and green stay 255 while blue falls from 161 (pulse 0) to 68
								// (pulse 4), using the arithmetic shift of -187 * (4 + pulse).
								g.setColor((255 + (0 * (4 + pulse) >> 3)) << 16 | (255 + (0 * (4 + pulse) >> 3)) << 8 | (255 + (-187 * (4 + pulse) >> 3)));
								g.drawRect(cellX, cellY, 9, 9);
								g.drawRect(cellX - 1, cellY - 1, 11, 11);
							}
						}
						break;
					}
					this.drawBackground(g);
					this.drawItem(g, this.items[9], 0);
					break;
				}
			case 8:
			case 25: {
					this.drawBackground(g);
					// When slot 8 is empty only slot 7 is drawn; otherwise slot 8 follows slot 7
					// with a 1 px gap.
					if (this.items[8] == null) {
						this.drawItem(g, this.items[7], 0);
						break;
					}
					int height = this.items[7].getHeight();
					this.drawItem(g, this.items[7], 0);
					this.drawItem(g, this.items[8], height + 1);
					break;
				}
			case 12:
			case 28:
			case 29:
			case 46:
			case 2:
			case 3:
			case 39:
			case 0: {
					if (this.screenId == 12 || this.screenId == 29 || this.screenId == 28 || this.screenId == 46 || this.screenId == 39)
						g.setColor(0xEEEEEE);
					else
						g.setColor(0xFFFFFF);
					g.fillRect(0, 0, 176, 183);
					int height1 = this.items[0].getHeight();
					int height2 = this.items[1].getHeight();
					// Two items are centred with a 1 px gap, e.g. heights 100 and 30 give top 26;
					// when taller than the screen, top goes negative so slot 1 ends exactly at the
					// bottom edge and slot 0 starts at half that offset.
					int top = (183 < height1 + height2 + 1 ? ((183 - height1) - height2) - 1 : ((183 - height1) - 1) - height2 >> 1);
					int topY = (top > 0 ? top : top >> 1);
					this.items[0].draw(g, 176 - this.items[0].getWidth() >> 1, topY, 20);
					this.items[1].draw(g, 176 - this.items[1].getWidth() >> 1, top + height1 + 1, 20);
					break;
				}
			case 13:
			case 14:
				this.canvas.paintScene(g, false, true);
				break;
			case 16: {
					int clipX = 0;
					int clipY = 0;
					int clipW = 176;
					int clipH = 183;
					// For the first eight frames the clip grows from the centre, e.g. at step 4 it
					// is 88 x 91 at (44, 45); from step 8 on it covers the whole screen.
					if (++this.selectedIndex <= 8) {
						clipX = 176 * (8 - this.selectedIndex) >> 4;
						clipY = 183 * (8 - this.selectedIndex) >> 4;
						clipW = 176 * this.selectedIndex >> 3;
						clipH = 183 * this.selectedIndex >> 3;
					}
					if (this.selectedIndex <= 8) {
						g.setClip(clipX, clipY, clipW, clipH);
						g.setColor(0xEEEEEE);
						g.fillRect(0, 0, 176, 183);
						// Fourteen ints form seven offset and length pairs: pairs 0 to 5 are the
						// tab images for normal clubs, pair 6 the one used with club 16.
						int[] fonts = this.loadInts(26907, 56);
						if (this.canvas.clubChoices[this.canvas.currentPlayer] != 16) {
							for (int i = 0; i < 6; ++i) {
								// An empty slot has kind 0, so each image is loaded once.
								if (this.items[i + 1].kind == 0) {
									this.items[i + 1].set(this.loadImage(fonts[i << 1], fonts[(i << 1) + 1]));
									// Loads at most one missing tab image per frame; setting i to
									// 6 ends the loop.
									i = 6;
								}
							}
						} else if (this.items[1].kind == 0) {
							this.items[1].set(this.loadImage(fonts[12], fonts[13]));
						}
					}
					// The 112 px card and its 42 px surround fit in 183, so the shrink branch only
					// matters for a shorter screen.
					int cardH = 112;
					int contentH = cardH + 42;
					if (contentH > 183) {
						cardH -= contentH - 183;
						contentH = 183;
					}
					this.items[0].draw(g, 105, (183 + cardH - 86 - contentH >> 1) + 6, 20);
					int cardX = 12;
					int cardY = (183 - contentH >> 1) + 8;
					g.clipRect(cardX, cardY, 76, cardH);
					// The overview image is shifted up by however much the card was shrunk,
					// keeping its lower part visible.
					g.drawImage(this.canvas.overviewImage, cardX, cardY - (112 - cardH), 20);
					g.setClip(clipX, clipY, clipW, clipH);
					g.setColor(0xBBBBBB);
					g.drawRect(cardX - 1, cardY - 1, 78, cardH + 2);
					g.setColor(0xFFFFFF);
					g.drawRect(cardX - 2, cardY - 2, 78, cardH + 2);
					g.setColor(0);
					g.drawRect(cardX - 1, cardY - 1, 77, cardH + 1);
					// animTimer below 12 steps through slots 1 to 6 two frames each, odd values
					// shifting the image 38 px left to show its second half; from 12 on, slot 1
					// slides left 38 px per step.
					if (this.animTimer < 12) {
						int tabX = cardX + (38 + 8 - 38 + 1 + 3);
						int tabY = cardY + (cardH - 2 - 71 + 1);
						g.clipRect(tabX, 0, 38, 183);
						this.items[(this.animTimer >> 1) + 1].draw(g, tabX - (this.animTimer & 1) * 38, tabY + 71 - this.items[(this.animTimer >> 1) + 1].getHeight(), 20);
					} else {
						int tabX = cardX + (38 + 8 - 38 + 1 + 5);
						int tabY = cardY + (cardH - 2 - 71 + 1);
						g.clipRect(tabX, 0, 38, 183);
						this.items[1].draw(g, tabX - (this.animTimer - 12) * 38, tabY + 71 - this.items[1].getHeight(), 20);
					}
					if (this.selectedIndex <= 8)
						g.setClip(176 * (8 - this.selectedIndex) >> 4, 183 * (8 - this.selectedIndex) >> 4, 176 * this.selectedIndex >> 3, 183 * this.selectedIndex >> 3);
					else
						g.setClip(0, 0, 176, 183);
					// The marker on the panel moves down by windStrength * 3 / 16 pixels and is
					// drawn only in phase 0 with clubs other than 16.
					if (this.gameTimer.phase == 0 && this.canvas.clubChoices[this.canvas.currentPlayer] != 16) {
						int tickY = (183 + cardH - 86 - contentH >> 1) + 6 + 51 + (this.canvas.windStrength * 3 >> 4);
						g.setColor(0x999999);
						g.drawLine(131, tickY, 139, tickY);
						g.drawLine(135, tickY - 4, 135, tickY + 4);
						g.setColor(0x777777);
						g.drawLine(134, tickY - 1, 136, tickY + 1);
						g.drawLine(134, tickY + 1, 136, tickY - 1);
						g.drawLine(132, tickY, 138, tickY);
						g.drawLine(135, tickY - 3, 135, tickY + 3);
						g.setColor(0);
						g.drawLine(133, tickY, 137, tickY);
						g.drawLine(135, tickY - 2, 135, tickY + 2);
						g.setColor(0xFFFFFF);
						g.drawLine(135, tickY, 135, tickY);
					}
					// Picks a lie icon: 0 on the tee, 11 for lie types 8, 1 and 7, 22 for type 4,
					// 44 for type 2 and 33 otherwise.
					int iconIndex = 33;
					if ((this.canvas.ballX[this.canvas.currentPlayer] == this.canvas.teeX) && (this.canvas.ballY[this.canvas.currentPlayer] == this.canvas.teeY)) {
						iconIndex = 0;
					} else if ((this.canvas.lieType == 8) || (this.canvas.lieType == 1) || (this.canvas.lieType == 7)) {
						iconIndex = 11;
					} else if (this.canvas.lieType == 4) {
						iconIndex = 22;
					} else if (this.canvas.lieType == 2) {
						iconIndex = 44;
					}
					g.setColor(0x999999);
					g.drawRect(137, (183 - contentH >> 1) + contentH - 16 - 9, 13, 16);
					g.setColor(0);
					g.drawRect(136, (183 - contentH >> 1) + contentH - 16 - 10, 15, 18);
					g.clipRect(138, (183 - contentH >> 1) + contentH - 16 - 8, 12, 15);
					// The icon's source is column 41 + (index % 22 / 11) * 12 and row 15 * (index
					// / 22), e.g. 33 comes from x 53 in the second row and 44 from x 41 in the
					// third.
					g.drawImage(this.iconImage, 138 - (41 + iconIndex % 22 / 11 * 12), (183 - contentH >> 1) + contentH - 16 - 8 - 15 * (iconIndex / 22), 20);
					g.setClip(clipX, clipY, clipW, clipH);
					g.clipRect(80, (183 - contentH >> 1) + contentH - 16, 5, 7);
					// Club 16 shows the icon at offset 10, clubs below 5 offset 0 and the rest
					// offset 5.
					g.drawImage(this.iconImage, 80 - (this.canvas.clubChoices[this.canvas.currentPlayer] == 16 ? 10 : this.canvas.clubChoices[this.canvas.currentPlayer] < 5 ? 0 : 5), (183 - contentH >> 1) + contentH - 16 - 12, 20);
					g.setClip(clipX, clipY, clipW, clipH);
					int clubDistance = this.canvas.getClubDistance(this.canvas.clubChoices[this.canvas.currentPlayer]);
					// Option bit 1 rescales both printed distances with the same factor of 2925 /
					// 32 / 100.
					if ((this.options & 1) != 0)
						clubDistance = (clubDistance * 2925 >> 5) / 100;
					g.drawString(":" + clubDistance, 87, (183 - contentH >> 1) + contentH - 16 - 1 - 7 - 2, 20);
					g.clipRect(24, (183 - contentH >> 1) + contentH - 16, 5, 7);
					g.drawImage(this.iconImage, 9, (183 - contentH >> 1) + contentH - 16 - 12, 20);
					g.setClip(clipX, clipY, clipW, clipH);
					int dist = this.distance(this.canvas.flagX - this.canvas.ballX[this.canvas.currentPlayer], this.canvas.flagY - this.canvas.ballY[this.canvas.currentPlayer]);
					if ((this.options & 1) != 0)
						dist = (dist * 2925 >> 5) / 100;
					// The distance to the flag is printed with its low 8 bits dropped.
					g.drawString(":" + (dist >> 8), 31, (183 - contentH >> 1) + contentH - 16 - 1 - 7 - 2, 20);
					// A black border outlines the growing clip until the zoom finishes.
					if (this.selectedIndex < 8) {
						g.setColor(0);
						g.drawRect(clipX, clipY, clipW - 1, clipH - 1);
					}
					break;
				}
			case 17:
				this.canvas.paintScene(g, true, false);
				break;
			case 18: {
					// After 50 frames slot 4 replaces slot 3 and is emptied, so only one text
					// remains on screen.
					if (++this.animTimer > 50) {
						if (this.items[4].kind != 0)
							this.items[3].set(this.items[4]);
						this.items[4].kind = 0;
						this.drawBackground(g);
					}
					if (this.items[4].kind == 0) {
						this.drawItem(g, this.items[3], 0);
						break;
					}
					int height1 = this.items[3].getHeight();
					int height2 = this.items[4].getHeight();
					this.items[3].draw(g, 18, 183 - (height1 + 1 + height2) >> 1, 20);
					this.items[4].draw(g, 18, (183 - (height1 + 1 + height2) >> 1) + height1 + 1, 20);
					break;
				}
			case 21:
			case 36:
				this.canvas.paintScene(g, false, false);
				this.items[0].draw(g, 18, 183 - this.items[0].getHeight() >> 1, 20);
				break;
			case 24:
				this.canvas.paintScene(g, true, false);
				this.items[0].draw(g, 18, 183 - this.items[0].getHeight() >> 1, 20);
				break;
			case 34:
			case 35: {
					g.setColor(0xEEEEEE);
					g.fillRect(0, 0, 176, 183);
					g.setColor(0);
					// Text that fits is centred; taller text scrolls up one pixel per step of
					// animTimer.
					int y = -this.animTimer;
					int textHeight = this.items[0].getHeight() + this.items[1].getHeight() + 4;
					if (textHeight < 183)
						y = 183 - textHeight >> 1;
					this.items[1].draw(g, 26, y, 20);
					this.items[0].draw(g, 20, this.items[1].getHeight() + 2 + y, 20);
					g.drawRect(18, this.items[1].getHeight() + y, 139, this.items[0].getHeight() + 3);
					break;
				}
			case 40:
			case 41:
			case 42:
			case 43:
			case 44: {
					int textHeight;
					if (this.screenId == 44)
						textHeight = this.items[0].getHeight() + this.items[1].getHeight() + this.items[2].getHeight() + this.items[3].getHeight() + 12;
					else
						textHeight = this.items[0].getHeight();
					g.setColor(0xEEEEEE);
					g.fillRect(0, 0, 176, 183);
					++this.animTimer;
					// Tall text waits 91 frames, then scrolls one pixel per frame until its end
					// meets the screen bottom.
					int y = (textHeight < 183) ? 183 - textHeight >> 1 : ((this.animTimer < 91) ? 0 : ((this.animTimer < textHeight - 91) ? -(this.animTimer - 91) : -(textHeight - 183)));
					if (this.screenId == 44) {
						for (int i = 0; i < 4; ++i) {
							this.items[i].draw(g, 176 - this.items[i].getWidth() >> 1, y, 20);
							y += this.items[i].getHeight() + 4;
						}
					} else {
						this.items[0].draw(g, 18, y, 20);
					}
					// Key 11 goes back: screen 40 returns to 6, 44 to 4, others to the previous
					// number.
					if (this.keyPressed[11]) {
						if (this.screenId == 40) {
							this.setScreen(6);
						} else if (this.screenId == 44) {
							this.setScreen(4);
						} else {
							this.setScreen(this.screenId - 1);
						}
						break;
					} else if (this.consumeKeyPress() || this.animTimer > textHeight) {
						if (this.screenId == 43) {
							this.setScreen(6);
						} else if (this.screenId == 44) {
							this.setScreen(4);
						} else {
							this.setScreen(this.screenId + 1);
						}
						break;
					}
					break;
				}
			default:
				// Only screens 90 and up have content here: two texts with a 4 px gap above the
				// menu.
				if (this.screenId >= 90) {
					this.drawBackground(g);
					int height = this.items[3].getHeight();
					this.drawItem(g, this.items[3], 0);
					this.drawItem(g, this.items[4], height + 4);
				}
				break;
		}
		this.drawing = false;
	}

	public final boolean isCourseComplete() {
		// True when the four skill levels add up to 16, as when all four are at 4.
		return this.canvas.skillLevels[0] + this.canvas.skillLevels[1] + this.canvas.skillLevels[2] + this.canvas.skillLevels[3] == 16;
	}

	/**
	 * Sets content height, list height, the two divider positions and the slide and arrow state
	 * used by drawItem and drawBackground; offset becomes the list rotation.
	 */
	public final void layoutMenu(int contentHeight, boolean animate, int offset) {
		this.itemOffset = offset;
		this.contentHeight = contentHeight;
		this.scrollY = 0;
		this.listHeight = -1;
		// Starting at -1 and adding each height plus 1 gives the sum of the heights with one pixel
		// between neighbours.
		for (int i = 0; i < this.itemCount; this.listHeight += this.items[i++].getHeight() + 1);
		// Leaves room for three menu rows of font height plus 5, e.g. a 12 px font puts the
		// divider at 183 - 51 = 132.
		int menuY = 183 - ((this.fonts[0].getHeight() + 1 + 4) * 3);
		this.collapsedY = this.expandedY = menuY;
		// Content taller than that moves the expanded divider to just below it, at most at 151.
		if (this.contentHeight > this.collapsedY) {
			this.expandedY = this.contentHeight + 5;
			if (this.expandedY > 151)
				this.expandedY = 151;
		}
		this.slideProgress = this.slideTarget = 0;
		// animate false shows the content straight away: a slide from 64 toward 192 when expansion
		// is possible, otherwise full progress 256.
		if (!animate) {
			if (this.expandedY != this.collapsedY) {
				this.slideProgress = 64;
				this.slideTarget = 192;
			} else {
				this.slideProgress = 256;
			}
		}
		// Arrows appear when the divider can move, when the content nearly reaches it, or when the
		// layout was not animated.
		this.showArrows = ((this.collapsedY != this.expandedY | this.contentHeight > this.collapsedY - 3) | !animate);
	}

	/**
	 * Draws a content item centred across the screen and clipped above the divider, then an up
	 * arrow at progress 0 or a down arrow at 256.
	 */
	public final void drawItem(Graphics graphics, MenuItem item, int extraY) {
		int width = 176;
		int listY = this.collapsedY + (this.slideProgress * (this.expandedY - this.collapsedY) >> 8);
		int innerY = listY - 2 - this.contentHeight;
		// The item is centred in the space above the divider, or placed at 0 when it does not fit,
		// then shifted by scrollY and extraY.
		int itemY = innerY < 0 ? 0 : innerY >> 1;
		if (this.screenId == 6)
			graphics.setClip(0, 0, width, listY - 2);
		graphics.setClip(0, 0, width, listY - 2);
		item.draw(graphics, width - item.getWidth() >> 1, itemY - this.scrollY + extraY, 20);
		graphics.setClip(0, 0, 176, 183);
		if (this.showArrows) {
			if (this.slideProgress == 0)
				graphics.drawImage(this.arrowUp, 76, listY - this.arrowUp.getHeight() + 2, 20);
			else if (this.slideProgress == 256)
				graphics.drawImage(this.arrowDown, 76, listY - 1, 20);
		}
	}

	/**
	 * Paints the content background, the divider lines and the rotated menu list around the
	 * selected entry, plus a scrollbar when the content overflows; itemCount must be above 0
	 * because positions are taken modulo it.
	 */
	public final void drawBackground(Graphics graphics) {
		int listY = this.collapsedY + (this.slideProgress * (this.expandedY - this.collapsedY) >> 8);
		graphics.setColor(0xFFFFFF);
		graphics.fillRect(0, 0, 176, 183);
		graphics.setColor(0xEEEEEE);
		graphics.fillRect(0, 0, 176, listY - 1);
		// The three divider lines swap from dark-over-light to light-over-dark once slideProgress
		// reaches 100.
		graphics.setColor(this.slideProgress < 100 ? 3355443 : 15658734);
		graphics.drawLine(0, listY - 1, 176, listY - 1);
		graphics.setColor(this.slideProgress < 100 ? 14540253 : 13421772);
		graphics.drawLine(0, listY, 176, listY);
		graphics.setColor(this.slideProgress < 100 ? 16777215 : 3355443);
		graphics.drawLine(0, listY + 1, 176, listY + 1);
		int topSpace = 0;
		// topSpace sums the heights, plus 1 px gaps, of the list entries drawn before the selected
		// one, so the list can be shifted to centre it.
		for (int k = 0; k < this.itemCount; k++) {
			if (k < ((this.scrollPosition >> 8) + itemOffset + itemCount) % itemCount) {
				topSpace += items[(k - itemOffset + itemCount) % itemCount].getHeight() + 1;
			}
		}
		int height1 = this.items[(this.scrollPosition >> 8) % this.itemCount].getHeight();
		int height2 = this.items[((this.scrollPosition >> 8) + 1) % this.itemCount].getHeight();
		int frac = this.scrollPosition & 0xff;
		// Fractions above half are folded back by 128.
		if (frac > 128) {
			frac -= 128;
		}
		// Centres the selected entry between the divider and the bottom, then moves the list by
		// the fraction of one entry pair.
		int itemTop = ((183 + listY + 3 >> 1) - topSpace - (height1 >> 1) - (frac * (height1 + height2 + 2) >> 8));
		graphics.setClip(0, listY + 3, 176, 180 - listY);
		for (int i = 0; i < this.itemCount; i++) {
			int idx = (i - this.itemOffset + this.itemCount) % this.itemCount;
			// Only the entry nearest to scrollPosition gets kind 5, and only while slideProgress
			// is below 128; the others are set to kind 3.
			this.items[idx].kind = idx == (this.scrollPosition + 128 >> 8) % this.itemCount && this.slideProgress < 128 ? 5 : 3;
			this.items[idx].draw(graphics, 176 - this.items[idx].getWidth() >> 1, itemTop, 20);
			itemTop += this.items[idx].getHeight() + 1;
		}
		graphics.setClip(0, 0, 176, 183);
		if (this.contentHeight > listY - 3) {
			graphics.setColor(0xCCCCCC);
			graphics.fillRect(172, 0, 4, listY - 2);
			// Thumb height is three quarters of view squared over content height, e.g. a 129 px
			// view over 258 px content gives 48.
			int thumbH = ((listY - 3) * (listY - 3) * 3 / this.contentHeight >> 2);
			// The denominator is positive here because the content is taller than the view.
			int thumbY = this.scrollY * (listY - 2 - thumbH) / (this.contentHeight - listY + 3);
			graphics.setColor(0x777777);
			graphics.fillRect(172, thumbY, 4, thumbH);
			graphics.setColor(0xAAAAAA);
			graphics.drawLine(172, thumbY, 174, thumbY);
			graphics.drawLine(172, thumbY, 172, (thumbY + thumbH - 2));
			graphics.setColor(0x333333);
			graphics.drawLine(175, thumbY + 1, 175, thumbY + thumbH - 1);
			graphics.drawLine(175, thumbY + thumbH - 1, 173, thumbY + thumbH - 1);
		}
	}

	/**
	 * Maps a global offset into its block, e.g. 49576 is read from block 2 at 49576 - 35279 =
	 * 14297.
	 */
	public final Image loadImage(int offset, int length) {
		if (offset >= 35279) {
			return Image.createImage(this.resourceBlocks[2], offset - 35279, length);
		}
		if (offset >= 27124) {
			return Image.createImage(this.resourceBlocks[1], offset - 27124, length);
		}
		return Image.createImage(this.resourceBlocks[0], offset, length);
	}

	/**
	 * Copies length bytes from the block holding offset; a range that runs past its block's end
	 * makes arraycopy throw.
	 */
	public final byte[] loadBytes(int offset, int length) {
		byte[] bytes = new byte[length];
		if (offset >= 35279) {
			System.arraycopy(this.resourceBlocks[2], offset - 35279, bytes, 0, length);
		} else if (offset >= 27124) {
			System.arraycopy(this.resourceBlocks[1], offset - 27124, bytes, 0, length);
		} else {
			System.arraycopy(this.resourceBlocks[0], offset, bytes, 0, length);
		}
		return bytes;
	}

	public final short[] loadShorts(int offset, int length) {
		byte[] bytes = this.loadBytes(offset, length);
		// Pairs are big-endian, unlike the little-endian save record; an odd final byte is not
		// used.
		short[] shorts = new short[length >> 1];
		for (int i = 0; i < length; i += 2) {
			shorts[i >> 1] = (short) (((bytes[i] & 0xff) << 8) + (bytes[i + 1] & 0xff));
		}
		return shorts;
	}

	public final int[] loadInts(int offset, int length) {
		byte[] bytes = this.loadBytes(offset, length);
		// Groups of four bytes become big-endian ints, e.g. 0x00 0x00 0x01 0x02 gives 258.
		int[] ints = new int[length >> 2];
		for (int i = 0; i < length; i += 4) {
			ints[i >> 2] = ((bytes[i] & 0xff) << 24) + ((bytes[i + 1] & 0xff) << 16) + ((bytes[i + 2] & 0xff) << 8) + ((bytes[i + 3] & 0xff));
		}
		return ints;
	}

	/**
	 * Splits text at spaces into lines no wider than maxWidth; lineStarts[k] is the position
	 * before line k's first char and lineStarts[k + 1] its exclusive end, starting from -1.
	 */
	public final MenuItem createText(String text, int fontIndex, int maxWidth) {
		Font font = this.fonts[fontIndex];
		int stringWidth = font.stringWidth(text);
		char[] chars = text.toCharArray();
		int[] lineStarts;
		byte[] fontIndices;
		int[] lineWidths;
		MenuItem item;
		if (stringWidth > maxWidth) {
			// word-wrap the text into lines no wider than maxWidth
			int lastLine = -1;
			int charWidth = font.charWidth(' ');
			int length = text.length();
			// Allocates more line slots than are needed, e.g. a width of 300 against 140 gives 900
			// / 140 + 3 = 9 starts and 8 widths.
			lineStarts = new int[stringWidth * 3 / maxWidth + 3];
			lineWidths = new int[lineStarts.length - 1];
			lineStarts[0] = -1;
			int lineWidth = 0;
			for (int i = 0; i < length; i++) {
				if (chars[i] != ' ') {
					lineWidth += font.charWidth(chars[i]);
				}
				if (i == length - 1 || chars[i] == ' ') {
					if (lastLine == -1 || (lineWidths[lastLine] + lineWidth + charWidth > maxWidth)) {
						lastLine++;
					} else {
						lineWidths[lastLine] += charWidth;
					}
					lineWidths[lastLine] += lineWidth;
					// Ends the line at the space, or after the last char; a later word that joins
					// this line overwrites the same end.
					lineStarts[lastLine + 1] = (i == length - 1 ? i + 1 : i);
					lineWidth = 0;
				}
			}
			fontIndices = new byte[lastLine + 1];
			for (int i = 0; i <= lastLine; i++) {
				fontIndices[i] = (byte) fontIndex;
			}
			item = new MenuItem(this, 0, 0);
			item.maxWidth = maxWidth;
			item.chars = chars;
			item.lineStarts = lineStarts;
			item.lineWidths = lineWidths;
			item.fontIndices = fontIndices;
			item.kind = 1;
			return item;
		} else {
			// Text that fits becomes one line covering every char.
			lineStarts = new int[]{-1, text.length()};
			fontIndices = new byte[]{(byte) fontIndex};
			lineWidths = new int[]{stringWidth};
			item = new MenuItem(this, 0, 0);
			item.maxWidth = maxWidth;
			item.chars = chars;
			item.lineStarts = lineStarts;
			item.lineWidths = lineWidths;
			item.fontIndices = fontIndices;
			item.kind = 1;
			return item;
		}
	}

	public final MenuItem createTextById(int id, int fontIndex, int maxWidth) {
		return this.createText(this.getString(id), fontIndex, maxWidth);
	}

	/**
	 * Joins the wrapped lines of each non-empty string into one item with one extra char slot
	 * between strings; empty strings add no lines.
	 */
	public final MenuItem createTable(String[] lines, int[] fontIndices, int align) {
		int length = lines.length;
		MenuItem[] parts = new MenuItem[length];
		System.gc();
		for (int i = 0; i < length; ++i) {
			if (lines[i].length() != 0) {
				parts[i] = this.createText(lines[i], fontIndices[i], 140);
			}
		}
		MenuItem table = new MenuItem(this, 0, 0);
		table.kind = 1;
		table.align = align;
		table.maxWidth = 140;
		int totalBytes = 0;
		// One separator slot is counted per string boundary, including those next to empty
		// strings.
		int charCount = length - 1;
		for (int i = 0; i < length; ++i) {
			if (lines[i].length() != 0) {
				charCount += parts[i].chars.length;
				totalBytes += parts[i].fontIndices.length;
			}
		}
		table.chars = new char[charCount];
		table.lineStarts = new int[totalBytes + 1];
		table.lineWidths = new int[totalBytes];
		table.fontIndices = new byte[totalBytes];
		table.lineStarts[0] = -1;
		int outLine = 0;
		int outChar = 0;
		for (int i = 0; i < length; ++i) {
			if (lines[i].length() != 0) {
				System.arraycopy(parts[i].chars, 0, table.chars, outChar, parts[i].chars.length);
				int line = 0;
				while (line < parts[i].fontIndices.length) {
					// Part-relative ends are moved by outChar, so each next line starts just after
					// the separator slot, e.g. "AB" and "CD" give chars A, B, a blank slot, C, D
					// and starts -1, 2, 5.
					table.lineStarts[outLine + 1] = outChar + parts[i].lineStarts[line + 1];
					table.lineWidths[outLine] = parts[i].lineWidths[line];
					table.fontIndices[outLine] = parts[i].fontIndices[line];
					++line;
					++outLine;
				}
				outChar += parts[i].chars.length + 1;
			}
		}
		return table;
	}

	public final Image createBlankImage(int width, int height) {
		// The mutable image is filled with -1, whose low 24 bits are white, then the colour is
		// reset to black for callers.
		Image image = Image.createImage(width, height);
		Graphics graphics = image.getGraphics();
		graphics.setColor(-1);
		graphics.fillRect(0, 0, width, height);
		graphics.setColor(0);
		return image;
	}

	public final String replacePlaceholder(String template, String value) {
		// Replaces only the first %N; the template must contain one, since indexOf returns -1
		// otherwise and substring then throws.
		int index = template.indexOf("%N");
		String result = template.substring(0, index) + value;
		// When %N ends the template nothing follows the value, so "ab%Ncd" with "7" gives "ab7cd"
		// and "ab%N" gives "ab7".
		if (index != template.length() - 2) {
			result += template.substring(index + 2);
		}
		return result;
	}
}

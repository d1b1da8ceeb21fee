/*
 * Runs a lander game on a full-screen canvas: a GameLoop thread calls tick() at a fixed delay, and
 * tick() moves the ship with fixed-point physics from the held keys, checks contact with the
 * current level's terrain and repaints the regions the ship and flame covered before and after the
 * move. Subclasses supply the level size, gravity, thrust, frame delay, terrain height tables and
 * status-bar drawing. A safe touchdown adds to the score, tops up fuel and advances to the next
 * level in rotation, while any other contact plays a short explosion that ends the game and
 * reports back to the Landing MIDlet. Game state and the high score persist in RMS record stores
 * as big-endian ints.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public abstract class LanderGameCanvas
extends FullCanvas
  implements CommandListener,Runnable{

  /**
   * Returns the remainder in the range 0 to b-1 even for negative a, unlike Java's %, so a ship
   * leaving the left edge reappears on the right. Example: modulo(-500, 176000) gives absA 500,
   * val 500, result 175500; modulo(-20, 10) gives val 0 and returns 0. Expects b > 0.
   */
  final int modulo(int a, int b) {
    if (a>=0) {
      return a % b;
    } else {
      int absA = -a;
      int val = (absA-b*(absA/b));
      if (val==0) {
        return 0;
      } else {
        return b-val;
      }
    }
  }

  /**
   * Fixed-point factor: positions and speeds are held in thousandths of a pixel, so shipX 88000 is
   * pixel column 88 and a speed of 1500 moves 1.5 pixels per tick.
   */
  protected static int SCALE = 1000;
  /**
   * Full tank, counted in ticks of burn; one unit is spent per tick while any direction key is
   * held.
   */
  protected static int maxFuel = 170;

  /**
   *  Holds the main game loop.
   */
  private GameLoop loop;
  /**
   * 0 while flying; markCrashed sets 1 and crashTick advances it each tick, explosion frames
   * showing for steps 2 to 6 and the game ending at 7.
   */
  int crashStep = 0;

  protected Image explosionImage;

  protected Image levelImage;

  protected Image shipImage;

  protected Image flameImage;

  protected Font hudFont;

  /**
   * Owning MIDlet, set through setLanding; keyPressed and crashTick call into it, so it must be
   * set before the first key press or crash.
   */
  protected Landing landing;

  /**
   * Written by the key handlers on the UI thread and read by updatePhysics on the loop thread;
   * both sides synchronize on this canvas.
   */
  private boolean thrustHeld;
  private boolean leftHeld;
  private boolean rightHeld;

  /**
   * Scaled speeds per tick; positive vertical speed is downward, matching screen coordinates.
   */
  private int horizontalSpeed, verticalSpeed;
  private int shipX, shipY;

  int fuel;

  /**
   * Completed landings in this game; it selects the level in rotation and is saved with the game
   * state.
   */
  private int landingCount = 0;

  private int score;

  private boolean gameOver;
  /**
   * Parallel vectors: entry i of trackHeights is the int[] column height table and entry i of
   * trackImagePaths the background image path of the same level.
   */
  Vector trackHeights = new Vector();
  Vector trackImagePaths    = new Vector();

  protected abstract void loadLevels();

  abstract int getFrameDelay();

  /**
   * Clearing landingCount makes getCurrentIndex return 0, so the ship is re-centred and the first
   * level's image is loaded.
   */
  final void reset() {
    gameOver = false;
    score = 0;
    landingCount = 0;
    fuel = maxFuel;
    resetState();
    loadLevelImage();
  }

  final int getFlameWidth() {
    return flameImage.getWidth();
  }

  final int getFlameHeight() {
    return flameImage.getHeight();
  }

  final int getTrackCount() {
    return trackHeights.size();
  }

  /**
   * Levels cycle in the order loadLevels added them; with three levels, landingCount 4 gives index
   * 1.
   */
  final int getCurrentIndex() {
    return landingCount % getTrackCount();
  }

  /**
   * Takes a pixel column and returns that column's surface row scaled by SCALE; the sign is
   * dropped because it only marks pad columns.
   */
  final int getSurfaceY(int offset) {
    int[] heights = (int[]) trackHeights.elementAt(getCurrentIndex());
    return SCALE * Math.abs(heights[offset]);
  }

  private final String getCurrentLevelPath() {
    return (String) trackImagePaths.elementAt(getCurrentIndex());
  }

  // Negative heights mark the landing pad.
  final boolean isPadAt(int offset) {
    int[] heights = (int[]) trackHeights.elementAt(getCurrentIndex());
    return heights[offset]<0;
  }

  final int getMaxLandingSpeed() {
        // 1500 scaled, i.e. 1.5 pixels per tick downward; any faster touchdown crashes.
        return 3 * SCALE / 2;
  }

  /**
   * Create the game screen and start the game loop.
   */
  protected LanderGameCanvas() {
    // Order matters below: levels load before images because loadImages reads the current level
    // path, images before resetState because the start position uses the ship width, and screen
    // and frameDelay are set before the thread starts because run() calls screen.tick() at once.
    loop = new GameLoop();
    System.err.println("GameScreen start");
    loadLevels();
    loadImages();
    resetState();
    fuel = maxFuel;

    hudFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN , Font.SIZE_SMALL);
    loop.screen = this;
    loop.frameDelay = getFrameDelay();
    loop.startLoop();
    System.err.println("GameScreen end");
  }

  final void resetState() {
    // The ship starts horizontally centred, 10 pixels below the top, at rest with no keys held.
    shipX = (getLevelWidth()-getShipWidth())*SCALE/2;
    shipY = 10*SCALE;
    verticalSpeed = 0;
    horizontalSpeed = 0;
    rightHeld = false;
    leftHeld = false;
    thrustHeld = false;
  }

  private final void loadImages() {
    try {
      loadLevelImage();
      shipImage      = Image.createImage("/ship.png");
      flameImage      = Image.createImage("/fire1.png");
      explosionImage      = Image.createImage("/explosion.png");

    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  final void loadLevelImage()  {
    try {
      levelImage = Image.createImage(getCurrentLevelPath());
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  final void setLanding(Landing ln) {
    this.landing = ln;
  }

  protected abstract int getLevelWidth();

  protected abstract int getLevelHeight();

  protected abstract int getGravity();

  protected abstract int getThrust();

  protected int getShipWidth() {
    return shipImage.getWidth();
  }

  protected int getShipHeight() {
    return shipImage.getHeight();
  }

  protected void showNotify() {
    System.err.println("showNotify");
    // Held keys are cleared because releases that happened while the canvas was hidden never
    // reached keyReleased.
    rightHeld=false;
    leftHeld=false;
    thrustHeld=false;
  }

  protected void hideNotify() {
    System.err.println("hideNotify");
    // Mid-flight the state is saved before hiding; during a crash or after game over it is not,
    // since the save has been deleted.
    if (!gameOver && crashStep==0) {
      saveGameState();
    }
    loop.paused = true;
  }

  public void paint(Graphics g) {
    // The clip is widened to the whole canvas, so the clip values passed below always cover the
    // full screen whatever region was requested.
    g.setClip(0,0,getWidth(),getHeight());

    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipWidth = g.getClipWidth();
    int clipHeight = g.getClipHeight();


    try {
      drawBackground(g,clipX,clipY,clipWidth,clipHeight);

      // Draw order: background, then ship and flame or the explosion, then the subclass overlay
      // last so the status bar stays on top.
      if (crashStep==0) {
        drawShip(g,clipX,clipY,clipWidth,clipHeight);
        drawFlame(g,clipX,clipY,clipWidth,clipHeight);
      } else {
        drawExplosion  (g,clipX,clipY,clipWidth,clipHeight);
      }

      drawLevel(g,clipX,clipY,clipWidth,clipHeight);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // Draws the explosion frame for the current crash step from a strip of five frames.
  private final void drawExplosion(Graphics g,int clipX,int clipY, int clipWidth, int clipHeight) {
    // The explosion's bottom lines up with the ship's bottom, centred on shipX/SCALE plus the ship
    // width; crashTick repaints the same box.
    int x = shipX/SCALE+getShipWidth();
    int y = shipY/SCALE+getShipHeight();

    int actualX = x - getExplosionWidth()/2;
    int actualY = y - getExplosionHeight();
    g.setClip(actualX,actualY,getExplosionWidth(),getExplosionHeight());
    // With the clip one frame wide, shifting the strip left by (crashStep-2) frame widths shows
    // only that frame, e.g. step 4 draws the third frame.
    g.drawImage(explosionImage,actualX-getExplosionWidth()*(crashStep-2),actualY,Graphics.TOP|Graphics.LEFT);

    g.setClip(clipX,clipY,clipWidth,clipHeight);
  }

  protected abstract void drawLevel(Graphics g,int clipX,int clipY, int clipWidth, int clipHeight);

  protected String getSpeedText() {
    StringBuffer message = new StringBuffer();
    message.append("speed: ");
    // Scaled speed divided by 100, so the landing limit of 1500 reads as 15.
    message.append(Integer.toString(verticalSpeed/100));
    return message.toString();
  }

  public void repaintRegion(int x,int y,int width,int height) {
    if (x<0) {
      x=0;
    }
    if (y<0) {
      y=0;
    }


    // Trims the rectangle at the level's right and bottom edges: x 170 with width 10 on a 176-wide
    // level repaints width 6.
    super.repaint(x,y,x+width>getLevelWidth()?getLevelWidth()-x:width,y+height>getLevelHeight()?getLevelHeight()-y:height);
  }

  final int getExplosionWidth() {
    return explosionImage.getWidth()/5;
  }

  final int getExplosionHeight() {
    return explosionImage.getHeight();
  }

  private void drawBackground(Graphics g,int clipX,int clipY, int clipWidth, int clipHeight) {
    g.drawImage(levelImage,0,0,Graphics.TOP|Graphics.LEFT);
    // The rows below the level are cleared, so nothing shown before stays there.
    g.setColor(0);
    g.fillRect(0,getLevelHeight(),getWidth(),getHeight()-getLevelHeight());
  }

  private void drawShip(Graphics g,int clipX,int clipY, int clipWidth, int clipHeight) {
    int actualX = (shipX)/SCALE;
    int actualY = (shipY)/SCALE;

    g.drawImage(shipImage,actualX,actualY,Graphics.TOP|Graphics.LEFT);
  }

  private void drawFlame(Graphics g,int clipX,int clipY, int clipWidth, int clipHeight) {
    // The flame appears for any held key, not only thrust, and only while fuel remains.
    if (fuel>0 && (rightHeld|| leftHeld|| thrustHeld)) {
      int flameX = getFlameX();
      int flameY = getShipBottom();
      g.drawImage(flameImage,flameX,flameY,Graphics.TOP|Graphics.LEFT);
    }
  }

  public void commandAction(Command c, Displayable s) {

  }

  protected void keyRepeated(int keyCode) {
    keyPressed(keyCode);
  }

  /**
   * Negative codes are the device key codes named in the case comments.
   */
  protected synchronized void keyReleased(int keyCode) {
    switch (keyCode) {
      case -4: // right arrow.
      case Canvas.KEY_NUM6:
        rightHeld=false;
        break;
      case -3: // left arrow.
      case Canvas.KEY_NUM4:
        leftHeld=false;
        break;
      case -1: // up arrow.
      case Canvas.KEY_NUM2:
        thrustHeld=false;
        break;
    }
  }

  protected synchronized void keyPressed(int keyCode) {
    // Any key resumes a loop paused by a landing or by hideNotify; the right soft key then pauses
    // it again while the menu shows.
    loop.paused = false;

    switch (keyCode) {
      case -7: // right soft key.
        landing.showMenu(); 
        loop.paused = true;
        break;
      case -4: // right arrow.
      case Canvas.KEY_NUM6:
        rightHeld=true;
        break;
      case -3: // left arrow.
      case Canvas.KEY_NUM4:
        leftHeld=true;
        break;
      case -1: // up arrow.
      case Canvas.KEY_NUM2:
        thrustHeld=true;
        break;
    }
  }

  /**
   * Fuel is used once per tick however many keys are held, down to an empty tank. Thrust only acts
   * while fuel remains, but gravity always applies.
   */
  private final synchronized void updatePhysics() {
    // Fuel is taken before thrust is checked, so at fuel 1 with a key held fuel drops to 0 and no
    // thrust is added that tick.
    if ((rightHeld|| leftHeld || thrustHeld) && fuel>0) {
      fuel--;
    }

    if (fuel>0) {
      if (leftHeld) {
      horizontalSpeed-=getThrust();
      }
      if (rightHeld) {
        horizontalSpeed+=getThrust();
      }
      if (thrustHeld) {
        verticalSpeed-=getThrust();
      }
    }

    // auto gravity.
    verticalSpeed+=getGravity();
    shipX+=horizontalSpeed;
    shipY+=verticalSpeed;

    if (shipX>getLevelWidth()/SCALE || shipX<0) {
      // Wraps the position into 0 to getLevelWidth()*SCALE-1.
      shipX = modulo(shipX,getLevelWidth()*SCALE);
    }

    // Contact is judged on the new position and speed after the move.
    checkLanding();
  }

  final void repaintShip() {
    int actualX = (shipX)/SCALE;
    int actualY = (shipY)/SCALE;
    // One extra pixel on each side covers rounding of the scaled position.
    repaintRegion(actualX-1,actualY-1,getShipWidth()+2,getShipHeight()+2);
  }

  final void repaintFlame() {
    int flameX = getFlameX();
    int flameY = getShipBottom();
    repaintRegion(flameX-1,flameY-1,getFlameWidth()+2,getFlameHeight()+2);
  }


  protected final int getFlameX() {
    // Centres the flame under the ship: a 10-pixel flame under a 16-pixel ship starts 3 pixels
    // right of the ship's left edge.
    return (shipX)/SCALE-(getFlameWidth()-
                      getShipWidth())/2;
  }

  protected final int getShipBottom() {
    return (shipY)/SCALE+getShipHeight();
  }


  protected abstract void flushFrame();

  /**
   * Advances the game by one frame.
   */
  void tick() {
    if (crashStep!=0) {
      crashTick();
    } else {
      // Repainting before the move erases the old image and after it draws the new one;
      // serviceRepaints forces painting before flushFrame adds the subclass's own area.
      repaintShip();
      repaintFlame();

      updatePhysics();

      repaintShip();
      repaintFlame();
      serviceRepaints();

      flushFrame();

      serviceRepaints();
    }
  }

  void markCrashed() {
    crashStep = 1;
  }

  final void crashTick() {
    System.err.println("doCrashTick()");
    crashStep++;
    if (crashStep<7) {
      int xMiddle = shipX/SCALE+getShipWidth();
      int yMiddle = shipY/SCALE+getShipHeight();

      repaintRegion(xMiddle-getExplosionWidth()/2-1,yMiddle-getExplosionHeight()-1,getExplosionWidth()+2,getExplosionHeight()+2);
    } else {
      // The save is removed so Continue is not offered for a lost game, the loop is paused, and
      // crashStep returns to 0 so paint draws the ship again.
      gameOver = true;
      deleteSavedGame();
      landingCount = 0;
      loop.paused = true;
      crashStep = 0;
      landing.onGameEnded();
    }
  }

  private final void checkLanding() {
    int actualBottom = getShipHeight()+shipY/SCALE;
    // Columns are checked left to right; the first whose bottom reaches its surface decides the
    // outcome and the loop stops, so one tick gives at most one landing or crash.
    for (int i=0;i<getShipWidth();i++) {
      int actualX      = shipX/SCALE+i;

      if (actualX<getLevelWidth() && actualX>=0) {
        if (actualBottom>=getSurfaceY(actualX)/SCALE) {
          if (isLandingSafe()) {
            // Integer arithmetic: fuel 85 and speed 300 give 10 + 850/170 = 15 plus 15*1200/1500 =
            // 12, so 27. Touching down at exactly the limit earns no softness points.
            int levelScore = (10+10*fuel/maxFuel) + (15 * (getMaxLandingSpeed() - verticalSpeed)/
                getMaxLandingSpeed());
            Alert alert = new Alert("Landed",
                                    "You have landed.\n Level score is: "+levelScore+"\n",
                                    null, AlertType.INFO);
            // Return to this screen once the Alert is dismissed.
            Display.getDisplay(landing).setCurrent(alert, this);
            // Advancing landingCount before resetState and loadLevelImage moves play to the next
            // level; the loop stays paused until a key is pressed.
            landingCount++;
            loop.paused = true;
            resetState();
            score += levelScore;
            // A landing adds a third of the tank, 56 units, capped at maxFuel.
            fuel += maxFuel/3;
            if (fuel>maxFuel) {
              fuel = maxFuel;
            }

            loadLevelImage();
          } else {
            markCrashed();
            // The save goes at once, so a crashing ship cannot be resumed through Continue.
            deleteSavedGame();
          }
          break;
        }
      }
    }
  }

  protected final boolean isTooFast() {
    // Strictly greater, so touching down at exactly 1500 is still safe.
    return verticalSpeed>this.getMaxLandingSpeed();
  }

  final boolean isLandingSafe() {
    if (isTooFast()) {
      return false;
    }

    for (int idx=0;idx<getShipWidth();idx++) {
      int x = shipX/SCALE+idx;
      // A column past the right edge counts as off the pad.
      if (x>=getLevelWidth() || !isPadAt(x)) {
        return false;
      }
    }

    return true;
  }

  public void run() {

  }

  static final byte[] readRecord(String recordStore) {
    byte [] record = null;
    RecordStore rs = null;
    try {
        // Opened without creating it, so a missing store gives null; the finally block closes it
        // in every case.
        rs = RecordStore.openRecordStore(recordStore, false);
        RecordEnumeration re = rs.enumerateRecords(null, null, false);

        if (re.hasNextElement()) {
          record = rs.getRecord(re.nextRecordId());
        } else {
          record = null;
        }
    } catch (RecordStoreException rse) {
        record = null;
    } finally {
    if (rs != null) {
        try {
            rs.closeRecordStore();
        }
        catch (RecordStoreException rse) {
        }
      }
    }
    return record;
  }

  static final boolean saveHighScore(int score) {
    byte[] bytes  = new byte[4];
    writeInt(bytes,0,score);
    return writeRecord("LandingHighScore",bytes);
  }

  final boolean loadGameState() {
    byte[] bytes = readRecord("GameStateRecordStore");
    // Only a record of exactly seven ints is accepted; anything else leaves the current state
    // untouched.
    boolean ret =  (bytes!=null && (bytes.length==7*4));
    if (ret) {
      restoreState(bytes);
    }
    System.err.println("loadBoardFromRecordStore="+ret);
    return ret;
  }

  private final void restoreState(byte[] bytes) {
    // Offsets must match serializeState field for field.
    shipX = readInt(bytes,0);
    shipY = readInt(bytes,4);
    fuel = readInt(bytes,8);
    horizontalSpeed = readInt(bytes,12);
    verticalSpeed = readInt(bytes,16);
    score = readInt(bytes,20);
    landingCount = readInt(bytes,24);
  }

  static final boolean writeRecord(String recordStore, byte[] bytes) {
    boolean wroteBool = false;
    RecordStore rs = null;
    try {
      // Creates the store if needed, then overwrites its first record or adds one, so each store
      // keeps a single record; any RMS error, including on close, returns false.
      rs = RecordStore.openRecordStore(recordStore, true);
      if ( rs != null ) {
        RecordEnumeration re = rs.enumerateRecords(null, null, false);

        if (re.hasNextElement()) {

          rs.setRecord(re.nextRecordId(), bytes, 0, bytes.length);
        } else {
          rs.addRecord(bytes, 0, bytes.length);
        }

        wroteBool = true;
      }
    } catch(RecordStoreNotOpenException rsno) {
      wroteBool = false;
    } catch (RecordStoreNotFoundException rsnf) {
      wroteBool = false;
    } catch (RecordStoreFullException rsfe) {
      wroteBool = false;
    } catch (RecordStoreException rse) {
      wroteBool = false;
    } finally {
      try {
        if (rs != null) {
          rs.closeRecordStore();
        }
      } catch (RecordStoreException rse) {
        wroteBool = false;
      }
    }

    return (wroteBool);
  }

  private static final void writeInt(byte[] bytes, int offset, int v) {
    // Big-endian: 300 is written as 0, 0, 1, 44.
    bytes[offset + 0] = (byte) ((v >> 24) & 0xFF);
    bytes[offset + 1] = (byte) ((v >> 16) & 0xFF);
    bytes[offset + 2] = (byte) ((v >>  8) & 0xFF);
    bytes[offset + 3] = (byte) (v & 0xFF);
  }

  private static final int readInt(byte[] b, int offset) {
    int value = 0;

    // Masking with 0xFF undoes sign extension, so negative values such as an upward speed
    // round-trip unchanged.
    int i0 = b[offset + 0] & 0xFF;
    int i1 = b[offset + 1] & 0xFF;
    int i2 = b[offset + 2] & 0xFF;
    int i3 = b[offset + 3] & 0xFF;

    value |= (i0 << 24);
    value |= (i1 << 16);
    value |= (i2 << 8);
    value |= i3;

    return value;
  }

  static final int getHighScore() {
    byte[] bytes   = readRecord("LandingHighScore");
    int ret = 0;
    // Yields 0 when no high score is saved or the record has the wrong length.
    if (bytes!=null && (bytes.length==4)) {
      ret = readInt(bytes,0);
    }
    return ret;

  }


  final int getScore() {
    return score;
  }

  final boolean isGameOver() {
    return gameOver;
  }

  private final byte[] serializeState() {
    byte[] ret = new byte[7*4];
    writeInt(ret,0,shipX);
    writeInt(ret,4,shipY);
    writeInt(ret,8,fuel);
    writeInt(ret,12,horizontalSpeed);
    writeInt(ret,16,verticalSpeed);
    writeInt(ret,20,score);
    writeInt(ret,24,landingCount);

    return ret;
  }

  private static final void deleteSavedGame() {
      try {
          // A missing store throws and is ignored, so deleting twice is harmless.
          RecordStore.deleteRecordStore("GameStateRecordStore");
      } catch (RecordStoreException knfe) {
      } finally {
        System.err.println("deleteBoardRecordStore");
      }
  }

  final boolean saveGameState() {
    byte[] bytes = serializeState();
    boolean ret = writeRecord("GameStateRecordStore",bytes);
    System.err.println("writeGameStateToRecordStore="+ret);
    return ret;
  }

  static final boolean hasSavedGame() {
    boolean isEnum = false;
    RecordStore boardRS = null;

    try {
      // True only when the store exists and holds a record; any RMS error counts as no save.
      boardRS = RecordStore.openRecordStore("GameStateRecordStore", false);

      if (boardRS != null) {
        RecordEnumeration re = boardRS.enumerateRecords(null, null, false);

        if (re.hasNextElement()) {
          isEnum = true;
          boardRS.closeRecordStore();

          System.err.println("isSavedGameExist="+isEnum);
          return (isEnum);
        } else {
          boardRS.closeRecordStore();
        }
      }
    } catch (RecordStoreException rnf) {
      rnf.printStackTrace();
      isEnum = false;
    }
    System.err.println("isSavedGameExist=false");
    return false;
  }
}

/*
 * Runs the MIDlet lifecycle around one PokerCanvas: startApp optionally counts a trial launch,
 * shows a splash and opens the menu, adding a Continue entry when a saved game exists. The game is
 * saved as one colon-separated text record, id 1, in a record store held in static fields.
 * initStore must run before any read or write, and closeStore resets the store after each save.
 * writeGame and loadGame must agree on field order, and setTrial and getTrial read and rewrite
 * field 19 of the same record.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Poker extends MIDlet
{
  public InfoForm infoForm = null;
  public InfoForm extraForm = null;
  public InfoForm payoutForm = null;
  public InfoForm helpForm = null;
  public PokerCanvas game = null;
  public String mode = "e";
  public boolean color = false;
  public boolean trialVersion = false;
  private Deck pool = new Deck(false);

  /**
   * setRecord passes this when the text is null or empty, so record 1 is overwritten with zero
   * bytes rather than removed.
   */
  private static final byte[] emptyBytes = new byte[0];
  protected static final String storeName = "poker_bdi";
  /**
   * The open store and its flag are static and shared by every call. storeReady is true only after
   * openStore has succeeded, and closeStore clears both.
   */
  protected static RecordStore store = null;

  protected static boolean storeReady = false;

  /**
   * startApp shows the trial-over screen once trials exceeds maxTrials, so with a limit of 5 the
   * sixth counted launch is blocked.
   */
  public static int trials = 0;
  public static int maxTrials = 5;

  public Poker()
  {
    color = Display.getDisplay(this).isColor();

    if (game == null)
      game = new PokerCanvas(this, Display.getDisplay(this), "");
  }


  public final void startApp()
  {
    // getCurrent is null before any screen has been set, so this block runs on the first start;
    // after a pause the current screen remains and startApp does nothing.
    if (Display.getDisplay(this).getCurrent() == null)
    {
      // The count is read, increased and written back, and failures in either step are swallowed.
      // For example, a stored 5 gives trials 6, which is above maxTrials, so showTrialOver runs.
      if (trialVersion && PokerCanvas.device != 3410)
      {
        try
        {
          trials = getTrial();
        } catch (Exception e) {
        }
        System.out.println("trial number ".concat(String.valueOf(String.valueOf(trials))));
        trials += 1;
        try
        {
          setTrial(trials);
        } catch (Exception e) {
        }
      }
      if (trials > maxTrials)
      {
        showTrialOver();
      }
      else
      {
        // Here the canvas itself acts as the splash: state 25 is shown while startApp sleeps 3
        // seconds, and then state 23 is set.
        if (PokerCanvas.device == 500)
        {
          game.state = 25;
          Display.getDisplay(this).setCurrent(game);
          game.repaint();
          try {
            Thread.sleep(3000L);
          }
          catch (InterruptedException e) {
          }
          try {
            // hasSaved throws on an empty or malformed record; the catch then leaves the menu
            // without a Continue entry.
            if (hasSaved())
              game.menuItems.insertElementAt("Continue", 0);
          }
          catch (Exception e)
          {
          }
          game.state = 23;
          game.updateButtons();
          game.repaint();
        }
        else
        {
          Alert alert = new Alert(null, null, loadImage("/splash.png"), AlertType.INFO);

          game.state = 23;



          // setCurrent(alert, game) shows the alert for 2000 ms and then the canvas, which is
          // already in state 23.
          alert.setTimeout(2000);
          try {
            if (hasSaved())
              game.menuItems.insertElementAt("Continue", 0);
          }
          catch (Exception e)
          {
          }
          Display.getDisplay(this).setCurrent(alert, game);
        }
      }
    }
  }


  public final void showGame()
  {
    if (game == null)
      game = new PokerCanvas(this, Display.getDisplay(this), "");
    Display.getDisplay(this).setCurrent(game);
  }

  public final void resume()
  {
    if (game == null)
      game = new PokerCanvas(this, Display.getDisplay(this), "resume");
    setState(19);
    Display.getDisplay(this).setCurrent(game);
  }

  public final void pauseApp()
  {
    // On these devices the current state is stashed in backState and the state is set to 21 without
    // saving.
    if ((PokerCanvas.device == 95) || (PokerCanvas.device == 85) || (PokerCanvas.device == 90) || (Constants.PLATFORM.compareTo("motorola") == 0))
    {
      game.backState = game.state;
      game.state = 21;
    }
    else if (game.prevState != 23) {
      saveGame();
    }
  }

  public final void destroyApp(boolean unconditional)
  {
    if (game.prevState != 23)
      saveGame();
  }

  /**
   * The write and the close are tried separately, so the store is closed even after a failed
   * write. The printed prefixes tell store errors from other errors.
   */
  protected final void saveGame()
  {
    try
    {
      writeGame();
    } catch (Exception e) {
      if (e instanceof RecordStoreException)
        System.out.println("5" + e);
      else
        System.out.println("9" + e);
    }
    try {
      closeStore();
    } catch (RecordStoreException e) {
      System.out.println("6" + e);
    } catch (Exception e) {
      System.out.println("10" + e);
    }
  }

  public final void quit() {
    // notifyDestroyed does not make the platform call destroyApp, so it is called here first to
    // save the game.
    destroyApp(false);
    notifyDestroyed();
  }

  public final void setState(int state)
  {
    game.state = state;
  }

  public final void showHelp(String topic, int alternate)
  {
    if (infoForm == null)
      infoForm = new InfoForm(this, Display.getDisplay(this), "Help", 0);
    infoForm.setTopic(topic);
    Display.getDisplay(this).setCurrent(infoForm);
  }

  public final void pauseBriefly(String s)
  {
    // serviceRepaints forces the state-17 frame to be painted before the 3-second sleep blocks
    // this thread.
    if (Display.getDisplay(this).getCurrent().equals(game))
    {
      setState(17);
      game.repaint();
      game.serviceRepaints();
      try {
        Thread.sleep(3000L);
      }
      catch (InterruptedException e)
      {
      }
    }
  }

  public final boolean hasSaved()
  {
    String s = "";

    if (!storeReady)
      try {
        initStore();
      }
      catch (Exception e)
      {
      }
    try {
      s = readRecord();
    }
    catch (Exception e)
    {
    }

    Vector sti = null;
    try 
    {
    	sti = game.split(s, ":");
    }
    catch (Exception e)
    {
      throw rethrow(new Exception(""));
    }
    // An empty or non-numeric first field makes parseInt throw NumberFormatException out of this
    // method instead of returning false.
    Integer.parseInt(sti.elementAt(0).toString());


    if ((sti == null) || (sti.size() < Constants.SAVE_FIELD_COUNT))
    {
      return false;
    }

    return true;
  }

  /**
   * The field layout is: 0 state, 1 bank, 2 resultTitle, 3 resultText, 4 bet, 5–9 held,
   * 10–14 faceUp, 15–19 hands, 20–24 deck.next, 25 variant, 26 betIndex. It must match the write
   * order in writeGame.
   */
  protected final void loadGame()
  {
    String s = "";

    if (!storeReady)
      try {
        initStore();
      }
      catch (Exception ex1)
      {
        System.out.println(ex1.toString());
      }
    try {
      s = readRecord();
    }
    catch (Exception ex2) {
      System.out.println(ex2.toString());
    }
    // Setting changed lets a later writeGame store this state again instead of returning early.
    PokerCanvas.changed = true;
    Vector sti = game.split(s, ":"); 
    game.state = Integer.parseInt(sti.elementAt(0).toString());
    game.bank = Integer.parseInt(sti.elementAt(1).toString());
    game.resultTitle = sti.elementAt(2).toString();
    // writeGame writes a null title as the text "null"; this turns it back into null.
    if (game.resultTitle.compareTo("null") == 0) {
      game.resultTitle = null;
    }
    game.resultText = sti.elementAt(3).toString();
    if (game.resultText.compareTo("null") == 0) {
      game.resultText = null;
    }
    game.bet = Integer.parseInt(sti.elementAt(4).toString());
    for (int i = 0; i < 5; i++) {
      game.held[i] = toBoolean(sti.elementAt(5 + i).toString());
    }
    for (int i = 0; i < 5; i++) {
      game.faceUp[i] = toBoolean(sti.elementAt(10 + i).toString());
    }
    for (int i = 0; i < 5; i++) {
      // Card groups are looked up in Deck.BY_KEY by the text that describe produced; an unknown
      // key yields null.
      game.hands[i] = lookupVector(sti.elementAt(15 + i).toString());
    }
    for (int i = 0; i < 5; i++) {
      game.deck.next[i] = lookupVector(sti.elementAt(20 + i).toString());
    }
    game.variant = Integer.parseInt(sti.elementAt(25).toString());
    game.betIndex = Integer.parseInt(sti.elementAt(26).toString());


    if ((sti == null) || (sti.size() < Constants.SAVE_FIELD_COUNT))
    {
      throw rethrow(new Exception(""));
    }
  }

  /**
   * The state field takes the first of state, lastState, prevState and backState that lies in
   * 2..4, otherwise 2. For example, state 7 and lastState 3 store 3. Nothing is written while state
   * is 14 or PokerCanvas.changed is false.
   */
  protected final void writeGame()
  {
    int savedState = 0;
    if ((game.state >= 2) && (game.state <= 4)) {
      savedState = game.state;
    }
    else if ((game.lastState >= 2) && (game.lastState <= 4)) {
      savedState = game.lastState;
    }
    else if ((game.prevState >= 2) && (game.prevState <= 4)) {
      savedState = game.prevState;
    }
    else if ((game.backState >= 2) && (game.backState <= 4)) {
      savedState = game.backState;
    }
    else {
      savedState = 2;
    }

    if ((game.state == 14) || (!PokerCanvas.changed) || (savedState == 0))
    {
      return;
    }

    if (!storeReady)
      try {
        initStore();
      }
      catch (Exception e) {
        System.out.println(e.toString());
      }
    // Fields are joined with ':', so resultTitle and resultText must not contain ':' or every
    // later field shifts on reading.
    String record = savedState + ":" + game.bank + ":" + game.resultTitle + ":" + game.resultText + ":" + game.bet + ":";

    for (int i = 0; i < 5; i++) {
      record += game.held[i] + ":";
    }
    for (int i = 0; i < 5; i++) {
      record += game.faceUp[i] + ":";
    }
    for (int i = 0; i < 5; i++) {
      record += describe(game.hands[i]) + ":";
    }
    for (int i = 0; i < 5; i++) {
      record += describe(game.deck.next[i]) + ":";
    }
    // There is no trailing colon: 5 header fields, 20 card fields, variant and betIndex make 27
    // fields.
    record += game.variant + ":" + game.betIndex;
    try {
      // A next record ID above 1 means a record was added before, so record 1 is overwritten;
      // otherwise addRecord creates it with id 1.
      if ((storeReady) && (store.getNextRecordID() > 1))
        setRecord(1, record);
      else
        writeRecord(record);
    }
    catch (RecordStoreException e) {
      throw rethrow(new Exception("test e " + e));
    }
  }

  private static void openStore()
    throws RecordStoreException
  {
    if (store == null)
      store = RecordStore.openRecordStore(storeName, true);
  }

  protected static final void initStore()
  {
    storeReady = true;
    try {
      openStore();
    } catch (RecordStoreException e) {
      storeReady = false;
    }
    // If the store will not open, it is deleted and recreated empty, which drops the saved game
    // and the trial count.
    if (!storeReady)
      try {
        RecordStore.deleteRecordStore(storeName);
        openStore();
        storeReady = true;
      } catch (RecordStoreException e) {
      }
  }

  protected static final void closeStore() throws RecordStoreException
  {
    if (store != null) {
      store.closeRecordStore();
      // Nulling the reference makes the next openStore reopen the store rather than reuse a closed
      // handle.
      store = null;
    }
    storeReady = false;
  }

  protected final void writeRecord(String record) throws RecordStoreException {
    // Even an empty record is added, so record 1 exists for later setRecord and readRecord calls.
    if ((record == null) || (record.length() == 0))
      store.addRecord(null, 0, 0);
    else
      store.addRecord(record.getBytes(), 0, record.length());
  }

  protected final void setRecord(int id, String what)
    throws RecordStoreException
  {
    if ((what == null) || (what.length() == 0))
      store.setRecord(id, emptyBytes, 0, 0);
    else
      store.setRecord(id, what.getBytes(), 0, what.length());
  }

  protected final String readRecord() throws RecordStoreException
  {
    // getRecord returns null for a record with no data, and that case becomes an empty string.
    byte[] ret = store.getRecord(1);
    if ((ret == null) || (ret.length == 0)) {
      return "";
    }
    return new String(ret);
  }

  protected final String describe(Vector cards) {
    // The result must be a key of Deck.BY_KEY so that lookupVector restores the same card group on
    // load.
    return Deck.indexText(cards) + Deck.suitCode(cards);
  }

  protected final Vector lookupVector(String s)
  {
    return (Vector)Deck.BY_KEY.get(s);
  }

  protected final boolean toBoolean(Object str)
  {
    if (str.toString().compareTo("true") == 0) {
      return true;
    }
    return false;
  }

  private Image loadImage(String src)
  {
    Image newImage = null;

    try
    {
      newImage = Image.createImage(src);
    }
    catch (IOException localIOException)
    {
    }

    return newImage;
  }

  protected final void setTrial(int tc)
  {
    String s = "";

    if (!storeReady)
      try {
        initStore();
      }
      catch (Exception localException1)
      {
      }
    try {
      s = readRecord();
    }
    catch (Exception localException2)
    {
    }

    Object str = null;
    String s3 = "";

    Vector vec = null; 
    try 
    {
    	vec = game.split(s, ":");
      // Field 19 gets the count, and then all fields are rejoined. The join leaves a trailing
      // colon, which the substring removes: fields a and b become "a:b:" and then "a:b". A record
      // too short for index 19 throws here.
      vec.setElementAt(new Integer(tc), 19);
      for (int i = 0; i < vec.size(); i++) {
        s3 = String.valueOf(String.valueOf(s3)).concat(String.valueOf(String.valueOf(String.valueOf(String.valueOf(vec.elementAt(i).toString())).concat(":"))));
      }


      int trim = s3.length() - 1;
      s3 = s3.substring(0, trim);

      if ((storeReady) && (store.getNextRecordID() > 1))
        setRecord(1, s3);
      else {
        writeRecord(s3);
      }
    }
    catch (Exception localException3)
    {
      throw rethrow(new Exception(""));
    }
    if ((vec == null) || (vec.size() < Constants.SAVE_FIELD_COUNT))
    {
      throw rethrow(new Exception(""));
    }
  }

  protected final int getTrial()
  {
    String s = "";

    if (!storeReady)
      try {
        initStore();
      }
      catch (Exception localException1)
      {
      }
    try {
      s = readRecord();
    }
    catch (Exception localException2)
    {
    }

    Object str = null;

    Vector vec = null; 

    int j = 0;

    try
    {
    	vec = game.split(s, ":");
      // Any failure, such as no record, fewer than 20 fields or a non-numeric field 19, is
      // rethrown; startApp catches it and trials keeps its value.
      return Integer.parseInt(vec.elementAt(19).toString());
    }
    catch (Exception localException3)
    {
      throw rethrow(new Exception(""));
    }
  }

  public final void showTrialOver()
  {
    game = null;
    game = new PokerCanvas(this, Display.getDisplay(this), "Trial over");
    Display.getDisplay(this).setCurrent(game);
  }

  // Throws a checked exception without declaring it on the caller.
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // Erasure leaves this cast unchecked, so the checked exception is thrown unchanged. The
    // RuntimeException return type lets callers write throw rethrow(...).
    throw (T) thrown;
  }
}

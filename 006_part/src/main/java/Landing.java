import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * MIDlet that owns the main menu, the instructions form and the single game canvas, and switches
 * the display between them.
 */
public class Landing extends MIDlet implements CommandListener {

  /**
   * The MIDlet constructor. Creates the menu and its commands.
   */
  public Landing() {

      // Create the menu.
      createMenuItems();
  }

  /**
   * If the splash screen cannot be built, the menu is shown straight away.
   */
  private final void showLoadingScreen() {
    try {
      SplashCanvas ld = new SplashCanvas(this);
      Display.getDisplay(this).setCurrent(ld);
    } catch (IOException e) {
      showMenu();
    }
  }

  /**
   * Sets up the menu and its commands but will not display them.
   */
  private final void createMenuItems() {
    // Create the menu.
    menu = new List("Mars", List.IMPLICIT);

    // Create the command for selecting list items.
    selectCommand = new Command("Select", Command.ITEM, 1);

    // Create commands for exiting the dialog.
    exitCommand = new Command("Exit", Command.EXIT, 2);
  }

  /**
   * The list is rebuilt on every display, so "Continue" appears only while canContinue() holds.
   * commandAction dispatches on these exact labels, so they must be kept in step with it.
   */
  private final void refreshMenu() {
    while (menu.size() > 0) {
      menu.delete(0);
    }
    if (canContinue()) {
      menu.append("Continue", null);
    }
    menu.append("New game", null);
    menu.append("High scores", null);
    menu.append("Instructions", null);
    menu.append("Exit", null);
    menu.setCommandListener(this);
  }

  /**
   * Called when this MIDlet is started.
   * Shows the loading screen the first time only.
   */
  protected void startApp() throws MIDletStateChangeException {
    // startApp runs again after a resume. Something is already current by then, so the splash is
    // shown only on the first start.
    if (Display.getDisplay(this).getCurrent() == null) {
      showLoadingScreen();
    }
  }

  /**
   * Not used for this example.
   */
  protected void pauseApp() {
  }

  /**
   * Tells the platform that the MIDlet has been destroyed.
   */
  protected void destroyApp(boolean unconditional) 
                                  throws MIDletStateChangeException {
    this.notifyDestroyed();
  }

  // ************************************************************
  // Trigger actions through commands in the menu.
  // ************************************************************

  /**
   * Respond to commands, including items from a menu.
   */
  public void commandAction(Command c, Displayable s) {
    if (s == menu) {
      if (List.SELECT_COMMAND == c) {
        // The selection is matched by its label text, not by index, because the list may or may
        // not start with "Continue".
        String menuItem = menu.getString(menu.getSelectedIndex());
        if (menuItem.equals("Continue")) {
          continueGame();
        }
        else if (menuItem.equals("New game")) {
          newGame();
        }
        else if (menuItem.equals("High scores")) {
          showHighScores();
        }
        else if (menuItem.equals("Instructions")) {
          showInstructions();
        }
        else if (menuItem.equals("Exit")) {
          exitGame();
        }
      }
    }
    else if (s == infoForm) {
      // Any action in a Form typically displays the menu.
      if (c == backCommand) {
        showMenu();
      }
    }
  }

  // ************************************************************
  // Menu action handler functions
  // ************************************************************

  List menu = null;
  private Form infoForm = null;

  private TerrainLevel gameScreen;

  //Command objects for selecting and insering into menus
  private Command selectCommand = null;
  private Command exitCommand = null;
  private Command backCommand = null;

  /**
   * A score equal to the stored high score also counts as a new one. A score of 0 is never saved.
   * getHighScore() returns 0 when nothing is stored.
   */
  final void onGameEnded() {
    int lastHighScore = LanderGameCanvas.getHighScore();
    int score = gameScreen.getScore();
    System.out.println("gameEnded! score=" + score + " highScore="+lastHighScore);
    if (score >= lastHighScore && score!=0) {
      LanderGameCanvas.saveHighScore(score);
      showWinScreen();
    } else {
      showMenu();
    }
  }

  /**
   * Display the menu.
   */
  final void showMenu() {
    if (menu == null) {
          createMenuItems();
    }
    refreshMenu();

    Display.getDisplay(this).setCurrent(menu);
  }

  /**
   * Display the "You win" screen.
   */
  final void showWinScreen() {
    System.out.println("showYouWinScrren()");
    Alert alert = new Alert("Game over!",
        "You have got high score! Your score is " + LanderGameCanvas.getHighScore(),
        null, AlertType.INFO);
    refreshMenu();
    // Show the menu once the Alert is dismissed.
    Display.getDisplay(this).setCurrent(alert, menu);
  }

  /**
   * Display the top score.
   */
  private final void showTopScore() {
    Alert alert = new Alert("Top score",
        "Top score: " + LanderGameCanvas.getHighScore() + "\n"
        , null, AlertType.INFO);
    // Use an overloaded version of setCurrent() when it is not necessary to
    // specify the appropriate next screen after the alert is shown. The next
    // screen is automatically set to display the previous Displayable that was
    // current when the Alert is shown.
    Display.getDisplay(this).setCurrent(alert);
  }

  /**
   * True for an unfinished game still in memory, or for a game state record left in the record
   * store.
   */
  private final boolean canContinue() {
    return ((gameScreen!=null) && !gameScreen.isGameOver()) || LanderGameCanvas.hasSavedGame();
  }

  /**
   * Only one canvas is ever created and then reused. Its constructor starts the game loop thread,
   * so a second canvas would mean a second loop.
   */
  private final void ensureGameScreen() {
    if (gameScreen == null) {
      gameScreen = new TerrainLevel();
      gameScreen.setLanding(this);
    }
  }

  /**
   * Continue the game.
   */
  final void continueGame() {
    ensureGameScreen();
    // If no valid record exists, loadGameState() returns false and the in-memory state is kept.
    // The level image is reloaded afterwards because the restored landing count may select a
    // different level.
    gameScreen.loadGameState();
    gameScreen.loadLevelImage();
    Display.getDisplay(this).setCurrent(gameScreen);
  }

  /**
   * Exit the game, in response to user selection.
   */
  final void exitGame() {
    try {
      destroyApp(false);
    } catch (MIDletStateChangeException e) {
      System.err.println("" + e);
    }
  }

  /**
   * Start a new game, in response to user selection.
   */
  final void newGame() {
    ensureGameScreen();
    gameScreen.reset();
    Display.getDisplay(this).setCurrent(gameScreen);
  }

  /**
   * Display the high scores, in response to user selection.
   */
  final void showHighScores() {
    showTopScore();
  }

  /**
   * Show the instructions form, with an appropriate view menu for exiting the
   * instructions and returning to the main menu.
   */
  final void showInstructions() {
    // The form and its back command are created again on each call. commandAction compares against
    // the latest backCommand.
    infoForm = new Form("Mars");
    infoForm.append("As an astronaut your task is to land your craft onto a special platform as softly as possible and avoid the rugged landscape. You are awarded points on how much fuel you use and the speed you land your craft at.");

    // The form itself will respond to selecting menu items and the softbuttons
    // for menu operations.
    infoForm.setCommandListener(this);

    // Set-up the command for returning to the menu.
    backCommand = new Command("Back", Command.BACK, 1);

    // Add the command to the form.
    infoForm.addCommand(backCommand);

    // Show the Form.
    Display.getDisplay(this).setCurrent(infoForm);
  }
}

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the invaders game: GameScreen loads its images, builds the board and runs its own thread.
 */
public class InvadersApp extends MIDlet {
    private GameScreen screen;

    protected void startApp() {
        // Only one GameScreen: each one starts a game thread that never ends.
        if (screen == null) {
            screen = new GameScreen();
        }
        Display.getDisplay(this).setCurrent(screen);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}

/*
 * Shows a logo full-screen, then calls showMenu on Landing once, after a 1.5-second background
 * wait or on the first key press, whichever comes first. Both triggers go through advance, whose
 * flag lets only the first one act.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends FullCanvas implements Runnable {

    Landing landing;
    Thread worker;
    private Image logo;
    private boolean pending = false;

    public SplashCanvas(Landing landing) throws IOException {
        this.landing = landing;
        logo = Image.createImage("/logo.png");
        // Set before the worker starts, so the timer's advance call finds it true.
        pending = true;
        worker = new Thread(this);
        worker.start();
    }

    /**
     * Synchronized so a key press and the timer cannot both pass the check and open the menu
     * twice.
     */
    private synchronized void advance() {
        if (pending) {
            landing.showMenu();
            pending = false;
        }
    }

    protected void keyPressed(int keyCode) {
        advance();
    }

    public void paint(Graphics g) {
        if (logo != null) {
            g.drawImage(logo, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    public void run() {
        try {
            // An interrupt just ends the wait early, and the menu still opens.
            Thread.sleep(1500);
        } catch (InterruptedException unused) {
            // Ignore early interrupt
        }
        advance();
    }
}

/*
 * Starts the game as a MIDlet: the constructor gets the Display, startApp builds the mainCanvas
 * once and shows it, and pauseApp forwards to the canvas's pause.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Vampire
    extends MIDlet
{

    mainCanvas canvas;
    Display display;

    public Vampire()
    {

        display = Display.getDisplay(this);

    }

    public void startApp()
    {

        if (canvas == null)
        {

            canvas = new mainCanvas(this);

        }

        canvas.repaint();
        display.setCurrent(canvas);

    }

    protected void pauseApp()
    {

        canvas.pause();

    }

    protected void destroyApp(boolean unconditional)
    {}
}

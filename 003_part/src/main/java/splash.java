/*
 * Canvas that shows one image and moves on to nextdis after five seconds, or earlier on a key
 * press once the 100 ms tick counter passes 20. Both exits cancel the timers, drop the image and
 * set parent.gamePaused, so a later startApp rebuilds the menu.
 */
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class splash extends Canvas {
    private String filename = null;
    pitfall parent = null;
    Timer timer = null;
    private Timer new_timer = null;
    Image titlescreen = null;
    Displayable nextdis = null;
    int counter=0;

    public splash(pitfall myparent,String file,Displayable dis) {
	parent = myparent;
	nextdis = dis;
        filename = file;
    }


    protected void paint(Graphics g) {
	// The timers start on first paint, so the countdown runs from when this screen is actually
	// shown rather than from construction.
	if(timer == null)
	    StartTimer();

	if(titlescreen==null) {
	    try {titlescreen = Image.createImage  (filename);
	    } catch (IOException x) {};
	}
	g.drawImage(titlescreen,0,0,Graphics.TOP | Graphics.LEFT);
    }

    protected void keyPressed(int keyCode) {
	// Reaching 21 takes 21 ticks of 100 ms, so key presses in about the first 2.1 seconds are
	// ignored.
	if(counter > 20)
	{
            parent.setDisplayable(nextdis);
            timer.cancel();
            timer = null;
            new_timer.cancel();
            titlescreen = null;
            parent.gamePaused = true;
            counter=0;
	}
    }

    protected void StartTimer() {
	TimerTask task = new TimerTask() {
		public void run()
		{
		    titlescreen = null;
		    timer.cancel();
		    timer = null;
		    new_timer.cancel();
		    parent.gamePaused = true;
                    counter=0;
		    parent.setDisplayable(nextdis);
		}
	    };
	timer = new Timer();
	timer.schedule(task,5000);

	TimerTask new_task = new TimerTask() {
		public void run()
		{
		    counter++;
		    
		}
	    };
	new_timer = new Timer();
	new_timer.schedule(new_task,100,100);
    }
}

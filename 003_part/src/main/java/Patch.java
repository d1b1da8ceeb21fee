/*
 * Canvas that shows the /Pitfall_Patch.png image centred on a white screen; it is opened from the
 * main menu once parent.Patch is set, and Back returns to the main menu.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Patch extends Canvas implements CommandListener {
    pitfall parent = null;

    private Command No = new Command(GameText.Back,Command.BACK,2);

    Image patch = null;

    public Patch(String str,pitfall obj) {
        parent = obj;
        setCommandListener(this);
        addCommand(No);
    }

    protected void paint(Graphics g) {
        // The image is loaded on first paint and kept. An IOException is ignored, which leaves
        // patch null, so the load is tried again on the next paint.
        if(patch==null) {
            try {patch = Image.createImage("/Pitfall_Patch.png");
            } catch (IOException x) {}; 
        }
        
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(patch,getWidth()/2,getHeight()/2,Graphics.HCENTER|Graphics.VCENTER);
    }

    public void commandAction(Command c, Displayable d) {
        if(c==No) {
            parent.setDisplayable(parent.menu);
        }
    }

}

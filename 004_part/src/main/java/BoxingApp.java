/*
 * MIDlet entry point that builds the game canvas once, shows it, and starts a loop thread that
 * calls canvas.process and canvas.callForm about every 60 ms while not paused. It also runs the
 * help screens: displayHelp shows a list of topics and pauses the loop. Choosing a topic opens a
 * form filled from the matching helpN.txt resource. Back goes from a topic to the list, and from
 * the list back to the canvas, which resumes the loop. The paused flag is written on the UI
 * callback thread and read by the loop thread.
 */
import com.vodafone.v10.system.device.DeviceControl;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class BoxingApp extends MIDlet implements Runnable, CommandListener {
	public static MIDlet app;
	public static BoxingCanvas canvas;
	public static BoxingForm form;
	public static Thread thread;
	public static Display display;	
	public static final boolean DEBUG_MATCH = false;


	/**
	 * The MIDlet lifecycle can call startApp more than once, so this guard keeps the canvas and
	 * loop thread from being created twice.
	 */
	public boolean construct = false;
	
	/**
	 * Volatile so that writes from commandAction and displayHelp on the UI thread reach the loop
	 * thread.
	 */
	private volatile boolean paused = false;

	// ヘルプ
	String fHelpText;
	Form fHelpPanel;
	StringItem fHelpItem;
	ChoiceGroup fHelpChoice;
	List fHelpList;
	Command fHelpBackCmd;
	public static boolean started = false;

	/*
	 * fps表示 start
	 */
	public String fps = "";
	int frame = 0;
	/*
	 * fps表示 end
	 */
	//ヘルプ用
	String[] helpTitles = {"<Weight Class>", "<Rank>", "<Hall of Fame>", "<Health>", "<Sound>", "<Abbreviation>"};

	public void startApp() {
		if (!construct) { 
			app = this;
			canvas = new BoxingCanvas();
			// Canvas commands, including oldcmd1 and oldcmd2, are routed to commandAction below.
			canvas.setCommandListener(this);	// ヘルプ用
			canvas.changeScreen(0);
			
			display = Display.getDisplay(this);
			display.setCurrent(canvas);

			thread = new Thread(this);
			thread.start();
			construct = true;
			DeviceControl.getDefaultDeviceControl().setDeviceActive(5, true);
		}
	}

	public void run() {
		try {
			// Runs until the thread is interrupted. While paused the loop also skips the sleep, so
			// it re-checks the flag continuously.
			while (true) {
				if (paused == false) {
					canvas.process(); 
					canvas.callForm(display); 
					Thread.sleep(60); 
				} 
			} 
		} catch (InterruptedException e) {
			return; 
		} 

	} 

	public void pauseApp() {
	}

	protected void destroyApp(boolean arg0) throws MIDletStateChangeException {
	}

	public void commandAction(Command command, Displayable displayable) {
		// The two canvas soft-key commands are turned into key codes 21 and 22 on the canvas.
		if( command == BoxingCanvas.oldcmd1 ){
			canvas.keyPressed(21);
		}else if( command == BoxingCanvas.oldcmd2 ){
			canvas.keyPressed(22);	
		}
		
		// Back on the help list returns to the game; Back on any other displayable shows the list
		// instead and keeps the loop paused.
		if (command.getCommandType() == Command.BACK) {
			if(displayable == fHelpList){
				display.setCurrent(canvas);
				paused = false;
			}else{
				display.setCurrent(fHelpList);
				paused = true;	
			}
		}else if ( command == List.SELECT_COMMAND){
		    int index = ((List) displayable).getSelectedIndex();
		    setHelp(index);
		}
	}
	
	public void displayHelp(){
		// The check is on fHelpPanel, so the list is built only until a first topic has been
		// opened; after that the existing list is reused.
		if(null == fHelpPanel){
			fHelpBackCmd = new Command("Back", Command.BACK, 1);
			fHelpList = new List("3D Boxing Help", List.IMPLICIT, helpTitles, null);
			fHelpList.addCommand(fHelpBackCmd);
			fHelpList.setCommandListener(this);
		}
		display.setCurrent(fHelpList);
		paused = true;
	}
	

	public void setHelp(int num){
		// Frees memory before allocating the form and reading the help text.
		System.gc();
		
		fHelpBackCmd = new Command("Back", Command.BACK, 1); 
		fHelpPanel = new Form(helpTitles[num]);
		fHelpItem = new StringItem("", "please wait...");
		fHelpPanel.append(fHelpItem);
        fHelpPanel.addCommand(fHelpBackCmd);
        fHelpPanel.setCommandListener(this);
        
        // The form appears with "please wait..." first and gets its text once the file is read.
        // For example, num 0 gives title "<Weight Class>" and file "help1.txt".
        display.setCurrent(fHelpPanel);
        fHelpText = getHelpText("help"+ (num + 1) + ".txt");
        fHelpItem.setText(fHelpText);
   }
	
	private String getHelpText(String path) {
       InputStream in = getClass().getResourceAsStream(path);
       if(null == in){
    	   return "Help is not available: text not found.";
       }
       StringBuffer sb = new StringBuffer(200);
       byte[] buf = new byte[200];
       String tmp;
       try{
	       // Reads 200-byte chunks until read reports no more bytes, decoding each chunk with the
	       // platform default encoding. Carriage returns become spaces, so CRLF line ends display
	       // as a space before the newline.
	       for(int len = in.read(buf); len > 0; len = in.read(buf)){
	          tmp = new String(buf, 0, len);
	          tmp = tmp.replace('\r',' ');
	          sb.append(tmp);
	       }
	
	       in.close();
       }catch(IOException ioe){
    	   return "Help is not available: error reading text.";
       }
       return sb.toString();
	}    
}

/*
 * Shows the title screen, draws a shrinking-title loading transition into an off-screen buffer,
 * and runs the main menu as an implicit List plus About, Key Map and Contact forms. A select or 5
 * key press on the canvas shows the list, and commandAction dispatches on the chosen row index, so
 * the row order built in the constructor and in the sound toggle must match its case numbers. Back
 * from the list returns to this canvas; Back from any other screen returns to the list.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class TitleCanvas extends FullCanvas implements CommandListener {
    Image titleImg;
    Image bufImg;
    Image keyImg;
    Image commandImg;
    Image copyImg;
    GameMain gameMain;
    Graphics bufg;
    Form about;
    Form contact;
    Form keymap;
    ChoiceGroup setGroup;
    List menuList;
    Font font;
    String[] arrayStr = new String[]{"Start Game", "Settings", "High Scores", "About",
            "Key Map", "Contact Us", "Exit"};
    Command backCmd = new Command("Back", Command.BACK, 1);
    Command okCmd = new Command("OK", Command.BACK, 1);
    Command cancelCmd = new Command("Cancel", Command.CANCEL, 1);
    /**
     * Set up from the sound setting read once in the constructor; the menu's sound toggle changes
     * only gameMain.soundFlag, not this object.
     */
    private final NokiaGameEffects gameEffects;
    short height;
    short width;
    short clipX;
    short clipY;
    boolean keyFlag;

    public TitleCanvas(GameMain gameMain) {
        this.gameMain = gameMain;
        // Height is fixed at 208 while width comes from the screen, and the buffer is sized from
        // both, so bufPaint clips and centres by these values rather than the real canvas height.
        height = 208;
        width = (short) getWidth();
        bufImg = Image.createImage(width, height);
        bufg = bufImg.getGraphics();
        this.gameEffects = new NokiaGameEffects(gameMain);
        if (gameMain.soundFlag == true) {
            gameEffects.resume();
        } else {
            gameEffects.pause();
        }
        try {
            titleImg = Image.createImage("/img/title.png");
            copyImg = Image.createImage("/img/menu/copy.png");

        } catch (IOException e) {
        }
        menuList = new List("Menu", List.IMPLICIT);
        // Row 0 reads Continue when a game can be resumed and Start Game otherwise; case 0 of
        // commandAction checks the same resumeFlag to pick its behaviour.
        if (gameMain.resumeFlag) {
            menuList.append("Continue", null);
        } else {
            menuList.append("Start Game", null);
        }

        if (gameMain.soundFlag == true) {
            menuList.append("Sound : ON", null);
        } else {
            menuList.append("Sound : OFF", null);
        }

        menuList.append("High Scores", null);
        menuList.append("About", null);
        menuList.append("Key Map", null);
        menuList.append("Contact Us", null);
        menuList.append("Exit", null);
        menuList.addCommand(backCmd);
        menuList.setCommandListener(this);
    }

    protected void keyPressed(int keyCode) {
        // -5 is the select key on Nokia devices
        if (keyCode == -5 || keyCode == Canvas.KEY_NUM5) {
            gameMain.display.setCurrent(menuList);
        }
    }

    /**
     * Only List.SELECT_COMMAND from menuList and backCmd are acted on; any other command is
     * ignored.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == List.SELECT_COMMAND) {
            if (d == menuList) {
                switch (menuList.getSelectedIndex()) {
                    case 0:
                        // A fresh start schedules a Loading task on the shared timer every 20 ms
                        // with no initial delay and keeps this canvas shown, so paint can display
                        // the buffer while loading runs.
                        if (gameMain.resumeFlag == false) {
                            gameMain.loading = new Loading(gameMain);
                            gameMain.timer.schedule(gameMain.loading, 0L, 20L);
                            gameMain.display.setCurrent(gameMain.titleCanvas);
                            break;
                        }
                        // Resuming restores the game state saved before the menu opened, stores 4
                        // as the saved state, shows the game canvas and drops gameMain's reference
                        // to this title canvas.
                        gameMain.gameCanvas.nGameState = gameMain.gameCanvas.nOldGameState;
                        gameMain.gameCanvas.nOldGameState = 4;
                        gameMain.display.setCurrent(gameMain.gameCanvas);
                        gameMain.titleCanvas = null;
                        break;

                    // The whole list is built again with the same seven rows so the sound row
                    // shows the new value; the flag is flipped and the label written in the same
                    // branch, e.g. soundFlag true becomes false and the row reads Sound : OFF.
                    case 1:
                        menuList = null;
                        menuList = new List("Menu", List.IMPLICIT);
                        if (gameMain.resumeFlag == true) {
                            menuList.append("Continue", null);
                        } else {
                            menuList.append("Start Game", null);
                        }
                        if (gameMain.soundFlag) {
                            gameMain.soundFlag = false;
                            menuList.append("Sound : OFF", null);
                        } else {
                            gameMain.soundFlag = true;
                            menuList.append("Sound : ON", null);
                        }
                        menuList.append("High Scores", null);
                        menuList.append("About", null);
                        menuList.append("Key Map", null);
                        menuList.append("Contact Us", null);
                        menuList.append("Exit", null);
                        menuList.addCommand(backCmd);
                        menuList.setCommandListener(this);
                        // Keeps the highlight on the sound row after the rebuild.
                        menuList.setSelectedIndex(1, true);
                        gameMain.display.setCurrent(menuList);
                        break;

                    case 2:
                        // The score board, like each form below, is created on first use and
                        // reused on later visits.
                        if (gameMain.scoreBoard == null) {
                            gameMain.scoreBoard = new ScoreBoard(gameMain);
                        }
                        gameMain.display.setCurrent(gameMain.scoreBoard);
                        break;

                    case 3:
                        // Attaching backCmd and this listener is what lets Back from the form
                        // return to menuList.
                        if (about == null) {
                            about = new Form("About");
                            about.append("Action Basketball\n1.0.0\n<How to play>\n1. Be a winner first started at 32 tournaments\n2. For the more score you will be a winner(1\'30\" Period)\n3. It is better for you to shoot or block when the character is high\n4. When you shoot under the rim you can do dunk\n5. Foul troubled when the character is closed\n<Instant game>\n* Every you win\n* Three point game : Shoot three point within limited time\n* Dunk game : Dunk forward moving rim within limited time");
                            about.addCommand(backCmd);
                            about.setCommandListener(this);
                        }
                        gameMain.display.setCurrent(about);
                        break;

                    case 4:
                        if (keymap == null) {
                            keymap = new Form("Key Map");
                            keymap.append("Jump : 5 or OK\nShoot : 5 or OK after jump\nBlock : 5 or OK after jump\nMove Up, Down, Left, Right : 2, 8, 4, 6 or Direct keys\nMove diagonal : 1, 3, 7, 9");
                            keymap.addCommand(backCmd);
                            keymap.setCommandListener(this);
                        }
                        gameMain.display.setCurrent(keymap);
                        break;

                    case 5:
                        if (contact == null) {
                            contact = new Form("Contact");
                            contact.append(copyImg);
                            contact.addCommand(backCmd);
                            contact.setCommandListener(this);
                        }
                        gameMain.display.setCurrent(contact);
                        break;

                    case 6:
                        gameMain.midlet.destroyApp(true);
                        gameMain.midlet.notifyDestroyed();
                        break;

                    default:
                        break;
                }
            }
        } else if (c == backCmd) {
            // The same backCmd object sits on the list and on every form, so the source
            // Displayable decides where Back goes.
            if (d == menuList) {
                gameMain.display.setCurrent(gameMain.titleCanvas);
            } else {
                gameMain.display.setCurrent(menuList);
            }
        }
    }

    /**
     * When keyFlag is false, bufImg is shown while gameMain.loading is non-null, and the static
     * title is drawn otherwise.
     */
    public void paint(Graphics g) {
        if (keyFlag) {
            g.setColor(0);
            g.fillRect(0, 0, width, height);
            g.setFont(font);
            g.setColor(254, 255, 255);
            g.drawImage(keyImg, 10, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(commandImg, 127, 127, Graphics.BOTTOM | Graphics.RIGHT);
        } else {
            if (gameMain.loading != null) {
                g.drawImage(bufImg, 0, 0, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(titleImg, 0, 0, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    /**
     * Advances the transition one step per call: both insets grow by 1, the buffer is cleared to
     * near-white, and the title is drawn through a clip inset by clipX and clipY on each side, so
     * at call 10 the visible rectangle is (10, 10, width - 20, 188).
     */
    void bufPaint() {
        clipX++;
        clipY++;
        bufg.setColor(254, 255, 255);
        bufg.fillRect(0, 0, width, height);
        if (clipX < width / 2 && clipY < height / 2) {
            bufg.setClip(clipX, clipY, width - clipX * 2, height - clipY * 2);
            bufg.drawImage(titleImg, 0, 0, Graphics.TOP | Graphics.LEFT);
        } else {
            // Once either inset reaches half the width or height, the title is no longer drawn;
            // each further call writes Loading above and Please Wait below the centre line and
            // adds 1 to gameMain.loadingCount.
            bufg.setFont(Font.getFont(0, 0, Font.SIZE_SMALL));
            bufg.setClip(0, 0, width, height);
            bufg.setColor(0, 0, 0);
            bufg.drawString("Loading", width / 2, height / 2, Graphics.HCENTER | Graphics.BOTTOM);
            bufg.drawString("Please Wait...", width / 2, height / 2, Graphics.HCENTER | Graphics.TOP);
            gameMain.loadingCount++;
        }
        // serviceRepaints after repaint makes paint run before bufPaint returns, so each step is
        // on screen before the next is drawn into the buffer.
        repaint();
        serviceRepaints();
    }
}

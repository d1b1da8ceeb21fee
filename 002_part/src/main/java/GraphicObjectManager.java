import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Loads the game's images from the jar root, draws the visible map into the off-screen tile
 * buffer and draws the sprites and the player. Each sprite sheet holds one cell per frame in a
 * row, and a second row for sprites facing left.
 */
public class GraphicObjectManager {
    /** Every sprite but the player. */
    public Vector spriteVector = new Vector();

    private final mainCanvas canvas;
    private final Random random = new Random();
    private Image tiles;
    private Image hero, bat, vapour, foe, boss, item, shot, melee, ray;

    public GraphicObjectManager(mainCanvas canvas, Image screen) {
        this.canvas = canvas;
    }

    /** Loads a picture at the jar root; a missing one gives a small blank picture. */
    public Image loadImage(String name) {
        try {
            return Image.createImage("/" + name);
        } catch (Exception e) {
            return Image.createImage(16, 16);
        }
    }

    public void loadSpriteGFX() {
        hero = loadImage("hero.png");
        bat = loadImage("bat.png");
        vapour = loadImage("vapour.png");
        foe = loadImage("foe.png");
        boss = loadImage("boss.png");
        item = loadImage("item.png");
        shot = loadImage("shot.png");
        melee = loadImage("melee.png");
        ray = loadImage("ray.png");
        canvas.gfxLoaded = true;
    }

    /** Empties the level's sprites for a new map. */
    public void initializeSpriteManager(Image screen) {
        spriteVector = new Vector();
    }

    /** Loads the tile set of the map: 16x16 cells in a row, one per tile definition. */
    public void loadResource(String name) {
        tiles = loadImage(name);
    }

    /** Draws the map rows around the view into the tile buffer: buffer column i, row j is map row (ofsY >> 4) - 1 + j. */
    public void paint(int cellSize, int ofsX, int ofsY, Image screen) {
        Graphics g = screen.getGraphics();
        for (int i = 0; i < mainCanvas.BUFFER_WIDTH; i++) {
            for (int j = 0; j < canvas.BUFFER_HEIGHT; j++) {
                int row = (ofsY >> 4) - 1 + j;
                int tile = row >= 0 && row < 16 ? canvas.mapBuffer[i][row] : -1;
                g.setClip(i * cellSize, j * cellSize, cellSize, cellSize);
                g.setColor(0);
                g.fillRect(i * cellSize, j * cellSize, cellSize, cellSize);
                if (tile >= 0 && tiles != null) {
                    g.drawImage(tiles, (i - tile) * cellSize, j * cellSize, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    public void paintSprites(Graphics g) {
        for (Enumeration e = spriteVector.elements(); e.hasMoreElements();) {
            Sprite s = (Sprite) e.nextElement();
            if (s.type == 700) {
                // The sun ray grows down one tile a frame until it hits something.
                if (s.ttl < 0) {
                    s.frame++;
                    s.setCollisionRectangle(0, 0, s.width << 1, (s.frame + 1) * s.height);
                }
                for (int k = 0; k <= s.frame; k++) {
                    draw(g, ray, s.xPos, s.yPos + k * s.height, s.width << 1, s.height, 0, s.lastDir);
                }
            } else {
                draw(g, sheet(s.type), s.xPos, s.yPos, s.width, s.height, s.frame, s.lastDir);
            }
        }
    }

    public void drawPlayer(Sprite player, Graphics g) {
        Image sheet = canvas.batMode ? bat : canvas.vaporMode ? vapour : hero;
        draw(g, sheet, player.xPos, player.yPos, player.width, player.height, player.frame, player.lastDir);
    }

    /** A uniform number from 0 to n - 1. */
    public int getRandom(int n) {
        return Math.abs(random.nextInt() % n);
    }

    private Image sheet(int type) {
        if (type >= 14 && type <= 18) {
            return boss;
        } else if (type < 19) {
            return foe;
        } else if (type < 100) {
            return item;
        } else if (type < 500) {
            return shot;
        }
        return melee;
    }

    /** Draws cell (frame, right ? 0 : 1) of the sheet at x, y; a frame past the sheet's end shows frame 0. */
    private void draw(Graphics g, Image sheet, int x, int y, int w, int h, int frame, boolean right) {
        int cells = Math.max(1, sheet.getWidth() / w);
        int cx = (frame % cells) * w;
        int cy = !right && sheet.getHeight() >= 2 * h ? h : 0;
        int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
        g.clipRect(x, y, w, h);
        g.drawImage(sheet, x - cx, y - cy, Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipW, clipH);
    }
}

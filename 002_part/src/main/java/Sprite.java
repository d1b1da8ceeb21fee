/**
 * A thing in the level: the player, an enemy, a pickup, a missile, a melee box or the sun ray.
 * The position is the top-left corner in view pixels; the collision box is relative to it.
 */
public class Sprite {
    public int type;
    public int width;
    public int height;
    public int xPos;
    public int yPos;
    public int state;
    public int frame;
    /** Hit points: a stake takes 5, a bite 20. */
    public int health;
    /** Cooldown before the next attack; 0 means ready. */
    public int refireTime;
    /** Life counter, counted down to 0; negative while unlimited. */
    public int ttl = -1;
    /** Facing: true is right. */
    public boolean lastDir;

    private int boxX, boxY, boxW, boxH;

    public Sprite(int type, int width, int height) {
        this.type = type;
        this.width = width;
        this.height = height;
        // Bosses (14-18) take several bites; stakes hurt only types 10-13.
        health = type >= 14 && type <= 18 ? 100 : 20;
        boxW = width;
        boxH = height;
    }

    public void setPosition(int x, int y) {
        xPos = x;
        yPos = y;
    }

    public void setCollisionRectangle(int x, int y, int w, int h) {
        boxX = x;
        boxY = y;
        boxW = w;
        boxH = h;
    }

    /** True when the two collision boxes overlap. */
    public boolean isCollidingWith(Sprite other) {
        int ax = xPos + boxX, ay = yPos + boxY;
        int bx = other.xPos + other.boxX, by = other.yPos + other.boxY;
        return ax < bx + other.boxW && bx < ax + boxW && ay < by + other.boxH && by < ay + boxH;
    }
}

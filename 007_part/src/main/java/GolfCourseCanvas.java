/*
 * Simulates and draws a golf hole on a 176-pixel-wide MIDP canvas. loadCourse decodes a packed
 * byte block into typed polygon features and markers. drawCourseViews rasterises them into a
 * scrolling top-down image and a fitted minimap, and drawShotView projects them into a perspective
 * aiming picture. Ball state lives in per-player arrays indexed by currentPlayer, with positions
 * in course units shifted left 8 bits: a shot calls launchBall once, then updateBallFlight each
 * frame until it returns false, and every step asks updateLie which polygon holds the ball.
 * paintScene composes the stored images with live overlays, and key events are latched in
 * pressEdge and releaseEdge until flushKeyStates copies them into the midlet's keyPressed array.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GolfCourseCanvas extends Canvas {
    /**
     * Static and shared, so the visual noise in both renderers and the random parts of each shot
     * all draw from one sequence through randomInt.
     */
    public static Random random = new Random();

    public JavaGolfMIDlet midlet;

    /**
     * Read by paintScene: 2 shows the perspective aiming image, 1 the minimap image and 0 the
     * scrolling course image. setViewMode turns a request for 0 into 1 when the ball lies inside
     * the minimap window.
     */
    public byte viewMode;

    /**
     * One short array per polygon, built by loadCourse. Slot 0 is the type and slots 1 to 4 the
     * bounding box (min x, min y, max x, max y). Vertex x,y pairs start at slot 5, and the last
     * pair repeats the first, so every edge, the closing one included, is a consecutive pair.
     */
    public short[][] features;
    /**
     * Number of x,y pairs stored in markers.
     */
    public byte markerCount;

    /**
     * Room for two x,y pairs in course units; autoSelectClub may aim at one of them instead of the
     * flag.
     */
    public short[] markers = new short[4];

    /**
     * Sized in loadCourse to the longest feature. drawShotView reuses the feature layout here:
     * slot 0 takes the type, and slots 5 onward take the projected screen x,y of each vertex.
     */
    public int projectedPoints[];

    public Image overviewImage;

    /**
     * Argument pairs for midlet.loadImage: glyph image i uses entries 2i and 2i+1, and a zero
     * second entry leaves that slot unloaded.
     */
    public int[] imageSizes;

    /**
     * Four bytes per sprite, 23 sprites in all: the x and y of its cell inside its group image,
     * then the cell width and height. drawShotView uses these to clip a single cell out of an
     * atlas image.
     */
    public byte glyphBounds[];
    public Image[] glyphImages;

    /**
     * Flag and tee positions in position units, taken from the maximum corner of the bounding
     * boxes of the type 6 and type 7 features.
     */
    public int flagX;
    public int flagY;
    public int teeX;
    public int teeY;

    /**
     * Ball height above ground as computed by updateBallFlight; 0 means on the ground, and
     * updateLie then accepts any containing feature.
     */
    public int shotHeight;

    /**
     * Course extent in course units, read from the first eight bytes of the course block; y values
     * are negated as they are read.
     */
    public int boundsMinX;
    public int boundsMinY;
    public int boundsMaxX;
    public int boundsMaxY;

    /**
     * Top-left corner of the minimap window in course units, chosen so that the type 8 feature
     * sits centred.
     */
    public int minimapOriginX;
    public int minimapOriginY;

    /**
     * Both values are pixels per course unit in 8.8 fixed point, so 256 draws one pixel per unit.
     * minimapScale fits the type 8 feature into 176×171. viewScale fits the whole course into 176
     * columns and 300 rows and is never above 1024.
     */
    public int minimapScale;
    public int viewScale;

    /**
     * Top of the scrolling course view in position units; clampCamera keeps it inside the course.
     */
    public int cameraPos;
    public int frameCounter;

    /**
     * Sprite queue holding up to 300 rows of 177 bytes. The first byte of each row is one past the
     * rightmost queued x, and the remaining 176 bytes hold sprite codes, 0 meaning empty. The fill
     * passes write codes and a later pass draws them, clearing each cell it reads.
     */
    public byte pixelFlags[];

    /**
     * Scratch space for the scanline fills: edgeSteps holds doubled vertex offsets, and
     * edgeCrossings holds the doubled x of each edge crossing on the current row.
     */
    public int[] edgeCrossings;
    public int[] edgeSteps;

    /**
     * Slot 0 is the 176×312 scrolling course image and slot 1 the 176×183 minimap image; each
     * keeps a 12-row band above its drawing area.
     */
    public Image[] viewImages;

    public byte[] glyphGroupSizes;
    public Image[] spriteImages;

    /**
     * Per-club tables indexed 0 to 16. getClubDistance and getClubAccuracy blend each min/max pair
     * by skill, and updateBallFlight uses the same blend inline for spin and drag.
     */
    public short clubMinDist[];
    public short clubMaxDist[];
    public byte clubMinAccuracy[];
    public byte clubMaxAccuracy[];
    public byte clubMinSpin[];
    public byte clubMaxSpin[];
    public short clubMinDrag[];
    public short clubMaxDrag[];
    public byte clubLoss[];
    public byte clubLoft[];
    /**
     * Indexed by lieType, and read only for lies of 0 or more while the ball rolls.
     */
    public byte terrainFriction[];

    public int windDirection;
    /**
     * A nonzero value switches on, and scales, the rolling slowdown in updateBallFlight.
     */
    public int windStrength;

    /**
     * swingPower scales distance, backspin and arc height at launch. A swingAccuracy of 64 gives
     * no aim error and no curve, and values either side push the shot off line.
     */
    public int swingPower;
    public int swingAccuracy;

    /**
     * Rain streaks for the aiming view: lateral offset, height and depth per particle. A height of
     * -64 marks a fresh set, so the first spawn spreads heights over 0 to 255 instead of starting
     * them all at the top.
     */
    public int particleOffsetX[] = new int[128];
    public int particleHeight[] = new int[128];
    public int particleDepth[] = new int[128];

    public Image spinIcon;

    /**
     * Camera pan state for the course view: -1 right after a redraw asks paintScene to begin, 1
     * pans up, 2 pans back down and 0 is idle.
     */
    public byte followState;
    public int savedCameraX;

    /**
     * Index into the per-player arrays. Value 1 always gets each club's maximum values, 3 mirrors
     * its tee start into ball slot 5 and shows a P tag, and 4 uses 0 as its hole value in the shot
     * view.
     */
    public byte currentPlayer;

    /**
     * Indexed 0 to 3. Entries 0 and 1 feed the accuracy, spin and drag blends and the aim error;
     * entries 2 and 3 set the distance of clubs 0 to 4 and of the other clubs. In getClubDistance
     * a value of 1 gives the club's minimum and 4 its maximum.
     */
    public byte[] skillLevels = new byte[4];

    /**
     * Shown as "P" plus playerLabel + 1 when currentPlayer is 3.
     */
    public byte playerLabel;

    /**
     * Aim heading per player in degrees: 0 moves the ball toward smaller y, up the screen, and 90
     * toward larger x.
     */
    public short aimAngles[] = new short[5];

    /**
     * Two bytes per player: a strength of 1 to 16, then a direction of 0 to 89 that readers
     * multiply by 4 to get degrees. spinVectors pushes the ball in the air and drives the rain;
     * sideSpinVectors bends the roll on lie 8.
     */
    public byte spinVectors[] = new byte[10];
    public byte sideSpinVectors[] = new byte[10];

    public byte clubChoices[] = new byte[5];

    /**
     * Six slots, so index 5 can mirror player 3's tee start. safeX and safeY hold the shot start,
     * then the last point the moving ball reached outside type 3.
     */
    public int ballX[] = new int[6];
    public int ballY[] = new int[6];
    public int safeX[] = new int[6];
    public int safeY[] = new int[6];
    public int shotStartX[] = new int[6];
    public int shotStartY[] = new int[6];
    /**
     * Per-player countdown. Positive values switch on the grey sky, spin icon and rain; negative
     * values are a wait before they can return. loadCourse moves it one step toward zero on each
     * new start.
     */
    public byte spinTurns[] = new byte[5];

    /**
     * Aim angle the shot image was rendered for, or -100000 when no current render exists;
     * paintScene and processInput measure the aim against it.
     */
    public int aimReference;

    /**
     * Lie at launch. Tree deflections are rarer when the shot started in type 5.
     */
    public int previousLie;

    /**
     * Club fixed at launch, which updateBallFlight reads instead of the selectable clubChoices.
     */
    public int currentClub;
    /**
     * Distance left in the current shot, counted in the chunk units that updateBallFlight spends.
     */
    public int remainingDistance;

    /**
     * remainingDistance at launch; the flight arc and the bounce limits are measured against it.
     */
    public int startDistance;
    public int backspin;
    /**
     * Heading scaled so that a straight axis heading has length 65536 at launch. One chunk then
     * moves 64 position units, a quarter of a course unit, along it.
     */
    public int velX;
    public int velY;

    /**
     * Type of the topmost feature containing the ball, set by updateLie. It is -1 in the air over
     * no feature, 0 on the ground over none, and -2 outside the course bounds.
     */
    public int lieType;

    /**
     * Filled by setKeyState from key events and applied by flushKeyStates, so a press shorter than
     * one frame still reads as held for a frame.
     */
    public boolean releaseEdge[];
    public boolean pressEdge[];

    /**
     * Pulls the club, terrain and glyph tables through the midlet's loaders, then creates the
     * blank render images, the sprite queue, the edge buffers and four sprites. The renderers and
     * physics methods index these arrays directly.
     */
    public GolfCourseCanvas(JavaGolfMIDlet midlet) {
        this.midlet = midlet;
        this.setFullScreenMode(true);
        // Needed only for the four sprite loads below, so it stays a local.
        int[] spriteSizes = midlet.loadInts(51728, 32);
        this.imageSizes = midlet.loadInts(51760, 40);
        this.glyphGroupSizes = midlet.loadBytes(26517, 5);
        this.glyphBounds = midlet.loadBytes(26522, 92);
        this.clubMinDist = midlet.loadShorts(26614, 34);
        this.clubMaxDist = midlet.loadShorts(26648, 34);
        this.clubMinAccuracy = midlet.loadBytes(26682, 17);
        this.clubMaxAccuracy = midlet.loadBytes(26699, 17);
        this.clubMinSpin = midlet.loadBytes(26716, 17);
        this.clubMaxSpin = midlet.loadBytes(26733, 17);
        this.clubMinDrag = midlet.loadShorts(26750, 34);
        this.clubMaxDrag = midlet.loadShorts(26784, 34);
        this.clubLoss = midlet.loadBytes(26818, 17);
        this.clubLoft = midlet.loadBytes(26835, 17);
        this.terrainFriction = midlet.loadBytes(27112, 12);

        System.gc();

        // 300 rows of 177 bytes, the tallest row layout either renderer uses.
        this.pixelFlags = new byte[53100];

        this.viewImages = new Image[2];

        // Each image is its drawing height plus the 12-row band: 300 + 12 for the course view and
        // 171 + 12 for the minimap.
        this.viewImages[0] = midlet.createBlankImage(176, 312);
        this.viewImages[1] = midlet.createBlankImage(176, 183);

        this.overviewImage = midlet.createBlankImage(176, 183);

        System.gc();

        // edgeSteps indices follow feature slot numbers, so its length bounds the polygon size the
        // fills handle; edgeCrossings holds up to 32 crossings per row.
        this.edgeSteps = new int[1024];
        this.edgeCrossings = new int[32];

        this.spriteImages = new Image[4];

        // Sprite i takes spriteSizes entries 2i and 2i+1. Sprites 0 and 1 are the trees queued as
        // codes 1 and 2 in the course view; sprites 2 and 3 are the cloud strips of the shot view.
        for (int index = 0; index < 4; ++index) {
            this.spriteImages[index] = midlet.loadImage(spriteSizes[(index << 1)],
                    spriteSizes[(index << 1) + 1]);
        }

        this.spinIcon = midlet.loadImage(14863, 981);

        this.releaseEdge = new boolean[12];
        this.pressEdge = new boolean[12];
    }

    /**
     * Replaces glyphImages with a fresh five-slot array and loads indices start to end, so earlier
     * images are dropped and unloaded slots stay null. drawShotView loads them just before its
     * sprite pass and nulls them afterwards.
     */
    public final void loadGlyphImages(int start, int end) {
        System.gc();
        this.glyphImages = new Image[5];
        for (int index = start; index <= end; ++index) {
            if (this.imageSizes[(index << 1) + 1] != 0) {
                this.glyphImages[index] = this.midlet.loadImage(this.imageSizes[(index << 1)],
                        this.imageSizes[(index << 1) + 1]);
            }
        }
    }

    /**
     * Decodes a course block read through the midlet. The block holds four header words for the
     * bounds, then for each feature a vertex count, a type, an absolute first point and
     * delta-coded points, then marker pairs, then a final byte with the feature count. It then
     * derives bounding boxes, the minimap window, tee, flag and viewScale. When playerOneStart is
     * set it also places the ball and rerolls the current player's vectors.
     */
    public final void loadCourse(int chunkId, int size, boolean playerOneStart) {
        byte[] source = this.midlet.loadBytes(chunkId, size);

        // The last byte gives the feature count, and the marker loop below stops when it reaches
        // that byte.
        this.features = new short[source[size - 1]][];

        int maxLength = 0;

        this.markerCount = 0;

        int index = 0;

        // Words are little-endian 16-bit values, and y words are negated as they are read. The
        // first y word goes to boundsMaxY and the second to boundsMinY.
        this.boundsMaxY = -(source[index++] & 255) - ((source[index++] & 255) << 8);
        this.boundsMinX = (source[index++] & 255) + ((source[index++] & 255) << 8);
        this.boundsMinY = -(source[index++] & 255) - ((source[index++] & 255) << 8);
        this.boundsMaxX = (source[index++] & 255) + ((source[index++] & 255) << 8);

        for (int featureIndex = 0; featureIndex < this.features.length;
                ++featureIndex) {
            // A count byte n yields 7 + 2n slots: type, four box values, the first point, n - 1
            // further points and the closing copy of the first.
            this.features[featureIndex] = new short[7 + ((source[index++] & 255) << 1)];

            if (this.features[featureIndex].length > maxLength) {
                maxLength = this.features[featureIndex].length;
            }

            this.features[featureIndex][0] = (short) (source[index++] & 255);

            // The first point is absolute, with y stored at slot 6 and x at slot 5, and every
            // delta builds on it.
            this.features[featureIndex][6] = (short) (-(source[index++] & 255) - ((source[index++] & 255) << 8));
            this.features[featureIndex][5] = (short) ((source[index++] & 255) + ((source[index++] & 255) << 8));

            for (int pointOffset = 7; pointOffset < this.features[featureIndex].length - 2; pointOffset += 2) {
                // Each delta byte packs two nibbles biased by 8. The low nibble adds (low - 8) to
                // x and the high nibble subtracts (high - 8) from y, matching the negated axis.
                // For example, 0x9A gives x + 2 and y - 1. Byte 136 would mean no move on either
                // axis, which is why it can serve as the escape.
                int deltaByte = source[index++] & 255;

                // 136 marks an absolute point, anything else is a packed delta
                if (deltaByte == 136) {
                    this.features[featureIndex][pointOffset + 1] = (short)
                        (-(source[index++] & 255) - ((source[index++] & 255) << 8));
                    this.features[featureIndex][pointOffset] = (short)(
                        (source[index++] & 255) + ((source[index++] & 255) << 8));
                } else {
                    this.features[featureIndex][pointOffset + 1] = (short)
                        (this.features[featureIndex][pointOffset - 1] - (deltaByte >> 4) + 8);

                    this.features[featureIndex][pointOffset] = (short)
                        (this.features[featureIndex][pointOffset - 2] + (deltaByte & 15) - 8);
                }
            }

            // Copying the first point to the end closes the polygon, so the scanline and
            // point-in-polygon loops treat the last edge like any other.
            this.features[featureIndex][this.features[featureIndex].length - 2] =
                    this.features[featureIndex][5];

            this.features[featureIndex][this.features[featureIndex].length - 1] =
                    this.features[featureIndex][6];
        }

        // Every feature has been sized by now, so one buffer fits the longest.
        this.projectedPoints = new int[maxLength];

        // Everything between the features and the final byte is four-byte marker pairs; markers
        // has room for two.
        while (index != size - 1) {
            this.markers[(this.markerCount << 1) + 1] = (short)
                (-(source[index++] & 255) - ((source[index++] & 255) << 8));

            this.markers[(this.markerCount << 1)] = (short)
                ((source[index++] & 255) + ((source[index++] & 255) << 8));

            ++this.markerCount;
        }

        // -1000 means not found. teeX is still -1000 at the playerOneStart check when there is no
        // type 7 feature, and the random start is then used.
        this.minimapOriginX = -1000;
        this.teeX = -1000;

        // One pixel per unit, kept when there is no type 8 feature.
        this.minimapScale = 256;

        // The box starts at the first point and widens over the remaining vertices; the closing
        // copy is skipped because it equals the first.
        for (int index10 = 0; index10 < this.features.length; ++index10) {
            int feature = this.features[index10].length - 2;
            this.features[index10][1] = this.features[index10][3] = this.features[index10][5];
            this.features[index10][2] = this.features[index10][4] = this.features[index10][6];

            // Bounding box of the polygon
            for (int pointOffset = 7; pointOffset < feature; pointOffset += 2) {
                if (this.features[index10][pointOffset] < this.features[index10][1]) {
                    this.features[index10][1] = this.features[index10][pointOffset];
                } else if (this.features[index10][pointOffset] > this.features[index10][3]) {
                    this.features[index10][3] = this.features[index10][pointOffset];
                }

                if (this.features[index10][pointOffset + 1] < this.features[index10][2]) {
                    this.features[index10][2] = this.features[index10][pointOffset + 1];
                } else if (this.features[index10][pointOffset + 1] > this.features[index10][4]) {
                    this.features[index10][4] = this.features[index10][pointOffset + 1];
                }
            }

            // The minimap fits whichever side of the type 8 box, padded by 12 units, is tighter
            // against 176×171. A box 100 wide and 50 high gives 112 × 171 > 62 × 176, so
            // minimapScale = 45056 / 112 = 402, about 1.57 pixels per unit.
            if (this.features[index10][0] == 8) {
                if ((this.features[index10][3] - this.features[index10][1] + 12) * 171 >
                        (this.features[index10][4] - this.features[index10][2] + 12) * 176) {
                    this.minimapScale = 45056 / (this.features[index10][3] - this.features[index10][1] + 12);
                } else {
                    this.minimapScale = 43776 / (this.features[index10][4] - this.features[index10][2] + 12);
                }

                // Centres the box. (min + max) << 7 is the centre in position units, and 5767168 =
                // 88 × 65536 over the scale is 88 pixels in the same units. For x from 0 to 100 at
                // scale 402, (12800 - 14346) >> 8 gives -7.
                this.minimapOriginX = (((this.features[index10][3] + this.features[index10][1]) << 7) -
                        5767168 / this.minimapScale) >> 8;

                // Same centring over 171 rows (5603328 = 85.5 × 65536); the extra 256 adds one
                // unit after the shift.
                this.minimapOriginY = (((this.features[index10][4] + this.features[index10][2]) << 7) -
                        5603328 / this.minimapScale + 256) >> 8;
            } else if (this.features[index10][0] == 7) {
                // Tee and flag use the maximum corner of their boxes, not the centre.
                this.teeX = this.features[index10][3] << 8;
                this.teeY = this.features[index10][4] << 8;
            } else if (this.features[index10][0] == 6) {
                this.flagX = this.features[index10][3] << 8;
                this.flagY = this.features[index10][4] << 8;
            }
        }

        // Starts at four pixels per unit and shrinks if the course would exceed 176 columns (45056
        // = 176 × 256) or 300 rows (76800 = 300 × 256). A course 200 units wide gets 45056 / 200 =
        // 225.
        this.viewScale = 1024;

        if ((this.boundsMaxX - this.boundsMinX) * this.viewScale > 45056) {
            this.viewScale = 45056 / (this.boundsMaxX - this.boundsMinX);
        }

        if ((this.boundsMaxY - this.boundsMinY) * this.viewScale > 76800) {
            this.viewScale = 76800 / (this.boundsMaxY - this.boundsMinY);
        }

        // The current player's ball goes to the tee, or to a random point in the bounds when there
        // is none. The player's vectors and countdown are then rerolled.
        if (playerOneStart) {
            if (this.teeX != -1000) {
                this.ballX[this.currentPlayer] = this.teeX;
                this.ballY[this.currentPlayer] = this.teeY;

                // Player 3's start is mirrored into slot 5.
                if (this.currentPlayer == 3) {
                    this.ballX[5] = this.teeX;
                    this.ballY[5] = this.teeY;
                }

                autoSelectClub();
            } else {
                // The shift binds looser than +, so the random offset is added in course units
                // before the whole sum is moved into position units.
                this.ballX[this.currentPlayer] =
                    this.boundsMinX + randomInt(this.boundsMaxX - this.boundsMinX) << 8;

                this.ballY[this.currentPlayer] =
                    this.boundsMinY + randomInt(this.boundsMaxY - this.boundsMinY) << 8;
            }

            // Strength 1 to 16 and direction 0 to 89, both rerolled for a new start.
            this.spinVectors[(this.currentPlayer << 1)] = (byte) (randomInt(16) + 1);
            this.spinVectors[(this.currentPlayer << 1) + 1] = (byte) randomInt(90);

            this.sideSpinVectors[(this.currentPlayer << 1)] = (byte) (randomInt(16) + 1);
            this.sideSpinVectors[(this.currentPlayer << 1) + 1] = (byte) randomInt(90);

            // Each start moves the countdown one step toward zero. On reaching zero it restarts at
            // 2 to 5 with chance 1 in 3, otherwise at -1 to -8, so active stretches alternate with
            // gaps.
            if (this.spinTurns[this.currentPlayer] > 0) {
                --this.spinTurns[this.currentPlayer];
            } else if (this.spinTurns[this.currentPlayer] < 0) {
                ++this.spinTurns[this.currentPlayer];
            }

            if (this.spinTurns[this.currentPlayer] == 0) {
                if (randomInt(3) == 2) {
                    this.spinTurns[this.currentPlayer] = (byte) (randomInt(4) + 2);
                } else {
                    this.spinTurns[this.currentPlayer] = (byte) -(randomInt(8) + 1);
                }
            }

            // While the countdown is positive, strengths under 12 gain up to 3 more.
            if ((this.spinTurns[this.currentPlayer] > 0) &&
                    (this.spinVectors[this.currentPlayer << 1] < 12)) {
                this.spinVectors[this.currentPlayer << 1] =
                        (byte) (this.spinVectors[this.currentPlayer << 1] + randomInt(4));
            }
        }

        // Sets lieType for the new position, which the club choice and the renderers read.
        updateLie();

        // Marks the shot image as needing a new render.
        this.aimReference = -100000;
    }

    /**
     * Drops the polygon arrays so their memory can be reclaimed. loadCourse must run again before
     * any draw or updateLie call, because those index features.
     */
    public final void releaseCourse() {
        if (this.features != null) {
            for (int index = 0; index < this.features.length; ++index) {
                if (this.features[index] != null) {
                    this.features[index] = null;
                }
            }

            this.features = null;
            this.projectedPoints = null;
        }
    }

    /**
     * Rasterises the course into viewImages[0] at viewScale and, when showVisualEffects is set,
     * into viewImages[1] at minimapScale. Each view runs three passes: scanline fills that also
     * queue sprites in pixelFlags, outlines for types 6 and 11, and finally the queued sprites row
     * by row so they overlap every fill. It ends by setting followState so paintScene pans over
     * the new image.
     */
    public final void drawCourseViews(boolean showVisualEffects) {
        // Before clamping, this puts the ball 8994816 / 65536 ≈ 137 rows below the top of the
        // drawing area at any scale, which is row 149 on screen.
        this.cameraPos = this.ballY[this.currentPlayer] -
                8994816 / this.viewScale;

        clampCamera();

        for (int view = 0; view < (showVisualEffects ? 2 : 1); ++view) {
            Graphics osg = this.viewImages[view].getGraphics();
            // Drawing starts 12 rows down, so the clip and the background fill cover the drawn
            // rows plus the band.
            osg.setClip(0, 0, 176, (view == 0 ? 300 : 171) + 12);

            osg.setColor(0x227700);

            osg.fillRect(0, 0, 176, (view == 0 ? 300 : 171) + 12);

            int scale;
            int originX;
            int originY;

            // A course point maps to pixel (coordinate - origin) × scale >> 8 in both views; only
            // the scale and the origin differ.
            if (view == 1) {
                scale = this.minimapScale;

                originX = this.minimapOriginX;
                originY = this.minimapOriginY;
            } else {
                scale = this.viewScale;

                originX = this.boundsMinX;
                originY = this.boundsMinY;
            }

            // Scanline fill of every feature polygon
            for (int featureIndex = 0; featureIndex < this.features.length;
                    ++featureIndex) {
                // Bounding box in view pixels; it decides whether the feature is filled and bounds
                // the rows and columns walked.
                int left = (this.features[featureIndex][1] - originX) * scale >> 8;
                int top = (this.features[featureIndex][2] - originY) * scale >> 8;
                int right = (this.features[featureIndex][3] - originX) * scale >> 8;
                int bottom = (this.features[featureIndex][4] - originY) * scale >> 8;

                // A type 6 feature is never filled. It queues code 3 at its top-left corner,
                // raises that row's length byte, and sets right to -1 so the fill test below
                // fails.
                if ((this.features[featureIndex][0] == 6) && (left < 176) &&
                        (right >= 0)) {
                    this.pixelFlags[(top * 177) + left + 1] = 3;

                    if (left + 1 > (this.pixelFlags[(top * 177)] & 255)) {
                        this.pixelFlags[(top * 177)] = (byte) (left + 1);
                    }

                    right = -1;
                }

                // Only features overlapping the view are filled. The box is then clipped to the
                // view, except that top may go up to 12 rows above it into the band.
                if ((left < 176) && (top < (view == 0 ? 300 : 171)) &&
                        (right >= 0) && (bottom >= 0)) {
                    if (left < 0) {
                        left = 0;
                    }
                    if (top < -12) {
                        top = -12;
                    }
                    if (right >= 176) {
                        right = 175;
                    }
                    if (bottom >= (view == 0 ? 300 : 171)) {
                        bottom = (view == 0 ? 300 : 171) - 1;
                    }

                    int pointCount = this.features[featureIndex].length - 2;

                    // Vertex coordinates are stored doubled relative to the box and offset by one
                    // (2x - 1, 2y + 1), so every value sits on a half pixel and no vertex falls
                    // exactly on a sampled row. edgeSteps slots k - 1 and k hold the feature
                    // vertex at slots k + 2 and k + 3.
                    for (int pointIndex = 3; pointIndex < pointCount;
                            pointIndex += 2) {
                        this.edgeSteps[pointIndex - 1] =
                            (((((this.features[featureIndex][pointIndex + 2] - originX) * scale) >> 8) -
                            left) << 1) - 1;

                        this.edgeSteps[pointIndex] =
                            (((((this.features[featureIndex][pointIndex + 3] - originY) * scale) >> 8) -
                            top) << 1) + 1;
                    }

                    int y = top;
                    int rowOffset = top * 177;

                    while (y <= bottom) {
                        int pixelOffset = rowOffset + left + 1;

                        int span = 999;
                        int crossingCount = 0;

                        // Each row subtracts 2 from every doubled y, so a stored y becomes the
                        // vertex height relative to the current row centre. It stays odd and never
                        // reaches zero, which keeps the sign test exact. edgeSteps[3] belongs to
                        // the first vertex, which the loop below does not reach.
                        this.edgeSteps[3] -= 2;

                        for (int edgeIndex = 5; edgeIndex < pointCount;
                                edgeIndex += 2) {
                            this.edgeSteps[edgeIndex] -= 2;

                            // An edge crosses the row when its two heights have opposite signs;
                            // edges with both ends left of the first column are skipped.
                            if ((this.edgeSteps[edgeIndex - 2] * this.edgeSteps[edgeIndex]) < 0 &&
                                    ((this.edgeSteps[edgeIndex - 3] > 0) || (this.edgeSteps[edgeIndex - 1] > 0))) {
                                // Linear interpolation of the doubled x where the edge meets the
                                // row: x1 - (x2 - x1) × y1 / (y2 - y1). An edge from (0, -3) to
                                // (8, 5) gives 0 + 8 × 3 / 8 = 3.
                                int crossing = this.edgeSteps[edgeIndex - 3] -
                                    (((this.edgeSteps[edgeIndex - 1] - this.edgeSteps[edgeIndex - 3]) *
                                    this.edgeSteps[edgeIndex - 2]) /
                                    (this.edgeSteps[edgeIndex] - this.edgeSteps[edgeIndex - 2]));

                                // Counting only crossings to the right is a ray cast: an odd count
                                // means the row starts inside the polygon. span keeps the nearest
                                // crossing.
                                if (crossing > 0) {
                                    this.edgeCrossings[crossingCount] = crossing;

                                    ++crossingCount;

                                    if (crossing < span) {
                                        span = crossing;
                                    }
                                }
                            }
                        }

                        // The row is walked segment by segment. An odd count paints the segment up
                        // to the nearest crossing; then x moves past that crossing and the count
                        // is updated.
                        if (crossingCount != 0) {
                            int crossingTotal = crossingCount;
                            int x = left;

                            while (x <= right) {
                                int spanStart = span;
                                int startX = x;

                                if ((crossingCount & 1) == 1) {
                                    // Type 5 gets a dark base fill in every view before its case
                                    // in the next switch, which only queues sprites.
                                    switch (this.features[featureIndex][0]) {
                                        case 5:
                                            osg.setColor(0x285000);
                                            osg.drawLine(x, y + 12, x + (span >> 1), y + 12);
                                            break;
                                        default:
                                            break;
                                    }

                                    switch (this.features[featureIndex][0]) {
                                        case 0:
                                            osg.setColor(0x227700);
                                            osg.drawLine(x, y + 12, x + (span >> 1), y + 12);
                                            break;
                                        case 1: {
                                            // stripeStep is 65536 / scale per pixel, and bit 9 of
                                            // the running sum flips every 512, so stripes stay two
                                            // course units wide at any zoom. At scale 256 each
                                            // stripe is 2 pixels.
                                            int stripeStep = 65536 / scale;
                                            int stripe = x * stripeStep;

                                            // Per-pixel loops advance x, pixelOffset and span
                                            // together; span is in doubled units, so each pixel
                                            // costs 2.
                                            while ((span > 0) && (x < 176) && (x <= right)) {
                                                if ((stripe & 1023) < 512) {
                                                    osg.setColor(0x74B22C);
                                                } else {
                                                    osg.setColor(0x64A21B);
                                                }

                                                osg.drawLine(x, y + 12, x, y + 12);

                                                ++pixelOffset;
                                                ++x;

                                                span -= 2;
                                                stripe += stripeStep;
                                            }

                                            break;
                                        }
                                        case 2:
                                            osg.setColor(0xF4E6B4);
                                            osg.drawLine(x, y + 12, x + (span >> 1), y + 12);
                                            break;
                                        case 3: {
                                            // Moving one pixel left and adding 4 to span widens
                                            // the segment by a pixel on each side.
                                            --pixelOffset;
                                            --x;
                                            span += 4;

                                            osg.setColor(0x2989FF);
                                            osg.drawLine(x, y + 12, x + (span >> 1), y + 12);

                                            while ((span > 0) && (x < 176) && (x <= right)) {
                                                // Speckles step 0 to 7 pixels at random and blend
                                                // from the base blue (41, 137, 255) toward (128,
                                                // 192, 255) by the random shade.
                                                int shade = randomInt(256);

                                                osg.setColor((41 + ((87 * shade) >> 8)) << 16 |
                                                        (137 + ((55 * shade) >> 8)) << 8 | 255);

                                                osg.drawLine(x, y + 12, x, y + 12);

                                                pixelOffset += shade & 7;
                                                x += shade & 7;
                                                span -= (shade & 7) << 1;
                                            }

                                            break;
                                        }
                                        case 4: {
                                            osg.setColor(0x7F7F7F);
                                            osg.drawLine(x, y + 12, x + (span >> 1), y + 12);

                                            while ((span > 0) && (x < 176) && (x <= right)) {
                                                // Speckles darken the grey from 128 toward 64 by the
                                                // random shade.
                                                int shade = randomInt(256);

                                                osg.setColor((128 + (-64 * shade >> 8)) << 16 |
                                                        (128 + (-64 * shade >> 8)) << 8 |
                                                        (128 + (-64 * shade >> 8)));

                                                osg.drawLine(x, y + 12, x, y + 12);

                                                pixelOffset += shade & 7;
                                                x += shade & 7;
                                                span -= (shade & 7) << 1;
                                            }

                                            break;
                                        }
                                        case 5:
                                            // Scatter tree sprites over the rough
                                            if (view == 0 && y >= 0) {
                                                // Trees are queued only in the course view and on
                                                // rows inside the image, on about 1 pixel in 15, as
                                                // code 1 or 2. The row's first byte keeps one past
                                                // the rightmost code for the sprite pass.
                                                while ((span > 0) && (x < 176) && (x <= right)) {
                                                    if (randomInt(15) == 7) {
                                                        this.pixelFlags[pixelOffset] = (byte) (randomInt(2) + 1);

                                                        if (x + 1 > (this.pixelFlags[rowOffset] & 255)) {
                                                            this.pixelFlags[rowOffset] = (byte) (x + 1);
                                                        }
                                                    }

                                                    ++pixelOffset;
                                                    ++x;
                                                    span -= 2;
                                                }
                                            }

                                            break;
                                        case 8:
                                            osg.setColor(0xAEFF21);
                                            osg.drawLine(x, y + 12, x + (span >> 1), y + 12);
                                            break;
                                        case 11:
                                            osg.setColor(0x225500);
                                            osg.drawLine(x, y + 12, x + (span >> 1), y + 12);
                                            break;
                                        default:
                                            break;
                                    }
                                }

                                // (span + 1) >> 1 turns the doubled distance into pixels, rounding
                                // up. For single-line cases this moves x to the crossing; loops
                                // that already consumed span add only what is left of it.
                                pixelOffset += span + 1 >> 1;
                                x += span + 1 >> 1;

                                // Each crossing now at or left of x that was not passed before
                                // lowers crossingCount, which flips the inside parity, and the
                                // nearest crossing still to the right becomes the next span. The
                                // lower bound, built from the distance covered since startX, keeps
                                // crossings passed in earlier segments from counting twice.
                                if (crossingCount != 1) {
                                    span = 999;

                                    for (int crossingIndex = 0; crossingIndex < crossingTotal;
                                            ++crossingIndex) {
                                        int distance = this.edgeCrossings[crossingIndex] -
                                                (x + 1 - left << 1);

                                        if (distance > 0 && distance < span) {
                                            span = distance;
                                        } else if (distance <= 0 &&
                                                distance >= spanStart + (startX - x - 1 << 1)) {
                                            --crossingCount;
                                        }
                                    }
                                } else {
                                    // With a single crossing left, nothing beyond it is inside, so
                                    // the rest of the row is skipped.
                                    x = right;
                                }

                                ++x;
                                ++pixelOffset;
                            }
                        }

                        ++y;
                        rowOffset += 177;
                    }
                }
            }

            // Outlines are clipped to the drawing area below the band.
            osg.setClip(0, 12, 176, view == 0 ? 300 : 171);
            for (int featureIndex = 0; featureIndex < this.features.length;
                    ++featureIndex) {
                int strokeStyle = -1;

                // Stroke style 0 is SOLID and 1 is DOTTED: type 6 gets a solid black outline and
                // type 11 a dotted dark green one.
                switch (this.features[featureIndex][0]) {
                case 6:
                    strokeStyle = 0;
                    osg.setColor(0);
                    break;
                case 11:
                    strokeStyle = 1;
                    osg.setColor(0x003300);
                    break;
                default:
                    break;
                }

                if (strokeStyle != -1) {
                    osg.setStrokeStyle(strokeStyle);

                    int pointCount = this.features[featureIndex].length - 2;

                    // Starting at slot 5, each vertex is joined to the next, ending with the
                    // closing copy of the first.
                    for (int pointIndex = 5; pointIndex < pointCount;
                            pointIndex += 2) {
                        osg.drawLine(
                                (this.features[featureIndex][pointIndex] - originX) * scale >> 8,
                                ((this.features[featureIndex][pointIndex + 1] - originY) * scale >> 8) + 12,
                                (this.features[featureIndex][pointIndex + 2] - originX) * scale >> 8,
                                ((this.features[featureIndex][pointIndex + 3] - originY) * scale >> 8) + 12);
                    }

                    osg.setStrokeStyle(0);
                }
            }

            // Sprites may reach up into the band above the first row, so the clip is widened
            // again.
            osg.setClip(0, 0, 176, (view == 0 ? 300 : 171) + 12);

            // Draw the sprites queued in pixelFlags, row by row
            int rowOffset = 1;
            // rowOffset starts just past row 0's length byte. Each row reads and clears its length
            // byte, visits that many cells, then skips the rest of the 177-byte row.
            for (int y = 0; y < (view == 0 ? 300 : 171); ++y) {
                int rowLength = this.pixelFlags[rowOffset - 1] & 255;
                this.pixelFlags[rowOffset - 1] = 0;

                for (int x = 0; x < rowLength; ++x) {
                    if (this.pixelFlags[rowOffset] > 0) {
                        if (this.pixelFlags[rowOffset] == 3) {
                            // The pole is 3 course units tall at the current zoom but at least 8
                            // pixels. The pennant has pole / 4 rows, at least 2, widening by 2.5
                            // pixels per row to the middle and narrowing after. A pole of 8 gives
                            // rows ending at x + 1 and x + 3.
                            int poleHeight = scale * 3 >> 8;

                            poleHeight = poleHeight < 8 ? 8 : poleHeight;

                            osg.setColor(0x808080);

                            osg.drawLine(x, y + 12, x, y + 12 - poleHeight);

                            int flagRows = poleHeight >> 2;

                            flagRows = flagRows < 2 ? 2 : flagRows;

                            osg.setColor(0xD00000);

                            for (int row = 0; row < flagRows; ++row) {
                                if (row <= (flagRows >> 1)) {
                                    osg.drawLine(x, y + 12 - poleHeight + row,
                                            x + (row * 5 >> 1) + 1, y + 12 - poleHeight + row);
                                } else {
                                    osg.drawLine(x, y + 12 - poleHeight + row,
                                            x + ((flagRows - 1 - row) * 5 >> 1) + 1,
                                            y + 12 - poleHeight + row);
                                }
                            }
                        } else if (view != 3) {
                            // Codes 1 and 2 draw sprites 0 and 1 with their bottom centre on the
                            // queued point.
                            osg.drawImage(this.spriteImages[this.pixelFlags[rowOffset] - 1],
                                    x - (this.spriteImages[this.pixelFlags[rowOffset] - 1].getWidth() >> 1),
                                    y + 12 - this.spriteImages[this.pixelFlags[rowOffset] - 1].getHeight(),
                                    Graphics.TOP | Graphics.LEFT);
                        }

                        // Clearing each cell as it is drawn leaves the queue empty for the next
                        // view.
                        this.pixelFlags[rowOffset] = 0;
                    }

                    ++rowOffset;
                }

                rowOffset += 177 - rowLength;
            }
        }

        // Asks paintScene to start the camera pan over the new image.
        this.followState = -1;
    }

    /**
     * Renders the perspective aiming picture into overviewImage. It draws a sky and a dithered
     * ground gradient, a cloud strip that scrolls with the aim, and every feature projected from a
     * camera 5 units behind the ball and filled with a per-type texture. Queued trees and the flag
     * are drawn next from glyph images loaded for this pass, then the ball. showVisualEffects
     * selects a 176×119 ground area under a horizon at row 64; otherwise the ground runs from row
     * 43 to 112, clipped to 80 columns, with mostly flat fills. The aim it was drawn for is stored
     * in aimReference.
     */
    public final void drawShotView(boolean showVisualEffects) {
        // A per-hole short read through the midlet, or 0 when currentPlayer is 4, added to the
        // cloud angle below.
        short accuracy = this.currentPlayer == 4 ? 0 : this.midlet.loadShorts(51962,
                36)[this.midlet.currentHole[this.currentPlayer]];

        Graphics osg = this.overviewImage.getGraphics();

        // iSin and iCos form the forward unit vector (1024 = 1), the same heading launchBall gives
        // the ball.
        int iSin = sinDeg(this.aimAngles[this.currentPlayer]);
        int iCos = -cosDeg(this.aimAngles[this.currentPlayer]);

        osg.setClip(0, 0, 176, 183);

        // Draw sky and ground gradient

        if (this.spinTurns[this.currentPlayer] > 0) {
            // A positive countdown turns the sky grey, and the water case reuses the same choice
            // for its reflection.
            osg.setColor(0xAA99AA);
        } else {
            osg.setColor(0x66BBFF);
        }

        osg.fillRect(0, 0, 176, showVisualEffects ? 64 : 43);

        for (int y = showVisualEffects ? 64 : 43;
                y < (showVisualEffects ? 183 : 112); ++y) {
            // shade runs from 0 at the horizon to 256 at the bottom row. lowColor and highColor
            // are the colours 16 steps on either side of it.
            int shade = showVisualEffects ? ((y - 64) * 256) / 119 : ((y - 43) * 256) / 69;

            int lowColor = ((33 + ((28 * (shade - 16)) >> 8)) << 16) |
                    ((74 + ((28 * (shade - 16)) >> 8)) << 8) |
                    (0 + ((0 * (shade - 16)) >> 8));

            int highColor = ((33 + ((28 * (shade + 16)) >> 8)) << 16) |
                    ((74 + ((28 * (shade + 16)) >> 8)) << 8) |
                    (0 + ((0 * (shade + 16)) >> 8));

            // Rows whose colour changes within ±16 shade steps are dithered pixel by pixel with
            // ±16 noise; flat rows get one line in the averaged colour. Red stays at most 62 and
            // green at most 103, so adding two colours channel by channel cannot carry between
            // channels before the halving.
            if (((lowColor & 0xF0F0F0) != (highColor & 0xF0F0F0)) && showVisualEffects) {
                for (int x = 0; x < 176; ++x) {
                    int dither = shade + (randomInt(33) - 16);
                    int level = dither > 256 ? 256 : dither < 0 ? 0 : dither;

                    osg.setColor((33 + ((28 * level) >> 8)) << 16 |
                            (74 + ((28 * level) >> 8)) << 8 |
                            (0 + ((0 * level) >> 8)));

                    osg.drawLine(x, y, x, y);
                }
            } else {
                osg.setColor(((lowColor & 0xFDFDFE) + (highColor & 0xFDFDFE)) >> 1);

                osg.drawLine(0, y, 175, y);
            }
        }

        // The angle is scaled so 45 degrees is 32 units; & 255 then repeats every 360 degrees, and
        // +720 keeps the sum positive. At heading 90 with a hole value of 0: (765 << 5) / 45 =
        // 544, 544 & 255 = 32, and the middle strip sits at x = 88 - 50 = 38. The three copies,
        // 400 pixels apart, cover the width.
        int cloudOffset = (angleOf(iSin, iCos) - 45 + 720 + accuracy << 5) / 45;

        for (int cloud = -1; cloud < 2; ++cloud) {
            int offset = (cloudOffset & 255) + (cloud << 8);

            if (showVisualEffects) {
                osg.drawImage(this.spriteImages[this.spinTurns[this.currentPlayer] <= 0 ? 2 : 3],
                        88 - ((offset * 400) >> 8), 36, Graphics.TOP | Graphics.LEFT);
            } else {
                osg.drawImage(this.spriteImages[this.spinTurns[this.currentPlayer] <= 0 ? 2 : 3],
                        40 - ((offset * 400) >> 8), 15, Graphics.TOP | Graphics.LEFT);
            }
        }

        osg.setClip(0, 0, 176, 183);

        // Project every feature into the aiming view and fill it

        for (int featureIndex = 0; featureIndex < this.features.length;
                ++featureIndex) {
            // Copying the type into slot 0 lets the fill and sprite code below read everything
            // from this one array.
            this.projectedPoints[0] = this.features[featureIndex][0];

            int featurePointCount = this.features[featureIndex].length;

            for (int pointIndex = 5; pointIndex < featurePointCount;
                    pointIndex += 2) {
                // Offsets of the vertex from the ball, in position units.
                int dx = (this.features[featureIndex][pointIndex] << 8) -
                        this.ballX[this.currentPlayer];

                int dy = (this.features[featureIndex][pointIndex + 1] << 8) -
                        this.ballY[this.currentPlayer];

                // depth is the forward distance in 1/1024 course units plus 5120, which puts the
                // camera 5 units behind the ball; lateral is the sideways offset in the same
                // units. Points at or behind the camera get depth 64, so the divisor is never zero
                // or negative.
                int depth = (((dx * iSin) + (dy * iCos)) >> 8) + 5120;

                int lateral = ((-dx * iCos) + (dy * iSin)) >> 8;

                if (depth <= 0) {
                    depth = 64;
                }

                // Perspective divide with the horizon at row 64. The ball itself (depth 5120)
                // lands at 64 + 583680 / 5120 = 178, where paintScene starts its aim line; in the
                // compact layout it lands at 43 + 64 = 107.
                if (showVisualEffects) {
                    this.projectedPoints[pointIndex] = 88 +
                            ((lateral * 1) >> 16) +
                            ((lateral * 285) / depth);

                    this.projectedPoints[pointIndex + 1] = 64 + (583680 / depth);
                } else {
                    this.projectedPoints[pointIndex] = 40 +
                            ((lateral * 1) >> 16) +
                            ((lateral * 160) / depth) + 8;

                    this.projectedPoints[pointIndex + 1] = 43 + (327680 / depth);
                }
            }

            // The closing copy is left out of the box scan because it repeats the first vertex.
            featurePointCount -= 2;

            int maxX;
            int minX = maxX = this.projectedPoints[5];
            int maxY;
            int minY = maxY = this.projectedPoints[6];

            for (int pointIndex = 7; pointIndex < featurePointCount;
                    pointIndex += 2) {
                if (this.projectedPoints[pointIndex] < minX) {
                    minX = this.projectedPoints[pointIndex];
                } else if (this.projectedPoints[pointIndex] > maxX) {
                    maxX = this.projectedPoints[pointIndex];
                }

                if (this.projectedPoints[pointIndex + 1] < minY) {
                    minY = this.projectedPoints[pointIndex + 1];
                } else if (this.projectedPoints[pointIndex + 1] > maxY) {
                    maxY = this.projectedPoints[pointIndex + 1];
                }
            }

            // Queue the flag sprite (value 15)
            if ((this.projectedPoints[0] == 6) && (minX >= 0) &&
                    (minX < (showVisualEffects ? 176 : 80)) &&
                    (minY < (showVisualEffects ? 183 : 112))) {
                // The flag queues at its top-left projected corner. Rows are counted from the
                // horizon and are one byte wider than the layout, 177 or 81.
                this.pixelFlags[((minY - (showVisualEffects ? 64 : 43)) *
                        ((showVisualEffects ? 176 : 80) + 1)) + minX + 1] = 15;

                if (minX + 1 > (this.pixelFlags[((minY - (showVisualEffects ? 64 : 43)) *
                        ((showVisualEffects ? 176 : 80) + 1))] & 255)) {
                    this.pixelFlags[((minY - (showVisualEffects ? 64 : 43)) *
                            ((showVisualEffects ? 176 : 80) + 1))] = (byte) (minX + 1);
                }
            }

            // Types 6 and 7 are never filled here. The box is clipped on the left, right and
            // bottom only, because 583680 / depth is always positive and so every projected y lies
            // below the horizon.
            if ((this.projectedPoints[0] != 6) && (this.projectedPoints[0] != 7) &&
                    (minX < (showVisualEffects ? 176 : 80)) &&
                    (minY < (showVisualEffects ? 183 : 112)) && (maxX >= 0)) {
                if (minX < 0) {
                    minX = 0;
                }
                if (maxX >= (showVisualEffects ? 176 : 80)) {
                    maxX = (showVisualEffects ? 176 : 80) - 1;
                }
                if (maxY >= (showVisualEffects ? 183 : 112)) {
                    maxY = (showVisualEffects ? 183 : 112) - 1;
                }

                // Same doubled, half-offset edge layout as in drawCourseViews, now relative to the
                // projected box.
                for (int pointIndex = 3; pointIndex < featurePointCount;
                        pointIndex += 2) {
                    this.edgeSteps[pointIndex - 1] =
                            (this.projectedPoints[pointIndex + 2] - minX << 1) - 1;

                    this.edgeSteps[pointIndex] =
                            (this.projectedPoints[pointIndex + 3] - minY << 1) + 1;
                }

                int y = minY;
                int rowOffset = (minY - (showVisualEffects ? 64 : 43)) *
                        ((showVisualEffects ? 176 : 80) + 1);

                while (y <= maxY) {
                    int pixelOffset = rowOffset + minX + 1;

                    int span = 999;
                    int crossingCount = 0;

                    this.edgeSteps[3] -= 2;

                    for (int edgeIndex = 5; edgeIndex < featurePointCount;
                            edgeIndex += 2) {
                        this.edgeSteps[edgeIndex] -= 2;

                        if (((this.edgeSteps[edgeIndex - 2] < 0 && this.edgeSteps[edgeIndex] > 0) ||
                                (this.edgeSteps[edgeIndex - 2] > 0 && this.edgeSteps[edgeIndex] < 0)) &&
                                ((this.edgeSteps[edgeIndex - 3] > 0) || (this.edgeSteps[edgeIndex - 1] > 0))) {
                            int deltaX = this.edgeSteps[edgeIndex - 1] - this.edgeSteps[edgeIndex - 3];
                            int stepY = this.edgeSteps[edgeIndex - 2];
                            int deltaY = this.edgeSteps[edgeIndex] - this.edgeSteps[edgeIndex - 2];

                            // Scale down to avoid overflow in the product
                            while ((deltaX > 1024 || deltaX < -1024) && deltaY > 1) {
                                deltaX >>= 1;
                                deltaY >>= 1;
                            }

                            // stepY is halved together with deltaY, so deltaX × stepY / deltaY
                            // keeps its ratio; halving stops once deltaY reaches 1.
                            while ((stepY > 1024 || stepY < -1024) && deltaY > 1) {
                                stepY >>= 1;
                                deltaY >>= 1;
                            }

                            int crossing = this.edgeSteps[edgeIndex - 3] - deltaX * stepY / deltaY;

                            if (crossing > 0) {
                                this.edgeCrossings[crossingCount] = crossing;

                                ++crossingCount;

                                if (crossing < span) {
                                    span = crossing;
                                }
                            }
                        }
                    }

                    if (crossingCount != 0) {
                        int crossingTotal = crossingCount;
                        int x = minX;

                        while (x <= maxX) {
                            int spanStart = span;
                            int startX = x;

                            if ((crossingCount & 1) == 1) {
                                // run is the inside segment in pixels, cut off at the layout's
                                // right edge.
                                int run = (showVisualEffects ? 176 : 80) - x < (span + 1 >> 1) ?
                                        (showVisualEffects ? 176 : 80) - x : span + 1 >> 1;

                                // With effects on, types 5, 1 and 4 start up to 2 pixels early and
                                // run 1 to 3 past the end; type 2 starts up to 1 early and runs 1
                                // to 2 past. This roughens their borders.
                                if (run > 0) {
                                    if (showVisualEffects) {
                                        if (this.projectedPoints[0] != 5 && this.projectedPoints[0] != 1 &&
                                                this.projectedPoints[0] != 4) {
                                            if (this.projectedPoints[0] == 2) {
                                                int jitter = randomInt(2);
                                                run += jitter + randomInt(2) + 1;
                                                x -= jitter;
                                                pixelOffset -= jitter;
                                            }
                                        } else {
                                            int jitter = randomInt(3);
                                            run += jitter + randomInt(3) + 1;
                                            x -= jitter;
                                            pixelOffset -= jitter;
                                        }
                                    }

                                    // In this first switch, type 5 paints its dithered base and
                                    // then restores x and run, so its case in the second switch
                                    // queues trees over the same pixels.
                                    switch (this.projectedPoints[0]) {
                                        case 5: {
                                            int shade = showVisualEffects ? (y - 64) * 256 / 119 :
                                                    (y - 43) * 256 / 69;

                                            if (!showVisualEffects) {
                                                osg.setColor((28 + ((12 * shade) >> 8)) << 16 |
                                                        (56 + ((24 * shade) >> 8)) << 8 |
                                                        (0 + ((0 * shade) >> 8)));
                                                osg.drawLine(x, y, x + run, y);
                                                break;
                                            }

                                            int savedX = x;
                                            int savedRun = run;

                                            for (; run > 0; --run) {
                                                int dither = shade + (randomInt(65) - 32);
                                                int level = dither > 256 ? 256 : dither < 0 ? 0 : dither;

                                                osg.setColor((28 + ((12 * level) >> 8)) << 16 |
                                                        (56 + ((24 * level) >> 8)) << 8 |
                                                        (0 + ((0 * level) >> 8)));

                                                osg.drawLine(x, y, x, y);

                                                ++x;
                                            }

                                            x = savedX;
                                            run = savedRun;
                                            break;
                                        }
                                        default:
                                            break;
                                    }

                                    switch (this.projectedPoints[0]) {
                                        case 0: {
                                            int shade = showVisualEffects ? (y - 64) * 256 / 119 :
                                                    (y - 43) * 256 / 69;

                                            for (; run > 0; --run) {
                                                int dither = shade + (randomInt(33) - 16);
                                                int level = dither > 256 ? 256 : dither < 0 ? 0 : dither;

                                                osg.setColor((33 + ((21 * level) >> 8)) << 16 |
                                                        (74 + ((28 * level) >> 8)) << 8 |
                                                        (0 + ((0 * level) >> 8)));

                                                osg.drawLine(x, y, x, y);

                                                ++pixelOffset;
                                                ++x;
                                            }

                                            break;
                                        }
                                        case 1: {
                                            // Pixels are batched: a line is drawn only when the
                                            // top four bits of any channel change, or the run
                                            // ends, and it uses the colour of the pixels before
                                            // the change.
                                            int lineStart = x;
                                            int lastColor = -1;
                                            int shade = showVisualEffects ? (y - 64) * 256 / 119 :
                                                    (y - 43) * 256 / 69;

                                            while (run > 0) {
                                                int level;

                                                if (showVisualEffects) {
                                                    int dither = shade + (randomInt(33) - 16);
                                                    level = dither > 256 ? 256 : dither < 0 ? 0 : dither;
                                                } else {
                                                    level = shade;
                                                }

                                                // Alternate mowing stripes converging to the horizon
                                                int color;
                                                // The parity of 3 × (centre - x) / r + 63.5, where r
                                                // is the row's distance below a point 3 rows above
                                                // the horizon, flips every r / 3 pixels. Row 120
                                                // with effects gives r = 59, so stripes are about 20
                                                // pixels wide; the ±2 noise makes their edges
                                                // ragged.
                                                if ((showVisualEffects && ((((88 - x) * 3 +
                                                        (((y + 3 - 64) * 127) >> 1) + randomInt(5) - 2) /
                                                        (y + 3 - 64)) & 1) == 0) ||
                                                        (!showVisualEffects && ((((40 - x) * 3 +
                                                        (((y + 3 - 43) * 127) >> 1) + randomInt(5) - 2) /
                                                        (y + 3 - 43)) & 1) == 0)) {
                                                    color = (54 + ((54 * level) >> 8)) << 16 |
                                                            (102 + ((64 * level) >> 8)) << 8 |
                                                            (0 + ((41 * level) >> 8));
                                                } else {
                                                    color = (50 + ((43 * level) >> 8)) << 16 |
                                                            (90 + ((58 * level) >> 8)) << 8 |
                                                            (0 + ((30 * level) >> 8));
                                                }

                                                --run;

                                                if (((lastColor & 0xF0F0F0) != (color & 0xF0F0F0)) ||
                                                        (run <= 0)) {
                                                    if (lastColor != -1) {
                                                        osg.setColor(lastColor);

                                                        osg.drawLine(lineStart, y,
                                                                x - (run <= 0 ? 0 : 1), y);
                                                    }

                                                    lineStart = x;
                                                }

                                                lastColor = color;

                                                ++pixelOffset;
                                                ++x;
                                            }

                                            break;
                                        }
                                        case 2:
                                            if (!showVisualEffects) {
                                                // Compact shading steps in quarters: level >> 6 runs
                                                // 0 to 4, and each step adds 16, 17 and 18 to (180,
                                                // 154, 108).
                                                int level = (y - minY) * 256 / (maxY - minY);

                                                osg.setColor((180 + ((64 * (level >> 6)) >> 2)) << 16 |
                                                        (154 + ((68 * (level >> 6)) >> 2)) << 8 |
                                                        (108 + ((72 * (level >> 6)) >> 2)));

                                                osg.drawLine(x, y, x + run, y);
                                                break;
                                            }

                                            for (; run > 0; --run) {
                                                int level = (y - minY) * 256 / (maxY - minY);

                                                // Features under 8 rows tall get dithered steps.
                                                // Taller ones darken a pixel with chance 4 in (rows
                                                // below the top + 4): certain on the top row and 1
                                                // in 4 twelve rows down, which draws a soft top
                                                // edge.
                                                if (maxY - minY < 8) {
                                                    int dither = level + (randomInt(33) - 16);
                                                    int clamped = dither > 256 ? 256 : dither < 0 ? 0 : dither;

                                                    osg.setColor((180 + ((64 * (clamped >> 6)) >> 2)) << 16 |
                                                            (154 + ((68 * (clamped >> 6)) >> 2)) << 8 |
                                                            (108 + ((72 * (clamped >> 6)) >> 2)));
                                                } else if (randomInt(y + 4 - minY) < 4) {
                                                    osg.setColor(0xE4CEA4);
                                                } else {
                                                    osg.setColor(0xF4DEB4);
                                                }

                                                osg.drawLine(x, y, x, y);

                                                ++pixelOffset;
                                                ++x;
                                            }

                                            break;
                                        case 3: {
                                            // A random skip of up to 684 / (195 - y) pixels at the
                                            // start of the segment, growing for rows nearer the
                                            // bottom.
                                            int offset = (randomInt(172) << 2) /
                                                    (showVisualEffects ? 195 - y : 124 - y);

                                            // The base colour averages the sky with (80, 190,
                                            // 255), so the water follows the sky tint.
                                            int skyColor = this.spinTurns[this.currentPlayer] > 0 ?
                                                    0xAA99AA : 0x66BBFF;

                                            int skyRed = skyColor >> 16 & 255;
                                            int skyGreen = skyColor >> 8 & 255;
                                            int skyBlue = skyColor & 255;

                                            // The segment is widened by 2 pixels on the left only;
                                            // run grows by 2 so the right end stays put.
                                            x -= 2;
                                            pixelOffset -= 2;
                                            run += 2;

                                            // Water reflects the sky colour
                                            osg.setColor((skyRed + 80 >> 1) << 16 |
                                                    (skyGreen + 190 >> 1) << 8 |
                                                    (skyBlue + 255 >> 1));

                                            osg.drawLine(x, y, x + run, y);

                                            int waveRed = skyRed + 102 >> 1;
                                            int waveGreen = skyGreen + 187 >> 1;
                                            int waveBlue = skyBlue + 255 >> 1;

                                            x += offset;
                                            pixelOffset += offset;
                                            run -= offset;

                                            while (run > 0) {
                                                // Dashes lengthen by one pixel for every 16 rows
                                                // below the horizon. blend adds up to 128 by depth
                                                // to a random 0 to 255, caps at 256, and mixes (41,
                                                // 137, 255) toward the wave colour.
                                                int waveLength = 1 + randomInt(1 +
                                                        (y - (showVisualEffects ? 64 : 43) >> 4));

                                                if (waveLength > run) {
                                                    waveLength = run;
                                                }

                                                int blend = randomInt(256);

                                                if (showVisualEffects) {
                                                    blend += (y - 64) * 128 / 119;
                                                } else {
                                                    blend += (y - 43) * 128 / 69;
                                                }

                                                if (blend > 256) {
                                                    blend = 256;
                                                }

                                                osg.setColor((41 + ((waveRed - 41) * blend >> 8)) << 16 |
                                                        (137 + ((waveGreen - 137) * blend >> 8)) << 8 |
                                                        (255 + ((waveBlue - 255) * blend >> 8)));

                                                osg.drawLine(x, y, x + waveLength, y);

                                                int gap = (randomInt(172) << 2) /
                                                        ((showVisualEffects ? 183 : 112) + 12 - y) + 1;

                                                x += gap;
                                                pixelOffset += gap;
                                                run -= gap;
                                            }

                                            break;
                                        }
                                        case 4: {
                                            int shade = showVisualEffects ? (y - 64) * 256 / 119 :
                                                    (y - 43) * 256 / 69;

                                            for (; run > 0; --run) {
                                                // The dither is not clamped here, so the grey spans
                                                // 56 to 136.
                                                int dither = shade + (randomInt(65) - 32);

                                                osg.setColor((64 + ((64 * dither) >> 8)) << 16 |
                                                        (64 + ((64 * dither) >> 8)) << 8 |
                                                        (64 + ((64 * dither) >> 8)));

                                                osg.drawLine(x, y, x, y);

                                                ++x;
                                            }

                                            break;
                                        }
                                        case 5: {
                                            // Queue tree sprites sized by distance
                                            int offset = randomInt(512) *
                                                    (y - ((showVisualEffects ? 64 : 43) + 1) + 4) / 400;

                                            // The start skip, like each later step, is up to 511 ×
                                            // (rows below the horizon + 4) / 400 pixels, so trees
                                            // thin out toward the bottom.
                                            x += offset;
                                            pixelOffset += offset;
                                            run -= offset;

                                            // distance maps the rows below the horizon to 0..256,
                                            // and size falls from 5 at the top to 1 near the
                                            // bottom. For example, 20 rows down with effects gives
                                            // 20 × 256 / 118 = 43, which is size 4. The (x + y)
                                            // parity adds 5 to pick the second set, so codes run 1
                                            // to 10.
                                            int distance = (y - ((showVisualEffects ? 64 : 43) + 1) << 8) /
                                                    (showVisualEffects ? 118 : 68);

                                            int size = 1;

                                            if (distance < 23) {
                                                size = 5;
                                            } else if (distance < 65) {
                                                size = 4;
                                            } else if (distance < 119) {
                                                size = 3;
                                            } else if (distance < 184) {
                                                size = 2;
                                            }

                                            while (run > 0) {
                                                this.pixelFlags[pixelOffset] =
                                                        (byte) (((y + x) & 1) * 5 + size);

                                                if (x + 1 > (this.pixelFlags[rowOffset] & 255)) {
                                                    this.pixelFlags[rowOffset] = (byte) (x + 1);
                                                }

                                                // Every step is at least 1, so the loop always
                                                // advances.
                                                int step = randomInt(512) *
                                                        (y - ((showVisualEffects ? 64 : 43) + 1) + 4) / 400 + 1;

                                                x += step;
                                                pixelOffset += step;
                                                run -= step;
                                            }

                                            break;
                                        }
                                        case 8: {
                                            int shade = showVisualEffects ? (y - 64) * 256 / 119 :
                                                    (y - 43) * 256 / 69;

                                            if (!showVisualEffects) {
                                                osg.setColor((125 + ((40 * shade) >> 8)) << 16 |
                                                        (184 + ((58 * shade) >> 8)) << 8 |
                                                        (24 + ((7 * shade) >> 8)));

                                                osg.drawLine(x, y, x + run, y);
                                                break;
                                            }

                                            for (; run > 0; --run) {
                                                int dither = shade + (randomInt(65) - 32);
                                                int level = dither > 256 ? 256 : dither < 0 ? 0 : dither;

                                                osg.setColor((125 + ((40 * level) >> 8)) << 16 |
                                                        (184 + ((58 * level) >> 8)) << 8 |
                                                        (24 + ((7 * level) >> 8)));

                                                osg.drawLine(x, y, x, y);

                                                ++pixelOffset;
                                                ++x;
                                            }

                                            break;
                                        }
                                        case 11:
                                            if (!showVisualEffects) {
                                                // Same quarter-step and speckled-edge scheme as type
                                                // 2, with a dark green ramp.
                                                int level = (y - minY) * 256 / (maxY - minY);

                                                osg.setColor((0 + ((35 * (level >> 6)) >> 2)) << 16 |
                                                        (68 + ((17 * (level >> 6)) >> 2)) << 8 |
                                                        (0 + ((0 * (level >> 6)) >> 2)));

                                                osg.drawLine(x, y, x + run, y);
                                                break;
                                            }

                                            for (; run > 0; --run) {
                                                int level = (y - minY) * 256 / (maxY - minY);

                                                if (maxY - minY < 8) {
                                                    int dither = level + (randomInt(33) - 16);
                                                    int clamped = dither > 256 ? 256 : dither < 0 ? 0 : dither;

                                                    osg.setColor((0 + ((35 * (clamped >> 6)) >> 2)) << 16 |
                                                            (68 + ((17 * (clamped >> 6)) >> 2)) << 8 |
                                                            (0 + ((0 * (clamped >> 6)) >> 2)));
                                                } else if (randomInt(y + 4 - minY) < 4) {
                                                    osg.setColor(0x114000);
                                                } else {
                                                    osg.setColor(0x115500);
                                                }

                                                osg.drawLine(x, y, x, y);

                                                ++pixelOffset;
                                                ++x;
                                            }

                                            break;
                                        default:
                                            break;
                                    }

                                    // Looping cases have used up run, leaving 0, while single-line
                                    // cases still hold it; either way x ends past the segment.
                                    x += run;
                                    pixelOffset += run;
                                }
                            } else {
                                // Outside segments are skipped whole.
                                x += span + 1 >> 1;
                                pixelOffset += span + 1 >> 1;
                            }

                            if (crossingCount != 1) {
                                span = 999;

                                for (int crossingIndex = 0; crossingIndex < crossingTotal;
                                        ++crossingIndex) {
                                    int distance = this.edgeCrossings[crossingIndex] -
                                            (x + 1 - minX << 1);

                                    if (distance > 0 && distance < span) {
                                        span = distance;
                                    } else if (distance <= 0 &&
                                            distance >= spanStart + (startX - x - 1 << 1)) {
                                        --crossingCount;
                                    }
                                }
                            } else {
                                x = maxX;
                            }

                            ++x;
                            ++pixelOffset;
                        }
                    }

                    ++y;
                    rowOffset += (showVisualEffects ? 176 : 80) + 1;
                }
            }

            osg.setColor(0);

            int strokeStyle = -1;

            // Only type 6 is outlined in this view, in solid black.
            if (this.projectedPoints[0] == 6) {
                strokeStyle = 0;
            }

            if (strokeStyle != -1) {
                osg.setStrokeStyle(strokeStyle);

                for (int pointIndex = 5; pointIndex < featurePointCount;
                        pointIndex += 2) {
                    osg.drawLine(this.projectedPoints[pointIndex],
                            this.projectedPoints[pointIndex + 1],
                            this.projectedPoints[pointIndex + 2],
                            this.projectedPoints[pointIndex + 3]);
                }

                osg.setStrokeStyle(0);
            }
        }

        // The five glyph images are loaded only for the sprite pass and are released at the end of
        // the method.
        loadGlyphImages(0, 4);

        // Draw the sprites queued in pixelFlags, row by row
        int rowOffset = 1;
        // Same row walk as in drawCourseViews, except that screen row y reads pixelFlags row y
        // minus the horizon.
        for (int y = (showVisualEffects ? 64 : 43); y <
                (showVisualEffects ? 183 : 112); ++y) {
            int rowLength = this.pixelFlags[rowOffset - 1] & 255;

            this.pixelFlags[rowOffset - 1] = 0;

            for (int x = 0; x < rowLength; ++x) {
                if (this.pixelFlags[rowOffset] > 0) {
                    int spriteIndex = this.pixelFlags[rowOffset] - 1;

                    this.pixelFlags[rowOffset] = 0;

                    // Sprites based in the last 8 rows are cleared but not drawn.
                    if (y < (showVisualEffects ? 183 : 112) - 8) {
                        // Code 15 is the flag. Pole width p1 and height p2 grow toward the viewer:
                        // with effects, 110 rows down gives p1 = 3 and p2 = 48, and near the
                        // horizon p2 is raised to 8.
                        if (spriteIndex == 14) {
                            int p1, p2;
                            if (showVisualEffects) {
                                p1 = 1 + ((y - 64) * 5) / 238;
                                p2 = 2 + ((y - 64) * 100) / 238;
                            } else {
                                p1 = 1 + ((y - 43) * 5) / 138;
                                p2 = 2 + ((y - 43) * 100) / 138;
                            }

                            p2 = p2 < 8 ? 8 : p2;

                            osg.setClip(0, 0, 176, 183);

                            for (int pointIndex = 0; pointIndex < p1;
                                    ++pointIndex) {
                                // Pole columns shade from light on the left to dark on the right;
                                // for p1 = 3 they are 0xF0F0F0, 0xE0E0E0 and 0xC0C0C0.
                                osg.setColor(0x101010 *
                                        (((p1 - 1 - pointIndex << 1) +
                                        1 << 1) / p1 + 12));

                                osg.drawLine(x - (p1 >> 1) + pointIndex, y,
                                        x - (p1 >> 1) + pointIndex, y - p2);
                            }

                            if (p1 > 1) {
                                osg.setColor(0x606060);

                                osg.drawLine(x - (p1 >> 1) - 1, y,
                                        x - (p1 >> 1) + p1, y);
                            }

                            // The pennant has one row per 5 pixels of pole, at least 2, drawn the
                            // same way as in the course view.
                            int flagRows = p2 / 5;

                            flagRows = flagRows < 2 ? 2 : flagRows;

                            osg.setColor(0xD00000);

                            for (int row = 0; row < flagRows; ++row) {
                                if (row <= (flagRows >> 1)) {
                                    osg.drawLine(x, y - p2 + row,
                                            x + (row * 5 >> 1) + 1, y - p2 + row);
                                } else {
                                    osg.drawLine(x, y - p2 + row,
                                            x + ((flagRows - 1 - row) * 5 >> 1) + 1, y - p2 + row);
                                }
                            }
                        } else {
                            // Find the glyph image group containing this sprite
                            int group = -1;
                            int groupIndex = 0;
                            int spriteCounter = 0;

                            // Sprite indices run consecutively through the groups, so spriteIndex
                            // belongs to the group whose running total first passes it.
                            while (spriteCounter < 23) {
                                int member = 0;

                                while (member < this.glyphGroupSizes[groupIndex]) {
                                    if (spriteCounter == spriteIndex) {
                                        group = groupIndex;
                                    }

                                    ++member;
                                    ++spriteCounter;
                                }

                                ++groupIndex;
                            }

                            if (group != -1) {
                                // Each group image is an atlas. Clipping to the cell's width and
                                // height at its bottom-centred spot, then drawing the whole image
                                // shifted back by the cell's x and y, shows only that cell.
                                osg.setClip(x - ((this.glyphBounds[(spriteIndex << 2) + 2] & 255) >> 1),
                                        y + 1 - (this.glyphBounds[(spriteIndex << 2) + 3] & 255),
                                        this.glyphBounds[(spriteIndex << 2) + 2] & 255,
                                        this.glyphBounds[(spriteIndex << 2) + 3] & 255);

                                osg.drawImage(this.glyphImages[group],
                                        x - ((this.glyphBounds[(spriteIndex << 2) + 2] & 255) >> 1) -
                                        (this.glyphBounds[(spriteIndex << 2)] & 255),
                                        y + 1 - (this.glyphBounds[(spriteIndex << 2) + 3] & 255) -
                                        (this.glyphBounds[(spriteIndex << 2) + 1] & 255),
                                        Graphics.TOP | Graphics.LEFT);
                            }
                        }
                    }
                }

                ++rowOffset;
            }

            rowOffset += (showVisualEffects ? 176 : 80) + 1 - rowLength;
        }

        // Clears the whole buffer so the next renderer starts from zeros, whichever row width this
        // pass used.
        for (int i = 0; i < this.pixelFlags.length; ++i) {
            this.pixelFlags[i] = 0;
        }

        // The ball glyph is 10 on the tee, 11 on lies 1, 4 and 8, and 12 elsewhere; all three come
        // from glyph image 2.
        int ballGlyph = 12;

        if (this.ballX[this.currentPlayer] != this.teeX || this.ballY[this.currentPlayer] != this.teeY) {
            if (this.lieType == 1 || this.lieType == 4 || this.lieType == 8) {
                ballGlyph = 11;
            }
        } else {
            ballGlyph = 10;
        }

        // Drawn only with effects on, bottom-centred at (88, 179), one row below where the
        // projected ball point lands.
        if (showVisualEffects) {
            osg.setClip(88 - (this.glyphBounds[(ballGlyph << 2) + 2] >> 1),
                    179 - this.glyphBounds[(ballGlyph << 2) + 3],
                    this.glyphBounds[(ballGlyph << 2) + 2],
                    this.glyphBounds[(ballGlyph << 2) + 3]);

            osg.drawImage(this.glyphImages[2], 88 -
                          (this.glyphBounds[(ballGlyph << 2) + 2] >> 1) -
                          this.glyphBounds[ballGlyph << 2], 179 -
                          this.glyphBounds[(ballGlyph << 2) + 3] -
                          this.glyphBounds[(ballGlyph << 2) + 1],
                          Graphics.TOP | Graphics.LEFT);
        }

        // Records the heading this image shows; the aim arrow and the ±45 degree clamp are
        // measured from it.
        this.aimReference = this.aimAngles[this.currentPlayer];

        // Resets particles to the -64 marker, so the first frame scatters their heights over the
        // full range.
        for (int index = 0; index < 128; ++index) {
            this.particleHeight[index] = -64;
        }

        this.glyphImages = null;
    }

    /**
     * Aims the current player at the flag, or at a marker on the way, then scores every selectable
     * club against the flag distance and the current lie and stores the best in clubChoices. It
     * also resets shotHeight, recentres the camera and refreshes lieType, so it suits a freshly
     * placed ball.
     */
    public final void autoSelectClub() {
        int targetX = this.flagX;
        int targetY = this.flagY;
        int r = 0;
        int flagDistance = this.midlet.distance(this.flagX - this.ballX[this.currentPlayer],
                this.flagY - this.ballY[this.currentPlayer]);

        // Aim at the farthest marker that is well short of the flag
        for (int m = 0; m < this.markerCount; ++m) {
            int markerDistance = this.midlet.distance((this.markers[m << 1] << 8) - this.flagX,
                    (this.markers[(m << 1) + 1] << 8) - this.flagY);

            // Distances are measured from the flag. A marker qualifies if it is at least 12800
            // position units (50 course units) nearer the flag than the ball is, and the
            // qualifying marker farthest from the flag wins.
            if (markerDistance < flagDistance - 12800 && markerDistance > r) {
                targetX = this.markers[m << 1] << 8;
                targetY = this.markers[(m << 1) + 1] << 8;

                r = markerDistance;
            }
        }

        // The flag distance in course units, the scale clubs are compared in.
        int holeDistance = flagDistance >> 8;

        this.aimAngles[this.currentPlayer] = (short) angleOf(targetX -
                this.ballX[this.currentPlayer],
                targetY - this.ballY[this.currentPlayer]);

        this.shotHeight = 0;

        this.cameraPos = this.ballY[this.currentPlayer] - 8994816 / this.viewScale;

        clampCamera();

        updateLie();

        int value = -1000000;
        // Clubs 1, 3 and 5 are never chosen. Going past the flag costs half as much as falling
        // short: at holeDistance 150, a club reaching 160 scores -5 and one reaching 140 scores
        // -10.
        for (int c = 0; c < 17; ++c) {
            if (c != 1 && c != 3 && c != 5) {
                int distance = getClubDistance(c);
                int score;

                if (distance > holeDistance) {
                    score = holeDistance - distance >> 1;
                } else {
                    score = distance - holeDistance;
                }

                // Lies 0, 2 and 11 subtract 2.5 points per missing accuracy point, lie 5 half of
                // that, and other lies nothing.
                if ((this.lieType != 0) && (this.lieType != 2) &&
                        (this.lieType != 11)) {
                    if (this.lieType == 5) {
                        score -= ((100 - getClubAccuracy(c)) * 5) >> 2;
                    }
                } else {
                    score -= ((100 - getClubAccuracy(c)) * 5) >> 1;
                }

                // Club 16 off lie 8 and club 15 on lie 1 lose 32. Off the tee, clubs 0 and 2 lose
                // 196, which reserves them for tee shots.
                if (((c == 16) && (this.lieType != 8)) ||
                        ((c == 15) && (this.lieType == 1))) {
                    score -= 32;
                }

                if (((this.ballX[this.currentPlayer] != this.teeX) ||
                        (this.ballY[this.currentPlayer] != this.teeY)) && (c <= 3)) {
                    score -= 196;
                }

                // A strict comparison, so ties keep the lower club number.
                if (score > value) {
                    this.clubChoices[this.currentPlayer] = (byte) c;

                    value = score;
                }
            }
        }

        // The aim changed, so any rendered shot image is marked as out of date.
        this.aimReference = -100000;
    }

    /**
     * Sets the display mode. A request for 0 becomes 1 when the ball lies strictly inside the
     * minimap window, which is 176 pixels wide (11534336 = 176 × 65536) and 171 high (11206656),
     * each divided by minimapScale to get position units.
     */
    public final void setViewMode(byte mode) {
        this.viewMode = mode;

        if (this.viewMode == 0) {
            if ((this.ballX[this.currentPlayer] >
                    (this.minimapOriginX << 8)) &&
                    (this.ballX[this.currentPlayer] <
                    (this.minimapOriginX << 8) +
                    11534336 / this.minimapScale) &&
                    (this.ballY[this.currentPlayer] >
                    (this.minimapOriginY << 8)) &&
                    (this.ballY[this.currentPlayer] <
                    (this.minimapOriginY << 8) +
                    11206656 / this.minimapScale)) {
                this.viewMode = 1;
            }
        }
    }

    /**
     * Applies held keys once per call: 4 and 6 turn the aim by one degree, 8 and 2 step the club,
     * and 1 and 7 scroll the course view. Club keys are cleared after use, so one press moves one
     * club, while aim and scroll repeat on every call for as long as the key stays down.
     */
    public final void processInput() {
        // Aim left
        if (this.midlet.keyPressed[4]) {
            --this.aimAngles[this.currentPlayer];
        }

        // Aim right
        if (this.midlet.keyPressed[6]) {
            ++this.aimAngles[this.currentPlayer];
        }

        // Any key cancels the camera pan
        if (this.followState != 0) {
            // Any key ends a pan and puts the camera back where it was when the pan began.
            for (int k = 0; k < 12; k++) {
                if (this.midlet.keyPressed[k]) {
                    this.followState = 0;

                    this.cameraPos = this.savedCameraX;
                }
            }
        }

        // In mode 2 the aim is held within 45 degrees of aimReference, the heading the picture was
        // rendered for.
        if (this.viewMode == 2) {
            if (this.aimAngles[this.currentPlayer] <
                    (this.aimReference - 45)) {
                this.aimAngles[this.currentPlayer] = (short) (this.aimReference -
                        45);
            }

            if (this.aimAngles[this.currentPlayer] >
                    (this.aimReference + 45)) {
                this.aimAngles[this.currentPlayer] =
                        (short) (this.aimReference + 45);
            }
        }

        // On lie 8 the club cannot be changed. Elsewhere keys 8 and 2 step it by +1 and -1, and
        // pressing both cancels out.
        if (this.lieType != 8) {
            int k = 0;

            if (this.midlet.keyPressed[8]) {
                ++k;
            }

            if (this.midlet.keyPressed[2]) {
                k = k - 1;
            }

            if (k != 0) {
                this.midlet.keyPressed[8] = false;
                this.midlet.keyPressed[2] = false;

                // Clubs 1, 3 and 5 are skipped
                do {
                    // Adding 17 keeps the modulo positive when stepping down. From 0, k = -1 gives
                    // 16; from 0, k = +1 gives 1, which is skipped to 2.
                    this.clubChoices[this.currentPlayer] =
                            (byte) ((this.clubChoices[this.currentPlayer] + 17 + k) %
                            17);
                } while ((this.clubChoices[this.currentPlayer] == 1) ||
                        (this.clubChoices[this.currentPlayer] == 3) ||
                        (this.clubChoices[this.currentPlayer] == 5));
            }
        }

        if (this.viewMode == 0) {
            if (this.midlet.keyPressed[1] || this.midlet.keyPressed[7]) {
                // Each call moves 512 position units, two course units, then clamps.
                this.cameraPos = this.cameraPos + 512 *
                        ((this.midlet.keyPressed[7] ? 1 : 0) - (this.midlet.keyPressed[1] ? 1 : 0));

                clampCamera();
            }
        }
    }

    /**
     * Keeps the course image covering the screen. The lowest value puts boundsMinY just under the
     * band, and the highest puts boundsMaxY on the bottom row (11206656 = 171 × 65536, plus the
     * 12-row band, makes 183). A course shorter than 183 scaled rows, tested as height × 128 < 183
     * × 32768 / viewScale, is centred instead.
     */
    public final void clampCamera() {
        if (0 > ((this.boundsMaxY - this.boundsMinY) << 7) -
                5996544 / this.viewScale) {
            this.cameraPos = ((this.boundsMaxY + this.boundsMinY) << 7) -
                    5996544 / this.viewScale;
        } else if (this.cameraPos < ((this.boundsMinY - 0) << 8)) {
            this.cameraPos = (this.boundsMinY - 0) << 8;
        } else if (this.cameraPos >
                (((this.boundsMaxY + 0) << 8) - 11206656 / this.viewScale)) {
            this.cameraPos = ((this.boundsMaxY + 0) << 8) -
                    11206656 / this.viewScale;
        }
    }

    /**
     * Draws one frame of the 176×183 play area from the stored images plus live overlays. Mode 2
     * shows the aiming picture with its arrow and rain. Other modes show the course or minimap
     * image with the ball, aim line, arc and vector boxes, followed by the club and lie labels.
     * hideOverlay suppresses the aim, boxes and labels; animateCamera lets mode 0 run the pan
     * requested by drawCourseViews.
     */
    public final void paintScene(Graphics graphics, boolean hideOverlay, boolean animateCamera) {
        ++this.frameCounter;

        graphics.setColor(0xBBBBBB);

        graphics.fillRect(0, 0, 176, 183);

        if (this.viewMode == 2) {
            graphics.drawImage(this.overviewImage, 0, 0, Graphics.TOP |
                               Graphics.LEFT);

            graphics.setColor(0x777777);
            graphics.drawRect( -2, -2, 178, 185);
            graphics.setColor(0xEEEEEE);
            graphics.drawRect( -1, -1, 178, 185);
            graphics.setColor(0);
            graphics.drawRect( -1, -1, 177, 184);

            // Angles are taken relative to aimReference because the picture was rendered facing
            // that way.
            int aimSin = sinDeg(this.aimAngles[this.currentPlayer] -
                                this.aimReference);

            int aimCos = cosDeg(this.aimAngles[this.currentPlayer] -
                                this.aimReference);

            // The arrow reaches two fifths of the club's distance and is projected like the
            // picture's points. Aiming straight with distance 200 gives range 80, depth 80 × 1024
            // + 5120 = 87040 and tipY = 64 + 6 = 70.
            int range = (getClubDistance(this.clubChoices[this.currentPlayer]) << 1) / 5;

            int lateral = range * aimSin;

            int depth = range * aimCos + 5120;

            int tipX = ((lateral * 1) >> 16) + lateral * 285 / depth + 88;

            int tipY = 64 + 583680 / depth + 0;

            // pulse is a triangle wave from 0 to 8 over 16 frames, taking the colour from half to
            // full brightness of (244, 224, 85).
            int pulse = this.midlet.frameCount & 15;

            if (pulse >= 8) {
                pulse = 16 - pulse;
            }

            graphics.setColor(((244 * (pulse + 8)) >> 4) << 16 |
                              (((224 * (pulse + 8)) >> 4) << 8) |
                              ((85 * (pulse + 8)) >> 4));

            graphics.drawLine(88, 178, tipX, tipY);

            // The two heads are the aim direction turned by ±135 degrees and are about 2 pixels
            // long; aiming straight they end at (tipX + 2, tipY + 2) and (tipX - 2, tipY + 2).
            graphics.drawLine(tipX, tipY, tipX -
                              (aimSin - aimCos >> 9), tipY +
                              (aimCos + aimSin >> 9));

            graphics.drawLine(tipX, tipY, tipX -
                              (aimSin + aimCos >> 9), tipY +
                              (aimCos - aimSin >> 9));

            // Rain particles
            if (this.spinTurns[this.currentPlayer] > 0) {
                // Drift comes from spinVectors, turned into the picture's frame by subtracting
                // aimReference; at full length, sx and sy are about strength pixels.
                int sx = this.spinVectors[(this.currentPlayer << 1)] *
                         sinDeg((this.spinVectors[(this.currentPlayer << 1) + 1] << 2) +
                                360 - this.aimReference) >> 10;

                int sy = -(this.spinVectors[(this.currentPlayer << 1)] *
                           cosDeg((this.spinVectors[(this.currentPlayer << 1) + 1] << 2) +
                                  360 - this.aimReference)) >> 10;

                graphics.setColor(0x888888);

                graphics.setClip(0, 0, 176, 183);

                for (int p = 0; p < 128; ++p) {
                    // Live particles drift by half of sx, fall 16 + strength / 4 per frame and
                    // move in depth by half of sy. Dead ones respawn with an offset of -192 to 191
                    // and a depth of 1 to 512, the nested random favouring near depths.
                    if ((this.particleHeight[p] > 0) &&
                            (this.particleDepth[p] > 0)) {
                        this.particleOffsetX[p] += sx >> 1;

                        this.particleHeight[p] -= 16 +
                                (this.spinVectors[(this.currentPlayer << 1)] >> 2);

                        this.particleDepth[p] += sy >> 1;
                    } else {
                        this.particleOffsetX[p] = randomInt(384) - 192;

                        this.particleHeight[p] = this.particleHeight[p] ==
                                -64 ? randomInt(256) : 240 + randomInt(16);

                        this.particleDepth[p] = randomInt(randomInt(512) + 1) + 1;
                    }

                    if ((this.particleHeight[p] > 0) &&
                            (this.particleDepth[p] > 0)) {
                        // The perspective factor shrinks with depth: 272 at depth 0 and 144 at
                        // depth 32.
                        int perspective = 65536 / (256 + (this.particleDepth[p] << 3)) + 16;

                        int px = 88 + ((this.particleOffsetX[p] * perspective * 176) >> 12);

                        int py = 64 + ((178 * perspective) >> 8) -
                                ((this.particleHeight[p] * perspective * 183) >> 14);

                        graphics.drawLine(px, py, px + ((sx * perspective * 176) >> 14),
                                py + ((perspective * 183) >> 11));

                        // Streaks that leave through the side they drift toward get height 0 and
                        // respawn next frame.
                        if ((px < 0 && sx < 0) || (px > 176 && sx > 0)) {
                            this.particleHeight[p] = 0;
                        }
                    }
                }

                graphics.setClip(0, 0, 176, 183);
            }
        } else {
            // Minimap offsets in pixels; mode 0 replaces them with the course-view scale and the
            // camera.
            int scale = this.minimapScale;

            int featureOffsetX = (this.minimapOriginX * scale >> 8) - 0;

            int featureOffsetY = this.minimapOriginY * scale >> 8;

            if (this.viewMode == 0) {
                scale = this.viewScale;

                // Pan up the course and back before play
                if (animateCamera) {
                    // The first frame saves cameraPos. State 1 then rises 512 units per frame
                    // until clampCamera alters the target at the top, and state 2 descends until
                    // it is clamped or back at the saved value, which is then restored exactly.
                    if (this.followState == -1) {
                        this.savedCameraX = this.cameraPos;

                        this.followState = 1;
                    } else if (this.followState == 1) {
                        int target = this.cameraPos - 512;

                        this.cameraPos = target;

                        clampCamera();

                        if (this.cameraPos != target) {
                            this.followState = 2;
                        }
                    } else if (this.followState == 2) {
                        int target = this.cameraPos + 512;

                        this.cameraPos = target;

                        clampCamera();

                        if ((this.cameraPos != target) ||
                                (this.cameraPos >= this.savedCameraX)) {
                            this.followState = 0;
                            this.cameraPos = this.savedCameraX;
                        }
                    }
                }

                featureOffsetX = (this.boundsMinX * scale >> 8) - 0;

                featureOffsetY = this.cameraPos * scale >> 16;

                int viewHeight = ((this.boundsMaxY - this.boundsMinY) *
                                   this.viewScale >> 8) + 12;

                // viewTop is where the image's first row goes on screen, and it is negative once
                // the camera is below the course top. The clip height covers only the drawn course
                // plus the band.
                int viewTop = -((this.cameraPos - (this.boundsMinY << 8)) *
                             scale >> 16);

                graphics.setClip(0, viewTop, 176, viewHeight);

                graphics.drawImage(this.viewImages[0], 0, viewTop,
                                   Graphics.TOP | Graphics.LEFT);

                graphics.setClip(0, 0, 176, 183);

                graphics.setColor(0x777777);
                graphics.drawRect( -2, viewTop - 2, 178, viewHeight + 2);
                graphics.setColor(0xEEEEEE);
                graphics.drawRect( -1, viewTop - 1, 178, viewHeight + 2);
                graphics.setColor(0);
                graphics.drawRect( -1, viewTop - 1, 177, viewHeight + 1);
            } else if (this.viewMode == 1) {
                graphics.drawImage(this.viewImages[1], 0, 0,
                                   Graphics.TOP | Graphics.LEFT);

                graphics.setColor(0x777777);
                graphics.drawRect( -2, -2, 178, 185);
                graphics.setColor(0xEEEEEE);
                graphics.drawRect( -1, -1, 178, 185);
                graphics.setColor(0);
                graphics.drawRect( -1, -1, 177, 184);

                // Minimap mode has no pan.
                this.followState = 0;
            }

            // Position units × scale >> 16 gives pixels; subtracting the view offset and adding
            // the 12-row band gives screen coordinates.
            int x = (this.ballX[this.currentPlayer] * scale >> 16) -
                    featureOffsetX;

            int y = (this.ballY[this.currentPlayer] * scale >> 16) -
                    featureOffsetY + 12;

            if (this.viewMode == 1) {
                y += 0;
            }

            if (!hideOverlay) {
                int aimSin = sinDeg(this.aimAngles[this.currentPlayer]);
                int aimCos = cosDeg(this.aimAngles[this.currentPlayer]);

                // The same two-fifths length as in mode 2: (distance × scale >> 7) / 5 is 80
                // pixels for distance 200 at scale 256.
                int range = (getClubDistance(this.clubChoices[this.currentPlayer]) *
                         scale >> 7) / 5;

                int px2 = x + (range * aimSin >> 10);
                int py2 = y - (range * aimCos >> 10);

                int pulse = this.midlet.frameCount & 15;

                if (pulse >= 8) {
                    pulse = 16 - pulse;
                }

                graphics.setColor(((244 * (pulse + 8)) >> 4) << 16 |
                                  (((224 * (pulse + 8)) >> 4) << 8) |
                                  ((85 * (pulse + 8)) >> 4));

                graphics.drawLine(x, y, px2, py2);

                graphics.drawLine(px2, py2, px2 - (aimSin - aimCos >> 9), py2 +
                                  (aimCos + aimSin >> 9));

                graphics.drawLine(px2, py2, px2 - (aimSin + aimCos >> 9), py2 +
                                  (aimCos - aimSin >> 9));

                // Animated segment of the expected ball arc
                int arcHeight = (this.clubLoft[this.clubChoices[this.currentPlayer]] * scale >> 5) / 5;

                // frameCounter & 15 selects one of 16 dotted segments. At phase t the lift is
                // arcHeight × sin(t × sqrt(16t) × 180 / 256) >> 12, which is 0 at t = 0 and t = 16
                // and peaks past the middle: t = 8 gives sin 61 and t = 11 gives sin 100.
                int affectedParticleCount = this.frameCounter & 15;

                graphics.setColor(0xC0C0C0);

                graphics.setStrokeStyle(1);

                graphics.drawLine(x + ((px2 - x) * affectedParticleCount >> 4),
                        y + ((py2 - y) * affectedParticleCount >> 4) -
                        (arcHeight * sinDeg(affectedParticleCount *
                        intSqrt(affectedParticleCount << 4) * 180 >> 8) >> 12) - 1,
                        x + ((px2 - x) * (affectedParticleCount + 1) >> 4),
                        y + ((py2 - y) * (affectedParticleCount + 1) >> 4) -
                        (arcHeight * sinDeg((affectedParticleCount + 1) *
                        intSqrt(affectedParticleCount + 1 << 4) * 180 >> 8) >> 12) - 1);

                graphics.setStrokeStyle(0);
            }

            // The ball is hidden outside the bounds, when resting on type 3, and when it sits
            // exactly on the flag position.
            if ((this.lieType != -2) && (this.lieType != 3 ||
                                         this.shotHeight != 0) &&
                    ((this.ballX[this.currentPlayer] != this.flagX) ||
                    (this.ballY[this.currentPlayer] != this.flagY))) {
                graphics.setColor(0);

                // The black blob is the ground shadow. The ball body is lifted by shotHeight ×
                // scale >> 14, one pixel per 64 height units at scale 256.
                graphics.drawLine(x, y - 3, x + 1, y - 3);
                graphics.drawLine(x - 1, y - 2, x + 2, y - 2);
                graphics.drawLine(x, y - 1, x + 1, y - 1);

                int ballTop = y - (this.shotHeight * scale >> 14);

                graphics.drawLine(x, ballTop - 3, x + 1, ballTop - 3);
                graphics.drawLine(x - 1, ballTop - 2, x - 1, ballTop - 1);
                graphics.drawLine(x + 2, ballTop - 2, x + 2, ballTop - 1);
                graphics.drawLine(x, ballTop, x + 1, ballTop);

                graphics.setColor(0xFFFFFF);
                graphics.drawLine(x, ballTop - 2, x + 1, ballTop - 2);
                graphics.drawLine(x, ballTop - 1, x + 1, ballTop - 1);
            }

            if (!hideOverlay) {
                int spinBoxY = 0;
                // The icon image holds two frames side by side. The clip shows a half-width
                // window, and shifting the image by half or full width on alternate frames swaps
                // which frame shows.
                if (this.spinTurns[this.currentPlayer] > 0) {
                    graphics.setClip(176 -
                                     (this.spinIcon.getWidth() >> 1), 0,
                                     this.spinIcon.getWidth() >> 1,
                                     this.spinIcon.getHeight());

                    graphics.drawImage(this.spinIcon, 176 -
                                       (this.spinIcon.getWidth() >> 1) *
                                       (1 + ((this.midlet.frameCount) & 1)), 0,
                                       Graphics.TOP | Graphics.LEFT);

                    graphics.setClip(0, 0, 176, 183);
                    spinBoxY = this.spinIcon.getHeight() + 1;
                }

                // The right box shows spinVectors except on lie 8; the left box shows
                // sideSpinVectors in minimap mode or on lie 8.
                if (this.lieType != 8) {
                    graphics.setColor(0x20AAFF);

                    graphics.fillRect(159, spinBoxY, 17, 17);

                    graphics.setColor(0xDCF0FF);
                    graphics.drawRect(159, spinBoxY, 16, 16);
                }

                if ((this.viewMode == 1) || (this.lieType == 8)) {
                    graphics.setColor(0x548C00);
                    graphics.fillRect(0, 0, 17, 17);

                    graphics.setColor(0xAEFF21);
                    graphics.drawRect(0, 0, 16, 16);
                }

                if (this.lieType != 8) {
                    graphics.setColor(0xDCF0FF);

                    graphics.setClip(161, spinBoxY + 2, 13, 13);

                    // dirX and dirY form a vector of up to 6 pixels (1024 × 48 >> 13) at the
                    // stored direction plus 45 degrees. Four chevrons repeat along (dirX - dirY,
                    // dirY + dirX) and slide by i, which advances by the strength each frame and
                    // wraps at 128, so stronger values scroll faster.
                    int dirX = (cosDeg((this.spinVectors[(this.currentPlayer << 1) +
                                    1] <<
                                    2) + 45) * 3) * 16 >> 13;

                    int dirY = (sinDeg((this.spinVectors[(this.currentPlayer <<
                            1) +
                            1] << 2) + 45) * 3) * 16 >> 13;

                    int i = this.frameCounter * this.spinVectors[(this.currentPlayer << 1)] &
                            127;

                    int baseX = 167 - ((dirX - dirY) * i >> 6);

                    int baseY = spinBoxY + 2 + 6 - ((dirY + dirX) * i >> 6);

                    for (int k = -1; k < 3; ++k) {
                        graphics.drawLine(baseX +
                                          (dirX - dirY) * k, baseY +
                                          (dirY + dirX) * k, baseX +
                                          (dirX - dirY) * k +
                                          dirX, baseY +
                                          (dirY + dirX) * k +
                                          dirY);

                        graphics.drawLine(baseX +
                                          (dirX - dirY) * k, baseY +
                                          (dirY + dirX) * k, baseX +
                                          (dirX - dirY) * k -
                                          dirY, baseY +
                                          (dirY + dirX) * k + dirX);
                    }
                }

                if ((this.viewMode == 1) || (this.lieType == 8)) {
                    graphics.setColor(0xAEFF21);

                    graphics.setClip(2, 2, 13, 13);

                    int dirX = (cosDeg((this.sideSpinVectors[(this.currentPlayer <<
                            1) +
                            1] << 2) + 45) * 3) * 16 >> 13;

                    int dirY = (sinDeg((this.sideSpinVectors[(this.currentPlayer <<
                            1) +
                            1] << 2) + 45) * 3) * 16 >> 13;

                    int i = this.frameCounter * this.sideSpinVectors[(this.currentPlayer << 1)] &
                            127;

                    int baseX = 8 - ((dirX - dirY) * i >> 6);

                    int baseY = 8 - ((dirY + dirX) * i >> 6);

                    for (int k = -1; k < 3; ++k) {
                        graphics.drawLine(baseX +
                                          (dirX - dirY) * k, baseY +
                                          (dirY + dirX) * k, baseX +
                                          (dirX - dirY) * k +
                                          dirX + dirY, baseY +
                                          (dirY + dirX) * k +
                                          dirY - dirX);

                        graphics.drawLine(baseX +
                                          (dirX - dirY) * k, baseY +
                                          (dirY + dirX) * k, baseX +
                                          (dirX - dirY) * k -
                                          dirY - dirX, baseY +
                                          (dirY + dirX) * k +
                                          dirX - dirY);
                    }
                }
            }
        }

        if (!hideOverlay) {
            graphics.setClip(0, 0, 176, 183);
            int fontHeight = this.midlet.fonts[0].getHeight();
            graphics.setColor(0);
            graphics.drawRect(154, 178 - fontHeight, 21, fontHeight + 4);
            graphics.setColor(0x999999);

            graphics.drawRect(155, 179 - fontHeight, 19, fontHeight + 2);
            graphics.setColor(0xEEEEEE);

            graphics.fillRect(156, 180 - fontHeight, 18, fontHeight + 1);
            graphics.setColor(0);
            String s;
            // Clubs 0 to 4 use string 40 with numbers 1 to 5, clubs 5 to 13 use string 41 with
            // numbers 1 to 9, and clubs 14, 15 and 16 use strings 42, 43 and 44. Club 7 shows
            // string 41 with "3".
            if (this.clubChoices[this.currentPlayer] < 5) {
                s = midlet.replacePlaceholder(midlet.getString(40), String.valueOf(
                    this.clubChoices[this.currentPlayer] + 1 - 0));
            } else if (this.clubChoices[this.currentPlayer] < 14) {
                s = midlet.replacePlaceholder(midlet.getString(41), String.valueOf(
                    this.clubChoices[this.currentPlayer] + 1 - 5));
            } else if (this.clubChoices[this.currentPlayer] == 14) {
                s = midlet.getString(42);
            } else if (this.clubChoices[this.currentPlayer] == 15) {
                s = midlet.getString(43);
            } else {
                s = midlet.getString(44);
            }

            graphics.drawString(s, 173, 181, Graphics.BOTTOM |
                                Graphics.RIGHT);

            // Lie icon offset in the icon sheet
            int lieIcon = 33;
            // lieIcon selects a 12×15 cell of iconImage: column (lieIcon % 22)/11 and row lieIcon/22.
            // lieIcon = 33 gives column 1, row 1, so the sheet is shifted 41 + 12 px left and 15 px
            // up.
            if ((this.ballX[this.currentPlayer] == this.teeX) &&
                    (this.ballY[this.currentPlayer] == this.teeY)) {
                lieIcon = 0;
            } else {
                // Off the tee, lies 8, 1 and 7 choose cell 11, lie 4 cell 22, and lie 2 cell 44
                // (column 0, row 2); other lies keep 33.
                if ((this.lieType == 8) || (this.lieType == 1) ||
                        (this.lieType == 7)) {
                    lieIcon = 11;
                } else if (this.lieType == 4) {
                    lieIcon = 22;
                } else if (this.lieType == 2) {
                    lieIcon = 44;
                }
            }

            graphics.setColor(0x999999);

            graphics.drawRect(161, 159 - fontHeight, 13, 16);

            graphics.setColor(0);

            graphics.drawRect(160, 158 - fontHeight, 15, 18);

            graphics.setClip(162, 160 - fontHeight, 12, 15);

            graphics.drawImage(this.midlet.iconImage, 162 - (41 + (lieIcon % 22) / 11 * 12),
                    183 - fontHeight - 23 - 15 * (lieIcon / 22), Graphics.TOP |
                    Graphics.LEFT);
        }

        graphics.setClip(0, 0, 176, 183);

        // Only currentPlayer 3 gets the "P" tag, in the bottom-left corner.
        if (this.currentPlayer == 3) {
            int fontHeight = this.midlet.fonts[0].getHeight();
            graphics.setColor(0);

            graphics.drawRect(0, 178 - fontHeight, 21, fontHeight + 4);
            graphics.setColor(0x999999);

            graphics.drawRect(1, 179 - fontHeight, 19, fontHeight + 2);
            graphics.setColor(0xEEEEEE);

            graphics.fillRect(2, 180 - fontHeight, 18, fontHeight + 1);
            graphics.setColor(0);

            graphics.drawString("P" + (this.playerLabel + 1), 3, 181,
                                Graphics.BOTTOM |
                                Graphics.LEFT);
        }
    }

    /**
     * Blends a club's minimum and maximum distance in thirds by skill. The factor is 3 for
     * currentPlayer 1, otherwise skillLevels[2] - 1 for clubs 0 to 4 and skillLevels[3] - 1 for
     * the rest. A minimum of 100, a maximum of 160 and skill 2 give 100 + 60 × 1 / 3 = 120.
     */
    public final int getClubDistance(int club) {
        return this.clubMinDist[club] + (this.clubMaxDist[club] -
                                         this.clubMinDist[club]) *
                (this.currentPlayer == 1 ? 3 : this.skillLevels[club < 5 ? 2 : 3] - 1) /
                3;
    }

    /**
     * Blends the minimum and maximum accuracy with a weight out of 256. The weight is 256 for
     * currentPlayer 1; otherwise it is 86 per step of skillLevels[0] above 1, plus a share of the
     * gap to skillLevels[1] that grows with the club index. With skills 2 and 3, club 0 gets 86
     * and club 16 gets 172.
     */
    public final int getClubAccuracy(int club) {
        return this.clubMinAccuracy[club] + ((this.clubMaxAccuracy[club] -
                this.clubMinAccuracy[club]) *
                                             (this.currentPlayer == 1 ? 256 : (this.skillLevels[0] - 1) *
                                              86 +
                                              (this.skillLevels[1] -
                                               this.skillLevels[0]) *
                                              86 * club / 16) >> 8);
    }

    /**
     * Finds the topmost feature containing the ball and stores its type in lieType. Features are
     * scanned from the last one, so later polygons override earlier ones. In the air only type 3,
     * or type 5 at heights 64 to 320, can match. With no match the result is -1 in the air and 0
     * on the ground; a position outside the bounds gives -2.
     */
    public final void updateLie() {
        int px = this.ballX[this.currentPlayer] >> 8;
        int py = this.ballY[this.currentPlayer] >> 8;

        if ((px >= this.boundsMinX) && (py >= this.boundsMinY) &&
                (px < this.boundsMaxX) && (py < this.boundsMaxY)) {
            for (int f = this.features.length - 1; f >= 0; --f) {
                if ((px >= this.features[f][1]) &&
                        (py >= this.features[f][2]) &&
                        (px <= this.features[f][3]) &&
                        (py <= this.features[f][4]) &&
                        ((this.shotHeight == 0) ||
                        ((this.features[f][0] == 5) &&
                        (this.shotHeight >= 64) &&
                        (this.shotHeight <= 320)) ||
                        (this.features[f][0] == 3))) {
                    int lastPoint = this.features[f].length - 2;
                    // Heights are doubled and offset by one, as in the fills, so no vertex sits
                    // exactly on the ball's row.
                    int y1 = (this.features[f][6] - py << 1) - 1;
                    int contains = 0;

                    // Point-in-polygon test by counting edge crossings
                    for (int i = 5; i < lastPoint; i += 2) {
                        int y2 = (this.features[f][i + 3] - py << 1) - 1;
                        // Instead of dividing, the crossing x relative to the ball is multiplied
                        // through by the positive height difference, so only its sign is computed.
                        // Each crossing to the right of the ball toggles contains.
                        if (y1 * y2 < 0) {
                            if (y1 > 0) {
                                if ((((this.features[f][i] - px << 1) - 1) *
                                        (y1 - y2) - y1 * (this.features[f][i] -
                                        this.features[f][i + 2] << 1)) > 0) {
                                    contains = contains == 0 ? 1 : 0;
                                }
                            } else {
                                if ((((this.features[f][i + 2] - px << 1) - 1) *
                                        (y2 - y1) - y2 * (this.features[f][i + 2] -
                                        this.features[f][i] << 1)) > 0) {
                                    contains = contains == 0 ? 1 : 0;
                                }
                            }
                        }

                        y1 = y2;
                    }

                    if (contains != 0) {
                        this.lieType = this.features[f][0];

                        return;
                    }
                }
            }
            this.lieType = this.shotHeight > 0 ? -1 : 0;
        } else {
            this.lieType = -2;
        }
    }

    /**
     * Starts a shot from the current position. It perturbs the aim by swingAccuracy and skill,
     * jitters swingPower, and derives remainingDistance, backspin and the heading that
     * updateBallFlight consumes. Lies 0, 2, 5 and 11 may mishit, which scales velocity and
     * backspin down. The start becomes the safe point, and the view switches to course or minimap.
     */
    public final void launchBall() {
        this.shotStartX[this.currentPlayer] = this.ballX[this.currentPlayer];
        this.shotStartY[this.currentPlayer] = this.ballY[this.currentPlayer];
        this.previousLie = this.lieType;

        this.currentClub = this.clubChoices[this.currentPlayer];

        // Aim error grows with the distance from the ideal swingAccuracy of 64 and with lower
        // skill; club 16 uses skillLevels[1] and a wider random factor. Accuracy 80, skill 2 and a
        // roll of 32 turn the aim by 16 × 2 × 32 >> 10 = 1 degree.
        if (this.currentClub == 16) {
            this.aimAngles[this.currentPlayer] +=
                    ((this.swingAccuracy - 64) *
                    (4 - this.skillLevels[1])) *
                    randomInt(192) >> 10;
        } else {
            this.aimAngles[this.currentPlayer] +=
                    ((this.swingAccuracy - 64) *
                    (4 - this.skillLevels[0])) *
                    randomInt(64) >> 10;
        }

        // A random ±4 on the power.
        this.swingPower += randomInt(9) - 4;

        // remainingDistance is distance × power / 160. A distance of 200 at power 100 gives 125,
        // and from the tee the ×269/256 bonus raises it to 131.
        this.remainingDistance = getClubDistance(this.currentClub) *
                this.swingPower / 5 >> 5;

        this.backspin = (this.clubLoft[this.currentClub] * this.swingPower) >>
                10;

        this.velX = sinDeg(this.aimAngles[this.currentPlayer]) << 6;
        this.velY = -cosDeg(this.aimAngles[this.currentPlayer]) << 6;

        if ((this.shotStartX[this.currentPlayer] == this.teeX) &&
                (this.shotStartY[this.currentPlayer] == this.teeY)) {
            this.remainingDistance = this.remainingDistance * 269 >> 8;
        }

        // i is a roll of 0 to 100 minus half the accuracy, plus an extra roll while the countdown
        // is positive; a positive i keeps 100 - i percent. Accuracy 80 and a roll of 70 give i =
        // 30, so velocity and backspin drop to 70%. Smaller velocity means shorter steps, so the
        // same remainingDistance covers less ground.
        if ((this.previousLie == 0) || (this.previousLie == 5) ||
                (this.previousLie == 11) || (this.previousLie == 2)) {
            int i = randomInt(101) - (getClubAccuracy(this.currentClub) >> 1);
            if (this.spinTurns[this.currentPlayer] > 0) {
                i += randomInt(20 - this.skillLevels[0] * 4);
            }

            if (i > 0) {
                i = 100 - i;
                this.velX = (this.velX * i) / 100;
                this.velY = (this.velY * i) / 100;
                this.backspin = (this.backspin * i) / 100;
            }
        }

        this.safeX[this.currentPlayer] = this.shotStartX[this.currentPlayer];
        this.safeY[this.currentPlayer] = this.shotStartY[this.currentPlayer];
        this.startDistance = this.remainingDistance;

        setViewMode((byte) 0);
    }

    /**
     * Advances the current shot by one frame and returns true while distance remains. The frame
     * budget is sqrt(startDistance) / 4 + 2, spent in chunks of at most 4 (1 while rolling on lies
     * 6 and 8). Each chunk moves the ball, updates height and lie, then applies air effects or
     * ground rules. The ball flies until clubLoss percent of the distance is spent, then rolls.
     */
    public final boolean updateBallFlight() {
        boolean slowing;
        int chunk;
        int totalDistance;

        // A start of 400 gives 20 >> 2 = 5, plus 2, for 7 per frame; the budget is halved when the
        // frame begins with the ball rolling.
        totalDistance = intSqrt(this.startDistance) >> 2;
        totalDistance = totalDistance + 2;

        for (int acc = 0; acc < totalDistance; ) {
            if (this.remainingDistance <= 0) {
                break;
            } else {
                // The ball is past its flight once remainingDistance falls below (100 - loss)% of
                // the start. With loss 30 and a start of 400, that means below 280.
                slowing = (100 - this.clubLoss[this.currentClub]) *
                          this.startDistance > 100 *
                          this.remainingDistance;

                if (slowing && (acc == 0)) {
                    totalDistance = totalDistance >> 1;
                }

                // On lies 8 and 6 rolling goes one unit at a time, so the cup check below sees
                // every position.
                if ((this.lieType == 8) || (this.lieType == 6)) {
                    if (slowing) {
                        chunk = 1;
                    } else {
                        chunk = totalDistance - acc;

                        if (chunk > this.remainingDistance) {
                            chunk = this.remainingDistance;
                        }

                        if (chunk > 4) {
                            chunk = 4;
                        }
                    }
                } else {
                    chunk = totalDistance - acc;

                    if (chunk > this.remainingDistance) {
                        chunk = this.remainingDistance;
                    }

                    if (chunk > 4) {
                        chunk = 4;
                    }
                }

                this.ballX[this.currentPlayer] += (this.velX * chunk) >> 10;
                this.ballY[this.currentPlayer] += (this.velY * chunk) >> 10;

                // While rolling, a nonzero windStrength pulls the step back by an amount built
                // from the lie's terrainFriction, windStrength and the club's blended spin, in
                // 1/4096 parts of the heading.
                if (this.windStrength != 0) {
                    if (slowing) {
                        int r = 0;

                        if (this.lieType >= 0) {
                            r = this.terrainFriction[this.lieType];
                        } else {
                            r = 0;
                        }

                        r = (r * this.windStrength * 3) >> 9;

                        int s = this.clubMinSpin[this.currentClub] +
                                ((this.clubMaxSpin[this.currentClub] -
                                this.clubMinSpin[this.currentClub]) *
                                (this.currentPlayer == 1 ? 256 : (this.skillLevels[0] - 1) *
                                86 + (this.skillLevels[1] -
                                      this.skillLevels[0]) *
                                86 * this.currentClub / 16) >> 8);

                        r = (r * s) >> 8;

                        this.ballX[this.currentPlayer] -= (this.velX * chunk * r) >> 12;

                        this.ballY[this.currentPlayer] -= (this.velY * chunk * r) >> 12;
                    }
                }

                this.remainingDistance -= chunk;
                acc += chunk;

                // grounded uses ≥ where slowing uses >, so the step that lands exactly on the
                // boundary already counts as grounded.
                boolean grounded = (100 - this.clubLoss[this.currentClub]) *
                         this.startDistance >= 100 * this.remainingDistance;

                if (grounded) {
                    this.shotHeight = 0;
                } else {
                    // Height along the flight arc
                    int progress = (this.startDistance - this.remainingDistance) * 25600 /
                            (this.clubLoss[this.currentClub] * this.startDistance);

                    // progress runs from 0 to 256 over the flight, and h = progress × sqrt(256 ×
                    // progress) × 180 >> 16 maps it to 0..180 degrees, reaching 63 halfway. Up to
                    // 90 degrees the rise is linear (progress × 6.5, about 1046 when h reaches 90,
                    // close to sin 90 = 1024); after that it follows the sine back down.
                    int h = progress * intSqrt(progress << 8) * 180 >> 16;

                    this.shotHeight = (h > 90 ? sinDeg(h) : progress * 13 >> 1) *
                            this.clubLoft[this.currentClub] * this.swingPower / 5 >> 11;
                }

                updateLie();

                // Leaving the bounds stops the ball.
                if (this.lieType == -2) {
                    this.remainingDistance = 0;
                } else if (grounded) {
                    // Landing on 3, 2 or 11 stops the ball, and on 4 a quarter of each step is
                    // refunded. On 0 and 5 the remaining distance is cut to 3/8 to 7/8 of itself
                    // on every step, or 3/16 to 7/16 while the countdown is positive, so the ball
                    // stops quickly.
                    if ((this.lieType != 3) && (this.lieType != 2) &&
                            (this.lieType != 11)) {
                        if (this.lieType == 4) {
                            this.remainingDistance += chunk >> 2;
                        } else if ((this.lieType == 0) ||
                                   (this.lieType == 5)) {
                            if (this.spinTurns[this.currentPlayer] > 0) {
                                this.remainingDistance = this.remainingDistance *
                                                         (randomInt(5) + 3) >> 4;
                            } else {
                                this.remainingDistance = this.remainingDistance *
                                                         (randomInt(5) + 3) >> 3;
                            }
                        } else {
                            // lx and ly are the flag offset in sixteenths of a course unit. The
                            // capture radius is sqrt(64 + 16 × skillLevels[1]) of those, about
                            // 9.8, or 0.6 units, at skill 2.
                            int lx = this.flagX - this.ballX[this.currentPlayer] >>
                                     4;
                            int ly = this.flagY - this.ballY[this.currentPlayer] >>
                                     4;

                            // Near the cup: either lip out or drop in
                            if ((lx * lx + ly * ly) <
                                    (64 + (this.skillLevels[1] << 4))) {
                                // A shot with startDistance of 4 or less always drops. Otherwise,
                                // if at least 4 to 8 units remain, the ball lips out: its heading
                                // is skewed sideways by a random amount and up to 7 units are
                                // lost.
                                if (randomInt(this.startDistance) >= 4 &&
                                        this.remainingDistance >= 4 + randomInt(5)) {
                                    int r = randomInt(512);

                                    int vx = this.velX;

                                    this.velX -= (r - 256) * (this.velY >> 8);

                                    this.velY -= (r - 256) * (vx >> 8);

                                    this.remainingDistance -= randomInt(8);
                                } else {
                                    this.remainingDistance = 0;

                                    this.ballX[this.currentPlayer] = this.flagX;

                                    this.ballY[this.currentPlayer] = this.flagY;
                                }
                            } else {
                                // Away from the cup on lie 8, the side vector bends the roll on
                                // every step.
                                if (this.lieType == 8) {
                                    this.velX += ((this.sideSpinVectors[(this.currentPlayer <<
                                            1)] *
                                            sinDeg(this.sideSpinVectors[(this.currentPlayer <<
                                            1) +
                                            1] << 2)) >> 3);

                                    this.velY -= ((this.sideSpinVectors[(this.currentPlayer <<
                                            1)] *
                                            cosDeg(this.sideSpinVectors[(this.currentPlayer <<
                                            1) +
                                            1] << 2)) >> 3);
                                }
                            }

                            // A positive countdown also takes up to chunk extra distance per step.
                            if (this.spinTurns[this.currentPlayer] > 0) {
                                this.remainingDistance -= randomInt(chunk + 1);
                            }
                        }
                    } else {
                        this.remainingDistance = 0;
                    }
                } else {
                    // In the air, spinVectors push harder the higher the ball is: c2 =
                    // sqrt(shotHeight) × 16 + 32, which is 32 at ground level and 192 at height
                    // 100.
                    int c2 = intSqrt(this.shotHeight);
                    c2 = (c2 << 4) + 32;

                    this.velX += (this.spinVectors[(this.currentPlayer << 1)] *
                            ((sinDeg(this.spinVectors[(this.currentPlayer <<
                            1) + 1] <<
                                                    2) * c2) >> 8) * chunk) >> 8;

                    this.velY -= (this.spinVectors[(this.currentPlayer << 1)] *
                            ((cosDeg(this.spinVectors[(this.currentPlayer <<
                            1) + 1] <<
                                                    2) * c2) >> 8) * chunk) >> 8;

                    // A swingAccuracy away from 64 adds a sideways term (velY into velX, -velX
                    // into velY) scaled by the club's blended drag, which curves the flight; the
                    // sign of 64 - swingAccuracy picks the side.
                    if (this.swingAccuracy != 64) {
                        int c3 = (64 - this.swingAccuracy) *
                                 (this.clubMinDrag[this.currentClub] +
                                  ((this.clubMaxDrag[this.currentClub] -
                                this.clubMinDrag[this.currentClub]) *
                                (this.currentPlayer == 1 ? 256 : (this.skillLevels[0] - 1) *
                                 86 + (this.skillLevels[1] -
                                       this.skillLevels[0]) *
                                 86 * this.currentClub / 16) >> 8));

                        c2 = c3 * (this.velY >> 8) >> 13;

                        c3 = c3 * (this.velX >> 8) >> 13;

                        this.velX += c2;

                        this.velY -= c3;
                    }

                    // Inside type 5 in the air, the remaining distance halves and loses 1 to 3
                    // each step. A deflection follows 1 time in 4, or 1 in 16 when the shot
                    // started in type 5.
                    if (this.lieType == 5) {
                        this.remainingDistance = (this.remainingDistance >> 1) -
                                (randomInt(3) +
                                1);

                        // Random deflection off trees
                        if (randomInt(previousLie == 5 ? 16 : 4) == 3) {
                            // Rolls 0 to 3 swap the axes, with the signs chosen by the two low
                            // bits. A roll of 4 reverses both components, 5 reverses only y, and 6
                            // only x.
                            c2 = randomInt(7);

                            if (c2 < 4) {
                                int oldVelX = this.velX;

                                int oldVelY = this.velY;

                                if ((c2 & 1) == 1) {
                                    this.velY = -oldVelX;
                                } else {
                                    this.velY = oldVelX;
                                }

                                if ((c2 & 2) == 2) {
                                    this.velX = -oldVelY;
                                } else {
                                    this.velX = oldVelY;
                                }
                            } else {
                                if ((c2 & 1) == 0) {
                                    this.velX = -this.velX;
                                }

                                if ((c2 & 2) == 0) {
                                    this.velY = -this.velY;
                                }
                            }
                        }
                    }
                }

                // Only positions reached while still moving, and not on type 3, become the safe
                // point.
                if ((this.remainingDistance > 0) && (this.lieType != 3)) {
                    this.safeX[this.currentPlayer] =
                            this.ballX[this.currentPlayer];

                    this.safeY[this.currentPlayer] =
                            this.ballY[this.currentPlayer];
                }
            }
        }

        // Once stopped, the height resets and the final lie is read on the ground.
        if (this.remainingDistance <= 0) {
            this.shotHeight = 0;
            updateLie();
        }

        // The camera follows the ball the same way it does at the start of a view.
        this.cameraPos = this.ballY[this.currentPlayer] - 8994816 / this.viewScale;

        clampCamera();

        return this.remainingDistance > 0;
    }

    /**
     * Integer square root by Newton's method, starting from n and stopping as soon as an iterate
     * stops decreasing, which gives floor(sqrt(n)) for positive n. For 10 the iterates are 10, 5,
     * 3, 3, returning 3. Zero and negative inputs come back unchanged.
     */
    public static int intSqrt(int n) {
        int iy = n;
        if (n > 0) {
            while (true) {
                int prev = iy;
                iy = (iy + n / iy) >> 1;
                if (iy >= prev) {
                    break;
                }
                if (iy <= 0) {
                    break;
                }
            }
        }
        return iy;
    }

    /**
     * Heading in degrees of (x, y), using the launchBall convention: 0 for negative y and 90 for
     * positive x. The zero vector returns 0. The vector is rescaled so its larger component lies
     * roughly between 2048 and 4096. The smaller component over the length becomes a sine t in
     * 1024 units, arcsin ≈ t + t³/6 is applied (171/4096 supplies the 1/6), and ×8/143 converts to
     * degrees. The vector (1, -1) comes out at 47.
     */
    public final int angleOf(int x, int y) {
        if (x == 0 && y == 0) {
            return 0;
        }

        // Normalise the vector length for the fixed point maths
        while ((x < 2048) && (y < 2048) && (x > -2048) && (y > -2048)) {
            x = x << 1;
            y = y << 1;
        }

        while ((x > 4096) || (y > 4096) || (x < -4096) || (y < -4096)) {
            x = x >> 1;
            y = y >> 1;
        }

        int hyp = intSqrt((x * x) + (y * y));

        int xAbs = x > 0 ? x : -x;

        int yAbs = y > 0 ? y : -y;

        // The larger component sets the base angle: -90 or 90 when |x| dominates, 0 or 180 when
        // |y| does. The series then adds at most about 45 degrees either way.
        int b = yAbs > xAbs ? 0 : -90;

        int a = ((yAbs > xAbs ? x : y) << 10) / hyp;

        if (yAbs > xAbs) {
            if (y > 0) {
                b += 180;
            } else {
                a = -a;
            }
        } else if (x > 0) {
            b += 180;
        } else {
            a = -a;
        }

        return b + (yAbs > xAbs ? -1 : 1) *
                (a + ((a * (a * a >> 8) >> 10) * 171 >> 12) << 3) / 143;
    }

    /**
     * Sine of an integer angle in degrees, scaled so that 1024 is 1. The angle is wrapped to
     * -180..180, folded into -45..45 with sin(180 - a), cos(a - 90) and their negatives, then
     * evaluated with a Taylor series. sinDeg(30) returns 512.
     */
    public final int sinDeg(int a) {
        while (a > 180) {
            a -= 360;
        }
        while (a < -180) {
            a += 360;
        }
        if (a > 135) {
            return sinDeg(180 - a);
        }
        if (a > 45) {
            return cosDeg(a - 90);
        }
        if (a < -135) {
            return -sinDeg(a + 180);
        }
        if (a < -45) {
            return -cosDeg(a + 90);
        }

        // Taylor series in 10 bit fixed point
        int r = a * 143 >> 3;
        // term3 is r³/6 and term5 is r⁵/120 in the same units. At 30 degrees they are 24 and 0, so
        // the result is 536 - 24 = 512.
        int term3 = (r * r >> 11) * r / 3 >> 10;
        int term5 = (term3 * r >> 12) * r / 5 >> 10;

        return 0 + r - term3 + term5 - ((term5 * r / 6 >> 10) * r / 7 >> 10);
    }

    /**
     * Cosine counterpart of sinDeg with the same folding and scale; cosDeg(0) is 1024 and
     * cosDeg(30) is 887.
     */
    public final int cosDeg(int a) {
        while (a > 180) {
            a -= 360;
        }
        while (a < -180) {
            a += 360;
        }
        if (a > 135) {
            return -cosDeg(180 - a);
        }
        if (a > 45) {
            return sinDeg(90 - a);
        }
        if (a < -135) {
            return -cosDeg(a + 180);
        }
        if (a < -45) {
            return sinDeg(90 + a);
        }

        // Taylor series in 10 bit fixed point
        int r = a * 143 >> 3;
        // term2 is r²/2 and term4 is r⁴/24 in 1024 units; at 30 degrees they are 140 and 3, giving
        // 1024 - 140 + 3 = 887.
        int term2 = r * r >> 11;
        int term4 = (term2 * r / 3 >> 10) * r >> 12;

        return 1024 - term2 + term4 - ((term4 * r / 5 >> 10) * r / 6 >> 10);
    }

    /**
     * Returns 0 to range - 1. The 24-bit mask makes the value non-negative before the modulo, so
     * range must be positive.
     */
    public static int randomInt(int range) {
        return (random.nextInt() & 16777215) % range;
    }

    /**
     * Platform paint callback, run for every repaint, including the one flushKeyStates requests.
     */
    public final void paint(Graphics graphics) {
        // paintScreen draws 176 by 183; the rows below are cleared first.
        graphics.setColor(0);
        graphics.fillRect(0, 183, getWidth(), getHeight() - 183);
        this.midlet.paintScreen(graphics);
    }

    /**
     * Copies latched key events into midlet.keyPressed, then requests a repaint. A press wins over
     * a release in the same frame: pressEdge is cleared but releaseEdge stays set, so a tap
     * shorter than a frame reads as held for exactly one call and released on the next.
     */
    public final void flushKeyStates() {
        for (int k = 0; k < 12; ++k) {
            if (this.pressEdge[k]) {
                this.pressEdge[k] = false;
                this.midlet.keyPressed[k] = true;
            } else if (this.releaseEdge[k]) {
                this.midlet.keyPressed[k] = false;
            }
        }

        this.repaint();
    }

    public final void setKeyState(int keyCode, boolean pressed) {
        int index = -1;
        // Digit keys take their own index, KEY_STAR 11 and KEY_POUND 10. Other keys are mapped
        // through getGameAction onto the keypad positions 2, 4, 6, 8 and 5.
        if ((keyCode >= KEY_NUM0) && (keyCode <= KEY_NUM9)) {
            index = keyCode - KEY_NUM0;
        } else if (keyCode == KEY_STAR) {
            index = 11;
        } else if (keyCode == KEY_POUND) {
            index = 10;
        } else { // Map game actions onto the keypad layout
            int gameAction = getGameAction(keyCode);
            if (gameAction == Canvas.UP) {
                index = 2;
            } else if (gameAction == Canvas.LEFT) {
                index = 4;
            } else if (gameAction == Canvas.RIGHT) {
                index = 6;
            } else if (gameAction == Canvas.DOWN) {
                index = 8;
            } else if (gameAction == Canvas.FIRE) {
                index = 5;
            }

        }
        // Unmapped keys are ignored. A press sets pressEdge until the next flush, while
        // releaseEdge always follows the latest event for that key.
        if (index != -1) {
            releaseEdge[index] = !pressed;
            if (pressed) {
                pressEdge[index] = true;
            }
        }
    }

    public final void keyPressed(int keyCode) {
        setKeyState(keyCode, true);
    }

    public final void keyReleased(int keyCode) {
        setKeyState(keyCode, false);
    }

    /**
     * Platform callback when the canvas stops being shown; the game is saved through the midlet at
     * that point.
     */
    public final void hideNotify() {
        this.midlet.saveGame();
    }
}

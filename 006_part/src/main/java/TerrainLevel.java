/*
 * Supplies the concrete level for the lander canvas: a 176 by 206 playfield, gravity and thrust in
 * SCALE units, a 50 ms tick, three terrain tables with their background images, and a status bar
 * holding speed text and a fuel gauge. Each raw table is resampled by smoothTerrain to one entry
 * per pixel column, negative entries marking the landing pad, before it is registered.
 */
import javax.microedition.lcdui.Graphics;

public class TerrainLevel extends LanderGameCanvas {

  TerrainLevel() {
    super();
  }

  protected final int getLevelWidth() {
    return 176;
  }

  protected final int getLevelHeight() {
    return 206;
  }

  /**
   * Registers the terrain and background image of each level.
   */
  protected void loadLevels() {
    smoothTerrain(heights01);
    // Registered as 01, 03, 02, which is the order play advances through the levels.
    trackHeights.addElement(smoothTerrain(heights01));
    trackImagePaths.addElement("/level01.png");
    trackHeights.addElement(smoothTerrain(heights03));
    trackImagePaths.addElement("/level03.png");
    trackHeights.addElement(smoothTerrain(heights02));
    trackImagePaths.addElement("/level02.png");
  }

  protected int getGravity() {
    // 100 scaled per tick: a falling ship gains one pixel per tick of speed every 10 ticks, and a
    // thrust of 250 gives net 150 upward while held.
    return SCALE / 10;
  }

  int getFrameDelay() {
    return 50;
  }

  protected int getThrust() {
    return SCALE / 4;
  }

  protected void drawLevel(Graphics g,int xOffset,int yOffset, int width, int height) {
    // Draw the status bar.
    g.setColor(0x5C20DB);
    // 14-pixel bar along the bottom of the level; flushFrame repaints exactly this strip each
    // tick.
    g.fillRect(0,getLevelHeight()-14,getLevelWidth(),14);

    drawHud(g);
    drawFuelGauge(g);
  }

  private final void drawHud(Graphics g) {
    // The speed text turns red once the descent exceeds the safe landing speed.
    if (isTooFast()) {
      g.setColor(0xFF0000);
    } else {
      g.setColor(0xFFFFFF);
    }

    g.setFont(hudFont);
    g.drawString(getSpeedText()   ,1,getLevelHeight()-1,Graphics.BOTTOM|Graphics.LEFT);
  }

  /**
   * Counts gauge draws, used only to time the blink.
   */
  private int frameCounter;

  private void drawFuelGauge(Graphics g) {
    frameCounter++;
    int xx = 131;
    int yy = 193;
    int width = 42;
    int height = 11;
    // Full tank shows 10 bars; fuel 85 gives 5 in white, 60 gives 3 in red.
    int fuelLevel = fuel * 10 / maxFuel;

    if (fuelLevel<5) {
      g.setColor(0xFF0000);
    } else {
      g.setColor(0xFFFFFF);
    }

    // Blink the gauge when almost empty.
    if (fuelLevel>2 || (frameCounter / 3) % 2 !=0) {
      g.drawRect(xx,yy,width,height);
      for (int i=0;i<fuelLevel;i++) {
        // Bars 3 pixels wide at a 4-pixel pitch, so 10 fit inside the 42-pixel frame.
        g.fillRect(xx+2+i*4,yy+2,3,8);
      }
    }
  }

  protected void flushFrame() {
    // Forces the status bar to repaint each tick, since the ship repaint regions do not cover it.
    repaint(0,getLevelHeight()-14,getLevelWidth(),14);
    serviceRepaints();
  }




  static int[] heights01 = {
      83, 82, 81, 80, 79, 78, 77, 77, 76, 75, 75, 74, 74, 74, 74, 74, 74, 74,
      75, 75, 76, 76, 77, 78, 78, 79, 80, 81, 82, 83,
      83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 94, 94, 95, 96, 97, 98, 99,
      100, 101, 102, 102,
      102, 103, -102,-102,-102,-102,-102,-102,-102,-102,
      -102,-102,-102,-102,-102,-102,-102,
      103, 102, 102, 101, 101, 100, 99, 98, 97, 96, 94, 91, 87,
      82, 80, 78, 76,
      74, 73, 73, 72, 72, 72, 73, 73,
      74, 75, 76, 77, 78, 79,
      80, 81, 82, 83, 84, 85, 86, 87,
      88, 89, 90, 91, 92, 93, 94, 95, 95, 96, 96, 96, 96, 95, 95, 94, 93, 92, 91,
      89,
  };




  static int[] heights02 = {
      67, 71, 78, 84, 90, 94, 99, 102, 105, 106, 108, 109, 110, 111, 111, 112, 112,
      113, 113, 113, 113, 113, 113, 113, 113, 112, 112, 112,
      112, 112, 112, 112, 112, 112, 112, 111, 111, 111, 111, 111,
      110, 110, 110, 109, 109, 108, 108, 107, 107, 106, 105,
      105, 104, 103, 103, 102, 101, 98, 94, 90, 88, 87, 87,
      86, 86, 85, 85, 84, 84, 84, 84, 84, 84,
      84, 84, 84, 85, 86, 86,
      87, 89, 91, 93, 95, 97,
      99, 101, 103, 104, 105, 105, 105, 103, 101, 99, 97, 94,
      92, 89, 86, 82, 78, 74, 70, 65, 60, 54, 47, 60, 79,
      -80, -80, -80, -80, -80, -80, -80, -80, -80, -80, -80, -80, -80,
      79, 76, 73, 70, 69,
  };

  static int[] heights03 = {
      89, 82, 75, 69, 62, 55, 51, 58,
      71, 83, 96, 98, 96,
      -75, -75, -75, -75, -75, -75, -75, -75,
      -75, -75, -75, -75, -75, -75,
      88, 85, 82, 79,
      76, 73, 70, 67, 64, 62,
      65, 71, 76, 81, 87, 92, 91, 89,
      87, 85, 83, 84, 86, 88, 90, 91,
      93, 95, 97, 99, 100, 102, 104, 106, 104, 102, 101,
      99, 98, 99, 100, 101, 103,
      104, 105, 106, 106, 106, 106, 106, 106, 106, 106, 106,
      106, 106, 106, 107, 107, 107, 107, 107, 107, 107, 107,
      107, 107, 107, 107, 105, 100, 95, 90, 85, 80, 76, 71,
      66, 61, 56, 51, 48,
      52, 58, 64, 70, 76, 82, 88, 94, 100, 106,
      108, 106, 105, 103,
      102, 100, 99, 97, 96,
  };


  // Smooth terrain algorithm.
  public int[] smoothTerrain(final int[] heights)
  {
    // Cut pixel width into 1280 pixel segments.
    final int maxStep = 1280;
    // Create an output array
    final int[] output = new int[177];
    // Step through input array at intervals equal ti output segments.
    int outputIndex = 0;
    // Input index set at the most recent multiple of 10.
    int lastInputIndex = 0;

    // Over 1280 steps each multiple of 10 after 0 (127 of them) copies one input element and each
    // nonzero multiple of 26 (49) adds a midpoint, so with the first entry exactly 177 values are
    // written; the input needs at least 128 elements.
    for (int step = 0; step < maxStep; step++) {
      if (0 == step)
      {
        // First entry
        output[outputIndex++] = heights[0];
        continue;
      }

      // Check if on changeover point for next input element
      if ((step % 10) == 0)
      {
        lastInputIndex = step / 10;
        output[outputIndex++] = heights[lastInputIndex];
      }
      // Steps divisible by both, such as 130, write the copy and then the midpoint.
      if ((step % 26) == 0)
      {
        if ((lastInputIndex + 1) < 128)
        {
          // Averages the absolute heights and takes the next element's sign, so 103 then -102
          // gives -102 and the pad widens; the next element must not be 0.
          output[outputIndex++] = (Math.abs(heights[lastInputIndex]) + 
              Math.abs(heights[lastInputIndex + 1])) / 2 * heights[lastInputIndex + 1] / Math.abs(heights[lastInputIndex + 1]);
        }
        else
        {
          // Reached only at step 1274, where lastInputIndex is 127 and the last element is
          // repeated.
          output[outputIndex++] = heights[lastInputIndex];
        }
      }
    }

    for (int i=0;i<output.length;i++) {
      // Scales by 32/19 truncating toward zero: 102 becomes 171 and -102 becomes -171, keeping the
      // pad sign.
      output[i] = output[i] * 32 / 19;
    }

    return output;
  }
}

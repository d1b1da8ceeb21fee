import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * <p>Title: Mobile Invaders</p>
 * <p>Description: Space Invaders style game for Java enabled mobiles</p>
 */

public class GameScreen extends Canvas implements Runnable{

    int colour;                                               // This will hold the colour we use to refresh the screen
    /**
     * index and row are shared fields used as loop counters in many methods. A method that loops
     * with them must not be called from inside another loop over them.
     */
    int index;                                                // General count int
    int row;                                                  // General int
    int intScoreCounter;                                      // Used to keep tabs on when to give lives
    int intAlienNumber;                                       // This will ensure we have the next play image for the aliens
    int intAlienDirection;                                    // This holds whether we should be moving Aliens left or right
    int intAlienMoveHorizontal;                               // The number of pixels the aliens should move in a horizontal direction
    int intAlienMoveVertical;                                 // The number of pixels a row of aliens should move downwards
    int intAlienSpeed;                                        // The number of ticks before we move the aliens again
    int intAlienVerticalSeperation;                           // The number of pixels between alien rows
    int intAliensLeft;                                        // The number of aliens left to destroy
    int intScore;                                             // The player's score
    int intAlienFireRate;                                     // The higher this number the less likely the aliens are to fire bullets
    int intBulletSpeed;                                       // The speed that a bullet from our ship will travel up the screen
    int intAlienBulletSpeed;                                  // The speed that an alien bullet will travel down the screen
    int intHiScore;                                           // A high score time, stored for life of application
    int intScreenHeight;                                      // The y maximum value of the screen
    int intScreenWidth;                                       // The x maximum value of the screen
    int intNoBases;                                           // The number of bases on the screen
    int intMessageDisplayCountdown = 0;                       // Used to count how many ticks we should display a message
    int intNoStars;                                           // How many stars we will use as a starfield backdrop
    int intNoBullets;                                         // The number of shots available to our ship
    int intNoAlienBullets;                                    // The number of shots available to the aliens
    int intNoAliens;                                          // The number of aliens in a row
    int intAlienRows;                                         // The number of rows of aliens in the starting display
    int intDeathWait;                                         // Set when we lose a life and counted down before play goes on
    int intNoLives;                                           // The number of lives we have
    int intMaxNoAliens;                                       // The maximum number of aliens in a row - used on small screens
    int intMaxNoAlienRows;                                    // The maximum number of alien rows - used on small screens

    int intSubTick;                                           // This will only allow us to move our aliens once every X ticks - this
    // is how fast the aliens will 'step' across the screen
    int intLevel;                                             // The level the player is

    int intImgShipX;                                          // The x position of our ship
    int intImgShipY;                                          // The y position of our ship
    int imageDirection;                                       // Used to capture direction of keyboard

    boolean booGameStarted;                                   // Set to true when we start or restart the game
    boolean booGameOver;                                      // Set to true when the player dies and the game is over

    String strMessage = "";                                   // Used to display temporary levels, etc.

    Image imgShip;                                            // The Image var to hold the ship

    Image imgBullet;                                          // The Image var to hold the bullet
    Image imgAlien1a;                                         // An alien
    Image imgAlien1b;                                         // An alien
    Image imgAlien2a;                                         // An alien near the ground
    Image imgAlien2b;                                         // An alien near the ground
    Image imgAlienBullet;                                     // An alien bullet
    Image imgWebcogs;                                         // Our logo for the title page
    Image imgBase1a;                                          // Base part 1a image
    Image imgBase1b;                                          // Base part 1b image
    Image imgBase1c;                                          // Base part 1c image
    Image imgBase1d;                                          // Base part 1d image
    Image imgBase2a;                                          // Base part 2a image
    Image imgBase2b;                                          // Base part 2b image
    Image imgBase2c;                                          // Base part 2c image
    Image imgBase2d;                                          // Base part 2d image
    Image imgBase3a;                                          // Base part 3a image
    Image imgBase3b;                                          // Base part 3b image
    Image imgBase3c;                                          // Base part 3c image
    Image imgBase3d;                                          // Base part 3d image
    Image imgBase4a;                                          // Base part 4a image
    Image imgBase4b;                                          // Base part 4b image
    Image imgBase4c;                                          // Base part 4c image
    Image imgBase4d;                                          // Base part 4d image

    Font font;                                                // This will be for the normal fonts
    Font bigfont;                                             // This will be for the bigger title fonts

    Image bufferImage;                                        // The image in which to buffer all drawing
    Graphics buffer;                                          // The buffer area to draw to the screen, when it is loaded again

    /**
     * Only the first intNoStars entries are used, and intNoStars must stay at 40 or less.
     */
    int[][] star = new int[40][3];                            // The starfield that we will use as our backdrop holds x,y
    // and speed
    int[][] bullet = new int[4][3];                           // We will allow 2 of our bullets on the screen at any one time for now
    int[][] alienbullet = new int[10][3];                     // This bullet array will hold a maximum of 10 bullets which does give quite a
    // range of possiblities.  On lower levels, though, its possible only a few
    // aliens have bullets, etc.
    int[][][] alien = new int[8][4][3];                       // The aliens, holds x,y and 'alive' status for 4 rows of 8 aliens max
    /**
     * The third index steps the pixel x by 6 and the fourth steps the pixel y by 8. Each base is
     * therefore 4 parts across and 2 parts down.
     */
    int[][][][] base = new int[4][4][2][3];                   // The bases, holds x,y and 'alive' status for 4 bases of 4x2 parts

    Random generator;                                         // This is our random number generator, used lots in the game

/////////////////////////////
// Construct the GameScreen //
/////////////////////////////
    public GameScreen() {

        intScoreCounter = 0;                                  // Zero any extra life marks
        intAlienNumber = 1;                                   // Start with alien image 1, then move to 2
        // 1 means the aliens move left and 2 means they move right. No other value moves them.
        intAlienDirection = 1;                                // 1 = left, 2 = right
        // Starting at 10 means the first tick wraps straight to 0, so the aliens step at once
        // while the speed is 10.
        intSubTick = 10;                                      // This is used to move the aliens instead of every tick
        intAlienMoveHorizontal = 4;                           // How many pixels the aliens will move horizontally
        intAlienMoveVertical = 9;                             // How many pixels the aliens will move vertically
        intAlienSpeed = 10;                                   // The number of ticks before we move the aliens again
        intAlienVerticalSeperation = 15;                      // How many pixels between alien rows
        intNoStars = 15;                                      // The number of stars to be used for the backdrop
        intNoBullets = 2;                                     // How many of our ship shots to allow at any one time
        intNoAlienBullets = 7;                                // The number of bullets the aliens can have at any one time
        intAlienFireRate = 5;                                 // The lower this number, the more likely the aliens are to fire bullets
        intBulletSpeed = 8;                                   // The bigger the quicker!
        intAlienBulletSpeed = 4;                              // The bigger the quicker!
        intHiScore = 0;                                       // Set high score to 0 - we do not zero this after each game
        booGameStarted = false;                               // Set to true when we start or restart the game
        booGameOver = false;                                  // Set to true when the player dies and the game is over
        intLevel = 1;                                         // Start on level 1
        intAliensLeft = 8;                                    // This will be 2 aliens x 4 rows to start with
        intMaxNoAliens = 8;                                   // This will give us a maximum on larger screens...
        intMaxNoAlienRows = 4;                                // This is the maximum of Alien lines we are using

        intScreenHeight = this.getHeight();                   // Get the y maximum value of the screen
        intScreenWidth = this.getWidth();                     // Get the x maximum value of the screen

        intNoBases = 4;                                       // The number of bases on the screen

        // Screens 128 pixels wide or less get 3 bases, and at most 3 rows of 6 aliens.
        if (intScreenWidth <= 128) {
          intNoBases--;                                       // If the screen is really smalleset the number of bases
        }

        if (intScreenWidth <= 128) {
          intMaxNoAlienRows = 3;                              // Set maximum of 3 lines if a screen 128 pixels wide or smaller
          intMaxNoAliens = 6;                                 // Set maximum of 6 aliens on a line if a screen 128 pixels wide or smaller
        }

        // The generator must exist before resetGameBoard, because createStarField draws from it.
        generator = new java.util.Random(System.currentTimeMillis());

        createImages();

        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        bigfont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);

        // The board is reset before the thread starts, so the first frame already has stars, bases
        // and aliens.
        resetGameBoard();                                     // Reset the game board to start again

        strMessage = "LEVEL " + intLevel;
        intMessageDisplayCountdown = 20;

        // The thread loops forever and is never stopped.
        Thread t = new Thread(this);
        t.start();
    }

///////////////
// NEW LEVEL //
///////////////

/**
 * This is called when a level is completed and the next level is started.
 * It also resets the alien and base arrays.  The bullet arrays are
 * emptied.
 */
    public void nextLevel() {

        intLevel++;                                           // Add one to the level
        strMessage = "WAVE " + intLevel;
        intMessageDisplayCountdown = 20;
        // The floor of 1 matters because the rate is used as a modulo divisor at the fire check. A
        // rate of 0 would throw an ArithmeticException there.
        if (intAlienFireRate != 1) {
          intAlienFireRate--;                               // Lower the alien rate of fire so they shoot a little faster
        }
        if (intAlienSpeed > 1) {
          intAlienSpeed--;                                  // Move the aliens a little quicker

          if (intAlienSpeed < 2) {
            intAlienSpeed = 1;                                // Set to 1 if it ends up anything smaller
          }
        }
        // The formation grows by one row and one column per wave, up to the maximum. From 2 rows x
        // 4 at level 1 it goes to 3 x 5, then 4 x 6, 4 x 7 and 4 x 8 = 32. Small screens stop at 3
        // x 6.
        if (intAlienRows < intMaxNoAlienRows) {
          intAlienRows++;                                   // Add one more alien row
        }
        if (intNoAliens < intMaxNoAliens) {
          intNoAliens ++;                                   // Add one more alien horizontal
        }

        resetAliens();                                        // Reset aliens

// We will NOT reset the star field, instead it stays the same


        for (index = 0; index < intNoBullets; index++) {
          // Clearing the bullets keeps shots from the last wave out of the new one.
          bullet[index][2] = 0;                             // Make any of our bullets 'dead'
          bullet[index][1] = 0;
          bullet[index][0] = 0;
        }

        for (index = 0; index < intNoAlienBullets; index++) {
          alienbullet[index][2] = 0;                        // Make any of the aliens bullets dead
          alienbullet[index][1] = 0;
          alienbullet[index][0] = 0;
        }

        resetBases();
    }

///////////////////////
// SETUP A STARFIELD //
///////////////////////

/**
 * Creates a random starfield as the backdrop, for this arcade game
 * purpose stars can only move down the screen, at 3 different speeds.
 */
    public void createStarField() {
        index = 0;

        int s = 0;                                            // This will make sure we get some slow stars and others fast and mid
        while (index < intNoStars) {

          // nextInt() % n lies between -(n-1) and n-1. Negating the negative values gives 0 to
          // n-1.
          star[index][0] = generator.nextInt() % intScreenWidth;

          if (star[index][0] < 0) {                        	// Make sure the x is never less than zero
            // x - 2x is -x, so this flips the sign.
            star[index][0] = (star[index][0] - (star[index][0] * 2));
          }
          star[index][1] = generator.nextInt() % intScreenHeight;

          if (star[index][1] < 0) {                           // Make sure the y is never less than zero
            star[index][1] = (star[index][1] - (star[index][1] * 2));
          }

          // Speeds cycle 0, 1, 2 across the stars. The run loop adds speed + 1, so stars move 1, 2
          // or 3 pixels per frame.
          star[index][2] = s;
          s++;
          if (s == 3) {
            s = 0;
          }
          index++;
        }
    }
/////////////////////////
// RESET THE GAME BOARD //
/////////////////////////

/**
 * This resets the game board, sets score, lives, etc back
 * to start positions.
 */
    public synchronized void resetGameBoard() {
// Get our stars recreated

        intScoreCounter = 0;
        intScore = 0;
        intNoLives = 3;
        intDeathWait = 0;
        intAlienSpeed = 10;
        intLevel = 1;
        intNoAliens = 4;
        intAlienRows = 2;
        intAlienFireRate = 5;
        createStarField();

        intImgShipX = intScreenWidth / 2;                     // Half way across the screen
        // The ship y is the bottom of the screen, because the ship is drawn bottom anchored.
        intImgShipY = (intScreenHeight);

        for (index = 0; index < intNoBullets; index++) {
          bullet[index][2] = 0;                             // Make any of our bullets 'dead'
        }

        // Only the alive flag is cleared here. Positions are rewritten whenever a bullet is fired.
        for (index = 0; index < intNoAlienBullets; index++) {
          alienbullet[index][2] = 0;                        // Make any of the aliens bullets dead
        }

        resetBases();
        resetAliens();                                        // Reset our hoard of aliens
    }

//////////////////
// RESET BASES //
//////////////////

/**
 * This can be used to reset our bases, e.g. at start of game or every
 * level change.
 */
    public void resetBases() {
// Setup our bases

        for (int b = 0; b < intNoBases; b++) {
          for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 2; x++) {
              // For example, with width 176 and 4 bases the spacing is 176 / 5 = 35. Base 0 then
              // has parts at x 23, 29, 35 and 41, and base 3 at x 128 to 146. The -12 roughly
              // centres the 4 parts, which span 24 pixels, on the spacing point.
              base[b][y][x][0] = (((intScreenWidth / (intNoBases+1)) * (b+1)) + (y * 6)) - 12;   // The x pixel position for the base to be placed
              // For example, with height 208 the two part rows sit at y 178 and 186.
              base[b][y][x][1] = (intScreenHeight - 30) + (x * 8);  // The y pixel position for the base to be placed
              base[b][y][x][2] = 1;                                 // 1 = alive, 0 is destroyed
            }
          }
        }
    }

///////////////////
// CREATE IMAGES //
///////////////////

/**
 * For efficiency we create any Image's we need once and the refer to them
 * as needed, this way they don't have to be recreated.
 */
    public void createImages() {

        try {
          // The buffer image is created only when the platform does not double buffer. paint makes
          // the same check before using buffer and bufferImage, and both checks must agree.
          if (!this.isDoubleBuffered()) {
            // The buffer takes the screen size at construction and is never resized.
            bufferImage = Image.createImage(intScreenWidth, intScreenHeight);						// Setup the buffer image and store the graphics for later
            buffer = bufferImage.getGraphics();
          }

          imgShip = Image.createImage("/ship.png");
          imgBullet = Image.createImage("/bullet.png");
          imgAlien1a = Image.createImage("/alien1a.png");
          imgAlien1b = Image.createImage("/alien1b.png");
          imgAlien2a = Image.createImage("/alien2a.png");
          imgAlien2b = Image.createImage("/alien2b.png");
          imgAlienBullet = Image.createImage("/alienbullet.png");
          imgWebcogs = Image.createImage("/webcogs.png");

          imgBase1a = Image.createImage("/base_row1_a.png");
          imgBase1b = Image.createImage("/base_row1_b.png");
          imgBase1c = Image.createImage("/base_row1_c.png");
          imgBase1d = Image.createImage("/base_row1_d.png");
          imgBase2a = Image.createImage("/base_row2_a.png");
          imgBase2b = Image.createImage("/base_row2_b.png");
          imgBase2c = Image.createImage("/base_row2_c.png");
          imgBase2d = Image.createImage("/base_row2_d.png");

        } catch (Exception e) {
          e.printStackTrace();
        }

    }

////////////////////
// SETUP ALIENS   //
////////////////////
/**
 * This routine sets up the aliens ready for a new game and when neccessary.
 */
    public void resetAliens() {

        for(row = 0; row < intAlienRows; row++) {
          for (index = 0; index < intNoAliens; index++) {
            // The x positions are spaced evenly with a gap at each edge. For example, with width
            // 176 and 4 aliens: 176 / 5 = 35, giving x 35, 70, 105 and 140.
            alien[index][row][0] = ((intScreenWidth / (intNoAliens + 1)) * (index + 1));   // The x pixel position for the alien to be placed
            // This gives row y values of 30, 45, 60 and 75 at a separation of 15. The aliens are
            // drawn bottom anchored, so this is the bottom edge.
            alien[index][row][1] =  30 + (row * intAlienVerticalSeperation);							// The y pixel position for the alien to be placed
            alien[index][row][2] = 1;                     // 1 = alive, 0 is destroyed
          }
        }
        intAliensLeft = (intNoAliens * intAlienRows);       // The number of aliens left to destroy
    }

////////////////////////////////
// Run the routine as a Thread//
////////////////////////////////

/**
 * This is called when the Thread is started.  It loops indefinitely,
 * calling the tick() method to enter changes to class vars and then also calling
 * the paint method.
 */
    public void run() {

        while (true) {

          // 66 ms per frame gives roughly 15 frames a second.
          int interval = 66;                                  // The update interval near end of loop will pause the difference in milli's

          long time = System.currentTimeMillis();             // This is our frame time check

// Move stars
          // A board reset from the key thread shares index and row, so it waits for this part.
          synchronized (this) {
            index = 0;
            while (index < intNoStars) {
              star[index][1] = star[index][1] + star[index][2] + 1;
              // A star that passes the bottom wraps to the top at the same x.
              if (star[index][1] > intScreenHeight) {
                star[index][1] = 0;                             // Move the starfield down the screen, the smaller stars move slower
              }
              index++;
            }

            if (booGameStarted) {
              tick();                                           // If we are playing the game the tick() will take care of it
            }
          }

// Refresh the screen, this will call the PAINT method below
          this.repaint();
          // serviceRepaints returns only once the pending paint has run, so drawing is finished
          // before the next tick changes state on this thread.
          this.serviceRepaints();

// Add a delay so our game does not run too fast
          int delay = (int) (System.currentTimeMillis() - time);
          // Only the remainder of the interval is slept. A frame that took longer than 66 ms runs
          // the next one without a pause.
          if (delay < interval) {
            try {
              Thread.sleep(interval - delay);
            } catch (Exception e) {}
          }

        }

    }

/////////////////////////////
// Make any class changes  //
/////////////////////////////

/**
 * Any updating of class var data can be done here, this helps seperate the
 * games 'thinking' from the drawing process in the PAINT method.
 */
    public void tick() {
        boolean booCountLines;

        if (intMessageDisplayCountdown > 0) {
          intMessageDisplayCountdown--;
        }

        // intDeathWait is set to 30 when the ship is hit. It counts down to 1, then holds at 1
        // until no alien bullet is alive, and only then drops to 0. While it is above 0 the ship
        // is hidden, cannot fire, cannot be hit, and aliens do not fire.
        if (intDeathWait > 0) {
          booCountLines = false;                              // If this is true then we are still waiting for all aliens to clear

          for (index = 0; index < intNoAlienBullets; index++) {
            if (alienbullet[index][2] == 1) {
              booCountLines = true;
            }
          }

          // This step counts down from 30 to 1. The step below it takes the last step to 0 only
          // once the alien bullets have cleared.
          if (intDeathWait != 1) {
            intDeathWait--;
          }

          if (!booCountLines) {
            if (intDeathWait == 1) {
              intDeathWait--;
            }
          }

        }

        // nextLevel grows the formation and lays the aliens out again for the new wave.
        if (intAliensLeft == 0) {                             // If we have no aliens left to kill start the next level
          resetAliens();
          nextLevel();
        }

// Code to move the alien rows
        boolean booKickDown = false;                          // This will be set when the aliens hit the screen edge and need
        // to be brought down

// Move the aliens, every X ticks
        intSubTick++;

        // intSubTick runs from 0 to intAlienSpeed, so the aliens step once every intAlienSpeed + 1
        // ticks. At speed 10 and 66 ms per tick that is every 11 ticks, about 726 ms. At the floor
        // of 1 it is every 2 ticks.
        if (intSubTick > intAlienSpeed) {
          intSubTick = 0;
        }

        if (intSubTick == 0) {

          intAlienNumber++;                                   // Inc the one we currently used for the images

          if (intAlienNumber > 2) {                           // If we are past image 2 of the aliens
            intAlienNumber = 1;                                 // Start with image 1
          }

          for(row = 0; row < intAlienRows; row++) {
            for (index = 0; index < intNoAliens; index++) {

              if (intAlienDirection == 1) {                   // If the Aliens are moving left
                alien[index][row][0] = alien[index][row][0] - intAlienMoveHorizontal;

                // Only a live alien at or past the left edge turns the formation. Dead aliens keep
                // moving with the rest but never trigger a kick down.
                if (alien[index][row][0] <= 0) {              // If we have hit the left side of the screen or under
                  if (alien[index][row][2] == 1) {
                    booKickDown = true;
                  }
                }

              }

              if (intAlienDirection == 2) {                   // If the Aliens are moving right
                alien[index][row][0] = alien[index][row][0] + intAlienMoveHorizontal;

                // The right limit is screen width minus 12, which keeps the alien drawn from x
                // inside the screen.
                if (alien[index][row][0] >= intScreenWidth - 12) { // If we have hit the right side of the screen or over then kick down
                  if (alien[index][row][2] == 1) {
                    booKickDown = true;
                  }
                }

              }

              }
          }

// Make choice if an Alien should fire a shot or not
          int intCurrentAlien = 0;

          // nextInt() is uniform over all ints, so the remainder is 0 about once in
          // intAlienFireRate steps. At the start rate of 5 that is 1 in 5 steps, and at rate 1 it
          // is every step. The check is only made on ticks where the aliens step.
          if ((generator.nextInt() % intAlienFireRate) == 0) {

            if (intAliensLeft > 0 && intDeathWait == 0) {        // If there are aliens left we can use one for a bullet

              intCurrentAlien = 0;                            // We use this to track the alien we are at when counting down
              int intWhichAlien = intAliensLeft;              // intAliensLeft will hold the number of aliens left

              if (intAliensLeft > 0) {
                if (intAliensLeft == 1) {
                  intWhichAlien = 0;
                } else {
                  // The remainder can be negative and is negated below, so the result lies between
                  // 0 and intAliensLeft - 1.
                  intWhichAlien = generator.nextInt() % intAliensLeft;  // The numbered alien we will use to fire a bullet

                  if (intWhichAlien < 0) {
                    intWhichAlien = (intWhichAlien - (intWhichAlien * 2));   // Make sure it is never less than zero
                  }

                }

                // Now find the row and alien index to go with the alien number
                int intAlienIndex = -1;
                int intAlienRow = -1;

                // This counts down through the live aliens in row order and picks the one where
                // the counter drops below 0. For example, intWhichAlien 0 selects the first live
                // alien and 3 the fourth. Dead aliens are skipped and do not use up the count.
                foundalien:
                for (row = 0; row < intAlienRows; row++) {
                  for (index = 0; index < intNoAliens; index++) {

                    if (alien[index][row][2] == 1) {

                      intWhichAlien--;

                      if (intWhichAlien < 0) {
                        intAlienIndex = index;              // Set our Index now so we can see if we are near it
                        intAlienRow = row;
                        // Setting the counters to their limits as well as breaking leaves the
                        // shared index and row at their loop ends.
                        index = intNoAliens;
                        row = intAlienRows;
                        break foundalien;
                      }

                    }

                  }
                }

                index = 0;

                if (intAlienIndex != -1) {                      // We have found an alien we can shoot with if there is a bullet left

                  for (index = 0; index < intNoAlienBullets; index++) {
                    if (alienbullet[index][2] == 0) {
                      alienbullet[index][2] = 1;                // Make this bullet alive
                      // The bullet starts 5 pixels right of the alien x, at the alien's bottom
                      // edge.
                      alienbullet[index][0] = alien[intAlienIndex][intAlienRow][0] + 5; // The alien's center x point
                      alienbullet[index][1] = alien[intAlienIndex][intAlienRow][1];     // The aliens y position

                      // Setting index to its limit ends the loop after the first free slot, so at
                      // most one alien bullet is fired per step.
                      index = intNoAlienBullets;                // Just to break the loop
                    }
                  }
                }

              }

            }

          }

        }

        // The kick down runs after every alien has made its horizontal step. It reverses the
        // direction and drops every row by intAlienMoveVertical, which is 9 pixels.
        if (booKickDown) {

          if (intAlienDirection == 1) {                       // We only need to know this is one of the aliens kicked down
            intAlienDirection = 2;                            // Change the movement to down, moving across the screen to the right
          } else {
            intAlienDirection = 1;                            // Like above, just move the aliens to the left again
          }

          for(row = 0; row < intAlienRows; row++) {
            for (index = 0; index < intNoAliens; index++) {
              alien[index][row][1] = alien[index][row][1] + intAlienMoveVertical;

              // A live alien reaching the screen height ends the game at once, whatever lives are left.
              if (alien[index][row][1] >= intScreenHeight && alien[index][row][2] == 1) { // If the aliens have reached out to kill us
                intNoLives = 0;
                booGameOver = true;
                booGameStarted = false;
              }

            }
          }
        }

// Move bullets
        for (index = 0; index < intNoAlienBullets; index++) {
          if (alienbullet[index][2] == 1) {
            alienbullet[index][1] = alienbullet[index][1] + intAlienBulletSpeed;

            // An alien bullet dies once its y passes the screen height.
            if (alienbullet[index][1] > intScreenHeight) {
              alienbullet[index][2] = 0;
            }

          }

// This checks to see if any of the alien bullets have hit us
          if (alienbullet[index][2] == 1 && intDeathWait == 0) {

            // The ship hit box is 16 pixels wide from intImgShipX and 10 pixels tall ending at
            // intImgShipY. This matches a ship drawn bottom anchored at the screen bottom.
            if (alienbullet[index][0] >= intImgShipX & alienbullet[index][0] <= (intImgShipX + 15)) {
              if (alienbullet[index][1] >= (intImgShipY - 9) & alienbullet[index][1] <= (intImgShipY)) {
                intNoLives--;
                alienbullet[index][2] = 0;
                intDeathWait = 30;
                // After a hit the ship is put back in the middle of the screen.
                intImgShipX = intScreenWidth / 2;

                if (intNoLives == 0) {
                  booGameStarted = false;
                  booGameOver = true;
                }
              }
            }

          }

// See if any bases have been hit with alien bullets
          for (int b = 0; b < intNoBases; b++) {
            for (int y = 0; y < 4; y++) {
              for (int x = 0; x < 2; x++) {

                // A base part is hit within 3 pixels either side of its x and 0 to 8 pixels below
                // its top. One bullet removes at most the part it is checked against at that
                // moment and then dies.
                if (alienbullet[index][0] >= (base[b][y][x][0] - 3) & alienbullet[index][0] <= (base[b][y][x][0] + 3)) {
                  if (alienbullet[index][1] >= (base[b][y][x][1]) & alienbullet[index][1] <= (base[b][y][x][1] + 8)) {

                    if (base[b][y][x][2] == 1 && alienbullet[index][2] == 1) {
                      base[b][y][x][2] = 0;               // Make the area in the base destroyed
                      alienbullet[index][2] = 0;          // And the bullet destroyed
                    }

                  }
                }

              }
            }
          }

        }

//////////////////////////////
// MOVE BULLETS UPWARDS
//////////////////////////////
        for (index = 0; index < intNoBullets; index++) {

          if (bullet[index][2] == 1) {
            bullet[index][1] = bullet[index][1] - intBulletSpeed;

            // A player bullet dies at or above the top edge.
            if (bullet[index][1] <= 0) {
              bullet[index][2] = 0;
            }

          }

          if (bullet[index][2] == 1) {
            for (row = 0; row < intAlienRows; row++) {
              for (int xcnt = 0; xcnt < intNoAliens; xcnt++) {
                if (alien[xcnt][row][2] == 1) {

// See if hit an alien
                  if (bullet[index][0] >= alien[xcnt][row][0]) {
                    if (bullet[index][0] <= alien[xcnt][row][0] + 11) {
                      if (bullet[index][1] >= (alien[xcnt][row][1] - 9)) {
                        if (bullet[index][1] <= (alien[xcnt][row][1])) {

                          if (alien[xcnt][row][2] == 1) {
                            alien[xcnt][row][2] = 0;
                            intAliensLeft--;
                            intScore = intScore + 10;
                            intScoreCounter = intScoreCounter + 10;    // Hitting aliens means you get a bonus life at 500 points

                            // The test is greater than 500, so the bonus comes at 510 points, the
                            // 51st kill since the last bonus. The counter then restarts from 0.
                            if (intScoreCounter > 500) {
                              intScoreCounter = 0;
                              intNoLives++;
                              intMessageDisplayCountdown = 20;
                              strMessage = "BONUS LIFE!";
                            }

                            // The high score is kept across games because resetGameBoard never
                            // clears it.
                            if (intScore > intHiScore) {
                              intHiScore = intScore;
                            }

                            bullet[index][2] = 0;
                          }

                        }
                      }
                    }
                  }
                }
              }
            }

// See if any bases have been hit with player bullets
            for (int b = 0; b < 4; b++) {
              for (int y = 0; y < 4; y++) {
                for (int x = 0; x < 2; x++) {

                  if (bullet[index][0] >= (base[b][y][x][0] - 3) & bullet[index][0] <= (base[b][y][x][0] + 3)) {
                    if (bullet[index][1] >= (base[b][y][x][1]) & bullet[index][1] <= (base[b][y][x][1] + 8)) {

                      if (base[b][y][x][2] == 1) {
                        base[b][y][x][2] = 0;               // Make the area in the base destroyed
                        bullet[index][2] = 0;          // And the bullet destroyed
                      }

                    }
                  }

                }

              }

            }

          }

        }

////////////////////////////
// MOVE OUR SHIP TO RIGHT OR LEFT
////////////////////////////
        int space = 4;                                        // This is our 'speed', the bigger the number the faster we'll move

        switch (imageDirection) {
          case Canvas.LEFT:
            intImgShipX = intImgShipX - space;

            if (intImgShipX < 0) {
              intImgShipX = 0;
            }

          break;
          case Canvas.RIGHT:
            intImgShipX = intImgShipX + space;

            // The ship x is clamped between 0 and width - 15. It moves 4 pixels per tick for as
            // long as a direction key is held.
            if (intImgShipX > (intScreenWidth - 15)) {
              intImgShipX = intScreenWidth - 15;
            }

          break;
        }
    }

///////////////////////////////
// PAINT ROUTINE             //
///////////////////////////////

/**
 * This handles all the drawing - we try to keep game logic out of this as
 * it is done every time a repaint occurs, it is called automatically and loops
 * whenever the canvas thread asks for a repaint.
 *
 * If there any changes in position or co-ordinates they go in the tick() method!
 */
    protected void paint(Graphics g) {

        Graphics screen = g;                                  // Keep the 'screen' graphics vs. the buffer graphics

        // Without platform double buffering, all drawing goes to the off screen image and is
        // copied to the screen in one go at the end.
        if (!this.isDoubleBuffered()) {
          g = buffer;                                         // If we can't double buffer use a seperate buffer graphics device
        }

        // colour is an int field, so it defaults to 0, which is black.
        g.setColor(colour);
        g.fillRect(0, 0, intScreenWidth, this.getHeight());    // Fill the entire 'screen' with a colour at 0, 0

// Display some text on this bar
        g.setColor(0xe0e0e0);
        g.setFont(font);
        g.drawString("Sc: " + intScore, 0, 0, Graphics.TOP|Graphics.LEFT);
g.setColor(0xe0e0e0);

        g.drawString("Li: " + intNoLives, intScreenWidth, 0, Graphics.TOP|Graphics.RIGHT);
g.setColor(0xe0e0e0);

        g.drawString("Hi: " + intHiScore, intScreenWidth / 2, 0, Graphics.TOP|Graphics.HCENTER);

// Draw stars
		  for (index = 0; index < intNoStars; index++) {
				g.setColor(0xFFFFFF);
				g.fillRect(star[index][0],star[index][1],1,1);
		  }

        if (booGameStarted) {

// Draw ship
          if (intDeathWait == 0) {                            // Only draw the ship if its not exploding
            // The ship is drawn with its bottom edge at intImgShipY, which is the screen height.
            g.drawImage(imgShip, intImgShipX, intImgShipY, Graphics.BOTTOM|Graphics.LEFT);
          }

// Print a message on the screen for a count down (when level changes)
          if (intMessageDisplayCountdown > 0) {
            g.setColor(0x99ccff);
            g.setFont(bigfont);
            g.drawString(strMessage, intScreenWidth / 2, intScreenHeight / 2, Graphics.TOP|Graphics.HCENTER);
            g.setFont(font);
          }

// Draw the bases
                          for (int b = 0; b < intNoBases; b++) {
                            for (int y = 0; y < 4; y++) {
                              for (int x = 0; x < 2; x++) {
                                if (y == 0 & x == 0) {
                                  if (base[b][y][x][2] == 1) {
                                    g.drawImage(imgBase1a, base[b][y][x][0], base[b][y][x][1], Graphics.TOP|Graphics.LEFT);
                                  }
                                }

                                if (y == 1 & x == 0) {
                                  if (base[b][y][x][2] == 1) {
                                    g.drawImage(imgBase1b, base[b][y][x][0], base[b][y][x][1], Graphics.TOP|Graphics.LEFT);
                                  }
                                }

                                if (y == 2 & x == 0) {
                                  if (base[b][y][x][2] == 1) {
                                    g.drawImage(imgBase1c, base[b][y][x][0], base[b][y][x][1], Graphics.TOP|Graphics.LEFT);
                                  }
                                }

                                if (y == 3 & x == 0) {
                                  if (base[b][y][x][2] == 1) {
                                    g.drawImage(imgBase1d, base[b][y][x][0], base[b][y][x][1], Graphics.TOP|Graphics.LEFT);
                                  }
                                }

                                if (y == 0 & x == 1) {
                                  if (base[b][y][x][2] == 1) {
                                    g.drawImage(imgBase2a, base[b][y][x][0], base[b][y][x][1], Graphics.TOP|Graphics.LEFT);
                                  }
                                }

                                if (y == 1 & x == 1) {
                                  if (base[b][y][x][2] == 1) {
                                    g.drawImage(imgBase2b, base[b][y][x][0], base[b][y][x][1], Graphics.TOP|Graphics.LEFT);
                                  }
                                }

                                if (y == 2 & x == 1) {
                                  if (base[b][y][x][2] == 1) {
                                    g.drawImage(imgBase2c, base[b][y][x][0], base[b][y][x][1], Graphics.TOP|Graphics.LEFT);
                                  }
                                }

                                if (y == 3 & x == 1) {
                                  if (base[b][y][x][2] == 1) {
                                    g.drawImage(imgBase2d, base[b][y][x][0], base[b][y][x][1], Graphics.TOP|Graphics.LEFT);
                                  }
                                }

                              }
                            }
                          }

// Draw bullets
                        for (index = 0; index < intNoBullets; index++) {
                          if (bullet[index][2] == 1) {
                            g.drawImage(imgBullet, bullet[index][0], bullet[index][1], Graphics.BOTTOM|Graphics.LEFT);
                          }
                        }

// Draw alien bullets
                        for (index = 0; index < intNoAlienBullets; index++) {
                          if (alienbullet[index][2] == 1) {
                            g.drawImage(imgAlienBullet, alienbullet[index][0], alienbullet[index][1], Graphics.BOTTOM|Graphics.LEFT);
                          }
                        }

// Draw aliens
for(row = 0; row < intAlienRows; row++) {
  for (index = 0; index < intNoAliens; index++) {

    // The last row of the formation uses the second image pair. All other rows use the first.
    if (row != (intAlienRows-1)) {
                              if (alien[index][row][2] == 1) {
                                // intAlienNumber flips between 1 and 2 on each step, which
                                // alternates the two animation frames.
                                if (intAlienNumber == 1) {
                                  g.drawImage(imgAlien1a, alien[index][row][0], alien[index][row][1], Graphics.BOTTOM|Graphics.LEFT);

                                }
                                if (intAlienNumber == 2) {
                                  g.drawImage(imgAlien1b, alien[index][row][0], alien[index][row][1], Graphics.BOTTOM|Graphics.LEFT);

                                }
                              }

    } else {

                                      if (alien[index][row][2] == 1) {
                                        if (intAlienNumber == 1) {
                                          g.drawImage(imgAlien2a, alien[index][row][0], alien[index][row][1], Graphics.BOTTOM|Graphics.LEFT);

                                        }
                                        if (intAlienNumber == 2) {
                                          g.drawImage(imgAlien2b, alien[index][row][0], alien[index][row][1], Graphics.BOTTOM|Graphics.LEFT);

                                        }
                                      }


    }

  }
}

        }

// Game not started
        if (!booGameStarted) {

          if (!booGameOver) {
g.setColor(0xe0e0e0);
            g.setFont(font);
            g.drawString("Mobile Invaders v1.10", intScreenWidth / 2, (intScreenHeight / 2) + 15, Graphics.TOP|Graphics.HCENTER);
            g.setColor(0x40c0ff);
            g.drawString("[ Press 2 To Start ]", intScreenWidth / 2, (intScreenHeight / 2) + 40, Graphics.TOP|Graphics.HCENTER);
            g.drawImage(imgWebcogs, intScreenWidth / 2, (intScreenHeight / 2) - 35, Graphics.TOP|Graphics.HCENTER);
            g.setColor(0xE04040);
            g.drawString("http://www.game-studio.example", intScreenWidth / 2, (intScreenHeight / 2), Graphics.TOP|Graphics.HCENTER);
          } else {
            g.setColor(0xff0000);
            g.setFont(font);
            g.drawString("GAME OVER", intScreenWidth / 2, (intScreenHeight / 2) + 0, Graphics.TOP|Graphics.HCENTER);
            g.setColor(0xe0e0e0);
            g.drawString("PRESS '2' TO PLAY AGAIN", intScreenWidth / 2, (intScreenHeight / 2) + 15, Graphics.TOP|Graphics.HCENTER);
          }

        }

        if (!this.isDoubleBuffered()) {
          screen.drawImage(bufferImage, 0, 0, Graphics.LEFT | Graphics.TOP);              // Paint on the ScreenGraphics device the buffer(graphics)
        }
    }

/////////////////////////////
// HANDLE KEY PRESSES      //
/////////////////////////////

/**
 * This is called automatically - if a key is pressed the int argument we
 * get past holds the key ID.  We can then either detect keys directly or
 * use the getGameAction() method below to get a game action from a master
 * game list.
 */
    protected void keyPressed (int keyId) {
        // getGameAction maps device keys to game actions. The 2 key, which the title text names, is
        // taken as UP, since not every device maps it so.
        switch (keyId == Canvas.KEY_NUM2 ? Canvas.UP : this.getGameAction(keyId)) {                  // We use a game action to check keys instead of the key ID's
          case Canvas.LEFT:
            imageDirection = Canvas.LEFT;
          break;

          case Canvas.RIGHT:
            imageDirection = Canvas.RIGHT;
          break;

          case Canvas.DOWN:
            imageDirection = Canvas.DOWN;
          break;

// Shoot a bullet
          case Canvas.FIRE:
          // Fire takes the first free slot, so with intNoBullets at 2 at most two shots are on
          // screen at once.
          if (intDeathWait == 0) {                            // No shooting if the ship is exploding etc
            for (int shot = 0; shot < intNoBullets; shot++) {
              if (bullet[shot][2] == 0) {
                bullet[shot][2] = 1;                          // Make this bullet alive
                // The shot starts 6 pixels right of the ship x and 10 pixels above the ship
                // bottom.
                bullet[shot][0] = intImgShipX + 6;            // The ships center x point
                bullet[shot][1] = intImgShipY - 10;           // Thge ships y position
                shot = intNoBullets;                          // Just to break the loop
              }
            }
          }
          break;

          case Canvas.UP:
          // UP starts play only when no game is running. After game over it first resets the
          // board, while the first start uses the board set up by the constructor.
          if (!booGameStarted) {
            if (booGameOver) {
              resetGameBoard();
            }
            booGameStarted = true;
          }
          break;

        }
    }

/////////////////////////////
// HANDLE KEY RELEASED     //
/////////////////////////////
    protected void keyReleased (int keyId) {
        // Releasing any key stops the ship, including the fire key while a direction is held.
        imageDirection = 0;
    }

}

/*
 * Runs the game's per-tick logic on a timer. run calls step and then sleeps 25 ms. step dispatches
 * on midlet.screenId to advance splash screens, menus, the swing meter, ball flight, scoring and
 * the move to the next screen. Nearly all state is shared through fields of the midlet and of the
 * course canvas. step marks a tick with midlet.transitionPending, waits while that flag or
 * midlet.drawing is set, and clears the flag on every path that set it. readInput turns key flags
 * into a menu choice using an 8.8 fixed-point scroll position, while showHoleDialog and
 * buildScoreImage build the images placed in the midlet's item slots.
 */
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameLoopTask extends TimerTask {
    /**
     * Holder of most shared state; step reads and writes its screen id, key flags, menu scroll
     * fields, score arrays and item slots.
     */
    public JavaGolfMIDlet midlet;
    /**
     * Taken from midlet.canvas once, in the constructor; it holds ball positions, club, swing
     * values and the loaded hole.
     */
    public GolfCourseCanvas course;
    // Stage of the swing meter: 0 aiming, 1 power, 2 accuracy, 3 follow-through
    public int phase;
    /**
     * When non-null, its length sets how long screen 37 runs: that screen moves to 24 once
     * animTimer passes length + 14.
     */
    public byte[] buffer;

    /**
     * midlet.canvas must already be set when this runs, because course is copied from it here and
     * not refreshed later.
     */
    public GameLoopTask(JavaGolfMIDlet midlet) {
        this.midlet = midlet;
        this.course = midlet.canvas;
    }

    /**
     * Synchronized, so two runs of this task never overlap. The 25 ms sleep keeps the timer thread
     * busy after each step, and an interrupt during the sleep is ignored.
     */
    public final synchronized void run() {
        step();
        try {
            Thread.sleep(25);
        } catch (Exception e) {
        }
    }

    // Returns the chosen menu entry, or -1 while the menu is still scrolling or nothing was chosen.
    public final int readInput() {
        // -1 stays the result unless a resting menu sees key 5 or key 11. The panel slide, the
        // panel scroll and the menu glide all leave it at -1.
        byte action = -1;
        // A non-zero slideTarget means the panel is moving. Progress moves 64 per tick and the
        // target shrinks by 64 toward zero, so a target of 256 adds 256 to slideProgress over four
        // ticks. No other input is read while this runs.
        if (midlet.slideTarget != 0) {
            if (midlet.slideTarget > 0) {
                midlet.slideProgress += 64;
                midlet.slideTarget -= 64;
            } else {
                midlet.slideProgress -= 64;
                midlet.slideTarget += 64;
            }
        } else if (midlet.keyPressed[10] && midlet.showArrows) {
            // With equal expanded and collapsed positions there is nothing to animate, so progress
            // flips at once (0 becomes 256, 256 becomes 0). The key flag is cleared here so the
            // same press is not seen again on the next tick.
            if (midlet.expandedY == midlet.collapsedY) {
                midlet.slideProgress = 256 - midlet.slideProgress;
                midlet.keyPressed[10] = false;
            } else {
                // From progress 0 this gives a target of +256 and from 256 it gives -256, so the
                // slide ends at the opposite extreme four ticks later.
                midlet.slideTarget = 256 - (midlet.slideProgress << 1);
            }
        } else if (midlet.slideProgress == 256) {
            // 256 * d >> 8 equals d, so the limit is contentHeight - expandedY + 3. For example
            // contentHeight 200 and expandedY 120 allow scrollY up to 83.
            int maxScroll = midlet.contentHeight
                    - (midlet.collapsedY + (256 * (midlet.expandedY - midlet.collapsedY) >> 8)) + 3;
            // Four passes per tick move scrollY by up to four pixels, stopping at 0 and at the
            // limit.
            for (int i = 0; i < 4; i++) {
                if (midlet.scrollY < maxScroll && midlet.keyPressed[8]) {
                    midlet.scrollY++;
                } else if (midlet.scrollY > 0 && midlet.keyPressed[2]) {
                    midlet.scrollY--;
                }
            }
        } else {
            // A low byte of 0 means the menu rests on entry scrollPosition >> 8. Only then are new
            // moves or choices accepted.
            if ((midlet.scrollPosition & 255) == 0) {
                // The modular comparison lets key 2 move back only when the previous entry does
                // not wrap past index 0. With itemCount 5 and itemOffset 0, index 0 gives -1
                // against 4 and stays, while index 2 gives 1 against 1 and moves. A one-entry menu
                // never moves.
                if (midlet.keyPressed[2] && midlet.itemCount != 1
                        && ((midlet.scrollPosition >> 8) + midlet.itemOffset + midlet.itemCount)
                        % midlet.itemCount
                        - 1 == ((midlet.scrollPosition >> 8) - 1 + midlet.itemOffset + midlet.itemCount)
                        % midlet.itemCount) {
                    // Adding itemCount << 8 before the modulo keeps the value non-negative. From
                    // 512 the result is 480, whose low byte 224 then steps down through 448 and
                    // 416 to 384 and snaps to 256, so a move back takes four ticks.
                    midlet.scrollPosition = (midlet.scrollPosition + (midlet.itemCount << 8) - 32)
                            % (midlet.itemCount << 8);
                } else if (midlet.keyPressed[8] && midlet.itemCount != 1
                        && ((midlet.scrollPosition >> 8) + midlet.itemOffset + midlet.itemCount)
                        % midlet.itemCount
                        + 1 == ((midlet.scrollPosition >> 8) + 1 + midlet.itemOffset + midlet.itemCount)
                        % midlet.itemCount) {
                    // From 512 the glide continues through 544, 576 and 608 to 640, where the low
                    // byte reaches 128 and the value snaps to 768.
                    midlet.scrollPosition += 32;
                } else if (midlet.keyPressed[5]) {
                    action = (byte) (midlet.scrollPosition >> 8);
                } else if (midlet.keyPressed[11]) {
                    // Key 11 reports layoutMode as the choice, so callers treat it like picking
                    // that entry.
                    action = (byte) midlet.layoutMode;
                }
            } else if ((midlet.scrollPosition & 255) < 128) {
                midlet.scrollPosition += 32;
                if ((midlet.scrollPosition & 255) >= 128) {
                    midlet.scrollPosition = (midlet.scrollPosition + 128) % (midlet.itemCount << 8);
                }
            } else {
                midlet.scrollPosition -= 32;
                if ((midlet.scrollPosition & 255) <= 128) {
                    midlet.scrollPosition -= 128;
                }
            }
            // An entry whose itemFlags value is not -1 jumps straight to that screen (masked to
            // 0..255), and -1 is returned so the caller does not also act on the choice.
            if (action != -1 && midlet.itemFlags[action] != -1) {
                midlet.setScreen(midlet.itemFlags[action] & 255);
                action = -1;
            }
        }
        return action;
    }

    /**
     * Fills items[9] with the description for course.currentPlayer. Player 4, or a player with no
     * hole in progress, gets a loaded image. Player 0 gets a two-line table, player 1 a text
     * block, and players 2 and 3 a three-line table of totals.
     */
    public final void showHoleDialog() {
        // The old image is dropped and a collection requested before the new one is created, so
        // both images need not be held at once.
        midlet.items[9].image = null;
        System.gc();
        // currentPlayer == 4 is tested first, so currentHole is not indexed with 4 in that case.
        if (course.currentPlayer == 4 || midlet.currentHole[course.currentPlayer] == -1) {
            midlet.items[9].set(midlet.loadImage(2592, 3814));
            return;
        }
        if (course.currentPlayer == 0) {
            // The hole is shown 1-based and the stroke count plus one. With currentHole 0 and
            // strokes[0] at 2 the values are "1" and "3". The second line appends gold to string
            // 112.
            String[] lines = {
                    midlet.replacePlaceholder(midlet.getString(57),
                            String.valueOf((midlet.currentHole[course.currentPlayer] + 1)))
                            + " - "
                            + midlet.replacePlaceholder(
                            midlet.getString(58),
                            String.valueOf((midlet.strokes[(course.currentPlayer * 18)
                                    + midlet.currentHole[course.currentPlayer]] + 1))),
                    midlet.getString(112) + String.valueOf(midlet.gold)};
            midlet.items[9].set(midlet.createTable(lines, new int[2], 0));
            return;
        }
        if (course.currentPlayer == 1) {
            // Player 1's stroke row starts at 18, the same as currentPlayer * 18 with
            // currentPlayer 1.
            midlet.items[9].set(midlet.createText(
                    midlet.replacePlaceholder(midlet.getString(57),
                            String.valueOf((midlet.currentHole[course.currentPlayer] + 1)))
                            + " - "
                            + midlet.replacePlaceholder(
                            midlet.getString(58),
                            String.valueOf((midlet.strokes[18
                                    + midlet.currentHole[course.currentPlayer]] + 1))), 0, 140));
            return;
        }
        // Players 2 and 3 both get the hole line and two to-par totals from sumOverPar with second
        // argument player and player + 2. Only the label of the second total differs.
        String[] lines = {
                midlet.replacePlaceholder(midlet.getString(57),
                        String.valueOf((midlet.currentHole[course.currentPlayer] + 1))),
                "P1: " + midlet.formatToPar(midlet.sumOverPar(course.currentPlayer, course.currentPlayer)),
                (course.currentPlayer == 2 ? "TW: " : "P2: ")
                        + midlet.formatToPar(midlet.sumOverPar(course.currentPlayer, course.currentPlayer + 2))};
        midlet.items[9].set(midlet.createTable(lines, new int[3], 0));
    }

    public final void step() {
        // While paused nothing runs: key states are not flushed and transitionPending is
        // untouched.
        if (midlet.paused) {
            return;
        }
        // Spins until no other tick is pending and no drawing is in progress, then claims the
        // tick. Each early return below clears transitionPending first; a return that left it set
        // would make the next tick spin here forever.
        while (midlet.transitionPending || midlet.drawing) {
        }
        midlet.transitionPending = true;
        switch (midlet.screenId) {
            // Timed screens 0 to 3 advance to the next screen id after 50 ticks or on a key press.
            case 0:
            case 1:
            case 2:
            case 3:
                midlet.animTimer++;
                if (midlet.animTimer > 50 || midlet.consumeKeyPress()) {
                    midlet.setScreen(midlet.screenId + 1);
                    break;
                }
                break;
            case 4: {
                // Any menu choice starts player 0. With no hole in progress, gold and the first 18
                // hole slots are reset: every hole is marked for play with zero strokes. Otherwise
                // screen 28 reloads the saved hole.
                if (readInput() != -1) {
                    course.currentPlayer = 0;
                    if (midlet.currentHole[course.currentPlayer] == -1) {
                        midlet.gold = 0;
                        for (int hole = 0; hole < 18; hole++) {
                            midlet.holeStatus[(course.currentPlayer * 18) + hole] = 1;
                            midlet.strokes[(course.currentPlayer * 18) + hole] = 0;
                        }
                        midlet.setScreen(20);
                    } else {
                        // Returning here skips flushKeyStates, but the pending flag still has to
                        // be cleared.
                        midlet.setScreen(28);
                        midlet.transitionPending = false;
                        return;
                    }
                }
                break;
            }
            case 6: {
                // The scroll value before readInput is kept so the tick on which the menu comes to
                // rest (non-zero low byte before, zero after) can be detected.
                int oldScroll = midlet.scrollPosition;
                int action = readInput();
                // The description is rebuilt only when items[9].kind is 0 or when the menu has
                // just come to rest, not on every tick.
                if (midlet.items[9].kind == 0 || ((oldScroll & 255) != 0 && (midlet.scrollPosition & 255) == 0)) {
                    // Entries 1 to 3 describe option bits 1, 2 and 16, with a string chosen by
                    // whether the bit is set. Any other entry shows the loaded image.
                    int selection = midlet.scrollPosition >> 8;
                    midlet.items[9].image = null;
                    System.gc();
                    if (selection == 1) {
                        midlet.items[9].set(
                                midlet.createText(
                                        midlet.replacePlaceholder(midlet.getString(6),
                                                midlet.getString((midlet.options & 1) == 0 ? 7 : 8)), 0, 140));
                    } else if (selection == 2) {
                        midlet.items[9].set(
                                midlet.createText(
                                        midlet.replacePlaceholder(midlet.getString(98),
                                                midlet.getString((midlet.options & 2) == 0 ? 99 : 100)), 0, 140));
                    } else if (selection == 3) {
                        midlet.items[9].set(
                                midlet.createText(
                                        midlet.replacePlaceholder(midlet.getString(156),
                                                midlet.getString((midlet.options & 16) == 0 ? 99 : 100)), 0, 140));
                    } else {
                        midlet.items[9].set(midlet.loadImage(2592, 3814));
                    }
                    // contentHeight feeds the scroll limit that readInput computes when the panel
                    // is fully out.
                    midlet.contentHeight = midlet.items[9].getHeight();
                }
                switch (action) {
                    case 0:
                        midlet.setScreen(4);
                        break;
                    case 1:
                        // Toggles bit 1. -2 is all ones except the lowest bit, so the AND clears
                        // only that bit. The -3 and -17 masks below do the same for bits 2 and 16.
                        if ((midlet.options & 1) == 0) {
                            midlet.options |= 1;
                        } else {
                            midlet.options &= -2;
                        }
                        // dirty marks settings for saving, and re-entering screen 6 rebuilds the
                        // menu so the new wording shows.
                        midlet.dirty = true;
                        midlet.setScreen(6);
                        break;
                    case 2:
                        if ((midlet.options & 2) == 0) {
                            midlet.options |= 2;
                        } else {
                            midlet.options &= -3;
                        }
                        midlet.dirty = true;
                        midlet.setScreen(6);
                        break;
                    case 3:
                        if ((midlet.options & 16) == 0) {
                            midlet.options |= 16;
                        } else {
                            midlet.options &= -17;
                        }
                        midlet.dirty = true;
                        midlet.setScreen(6);
                        break;
                    case 4:
                        midlet.setScreen(40);
                        break;
                }
                break;
            }
            case 7: {
                int oldScroll = midlet.scrollPosition;
                int action = readInput();
                if (midlet.items[9].kind == 0
                        || ((oldScroll & 255) != 0 && (midlet.scrollPosition & 255) == 0)) {
                    // Entry 1 describes player 4 and entries 2 to 5 describe players 0 to 3.
                    // Setting currentPlayer here also decides which player the choices below act
                    // on.
                    int selection = midlet.scrollPosition >> 8;
                    if (selection == 1) {
                        course.currentPlayer = 4;
                        showHoleDialog();
                    } else if (selection >= 2 && selection <= 5) {
                        course.currentPlayer = (byte) (selection - 2);
                        showHoleDialog();
                    }
                    midlet.contentHeight = midlet.items[9].getHeight();
                }
                switch (action) {
                    case 1:
                        midlet.setScreen(10);
                        break;
                    case 2:
                    case 3:
                        // When the choice came from key 5 the action equals the resting entry, so
                        // currentPlayer was already set to match. With no hole in progress the
                        // player goes to hole-range choice (screen 9); otherwise the player goes
                        // to the resume menu (screen 32).
                        midlet.setScreen(midlet.currentHole[course.currentPlayer] == -1 ? 9 : 32);
                        break;
                    case 4:
                    case 5:
                        // Action 4 or 5 with no hole in progress resets that player's 18 slots.
                        // Action 5 also zeroes the row at currentPlayer + 2, so player 3 clears
                        // both row 3 (index 54) and row 5 (index 90).
                        if (midlet.currentHole[course.currentPlayer] == -1) {
                            for (int hole2 = 0; hole2 < 18; hole2++) {
                                midlet.holeStatus[(course.currentPlayer * 18) + hole2] = 1;
                                midlet.strokes[(course.currentPlayer * 18) + hole2] = 0;
                                if (action == 5) {
                                    midlet.strokes[((course.currentPlayer + 2) * 18) + hole2] = 0;
                                }
                            }
                            if (action == 4) {
                                midlet.setScreen(20);
                            } else {
                                // playerLabel 0 makes the first strokes count on row 3. Screen 11
                                // lets the holes be picked by hand.
                                course.playerLabel = 0;
                                midlet.setScreen(11);
                            }
                        } else {
                            midlet.setScreen(32);
                        }
                        break;
                    default:
                        break;
                }
                break;
            }
            case 8: {
                int selection;
                int oldScroll = midlet.scrollPosition;
                int action = readInput();
                if (action == -1) {
                    // Rebuilt only while still on screen 8, because readInput may already have
                    // switched screens through itemFlags.
                    if ((midlet.items[7].kind == 0
                            || ((oldScroll & 255) != 0 && (midlet.scrollPosition & 255) == 0))
                            && midlet.screenId == 8) {
                        midlet.items[7].image = null;
                        System.gc();
                        selection = midlet.scrollPosition >> 8;
                        // Entries 1 to 4 show skill selection-1 with its level text and a meter.
                        // Entries 0, 5 and 6 hide items[8] by setting its kind to 0.
                        switch (selection) {
                            case 0:
                            case 5:
                                midlet.items[7].set(midlet.loadImage(2592, 3814));
                                midlet.items[8].kind = 0;
                                break;
                            case 6:
                                midlet.items[7].set(midlet.createText(midlet.getString(103), 2, 140));
                                midlet.items[8].kind = 0;
                                break;
                            default:
                                midlet.items[7].set(
                                        midlet.createText(
                                                midlet.getString(20 + selection - 1)
                                                        + ": "
                                                        + midlet.getString((selection < 3 ? 23 : 27)
                                                        + course.skillLevels[selection - 1]), 1, 140));
                                // A 58 by 13 meter with four 13-pixel slots at a 15-pixel pitch,
                                // starting at x 0, 15, 30 and 45. The last slot ends at 57, which
                                // fits the width.
                                midlet.items[8].set(midlet.createBlankImage(58, 13));
                                Graphics graphics = midlet.items[8].getGraphics();
                                graphics.setColor(0xEEEEEE);
                                graphics.fillRect(0, 0, 58, 13);
                                int slot = 0;
                                while (slot < 4) {
                                    // Slots at or above the skill level get only an outline. Lower
                                    // slots are filled, edged, and carry items[9] clipped to a 7
                                    // by 7 square, so level 2 shows slots 0 and 1 filled and slots
                                    // 2 and 3 empty.
                                    if (slot >= course.skillLevels[selection - 1]) {
                                        graphics.setColor(0x77BBDD);
                                        graphics.drawLine(slot * 15, 0, slot * 15, 11);
                                        graphics.drawLine(slot * 15, 0, (slot * 15) + 11, 0);
                                        graphics.setColor(0xFFFFFF);
                                        graphics.drawLine((slot * 15) + 12, 1, (slot * 15) + 12, 12);
                                        graphics.drawLine((slot * 15) + 1, 12, (slot * 15) + 12, 12);
                                    } else {
                                        graphics.setColor(0xBBBBBB);
                                        graphics.fillRect(slot * 15, 0, 13, 13);
                                        graphics.setColor(0xEEEEEE);
                                        graphics.drawLine(slot * 15, 0, slot * 15, 11);
                                        graphics.drawLine(slot * 15, 0, (slot * 15) + 11, 0);
                                        graphics.setColor(0x777777);
                                        graphics.drawLine((slot * 15) + 12, 1, (slot * 15) + 12, 12);
                                        graphics.drawLine((slot * 15) + 1, 12, (slot * 15) + 12, 12);
                                        graphics.setClip((slot * 15) + 3, 3, 7, 7);
                                        midlet.items[9].draw(graphics, (slot * 15) + 2, 2, 20);
                                        // The full clip is restored after each filled slot so the
                                        // next slot's edges are not cut off.
                                        graphics.setClip(0, 0, 58, 13);
                                    }
                                    slot++;
                                }
                                break;
                        }
                        // With the meter hidden, only items[7] counts toward the scroll height.
                        // Otherwise both heights count, plus a one-pixel gap.
                        if (midlet.items[8].kind == 0) {
                            midlet.contentHeight = midlet.items[7].getHeight();
                            break;
                        } else {
                            midlet.contentHeight = midlet.items[7].getHeight() + midlet.items[8].getHeight() + 1;
                            break;
                        }
                    }
                } else {
                    // The chosen entry is shifted down by one to index skillLevels, and screen 31
                    // handles the purchase.
                    midlet.selectedIndex = action - 1;
                    midlet.setScreen(31);
                }
                break;
            }
            case 9: {
                int action;
                // Only choices above 0 act. 1 marks all 18 holes, 2 marks holes 0 to 8, and 3
                // marks holes 9 to 17. For action 3 the bounds become 9 and 18, so only the back
                // nine get status 1.
                if ((action = readInput()) > 0) {
                    if (course.currentPlayer == 0) {
                        midlet.gold = 0;
                    }
                    for (int hole = 0; hole < 18; hole++) {
                        midlet.holeStatus[(course.currentPlayer * 18) + hole] =
                                hole >= (action == 3 ? 9 : 0) && hole < (action == 2 ? 9 : 18) ? (byte) 1 : (byte) 0;
                        midlet.strokes[(course.currentPlayer * 18) + hole] = 0;
                    }
                    midlet.setScreen(20);
                }
                break;
            }
            case 10:
            case 11: {
                int action;
                // Choice 1 goes back to the mode menu from both hole-grid screens.
                if ((action = readInput()) == 1) {
                    midlet.setScreen(7);
                    break;
                }
                if (action == 0) {
                    if (midlet.screenId == 10) {
                        // Screen 10 goes to 12, which loads the hole stored in selectedCell. This
                        // returns early, so flushKeyStates is skipped.
                        midlet.setScreen(12);
                        midlet.transitionPending = false;
                        return;
                    }
                    // Screen 11 sums the 0/1 marks in row 54 to 71 (player 3's row) and starts
                    // play only if at least one hole is marked.
                    int selectedCount = 0;
                    for (int hole = 0; hole < 18; hole++) {
                        selectedCount += midlet.holeStatus[54 + hole];
                    }
                    if (selectedCount != 0) {
                        midlet.setScreen(20);
                    }
                    break;
                }
                // Grid moves happen only when the panel is fully out. The 18 holes act as two rows
                // of nine.
                if (midlet.slideProgress == 256) {
                    if (midlet.keyPressed[2] || midlet.keyPressed[8]) {
                        // Keys 2 and 8 both switch rows by adding 9 modulo 18, so 3 becomes 12 and
                        // 12 becomes 3.
                        midlet.selectedIndex = (midlet.selectedIndex + 9) % 18;
                    }
                    if (midlet.keyPressed[4]) {
                        // Adding 17 modulo 18 steps back one and wraps 0 to 17. Key 6 wraps 17
                        // forward to 0.
                        midlet.selectedIndex = (midlet.selectedIndex + 17) % 18;
                    }
                    if (midlet.keyPressed[6]) {
                        midlet.selectedIndex = (midlet.selectedIndex + 1) % 18;
                    }
                    if (midlet.keyPressed[5]) {
                        // On screen 11 key 5 flips the hole's mark between 0 and 1. On screen 10
                        // it stores the hole for screen 12 to load.
                        if (midlet.screenId == 11) {
                            midlet.holeStatus[54 + midlet.selectedIndex] =
                                    (byte) (1 - midlet.holeStatus[54 + midlet.selectedIndex]);
                        } else {
                            midlet.selectedCell = midlet.selectedIndex;
                        }
                    }
                    midlet.consumeKeyPress();
                }
                break;
            }
            case 12:
                // Screen 12 resets the current player's spin count and loads a hole. Coming from
                // the hole grids it loads selectedCell; otherwise it loads the first marked hole
                // in the player's row.
                course.spinTurns[course.currentPlayer] = 0;
                switch (midlet.previousScreen) {
                    case 10:
                    case 11:
                        // angleTable holds two values per hole, at 2h and 2h + 1, and both are
                        // passed to loadCourse.
                        course.loadCourse(midlet.angleTable[midlet.selectedCell << 1],
                                midlet.angleTable[(midlet.selectedCell << 1) + 1], true);
                        break;
                    default:
                        for (int hole = 0; hole < 18; hole++) {
                            if (midlet.holeStatus[(course.currentPlayer * 18) + hole] == 1) {
                                course.loadCourse(midlet.angleTable[hole << 1],
                                        midlet.angleTable[(hole << 1) + 1], true);
                                midlet.currentHole[course.currentPlayer] = (byte) hole;
                                // Setting hole to 18 ends the loop after the first marked hole. If
                                // no hole is marked, nothing is loaded and currentHole is
                                // unchanged.
                                hole = 18;
                            }
                        }
                        break;
                }
                course.drawCourseViews(true);
                midlet.setScreen(21);
                break;
            case 13:
                // On screen 13, course.processInput runs before the key checks.
                course.processInput();
                if (midlet.keyPressed[5]) {
                    midlet.setScreen(16);
                } else if (midlet.keyPressed[10]) {
                    midlet.setScreen(22);
                } else if (midlet.keyPressed[0]) {
                    // When the aim has changed since the shot view was last drawn, screen 29 is
                    // set while the view is redrawn, and then the screen moves on to 14 in the
                    // same tick.
                    if (course.aimReference != course.aimAngles[course.currentPlayer]) {
                        midlet.setScreen(29);
                        course.drawShotView(true);
                    }
                    midlet.setScreen(14);
                } else if (course.currentPlayer != 4 && midlet.keyPressed[11]) {
                    midlet.setScreen(21);
                }
                break;
            case 14:
                course.processInput();
                if (midlet.keyPressed[5]) {
                    midlet.setScreen(16);
                } else if (midlet.keyPressed[11] || midlet.keyPressed[0]) {
                    midlet.setScreen(13);
                } else if (midlet.keyPressed[10]) {
                    midlet.setScreen(22);
                }
                break;
            case 16: {
                // The swing screen does nothing while selectedIndex is below 8.
                if (midlet.selectedIndex < 8) {
                    break;
                }
                // An interrupted shot returns to the view the player came from: 14 for viewMode 2,
                // else 13. The shot view is redrawn first when returning to 14.
                if (midlet.interruptedShot) {
                    if (course.viewMode == 2) {
                        midlet.setScreen(29);
                        course.drawShotView(true);
                    }
                    midlet.setScreen(course.viewMode == 2 ? 14 : 13);
                    break;
                }
                // animCount works on a copy of animTimer, which holds the swing sprite frame, and
                // is written back at the end of the case.
                int animCount = midlet.animTimer;
                if (phase == 0) {
                    // Club 16 cannot change windStrength. Otherwise key 8 adds 8 and key 2
                    // subtracts 8, clamped to 0..64, so 60 plus 8 gives 64.
                    if ((midlet.keyPressed[2] || midlet.keyPressed[8])
                            && course.clubChoices[course.currentPlayer] != 16) {
                        int newStrength = course.windStrength
                                + 8 * ((midlet.keyPressed[8] ? 1 : 0) - (midlet.keyPressed[2] ? 1 : 0));
                        if (newStrength < 0) {
                            newStrength = 0;
                        } else if (newStrength > 64) {
                            newStrength = 64;
                        }
                        if (newStrength != course.windStrength) {
                            course.windStrength = newStrength;
                        }
                    }
                    if (midlet.keyPressed[11]) {
                        if (course.viewMode == 2) {
                            midlet.setScreen(29);
                            course.drawShotView(true);
                        }
                        midlet.setScreen(course.viewMode == 2 ? 14 : 13);
                    } else if (midlet.keyPressed[5]) {
                        // Key 5 starts the power phase. Its flag is cleared so the press that
                        // started the phase does not also end it.
                        phase = 1;
                        course.swingPower = 0;
                        midlet.keyPressed[5] = false;
                        midlet.playSound(0, 0);
                    }
                } else if (phase == 1) {
                    // The frame follows power: 1 + (4 * power >> 8) gives 1 at power 0, 3 at 128
                    // and 5 at 256. Club 16 uses frame 13 throughout.
                    if (course.clubChoices[course.currentPlayer] == 16) {
                        animCount = 13;
                    } else {
                        animCount = 1 + (4 * course.swingPower >> 8);
                    }
                    // Power rises 2 eight times per tick, 16 per tick, while it is at most 280 and
                    // key 5 is up, so it can end as high as 296.
                    if (course.swingPower <= 280 && !midlet.keyPressed[5]) {
                        Graphics topView = midlet.items[0].getGraphics();
                        topView.setColor(0);
                        for (int i = 0; i < 8; i++) {
                            course.swingPower += 2;
                            if (course.swingPower < 128) {
                                // Below 128, power maps to an angle of power * 90 >> 7, and the
                                // sine and cosine are scaled back by >> 10. The two crossed
                                // segments between radii 41 and 43 paint the arc, and the
                                // coordinates are halved.
                                int cos = course.cosDeg((course.swingPower - 2) * 90 >> 7);
                                int sin = course.sinDeg((course.swingPower - 2) * 90 >> 7);
                                int cos2 = course.cosDeg(course.swingPower * 90 >> 7);
                                int sin2 = course.sinDeg(course.swingPower * 90 >> 7);
                                topView.drawLine(61 - (sin * 41 >> 10) >> 1, 103 + (cos * 41 >> 10) >> 1,
                                        61 - (sin2 * 43 >> 10) >> 1, 103 + (cos2 * 43 >> 10) >> 1);
                                topView.drawLine(61 - (sin * 43 >> 10) >> 1, 103 + (cos * 43 >> 10) >> 1,
                                        61 - (sin2 * 41 >> 10) >> 1, 103 + (cos2 * 41 >> 10) >> 1);
                            } else {
                                // From 128 up, the meter is a vertical bar at x 9. For power 130,
                                // (128 / 5) * 28 / 26 gives 26 and yPos 50; the next y is 48, so
                                // the height is 48 + 3 - 50 = 1.
                                int yPos = 76 - (course.swingPower - 2) / 5 * 28 / 26;
                                topView.fillRect(9, yPos, 2, 76 - course.swingPower / 5 * 28 / 26 + 3 - yPos);
                            }
                        }
                    } else {
                        // A press, or power passing 280, locks power. The accuracy needle starts
                        // at the power value and key 5 is cleared so the next press is a new one.
                        phase = 2;
                        course.swingAccuracy = course.swingPower;
                        midlet.keyPressed[5] = false;
                        midlet.playSound(0, 0);
                    }
                } else if (phase == 2) {
                    if (course.clubChoices[course.currentPlayer] != 16 && animCount == 1) {
                        animCount = 2;
                    }
                    // maxHeight is windDirection * 128 / 90, so 45 gives 64. It bounds the window
                    // in which the needle can be stopped.
                    int maxHeight = (course.windDirection << 7) / 90;
                    // The needle speed depends on power: above 256 it is power / 2 - 104 (280
                    // gives 36); otherwise it is power / 32 + 16 (256 gives 24, 128 gives 20).
                    int strideLength = course.swingPower > 256 ? (course.swingPower >> 1) - 104
                            : (course.swingPower >> 5) + 16;
                    int startAccuracy = course.swingAccuracy;
                    // Sixteen sub-steps split one tick's travel, so the needle falls by
                    // strideLength per tick while drawing its path in small pieces.
                    for (int stepIndex = 0; stepIndex < 16; stepIndex++) {
                        course.swingAccuracy = startAccuracy - (strideLength * (stepIndex + 1) >> 4);
                        // The needle keeps moving until it passes -maxHeight, or until key 5 is
                        // down and the needle is below maxHeight + 64. Presses above that height
                        // are ignored.
                        if (course.swingAccuracy >= -maxHeight
                                && (!midlet.keyPressed[5] || course.swingAccuracy >= maxHeight + 64)) {
                            Graphics topView = midlet.items[0].getGraphics();
                            if (course.swingAccuracy < 128) {
                                int cos = course.cosDeg((startAccuracy - (strideLength * stepIndex >> 4)) * 90 >> 7);
                                int sin = course.sinDeg((startAccuracy - (strideLength * stepIndex >> 4)) * 90 >> 7);
                                int cos2 = course.cosDeg(course.swingAccuracy * 90 >> 7);
                                int sin2 = course.sinDeg(course.swingAccuracy * 90 >> 7);
                                int inset = 0;
                                topView.setColor(0);
                                topView.drawLine(61 - (sin * (37 + inset * 2) >> 10) >> 1,
                                        103 + (cos * (37 + inset * 2) >> 10) >> 1,
                                        61 - (sin2 * (47 - inset * 2) >> 10) >> 1,
                                        103 + (cos2 * (47 - inset * 2) >> 10) >> 1);
                                topView.drawLine(61 - (sin * (37 + inset * 2) >> 10) >> 1,
                                        103 + (cos * (37 + inset * 2) >> 10) >> 1,
                                        61 - (sin2 * (37 + inset * 2) >> 10) >> 1,
                                        103 + (cos2 * (37 + inset * 2) >> 10) >> 1);
                            } else {
                                int yStart = 76 - (startAccuracy - (strideLength * stepIndex >> 4)) / 5 * 28 / 26;
                                int yEnd = 76 - course.swingAccuracy / 5 * 28 / 26;
                                topView.setColor(0);
                                topView.fillRect(7, yStart, 6, yEnd + 3 - yStart);
                            }
                        } else {
                            if (midlet.keyPressed[5]) {
                                // Half a stride is added back when the press stopped the needle,
                                // because the sub-step had already moved it past the press point.
                                course.swingAccuracy += strideLength >> 1;
                            }
                            // The needle is mapped to 0..128 with 64 the ideal. Past +maxHeight
                            // gives 0, past -maxHeight gives 128, and within half a stride of zero
                            // gives 64. With maxHeight 64, a needle at 32 maps to 128 - (96 << 6)
                            // / 64 = 32.
                            if (course.swingAccuracy > maxHeight) {
                                course.swingAccuracy = 0;
                            } else if (course.swingAccuracy < -maxHeight) {
                                course.swingAccuracy = 128;
                            } else if (course.swingAccuracy <= strideLength >> 1
                                    && course.swingAccuracy >= -(strideLength >> 1)) {
                                course.swingAccuracy = 64;
                            } else {
                                course.swingAccuracy = 128 - (course.swingAccuracy + maxHeight << 6) / maxHeight;
                            }
                            // The error from 64 is cubed and divided by 4096, which shrinks small
                            // misses. A deviation of 32 becomes (32 * 32 >> 6) * 32 >> 6 = 8, so
                            // 32 becomes 56, while the extremes 0 and 128 stay put.
                            if (course.swingAccuracy < 64) {
                                int deviation = 64 - course.swingAccuracy;
                                course.swingAccuracy = 64 - ((deviation * deviation >> 6) * deviation >> 6);
                            } else {
                                int deviation = course.swingAccuracy - 64;
                                course.swingAccuracy = 64 + ((deviation * deviation >> 6) * deviation >> 6);
                            }
                            // Swings below full power halve the error again, so 72 becomes 68.
                            if (course.swingPower < 256) {
                                course.swingAccuracy = 64 + (course.swingAccuracy - 64 >> 1);
                            }
                            // The remaining sub-steps of this tick recompute the accuracy from
                            // their own needle position, so the value kept is the one from the
                            // last sub-step. This check plays the sound only once.
                            if (phase == 2) {
                                midlet.playSound(0, 0);
                            }
                            phase = 3;
                        }
                    }
                } else if (animCount == 13) {
                    animCount = 12;
                } else if (animCount == 12) {
                    animCount = 14;
                } else if (animCount == 14) {
                    midlet.setScreen(17);
                } else if (animCount < 6) {
                    animCount = 6;
                } else if (animCount < 9 + (2 * course.swingPower >> 8)) {
                    animCount++;
                } else {
                    midlet.setScreen(17);
                }
                midlet.animTimer = animCount;
                break;
            }
            case 17:
                // Nothing changes until updateBallFlight returns false, which this screen treats
                // as the ball having stopped.
                if (!course.updateBallFlight()) {
                    // For player 4, holing out goes to screen 18 without counting a stroke.
                    if (course.currentPlayer == 4
                            && course.ballX[course.currentPlayer] == course.flagX
                            && course.ballY[course.currentPlayer] == course.flagY) {
                        midlet.setScreen(18);
                        break;
                    }
                    byte myHole = midlet.currentHole[course.currentPlayer];
                    if (course.currentPlayer != 4) {
                        // Players 0 to 3 get a stroke. For player 3 with playerLabel 1 the row is
                        // 3 + 2 = 5 (index 90), so each of that player's two balls keeps its own
                        // count.
                        midlet.strokes[(course.currentPlayer
                                + ((course.currentPlayer == 3 && course.playerLabel == 1) ? 2 : 0))
                                * 18 + myHole]++;
                    }
                    // Bonus flags are checked only for player 0 and only while the course is not
                    // complete. The flags are set, never cleared, here.
                    if (course.currentPlayer == 0 && !midlet.isCourseComplete()) {
                        if (course.ballX[0] == course.flagX && course.ballY[0] == course.flagY) {
                            int shots = midlet.strokes[0 + myHole] - midlet.pars[myHole];
                            // A one-stroke hole sets flag 20 before any score compared to par is
                            // checked. Three under par sets 18, and two under sets 16, plus 14
                            // when the previous hole was also two under.
                            if (midlet.strokes[0 + myHole] == 1) {
                                midlet.bonusFlags[20] = true;
                            } else if (shots == -3) {
                                midlet.bonusFlags[18] = true;
                            } else if (shots == -2) {
                                midlet.bonusFlags[16] = true;
                                if (myHole > 0 && midlet.strokes[0 + myHole - 1]
                                        - midlet.pars[myHole - 1] == -2) {
                                    midlet.bonusFlags[14] = true;
                                }
                            } else if (shots == -1) {
                                midlet.bonusFlags[12] = true;
                                if (myHole != 0) {
                                    // The streak counts this hole plus the unbroken run of
                                    // one-under holes just before it. Exactly 6, 12 or 18 sets
                                    // flag 15, 17 or 19; a streak of 7 sets none of them.
                                    int streak = 1;
                                    int h = myHole - 1;
                                    while (h >= 0) {
                                        if (midlet.strokes[0 + h] - midlet.pars[h] == -1) {
                                            streak++;
                                            h--;
                                        } else {
                                            h = -1;
                                        }
                                    }
                                    if (streak == 6) {
                                        midlet.bonusFlags[15] = true;
                                    } else if (streak == 12) {
                                        midlet.bonusFlags[17] = true;
                                    } else if (streak == 18) {
                                        midlet.bonusFlags[19] = true;
                                    }
                                }
                            } else if (shots == 0) {
                                midlet.bonusFlags[10] = true;
                            } else if (shots > 5 - ((course.skillLevels[0] + course.skillLevels[1]
                                    + course.skillLevels[2] + course.skillLevels[3]) >> 2)) {
                                midlet.bonusFlags[0] = true;
                            }
                            // Measured from where this last shot started. Club 16 sets flag 11
                            // beyond 5120; other clubs set 13 beyond 15360 and 8 otherwise, unless
                            // flag 20 is set.
                            int spawnDistance = midlet.distance(course.shotStartX[0] - course.flagX,
                                    course.shotStartY[0] - course.flagY);
                            if (course.currentClub == 16) {
                                if (spawnDistance > 5120) {
                                    midlet.bonusFlags[11] = true;
                                }
                            } else if (!midlet.bonusFlags[20]) {
                                midlet.bonusFlags[spawnDistance > 15360 ? 13 : 8] = true;
                            }
                        } else if (course.lieType == -2) {
                            midlet.bonusFlags[1] = true;
                        } else if (course.lieType == 3) {
                            midlet.bonusFlags[4] = true;
                        } else if (course.lieType == 2) {
                            midlet.bonusFlags[5] = true;
                        } else if (course.lieType == 8) {
                            if (midlet.strokes[0 + myHole] == midlet.pars[myHole] - 2) {
                                midlet.bonusFlags[6] = true;
                            }
                            if (course.previousLie != 8
                                    && midlet.distance(course.ballX[0] - course.flagX,
                                    course.ballY[0] - course.flagY) < 171) {
                                midlet.bonusFlags[7] = true;
                            }
                        }
                        // First-stroke flags: lie 8 or 1 with power over 256 and accuracy exactly
                        // 64 sets 9. Elsewhere, full power with accuracy 0 sets 3 and with
                        // accuracy 128 sets 2. Those are the clamped extremes from the swing
                        // phase.
                        if (midlet.strokes[0 + myHole] == 1) {
                            if (course.lieType == 8 || course.lieType == 1) {
                                if (course.swingPower > 256 && course.swingAccuracy == 64) {
                                    midlet.bonusFlags[9] = true;
                                }
                            } else if (course.swingPower >= 256 && course.swingAccuracy == 0) {
                                midlet.bonusFlags[3] = true;
                            } else if (course.swingPower >= 256 && course.swingAccuracy == 128) {
                                midlet.bonusFlags[2] = true;
                            }
                        }
                    }
                    // A new club is chosen only when the ball is still in play.
                    if (course.ballX[course.currentPlayer] != course.flagX
                            || course.ballY[course.currentPlayer] != course.flagY) {
                        course.autoSelectClub();
                    }
                    buffer = null;
                    midlet.setScreen(buffer == null ? 24 : 37);
                }
                break;
            case 18: {
                int action;
                // For 50 ticks the only effect of a key press is to skip ahead to tick 50. After
                // that, choice 0 goes to the mode menu and choice 1 puts ball 4 back on the tee
                // and replays. No choice (-1) leaves the screen as it is.
                if (midlet.animTimer > 50) {
                    if ((action = readInput()) != 0) {
                        if (action == 1) {
                            course.ballX[4] = course.teeX;
                            course.ballY[4] = course.teeY;
                            course.autoSelectClub();
                            midlet.setScreen(13);
                        }
                    } else {
                        midlet.setScreen(7);
                    }
                } else if (midlet.consumeKeyPress()) {
                    midlet.animTimer = 50;
                }
                break;
            }
            case 21:
                // Key 5 moves to screen 13.
                if (midlet.keyPressed[5]) {
                    midlet.setScreen(13);
                }
                break;
            case 22: {
                int action;
                // Choice 3 goes to 13 from view mode 2, else to 14 (redrawing the shot view if the
                // aim changed). Choice 2 returns to 14 for view mode 2, else to 13.
                if ((action = readInput()) == 3) {
                    if (course.viewMode == 2) {
                        midlet.setScreen(13);
                        break;
                    }
                    if (course.aimReference != course.aimAngles[course.currentPlayer]) {
                        midlet.setScreen(29);
                        course.drawShotView(true);
                    }
                    midlet.setScreen(14);
                    break;
                }
                if (action == 2) {
                    midlet.setScreen(course.viewMode == 2 ? 14 : 13);
                }
                break;
            }
            case 23:
            case 38:
                // Screen 23 returns to 22 and screen 38 moves on to 39.
                if (midlet.keyPressed[11] || midlet.keyPressed[5]) {
                    midlet.setScreen(midlet.screenId == 23 ? 22 : 39);
                } else if (midlet.keyPressed[4] || midlet.keyPressed[6]) {
                    // Key 4 scrolls the card by +1 column and key 6 by -1. buildScoreImage clamps
                    // animTimer, so pressing past either end does nothing.
                    midlet.animTimer += (midlet.keyPressed[4] ? 1 : 0) - (midlet.keyPressed[6] ? 1 : 0);
                    midlet.items[0].set(buildScoreImage());
                    midlet.consumeKeyPress();
                }
                break;
            case 24:
                if (midlet.keyPressed[5]) {
                    // Player 3 plays two balls held in slots 3 and 5. Position, shot start and
                    // safe spot are all swapped together so each ball keeps its own history.
                    if (course.currentPlayer == 3
                            && midlet.distance(course.ballX[3] - course.flagX, course.ballY[3] - course.flagY) <= midlet.distance(
                            course.ballX[5] - course.flagX, course.ballY[5] - course.flagY)) {
                        // The ball farther from the flag plays next
                        int swap = course.ballX[3];
                        course.ballX[3] = course.ballX[5];
                        course.ballX[5] = swap;
                        swap = course.ballY[3];
                        course.ballY[3] = course.ballY[5];
                        course.ballY[5] = swap;
                        swap = course.shotStartX[3];
                        course.shotStartX[3] = course.shotStartX[5];
                        course.shotStartX[5] = swap;
                        swap = course.shotStartY[3];
                        course.shotStartY[3] = course.shotStartY[5];
                        course.shotStartY[5] = swap;
                        swap = course.safeX[3];
                        course.safeX[3] = course.safeX[5];
                        course.safeX[5] = swap;
                        swap = course.safeY[3];
                        course.safeY[3] = course.safeY[5];
                        course.safeY[5] = swap;
                        // Flipping playerLabel moves stroke counting between rows 3 and 5, so
                        // strokes still go to the ball now in slot 3.
                        course.playerLabel = (byte) (1 - course.playerLabel);
                        course.autoSelectClub();
                    }
                    // animTimer 0 re-enters screen 24 instead of acting on the shot.
                    if (midlet.animTimer == 0) {
                        midlet.setScreen(24);
                    } else if (course.ballX[course.currentPlayer] == course.flagX
                            && course.ballY[course.currentPlayer] == course.flagY) {
                        byte myHole = midlet.currentHole[course.currentPlayer];
                        if (course.currentPlayer == 0) {
                            // A hole's best score is kept only for player 0, replaced when lower
                            // or still -1.
                            if (midlet.strokes[0 + myHole] < midlet.bestScores[myHole]
                                    || midlet.bestScores[myHole] == -1) {
                                midlet.bestScores[myHole] = midlet.strokes[0 + myHole];
                            }
                        }
                        // Searches for the next marked hole after this one. Finding one stores it
                        // and sets j to 50, so j > 30 means another hole remains; running out
                        // leaves j at 18.
                        int j = myHole + 1;
                        while (j < 18) {
                            if (midlet.holeStatus[(course.currentPlayer * 18) + j] == 1) {
                                midlet.currentHole[course.currentPlayer] = (byte) j;
                                j = 50;
                            } else {
                                j++;
                            }
                        }
                        // Before the next hole, player 3's label is recomputed. The last hole
                        // before currentHole where rows 3 and 5 differ decides it: fewer strokes
                        // on row 3 gives 0, more gives 1, and ties leave the earlier value.
                        if (j > 30) {
                            if (course.currentPlayer == 3) {
                                course.playerLabel = 0;
                                for (int hole = 0; hole < midlet.currentHole[3]; hole++) {
                                    if (midlet.strokes[54 + hole] < midlet.strokes[90 + hole]) {
                                        course.playerLabel = 0;
                                    } else if (midlet.strokes[54 + hole] > midlet.strokes[90 + hole]) {
                                        course.playerLabel = 1;
                                    }
                                }
                            }
                            midlet.setScreen(28);
                            midlet.transitionPending = false;
                            return;
                        }
                        // No marked hole remains, so the round ends: currentHole -1 means no hole
                        // in progress.
                        midlet.currentHole[course.currentPlayer] = -1;
                        if (course.currentPlayer == 2) {
                            // Player 2 compares the to-par totals from sumOverPar(2, 4) and
                            // sumOverPar(2, 2). A positive difference increments rounds and a
                            // negative one increments eagles; a tie changes neither.
                            int difference = midlet.sumOverPar(2, 4) - midlet.sumOverPar(2, 2);
                            if (difference > 0) {
                                midlet.rounds++;
                            } else if (difference < 0) {
                                midlet.eagles++;
                            }
                        } else if (course.currentPlayer == 0 && midlet.gold > 0) {
                            midlet.points += midlet.gold;
                        }
                        if (course.currentPlayer == 0 || course.currentPlayer == 2) {
                            int holesPlayed = 0;
                            int total = 0;
                            for (int h = 0; h < 18; h++) {
                                if (midlet.holeStatus[(course.currentPlayer * 18) + h] == 1) {
                                    total += midlet.strokes[(course.currentPlayer * 18) + h];
                                    holesPlayed++;
                                }
                            }
                            // Only a round with all 18 holes marked can lower bestScore.
                            if (holesPlayed == 18 && total < midlet.bestScore) {
                                midlet.bestScore = total;
                            }
                        }
                        midlet.setScreen(38);
                        midlet.dirty = true;
                    } else if (course.lieType == -2) {
                        if (course.currentPlayer != 4) {
                            midlet.strokes[(course.currentPlayer
                                    + ((course.currentPlayer == 3 && course.playerLabel == 1) ? 2 : 0))
                                    * 18 + midlet.currentHole[course.currentPlayer]]++;
                        }
                        course.ballX[course.currentPlayer] = course.shotStartX[course.currentPlayer];
                        course.ballY[course.currentPlayer] = course.shotStartY[course.currentPlayer];
                        course.autoSelectClub();
                        midlet.setScreen(21);
                    } else {
                        // Lie 3 adds a penalty stroke but leaves the ball where it lies.
                        if (course.lieType == 3 && course.currentPlayer != 4) {
                            midlet.strokes[(course.currentPlayer
                                    + ((course.currentPlayer == 3 && course.playerLabel == 1) ? 2 : 0))
                                    * 18 + midlet.currentHole[course.currentPlayer]]++;
                        }
                        midlet.setScreen(21);
                    }
                    midlet.dirty = true;
                }
                break;
            case 25: {
                int action;
                // Choice 0 replays from the shot's start and any other choice drops at the safe
                // spot. The lie and club are then refreshed for the new position.
                if ((action = readInput()) != -1) {
                    if (action == 0) {
                        course.ballX[course.currentPlayer] = course.shotStartX[course.currentPlayer];
                        course.ballY[course.currentPlayer] = course.shotStartY[course.currentPlayer];
                    } else {
                        course.ballX[course.currentPlayer] = course.safeX[course.currentPlayer];
                        course.ballY[course.currentPlayer] = course.safeY[course.currentPlayer];
                    }
                    course.updateLie();
                    course.autoSelectClub();
                    midlet.setScreen(21);
                }
                break;
            }
            case 26:
            case 33: {
                int action;
                // Choice 1 abandons the hole, setting currentHole to -1 so the mode menu treats
                // the player as having no hole in progress. Choice 0 goes back to 22 or 32, and no
                // choice does nothing.
                if ((action = readInput()) != 0) {
                    if (action == 1) {
                        midlet.currentHole[course.currentPlayer] = -1;
                        midlet.dirty = true;
                        midlet.setScreen(7);
                    }
                } else {
                    midlet.setScreen(midlet.screenId == 26 ? 22 : 32);
                }
                break;
            }
            case 27: {
                int action;
                if ((action = readInput()) != -1) {
                    // Any choice returns to screen 8, and only choice 1 resets the game first.
                    if (action == 1) {
                        midlet.resetGame();
                        midlet.dirty = true;
                    }
                    midlet.setScreen(8);
                }
                break;
            }
            case 28:
                // Loads the player's current hole. The third argument is true only when arriving
                // from screen 24, the after-shot screen. startHole runs after screen 46 is set.
                course.loadCourse(midlet.angleTable[midlet.currentHole[course.currentPlayer] << 1],
                        midlet.angleTable[(midlet.currentHole[course.currentPlayer] << 1) + 1],
                        midlet.previousScreen == 24);
                course.drawCourseViews(true);
                midlet.setScreen(46);
                midlet.startHole();
                break;
            case 30:
                if (readInput() != 0) {
                    // Key 8 scrolls down 2 and key 2 up 2, within 0 to items[9] height - 152; a
                    // height of 300 allows 148. When items[9] is shorter than 152, the upper clamp
                    // wins and animTimer goes negative.
                    midlet.animTimer += (midlet.keyPressed[8] ? 2 : 0) - (midlet.keyPressed[2] ? 2 : 0);
                    if (midlet.animTimer < 0) {
                        midlet.animTimer = 0;
                    } else if (midlet.animTimer > midlet.items[9].getHeight() - 152) {
                        midlet.animTimer = midlet.items[9].getHeight() - 152;
                    }
                } else {
                    midlet.setScreen(8);
                }
                break;
            case 31: {
                int action;
                if ((action = readInput()) != 0) {
                    if (action == 1) {
                        // The cost grows with the current level L as 200 + 50 * L * (L - 1): 200
                        // at levels 0 and 1, 300 at 2, and 500 at 3.
                        midlet.points -= 200
                                + (50 * (course.skillLevels[midlet.selectedIndex] * (course.skillLevels[midlet.selectedIndex] - 1)));
                        course.skillLevels[midlet.selectedIndex]++;
                        midlet.dirty = true;
                        midlet.setScreen(8);
                    }
                } else {
                    midlet.setScreen(8);
                }
                break;
            }
            case 32: {
                int oldScroll = midlet.scrollPosition;
                int action = readInput();
                if (midlet.items[9].kind == 0 || ((oldScroll & 255) != 0 && (midlet.scrollPosition & 255) == 0)) {
                    int selection = midlet.scrollPosition >> 8;
                    // Entry 1 shows the hole dialog, and so does entry 2 for any player but 0. For
                    // player 0, entry 2 shows gold, with a negative amount shown as 0.
                    if (selection == 1 || (selection == 2 && course.currentPlayer != 0)) {
                        showHoleDialog();
                    } else if (selection == 2) {
                        midlet.items[9].set(
                                midlet.createText(midlet.replacePlaceholder(midlet.getString(127),
                                        String.valueOf(midlet.gold > 0 ? midlet.gold : 0)), 0, 140));
                    }
                    midlet.contentHeight = midlet.items[9].getHeight();
                }
                if (action == 1) {
                    midlet.setScreen(28);
                    midlet.transitionPending = false;
                    return;
                }
                break;
            }
            case 34:
            case 35:
                if (midlet.keyPressed[5]) {
                    midlet.setScreen(midlet.screenId == 34 ? 21 : 22);
                    break;
                }
                // The view scrolls only when the two stacked items plus 4 exceed 183. With a
                // combined 200, animTimer stays within 0..21.
                if (midlet.items[0].getHeight() + midlet.items[1].getHeight() + 4 > 183) {
                    if (midlet.keyPressed[8]
                            && midlet.animTimer < midlet.items[0].getHeight() + midlet.items[1].getHeight() + 4 - 183) {
                        midlet.animTimer++;
                    }
                    if (midlet.keyPressed[2] && midlet.animTimer > 0) {
                        midlet.animTimer--;
                    }
                }
                break;
            case 36:
                if (midlet.keyPressed[5]) {
                    midlet.setScreen(21);
                }
                break;
            case 37:
                midlet.animTimer++;
                // Screen 37 counts up and leaves for screen 24 after buffer.length + 14 ticks.
                if (midlet.animTimer > buffer.length + 14) {
                    midlet.setScreen(24);
                }
                break;
            case 39:
                if (midlet.keyPressed[5]) {
                    midlet.setScreen(4);
                }
                break;
            case 45:
                midlet.animTimer++;
                // Screen 45 shuts the application down after 20 ticks or on a key press.
                if (midlet.animTimer > 20 || midlet.consumeKeyPress()) {
                    midlet.destroyApp(true);
                }
                break;
            case 46:
                midlet.animTimer++;
                // Screen 46 moves to 21 after 50 ticks or on a key press.
                if (midlet.animTimer > 50 || midlet.consumeKeyPress()) {
                    midlet.setScreen(21);
                }
                break;
            default:
                // Paged help screens: 0 next page, 1 previous page, 2 leave
                if (midlet.screenId >= 90) {
                    int action;
                    if ((action = readInput()) == 0) {
                        // Ids from 110 up form pages 110 to 122 that exit to screen 4; lower ids
                        // run up to 104 and exit to 22. Next from 104 exits to 22 and from 121
                        // goes to 122, while back from 110 or 91 exits.
                        midlet.setScreen(midlet.screenId < (midlet.screenId >= 110 ? 109 : 91) + 13
                                ? midlet.screenId + 1 : (midlet.screenId >= 110 ? 4 : 22));
                        break;
                    }
                    if (action == 1) {
                        midlet.setScreen(midlet.screenId != (midlet.screenId >= 110 ? 110 : 91)
                                ? midlet.screenId - 1 : midlet.screenId >= 110 ? 4 : 22);
                        break;
                    }
                    if (action == 2) {
                        midlet.setScreen(midlet.screenId >= 110 ? 4 : 22);
                    }
                }
                break;
        }
        // The tick is released before flushKeyStates runs.
        midlet.transitionPending = false;
        course.flushKeyStates();
    }

    // Draws the scorecard of the current player, scrolled horizontally by animTimer.
    public final Image buildScoreImage() {
        // The card is built for the current player's row of holeStatus, strokes and pars.
        byte nCurrentHole = midlet.currentHole[course.currentPlayer];
        int columnCount = 0;
        int visibleColumns = 10;
        // With no hole in progress every hole counts as played, so all marked holes and subtotals
        // get columns.
        if (nCurrentHole == -1) {
            nCurrentHole = 18;
        }
        // A column for each marked hole up to the current one, plus a subtotal after holes 8 and
        // 17 except for player 3.
        for (int i = 0; i < 18; i++) {
            if (midlet.holeStatus[(course.currentPlayer * 18) + i] == 1) {
                if (nCurrentHole >= i) {
                    columnCount++;
                }
                // For the first subtotal, i - 9 is -1, so any hole in progress qualifies; the
                // second needs the current hole past 8. For example, a current hole of 5 counts
                // the first subtotal but not the second.
                if ((i == 8 || i == 17) && course.currentPlayer != 3 && nCurrentHole > i - 9) {
                    columnCount++;
                }
            }
        }
        Image bg = midlet.frameImage;
        // Room for ten columns of 13 pixels plus 34 for the labels and total, 164 pixels in all.
        int imageWidth = 34 + (13 * visibleColumns);
        // Below the frame image there are 60 pixels: five rows at a 12-pixel pitch.
        Image buffer = midlet.createBlankImage(imageWidth, bg.getHeight() + 60);
        Graphics g = buffer.getGraphics();
        g.setColor(0xEEEEEE);
        g.fillRect(0, 0, imageWidth, buffer.getHeight());
        g.drawImage(bg, (imageWidth - bg.getWidth()) >> 1, 0, 20);
        g.translate(0, bg.getHeight());
        // Each row label is cut out of iconImage by clipping a small rectangle and drawing the
        // sheet at an offset. The fourth row's label is drawn only for players 2 and 3.
        g.setClip(1, 3, 7, 7);
        g.drawImage(midlet.iconImage, -37, -43, 20);
        g.setClip(0, 15, 12, 7);
        g.drawImage(midlet.iconImage, -48, -40, 20);
        g.setClip(0, 26, 12, 9);
        g.drawImage(midlet.iconImage, -(course.currentPlayer == 1 ? 24 : 0), -28, 20);
        if (course.currentPlayer == 3 || course.currentPlayer == 2) {
            g.setClip(0, 38, 12, 9);
            g.drawImage(midlet.iconImage, -(course.currentPlayer == 2 ? 24 : 12), -16, 20);
        }
        g.setClip(0, 50, 12, 9);
        g.drawImage(midlet.iconImage, -36, -4, 20);
        g.setClip(0, 0, imageWidth, 42);
        // nOffset is zero when the columns fit, otherwise minus the hidden count: 14 columns give
        // -4. animTimer is clamped to 0..4, so at 4 the last ten columns show.
        int nOffset = visibleColumns > columnCount ? 0 : visibleColumns - columnCount;
        if (midlet.animTimer < 0) {
            midlet.animTimer = 0;
        } else if (midlet.animTimer > (-nOffset)) {
            midlet.animTimer = -nOffset;
        }
        int nX = nOffset + midlet.animTimer;
        int nY = 0;
        // nY 0 to 17 are holes and 18 is the total. x 0 is the hole's own column and x 1 a
        // possible subtotal after hole 9 or 18.
        while (nY < 19) {
            int x = 0;
            while (x < 2) {
                boolean added = false;
                // Rows: [0] hole number (negative for a subtotal), [1] par, [2] strokes, [3]
                // strokes from row player + 2, [4] best score. A zero is left blank.
                int[] score = new int[5];
                if (nY == 18) {
                    if (x == 0) {
                        // The total sums only holes before nCurrentHole, so the hole being played
                        // is left out.
                        for (int i = 0; i < nCurrentHole; i++) {
                            if (midlet.holeStatus[(course.currentPlayer * 18) + i] == 1) {
                                score[1] = score[1] + midlet.pars[i];
                                score[2] = score[2] + midlet.strokes[(course.currentPlayer * 18) + i];
                                if (course.currentPlayer == 3 || course.currentPlayer == 2) {
                                    score[3] = score[3] + midlet.strokes[((course.currentPlayer + 2) * 18) + i];
                                }
                            }
                        }
                        added = true;
                    }
                } else if (midlet.holeStatus[(course.currentPlayer * 18) + nY] == 1) {
                    if (x == 0 && nCurrentHole >= nY && nX < visibleColumns) {
                        score[0] = nY + 1;
                        score[1] = midlet.pars[nY];
                        // The hole in progress shows its par but no strokes yet.
                        if (nY != nCurrentHole) {
                            score[2] = midlet.strokes[(course.currentPlayer * 18) + nY];
                        }
                        if ((course.currentPlayer == 3 || course.currentPlayer == 2) && nY != nCurrentHole) {
                            score[3] = midlet.strokes[((course.currentPlayer + 2) * 18) + nY];
                        }
                        score[4] = midlet.bestScores[nY];
                        added = true;
                    } else if (x == 1 && ((nY == 8 || nY == 17) && course.currentPlayer != 3)
                            && nCurrentHole > nY - 9 && nX < visibleColumns) {
                        // Subtotal column for the front or back nine
                        score[0] = -(nY + 1);
                        // The subtotal sums the nine holes ending at nY that lie before the
                        // current hole. Only player 2 gets a second-row sum; player 3 never
                        // reaches this branch.
                        for (int i = 0; i < nCurrentHole; i++) {
                            if (midlet.holeStatus[(course.currentPlayer * 18) + i] == 1 && i <= nY) {
                                if (i > nY - 9) {
                                    score[1] = score[1] + midlet.pars[i];
                                    score[2] = score[2] + midlet.strokes[(course.currentPlayer * 18) + i];
                                    if (course.currentPlayer == 2) {
                                        score[3] = score[3] + midlet.strokes[((course.currentPlayer + 2) * 18) + i];
                                    }
                                }
                            }
                        }
                        added = true;
                    }
                }
                if (added) {
                    // Columns scrolled off to the left are not drawn, but nX still advances for
                    // them, so later columns land in the right place.
                    if (nX >= 0) {
                        int x0;
                        int x2;
                        int scaleX;
                        if (nY == 18) {
                            // The total sits at the right edge whatever the scroll, fits wider
                            // boxes (18 instead of 13) and allows three digits before the overflow
                            // mark.
                            x0 = imageWidth - 11;
                            x2 = 999;
                            scaleX = 1;
                        } else {
                            x0 = 18 + (13 * nX);
                            x2 = 99;
                            scaleX = 0;
                        }
                        for (int j = 0; j < 5; j++) {
                            int xt = x0;
                            // Digits are drawn right to left, 5 pixels apart. The start shifts
                            // right by 2 for two digits and 5 for three: 12 starts at x0 + 2 with
                            // the 2, then draws the 1 at x0 - 3.
                            if (score[j] > 99) {
                                xt = x0 + 5;
                            } else if (score[j] > 9) {
                                xt = x0 + 2;
                            }
                            // A box is drawn behind every non-zero value except the hole number.
                            // Strokes rows use the darker fill, and subtotal columns get cut
                            // corners.
                            if (nX >= 0 && j != 0 && score[j] != 0) {
                                boolean significant;
                                boolean inverted;
                                int xc = x0 - (scaleX != 0 ? 8 : 5);
                                int yc = 1 + (12 * j);
                                int scaleY = scaleX != 0 ? 18 : 13;
                                if (j == 2 || j == 3) {
                                    significant = true;
                                } else {
                                    significant = false;
                                }
                                if (score[0] < 0) {
                                    inverted = true;
                                } else {
                                    inverted = false;
                                }
                                g.setClip(0, 0, imageWidth, 60);
                                int color = significant ? 0xBBBBBB : 0xEEEEEE;
                                g.setColor(color);
                                g.fillRect(xc + 1, yc + 1, scaleY - 2, 9);
                                color = significant ? 0xFFFFFF : 0xBBBBBB;
                                g.setColor(color);
                                g.drawLine(xc + (inverted ? 2 : 0), yc, (xc + scaleY) - 2 - (inverted ? 1 : 0), yc);
                                g.drawLine(xc, (inverted ? 2 : 0) + yc, xc, 9 + yc - (inverted ? 1 : 0));
                                color = significant ? 0x777777 : 0xFFFFFF;
                                g.setColor(color);
                                g.drawLine((inverted ? 1 : 0) + xc + 1, yc + 10,
                                        (xc + scaleY) - 1 - (inverted ? 2 : 0), yc + 10);
                                g.drawLine((xc + scaleY) - 1, (inverted ? 1 : 0) + yc + 1,
                                        (xc + scaleY) - 1, yc + 10 - (inverted ? 2 : 0));
                                if (inverted) {
                                    color = significant ? 0xFFFFFF : 0xBBBBBB;
                                    g.setColor(color);
                                    g.drawLine((xc + scaleY) - 2, yc + 1, (xc + scaleY) - 2, yc + 1);
                                    g.drawLine(xc + 1, yc + 1, xc + 1, yc + 1);
                                    color = significant ? 0x777777 : 0xFFFFFF;
                                    g.setColor(color);
                                    g.drawLine((xc + scaleY) - 2, yc + 9, (xc + scaleY) - 2, yc + 9);
                                    g.drawLine(xc + 1, yc + 9, xc + 1, yc + 9);
                                } else {
                                    color = significant ? 0xBBBBBB : 0xEEEEEE;
                                    g.setColor(color);
                                    g.drawLine((xc + scaleY) - 1, yc, (xc + scaleY) - 1, yc);
                                    g.drawLine(xc, yc + 10, xc, yc + 10);
                                }
                            }
                            // Values above the column's limit (99, or 999 for the total) get a
                            // fixed two-piece mark instead of digits.
                            if (score[j] > x2) {
                                g.setClip(xt, 4 + (12 * j), 1, 4);
                                g.drawImage(midlet.iconImage, xt - 40,
                                        4 + (12 * j) - (j != 2 && j != 3 ? 0 : 5), 20);
                                g.setClip(xt + 3, 4 + (12 * j), 1, 4);
                                g.drawImage(midlet.iconImage, xt - 37,
                                        4 + (12 * j) - (j != 2 && j != 3 ? 0 : 5), 20);
                            } else {
                                if (j != 0 || score[j] >= 0) {
                                    while (score[j] > 0) {
                                        g.setClip(xt, 4 + (12 * j), 4, 5);
                                        // Each digit is a 4 by 5 cut from iconImage at x = digit *
                                        // 4. Rows 2 and 3 take their digits 5 pixels higher in the
                                        // sheet.
                                        g.drawImage(midlet.iconImage, xt - ((score[j] % 10) * 4),
                                                4 + (12 * j) - (j != 2 && j != 3 ? 0 : 5), 20);
                                        xt -= 5;
                                        score[j] = score[j] / 10;
                                    }
                                } else if (score[j] == -9) {
                                    g.setClip(xt - 4, 3, 7, 7);
                                    g.drawImage(midlet.iconImage, xt - 53, -43, 20);
                                    g.setClip(xt + 3, 4, 4, 5);
                                    g.drawImage(midlet.iconImage, xt - 33, 4, 20);
                                } else {
                                    g.setClip(xt + 1, 3, 7, 7);
                                    g.drawImage(midlet.iconImage, xt - 48, -43, 20);
                                    g.setClip(xt - 4, 4, 4, 5);
                                    g.drawImage(midlet.iconImage, xt - 40, 4, 20);
                                }
                            }
                        }
                    }
                    g.setClip(0, 0, imageWidth, 42);
                    // nX counts columns in drawing order, so it advances for every column that is
                    // added, drawn or not.
                    nX++;
                }
                x++;
            }
            nY++;
        }
        return buffer;

    }
}

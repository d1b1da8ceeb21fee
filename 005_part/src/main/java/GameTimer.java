import java.util.Random;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

/**
 * Tick task for the game. It advances the counters, the game clock and both players' timed states,
 * then asks the canvas to repaint on every tick.
 */
public class GameTimer extends TimerTask {
    GameMain gameMain;
    int count;
    int countH;
    int delayH;
    int countB;
    int delayB;
    int dribble;
    private Random rand;

    public GameTimer(GameMain gameMain) {
        this.rand = new Random();
        this.gameMain = gameMain;
        this.count = 0;
        this.countH = 0;
        this.delayH = 3;
        this.countB = 0;
        this.delayB = 3;
        this.dribble = 0;
    }

    public void run() {
        // count stands still in game states 3 and 4 and runs in every other state.
        if (this.gameMain.gameCanvas.nGameState != 3 && this.gameMain.gameCanvas.nGameState != 4)
            this.count++;
        if (this.gameMain.gameCanvas.nGameState == 2 || this.gameMain.gameCanvas.nGameState == 7 || this.gameMain.gameCanvas.nGameState == 9) {
            this.dribble++;
            // The clock moves only on every third tick. It also needs neither player to be in
            // state 7 and the ball state to be 0.
            if (this.count % 3 == 0 && this.gameMain.gameCanvas.nHoleState != 7 && this.gameMain.gameCanvas.nBlackState != 7 && this.gameMain.gameCanvas.nBallState == 0) {
                if (this.gameMain.gameCanvas.nATime <= 0 && this.gameMain.gameCanvas.nHoleState != 3) {
                    this.gameMain.gameCanvas.nATime = 1;
                    this.gameMain.gameCanvas.initData();
                }
                // When the clock runs out, state 2 either moves to state 8 (when nHalf is 0) or
                // ends the match. States 7 and 9 instead reset to a fresh game in state 0 with 90
                // on the clock.
                if (this.gameMain.gameCanvas.nTime <= 0) {
                    if (this.gameMain.gameCanvas.nGameState == 2) {
                        if (this.gameMain.gameCanvas.nHalf == 0) {
                            this.gameMain.gameCanvas.nGameState = 8;
                            this.count = 0;
                            this.gameMain.gameCanvas.gameEffects.eachSound(6);
                        } else {
                            // A tie is not a win: equal scores go to state 6 with sound 11.
                            if (this.gameMain.gameCanvas.nMyScore > this.gameMain.gameCanvas.nComScore) {
                                this.gameMain.gameCanvas.nGameState = 5;
                                this.gameMain.gameCanvas.gameEffects.eachSound(10);
                            } else {
                                this.gameMain.gameCanvas.nGameState = 6;
                                this.gameMain.gameCanvas.gameEffects.eachSound(11);
                            }
                            this.count = 0;
                            this.gameMain.totalScore += this.gameMain.gameCanvas.nMyScore;
                        }
                    } else if (this.gameMain.gameCanvas.nGameState == 7 || this.gameMain.gameCanvas.nGameState == 9) {
                        this.gameMain.gameCanvas.nHalf = 0;
                        this.gameMain.gameCanvas.nBonus1 = 0;
                        this.gameMain.gameCanvas.nGameState = 0;
                        this.gameMain.gameCanvas.nTime = 90;
                        this.gameMain.gameCanvas.nBlackState = 1;
                        this.gameMain.gameCanvas.initData();
                        this.gameMain.totalScore += this.gameMain.gameCanvas.nMyScore;
                        this.gameMain.gameCanvas.nMyScore = 0;
                        this.gameMain.gameCanvas.nComScore = 0;
                        this.gameMain.gameCanvas.gameEffects.eachSound(6);
                    }
                    this.count = 0;
                }
                // Both clocks are held while the user is in state 3.
                if (this.gameMain.gameCanvas.nHoleState != 3) {
                    this.gameMain.gameCanvas.nTime--;
                    this.gameMain.gameCanvas.nATime--;
                }
            }
            // countH rises by 3 up to 12 and then falls back to 0: 3, 6, 9, 12, then 9, 6, 3, 0.
            // So this state lasts eight ticks and ends in state 5 or 1.
            if (this.gameMain.gameCanvas.nHoleState == 3) {
                this.countH += this.delayH;
                if (this.countH >= 12) {
                    this.delayH = -3;
                } else if (this.countH <= 0) {
                    if (this.gameMain.gameCanvas.nBallState == 0 && this.gameMain.gameCanvas.nGameState == 2) {
                        this.gameMain.gameCanvas.nHoleState = 5;
                        this.count = 0;
                        this.gameMain.gameCanvas.gameEffects.eachSound(6);
                    } else {
                        this.gameMain.gameCanvas.nHoleState = 1;
                        this.gameMain.gameCanvas.nHoleDir = 0;
                    }
                    this.delayH = 3;
                }
            } else if (this.gameMain.gameCanvas.nHoleState == 4) {
                this.countH += this.delayH;
                if (this.countH >= 12) {
                    this.delayH = -3;
                } else if (this.countH <= 0) {
                    this.gameMain.gameCanvas.nHoleState = 2;
                    this.gameMain.gameCanvas.nHoleDir = 0;
                    this.delayH = 3;
                }
            }
            if (this.gameMain.gameCanvas.nBlackState == 3) {
                this.countB += this.delayB;
                if (this.countB >= 12) {
                    // With k = 7 - nLevel, flag lies in -(k-1)..k-1 and is 0 about once in k.
                    // nLevel must never be 7, or the modulo divides by zero. Example: nLevel 1
                    // gives k = 6 and flag from -5 to 5.
                    int flag = this.rand.nextInt() % (7 - this.gameMain.gameCanvas.nLevel);
                    if (flag == 0) {
                        // nBallX is nBlackX truncated to a multiple of 6, e.g. 50 gives 48.
                        this.gameMain.gameCanvas.nBallX = (this.gameMain.gameCanvas.nBlackX / 6) * 6;
                    } else if ((88 - this.gameMain.gameCanvas.nBlackX) * (88 - this.gameMain.gameCanvas.nBlackX) + (105 - this.gameMain.gameCanvas.nBlackY) * (105 - this.gameMain.gameCanvas.nBlackY) < 800) {
                        this.gameMain.gameCanvas.nBallX = (this.gameMain.gameCanvas.nBlackX / 6) * 6;
                    } else if ((88 - this.gameMain.gameCanvas.nBlackX) * (88 - this.gameMain.gameCanvas.nBlackX) + (105 - this.gameMain.gameCanvas.nBlackY) * (105 - this.gameMain.gameCanvas.nBlackY) < 2800) {
                        this.gameMain.gameCanvas.nBallX = ((this.gameMain.gameCanvas.nBlackX / 6) * 6) + (this.rand.nextInt() % 2);
                    } else if (flag > 0) {
                        this.gameMain.gameCanvas.nBallX = ((this.gameMain.gameCanvas.nBlackX / 6) * 6) + 5;
                    } else if (flag < 0) {
                        this.gameMain.gameCanvas.nBallX = ((this.gameMain.gameCanvas.nBlackX / 6) * 6) - 5;
                    }
                    // The ball state is left unchanged when the user is already in state 5.
                    if (this.gameMain.gameCanvas.nHoleState != 5) {
                        this.gameMain.gameCanvas.nBallState = 1;
                    }
                    this.dribble = 0;
                    this.gameMain.gameCanvas.nBallY = this.gameMain.gameCanvas.nBlackY - 4;
                    this.delayB = -3;
                } else if (this.countB <= 0) {
                    this.gameMain.gameCanvas.nBlackState = 1;
                    this.gameMain.gameCanvas.nBlackDir = 0;
                    this.delayB = 3;
                }
            } else if (this.gameMain.gameCanvas.nBlackState == 4) {
                this.countB += this.delayB;
                if (this.countB >= 12) {
                    // The computer's state becomes 6 only when it is within 15 units of the user
                    // on both axes, the user is in state 3, and a random chance of about one in 7
                    // - nLevel succeeds. The same nLevel rule applies here.
                    if (this.gameMain.gameCanvas.nHoleX - this.gameMain.gameCanvas.nBlackX <= 15 && this.gameMain.gameCanvas.nHoleX - this.gameMain.gameCanvas.nBlackX >= -15 && this.gameMain.gameCanvas.nHoleY - this.gameMain.gameCanvas.nBlackY <= 15 && this.gameMain.gameCanvas.nHoleY - this.gameMain.gameCanvas.nBlackY >= -15 && this.rand.nextInt() % (7 - this.gameMain.gameCanvas.nLevel) == 0 && this.gameMain.gameCanvas.nHoleState == 3) {
                        this.gameMain.gameCanvas.nBlackState = 6;
                        this.delayB = 3;
                        this.count = 0;
                        this.gameMain.gameCanvas.gameEffects.eachSound(7);
                    } else {
                        this.delayB = -3;
                    }
                } else if (this.countB <= 0) {
                    this.gameMain.gameCanvas.nBlackState = 2;
                    this.gameMain.gameCanvas.nBlackDir = 0;
                    this.delayB = 3;
                }
            }
            // This applies within 7 units on both axes during game state 2. If one side is at its
            // old position, the other side gets state 5. Otherwise state 4 takes priority over
            // state 2, with the computer checked before the user. If no branch matches, the ball,
            // dribble and sound resets below still run.
            if (this.gameMain.gameCanvas.nHoleX - this.gameMain.gameCanvas.nBlackX <= 7 && this.gameMain.gameCanvas.nHoleX - this.gameMain.gameCanvas.nBlackX >= -7 && this.gameMain.gameCanvas.nHoleY - this.gameMain.gameCanvas.nBlackY <= 7 && this.gameMain.gameCanvas.nHoleY - this.gameMain.gameCanvas.nBlackY >= -7 && this.gameMain.gameCanvas.nBlackState != 5 && this.gameMain.gameCanvas.nHoleState != 5 && this.gameMain.gameCanvas.nGameState == 2) {
                if (this.gameMain.gameCanvas.nHoleX == this.gameMain.gameCanvas.nHoleOldX && this.gameMain.gameCanvas.nHoleY == this.gameMain.gameCanvas.nHoleOldY) {
                    this.gameMain.gameCanvas.nBlackState = 5;
                } else if (this.gameMain.gameCanvas.nBlackX == this.gameMain.gameCanvas.nBlackOldX && this.gameMain.gameCanvas.nBlackY == this.gameMain.gameCanvas.nBlackOldY) {
                    this.gameMain.gameCanvas.nHoleState = 5;
                } else if (this.gameMain.gameCanvas.nBlackState == 4) {
                    this.gameMain.gameCanvas.nBlackState = 5;
                } else if (this.gameMain.gameCanvas.nHoleState == 4) {
                    this.gameMain.gameCanvas.nHoleState = 5;
                } else if (this.gameMain.gameCanvas.nBlackState == 2) {
                    this.gameMain.gameCanvas.nBlackState = 5;
                } else if (this.gameMain.gameCanvas.nHoleState == 2) {
                    this.gameMain.gameCanvas.nHoleState = 5;
                }
                this.count = 0;
                this.gameMain.gameCanvas.nBallState = 0;
                this.dribble = 10;
                this.gameMain.gameCanvas.gameEffects.eachSound(6);
            }
        }
        ((Canvas) this.gameMain.gameCanvas).repaint();
    }
}

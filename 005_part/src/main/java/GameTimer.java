import java.util.Random;
import java.util.TimerTask;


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
        // count stands still in PAUSE and MENU and runs in every other game state.
        if (this.gameMain.gameCanvas.nGameState != GameCanvas.PAUSE && this.gameMain.gameCanvas.nGameState != GameCanvas.MENU)
            this.count++;
        if (this.gameMain.gameCanvas.nGameState == GameCanvas.PLAY || this.gameMain.gameCanvas.nGameState == GameCanvas.BONUS || this.gameMain.gameCanvas.nGameState == GameCanvas.BONUS2) {
            this.dribble++;
            // The clock moves only on every third tick. It also needs neither player to be in
            // FREE and the ball to be dribbled.
            if (this.count % 3 == 0 && this.gameMain.gameCanvas.nHoleState != GameCanvas.FREE && this.gameMain.gameCanvas.nBlackState != GameCanvas.FREE && this.gameMain.gameCanvas.nBallState == GameCanvas.DRIBBL) {
                if (this.gameMain.gameCanvas.nATime <= 0 && this.gameMain.gameCanvas.nHoleState != GameCanvas.AJUMP) {
                    this.gameMain.gameCanvas.nATime = 1;
                    this.gameMain.gameCanvas.initData();
                }
                // When the clock runs out, PLAY either moves to HALFTIME (when nHalf is 0) or
                // ends the match. BONUS and BONUS2 instead reset to a fresh game in TONUMENT with 90
                // on the clock.
                if (this.gameMain.gameCanvas.nTime <= 0) {
                    if (this.gameMain.gameCanvas.nGameState == GameCanvas.PLAY) {
                        if (this.gameMain.gameCanvas.nHalf == 0) {
                            this.gameMain.gameCanvas.nGameState = GameCanvas.HALFTIME;
                            this.count = 0;
                            this.gameMain.gameCanvas.gameEffects.eachSound(6);
                        } else {
                            // A tie is not a win: equal scores go to LOSE with sound 11.
                            if (this.gameMain.gameCanvas.nMyScore > this.gameMain.gameCanvas.nComScore) {
                                this.gameMain.gameCanvas.nGameState = GameCanvas.WIN;
                                this.gameMain.gameCanvas.gameEffects.eachSound(10);
                            } else {
                                this.gameMain.gameCanvas.nGameState = GameCanvas.LOSE;
                                this.gameMain.gameCanvas.gameEffects.eachSound(11);
                            }
                            this.count = 0;
                            this.gameMain.totalScore += this.gameMain.gameCanvas.nMyScore;
                        }
                    } else if (this.gameMain.gameCanvas.nGameState == GameCanvas.BONUS || this.gameMain.gameCanvas.nGameState == GameCanvas.BONUS2) {
                        this.gameMain.gameCanvas.nHalf = 0;
                        this.gameMain.gameCanvas.nBonus1 = 0;
                        this.gameMain.gameCanvas.nGameState = GameCanvas.TONUMENT;
                        this.gameMain.gameCanvas.nTime = 90;
                        this.gameMain.gameCanvas.nBlackState = GameCanvas.ATTACK;
                        this.gameMain.gameCanvas.initData();
                        this.gameMain.totalScore += this.gameMain.gameCanvas.nMyScore;
                        this.gameMain.gameCanvas.nMyScore = 0;
                        this.gameMain.gameCanvas.nComScore = 0;
                        this.gameMain.gameCanvas.gameEffects.eachSound(6);
                    }
                    this.count = 0;
                }
                // Both clocks are held while the user is in AJUMP.
                if (this.gameMain.gameCanvas.nHoleState != GameCanvas.AJUMP) {
                    this.gameMain.gameCanvas.nTime--;
                    this.gameMain.gameCanvas.nATime--;
                }
            }
            // countH rises by 3 up to 12 and then falls back to 0: 3, 6, 9, 12, then 9, 6, 3, 0.
            // So this state lasts eight ticks and ends in CHARGE or ATTACK.
            if (this.gameMain.gameCanvas.nHoleState == GameCanvas.AJUMP) {
                this.countH += this.delayH;
                if (this.countH >= 12) {
                    this.delayH = -3;
                } else if (this.countH <= 0) {
                    if (this.gameMain.gameCanvas.nBallState == GameCanvas.DRIBBL && this.gameMain.gameCanvas.nGameState == GameCanvas.PLAY) {
                        this.gameMain.gameCanvas.nHoleState = GameCanvas.CHARGE;
                        this.count = 0;
                        this.gameMain.gameCanvas.gameEffects.eachSound(6);
                    } else {
                        this.gameMain.gameCanvas.nHoleState = GameCanvas.ATTACK;
                        this.gameMain.gameCanvas.nHoleDir = GameCanvas.NONE;
                    }
                    this.delayH = 3;
                }
            } else if (this.gameMain.gameCanvas.nHoleState == GameCanvas.DJUMP) {
                this.countH += this.delayH;
                if (this.countH >= 12) {
                    this.delayH = -3;
                } else if (this.countH <= 0) {
                    this.gameMain.gameCanvas.nHoleState = GameCanvas.DEFENCE;
                    this.gameMain.gameCanvas.nHoleDir = GameCanvas.NONE;
                    this.delayH = 3;
                }
            }
            if (this.gameMain.gameCanvas.nBlackState == GameCanvas.AJUMP) {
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
                    // The ball state is left unchanged when the user is already in CHARGE.
                    if (this.gameMain.gameCanvas.nHoleState != GameCanvas.CHARGE) {
                        this.gameMain.gameCanvas.nBallState = GameCanvas.SHOOT;
                    }
                    this.dribble = 0;
                    this.gameMain.gameCanvas.nBallY = this.gameMain.gameCanvas.nBlackY - 4;
                    this.delayB = -3;
                } else if (this.countB <= 0) {
                    this.gameMain.gameCanvas.nBlackState = GameCanvas.ATTACK;
                    this.gameMain.gameCanvas.nBlackDir = GameCanvas.NONE;
                    this.delayB = 3;
                }
            } else if (this.gameMain.gameCanvas.nBlackState == GameCanvas.DJUMP) {
                this.countB += this.delayB;
                if (this.countB >= 12) {
                    // The computer's state becomes BLOCK only when it is within 15 units of the user
                    // on both axes, the user is in AJUMP, and a random chance of about one in 7
                    // - nLevel succeeds. The same nLevel rule applies here.
                    if (this.gameMain.gameCanvas.nHoleX - this.gameMain.gameCanvas.nBlackX <= 15 && this.gameMain.gameCanvas.nHoleX - this.gameMain.gameCanvas.nBlackX >= -15 && this.gameMain.gameCanvas.nHoleY - this.gameMain.gameCanvas.nBlackY <= 15 && this.gameMain.gameCanvas.nHoleY - this.gameMain.gameCanvas.nBlackY >= -15 && this.rand.nextInt() % (7 - this.gameMain.gameCanvas.nLevel) == 0 && this.gameMain.gameCanvas.nHoleState == GameCanvas.AJUMP) {
                        this.gameMain.gameCanvas.nBlackState = GameCanvas.BLOCK;
                        this.delayB = 3;
                        this.count = 0;
                        this.gameMain.gameCanvas.gameEffects.eachSound(7);
                    } else {
                        this.delayB = -3;
                    }
                } else if (this.countB <= 0) {
                    this.gameMain.gameCanvas.nBlackState = GameCanvas.DEFENCE;
                    this.gameMain.gameCanvas.nBlackDir = GameCanvas.NONE;
                    this.delayB = 3;
                }
            }
            // This applies within 7 units on both axes during PLAY. If one side is at its
            // old position, the other side gets CHARGE. Otherwise DJUMP takes priority over
            // DEFENCE, with the computer checked before the user. If no branch matches, the ball,
            // dribble and sound resets below still run.
            if (this.gameMain.gameCanvas.nHoleX - this.gameMain.gameCanvas.nBlackX <= 7 && this.gameMain.gameCanvas.nHoleX - this.gameMain.gameCanvas.nBlackX >= -7 && this.gameMain.gameCanvas.nHoleY - this.gameMain.gameCanvas.nBlackY <= 7 && this.gameMain.gameCanvas.nHoleY - this.gameMain.gameCanvas.nBlackY >= -7 && this.gameMain.gameCanvas.nBlackState != GameCanvas.CHARGE && this.gameMain.gameCanvas.nHoleState != GameCanvas.CHARGE && this.gameMain.gameCanvas.nGameState == GameCanvas.PLAY) {
                if (this.gameMain.gameCanvas.nHoleX == this.gameMain.gameCanvas.nHoleOldX && this.gameMain.gameCanvas.nHoleY == this.gameMain.gameCanvas.nHoleOldY) {
                    this.gameMain.gameCanvas.nBlackState = GameCanvas.CHARGE;
                } else if (this.gameMain.gameCanvas.nBlackX == this.gameMain.gameCanvas.nBlackOldX && this.gameMain.gameCanvas.nBlackY == this.gameMain.gameCanvas.nBlackOldY) {
                    this.gameMain.gameCanvas.nHoleState = GameCanvas.CHARGE;
                } else if (this.gameMain.gameCanvas.nBlackState == GameCanvas.DJUMP) {
                    this.gameMain.gameCanvas.nBlackState = GameCanvas.CHARGE;
                } else if (this.gameMain.gameCanvas.nHoleState == GameCanvas.DJUMP) {
                    this.gameMain.gameCanvas.nHoleState = GameCanvas.CHARGE;
                } else if (this.gameMain.gameCanvas.nBlackState == GameCanvas.DEFENCE) {
                    this.gameMain.gameCanvas.nBlackState = GameCanvas.CHARGE;
                } else if (this.gameMain.gameCanvas.nHoleState == GameCanvas.DEFENCE) {
                    this.gameMain.gameCanvas.nHoleState = GameCanvas.CHARGE;
                }
                this.count = 0;
                this.gameMain.gameCanvas.nBallState = GameCanvas.DRIBBL;
                this.dribble = 10;
                this.gameMain.gameCanvas.gameEffects.eachSound(6);
            }
        }
        this.gameMain.gameCanvas.repaint();
    }
}

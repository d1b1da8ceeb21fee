/*
 * Runs a basketball match on a full-screen Nokia canvas. One figure (the nHole fields) follows the
 * keypad and the other (the nBlack fields) is moved by code. keyPressed only records intent:
 * directions, jump and shot states, and the game or pause state. paint does the drawing and all
 * game logic. Each frame it branches on nGameState, and its draw helpers move the figures and
 * ball, resolve shots and award points, timed by counters on gameMain.gameTimer that this class
 * resets at each phase change. initData passes the ball away from whichever side is ATTACK, so
 * callers first set one side to ATTACK to choose who gets it.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas{
	public GameMain gameMain;
	private Random rand;
	public NokiaGameEffects gameEffects;
	/**
	 * DirectGraphics wrapper fetched in the first paint call and reused for every horizontally
	 * flipped sprite; it stays null until paint has run once.
	 */
	DirectGraphics dg;
	public boolean bTemp = false;
	boolean firstFlag;
	
	/**
	 * nOldGameState holds the state to restore when pause is toggled off, and the state that was
	 * active when the menu key was pressed.
	 */
	int nGameState, nOldGameState;
	/**
	 * Scores are shown as two digits each. nTime is a clock in seconds shown as m:ss, and nATime
	 * is a second two-digit counter that initData sets to 15 on every change of possession.
	 */
	int nMyScore, nComScore, nTime, nATime;
	/**
	 * Figure positions are sprite centres, because every sprite is drawn with HCENTER | VCENTER.
	 * The Old copies are taken once per play frame, before the draw helpers move anything.
	 */
	int nHoleX, nHoleY, nHoleOldX, nHoleOldY, nHoleDir, nHoleState;
	/**
	 * nBallState is DRIBBL or SHOOT; while shooting, nBallX and nBallY hold the release point that
	 * the flight frames are computed from.
	 */
	int nBallX, nBallY, nBallState;
	int nBlackX, nBlackY, nBlackOldX, nBlackOldY, nBlackDir, nBlackState;
	/**
	 * nLevel counts rounds 1 to 5 and becomes 6 after the final is won. nPattern and nLength
	 * describe the two legs the opponent runs when attacking. nFreePoint is the free-throw timing
	 * target, from 1 to 11.
	 */
	int nLevel, nHalf, nPattern1, nPattern2, nLength1, nLength2, nFreePoint;
	/**
	 * nCount is the number of frames halftime waits once the walk-off ends; nBonus1 counts the
	 * shots taken in the shooting bonus round.
	 */
	int nCount = 5, nBonus1, nMenu;
	/**
	 * Toggled on every free-throw release. When a throw resolves, false means a second throw
	 * follows and true ends the series, so each series is two throws.
	 */
	boolean bFreeCount = true;
	
	/**
	 * Direction codes shared by both figures; NONE also means standing still, and drawBall then
	 * leaves the ball where it was.
	 */
	static final int NONE = 0, UP = 1, DOWN = 2, LEFT = 3, RIGHT = 4,
		UPLEFT = 5, UPRIGHT = 6, DOWNLEFT = 7, DOWNRIGHT = 8;
	/**
	 * Figure states, used for both nHoleState and nBlackState; shot results and fouls are stored
	 * as states too, which is how paint picks its branch.
	 */
	static final int ATTACK = 1, DEFENCE = 2, AJUMP = 3, DJUMP = 4, CHARGE = 5,
		BLOCK = 6, FREE = 7, DUNK = 8, GOAL = 9, NOGOAL = 10;
	/**
	 * Ball states; their values overlap other constant groups, so they are only compared against
	 * nBallState.
	 */
	static final int DRIBBL = 0, SHOOT = 1;
	/**
	 * Values for nGameState; drawHalf switches back to play by writing the literal 2, which equals
	 * PLAY.
	 */
	static final int TONUMENT = 0, READY = 1, PLAY = 2, PAUSE = 3,
		MENU = 4, WIN = 5, LOSE = 6, BONUS = 7, HALFTIME = 8, BONUS2 = 9;
	
	/**
	 * nBlackState starts as ATTACK (1) and nHoleState at its default 0. The initData call below
	 * therefore takes its second branch and the key-controlled side opens with the ball at
	 * (88,170).
	 */
	public GameCanvas(GameMain gameMain) {
		rand = new Random();
		this.gameMain = gameMain;
		gameEffects = new NokiaGameEffects(this.gameMain);
		gameEffects.resume();
		
		nLevel = 1;
		nTime = 90;
		nBlackState = 1;
		nGameState = TONUMENT;
		initData();
	}
	
	/**
	 * Repaints whenever the canvas becomes visible again, so the current state is redrawn after
	 * the menu or another screen.
	 */
	protected void showNotify(){
		repaint();
	}

	protected void keyPressed(int keyCode){
		// Play input is ignored entirely while the opponent takes free throws (nBlackState FREE).
		if(nGameState == PLAY && nBlackState != FREE){
			// Each direction key (or the negative code paired with it) sets a direction that stays
			// set. drawHole keeps stepping the figure 6 px per frame until a court edge or another
			// key, and no direction can be changed mid jump (AJUMP).
			if(keyCode == Canvas.KEY_NUM2 || keyCode == -1){
				if(nHoleState != AJUMP) nHoleDir = UP;
			}
			else if(keyCode == Canvas.KEY_NUM8 || keyCode == -2){
				if(nHoleState != AJUMP) nHoleDir = DOWN;
			}
			else if(keyCode == Canvas.KEY_NUM4 || keyCode == -3){
				if(nHoleState != AJUMP) nHoleDir = LEFT;
			}
			else if(keyCode == Canvas.KEY_NUM6 || keyCode == -4){
				if(nHoleState != AJUMP) nHoleDir = RIGHT;
			}
			else if(keyCode == Canvas.KEY_NUM1){
				if(nHoleState != AJUMP) nHoleDir = UPLEFT;
			}
			else if(keyCode == Canvas.KEY_NUM3){
				if(nHoleState != AJUMP) nHoleDir = UPRIGHT;
			}
			else if(keyCode == Canvas.KEY_NUM7){
				if(nHoleState != AJUMP) nHoleDir = DOWNLEFT;
			}
			else if(keyCode == Canvas.KEY_NUM9){
				if(nHoleState != AJUMP) nHoleDir = DOWNRIGHT;
			}
			
			// Key 5 or -5 depends on the current state: it starts a jump on offence or defence,
			// and a second press while airborne releases the ball.
			if(keyCode == Canvas.KEY_NUM5 || keyCode == -5){
				if(nHoleState == ATTACK && nBallState == DRIBBL){
					nHoleState = AJUMP;
					// Starts the jump. countH is the height offset that drawHole and drawBall
					// subtract from y, and delayH's sign is read at release to judge early or late
					// timing.
					gameMain.gameTimer.delayH = 3;
					gameMain.gameTimer.countH = 0;
					gameEffects.eachSound(4);
				}
				else if(nHoleState == DEFENCE){
					nHoleState = DJUMP;
					gameMain.gameTimer.countH = 0;
				}
				else if(nHoleState == AJUMP && nBallState == DRIBBL){
					if(nHoleX <= 90 && nHoleX >= 80
						&& nHoleY <= 120 && nHoleY >= 90){
						nHoleState = DUNK;
						gameMain.gameTimer.count = 0;
						gameEffects.eachSound(1);
					}
					else{
						// What decides the shot is only where nBallX lands on a 6-px grid, since
						// drawBall scores it when nBallX % 6 == 0.
						nBallState = SHOOT;
						gameMain.gameTimer.dribble = 0;
						nBallY = nHoleY - 6;
						// Released at jump height 12: from close range the snapped x always
						// scores. Beyond a squared distance of 3000 from (88,105), rand.nextInt()
						// % 2 adds -1, 0 or +1 (Java's % keeps the sign), so about half of long
						// shots score. Example: at (40,170), 48²+65² = 6529 and 40/6*6 = 36.
						if(gameMain.gameTimer.countH ==12){
					        if((88-nHoleX)*(88-nHoleX) + (105-nHoleY)*(105-nHoleY)
							> 3000){
						        nBallX = nHoleX/6*6 + (rand.nextInt()%2);
						    }
					        else{
						        nBallX = nHoleX/6*6;
						    }
					    }
				        else if(gameMain.gameTimer.delayH > 0){
					        nBallX = nHoleX/6*6+6-2;
					    }
				        else if(gameMain.gameTimer.delayH < 0){
					        nBallX = nHoleX/6*6-6+2;
					    }
					}
				}
				else if(nHoleState == DJUMP){
					// A block needs this figure at jump height 12 and within 14 px of the opponent
					// on both axes while the opponent is in a jump shot.
					if(gameMain.gameTimer.countH == 12
						&& nHoleX - nBlackX < 15 && nHoleX - nBlackX > -15
						&& nHoleY - nBlackY > -15 && nHoleY - nBlackY < 15
						&& nBlackState == AJUMP){
						nHoleState = BLOCK;
						gameMain.gameTimer.count = 0;
						gameEffects.eachSound(2);
					}
				}
				else if(nHoleState == FREE && nBallState != SHOOT){
					nBallState = SHOOT;
					gameMain.gameTimer.dribble = 0;
					nBallY = nHoleY - 6;
					int temp = rand.nextInt() % 2;
					if(nFreePoint == gameMain.gameTimer.count
						|| nFreePoint == gameMain.gameTimer.count - 1){
						nBallX = 84;
					}
					else{
						if(temp == 0) nBallX = 80;
						else nBallX = 88;
					}
					if(bFreeCount) bFreeCount = false;
					else bFreeCount = true;
				}
			}
			
			// Any key press during play can make a defending opponent jump. rand.nextInt() %
			// (nLevel*4) is 0 for about one value in nLevel*4, so roughly 1 in 4 presses in round
			// 1 and 1 in 20 in round 5.
			if(rand.nextInt() % (nLevel * 4) == 0
				&& nBlackState == DEFENCE){
				nBlackState = DJUMP;
			}
		}
		else if(nGameState == BONUS && (keyCode == -5 || keyCode == Canvas.KEY_NUM5)){
			if(nHoleState == AJUMP && nBallState == DRIBBL){
				nBallState = SHOOT;
				gameMain.gameTimer.dribble = 0;
				nBallY = nHoleY - 6;
				if(gameMain.gameTimer.countH == 12){
					nBallX = nHoleX/6*6;
				}
				else if(gameMain.gameTimer.delayH > 0){
					nBallX = nHoleX/6*6 + 6 - 2;
				}
				else if(gameMain.gameTimer.delayH < 0){
					nBallX = nHoleX/6*6 - 6 + 2;
				}
				nBonus1++;
			}
			else if(nBallState == DRIBBL){
				nHoleState = AJUMP;
				gameMain.gameTimer.countH = 0;
				gameEffects.eachSound(4);
			}
		}
		else if(nGameState == BONUS2){
			// Dunk bonus round: only UP moves the figure, and key 5 works only once y is at most
			// 140.
			if(keyCode == -1 || keyCode == Canvas.KEY_NUM2){
				nHoleDir = UP;
			}
			else if((keyCode == -5 || keyCode == Canvas.KEY_NUM5)
				&& nHoleY <= 140){
				if(nHoleState == AJUMP && nBallState == DRIBBL){
					// A dunk also needs count % 5 == 2, the frame in which drawBG draws the moving
					// ring at x 81, its normal place. Any other airborne press is a miss.
					if(nHoleX <= 90 && nHoleX >= 80
						&& nHoleY <= 120 && nHoleY >= 90
						&& gameMain.gameTimer.count % 5 == 2){
						nHoleState = DUNK;
						gameMain.gameTimer.count = 0;
						gameEffects.eachSound(1);
					}
					else{
						nHoleState = NOGOAL;
						gameMain.gameTimer.count = 0;
						gameEffects.eachSound(3);
					}
				}
				else if(nBallState == DRIBBL && nHoleState == ATTACK){
					// Starting the jump here also zeroes dribble, which restarts the bounce parity
					// drawBall uses.
					nHoleState = AJUMP;
					gameMain.gameTimer.delayH = 3;
					gameMain.gameTimer.countH = 0;
					gameMain.gameTimer.dribble = 0;
					gameEffects.eachSound(4);
				}
			}
		}
		// -6 opens the menu from any state except MENU and PAUSE. It saves the current state,
		// creates TitleCanvas on first use, and sets gameMain.resumeFlag, which the leave path in
		// paint clears again.
		if(keyCode == -6 && nGameState != MENU && nGameState != PAUSE){
			nOldGameState = nGameState;
			nGameState = MENU;
			gameMain.resumeFlag = true;
			if(gameMain.titleCanvas==null)
				gameMain.titleCanvas = new TitleCanvas(gameMain);
			gameMain.display.setCurrent(gameMain.titleCanvas.menuList);
		}
		else if(keyCode == -7 && nGameState != MENU){
			if(nGameState != PAUSE){
				nOldGameState = nGameState;
				nGameState = PAUSE;
			}
			else{
				nGameState = nOldGameState;
			}
		}
	}
	
	/**
	 * All progress happens inside paint, so play advances only as the canvas is repainted. Each
	 * phase change resets gameMain.gameTimer.count, so every banner's wait of 5 counts starts from
	 * zero.
	 */
	public void paint(Graphics g){
		if(!firstFlag){
			dg = DirectUtils.getDirectGraphics(g);
			firstFlag=true;
		}
		// The round chart shows for 5 counts, then the ready banner follows.
		if(nGameState == TONUMENT){
			drawBG(g);
			drawChart(g);

			if(gameMain.gameTimer.count>=5){
				gameMain.gameTimer.count = 0;
				nGameState = READY;
			}
		}
		else if(nGameState == READY){
			// Draws both figures at their initial places under a READY banner for 5 counts.
			// drawBlack may still shift the defender sideways, but its downward step is suppressed
			// in this state.
			drawBG(g);
			drawScore(g);
			drawTime(g);
			drawBlack(g);
			drawHole(g);
			
			g.setColor(255, 200, 200);
			g.fillRoundRect(58, 90, 60, 20, 10, 10);
			g.setColor(0, 0, 250);
			g.drawString("READY", 88, 94, Graphics.HCENTER | Graphics.TOP);

			if(gameMain.gameTimer.count >= 5){
				gameMain.gameTimer.count = 0;
				nGameState = PLAY;
			}
		}
		else if(nGameState == PLAY || nGameState == BONUS){
			// Result branches come first, this side's before the opponent's; none of them draws
			// the figures, so nothing moves while a banner shows.
			drawBG(g);
			drawScore(g);
			drawTime(g);
			
			if(nOldGameState == MENU){
				nOldGameState = nGameState;
			}
			
			// Positions before this frame's movement, which drawHole and drawBlack apply while
			// drawing.
			nHoleOldX = nHoleX;
			nHoleOldY = nHoleY;
			nBlackOldX = nBlackX;
			nBlackOldY = nBlackY;
			
			// ============== GOAL ===============//
			if(nHoleState == GOAL){
				g.drawImage(gameMain.gameImg.goal, 88, 84, 
					Graphics.HCENTER | Graphics.TOP);

				if(gameMain.gameTimer.count >= 5){
					if(nBlackState == CHARGE){
						nMyScore++;
						if(bFreeCount){
							nHoleState = ATTACK;
							initData();
						}
						else{
							nHoleState = FREE;
							gameMain.gameTimer.count = 0;
							nBallState = DRIBBL;
							// rand.nextInt() % 6 lies in -5..5, so the target is 1..11; drawGauge
							// draws it at x 67 + 3*nFreePoint.
							nFreePoint = (rand.nextInt()%6)+6;
						}
					}
					else{
						// Three points when the squared distance from (88,105) exceeds 3000, about
						// 55 px. For example, (88,170) gives 65² = 4225, worth 3, and (88,140)
						// gives 1225, worth 2.
						if((88-nHoleX)*(88-nHoleX) + (105-nHoleY)*(105-nHoleY)
							> 3000){
							nMyScore += 3;
						}
						else{
							nMyScore += 2;
						}
						// In PLAY the ball passes over: with nHoleState set to ATTACK, initData
						// hands it to the opponent.
						if(nGameState == PLAY){
							nHoleState = ATTACK;
							initData();
						}
						else{
							// Every 5 bonus shots the spot moves along an arc: (10,110), (36,145),
							// (88,170), (140,145), then (160,110) from the 20th shot on. Each lies
							// beyond the 3000 limit, so every bonus basket is worth 3; for
							// example, (36,145) gives 52²+40² = 4304.
							if(nBonus1 >= 20){
								nHoleX = 160;
								nHoleY = 110;
								nBallX = 155;
								nBallY = 110;
								nBallState = DRIBBL;
								nHoleDir = LEFT;
							}
							else if(nBonus1 >= 15){
								nHoleX = 140;
								nHoleY = 145;
								nBallX = 140;
								nBallY = 145;
								nBallState = DRIBBL;
								nHoleDir = UP;
							}
							else if(nBonus1 >= 10){
								nHoleX = 88;
								nHoleY = 170;
								nBallX = 88;
								nBallY = 170;
								nBallState = DRIBBL;
								nHoleDir = UP;
							}
							else if(nBonus1 >= 5){
								nHoleX = 36;
								nHoleY = 145;
								nBallX = 36;
								nBallY = 145;
								nBallState = DRIBBL;
								nHoleDir = UP;
							}
							else{
								nHoleX = 10;
								nHoleY = 110;
								nBallX = 15;
								nBallY = 110;
								nBallState = DRIBBL;
								nHoleDir = RIGHT;
							}
							nHoleState = ATTACK;
						}
					}
				}
			}
			// ============== NO GOAL ===============//
			else if(nHoleState == NOGOAL){
				// Same flow as a goal without points. The bonus spot ladder matches the goal case,
				// except that y is 140 rather than 145 at the second and fourth spots.
				g.drawImage(gameMain.gameImg.nogoal, 88, 84,
					Graphics.HCENTER | Graphics.TOP);

				if(gameMain.gameTimer.count >= 5){
					if(nBlackState == CHARGE){
						if(bFreeCount){
							nHoleState = ATTACK;
							initData();
						}
						else{
							gameMain.gameTimer.count = 0;
							nHoleState = FREE;
							nBallState = DRIBBL;
							nFreePoint = (rand.nextInt()%6)+6;
						}
					}
					else{
						if(nGameState == PLAY){
							nHoleState = ATTACK;
							initData();
						}
						else{
							if(nBonus1 >= 20){
								nHoleX = 160;
								nHoleY = 110;
								nBallX = 155;
								nBallY = 110;
								nBallState = DRIBBL;
								nHoleDir = LEFT;
							}
							else if(nBonus1 >= 15){
								nHoleX = 140;
								nHoleY = 140;
								nBallX = 140;
								nBallY = 140;
								nBallState = DRIBBL;
								nHoleDir = UP;
							}
							else if(nBonus1 >= 10){
								nHoleX = 88;
								nHoleY = 170;
								nBallX = 88;
								nBallY = 170;
								nBallState = DRIBBL;
								nHoleDir = UP;
							}
							else if(nBonus1 >= 5){
								nHoleX = 36;
								nHoleY = 140;
								nBallX = 36;
								nBallY = 140;
								nBallState = DRIBBL;
								nHoleDir = UP;
							}
							else{
								nHoleX = 10;
								nHoleY = 110;
								nBallX = 15;
								nBallY = 110;
								nBallState = DRIBBL;
								nHoleDir = RIGHT;
							}
							nHoleState = ATTACK;
						}
					}
				}
			}
			// ============== FOUL ===============//
			else if(nHoleState == CHARGE && nBlackState != FREE
				&& nBlackState != GOAL && nBlackState != NOGOAL){
				g.setColor(255, 111, 11);
				g.fillRect(68, 98, 40, 20);
				g.setColor(0);
				g.drawString("Foul", 88, 100, Graphics.HCENTER | Graphics.TOP);
				
				if(gameMain.gameTimer.count >= 5){
					// If the opponent was not shooting, initData just gives it the ball. Otherwise
					// it gets free throws from (88,140), with this figure moved aside to (60,110).
					if(nBlackState != ATTACK && nBlackState != AJUMP){
						nHoleState = ATTACK;
						initData();
					}
					else{
						nBlackState = FREE;
						nBlackX = 88;
						nBlackY = 140;
						nBlackDir = UP;
						nHoleX = 60;
						nHoleY = 110;
						nHoleDir = RIGHT;
						gameMain.gameTimer.count = 0;
					}
				}
			}
			// ============== BLOCK ===============//
			else if(nHoleState == BLOCK){
				// Setting nBlackState to ATTACK before initData gives the ball to the
				// key-controlled side after its block.
				g.drawImage(gameMain.gameImg.block, 88, 84,
					Graphics.HCENTER | Graphics.TOP);
				
				if(gameMain.gameTimer.count >= 5){
					nBlackState = ATTACK;
					initData();
				}
			}
			// ============== DUNK ===============//
			else if(nHoleState == DUNK){
				// The dunk banner stays up for counts 0 to 5; on the next frame 2 points are added
				// and the ball passes to the opponent.
				if(gameMain.gameTimer.count <= 5){
					g.drawImage(gameMain.gameImg.dunk, 88, 84,
						Graphics.HCENTER | Graphics.TOP);
				}
				else{
					nMyScore += 2;
					nHoleState = ATTACK;
					initData();
				}
			}
			// ============== BLACK GOAL ===============//
			else if(nBlackState == GOAL){
				// Mirror of this side's goal. A CHARGE here means the opponent was shooting free
				// throws, worth 1 each, and a second throw starts from the same place because
				// positions are not reset.
				g.drawImage(gameMain.gameImg.goal, 88, 84,
					Graphics.HCENTER | Graphics.TOP);
				
				if(gameMain.gameTimer.count >= 5){
					if(nHoleState == CHARGE){
						nComScore++;
						if(bFreeCount){
							nBlackState = ATTACK;
							initData();
						}
						else{
							gameMain.gameTimer.count = 0;
							nBlackState = FREE;
							nBallState = DRIBBL;
						}
					}
					else{
						// Measured from the opponent's position at the moment of scoring, with the
						// same 3000 limit as this side's shots.
						if((88-nBlackX)*(88-nBlackX) + (105-nBlackY)*(105-nBlackY)
							> 3000){
							nComScore += 3;
						}
						else{
							nComScore += 2;
						}
						nBlackState = ATTACK;
						initData();
					}
				}
			}
			// ============== BLACK NO GOAL ===============//
			else if(nBlackState == NOGOAL){
				// The opponent's miss: after 5 counts either a second free throw follows or the
				// ball comes back to this side through initData.
				g.drawImage(gameMain.gameImg.nogoal, 88, 84,
					Graphics.HCENTER | Graphics.TOP);
				
				if(gameMain.gameTimer.count >= 5){
					if(nHoleState == CHARGE){
						if(bFreeCount){
							nBlackState = ATTACK;
							initData();
						}
						else{ 
							gameMain.gameTimer.count = 0;
							nBlackState = FREE;
							nBallState = DRIBBL;
						}
					}
					else{
						nBlackState = ATTACK;
						initData();
					}
				}
			}
			// ============== BLACK FOUL ===============//
			else if(nBlackState == CHARGE && nHoleState != FREE
				&& nHoleState != GOAL && nHoleState != NOGOAL){
				g.setColor(255, 111, 11);
				g.fillRect(68, 98, 40, 20);
				g.setColor(0);
				g.drawString("Foul", 88, 100, Graphics.HCENTER | Graphics.TOP);
				
				if(gameMain.gameTimer.count >= 5){
					if(nHoleState != ATTACK && nHoleState != AJUMP){
						nBlackState = ATTACK;
						initData();
					}
					else{
						nHoleState = FREE;
						nBlackX = 60;
						nBlackY = 110;
						nBlackDir = RIGHT;
						nHoleX = 88;
						nHoleY = 140;
						nHoleDir = UP;
						nFreePoint = (rand.nextInt()%6)+6;
						gameMain.gameTimer.count = 0;
					}
				}
			}
			// ============== BLACK BLOCK ===============//
			else if(nBlackState == BLOCK){
				// Shown for 5 counts, then initData gives the key-controlled side the ball, as
				// nBlackState is ATTACK on entry.
				g.drawImage(gameMain.gameImg.block, 88, 84,
					Graphics.HCENTER | Graphics.TOP);
				
				if(gameMain.gameTimer.count >= 5){
					nBlackState = ATTACK;
					initData();
				}
			}
			// ============== OTHERS ===============//
			else if(nHoleState != ATTACK && nHoleState != AJUMP
				&& nHoleState != FREE){
				if(nBlackState != ATTACK && nBlackState != AJUMP
					&& nBlackState != FREE) ;
				else{
					if(nBlackDir == NONE || nBlackDir == UP || 
						nBlackDir == UPLEFT || nBlackDir == UPRIGHT){
						if(nHoleY > nBlackY){
		        			drawBall(g);
		        			// The opponent is drawn, and therefore moved, only in PLAY, so it
		        			// stays off court during the shooting bonus round.
		        			if(nGameState == PLAY)
		        				drawBlack(g);
		        			drawHole(g);
		    			}
		    			else{
		    				drawHole(g);
		        			drawBall(g);
		        			if(nGameState == PLAY)
		        				drawBlack(g);
		    			}
					}
					else{
						if(nHoleY > nBlackY){
		        			if(nGameState == PLAY)
		        				drawBlack(g);
		        			drawBall(g);
		        			drawHole(g);
		    			}
		    			else{
		    				drawHole(g);
		        			if(nGameState == PLAY)
		        				drawBlack(g);
		        			drawBall(g);
		    			}
					}
				}
			}
			else{
				// This side has the ball or a free throw; the same depth rule applies, with the
				// ball drawn in front when the figure faces down or sideways.
				if(nHoleDir != NONE && nHoleDir != UP
					&& nHoleDir != UPLEFT && nHoleDir != UPRIGHT){
					if(nHoleY > nBlackY){
	        			if(nGameState == PLAY)
	        				drawBlack(g);
	        			drawHole(g);
	        			drawBall(g);
	    			}
	    			else{
	    				drawHole(g);
	        			drawBall(g);
	        			if(nGameState == PLAY)
	        				drawBlack(g);
	    			}
				}
				else{
					if(nHoleY > nBlackY){
	        			if(nGameState == PLAY)
	        				drawBlack(g);
	        			drawBall(g);
	        			drawHole(g);
	    			}
	    			else{
	    				drawBall(g);
	        			drawHole(g);
	        			if(nGameState == PLAY)
	        				drawBlack(g);
	    			}
				}

            	// The gauge shows only until the free throw is released.
            	if(nHoleState == FREE
            		&& nBallState != SHOOT){
        	    	drawGauge(g);
    	    	}
			}
		}
		else if(nGameState == PAUSE){
			// Only the banner is drawn; no state changes while paused.
			g.setColor(200, 100, 0);
			g.fillRect(63, 93, 50, 18);
			g.setColor(0, 0, 255);
			g.drawString("PAUSE", 88, 96, Graphics.HCENTER | Graphics.TOP);
		}
		else if(nGameState == HALFTIME){
			// The halftime walk-off; drawHalf switches back to play when it ends.
			drawBG(g);
			drawHalf(g);
		}
		else if(nGameState == BONUS2){
			// Dunk round: there is no opponent. After a dunk or miss shows for 5 counts, the
			// figure returns to y 180 at its current x with the ball, and a dunk adds 2.
			drawBG(g);
			drawScore(g);
			drawTime(g);
			drawBall(g);
			drawHole(g);
			if(nHoleState == ATTACK || nHoleState == AJUMP){ }
			else{
				if(nHoleState == DUNK){
					g.drawImage(gameMain.gameImg.dunk, 88, 84,
						Graphics.HCENTER | Graphics.TOP);
				}
				else{
					g.drawImage(gameMain.gameImg.nogoal, 88, 84,
						Graphics.HCENTER | Graphics.TOP);
				}
				
				if(gameMain.gameTimer.count >= 5){
					if(nHoleState == DUNK)
						nMyScore += 2;
					nHoleState = ATTACK;
					nHoleY = 180;
					nHoleDir = NONE;
					nBallY = 175;
					nBallState = DRIBBL;
					nGameState = BONUS2;
				}
			}
		}
		else if(nGameState == WIN){
			// Timeline by count: 0–7 shows the result, 8–15 shows the bonus round intro (or the
			// win image after the final), and later frames set up the next phase once.
			if(gameMain.gameTimer.count <= 7){
				g.setColor(222, 222, 222);
				g.fillRect(38, 70, 100, 60);
				g.setColor(0);
				g.drawRect(38, 70, 100, 60);
				g.drawString("Win!", 88, 75,
					Graphics.HCENTER | Graphics.TOP);
				g.drawString("My Point  : " + nMyScore, 88, 95,
					Graphics.HCENTER | Graphics.TOP);
				g.drawString("His Point : " + nComScore, 88, 115,
					Graphics.HCENTER | Graphics.TOP);
			}
			else if(gameMain.gameTimer.count <= 15){
				g.setColor(222, 222, 222);
				g.fillRect(38, 70, 100, 60);
				if(nLevel < 5){
					g.fillRect(58, 20, 60, 20);
					g.setColor(0);
					g.drawRect(58, 20, 60, 20);
					g.drawString("Mini game", 88, 24,
						Graphics.HCENTER | Graphics.TOP);
				}
				g.drawRect(38, 70, 100, 60);
				if(nLevel == 1 || nLevel == 3){
					g.drawString("Shoot three", 88, 75,
						Graphics.HCENTER | Graphics.TOP);
					g.drawString("point within", 88, 95,
						Graphics.HCENTER | Graphics.TOP);
					g.drawString("limited time", 88, 115,
						Graphics.HCENTER | Graphics.TOP);
				}
				else if(nLevel == 2 || nLevel == 4){
					g.drawString("Dunk forward mo-", 88, 75,
						Graphics.HCENTER | Graphics.TOP);
					g.drawString("ving rim within", 88, 95,
						Graphics.HCENTER | Graphics.TOP);
					g.drawString("limited time", 88, 115,
						Graphics.HCENTER | Graphics.TOP);
				}
				else if(nLevel >= 5){
				    // The win image is loaded on first use, after the goal, nogoal and block image
				    // references are dropped.
				    if(gameMain.gameImg.win == null){
				    	gameMain.gameImg.goal = null;
						gameMain.gameImg.nogoal = null;
						gameMain.gameImg.block = null;
					    try{
						    gameMain.gameImg.win = Image.createImage("/img/img_win.png");
				        }
					    catch(IOException e){};
				    }
				    g.drawImage(gameMain.gameImg.win, 88, 84,
						Graphics.HCENTER | Graphics.TOP);
			    }
			}
			else{
				// Rounds 1 and 3 lead to the 30-second shooting round and rounds 2 and 4 to the
				// 90-second dunk round. A win in round 5 goes to LOSE, whose branch skips its
				// image when the win image is loaded and opens the score board.
				if(nLevel == 1 || nLevel == 3){
					nHoleX = 10;
					nHoleY = 100;
					nHoleDir = RIGHT;
					nTime = 30;
					nATime = 30;
					nBallX = 15;
					nBallY = 70;
					nGameState = BONUS;
				}
				else if(nLevel == 2 || nLevel == 4){
					nHoleX = 88;
					nHoleY = 180;
					nHoleDir = NONE;
					nTime = 90;
					nATime = 90;
					nBallX = 88;
					nBallY = 175;
					nGameState = BONUS2;
				}
				else if(nLevel >= 5){
					nGameState = LOSE;
				}
				
				nHalf = 0;
				// nLevel is raised here, together with clearing both scores and the half, so the
				// next round starts fresh.
				nLevel++;
				nHoleState = ATTACK;
				nBallState = DRIBBL;
				nBlackState = DEFENCE;
				gameMain.gameTimer.dribble = 9;
				gameMain.gameTimer.count = 0;
				nMyScore = 0;
				nComScore = 0;
			}
		}
		
		else if(nGameState == LOSE){
			// The lose image shows for counts 0 to 5, and only when no win image was loaded;
			// otherwise paint moves straight on to the leave path below.
			if(gameMain.gameTimer.count <= 5
				&& gameMain.gameImg.win == null){
			    if(gameMain.gameImg.lose == null){
			    	gameMain.gameImg.goal = null;
					gameMain.gameImg.nogoal = null;
					gameMain.gameImg.block = null;
				    try{
					    gameMain.gameImg.lose = Image.createImage("/img/img_lose.png");
			        }
				    catch(IOException e){};
			    }
			    g.drawImage(gameMain.gameImg.lose, 88, 84,
					Graphics.HCENTER | Graphics.TOP);
		    }
			else{
				// Leaves the game. The match's score was added when it ended (GameTimer), then the
				// timer is stopped and the canvas and images are released, so this canvas is not
				// used again.
				gameMain.scoreCal();
				gameMain.gameTimer.cancel();
				gameMain.gameTimer = null;
				gameMain.gameCanvas = null;
				gameMain.gameImg = null;
				gameMain.resumeFlag = false;
				if(gameMain.scoreBoard==null)
					gameMain.scoreBoard = new ScoreBoard(gameMain);
				gameMain.scoreBoard.rank = gameMain.rank;
				gameMain.display.setCurrent(gameMain.scoreBoard);
		    }
		}
	}

	/**
	 * Backgrounds and the ring image. Rounds 1–3 use bg and later rounds bg2. In the dunk round
	 * the ring steps right 3 px per count, x 75, 78, 81, 84, 87, then jumps back.
	 */
	private void drawBG(Graphics g){
		g.drawImage(gameMain.gameImg.top, 0, 0,
			Graphics.TOP | Graphics.LEFT);
		if(nLevel <= 3)
			g.drawImage(gameMain.gameImg.bg, 0, 22,
				Graphics.TOP | Graphics.LEFT);
		else
			g.drawImage(gameMain.gameImg.bg2, 0, 22,
				Graphics.TOP | Graphics.LEFT);
		g.drawImage(gameMain.gameImg.bottom, 0, 208,
			Graphics.BOTTOM | Graphics.LEFT);
		if(nGameState != BONUS2){
			g.drawImage(gameMain.gameImg.ring_1, 81, 56, 
		    	Graphics.TOP | Graphics.LEFT);
		}
		else{
			if(gameMain.gameTimer.count % 5 == 0)
				g.drawImage(gameMain.gameImg.ring_1, 75, 56, 
	        		Graphics.TOP | Graphics.LEFT);
	    	else if(gameMain.gameTimer.count % 5 == 1)
	    		g.drawImage(gameMain.gameImg.ring_1, 78, 56, 
	        		Graphics.TOP | Graphics.LEFT);
	    	else if(gameMain.gameTimer.count % 5 == 2)
	    		g.drawImage(gameMain.gameImg.ring_1, 81, 56,
	        		Graphics.TOP | Graphics.LEFT);
	    	else if(gameMain.gameTimer.count % 5 == 3)
	    		g.drawImage(gameMain.gameImg.ring_1, 84, 56, 
	        		Graphics.TOP | Graphics.LEFT);
	    	else if(gameMain.gameTimer.count % 5 == 4)
	    		g.drawImage(gameMain.gameImg.ring_1, 87, 56, 
	        		Graphics.TOP | Graphics.LEFT);
		}
	}
	/**
	 * Draws the tournament bracket with both figures and the round name for nLevel 1 to 5; any
	 * other level shows no name.
	 */
	private void drawChart(Graphics g){
		g.setColor(222, 222, 222);
		g.fillRect(38, 60, 100, 70);
		g.setColor(255, 0, 0);
		g.drawRect(53, 110, 1, 20);
		g.drawRect(123, 110, 1, 20);
		g.setColor(0);
		g.drawRect(38, 60, 100, 70);
		g.drawLine(53, 110, 123, 110);
		g.drawLine(83, 110, 83, 75);
		g.drawLine(83, 75, 138, 75);
		g.drawImage(gameMain.gameImg.hole_af, 55, 78,
			Graphics.LEFT | Graphics.TOP);
		g.drawImage(gameMain.gameImg.black_af, 121, 78,
			Graphics.RIGHT | Graphics.TOP);
		if(nLevel == 1){
			g.drawString("Round of 32", 88, 63,
				Graphics.HCENTER | Graphics.TOP);
		}
		else if(nLevel == 2){
			g.drawString("Round of 16", 88, 63,
				Graphics.HCENTER | Graphics.TOP);
		}
		else if(nLevel == 3){
			g.drawString("Quarterfinal", 88, 63,
				Graphics.HCENTER | Graphics.TOP);
		}
		else if(nLevel == 4){
			g.drawString("Semifinal", 88, 63,
				Graphics.HCENTER | Graphics.TOP);
		}
		else if(nLevel == 5){
			g.drawString("Final", 88, 63,
				Graphics.HCENTER | Graphics.TOP);
		}
	}
	/**
	 * Each score is split into tens and units indexing num[], so scores must stay within 0–99. For
	 * example, 23 draws num[2] then num[3].
	 */
	private void drawScore(Graphics g){
		g.drawImage(gameMain.gameImg.score, 10, 30, 
			Graphics.TOP | Graphics.LEFT);
		g.drawImage(gameMain.gameImg.num[nMyScore/10], 21, 32, 
			Graphics.TOP | Graphics.LEFT);
		g.drawImage(gameMain.gameImg.num[nMyScore%10], 27, 32,
			Graphics.TOP | Graphics.LEFT);
		g.drawImage(gameMain.gameImg.num[nComScore/10], 37, 32,
			Graphics.TOP | Graphics.LEFT);
		g.drawImage(gameMain.gameImg.num[nComScore%10], 43, 32,
			Graphics.TOP | Graphics.LEFT);
	}
	/**
	 * Clock as m:ss. For example, 90 gives num[1], num[3], num[0], that is 1:30, with the colon
	 * drawn as two 2-px lines at x 85. button_2 marks the side that is attacking or jumping to
	 * shoot.
	 */
	private void drawTime(Graphics g){
		g.setColor(255, 111, 11);
		g.fillRect(70, 30, 36, 9);
		g.drawImage(gameMain.gameImg.time, 121, 31,
			Graphics.TOP | Graphics.LEFT);
		g.drawImage(gameMain.gameImg.num[nTime/60], 78, 31,
			Graphics.TOP | Graphics.LEFT);
		g.drawImage(gameMain.gameImg.num[(nTime%60)/10], 88, 31,
			Graphics.TOP | Graphics.LEFT);
		g.drawImage(gameMain.gameImg.num[nTime%10], 94, 31,
			Graphics.TOP | Graphics.LEFT);
		g.setColor(0);
		g.drawLine(85, 32, 85, 33);
		g.drawLine(85, 35, 85, 36);
		g.drawImage(gameMain.gameImg.num[nATime/10], 156, 34,
			Graphics.TOP | Graphics.LEFT);
		g.drawImage(gameMain.gameImg.num[nATime%10], 162, 34,
			Graphics.TOP | Graphics.LEFT);
		if(nHoleState != ATTACK && nHoleState != AJUMP){
			g.drawImage(gameMain.gameImg.button_1, 137, 32,
				Graphics.TOP | Graphics.LEFT);
		}
		else{
			g.drawImage(gameMain.gameImg.button_2, 137, 32,
				Graphics.TOP | Graphics.LEFT);
		}
		if(nBlackState != ATTACK && nBlackState != AJUMP){
			g.drawImage(gameMain.gameImg.button_1, 137, 39,
				Graphics.TOP | Graphics.LEFT);
		}
		else{
			g.drawImage(gameMain.gameImg.button_2, 137, 39,
				Graphics.TOP | Graphics.LEFT);
		}
	}
	/**
	 * Draws the key figure for its state and facing, then moves it. Left facings reuse the
	 * right-facing image flipped through dg.
	 */
	private void drawHole(Graphics g){
		if(nHoleState == ATTACK){
			if(nHoleDir == NONE || nHoleDir == UP
				|| nHoleDir == UPLEFT || nHoleDir == UPRIGHT){
			    g.drawImage(gameMain.gameImg.hole_ab, nHoleX, nHoleY,
			    	Graphics.HCENTER | Graphics.VCENTER);
			    if(nGameState == BONUS){
			    	if(nBonus1 < 5)
			    		g.drawImage(gameMain.gameImg.hole_ar, nHoleX, nHoleY,
			    			Graphics.HCENTER | Graphics.VCENTER);
			    	else if(nBonus1 > 20)
			    		dg.drawImage(gameMain.gameImg.hole_ar, nHoleX, nHoleY,
			    			Graphics.HCENTER | Graphics.VCENTER, DirectGraphics.FLIP_HORIZONTAL);
			    }
			}
	        else if(nHoleDir == DOWN || nHoleDir == DOWNLEFT
	        	|| nHoleDir == DOWNRIGHT)
	    		g.drawImage(gameMain.gameImg.hole_af, nHoleX, nHoleY,
	    			Graphics.HCENTER | Graphics.VCENTER);
	    	else if(nHoleDir == LEFT)
	    	    dg.drawImage(gameMain.gameImg.hole_ar, nHoleX, nHoleY,
	    	    	Graphics.HCENTER | Graphics.VCENTER, DirectGraphics.FLIP_HORIZONTAL);
	        else if(nHoleDir == RIGHT)
	    	    g.drawImage(gameMain.gameImg.hole_ar, nHoleX, nHoleY,
	    	    	Graphics.HCENTER | Graphics.VCENTER);
		}
		else if(nHoleState == AJUMP){
			// Jump sprites are lifted by countH with a shadow at ground level. Near the bottom (y
			// ≥ 130) or out wide (x ≥ 98 or x ≤ 78) the direction is cleared so the figure stops
			// in the air; in the middle band it keeps drifting.
			if(nHoleY >= 130){
				g.drawImage(gameMain.gameImg.shadow, nHoleX, nHoleY + 7,
					Graphics.HCENTER | Graphics.VCENTER);
	    		g.drawImage(gameMain.gameImg.hole_jb, nHoleX, nHoleY - 
	    			gameMain.gameTimer.countH, Graphics.HCENTER | Graphics.VCENTER);
	    		nHoleDir = NONE;
			}
			else if(nHoleX >= 98){
				g.drawImage(gameMain.gameImg.shadow, nHoleX, nHoleY + 7,
					Graphics.HCENTER | Graphics.VCENTER);
	    		dg.drawImage(gameMain.gameImg.hole_jr, nHoleX, nHoleY - 
	    			gameMain.gameTimer.countH, Graphics.HCENTER | Graphics.VCENTER,
	    			DirectGraphics.FLIP_HORIZONTAL);
	    		nHoleDir = NONE;
			}
			else if(nHoleX <= 78){
				g.drawImage(gameMain.gameImg.shadow, nHoleX, nHoleY + 7,
					Graphics.HCENTER | Graphics.VCENTER);
	    		g.drawImage(gameMain.gameImg.hole_jr, nHoleX, nHoleY - 
	    			gameMain.gameTimer.countH, Graphics.HCENTER | Graphics.VCENTER);
	    		nHoleDir = NONE;
			}
			else{
				g.drawImage(gameMain.gameImg.shadow, nHoleX, nHoleY + 7,
					Graphics.HCENTER | Graphics.VCENTER);
				if(nHoleDir == UP || nHoleDir == UPLEFT || nHoleDir == UPRIGHT){
					if(nBallX > nHoleX)
						g.drawImage(gameMain.gameImg.hole_jbr, nHoleX, nHoleY - 
						gameMain.gameTimer.countH, Graphics.HCENTER | Graphics.VCENTER);
			    	else if(nBallX < nHoleX)
			    		dg.drawImage(gameMain.gameImg.hole_jbr, nHoleX, nHoleY - 
						gameMain.gameTimer.countH, Graphics.HCENTER | Graphics.VCENTER,
		    			DirectGraphics.FLIP_HORIZONTAL);
			    	else
		    			g.drawImage(gameMain.gameImg.hole_jb, nHoleX, nHoleY - 
						gameMain.gameTimer.countH, Graphics.HCENTER | Graphics.VCENTER);
				}
		    	else{
		    		g.drawImage(gameMain.gameImg.hole_jb, nHoleX, nHoleY - 
		    			gameMain.gameTimer.countH, Graphics.HCENTER | Graphics.VCENTER);
		    	}
		    }
		}
		else if(nHoleState == DEFENCE){
			// Defending poses; NONE faces front here, whereas in ATTACK it faces away.
			if(nHoleDir == UP || nHoleDir == UPLEFT
				|| nHoleDir == UPRIGHT)
			    g.drawImage(gameMain.gameImg.hole_db, nHoleX, nHoleY,
			    	Graphics.HCENTER | Graphics.VCENTER);
	        else if(nHoleDir == NONE || nHoleDir == DOWN
	        	|| nHoleDir == DOWNLEFT || nHoleDir == DOWNRIGHT)
	    		g.drawImage(gameMain.gameImg.hole_af, nHoleX, nHoleY,
	    			Graphics.HCENTER | Graphics.VCENTER);
	    	else if(nHoleDir == LEFT)
	    	    dg.drawImage(gameMain.gameImg.hole_dr, nHoleX, nHoleY, 
	    	    	Graphics.HCENTER | Graphics.VCENTER,
	    	    	DirectGraphics.FLIP_HORIZONTAL);
	        else if(nHoleDir == RIGHT)
	    	    g.drawImage(gameMain.gameImg.hole_dr, nHoleX, nHoleY,
	    	    	Graphics.HCENTER | Graphics.VCENTER);
		}
	    else if(nHoleState == DJUMP){
		    // A defensive jump faces the opponent horizontally when facing front or down, flipping
		    // the sprite when the opponent is to the right.
		    g.drawImage(gameMain.gameImg.shadow, nHoleX, nHoleY + 7,
		    	Graphics.HCENTER | Graphics.VCENTER);
		    if(nHoleDir == NONE || nHoleDir == DOWN
		    	|| nHoleDir == DOWNLEFT || nHoleDir == DOWNRIGHT){
		    	if(nBlackX < nHoleX)
		    		g.drawImage(gameMain.gameImg.hole_jfl, nHoleX, nHoleY - 
		    			gameMain.gameTimer.countH, Graphics.HCENTER | Graphics.VCENTER);
		    	else
		    		dg.drawImage(gameMain.gameImg.hole_jfl, nHoleX, nHoleY - 
		    			gameMain.gameTimer.countH, Graphics.HCENTER | Graphics.VCENTER,
		    			DirectGraphics.FLIP_HORIZONTAL);
		    }
		    else if(nHoleDir == LEFT)
	    	    dg.drawImage(gameMain.gameImg.hole_jr, nHoleX, nHoleY - 
	    	    	gameMain.gameTimer.countH, Graphics.HCENTER | Graphics.VCENTER,
	    	    	DirectGraphics.FLIP_HORIZONTAL);
	    	else if(nHoleDir == RIGHT)
	    		g.drawImage(gameMain.gameImg.hole_jr, nHoleX, nHoleY - 
	    	    	gameMain.gameTimer.countH, Graphics.HCENTER | Graphics.VCENTER);
	        else if(nHoleDir == UP || nHoleDir == UPLEFT || nHoleDir == UPRIGHT)
		    	g.drawImage(gameMain.gameImg.hole_jb, nHoleX, nHoleY - 
		    	    gameMain.gameTimer.countH, Graphics.HCENTER | Graphics.VCENTER);
		}
		else if(nHoleState == FREE){
            g.drawImage(gameMain.gameImg.hole_ab, nHoleX, nHoleY,
            	Graphics.HCENTER | Graphics.VCENTER);
        }
        else if(nHoleState == CHARGE){
            g.drawImage(gameMain.gameImg.hole_dr, nHoleX, nHoleY, 
            	Graphics.HCENTER | Graphics.VCENTER);
        }
		// Movement runs only in PLAY and the dunk round, and never in DJUMP, FREE or CHARGE.
		// Bounds are checked before each 6-px step, so from x 88 the figure stops at 10 or 166,
		// and from y 170 at 104 or 176.
		if(nHoleState != FREE && nHoleState != CHARGE
			&& nHoleState != DJUMP
			&& (nGameState == PLAY || nGameState == BONUS2)){
	        	if(nHoleDir == UP && nHoleY > 105){
	        	    nHoleY -= 6;
	        	}
	        	else if(nHoleDir == DOWN && nHoleY < 175){
	        	    nHoleY += 6;
	        	}
	        	else if(nHoleDir == LEFT && nHoleX > 15){
	        	    nHoleX -= 6;
	        	}
	        	else if(nHoleDir == RIGHT && nHoleX < 161){
	        	    nHoleX += 6;
	        	}
	        	else if(nHoleDir == UPLEFT && nHoleX > 15
	        		&& nHoleY > 105){
	        	    nHoleX -= 6;
	        	    nHoleY -= 6;
	        	}
	        	else if(nHoleDir == UPRIGHT && nHoleX < 161
	        		&& nHoleY > 105){
	        	    nHoleX += 6;
	        	    nHoleY -= 6;
	        	}
	        	else if(nHoleDir == DOWNLEFT && nHoleX > 15
	        		&& nHoleY < 175){
	        	    nHoleX -= 6;
	        	    nHoleY += 6;
	        	}
	        	else if(nHoleDir == DOWNRIGHT && nHoleX < 161
	        		&& nHoleY < 175){
	        	    nHoleX += 6;
	        	    nHoleY += 6;
	        	}
		}
	}
	/**
	 * Draws the opponent and also runs its behaviour for the current state, so it acts only in
	 * frames where paint calls this method.
	 */
	private void drawBlack(Graphics g){
		if(nBlackState == DEFENCE){
			if(nBlackDir == UP || nBlackDir == UPLEFT
				|| nBlackDir == UPRIGHT)
			    g.drawImage(gameMain.gameImg.black_db, nBlackX, nBlackY,
			    	Graphics.HCENTER | Graphics.VCENTER);
	        else if(nBlackDir == NONE || nBlackDir == DOWN
	        	|| nBlackDir == DOWNLEFT || nBlackDir == DOWNRIGHT)
	    		g.drawImage(gameMain.gameImg.black_af, nBlackX,	nBlackY,
	    			Graphics.HCENTER | Graphics.VCENTER);
	    	else if(nBlackDir == LEFT)
	    	    dg.drawImage(gameMain.gameImg.black_dr, nBlackX, nBlackY, 
	    	    	Graphics.HCENTER | Graphics.VCENTER,
	    	    	DirectGraphics.FLIP_HORIZONTAL);
	    	else if(nBlackDir == RIGHT)
	    	    g.drawImage(gameMain.gameImg.black_dr, nBlackX, nBlackY, 
	    	    	Graphics.HCENTER | Graphics.VCENTER);
			// Turns toward the key figure, facing sideways when the two are within 9 px
			// vertically.
			if(nBlackX > nHoleX && nBlackY - nHoleY < 10
				&& nBlackY - nHoleY >-10){
				nBlackDir = LEFT;
			}
			else if(nBlackX < nHoleX && nBlackY - nHoleY < 10
				&& nBlackY - nHoleY > -10){
				nBlackDir = RIGHT;
			}
			else if(nBlackY > nHoleY){
				nBlackDir = UP;
			}
			else if(nBlackY < nHoleY){
				nBlackDir = DOWN;
			}
			
			// Keeps the opponent between the key figure and x 88. When the figure is right of
			// centre, the opponent closes to within about 5 px on its left if the figure is below
			// y 120, and within about 15 px otherwise; the left side mirrors this. At exactly x 88
			// there is no sideways move.
			if(nHoleX > 88){
				if(nBlackX < nHoleX - 5 && nHoleY > 120){
					nBlackX += 6;
				}
				else if(nBlackX >= nHoleX){
					nBlackX -= 6;
				}
				else if(nBlackX < nHoleX - 10 && nHoleY > 120){
					nBlackX += 6;
				}
				else if(nBlackX < nHoleX - 15 && nHoleY <= 120){
					nBlackX += 6;
				}
			}
			else if(nHoleX < 88){
				if(nBlackX <= nHoleX){
					nBlackX += 6;
				}
				else if(nBlackX > nHoleX + 5 && nHoleY > 120){
					nBlackX -= 6;
				}
				else if(nBlackX > nHoleX + 10 && nHoleY > 120){
					nBlackX -= 6;
				}
				else if(nBlackX > nHoleX + 15 && nHoleY <= 120){
					nBlackX -= 6;
				}
			}
			
			// Vertically, the opponent steps down while more than 20 px above a figure that is
			// below y 115 (except in READY). It steps up while within 15 px of a figure below y
			// 110, but not above y 80.
			if(nHoleY - 105 > 10 && nBlackY < nHoleY - 20 
				&& nGameState != READY){
				nBlackY += 6;
			}
			else if(nHoleY - 100 > 10 && nBlackY > nHoleY - 15
				&& nBlackY > 80){
				nBlackY -= 6;
			}
			// The opponent contests automatically whenever the key figure jumps to shoot.
			if(nHoleState == AJUMP){
				nBlackState = DJUMP;
			}
		}
		else if(nBlackState == DJUMP){
			// Drawn like the key figure's defensive jump, lifted by countB.
			g.drawImage(gameMain.gameImg.shadow, nBlackX, nBlackY + 7,
				Graphics.HCENTER | Graphics.VCENTER);
	    	if(nBlackDir == NONE || nBlackDir == DOWN
	    		|| nBlackDir == DOWNLEFT || nBlackDir == DOWNRIGHT){
	    		if(nBlackX > nHoleX)
	    			g.drawImage(gameMain.gameImg.black_jfl, nBlackX, nBlackY - 
	    		    	gameMain.gameTimer.countB, Graphics.HCENTER | Graphics.VCENTER);
	    		else
	    			dg.drawImage(gameMain.gameImg.black_jfl, nBlackX, nBlackY - 
	    		    	gameMain.gameTimer.countB, Graphics.HCENTER | Graphics.VCENTER,
	    		    	DirectGraphics.FLIP_HORIZONTAL);
	    	}
	    	else if(nBlackDir == LEFT)
	    	    dg.drawImage(gameMain.gameImg.black_jr, nBlackX, nBlackY - 
	    	    	gameMain.gameTimer.countB, Graphics.HCENTER | Graphics.VCENTER,
	    	    	DirectGraphics.FLIP_HORIZONTAL);
	    	else if(nBlackDir == RIGHT)
	    	    g.drawImage(gameMain.gameImg.black_jr, nBlackX, nBlackY - 
	    	    	gameMain.gameTimer.countB, Graphics.HCENTER | Graphics.VCENTER);
	        else if(nBlackDir == UP || nBlackDir == UPLEFT || nBlackDir == UPRIGHT)
		    	g.drawImage(gameMain.gameImg.black_jb, nBlackX, nBlackY - 
		    	    gameMain.gameTimer.countB, Graphics.HCENTER | Graphics.VCENTER);
		}
		else if(nBlackState == ATTACK){
			if(nBlackDir == NONE || nBlackDir == UP
				|| nBlackDir == UPLEFT || nBlackDir == UPRIGHT)
		    	g.drawImage(gameMain.gameImg.black_ab, nBlackX, nBlackY, 
		    		Graphics.HCENTER | Graphics.VCENTER);
            else if(nBlackDir == DOWN || nBlackDir == DOWNLEFT
            	|| nBlackDir == DOWNRIGHT)
            	g.drawImage(gameMain.gameImg.black_af, nBlackX,	nBlackY,
            		Graphics.HCENTER | Graphics.VCENTER);
            else if(nBlackDir == LEFT)
            	dg.drawImage(gameMain.gameImg.black_ar, nBlackX, nBlackY,
            		Graphics.HCENTER | Graphics.VCENTER, DirectGraphics.FLIP_HORIZONTAL);
            else if(nBlackDir == RIGHT)
            	g.drawImage(gameMain.gameImg.black_ar, nBlackX, nBlackY,
            		Graphics.HCENTER | Graphics.VCENTER);
			
			// the opponent runs two random legs, then jumps to shoot
			if(nPattern1 == 0 && nBallState == DRIBBL){
				// rand.nextInt() % 3 + 3 gives 1..5 because the remainder can be negative, and %
				// 16 + 16 gives 1..31. Patterns 1–2 head left, 3 straight up and 4–5 right.
				// Example: pattern 1 with length 20 steps x 88, 82, 76, 70, 64 and stops because
				// 64 ≤ 68.
				nPattern1 = rand.nextInt() % 3 + 3;
				nLength1 = rand.nextInt() % 16 + 16;
			}
			else if(nBallState == DRIBBL){
				if(nPattern1 == 1 && nBlackX > 88 - nLength1){
					nBlackX -= 6;
					nBlackDir = LEFT;
				}
				else if(nPattern1 == 2 && nBlackX > 88 - nLength1){
					nBlackX -= 6;
					nBlackY -= 6;
					nBlackDir = UPLEFT;
				}
				else if(nPattern1 == 3 && nBlackY > 180 - nLength1){
					nBlackY -= 6;
					nBlackDir = UP;
				}
				else if(nPattern1 == 4 && nBlackX < 88 + nLength1){
					nBlackX += 6;
					nBlackY -= 6;
					nBlackDir = UPRIGHT;
				}
				else if(nPattern1 == 5 && nBlackX < 88 + nLength1){
					nBlackX += 6;
					nBlackDir = RIGHT;
				}
				else if(nPattern2 == 0){
					// The second leg is chosen once the first ends and never reverses it: after a
					// left leg it is 1..3, after a right leg 3..5, and after straight up 1..5.
					if(nPattern1 == 1 || nPattern1 == 2)
						nPattern2 = rand.nextInt() % 2 + 2;
					else if(nPattern1 == 4 || nPattern1 == 5)
						nPattern2 = rand.nextInt() % 2 + 4;
					else
						nPattern2 = rand.nextInt() % 3 + 3;
					nLength2 = rand.nextInt() % 16 + 16;
				}
				
				if(nPattern2 != 0){
					// After a sideways first leg the limits add both lengths, so the opponent
					// keeps going the same way. When the second leg also ends, it switches to a
					// jump shot (AJUMP).
					if(nPattern1 == 1 || nPattern1 == 2
						|| nPattern1 == 4 || nPattern1 == 5){
						if(nPattern2 == 1 && nBlackX > 88 - nLength1 - nLength2){
							nBlackX -= 6;
							nBlackDir = LEFT;
						}
						else if(nPattern2 == 2 && nBlackX > 88 - nLength1 - nLength2){
							nBlackX -= 6;
							nBlackY -= 6;
							nBlackDir = UPLEFT;
						}
						else if(nPattern2 == 3 && nBlackY > 150 - nLength1 - nLength2){
							nBlackY -= 6;
							nBlackDir = UP;
						}
						else if(nPattern2 == 4 && nBlackX < 88 + nLength1 + nLength2){
							nBlackX += 6;
							nBlackY -= 6;
							nBlackDir = UPRIGHT;
						}
						else if(nPattern2 == 5 && nBlackX < 88 + nLength1 + nLength2){
							nBlackX += 6;
							nBlackDir = RIGHT;
						}
						else{
							nBlackState = AJUMP;
							gameEffects.eachSound(4);
						}
					}
					else{
						if(nPattern2 == 1 && nBlackX > 88 - nLength2){
							nBlackX -= 6;
							nBlackDir = LEFT;
						}
						else if(nPattern2 == 2 && nBlackX > 88 - nLength2){
							nBlackX -= 6;
							nBlackY -= 6;
							nBlackDir = UPLEFT;
						}
						else if(nPattern2 == 3 && nBlackY > 190 - nLength1 - nLength2){
							nBlackY -= 6;
							nBlackDir = UP;
						}
						else if(nPattern2 == 4 && nBlackX < 88 + nLength2){
							nBlackX += 6;
							nBlackY -= 6;
							nBlackDir = UPRIGHT;
						}
						else if(nPattern2 == 5 && nBlackX < 88 + nLength2){
							nBlackX += 6;
							nBlackDir = RIGHT;
						}
						else{
							nBlackState = AJUMP;
							gameMain.gameTimer.countB = 0;
							gameEffects.eachSound(4);
						}
					}
				}
			}
	    }
	    else if(nBlackState == CHARGE){
			g.drawImage(gameMain.gameImg.black_dr, nBlackX, nBlackY, 
				Graphics.HCENTER | Graphics.VCENTER);
	    }
	    else if(nBlackState == AJUMP){
	    	// Drawn like the key figure's jump shot, lifted by countB, with the direction cleared
	    	// near the bottom and out wide.
	    	if(nBlackY >= 130){
	    		g.drawImage(gameMain.gameImg.shadow, nBlackX, nBlackY + 7,
					Graphics.HCENTER | Graphics.VCENTER);
	    		g.drawImage(gameMain.gameImg.black_jb, nBlackX, nBlackY - 
	    			gameMain.gameTimer.countB, Graphics.HCENTER | Graphics.VCENTER);
	    		nBlackDir = NONE;
	    	}
	    	else if(nBlackX >= 98){
	    		g.drawImage(gameMain.gameImg.shadow, nBlackX, nBlackY + 7,
					Graphics.HCENTER | Graphics.VCENTER);
	    		dg.drawImage(gameMain.gameImg.black_jr, nBlackX, nBlackY - 
	    			gameMain.gameTimer.countB, Graphics.HCENTER | Graphics.VCENTER,
	    			DirectGraphics.FLIP_HORIZONTAL);
	    		nBlackDir = NONE;
	    	}
	    	else if(nBlackX <= 78){
	    		g.drawImage(gameMain.gameImg.shadow, nBlackX, nBlackY + 7,
					Graphics.HCENTER | Graphics.VCENTER);
	    		g.drawImage(gameMain.gameImg.black_jr, nBlackX, nBlackY - 
	    			gameMain.gameTimer.countB, Graphics.HCENTER | Graphics.VCENTER);
	    		nBlackDir = NONE;
	    	}
	    	else{
	    		g.drawImage(gameMain.gameImg.shadow, nBlackX, nBlackY + 7,
					Graphics.HCENTER | Graphics.VCENTER);
	    		if(nBlackDir == UP || nBlackDir == UPLEFT || nBlackDir == UPRIGHT){
	    			if(nBallX > nBlackX)
	    				g.drawImage(gameMain.gameImg.black_jbr, nBlackX, nBlackY - 
	    					gameMain.gameTimer.countB, Graphics.HCENTER | Graphics.VCENTER);
	    			else if(nBallX < nBlackX)
	    				dg.drawImage(gameMain.gameImg.black_jbr, nBlackX, nBlackY - 
	    					gameMain.gameTimer.countB, Graphics.HCENTER | Graphics.VCENTER,
	    					DirectGraphics.FLIP_HORIZONTAL);
	    			else
	    				g.drawImage(gameMain.gameImg.black_jb, nBlackX, nBlackY - 
	    					gameMain.gameTimer.countB, Graphics.HCENTER | Graphics.VCENTER);
	    		}
	    		else{
	    			g.drawImage(gameMain.gameImg.black_jb, nBlackX, nBlackY - 
	    				gameMain.gameTimer.countB, Graphics.HCENTER | Graphics.VCENTER);
	    		}
	    	}
	    }
	    else if(nBlackState == FREE){
			// The throw goes off on its own at count 4. rand.nextInt() % (6 - nLevel) yields a
			// make (x 84) for 0 or ±1, which works out to about 2 in 5 throws in round 1, half in
			// round 2, two thirds in round 3, and every throw in rounds 4 and 5.
			g.drawImage(gameMain.gameImg.black_ab, nBlackX, nBlackY,
				Graphics.HCENTER | Graphics.VCENTER);
			
			if(gameMain.gameTimer.count == 4){
				nBallState = SHOOT;
				gameMain.gameTimer.dribble = 0;
				nBallY = nBlackY - 4;
				int temp = rand.nextInt() % (6 - nLevel);
				if(temp == 0 || temp == 1 || temp == -1)
					nBallX = 84;
				else if(temp > 0)
					nBallX = 80;
				else
					nBallX = 88;
				if(bFreeCount) bFreeCount = false;
				else bFreeCount = true;
			}
	    }
	}
	private void drawBall(Graphics g){
		// While dribbling, the ball follows whichever side has it, 5 px to the faced side. UP and
		// DOWN only update y, and NONE leaves the ball where it was.
		if(nBallState == DRIBBL){
			if(nHoleState == ATTACK || nHoleState == AJUMP){
				if(nHoleDir == LEFT || nHoleDir == DOWNLEFT
					|| nHoleDir == UPLEFT){
					nBallX = nHoleX - 5;
					nBallY = nHoleY;
				}
				else if(nHoleDir == RIGHT || nHoleDir == DOWNRIGHT
					|| nHoleDir == UPRIGHT){
					nBallX = nHoleX + 5;
					nBallY = nHoleY;
				}
				else if(nHoleDir == UP || nHoleDir == DOWN)
					nBallY = nHoleY;
			}
			else if(nBlackState == ATTACK){
				if(nBlackDir == LEFT || nBlackDir == DOWNLEFT
					|| nBlackDir == UPLEFT){
					nBallX = nBlackX - 5;
					nBallY = nBlackY;
				}
				else if(nBlackDir == RIGHT || nBlackDir == DOWNRIGHT
					|| nBlackDir == UPRIGHT){
					nBallX = nBlackX + 5;
					nBallY = nBlackY;
				}
				else if(nBlackDir == UP || nBlackDir == DOWN)
					nBallY = nBlackY;
			}
		    // The bounce alternates with dribble's parity: 2 px above the carrier on even values
		    // and 3 px below on odd ones.
		    if(nHoleState == ATTACK){
			    if(gameMain.gameTimer.dribble % 2 == 0
				   || nHoleState == AJUMP)
			    	g.drawImage(gameMain.gameImg.ball_1, nBallX, nBallY - 2, 
					 Graphics.HCENTER | Graphics.VCENTER);
			    else
			    	g.drawImage(gameMain.gameImg.ball_1, nBallX, nBallY + 3, 
					 Graphics.HCENTER | Graphics.VCENTER);
		    }
			else if(nHoleState == AJUMP){
				// While airborne the ball is held 10 px plus the jump height above the ground
				// line, shifted toward the centre when the jumper is out wide.
				if(nHoleY >= 130)
		        	g.drawImage(gameMain.gameImg.ball_1, nHoleX, nBallY - 
					    	10 - gameMain.gameTimer.countH, Graphics.HCENTER | Graphics.VCENTER);
		    	else if(nHoleX >= 98)
		    		g.drawImage(gameMain.gameImg.ball_1, nHoleX - 5, nBallY - 
		        		10 - gameMain.gameTimer.countH, Graphics.HCENTER | Graphics.VCENTER);
		    	else if(nHoleX <= 78)
		    		g.drawImage(gameMain.gameImg.ball_1, nHoleX + 5, nBallY - 
	        	    	10 - gameMain.gameTimer.countH, Graphics.HCENTER | Graphics.VCENTER);
		    	else if(nHoleDir == UP || nHoleDir == UPLEFT
		    		|| nHoleDir == UPRIGHT){
		    		if(nBallX > nHoleX)
			        	g.drawImage(gameMain.gameImg.ball_1, nBallX, nBallY - 
			            	10 - gameMain.gameTimer.countH, Graphics.HCENTER | Graphics.VCENTER);
			    	else if(nBallX < nHoleX)
			    		g.drawImage(gameMain.gameImg.ball_1, nBallX, nBallY - 
			        		10 - gameMain.gameTimer.countH, Graphics.HCENTER | Graphics.VCENTER);
			    	else
		        		g.drawImage(gameMain.gameImg.ball_1, nHoleX, nBallY - 
		            		10 - gameMain.gameTimer.countH, Graphics.HCENTER | Graphics.VCENTER);
		    	}
		    	else
		    	    g.drawImage(gameMain.gameImg.ball_1, nHoleX, nBallY - 10 -
		    	    	gameMain.gameTimer.countH, Graphics.HCENTER | Graphics.VCENTER);
		    }
			if(nBlackState == ATTACK){
				if(gameMain.gameTimer.dribble % 2 == 0
					|| nBlackState == AJUMP)
			    	g.drawImage(gameMain.gameImg.ball_1, nBallX, nBallY - 2, 
				     Graphics.HCENTER | Graphics.VCENTER);
			    else
			    	g.drawImage(gameMain.gameImg.ball_1, nBallX, nBallY + 3, 
				     Graphics.HCENTER | Graphics.VCENTER);
			}
			else if(nBlackState == AJUMP){
				// The same airborne placement for the opponent's jump shot, using countB and its
				// own x thresholds, 126 and 50.
				if(nBlackY >= 130)
		        	g.drawImage(gameMain.gameImg.ball_1, nBlackX, nBallY - 
					    	10 - gameMain.gameTimer.countB, Graphics.HCENTER | Graphics.VCENTER);
		    	else if(nBlackX >= 126)
		    		g.drawImage(gameMain.gameImg.ball_1, nBlackX - 5, nBallY - 
		        		10 - gameMain.gameTimer.countB, Graphics.HCENTER | Graphics.VCENTER);
		    	else if(nBlackX <= 50)
		    		g.drawImage(gameMain.gameImg.ball_1, nBlackX + 5, nBallY - 
	        	    	10 - gameMain.gameTimer.countB, Graphics.HCENTER | Graphics.VCENTER);
		    	else if(nBlackDir == UP || nBlackDir == UPLEFT
		    		|| nBlackDir == UPRIGHT){
		    		if(nBallX > nBlackX)
			        	g.drawImage(gameMain.gameImg.ball_1, nBallX, nBallY - 
			            	10 - gameMain.gameTimer.countB, Graphics.HCENTER | Graphics.VCENTER);
			    	else if(nBallX < nBlackX)
			    		g.drawImage(gameMain.gameImg.ball_1, nBallX, nBallY - 
			        		10 - gameMain.gameTimer.countB, Graphics.HCENTER | Graphics.VCENTER);
			    	else
		        		g.drawImage(gameMain.gameImg.ball_1, nBlackX, nBallY - 
		            		10 - gameMain.gameTimer.countB, Graphics.HCENTER | Graphics.VCENTER);
		    	}
		    	else
		    	    g.drawImage(gameMain.gameImg.ball_1, nBlackX, nBallY - 10 -
		    	    	gameMain.gameTimer.countB, Graphics.HCENTER | Graphics.VCENTER);
		    }
		}
		else if(nBallState == SHOOT){
			// Flight frames from dribble: 1 at the shooter, then 2–7 each move x a sixth of the
			// way toward 84 (plus 4) along a fixed y arc ending at 58. Example: released at x 60,
			// the ball passes 68, 72, 76, 80, 84, 88.
			if(gameMain.gameTimer.dribble == 1){
				if(nHoleState == AJUMP)
					g.drawImage(gameMain.gameImg.ball_1, nHoleX, nBallY, 
				     Graphics.HCENTER | Graphics.VCENTER);
				else if(nBlackState == AJUMP)
					g.drawImage(gameMain.gameImg.ball_1, nBlackX, nBallY, 
				     Graphics.HCENTER | Graphics.VCENTER);
			}
			else if(gameMain.gameTimer.dribble == 2)
				g.drawImage(gameMain.gameImg.ball_1, nBallX + ((84-nBallX)/6) + 4, nBallY - ((nBallY-33)/3), 
				 Graphics.HCENTER | Graphics.VCENTER);
		    else if(gameMain.gameTimer.dribble == 3)
		    	g.drawImage(gameMain.gameImg.ball_1, nBallX + ((84-nBallX)/6)*2 + 4, nBallY - ((nBallY-43)/3)*2, 
			     Graphics.HCENTER | Graphics.VCENTER);
		    else if(gameMain.gameTimer.dribble == 4)
		    	g.drawImage(gameMain.gameImg.ball_1, nBallX + ((84-nBallX)/6)*3 + 4, 33, 
			     Graphics.HCENTER | Graphics.VCENTER);
		    else if(gameMain.gameTimer.dribble == 5)
		    	g.drawImage(gameMain.gameImg.ball_1, nBallX + ((84-nBallX)/6)*4 + 4, 38, 
			     Graphics.HCENTER | Graphics.VCENTER);
		    else if(gameMain.gameTimer.dribble == 6)
		    	g.drawImage(gameMain.gameImg.ball_1, nBallX + ((84-nBallX)/6)*5 + 4, 46, 
			     Graphics.HCENTER | Graphics.VCENTER);
		    else if(gameMain.gameTimer.dribble == 7)
		    	g.drawImage(gameMain.gameImg.ball_1, nBallX + ((84-nBallX)/6)*6 + 4, 58, 
			     Graphics.HCENTER | Graphics.VCENTER);
			else if(gameMain.gameTimer.dribble >= 8){
				// Only the x grid decides the result. It is credited to the key side when
				// nHoleState is ATTACK or FREE, and otherwise to the opponent. The new result
				// state stops paint calling this method, so it resolves once.
				if(nBallX % 6 == 0){
					if(nHoleState == ATTACK || nHoleState == FREE)
						nHoleState = GOAL;
					else
						nBlackState = GOAL;
					gameEffects.eachSound(5);
				}
				else{
					if(nHoleState == ATTACK || nHoleState == FREE)
						nHoleState = NOGOAL;
					else
						nBlackState = NOGOAL;
					gameEffects.eachSound(3);
				}
				gameMain.gameTimer.count = 0;
			}
		}
	}
	
	/**
	 * Swaps roles: the side that is ATTACK on entry becomes the defender at (88,110), and the
	 * other side attacks from (88,170). If neither is ATTACK, the states and positions stay and
	 * only the ball, facings and nATime reset. The opponent's patterns are cleared when it gives
	 * up the ball, so its next attack picks new legs.
	 */
	public void initData(){
		if(nHoleState == ATTACK){
			nHoleState = DEFENCE;
			nBlackState = ATTACK;
			nHoleX = 88;
			nHoleY = 110;
			nBlackX = 88;
			nBlackY = 170;
		}
	    else if(nBlackState == ATTACK){
			nHoleState = ATTACK;
			nBlackState = DEFENCE;
			nHoleX = 88;
			nHoleY = 170;
			nBlackX = 88;
			nBlackY = 110;
			nPattern1 = nPattern2 = 0;
		}
		nBallX = 88;
		nBallY = 165;
		nHoleDir = NONE;
		nBlackDir = NONE;
		nBallState = DRIBBL;
		nATime = 15;
	}

	/**
	 * The marker moves 3 px per count from x 68. At count 14 the throw is released automatically
	 * to 84 or 92, so it scores about half the time, and it counts toward the two-throw series.
	 */
	private void drawGauge(Graphics g){
		g.drawImage(gameMain.gameImg.gauge, 66, 180, 
			Graphics.TOP | Graphics.LEFT);
		g.drawImage(gameMain.gameImg.arrow, 67+nFreePoint*3, 179, 
			Graphics.LEFT | Graphics.BOTTOM);
		g.setColor(255, 255, 0);
		if(gameMain.gameTimer.count >= 14){
			nBallState = SHOOT;
			gameMain.gameTimer.dribble = 0;
			nBallY = nHoleY - 4;
			if(rand.nextInt() % 2 == 0)
				nBallX = 84;
			else
				nBallX = 92;
			// It counts as a throw, as a released one does.
			if(bFreeCount) bFreeCount = false;
			else bFreeCount = true;
		}
		else
			g.drawRect(68 + gameMain.gameTimer.count * 3, 181, 1, 4);
	}
	
	/**
	 * Slides both figures apart 10 px per frame, then waits nCount more frames. The second half
	 * starts with nHoleState set to ATTACK, so initData gives the opponent the opening ball.
	 */
	private void drawHalf(Graphics g){
		if(nHoleX < 175 && nBlackX > 0){
	    	nHoleX += 10;
	        nBlackX -= 10;
	        g.drawImage(gameMain.gameImg.hole_dr, nHoleX, nHoleY, 
	        	Graphics.HCENTER | Graphics.VCENTER);
	        dg.drawImage(gameMain.gameImg.black_dr, nBlackX, nBlackY, 
	        	Graphics.HCENTER | Graphics.VCENTER, DirectGraphics.FLIP_HORIZONTAL);
	    }
	    else{
		    if(nCount <= 0){
		        nGameState = 2;
		    	nCount = 5;
		    	nHalf = 1;
		    	nTime = 90;
		        nATime = 15;
		        nHoleState = ATTACK;
		        nBlackState = DEFENCE;
		        initData();
		    }
			else
			    nCount--;
		}
	}
}

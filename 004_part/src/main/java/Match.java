/**
 * Plays one bout frame by frame between boxer1, the player, and boxer2, the NPC. Each process call
 * resolves hits, schedules the restart after a down, checks TKO and then KO, and ends the round
 * after ROUND_FRAME frames. After the last round the boxer with fewer total downs wins. Outcomes
 * are stored in result, end and matchEnd for getResultStr. Callers must set roundStart to true to
 * run each round, because process clears it when a round ends.
 */
public class Match {

	public static final int FRAME_RATE = 6;
	public static final int ROUND_FRAME = 1080;
	/**
	 * Indexed by boxer1.win: 0 wins gives 2 rounds, 5 gives 6, and 9 or more uses
	 * ROUND_MAX_RANKER, which is 10.
	 */
	public static final byte[] ROUND_MAX = {2,4,4,4,4,6,6,8,10}; 
	public static final byte ROUND_MAX_RANKER = 10;

	public static final int RESULT_WIN = 1;
	public static final int RESULT_LOSE = 2;
	public static final int RESULT_DRAW = 3;
	public static final int END_KO = 1;
	public static final int END_TKO = 2;
	public static final int END_JUDGE = 3;

	public byte roundMax;
	/**
	 * Static, so every Match shares it; the constructor resets it to 1.
	 */
	public static byte round;
	public int time;
	public int downTime;
	public int waitTime;
	public int result; // 1:win 2:lose 3:draw
	public int end; // 1:KO 2:TKO 3:decision

	public boolean roundStart;
	public boolean roundEnd;
	public boolean matchEnd;

	public Boxer boxer1;
	public Boxer boxer2;


	public Match(Boxer b1, Boxer b2) {
		boxer1 = b1;
		boxer2 = b2;
		roundMax = b1.win >= ROUND_MAX.length ? ROUND_MAX_RANKER
				: ROUND_MAX[b1.win];
		round = 1;
		time = 0;
		downTime = 0;
		waitTime = 0;
		roundStart = false;
		roundEnd = false;
		matchEnd = false;
		result = 0;
		end = 0;
	}

	public void process() {
		if (roundStart == false)
			return;

		// Cleared before the hit checks, so a down on the first frame after getting up starts
		// a new count.
		if (boxer1.lastAction < 11 && boxer2.lastAction < 11 && downTime != 0)
			downTime = 0;

		boxer1.hitCheck(boxer2);
		boxer2.hitCheck(boxer1);

		// ダウン発生時は再開までの待ち時間を決める
		if ((boxer1.nextAction >= 11 || boxer2.nextAction >= 11)
				&& downTime == 0) {
			downTime = time;
			
			// Only a boxer who is actually going down contributes, and the longer of the two
			// counts sets the wait.
			short d1 = boxer1.nextAction >= 11 ? boxer1.downCount :0;
			short d2 = boxer2.nextAction >= 11 ? boxer2.downCount : 0;
			short dd = d1 > d2 ? d1 : d2;			
			
			waitTime = 5 + downTime + dd * (FRAME_RATE);
		}

		// Both boxers resume together. A boxer at 0 hp restarts with hpMax/(downTotal+2), so hpMax
		// 300 with downTotal 1 gives 100.
		if (boxer1.waitFight && time == waitTime) {
			boxer1.waitFight = false;
			boxer2.waitFight = false;

			if (boxer1.hp == 0)
				boxer1.hp = (short) (boxer1.hpMax / (boxer1.downTotal + 2));
			if (boxer2.hp == 0)
				boxer2.hp = (short) (boxer2.hpMax / (boxer2.downTotal + 2));
		}

		// TKO is checked before KO, and a double stoppage is a draw. Returning here skips time++,
		// so the clock stops once a result is set.
		if (boxer1.isTKO()) {
			if (boxer2.isTKO()) {
				setResult(RESULT_DRAW, END_TKO);
			} else {
				setResult(RESULT_LOSE, END_TKO);

			}
			return;
		} else if (boxer2.isTKO()) {
			setResult(RESULT_WIN, END_TKO);

			return;
		}
		if (boxer1.isKO()) {
			if (boxer2.isKO()) {
				setResult(RESULT_DRAW, END_KO);

			} else {
				setResult(RESULT_LOSE, END_KO);

			}
			return;
		}
		else if (boxer2.isKO()) {
			setResult(RESULT_WIN, END_KO);

			return;
		}

		time++;
		// The round cannot end while either boxer is still waiting to resume after a down.
		if (time > ROUND_FRAME && boxer1.waitFight == false
				&& boxer2.waitFight == false) {
			roundStart = false;
			roundEnd = true;
			round++;
			time = 0;
			boxer1.initBeforeRound();
			boxer2.initBeforeRound();

			// round is clamped back so the final round number stays valid for display, and the
			// decision goes to whoever has fewer total downs.
			if (round > roundMax) {
				round = roundMax;
				if (boxer1.downTotal == boxer2.downTotal) {
					setResult(RESULT_DRAW, END_JUDGE);
				} else if (boxer1.downTotal < boxer2.downTotal)
					setResult(RESULT_WIN, END_JUDGE);
				else
					setResult(RESULT_LOSE, END_JUDGE);
			}

			return;
		}

		// The player learns and acts first, and then the NPC chooses its action against the
		// player's updated state.
		boxer1.learn();
		boxer1.process(boxer2);
		boxer2.nextNPCAction(boxer1);
		boxer2.process(boxer1);
	}

	private void setResult(int r, int e) {
		result = r;
		end = e;
		matchEnd = true;
	}

	/**
	 * count 0 gives the method and count 1 the outcome; any other count gives "". A TKO shows as
	 * "KO" here.
	 */
	public String getResultStr(int count) {
		String str = "";
		if (count == 0) {
			if (end == END_JUDGE)
				str = "Decision"; 
			else
				str = "KO"; 
		}
		if (count == 1) {
			if (result == RESULT_WIN) 
				str = "Victory"; 
			else if (result == RESULT_LOSE) 
				str = "Defeat"; 
			else 
				str = "Draw"; 
		}
		return str;
	}	
}

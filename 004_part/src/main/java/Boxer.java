import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

/**
 * A fighter: his record and strength, and his state in a bout.
 * Actions: 0 jab, 1 straight, 2 hook (from the upper guard), 3 left body, 4 right body,
 * 5 uppercut (from the lower guard), 6 upper guard, 7 lower guard, 8 sway, 11 falling,
 * 12 down on the canvas, 15 getting up. Punch kinds, as in pTraining and usepunch:
 * 0 jab, 1 straight, 2 hook, 3 body, 4 uppercut.
 */
public class Boxer {
	/** Frames each action lasts. */
	public static final int[] FRAME_MAX = {4, 5, 7, 5, 5, 8, 1, 1, 6, 0, 0, 10, 1, 1, 1, 8, 1};
	/** Stamina each action costs: the punches and the sway; a guard is free. */
	private static final int[] COST = {3, 5, 8, 5, 5, 9, 0, 0, 4};
	/** Frames after a sway in which a guard blocks nothing. */
	private static final int OPEN_FRAMES = 6;
	/** Damage of each punch before training and tiredness. */
	private static final int[] POWER = {4, 6, 9, 5, 5, 10};
	/** Punch kind of each punch action. */
	private static final int[] KIND = {0, 1, 2, 3, 3, 4};
	private static final String[] KIND_STR = {"Jab", "Straight", "Hook", "Body", "Uppercut"};
	/** Retirement: after this many defeats, or after this many wins. */
	private static final int RETIRE_LOSE = 5;
	private static final int RETIRE_WIN = 15;
	/** Count at which a downed boxer no longer gets up. */
	private static final int KO_COUNT = 10;
	/** First byte of a stored record; a new store holds zeros. */
	private static final byte MARK = 'B';
	private static final String[] NAMES = {"Rudi Kessler", "Tomas Varga", "Ken Oda", "Luis Pardo", "Ivo Brandt",
			"Sam Okoro", "Yuri Lenz", "Paco Ruiz", "Hugo Falk", "Nils Aaberg"};
	private static final Random RANDOM = new Random();

	public String name = "";
	public int weight;
	public short face;
	public int rank;
	public int win, lose, draw, ko, koTime;
	public boolean retired;
	public boolean arena;
	public String lastMatch = "19700101";
	public short[] pTraining = new short[5];
	public short[] usepunch = new short[5];
	public short[] train = new short[3];
	public short nextTraining;

	public short hp, hpMax = 100;
	public short sta, staLim, staMax = 100;
	public short downTotal, downCount, down;
	public short nextAction = 6;
	public int lastAction = 6;
	public int actionFrame;
	public boolean waitFight;
	public boolean hitNow, guardNow;
	public int hitPunch;
	public String hitMes = "";

	private int downsInRound;
	private boolean stayDown;
	private int guardBeforeSway = 6;
	private int guardTicks;
	private int open;

	public int random(int n) {
		return RANDOM.nextInt(n);
	}

	/**
	 * A new fighter. train counts the three kinds of early training (health, stamina, punch
	 * power); favourite holds his three favourite punch kinds.
	 */
	public void createBoxer(String name, short weight, short face, short[] train, short[] favourite,
			short nextTraining, short win, short lose, short draw, short ko, short rank) {
		this.name = name;
		this.weight = weight;
		this.face = face;
		this.train = train;
		this.nextTraining = nextTraining;
		this.win = win;
		this.lose = lose;
		this.draw = draw;
		this.ko = ko;
		this.rank = rank;
		hpMax = (short) (90 + 10 * train[0] + 5 * weight);
		staMax = (short) (90 + 10 * train[1]);
		for (int i = 0; i < favourite.length; i++) {
			pTraining[favourite[i]] += (short) (i == 0 ? 1 + train[2] : 1);
		}
	}

	/** An opponent near the player's level. */
	public void createRandomNPC(Boxer pc) {
		createOpponent(pc, 0, Math.max(0, pc.win - 1 + random(3)));
		rank = 0;
	}

	/** A ranked opponent, for a player with eight wins or more. */
	public void createRandomRankNPC(Boxer pc) {
		createOpponent(pc, 10, pc.win + random(4));
		rank = 1 + random(10);
	}

	private void createOpponent(Boxer pc, int extra, int win) {
		name = NAMES[random(NAMES.length)];
		weight = pc.weight;
		face = (short) random(6);
		lose = random(4);
		draw = random(2);
		this.win = win;
		ko = Math.min(random(3), win);
		hpMax = (short) Math.max(60, pc.hpMax - 10 + random(21) + extra);
		staMax = (short) Math.max(60, pc.staMax - 10 + random(21) + extra);
		for (int i = 0; i < 3; i++) {
			pTraining[random(5)]++;
		}
		lastMatch = "";
	}

	public void initBeforeMatch() {
		hp = hpMax;
		sta = staMax;
		staLim = staMax;
		downTotal = 0;
		down = 0;
		stayDown = false;
		guardTicks = 0;
	}

	public void initBeforeRound() {
		downsInRound = 0;
		staLim = (short) Math.max(staLim, staMax * 2 / 3);
		sta = staLim;
		lastAction = 6;
		nextAction = 6;
		actionFrame = 0;
		waitFight = false;
		open = 0;
		hitNow = false;
		guardNow = false;
		hitMes = "";
	}

	/** Checks whether other's punch lands on this boxer now, and takes its damage. */
	public void hitCheck(Boxer other) {
		hitNow = false;
		guardNow = false;
		hitMes = "";
		int punch = other.lastAction;
		if (punch > 5 || other.actionFrame != FRAME_MAX[punch] / 2 || lastAction >= 11 || waitFight
				|| lastAction == 8) {
			return;
		}
		int damage = (POWER[punch] + 2 * other.pTraining[KIND[punch]]) * (50 + 50 * other.sta / other.staMax) / 100;
		hitPunch = punch;
		boolean high = punch <= 2;
		if (open == 0 && ((high && lastAction == 6) || (!high && lastAction == 7))) {
			guardNow = true;
			hp = (short) Math.max(0, hp - damage / 4);
			sta = (short) Math.max(0, sta - damage / 2);
		} else {
			if (lastAction <= 5) {
				hitMes = "Counter";
				damage += damage / 2;
			}
			hitNow = true;
			hp = (short) Math.max(0, hp - damage);
			sta = (short) Math.max(0, sta - damage / 2);
			staLim = (short) Math.max(staMax / 3, staLim - damage / 4);
		}
		if (hp == 0) {
			knockDown(other);
		}
	}

	private void knockDown(Boxer other) {
		downTotal++;
		downsInRound++;
		lastAction = 11;
		nextAction = 11;
		actionFrame = 0;
		down = 3;
		downCount = (short) (2 + 2 * downsInRound + downTotal + random(3));
		stayDown = downCount >= KO_COUNT;
		waitFight = true;
		other.waitFight = true;
		hitMes = "DOWN";
	}

	/** Third down in a round. */
	public boolean isTKO() {
		return downsInRound >= 3;
	}

	/** Down and not up by the end of the count. */
	public boolean isKO() {
		return stayDown && !waitFight;
	}

	/** Counts the player's time in guard, which builds stamina after the bout. */
	public void learn() {
		if (lastAction == 6 || lastAction == 7) {
			guardTicks++;
		}
	}

	/** Advances this boxer by one frame. */
	public void process(Boxer other) {
		actionFrame++;
		if (lastAction >= 11) {
			if (lastAction == 11 && actionFrame >= FRAME_MAX[11]) {
				lastAction = 12;
				actionFrame = 0;
				down = 2;
			} else if (lastAction == 12 && !waitFight && !stayDown) {
				lastAction = 15;
				actionFrame = 0;
				down = 1;
			} else if (lastAction == 15 && actionFrame >= FRAME_MAX[15]) {
				lastAction = 6;
				nextAction = 6;
				actionFrame = 0;
				down = 0;
			}
			return;
		}
		if (waitFight) {
			return;
		}
		if (open > 0) {
			open--;
		}
		if (lastAction <= 5 || lastAction == 8) {
			if (actionFrame >= FRAME_MAX[lastAction]) {
				if (lastAction == 8) {
					open = OPEN_FRAMES;
				}
				lastAction = lastAction == 8 ? guardBeforeSway : lastAction <= 2 ? 6 : 7;
				nextAction = (short) lastAction;
				actionFrame = 0;
			}
			return;
		}
		if (sta < staLim) {
			sta++;
		}
		if (nextAction != lastAction && nextAction <= 8) {
			if (sta < COST[nextAction]) {
				nextAction = (short) lastAction;
				return;
			}
			sta -= COST[nextAction];
			if (nextAction == 8) {
				guardBeforeSway = lastAction;
			}
			lastAction = nextAction;
			actionFrame = 0;
		}
	}

	/** The computer's choice: guard against the player's punch, sway, or punch from its guard. */
	public void nextNPCAction(Boxer player) {
		if (lastAction != 6 && lastAction != 7) {
			return;
		}
		int p = player.lastAction;
		if (p <= 5 && player.actionFrame == 0) {
			int r = random(10);
			nextAction = (short) (r < 2 ? 8 : r < 6 ? (p <= 2 ? 6 : 7) : lastAction);
		} else if (random(12) == 0 && sta > staLim / 3) {
			int punch = random(3) + (lastAction == 7 ? 3 : 0);
			nextAction = (short) punch;
		} else if (random(30) == 0) {
			nextAction = (short) (lastAction == 6 ? 7 : 6);
		}
	}

	/**
	 * After a bout: the record, growth in health, stamina and the most used punch, and retirement.
	 * result 1 win, 2 defeat, 3 draw; end 1 KO, 2 TKO, 3 decision; time is the frames of the last
	 * round.
	 */
	public void growUp(int result, int end, int time) {
		int gain;
		if (result == Match.RESULT_WIN) {
			win++;
			gain = 3;
			if (end != Match.END_JUDGE) {
				ko++;
				koTime += (Match.round - 1) * Match.ROUND_FRAME / Match.FRAME_RATE + time / Match.FRAME_RATE;
			}
		} else if (result == Match.RESULT_LOSE) {
			lose++;
			gain = 1;
		} else {
			draw++;
			gain = 2;
		}
		int hpUp = gain + (train[0] > 0 ? 1 : 0);
		int staUp = gain / 2 + 1 + guardTicks / 600;
		hpMax += hpUp;
		staMax += staUp;
		int most = 0;
		for (int i = 1; i < 5; i++) {
			if (usepunch[i] > usepunch[most]) {
				most = i;
			}
		}
		String punchUp = "";
		if (usepunch[most] > 0 && result != Match.RESULT_LOSE) {
			pTraining[most]++;
			punchUp = " " + KIND_STR[most] + "+1";
		}
		usepunch = new short[5];
		guardTicks = 0;
		retired = lose >= RETIRE_LOSE || win >= RETIRE_WIN;
		BoxingCanvas.upParam = "Str+" + hpUp + " Sta+" + staUp + punchUp;
	}

	/** True when this retired boxer's record beats the Hall of Fame record (none counts as beaten). */
	public boolean isHiScore(Boxer record) {
		return record == null || !record.arena || win > record.win || (win == record.win && lose < record.lose);
	}

	/** The fighter: his record, as in a Hall of Fame record, then his strength and training. */
	public void read(DataInputStream in) throws Exception {
		readRecord(in);
		face = in.readShort();
		hpMax = in.readShort();
		staMax = in.readShort();
		for (int i = 0; i < 5; i++) {
			pTraining[i] = in.readShort();
			usepunch[i] = in.readShort();
		}
		for (int i = 0; i < 3; i++) {
			train[i] = in.readShort();
		}
		nextTraining = in.readShort();
		retired = in.readBoolean();
		lastMatch = in.readUTF();
	}

	public void write(DataOutputStream out) throws Exception {
		writeRecord(out);
		out.writeShort(face);
		out.writeShort(hpMax);
		out.writeShort(staMax);
		for (int i = 0; i < 5; i++) {
			out.writeShort(pTraining[i]);
			out.writeShort(usepunch[i]);
		}
		for (int i = 0; i < 3; i++) {
			out.writeShort(train[i]);
		}
		out.writeShort(nextTraining);
		out.writeBoolean(retired);
		out.writeUTF(lastMatch);
	}

	/** A Hall of Fame record. */
	public void readArena(DataInputStream in) throws Exception {
		readRecord(in);
		arena = true;
	}

	public void writeArena(DataOutputStream out) throws Exception {
		writeRecord(out);
	}

	/** The mark, the name, the weight class and the record; a blank store record has no mark. */
	private void readRecord(DataInputStream in) throws Exception {
		if (in.readByte() != MARK) {
			throw new DataNotFoundException();
		}
		name = in.readUTF();
		weight = in.readShort();
		rank = in.readShort();
		win = in.readShort();
		lose = in.readShort();
		draw = in.readShort();
		ko = in.readShort();
		koTime = in.readInt();
	}

	private void writeRecord(DataOutputStream out) throws Exception {
		out.writeByte(MARK);
		out.writeUTF(name);
		out.writeShort(weight);
		out.writeShort(rank);
		out.writeShort(win);
		out.writeShort(lose);
		out.writeShort(draw);
		out.writeShort(ko);
		out.writeInt(koTime);
	}
}

/*
 * Loads every bitmap the game draws from the /img resource folder in one pass when the object is
 * built, and exposes them as package-visible fields that drawing code reads directly. Nothing is
 * loaded lazily, so building this object is the only step needed before the fields are read.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class GameImageLoader {
    Image win;
    Image lose;
    Image block;
    Image dunk;
    Image goal;
    Image nogoal;
    Image bg;
    Image bg2;
    Image bottom;
    Image arrow;
    Image button_1;
    Image button_2;
    Image ball_1;
    Image ring_1;
    Image gauge;
    Image score;
    Image shadow;
    Image time;
    Image top;
    /**
     * num[i] holds the file num_i.png for each i from 0 to 9.
     */
    Image[] num = new Image[10];
    Image hole_ab;//User
    Image hole_af;
    Image hole_ar;
    Image hole_db;
    Image hole_dr;
    Image hole_jb;
    Image hole_jbr;
    Image hole_jfl;
    Image hole_jr;
    Image black_ab;//Com
    Image black_af;
    Image black_ar;
    Image black_db;
    Image black_dr;
    Image black_jb;
    Image black_jbr;
    Image black_jfl;
    Image black_jr;

    /**
     * All loads share one try block with an empty catch, so an IOException on any file ends
     * loading there: every field assigned after it stays null and no error reaches the caller.
     */
    public GameImageLoader() {
        try {
            this.bg = Image.createImage("/img/bg1.png");
            this.bg2 = Image.createImage("/img/bg2.png");
            this.bottom = Image.createImage("/img/bottom.png");
            this.top = Image.createImage("/img/top.png");
            this.button_1 = Image.createImage("/img/button_1.png");
            this.button_2 = Image.createImage("/img/button_2.png");
            this.ball_1 = Image.createImage("/img/ball_1.png");
            this.ring_1 = Image.createImage("/img/ring_1.png");
            this.gauge = Image.createImage("/img/gauge.png");
            this.score = Image.createImage("/img/score.png");
            this.shadow = Image.createImage("/img/shadow.png");
            this.time = Image.createImage("/img/time.png");
            // Each path is built by appending the index, so pass 3 loads /img/num_3.png into
            // num[3].
            for (int i = 0; i < 10; i++)
                this.num[i] = Image.createImage(new StringBuffer().append("/img/num_").append(i).append(".png").toString());
            // The nine hole_ fields load player1_ files and the nine black_ fields below load
            // player2_ files with the same suffixes in the same order, so each hole_ field has a
            // black_ counterpart.
            this.hole_ab = Image.createImage("/img/player1_g.png");
            this.hole_af = Image.createImage("/img/player1_b.png");
            this.hole_ar = Image.createImage("/img/player1_w.png");
            this.hole_db = Image.createImage("/img/player1_i.png");
            this.hole_dr = Image.createImage("/img/player1_s.png");
            this.hole_jb = Image.createImage("/img/player1_p.png");
            this.hole_jbr = Image.createImage("/img/player1_n.png");
            this.hole_jfl = Image.createImage("/img/player1_e.png");
            this.hole_jr = Image.createImage("/img/player1_y.png");
            this.black_ab = Image.createImage("/img/player2_g.png");
            this.black_af = Image.createImage("/img/player2_b.png");
            this.black_ar = Image.createImage("/img/player2_w.png");
            this.black_db = Image.createImage("/img/player2_i.png");
            this.black_dr = Image.createImage("/img/player2_s.png");
            this.black_jb = Image.createImage("/img/player2_p.png");
            this.black_jbr = Image.createImage("/img/player2_n.png");
            this.black_jfl = Image.createImage("/img/player2_e.png");
            this.black_jr = Image.createImage("/img/player2_y.png");
            // The arrow and the four img_ images load last, so they are the first to stay null if
            // any earlier file fails.
            this.arrow = Image.createImage("/img/arrow.png");
            this.block = Image.createImage("/img/img_block.png");
            this.nogoal = Image.createImage("/img/img_nogoal.png");
            this.goal = Image.createImage("/img/img_goal.png");
            this.dunk = Image.createImage("/img/img_dunk.png");
        } catch (IOException e) {
        }
    }
}

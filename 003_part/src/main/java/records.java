/*
 * Keeps five high scores in descending order, with index 0 the highest, plus the IGhelp flag, and
 * writes each change straight to the PF_HS and PF_IGH record stores as decimal text. The
 * constructor loads both stores and falls back to 100, 50, 30, 20, 10 and IGhelp true when a value
 * is missing.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class records {
    private int score[] = new int[5];
    private boolean IGhelp;

    /**
     * t must be 0 to 4; any other value throws ArrayIndexOutOfBoundsException.
     */
    public int getValue(int t) {
	return (score[t]);
    }

    private void saveScore() {
	RecordStore r = null;
	
	try {
            r = RecordStore.openRecordStore("PF_HS",true);
            // On the first save, records 1 to 5 do not exist, so setRecord throws and the catch
            // adds all five instead.
            try {
                for(int i=0; i<5; i++) {		    
                    r.setRecord(i+1,String.valueOf(score[i]).getBytes(),0,String.valueOf(score[i]).length());
                }
            } catch(RecordStoreException rse) {
                try {
		    for(int i=0; i<5;i++) {
			int recnum;
			do {
			    recnum = r.addRecord(String.valueOf(score[i]).getBytes(),0,String.valueOf(score[i]).length());
			} while (recnum==0);
		    }
                } catch(Exception x) {}
            }
        } catch (Exception e) {	}     

	try {
            r.closeRecordStore();
	} catch(Exception e) { }
    }

    public void setValue(int t) {
        // Overwrites the lowest slot and bubbles the new value up in one pass, which is enough
        // because the other four are already sorted: with 100, 50, 30, 20, 10 and t=40 the result
        // is 100, 50, 40, 30, 20. t is not compared with the table here; compareValue does that
        // check, and without it t=5 would replace the 10.
        score[4] = t;
        for(int i = 4;i>0;i--) {
            if(score[i]>score[i-1]) {
                int t2 = score[i];
                score[i] = score[i-1];
                score[i-1] = t2;
            }
        }
	saveScore();
    }

    public void ResetScores() {
	score[0] =100;
	score[1] =50;
	score[2] =30;
	score[3] =20;
	score[4] =10;
        
	saveScore();
    }

    public boolean compareValue(int t) {
    	// Strictly greater, so a score equal to the lowest entry does not qualify.
    	if(t > score[4])
    	    return true;
    	else
    	    return false;
    }

    public boolean getIGhelp() {
	return(IGhelp);
    }

    private void saveIGhelp() {
	RecordStore r = null;
	int flag = IGhelp?1:0;

	try {
            r = RecordStore.openRecordStore("PF_IGH",true);
            try {
                r.setRecord(1,String.valueOf(flag).getBytes(),0,String.valueOf(flag).length());
            } catch(RecordStoreException rse) {
                try {
		    int recnum;
		    do {
			recnum = r.addRecord(String.valueOf(flag).getBytes(),0,String.valueOf(flag).length());
		    } while (recnum==0);
                } catch(Exception x) {}
            }
        } catch (Exception e) {	}


	try {
            r.closeRecordStore();
	} catch(Exception e) { }
    }    

    public void setIGhelp(boolean val) {
	IGhelp = val;
	saveIGhelp(); 
    }


    public records() {

	// Initialise the array here
	score[0] =100;
	score[1] =50;
	score[2] =30;
	score[3] =20;
	score[4] =10;

	RecordStore r = null;
	try {
	    r = RecordStore.openRecordStore("PF_HS",true);
	    for(int i=0;i<5;i++) {
		// If any record is missing or does not parse, the loop stops: earlier slots keep their
		// loaded values and the rest keep the defaults.
		int s = Integer.valueOf(new String(r.getRecord(i+1))).intValue();
		score[i] = s;
	    }
	} catch(Exception e) { }
	try {
            r.closeRecordStore();
	} catch(Exception e) { }


	try {
            r = RecordStore.openRecordStore("PF_IGH",true);
            int flag = Integer.valueOf(new String(r.getRecord(1))).intValue();
            IGhelp = (flag==1)?true:false;
        } catch (Exception e) {
            IGhelp = true;
        }
	try {
            r.closeRecordStore();
	} catch(Exception e) { }
    }
}

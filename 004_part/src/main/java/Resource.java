/*
 * Provides the game's persistent and bundled data. The record store "boxing" holds two boxer
 * records and three arena records, which are rebuilt as zero-filled placeholders when fewer than
 * five records exist. getBoxer and setBoxer serialize a Boxer through Data streams, using read and
 * write for boxers and readArena and writeArena for arenas. Every call opens and closes the store.
 * Figures, motion, texture, PNG images and sound players are loaded from jar resources whose paths
 * are built from an index.
 */
import com.vodafone.v10.graphics.j3d.ActionTable;
import com.vodafone.v10.graphics.j3d.Figure;
import com.vodafone.v10.graphics.j3d.Texture;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Resource {

	private static final String rs_name = "boxing";
	//本体
	private static final int rsID_my = 1;
	private static final int rsID_enemy = 2;
	
	/**
	 * These map a slot index to a record ID, and an entry of 0 is rejected with
	 * DataNotFoundException. They must match the order in which InitRecordStore adds records.
	 */
	private static int[] boxerIndex = { 1, 2 };
	/**
	 * Placeholder record sizes. setRecord later replaces each record with the real serialized
	 * length.
	 */
	private static int boxerSize = 512;
	private static int[] arenaIndex = { 3, 4, 5 };	
	private static int arenaSize = 128;

	//ＳＥ/ＢＧＭ
	private static int[] waveIndex = {
		1, 
		2, 
		3, 
		4			
	};
	private static int[] midiIndex = {
		1, 

		2, 

	};
	
	private Alert alert;
	public boolean noData;
	
	public short uidflag = 0;

	public Resource() throws Exception {
		this.InitRecordStore();
	}

	
	public void InitRecordStore() {
		boolean remake = false;
		System.out.println("InitRecordStore() - Start");
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(rs_name, true);
			// The threshold is 2 + 3 = 5, so a store with fewer than 5 records is rebuilt.
			if (rs.getNumRecords() < boxerIndex.length + arenaIndex.length) {
				remake = true;
			}
		} catch (Exception e) {
			System.out.println("REMAKE RS:");
			remake = true;
		} finally {
			// If opening failed, rs is null and the failure to close is swallowed here.
			try {
				rs.closeRecordStore();
			}catch(Exception e){}
		}

		if (remake) {
			System.out.println("start remake;");

			try {
				// Appends two boxer-sized and three arena-sized zero records; records already in
				// the store are kept.
				rs = RecordStore.openRecordStore(rs_name, true);

				byte[] b = new byte[boxerSize];
				rs.addRecord(b, 0, boxerSize);
				rs.addRecord(b, 0, boxerSize);

				byte[] a = new byte[arenaSize];
				rs.addRecord(a, 0, arenaSize);
				rs.addRecord(a, 0, arenaSize);
				rs.addRecord(a, 0, arenaSize);

				
			} catch (Exception ee) {
				System.out.println(ee);
			} finally {
				try {
					rs.closeRecordStore();
				}catch(Exception e){}
			}
			System.out.println("end remake");
		}
		System.out.println("InitRecordStore() - End : remake="+ remake);
	}
	
	
	public Boxer getBoxer(int index) throws Exception {
		// A slot outside the array throws ArrayIndexOutOfBoundsException before this check runs.
		if (boxerIndex[index] == 0)
			throw new DataNotFoundException();

		System.out.println("getBoxer() - Start : index=" + index);

		// Opened without create, so a missing store throws to the caller instead of being rebuilt.
		RecordStore rs = RecordStore.openRecordStore(rs_name, false);
		ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(boxerIndex[index]));
		DataInputStream dis = new DataInputStream(bais);
		Boxer boxer = null;
		try {
			boxer = new Boxer();
			boxer.read(dis);
		} finally {
			// The streams and store are closed even when Boxer.read throws; the exception still
			// reaches the caller.
			dis.close();
			bais.close();
			rs.closeRecordStore();
		}
		System.out.println("getBoxer() - End : Boxer="+ boxer);
		return boxer;
	}
	public void setBoxer(Boxer b, int index) throws Exception {
		System.out.println("setBoxer() - Start : index=" + index);
		if ( boxerIndex[index] == 0)
			throw new DataNotFoundException();
		

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		final DataOutputStream dos = new DataOutputStream(baos);
		// Serializes before opening the store, so a failing write never leaves the store open.
		b.write(dos);
		RecordStore rs = RecordStore.openRecordStore(rs_name, false);
		try {
			final byte[] data = baos.toByteArray();
			// Replaces the whole record, whose length becomes data.length.
			rs.setRecord(boxerIndex[index], data, 0, data.length);
		} catch (RecordStoreException e) {
			System.out.println("setBoxer Exception:" + e);
			throw e;
		} finally {
			try {
				rs.closeRecordStore();
			} catch (Exception e) {
			}
		}
		System.out.println("setBoxer() - End");
	}
	
	/**
	 * Arena data is read into a Boxer through readArena instead of a separate type.
	 */
	public Boxer getArena(int index) throws Exception {
		if (arenaIndex[index] == 0)
			throw new DataNotFoundException();

		RecordStore rs = RecordStore.openRecordStore(rs_name, false);
		ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(arenaIndex[index]));
		DataInputStream dis = new DataInputStream(bais);
		try {
			Boxer boxer = new Boxer();
			boxer.readArena(dis);
			return boxer;
		} finally {
			dis.close();
			bais.close();
			rs.closeRecordStore();
		}
	}
	public void setArena(Boxer b, int index) throws Exception {
		if (arenaIndex[index] == 0)
			throw new DataNotFoundException();

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		final DataOutputStream dos = new DataOutputStream(baos);
		b.writeArena(dos);
		RecordStore rs = RecordStore.openRecordStore(rs_name, false);
		try {
			final byte[] data = baos.toByteArray();
			rs.setRecord(arenaIndex[index], data, 0, data.length);
		} catch (RecordStoreException e){
			throw e;
		} finally {
			try {
				rs.closeRecordStore();
			}catch (Exception e){}
		}
	}
	
	public Figure getNPCFigure(int index) throws Exception {
		// For example, index 2 loads "3d/c4npc2.mbac".
		return new Figure("3d/c4npc" + index + ".mbac");
	}
	
	public Figure getPCFigure() throws Exception {
		return new Figure("3d/c4pc.mbac");
	}
	
	public ActionTable getMotion() throws Exception {
		return new ActionTable("3d/c4motion.mtra");
	}
	
	public Texture getTexture() throws Exception {
		return new Texture("3d/c4texture.bmp", true);
	}
	
	/**
	 * A missing or unreadable image yields null instead of an exception, so callers must handle
	 * null. Index 3 loads "2d/g3.png".
	 */
	public Image getImage(int index) throws Exception {
		String url = "2d/g" + index + ".png";
		Image i = null; 
		try {
			i = Image.createImage(url);
		} catch(Exception e) {}
		return i;
	}	
	
	public Player getWave(int index) throws Exception {
		// Slot 0 maps to "sound/se1.wav". If the player cannot be created, the error is printed
		// and null is returned.
		if (waveIndex[index] == 0)
			throw new DataNotFoundException();
		String url = "sound/se" + waveIndex[index] + ".wav";
		Player p = null; 
		try {
			p = Manager.createPlayer("resource://" + url);
		} catch(Throwable e) {
			System.out.println("douyo//" + e);
		}
		return p;
	}	
	public Player getMIDI(int index) throws Exception {
		// Slot 1 maps to "sound/m2.mid"; failures are handled the same way as in getWave.
		if(midiIndex[index] == 0)
			throw new DataNotFoundException();
		String url = "sound/m" + midiIndex[index] + ".mid";
		Player p = null; 
		try {
			p = Manager.createPlayer("resource://" + url);
		} catch(Throwable e) {
			System.out.println("douyo//" + e);
		}
		return p;
	}	
	
	public String getURL(int index) throws Exception {
		return null;
	}
	
	public void setURL(String value, int index) throws Exception {
	}
	
}

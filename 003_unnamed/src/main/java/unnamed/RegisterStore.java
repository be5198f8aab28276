/*
 * Keeps one registration name, written with writeUTF, as record 1 of the record store
 * "register.dat". load sets status to 0 once the name is read and leaves it at -1 otherwise. save
 * returns 0 on success; on failure it deletes the store and returns 2.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RegisterStore {
	public String registerName;
	public int    status;

	public static RegisterStore load() {

		RegisterStore register = new RegisterStore();
		register.status = -1;

		RecordStore rms = null;
		try {
			// With create set to false, a missing store throws, leaving status -1 and registerName
			// null.
			rms = RecordStore.openRecordStore("register.dat", false);

			byte[] bytes = rms.getRecord(1);

			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			DataInputStream dis  = new DataInputStream(bais);

			register.registerName  = dis.readUTF();

			register.status = 0;
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			RecentStore.closeStore(rms);
		}

		return register;
	}

	public static int save(String registerName) {

		RecordStore rms = null;
		try {
			rms = RecordStore.openRecordStore("register.dat", true);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			dos.writeUTF(registerName);

			byte[] bytes = baos.toByteArray();
			// The name is kept in record 1; it is added once and overwritten afterwards.
			if (rms.getNumRecords() == 0) {
				rms.addRecord(bytes, 0, bytes.length);
			} else {
				rms.setRecord(1, bytes, 0, bytes.length);
			}

			return 0;

		} catch(Exception e) {
			e.printStackTrace();
			// A MIDP record store can't be deleted while still open, so it is closed first. rms is
			// cleared so the finally block passes null instead of closing it again.
			RecentStore.closeStore(rms);
			rms = null;
			deleteStore();
		} finally {
			RecentStore.closeStore(rms);
		}

		return 2;
	}

	public static void deleteStore() {

		try {
			RecordStore.deleteRecordStore("register.dat");
		} catch(RecordStoreException rse) {
			rse.printStackTrace();
		}
	}
}

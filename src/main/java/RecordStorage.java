/*
 * Stores one byte array per save slot in a MIDP record store named from the slot number, always as
 * record 1. Every method catches its own exceptions: read then returns null, exists and write
 * return false, and delete does nothing.
 */
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

public final class RecordStorage {

	/**
	 * For example slot 2 gives the store name template.1p_2.
	 */
	private static String slotName(int slot) {
		return "template.1p" + "_" + String.valueOf(slot);
	}


	public static void delete(int slot) {
		try {
			RecordStore.deleteRecordStore(slotName(slot));
		} catch (Exception e) {
		}
	}


	public static boolean exists(int slot) {
		RecordStore rs = null;
		int numRecords = 0;
		try {
			rs = RecordStore.openRecordStore(slotName(slot), false);
			numRecords = rs.getNumRecords();
		} catch (Exception e) {
		}

		closeStore(rs);

		return numRecords != 0;
	}


	public static byte[] read(int slot, int reserved) {
		RecordStore store = null;
		byte[] data = null;
		try {
			store = RecordStore.openRecordStore(slotName(slot),
					false);
			data = store.getRecord(1);
		} catch (Exception e) {
		}

		closeStore(store);

		return data;
	}

	/**
	 * 
	 * @param slot
	 * @param reserved
	 * @param data
	 * @return
	 */
	public static boolean write(int slot, int reserved, byte[] data) {
		boolean status = false;
		RecordStore store = null;
		String filename = slotName(slot);
		try {
			try {
				store = RecordStore.openRecordStore(filename, false);
			} catch (Exception e) {
				closeStore(null);

				store = RecordStore.openRecordStore(filename, true);
			}

			// setRecord throws InvalidRecordIDException when the store has no record 1, as in a
			// newly created store; addRecord then creates it, and an empty store hands out id 1
			// first.
			store.setRecord(1, data, 0, data.length);
			status = true;
		} catch (InvalidRecordIDException e) {
			try {
				store.addRecord(data, 0, data.length);
				status = true;
			} catch (Exception e2) {
			}
		} catch (Exception e) {
		}
		closeStore(store);

		return status;
	}

	/**
	 * 
	 * @param store
	 */
	private static void closeStore(RecordStore store) {
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}
}

/*
 * Saves the selected card, lives, three CardData arrays and the sound setting as one RMS record.
 * saveData recreates the store each time, so the store holds only the record just written.
 * loadData reads the first enumerated record back into the same static fields. Both methods walk
 * the fields in the same order, so a change to one must be mirrored in the other.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStorage 
{
	private static String storeName = "cdzrms";
	public static short levelIndex;
	public static short lives;
	public static boolean soundEnabled;
	/**
	 * Returns the second within the current minute, 0 to 59; only the Calendar.SECOND read affects
	 * the result.
	 */
	public static int getSeconds()
	{
		final Calendar calendar;
		(calendar = Calendar.getInstance()).get(Calendar.HOUR);
		calendar.get(Calendar.HOUR_OF_DAY);
		calendar.get(Calendar.MINUTE);
		final int seconds = calendar.get(Calendar.SECOND);
		calendar.get(Calendar.YEAR);
		calendar.get(Calendar.MONTH);
		calendar.get(Calendar.DATE);
		return seconds;
	}
	public static boolean saveData() 
	{
		RecordStore openRecordStore = null;
		// Opening with create before deleting ensures there is a store to delete; the reopened
		// store is empty, so the record added below is the only one.
		try {
			(openRecordStore = RecordStore.openRecordStore(RecordStorage.storeName, true)).closeRecordStore();
			RecordStore.deleteRecordStore(RecordStorage.storeName);
			openRecordStore = RecordStore.openRecordStore(RecordStorage.storeName, true);
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		// Without a store there is nowhere to write.
		if (openRecordStore == null) {
			return false;
		}
		final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
		// Layout: int selectedCard, short lives, then for cardIds, cardFlags and cardBytes a short
		// count followed by the items, then a boolean for sound.
		try {
			dataOutputStream.writeInt(CardData.selectedCard);
			dataOutputStream.writeShort((int)RecordStorage.lives);
			if (CardData.cardIds != null) {
				// Counts are written as shorts, so a length above 32767 reads back as a negative
				// count.
				dataOutputStream.writeShort(CardData.cardIds.length);
				for (int i = 0; i < CardData.cardIds.length; ++i) {
					dataOutputStream.writeShort((int)CardData.cardIds[i]);
				}
			}
			else {
				// A null array is saved as count 0, which loadData turns back into null; an empty
				// array also comes back as null.
				dataOutputStream.writeShort(0);
			}
			if (CardData.cardFlags != null) {
				dataOutputStream.writeShort(CardData.cardFlags.length);
				for (int j = 0; j < CardData.cardFlags.length; ++j) {
					dataOutputStream.writeShort((int)CardData.cardFlags[j]);
				}
			}
			else {
				dataOutputStream.writeShort(0);
			}
			if (CardData.cardBytes != null) {
				dataOutputStream.writeShort(CardData.cardBytes.length);
				for (int k = 0; k < CardData.cardBytes.length; ++k) {
					dataOutputStream.writeByte((int)CardData.cardBytes[k]);
				}
			} else {
				dataOutputStream.writeShort(0);
			}
			dataOutputStream.writeBoolean(RecordStorage.soundEnabled);
			final byte[] byteArray = byteArrayOutputStream.toByteArray();
			openRecordStore.addRecord(byteArray, 0, byteArray.length);
			openRecordStore.closeRecordStore();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (RecordStoreNotOpenException e) {
			e.printStackTrace();
			return false;
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
			return false;
		} catch (RecordStoreException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Opening with create set to true means a missing store is created empty, closed again, and
	 * the method returns false. Fields must be read in the order saveData writes them.
	 */
	public static boolean loadData() 
	{
		RecordStore openRecordStore = null;
		RecordEnumeration enumerateRecords = null;
		byte[] data = null;
		try {
			openRecordStore = RecordStore.openRecordStore(RecordStorage.storeName, true);
			// With no filter or comparator the order is unspecified, but saveData leaves a single
			// record, so the first one found is that record.
			enumerateRecords = openRecordStore.enumerateRecords(null, null, false);
			if (enumerateRecords.hasNextElement()) {
				data = openRecordStore.getRecord(enumerateRecords.nextRecordId());
			}
			enumerateRecords.destroy();
			// With no record the store is closed here; else once the record is read.
			if (data == null) {
				openRecordStore.closeRecordStore();
			}
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		
        if (data != null) {
			final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
			try {
				CardData.selectedCard = dataInputStream.readInt();
				RecordStorage.lives = dataInputStream.readShort();
				final short idCount = dataInputStream.readShort();
				// A count of zero or less leaves the array null and reads no items.
				if (idCount > 0) {
					CardData.cardIds = new short[(int)idCount];
					for (int i = 0; i < (int)idCount; ++i) {
						CardData.cardIds[i] = dataInputStream.readShort();
					}
				}
				else {
					CardData.cardIds = null;
				}
				final short flagCount = dataInputStream.readShort();
				if (flagCount > 0) {
					CardData.cardFlags = new short[(int)flagCount];
					for (int j = 0; j < (int)flagCount; ++j) {
						CardData.cardFlags[j] = dataInputStream.readShort();
					}
				}
				else {
					CardData.cardFlags = null;
				}
				short byteCount = dataInputStream.readShort();
				if (byteCount > 0) {
					CardData.cardBytes = new byte[(int)byteCount];
					for (int k = 0; k < (int)byteCount; ++k) {
						CardData.cardBytes[k] = dataInputStream.readByte();
					}
				} else {
					CardData.cardBytes = null;
				}
				RecordStorage.soundEnabled = dataInputStream.readBoolean();
				openRecordStore.closeRecordStore();
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} catch (RecordStoreNotOpenException e) {
				e.printStackTrace();
				return false;
			} catch (RecordStoreFullException e) {
				e.printStackTrace();
				return false;
			} catch (RecordStoreException e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}
}

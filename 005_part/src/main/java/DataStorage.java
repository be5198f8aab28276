/*
 * Keeps the game settings and three high scores in one record of a MIDP RecordStore, packing the
 * SystemData fields into bytes and back. loadSettings opens the store, creating it when absent,
 * and if it holds a record it applies record 1 through applySettings; otherwise it loads defaults
 * with resetSettings and writes them as the first record. saveSettings packs the current fields
 * with buildSettingsRecord and adds or overwrites record 1. Multi-byte values are stored
 * big-endian, and both public methods ignore every exception and still try to close the store.
 */
import javax.microedition.rms.RecordStore;

public class DataStorage {
  public void loadSettings() {
    RecordStore record_store = null;

    try {
      // Passing true creates the store when it does not exist, so a first launch reaches the else
      // branch with zero records.
      record_store = RecordStore.openRecordStore("MsPacman", true);

      if(record_store.getNumRecords() > 0) {
        // RecordStore IDs start at 1, so the first record ever added is the one read here.
        applySettings(record_store.getRecord(1));
      }
      else {
        // The defaults must be set first, because buildSettingsRecord reads these same SystemData
        // fields.
        resetSettings();
        byte[] record = buildSettingsRecord();

        record_store.addRecord(record, 0, record.length);
      }
    } catch(Exception exception) {
    } // end of try-catch

    try {
      // Runs whether or not the first block threw, and a failure while closing is ignored as well.
      record_store.closeRecordStore();
    } catch(Exception exception) {
    } // end of try-catch

    record_store = null;
  }

  public void saveSettings() {
    RecordStore record_store = null;

    try {
      record_store = RecordStore.openRecordStore("MsPacman", true);

      byte[] record = buildSettingsRecord();

      // With no records yet, addRecord creates record 1; after that, record 1 is overwritten in
      // place, so the store never grows past one record.
      if(record_store.getNumRecords() <= 0) {
        record_store.addRecord(record, 0, record.length);
      } else {
        record_store.setRecord(1, record, 0, record.length);
      }
    } catch (Exception exception) {
    } // end of try-catch

    try {
      record_store.closeRecordStore();
    } catch(Exception exception) {
    } // end of try-catch

    record_store = null;
  }

  /**
   * Reads the fields in the order buildSettingsRecord writes them; a record too short for a field
   * throws, and the catch leaves earlier fields updated and later ones unchanged.
   */
  private void applySettings(byte[] record) {
    try {
      int offset = 0;
      if(record[offset++] != 0) {
        SystemData.soundEnabled = true;
      } else {
        SystemData.soundEnabled = false;
      }

      if(record[offset++] != 0) {
        SystemData.vibrationEnabled = true;
      } else {
        SystemData.vibrationEnabled = false;
      }

      // Each byte is sign-extended when shifted, so the masks keep only its own 8 bits; for
      // example bytes 0, 0, 0x03, 0xE8 give 1000.
      SystemData.highScore0 = (record[offset++] << 24) & 0xff000000 | (record[offset++] << 16) & 0xff0000 | (record[offset++] << 8) & 0xff00 | record[offset++] & 0xff;
      SystemData.highScore1 = (record[offset++] << 24) & 0xff000000 | (record[offset++] << 16) & 0xff0000 | (record[offset++] << 8) & 0xff00 | record[offset++] & 0xff;
      SystemData.highScore2 = (record[offset++] << 24) & 0xff000000 | (record[offset++] << 16) & 0xff0000 | (record[offset++] << 8) & 0xff00 | record[offset++] & 0xff;

      // Two bytes 0x00, 0x01 give maxLevel 1.
      SystemData.maxLevel = (short)((record[offset++] << 8) & 0xff00 | record[offset++] & 0xff);
      SystemData.lives = (byte)(record[offset++] & 0xff);
      SystemData.bonus = (record[offset++] << 24) & 0xff000000 | (record[offset++] << 16) & 0xff0000 | (record[offset++] << 8) & 0xff00 | record[offset++] & 0xff;

      // A zero byte leaves firstRun as it is; only a nonzero byte clears it.
      if(record[offset++] != 0) {
        SystemData.firstRun = false;
      }

      if(SystemData.gameScreen != null) {
        // The last byte is read only when a game screen exists to receive it.
        SystemData.gameScreen.pauseHint = (record[offset++] != 0);
      }
    } catch(Exception exception) {
    }
  }

  /**
   * Layout in a fixed 128-byte buffer, with unused bytes left at zero: 0 sound, 1 vibration, 2-5
   * highScore0, 6-9 highScore1, 10-13 highScore2, 14-15 maxLevel, 16 lives, 17-20 bonus, 21
   * not-first-run, 22 pauseHint. applySettings must read the fields in the same order.
   */
  public static byte[] buildSettingsRecord() {
    // A new array is zero-filled, so every byte past the written fields stays 0.
    byte[] record = new byte[128];
    int offset = 0;

    if(SystemData.soundEnabled) {
      record[offset++] = 1;
    } else {
      record[offset++] = 0;
    }

    if(SystemData.vibrationEnabled) {
      record[offset++] = 1;
    } else {
      record[offset++] = 0;
    }

    // Masking and shifting take one byte at a time, high byte first; 1000 (0x000003E8) becomes 0,
    // 0, 3, 0xE8.
    record[offset++] = (byte)((0xFF000000 & SystemData.highScore0) >>> 24);
    record[offset++] = (byte)((0x00FF0000 & SystemData.highScore0) >>> 16);
    record[offset++] = (byte)((0x0000FF00 & SystemData.highScore0) >>> 8);
    record[offset++] = (byte)((0x000000FF & SystemData.highScore0) >>> 0);

    record[offset++] = (byte)((0xFF000000 & SystemData.highScore1) >>> 24);
    record[offset++] = (byte)((0x00FF0000 & SystemData.highScore1) >>> 16);
    record[offset++] = (byte)((0x0000FF00 & SystemData.highScore1) >>> 8);
    record[offset++] = (byte)((0x000000FF & SystemData.highScore1) >>> 0);

    record[offset++] = (byte)((0xFF000000 & SystemData.highScore2) >>> 24);
    record[offset++] = (byte)((0x00FF0000 & SystemData.highScore2) >>> 16);
    record[offset++] = (byte)((0x0000FF00 & SystemData.highScore2) >>> 8);
    record[offset++] = (byte)((0x000000FF & SystemData.highScore2) >>> 0);

    record[offset++] = (byte)((0xFF00 & SystemData.maxLevel) >>> 8);
    record[offset++] = (byte)((0xFF   & SystemData.maxLevel) >>> 0);

    record[offset++] = (byte)(0xFF & SystemData.lives);

    record[offset++] = (byte)((0xFF000000 & SystemData.bonus) >>> 24);
    record[offset++] = (byte)((0x00FF0000 & SystemData.bonus) >>> 16);
    record[offset++] = (byte)((0x0000FF00 & SystemData.bonus) >>> 8);
    record[offset++] = (byte)((0x000000FF & SystemData.bonus) >>> 0);

    // The flag is stored inverted: 0 means still first run, which applySettings leaves untouched.
    if(SystemData.firstRun) {
      record[offset++] = 0;
    } else {
      record[offset++] = 1;
    }

    if(SystemData.gameScreen != null && SystemData.gameScreen.pauseHint) {
      record[offset++] = 1;
    } else {
      record[offset++] = 0;
    }

    return record;
  }

  /**
   * Only these fields get defaults; firstRun and pauseHint keep their current values.
   */
  private void resetSettings() {
    SystemData.soundEnabled = false;
    SystemData.vibrationEnabled = true;
    SystemData.highScore0 = 1000;
    SystemData.highScore1 = 1000;
    SystemData.highScore2 = 1000;
    SystemData.maxLevel = 1;
    SystemData.lives = 2;
    SystemData.bonus = 0;
  }
}

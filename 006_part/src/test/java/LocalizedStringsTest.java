/*
 * These tests start the MIDlet in the testkit Emulator with the application properties
 * "LanguageCode" and "DefaultLanguage". They check which language index LocalizedStrings picks and
 * the text that the form shows. They also check what record 1 of the "wikimobileLanguageCode"
 * record store holds across restarts, and which folder images load from.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import testkit.Emulator;

public class LocalizedStringsTest
{
	/**
	 * This joins the form title and each item's text with '|', for example
	 * "WikiMobile|Cerca\n|...". It assumes that every item is a StringItem.
	 */
	private static String shown()
	{
		Form form = (Form) Emulator.current();
		StringBuffer text = new StringBuffer(form.getTitle());
		for (int i = 0; i < form.size(); i++)
		{
			text.append('|').append(((StringItem) form.get(i)).getText());
		}
		return text.toString();
	}

	private static int storedIndex() throws Exception
	{
		// Record 1 holds the index as the 4-byte big-endian int that DataOutputStream writes, so
		// readInt reads it back.
		RecordStore store = RecordStore.openRecordStore("wikimobileLanguageCode", false);
		byte[] record = store.getRecord(1);
		return new java.io.DataInputStream(new java.io.ByteArrayInputStream(record)).readInt();
	}

	@Test
	public void singleLanguageCodeWinsAndIsShown() throws Exception
	{
		wikimobileMidlet midlet = (wikimobileMidlet) Emulator.start(wikimobileMidlet.class, "LanguageCode: 2",
				"DefaultLanguage: 3");
		assertEquals(2, midlet.strings.languageIndex);
		assertTrue(shown(), shown().startsWith("WikiMobile|Cerca"));
		// With a single language code and no choice to remember, the test expects that no record
		// store was created.
		assertEquals(0, RecordStore.listRecordStores() == null ? 0 : RecordStore.listRecordStores().length);
	}

	@Test
	public void newStoreFallsBackToDefaultLanguageAndKeepsMarker() throws Exception
	{
		wikimobileMidlet midlet = (wikimobileMidlet) Emulator.start(wikimobileMidlet.class, "LanguageCode: 0,3",
				"DefaultLanguage: 3");
		assertEquals(3, midlet.strings.languageIndex);
		assertEquals("Finden", midlet.strings.searchButton);
		// After falling back to DefaultLanguage 3, the test expects record 1 to hold -99 instead
		// of a language index.
		assertEquals(-99, storedIndex());
		// the marker stays until a language is saved: the next start asks DefaultLanguage again
		midlet = (wikimobileMidlet) Emulator.restart(wikimobileMidlet.class, "LanguageCode: 0,3", "DefaultLanguage: 4");
		assertEquals(4, midlet.strings.languageIndex);
	}

	@Test
	public void savedLanguageBeatsDefaultAndBadRecordTakesFirstCode() throws Exception
	{
		Emulator.start(wikimobileMidlet.class, "LanguageCode: 3,1", "DefaultLanguage: 4");
		RecordStore store = RecordStore.openRecordStore("wikimobileLanguageCode", false);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new DataOutputStream(bytes).writeInt(1);
		// This overwrites record 1 with a saved value of 1, which the restart is expected to
		// prefer over DefaultLanguage 4.
		store.setRecord(1, bytes.toByteArray(), 0, 4);
		wikimobileMidlet midlet = (wikimobileMidlet) Emulator.restart(wikimobileMidlet.class, "LanguageCode: 3,1",
				"DefaultLanguage: 4");
		assertEquals("Rechercher", midlet.strings.searchButton);

		store = RecordStore.openRecordStore("wikimobileLanguageCode", false);
		// A one-byte record is too short for readInt, so the restart is expected to fall back to
		// the first listed code, 3.
		store.setRecord(1, new byte[] { 1 }, 0, 1);
		midlet = (wikimobileMidlet) Emulator.restart(wikimobileMidlet.class, "LanguageCode: 3,1", "DefaultLanguage: 4");
		assertEquals(3, midlet.strings.languageIndex);
	}

	@Test
	public void imagesComeFromLanguageFolderThenSharedFolder() throws Exception
	{
		wikimobileMidlet midlet = (wikimobileMidlet) Emulator.start(wikimobileMidlet.class, "LanguageCode: 2");
		// flag.png is expected from the language folder (width 2) and logo.png from the shared
		// folder (width 4). An image in neither folder gives null rather than an exception.
		Image flag = midlet.strings.loadImage("flag.png");
		assertEquals(2, flag.getWidth());
		assertEquals(4, midlet.strings.loadImage("logo.png").getWidth());
		assertNull(midlet.strings.loadImage("missing.png"));
	}
}

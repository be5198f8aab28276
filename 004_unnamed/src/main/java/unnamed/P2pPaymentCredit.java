/*
 * Models an incoming peer-to-peer payment and converts it between a Hessian object, a hashtable
 * read by fromHashtable, and a binary record written by writeTo and read back by read or
 * readLegacy. The binary record keeps its fields in a fixed order with financialInstitutionId
 * last, so readLegacy reads the same layout without that trailing long. The class also carries
 * static helpers: an in-place sort driven by compareTo, array copying, byte and char comparison,
 * zero filling and hex encoding. equals and hashCode both go through toString, so two payments are
 * equal exactly when every printed field matches.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * P2P Payment Transaction
 */
public final class P2pPaymentCredit extends Transaction
implements HessianSerializable {
	public long p2pPaymentId;

	public String fromName;

	public Money amount;

	public String paymentCreatedDate;

	public long toAccountId;

	/**
	 * Account ids the payment may be credited to; in the binary record they travel as one
	 * comma-joined string, for example {5, 7} as "5,7".
	 */
	public long[]validToAccountIds;

	private long creationDate;

	// Object Methods
	public int compareTo (Object o) {
		P2pPaymentCredit castOb = (P2pPaymentCredit) o;
		// Orders payments by sender name, which is the order sort produces.
		return this.fromName.compareTo(castOb.fromName);
	}

	public boolean equals (Object obj) {
		boolean isEqual = false;
		if (obj instanceof P2pPaymentCredit)
			isEqual = (toString().equals(obj.toString()));
		return isEqual;
	}

	public int hashCode() {
		return toString().hashCode();
	}

	// Utility Methods
	public static P2pPaymentCredit[] sort (P2pPaymentCredit[] ts) {
		// The generic sort rearranges and returns the same array it was given, so the result keeps
		// its P2pPaymentCredit[] runtime type and the cast back succeeds.
		return (P2pPaymentCredit[]) sort((HessianSerializable[]) ts);
	}

	/**
	 * A shallow copy of the same runtime array type, so callers may cast it back.
	 */
	public static Object[] copyArray (Object[] ts) {
		return ts == null ? null : (Object[]) ts.clone();
	}

	public static P2pPaymentCredit[] copyArray (P2pPaymentCredit[] ts) {
		return (P2pPaymentCredit[]) copyArray((Object[]) ts);
	}

	public static boolean isNullOrEmpty (String s) {
		return (s == null) || (s.length() == 0);
	}

	public static HessianSerializable[] sort (HessianSerializable[] ts) {
		HessianSerializable pivot;
		// Bubble sort in place: each pass swaps adjacent out-of-order pairs, which leaves the
		// largest remaining element at index last, so the next pass stops one place earlier.
		// Arrays of length 0 or 1 never enter the loop.
		for (int last = ts.length; --last > 0;) {
			for (int i = 0; i < last; ++i) {
				if (ts[i].compareTo(ts[i + 1]) > 0) {
					pivot = ts[i];
					ts[i] = ts[i + 1];
					ts[i + 1] = pivot;
				}
			}
		}
		return ts;
	}

	public static void zeroFill (char[] cs) {
		if (cs != null) {
			for (int i = 0; i < cs.length; i++)
				cs[i] = 0x0;
		}
	}

	public static boolean equalChars (char[] one, char[] two) {
		if (one.length == two.length) {
			for(int i=0;i<one.length;++i)
				if(one[i] != two[i])
					return false;
			return true;
		} else {
			return false;
		}
	}

	public static boolean equalBytes (byte[] one, byte[] two) {
		// Two null arrays count as equal. One null and one non-null array, or arrays of different
		// lengths, count as unequal; otherwise the bytes are compared one by one.
		if (one != null || two != null) {
			if (one != null && two != null && one.length == two.length) {
				for (int i = 0; i < one.length; ++i)
					if (one[i] != two[i])
						return false;
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	private static final char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	public static String toHex (byte[] bs) {
		int count = bs.length;
		char[] cs = new char[count*2];
		int b;
		int jCount;
		for (int i = 0; i < count; ++i) {
			jCount = i + i;
			// Maps the signed byte to 0..255, so -1 becomes 255, and its high and low nibbles each
			// pick "f"; {0x0f, -1} therefore encodes as "0fff".
			b = (bs[i] + 256) % 256;
			cs[jCount] = hexDigits[b >> 4];
			cs[jCount + 1] = hexDigits[b & 0xf];
		}
		return new String(cs);
	}

	public void writeHessian (HessianOutput hOut) throws IOException {
		hOut.c ("biz.jalnetra.ftap.shared.web.mobileclient.MidletP2pPaymentCredit");

		hOut.b ("p2pPaymentId");
		hOut.a (p2pPaymentId);
		hOut.b ("financialInstitutionId");
		hOut.a (financialInstitutionId);

		hOut.b ("fromName");
		hOut.b (fromName);

		hOut.b ("amount");
		amount.writeHessian(hOut);

		hOut.b ("paymentCreatedDate");
		hOut.b (paymentCreatedDate);

		hOut.b ("toAccountId");
		hOut.a (toAccountId);

		hOut.b ("validToAccountIds");
		// The id array is written with its length and the "[long" type tag, then each element,
		// followed by the c() call after the loop.
		hOut.a (validToAccountIds.length, "[long");
		for (int i = 0; i < validToAccountIds.length; i++)
			hOut.a (validToAccountIds[i]);
		hOut.c ();

		hOut.b ("clientTransactionId");
		hOut.a (clientTransactionId);

		hOut.b ("creationDate");
		hOut.a (creationDate);

		hOut.d ();
	}

	private static long[] parseLongList (String value) {
		long[]values;
		// An empty string yields an empty array, which is what writeTo produces when there are no
		// account ids; a string with no comma holds a single id.
		if (value.equals("")) {
			values = new long[0];
		} else if (value.indexOf(",") != -1) {
			Vector tv = new Vector();

			// The first id is taken before the loop. Each pass then takes the text up to the next
			// comma, or the rest of the string when no comma is left, so "5,7,9" gives 5, 7, 9. A
			// trailing comma, as in "5,7,", ends the loop through the start check without adding
			// an empty entry.
			int start = 0;
			int end = value.indexOf(",",start);
			start = end + 1;

			tv.addElement(value.substring(0,end));

			while (true) {
				end = value.indexOf(",",start);
				if (end == -1) {
					tv.addElement(value.substring(start,value.length()));
					break;
				} else {
					tv.addElement(value.substring(start,end));
					start = end + 1;
				}
				if (start >= value.length())
					break;
			}

			values = new long[tv.size()];
			for (int i=0;i<values.length;i++)
				values[i] = Long.parseLong((String) tv.elementAt(i));
		} else
			values = new long[] {Long.parseLong(value)};

		return values;
	}

	/**
	 * Parses a p2p payment hashtable into a p2p payment object.
	 */
	public static P2pPaymentCredit fromHashtable (Hashtable table) {
		P2pPaymentCredit instance = new P2pPaymentCredit();
		
		// Instance Fields
		instance.p2pPaymentId = ((Long) table.get("p2pPaymentId")).longValue();

		instance.financialInstitutionId = ((Long) table.get("financialInstitutionId")).longValue();

		instance.fromName = ((String) table.get("fromName"));

		instance.amount = Money.fromHashtable(((Hashtable) table.get("amount")));

		instance.paymentCreatedDate = ((String) table.get("paymentCreatedDate"));

		instance.toAccountId = ((Long) table.get("toAccountId")).longValue();

		// In the hashtable form the account ids arrive as a Vector of Long and are unboxed into a
		// fixed array.
		Vector accounts = (Vector) table.get("validToAccountIds");
		long[]values = new long[accounts.size()];
		for (int i=0;i<values.length;i++)
			values[i] = ((Long) accounts.elementAt(i)).longValue();
		instance.validToAccountIds = values;

		instance.clientTransactionId = ((Long) table.get("clientTransactionId")).longValue();
		instance.creationDate = ((Long) table.get("creationDate")).longValue();

		return instance;
	}

	public String toString() {
	final StringBuffer text = new StringBuffer();
	text.append("MidletP2pPayment[");
	text.append("p2pPaymentId=" + p2pPaymentId);
	text.append(",financialInstitutionId=" + financialInstitutionId);
	text.append(",fromName=" + fromName);
	text.append(",amount=" + amount);
	text.append(",paymentCreatedDate=" + paymentCreatedDate);
	text.append(",toAccountId=" + toAccountId);

	text.append(",validToAccountIds=[");
	long[]accounts = validToAccountIds;
	for(int i=0;i<accounts.length;++i) {
		if (i > 0)
			text.append(",");
		text.append(accounts[i]);
	}
	text.append("]");
	text.append(",clientTransactionId=" + clientTransactionId);
	text.append(",creationDate=" + creationDate);
	text.append("]");
	final String str = text.toString();
	return str;
}

public void writeTo (OutputStream stream) {
	try {
		// Field order here is the record layout that read expects. financialInstitutionId goes
		// last, so the older layout read by readLegacy stays a prefix of this one.
		final DataOutputStream oStream = new DataOutputStream(stream);
		oStream.writeLong(p2pPaymentId);
		oStream.writeUTF(fromName);
		amount.writeTo(oStream);
		oStream.writeUTF(paymentCreatedDate);
		oStream.writeLong(toAccountId);
		StringBuffer buffer = new StringBuffer();
		for (int i=0;i<validToAccountIds.length;i++) {
			if (i > 0)
				buffer.append(",");
			buffer.append(validToAccountIds[i]);
		}
		oStream.writeUTF(buffer.toString());
		oStream.writeLong(clientTransactionId);
		oStream.writeLong(creationDate);
		oStream.writeLong(financialInstitutionId);
		oStream.flush();
	} catch (final IOException e) {
		throw new SystemError(e);
	}
}

	public static P2pPaymentCredit read (InputStream stream) {
		P2pPaymentCredit instance;
		try {
			final DataInputStream iStream = new DataInputStream(stream);
			instance = new P2pPaymentCredit();
			instance.p2pPaymentId = iStream.readLong();
			instance.fromName = iStream.readUTF();
			// Money.read is given the underlying stream; DataInputStream keeps no read-ahead
			// buffer, so the next readUTF continues right after the amount.
			instance.amount = Money.read(stream);
			instance.paymentCreatedDate = iStream.readUTF();
			instance.toAccountId = iStream.readLong();
			String value = iStream.readUTF();
			instance.validToAccountIds = parseLongList(value);
			instance.clientTransactionId = iStream.readLong();
			instance.creationDate = iStream.readLong();
			instance.financialInstitutionId = iStream.readLong();
		} catch (final IOException e) {
			throw new SystemError(e);
		}
		return instance;
	}
	
	/**
	 * Reads the older record layout, which has no financial institution id.
	 */
	public static P2pPaymentCredit readLegacy (InputStream stream) {
		P2pPaymentCredit instance;
		try {
			final DataInputStream iStream = new DataInputStream(stream);
			instance = new P2pPaymentCredit();
			// Reads the same fields in the same order as read but stops after creationDate, so
			// financialInstitutionId is not set here.
			instance.p2pPaymentId = iStream.readLong();
			instance.fromName = iStream.readUTF();
			instance.amount = Money.read(stream);
			instance.paymentCreatedDate = iStream.readUTF();
			instance.toAccountId = iStream.readLong();
			String value = iStream.readUTF();
			instance.validToAccountIds = parseLongList(value);
			instance.clientTransactionId = iStream.readLong();
			instance.creationDate = iStream.readLong();
		} catch (final IOException e) {
			throw new SystemError(e);
		}
		return instance;
	}
}

/*
 * Holds a money amount as a dollars and cents magnitude with a separate sign, and moves it between
 * text, a Hashtable, a Hessian map and a raw data stream. Text enters through the parsing
 * constructor and leaves through format, which prints plain digits, or toString, which adds a
 * dollar sign and thousands commas; equals and hashCode both go through toString, so equal objects
 * are those with matching formatted text. Amounts compare by sign first, then dollars, then cents.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

public final class Money implements HessianSerializable {
	/**
	 * cents is kept between 0 and 99 and sign at 1 or -1 by the private constructor's checks and
	 * by the parser, which can only produce such values; read stores whatever the stream holds.
	 */
	private long dollars;
	private long cents;
	private int sign;
	public final String dollarsText() {
		return String.valueOf(dollars);
	}
	public final int hashCode() {
		return toString().hashCode();
	}
	public final boolean equals(Object value) {
		if ((value instanceof Money) && toString().equals(value.toString()))
			return true; else
			return false;
	}
	/**
	 * Expects a Long under dollars and cents and an Integer under sign; a missing key throws
	 * NullPointerException, a wrong type ClassCastException, and out-of-range cents or sign
	 * IllegalArgumentException.
	 */
	public static Money fromHashtable( Hashtable h )
	{
		Money ret;
		
		Long dollars, cents;
		Integer sign;
		
		dollars = (Long) h.get( "dollars" );
		cents = (Long) h.get( "cents" );
		sign = (Integer) h.get( "sign" );
		
		ret = new Money( dollars.longValue(), cents.longValue(), sign.intValue() );
		
		return ret;
	}

	public Money() { sign = SIGN_POSITIVE; }
	/**
	 * Writes a typed map with the keys dollars, cents and sign in that order, the same keys
	 * fromHashtable reads back.
	 */
	public final void writeHessian( HessianOutput out ) throws IOException
	{
            out.writeMapStart( "biz.jalnetra.ftap.shared.web.mobileclient.MidletMoney" );

            out.writeString( "dollars" );
            out.writeLong( dollars );

            out.writeString( "cents" );
            out.writeLong( cents );

            out.writeString( "sign" );
            out.writeInt( sign );

            out.writeObjectEnd();
	}
	public final String centsText() {
		// Pads a single-digit value with a leading zero, so 5 becomes 05 and 42 stays 42.
		StringBuffer b = new StringBuffer(2);
		if (cents < 10) b.append('0');
		b.append(cents);
		return b.toString();
	}
	public final String format() {
		StringBuffer b = new StringBuffer(6);
		if ( sign == SIGN_NEGATIVE )
			b.append('-');
		b.append(dollars)
		 .append('.')
		 .append(centsText());

		return b.toString();
	}
	/**
	 * Parses an optional leading minus, an optional dollar sign, dollars with commas skipped and
	 * an optional dot with one or two cent digits. For example -$1,234.5 gives sign -1, 1234
	 * dollars and 50 cents, and .07 gives 0 dollars and 7 cents; null or empty text gives positive
	 * zero.
	 */
	public Money(String moneyText) {
		if (moneyText != null && moneyText.length() != 0) {
			char[] values = moneyText.toCharArray();
			int pos = 0;
			if (values[pos] == '-') {
				sign = Money.SIGN_NEGATIVE;
				pos++;
			} else
				sign = Money.SIGN_POSITIVE;
			if (values[pos] == '$')
				pos++;
			if (values[pos] != '.') {
				StringBuffer chars = new StringBuffer();
				while (pos < values.length && values[pos] != '.')
				{
					if (values[pos] != ',') {
						chars.append(values[pos]);
					}
					pos++;
				}
				dollars = Long.parseLong(chars.toString());
			} else
				dollars = 0;

			// After the dollars only a dot may follow; a dot with nothing after it, as in 12., or
			// a third cent digit, as in 12.345, throws NumberFormatException.
			if (pos != values.length) {
				StringBuffer chars = new StringBuffer();
				if (values[pos] == '.') {
					pos++;
					if (pos == values.length)
						throw new NumberFormatException();
					chars.append(values[pos++]);
					if (pos < values.length)
						chars.append(values[pos++]);
					else
						chars.append("0");

					cents = Long.parseLong(chars.toString());
				} else
					throw new NumberFormatException();
			} else {
				cents = 0;
			}
			if (pos != values.length)
				throw new NumberFormatException();
		} else {
			cents = 0;
			dollars = 0;
			sign = Money.SIGN_POSITIVE;
		}
	}
	/**
	 * Writes a fixed 20-byte record: dollars and cents as 8-byte longs, then sign as a 4-byte int;
	 * IOException is rethrown unchecked.
	 */
	public final void writeTo(OutputStream out) {
		try {
			DataOutputStream dataOut = new DataOutputStream(out);
			dataOut.writeLong(dollars);
			dataOut.writeLong(cents);
			dataOut.writeInt(sign);
			return;
		}
		catch (IOException ex) {
			throw new NestedRuntimeException(ex);
		}
	}
	/**
	 * Reads the layout writeTo produces, in the same order, setting fields directly without the
	 * private constructor's range checks.
	 */
	public static Money read(InputStream in) {
		try {
			DataInputStream dataIn = new DataInputStream(in);

			Money money = new Money();
			money.dollars = (long) dataIn.readLong();
			money.cents = (long) dataIn.readLong();
			money.sign = dataIn.readInt();
			return money;
		}
		catch (IOException ex) {
			throw new NestedRuntimeException(ex);
		}
	}
    public static final int SIGN_POSITIVE = 1;
    public static final int SIGN_NEGATIVE = -1;
	private Money(long dollars, long cents, int sign) {
		this.dollars = dollars;
		if (sign == Money.SIGN_POSITIVE || sign == Money.SIGN_NEGATIVE)
			this.sign = sign; else
			throw new IllegalArgumentException(
				"The sign parameter must be either Money.SIGN_POSITVE or Money.SIGN_NEGATIVE");
		if (cents < 0 || cents > 99)
			throw new IllegalArgumentException("The cents parameter must be between 0 and 99");

		this.cents = cents;
	}
	/**
	 * A null argument throws. Different signs decide at once; with both positive, more dollars and
	 * then more cents rank higher, and with both negative the order is reversed, so -5.00 ranks
	 * below -3.00.
	 */
	public final int compareTo(Object o) {
		if (o != null) {
			Money value = (Money)o;
			if (value.sign == Money.SIGN_POSITIVE && sign == Money.SIGN_NEGATIVE)
				return -1; else if (value.sign == Money.SIGN_NEGATIVE && sign == Money.SIGN_POSITIVE)
				return 1; else { // sign ==
				if (value.sign == Money.SIGN_POSITIVE) {
					if (dollars > value.dollars)
						return 1; else
					if (dollars < value.dollars)
						return -1; else {
						// === dollars ===
						if (cents > value.cents)
							return 1; else
						if (cents < value.cents)
							return -1; else
							return 0; // === cents
					}
				} else if (value.sign == Money.SIGN_NEGATIVE) {
					if (dollars < value.dollars)
						return 1; else
					if (dollars > value.dollars)
						return -1; else {
						// === dollars ===
						if (cents < value.cents)
							return 1; else
						if (cents > value.cents)
							return -1; else
							return 0; // === cents
					}
				} else
					return -1; // not sign
			}
		} else
			throw new RuntimeException("null compare to object");
	}
	/**
	 * Builds optional minus, dollar sign, dollars with a comma every three digits, a dot and
	 * two-digit cents, so 1234567 dollars and 5 cents become $1,234,567.05.
	 */
	public final String toString() {
        
            String temp = "";

            if ( sign == Money.SIGN_NEGATIVE )
                temp += "-";

            StringBuffer b = new StringBuffer().append(temp).append("$");
            String dollarString = String.valueOf(dollars);
            int numDigits = dollarString.length();
            int numCommas = 0;
            char[] number = dollarString.toCharArray();

            // One comma per full group of three digits after the leading group; a dollars text
            // whose length is outside 1 to 19 throws.
            switch (numDigits)
            {
                case 19:
                    numCommas = 6;
                    break;
                case 18:
                case 17:
                case 16:
                    numCommas = 5;
                    break;

                case 15:
                case 14:
                case 13:
                    numCommas = 4;
                    break;

                case 12:
                case 11:
                case 10:
                    numCommas = 3;
                    break;

                case 9:
                case 8:
                case 7:
                    numCommas = 2;
                    break;

                case 6:
                case 5:
                case 4:
                    numCommas = 1;
                    break;

                case 3:
                case 2:
                case 1:
                    numCommas = 0;
                    break;
                default:
                    throw new IllegalArgumentException("Number of digits must be between"+
                            " 1 and 19");
            }

            char[] temp2 = new char[number.length + numCommas];

            // Fills the buffer right to left, putting a comma in every fourth slot counted from
            // the right. For 1234567 the nine slots receive 7, 6, 5, a comma, 4, 3, 2, a comma and
            // 1, giving 1,234,567.
            int count = 1;
            int commaPosition = temp2.length - 1;
            int numberPosition = number.length -1;
            while (count <= temp2.length)
            {
                if ( count %4 == 0)
                {
                    count++;
                    temp2[commaPosition] = ',';
                    commaPosition--;

                }
                count++;
                temp2[commaPosition] = number[numberPosition];
                numberPosition--;
                commaPosition--;
            }


            b.append(String.valueOf(temp2)).append(".");
            String centsSt = b.toString();

            if (cents < 10)
            {
                centsSt += "0";
            }
            centsSt += cents;

            return centsSt;
	}
}

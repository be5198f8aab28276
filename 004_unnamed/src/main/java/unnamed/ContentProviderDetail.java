/*
 * Holds one provider's id, information text, phone number and logo bytes, and moves them between
 * three forms: a Hessian object from writeHessian, a hashtable read by fromHashtable with the same
 * key names, and a DataOutputStream record from writeTo. equals and hashCode work from field
 * values, while compareTo treats every pair of details as equal.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

public final class ContentProviderDetail
implements HessianSerializable {
	 // Object Methods
	public boolean equals (Object obj) {
		// Identity is checked first; only when the references differ are the fields compared. A
		// null text or phone number matches only null, and logo bytes are compared by content.
		boolean value = super.equals (obj);
		if (!value) {
			final ContentProviderDetail other = (ContentProviderDetail) obj;
			value =
					(other != null &&
					this.financialInstitutionId == other.financialInstitutionId &&
					(
						(this.phoneNumber != null)
						? (other.phoneNumber != null && this.phoneNumber.equals(other.phoneNumber))
						: other.phoneNumber == null
					) &&
					(
						(this.informationText != null)
						? (other.informationText != null && this.informationText.equals(other.informationText))
						: other.informationText == null
					) &&
					P2pPaymentCredit.equalBytes(this.logoData,other.logoData)
					);
		}
		return value;
	}


	public String toString () {
		final StringBuffer text = new StringBuffer();
		text.append("MidletContentProviderDetail[");
		text.append("financialInstitutionId=" + financialInstitutionId);
		text.append(",informationText=" + informationText);
		text.append(",informationPhoneNumber=" + phoneNumber);
		text.append(",logoData=" + logoData);
		text.append("]");
		final String str = text.toString();
		return str;
	}

	private long financialInstitutionId;

	public String informationText;

	public PhoneNumber phoneNumber = new PhoneNumber();

	public byte[] logoData;


	public void writeHessian (HessianOutput hOut) throws IOException {
		// The key strings below must match the ones fromHashtable reads, such as
		// informationPhoneNumber for the phoneNumber field.
		hOut.c ("biz.jalnetra.ftap.shared.web.mobileclient.MidletContentProviderDetail");

		hOut.b ("financialInstitutionId");
		hOut.a (financialInstitutionId);

		hOut.b ("informationText");
		hOut.b (informationText);

		hOut.b ("informationPhoneNumber");
		phoneNumber.writeHessian(hOut);

		hOut.b ("logoData");
		hOut.a (logoData);

		hOut.d ();
	}
	
	public void writeTo(OutputStream stream) {
		try {
			final DataOutputStream oStream = new DataOutputStream (stream);
			oStream.writeLong (financialInstitutionId);
			oStream.writeUTF (informationText);
			if (phoneNumber != null) {
				phoneNumber.writeTo (stream);
			}
			// The logo is written as a length-prefixed byte block, so a reader knows how many
			// bytes follow.
			oStream.writeInt (logoData.length);
			oStream.write
			(logoData);
		} catch (final IOException e) {
			throw new SystemError (e);
		}
	}

	/**
	 * Parses a content provider detail hashtable into a content provider detail object.
	 */
	public static ContentProviderDetail fromHashtable (Hashtable table) {
		ContentProviderDetail instance = new ContentProviderDetail();
		
		// Instance Fields
		instance.financialInstitutionId = ((Long) table.get("financialInstitutionId")).longValue();
		instance.informationText = ((String) table.get("informationText"));
		instance.phoneNumber = PhoneNumber.fromHashtable((Hashtable) table.get("informationPhoneNumber"));
		instance.logoData = (byte[]) table.get("logoData");

		return instance;
	}

	public int hashCode() {
		// Folds the high and low 32 bits of the id together, then mixes in the text and each logo
		// byte with the usual 31 multiplier. The phone number is left out, and equal objects still
		// get equal hashes because every hashed field is also compared in equals.
		int h = (int) (financialInstitutionId ^ (financialInstitutionId >>> 32));
		h = 31 * h + (informationText != null ? informationText.hashCode() : 0);
		if (logoData != null) {
			for (int i = 0; i < logoData.length; i++) {
				h = 31 * h + logoData[i];
			}
		}
		return h;
	}

	/** Details are kept one per provider and never sorted. */
	public int compareTo (Object other) {
		return 0;
	}
}

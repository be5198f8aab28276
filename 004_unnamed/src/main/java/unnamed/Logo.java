/*
 * An image record tied to an institution, holding an id, an institution id, a type code and the
 * raw image bytes. It moves through three forms: fromHashtable reads a decoded map, writeHessian
 * writes a typed map with the same four keys, and writeTo/readFrom keep a binary record with a
 * four-byte length ahead of the bytes. equals compares all four fields, the bytes by content,
 * while compareTo orders only by institution id.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

public final class Logo extends FinancialItem implements HessianSerializable
{
  private long logoId;
  public int logoType;
  public byte[] imageData;

  public final int hashCode()
  {
    // Folds the three numeric fields with factor 31, then xors the high 32 bits into the low ones:
    // id 1, institution 2 and type 3 give (31 + 2) * 31 + 3 = 1026. imageData is left out, which
    // still holds with equals, since equal logos share these fields.
    final long h = (this.logoId * 31 + this.financialInstitutionId) * 31 + this.logoType;
    return (int) (h ^ (h >>> 32));
  }

  public final boolean isUnassigned()
  {
    // An institution id of 0 marks a logo not assigned to any institution.
    return this.financialInstitutionId == 0 ? true: false;
  }


  public final void writeTo(final OutputStream out)
  {
    try
    {
      final DataOutputStream dataOut = new DataOutputStream(out);
      dataOut.writeLong(this.logoId);
      dataOut.writeLong(this.financialInstitutionId);
      dataOut.writeInt(this.logoType);
      // imageData must be non-null; its length goes first as a four-byte int so readFrom can size
      // the array.
      dataOut.writeInt(this.imageData.length);
      dataOut.write(this.imageData);
      dataOut.flush();
    }
    catch(final IOException e)
    {
      throw new NestedRuntimeException(e);
    }
  }

  public static Logo readFrom(final InputStream in)
  {
    try
    {
      final DataInputStream dataIn = new DataInputStream(in);
      final Logo result = new Logo();
      result.logoId = dataIn.readLong();
      result.financialInstitutionId = dataIn.readLong();
      result.logoType = dataIn.readInt();
      // The array size comes from the stream, and readFully blocks until every byte has arrived or
      // throws EOFException.
      final byte[] imageData = new byte[dataIn.readInt()];
      dataIn.readFully(imageData);
      result.imageData = imageData;
      return result;
    }
    catch(final IOException e)
    {
      throw new NestedRuntimeException(e);
    }
  }

  public static Logo fromHashtable(final Hashtable values) 
  {
    final Logo result = new Logo();

    // id and institution id must be Longs and type an Integer, each present, or the cast or
    // unboxing throws; imageData may be missing and stays null.
    result.logoId = ((Long) values.get("id")).longValue();

    result.financialInstitutionId = ((Long) values.get("financialInstitutionId")).longValue();
    result.logoType = ((Integer) values.get("type")).intValue();

    final byte[] imageData = (byte[]) values.get("imageData");
    result.imageData = imageData;

    return result;
  }

  public final void writeHessian(final HessianOutput ho)
    throws IOException
  {
    ho.writeMapStart("biz.jalnetra.ftap.shared.web.mobileclient.MidletLogo");
    ho.writeString("id");
    ho.writeLong(this.logoId);
    ho.writeString("financialInstitutionId");
    ho.writeLong(this.financialInstitutionId);
    ho.writeString("type");
    ho.writeInt(this.logoType);
    ho.writeString("imageData");
    ho.writeBytes(this.imageData);
    ho.writeObjectEnd();
  }

  public final String toString() 
  {
    final StringBuffer buffer = new StringBuffer();
    buffer.append("MidletLogo[");
    buffer.append("id=").append(this.logoId);
    buffer.append(",financialInstitutionId=").append(this.financialInstitutionId);
    buffer.append(",type=").append(this.logoType);
    // Appending the array adds its identity string, not its contents.
    buffer.append(",imageData=").append(this.imageData);
    buffer.append("]");
    return buffer.toString();
  }

  public final boolean equals(final Object o)
  {
    if(o instanceof Logo)
    {
      final Logo that = (Logo) o;
      return (this == that || (this.logoId == that.logoId
        && this.financialInstitutionId == that.financialInstitutionId
        && this.logoType == that.logoType
        && P2pPaymentCredit.equalBytes(this.imageData, that.imageData)));
    }
    return false;
  }

  /** Logos are ordered by institution. */
  public final int compareTo(final Object other)
  {
    // The ternary avoids overflow from subtraction; logos of the same institution compare as 0
    // here even when equals is false.
    final long otherId = ((Logo) other).financialInstitutionId;
    return financialInstitutionId < otherId ? -1 : (financialInstitutionId == otherId ? 0 : 1);
  }
}

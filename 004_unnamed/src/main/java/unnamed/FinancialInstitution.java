/*
 * An institution record holding an id, a display name, an optional support number and a primary
 * flag, with two serial forms. The Hessian path writes all four as a typed map, and readHessian
 * decodes a single map and builds the object through fromHashtable. The binary path
 * writeTo/readFrom keeps only the id and the display name, so the support number and primary flag
 * do not survive it. Institutions sort by display name.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

public final class FinancialInstitution extends FinancialItem implements HessianSerializable
{
  public String displayName;
  private boolean primary;
  public PhoneNumber supportNumber;

  public static FinancialInstitution[] cloneArray(FinancialInstitution[] array)
  {
    // The cast holds only if copyArray returns an array whose runtime type is
    // FinancialInstitution[].
    return (FinancialInstitution[]) P2pPaymentCredit.copyArray(array);
  }

  public final void writeHessian(final HessianOutput ho)
    throws IOException
  {
    ho.writeMapStart("biz.jalnetra.ftap.shared.web.mobileclient.MidletFinancialInstitution");
    ho.writeString("financialInstitutionId");
    ho.writeLong(this.financialInstitutionId);
    ho.writeString("displayName");
    ho.writeString(displayName);
    // The support number is left out of the map when null.
    if (supportNumber != null)
    {
      ho.writeString("supportNumber");
      supportNumber.writeHessian(ho);
    }
    ho.writeString("isPrimaryFinancialInstitution");
    ho.writeBoolean(primary);
    ho.writeObjectEnd();
  }

  public final void writeTo(final OutputStream out)
  {
    try
    {
      final DataOutput dataOut = new DataOutputStream(out);
      dataOut.writeLong(this.financialInstitutionId);
      // writeUTF uses modified UTF-8 after a two-byte length, so displayName must not be null, and
      // a name longer than 65535 encoded bytes throws UTFDataFormatException.
      dataOut.writeUTF(this.displayName);
      // DataOutputStream adds no buffer, so flushing the raw stream pushes out the bytes just
      // written.
      out.flush();
    }
    catch(final IOException e)
    {
      throw new NestedRuntimeException(e);
    }
  }

  public static FinancialInstitution readHessian(final InputStream in)
  {
    final Hashtable resultTable;

    final HessianInput hi = new HessianInput(in);
    try
    {
      Hashtable table = new Hashtable();
      // The decoded object must be a Hashtable or the cast throws; I/O failures come out wrapped
      // and unchecked.
      resultTable = (Hashtable) hi.readObject();
    }
    catch(final IOException e)
    {
      throw new NestedRuntimeException(e);
    }

    return fromHashtable(resultTable);
  }

  public static FinancialInstitution readFrom(final InputStream in)
  {
    try
    {
      final DataInput dataIn = new DataInputStream(in);
      final FinancialInstitution result = new FinancialInstitution();
      result.financialInstitutionId = dataIn.readLong();
      result.displayName = dataIn.readUTF();
      return result;
    }
    catch(final IOException e)
    {
      throw new NestedRuntimeException(e);
    }
  }

  public static FinancialInstitution fromHashtable(final Hashtable values)
  {
    final FinancialInstitution result = new FinancialInstitution();

    // The id and the primary flag are unboxed, so both keys are required; displayName may be
    // missing and then stays null.
    result.financialInstitutionId =
      ((Long) values.get("financialInstitutionId")).longValue();
    result.displayName = (String) values.get("displayName");
    result.supportNumber = PhoneNumber.fromHashtable((Hashtable)
                                                     values.get("supportNumber"));
    result.primary = ((Boolean) values.get("isPrimaryFinancialInstitution")).booleanValue();

    return result;
  }

  public final String toString()
  {
    final StringBuffer buffer = new StringBuffer();

    buffer.append("MidletFinancialInstitution[");
    buffer.append("displayName=" + this.displayName);
    buffer.append(",financialInstitutionId=" + this.financialInstitutionId);
    buffer.append(",supportNumber=" + this.supportNumber);
    buffer.append("]");
    return buffer.toString();
  }

  public final int compareTo(final Object other)
  {
    String thisName = this.displayName;
    String thatName = ((FinancialInstitution) other).displayName;
    // String.compareTo orders by UTF-16 code units, case-sensitively, so "Zeta" sorts before
    // "alpha"; a null displayName on this side throws.
    return thisName.compareTo(thatName);
  }
}

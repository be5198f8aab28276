/*
 * Holds one account-history entry (date text, an optional money amount and a description) and
 * moves it between a decoded map and the wire form. fromHashtable fills the fields from a map, and
 * writeHessian writes them back under the same three keys as a typed map. writeTo is a
 * plain-stream entry point over writeHessian.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

public final class AccountHistoryItem implements HessianSerializable
{
  public String date;
  public Money amount;
  public String description;


  public final void writeHessian(final HessianOutput ho)
    throws IOException
  {
    ho.writeMapStart("biz.jalnetra.ftap.shared.web.mobileclient.MidletAccountHistoryItem");
    ho.writeString("date");
    ho.writeString(this.date);
    // amount is the only field left out when null; a null date or description is still written,
    // and writeString turns it into a null marker.
    if(this.amount != null)
    {
      ho.writeString("amount");
      this.amount.writeHessian(ho);
    }
    ho.writeString("description");
    ho.writeString(this.description);
    ho.writeObjectEnd();
  }

  public final String toString()
  {
    final StringBuffer buffer = new StringBuffer();
    buffer.append("MidletAccountHistoryItem[");
    buffer.append("date="+this.date);
    buffer.append(",amount="+this.amount);
    buffer.append(",description="+this.description);
    buffer.append("]");
    return buffer.toString();
  }

  public AccountHistoryItem()
  {
    super();
  }

  public static AccountHistoryItem fromHashtable(final Hashtable values) 
  {
    final AccountHistoryItem result = new AccountHistoryItem();

    result.date = (String) values.get("date");
    final Hashtable amount = (Hashtable) values.get("amount");
    // amount is optional on input and stays null when absent; writeHessian then omits it.
    if(amount != null)
      result.amount = Money.fromHashtable(amount);
    result.description = (String) values.get("description");

    return result;
  }

  public final void writeTo(final OutputStream out)
  {
    // writeTo neither flushes nor closes the stream, and the IOException is rethrown wrapped, so
    // callers see only unchecked exceptions.
    final HessianOutput ho = new HessianOutput(out);

    try
    {
      writeHessian(ho);
    }
    catch(final IOException e)
    {
      throw new NestedRuntimeException(e);
    }
  }

    /** Entries keep the order the server sent; none sorts them. */
    public final int compareTo(Object other) {
        return 0;
    }
}

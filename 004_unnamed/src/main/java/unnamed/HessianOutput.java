/*
 * Encodes values onto a byte stream in Hessian-style tagged form: each value starts with a
 * one-byte tag ('S', 'N', 'L', 'I', 'T'/'F', 'B', 'd') followed by big-endian data. A map opens
 * with 'M' 't' and a type name and a list with 'V' 't', a type and 'l' plus a length; both close
 * with 'z'. writeValue picks the encoding from the runtime type, recurses into Vector and
 * Hashtable contents and hands any other object to its own writeHessian. Callers must close every
 * map or list they open, since no nesting is tracked; the stream is never flushed or closed here.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class HessianOutput
{
  public java.io.OutputStream out;

  /**
   * Each UTF-16 char becomes 1 to 3 bytes: 'A' (0x41) gives 0x41, 0xE9 gives 0xC3 0xA9, and 0x20AC
   * gives 0xE2 0x82 0xAC. offset + length must stay within the string.
   */
  public final void writeUtf8Chars(final String string, final int offset, final int length)
    throws IOException
  {
    for(int i = 0; i < length; i++)
    {
      final char ch = string.charAt(i + offset);

      if(ch < '\u0080')
        out.write(ch);
      else if(ch < '\u0800')
      {
        out.write(0xc0 + ((ch >> 6) & 0x1f));
        out.write(0x80 + (ch & 0x3f));
      }
      else
      {
        out.write(0xe0 + ((ch >> 12) & 0xf));
        out.write(0x80 + ((ch >> 6) & 0x3f));
        out.write(0x80 + (ch & 0x3f));
      }
    }
  }


  public final void writeLong(final long value)
    throws IOException
  {
    // The tag 'L' comes first, then eight bytes, most significant first; 1 is written as 'L' 00 00
    // 00 00 00 00 00 01.
    out.write('L');
    out.write((byte) (value >> 56));
    out.write((byte) (value >> 48));
    out.write((byte) (value >> 40));
    out.write((byte) (value >> 32));
    out.write((byte) (value >> 24));
    out.write((byte) (value >> 16));
    out.write((byte) (value >> 8));
    out.write((byte) value);
  }

  public final void writeTypedListStart(final int length, final String type)
    throws IOException
  {
    out.write('V');
    out.write('t');
    writeStringData(type);
    out.write('l');
    // OutputStream.write(int) keeps only the low 8 bits, so the shifts alone give big-endian
    // bytes; length 300 gives 00 00 01 2C.
    out.write(length >> 24);
    out.write(length >> 16);
    out.write(length >> 8);
    out.write(length);
  }

  public final void writeInt(final int value)
    throws IOException
  {
    out.write('I');
    out.write(value >> 24);
    out.write(value >> 16);
    out.write(value >> 8);
    out.write(value);
  }

  /**
   * writeObjectEnd and writeListEnd write the same 'z' byte; the two names only show which start
   * each call closes.
   */
  public final void writeObjectEnd()
    throws IOException
  {
    out.write('z');
  }

  public final void writeListEnd()
    throws IOException
  {
    out.write('z');
  }

  /**
   * The boolean is ignored; both constructors only store the stream.
   */
  public HessianOutput(final OutputStream out, final boolean doolby)
  {
    this.out = out;
  }

  public final void writeMapStart(final String type)
    throws IOException
  {
    out.write('M');
    out.write('t');
    writeStringData(type);
  }

  public final void writeCallStart(final String method)
  {
    try
    {
      // The call header is 'c', the bytes 0 and 1, then 'm', a two-byte method-name length and the
      // name's UTF-8 bytes.
      out.write('c');
      out.write(0);
      out.write(1);
      out.write('m');

      final int methodLength = method.length();

      out.write(methodLength >> 8);
      out.write(methodLength);
      writeUtf8Chars(method, 0, methodLength);
    }
    catch(final IOException e)
    {
      throw rethrowUnchecked(e);
    }
  }

  public final void writeString(final String value)
    throws IOException
  {
    if(value == null)
    {
      out.write(0x4e); // 'N';
      return;
    }

    // The length counts UTF-16 chars, not encoded bytes: a string made of the single char 0xE9
    // writes length 1, then two bytes.
    final int length = value.length();

    out.write(0x53); // 'S';
    out.write(length >> 8);
    out.write(length);

    writeUtf8Chars(value, 0, value.length());
  }

  /**
   * Writes the same 'z' as writeObjectEnd, but rethrows through rethrowUnchecked instead of
   * declaring IOException.
   */
  public final void writeEnd()
  {
    try
    {
      out.write('z');
    }
    catch(final IOException e)
    {
      throw rethrowUnchecked(e);
    }
  }

  public HessianOutput(OutputStream out)
  {
    this(out, false);
  }

  public final void writeSerializable(final Object serializable)
    throws IOException
  {
    // writeValue deals with null before it reaches here; a direct call with null would throw
    // NullPointerException from getClass.
    if(serializable instanceof HessianSerializable)
      ((HessianSerializable) serializable).writeHessian(this);
    else
      throw new IllegalArgumentException("Class "+serializable.getClass().getName()+" does not implement the HessianSerializable interface");
  }

  public final void writeBoolean(final boolean value)
      throws IOException
  {
    if(value)
      out.write('T');
    else
      out.write('F');
  }

  public final void writeStringData(final String s)
      throws IOException
  {
    // A null string writes a zero length and no characters.
    if(s != null)
    {
      final int l = s.length();
      out.write(l >> 8);
      out.write(l);
      writeUtf8Chars(s, 0, l);
    }
    else
    {
      out.write(0);
      out.write(0);
    }
  }

  public final void writeBytes(final byte[] value)
      throws IOException
  {
    // null becomes the same 'N' marker that writeString uses.
    if(value != null)
    {
      out.write('B');
      final int l = value.length;
      out.write(l >> 8);
      out.write(l);
      out.write(value, 0, l);
    }
    else
    {
      out.write(0x4e); // 'N';
    }
  }

  public final void writeValue(final Object v){
      try
      {
          // The first matching type wins; any type not listed must implement HessianSerializable,
          // or writeSerializable throws IllegalArgumentException.
          if(v != null)
          {
              if(v instanceof String)
              {
                  writeString((String)v);
              }
              else if(v instanceof Boolean)
              {
                  writeBoolean(((Boolean)v).booleanValue());
              }
              else if(v instanceof Integer)
              {
                  writeInt(((Integer)v).intValue());
              }
              else if(v instanceof Long)
              {
                  writeLong(((Long)v).longValue());
              }
              else if(v instanceof Date)
              {
                  // Dates are written as 'd' and the epoch milliseconds, in the same eight-byte
                  // layout as writeLong.
                  final long time = ((Date)v).getTime();
                  out.write('d');
                  out.write((byte) (time >> 56));
                  out.write((byte) (time >> 48));
                  out.write((byte) (time >> 40));
                  out.write((byte) (time >> 32));
                  out.write((byte) (time >> 24));
                  out.write((byte) (time >> 16));
                  out.write((byte) (time >> 8));
                  out.write((byte) time);
              }
              else if(v instanceof byte[])
              {
                  final byte[] array = (byte[]) v;
                  out.write('B');
                  final int n = array.length;
                  out.write(n >> 8);
                  out.write(n);
                  out.write(array, 0, n);
              }
              else if(v instanceof Vector)
              {
                  final Vector l = (Vector) v;
                  final int n = l.size();
                  // A null type makes writeStringData write a zero-length type name.
                  writeTypedListStart(n, null);

                  for(int i = 0; i < n; i++)
                  {
                      writeValue(l.elementAt(i));
                  }

                  writeListEnd();
              }
              else if(v instanceof Hashtable)
              {
                  Hashtable h = (Hashtable)v;
                  writeMapStart(null);
                  // Hashtable enumeration order is unspecified, so the order of entries in the
                  // output can differ from call to call; each key and value is written
                  // recursively.
                  for(Enumeration em = h.keys(); em.hasMoreElements();)
                  {
                      Object key = em.nextElement();
                      Object value = h.get(key);
                      writeValue(key);
                      writeValue(value);
                  }
                  writeObjectEnd();
              }
              else {
                  writeSerializable(v);
              }
          }
          else {
              out.write('N');
          }
      } catch (IOException e)
      {
          // IOExceptions from any nested write leave writeValue unchanged and undeclared.
          throw rethrowUnchecked(e);
      }
  }

  // One-letter names that the model classes call for the write methods above.
  public final void a(final long value) throws IOException { writeLong(value); }

  public final void a(final int value) throws IOException { writeInt(value); }

  public final void a(final Object value) { writeValue(value); }

  public final void a(final int length, final String type) throws IOException { writeTypedListStart(length, type); }

  public final void b(final String value) throws IOException { writeString(value); }

  public final void c(final String type) throws IOException { writeMapStart(type); }

  public final void c() throws IOException { writeListEnd(); }

  public final void d() throws IOException { writeObjectEnd(); }

  // Passes a checked exception on unchanged without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable t)
    throws T
  {
    // At each call site T is inferred as an unchecked type, and the erased cast does nothing at
    // run time, so the original IOException is thrown as is. The RuntimeException return type lets
    // callers write "throw rethrowUnchecked(e)" so the compiler sees the branch end, though no
    // value is ever returned.
    throw (T) t;
  }
}

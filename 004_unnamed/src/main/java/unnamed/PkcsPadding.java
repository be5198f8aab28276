package unnamed;

/**
* Block padding in which every pad byte holds the number of
*  pad bytes added.
*/
public final class PkcsPadding
    implements CipherParameters
{

  public PkcsPadding() {
  }

  public PkcsPadding(RandomSource random) {
  }

  public Parameters getParameterSpec() {
    return null;
  }
  /**
    * add the pad bytes to the passed in block, returning the
    * number of bytes added.
    */
  public int pad(
      byte[] bytes,
      int       off)
  {
    // Example: a 16-byte block with off 13 gets three bytes of value 3. When off equals the
    // length, nothing is written and 0 is returned.
    byte code = (byte)(bytes.length - off);

    for (; off < bytes.length; off++)
    {
      bytes[off] = code;
    }

    return code;
  }

  /**
    * return the number of pad bytes present in the block.
    */
  public int unpad(
      byte[]  in)
      throws InvalidCipherException
  {
    // The last byte is read as unsigned, in the range 0 to 255.
    int count = in[in.length - 1] & 0xff;

    if (count > in.length || count == 0)
    {
      throw new InvalidCipherException("pad block corrupted");
    }

    for (int i = 1; i <= count; i++)
    {
      if (in[in.length - i] != count)
      {
        throw new InvalidCipherException("pad block corrupted");
      }
    }

    return count;
  }

}

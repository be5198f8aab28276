/*
 * Contract for a block cipher: init sets the direction and key parameters, then processBlock
 * transforms fixed-size blocks between arrays.
 */
package unnamed;

public interface BlockCipher
{
  public int getBlockSize();

  public void init(boolean forEncryption, CipherParameters params);

  public int processBlock(byte[] in, int inOff, byte[] out, int outOff);

  public void reset();
}

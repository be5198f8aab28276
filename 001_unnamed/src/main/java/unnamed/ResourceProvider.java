/*
 * Supplies resources: TxNode trees, either the default one or one parsed from bytes, image and
 * font caches by id, and the root codec.
 */
package unnamed;

public abstract interface ResourceProvider
{
  public abstract TxNode getDefaultResource();

  public abstract TxNode getResourceFromBytes(byte[] data);

  public abstract ObjectCache getImageResource(int id, boolean flag);

  public abstract PersistentRecordCache getFontResource(String name, int id, boolean flag);

  public abstract PackedNumberCodec getRootResource();
}

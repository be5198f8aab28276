/*
 * Static fixed-point helpers: linear coordinate encoding, size lookups through LatLonTable, shifts
 * by shiftOffset (6 after reset) plus a caller amount, and 24-bit field extraction from a long.
 */
package unnamed;

final class ScaleUtil {
  protected static int shiftBase = 19;
  protected static int shiftOffset = 25 - shiftBase;

  public static void reset() {
    shiftBase = 19;
    shiftOffset = 25 - shiftBase;
  }

  public static int encodeCoordinate(int decimalDegrees) {
    // Maps a span of 36000000 input units onto 2^25 with 2^24 added, so 0 encodes to 16777216 and
    // 18000000 to 33554432.
    return (int)(decimalDegrees * 33554432L / 36000000L + 16777216L);
  }

  public static int decodeCoordinate(int coord) {
    return (int)((coord - 16777216L) * 36000000L / 33554432L);
  }

  public static int encodeSize(int meters) {
    return LatLonTable.interpolateInverse(meters);
  }

  public static int decodeSize(int meters) {
    return LatLonTable.interpolateForward(meters);
  }

  public static int shiftRight(int val, int shift) {
    return val >> shiftOffset + shift;
  }

  public static int shiftLeft(int val, int shift) {
    return val << shiftOffset + shift;
  }

  public static int getHighBits(long val) {
    return (int)(val >> 24 & 0xffffffL);
  }

  public static int getLowBits(long val) {
    return (int)(val & 0xffffffL);
  }
}

/*
 * Signed fixed-point number with 8 fraction bits, so raw 256 equals 1.0.
 */
package unnamed;

public final class FixedPoint {
   public int raw;

   public static FixedPoint fromInt(int value) {
      return new FixedPoint(value << 8);
   }

   public FixedPoint() {
      this.raw = 0;
   }

   public FixedPoint(int raw) {
      this.raw = raw;
   }

   public final void set(FixedPoint other) {
      this.raw = other.raw;
   }

   public final int scale(int value) {
      // Multiplies and drops the fraction: raw 384 (1.5) times 10 gives 3840 >> 8 = 15.
      return this.raw * value >> 8;
   }

   public final int intPart() {
      return this.raw >> 8;
   }

   public final int hundredths() {
      return (this.raw & 255) * 100 >> 8;
   }

   public final String toString() {
      // Formats the sign, the whole part and two decimal digits. Raw -384 gives magnitude 384,
      // whole 1 and fraction 128*100>>8 = 50, so the result is -1.50. Raw 260 gives fraction 1,
      // padded to 1.01.
      int magnitude = this.raw < 0 ? -this.raw : this.raw;
      int whole = magnitude >>> 8;
      int fraction = (magnitude & 255) * 100 >> 8;
      StringBuffer buffer;
      (buffer = new StringBuffer(20)).append(this.raw < 0 ? "-" : "").append(Integer.toString(whole));
      if(fraction < 10) {
         buffer.append(".0");
      } else {
         buffer.append('.');
      }

      buffer.append(fraction);
      return buffer.toString();
   }
}

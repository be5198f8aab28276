/*
 * Converts between hexadecimal text and integers.
 */
package unnamed;

public final class HexUtil {
   public static int parseHex(String text) {
      int result = 0;
      if(text != null) {
         for(int i = 0; i < text.length(); ++i) {
            int digit;
            // Letters lose 7 more after '0' is subtracted, so 'A' maps to 10. Because only the low
            // 4 bits are kept, lowercase 'a' to 'f' also map to 10 to 15.
            if((digit = text.charAt(i) - 48) > 9) {
               digit -= 7;
            }

            result = result << 4 | digit & 15;
         }
      }

      return result;
   }

   /**
    * Always two uppercase digits, with sign-extended high bits ignored, so -1 gives FF.
    */
   public static String toHex(byte value) {
      char[] buffer = new char[16];
      int length = writeHex(value, 2, buffer);
      return new String(buffer, 0, length);
   }

   private static int writeHex(int value, int digits, char[] out) {
      char[] hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
      int pos = 0;

      for(int i = digits - 1; i >= 0; --i) {
         out[pos++] = hexDigits[value >> i * 4 & 15];
      }

      return pos;
   }
}

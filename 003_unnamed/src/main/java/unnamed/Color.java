/*
 * Holds one color packed as 0xRRGGBB and interpolates it toward another color channel by channel.
 */
package unnamed;

public final class Color {
   public final int rgb;

   public Color() {
      this.rgb = 0;
   }

   public Color(int rgb) {
      this.rgb = rgb;
   }

   public Color(int red, int green, int blue) {
      // Each channel is masked to its low 8 bits, so out-of-range inputs wrap instead of clamping;
      // red 256 becomes 0.
      this.rgb = (red & 255) << 16 | (green & 255) << 8 | blue & 255;
   }

   private int red() {
      return this.rgb >> 16 & 255;
   }

   private int green() {
      return this.rgb >> 8 & 255;
   }

   private int blue() {
      return this.rgb & 255;
   }

   public final boolean equals(Object other) {
      return this.rgb == ((Color)other).rgb?true:false;
   }

   /**
    * Returns the packed color step/steps of the way toward target: step 0 gives this color, and
    * step equal to steps gives target. A steps of zero throws ArithmeticException.
    */
   public final int blend(Color target, int step, int steps) {
      int red = this.red();
      int green = this.green();
      int blue = this.blue();
      // Worked example: red 100, target red 200, step 1 of 4 gives 100 + 100*1/4 = 125.
      int r = red + (target.red() - red) * step / steps;
      int g = green + (target.green() - green) * step / steps;
      int b = blue + (target.blue() - blue) * step / steps;
      if(r < 0) {
         r = -r;
      }

      if(g < 0) {
         g = -g;
      }

      if(b < 0) {
         b = -b;
      }

      if(r > 255) {
         r -= 255;
      }

      if(g > 255) {
         g -= 255;
      }

      if(b > 255) {
         b -= 255;
      }

      return (r & 255) << 16 | (g & 255) << 8 | b & 255;
   }

   public final Color blendTo(Color target, int step, int steps) {
      return new Color(this.blend(target, step, steps));
   }
}

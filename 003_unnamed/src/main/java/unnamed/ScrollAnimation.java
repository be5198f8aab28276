/*
 * Animation driven by elapsed time; overriding begin is optional.
 */
package unnamed;

public abstract class ScrollAnimation {
   public void begin() {
   }

   public abstract int step(int elapsed);
}

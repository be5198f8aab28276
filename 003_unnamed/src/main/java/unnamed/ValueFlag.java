/*
 * Pairs an int value with a boolean flag that defaults to false.
 */
package unnamed;

public final class ValueFlag {
   public int value;
   public boolean flag;

   public ValueFlag(int value) {
      this.value = value;
      this.flag = false;
   }

   public ValueFlag(int value, boolean flag) {
      this.value = value;
      this.flag = flag;
   }
}

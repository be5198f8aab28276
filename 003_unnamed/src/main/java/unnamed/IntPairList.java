/*
 * Growable parallel arrays of int keys and values kept in insertion order; size counts the used
 * slots, and duplicate keys are kept.
 */
package unnamed;

public final class IntPairList {
   public int[] keys;
   public int[] values;
   public int size;

   public IntPairList() {
      this.keys = new int[4];
      this.values = new int[4];
      this.size = 0;
   }

   public IntPairList(int[] keys, int[] values, int size) {
      this.keys = keys;
      this.values = values;
      this.size = size;
   }

   public final void add(int key, int value) {
      int[] grown;
      // When full, both arrays double together so keys and values stay the same length; 4 slots
      // grow to 8, then 16.
      if(this.size == this.keys.length) {
         grown = new int[this.size * 2];
         AppUtil.copyArray(this.keys, 0, grown, 0, this.size);
         this.keys = grown;
         grown = new int[this.size * 2];
         AppUtil.copyArray(this.values, 0, grown, 0, this.size);
         this.values = grown;
      }

      this.keys[this.size] = key;
      this.values[this.size] = value;
      ++this.size;
   }
}

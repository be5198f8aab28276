/*
 * Holds one coded, labelled value with an enabled flag, and chains to another node through next.
 */
package unnamed;

final class DataNode {
   int code;
   String label;
   boolean enabled;
   String value;
   DataNode next;

   public DataNode(int code, String label, boolean enabled, String value) {
      this.code = code;
      this.label = label;
      this.enabled = enabled;
      this.value = value;
   }
}

package unnamed;

public abstract class SizeTable {
  static int[][] sizeTable = buildSizeTable();

  static int[][] buildSizeTable() {
    byte[] row = new byte[]{'\u000b', '\f', '\r', '\u000e', '\u000f', '\u0010', '\u0011'};
    boolean[][] thickTable = new boolean[][]{{false, false, true, true, false, true, true}, {false, false, true, true, false, true, true}, {false, false, true, true, false, true, true}, {false, false, true, true, false, true, true}, {false, false, true, true, false, true, true}, {false, false, true, true, false, true, true}, {false, false, true, true, false, true, true}, {false, false, true, true, false, true, true}, {false, false, true, true, false, true, true}, {false, false, true, true, false, true, true}, {false, false, true, true, false, true, true}, {false, false, true, true, false, true, true}, {false, false, true, true, false, true, true}, {false, false, true, true, false, true, true}, {false, false, true, true, false, true, true}};
    byte[] cols = new byte[]{'\u0001', '\u0002', '\u0003', '\u0004', '\u0005', '\u0006', '\u0007', '\b'};
    int[][] sizeData = new int[][]{{65, 70, 15, 15}, {100, 65, 18, 18}, {180, 60, 18, 18}, {300, 56, 20, 20}, {700, 53, 25, 25}, {1750, 45, 25, 25}, {3500, 45, 25, 25}, {7000, 45, 25, 25}, {14000, 45, 25, 25}, {28000, 45, 25, 25}, {56000, 45, 25, 25}, {112000, 45, 25, 25}, {224000, 45, 25, 25}, {448000, 45, 25, 25}, {896000, 45, 25, 25}};
    return sizeData;
  }
}

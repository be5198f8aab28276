/*
 * Maps zoom levels to scale values and tile geometry. scaleTable rows are indexed by level, with
 * the scale in column 0. getScale clamps the level to the table. findZoomLevel picks the first row
 * whose scale covers a distance, capped at ScaleUtil.shiftBase. Tile offsets, indices and sizes
 * delegate to ScaleUtil shifts, and packKey packs zoom, y and x into one long.
 */
package unnamed;

public final class MapScale extends SizeTable {
   /**
    * Twenty powers of two, from 64 up to 33554432.
    */
   private static int[] stack = new int[]{64, 128, 256, 512, 1024, 2048, 4096, 8192, 16384, 32768, 65536, 131072, 262144, 524288, 1048576, 2097152, 4194304, 8388608, 16777216, 33554432};
   /**
    * Twenty rows, with column 0 increasing by level. Only column 0 is read in this class.
    */
   private static int[][] scaleTable = new int[][]{{65, 70, 15, 15}, {130, 67, 18, 18}, {260, 54, 25, 25}, {500, 55, 25, 25}, {1000, 53, 25, 25}, {2000, 60, 22, 22}, {3500, 55, 25, 25}, {7000, 57, 26, 26}, {14000, 55, 25, 25}, {28000, 58, 25, 25}, {56000, 55, 25, 25}, {112000, 55, 25, 25}, {224000, 55, 25, 25}, {448000, 55, 25, 25}, {896000, 55, 25, 25}, {1792000, 55, 25, 25}, {3584000, 55, 25, 25}, {7168000, 55, 25, 25}, {14336000, 55, 25, 25}, {28672000, 55, 25, 25}};
   private NavigationController context;
   private static int accentColor = -16776961;
   private static long colorSeed = -3673708880647859L;

   protected MapScale(NavigationController context) {
      this.context = context;
      ScaleUtil.reset();
   }

   public static int getMaxZoom() {
      return ScaleUtil.shiftBase;
   }

   public final int getScale(int level) {
      int[][] table;
      // Negative levels give the first row's 65. Levels past the end give the last row's 28672000.
      if(level < 0) {
         int[] first = (table = scaleTable)[0];
         return first[0];
      } else {
         int[] row;
         if(level >= (table = scaleTable).length) {
            table = scaleTable;
            row = table[table.length - 1];
            return row[0];
         } else {
            row = table[level];
            return row[0];
         }
      }
   }

   /**
    * Example: distance 400 gives level 3, since 500 is the first scale at least 400. A distance
    * above 28672000 matches no row and leaves level 0.
    */
   public final int findZoomLevel(int distance) {
      int[][] table = scaleTable;
      int level = 0;

      for(int i = 0; i < table.length; ++i) {
         if(distance <= table[i][0]) {
            level = i;
            break;
         }
      }

      int maxLevel = ScaleUtil.shiftBase;
      if(level > maxLevel) {
         level = maxLevel;
      }

      return level;
   }

   /**
    * Shifts right by 13 bits, rounding toward zero. For example, -10000 gives -(10000 >> 13) = -1,
    * whereas -10000 >> 13 alone would give -2.
    */
   public static int shiftCoordinate(long value) {
      return value < 0L?(int)(-(-value >> 13)):(int)(value >> 13);
   }

   /**
    * Zoom sits from bit 48 up, y from bit 24, and x in the low bits. The fields stay separable
    * only when x and y are between 0 and 2^24 - 1, because a negative int is sign-extended over
    * the higher fields.
    */
   public static long packKey(int x, int y, int zoom) {
      return (long)zoom << 48 | (long)y << 24 | (long)x;
   }

   public static int getRowOffset(int value) {
      return ScaleUtil.decodeSize(value);
   }

   public static int getColumnOffset(int value) {
      return ScaleUtil.encodeCoordinate(value);
   }

   public static int getCellWidth(int value) {
      return ScaleUtil.decodeCoordinate(value);
   }

   public static int getCellHeight(int value) {
      return ScaleUtil.encodeSize(value);
   }

   /**
    * The compass overlay call's result is discarded. The x and y offsets compute the same shift on
    * the key's low 32 bits.
    */
   public final int getXOffset(long key, int zoom) {
      this.context.getCompassOverlay();
      return ScaleUtil.shiftRight((int)key, zoom);
   }

   public final int getYOffset(long key, int zoom) {
      this.context.getCompassOverlay();
      return ScaleUtil.shiftRight((int)key, zoom);
   }

   public final int getXIndex(long key, int zoom) {
      this.context.getCompassOverlay();
      return ScaleUtil.shiftLeft(ScaleUtil.getLowBits(key), zoom);
   }

   public final int getYIndex(long key, int zoom) {
      this.context.getCompassOverlay();
      return ScaleUtil.shiftLeft(ScaleUtil.getHighBits(key), zoom);
   }

   /**
    * Addition binds before the shift, so zoom 2 with shiftOffset 8 gives 1 << 10 = 1024.
    */
   public final int getPixelsPerTile(int zoom) {
      this.context.getCompassOverlay();
      return 1 << zoom + ScaleUtil.shiftOffset;
   }

   public static int getHighlightColor() {
      return accentColor;
   }

   public static int getDefaultColor() {
      // Takes the upper 32 bits of colorSeed and forces the alpha byte to 0xFF.
      return (int)(colorSeed >> 32) | -16777216;
   }
}

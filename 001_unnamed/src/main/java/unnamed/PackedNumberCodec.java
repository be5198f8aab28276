/*
 * Packs integers into byte arrays and runs fixed-point trigonometry and distance maths.
 * Fixed-width reads and writes are little-endian. The variable-length format keeps a length tag in
 * the low bits of the first byte with the signed value shifted above it, so readVarInt,
 * skipVarInt, writeVarInt and varIntSize must agree on tags and ranges. Sine and cosine take
 * angles in units where 92160 is a full turn and read a quarter-turn table; multiplyShifted,
 * sineScaled and scaleFor build on cosine, and interpolatedRatio interpolates linearly in a second
 * table.
 */
package unnamed;

public final class PackedNumberCodec {

    PackedNumberCodec() {}

    /**
     * Little-endian 32-bit read; the top byte needs no mask because shifting it by 24 pushes its
     * sign-extension bits out. Example: bytes 0x01 0x02 0x00 0x00 give 513.
     */
    public static int readInt(byte[] data, int offset) {
        return (0xff & data[offset]) |
               ((0xff & data[offset + 1]) << 8) |
               ((0xff & data[offset + 2]) << 16) |
               (data[offset + 3] << 24);
    }

    /**
     * Writes the value low byte first into data[0] to data[3]; with no offset parameter it always
     * writes at the array's start.
     */
    public static void writeInt(byte[] data, int value) {
        data[0] = (byte)(value);
        value >>= 8;
        data[1] = (byte)(value);
        value >>= 8;
        data[2] = (byte)(value);
        value >>= 8;
        data[3] = (byte)(value);
    }

    public static int readShort(byte[] data, int offset) {
        // The high byte is not masked, so the result is sign-extended: bytes 0xFF 0xFF give -1,
        // not 65535.
        return (data[offset] & 0xff) | ((data[offset + 1]) << 8);
    }

    /** The longitude scale at a latitude, cos(latitude) with 8192 for 1.0 (see sineScaled). */
    public static int scaleFor(int latitude) {
        return TxNodeFactory.getByteReader().sineScaled(latitude);
    }

    /** The straight distance of a latitude and longitude difference, the longitude scaled by scale/8192. */
    public static int computeDistance(int dLatitude, int dLongitude, int scale) {
        // Example: dLatitude 3, dLongitude 8 and scale 4096 give dx 4 and a distance of 5.
        double dx = (double) dLongitude * scale / 8192;
        return (int) Math.sqrt((double) dLatitude * dLatitude + dx * dx);
    }

    public final int sineScaled(int angle) {
        // |angle| times 21, shifted right by 21 bits, becomes the phase; multiplyShifted then
        // scales cosine(phase << 8) from a fraction of 65536 to a fraction of 8192.
        return (int) multiplyShifted(8192, (21 * Math.abs(angle)) >> 21);
    }

    // Compute: (x * cos(phase << 8) + 32767) >> 16
    public final long multiplyShifted(long x, int phase) {
        // Shifting the phase left by 8 makes one phase unit one sine-table step; adding 32767
        // before the shift by 16 rounds the product.
        return (x * cosine(phase << 8) + 32767) >> 16;
    }

    // Compute: sin(angle)
    public final int sine(int angle) {
        // The sign is taken out, the angle is reduced modulo 92160 (exactly 92160 stays and the
        // next step maps it to 0), the second half-turn is reflected onto the first with a sign
        // flip, then the second quarter onto the first. Example: 50000 becomes 42160 with the sign
        // flipped, then 3920, read at table index 15.
        boolean flipped = false;
        if (angle < 0) {
            flipped = true;
            angle = -angle;
        }
        while (angle > 92160) angle -= 92160;
        if (angle > 46080) { angle = 92160 - angle; flipped = !flipped; }
        if (angle > 23040) { angle = 46080 - angle; }
        int result = sineTable[angle >> 8];
        return flipped ? -result : result;
    }

    // Compute: cos(angle)
    public final int cosine(int angle) {
        // A quarter turn is 23040 units, so cos(angle) = sin(23040 - angle).
        return sine(23040 - angle);
    }

    // Compute: (x * cos((phase + 270) << 8)) >> 16
    public final long multiplyPhased(long x, int phase) {
        // 270 phase units are 69120 angle units, three quarter turns added before the cosine.
        return multiplyShifted(x, phase + 270);
    }

    // Compute: (a * b) >> 16, rounded
    static int mulShift16(int a, int b) {
        // Widening to long keeps a * b from overflowing; adding 32768 rounds half up before
        // dividing by 65536.
        return (int)(((long) a * b + 32768) >> 16);
    }

    public final int interpolatedRatio(int a, int b, int c) {
        // b * c is formed in long and divided by 8192 before the int cast; the two magnitudes are
        // then ordered so absA is at most absProduct, which keeps scaled within 0 to 65536.
        int product = (int)(((long) b * c) >> 13);
        int absA = (a > 0) ? a : -a;
        int absProduct = (product > 0) ? product : -product;

        if (absA > absProduct) {
            int temp = absA;
            absA = absProduct;
            absProduct = temp;
        }

        int result;
        if (absProduct == 0) {
            result = 0;
        } else {
            // scaled is absA / absProduct with 65536 for 1; scaled >> 10 picks a table index from
            // 0 to 64, and the low 10 bits, widened to 16, weight the step to the next entry.
            // Because + binds tighter than >>, the two weighted entries are summed before the
            // shift by 14. Example: a = 0 gives scaled 0, frac 0 and lo = coefTable[0] >> 14 =
            // 65536, so the result is absProduct itself.
            int scaled = (int)(((long) absA << 16) / absProduct);
            int index = scaled >> 10;
            int frac = (scaled & 0x3ff) << 6;

            int lo = mulShift16(65536 - frac, coefTable[index]) + mulShift16(frac, coefTable[index + 1]) >> 14;
            result = mulShift16(absProduct, lo);
        }

        // A zero result, including when both inputs are 0, is returned as 1.
        if (result == 0) {
            result = 1;
        }

        return result;
    }

    /**
     * Moves offset[0] past one variable-length number without decoding it, using the same tag
     * tests as readVarInt.
     */
    public final void skipVarInt(byte[] data, int[] offset) {
        int index = offset[0];
        byte b0 = data[index];

        if ((b0 & 0x1) == 0) {
            offset[0] = index + 1;
        } else if ((b0 & 0x2) == 0) {
            offset[0] = index + 2;
        } else if ((b0 & 0x1f) != 31) {
            if ((b0 & 0x4) == 0) {
                offset[0] = index + 3;
            } else if ((b0 & 0x8) == 0) {
                offset[0] = index + 4;
            } else {
                offset[0] = index + 5;
            }
        } else if ((b0 & 0x20) == 0) {
            offset[0] = index + 6;
        } else if ((b0 & 0x40) == 0) {
            offset[0] = index + 7;
        } else {
            offset[0] = index + 9;
        }
    }

    public final long readVarInt(byte[] data, int[] offset) {
        // Low bit 0 means 1 byte; low bits 01 mean 2, 011 mean 3, 0111 mean 4, 01111 mean 5, five
        // ones then 0 mean 6, six ones then 0 mean 7, and seven ones mean a tag byte followed by 8
        // raw bytes. The tag is removed by an arithmetic shift, so the sign of the last byte
        // survives. Example: 0x91 0x01 reads as 401, shifted right 2 gives 100; offset[0] then
        // points past the bytes read.
        int index = offset[0];
        byte b0 = data[index];
        long value;

        if ((b0 & 0x1) == 0) {
            value = b0 >> 1;
            offset[0] = index + 1;
        } else if ((b0 & 0x2) == 0) {
            value = readLittleEndian(data, index, 2) >> 2;
            offset[0] = index + 2;
        } else if ((b0 & 0x1f) != 31) {
            if ((b0 & 0x4) == 0) {
                value = readLittleEndian(data, index, 3) >> 3;
                offset[0] = index + 3;
            } else if ((b0 & 0x8) == 0) {
                value = readLittleEndian(data, index, 4) >> 4;
                offset[0] = index + 4;
            } else {
                value = readLittleEndian(data, index, 5) >> 5;
                offset[0] = index + 5;
            }
        } else if ((b0 & 0x20) == 0) {
            value = readLittleEndian(data, index, 6) >> 6;
            offset[0] = index + 6;
        } else if ((b0 & 0x40) == 0) {
            value = readLittleEndian(data, index, 7) >> 7;
            offset[0] = index + 7;
        } else {
            value = readLittleEndian(data, index + 1, 8);
            offset[0] = index + 9;
        }

        return value;
    }

    public static int writeVarInt(byte[] data, long value, int offset) {
        // Picks the shortest form whose range holds the value, shifts the value left past the tag,
        // ORs in the tag bits and returns the byte count. Example: 100 becomes (100 << 2) | 1 =
        // 401, written as 0x91 0x01; -1 fits one byte as 0xFE. Values beyond the 7-byte range get
        // tag byte 255 and all 8 bytes.
        if (value >= -64 && value <= 63) {
            data[offset] = (byte)(value << 1);
            return 1;
        } else if (value >= -8192 && value <= 8191) {
            writeLittleEndian(data, offset, 2, (value << 2) | 1);
            return 2;
        } else if (value >= -17179869184L && value <= 17179869183L) {
            if (value >= -1048576 && value <= 1048575) {
                writeLittleEndian(data, offset, 3, (value << 3) | 3);
                return 3;
            } else if (value >= -134217728 && value <= 134217727) {
                writeLittleEndian(data, offset, 4, (value << 4) | 7);
                return 4;
            } else {
                writeLittleEndian(data, offset, 5, (value << 5) | 15);
                return 5;
            }
        } else if (value >= -2199023255552L && value <= 2199023255551L) {
            writeLittleEndian(data, offset, 6, (value << 6) | 31);
            return 6;
        } else if (value >= -281474976710656L && value <= 281474976710655L) {
            writeLittleEndian(data, offset, 7, (value << 7) | 63);
            return 7;
        } else {
            data[offset] = (byte)255;
            writeLittleEndian(data, offset + 1, 8, value);
            return 9;
        }
    }

    public static int varIntSize(long value) {
        // Returns the same byte counts writeVarInt writes, using the same ranges; changing one
        // needs the same change in the other and in the readers.
        if (value >= -64 && value <= 63) {
            return 1;
        } else if (value >= -8192 && value <= 8191) {
            return 2;
        } else if (value >= -17179869184L && value <= 17179869183L) {
            if (value >= -1048576 && value <= 1048575) {
                return 3;
            } else if (value >= -134217728 && value <= 134217727) {
                return 4;
            } else {
                return 5;
            }
        } else if (value >= -2199023255552L && value <= 2199023255551L) {
            return 6;
        } else if (value >= -281474976710656L && value <= 281474976710655L) {
            return 7;
        } else {
            return 9;
        }
    }

    /**
     * Every byte but the last is read unsigned and the last signed, so the value is sign-extended:
     * 0xFF 0xFF with length 2 gives -1.
     */
    private static long readLittleEndian(byte[] data, int offset, int length) {
        long value = 0;
        int i = 0;
        while (i < length - 1) {
            value += ((long)(0xff & data[offset + i])) << (i << 3);
            i++;
        }
        return value + (((long) data[offset + i]) << (i << 3));
    }

    /**
     * Writes exactly length bytes, lowest first; bits above length * 8 are dropped.
     */
    private static void writeLittleEndian(byte[] data, int offset, int length, long value) {
        int i = 0;
        while (i < length) {
            data[offset + i] = (byte)(value & 0xff);
            value >>= 8;
            i++;
        }
    }

    /**
     * Indexed by angle >> 8 after reduction to a quarter turn, so lookups use entries 0 to 90.
     */
    private static final int[] sineTable;
    static {
        sineTable = new int[]{
            0, 1143, 2287, 3429, 4571, 5711, 6850, 7986,
            9120, 10252, 11380, 12504, 13625, 14742, 15854, 16961,
            18064, 19160, 20251, 21336, 22414, 23486, 24550, 25606,
            26655, 27696, 28729, 29752, 30767, 31772, 32767, 33753,
            34728, 35693, 36647, 37589, 38521, 39440, 40347, 41243,
            42125, 42995, 43852, 44695, 45525, 46340, 47142, 47929,
            48702, 49460, 50203, 50931, 51643, 52339, 53019, 53683,
            54331, 54963, 55577, 56175, 56755, 57319, 57864, 58393,
            58903, 59395, 59870, 60326, 60763, 61183, 61583, 61965,
            62328, 62672, 62997, 63302, 63589, 63856, 64103, 64331,
            64540, 64729, 64898, 65047, 65176, 65286, 65376, 65446,
            65496, 65526, 65536
        };
    }

    /**
     * Read by interpolatedRatio at scaled >> 10 and the entry after it, so indices 0 to 65 are
     * used.
     */
    private static final int[] coefTable;
    static {
        int[] diffs = {
            0, 0, 256, 512, 768, 1024, 1280, 1536,
            1792, 2048, 2048, 2304, 2560, 2816, 3072, 3328,
            3584, 3584, 3840, 4096, 4352, 4608, 4608, 4864,
            5120, 5376, 5632, 5632, 5888, 6144, 6400, 6400,
            6656, 6912, 6912, 7168, 7424, 7680, 7680, 7936,
            8192, 8192, 8448, 8448, 8704, 8960, 8960, 9216,
            9216, 9472, 9472, 9728, 9984, 9984, 10240, 10240,
            10496, 10496, 10752, 10752, 11008, 11008, 11264, 11264,
            11264
        };

        coefTable = new int[]{
            1073741824, 1073872888, 1074265984, 1074920825, 1075836932, 1077013639, 1078450093, 1080145258,
            1082097918, 1084306681, 1086769986, 1089486107, 1092453157, 1095669100, 1099131748, 1102838780,
            1106787739, 1110976045, 1115401003, 1120059807, 1124949552, 1130067241, 1135409791, 1140974043,
            1146756771, 1152754686, 1158964447, 1165382668, 1172005924, 1178830760, 1185853694, 1193071229,
            1200479854, 1208076055, 1215856315, 1223817123, 1231954981, 1240266402, 1248747921, 1257396097,
            1266207514, 1275178788, 1284306569, 1293587545, 1303018442, 1312596028, 1322317116, 1332178565,
            1342177280, 1352310217, 1362574382, 1372966831, 1383484673, 1394125071, 1404885240, 1415762448,
            1426754019, 1437857331, 1449069814, 1460388955, 1471812291, 1483337417, 1494961978, 1506683672,
            1518500250, 1518500250
        };
    }
}

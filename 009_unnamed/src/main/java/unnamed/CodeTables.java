/*
 * Declares two shared constant short tables: glyphCodes with 24 entries and pageCodes with 4.
 */
package unnamed;

public interface CodeTables {
    short[] glyphCodes = {172, 189, 173, 174, 175, 176, 177, 190, 178, 179,
            180, 181, 182, 191, 183, 184, 185, 186, 167, 188, 168, 169, 170, 171};

    short[] pageCodes = {114, 109, 111, 112};
}

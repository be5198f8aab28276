/*
 * Stores a place entry as a DataBuffer of eight numbers and eight strings, and compares it with or
 * searches it against other entries. toRecord and fromRecord must keep the same field order. After
 * the tag, the longs are latitude, longitude, type, subtype, selected, score and pinned; the
 * strings are title, subtitle, street, city, phone, region, country and postcode. matches compares
 * address fields and coordinates, and containsText looks for a query at the start of a word in the
 * text fields.
 */
package unnamed;

public final class PlaceRecord {
    public byte type;
    public byte subtype;
    public String subtitle;
    public String street;
    public String city;
    public String region;
    public String title;
    public String country;
    public String postcode;
    public int latitude;
    public int longitude;
    public String phone;
    public boolean selected;
    public int score;
    public byte[] imageData;
    public boolean pinned;

    public PlaceRecord() {
        type = 0;
        subtype = 0;
        subtitle = "";
        street = "";
        city = "";
        region = "";
        title = "";
        country = "";
        postcode = "";
        phone = "";
        selected = false;
        pinned = false;
    }

    public final DataBuffer toRecord() {
        DataBuffer buffer;
        // 28 is the record type tag
        (buffer = new DataBuffer()).putLong(28L);
        buffer.putLong((long) latitude);
        buffer.putLong((long) longitude);
        buffer.putLong((long) type);
        buffer.putLong((long) subtype);
        // Booleans are stored as 1 or 0.
        buffer.putLong(selected ? 1 : 0);
        buffer.putLong((long) score);
        buffer.putLong(pinned ? 1 : 0);
        buffer.putString(title);
        buffer.putString(subtitle);
        buffer.putString(street);
        buffer.putString(city);
        buffer.putString(phone);
        buffer.putString(region);
        // A null country or postcode is written as an empty string; the other strings are passed
        // through as they are.
        if (country != null) {
            buffer.putString(country);
        } else {
            buffer.putString("");
        }
        if (postcode != null && !postcode.equals("")) {
            buffer.putString(postcode);
        } else {
            buffer.putString("");
        }
        return buffer;
    }

    public static PlaceRecord fromRecord(DataBuffer buffer) {
        PlaceRecord record = null;
        // A null buffer, or one without the leading tag, yields null.
        if (buffer != null && buffer.getLong(0) == 28L) {
            (record = new PlaceRecord()).latitude = (int) buffer.getLong(1);
            record.longitude = (int) buffer.getLong(2);
            record.type = (byte) (int) buffer.getLong(3);
            record.subtype = (byte) (int) buffer.getLong(4);
            record.selected = (int) buffer.getLong(5) == 1;
            // Buffers with only six longs (tag through selected) or six strings are accepted;
            // score then stays 0, pinned false, and country and postcode empty.
            if (buffer.longCount() > 6) {
                record.score = (int) buffer.getLong(6);
            }
            if (buffer.longCount() > 7) {
                record.pinned = (int) buffer.getLong(7) == 1;
            }
            // Longs and strings are indexed separately, each from 0, so getString(0) is the title
            // while getLong(0) is the tag.
            record.title = buffer.getString(0);
            record.subtitle = buffer.getString(1);
            record.street = buffer.getString(2);
            record.city = buffer.getString(3);
            record.phone = buffer.getString(4);
            record.region = buffer.getString(5);
            if (buffer.stringCount() >= 7) {
                record.country = buffer.getString(6);
            }
            if (buffer.stringCount() >= 8) {
                record.postcode = buffer.getString(7);
            }
        }
        return record;
    }

    private static boolean equalsIgnoreEmpty(String first, String second) {
        // Null and empty strings are treated as equal; other pairs are compared with equals.
        boolean equal = false;
        if (first == null && second == null) {
                equal = true;
        } else if(first == null && second.length() == 0) {
            equal = true;
        } else if (second == null && first.length() == 0) {
            equal = true;
        } else if(first.equals(second)) {
            equal = true;
        }
        return equal;
    }
    
    public final boolean matches(PlaceRecord other, boolean compareCountry) {
        boolean result = false;
        // Only the address fields and coordinates decide; title, phone, type, subtype, score and
        // the flags are ignored. Every compared field must be non-null on both records, because
        // each one is lowercased first.
        if (other != null) {
            // matches subtitle
            if (!equalsIgnoreEmpty(subtitle.toLowerCase().trim(),
                    other.subtitle.toLowerCase().trim())) {
                return result;
            }
            // matches street
            if (!equalsIgnoreEmpty(street.toLowerCase().trim(),
                    other.street.toLowerCase().trim())) {
                return result;
            }
            // matches city
            if (!equalsIgnoreEmpty(city.toLowerCase().trim(),
                    other.city.toLowerCase().trim())) {
                return result;
            }
            // matches region
            if (!equalsIgnoreEmpty(region.toLowerCase().trim(),
                    other.region.toLowerCase().trim())) {
                return result;
            }
            // matches country if needed
            if (compareCountry && !equalsIgnoreEmpty(country.toLowerCase().trim(),
                    other.country.toLowerCase().trim())) {
                return result;
            }
            // matches postcode
            if (!equalsIgnoreEmpty(postcode.toLowerCase().trim(),
                    other.postcode.toLowerCase().trim())) {
                return result;
            }
            // matches coordinates (small difference allowed)
            if ((Math.abs(latitude - other.latitude) > 5 || Math.abs(longitude
                    - other.longitude) > 5)) {
                return result;
            }
            result = true;
        }
        return result;
    }

    public final boolean containsText(String query) {
        return containsWord(title, query) || containsWord(subtitle, query) || containsWord(street,
                query) || containsWord(city, query) || containsWord(region, query);
    }

    private static boolean containsWord(String text, String word) {
        boolean found = false;
        if (text != null && text.length() != 0) {
            if (word != null && word.length() != 0) {
                // Only the text is uppercased, so the word matches letters only when it is already
                // given in upper case.
                for (String upper = text.toUpperCase(); upper.length() > 0;) {
                    int index;
                    if ((index = upper.indexOf(word)) < 0) {
                        return false;
                    }
                    // A hit counts only at the start of the text or right after a space or comma,
                    // which makes this a word-prefix test: "SPRING" is found in "Main St,
                    // Springfield".
                    if (index == 0) {
                        return true;
                    }
                    if (upper.substring(index - 1, index).equals(" ") || upper.substring(index - 1, index).equals(",")) {
                        return true;
                    }
                    // Otherwise the text is cut after its first space or comma and searched again.
                    // "SIDE" in "Parkside" finds no separator and returns false.
                    int spaceIndex = upper.indexOf(" ");
                    int commaIndex = upper.indexOf(",");
                    if (spaceIndex < 0 && commaIndex < 0) {
                        return false;
                    }
                    if (spaceIndex < 0) {
                        index = commaIndex;
                    } else if (commaIndex < 0) {
                        index = spaceIndex;
                    } else {
                        index = Math.min(spaceIndex, commaIndex);
                    }
                    // A separator in the last position ends the loop, and the method returns
                    // false.
                    if (index >= upper.length() - 1) {
                        break;
                    }
                    upper = upper.substring(index + 1);
                }
            }
        }
        return found;
    }
}

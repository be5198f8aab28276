package unnamed;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Image;

/**
 * Class for parsing MPEG-4 headers for tag metadata.
 */
public final class Mp4Parser extends AbstractTagParser
{
    /**
     * This is the declared size of the mdat atom, including its 8-byte header. It stays 0 when no
     * mdat atom is found.
     */
    public int mdatLength;
    
    public final void reset()
    {
        super.reset();
        mdatLength = 0;
    }
    
    public final boolean parse(final byte[] data)
    {
        // Reset clears the tags from any earlier parse before this block is read.
        reset();
        format = "mp4";
        int mdatStart = -1;
        
        for(position = 0; position < data.length; )
        {
            int consumed = parseAtom(data, position);
            
            if(mdatStart < 0 && mdatLength > 0)
            {
                mdatStart = position;
            }
            
            // Anything under 8, including the -1 for a truncated or invalid header, stops the walk
            // over top-level atoms.
            if(consumed < 8)
            {
                break;
            }
            
            // An atom that reaches or passes the end of data ends the walk. position may then
            // exceed data.length.
            if(consumed >= data.length - position)
            {
                position += consumed;
                break;
            }
            
            position += consumed;
        }
        
        // The offset is where the top-level atom holding mdat starts. Example: mdat at 1000 gives
        // an offset of 1000, whatever atoms follow it.
        dataOffset = mdatStart >= 0 ? mdatStart : position - mdatLength;
        
        // Only a block that contains an mdat header counts as a success.
        return mdatLength > 0;
    }
    
    /**
     * Parse an MPEG-4 atom, starting at position in data.
     *
     * @param data data to read from
     * @param position position to start reading from
     * @return number of bytes consumed
     */
    private int parseAtom(final byte[] data, final int position)
    {
        if(position < 0 || data.length - position < 8)
        {
            return -1;
        }
        
        // The size is big-endian and includes the 8-byte header. Values under 8, such as 0 (to
        // end) and 1 (64-bit size) in ISO base media files, end the parse here.
        int size = readInt(data, position);
        
        if(size < 8)
        {
            return -1;
        }
        
        // Only moov, udta, meta, ilst and mdat are looked into. Other atoms are skipped by their
        // size alone.
        if(isAtomType(data, position + 4))
        {
            try
            {
                String type = new String(data, position + 4, 4, "ISO-8859-1");
                
                // If this is an mdat block, we know that the raw data comes next,
                // so we don't really have to process it.
                if(type.equals("mdat"))
                {
                    mdatLength = size;
                }
                else if(type.equals("ilst"))
                {
                    parseIlst(data, position);
                }
                // Otherwise process its children.
                else
                {
                    // The meta atom has extra header bytes before its children.
                    int init = 8;
                    // meta is a full box, with 4 version and flag bytes after the header, so its
                    // children start at 12 rather than 8.
                    if(type.equals("meta"))
                    {
                        init = 12;
                    }
                    
                    for(int i = init; i < size; )
                    {
                        int consumed = parseAtom(data, position + i);
                        
                        // A child that is invalid or that runs past its parent stops the scan of
                        // that parent.
                        if(consumed < 8 || consumed > size - i)
                        {
                            break;
                        }
                        
                        i += consumed;
                    }
                }
            }
            catch(UnsupportedEncodingException e)
            {
                Log.logException("Mp4Parser.parseAtom()", e);
            }
        }
        
        // The declared size is returned even when it is larger than the bytes at hand. The caller
        // decides what to do.
        return size;
    }
    
    /**
     * Checks the byte array to see if it is a valid MPEG-4 atom type at the
     * specified position. Can be moov, udta, meta, ilst, or mdat.
     *
     * @param data byte array to read from
     * @param position position to look at for an MPEG-4 tag
     * @return true if one of the allowed tags is present, false o.w.
     */
    private static boolean isAtomType(final byte[] data, final int position)
    {
        // Checks if equal to moov, udta, meta, ilst, or mdat.
        return
            (data[position] == 'm' && data[position + 1] == 'o' && data[position + 2] == 'o' && data[position + 3] == 'v') ||
            (data[position] == 'u' && data[position + 1] == 'd' && data[position + 2] == 't' && data[position + 3] == 'a') ||
            (data[position] == 'm' && data[position + 1] == 'e' && data[position + 2] == 't' && data[position + 3] == 'a') ||
            (data[position] == 'i' && data[position + 1] == 'l' && data[position + 2] == 's' && data[position + 3] == 't') ||
            (data[position] == 'm' && data[position + 1] == 'd' && data[position + 2] == 'a' && data[position + 3] == 't');
    }
    
    /**
     * Parses an ilst atom, which contains the tag information.
     *
     * @param data byte array to read from
     * @param position current position in data byte array
     * @return true, if the list was parsed successfully; false if not
     */
    private boolean parseIlst(final byte[] data, final int position)
    {
        int size = readInt(data, position);
        
        try
        {
            // Each child of ilst is one tag item, which holds a data atom at offset 8.
            for(int i = 8; i < size; )
            {
                int consumed = parseIlstAtom(data, position + i);
                
                if(consumed < 8 || consumed > size - i)
                {
                    break;
                }
                
                i += consumed;
            }
        }
        catch(ParseException pe) 
        {
            Log.logException("Mp4Parser.parseIlst()", pe);
            return false;
        }
        
        return true;
    }
    
    /**
     * Parse an ilst atom. These consist of a header and a data atom.
     *
     * @param data the byte array of the MPEG-4 atom to parse
     * @param position the position in data to start reading from
     * @return the number of bytes consumed while parsing the atom
     * @throws ParseException the parse exception
     */
    private int parseIlstAtom(final byte[] data, int position) throws ParseException
    {
        if(position < 0 || data.length - position < 8)
        {
            return -1;
        }
        
        int size = readInt(data, position);
        
        if(size < 8)
        {
            return -1;
        }
        
        String type = null;
        
        try
        {
            type = new String(data, position + 4, 4, "ISO-8859-1");
        }
        catch(UnsupportedEncodingException e)
        {
            Log.logException("Mp4Parser.parseIlstAtom()", e);
            return size;
        }
        
        // The item must fit inside data and be at least 16 bytes long, so that the data atom's
        // type bytes at +12 to +15 can be read.
        if(size >= 16 && size <= data.length - position && isDataAtom(data, position + 8))
        {
            parseData(type, data, position + 8);
        }
        
        return size;
    }
    
    /**
     * Determine if this is a data atom. Reads a "data" sequence starting at
     * position+4.
     *
     * @param data the MPEG-4 atom data to parse
     * @param position the position in data to start reading from
     * @return true if the atom tag is "data", false o.w.
     * @throws ParseException the parse exception
     */
    private static boolean isDataAtom(final byte[] data, final int position)
    throws ParseException
    {
        if(data[position + 4] == 'd' && data[position + 5] == 'a' && data[position + 6] == 't' && data[position + 7] == 'a')
        {
            return true;
        }
        else        
        {
            return false;
        }
    }
    
    /**
     * Parse a data block. Depending on type, sets the value of the
     * corresponding tag field.
     *
     * @param type the type of the atom tag being parsed
     * @param data the data to read from
     * @param position the position to read from in data
     * @return The length of the atom
     */
    private int parseData(String type, final byte[] data, final int position)
    {
        if(position < 0 || data.length - position < 16)
        {
            return -1;
        }
        
        int size = readInt(data, position);
        
        if(size < 16 || size > data.length - position)
        {
            return size;
        }
        
        // Byte 11 is the last byte of the data type field. 1 selects UTF-8; every other value is
        // read as ISO-8859-1.
        int typeOfData = data[position + 11];
        String encoding = null;
        
        if(typeOfData == 1)
        {
            encoding = "UTF-8";
        }
        else if(typeOfData == 128)
        {
            encoding = "ISO-8859-1";
        }
        else
        {
            encoding = "ISO-8859-1";
        }
         
        try
        {
            if(type.equals("\u00a9alb"))
            {
                // The value begins after 16 bytes: size, "data", type and locale. Example: size 24
                // holds 8 bytes of text.
                album = new String(data, position + 16, size - 16, encoding);
            }
            else if(type.equals("\u00a9art") || type.equals("\u00a9ART"))
            {
                artist = new String(data, position + 16, size - 16, encoding);
            }
            else if(type.equals("\u00a9nam"))
            {
                title = new String(data, position + 16, size - 16, encoding);
            }
            else if(type.equals("trkn"))
            {
                // The track number is ignored.
            }
            else if(type.equals("covr")) 
            {
                try
                {
                    // A cover that fails to decode is logged and leaves albumArt unchanged.
                    albumArt = Image.createImage(data, position + 16, size - 16);
                }
                catch(Exception e)
                {
                    Log.logException("Mp4Parser.parseData(): Image.createImage()", e);
                }
            }
            else if(type.equals("dura") && size >= 20)
            {
                // units are ms, so this must be converted to seconds
                duration = readInt(data, position + 16) / 1000;
            }
            else if(type.equals("bitr") && size >= 20)
            {
                bitrate = readInt(data, position + 16);
            }
        }
        catch(UnsupportedEncodingException e)
        {
            Log.logException("Mp4Parser.parseData(): UnsupportedEncodingException", e);
        }

        return size;
    }
    
    /**
     * Read in an integer from the specified position in the byte array.
     *
     * @param data data to read from
     * @param position position to start reading from
     * @return an int containing the four bytes found at the specified location
     */
    private static int readInt(final byte[] data, final int position)
    {
        // Big-endian read: bytes 00 00 01 10 give 272. The caller must make sure four bytes exist.
        return
        (data[position + 0] & 0xFF) << 24 |
        (data[position + 1] & 0xFF) << 16 |
        (data[position + 2] & 0xFF) << 8 |
        (data[position + 3] & 0xFF);
    }
    
    /**
     * The first atom's type field, at bytes 4 to 7, must spell "ftyp". Blocks shorter than 8 bytes
     * are rejected.
     */
    public static boolean isFtypHeader(final byte[] block)
    {
        // checks if equal to f, t, y, p
        return block.length >= 8 &&
            block[4] == 0x66 &&
            block[5] == 0x74 &&
            block[6] == 0x79 &&
            block[7] == 0x70;
    }
}

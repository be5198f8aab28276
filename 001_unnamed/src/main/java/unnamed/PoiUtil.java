/*
 * Static helpers for place data. They format distances in metric or the other unit system chosen
 * by RouteOptions, and read names, addresses, regions and phone numbers from an ItemState,
 * preferring its linked ParsedRecord and falling back to its owner ErrorRecord or its own fields.
 * They also convert between those record types, split opening hours, pick help text for a screen
 * state, start a phone call through the platform, wrap text to a pixel width and log place events
 * to PoiEventLog. The only fields are the two unit tables, indexed 0 for metric and 1 otherwise,
 * and nothing writes to them.
 */
package unnamed;

import com.fenvovel.j2me.ypc.app.FenvoVelMidlet;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

public final class PoiUtil
{
    /**
     * Suffixes appended by the tenths branch of formatDistanceValue.
     */
    private static String[] largeUnits = 
    	{
	        "km",
	        "mi",
    	};
    
    /**
     * Suffixes appended by the whole-number branch of formatDistanceValue.
     */
    private static String[] smallUnits =
    {
            "m",
            "ft",
    };
    public static String formatDistance(long distance, boolean small, boolean unit)
    {
    	// Map style 0 selects index 0, metric; any other style selects index 1. With the limit
    	// 200, a decimal digit is shown only while the tenths value is below 200, that is below
    	// 20.0.
    	boolean metric = (RouteOptions.getInstance().getMapStyle() == 0);
    	return formatDistanceValue(distance, metric, small, unit, 200);
    }
 
    // decimal version with no unit type;
    public static String formatDistance(long distance, boolean small)
    {
    	// Always takes the tenths branch with no suffix; with limit 100 a decimal digit appears
    	// only below 10.0, so tenths 57 give "5.7" and 123 give "12".
    	boolean metric = (RouteOptions.getInstance().getMapStyle() == 0);
    	return formatDistanceValue(distance, metric, true, false, 100);
    }
    
    public static String getDisplayName(ItemState item)
    {
        // A label of 8 or more characters wins; a 7-character label falls through to the linked
        // description, which needs the same length; if neither qualifies the result is null.
        if ((item != null) && (item.label != null) && (item.label.length() > 7))
        {
            return item.label;
        }
        
        if ((item != null) && (item.linked != null))
        {
            ParsedRecord poi;
            if (((poi = item.linked) != null) && (poi.description != null) && (poi.description.length() > 7))
            {
                return poi.description;
            }
        }
        
        return null;
    }
    
    private static String formatDistanceValue(long distance, boolean metric, boolean small, boolean unit,
            int maxTinyValue)
    {
        StringBuffer text = new StringBuffer();
        
        int uint = metric ? 0 : 1;
        
        // Scales the raw distance by the table entry for the chosen unit system and divides by
        // 8192 through the shift.
        long value = ((distance * KeySequences.secondarySequence[uint]) >> 13);
        
        // Values above 500, or any value when the caller asks for the small form, are rescaled
        // again: an offset from one table is added, the sum is multiplied by another table's entry
        // and shifted right by 14, and the result is printed as tenths.
        if ((small == true) || (value > 500))
        {
            small = true;
            value = (((value + KeySequences.primarySequence[uint]) * KeySequences.tertiarySequence[uint]) >> 14);
        }

        if (small == true)
        {
            // All digits but the last form the whole part, or 0 for a single-digit value; the last
            // digit follows a point only below maxTinyValue. With limit 200: 57 gives "5.7", 7
            // gives "0.7", and 1234 gives "123".
            String s = value + "";
            if (value > 9)
            {
                text.append(s.substring(0, s.length() - 1));
            }
            else
            {
                text.append(0);
            }
            if (value < maxTinyValue)
            {
                text.append('.');
                text.append(s.charAt(s.length() - 1));
            }
            if (unit)
            {
                text.append(largeUnits[uint]);
            }
        }
        else
        {
            // Reached only for values up to 500 when the small form was not requested; these print
            // as a whole number with the smallUnits suffix.
            text.append(value);
            if (unit)
            {
                text.append(smallUnits[uint]);
            }
        }

        return text.toString();
    }
    
    public static ErrorRecord toRecord(ItemState hb)
    {
        return PlaceStore.getPlaceInfo(hb);
    }
    
    public static ErrorRecord toLocation(Object object)
    {
        // Dispatches on runtime type: an ErrorRecord is returned as is, an ItemState is looked up
        // through PlaceStore, and a ParsedRecord yields its image; null or any other type gives
        // null.
        if (object == null)
        {
            return null;
        }
        
        if (object instanceof ErrorRecord)
        {
            return (ErrorRecord) object;
        }
        
        if (object instanceof ItemState)
        {
            return PlaceStore.getPlaceInfo((ItemState) object);
        }
        
        if (object instanceof ParsedRecord)
        {
            return ((ParsedRecord) object).image;
        }
        
        return null;
    }
    
    public static String getAddressText(ItemState hb, boolean detail)
    {
        // Never returns null: null input, and an item with neither a linked record nor an owner,
        // both end in an empty string.
        if (hb == null)
        {
            return "";
        }

        // A valid current location shows the shared current-location label instead of any stored
        // address.
        if (CurrentLocation.isLocationValid(hb))
        {
            return CurrentLocation.currentLocationLabel;
        }

        String address = null;
        if (hb.linked != null)
        {
            ParsedRecord poi = hb.linked;
            if (poi != null)
            {
                // With detail the linked subtitle is put in front, so subtitle S and address A
                // give "S, A".
                if (detail)
                {
                    address = poi.subtitle + ", " + formatFullAddress(poi.image);
                }
                else
                {
                    address = formatFullAddress(poi.image);
                }
            }
            else
            {
                address = "";
            }
        }
        else if (hb.owner != null)
        {
            address = formatFullAddress(hb.owner);
        }

        if (address == null)
        {
            address = "";
        }

        return address;
    }
    
    /**
     * Order: the place's own non-blank title (a favorite's name, as edited). Then the linked
     * subtitle, even if null. Then a non-blank owner name. Then the title.
     */
    public static String getNameText(ItemState hb)
    {
        if (hb == null)
        {
            return null;
        }
        
        if ((hb.title != null) && (hb.title.trim().length() > 0))
        {
            return hb.title;
        }
        
        if (hb.linked != null)
        {
            return hb.linked.subtitle;
        }
        
        if ((hb.owner != null) && (hb.owner.name != null))
        {
            if (hb.owner.name.trim().length() > 0)
            {
                return hb.owner.name;
            }
        }
        
        // Reached with a null or blank title, no linked record and no usable owner name, so the
        // result may itself be null or blank.
        return hb.title;
    }
    
    public static String getRegionName(ItemState hb)
    {
        if (hb == null)
        {
            return null;
        }
        
        // Prefers the linked record's image; a linked record without an image still falls through
        // to the owner.
        if ((hb.linked != null) && (hb.linked.image != null))
        {
            return hb.linked.image.getDisplayText();
        }
        
        if (hb.owner != null)
        {
            return hb.owner.getDisplayText();
        }
        
        return null;
    }
    
    public static String getFormattedAddress(ItemState hb)
    {
        if (hb == null)
        {
            return null;
        }
        
        // Same preference as getRegionName, but builds the street line instead of the display
        // text.
        if ((hb.linked != null) && (hb.linked.image != null))
        {
            return formatStreetLine(hb.linked.image);
        }
        
        if (hb.owner != null)
        {
            return formatStreetLine(hb.owner);
        }
        
        return null;
    }
    
    public static String getPhoneNumber(ItemState hb)
    {
        if (hb == null)
        {
            return null;
        }
        
        // Checks the linked description before the label, the reverse of getDisplayName, and
        // applies no length rule.
        if ((hb.linked != null) && (hb.linked.description != null))
        {
            return hb.linked.description;
        }
        
        if (hb.label != null)
        {
            return hb.label;
        }
        
        return null;
    }
    
    public static String[] getOpenHours(ParsedRecord poi)
    {
        if (poi == null)
        {
            return null;
        }
        
        String data;
        // A missing or empty property gives null rather than an empty array.
        if (((data = (String) poi.getProperty("openHours")) == null) || data.length() == 0)
        {
            return null;
        }
        
        String token = ",";
        Vector openHours = new Vector();
        int at = 0;
        at = data.indexOf(token);
        // Each piece before a comma is trimmed and kept even when empty, so "a,,b" gives ["a", "",
        // "b"]. The text after the last comma is kept only if it has any characters before
        // trimming, so "a,b," gives ["a", "b"].
        while (at != -1)
        {
            openHours.addElement(data.substring(0, at).trim());
            data = data.substring(at + token.length());
            at = data.indexOf(token);
        }
        
        if (data != null && data.length() > 0)
        {
            openHours.addElement(data.trim());
        }
        
        String[] hours = new String[openHours.size()];
        for (int i = 0; i < openHours.size(); i++)
        {
            hours[i] = (String) openHours.elementAt(i);
        }
        
        return hours;
    }
    
    public static String formatStreetLine(ErrorRecord location)
    {
        String text = "";
        // Provider and source are added only as a pair, both non-empty, and the message follows
        // after a space. Provider A, source B and message C give "A, B C"; a message alone gives "
        // C" with a leading space. The location must not be null.
        if ((location.provider != null) && (location.provider.length() > 0) && (location.source != null) && (location.source.length() > 0))
        {
            text += location.provider + ", " + location.source;
        }
        
        if ((location.message != null) && (location.message.length() > 0))
        {
            text += " " + location.message;
        }

        return text;
    }
    
    public static String formatFullAddress(ErrorRecord location)
    {
        if (location == null)
        {
            return "";
        }
        
        // A non-blank display text becomes a prefix followed by ", "; a null one is treated as
        // empty.
        String street = location.getDisplayText();
        if (street == null)
        {
            street = "";
        }

        if ((street != null) && (street.trim().length() > 0))
        {
            street += ", ";
        }

        String text;
        // With a provider the full form is used, so display D, provider A, source B and message C
        // give "D, A, B C"; without a provider only the source follows the prefix.
        if ((location.provider != null) && (location.provider.length() > 0))
        {
            text = street + location.provider + ", " + location.source + " " + location.message;
        }
        else
        {
            text = street + location.source;
        }

        return text;
    }
    
    // Convert a ParsedRecord to ItemState.
    public static ItemState fromPoi(ParsedRecord poi, boolean hb)
    {
        if (poi == null)
        {
            return null;
        }
        
        AppServices.getItemStateFactory();
        ItemState hb2;
        hb2 = ItemStateFactory.createItemState();
        // hb true gives kind 0 and false gives kind 2; the title and label come from the record's
        // subtitle and description.
        byte flag = (byte) (hb ? 0 : 2);
        hb2.kind = flag;
        hb2.linked = poi;
        hb2.kind = flag;
        if ((hb2.title == null) || (hb2.title.trim().length() <= 0))
        {
            hb2.title = poi.subtitle;
        }
        hb2.title = poi.subtitle;
        hb2.label = poi.description;
        return hb2;
    }
    
    public static ItemState fromLocation(ErrorRecord location, boolean hb)
    {
        if (location == null)
        {
            return null;
        }
        
        AppServices.getItemStateFactory();
        
        ItemState hb2;
        hb2 = ItemStateFactory.createItemState();
        // Location-based items use kind 3 and hold the record through setOwner.
        hb2.kind = 3;
        hb2.setOwner(location);
        return hb2;
    }
    
    public static String[] getHelpText(Screen view)
    {
        String[] help = null;
        String helpTitle = "City Guide";
        String helpText = "Thanks for using CityGuide.";
        // Returns {title, text}; a state with no case keeps the default title and text.
        switch (view.getState())
        {
            case 0:
            {
                // State 0 requires the view to be a ListMenu. Index 0 and index 1 have their own
                // help, and every other index gets the preferences help.
                int index = ((ListMenu) view).selectedIndex;
                if (index == 0)
                {
                    helpTitle = "Find";
                    helpText = "In \"Find,\" enter a business name or category. In \"Location,\" enter a full or partial location. Click \"Choose Location\" to select one from a list of categories.";
                }
                else if (index == 1)
                {
                    helpTitle = "Map";
                    helpText = "Enter a full or partial location to view a map. Click \"Choose Location\" to select one from a list of categories. Click \"Switch to Directions\" to get static directions from a Start to an End address.";
                }
                else
                {
                    helpTitle = "Preferences";
                    helpText = "Here, you can edit preferences such as your Home or Work address, recent searches, or your CityGuide settings.";
                }
                break;
            }
            case 103:
            {
                helpTitle = "Address";
                helpText = "This is a list of the best matches for your search. Select one from the list, or go Back to start the search over.";
                break;
            }
            case 100:
            {
                helpTitle = "Address";
                helpText = "Enter an address by providing the street number and name and as much information as possible. CityGuide will prompt you with an error message if there is not enough information to determine a route.";
                break;
            }
            case 101:
            {
                helpTitle = "Intersection";
                helpText = "Enter an intersection by providing the cross streets and as much information as possible. CityGuide will prompt you with an error message if there is not enough information to determine a route.";
                break;
            }
            case 102:
            {
                helpTitle = "Airport";
                helpText = "Enter a 3-letter airport code or City. As you type, matching entries will appear at the top of the screen.";
                break;
            }
            case 110:
            {
                helpTitle = "Address";
                helpText = "Select a location from the following specific categories.";
                break;
            }
            case 10001:
            {
                helpTitle = "Map";
                helpText = "This is a map around the area of the location you have chosen to view. Click the \"#\" key to show/hide the specific address.";
                break;
            }
            case 200:
            {
                helpTitle = "Search Result";
                
                helpText = "These are the results of the first 9 locations closest to your search address. Stars indicate ratings submitted by users. Highlight a location and press OK to see specific details. Click \"Map All\" to view these results on a map. Click \"More Results\" to view the next 9 listings.";
                break;
            }
            case 201:
            {
                helpTitle = "Detail";
                
                helpText = "This is the details screen for your search result. Click the phone number to call the location and for other options. Click \"Map\" to view this location on a map. Click \"Get Driving Directions\" to get driving directions. Click \"Search Nearby\" to find another location close to this address.";
        
                break;
            }
            case 202:
            {
                helpTitle = "Search";
                helpText = "In \"Find,\" enter a business name or category. In \"Location,\" enter a full or partial location. Click \"Choose Location\" to select one from a list of categories.";
                break;
            }
            case 203:
            {
                helpTitle = "Search";
                helpText = "In \"Find,\" enter a business name or category. In \"Location,\" enter a full or partial location. Click \"Choose Location\" to select one from a list of categories.";
                break;
            }
            case 300:
            {
                helpTitle = "Navigation";
                helpText = "Enter a full or partial Start and End location. Click \"Choose Location\" to select one from a list of categories. You can also change the Route Type and select things to avoid, such as Highways, Toll Roads, and HOV Lanes. Click \"Switch to Maps\" to enter an address and view a map.";
                break;
            }
            case 301:
            {
                helpTitle = "Route Summary";
                helpText = "This is a list of driving directions to your destination. Click \"View on Map\" to see your route plotted on a map. Click on a detail line to see this road segment pinpointed on a map.  ";
                break;
            }
            case 302:
            {
                helpTitle = "Route Detail";
                helpText = "This is a segment of route from your Start to your End locations. Click \"P\" for the previous directions and \"N\" for the next directions.";
                break;
            }
            case 900:
            {
                helpTitle = "Preference";
                helpText = "Here, you can edit preferences such as your Home or Work address, recent searches, or your CityGuide settings.";
                break;
            }
            case 802:
            {
                helpTitle = "Edit Home";
                helpText = "Enter an address to be labeled your \"Home.\" Click \"Choose Location\" to select one from a list of categories. You can optionally enter a phone number. Saving this address/phone number will give you easy access in the future without having to re-type.";
                break;
            }
            case 803:
            {
                helpTitle = "Edit Work";
                helpText = "Enter an address to be labeled your \"Work.\" Click \"Choose Location\" to select one from a list of categories. You can optionally enter a phone number. Saving this address/phone number will give you easy access in the future without having to re-type.";
                break;
            }
            case 804:
            {
                helpTitle = "Add Favorite";
                helpText = "In \"Name/Title,\" enter a label for the Favorite. Then enter an Address, or click \"Choose Location\" to select from a list of categories. You can optionally enter a phone number.";
                break;
            }
            case 805:
            {
                helpTitle = "Edit Favorite";
                helpText = "Edit your Favorites information and click OK to save.";
                break;
            }
            case 801:
            {
                helpTitle = "Favorites";
                helpText = "This is a list of the addresses you have saved as Favorites. Saving these addresses will give you easy access in the future without having to re-type. Click \"Add a Favorite\" to add to the list.";
                break;
            }
            case 800:
            {
                helpTitle = "Recent Searches";
                helpText = "This is a list of the addresses you have recently viewed or visited. Click on an address to view its map.";
                break;
            }
            case 901:
            {
                helpTitle = "Trip Setting";
                helpText = "You can change the Route Type and select roads to avoid.";
                break;
            }
            case 902:
            {
                helpTitle = "Trip Setting";
                helpText = "Select a Route Type: Fastest to get you there in the least amount of time, Shortest to take the route with shortest distance, or Pedestrian to find walking directions (such as down one-way streets).";
                break;
            }
            case 903:
            {
                helpTitle = "Trip Setting";
                helpText = "Select what roads to avoid: Highways, Toll Roads, and HOV Lanes.";
                break;
            }
            case 904:
            {
                helpTitle = "Units Setting";
                helpText = "Select a unit of measurement and click OK to save.";
                break;
            }
        }
        help = new String[] { helpTitle, helpText };

        return help;
    }
    
    public static void dial(String phoneNumber)
    {
        // Asks the platform to handle a tel: URI; a ConnectionNotFoundException is caught and
        // dropped, so the caller gets no sign that the call could not start.
        try
        {
            ((MIDlet) FenvoVelMidlet.instance).platformRequest("tel:" + phoneNumber);
        }
        catch (ConnectionNotFoundException ex)
        {
        }
        return;
    }
    
    public static Vector wrapText(String text, TextLayoutSource style, int width)
    {
    	Vector lines = new Vector();
        
        // A null text gives an empty vector, not null.
        if (text == null)
        {
            return lines;
        }
        
        int index = 0;
        while (index < text.length())
        {
            // Starting at one character means each pass takes at least one character, so the outer
            // loop always advances.
            int wordLength = 1;
            // Grows the line until its width reaches width - 5 or the text ends, so the last
            // character taken may already reach that margin.
            while ((index + wordLength < text.length()) && ((style.stringWidth(text.substring(index, index + wordLength))) < (width - 5)))
            {
                wordLength++;
            }
            String lineText = text.substring(index, index + wordLength);
            char lastChar = lineText.charAt(wordLength - 1);
            
            // Break at the last space when the line would split a word.
            if ((lastChar != ' ') && (index + wordLength != text.length()) && ((text.charAt(index + wordLength)) != ' '))
            {
                // Example: in "hello world", if the limit is reached at "hello w", the line backs
                // up to the space at 5 and gives "hello"; the next line starts at that space,
                // which trim removes. A space only at position 0 is ignored, so the word is split
                // there.
                int spaceIndex = lineText.lastIndexOf(' ');
                if (spaceIndex > 0)
                {
                    wordLength = spaceIndex;
                }
            }
            lines.addElement(text.substring(index, index + wordLength).trim());
            index += wordLength;
        }
        
        return lines;
    }

    public static void showPoiDetail(ItemState views)
    {
        // The item must not be null; its linked record is logged with track id 703, and an item
        // with no linked record logs nothing.
        trackPoiEvent(views.linked, 703);
    }
    
    public static void trackPoiEvent(ParsedRecord info, int trackId)
    {
        if (info == null)
        {
            return;
        }
       
        String key = (String) info.getProperty("poiId");
        Object property;
        boolean isAd = false;
        // Only a Boolean isAdvertised counts; a value of any other type, or no value, is logged as
        // not advertised.
        if ((property = info.getProperty("isAdvertised")) != null && (property instanceof Boolean))
        {
            isAd = ((Boolean) property).booleanValue();
        }
        // The timestamp is passed as the decimal string of the current milliseconds; the poiId may
        // be null.
        PoiEventLog.getInstance().append(trackId, key, isAd, System.currentTimeMillis() + "");
    }
    
    public static boolean startsWithIgnoreCase(String string1, String string2)
    {
        if (string1 == null)
        {
            return false;
        }
        
        // A null or empty prefix matches any non-null string.
        if ((string2 == null) || (string2.length() == 0))
        {
            return true;
        }
        
        if (string1.length() < string2.length())
        {
            return false;
        }
        
        // Compares the prefix one character at a time after Character.toLowerCase, so "Coffee"
        // starts with "cOF".
        for (int i = 0; i < string2.length(); i++)
        {
            char c1 = Character.toLowerCase(string1.charAt(i));
            char c2 = Character.toLowerCase(string2.charAt(i));
            if (c1 != c2)
            {
                return false;
            }
        }
        return true;
    }
}

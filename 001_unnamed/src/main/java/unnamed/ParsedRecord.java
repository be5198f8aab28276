/*
 * Holds one record decoded from a TxNode tree and writes it back in the same layout. The
 * constructor reads a node tagged 196 in value 0, taking five header values first. Child 0 then
 * serves as a parameter node whose messages and values are read in a fixed order as far as they
 * exist, along with an optional image. A typed property table follows. Absent fields keep their
 * defaults, and a null or differently tagged node leaves every field at its default.
 */
package unnamed;

import java.util.Hashtable;

public final class ParsedRecord {
    public int width;
    public int height;
    public boolean visible;
    public boolean enabled;
    public String description = "";
    public long timestamp =0;
    public boolean checked;
    public String subtitle ="";
    public String title;
    public int style;
    public String iconName;
    /**
     * Stays -1 when the parameter node has fewer than two values.
     */
    public int groupIdNum=-1;
    public String url;
    public ErrorRecord image;
    public String soundName;
    public int priority;
    public String helpText;
    public Hashtable properties;
    public ParsedRecord(TxNode child,ReplyFactory factory) {
        if (child!=null && child.getValue(0)==196L) {
            //width, visible, enabled
            width=(int)child.getValue(1);
            visible=(int)(child.getValue(2))==1?true:false;
            enabled=(int)child.getValue(3)==1?true:false;
            timestamp=child.getValue(4);
            height=(int)(child.getValue(5));
            // Values start at index 1 because writeTo stores a 0 at index 0 of the parameter node,
            // and that slot is skipped here.
            int messageIndex=0, valueIndex=1;
            // A tagged node is expected to carry its parameter node as child 0.
            TxNode paramChild = child.getChild(0);
            // Messages are taken in order, so a node with three messages fills title, subtitle and
            // description and leaves the rest at their defaults.
            if (paramChild.messageCount>0) {
                if (messageIndex<paramChild.messageCount) {
                    title = paramChild.getMessage(messageIndex++);
                }if (messageIndex<paramChild.messageCount) {
                    subtitle = paramChild.getMessage(messageIndex++);
                }
                if (messageIndex<paramChild.messageCount) {
                    description =paramChild.getMessage(messageIndex++);
                }
                if (messageIndex<paramChild.messageCount) {
                    iconName= paramChild.getMessage(messageIndex++);
                }
                if (messageIndex<paramChild.messageCount) {
                    soundName= paramChild.getMessage(messageIndex++);
                }if (messageIndex<paramChild.messageCount) {
                    helpText= paramChild.getMessage(messageIndex++);
                }if (messageIndex<paramChild.messageCount) {
                    url= paramChild.getMessage(messageIndex);
                }
            }                
            if (valueIndex<paramChild.valueCount) {                         
                groupIdNum=(int)paramChild.getValue(valueIndex++);
            }                    
            if (valueIndex<paramChild.valueCount) {                         
                style=(int)paramChild.getValue(valueIndex++);
            }
            if (valueIndex<paramChild.valueCount) {                         
                checked=(1==(int)paramChild.getValue(valueIndex++))?true:false;
            }
            if (valueIndex<paramChild.valueCount) {                         
                priority=(int)paramChild.getValue(valueIndex);
            }
            if (paramChild.childCount>0) {  
                image=factory.toReply(paramChild.getChild(0));
            }
            //only the first property node (tag 252) is read
            for (int i = 1; i < child.childCount; i++) {
                if (child.getChild(i)!=null && child.childCount>0 && (child.getChild(i)).getValue(0)==252L) {
        			TxNode signature = child.getChild(i);
        			// A property node with no entries stops the scan and leaves properties null,
        			// so getProperty returns null for every key.
        			if (signature.childCount == 0) {
        				break;
        			}
        			properties = new Hashtable();
        			for (int k=0;k<signature.childCount;k++) {
        				TxNode data = signature.getChild(k);
        				// Each entry needs a key in message 0 and a type in value 0. Entries
        				// lacking either, or lacking the field their type reads, are skipped, and
        				// unknown types store nothing.
        				if (data.messageCount<1 ||  data.valueCount<1) {
        					continue;
        				}
        				String key = data.getMessage(0);
        				int dataType = (int) data.getValue(0);
        				switch (dataType) {
        				// Type 1 stores value 1 cut to an Integer, type 2 the full long, type 3
        				// message 1 as a String, type 4 the binary payload, and type 0 a Boolean
        				// that is true only when value 1 equals 1.
        				case 1:
        					if ( (data.valueCount<2) ) {
        						continue;
        					}
        					int l1 = (int)data.getValue(1);
        					Integer ll = new Integer(l1);
        					
        					properties.put(key,ll);
        		    		break;
        				case 2:
        					if (data.valueCount<2) {
        						continue;
        					}
        					long l = data.getValue(1);
        					Long longValue = new Long(l);
        					properties.put(key,longValue);
        		    		break;
        				case 3:
        					if ( (data.messageCount<2) ) {
        						continue;
        					}
        					String ld1 = data.getMessage(1);
        					
        					properties.put(key,ld1);
        		    		break;
        				case 4:					
        					if (data.binary == null) continue;
        					properties.put(key,data.binary);
        					break;
        				case 0:
        					if (data.valueCount<2) {
        						continue;
        					}
        					int b1 = (int)data.getValue(1);
        					Boolean bool = new Boolean(b1 ==1);
        					properties.put(key, bool);
        				default:
        					break;				
        				}
        			}
        			break;
                }
            }
        } 
    }    
    /**
     * Writes the record in the form the constructor reads: tag 196 and its values, then a
     * parameter node with the messages, the values and the image.
     */
    public final void writeTo(ResourceProvider p, TxNode node) {
        node.addValue(196L);
        node.addValue(width);
        node.addValue(visible ? 1L : 0L);
        node.addValue(enabled ? 1L : 0L);
        node.addValue(timestamp);
        node.addValue(height);
        TxNode param = p.getDefaultResource();
        // Nulls are written as empty strings, so every text field reads back non-null. All seven
        // messages are always present, so the reader fills each one in order.
        String[] texts = { title, subtitle, description, iconName, soundName, helpText, url };
        for (int i = 0; i < texts.length; i++) {
            param.addMessage(texts[i] == null ? "" : texts[i]);
        }
        param.addValue(0L);
        param.addValue(groupIdNum);
        param.addValue(style);
        param.addValue(checked ? 1L : 0L);
        param.addValue(priority);
        if (image != null) {
            TxNode imageNode = p.getDefaultResource();
            image.writeTo(imageNode);
            param.addChild(imageNode);
        }
        node.addChild(param);
    }

    public final Object getProperty(String key) {
        // Returns null both when no property node was read and when the key is absent.
        if(properties==null) return null;
        return properties.get(key);
    }
}

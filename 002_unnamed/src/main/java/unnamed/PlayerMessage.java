/*
 * A player command queued as a QueueItem, where the numeric code selects the operation and the
 * public fields carry its arguments.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.protocol.DataSource;

public class PlayerMessage extends QueueItem
{
	public String uri;
	public String contentType;
	public InputStream stream;
	public DataSource dataSource;
	/**
	 * Long.MIN_VALUE marks mediaTime, availableTime and loopCount as not set.
	 */
	public long mediaTime = Long.MIN_VALUE;
	public long availableTime = Long.MIN_VALUE;
	public long loopCount = Long.MIN_VALUE;
	public boolean muted = false;
	
	public PlayerMessage(int type)
	{
		super(type);
	}
	
	public PlayerMessage(int type, long atMediaTime)
	{
		super(type);
		mediaTime = atMediaTime;
	}
	
	/**
	 * Uses code 101, which toString names PLAY_URI.
	 */
	public PlayerMessage(String desiredUri)
	{
		super(101);
		uri = desiredUri;
	}
	
	/**
	 * Maps each known code to a readable name. Any code not listed gives the unknown-message text.
	 */
	public String toString()
	{
		switch (status)
		{
		case 101:
			return "PLAY_URI";
		case 102:
			return "PLAY_INPUT_STREAM";
		case 103:
			return "PLAY_DATA_SOURCE";
		case 205:
			return "SET_MEDIA_TIME";
		case 211:
			return "MUTE";
		case 203:
			return "STOP";
		case 207:
			return "CONTINUE";
		case 208:
			return "UPDATE_AVAILABLE_TIME";
		case 204:
			return "CLOSE";
		case 212:
			return "INCREASE_VOLUME";
		case 213:
			return "DECREASE_VOLUME";
		case 209:
			return "SET_LOOP";
		case 210:
			return "RESET_LOOP";
		case 300:
			return "PLAYER_UPDATE";
		}
		
		return "<unknown audio message>";
	}
}

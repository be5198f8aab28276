/*
 * A PlayerMessage with code 300, which toString shows as PLAYER_UPDATE, that carries a Player, its
 * source name and an opaque navigation object.
 */
package unnamed;

import javax.microedition.media.Player;

public final class PlayerUpdateMessage extends PlayerMessage
{
	public Player player;
	public String sourceName;
	public Object userData;
	
	public PlayerUpdateMessage(Player selectedPlayer, String playerSourceName, Object navigationData)
	{
		super(300);
		player = selectedPlayer;
		sourceName = playerSourceName;
		userData = navigationData;
	}
}

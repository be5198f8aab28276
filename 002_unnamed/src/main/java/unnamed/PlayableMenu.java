package unnamed;

import com.lanbedex.midlet.Remix;

/**
 * A menu whose items can be played.
 */
public final class PlayableMenu extends MenuBase
{
    /**
     * Creates a PlayableMenu object.
     *
     * @param menuName The menu name.
     * @param menu The menu data model.
     */
    public PlayableMenu(String menuName, MenuObject menu)
    {
        super(menuName, menu);
    }
    
    /**
     * On the fire button press, begin playback.
     */
    public final void onItemSelected()
    {
        try
        {
            // Both the fire and long-press handlers require a row at selectedIndex before they use
            // menuIndex.
            Remix.remixAssert(rows[selectedIndex] != null, "PlayableMenu.onFire(): precondition not met");
            
            MultiTapInput.getInstance().reset();
            
            // Playback goes ahead when online, or offline for a row flagged in rowDimmed. Any
            // other row shows the offline alert and nothing is played.
            if(DownloadThread.isOnline() || rowDimmed[selectedIndex])
            {
            	MenuObject tracks;
            	            	
                // In single song mode the player gets a wrapper that exposes only the selected
                // item. Otherwise it gets clone of the whole menu, with the same menuIndex.
                if(Remix.getInstance().config.getBoolean("SINGLE SONG MODE"))
                {
                    tracks = new SingleSongMenuObject(menuModel, menuIndex);
                }
                else
                {
                    tracks = menuModel.clone();
                }
                
                PlaybackControl.getInstance().play(tracks, menuIndex);
                
                NowPlayingScreen nps = ScreenManager.getInstance().getAudioPlaybackScreen();
                // The return screen is set before the now playing screen is handed to popScreen.
                nps.setReturnScreen(this);
                
                ScreenManager.getInstance().popScreen(nps);
            }
            else
            {
                AlertDisplay.postMessage(new Alert("Offline Mode\n\nThe application is in offline mode and cannot access remote music. Offline mode can be enabled automatically by the handset when a network connection is not available, or it can be set manually using the application settings menu. While in offline mode, you may select previously downloaded songs for playback, which are displayed in white. To reconnect to the network, you may set the application back to online mode using the application settings menu. The application will automatically reconnect to the network the next time that it is started."));
            }
        }
        catch(ErrorCodeException ece)
        {
            handleError(ece);
        }
    }
    
    /**
     * If the selected row is flagged, deletes the stored song of that row.
     */
    public final void onItemLongPressed()
    {
        try
        {
            Remix.remixAssert(rows[selectedIndex] != null, "PlayableMenu.delete(): precondition not met");
            
            // Only flagged rows can be deleted. The toast and the deletion happen only when
            // addItemsTo reports that songInfo was filled in.
            if(rowDimmed[selectedIndex])
            {
                final SongInfo songInfo = new SongInfo();
                
                if(menuModel.addItemsTo(menuIndex, songInfo))
                {
                    ScreenManager.getInstance().showToast("/clear.png");
                    BufferManager.deleteSong(songInfo.songId);
                }
            }
        }
        catch(ErrorCodeException ece)
        {
            handleError(ece);
        }
    }
    
    /**
     * On the handled message types, clears the rows and, if this screen is
     * the active one, calls onDestroy.
     */    
    public final void handleEvent(TypedMessage message)
    {
        switch(message.status)
        {
        case 10012:
        case 10013:
            clearRows();
            
            // For messages 10012 and 10013 the rows are cleared in every case, but onDestroy runs
            // only when this menu is the active screen.
            if(ScreenManager.getInstance().activeScreen == this)
            {
                onDestroy();
            }
            break;
        }
    }
    
    /**
     * Every row of this menu type reports as dimmed.
     */
    public final boolean isRowDimmed()
    {
        return true;
    }
}

package unnamed;

/**
 * A menu data model.
 */
public interface MenuObject
{
    /**
     * Get the submenu at the given index, by reading it into menuName.
     *
     * @param index The index in the current menu to look up.
     * @param menuName A string array large enough to hold one result. Receives
     * the menu name.
     * @param menuDimmed A boolean array large enough to hold one result.
     * Receives the flag indicating if this menu is dimmed.
     * @return The index of the resulting menu.
     * @throws ErrorCodeException on a handled error
     */
    int getMenu(final int index, String[] menuName, boolean[] menuDimmed)
    throws ErrorCodeException;
    
    /**
     * Get the index of the first menu with the first character firstChar.
     *
     * @param firstChar The first character to look for.
     * @return The index in this menu of the matching submenu.
     * @throws ErrorCodeException on a handled error
     */
    int getMenuIndex(final char firstChar)
    throws ErrorCodeException;
    
    /**
     * Determine the number of menus contained by this one.
     *
     * @return The number of submenus contained by this menu.
     * @throws ErrorCodeException on a handled error
     */
    int getMenuCount()
    throws ErrorCodeException;
    
    /**
     * Fill in a SongInfo object that can be used to play the submenu at index.
     *
     * @param index The index of the submenu.
     * @param songInfo Receives the song information.
     * @return true, if songInfo was filled in
     * @throws ErrorCodeException on a handled error
     */
    boolean addItemsTo(final int index, final SongInfo songInfo)
    throws ErrorCodeException;

    /**
     * Refreshes the data model.
     *
     * @return true, if successful
     */
    boolean update();

    /**
     * Create a copy of this object.
     */
    MenuObject clone();
    /**
     * SingleSongMenuObject treats a call to this as a failure, so callers must not ask it for
     * submenus.
     */
    MenuObject createSubmenu(int index);
    /**
     * This is declared here so that wrappers can compare the menus they hold. SingleSongMenuObject
     * compares its wrapped menu and index this way.
     */
    boolean equals(Object object);
}

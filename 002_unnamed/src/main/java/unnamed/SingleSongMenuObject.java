/*
 * Wraps another menu model so that it exposes exactly one item, the one at the index given on
 * construction. getMenuCount reports 1, and addItemsTo reads that fixed item from the wrapped menu
 * whatever position is asked for. Navigation, update, clone and submenu calls go to Remix.fail and
 * return a placeholder value. Two wrappers are equal when they wrap equal menus at the same index.
 */
package unnamed;

import com.lanbedex.midlet.Remix;

/**
 * A wrapper for MenuObject that always contains only one menu.
 */
public final class SingleSongMenuObject implements MenuObject
{
    private MenuObject menu;
    private int selectedIndex;
    
    public SingleSongMenuObject(MenuObject menu, int selectedIndex)
    {
        this.menu = menu;
        this.selectedIndex = selectedIndex;
    }
    
    public final int getMenu(int parentMenuPosition, String[] menuName, boolean[] menuDimmed)
    throws ErrorCodeException
    {
        Remix.fail("getMenu() called on SingleSongMenuObject");
        return 0;
    }
    
    public final int getMenuIndex(char firstChar)
    throws ErrorCodeException
    {
        Remix.fail("getMenuIndex() called on SingleSongMenuObject");
        return -1;
    }
    
    public final int getMenuCount()
    throws ErrorCodeException
    {
        return 1;
    }
    
    public final boolean addItemsTo(int position, SongInfo songInfo)
    throws ErrorCodeException
    {
        // The position argument is ignored: 0, the only position this wrapper reports, and any
        // other value all map to selectedIndex in the wrapped menu.
        return menu.addItemsTo(selectedIndex, songInfo);
    }
    
    public final boolean equals(Object object)
    {
        if(object instanceof SingleSongMenuObject)
        {
            SingleSongMenuObject other = (SingleSongMenuObject)object;
                    
            return other.menu.equals(menu) && other.selectedIndex == selectedIndex;
        }
        else
        {
            return false;
        }
    }
    
    public final int hashCode()
    {
        int hash = 0;
        // Combines the wrapped menu's hash with selectedIndex, the same two fields that equals
        // compares.
        hash = 37 * (1073 + menu.hashCode()) + selectedIndex;
        return hash;
    }

    public final boolean update()
    {
        Remix.fail("update() called on SingleSongMenuObject");
        return false;
    }

    public final MenuObject clone()
    {
        Remix.fail("clone() called on SingleSongMenuObject");
        return this;
    }

    public final MenuObject createSubmenu(int index)
    {
        Remix.fail("createSubmenu() called on SingleSongMenuObject");
        return null;
    }
}

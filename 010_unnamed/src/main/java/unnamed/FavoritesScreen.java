/*
 * Shows the user's saved favorites, grouped into categories, or the list of recent places, and
 * handles the pages for viewing, filtering, deleting, renaming and creating them. changeState
 * chooses favorites or recents mode and the first page. Each page is a numbered state: the ids
 * given to showState and switchTo are the cases that createScreen builds, and onScreenCommand
 * routes each command by the commandId of the page it came from. The pages share the model's slots
 * (the favorite, category, label and recent place in work) and the allFavorites/visibleItems
 * lists. List item ids are tied to positions in those lists.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;

/**
 * The slot keys are bare new Object() instances, so each one is equal only to itself and cannot
 * collide with any other key put into the model.
 */
public final class FavoritesScreen extends BasePage implements NavigationListener {
    /**
     * Holds the category name chosen on the edit page when asking to remove the favorite from that
     * category.
     */
    public static Object categoryNameSlot;
    public static String syncFailedMessage = "Failed to synchronize with server.";
    public static String addressSavedMessage = "Address has been saved successfully.";
    public static String noRecentPlacesMessage = "There are no recent places stored.";
    /**
     * favoriteSlot holds the favorite being viewed, edited, created or deleted. categorySlot holds
     * the chosen Category, and null there means the name page creates a new category instead of
     * renaming.
     */
    public static Object favoriteSlot = new Object();
    public static Object categorySlot = new Object();
    public FavoritesModel model = new FavoritesModel(this);
    /**
     * Keeps the label text typed on the edit page while other pages open and the page is rebuilt.
     * Null means it has not been read yet, so it is taken from the favorite.
     */
    public static Object labelSlot;
    /**
     * The recent place picked from the recents list, read back when a removal is confirmed.
     */
    public static Object recentSlot;
    /**
     * The list page built last by createScreen, or the one a command came from. Most helpers act
     * on it.
     */
    private ListScreen screen;
    /**
     * The full, unfiltered list behind the current page (favorites, categories or recents).
     * Filtering always starts from it.
     */
    private Vector allFavorites;
    /**
     * The list currently shown. An item id minus 100 indexes into it, so it must be replaced
     * together with the screen's items.
     */
    private Vector visibleItems;
    /**
     * Category names of the favorite being edited. Page 40 fills it, and page 41 reads it and
     * toggles it.
     */
    private Vector favoriteCategories;
    /**
     * visibleItems as it was before a category was opened. It is restored when Back leads from
     * page 38 to page 30.
     */
    private Vector previousItems;
    /**
     * Filter text applied last. A filter change reruns only when the new text differs from it,
     * ignoring case.
     */
    private String lastFilter;
    /**
     * Bounds the item-id range. With 500, ids 100 to 599 are read as list positions and other ids
     * as commands.
     */
    public static int maxItems;
    /**
     * True lists favorites and categories, false lists recent places. It also picks item icons and
     * the filter navigation id.
     */
    public boolean favoritesMode;
    /**
     * Last state given to changeState. In the code, 2 and 5 mean a favorite is being created and
     * other values mean it is being edited.
     */
    public int mode;
    /**
     * The label and id arrays are paired by index, so "Rename" sends 1226 and the second recents
     * entry sends 1235.
     */
    public static final String[] favoriteMenuLabels;
    public static final int[] favoriteMenuIds;
    public static final String[] recentMenuLabels;
    public static final int[] recentMenuIds;

    static {
        new Object();
        categoryNameSlot = new Object();
        labelSlot = new Object();
        recentSlot = new Object();
        maxItems = 500;
        favoriteMenuLabels = new String[]{"View", "Rename", "Delete"};
        favoriteMenuIds = new int[]{1225, 1226, 1227};
        recentMenuLabels = new String[]{"Save To Favorites", "Delete"};
        recentMenuIds = new int[]{1234, 1235};
    }

    public FavoritesScreen(BasePage parent) {
        super(parent);
    }

    /**
     * State 0 or 1 shows favorites or recents, 2 creates a favorite from a search or place object,
     * 3 edits the given favorite, 4 opens the default category after a sync, and 5 shows favorites
     * with a "Create New Favorite" entry.
     */
    public final void changeState(int state, Object o) {
        this.mode = state;
        switch(state) {
         case 0:
         case 1:
            // State 0 sets favorites mode and state 1 sets recents mode; both then open the start
            // page.
            this.favoritesMode = state == 0;
            this.showStartScreen();
            break;
         case 2:
            this.favoritesMode = true;
            Favorite fav = null;
            if (o instanceof SavedPlace) {
               SavedPlace sp = (SavedPlace)o;
               fav = FavoritesStorage.favoriteFor(sp, true);
            } else if (o instanceof PlaceRecord) {
               PlaceRecord pr = (PlaceRecord)o;
               fav = FavoritesStorage.favoriteFor(pr, true);
            } else if (o instanceof Favorite) {
               fav = FavoritesStorage.copyFavorite((Favorite)o);
            } else if (o instanceof SearchResult) {
               fav = (Favorite) FavoritesStorage.fromResult((SearchResult)o, true);
            }

            // A new favorite starts in the all-favorites category only, replacing whatever
            // categories its source carried.
            fav.categories = new Vector();
            fav.categories.addElement(Constants.ALL_FAVORITES);
            this.model.put(favoriteSlot, fav);
            this.showState(40);
            break;
         case 3:
            this.favoritesMode = true;
            this.model.put(favoriteSlot, o);
            this.showState(40);
            break;
         case 4:
            this.favoritesMode = true;
            // Without a sync, the page waits: onAlertResult with result 1 marks storage synced
            // and, because mode is 4, goes on to beginNewCategory.
            if (FavoritesStorage.synced) {
               this.beginNewCategory();
            } else {
               BasePage.showProgress(0, "Syncing ", null);
               this.model.sync();
            }
            break;
         case 5:
            this.favoritesMode = true;
            this.showStartScreen();
        }

    }

    /**
     * Builds a new ListScreen for the given state id and returns it. The one exception is state
     * 37, which returns a message page instead.
     */
    public final Displayable createScreen(int state) {
        if (state != 30 && state != 41 && state != 38 && state != 43) {
            this.screen = new ListScreen();
        } else {
            this.screen = new ListScreen(true, 4);
            // Fits the row count to the space between title and soft keys. For example, height
            // 320, title 30, soft keys 40 and row height 25 give 250 / 25 = 10 rows, with integer
            // division dropping any part row.
            int h = AppContext.display.height - AppContext.display.titleHeight - AppContext.display.softkeysHeight;
            this.screen.setRows(h / AppContext.display.rowHeight);
        }

        this.screen.owner = this;
        this.screen.commandId = state;
        this.screen.setType(2);
        // Page 41 gets soft key 46, which commits the toggled categories. Pages 30 and 38, and
        // page 43 in favorites mode, get 50, which asks to remove the selected favorite. All other
        // pages get 4.
        if (state == 41) {
            this.screen.setSoftKey(46);
        } else if (state != 30 && (!this.favoritesMode || state != 43) && state != 38) {
            this.screen.setSoftKey(4);
        } else {
            this.screen.setSoftKey(50);
        }

        switch(state) {
         case 30:
            this.showFavoritesList("Favorites", true);
            ConfigProvider.show(this.screen);
            break;
         case 37:
            // The ListScreen built above is dropped here; an empty category gets a message page
            // titled with its name.
            PageScreen screen = ConfigProvider.createMessage(37, ((Category)this.model.get(categorySlot)).name, "There are no favorites saved in this category.", -1, 2, this, null, 3);
            return screen;
         case 38:
            this.showFavoritesList(((Category)this.model.get(categorySlot)).name, false);
            break;
         case 39:
            // The name field is prefilled with the category's name when renaming, and left empty
            // when categorySlot is null for a new category.
            String catName = "";
            Category selected = (Category)this.model.get(categorySlot);
            if (selected != null) {
               Category cat = (Category)this.model.get(categorySlot);
               catName = cat.name;
            }

            this.screen.setTitle("Category Name");
            this.screen.setType(3);
            this.screen.setSoftKey(32);
            this.screen.addTextField("Category Name:", catName, 4, 52);
            this.screen.addCommand("Save", 32, 4);
            break;
         case 40:
            Favorite favorite = (Favorite)this.model.get(favoriteSlot);
            // Only modes 2 and 5 read as creating; modes 0, 1, 3 and 4 get the edit title.
            if (this.mode != 2 && this.mode != 5) {
               this.screen.setTitle("Edit Favorite");
            } else {
               this.screen.setTitle("Create Favorite");
            }

            // Reading the label from labelSlot first keeps text typed before visiting the category
            // page. Only the first build takes it from the favorite and stores it.
            String labelText = (String)this.model.get(labelSlot);
            if (labelText == null) {
               labelText = favorite.label;
               this.model.put(labelSlot, labelText);
            }

            String sCat = "";
            // Joins the names with a comma and no space, so ["Home", "Work"] shows "Home,Work". An
            // empty list shows "None".
            this.favoriteCategories = FavoritesStorage.categoriesOf(favorite);
            if (this.favoriteCategories.size() == 0) {
               sCat = "None";
            } else {
               for(int i = 0; i < this.favoriteCategories.size(); ++i) {
                  String category = (String)this.favoriteCategories.elementAt(i);
                  sCat = sCat + category;
                  if (i != this.favoriteCategories.size() - 1) {
                     sCat = sCat + ",";
                  }
               }
            }

            PlaceRecord pr = null;
            // Kinds 0 and 2 hold their place inside the listing's details, while kinds 1 and 3
            // hold it directly.
            if (favorite.kind != 0 && favorite.kind != 2) {
               if (favorite.kind == 1 || favorite.kind == 3) {
                  pr = favorite.place;
               }
            } else {
               pr = favorite.listing.details.place;
            }

            // With neither city nor region known, the address row shows the coordinates. Otherwise
            // it shows the subtitle over "city,region postcode".
            if ((pr.city == null || pr.city.length() == 0) && (pr.region == null || pr.region.length() == 0)) {
               // coordinates are fixed-point values with five decimal places
               String lat = DisplayFormat.formatDegrees(pr.latitude);
               String lon = DisplayFormat.formatDegrees(pr.longitude);
               this.screen.addDetailField("Address:", lat + " , " + lon, "", 31, 1237);
            } else {
               this.screen.addDetailField("Address:", pr.subtitle, pr.city + "," + pr.region + " " + pr.postcode, 31, 1237);
            }

            // Selecting this row sends 1236, which opens the category page 41. The address row
            // sends 1237, which opens a RouteScreen.
            this.screen.addInfoField("Category:", sCat, 31, 1236);
            int flags = 0;
            // Fields are added in a fixed order: address 0, category 1, label 2, Save 3.
            // getField(2) here and getFieldText(2) in handleEditFavorite depend on it, and default
            // index 3 puts focus on Save when a label exists.
            this.screen.addTextField("Label:", labelText, 4, 52);
            this.screen.getField(2).options.multiLine = true;
            this.screen.getField(2).setEditable(true);
            this.screen.addButton("Save", 4, 32, false);
            if (labelText != null && labelText.length() > 0) {
               this.screen.setDefaultIndex(3);
            }
            break;
         case 41:
            // Entry 0 is "Create New" and each category follows with id 100 + i. A category is
            // checked when its name matches one of favoriteCategories, ignoring case, so page 40
            // must have filled that list first.
            this.model.get(favoriteSlot);
            Object selection = null;
            this.screen.setTitle("Categories");
            this.screen.addItem(AppContext.icons.addIcon, AppContext.icons.addIconFocused, "Create New", 4, 1229);
            this.allFavorites = FavoritesStorage.categories();
            this.visibleItems = this.allFavorites;

            int i;
            for(i = 0; i < this.allFavorites.size(); ++i) {
               Category c = (Category)this.allFavorites.elementAt(i);
               boolean add = false;

               for(int j = 0; j < this.favoriteCategories.size(); ++j) {
                  String s = (String)this.favoriteCategories.elementAt(j);
                  if (c.name.equalsIgnoreCase(s)) {
                     add = true;
                     break;
                  }
               }

               int icon = add ? AppContext.icons.checkedIcon : AppContext.icons.uncheckedIcon;
               this.screen.addItem(icon, icon, c.name, -1, 100 + i);
            }

            this.screen.addSearchField("Find:", "");
            this.screen.setFilterEnabled(true);
            // Clearing lastFilter makes the first text typed into the find field trigger a filter.
            this.lastFilter = "";
            this.screen.selectItem(0);
            break;
         case 43:
            this.showRecentPlaces();
            ConfigProvider.show(this.screen);
        }

        return this.screen;
    }

    /**
     * Commands in the first set are passed on to the listener unchanged. -100 is a filter change,
     * 2 is Back and 3 is Cancel. Everything else goes to the handler of the page it came from.
     */
    public final void onScreenCommand(PageScreen screen, int command) {
        super.onScreenCommand(screen, command);
        int screenId = screen.commandId;
        if (screen instanceof ListScreen) {
            this.screen = (ListScreen)screen;
        }

        if (command != 66 && command != 233 && command != 212 && command != 213 && command != 214 && command != 67 && command != 69 && command != 70 && command != -132) {
            // Filtering is skipped on the two form pages. The ids 0 and 2 sent to Navigator are
            // the ones refreshFilter acts on.
            if (command == -100 && screenId != 39 && screenId != 40) {
                String filter = this.screen.getFilterText();
                if (filter != null && !filter.equalsIgnoreCase(this.lastFilter)) {
                    this.lastFilter = filter;
                    if (this.favoritesMode) {
                        Navigator.navigate(this, 0);
                    } else {
                        Navigator.navigate(this, 2);
                    }
                }
            } else if (command == 2) {
                // Leaving the category page rereads the favorite's category names through
                // categoriesOf.
                if (screenId == 41) {
                    Favorite fav = (Favorite)this.model.get(favoriteSlot);
                    this.favoriteCategories = FavoritesStorage.categoriesOf(fav);
                }

                this.resetState();
                Displayable d = DisplayStack.current();
                if (d instanceof ListScreen) {
                    int id = ((ListScreen)d).commandId;
                    if (((ListScreen)d).owner == this) {
                        // After the reset, if this page's own list is on top: while selecting, a
                        // favorites, category or recents list is rebuilt through switchTo.
                        // Otherwise, returning from a category to the main list reloads all
                        // favorites and restores the saved visibleItems.
                        if (DeviceHelper.selecting) {
                            if (id == 30 || id == 38 || id == 43) {
                                this.switchTo(1, id);
                            }
                        } else if (screenId == 38 && id == 30) {
                            this.allFavorites = FavoritesStorage.favoritesIn(Constants.ALL_FAVORITES);
                            this.visibleItems = this.previousItems;
                        }
                    }
                }

                BasePage.finish();
            } else if (command == 3) {
                // On list pages Cancel drops the model and reports 3. On the edit page it drops
                // the typed label and reports 4. On the name page it cancels the category edit.
                if (screenId != 39 && screenId != 40) {
                    this.model.discard();
                    this.screen.cleanup();
                    this.navigationListener.sendCommand(this.screen, 3);
                    BasePage.finish();
                } else if (screenId == 40) {
                    this.model.remove(labelSlot);
                    this.finishFavoriteEdit();
                    this.navigationListener.onDialogResult(this, 4);
                    BasePage.finish();
                } else {
                    this.cancelCategoryEdit();
                }
            } else {
                switch(screenId) {
                 case 30:
                    this.handleMainCommand(command);
                    break;
                 case 38:
                 case 43:
                    this.handleListCommand(command, screenId == 38);
                    break;
                 case 39:
                    this.handleCategoryEdit(command);
                    break;
                 case 40:
                    this.handleEditFavorite(command);
                    break;
                 case 41:
                    // Clearing categorySlot makes page 39 open empty and lets handleCategoryEdit
                    // create instead of rename.
                    if (command == 1229) {
                        this.model.remove(categorySlot);
                        this.showState(39);
                        return;
                    }

                    // visibleItems holds the category list set in createScreen, so id 102 picks
                    // the third category. A name already in favoriteCategories, matched ignoring
                    // case, is removed and its box unchecked. Otherwise the box is checked. The
                    // icon is changed in place without rebuilding the page.
                    if (command >= 100 && command < 100 + maxItems) {
                        Category cat = (Category)this.visibleItems.elementAt(command - 100);
                        boolean found = false;
                        int index = -1;

                        int i;
                        for(i = 0; i < this.favoriteCategories.size(); ++i) {
                            String s = (String)this.favoriteCategories.elementAt(i);
                            if (s.equalsIgnoreCase(cat.name)) {
                                found = true;
                                index = i;
                                break;
                            }
                        }

                        ListItem item = this.screen.getSelectedItem();
                        if (found) {
                            this.favoriteCategories.removeElementAt(index);
                            if (item != null) {
                                item.setIcon(AppContext.icons.uncheckedIcon, AppContext.icons.uncheckedIcon);
                            }
                        } else {
                            FavoritesStorage.storeMembers(cat.name, this.favoriteCategories);
                            if (item != null) {
                                item.setIcon(AppContext.icons.checkedIcon, AppContext.icons.checkedIcon);
                            }
                        }

                        return;
                    }

                    // Soft key 46 gives the toggled names to the favorite, stores them and returns
                    // to the edit page.
                    if (command == 46) {
                        Favorite fav = (Favorite)this.model.get(favoriteSlot);
                        fav.categories = this.favoriteCategories;
                        FavoritesStorage.storeMembers(Constants.ALL_FAVORITES, fav.categories);
                        this.switchTo(2, 40);
                    }
                }
            }
        } else {
            this.navigationListener.sendCommand(screen, command);
        }

    }

    /**
     * Result 1 marks storage as synced, then either goes on to create the default category (mode
     * 4) or redraws the start page. Result 2 redraws the start page and tells the user the sync
     * failed.
     */
    public final void onAlertResult(AlertEvent alert, int resultCode) {
        switch(resultCode) {
         case 1:
            FavoritesStorage.synced = true;
            if (this.mode == 4) {
                this.beginNewCategory();
            } else {
                this.resetState();
                this.showStartScreen();
            }
            break;
         case 2:
            this.resetState();
            this.showStartScreen();
            BasePage.showNotice(syncFailedMessage);
        }

    }

    /**
     * Opens page 30 in favorites mode or page 43 for recents. The empty-recents notice is shown
     * after the page, so it appears over the list.
     */
    private void showStartScreen() {
        // After a refresh the new list takes the place of the shown one, so Back leads where it led.
        if (DisplayStack.current() instanceof PageScreen && ((PageScreen) DisplayStack.current()).owner == this) {
            DisplayStack.pop();
        }
        if (this.favoritesMode) {
            this.showState(30);
        } else {
            Vector recents = FavoritesStorage.recentPlaces();
            this.showState(43);
            if (recents.size() == 0) {
                BasePage.showNotice(noRecentPlacesMessage);
            }
        }

    }

    /**
     * Uses a fresh Category named after the default category, so page 38 lists that category's
     * favorites with their origin line.
     */
    private void beginNewCategory() {
        Category cat = new Category();
        cat.name = Constants.DEFAULT_CATEGORY;
        this.model.put(categorySlot, cat);
        this.showState(38);
    }

    /**
     * Puts the refresh entry at position 0 and the recents after it. allFavorites and visibleItems
     * point at one vector until a filter replaces visibleItems.
     */
    private void showRecentPlaces() {
        this.screen.setTitle("Recent Places");
        this.visibleItems = this.allFavorites = FavoritesStorage.recentPlaces();
        this.screen.sortable = false;
        this.screen.addItem(AppContext.icons.refreshIcon, AppContext.icons.refreshIconFocused, "Refresh Recent Places", 4, 1233);
        this.appendItems(this.screen, this.allFavorites, false);

        int i;
        for(i = 0; i < recentMenuLabels.length; ++i) {
            this.screen.addMenuItem(recentMenuLabels[i], recentMenuIds[i], (byte)0);
        }

        this.screen.hasMenu = true;
        this.screen.hasFilter = true;
        this.screen.addSearchField("Find:", "");
        this.screen.setFilterEnabled(true);
        this.lastFilter = "";
        this.screen.selectItem(0);
    }

    /**
     * With all set, it lists the all-favorites category with Refresh, and also Create New in mode
     * 5. Otherwise it lists the chosen category, showing origins only for the default category.
     * The menu and filter flags are set only when there are entries, but the find field is always
     * added.
     */
    private void showFavoritesList(String title, boolean all) {
        boolean special = false;
        if (all) {
            this.allFavorites = FavoritesStorage.favoritesIn(Constants.ALL_FAVORITES);
        } else {
            Category cat = (Category)this.model.get(categorySlot);
            this.allFavorites = FavoritesStorage.favoritesIn(cat.name);
            special = cat.name.equalsIgnoreCase(Constants.DEFAULT_CATEGORY);
        }

        this.visibleItems = this.allFavorites;
        this.screen.sortable = false;
        this.screen.setTitle(title);
        if (all) {
            if (this.mode == 5) {
                this.screen.addItem(AppContext.icons.addIcon, AppContext.icons.addIconFocused, "Create New Favorite", 4, 1238);
            }

            this.screen.addItem(AppContext.icons.refreshIcon, AppContext.icons.refreshIconFocused, "Refresh Favorites", 4, 1232);
        }

        if (this.allFavorites != null && this.allFavorites.size() > 0) {
            this.appendItems(this.screen, this.allFavorites, special);

            int i;
            for(i = 0; i < favoriteMenuLabels.length; ++i) {
                this.screen.addMenuItem(favoriteMenuLabels[i], favoriteMenuIds[i], (byte)0);
            }

            this.screen.hasMenu = true;
            this.screen.hasFilter = true;
        }

        this.screen.addSearchField("Find:", "");
        this.screen.setFilterEnabled(true);
        this.screen.selectItem(0);
    }

    // item ids are the list position offset by 100
    private void appendItems(ListScreen screen, Vector list, boolean showOrigin) {
        for(int i = 0; i < list.size(); ++i) {
            Object o = list.elementAt(i);
            if (o instanceof Category) {
                Category cat = (Category)o;
                if (cat.name.equalsIgnoreCase(Constants.DEFAULT_CATEGORY)) {
                    screen.addItem(AppContext.icons.itemIcon, AppContext.icons.itemIconFocused, cat.name + "%%", 4, 100 + i);
                } else {
                    if (((PageScreen)screen).commandId == 41) {
                        boolean found = false;

                        int j;
                        for(j = 0; j < this.favoriteCategories.size(); ++j) {
                            String s = (String)this.favoriteCategories.elementAt(j);
                            if (cat.name.equalsIgnoreCase(s)) {
                                found = true;
                                break;
                            }
                        }

                        j = found ? AppContext.icons.checkedIcon : AppContext.icons.uncheckedIcon;
                        screen.addItem(j, j, " " + cat.name + "%%", 46, 46);
                        screen.setItemFlag(8, 100 + i);
                    } else {
                        screen.addItem(AppContext.icons.itemIcon, AppContext.icons.itemIconFocused, cat.name + "%%", 44, 100 + i);
                    }
                }
            } else if (o instanceof Favorite) {
                Favorite f = (Favorite)o;
                String origin = null;
                if (showOrigin && f.origin != null && !f.origin.equals("")) {
                    origin = "From " + f.origin + " " + f.originDetail;
                }

                boolean added = false;
                // Kinds 0 and 2 whose listing is selected and not hidden go through
                // addSubtitleItem/addPlainItem. Every other favorite falls through to
                // addItemWithSubtitle/addItem below.
                if (f.kind == 0 || f.kind == 2) {
                    SearchResult listing = f.listing;
                    if (listing.selected && !listing.hidden) {
                        String title = f.label + "%% " + FavoritesModel.describe(f);
                        if (origin != null) {
                            screen.addSubtitleItem(this.favoritesMode ? AppContext.icons.favoriteIcon : -1, this.favoritesMode ? AppContext.icons.favoriteIconFocused : -1, title, this.favoritesMode ? -1 : 44, 100 + i, origin);
                        } else {
                            screen.addPlainItem(this.favoritesMode ? AppContext.icons.favoriteIcon : -1, this.favoritesMode ? AppContext.icons.favoriteIconFocused : -1, title, this.favoritesMode ? -1 : 44, 100 + i);
                        }

                        added = true;
                    }
                }

                if (!added) {
                    if (origin != null) {
                        screen.addItemWithSubtitle(this.favoritesMode ? AppContext.icons.favoriteIcon : -1, this.favoritesMode ? AppContext.icons.favoriteIconFocused : -1, f.label + "%% " + FavoritesModel.describe(f), this.favoritesMode ? -1 : 44, 100 + i, origin);
                    } else {
                        screen.addItem(this.favoritesMode ? AppContext.icons.favoriteIcon : -1, this.favoritesMode ? AppContext.icons.favoriteIconFocused : -1, f.label + "%% " + FavoritesModel.describe(f), this.favoritesMode ? -1 : 44, 100 + i);
                    }
                }
            }
        }

    }

    /**
     * Clears and rebuilds the page's entries from list, which also becomes visibleItems so item
     * ids stay in line. startItem counts the fixed entries at the top. Page 30 in mode 5 has
     * Create and Refresh, so startItem is 2 and focus lands on the first real entry. An empty list
     * highlights entry 0 and removes the soft key.
     */
    private synchronized void refreshList(Vector list) {
        Category selCat = (Category)this.model.get(categorySlot);
        // Origins are shown only while the chosen category is the default one. With no category
        // chosen, they are hidden.
        boolean showOrigin = selCat != null && selCat.name.equalsIgnoreCase(Constants.DEFAULT_CATEGORY);
        this.visibleItems = list;
        this.screen.clearItems();
        int screenId = this.screen.commandId;
        int startItem = 0;
        Field syncItem = null;
        if (screenId == 41) {
            ++startItem;
            syncItem = this.screen.addFieldItem(AppContext.icons.addIcon, AppContext.icons.addIconFocused, "Create New", 4, 1229);
        } else if (screenId == 30) {
            if (this.mode == 5) {
                ++startItem;
                this.screen.addItem(AppContext.icons.addIcon, AppContext.icons.addIconFocused, "Create New Favorite", 4, 1238);
            }

            ++startItem;
            syncItem = this.screen.addFieldItem(AppContext.icons.refreshIcon, AppContext.icons.refreshIconFocused, "Refresh Favorites", 4, 1232);
        } else if (screenId == 43) {
            ++startItem;
            syncItem = this.screen.addFieldItem(AppContext.icons.refreshIcon, AppContext.icons.refreshIconFocused, "Refresh Recent Places", 4, 1233);
        }

        if (list != null && list.size() > 0) {
            this.appendItems(this.screen, list, showOrigin);
            this.screen.setSoftKey(50);
            this.screen.setDefaultIndex(startItem);
            if (syncItem != null) {
                syncItem.highlighted = true;
            }
        } else {
            if (syncItem != null) {
                syncItem.highlighted = true;
                this.screen.setDefaultIndex(0);
            }

            this.screen.setSoftKey(-1);
        }

        this.screen.refresh();
    }

    /**
     * favorites is true for a category's list (page 38) and false for recents (page 43), and it
     * selects favoriteSlot or recentSlot. Picking an entry stores it and reports result 0 to the
     * listener.
     */
    private void handleListCommand(int command, boolean favorites) {
        boolean found;
        if (command >= 100 && command < 100 + maxItems) {
            Favorite fav = (Favorite)this.visibleItems.elementAt(command - 100);
            if (favorites) {
                this.model.put(favoriteSlot, fav);
            } else {
                this.model.put(recentSlot, fav);
            }

            DeviceHelper.selecting = false;
            this.navigationListener.onDialogResult(this, 0);
        } else if (command == 1233) {
            BasePage.showProgress(0, "Syncing ", null);
            this.model.sync();
        } else if (command == 50 && favorites) {
            this.confirmRemoveFavorite();
        } else if (command == -112) {
            // -112 is the "yes" id of the removal question. It deletes the stored entry, takes it
            // out of both lists, rebuilds the page and keeps the cursor, stepping back one when
            // the cursor index is no longer below the remaining count.
            Favorite fav = (Favorite)this.model.get(favorites ? favoriteSlot : recentSlot);
            if (favorites) {
                FavoritesStorage.deleteFavorite(fav);
            } else {
                FavoritesStorage.deleteRecent(fav);
            }

            int index = this.screen.getCurrentIndex();
            this.allFavorites.removeElement(fav);
            this.visibleItems.removeElement(fav);
            this.refreshList(this.visibleItems);
            if (this.visibleItems.size() > index) {
                this.screen.setCurrentIndex(index);
            } else {
                this.screen.setCurrentIndex(index - 1);
            }
        } else if (command == 1234 || command == 1235) {
            ListItem item = this.screen.getSelectedItem();
            if (item == null) {
                return;
            }

            int index = item.id - 100;
            found = false;
            Object o = null;
            Favorite fav = null;
            if (index >= 0 && index < this.visibleItems.size()) {
                o = this.visibleItems.elementAt(index);
                if (o instanceof Favorite) {
                    found = true;
                    fav = (Favorite)o;
                    this.model.put(recentSlot, fav);
                }
            }

            if (found) {
                if (command == 1234) {
                    FavoritesScreen fs = new FavoritesScreen(this);
                    fs.changeState(2, fav);
                } else if (command == 1235) {
                    int[] labels = new int[]{64, 65};
                    int[] ids = new int[]{-112, -114};
                    BasePage.showOptions("Do you want to remove " + fav.label + "?", labels, ids, false);
                }
            }
        }

    }

    /**
     * Finds the focused entry's Favorite from its id minus 100 and stores it in favoriteSlot, so a
     * later -112 deletes that one. Headers and categories fall outside the check and are ignored.
     */
    private void confirmRemoveFavorite() {
        ListItem item = this.screen.getSelectedItem();
        if (item == null) {
            return;
        }

        int index = item.id - 100;
        boolean found = false;
        Object o = null;
        Favorite fav = null;
        if (index >= 0 && index < this.visibleItems.size()) {
            o = this.visibleItems.elementAt(index);
            if (o instanceof Favorite) {
                found = true;
                fav = (Favorite)o;
                this.model.put(favoriteSlot, fav);
            }
        }

        if (found) {
            int[] labels = new int[]{64, 65};
            int[] ids = new int[]{-112, -114};
            BasePage.showOptions("Do you want to remove " + fav.label + "?", labels, ids, false);
        }

    }

    /**
     * Handles page 30. Picking a category opens its list (38), or the empty message (37) when it
     * holds no favorites. Picking a favorite reports result 0. The remaining ids are removal,
     * delete answers, menu entries, Refresh and Create New.
     */
    private void handleMainCommand(int command) {
        if (command >= 100 && command < 100 + maxItems) {
            int index = command - 100;
            if (index >= 0 && index < this.visibleItems.size()) {
                Object o = this.visibleItems.elementAt(index);
                if (o instanceof Category) {
                    this.model.put(categorySlot, o);
                    DeviceHelper.selecting = false;
                    Category cat = (Category)o;
                    Vector favs = FavoritesStorage.favoritesIn(cat.name);
                    if (favs.size() > 0) {
                        this.previousItems = this.visibleItems;
                        this.showState(38);
                    } else {
                        this.showState(37);
                    }
                } else if (o instanceof Favorite) {
                    Favorite fav = (Favorite)o;
                    this.model.put(favoriteSlot, fav);
                    DeviceHelper.selecting = false;
                    this.navigationListener.onDialogResult(this, 0);
                }
            }
        } else if (command == 50) {
            this.confirmRemoveFavorite();
        } else if (command == -112) {
            int index = this.screen.getCurrentIndex();
            Favorite fav = (Favorite)this.model.get(favoriteSlot);
            FavoritesStorage.deleteFavorite(fav);
            this.allFavorites.removeElement(fav);
            this.visibleItems.removeElement(fav);
            this.refreshList(this.visibleItems);
            if (this.visibleItems.size() > index) {
                this.screen.setCurrentIndex(index);
            } else {
                this.screen.setCurrentIndex(index - 1);
            }
        } else if (command != 1226 && command != 1227 && command != 1225) {
            // 1231 and 1230 are the answers to the delete question asked for menu id 1227. Both
            // delete the category in categorySlot, passing false or true. 1230 also drops
            // favorites that belonged only to it.
            if (command != 1231 && command != 1230) {
                if (command == 1232) {
                    BasePage.showProgress(0, "Syncing ", null);
                    this.model.sync();
                } else if (command == 1238) {
                    this.model.remove(favoriteSlot);
                    RouteScreen rs = new RouteScreen(this, 6);
                    rs.open();
                }
            } else {
                Category cat = (Category)this.model.get(categorySlot);
                if (command == 1231) {
                    FavoritesStorage.deleteCategory(cat, false);
                } else {
                    FavoritesStorage.deleteCategory(cat, true);
                }

                int index = this.screen.getCurrentIndex();
                this.allFavorites.removeElement(cat);
                this.visibleItems.removeElement(cat);
                if (command == 1230) {
                    removeCategoryFromFavorites(this.allFavorites, cat);
                    removeCategoryFromFavorites(this.visibleItems, cat);
                }

                this.refreshList(this.visibleItems);
                if (this.visibleItems.size() > index) {
                    this.screen.setCurrentIndex(index);
                } else {
                    this.screen.setCurrentIndex(index - 1);
                }

                BasePage.showAlert("Successfully deleted.", 2);
            }
        } else {
            ListItem item = this.screen.getSelectedItem();
            if (item == null) {
                return;
            }

            // View, Rename and Delete act on the focused category, which is stored in
            // categorySlot. The current list is saved so Back from the category can restore it.
            this.previousItems = this.visibleItems;
            int index = item.id - 100;
            boolean found = false;
            Object o = null;
            if (index >= 0 && index < this.visibleItems.size()) {
                o = this.visibleItems.elementAt(index);
                if (o instanceof Category) {
                    this.model.put(categorySlot, o);
                    found = true;
                }
            }

            if (found) {
                if (command == 1226) {
                    this.showState(39);
                } else if (command == 1225) {
                    Category cat = (Category)this.model.get(categorySlot);
                    Vector favs = FavoritesStorage.favoritesIn(cat.name);
                    if (favs.size() == 0) {
                        this.showState(37);
                    } else {
                        this.showState(38);
                    }
                } else if (command == 1227) {
                    int[] labels = new int[]{52, 53, 49};
                    int[] ids = new int[]{1231, 1230, -107};
                    String message = "What would you like to delete?";
                    BasePage.showOptions("What would you like to delete?", labels, ids, false);
                }
            }
        }

    }

    /**
     * Removes favorites whose category list has exactly two names, one of them cat.name. For
     * instance, [all, "Work"] goes when "Work" is deleted, but [all, "Work", "Home"] stays.
     * Stepping i back after a removal keeps the next element from being skipped.
     */
    private static void removeCategoryFromFavorites(Vector list, Category cat) {
        for(int i = 0; i < list.size(); ++i) {
            Object o = list.elementAt(i);
            if (o instanceof Favorite) {
                Favorite f = (Favorite)o;
                if (f.categories != null && f.categories.size() == 2 && f.categories.contains(cat.name)) {
                    list.removeElementAt(i);
                    --i;
                }
            }
        }

    }

    /**
     * The typed label is saved to labelSlot before any command that leaves or rebuilds the page,
     * so it survives. On Save, a blank label is refused. When editing, the in-use check is skipped
     * if only the case changed. When creating, the label must be unused.
     */
    private void handleEditFavorite(int command) {
        String labelText = this.screen.getFieldText(2).trim();
        if (command == 1236 || command == 32 || command == 4 || command == 1237 || command >= 100 && command < 100 + maxItems) {
            this.model.put(labelSlot, labelText);
        }

        if (command == 1236) {
            this.showState(41);
        } else {
            if (command == 32 || command == 4) {
                Favorite favorite = (Favorite)this.model.get(favoriteSlot);
                if (labelText.length() == 0) {
                    this.screen.showError("Name field cannot be blank.");
                    return;
                }

                if (this.mode != 2 && this.mode != 5) {
                    if (!favorite.label.equalsIgnoreCase(labelText) && FavoritesStorage.labelInUse(labelText)) {
                        this.screen.showError("This label is already in use. Please use another label.");
                        return;
                    }

                    FavoritesStorage.renameFavorite(favorite, labelText);
                    this.model.remove(labelSlot);
                    favorite.label = labelText;
                    this.model.put(favoriteSlot, favorite);
                    this.finishFavoriteEdit();
                    this.navigationListener.onDialogResult(this, 3);
                } else {
                    if (FavoritesStorage.labelInUse(labelText)) {
                        this.screen.showError("This label is already in use. Please use another label.");
                        return;
                    }

                    favorite.label = labelText;
                    FavoritesStorage.updateFavorite(favorite);
                    this.model.remove(labelSlot);
                    // Mode 2 closes the page after saving. Mode 5 returns to the favorites list,
                    // which shows the new entry.
                    if (this.mode == 2) {
                        this.finishFavoriteEdit();
                        BasePage.finish();
                    } else {
                        this.switchTo(2, 30);
                    }

                    BasePage.showAlert(addressSavedMessage, 2);
                }
            } else if (command >= 100 && command < 100 + maxItems) {
                String catName = (String)this.favoriteCategories.elementAt(command - 100);
                this.model.put(categoryNameSlot, catName);
                int[] labels = new int[]{61, 49};
                int[] ids = new int[]{1217, -107};
                String message = "Remove " + labelText + " from " + catName + " category?";
                BasePage.showOptions(message, labels, ids, false);
            } else if (command == 1237) {
                RouteScreen rs = new RouteScreen(this, 6);
                rs.open();
            }
        }

    }

    /**
     * Only command 4 saves. A name equal to the old one, ignoring case, just cancels, and a name
     * already in use is refused. A rename returns to the main list (30) and shows the message on
     * the page now on top. A new category gets type 2 and is added, then the category page (41) is
     * rebuilt.
     */
    private void handleCategoryEdit(int command) {
        if (command == 4) {
            String catName = this.screen.getFieldText(0).trim();
            if (catName.length() == 0) {
                this.screen.showError("Name field cannot be blank.");
                return;
            }

            Category origCat = (Category)this.model.get(categorySlot);
            if (origCat != null && origCat.name.equalsIgnoreCase(catName)) {
                this.cancelCategoryEdit();
                return;
            }

            if (FavoritesStorage.categoryExists(catName)) {
                this.screen.setDefaultIndex(0);
                this.screen.showError("This label is already in use. Please use another label.");
                return;
            }

            if (origCat != null) {
                FavoritesStorage.renameCategory(origCat, catName);
                this.switchTo(2, 30);
                this.screen = (ListScreen)DisplayStack.current();
                this.screen.showMessage("Category renamed.", 2);
            } else {
                Category newCat = new Category();
                newCat.name = catName;
                newCat.type = 2;
                this.model.get(favoriteSlot);
                FavoritesStorage.addCategory(newCat);
                FavoritesStorage.storeMembers(newCat.name, this.favoriteCategories);
                this.switchTo(2, 41);
            }
        }

    }

    /**
     * Ids 0 and 2, the ones sent by the filter step in onScreenCommand, both rebuild the list from
     * allFavorites filtered by lastFilter.
     */
    public final void refreshFilter(int screenId) throws Exception {
        if (screenId == 0) {
            this.refreshList(FavoritesModel.filter(this.lastFilter, this.allFavorites));
        } else if (screenId == 2) {
            this.refreshList(FavoritesModel.filter(this.lastFilter, this.allFavorites));
        }

    }

    /**
     * -4 is passed on to the listener. -2 from a RouteScreen while selecting rebuilds this page's
     * top list. 1 deletes the favorite or recent in its slot and redraws the list later. 2 reopens
     * the edit page. 219 takes the location picked in a RouteScreen.
     */
    public final void onDialogResult(BasePage dialog, int resultCode) {
        Displayable d;
        switch(resultCode) {
         case -4:
            this.navigationListener.onDialogResult(this, -4);
            break;
         case -2:
            if (dialog instanceof RouteScreen && DeviceHelper.selecting) {
               d = DisplayStack.current();
               if (d instanceof PageScreen && ((PageScreen)d).owner == this) {
                  this.switchTo(1, ((PageScreen)DisplayStack.current()).commandId);
               }
            }
            break;
         case 1:
            if (this.favoritesMode) {
               FavoritesStorage.deleteFavorite((Favorite)this.model.get(favoriteSlot));
            } else {
               FavoritesStorage.deleteRecent((Favorite)this.model.get(recentSlot));
            }

            if (this.favoritesMode) {
               this.showStateLater(30);
            } else {
               this.showStateLater(43);
            }
            break;
         case 2:
            this.showState(40);
            break;
         case 219:
            if (dialog instanceof RouteScreen) {
               // Takes the route page out of the stack and moves the entry now at its old position
               // to the top. A null favoriteSlot (Create New) makes the picked favorite the new
               // one. Otherwise the picked place keeps the old label and categories and the edit
               // page is rebuilt.
               int pos = DisplayStack.indexOf(dialog);
               DisplayStack.remove(dialog);
               DisplayStack.move(pos, DisplayStack.size() - 1);
               Favorite originalFavorite = (Favorite)this.model.get(favoriteSlot);
               this.model.remove(labelSlot);
               if (originalFavorite == null) {
                  Favorite favorite = (Favorite) ((RouteScreen)dialog).selectedFavorite;
                  this.model.put(favoriteSlot, favorite);
                  this.showState(40);
               } else {
                  Favorite favorite = (Favorite) ((RouteScreen)dialog).selectedFavorite;
                  if (this.favoriteCategories != null) {
                     favorite.categories = this.favoriteCategories;
                  }

                  favorite.label = originalFavorite.label;
                  this.model.put(favoriteSlot, favorite);
                  this.switchTo(1, 40);
               }
            }
        }

    }
}

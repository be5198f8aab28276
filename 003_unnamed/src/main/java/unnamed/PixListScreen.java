/*
 * Shows a paged list of picture entries, either the user's own or another list, with a page banner
 * and soft keys that depend on ownList. Commands send requests through RequestFactory with this
 * screen as the listener. onMessage handles the replies: a new page replaces the model, a details
 * reply opens a profile screen, and a private reply marks the selected entry accepted. The
 * limitedMode and restricted flags block replying only on lists that are not the user's own.
 */
package unnamed;

public final class PixListScreen extends FormScreen implements MessageListener {
    private PagedList model;
    private boolean ownList;
    private boolean limitedMode;
    private boolean restricted;

    public PixListScreen(String title, RemoteList model, boolean ownList, boolean limitedMode, boolean restricted) {
        this.model = model;
        this.ownList = ownList;
        this.restricted = restricted;
        this.limitedMode = limitedMode;
        addDivider(ItemFactory.getCancelId(), 4, 1);
        setTitle(title, Resources.getFont("Font.smallWhite"), true);
        setList(model, new ListItemRenderer());
        super.list.listener = this;
        setBanner(0, model.position, model.size(), model.total, 212, true);
        // Own lists get four command keys, including the one for 65663; other lists get three.
        if (ownList) {
            removeCommandKey(168, 65661);
            removeCommandKey(169, 65662);
            removeCommandKey(162, 65660);
            removeCommandKey(155, 65663);
        } else {
            removeCommandKey(166, 65661);
            removeCommandKey(167, 65662);
            removeCommandKey(162, 65660);
        }

        addCommandKey(13, 65543);
    }

    public final boolean handleCommand(int stringId, Object data) {
        switch (stringId) {
            case 65540:
                // A page request is sent only when the computed index differs from the current
                // position; otherwise the key does nothing.
                int prev = model.getPrevPageIndex();
                if (prev != model.position) {
                    requestPageOf(prev, false);
                }
                return true;
            case 65541:
                int next = model.getNextPageIndex();
                if (next != model.position) {
                    requestPageOf(next, true);
                }
                return true;
            case 65543:
                Display.close(this);
                return true;
            case 65551:
                // The banner shows the absolute index, so position 20 with the third row selected
                // (index 2) gives 22.
                banner.update(model.position + super.list.selectedIndex, model.position, model.size(), model.total);
                banner.refresh();
                return true;
            case 65660:
                ItemData selectedItem = (ItemData) super.list.getSelectedItem();
                RequestFactory.requestItemDetails(selectedItem.categoryId, this);
                return true;
            case 65661:
                ItemData item = (ItemData) super.list.getSelectedItem();
                // An own entry not yet accepted, or any locked entry, goes to the server; any
                // other entry opens a confirm screen locally with its name and thumbnail.
                if ((ownList && !item.isAccepted) || item.isLocked) {
                    RequestFactory.setPixPrivate(item.pixId, ownList, this);
                } else {
                    ConfirmScreen form = new ConfirmScreen(item.name, item.thumbUrl, null, null);
                    Display.push(form);
                }

                return true;
            case 65662:
                AppController app = (AppController) AppBase.instance;
                // Returns true even when not allowed, so the command still counts as handled.
                if (!app.isAllowed(120)) {
                    return true;
                }

                RemoteList list = (RemoteList) model;
                // Only own entries are read; another list may be empty, with no entry to select.
                ItemData entry = ownList ? (ItemData) super.list.getSelectedItem() : null;

                // Own entries must be active and not featured; other lists are refused in limited
                // or restricted mode, each case with its own message.
                if (ownList) {
                    if (!entry.isActive) {
                        MessageLog.showMessage(108);
                        return true;
                    }

                    if (entry.isFeatured) {
                        MessageLog.showMessage(109);
                        return true;
                    }
                } else {
                    if (limitedMode) {
                        MessageLog.showMessage(135);
                        return true;
                    }

                    if (restricted) {
                        MessageLog.showMessage(109);
                        return true;
                    }
                }

                String replyTitle = AppUtil.getPropertyById(ownList ? 169 : 167);
                // The reply targets the entry's category for own lists and the list's version for
                // other lists.
                int targetId = ownList ? entry.categoryId : list.version;
                ReplyScreen reply = new ReplyScreen(this, targetId, ownList, replyTitle, null);
                Display.push(reply);
                return true;
            case 65663:
                ItemData ownEntry = (ItemData) super.list.getSelectedItem();
                // Sends the selected entry's id, with the current position as the start.
                RequestFactory.requestPixPage(ownEntry.pixId, model.position, this);
                return true;
            default:
                return false;
        }
    }

    /**
     * Requests the page starting at index for the list identified by its version, along with the
     * time-zone offset.
     */
    private void requestPageOf(int index, boolean forward) {
        RemoteList list = (RemoteList) model;
        RequestFactory.requestScheduleWithZone(list.version, index, this);
    }

    public final void onMessage(int id, TokenReader reader) {
        switch (id) {
            case 44:
                MenuEntry entry = new MenuEntry(reader);
                ProfileScreen screen = new ProfileScreen(AppUtil.getPropertyById(162), entry);
                Display.push(screen);
                return;
            case 49:
            case 51:
            case 52:
                // Replies 49, 51 and 52 carry a new page; the old items are dropped before
                // parsing, so an empty reply leaves the list empty, loaded false and the screen
                // marked busy.
                loaded = false;
                super.list.clearItems();
                model = null;
                model = new RemoteList(reader);
                if (model.size() == 0) {
                    Display.setBusy(this, true);
                    return;
                }

                super.list.setItems(model);
                banner.update(model.position, model.position, model.size(), model.total);
                loaded = true;
                // Only replies 49 and 52 refresh the screen; 51 updates the items and banner
                // without a refresh.
                if (id == 52 || id == 49) {
                    refresh();
                }
                break;
            case 50:
                // Reply 50 answers the private request: the entry is marked accepted locally, so
                // an own, unlocked entry then opens the confirm screen directly, here with the
                // reply text as the body.
                ItemData selected = (ItemData) super.list.getSelectedItem();
                selected.accept();
                String body = reader.readString();
                ConfirmScreen form = new ConfirmScreen(selected.name, body, null, null);
                Display.push(form);
                return;
            default:
                break;
        }
    }
}

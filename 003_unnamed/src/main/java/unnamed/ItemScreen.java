/*
 * Detail screen for an Entry, rebuilt in place by build whenever the entry or server data changes.
 * build removes all children, adds a scrolling panel of details and then, depending on the entry's
 * mode, whether its from value is set and the editable flag, adds either a RatingBar with a submit
 * key or a set of command keys. handleCommand sends rating ids to the bar when there is one;
 * otherwise the navigation ids show a stored entry or request another. onMessage applies server
 * replies by rebuilding or by pushing further screens.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemScreen extends FormScreen implements MessageListener {
    private Entry item;
    private Entry pendingItem;
    private RatingBar ratingBar;
    private int defaultRating;
    private int maxRating;
    private boolean editable;
    private boolean rateRequested;

    public ItemScreen(Entry item, int defaultRating, int maxRating, boolean editable) {
        this.defaultRating = defaultRating;
        this.maxRating = maxRating;
        this.editable = editable;
        // build reads editable, so the fields must be set before it runs.
        build(item);
    }

    public final boolean handleCommand(int id, Object args) {
        switch (id) {
            // Ids 49–53 first go to the rating bar and then submit the rating at once; without a
            // bar they are left unhandled.
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
                if (ratingBar != null) {
                    ratingBar.handleCommand(id, args);
                    return submitRating();
                }
                return false;
            case 65540:
            case 65541:
            case 65656:
            case 65657:
                // When a rating bar exists, these ids only change the rating and never navigate.
                if (ratingBar != null) {
                    return ratingBar.handleCommand(id, args);
                }
                if (editable) {
                    // An entry stored by reply 12 is shown first and then dropped. Otherwise a
                    // browse is requested with defaultRating for 65541 and 65656, or maxRating for
                    // 65540 and 65657.
                    if (pendingItem != null) {
                        build(pendingItem);
                        pendingItem = null;
                        invalidate();
                    } else {
                        rateRequested = id == 65541 || id == 65656;
                        int rating;
                        if (rateRequested) {
                            rating = defaultRating;
                        } else {
                            rating = maxRating;
                        }
                        RequestFactory.requestPixBrowse(rating, item.height, true, this);
                    }
                }
                // These ids are reported as handled even when the screen is not editable and
                // nothing happened.
                return true;
            case 65542:
                return submitRating();
            case 65543:
                Display.back(this);
                return true;
            case 65659:
                RequestFactory.requestScheduleWithZone(item.width, 0, this);
                return true;
            case 65660:
                RequestFactory.requestItemDetails(item.kind, this);
                return true;
            case 65662:
                // Checks run in order: inactive or looping shows message 135, visible shows 109,
                // and only then does the access check for 119 decide whether the reply screen
                // opens.
                if (!item.isActive() || item.looping) {
                    MessageLog.showMessage(135);
                    return true;
                }
                if (item.visible) {
                    MessageLog.showMessage(109);
                    return true;
                }
                if (((AppController) AppBase.instance).checkAccess(119)) {
                    String url = AppUtil.getPropertyById(167);
                    Display.push(new ReplyScreen(null, item.width, false, url, null));
                }
                return true;
            default:
                return false;
        }
    }

    public final void onMessage(int id, TokenReader reader) {
        switch (id) {
            // A Frame reply replaces the entry and both rating values.
            case 2:
                Frame frame = new Frame(reader);
                build(frame.image);
                defaultRating = frame.height;
                maxRating = frame.width;
                invalidate();
                break;
            case 12:
                FixedPoint from = FixedPoint.fromInt(reader.readInt());
                FixedPoint to = new FixedPoint(reader.readInt());
                int flags = reader.readInt();
                // The entry that follows in the reply is stored for the next navigation key, while
                // the current entry takes the new range and is rebuilt.
                pendingItem = null;
                pendingItem = new Entry(reader);
                item.setRange(from, to, flags);
                build(item);
                invalidate();
                break;
            case 44:
                MenuEntry menuEntry = new MenuEntry(reader);
                String title = AppUtil.getPropertyById(162);
                Display.push(new ProfileScreen(title, menuEntry));
                break;
            case 49:
                RemoteList remoteList = new RemoteList(reader);
                // Reply ids other than 2, 12, 44 and 49 are ignored.
                Display.push(new PixListScreen(item.label, remoteList, false, item.looping, item.visible));
        }
    }

    private void build(Entry item) {
        this.item = item;

        int rankMessage = item.delay;
        int mode = item.mode;
        // from counts as set when its raw value is non-zero.
        boolean hasFrom = item.from.raw != 0;

        boolean isEditable = mode == 4;
        // Rating mode is mode 4 with no from value; it shows only the label, the tooltip and a
        // RatingBar.
        boolean isRatingMode = isEditable && !hasFrom;
        boolean isActive = item.isActive();
        // A rank row and key appear only for active entries with a positive delay.
        boolean showRank = isActive && rankMessage > 0;

        // Cleared before rebuilding so that commands are not routed to a bar left over from the
        // previous entry.
        ratingBar = null;

        removeAll();

        addDivider(ItemFactory.getCancelId(), 4, 1);

        if (commandBar != null) {
            commandBar.reset();
        }

        Panel panel = new Panel();
        panel.setBackground(new Spacer(1, 1, 1, 1));
        panel.add(new IconItem(item.target, new ColorBorder(66, 1)));

        if (isRatingMode) {
            panel.add(new ParentRef(item.label, Resources.getFont("Font.smallWhite"), 0, true));
        } else {
            if (hasFrom) {
                panel.add(ItemFactory.createChoiceItem(218, item.from));
            }
            panel.add(ItemFactory.createChoiceItem(219, item.to));
            panel.add(ItemFactory.createTextItem(216, Integer.toString(item.duration)));
            panel.add(ItemFactory.createTextItem(217, item.hint));
            if (showRank) {
                panel.add(ItemFactory.createTextItem(213, Integer.toString(rankMessage)));
            }
            String name = item.name;
            if (name.length() > 0) {
                panel.add(ItemFactory.createTextItem(210, name));
            }
            panel.add(new ParentRef(item.label, Resources.getFont("Font.smallWhite"), 0, true));
        }

        String tooltip = item.tooltip;
        if (tooltip.length() > 0) {
            panel.add(new ParentRef(tooltip, Resources.getFont("Font.smallWhite"), 0, true));
        }

        ScrollPanel scroll = new ScrollPanel(panel, 0);
        scroll.setBackground(new Spacer(1, 1, 1, 1));
        add(scroll, new ValueFlag(0, true));

        // build runs with suppressFocus false and puts back the caller's value after setFocus, so
        // a rebuild triggered by a reply leaves the flag unchanged.
        boolean saved = suppressFocus;
        suppressFocus = false;

        if (isRatingMode) {
            ratingBar = new RatingBar(AppUtil.getIntProperty("defaultrating"));
            add(ratingBar, new ValueFlag(0));
            addCommandKey(154, 65542);
        } else if (!editable) {
            if (showRank) {
                addCommandKey(161, 65659);
            }
            addCommandKey(167, 65662);
            if (isActive) {
                addCommandKey(162, 65660);
            }
        } else {
            // Editable screens always get 65656; 65657 is added only when mode is not 4.
            addCommandKey(164, 65656);
            if (!isEditable) {
                addCommandKey(165, 65657);
            }
            if (showRank) {
                addCommandKey(161, 65659);
            }
            addCommandKey(167, 65662);
            if (isActive) {
                addCommandKey(162, 65660);
            }
        }

        // The back key is always added last, after the mode-specific keys.
        addCommandKey(13, 65543);
        layoutChildren();
        setFocus(scroll);
        suppressFocus = saved;
    }

    /**
     * Sends the integer part of the rating with the entry's width and height; returns false when
     * there is no bar, so the caller sees the command as unhandled.
     */
    private boolean submitRating() {
        if (ratingBar != null) {
            FixedPoint rating = ratingBar.getRating();
            RequestFactory.submitRating(item.width, item.height, rating.intPart(), this);
            return true;
        }
        return false;
    }

    /**
     * The screen background is painted over the whole bounds before the children are drawn.
     */
    public final void paint(Graphics graphics) {
        getBackground().paint(graphics, bounds);
        super.paint(graphics);
    }
}

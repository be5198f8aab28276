/*
 * Shows a text field above a scrollable list and narrows a list of strings to those matching what
 * has been typed. setEntries stores the strings together with a normalised copy, and
 * refreshSuggestions runs filterEntries on the field text and puts the matches into the list,
 * clearing its selection. accept handles typing events from the field and key events from the
 * secondary layer, which move focus between the field and the list. getSelectedEntry reads the
 * chosen string back from the list.
 */
package unnamed;

import java.util.Vector;

public final class AutoCompletePanel extends FixedContentScreen implements PlaceEvents, InputListener {
	private AddressField searchField;
	private ScrollableListField suggestionList;
	private Vector allEntries;
	/**
	 * Parallel to allEntries index by index, because filterEntries reads both with the same index;
	 * setEntries rebuilds both together to keep them the same length.
	 */
	private Vector upperEntries;
	/**
	 * Static, so every panel shares it; at Integer.MAX_VALUE the early return in filterEntries
	 * does not cut a list short.
	 */
	private static int maxResults = Integer.MAX_VALUE;
	/**
	 * Built once from the timer's up key and replayed to the search field when focus leaves the
	 * top of the list.
	 */
	private ActionEvent enterEvent;

	protected AutoCompletePanel(int id, Window screenManager) {
		super(id, screenManager.getPainters().getRouteLayer(screenManager), screenManager);

		RouteHost logo;
		abstractContainer.addItem(screenManager.createBitmap(0, (logo = FontFactory.create(68, 0))));

		enterEvent = screenManager.createEvent(2, screenManager.getTimer().getUpKey(), this);
		searchField = screenManager.createText("Airport Code or City", "", 256, 2097152, "", 0);
		searchField.setType(2);
		searchField.addListener(this);

		suggestionList = new ScrollableListField(screenManager.getSegment(7), screenManager.getSegment(8), screenManager);
		getSecondaryLayer().addItem(searchField);
		Item midsepView;
		(midsepView = screenManager.getSprite(1)).setSize(Config.defaults.minSize, Config.defaults.minSize);
		midsepView.setBounds(0, 0, Config.defaults.itemSpacing, 0);
		midsepView.setHeight(Config.defaults.itemSpacing + 1);
		getSecondaryLayer().addItem(midsepView);
		getSecondaryLayer().addItem(suggestionList);
		// Makes key events from the secondary layer reach accept with that layer as payload.
		getSecondaryLayer().addListener(this);
	}

	/** The painter of the suggestion list. */
	public final void setLayoutManager(AbstractListener painter) {
		suggestionList.setLayoutManager(painter);
	}

	public final void setEntries(Vector entries) {
		allEntries = entries;
		// A null or empty vector leaves an empty uppercase copy, and filterEntries then returns
		// nothing.
		if (allEntries == null || entries.size() == 0) {
			upperEntries = new Vector();
		} else {
			upperEntries = new Vector(entries.size());
			for (int i = 0; i < entries.size(); i++) {
				String name = (String)entries.elementAt(i);
				// The cast fails on a non-String element. Example: "Paris, FR." becomes "PARIS
				// FR"; the trailing '.' turns into a space, which trim removes.
				name = name.toUpperCase().replace(':', ' ').replace('.', ' ').replace(';', ' ').replace(',', ' ').trim();
				upperEntries.addElement(name);
			}
		}
		// Re-filters against the current field text so the list matches the new entries at once.
		refreshSuggestions(0);
	}

	public final boolean accept(ActionEvent event) {
		boolean used = false;
		// Its action is passed on as a character code, which refreshSuggestions appends to the
		// field text.
		if (event.value == 20 && event.payload == searchField) {
			refreshSuggestions(event.action);
			used = true;
		} else {
			if (event.value == 2 && event.payload == getSecondaryLayer()) {
				// This key moves the list selection up one row. From the first row it returns
				// focus to the field at layer index 0, replays enterEvent, sets the list selection
				// to -1 and re-lays out the layer.
				if (event.action == gameContext.getTimer().getRightSoftKey()) {
					if (getSecondaryLayer().getCurrent() == suggestionList) {
						if (suggestionList.selectedIndex > 0) {
							suggestionList.setSelectedIndex(suggestionList.selectedIndex - 1);
						} else {
							getSecondaryLayer().setSelectedIndex(0);
							searchField.handleEvent(enterEvent);
							suggestionList.setSelectedIndex(-1);
							getSecondaryLayer().pack();
						}
						used = true;
					}
				} else if (event.action == gameContext.getHeight()) {
					if (getSecondaryLayer().getCurrent() == searchField) {
						getSecondaryLayer().setFlag(2, true);
						suggestionList.setSelectedIndex(0);
						getSecondaryLayer().pack();
						used = true;
					} else {
						if (suggestionList.selectedIndex < suggestionList.getItemCount() - 1) {
							suggestionList.setSelectedIndex(suggestionList.selectedIndex + 1);
							used = true;
						}
					}
				}
			}
		}
		if (used) {
			repaint();
		}
		return used;
	}

	/**
	 * A keyCode of 0 adds no character. Example: field "PA" and keyCode 'R' search for "PAR".
	 * Every call resets the selection to -1.
	 */
	private void refreshSuggestions(int keyCode) {
		String search = searchField.getCity();
		if (keyCode != 0) {
			search += ((char)keyCode);
		}
		Vector filtered = filterEntries(search);
		suggestionList.items = filtered;
		suggestionList.setSelectedIndex(-1);
		suggestionList.title = search;
	}

	/**
	 * Example: "par" becomes "PAR" and " PAR". "PARIS  FR" matches by prefix, and "CHARLES DE
	 * GAULLE PARIS" matches through " PAR". Trimmed entries never begin with a space, so requiring
	 * > 0 loses no match. An empty key matches everything.
	 */
	private Vector filterEntries(String searchKey) {
		Vector result = new Vector();

		if (allEntries == null || allEntries.size() == 0) {
			return result;
		}

		searchKey = searchKey.toUpperCase();
		String searchKeyHeadFirst = searchKey;
		String searchKeyOtherFirst = searchKey;
		if (searchKeyHeadFirst.length() > 0 && searchKeyOtherFirst.charAt(0) != ' ') {
			searchKeyOtherFirst = " " + searchKeyOtherFirst;
		}

		for (int i = 0; i < allEntries.size(); i++) {
			String entry = (String)upperEntries.elementAt(i);
			if (searchKeyHeadFirst.length() == 0 || entry.startsWith(searchKeyHeadFirst) || entry.indexOf(searchKeyOtherFirst) > 0) {
				// Adds the original string rather than its normalised copy.
				result.addElement(allEntries.elementAt(i));
				if (result.size() >= maxResults) {
					return result;
				}
			}
		}

		return result;
	}

	public final String getSearchText() {
		return searchField.getCity();
	}

	public final int getSelectedIndex() {
		return suggestionList.selectedIndex;
	}

	public final String getSelectedEntry() {
		String result = null;
		// The range check makes the -1 "no selection" state return null.
		if (suggestionList.items != null && suggestionList.selectedIndex >= 0 && suggestionList.selectedIndex < suggestionList.items.size()) {
			result = (String)suggestionList.items.elementAt(suggestionList.selectedIndex);
		}
		return result;
	}

	protected final void forwardKeyEvent(InputListener listener) {
		suggestionList.addListener(listener);
	}
}

/*
 * Holds the favourite and recent place lists plus a home place and a current place. It loads them
 * from persistent stores 7 and 8 during class initialisation and writes each one back only when
 * its save method is called. Both lists keep the newest entry at index 0 and drop the last entry
 * when full. The find methods all search home, then current, then favourites, then recents, and
 * return the first entry whose record from getPlaceInfo passes a PoiUtil prefix check on one
 * field. State is static, so every caller shares it.
 */
package unnamed;

import java.util.Vector;

public final class PlaceStore
{
	/**
	 * Store 7 keeps favourites, home and current under separate keys; store 8 keeps recents.
	 */
	private static final Integer FAVORITES_KEY=new Integer(1);
	private static final Integer RECENTS_KEY=new Integer(2);
	private static final Integer HOME_KEY=new Integer(3);
	private static final Integer CURRENT_KEY=new Integer(4);

	private static Vector favorites;
	private static Vector recents;

	private static ItemState homePlace;
	private static ItemState currentPlace;

	protected ItemState selected;

	/**
	 * The caps are checked before each insert: at 20 entries, the entry at the end is removed
	 * first.
	 */
	private static int maxRecents=20;
	private static int maxFavorites=20;
	
	/**
	 * Must stay after the key constants, because the constructor reads them; moved above them, it
	 * would see nulls.
	 */
	private static PlaceStore instance=new PlaceStore();
	
	private PlaceStore()
	{
		PersistentRecordCache favoriteStore=StoreCache.getStore(7);
		PersistentRecordCache justRecentListStore=StoreCache.getStore(8);
		byte[] favoriteData,recentData;
		// A missing record leaves the list null; the getters and add methods create an empty one
		// on demand.
		if((favoriteData=favoriteStore.get(FAVORITES_KEY))!=null) favorites=deserialize(AppServices.getTxNodeFactory().getResourceFromBytes(favoriteData));
		if((recentData=justRecentListStore.get(RECENTS_KEY))!=null) recents=deserialize(AppServices.getTxNodeFactory().getResourceFromBytes(recentData));
		byte[] homeData,currentData;
		if((homeData=favoriteStore.get(HOME_KEY))!=null) homePlace=ItemStateFactory.createItemStateFrom(AppServices.getTxNodeFactory().getResourceFromBytes(homeData),AppServices.getEzFactory(),AppServices.getReplyFactory());
		if((currentData=favoriteStore.get(CURRENT_KEY))!=null) currentPlace=ItemStateFactory.createItemStateFrom(AppServices.getTxNodeFactory().getResourceFromBytes(currentData),AppServices.getEzFactory(),AppServices.getReplyFactory());
	}

	public static PlaceStore getInstance()
	{
		return instance;
	}
	
	private static TxNode serialize(Vector places)
	{
		// Each place becomes one child of a fresh parent node in list order, so deserialize
		// rebuilds the same order.
		TxNode parent=AppServices.getTxNodeFactory().getDefaultResource();
		for(int i=0; i<places.size(); i++)
		{
			ItemState toWrite=(ItemState)places.elementAt(i);
			TxNode child=AppServices.getTxNodeFactory().getDefaultResource();
			toWrite.writeTo(AppServices.getTxNodeFactory(),child);
			parent.addChild(child);
		}
		return parent;
	}

	private static Vector deserialize(TxNode data)
	{
		Vector place=new Vector();
		for(int i=0; i<data.childCount; i++)
		{
			TxNode child=data.getChild(i);
			place.addElement(ItemStateFactory.createItemStateFrom(child,AppServices.getEzFactory(),AppServices.getReplyFactory()));
		}
		
		return place;
	}
	
	public final void saveFavorites()
	{
		// A list that was never loaded or created is not written, so the stored copy stays as it
		// was.
		if(favorites!=null)
		{
			TxNode data=serialize(favorites);
			PersistentRecordCache store=StoreCache.getStore(7);
			store.put(FAVORITES_KEY,data.toBytes());
			store.flush();
		}
	}
	
	public final void saveRecents()
	{
		if(recents!=null)
		{
			TxNode data=serialize(recents);
			PersistentRecordCache store=StoreCache.getStore(8);
			store.put(RECENTS_KEY,data.toBytes());
			store.flush();
		}
	}

	public static void saveHome()
	{
		if(homePlace!=null)
		{
			TxNode data=AppServices.getTxNodeFactory().getDefaultResource();
			homePlace.writeTo(AppServices.getTxNodeFactory(),data);
			PersistentRecordCache store=StoreCache.getStore(7);
			store.put(HOME_KEY,data.toBytes());
			store.flush();
		}
	}

	public static void saveCurrent()
	{
		if(currentPlace!=null)
		{
			TxNode data=AppServices.getTxNodeFactory().getDefaultResource();
			currentPlace.writeTo(AppServices.getTxNodeFactory(),data);
			PersistentRecordCache store=StoreCache.getStore(7);
			store.put(CURRENT_KEY,data.toBytes());
			store.flush();
		}
	}
	
	public static ItemState getMostRecent()
	{
		if(recents!=null && recents.size()>0) return (ItemState)recents.firstElement();
		return null;
	}
	
	public static void addFavorite(ItemState newPlace)
	{
		if(newPlace!=null)
		{
			if(favorites==null) favorites=new Vector();
			// Favourites are not checked for repeats, so adding the same place twice keeps both
			// copies.
			if(favorites.size()>=maxFavorites) favorites.removeElementAt(favorites.size()-1);
			favorites.insertElementAt(newPlace,0);
		}
	}

	public final boolean hasFavorite(String displayText, ItemState newPlace)
	{
		if(favorites!=null)
		{
			for(int i=0; i<favorites.size(); i++)
			{
				ItemState cur=(ItemState)favorites.elementAt(i);
				// A favourite matches only when its title equals displayText ignoring case and
				// samePlace also holds; a null displayText never matches.
				if(displayText!=null && displayText.equalsIgnoreCase(cur.title) && samePlace(newPlace,cur)) return true;
			}
		}
		return false;
	}
	
	public final void addRecent(ItemState newPlace)
	{
		if(newPlace!=null)
		{
			if(recents==null) recents=new Vector();
			ErrorRecord newPlaceInfo=PoiUtil.toRecord(newPlace);
			// A place whose record lacks non-blank provider text is dropped without notice.
			if(newPlaceInfo==null || newPlaceInfo.provider==null || newPlaceInfo.provider.trim().length()==0) return;
			// Removing an earlier copy first moves a revisited place to the front. Example: with
			// 20 recents and the place at index 5, removal leaves 19, so nothing is trimmed and
			// the place goes to index 0. A new place would instead push out index 19.
			removeRecent(newPlace);
			if(recents.size()>=maxRecents) recents.removeElementAt(recents.size()-1);
			recents.insertElementAt(newPlace,0);
		}
	}
	
	public static ErrorRecord getPlaceInfo(ItemState place)
	{
		if(place==null) return null;
		// The linked record's image is preferred over owner.
		if(place.linked!=null) return place.linked.image;
		if(place.owner!=null) return place.owner;
		return null;
	}
	
	private void removeRecent(ItemState place)
	{
		if(place==null) return;
		for(int i=0; i<recents.size(); i++)
		{
			ItemState cur=(ItemState)recents.elementAt(i);
			if(samePlace(place,cur))
			{
				recents.removeElementAt(i);
				// Only the first match is removed, which is enough while addRecent keeps the list
				// free of repeats.
				return;
			}
		}		
	}

	private static boolean samePlace(ItemState v1, ItemState v2)
	{
		// Places of different kinds never match, and neither does a v1 without a record.
		if(v1==null || v2==null) return false;
		if(v1.kind!=v2.kind) return false;

		ErrorRecord r1=PoiUtil.toRecord(v1);
		ErrorRecord r2=PoiUtil.toRecord(v2);
		if(r1!=null)
		{
			boolean sameName=false;
			if(r2==null) sameName=false;
			else
			{
				// Names match on equal display text, or when r2's text equals owner and location
				// joined by " at " in either order.
				if(ErrorRecord.sameText(r1.displayText,r2.getDisplayText())) sameName=true;
				else if(r1.location!=null && r1.location.length()>0 && r1.owner!=null && r1.owner.length()>0)
				{
					if(ErrorRecord.sameText(r1.owner+" at "+r1.location,r2.getDisplayText())) sameName=true;
					else if(ErrorRecord.sameText(r1.location+" at "+r1.owner,r2.getDisplayText())) sameName=true;
				}
				// without location and owner a differing name does not rule out a match
				else sameName=true;
			}
			if(!sameName) return false;
			else if(!ErrorRecord.sameText(r1.provider,r2.provider)) return false;
			else if(!ErrorRecord.sameText(r1.source,r2.source)) return false;
			else if(!ErrorRecord.sameText(r1.message,r2.message)) return false;
			else if(Math.abs(r1.errorCode-r2.errorCode)>5 || Math.abs(r1.errorSubcode-r2.errorSubcode)>5) return false;
			return true;
		}
		return false;
	}

	/**
	 * Changes memory only; saveCurrent must run for the change to be written to the store.
	 */
	public static void setCurrentPlace(ItemState current)
	{
		currentPlace=current;
	}
	
	/**
	 * Changes memory only; saveHome must run for the change to be written to the store.
	 */
	public static void setHomePlace(ItemState home)
	{
		homePlace=home;
	}

	public static void removeFavorite(int index)
	{
		// index must lie within the list, or Vector throws; a null list ignores the call.
		if(favorites!=null) favorites.removeElementAt(index);
	}

	public static void clearFavorites()
	{
		// Replaces the list in memory only; a following saveFavorites stores an empty list.
		favorites=new Vector();
	}

	public static void clearRecents()
	{
		recents=new Vector();
	}

	public static Vector getFavorites()
	{
		if(favorites==null) favorites=new Vector();
		// The live Vector is returned, so a caller that modifies it changes the shared list.
		return favorites;
	}

	public static ItemState getFavorite(int index)
	{
		if(favorites!=null) return (ItemState)favorites.elementAt(index);
		return null;
	}
	
	public static Vector getRecents()
	{
		if(recents==null) recents=new Vector();
		return recents;
	}

	public static ItemState getRecent(int index)
	{
		if(recents!=null) return (ItemState)recents.elementAt(index);
		return null;
	}
	
	public static ItemState getHomePlace()
	{
		return homePlace;
	}

	public static ItemState getCurrentPlace()
	{
		return currentPlace;
	}

	public final ItemState findPlace(String matchState)
	{
		// The first match wins, so home and current shadow equal entries in the lists.
		if(matchesState(matchState,homePlace)) return homePlace;
		else if(matchesState(matchState,currentPlace)) return currentPlace;
		if(favorites!=null)
		{
			for(int i=0; i<favorites.size(); i++)
			{
				ItemState match=(ItemState)favorites.elementAt(i);
				if(matchesState(matchState,match)) return match;
			}
		}
		if(recents!=null)
		{
			for(int i=0; i<recents.size(); i++)
			{
				ItemState match=(ItemState)recents.elementAt(i);
				if(matchesState(matchState,match)) return match;
			}
		}
		return null;
	}

	public final ItemState findPlaceByLabel(String matchLabel)
	{
		if(matchesLabel(matchLabel,homePlace)) return homePlace;
		else if(matchesLabel(matchLabel,currentPlace)) return currentPlace;
		if(favorites!=null)
		{
			for(int i=0; i<favorites.size(); i++)
			{
				ItemState match=(ItemState)favorites.elementAt(i);
				if(matchesLabel(matchLabel,match)) return match;
			}
		}
		if(recents!=null)
		{
			for(int i=0; i<recents.size(); i++)
			{
				ItemState match=(ItemState)recents.elementAt(i);
				if(matchesLabel(matchLabel,match)) return match;
			}
		}
		return null;
	}

	public final String findAlias(String matchAlias)
	{
		String match=null;
		if((match=extractName(matchAlias,homePlace))!=null) return match;
		if((match=extractName(matchAlias,currentPlace))!=null) return match;
		if(favorites!=null)
		{
			for(int i=0; i<favorites.size(); i++)
			{
				if((match=extractName(matchAlias,(ItemState)favorites.elementAt(i)))!=null) return match;
			}
		}
		if(recents!=null)
		{
			for(int i=0; i<recents.size(); i++)
			{
				if((match=extractName(matchAlias,(ItemState)recents.elementAt(i)))!=null) return match;
			}
		}
		// match is null here, because every non-null result has already been returned.
		return match;
	}

	private boolean matchesState(String matchState, ItemState toMatch)
	{
		if(toMatch==null) return false;
		ErrorRecord info;
		String displayText;
		// Compares against the formatted full address rather than the display text.
		if((info=getPlaceInfo(toMatch))!=null && (displayText=PoiUtil.formatFullAddress(info))!=null && PoiUtil.startsWithIgnoreCase(displayText,matchState)) return true;
		return false;
	}
	
	private boolean matchesLabel(String matchLabel, ItemState toMatch)
	{
		if(toMatch==null) return false;
		ErrorRecord info;
		String displayText;
		if((info=getPlaceInfo(toMatch))!=null && (displayText=info.getDisplayText())!=null && PoiUtil.startsWithIgnoreCase(displayText,matchLabel)) return true;
		return false;
	}

	private String extractName(String matchAlias, ItemState toMatch)
	{
		if(toMatch==null) return null;
		ErrorRecord info;
		if((info=getPlaceInfo(toMatch))!=null)
		{
			String match;
			if((match=info.getDisplayText())==null) return null;
			// An '@' at index 0 is not a split point, so that text goes to the digit-stripping
			// branch.
			int at=match.indexOf('@');
			if(at>0)
			{
				String matchAccount=match.substring(0,at).trim();
				// The second part keeps the '@'. Example: for "work@desk", the alias "wo" matches
				// "work" and "@d" matches "@desk", and both return "work".
				String matchTerminal=match.substring(at).trim();
				if(PoiUtil.startsWithIgnoreCase(matchAccount,matchAlias)) return matchAccount;
				else if(PoiUtil.startsWithIgnoreCase(matchTerminal,matchAlias)) return matchAccount;
			}
			else
			{
				while(match.length()>0 && match.charAt(0)>='0' && match.charAt(0)<='9') match=match.substring(1).trim();
				if(PoiUtil.startsWithIgnoreCase(match,matchAlias)) return match;
			}
		}
		return null;
	}

	public final ItemState findPlaceByTitle(String matchTitle)
	{
		if(matchesPlaceName(matchTitle,homePlace)) return homePlace;
		else if(matchesPlaceName(matchTitle,currentPlace)) return currentPlace;
		if(favorites!=null)
		{
			for(int i=0; i<favorites.size(); i++)
			{
				ItemState match=(ItemState)favorites.elementAt(i);
				if(matchesPlaceName(matchTitle,match)) return match;
			}
		}
		if(recents!=null)
		{
			for(int i=0; i<recents.size(); i++)
			{
				ItemState match=(ItemState)recents.elementAt(i);
				if(matchesPlaceName(matchTitle,match)) return match;
			}
		}
		return null;
	}

	private boolean matchesPlaceName(String matchTitle, ItemState toMatch)
	{
		if(toMatch==null) return false;
		ErrorRecord info;
		String provider;
		// Matches on the provider text, the same field that addRecent requires.
		if((info=getPlaceInfo(toMatch))!=null && (provider=info.provider)!=null && PoiUtil.startsWithIgnoreCase(provider,matchTitle)) return true;
		return false;
	}

	public final String findByState(String matchState)
	{
		return findByField(matchState,"state");
	}
	
	public final String findByZip(String matchZip)
	{
		return findByField(matchZip,"zip");
	}
	
	private String findByField(String match, String field)
	{
		String matchField=null;
		if((matchField=findInField(match,homePlace,field))!=null) return matchField;
		if((matchField=findInField(match,currentPlace,field))!=null) return matchField;
		if(favorites!=null)
		{
			for(int i=0; i<favorites.size(); i++)
			{
				if((matchField=findInField(match,(ItemState)favorites.elementAt(i),field))!=null) return matchField;
			}
		}
		if(recents!=null)
		{
			for(int i=0; i<recents.size(); i++)
			{
				if((matchField=findInField(match,(ItemState)recents.elementAt(i),field))!=null) return matchField;
			}
		}
		return null;
	}

	private String findInField(String match, ItemState toMatch, String field)
	{
		if(toMatch==null) return null;
		ErrorRecord info;
		if((info=getPlaceInfo(toMatch))!=null)
		{
			String value=null;
			// "state" reads source and "zip" reads message; any other field name finds nothing.
			if(field.equals("state")) value=info.source;
			else if(field.equals("zip")) value=info.message;
			if(value!=null && PoiUtil.startsWithIgnoreCase(value,match)) return value;
		}
		return null;
	}
}

/*
 * Builds settings screens by id and handles their confirm events. Screen 900 lists rows that each
 * carry a select command, 901 shows the current route type and avoid values, and 902 to 904 are
 * choice groups for route type, avoid options and units, preselected from the args. acceptEvent
 * writes the choice back into the args. When the choice differs from the stored value, it replaces
 * the group's slot-2 command with a Save command.
 */
package unnamed;

import java.util.Vector;

// build route options screen
public final class RouteOptionsScreen extends BaseScreenFactory
{
	private ChoiceGroup routeTypeGroup;
	/**
	 * Each of these holds the value its choice screen opened with; acceptEvent compares the
	 * current choice against it and stores the choice when it differs.
	 */
	private int routeType;
	private ChoiceGroup avoidGroup;
	/**
	 * Bitwise OR of the avoid values, highways 4, toll roads 2 and HOV lanes 1; highways plus HOV
	 * lanes give 5.
	 */
	private int avoidFlags;
	private ChoiceGroup unitGroup;
	private int unitSystem;
	private TextLayoutSource
			labelFont = uiFactory.getSegment(5),
			valueFont = uiFactory.getSegment(1);
	
	/**
	 * Any other id returns null and gets no model.
	 */
	public final View buildScreen(int screenId,AttributeMap args)
	{ Screen eventSink=null;
		switch(screenId)
		{
			case 900:
				eventSink=createImageScreen(72,screenId);
	
				eventSink.getBodyContainer().setVisibleFlag(true);
				Item spacer;
				(spacer=uiFactory.getCache(0)).setHeight(Config.defaults.settingsSpacerHeight);
				spacer.setWidth(Integer.MAX_VALUE);
				spacer.setFocusable(false);
				eventSink.getBodyContainer().addItem(spacer);
				// trip settings
				ScrollingText tripItem=createToggleItem("Trip Settings",304);
				eventSink.getBodyContainer().addItem(tripItem); 
				// erase recent searches
				ScrollingText eraseRecentItem=createToggleItem("Erase Recent Searches",307);
				eventSink.getBodyContainer().addItem(eraseRecentItem);
				// erase my favorites
				ScrollingText eraseFavoritesItem=createToggleItem("Erase My Favorites",305);
				eventSink.getBodyContainer().addItem(eraseFavoritesItem);
				// edit home location
				ScrollingText homeItem=createToggleItem("Edit Home Location",309);
				eventSink.getBodyContainer().addItem(homeItem);
				// edit work location
				ScrollingText workItem=createToggleItem("Edit Work Location",310);
				eventSink.getBodyContainer().addItem(workItem);
				// tips
				String tipsLabel;
				// Map style 1 picks the Turn On label and any other style the Turn Off label;
				// acceptEvent flips between the two texts on command 311.
				if(RouteOptions.getInstance().getMapStyle() == 1){
					tipsLabel="Turn On Tips";}
				else{
					tipsLabel="Turn Off Tips";}
				ScrollingText tipsItem=createToggleItem(tipsLabel,311);
				eventSink.getBodyContainer().addItem(tipsItem);
				// system of units
				ScrollingText unitsItem=createToggleItem("Units",312);
				eventSink.getBodyContainer().addItem(unitsItem);
				break;
			case 901:
				eventSink=createImageScreen(74,screenId);
				byte routeStyle=(byte)args.getInt(Keys.ROUTE_STYLE);
				byte avoidStyle=(byte)args.getInt(Keys.AVOID_STYLE);
				Item routeItem;
				(routeItem=uiFactory.createForm("Route Type",labelFont,RouteOptions.modeName(routeStyle),valueFont)).insertItem(homeCommand,2);
				routeItem.setItems(new CommandEntry[]
				{ uiFactory.createLabel(314,"SELECT",0) }
				,1);
				routeItem.setItems(new CommandEntry[]
				{ backCommand,helpCommand }
				,0);
				Item avoidItem;
				(avoidItem=uiFactory.createForm("Avoid",labelFont,RouteOptions.getInstance().describeAvoidFlags(avoidStyle),valueFont)).insertItem(homeCommand,2);
				avoidItem.setItems(new CommandEntry[]
				{ uiFactory.createLabel(318,"SELECT",0) }
				,1);
				avoidItem.setItems(new CommandEntry[]
				{ backCommand,helpCommand }
				,0);
				eventSink.getBodyContainer().addItem(routeItem);
				eventSink.getBodyContainer().addItem(avoidItem);
				break;
			case 902:
				eventSink=createImageScreen(74,screenId);
				routeTypeGroup=createGroup("Route Type",1,1);
				routeTypeGroup.appendItem("Fastest",1);
				routeTypeGroup.appendItem("Shortest",2);
				routeTypeGroup.appendItem("Pedestrian",7);
				routeType=args.getInt(Keys.SELECTED_VALUE);
				// Any value other than 1, 2 or 7 leaves no entry checked.
				if(routeType == 1)
				{
					routeTypeGroup.setCheckedIndex(0);
				}
				else if(routeType == 2)
				{
					routeTypeGroup.setCheckedIndex(1);
				}
				else if(routeType == 7)
				{
					routeTypeGroup.setCheckedIndex(2);
				}
				eventSink.getBodyContainer().addItem(routeTypeGroup);
				break;
			case 903:
				eventSink=createImageScreen(74,screenId);
				avoidGroup=createGroup("Avoid",2,2);
				avoidGroup.appendItem("Highways",4);
				avoidGroup.appendItem("Toll Roads",2);
				avoidGroup.appendItem("HOV Lanes",1);
				Vector avoidValues=(Vector)args.get(Keys.SELECTED_VALUES);
				avoidFlags=0;
				// SELECTED_VALUES must hold the vector. Each listed value is ORed into avoidFlags
				// and checks its box.
				for(int i=0;i < avoidValues.size();i++)
				{
					byte avoidType=(byte)((Integer)avoidValues.elementAt(i)).intValue();
					avoidFlags|=avoidType;
					if(avoidType == 4)
					{
						avoidGroup.setItemSelected(0,true);
					}
					else if(avoidType == 2)
					{
						avoidGroup.setItemSelected(1,true);
					}
					else if(avoidType == 1)
					{
						avoidGroup.setItemSelected(2,true);
					}
				}
				eventSink.getBodyContainer().addItem(avoidGroup);
				break;
			case 904:
				eventSink=createImageScreen(72,screenId);
				unitGroup=createGroup("Units",1,1);
				unitGroup.appendItem("Metric",0);
				unitGroup.appendItem("Non-Metric",1);
				unitSystem=args.getInt(Keys.SELECTED_VALUE);
				// Values other than 0 and 1 leave no entry checked.
				if(unitSystem == 0)
				{
					unitGroup.setCheckedIndex(0);
				}
				else if(unitSystem == 1)
				{
					unitGroup.setCheckedIndex(1);
				}
				eventSink.getBodyContainer().addItem(unitGroup);
				break;
		}
		if(eventSink != null)
		{
			eventSink.setModel(this);
		}
		return eventSink;
	}
	
	/**
	 * Gives a row the standard three slots: home in slot 2, a single SELECT carrying the given
	 * command in slot 1, which accepts only one entry, and back plus help in slot 0.
	 */
	private static ScrollingText createToggleItem(String text,int command)
	{
		ScrollingText item;
		(item=uiFactory.createToggle(text,true,0)).setItem(homeCommand,2);
		item.setItems(new CommandEntry[]
		{ uiFactory.createLabel(command,"SELECT",0) }
		,1);
		item.setItems(new CommandEntry[]
		{ backCommand,helpCommand }
		,0);
		return item;
	}

	/**
	 * Slot 2 starts as Back with action -204 until acceptEvent replaces it with Save; slot 1 is Ok
	 * with -1, and slot 0 offers Cancel (also -204), back and help.
	 */
	private static ChoiceGroup createGroup(String label,int type,int columns)
	{
		ChoiceGroup group;
		(group=uiFactory.createItem(label,type,columns)).setItem(uiFactory.createLabel(-204,"Back",0),2);
		group.setItem(uiFactory.createLabel(-1,"Ok",0),1);
		group.setItems(new CommandEntry[]
		{ uiFactory.createLabel(-204,"Cancel",0),backCommand,helpCommand }
		,0);
		return group;
	}

	/**
	 * The sender must be the Screen, whose state is the screen id. True is returned for every
	 * event, including ids that need no action.
	 */
	protected final boolean acceptEvent(ActionEvent event,AttributeMap args)
	{
		Screen eventSink=(Screen)event.sender;
		int screenId;
		if((screenId=eventSink.getState())== 902)
		{
			int selected;
			if ((selected=routeTypeGroup.getItem(routeTypeGroup.getSelectedIndex()).getIndex()) != routeType) {
				routeType=selected;
				routeTypeGroup.setItem(uiFactory.createLabel(315,"Save",0),2);
				eventSink.refresh();
				eventSink.refresh();
			}
			args.put(Keys.SELECTED_VALUE,selected);
		}
		else if(screenId == 904)
		{
			int selected;
			if ((selected=unitGroup.getItem(unitGroup.getSelectedIndex()).getIndex()) != unitSystem) {
				unitSystem=selected;
				unitGroup.setItem(uiFactory.createLabel(321,"Save",0),2);
				eventSink.refresh();
				eventSink.refresh();
			}
			args.put(Keys.SELECTED_VALUE,selected);
		}
		else if(screenId == 903)
		{
			// The flags are rebuilt from the checkboxes each time: highways and toll roads checked
			// give 6 and a vector of those two items' indices.
			int flags=0;
			Vector values=new Vector();
			if(avoidGroup != null)
			{
				if(avoidGroup.isItemSelected(0))
				{
					flags=4;
					values.addElement(new Integer(avoidGroup.getItem(0).getIndex()));
				}
				if(avoidGroup.isItemSelected(1))
				{
					flags|=2;
					values.addElement(new Integer(avoidGroup.getItem(1).getIndex()));
				}
				if(avoidGroup.isItemSelected(2))
				{
					flags|=1;
					values.addElement(new Integer(avoidGroup.getItem(2).getIndex()));
				}
			}
			if(flags != avoidFlags)
			{
				avoidFlags=flags;
				avoidGroup.setItem(uiFactory.createLabel(319,"Save",0),2);
				eventSink.refresh();
				eventSink.refresh();
			}
			args.put(Keys.SELECTED_VALUES,values);
		}
		else if(screenId == 900 && event.action==311) {
			ScrollingText tipsItem=(ScrollingText)eventSink.getBodyContainer().getCurrent();
			if ("Turn Off Tips".equals(tipsItem.text)) {
				tipsItem.setText("Turn On Tips");
			} else {
				tipsItem.setText("Turn Off Tips");
			}
			eventSink.refresh();
		}
		return true;
	}
}

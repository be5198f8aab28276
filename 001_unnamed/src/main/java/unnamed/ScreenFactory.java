/*
 * Builds screens by id and intercepts one exit case. Ids 1, 4 and 5 get dedicated screens, other
 * ids keep the wait screen, and every result gets this factory as its model.
 */
package unnamed;

public final class ScreenFactory extends BaseScreenFactory{
	public final View buildScreen(int id, AttributeMap map) {
		Screen screen=createWaitScreen(id);
		switch (id) {
			case 1: {	
				RouteHost splash=FontFactory.create(12, 0);
				TitledItem m_item=uiFactory.createBitmap(0,splash);
				
				screen=uiFactory.getTextures(id);
				screen.finish();
				//center the splash image in the body
				int x=(screen.getWidth()-splash.getSize())/2;
				int y=(screen.getHeight()-splash.getHeight())/2;
				screen.getBodyContainer().setBounds(x, x, y, y);
				screen.getBodyContainer().addItem(m_item);
			}break;
		case 4:{
			screen=createUrlScreen(id,map);	
		}
			break; 
		case 5:{
			screen=createItemsScreen(id,map);			
		}
			break; 
		}
		screen.setModel(this);
		return screen;
	}
	public final boolean onEvent(ActionEvent e, AttributeMap map) {
		Object screen=e.sender;
		//cancel operation
		if (screen!=null && screen instanceof Screen) {
			Screen form=(Screen)screen;
			// Action -8 while progress is shown, with an exit command of nonzero kind, closes the
			// display, dismisses the sender and asks for exit confirmation.
			if (isProgressShowing() && e.action==-8  && exitCommand!=null  && exitCommand.kind != 0) {
				closeDisplay();
				form.dismiss();
				display.showConfirm("Do you really want to exit?", "", -201);
				return true;
			}
		}				
		return super.onEvent(e, map);		
	}
}

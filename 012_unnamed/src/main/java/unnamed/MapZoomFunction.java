/*
 * Implements mapZoomLevel(), which returns the zoom level of the first ZoomControl found in the
 * current view's content panel.
 */
package unnamed;

import java.util.Vector;

/**
 * This class implements a function that gets the current map zoom level.
 *
 */
public class MapZoomFunction extends Function
{

	/**
	 * Treats each content-panel child as a FocusState and returns the first ZoomControl among its
	 * items, or null when there is none.
	 */
	public static ZoomControl findMapWidget()
	{
		Vector list = Application.getCurrent().getView().contentPanel.children;
		for ( int i=0; i < list.size(); i++ )
		{
			FocusState desk = (FocusState) list.elementAt(i);
			for ( int j=0; j < desk.count(); j++ )
			{
				ListView li = desk.itemAt(j);
				if ( li instanceof ZoomControl )
				{
					return (ZoomControl) li;
				}
			}
		}
		return null;
	}
	
	public MapZoomFunction(){
		this ( "mapZoomLevel()");
	}
	
	public MapZoomFunction( String name )
	{
		super( name );
	}

	public Function evaluate( CommandCall execution ) throws CommandException
	{
		try 
		{
			CommandCall args = (CommandCall) execution.pop();
			if ( ScriptEngine.isEmptyCall( args ) )
			{
				// A missing widget makes this throw, and the catch below turns that into a
				// CommandException.
				int level = findMapWidget().getZoomLevel();
				return new NumberValue( level );
			}
		}
		catch (Exception e)
		{}
		throw new CommandException( execution.position );
	}
}

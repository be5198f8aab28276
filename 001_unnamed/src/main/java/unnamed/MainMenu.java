/*
 * Handles responses to item requests from a command screen: setItem refreshes the request model
 * and then asks it for the given item, and handleResult passes the model's results to the
 * listener. For codes 1, 2 and 8, a null or empty result list ends in an unexpected-response error
 * showing the source total, and so does any other code.
 */
package unnamed;

import java.util.Vector;

public final class MainMenu extends TransactionHandler
{
	MainMenu(CommandScreen i)
	{
		super(i);
		AppServices.getRequestFactory();
		model = RequestFactory.create(session, cache, this);
    }

	public final void setItem(ErrorRecord item)
	{
    	model.refresh();
        model.sendRequestForItem(item);
    }

    protected final void handleResult(DataSource src, int code)
    {
		switch (code)
		{
		// One result fires 100 with ITEM_KEY, several fire 101 with ITEMS_KEY; 8 is a typed lookup.
		case 1: case 2: case 8:
			Vector items;
			if ((model.results == null) || (items = model.results).size() <= 0) break;

			AttributeMap b = new AttributeMap();
			if (items.size() == 1)
			{
				b.put(ScreenConstants.ITEM_KEY, items.firstElement());
    			listener.onResult(100, b);
    			return;
			}
			else
			{
				b.put(ScreenConstants.ITEMS_KEY, items);
    			listener.onResult(101, b);
    			return;
    		}
		default:
			break;
		}
		showError(TransactionHandler.UNEXPECTED_RESPONSE, src.getTotal());
    }

	RequestHandler model;
}

/*
 * Keeps an integer from 0 to maximum-1 that key presses step down or up. An Ok command hands the
 * spinner itself on to the parent's event handling.
 */
package unnamed;

public final class IntegerSpinner extends LayoutPanel implements SpinnerListener
{
	public int value;
	public int maximum;
	private CommandEntry okCommand;

	public IntegerSpinner(int maximum, Window uiManager)
	{
		super(-1,uiManager);
		this.maximum=maximum;
		okCommand=uiManager.createLabel(707,"Ok",1);
		insertItem(okCommand,1);
	}

	public final boolean handleEvent(ActionEvent action)
	{
		boolean handledFlag=false;
		// Events the base panel already handles are not examined again.
		if(handledFlag=super.handleEvent(action)) return handledFlag;
		else if(action.value==2)
		{
			if(action.action==window.getTimer().getUpKey() || action.action==window.getTimer().getFireKey())
			{
				// At either bound the key still counts as handled, but value does not change.
				if(value>0)
				{
					value--;
					clearItems();
					pack();
				}
				handledFlag=true;
			}
			else if(action.action==window.getTimer().getDownKey() || action.action==window.getTimer().getRightSoftKey())
			{
				if(value<maximum-1)
				{
					value++;
					clearItems();
					pack();
				}		
				handledFlag=true;
			}
			else if(action.action==window.getTimer().getLeftSoftKey())
			{
				getEventSink().dismiss();
				// The new event carries okCommand's index and this spinner as payload, so the
				// receiver can read value.
				ActionEvent newAction=window.createEvent(1,okCommand.index,getEventSink());
				newAction.payload=this;
				super.handleEvent(newAction);
				handledFlag=true;
			}
			else if(action.action==-8)
			{
				getEventSink().dismiss();
				handledFlag=true;
			}
		}
		return handledFlag;
	}
}

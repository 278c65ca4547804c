/*
 * Extends a Binding with a life counter: command id 6 adds one, id 7 subtracts one, each followed
 * by a soft-key refresh, and any other id goes to the Binding handler.
 */
package unnamed;

public final class CounterItem extends Binding
{
	/**
	 * Counter of life
	 */
	private int count = 0;
	
	/**
	 * Reserve counter
	 */
	private int reserve = 0;
	
	public CounterItem(
			final ActionHandler actionHandler,
			final int id,
			final String caption
	)
	{
		super(actionHandler, id, caption);
	}
	
	public final int getCount()
	{
		return count;
	}
	
	public final void handleKey(final Command cmd)
	{
		switch (cmd.getId())
		{
			case 6:
				if (count > -1)
				{
					++count;
					refreshSoftKeys();
				}
				break;
			
			case 7:
				// Decrement stops at zero, so count never goes below it.
				if (count > 0)
				{
					--count;
					refreshSoftKeys();
				}
				break;
			
			default:
				super.handleKey(cmd);
				break;
		}
	}
}

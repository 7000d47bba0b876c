package com.syrenix.c.inspector;

/**
 * Listener to the row events of a {@link PropertyInspector}.
 */
public interface Inspectable {

	/**
	 * The value of a row was changed by the user (or reloaded with another value).
	 */
	void onChanged(RowChangeEvent event);

	/**
	 * A row wrote its value back into its option.
	 */
	void onModified(RowChangeEvent event);

	/**
	 * Another row was selected; the row of the event is null when none is.
	 */
	void onSelected(RowChangeEvent event);
}

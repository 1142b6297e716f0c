package com.cymelia.parc.pda.gui;

import com.objectspace.jgl.DList;

/**
 *
 * Base class with empty hooks for handling entry lists
 *
 */
public abstract class ListHandler
{
	public static int mode = 0;

    public void processEntries(String string, DList list)
	{
	}

	public void refresh()
	{
	}

	public void processList(DList list)
	{
	}
}

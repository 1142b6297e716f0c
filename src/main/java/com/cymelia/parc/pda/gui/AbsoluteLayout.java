/*
 * Places each child of a container at its current location with its preferred size, and reports
 * the container's minimum or preferred size as the furthest right and bottom edges reached by any
 * child. Children are positioned by their own location alone, so the add and remove hooks keep no
 * state.
 */
package com.cymelia.parc.pda.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Point;

public class AbsoluteLayout
		implements
				LayoutManager
{
		public AbsoluteLayout() {}

		public void addLayoutComponent(String name, Component comp) {}

		public void layoutContainer(Container parent)
		{
	// The tree lock keeps the child list from changing while it is being walked.
	synchronized (parent.getTreeLock())
			{
				int ncomponents = parent.getComponentCount();
				if (ncomponents == 0)
					return ;

				for (int i = 0; i < ncomponents; i++)
				{
					Component c = parent.getComponent(i);

					Point p = c.getLocation();
					Dimension d = c.getPreferredSize();
					// Only the size is changed; the location each child already has is kept as it
					// is.
					c.setBounds(p.x, p.y, d.width, d.height);
				}
			}
		}

		public Dimension minimumLayoutSize(Container parent)
		{
	synchronized (parent.getTreeLock())
			{
				Dimension dim = new Dimension(0, 0);
				int ncomponents = parent.getComponentCount();

				if (ncomponents == 0)
					return dim;

				// Starting at MIN_VALUE lets the first child set the extent. For example, children
				// at (10,5) sized 30x20 and at (0,40) sized 50x10 give max(40,50)=50 wide and
				// max(25,50)=50 high.
				int x = Integer.MIN_VALUE;
				int y = Integer.MIN_VALUE;

				for (int i = 0; i < ncomponents; i++)
				{
					Component c = parent.getComponent(i);
					Point p = c.getLocation();
					Dimension d = c.getMinimumSize();
					x = Math.max(x, p.x + d.width);
					y = Math.max(y, p.y + d.height);
				}

				dim.width = x;
				dim.height = y;
				return dim;
			}
		}

		public Dimension preferredLayoutSize(Container parent)
		{
	synchronized (parent.getTreeLock())
			{
				Dimension dim = new Dimension(0, 0);
				int ncomponents = parent.getComponentCount();

				if (ncomponents == 0)
					return dim;

				int x = Integer.MIN_VALUE;
				int y = Integer.MIN_VALUE;

				for (int i = 0; i < ncomponents; i++)
				{
					Component c = parent.getComponent(i);
					Point p = c.getLocation();
					Dimension d = c.getPreferredSize();
					x = Math.max(x, p.x + d.width);
					y = Math.max(y, p.y + d.height);
				}

				dim.width = x;
				dim.height = y;
				return dim;
			}
		}

		public void removeLayoutComponent(Component comp) {}
}

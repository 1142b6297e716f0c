/*
 * Turns menu commands into calls on the shared ScanScribeController by comparing the action
 * command with decoded strings in turn, so the first match wins and any command that matches
 * nothing is only logged. Most branches log before acting. The long-running branches (bitmap
 * scaling, ink processing and stroke clustering) raise thread priority only around the work,
 * restore it in a finally block, and then capture the controller's state and refresh it. The size
 * command looks up the clicked item's text in sizeLabels and applies the sizeValues entry at the
 * same index.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.util.Logger;
import com.cymelia.parc.pda.util.PdaUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JOptionPane;

/**
 * Listener for the menu in the {@link ScanScribeController}.
 *
 *
 * @see ScanScribeController
 */
public class ScanMenuListener implements ActionListener{

	/**
	 * Controller that every handled command acts on; it is set once by the constructor.
	 */
	public ScanScribeController customizer;

	/**
	 * Matched against the text of the size menu item, and index i pairs with sizeValues[i]. Both
	 * arrays must keep 11 entries in the same order, because the lookup loop is bounded by 11.
	 */
	public final static String[] sizeLabels =
	{
	decryptString(""), decryptString(""), decryptString(""), decryptString(""), decryptString(""), decryptString(""), "", "",
	                                                                         "",
	        "", decryptString("")
	};

	/**
	 * Scale factors from -5 to 5 in steps of one; for example, a label matched at index 7 yields
	 * 2.0F.
	 */
	public final static float[] sizeValues =
	{
	 -5.0F, -4.0F, -3.0F, -2.0F, -1.0F, 0.0F, 1.0F, 2.0F, 3.0F, 4.0F, 5.0F
	};

	public ScanMenuListener(ScanScribeController customizer)
	{
		this.customizer = customizer;
	}

	/**
	 * Handle menu events.
	 */
	public void actionPerformed(ActionEvent e)
	{
		// Read once per event; while it is true, the size branch neither searches the labels nor
		// applies a scale.
		final boolean cm = ScanScribeController.flowFlag;
		String command = e.getActionCommand();

		if (command.equals(decryptString("")))
		{
			Logger.log(decryptString(""));
			customizer.setOption(true);
		}
		else if (command.equals(decryptString("")))
		{
			Logger.log(decryptString(""));
			customizer.setOption(false);
		}
		else if (command.equals(decryptString("")))
		{
			Logger.log(decryptString(""));
			// The command history receives the same event object.
			customizer.commandHistory.actionPerformed(e);
		}
		else if (command.equals(decryptString("")))
		{
			Logger.log(decryptString(""));
			// The selection is set to a fresh empty DList before the refresh, so the redraw shows
			// nothing selected; only then does the history see the event.
			customizer.setSelection(new DList());
			customizer.refresh();

			customizer.commandHistory.actionPerformed(e);
		}
		else if (command.equals(decryptString("")))
		{
			Logger.log(decryptString(""));
			customizer.selectAll();
		}
		else if (command.equals(decryptString("")))
		{
			Logger.log(decryptString(""));
			// Passes the controller's current selection back into replaceSelection.
			customizer.replaceSelection(customizer.getSelection());
		}
		else if (command.equals(decryptString("")))
		{
			Logger.log(decryptString(""));
			customizer.getEditor().restoreView(customizer.callback.transform);
		}
		else if (command.equals(decryptString("")))
		{
			Logger.log(decryptString(""));
			customizer.getEditor().addItem(customizer.getCurrentToken());

		}
		else if (command.equals(decryptString("")))
		{
			Logger.log(decryptString(""));
			customizer.getEditor().deselectItem(customizer.getCurrentToken());
		}
		else if (command.equals(decryptString("")))
		{
			// The new zoom is derived from the view's current zoom; for example, 1.5 doubles to
			// 3.0 here and halves to 0.75 in the next branch.
			customizer.getEditor().zoomBy(customizer.getView().getZoom() * 2.0F);
		}
		else if (command.equals(decryptString("")))
		{
			customizer.getEditor().zoomBy(customizer.getView().getZoom() / 2.0F);
		}
		else if (command.equals(decryptString("")))
		{
			customizer.applyBitmapOp(0, true);
		}
		else if (command.equals(decryptString("")))
		{
			customizer.applyBitmapOp(1, true);
		}
		else if (command.equals(decryptString("")))
		{
			customizer.applyBitmapOp(1, true);
		}
		else if (command.equals(decryptString("")))
		{
			// The cast requires the event source to be a JCheckBoxMenuItem; any other source
			// throws ClassCastException.
			JCheckBoxMenuItem magMenu = (JCheckBoxMenuItem)e.getSource();

			Logger.log(decryptString(""));
			String errorMessage = "";
			String magString = magMenu.getText();
			// The item is unchecked at once, so it behaves like a one-shot button rather than a
			// toggle.
			magMenu.setSelected(false);

			int mag = 0;
			try
			{
				// The item text is parsed as a decimal integer, so "200" gives 200; text that does
				// not parse is logged and the method returns without zooming.
				mag = (new Integer(magString)).intValue();
			}
			catch(NumberFormatException exc)
			{
				errorMessage = decryptString("");
				Logger.log(errorMessage + magString);
				return;
			}

			customizer.getEditor().zoomBy(mag);
		}
		else if (command.equals(decryptString("")))
		{
			JCheckBoxMenuItem recordMenu = (JCheckBoxMenuItem)e.getSource();
			boolean state = recordMenu.isSelected();
			// The check state of the item is copied into the controller's enabled flag.
			customizer.enabled = state;
		}
		else if (command.equals(decryptString("")))
		{


			customizer.showScaleTools();
		}
		else if (command.equals(decryptString("")))
		{
			customizer.hideScaleTools();
		}
		else if (command.equals(decryptString("")))
		{
			JCheckBoxMenuItem sizeMenu = (JCheckBoxMenuItem)e.getSource();
			Logger.log(decryptString(""));
			String sizeText = sizeMenu.getText();
			// -1010101 marks that no size label matched
			float sizeValue = -1010101;
			String errorMessage = "";

			sizeMenu.setSelected(false);
			boolean found;

			// Linear search that stops at the first label equal to the item text.
			for (int i = 0; i < 11; i++)
			{
				if (cm ? false : true)
				{
					found = sizeText.equals(sizeLabels[i]);

					if (found)
					{
						sizeValue = sizeValues[i];
						break;
					}
				}

			}

			if (cm ? false : true)
			{
				if (sizeValue != -1010101)
				{
					// On a match, the value is logged, the frame status is updated and the scale
					// is applied, then a yes/no dialog is shown; only a YES answer hides the scale
					// tools.
					Logger.log(decryptString("") + sizeValue);
					errorMessage = new String(decryptString("") + sizeText);
					customizer.getEditor().getFrame().setStatus(errorMessage);
					customizer.setScaleFactor(sizeValue);

					int msgStrategy = JOptionPane.showOptionDialog(customizer.getEditor(), decryptString(""),
					                                               decryptString(""), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
					                                               null, null, null);

					if (msgStrategy == JOptionPane.YES_OPTION)
					{
						// Close the format panel
						customizer.hideScaleTools();
					}
				}
				else
				{
					// Text that matches no label is only logged, and the scale is left unchanged.
					Logger.log(decryptString("") + sizeText);
				}
			}
		}
		else if (command.equals(decryptString("")))
		{
			// Priority is raised only for the scaling call and is restored in finally even if that
			// call throws; captureState and refresh run only when scaling returns normally.
			int oldPriority = PdaUtils.boostThreadPriority();
			try
			{
				customizer.scaleSelectedBitmap();
			}
			finally
			{
				PdaUtils.setThreadPriority(oldPriority);
			}

			customizer.captureState(customizer.callback);
			customizer.refresh();

		}
		else if (command.equals(decryptString("")))
		{
			customizer.showWaitCursor();

			// Actually do the transcribing
			int oldPriority = PdaUtils.boostThreadPriority();
			try
			{
				customizer.processInk();
			}
			finally
			{
				PdaUtils.setThreadPriority(oldPriority);
			}

			customizer.captureState(customizer.callback);
			customizer.refresh();

			customizer.refreshWrappers();
			customizer.restoreCursor();
		}
		else if (command.equals(decryptString("")))
		{
			customizer.showWaitCursor();

			// Actually do the transcribing
			int oldPriority = PdaUtils.boostThreadPriority();
			try
			{
				customizer.clusterStrokes();
			}
			finally
			{
				PdaUtils.setThreadPriority(oldPriority);
			}

			customizer.captureState(customizer.callback);
			customizer.refresh();

			customizer.refreshWrappers();
			customizer.restoreCursor();
		}
		else
		{
			Logger.log(decryptString("") + command);
		}
	}

	/**
	 * Decodes a string by XOR-ing each character with a five-value key.
	 */
	private static String decryptString(String s)
	{
		// XORs each character with a key chosen by its index modulo 5, so characters 0 and 5 use
		// the same key value. Applying the method twice returns the input.
		char[] array = s.toCharArray();
		int length = array.length;
		for (int i = 0; i < length; i++)
		{
			int c = 0;
			switch (i % 5)
			{
			case 0:
				c = 0x53;
				break;

			case 1:
				c = 0x3e;
				break;

			case 2:
				c = 0x3b;
				break;

			case 3:
				c = 0x40;
				break;

			default:
				c = 0x70;
				break;
			}
			array[i] ^= c;
		}
		return new String(array);
	}

}

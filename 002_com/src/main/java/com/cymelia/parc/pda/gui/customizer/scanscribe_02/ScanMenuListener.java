package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.util.Logger;
import com.cymelia.parc.pda.util.PdaUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JOptionPane;

/**
 * Listener for the menu in the {@link ScanCustomizer}.
 *
 *
 * @see ScanCustomizer
 */
public class ScanMenuListener implements ActionListener{

	public ScanCustomizer customizer;

	public final static String[] sizeLabels =
	{
	decryptString(""), decryptString(""), decryptString(""), decryptString(""), decryptString(""), decryptString(""), "", "",
	                                                                         "",
	        "", decryptString("")
	};

	public final static float[] sizeValues =
	{
	 -5.0F, -4.0F, -3.0F, -2.0F, -1.0F, 0.0F, 1.0F, 2.0F, 3.0F, 4.0F, 5.0F
	};

	public ScanMenuListener(ScanCustomizer customizer)
	{
		this.customizer = customizer;
	}

	/**
	 * Handle menu events.
	 */
	public void actionPerformed(ActionEvent e)
	{
		final boolean cm = ScanCustomizer.flowFlag;
		String command = e.getActionCommand();

		if (command.equals(decryptString("")))
		{
			Logger.log(decryptString(""));
			customizer.setMode(true);
		}
		else if (command.equals(decryptString("")))
		{
			Logger.log(decryptString(""));
			customizer.setMode(false);
		}
		else if (command.equals(decryptString("")))
		{
			Logger.log(decryptString(""));
			customizer.panelListener.actionPerformed(e);
		}
		else if (command.equals(decryptString("")))
		{
			Logger.log(decryptString(""));
			customizer.setItemList(new DList());
			customizer.refresh();

			customizer.panelListener.actionPerformed(e);
		}
		else if (command.equals(decryptString("")))
		{
			Logger.log(decryptString(""));
			customizer.selectItem(customizer.getCurrentItem());
		}
		else if (command.equals(decryptString("")))
		{
			Logger.log(decryptString(""));
			customizer.deselectItem(customizer.getCurrentItem());
		}
		else if (command.equals(decryptString("")))
		{
			Logger.log(decryptString(""));
			customizer.resetView();
		}
		else if (command.equals(decryptString("")))
		{
			Logger.log(decryptString(""));
			customizer.showItem(customizer.getCurrentItem());

		}
		else if (command.equals(decryptString("")))
		{
			Logger.log(decryptString(""));
			customizer.hideItem(customizer.getCurrentItem());
		}
		else if (command.equals(decryptString("")))
		{
			customizer.zoomIn();
		}
		else if (command.equals(decryptString("")))
		{
			customizer.zoomOut();
		}
		else if (command.equals(decryptString("")))
		{
			customizer.setViewMode(0, true);
		}
		else if (command.equals(decryptString("")))
		{
			customizer.setViewMode(1, true);
		}
		else if (command.equals(decryptString("")))
		{
			customizer.setViewMode(1, true);
		}
		else if (command.equals(decryptString("")))
		{
			JCheckBoxMenuItem magMenu = (JCheckBoxMenuItem)e.getSource();

			Logger.log(decryptString(""));
			String errorMessage = "";
			String magString = magMenu.getText();
			magMenu.setSelected(false);

			int mag = 0;
			try
			{
				mag = (new Integer(magString)).intValue();
			}
			catch(NumberFormatException exc)
			{
				errorMessage = decryptString("");
				Logger.log(errorMessage + magString);
				return;
			}

			customizer.setMagnification(mag);
		}
		else if (command.equals(decryptString("")))
		{
			JCheckBoxMenuItem recordMenu = (JCheckBoxMenuItem)e.getSource();
			boolean state = recordMenu.isSelected();
			customizer.setRecording(state);
		}
		else if (command.equals(decryptString("")))
		{


			customizer.openFormatPanel();
		}
		else if (command.equals(decryptString("")))
		{
			customizer.closeFormatPanel();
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
					Logger.log(decryptString("") + sizeValue);
					errorMessage = new String(decryptString("") + sizeText);
					customizer.getInfoPanel().statusField.setText(errorMessage);
					customizer.setImageScale(sizeValue);

					int msgStrategy = JOptionPane.showOptionDialog(customizer.getEditor(), decryptString(""),
					                                               decryptString(""), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
					                                               null, null, null);

					if (msgStrategy == JOptionPane.YES_OPTION)
					{
						// Close the format panel
						customizer.closeFormatPanel();
					}
				}
				else
				{
					Logger.log(decryptString("") + sizeText);
				}
			}
		}
		else if (command.equals(decryptString("")))
		{
			int oldPriority = PdaUtils.boostThreadPriority();
			try
			{
				customizer.applyChanges();
			}
			finally
			{
				PdaUtils.setThreadPriority(oldPriority);
			}

			customizer.saveAnnotations();
			customizer.refresh();

		}
		else if (command.equals(decryptString("")))
		{
			customizer.prepareTranscription();

			// Actually do the transcribing
			int oldPriority = PdaUtils.boostThreadPriority();
			try
			{
				customizer.transcribePage();
			}
			finally
			{
				PdaUtils.setThreadPriority(oldPriority);
			}

			customizer.saveAnnotations();
			customizer.refresh();

			customizer.updateHistogram();
			customizer.rescanAppData();
		}
		else if (command.equals(decryptString("")))
		{
			customizer.prepareTranscription();

			// Actually do the transcribing
			int oldPriority = PdaUtils.boostThreadPriority();
			try
			{
				customizer.transcribeAllPages();
			}
			finally
			{
				PdaUtils.setThreadPriority(oldPriority);
			}

			customizer.saveAnnotations();
			customizer.refresh();

			customizer.updateHistogram();
			customizer.rescanAppData();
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

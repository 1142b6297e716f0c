package com.cymelia.parc.pda.gui;

import com.cymelia.parc.pda.render.ProgressCache;
import com.cymelia.parc.pda.util.Logger;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Handles the buttons of the color palette dialog: a class button picks a new
 * color (or removes the class while shift is held), the add button asks for a
 * new class.
 */
class ColorButtonListener
	implements
		ActionListener,
		KeyListener
{
	private ProgressCache palette;
	private JDialog dialog;
	private boolean shiftDown;

	
	/**
	 * Constructor
	 *
	 * @param dialog JDialog
	 * @param palette ProgressCache
	 */
	public ColorButtonListener(JDialog dialog, ProgressCache palette)
	{
		this.shiftDown = false;
		this.palette = palette;
		this.dialog = dialog;
	}

	
	/**
	 * Dispatches to adding a class or to recoloring the pressed class button
	 *
	 * @param e ActionEvent
	 */
	public void actionPerformed(ActionEvent e)
	{

	if (e.getActionCommand().startsWith(decode(""))){
				promptNewButton(e);
				return ;
			}

	applyColor((JButton)e.getSource());
	}

	
	/**
	 * Chooses a new color for the button's class, or removes the class while shift is held
	 *
	 * @param button JButton
	 */
	protected void applyColor(JButton button)
	{
	try
			{
				Class clazz = Class.forName(button.getText());
				if( shiftDown )
				{
					int option = JOptionPane.showConfirmDialog(dialog, decode("")+button.getText(), decode(""), JOptionPane.YES_NO_OPTION);
					if( option != JOptionPane.OK_OPTION )
						return;
					dialog.getContentPane().remove(button);
					palette.setColorFor(clazz, null);
					dialog.validate();
					return ;
				}

				Color color =
					JColorChooser.showDialog(
						dialog,
						decode(""),
						button.getBackground());
				if (color != null)
				{
					palette.setColorFor(clazz, color);
					button.setBackground(color);
					if (color.equals(Color.black))
						button.setForeground(Color.white);
				}
			}
			catch (ClassNotFoundException ce)
			{
				Logger.log(
					button.getText()
						+decode("")
						+ce);
			}
	}

	
	/**
	 * Asks for a class name and adds a button for it before the add button
	 *
	 * @param e ActionEvent
	 */
	protected void promptNewButton(ActionEvent e)
	{
	JLabel promptLbl = new JLabel(decode(""));
	String newBtnText = decode("");
	final JTextField field = new JTextField(newBtnText);

	Object[] prompt = new Object[] { promptLbl, field };
	String buttonText_Add = decode("");
	String buttonText_Cancel = decode("");
	String[] options = new String[] { buttonText_Add, buttonText_Cancel };

	final JOptionPane pane = new JOptionPane(prompt, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null, options, options[0]);
	Dialog promptDlg = pane.createDialog(dialog, decode(""));
	String className;
	while (true)
	{
		promptDlg.show();
		Object option = pane.getValue();
		if (option == null || option == options[1])
			return;
		try
		{
			className = field.getText();
			Class.forName(className);
			break;
		}
		catch (ClassNotFoundException ce)
		{
			JOptionPane.showMessageDialog(
				dialog,
				ce,
				decode(""),
				JOptionPane.INFORMATION_MESSAGE);
		}
	}

	JButton classBtn = new JButton(className);
	classBtn.addActionListener(this);
	classBtn.addKeyListener(this);

	Container cp = dialog.getContentPane();
	int last = cp.getComponentCount() - 1;
	JButton lastButton = (JButton) cp.getComponent(last);
	cp.remove(last);
	cp.add(classBtn);
	cp.add(lastButton);
	dialog.validate();

	applyColor(classBtn);
	}

	public void keyPressed(KeyEvent ke)
	{
		switch( ke.getKeyCode() )
		{
			case KeyEvent.VK_SHIFT:
				shiftDown = true;
				break;
		}
	}
	public void keyReleased(KeyEvent ke)
	{
		switch( ke.getKeyCode() )
		{
			case KeyEvent.VK_SHIFT:
				shiftDown = false;
				break;
		}

	}
	public void keyTyped(KeyEvent ke){}

// XOR-decodes a string constant; the first slot is always processed
private static String decode(String id) {
char[] chars = id.toCharArray();
int index = 0;
do { chars[index] ^= index%5==0?81:(index%5==1?1:(index%5==2?100:(index%5==3?30:81))); index++; } while (index < chars.length);
return new String(chars);
}
}

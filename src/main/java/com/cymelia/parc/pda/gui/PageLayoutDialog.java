/*
 * Holds a page size in pixels, the same size in a chosen unit, and a resolution, and keeps the
 * three consistent through the setters. A lock flag makes a width setter derive the height from
 * aspectRatio, and the reverse. showDialog snapshots the current values, builds a modal GridBag
 * form whose fields, combos and buttons share one action handler and one focus listener, fills it
 * through updateFields, and then blocks until the dialog closes. Auto mode is not stored here but
 * in the owning panel's canvas fill-outside flag. enableOptions, disableOptions and updateFields
 * need the components that showDialog creates.
 */
package com.cymelia.parc.pda.gui;

import com.cymelia.parc.pda.math.FloatMath;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class PageLayoutDialog 
{
	/**
	 * Owning panel: its canvas holds the auto-mode flag and its frame becomes the dialog's owner
	 * when it is a Frame.
	 */
	public PageEditorPanel app;
	
	/**
	 * Pixel size; widthInUnits and heightInUnits hold the same size in the current units,
	 * converted through resolution.
	 */
	public int width;
	public int height;
	public float widthInUnits;
	public float heightInUnits;
	/**
	 * Current unit index, also used as the selected index of both unit combos, so it must stay a
	 * valid index for them.
	 */
	public int units;
	public float resolution;
	
	/**
	 * Copies taken when showDialog opens, kept apart from the live fields that the setters change.
	 */
	public int savedWidth;
	public int savedHeight;
	public int savedUnits;
	public float savedResolution;	

	public boolean shown;
	public boolean sameAsPrinter = true;
	
	/**
	 * Width over height, read by the locked setters; the unlocked setters recompute it from the
	 * new sizes.
	 */
	public float aspectRatio;

	public JCheckBox autoCheck;
	public JCheckBox lockRatioCheck;

	public JDialog dialog;

	public JTextField widthField;
	public JTextField heightField;
	public JTextField widthInUnitsField;
	public JTextField heightInUnitsField;
	public JTextField resolutionField;

	public JLabel widthLabel;
	public JLabel heightLabel;
	public JLabel sizeLabel;
	public JLabel unitsLabel;
	public JLabel widthUnitsLabel;
	public JLabel heightUnitsLabel;
	public JLabel resolutionLabel;
	
	public JComboBox widthUnitsCombo;
	public JComboBox heightUnitsCombo;
	public JComboBox widthUnitCombo;
	public JComboBox heightUnitCombo;
	public JComboBox resolutionUnitCombo;

	public JButton okButton;
	public JButton cancelButton;
	public JButton helpButton;

	public Insets margins;

	public PageLayoutDialog(PageEditorPanel app, int width, int height, float resolution)
	{
		this.app = app;
		this.width = width;
		this.height = height;
		// Float division, so a height of 0 makes the ratio infinite, or NaN when the width is also
		// 0.
		this.aspectRatio = (float)width / height;
		this.resolution = resolution;
		
		this.units = 0;
		// Starts in units 0, for example 600 x 400 at resolution 150 gives 4.0 x 2.6666667 and a
		// ratio of 1.5.
		this.widthInUnits = width / resolution;
		this.heightInUnits = height / resolution;
	}
	
	public int getWidth()
	{
		return width;
	}
	
	public int getHeight()
	{
		return height;
	}	
	
	public float getResolution()
	{
		return resolution;
	}
	
	public boolean isNotDefault()
	{
	    	// Both read the canvas flag fresh on each call, so they always agree with the value
	    	// setAutoMode last wrote.
	    	return !app.getCanvas().isFillOutside();		
	}
	
	public boolean isDefault()
	{
	    	return app.getCanvas().isFillOutside();		
	}	
	
	public void setAutoMode(boolean b)
	{
		app.getCanvas().setFillOutside(b);
	}

	public void setSameAsPrinter(boolean b)
	{
		this.sameAsPrinter = b;
	}

	public boolean getSameAsPrinter()
	{
		return sameAsPrinter;
	}
	
	// units: 0 = pixels, 1 = centimetres, 2 = points
	public void setWidth(int width, boolean lockAspectRatio)
	{
		this.width = width;
		// At resolution 150 a width of 300 gives 2.0 in units 0, 5.08 in units 1 and 144.0 in
		// units 2; any other units value leaves widthInUnits unchanged.
		if (units == 0) widthInUnits = (float)this.width / resolution;
		else if (units == 1) widthInUnits = 2.54f * (float)this.width / resolution;
		else if (units == 2) widthInUnits = 72f * (float)this.width / resolution;
		// Passing false stops setHeight from calling back here. setHeight then recomputes the
		// ratio from the rounded pair: a ratio of 1.5 and a width of 400 give a height of
		// round(266.67) = 267 and a new ratio of about 1.498.
		if (lockAspectRatio)
		{
			setHeight((int)FloatMath.round((float)this.width / aspectRatio), false);
		}
		else 
		{
			// Unlocked, the new width redefines the ratio.
			aspectRatio = (float)this.width / (float)this.height;
		}
	}

	public void setHeight(int height, boolean lockAspectRatio)
	{
		this.height = height;
		if (units == 0) heightInUnits = (float)this.height / resolution;
		else if (units == 1) heightInUnits = 2.54f * (float)this.height / resolution;
		else if (units == 2) heightInUnits = 72f * (float)this.height / resolution;
		// Mirrors setWidth: a ratio of 1.5 and a height of 200 give a width of round(300.0) = 300,
		// and setWidth then recomputes the ratio as exactly 1.5.
		if (lockAspectRatio)
		{
			setWidth((int)FloatMath.round((float)this.height * aspectRatio), false);
		}
		else 
		{
			aspectRatio = (float)this.width / (float)this.height;
		}
	}
	
	public void setWidthInUnits(float widthInUnits, boolean lockAspectRatio)
	{
		this.widthInUnits = widthInUnits;
		// Pixels are rounded up with ceil here, unlike the round used by the pixel setters, for
		// example 10 in units 1 at resolution 72 gives ceil(283.46) = 284.
		if (units == 0) this.width = (int)FloatMath.ceil(this.widthInUnits * resolution);
		else if (units == 1) this.width = (int)FloatMath.ceil(this.widthInUnits / 2.54f * resolution);
		else if (units == 2) this.width = (int)FloatMath.ceil(this.widthInUnits / 72f * resolution);
		if (lockAspectRatio)
		{
			// Here the ratio is taken from the unit sizes; both share one unit, so it matches the
			// pixel ratio apart from the ceil rounding.
			setHeightInUnits(this.widthInUnits / aspectRatio, false);	
		}
		else 
		{
			aspectRatio = this.widthInUnits / this.heightInUnits;
		}
	}

	public void setHeightInUnits(float heightInUnits, boolean lockAspectRatio)
	{
		this.heightInUnits = heightInUnits;
		if (units == 0) this.height = (int)FloatMath.ceil(this.heightInUnits * resolution);
		else if (units == 1) this.height = (int)FloatMath.ceil(this.heightInUnits / 2.54f * resolution);
		else if (units == 2) this.height = (int)FloatMath.ceil(this.heightInUnits / 72f * resolution);
		// Mirrors setWidthInUnits; when unlocked, a heightInUnits of 0 makes the ratio infinite.
		if (lockAspectRatio)
		{
			setWidthInUnits(this.heightInUnits * aspectRatio, false);
		}
		else 
		{
			aspectRatio = this.widthInUnits / this.heightInUnits;
		}
	}
	
	public void setResolution(float resolution)
	{
		this.resolution = resolution;
		// Pixel sizes stay fixed and only the unit sizes move, for example a width of 300 in units
		// 1 goes from 5.08 at resolution 150 to 2.54 at 300; a resolution of 0 gives infinite unit
		// sizes.
		if (units == 0) 
		{
			widthInUnits = (float)width / this.resolution;
			heightInUnits = (float)height / this.resolution;
		}
		else if (units == 1)
		{
			widthInUnits = 2.54f * (float)width / this.resolution;
			heightInUnits = 2.54f * (float)height / this.resolution;
		}
		else if (units == 2) 
		{
			widthInUnits = 72f * (float)width / this.resolution;
			heightInUnits = 72f * (float)height / this.resolution;
		}
	}
	
	public void setUnits(int units)
	{
		// Only the unit sizes are recomputed; the pixel sizes and resolution are untouched, so
		// switching units never changes the pixel values.
		this.units = units;
		if (this.units == 0) 
		{
			widthInUnits = (float)width / resolution;
			heightInUnits = (float)height / resolution;
		}
		else if (this.units == 1)
		{
			widthInUnits = 2.54f * (float)width / resolution;
			heightInUnits = 2.54f * (float)height / resolution;
		}
		else if (this.units == 2) 
		{
			widthInUnits = 72f * (float)width / resolution;
			heightInUnits = 72f * (float)height / resolution;
		}
	}
	
	public void showDialog()
	{
		PdaWindow frame = app.getFrame();
		// A PdaWindow that is not a Frame, or a null one, gets a dialog with no owner.
		if (frame instanceof Frame)
			dialog = new JDialog((Frame)frame);
		else 
			dialog = new JDialog();
		dialog.setTitle(unscramble(""));
		// Being modal, the final setVisible(true) does not return to the caller until the dialog
		// is hidden.
		dialog.setModal(true);
		Container cp = dialog.getContentPane();
		margins = new Insets(5, 5, 5, 5);

		// Snapshot taken before any listener is attached, so it holds the values as they were at
		// opening.
		savedWidth = this.width;
		savedHeight = this.height;
		savedUnits = this.units;
		savedResolution = this.resolution;
		
		// Each listener is given this object so it can reach the fields and setters; the same
		// instances serve every component that registers them.
		ActionHandler actionHandler = new ActionHandler(this);
		WindowClosingLogger closer = new WindowClosingLogger(this);
		SettingsFocusListener focusListener = new SettingsFocusListener(this);
		dialog.addWindowListener(closer);
		dialog.setSize(400, 400);
		dialog.setLocation(400, 400);
		// One GridBagConstraints object is reused for all components, so after each full-width row
		// gridwidth, fill and anchor are reset; a missed reset would carry over to the next
		// component.
		GridBagLayout gl = new GridBagLayout();
		GridBagConstraints gc = new GridBagConstraints();
		cp.setLayout(gl);
		gc.gridwidth = 1;
		gc.gridheight = 1;
		gc.insets = margins;
		gc.fill = GridBagConstraints.NONE;
		// Checked at opening exactly when the canvas fills outside, which is auto mode.
		autoCheck = new JCheckBox(unscramble(""), isDefault());
		autoCheck.setToolTipText(unscramble(""));
		autoCheck.addActionListener(actionHandler);
		gc.gridx = 0;
		gc.gridy = 0;
		gc.gridwidth = 3;
		gc.fill = GridBagConstraints.BOTH;
		gl.setConstraints(autoCheck, gc);
		cp.add(autoCheck);
		// second row
		gc.gridwidth = 1;
		gc.fill = GridBagConstraints.NONE;
		// Starts from sameAsPrinter, not from any aspect lock state.
		lockRatioCheck = new JCheckBox(unscramble(""), sameAsPrinter);
		lockRatioCheck.setToolTipText(unscramble(""));
		lockRatioCheck.addActionListener(actionHandler);
		gc.gridx = 0;
		gc.gridy = 1;
		gc.gridwidth = 3;
		gc.fill = GridBagConstraints.BOTH;
		gl.setConstraints(lockRatioCheck, gc);
		cp.add(lockRatioCheck);
		gc.gridwidth = 1;
		gc.fill = GridBagConstraints.NONE;
		JSeparator sep2 = new JSeparator(SwingConstants.HORIZONTAL);
		gc.gridx = 0;
		gc.gridy = 2;
		gc.gridwidth = 3;
		gc.fill = GridBagConstraints.BOTH;
		gl.setConstraints(sep2, gc);
		cp.add(sep2);
		gc.gridwidth = 1;
		gc.fill = GridBagConstraints.NONE;
		// The pixel count is computed only once, here, and updateFields does not refresh it; an
		// int product overflows for large sizes such as 50000 x 50000.
		sizeLabel = new JLabel(new String(unscramble("") + (width * height)));
		gc.gridx = 0;
		gc.gridy = 3;
		gc.gridwidth = 2;
		gc.anchor = GridBagConstraints.WEST;
		gl.setConstraints(sizeLabel, gc);
		cp.add(sizeLabel);
		gc.gridwidth = 1;
		gc.anchor = GridBagConstraints.CENTER;
        widthLabel = new JLabel(unscramble(""));
        gc.gridx = 0;
        gc.gridy = 4;
        gl.setConstraints(widthLabel, gc);
        cp.add(widthLabel);
		widthField = new JTextField(8);
        widthField.addActionListener(actionHandler);
        widthField.addFocusListener(focusListener);
        gc.gridx = 1;
        gc.gridy = 4;
        gl.setConstraints(widthField, gc);
        cp.add(widthField);
		widthUnitsCombo = new JComboBox();
		widthUnitsCombo.setEditable(false);
		widthUnitsCombo.addItem(unscramble(""));
		gc.gridx = 2;
		gc.gridy = 4;
		gl.setConstraints(widthUnitsCombo, gc);
		cp.add(widthUnitsCombo);

        heightLabel = new JLabel(unscramble(""));
        gc.gridx = 0;
        gc.gridy = 5;
        gl.setConstraints(heightLabel, gc);
        cp.add(heightLabel);

		
		heightField = new JTextField(8);
        heightField.addActionListener(actionHandler);
        heightField.addFocusListener(focusListener);
        gc.gridx = 1;
        gc.gridy = 5;
        gl.setConstraints(heightField, gc);
        cp.add(heightField);

		heightUnitsCombo = new JComboBox();
		heightUnitsCombo.setEditable(false);
		heightUnitsCombo.addItem(unscramble(""));
		gc.gridx = 2;
		gc.gridy = 5;
		gl.setConstraints(heightUnitsCombo, gc);
		cp.add(heightUnitsCombo);

		JSeparator sep3 = new JSeparator(SwingConstants.HORIZONTAL);
		gc.gridx = 0;
		gc.gridy = 6;
		gc.gridwidth = 3;
		gc.fill = GridBagConstraints.BOTH;
		gl.setConstraints(sep3, gc);
		cp.add(sep3);
		
		gc.gridwidth = 1;
		gc.fill = GridBagConstraints.NONE;

		unitsLabel = new JLabel(new String(unscramble("")));
		gc.gridx = 0;
		gc.gridy = 7;
		gc.anchor = GridBagConstraints.WEST;
		gc.gridwidth = 2;
		gl.setConstraints(unitsLabel, gc);
		cp.add(unitsLabel);

		gc.gridwidth = 1;
		gc.anchor = GridBagConstraints.CENTER;

		widthUnitsLabel = new JLabel(unscramble(""));
        gc.gridx = 0;
        gc.gridy = 8;
        gl.setConstraints(widthUnitsLabel, gc);
        cp.add(widthUnitsLabel);

		widthInUnitsField = new JTextField(8);
		widthInUnitsField.addActionListener(actionHandler);
		widthInUnitsField.addFocusListener(focusListener);
		gc.gridx = 1;
		gc.gridy = 8;
		gl.setConstraints(widthInUnitsField, gc);
		cp.add(widthInUnitsField);
		
		widthUnitCombo = new JComboBox();
	    widthUnitCombo.addActionListener(actionHandler);
	    widthUnitCombo.setEditable(false);
		widthUnitCombo.addItem(unscramble(""));
		widthUnitCombo.addItem(unscramble(""));
		widthUnitCombo.addItem(unscramble(""));
		// setSelectedIndex throws IllegalArgumentException for a units value outside -1 to 2,
		// since three items were added.
		widthUnitCombo.setSelectedIndex(units);
		gc.gridx = 2;
		gc.gridy = 8;
		gl.setConstraints(widthUnitCombo, gc);
		cp.add(widthUnitCombo);

		heightUnitsLabel = new JLabel(unscramble(""));
		gc.gridx = 0;
		gc.gridy = 9;
		gl.setConstraints(heightUnitsLabel, gc);
		cp.add(heightUnitsLabel);

		heightInUnitsField = new JTextField(8);
		heightInUnitsField.addActionListener(actionHandler);
		heightInUnitsField.addFocusListener(focusListener);
		gc.gridx = 1;
		gc.gridy = 9;
		gl.setConstraints(heightInUnitsField, gc);
		cp.add(heightInUnitsField);

		heightUnitCombo = new JComboBox();
	    heightUnitCombo.addActionListener(actionHandler);
	    heightUnitCombo.setEditable(false);
		heightUnitCombo.addItem(unscramble(""));
		heightUnitCombo.addItem(unscramble(""));
		heightUnitCombo.addItem(unscramble(""));
		widthUnitCombo.setSelectedIndex(units);
		gc.gridx = 2;
		gc.gridy = 9;
		gl.setConstraints(heightUnitCombo, gc);
		cp.add(heightUnitCombo);

		JSeparator sep1 = new JSeparator(SwingConstants.HORIZONTAL);
		gc.gridx = 0;
		gc.gridy = 10;
		gc.gridwidth = 3;
		gc.fill = GridBagConstraints.BOTH;
		gl.setConstraints(sep1, gc);
		cp.add(sep1);
		
		gc.gridwidth = 1;
		gc.fill = GridBagConstraints.NONE;
		
		resolutionLabel = new JLabel(new String(unscramble("")));
        gc.gridx = 0;
        gc.gridy = 11;
        gl.setConstraints(resolutionLabel, gc);
        cp.add(resolutionLabel);
        resolutionField = new JTextField(8);
        resolutionField.addActionListener(actionHandler);
        resolutionField.addFocusListener(focusListener);
        gc.gridx = 1;
        gc.gridy = 11;
        gl.setConstraints(resolutionField, gc);
        cp.add(resolutionField);
        resolutionUnitCombo = new JComboBox();
        resolutionUnitCombo.addActionListener(actionHandler);
        resolutionUnitCombo.setEditable(false);
        resolutionUnitCombo.addItem(unscramble(""));
        gc.gridx = 2;
        gc.gridy = 11;
        gl.setConstraints(resolutionUnitCombo, gc);
        cp.add(resolutionUnitCombo);
		JSeparator sep7 = new JSeparator(SwingConstants.HORIZONTAL);
		gc.gridx = 0;
		gc.gridy = 12;
		gc.gridwidth = 3;
		gc.fill = GridBagConstraints.BOTH;
		gl.setConstraints(sep7, gc);
		cp.add(sep7);
		gc.gridwidth = 1;
		gc.fill = GridBagConstraints.NONE;
		
		okButton = new JButton(unscramble(""));
		okButton.addActionListener(actionHandler);
		gc.gridx = 1;
		gc.gridy = 13;
		gl.setConstraints(okButton, gc);
		cp.add(okButton);

		cancelButton = new JButton(unscramble(""));
		cancelButton.setToolTipText(unscramble(""));
		cancelButton.addActionListener(actionHandler);
		gc.gridx = 2;
		gc.gridy = 13;
		gl.setConstraints(cancelButton, gc);
		cp.add(cancelButton);

		helpButton = new JButton(unscramble(""));
		helpButton.setToolTipText(unscramble(""));
		helpButton.addActionListener(actionHandler);
		// Help sits in column 3, to the right of the three columns that the full-width rows span.
		gc.gridx = 3;
		gc.gridy = 13;
		gl.setConstraints(helpButton, gc);
		cp.add(helpButton);

		// Order matters: shown is set and updateFields fills the fields before the modal
		// setVisible call, which does not return until the dialog closes.
		dialog.getContentPane().validate();
		shown = true;
		updateFields();
		dialog.setVisible(true);
	}

	public void enableOptions()
	{
		// Only the lock check box and the labels change state; the text fields and combos keep
		// their own enabled state.
		lockRatioCheck.setEnabled(true);
		widthLabel.setEnabled(true);
		heightLabel.setEnabled(true);
		sizeLabel.setEnabled(true);
		unitsLabel.setEnabled(true);
		widthUnitsLabel.setEnabled(true);
		heightUnitsLabel.setEnabled(true);
	}
	
	public void disableOptions()
	{
		lockRatioCheck.setEnabled(false);
		widthLabel.setEnabled(false);
		heightLabel.setEnabled(false);
		sizeLabel.setEnabled(false);
		unitsLabel.setEnabled(false);
		widthUnitsLabel.setEnabled(false);
		heightUnitsLabel.setEnabled(false);
	}
	
	public void updateFields()
	{
		// Needs the components from showDialog; before it runs they are null and this throws
		// NullPointerException.
		Integer aWidth = new Integer(this.width);
		widthField.setText(aWidth.toString());
		Integer aHeight = new Integer(this.height);
		heightField.setText(aHeight.toString());

		Float aWidthInUnits = new Float(this.widthInUnits);
		// Float.toString gives forms such as 5.08 or 2.6666667.
		widthInUnitsField.setText(aWidthInUnits.toString());
		Float aHeightInUnits = new Float(this.heightInUnits);
		heightInUnitsField.setText(aHeightInUnits.toString());
		
		// Both unit combos are forced to the current units, whatever they showed before.
		widthUnitCombo.setSelectedIndex(this.units);
		heightUnitCombo.setSelectedIndex(this.units);
		Float res = new Float(this.resolution);
		resolutionField.setText(res.toString());
		// The options are enabled only when auto mode (canvas fill-outside) is off.
		if (isNotDefault())
		{
		    enableOptions();
		}
		else
		{
		    disableOptions();
		}
	}
	
	// XOR-decodes a string literal with a repeating five-value key.
	private static String unscramble(String garbled)
	{
		char[] que = garbled.toCharArray();
		for (int i = 0; i < que.length; i++)
		{
			int key;
			switch (i % 5)
			{
			case 0: key = 46; break;
			case 1: key = 94; break;
			case 2: key = 26; break;
			case 3: key = 75; break;
			default: key = 90; break;
			}
			// XOR is its own inverse, so applying the same key sequence twice restores the input;
			// the length never changes.
			que[i] = (char)(que[i] ^ key);
		}
		return new String(que);
	}
}

/*
 * Slider look whose block scroll moves the slider value by exactly one step, up for a positive
 * direction and down otherwise.
 */
package com.cymelia.parc.pda.constraints;

import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

class BlockSliderUI
  extends BasicSliderUI
{
  public BlockSliderUI(JSlider slider)
  {
    super(slider);
  }
  
  public void scrollByBlock(int direction)
  {
    synchronized (slider) {
      int value = slider.getValue();
      value += 1 * (direction > 0 ? 1 : -1);
      slider.setValue(value);
    }
  }
}

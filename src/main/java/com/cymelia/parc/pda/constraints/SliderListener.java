/*
 * Forwards slider movement to GraphPanel.selectItem, and calls it only when the slider value
 * differs from the last one forwarded.
 */
package com.cymelia.parc.pda.constraints;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SliderListener
  implements ChangeListener
{
  private GraphPanel panel;
  /**
   * Starts at 0, so a first event with the slider at 0 does not call selectItem.
   */
  int value = 0;

  public SliderListener(GraphPanel panel)
  {
    this.panel = panel;
  }

  public void stateChanged(ChangeEvent event) {
    JSlider slider = (JSlider)event.getSource();

    int intValue = slider.getValue();

    if (this.value != intValue) {
      this.value = intValue;
      this.panel.selectItem(intValue);
    }
  }
}

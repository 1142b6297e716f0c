package com.cymelia.parc.pda.gui.customizer.actions;

import java.awt.event.ActionEvent;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

/**
 * Zoom (job 19): the zoom combo of ActionsCustomizer. A typed value that is not a number is
 * logged and dropped before the panel is asked to zoom (the panel here is absent).
 */
class ScaleActionListenerTest {

    @Test
    void valueThatIsNotANumberNeverReachesThePanel() {
        JComboBox combo = new JComboBox(new String[] {"1.0", "2.0"});
        combo.setEditable(true);
        combo.setSelectedItem("wide");

        new ScaleActionListener(null).actionPerformed(
                new ActionEvent(combo, ActionEvent.ACTION_PERFORMED, ""));
    }
}

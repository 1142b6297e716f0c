package com.cymelia.parc.pda.gui.customizer.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

import com.cymelia.parc.pda.util.Logger;

/**
 * Zoom: the zoom combo of ActionsCustomizer. A typed value that is not a number is
 * logged and dropped before the panel is asked to zoom (the panel here is absent).
 */
class ScaleActionListenerTest {

    @Test
    void valueThatIsNotANumberIsLoggedAndNeverReachesThePanel() {
        JComboBox combo = new JComboBox(new String[] {"1.0", "2.0"});
        combo.setEditable(true);
        combo.setSelectedItem("wide");
        List<String> logged = new ArrayList<>();
        Logger.setInstance(new Logger() {
            public void logLine(String line) {
                logged.add(line);
            }
        });
        try {
            new ScaleActionListener(null).actionPerformed(
                    new ActionEvent(combo, ActionEvent.ACTION_PERFORMED, ""));
        } finally {
            Logger.setInstance(new Logger());
        }
        assertEquals(List.of("wide"), logged);
    }
}

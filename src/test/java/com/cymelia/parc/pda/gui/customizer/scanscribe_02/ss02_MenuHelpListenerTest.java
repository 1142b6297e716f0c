package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.event.ActionEvent;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;

import com.cymelia.parc.pda.util.Logger;

/**
 * The help menu of the scanned-page mode: Manual and Video Tutorial look their pages up on the
 * classpath, in their folders, and hand the page's path to the system's launcher (on Linux the
 * launcher only logs it). A page not found ends in a modal "could not locate" dialog.
 */
class ss02_MenuHelpListenerTest {

    @Test
    void manualAndVideoTutorialHandTheirPagesToTheLauncher() {
        assumeTrue(System.getProperty("os.name").startsWith("Linux"));
        List<String> logged = new ArrayList<>();
        Logger.setInstance(new Logger() {
            public void logLine(String line) {
                logged.add(line);
            }
        });
        ss02_MenuHelpListener listener = new ss02_MenuHelpListener(null);
        JMenuItem item = new JMenuItem();
        try {
            assertTimeoutPreemptively(Duration.ofSeconds(20), () -> {
                for (String command : new String[] { "Manual", "Video Tutorial" })
                    listener.actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, command));
            });
        } finally {
            Logger.setInstance(new Logger());
        }
        String all = String.join("\n", logged);
        assertTrue(all.contains("helpDocs/ScanScribe/ScanScribeUIHelp.html on OS Linux"), all);
        assertTrue(all.contains("menu-page/index.html on OS Linux"), all);
    }
}

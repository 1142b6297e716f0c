package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;

/**
 * The help menu of the scanned-page mode: Manual and Video Tutorial look their pages up on the
 * classpath. A missing page ends in the "could not locate" dialog, which throws on a headless run.
 */
class ss02_MenuHelpListenerTest {

    private static final String MANUAL = "helpDocs/ScanScribe/ScanScribeUIHelp.html";
    private static final String VIDEO_TUTORIAL = "menu-page/index.html";

    @Test
    void manualAndVideoTutorialFindTheirPages() {
        assertNotNull(getClass().getClassLoader().getResource(MANUAL));
        assertNotNull(getClass().getClassLoader().getResource(VIDEO_TUTORIAL));

        // the listener asks the system class loader; elsewhere than on Linux it opens the page
        assumeTrue(ClassLoader.getSystemResource(MANUAL) != null);
        assumeTrue(System.getProperty("os.name").startsWith("Linux"));
        ss02_MenuHelpListener listener = new ss02_MenuHelpListener(null);
        JMenuItem item = new JMenuItem();
        for (String command : new String[] { "Manual", "Video Tutorial" }) {
            assertDoesNotThrow(() -> listener.actionPerformed(
                    new ActionEvent(item, ActionEvent.ACTION_PERFORMED, command)));
        }
    }
}

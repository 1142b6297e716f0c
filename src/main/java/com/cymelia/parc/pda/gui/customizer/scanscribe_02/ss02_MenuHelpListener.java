/*
 * Shows the Help menu's actions as dialogs or external documents, chosen by each event's action
 * command string. It can report JVM memory and optionally request garbage collection, show a fixed
 * about text, or open the manual or video tutorial page. Opening a document tries the bare file
 * name first, then the same name inside a subdirectory, and shows a problem dialog only when both
 * attempts fail.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.util.Logger;
import com.cymelia.parc.pda.util.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JOptionPane;

/*
 * Listen to all menu items from the Help menu
 */

public class ss02_MenuHelpListener implements ActionListener {

  /**
   * Stores the controller reference; no other state is set here.
   */
  public ss02_MenuHelpListener(ScanScribeController controller) {
	m_controller = controller;
  }

  /**
   * Compares the command against four exact strings; each matching branch returns, and any other
   * command does nothing.
   */
  public void actionPerformed(ActionEvent ev) {
	String str_cmd = ev.getActionCommand();

	if (str_cmd.equals("Memory")) {
	  Runtime runtime = Runtime.getRuntime();
	  long l_free = runtime.freeMemory();
	  long l_total = runtime.totalMemory();
	  // The double cast avoids integer division, which would give 0; e.g. 30,000,000 free of
	  // 120,000,000 total gives 25, and floor turns 24.9 into 24.
	  int i_percent = (int) Math.floor(l_free / (double)l_total * 100);
	  String str_memory = 
		"Free  Memory : " + l_free + " bytes\n" +
		"Used  Memory : " + (l_total - l_free) + " bytes\n" +
		"Total Memory : " + (l_total) + " bytes\n" +
		i_percent + "% Free\n\n" +
		"Call gc() ?";

	  int i_result = 
		JOptionPane.showConfirmDialog(m_interactionPane, str_memory, "About VM Memory", JOptionPane.YES_NO_OPTION);
	  // Choosing No or closing the dialog ends here without collecting.
	  if (i_result != JOptionPane.YES_OPTION) return;

	  Logger.log("Calling Runtime.gc()");
	  // This is only a request to the VM, so the memory figures shown above may not change
	  // afterward.
	  runtime.gc();
	  return;
	}
	
	if (str_cmd.equals("About")) {
	  JOptionPane.showMessageDialog(m_interactionPane, sm_str_About_ss02, "About ScanScribe Editor version 1.0a6", JOptionPane.INFORMATION_MESSAGE);
	  return;
	}
	
	if (str_cmd.equals("Manual")) {
	  // Try the plain installation location
	  if (Util.showFileInWindowsOrMacApp(sm_str_Manual) != 0) {
		// Try the help subdirectory
		if (Util.showFileInWindowsOrMacApp(sm_str_Manual_dir + File.separator + sm_str_Manual) != 0) {
		  JOptionPane.showMessageDialog(m_interactionPane, 
										"Could not locate /or invoke " + sm_str_Manual,
										"Problem",
										JOptionPane.INFORMATION_MESSAGE);
		}
	  }
	  return;
	}

	if (str_cmd.equals("Video Tutorial")) {
	  // Try the plain installation location
	  if (Util.showFileInWindowsOrMacApp(sm_str_VideoTutorial) != 0) {
		// Try the tutorial subdirectory
		if (Util.showFileInWindowsOrMacApp(sm_str_VideoTutorial_dir + File.separator + sm_str_VideoTutorial) != 0) {
		  JOptionPane.showMessageDialog(m_interactionPane, 
										"Could not locate /or invoke " + sm_str_VideoTutorial,
										"Problem",
										JOptionPane.INFORMATION_MESSAGE);
		}
	  }
	  return;
	}
  }




  /**
   * Built once when the class loads, so the imaging-library line depends on what Util.haveJAI()
   * returns at that moment.
   */
  private static final String sm_str_About_ss02 = 
        "PDA ScanScribe Editor version 1.0a6\n" + 
        "Copyright 2000, 2001, 2002 Example Labs Inc.\n" + 
        "Imaging Research Group\n"+ 
        "Members: Alex Sample, Sam Placeholder, Kim Tester, Lee Example\n" +
		"Comments/Questions: send email to support@mail.example\n" + 
		"\n" +
		"This code makes (thankful!) use of the following non-Example Labs software:\n" +
		"ObjectSpace JGL - The Generic Collection Library for Java\n" + 
		"BeanShell - by Jordan Doe (jordan@mail.example)\n" + 
		"Apache XML Project - Xerces parser\n" + 
		"BYU JIGL - Java Graphics and Imaging Library\n" +
		"Gnome Ltd. - Java Twain\n" +
		"Ptplot - University Calfornia Berkeley\n" +
		"Weka - University of Waikato\n" + 
		"IC4J - Image Converters for Java, IBA CZ s.r.o.\n" +
        (Util.haveJAI() ? "Java Advanced Imaging - Sun Microsystems, Inc\n" : "") +
		"LizardWorks TIFF Library - Tiff file format reader, LizardWorks, Inc.\n" + 
		"Gif89Encoder - Gif file format writer, Casey Roe (encoder.example)\n" +
		"JLapack - University of Tennessee\n" 
		;
  

  ScanScribeController m_controller; 

  private static final String sm_str_Using_ss02 = "ScanScribeUIHelp.html";
  private static final String sm_str_Using_ss02_dir = "helpDocs/ScanScribe";
  /**
   * The manual and tutorial names are tried alone first, then joined to their directory with
   * File.separator.
   */
  private static final String sm_str_Manual = "ScanScribeUIHelp.html";
  private static final String sm_str_Manual_dir = "helpDocs/ScanScribe";

  private static final String sm_str_VideoTutorial = "index.html";
  private static final String sm_str_VideoTutorial_dir = "menu-page";
  
  private PageEditorPanel m_interactionPane;
  
  // Currently unused
  private static final String sm_str_ShellVars = 
		"disp        - DList of objects to display\n" +
        "iw          - the InteractionPane\n" +
		"$1 $2 $3 $4 - last 4 return values from the shell\n" +
        "s1 s2 s3 s4 - last 4 selected objects\n" +
        "\n" +
        "The file bshrc.bsh in your home directory is sourced on startup\n" +
        "On Windows 2000 home is c:\\Documents and Settings\\your_user_name\n" + 
        "On Windows NT home is c:\\winnt\\Profiles\\your_user_name\n" + 
        "Other systems home is c:\\"; 
}

package com.cymelia.parc.pda.gui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows the directories and the files whose
 * names end with one extension.
 */
public class PathMerger extends FileFilter {

    private String extension;
    private String description;

    public PathMerger(String extension, String description) {
        this.extension = extension.toLowerCase();
        this.description = description;
    }

    public boolean accept(File file) {
        return file.isDirectory() || file.getName().toLowerCase().endsWith(extension);
    }

    public String getDescription() {
        return description;
    }
}

/*
 * Holds public fields that pair a NamePrefixer and a WordGraph with a name, a path, a base path
 * and two flags; it has no methods of its own.
 */
package com.cymelia.parc.pda.gui.customizer.menu;

import com.cymelia.parc.pda.constraints.NamePrefixer;
import com.cymelia.parc.pda.constraints.WordGraph;

class CustomEntry {

    public NamePrefixer prefixer;

    public WordGraph item;

    public String name;

    public String path;

    public String basePath;

    public boolean selected;

    public boolean valid;
}

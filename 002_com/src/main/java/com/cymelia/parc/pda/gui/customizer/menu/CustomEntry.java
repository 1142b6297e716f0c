package com.cymelia.parc.pda.gui.customizer.menu;

import com.cymelia.parc.pda.constraints.NamePrefixer;
import com.cymelia.parc.pda.constraints.WordGraph;

class CustomEntry {

    public NamePrefixer owner;

    public WordGraph location;

    public String name;

    public String category;

    public String summary;

    public boolean enabled;

    public boolean visible;
}

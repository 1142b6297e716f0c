package com.cymelia.parc.pda.gui.customizer.menu;

import java.io.Serializable;

/**
 * A stored action of a page, kept in the session file: the image file name, the range of
 * images loaded from it, the grid it was arranged in and the view state.
 */
class ActionEntry implements Serializable {

    public String name;

    public int start;

    public int stop;

    public int limit;

    public int step;

    public float[] layout;

    public ActionEntry(String name, int start, int stop, int limit, int step, float[] layout) {
        this.name = name;
        this.start = start;
        this.stop = stop;
        this.limit = limit;
        this.step = step;
        this.layout = layout;
    }

    /**
     * @return whether the entry names a file and a range holding at least one image.
     */
    public boolean isValid() {
        return name != null && stop > start;
    }
}

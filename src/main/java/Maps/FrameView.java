package Maps;

import java.awt.Graphics;

/**
 * UI view contract shared by the frame implementations.
 */
public interface FrameView {

    boolean isEmbedded();

    void setWindowTitle(String title);

    void addBoard(ImageSaver board);

    Graphics getGraphics();
}

/*
 * WindowFrame that reports itself as not embedded, maps setWindowTitle to setTitle and ignores
 * addBoard. showBoard adds, packs and shows a board.
 */
package Maps;

import app.codec.WindowFrame;

public class MainFrame extends WindowFrame implements FrameView
{
  public MainFrame()
  {
    super();
    pack();
  }

  public void showBoard(final ImageSaver c)
  {
    add(c);
    pack();
    show();
  }

  public MainFrame(final ImageSaver c, final boolean bPack)
  {
    super();
    add(c);
    pack();
  }

  @Override
public boolean isEmbedded() { return false; }

  @Override
public void addBoard(ImageSaver board) {}

  @Override
public void setWindowTitle(String title) { setTitle(title); }
}

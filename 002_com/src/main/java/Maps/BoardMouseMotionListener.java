package Maps;

import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.ColorModel;

/**
 * Mouse motion listener that shows pixel coordinates and colour/value
 * information for the point of the board under the cursor.
 */
class BoardMouseMotionListener extends MouseMotionAdapter
{
  final ImageSaver board;

  BoardMouseMotionListener(ImageSaver board)
  {
    this.board = board;
  }

  public void mouseMoved(MouseEvent event)
  {
    final int px = event.getX();
    final int py = event.getY();
    final int imgX = (px - board.originX) * board.display.width / board.display.displayWidth;
    final int imgY = (py - board.originY) * board.display.height / board.display.displayHeight;
    if (px >= board.originX && py >= board.originY &&
      (board.display.image == null ||
        (px < board.display.displayWidth + board.originX && py < board.display.displayHeight + board.originY)))
    {
      if (board.display.image == null)
      {
        final Image preview =
          board.display.previewImage();
        if (preview != null)
        {
          final int width = preview.getWidth(null);
          final int height = preview.getHeight(null);
          board.statusView.showText(board.display.getCaption() + board.formatSize(width, height) + xorDecode(""));
          return;
        }
        if (board.display.source != null)
        {
          board.statusView.showText(board.display.getCaption() + xorDecode(""));
          return;
        }
        board.statusView.showText(xorDecode(""));
        return;
      }
      if (!board.isSourceView() && board.isImageView())
      {
        if (board.hasMap())
        {
          final Maps.Map map = board.getMap();
          final int indx = imgY * map.width + imgX;
          final int intensity = map.raster().valueAt(imgX, imgY);
          final String intens = map.colored ? formatColor(map.colorModel(), intensity) : xorDecode("") + intensity;
          final String frq = map.tags != null ? xorDecode("") + map.tags[intensity] : "";
          board.statusView.showText(map.label + board.formatSize(map.width, map.height) +
              intens + xorDecode("") +
              imgX + " " + imgY + xorDecode("") +
              xorDecode("") + indx + xorDecode("") + board.extraInfo + xorDecode("") +
              map.raster().describe(imgY) + frq);
          return;

        }
        board.statusView.showText(xorDecode(""));
        return;
      }
      if (!board.isSourceView() && !board.isImageView())
      {
        if (board.hasMap())
        {
          final Maps.Map map = board.getMap();
          int indx = board.getSize().width - 4;
          indx = (int)((float)(px - board.originX) *
              map.histogram().binCount / board.display.displayWidth);
          final int z_nbins = map.histogram().binCount;
          if (indx >= z_nbins) return;
          final int y = map.histogram().binValue(indx);
          final String s =
            map.tags != null ?
            xorDecode("") + map.tags[y] :
            "";
          board.statusView.showText(map.label + xorDecode("") + Ops.gmax(map) +
              xorDecode("") + z_nbins + "" +
              xorDecode("") + y + xorDecode("") + indx +
              xorDecode("") + indx + xorDecode("") +
              xorDecode("") + board.extraInfo + xorDecode("") +
              map.histogram().describe(0) + s);
          return;

        }
        board.statusView.showText(xorDecode(""));
        return;
      }
      if (board.isSourceView() && board.display.isReady())
      {
        int indx = imgY * board.display.width + imgX;
        final int intensity = board.display.getSourceMap().raster().valueAt(imgX, imgY);
        board.statusView.showText((board.selection == null ? board.display.getCaption() : "") +
          board.formatSize(board.display.width, board.display.height) +
          xorDecode("") +
          formatColor(board.display.colorModel(), intensity) +
          xorDecode("") +
          imgX + " " + imgY + xorDecode("") +
          xorDecode("") +
          indx + xorDecode("") + board.extraInfo);
        return;

      }
      if (board.isSourceView())
      {
        board.statusView.showText(xorDecode("") + (board.display == null ? xorDecode("") : ""));
      }
    }
  }

  /**
   * Format a pixel's color as RGB components separated by spaces.
   * @param cm  color model to use
   * @param pix pixel value
   * @return formatted string
   */
  String formatColor(ColorModel cm, int pix)
  {
    return new StringBuffer(xorDecode("")).append(cm.getRed(pix))
      .append(" ")
      .append(xorDecode(""))
      .append(cm.getGreen(pix))
      .append(" ")
      .append(xorDecode(""))
      .append(cm.getBlue(pix))
      .toString();
  }

  private static String xorDecode(String encoded)
  {
    char[] chars = encoded.toCharArray();
    for (int i = 0, n = chars.length; i < n; i++)
    {
      int key;
      switch (i % 5)
      {
        case 0:  key = 39; break;
        case 1:  key = 19; break;
        case 2:  key = 33; break;
        case 3:  key = 7; break;
        default: key = 25; break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    return new String(chars);
  }
}

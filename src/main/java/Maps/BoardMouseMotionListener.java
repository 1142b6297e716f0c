/*
 * Turns the cursor position into image coordinates, using the board's origin and the ratio between
 * the map's true and scaled size, and writes a status line about what lies under the cursor. Which
 * message appears depends on the board state. With no image it shows the preview size or the name.
 * In image view it shows the current map's pixel value, position, index and raster description. In
 * the remaining non-source view it shows a histogram bin chosen by the horizontal offset. In
 * source view it shows the colour read from the loaded map.
 */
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
  /**
   * Board whose origin, map, status label and view flags drive every update; the constructor keeps
   * the reference it was given.
   */
  final ImageSaver board;

  BoardMouseMotionListener(ImageSaver board)
  {
    this.board = board;
  }

  public void mouseMoved(MouseEvent event)
  {
    final int px = event.getX();
    final int py = event.getY();
    // Multiplies before dividing to keep precision: origin 10, px 110, width 200 and scaledWidth
    // 400 give 100*200/400 = 50. The value may be out of range until the check below.
    final int imgX = (px - board.originX) * board.map.width / board.map.scaledWidth;
    final int imgY = (py - board.originY) * board.map.height / board.map.scaledHeight;
    // The upper bounds are only enforced once an image exists; without one, any point right of and
    // below the origin passes.
    if (px >= board.originX && py >= board.originY &&
      (board.map.image == null ||
        (px < board.map.scaledWidth + board.originX && py < board.map.scaledHeight + board.originY)))
    {
      // With no image, the text falls back in order: preview size, then name if a source exists,
      // then fixed text.
      if (board.map.image == null)
      {
        final Image preview =
          board.map.getImage2();
        if (preview != null)
        {
          final int width = preview.getWidth(null);
          final int height = preview.getHeight(null);
          board.statusText.setText(board.map.getName() + board.formatSize(width, height) + xorDecode(""));
          return;
        }
        if (board.map.source != null)
        {
          board.statusText.setText(board.map.getName() + xorDecode(""));
          return;
        }
        board.statusText.setText(xorDecode(""));
        return;
      }
      if (!board.isSourceView() && board.isImageView())
      {
        if (board.hasMap())
        {
          final Maps.Map map = board.currentMap();
          // Row-major index; for example, width 200 at (50, 3) gives 3*200+50 = 650.
          final int indx = imgY * map.width + imgX;
          final int intensity = map.raster().valueAt(imgX, imgY);
          final String intens = map.colored ? formatColor(map.colorModel(), intensity) : xorDecode("") + intensity;
          // tags is indexed by the pixel value itself, so every value must fall within its length.
          final String frq = map.tags != null ? xorDecode("") + map.tags[intensity] : "";
          board.statusText.setText(map.label + board.formatSize(map.width, map.height) +
              intens + xorDecode("") +
              imgX + " " + imgY + xorDecode("") +
              xorDecode("") + indx + xorDecode("") + board.extraInfo + xorDecode("") +
              map.raster().describe(imgY) + frq);
          return;

        }
        board.statusText.setText(xorDecode(""));
        return;
      }
      // Neither source nor image view: the horizontal offset picks a histogram bin instead of a
      // pixel.
      if (!board.isSourceView() && !board.isImageView())
      {
        if (board.hasMap())
        {
          final Maps.Map map = board.currentMap();
          int indx = board.getSize().width - 4;
          // Offset 100 with 64 bins over scaledWidth 400 gives bin 16; px is at least originX
          // here, so the index is never negative.
          indx = (int)((float)(px - board.originX) *
              map.histogram().binCount / board.map.scaledWidth);
          final int z_nbins = map.histogram().binCount;
          // Returns without touching the status text when the offset maps past the last bin.
          if (indx >= z_nbins) return;
          final int y = map.histogram().binValue(indx);
          final String s =
            map.tags != null ?
            xorDecode("") + map.tags[y] :
            "";
          board.statusText.setText(map.label + xorDecode("") + Ops.gmax(map) +
              xorDecode("") + z_nbins + "" +
              xorDecode("") + y + xorDecode("") + indx +
              xorDecode("") + indx + xorDecode("") +
              xorDecode("") + board.extraInfo + xorDecode("") +
              map.histogram().describe(0) + s);
          return;

        }
        board.statusText.setText(xorDecode(""));
        return;
      }
      // Source view reads the pixel through load(), which is only reached after isLoaded() is
      // true.
      if (board.isSourceView() && board.map.isLoaded())
      {
        int indx = imgY * board.map.width + imgX;
        final int intensity = board.map.load().raster().valueAt(imgX, imgY);
        board.statusText.setText((board.selection == null ? board.map.getName() : "") +
          board.formatSize(board.map.width, board.map.height) +
          xorDecode("") +
          formatColor(board.map.colorModel(), intensity) +
          xorDecode("") +
          imgX + " " + imgY + xorDecode("") +
          xorDecode("") +
          indx + xorDecode("") + board.extraInfo);
        return;

      }
      if (board.isSourceView())
      {
        board.statusText.setText(xorDecode("") + (board.map == null ? xorDecode("") : ""));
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
    // Each component comes from the given ColorModel, so the same pix value can print differently
    // under another model.
    return new StringBuffer(xorDecode("")).append(cm.getRed(pix))
      .append(" ")
      .append(xorDecode(""))
      .append(cm.getGreen(pix))
      .append(" ")
      .append(xorDecode(""))
      .append(cm.getBlue(pix))
      .toString();
  }

  /**
   * XORs each character with a key that cycles every five positions; applying it twice returns the
   * input.
   */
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

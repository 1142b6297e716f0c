/*
 * Text token drawn as a bitmap that keeps a text style alongside its bitmap. scanForward splits
 * the token after a candidate bitmap is subtracted, and clone copies the bitmap and style and
 * re-attaches the primary and secondary text as new metadata links. setText, setSize and setColor
 * re-render the current style through the static editor pane, keep the old origin and then call
 * setBitmap, which drops all cached geometry. setEditor must run before those three setters; until
 * then they log and leave the token unchanged.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.gui.RichTextPane;
import com.cymelia.parc.pda.relations.MetadataLink;
import com.cymelia.parc.pda.util.ColorTable;
import com.cymelia.parc.pda.util.Logger;

import java.io.Serializable;
import java.util.Enumeration;
import javax.swing.text.StyledDocument;

public class TextStringBitmapObject extends BitmapObject implements Serializable
{
  static final long serialVersionUID = 6180589614009063712L;
  /**
   * Each clone and each split piece gets its own copy of this style, so restyling one token never
   * changes another.
   */
  protected StyledText style;

  public TextStringBitmapObject(Bitmap bmp, StyledText styl)
  {
    super(bmp);
    style = styl;
  }

  /**
   * Returns null when the subtraction yields null. syncPose runs before that check, so the pose is
   * synced even in that case.
   */
  public DList scanForward(Bitmap cand)
  {
    DList list = bitmap.subtract(cand);
    syncPose();
    if (list == null)
      return null;
    DList out = new DList();
    // The identity test means nothing was removed, so the token itself is returned instead of a
    // copy.
    if ((list.size() == 1) && (list.at(0) == bitmap))
    {
      out.add(this);
      return out;
    }
    for (Enumeration e = list.elements(); e.hasMoreElements(); )
    {
      Bitmap bmp = (Bitmap)e.nextElement();
      // Cloning the style per piece keeps the new tokens from sharing one style object.
      StyledText s = (StyledText)this.style.clone();
      out.add(new TextStringBitmapObject(bmp, s));
    }
    return out;
  }

  /**
   * Other relations are not carried over; only the secondary text (kind 0) and the primary text
   * (kind 1) are rebuilt as fresh TextTokens, each only when found.
   */
  public Object clone()
  {
    Bitmap bmp = bitmap.copy();
    StyledText s = (StyledText)this.style.clone();
    TextStringBitmapObject clone = new TextStringBitmapObject(bmp, s);
    String secondary = TextToken.findSecondaryText(this);
    TextToken tsecondary;
    if (secondary != null) {
      tsecondary = new TextToken(0, secondary);
      clone.addRelation(new MetadataLink(clone, tsecondary));
    }
    String primary = TextToken.findPrimaryText((RelatedToken) this);
    TextToken tprimary;
    if (primary != null) {
      tprimary = new TextToken(1, primary);
      clone.addRelation(new MetadataLink(clone, tprimary));
    }
    return clone;
  }

  public StyledText getStyle() {
    return this.style;
  }

  public void setBitmapAndStyle(Bitmap bitmap, StyledText styl)
  {
    // The cached fields are cleared after updatePose, so every derived structure is rebuilt from
    // the new bitmap and weight restarts at zero.
    this.style = styl;
    this.bitmap = bitmap;
    updatePose();
    this.curves = null;
    this.outerPolygon = null;
    this.innerPolygon = null;
    this.pendingSegments = null;
    this.links = null;
    this.neighbors = null;
    this.weight = 0.0F;
    this.leftSegments = null;
    this.segments = null;
    this.voronoiSite = null;
    this.ridgeX = null;
    this.ridgeY = null;
  }

  public void setBitmap(Bitmap bitmap)
  {
    this.bitmap = bitmap;
    updatePose();
    this.curves = null;
    this.outerPolygon = null;
    this.innerPolygon = null;
    this.pendingSegments = null;
    this.links = null;
    this.neighbors = null;
    this.weight = 0.0F;
    this.leftSegments = null;
    this.segments = null;
    this.voronoiSite = null;
    this.ridgeX = null;
    this.ridgeY = null;
  }

  /**
   * The editor is static, so one pane renders for every instance.
   */
  public static void setEditor(RichTextPane _editor)
  {
    editor = _editor;
  }

  /**
   * The argument goes to applyFontFamily and is stored as the style's font family.
   */
  public void setText(String s)
  {
    if (editor == null) {
      Logger.log(xorDecode(""));
      return;
    }
    // The document is built from the style before any setting is applied, so the later calls
    // override only the attribute being changed.
    StyledDocument doc = editor.toDocument(getStyle());
    editor.setStyledDocument(doc);
    editor.applyFontFamily(s);
    this.style.setFontFamily(s);
    editor.setMode(this.style.getFontSize());
    editor.applyForegroundRgb(this.style.getColor());
    Bitmap bmp = editor.getBitmap();
    // The rendered bitmap takes the old origin, so the token re-renders in place.
    bmp.setOriginX(bitmap.getOriginX());
    bmp.setOriginY(bitmap.getOriginY());
    setBitmap(bmp);
  }

  /**
   * Same flow as setText, but the new size goes to setMode and is stored while the font family is
   * left alone.
   */
  public void setSize(int s)
  {
    if (editor == null) {
      Logger.log(xorDecode(""));
      return;
    }
    StyledDocument doc = editor.toDocument(getStyle());
    editor.setStyledDocument(doc);
    editor.applyFontFamily(this.style.getFontFamily());
    editor.setMode(s);
    this.style.setFontSize(s);
    editor.applyForegroundRgb(this.style.getColor());
    Bitmap bmp = editor.getBitmap();
    bmp.setOriginX(bitmap.getOriginX());
    bmp.setOriginY(bitmap.getOriginY());
    setBitmap(bmp);
  }

  public void setColor(String s)
  {
    if (editor == null) {
      Logger.log(xorDecode(""));
      return;
    }
    StyledDocument doc = editor.toDocument(getStyle());
    editor.setStyledDocument(doc);
    editor.applyFontFamily(this.style.getFontFamily());
    editor.setMode(this.style.getFontSize());
    editor.applyForeground(ColorTable.colorForName(s));
    // The colour is stored as the packed int from getRGB.
    this.style.setColor(ColorTable.colorForName(s).getRGB());
    Bitmap bmp = editor.getBitmap();
    bmp.setOriginX(bitmap.getOriginX());
    bmp.setOriginY(bitmap.getOriginY());
    setBitmap(bmp);
  }

  // Decodes an obfuscated string literal with a repeating five-byte XOR key.
  private static String xorDecode(String s) {
    char[] chars = s.toCharArray();
    int lenc = chars.length;
    // The key is chosen by i mod 5, so index 7 uses the case-2 key. Running the same pass twice
    // restores the input, and an empty input returns an empty string.
    for (int i = 0; i < lenc; i++) {
      switch (i % 5) {
      case 0:
        chars[i] = (char)(chars[i] ^ 0x3B);
        break;
      case 1:
        chars[i] = (char)(chars[i] ^ 0x1A);
        break;
      case 2:
        chars[i] = (char)(chars[i] ^ 0x0C);
        break;
      case 3:
        chars[i] = (char)(chars[i] ^ 0x58);
        break;
      default:
        chars[i] = (char)(chars[i] ^ 0x26);
      }
    }
    return new String(chars);
  }

  /**
   * Stays null until setEditor is called.
   */
  public static RichTextPane editor;
}

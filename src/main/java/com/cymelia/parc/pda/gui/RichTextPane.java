/*
 * A text pane for entering styled text, converting between its Swing document and a StyledText
 * token and rendering its contents to a Bitmap. Most formatting lives in one named Style of a
 * lazily built StyleContext, which getCurrentStyle returns and the font, size and colour methods
 * mutate; cached font metrics come from that Style and are refreshed after family or size changes.
 * The static mode field, shared by every instance, decides whether a family or colour change goes
 * only into the Style (mode 0) or also through a StyledEditorKit action on the text (mode 1).
 * Sizing comes from measuring each text line with those metrics.
 */
package com.cymelia.parc.pda.gui;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.PixelBitmap;
import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.tokens.RunFormat;
import com.cymelia.parc.pda.tokens.StyledText;
import com.cymelia.parc.pda.tokens.TokenDisplay;
import com.cymelia.parc.pda.util.Logger;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.Enumeration;

import javax.swing.Action;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.undo.UndoManager;

public class RichTextPane extends JTextPane implements Glyph {
    protected UndoManager undoManager;
    protected UndoAction inputHandler;
    protected RedoAction selectionHandler;
    protected boolean modified;
    protected StyleContext styleContext;
    /**
     * Read by getStyleContext when it first builds an instance's Style; contexts already built
     * keep the values they got then.
     */
    protected static String fontFamily;
    protected static int fontSize = 12;
    protected static boolean bold = false;
    protected static boolean italic = false;
    protected static boolean underline = false;
    protected static int foregroundRgb = Color.black.getRGB();
    public Adjustable scaleSource;
    public RectangleHoverListener viewController;
    /**
     * Static, so either constructor or setMode on any instance changes it for all panes; the apply
     * methods act on the values 0 and 1.
     */
    public static int mode;
    /**
     * Cache filled by updateFontMetrics; null until first needed.
     */
    public FontMetrics fontMetrics = null;
    /**
     * Static cache for getBackgroundRgb; -1 means not yet sampled.
     */
    public static int cachedBackground = -1;
    /**
     * Most recent event and action built by applyForeground in mode 1.
     */
    public static ActionEvent lastEvent;
    public static ForegroundColorAction lastAction;

    /**
     * Full setup. The document is built on this pane's StyleContext, so its default styling
     * follows the Style the setters change. scaleSource is assigned before initKeymap because
     * ConfirmAction and CancelAction receive it. The undo listener is attached to this same
     * document.
     */
    public RichTextPane(Adjustable source, int startMode) {
        this.scaleSource = source;
        mode = startMode;
        DefaultStyledDocument doc = new DefaultStyledDocument(this.getStyleContext());
        this.setStyledDocument(doc);
        this.setPreferredSize(new Dimension(100, 50));
        this.undoManager = new UndoManager();
        this.inputHandler = new UndoAction(this);
        this.selectionHandler = new RedoAction(this);
        this.initKeymap();
        doc.addUndoableEditListener(new UndoEditListener2(this));
        this.viewController = new RectangleHoverListener(this);
        this.addMouseListener(this.viewController);
        // Runs after initKeymap, so it wraps the default action of the new child keymap; typed
        // keys with no binding go through ResizingActionWrapper.
        ResizingActionWrapper w = new ResizingActionWrapper(this, this.getKeymap().getDefaultAction());
        this.getKeymap().setDefaultAction(w);
    }

    /**
     * Lighter setup with no undo support, key bindings or mouse listener. viewController and
     * scaleSource stay null, so the scaled-layout, pan and getScale methods need the other
     * constructor. It also resets the shared mode to 0.
     */
    public RichTextPane() {
        this.scaleSource = null;
        mode = 0;
        this.setStyledDocument(new DefaultStyledDocument(this.getStyleContext()));
        this.setPreferredSize(new Dimension(100, 50));
        ResizingActionWrapper w = new ResizingActionWrapper(this, this.getKeymap().getDefaultAction());
        this.getKeymap().setDefaultAction(w);
    }

    /**
     * Builds a child keymap over the current one so unbound keys fall back to the parent. Ctrl
     * with A, B, E, F, N and P is bound to actions looked up by name. Ctrl+Enter, End and Insert
     * go to one ConfirmAction, and Escape and Ctrl+C to one CancelAction.
     */
    protected void initKeymap() {
        Keymap map = JTextComponent.addKeymap(RichTextPane.decodeString(""), this.getKeymap());
        Action action = this.findAction(RichTextPane.decodeString(""));
        map.addActionForKeyStroke(KeyStroke.getKeyStroke(65, 2), action);
        action = this.findAction(RichTextPane.decodeString(""));
        map.addActionForKeyStroke(KeyStroke.getKeyStroke(66, 2), action);
        action = this.findAction(RichTextPane.decodeString(""));
        map.addActionForKeyStroke(KeyStroke.getKeyStroke(69, 2), action);
        action = this.findAction(RichTextPane.decodeString(""));
        map.addActionForKeyStroke(KeyStroke.getKeyStroke(70, 2), action);
        action = this.findAction(RichTextPane.decodeString(""));
        map.addActionForKeyStroke(KeyStroke.getKeyStroke(78, 2), action);
        action = this.findAction(RichTextPane.decodeString(""));
        map.addActionForKeyStroke(KeyStroke.getKeyStroke(80, 2), action);
        Action confirm = new ConfirmAction(this, this.scaleSource);
        map.addActionForKeyStroke(KeyStroke.getKeyStroke(10, 2), confirm);
        map.addActionForKeyStroke(KeyStroke.getKeyStroke(35, 0), confirm);
        map.addActionForKeyStroke(KeyStroke.getKeyStroke(155, 0), confirm);
        Action cancel = new CancelAction(this, this.scaleSource);
        map.addActionForKeyStroke(KeyStroke.getKeyStroke(27, 0), cancel);
        map.addActionForKeyStroke(KeyStroke.getKeyStroke(67, 2), cancel);
        this.setKeymap(map);
    }

    /**
     * Linear scan of the editor kit's actions comparing each action's value under a fixed key with
     * name; returns the first match, or null when none matches.
     */
    public Action findAction(String name) {
        Action[] actions = this.getActions();
        for (int i = 0; i < actions.length; ++i) {
            Action action = actions[i];
            String actionName = (String)action.getValue(RichTextPane.decodeString(""));
            if (!actionName.equals(name)) continue;
            return action;
        }
        return null;
    }

    /**
     * Same as createBitmap with both normalization and cropping turned on.
     */
    public Bitmap getBitmap() {
        return this.createBitmap(true, true);
    }

    /**
     * Renders the current text into a bitmap, replacing the sampled background colour with white.
     */
    public Bitmap createBitmap(boolean normalize, boolean de_alias) {
        // Sampled before the empty check, so the first call fills the static cache even when no
        // image is made.
        int background = this.getBackgroundRgb();
        if (this.getText().length() <= 0) {
            return null;
        }
        // Collapses the selection and hides the caret so neither is painted into the image; caret
        // visibility is restored after painting.
        this.setSelectionEnd(this.getSelectionStart());
        Caret caret = this.getCaret();
        boolean caretVisible = caret.isVisible();
        caret.setVisible(false);
        Dimension r = this.getTextSize();
        // The image is the measured text extent plus 10 pixels, and the pane is made 10 pixels
        // larger again. For example, a measured 80x20 gives a 90x30 image in a 100x40 pane. The
        // pane keeps this size after return.
        int width = r.width + 10;
        int height = r.height + 10;
        this.setPreferredSize(new Dimension(width + 10, height + 10));
        this.setSize(width + 10, height + 10);
        this.validate();
        Image im = this.createImage(width, height);
        Graphics gg = im.getGraphics();
        gg.setClip(0, 0, width, height);
        Color oldColor = gg.getColor();
        // Pre-filling with the sampled background means exactly that value can be swapped for
        // white below.
        gg.setColor(new Color(background));
        gg.fillRect(0, 0, width, height);
        gg.setColor(oldColor);
        this.paintComponent(gg);
        caret.setVisible(caretVisible);
        Bitmap bitmap = new Bitmap(im, (byte)2, 0.0f, 0.0f);
        // This is the same object the steps below change, so the stored bitmap reflects them; the
        // cropped copy returned when de_alias is true is not stored here.
        TokenDisplay.lastBitmap = bitmap;
        jigl.image.Image rawImage = bitmap.getImageSource();
        bitmap.setImageSource(rawImage);
        PixelBitmap im2 = null;
        if (rawImage instanceof PixelBitmap) {
            im2 = (PixelBitmap)rawImage;
            // The background is replaced only when the image source is a PixelBitmap.
            im2.replaceColor(background, 0xFFFFFF);
        }
        bitmap.setLevel(0);
        if (normalize) {
            bitmap.normalize();
        }
        if (de_alias) {
            // This cast is unchecked, so the de_alias path expects a PixelBitmap source. It copies
            // the region from getOpaqueBounds into a new inverted bitmap with the same level.
            PixelBitmap im3 = (PixelBitmap)bitmap.getImageSource();
            PixelBitmap im4 = (PixelBitmap)im3.copy(im3.getOpaqueBounds());
            Bitmap b2 = new Bitmap(im4, 0.0f, 0.0f);
            b2.setLevel(bitmap.getLevel());
            b2.setInverted(true);
            return b2;
        }
        return bitmap;
    }

    public int getBackgroundRgb() {
        // Static cache, so all panes share the first sampled value.
        if (cachedBackground == -1) {
            cachedBackground = this.sampleColor(12632256);
        }
        return cachedBackground;
    }

    /**
     * Returns the colour a pixel actually gets when the given colour is painted into an image.
     */
    public int sampleColor(int startRgb) {
        // Paints a 4x4 image solid and reads the centre pixel back, giving the colour the image
        // pipeline actually stores. Without a PixelBitmap source the input is returned unchanged.
        Image im = this.createImage(4, 4);
        Graphics gg = im.getGraphics();
        gg.setClip(0, 0, 4, 4);
        gg.setColor(new Color(startRgb));
        gg.fillRect(0, 0, 4, 4);
        Bitmap bitmap = new Bitmap(im, (byte)2, 0.0f, 0.0f);
        jigl.image.Image rawImage = bitmap.getImageSource();
        bitmap.setImageSource(rawImage);
        if (rawImage instanceof PixelBitmap) {
            return ((PixelBitmap)rawImage).getPixel(2, 2);
        }
        return startRgb;
    }

    /**
     * typingStyle takes family, size and colour from the current Style, with bold, italic and
     * underline always false. The document tree is then walked into runs and text. Finally
     * removeTrailingNewline runs, since a Swing document's last leaf ends with its implicit
     * newline.
     */
    public StyledText getToken() {
        StyledText result = new StyledText();
        result.runs = new DList();
        result.text = "";
        Style style = this.getCurrentStyle();
        int fontSize = StyleConstants.getFontSize(style);
        String fontFamily = StyleConstants.getFontFamily(style);
        Color color = StyleConstants.getForeground(style);
        int colorRgb = 0;
        colorRgb = color.getRGB();
        result.typingStyle = new RunFormat(true, 0, 0, fontFamily, fontSize, false, false, false, colorRgb);
        DefaultStyledDocument doc = (DefaultStyledDocument)this.getDocument();
        this.appendElementTokens(result, doc.getDefaultRootElement(), doc);
        result.removeTrailingNewline();
        return result;
    }

    /**
     * Depth-first: branch elements recurse into their children in order, and leaves add one run
     * for their offsets plus their text. Leaves are visited in document order and the text is
     * concatenated in the same order, so each run's start and end index directly into result.text.
     */
    protected void appendElementTokens(StyledText result, Element element, DefaultStyledDocument doc) {
        int elementCount = element.getElementCount();
        if (elementCount == 0) {
            AttributeSet attributes = element.getAttributes();
            // A leaf with no attributes becomes a run flagged plain (first argument true), with -3
            // and -5 in the size and colour slots instead of values from StyleConstants.
            if (attributes.getAttributeCount() == 0) {
                int start = element.getStartOffset();
                int end = element.getEndOffset();
                result.runs.add(new RunFormat(true, start, end, RichTextPane.decodeString(""), -3, false, false, false, -5));
                try {
                    // On BadLocationException the run is kept but its text is not appended; the
                    // failure is only logged.
                    result.text = String.valueOf(result.text) + doc.getText(start, end - start);
                }
                catch (BadLocationException e) {
                    Logger.log(String.valueOf(RichTextPane.decodeString("")) + e);
                }
                return;
            }
            // StyleConstants returns its defaults for attributes the leaf does not set, so every
            // field of the run gets a value.
            String fontFamily = StyleConstants.getFontFamily(attributes);
            int fontSize = StyleConstants.getFontSize(attributes);
            boolean bold = StyleConstants.isBold(attributes);
            boolean italic = StyleConstants.isItalic(attributes);
            boolean underline = StyleConstants.isUnderline(attributes);
            Color c = StyleConstants.getForeground(attributes);
            int rgb = 0;
            rgb = c.getRGB();
            int start = element.getStartOffset();
            int end = element.getEndOffset();
            result.runs.add(new RunFormat(false, start, end, fontFamily, fontSize, bold, italic, underline, rgb));
            try {
                result.text = String.valueOf(result.text) + doc.getText(start, end - start);
            }
            catch (BadLocationException e) {
                Logger.log(String.valueOf(RichTextPane.decodeString("")) + e);
            }
            return;
        }
        for (int i = 0; i < elementCount; ++i) {
            Element child = element.getElement(i);
            this.appendElementTokens(result, child, doc);
        }
    }

    public DefaultStyledDocument createCharDocument(char id, int fontSize) {
        DefaultStyledDocument doc = new DefaultStyledDocument(this.getStyleContext());
        Style style = this.getCurrentStyle();
        if (fontSize > 0) {
            StyleConstants.setFontSize(style, fontSize);
        }
        if (id == '\uffff') {
            return doc;
        }
        Character c = new Character(id);
        try {
            doc.insertString(0, new String(c.toString()), null);
        }
        catch (Exception e) {
            Logger.log(String.valueOf(RichTextPane.decodeString("")) + e);
        }
        return doc;
    }

    public DefaultStyledDocument toDocument(StyledText token) {
        return this.toDocument(token, '\uffff');
    }

    /**
     * Resets the shared current Style to the token's family, size and colour, with italic and
     * underline off. Each run's slice of the text is then inserted at its start: plain runs with
     * no attributes, styled runs with only the attributes they specify. Runs must be in ascending,
     * contiguous order from 0 so each insert offset exists; otherwise the error is logged and that
     * run is dropped.
     */
    public DefaultStyledDocument toDocument(StyledText token, char terminator) {
        DList runList = token.runs;
        String text2 = token.text;
        if (terminator != '\uffff') {
            // For example, text "ab" with terminator 'c' becomes "abc", and a last run 0..2 then
            // inserts "abc" instead of "ab".
            text2 = String.valueOf(text2) + terminator;
        }
        DefaultStyledDocument doc = new DefaultStyledDocument(this.getStyleContext());
        Style style = this.getCurrentStyle();
        StyleConstants.setFontFamily(style, token.getFontFamily());
        StyleConstants.setFontSize(style, token.getFontSize());
        StyleConstants.setItalic(style, false);
        StyleConstants.setUnderline(style, false);
        Color foreground = new Color(token.getColor());
        StyleConstants.setForeground(style, foreground);
        for (int i = 0; i < runList.size(); ++i) {
            RunFormat run = (RunFormat)runList.at(i);
            // the last run also takes the appended terminator character
            boolean lastWithTerminator = i == runList.size() - 1 && terminator != '\uffff';
            if (run.plainText) {
                try {
                    if (lastWithTerminator) {
                        doc.insertString(run.start, text2.substring(run.start, run.end + 1), null);
                    } else {
                        doc.insertString(run.start, text2.substring(run.start, run.end), null);
                    }
                }
                catch (BadLocationException e) {
                    Logger.log(String.valueOf(RichTextPane.decodeString("")) + e);
                }
            } else {
                SimpleAttributeSet attrs = new SimpleAttributeSet();
                if (run.fontFamily != null) {
                    StyleConstants.setFontFamily(attrs, run.fontFamily);
                }
                // A size of -1 and a colour of 0 count as unset and leave the Style's value in
                // force.
                if (run.fontSize != -1) {
                    StyleConstants.setFontSize(attrs, run.fontSize);
                }
                if (run.bold) {
                    StyleConstants.setBold(attrs, true);
                }
                if (run.italic) {
                    StyleConstants.setItalic(attrs, true);
                }
                if (run.underline) {
                    StyleConstants.setUnderline(attrs, true);
                }
                if (run.color != 0) {
                    foreground = new Color(run.color);
                    StyleConstants.setForeground(attrs, foreground);
                }
                try {
                    if (lastWithTerminator) {
                        doc.insertString(run.start, text2.substring(run.start, run.end + 1), attrs);
                    } else {
                        doc.insertString(run.start, text2.substring(run.start, run.end), attrs);
                    }
                }
                catch (BadLocationException e) {
                    Logger.log(String.valueOf(RichTextPane.decodeString("")) + e);
                }
            }
        }
        return doc;
    }

    /**
     * Builds the cached metrics on first use.
     */
    public FontMetrics getFontMetrics2() {
        if (this.fontMetrics == null) {
            this.updateFontMetrics();
        }
        return this.fontMetrics;
    }

    /**
     * Uses a plain font (style 0) from the Style's family and size, ignoring bold and italic.
     * Callers that change family or size call this so getTextSize measures with the new font.
     */
    public FontMetrics updateFontMetrics() {
        Style style = this.getCurrentStyle();
        String fontFamily = StyleConstants.getFontFamily(style);
        int fontSize = StyleConstants.getFontSize(style);
        Font font = new Font(fontFamily, 0, fontSize);
        this.fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
        return this.fontMetrics;
    }

    /**
     * Each line's width plus one space width is folded into maxWidth with FloatMath.max. Height is
     * line height times line count, plus 1; for example, 2 lines of height 15 give 31. Empty text
     * still counts as one line.
     */
    public Dimension getTextSize() {
        DList lines = this.splitLines(this.getText());
        FontMetrics fontMetrics = this.getFontMetrics2();
        int maxWidth = 0;
        Enumeration e = lines.elements();
        while (e.hasMoreElements()) {
            String line = (String)e.nextElement();
            maxWidth = FloatMath.max(maxWidth, fontMetrics.stringWidth(line) + fontMetrics.charWidth(' '));
        }
        int linesHeight = fontMetrics.getHeight() * lines.size();
        return new Dimension(maxWidth + 1, linesHeight + 1);
    }

    /**
     * Splits on '\n' (char 10) only and keeps empty pieces. For example, "a\n\nb" gives "a", "",
     * "b", and "a\n" gives "a" and a final "".
     */
    public DList splitLines(String str) {
        DList result = new DList();
        int start = 0;
        int i = str.length();
        int end = str.indexOf(10);
        if (end < 0) {
            result.add(str.substring(0, i));
        } else {
            while (end >= 0 && end < i) {
                result.add(str.substring(start, end));
                start = end + 1;
                end = str.indexOf(10, start);
            }
            result.add(str.substring(start, i));
        }
        return result;
    }

    public void setFontFamily(String fontFamily) {
        Style style = this.getCurrentStyle();
        // Metrics are refreshed after the change so later measurements use the new family;
        // setFontSize does the same.
        StyleConstants.setFontFamily(style, fontFamily);
        this.updateFontMetrics();
    }

    public void setFontSize(int fontSize) {
        Style style = this.getCurrentStyle();
        StyleConstants.setFontSize(style, fontSize);
        this.updateFontMetrics();
    }

    public void setTextColor(Color color) {
        Style style = this.getCurrentStyle();
        // Colour does not affect measurement, so no metrics refresh is needed.
        StyleConstants.setForeground(style, color);
    }

    /**
     * In mode 0 the family goes only into the Style. If ListHandler.mode is not 0, control falls
     * through, skips the mode 1 branch and just refreshes metrics. In mode 1 a FontFamilySetAction
     * applies the family to this pane's selection, and also to the Style when nothing is selected.
     */
    public void applyFontFamily(String fontName) {
        Logger.log(String.valueOf(RichTextPane.decodeString("")) + fontName);
        if (mode == 0) {
            Style s = this.getCurrentStyle();
            StyleConstants.setFontFamily(s, fontName);
            if (ListHandler.mode == 0) {
                this.updateFontMetrics();
                return;
            }
        }
        if (mode == 1) {
            Action action = new FontFamilySetAction(RichTextPane.decodeString(""), fontName, this.getCurrentStyle());
            // The event's source is this pane, so the action's getEditor resolves to it.
            action.actionPerformed(new ActionEvent(this, 0, RichTextPane.decodeString("")));
        }
        this.updateFontMetrics();
    }

    /**
     * Unlike the family and colour variants, this ignores mode and only changes the Style.
     */
    public void applyFontSize(int fontSize) {
        Style s = this.getCurrentStyle();
        StyleConstants.setFontSize(s, fontSize);
        this.updateFontMetrics();
    }

    public void applyForegroundRgb(int colorRgb) {
        this.applyForeground(new Color(colorRgb));
    }

    /**
     * Same structure as applyFontFamily, without a metrics refresh. In mode 1 the event's command
     * string is the colour's RGB in decimal, and the event and action are kept in the static last
     * fields. Any mode other than 0 or 1 only logs.
     */
    public void applyForeground(Color color) {
        Logger.log(String.valueOf(RichTextPane.decodeString("")) + color);
        if (mode == 0) {
            Style s = this.getCurrentStyle();
            StyleConstants.setForeground(s, color);
            if (ListHandler.mode == 0) {
                return;
            }
        }
        if (mode == 1) {
            ForegroundColorAction action = new ForegroundColorAction(RichTextPane.decodeString(""), color, this.getCurrentStyle());
            ActionEvent event = new ActionEvent(this, 0, new Integer(color.getRGB()).toString());
            lastEvent = event;
            lastAction = action;
            action.actionPerformed(event);
        }
    }

    /**
     * Built on first call and then reused. The named Style is filled from the static defaults, and
     * the family is set only when the static fontFamily is non-null. The constructors call this
     * before creating the document, so the document and getCurrentStyle share one context.
     */
    public StyleContext getStyleContext() {
        if (this.styleContext != null) {
            return this.styleContext;
        }
        this.styleContext = new StyleContext();
        Style def = this.styleContext.getStyle(RichTextPane.decodeString(""));
        if (fontFamily != null) {
            StyleConstants.setFontFamily(def, fontFamily);
        }
        StyleConstants.setFontSize(def, fontSize);
        StyleConstants.setBold(def, bold);
        StyleConstants.setItalic(def, italic);
        StyleConstants.setUnderline(def, underline);
        StyleConstants.setForeground(def, new Color(foregroundRgb));
        return this.styleContext;
    }

    /**
     * Returns the same named Style on every call, so every setter and action here mutates one
     * shared object.
     */
    public Style getCurrentStyle() {
        StyleContext context = this.getStyleContext();
        Style def = context.getStyle(RichTextPane.decodeString(""));
        return def;
    }

    public void setVisible(boolean v) {
        super.setVisible(v);
    }

    /**
     * Writes the static field, so the new mode applies to every RichTextPane.
     */
    public void setMode(int newMode) {
        mode = newMode;
    }

    public void setLocationScaled(int x, int y, float scale) {
        super.setLocation(x, y);
        // viewController receives the position divided by scale; for example, x=200 at scale 2.0
        // gives 100.
        this.viewController.moveTo((int)((float)x / scale), (int)((float)y / scale));
    }

    public void setSizeScaled(int w, int h, float scale) {
        // w and h go through FloatMath.max with 100 and 50 before the 10-pixel margin is added.
        // viewController receives the raw w and h divided by scale; for example, 40 and 20 at
        // scale 2 give 20 and 10.
        int width = FloatMath.max(w, 100);
        int height = FloatMath.max(h, 50);
        this.setPreferredSize(new Dimension(width + 10, height + 10));
        this.setSize(width + 10, height + 10);
        this.validate();
        this.viewController.translate((int)((float)w / scale), (int)((float)h / scale));
    }

    public void setScale(float scale) {
        // Resizes the pane to the current measured text size at the given scale.
        Dimension r = this.getTextSize();
        this.setSizeScaled(r.width, r.height, scale);
    }

    public void enablePan() {
        this.viewController.highlight();
    }

    public void disablePan() {
        this.viewController.unhighlight();
    }

    public float getScale() {
        // scaleSource is null when the no-argument constructor was used.
        return this.scaleSource.getScale();
    }

    /**
     * XOR-decodes an obfuscated string constant with a repeating five-value key.
     */
    private static String decodeString(String str) {
        char[] chars = str.toCharArray();
        int len = chars.length;
        for (int n = 0; n < len; ++n) {
            int key;
            switch (n % 5) {
                case 0:
                    key = 13;
                    break;
                case 1:
                    key = 82;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 103;
                    break;
                default:
                    key = 79;
                    break;
            }
            // XOR is its own inverse, so applying the same key sequence twice returns the input;
            // the length never changes.
            chars[n] = (char)(chars[n] ^ key);
        }
        return new String(chars);
    }
}

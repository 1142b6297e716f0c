package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBoxDelegate;
import com.cymelia.parc.pda.geometry.GeometryUtils;
import com.cymelia.parc.pda.geometry.PixelBitmap;
import com.cymelia.parc.pda.gui.Adjustable;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.Glyph;
import com.cymelia.parc.pda.gui.ListHandler;
import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.gui.RichTextPane;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.actions.GroupCommand;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.actions.GroupEdit;
import com.cymelia.parc.pda.relations.AlternativeFormalityRelatedInterpretation;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.GraphicalToken;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.TextStringBitmapObject;
import com.cymelia.parc.pda.tokens.TextStyle;
import com.cymelia.parc.pda.tokens.Token;
import com.cymelia.parc.pda.tokens.TokenGroup;
import com.cymelia.parc.pda.util.ColorTable;
import com.cymelia.parc.pda.util.Logger;
import com.cymelia.parc.pda.util.PdaUtils;

import java.awt.Color;
import java.util.Enumeration;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JOptionPane;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

public class ScanScribeController extends ListHandler implements Adjustable {
	PageEditorPanel canvas;
	DrawingCanvas view;
	public zzzziCustomizer customizer;

	public int mode5 = 0;
	public boolean enabled = true;
	public JCheckBoxMenuItem checkItem = null;
	public JCheckBoxMenuItem bitmapToggle = null;
	public boolean selectable = true;
	public boolean dirty = false;
	public static int counter;
	private boolean locked;
	public int clusterCount = 2;
	public PixelBitmap selection = null;
	public DList tokens = null;
	public DList selection2 = new DList();
	public TokenGroup anchorToken = null;
	public float anchorX;
	public int anchorX2;
	public int anchorY2;
	public boolean finished = false;

	public transient RichTextPane canvas2 = null;

	public boolean useBounds = true;
	public int cursor;
	public TextStringBitmapObject editingText;
	GraphicalToken editingToken;
	DList editingTokens;
	public String fontFamily;
	public int defaultSize;
	public String colorName;
	public int fontSize;
	public boolean textLocked = false;
	public EditHistory commandHistory;

	public static boolean inverted;

	public void setFontSize(int size) {
		boolean invert = ScanScribeController.inverted;

		if (textLocked)
			return;

		if (canvas2 == null) {
			showCanvas();
			canvas2.setVisible(false);
			canvas2.enablePan();
		}

		if (canvas2 != null && canvas2.isVisible()) {
			canvas2.setMode((int) (size * view.getZoom()));
			fontSize = size;
			defaultSize = size;
			return;
		}

		new DList();
		Enumeration enumer = selection2.elements();
		boolean prompt = false;
		int response = JOptionPane.YES_OPTION;

		boolean skipCheck = invert;

		while (skipCheck || enumer.hasMoreElements()) {
			skipCheck = false;
			GraphicalToken next = (GraphicalToken) enumer.nextElement();
			if (next instanceof TextStringBitmapObject) {
				TextStringBitmapObject txt = (TextStringBitmapObject) next;
				do {
					txt.setSize(size);
				} while (invert);
				prompt = true;
			}
		}

		if (prompt)
			response = JOptionPane.showConfirmDialog(getPanel(), decodeString(""),
					decodeString(""), JOptionPane.YES_NO_OPTION);
		if (!prompt || response == JOptionPane.YES_OPTION)
			defaultSize = size;

		canvas.repaintCanvas();
	}

	public void setFontColor(String imageName) {
		boolean invert = ScanScribeController.inverted;

		Color c = ColorTable.colorForName(imageName);

		if (textLocked)
			return;

		if (canvas2 == null) {
			showCanvas();
			canvas2.setVisible(false);
			canvas2.enablePan();
		}

		if (canvas2 != null && canvas2.isVisible()) {
			canvas2.applyForeground(ColorTable.colorForName(imageName));
			colorName = imageName;
			return;
		}

		new DList();
		Enumeration enumer = selection2.elements();
		boolean prompt = false;
		int response = JOptionPane.YES_OPTION;

		boolean skipCheck = invert;

		while (skipCheck || enumer.hasMoreElements()) {
			skipCheck = false;
			GraphicalToken next = (GraphicalToken) enumer.nextElement();
			boolean isText = next instanceof TextStringBitmapObject;
			while (true) {
				if (isText) {
					((TextStringBitmapObject) next).setColor(imageName);
					prompt = true;
					if (!invert)
						break;
				}
				if (!(next instanceof PenStroke))
					break;
				((PenStroke) next).setColor(c);
				isText = true;
				if (!invert) {
					prompt = true;
					break;
				}
			}
		}

		if (prompt)
			response = JOptionPane.showConfirmDialog(getPanel(), decodeString(""),
					decodeString(""), JOptionPane.YES_NO_OPTION);
		if (!prompt || response == JOptionPane.YES_OPTION)
			colorName = imageName;

		canvas.repaintCanvas();
	}

	public void startEditing() {
		beginEdit((char) 0xFFFF);
	}

	public void beginEdit(final char firstChar) {
		boolean invert = ScanScribeController.inverted;

		DList s = getSelection();

		if (s.size() == 1) {
			Object child = s.at(0);
			if (child instanceof TextStringBitmapObject) {
				TextStringBitmapObject item = (TextStringBitmapObject) child;
				editingText = item;
				cursor = 0;
				RichTextPane pad = showCanvas();
				TextStyle st = item.getStyle();
				pad.setStyledDocument(pad.toDocument(st, firstChar));
				fontSize = item.getStyle().getFontSize();
				pad.setLocationScaled(
						((int) (item.getBitmap().getX() * view.getZoom())),
						((int) (item.getBitmap().getY() * view.getZoom())), view.getZoom());
				pad.setMode((int) (fontSize * view.getZoom()));
				pad.setFontFamily(item.getStyle().getFontFamily());
				pad.setTextColor(new Color(item.getStyle().getColor()));
				pad.setCaretPosition(st.text.length() + (firstChar != 0xFFFF ? 1 : 0));
				textLocked = true;
				customizer.fontNameCombo
						.setSelectedItem(item.getStyle().getFontFamily());
				setSizeText(new Integer(item.getStyle().getFontSize()).toString());
				String colorName = ColorTable.nameForRgb(item.getStyle().getColor());
				customizer.fontFaceCombo.setSelectedItem(colorName);
				textLocked = false;
				getPanel().deselectItem(item);
				pad.setScale(view.getZoom());
				pad.setVisible(true);
				pad.disablePan();
				PdaUtils.invokeOnEventThread(pad);
				canvas.getToolBar().add(customizer.textPanel);
				canvas.getToolBar().revalidate();
				canvas.repaint();
				return;
			} else if (child instanceof BitmapObject) {
				BitmapObject item = (BitmapObject) child;
				editingToken = item;
				editingTokens = null;
				cursor = 2;
				RichTextPane pan = showCanvas();
				if (useBounds) {
					fontSize = (int) item.getBoundingBox().getHeight();
					if (invert)
						fontSize = defaultSize;
				} else
					fontSize = defaultSize;
				pan.setLocationScaled(
						((int) (item.red() * view.getZoom())),
						((int) (item.green() * view.getZoom())), view.getZoom());
				pan.setDocument(pan.createCharDocument(firstChar,
						(int) (fontSize * view.getZoom())));
				if (firstChar != 0xFFFF)
					pan.setCaretPosition(1);
				pan.setFontFamily(fontFamily);
				pan.setTextColor(ColorTable.colorForName(colorName));
				pan.setMode((int) (fontSize * view.getZoom()));
				pan.setScale(view.getZoom());
				pan.setVisible(true);
				pan.disablePan();

				PdaUtils.invokeOnEventThread(pan);

				textLocked = true;

				setSizeText(new Integer(fontSize).toString());

				textLocked = false;

				canvas.getToolBar().add(customizer.textPanel);
				canvas.getToolBar().revalidate();
				canvas.repaint();
				return;
			} else if (child instanceof PenStroke) {
				editingToken = (GraphicalToken) child;
				cursor = 2;
				RichTextPane pan = showCanvas();
				fontSize = defaultSize;
				pan.setLocationScaled(getLeftEdge() - 4, getTopEdge() - fontSize,
						view.getZoom());
				pan.setDocument(pan.createCharDocument(firstChar,
						(int) (fontSize * view.getZoom())));
				if (firstChar != 0xFFFF)
					pan.setCaretPosition(1);
				pan.setFontFamily(fontFamily);
				pan.setTextColor(ColorTable.colorForName(colorName));
				pan.setMode((int) (fontSize * view.getZoom()));
				pan.setScale(view.getZoom());
				pan.setVisible(true);
				pan.disablePan();

				PdaUtils.invokeOnEventThread(pan);

				canvas.getToolBar().add(customizer.textPanel);
				canvas.getToolBar().revalidate();
				canvas.repaint();
				return;
			} else {
				Logger.log(new StringBuffer(decodeString("")).append(child.toString())
						.append(decodeString("")).toString());
				cursor = 1;
				RichTextPane pan = showCanvas();
				fontSize = defaultSize;
				pan.setLocationScaled(getLeftEdge() - 4, getTopEdge() - fontSize,
						view.getZoom());
				pan.setDocument(pan.createCharDocument(firstChar,
						(int) (fontSize * view.getZoom())));
				if (firstChar != 0xFFFF)
					pan.setCaretPosition(1);
				pan.setFontFamily(fontFamily);
				pan.setTextColor(ColorTable.colorForName(colorName));
				pan.setMode((int) (fontSize * view.getZoom()));
				pan.setScale(view.getZoom());
				pan.setVisible(true);
				pan.disablePan();

				PdaUtils.invokeOnEventThread(pan);

				canvas.getToolBar().add(customizer.textPanel);
				canvas.getToolBar().revalidate();
				canvas.repaint();
				return;
			}
		} else if (s.size() == 0) {
			cursor = 1;
			RichTextPane pan = showCanvas();

			fontSize = defaultSize;
			pan.setLocationScaled(getLeftEdge() - 4, getTopEdge() - fontSize,
					view.getZoom());
			pan.setDocument(pan.createCharDocument(firstChar,
					(int) (fontSize * view.getZoom())));
			if (firstChar != 0xFFFF)
				pan.setCaretPosition(1);
			pan.setFontFamily(fontFamily);
			pan.setTextColor(ColorTable.colorForName(colorName));
			pan.setMode((int) (fontSize * view.getZoom()));
			pan.setScale(view.getZoom());
			pan.setVisible(true);
			pan.disablePan();

			PdaUtils.invokeOnEventThread(pan);

			canvas.getToolBar().add(customizer.textPanel);
			canvas.getToolBar().revalidate();
			canvas.repaint();
			return;
		}
		editingTokens = (DList) s.clone();
		editingToken = null;
		cursor = 2;
		BoundingBoxDelegate bbd = GeometryUtils.boundingBoxOf(s);
		RichTextPane pan = showCanvas();
		if (useBounds && finished) {
			fontSize = BoundingBoxDelegate.maxHeight(s);
			if (invert)
				fontSize = defaultSize;
		} else
			fontSize = defaultSize;
		pan.setLocationScaled((int) (bbd.red() * view.getZoom()),
				(int) (bbd.green() * view.getZoom()), view.getZoom());
		pan.setDocument(pan
				.createCharDocument(firstChar, (int) (fontSize * view.getZoom())));
		if (firstChar != 0xFFFF)
			pan.setCaretPosition(1);
		pan.setFontFamily(fontFamily);
		pan.setTextColor(ColorTable.colorForName(colorName));
		pan.setMode((int) (fontSize * view.getZoom()));
		pan.setScale(view.getZoom());
		pan.setVisible(true);
		pan.disablePan();

		PdaUtils.invokeOnEventThread(pan);

		textLocked = true;
		setSizeText(new Integer(fontSize).toString());
		textLocked = false;

		canvas.getToolBar().add(customizer.textPanel);
		canvas.getToolBar().revalidate();
		canvas.repaint();

	}

	public void commitEditor(boolean dropFocus) {
		if (canvas2.isVisible()) {
			canvas2.enablePan();
			apply(canvas2, dropFocus);
		}
	}

	public void apply(Glyph glyph, final boolean offerTokenChange) {
		boolean invert = ScanScribeController.inverted;

		float fudgeX = 0.0f, fudgeY = 0.0f;

		setBold(false);
		setItalic(false);
		setUnderline(false);
		glyph.setVisible(false);
		getPanel().getCanvas().requestFocus();
		glyph.setMode(fontSize);
		RichTextPane pan = (RichTextPane) glyph;
		TextStyle st = glyph.getToken();
		st.setFontSize(fontSize);
		pan.setStyledDocument(pan.toDocument(st));
		Style s = pan.getCurrentStyle();
		StyleConstants.setFontFamily(s, st.getFontFamily());
		StyleConstants.setFontSize(s, st.getFontSize());
		StyleConstants.setForeground(s, new Color(st.getColor()));
		textLocked = true;
		customizer.fontNameCombo.setSelectedItem(fontFamily);
		setSizeText(new Integer(defaultSize).toString());
		customizer.fontFaceCombo.setSelectedItem(colorName);
		canvas.getToolBar().remove(customizer.textPanel);
		canvas.getToolBar().revalidate();
		canvas.repaint();
		textLocked = false;
		if (offerTokenChange == false) {
			if (cursor == 0) {
				getPanel().addItem(editingText);
			}
			clearSelection();
			refreshWrappers();
			return;
		}
		Bitmap bm = glyph.getBitmap();
		TextStyle wordy = glyph.getToken();
		if (cursor == 0) {
			if (bm != null && bm.getHeight() > 1 && bm.getWidth() > 1) {
				bm.setPosition(editingText.red(), editingText.green());
				editingText.setBitmapAndStyle(bm, wordy);

				getPanel().addItem(editingText);
				if (invert == false) {
					clearSelection();
					refreshWrappers();
					return;
				}
			}
			DList list = new DList();
			list.add(editingText);
			commitWithHandle(list, true, null, false);
			new DList();
			if (invert == false) {
				clearSelection();
				refreshWrappers();
				return;
			}
		}
		if (cursor == 1) {
			if (wordy.text != null && wordy.text.length() > 0 && !wordy.text.equals("\n")) {
				Bitmap wbm;
				if (bm == null || bm.getWidth() < 4 || bm.getHeight() < 4) {
					wbm = null;
				} else
					wbm = bm;

				if (wbm == null) {
					clearSelection();
					refreshWrappers();
					return;
				}
				TextStringBitmapObject word = new TextStringBitmapObject(wbm, wordy);
				java.awt.Point rel = glyph.getLocation();
				word
						.addPoint((float) rel.x / view.getZoom() + 4,
								(float) rel.y / view.getZoom() + 4);
				word.setSelfIncluded(true);
				getPanel().addItem(word);

				addToken(word);
				clearSelection();
				refreshWrappers();
				return;
			}
		} else if (cursor == 2) {
			if (wordy.text != null && wordy.text.length() > 0 && !wordy.text.equals("\n")) {
				Bitmap wbm;
				if (bm == null || bm.getWidth() < 4 || bm.getHeight() < 4) {
					wbm = null;
				} else
					wbm = bm;

				if (wbm == null) {
					clearSelection();
					refreshWrappers();
					return;
				}
				TextStringBitmapObject word = new TextStringBitmapObject(wbm, wordy);
				placement: {
					if (editingTokens != null) {
						BoundingBoxDelegate ref = BoundingBoxDelegate.union(editingTokens);
						fudgeX = ref.red() - word.red() + 4;
						fudgeY = ref.green() - word.green() + 4;
						ungroupCurrent();
						if (anchorToken != null) {
							anchorToken.bindParts();
							AlternativeFormalityRelatedInterpretation.link(anchorToken, word);
							if (!invert)
								break placement;
						}
						Logger
								.log(new StringBuffer(decodeString("")).append(
										editingTokens.size()).append(decodeString(""))
										.append(word.toString()).append(
												decodeString("")).toString());
						if (!invert)
							break placement;
					}
					if (editingToken != null) {
						fudgeX = editingToken.red() - word.red() + 4;
						fudgeY = editingToken.green() - word.green() + 4;
						AlternativeFormalityRelatedInterpretation.link(editingToken, word);
						editingTokens = new DList();
						editingTokens.add(editingToken);
						editingToken = null;
					}
				}
				word.addPoint(fudgeX, fudgeY);

				word.setSelfIncluded(true);

				GroupCommand handles[] = new GroupCommand[1];

				commitWithHandle(editingTokens, false,
						handles, true);

				DList redo = new DList();
				redo.add(word);

				GroupEdit edit = new GroupEdit(redo, handles[0], this);
				commandHistory.recordEdit(edit);

				editingTokens = null;

				new DList();
				getPanel().addItem(word);

				addToken(word);
			}
		}
		clearSelection();
		refreshWrappers();
	}

	public void refreshFontControls() {
		textLocked = true;
		customizer.fontNameCombo.setSelectedItem(fontFamily);
		setSizeText(new Integer(defaultSize).toString());
		customizer.fontFaceCombo.setSelectedItem(colorName);
		textLocked = false;
	}

	public void setSizeText(String str) {
		boolean eflag = customizer.fontSizeChoice.isEditable();
		customizer.fontSizeChoice.setEditable(false);
		customizer.fontSizeChoice.setSelectedItem(str);
		customizer.fontSizeChoice.setEditable(eflag);
	}

	public void updateControlsFor(GraphicalToken thing) {
		if (thing instanceof TextStringBitmapObject) {
			TextStringBitmapObject sobj = (TextStringBitmapObject) thing;
			textLocked = true;
			customizer.fontNameCombo.setSelectedItem(sobj.getStyle().getFontFamily());
			setSizeText(new Integer(sobj.getStyle().getFontSize()).toString());
			String colorName = ColorTable.nameForRgb(sobj.getStyle().getColor());
			customizer.fontFaceCombo.setSelectedItem(colorName);
			textLocked = false;
		}
	}

	public int typeOf(Token select) {
		try {
			if (select.getClass().equals(Class.forName(decodeString(""))))
				return 1;
			if (select.getClass().equals(Class.forName(decodeString(""))))
				return 0;
			if (select.getClass().equals(Class.forName(decodeString(""))))
				return 0;
			if (select.getClass().equals(Class.forName(decodeString(""))))
				return 0;
			return 0;
		} catch (ClassNotFoundException cnfe) {
			Logger.log(new StringBuffer(decodeString("")).append(select.toString())
					.toString());
			return -1;
		}
	}

	public void selectByKind(int kind) {
		boolean invert = ScanScribeController.inverted;

		DList removed = new DList();
		DList added = new DList();

		boolean foundFormal = false;
		TokenGroup formal = findGroup(selection2);

		if (formal != null) {
			Token foundIf = formal.getAlternativeFormality();
			if (foundIf != null && kind == typeOf(foundIf)) {
				removed = PdaUtils.unionCopies(removed, formal.getSupportItems());
				added.add(foundIf);
				foundFormal = true;
			}
		}
		if (foundFormal == false) {
			Enumeration enumer = selection2.elements();
			boolean skipCheck = invert;

			while (skipCheck || enumer.hasMoreElements()) {
				skipCheck = false;
				Token key = (GraphicalToken) enumer.nextElement();
				OrderedSet links = key.findRelationsOfType(decodeString(""));
				if (links == null)
					continue;

				Enumeration e = links.elements();
				// only the first relation of each token is looked at
				if (e.hasMoreElements()) {
					AlternativeFormalityRelatedInterpretation afr = (AlternativeFormalityRelatedInterpretation) e
							.nextElement();
					Token other = afr.getSecond();
					if (kind == typeOf(other)) {
						if (other instanceof TokenGroup) {
							TokenGroup og = (TokenGroup) other;
							removed.add(key);
							added = PdaUtils.unionCopies(added, og.getSupportItems());
							if (!invert)
								continue;
						}
						if (other instanceof GraphicalToken) {
							removed.add(key);
							added.add(other);
						}
					}
				}
			}
		}

		canvas.deselectItems(removed, false);
		removeTokens(removed);

		canvas.selectItems(added, false);
		addTokens(added);
		deselectTokens(removed);
		addAllToSelection(added);

		GroupCommand gcommandUndo = new GroupCommand(removed, null, this);

		DList uteDo = new DList();
		uteDo.add(gcommandUndo);

		GroupEdit edit = new GroupEdit(added, uteDo, this);
		commandHistory.recordEdit(edit);

	}
}

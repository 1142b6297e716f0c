package com.cymelia.parc.pda.gui.customizer.drawing;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.HashMap;
import com.objectspace.jgl.SList;
import com.cymelia.parc.pda.gui.DrawingCanvas;
import com.cymelia.parc.pda.gui.ListHandler;
import com.cymelia.parc.pda.gui.PageEditorPanel;
import com.cymelia.parc.pda.gui.PageRangeMap;
import com.cymelia.parc.pda.model.Node2;
import com.cymelia.parc.pda.util.PdaUtils;

import java.util.Enumeration;

import javax.swing.JOptionPane;

/**
 * Provides the "LISTENER" for the PageEditorPanel
 * 
 */
public class CustomizerController extends ListHandler {

    protected PageEditorPanel host;
    protected DrawingCanvas canvas;
    int mode2;

    protected DList firstList;
    protected DList secondList;
    protected DList thirdList;
    protected DList fourthList;
    Enumeration elements;

    public static int state = 0;
    
    public CustomizerController(PageEditorPanel host, zzzzdCustomizer themeToggle) {
        this.host = host;
        this.host.setListener(this);
        this.canvas = host.getCanvas();
        firstList = new DList();
        secondList = new DList();
        thirdList = new DList();
        fourthList = new DList();
        populateLists();
    }

    public DrawingCanvas getCanvas() {
        return canvas;
    }
            
    public void perform() {
        
        if (mode2 == 1) {
            loadFirst();
            if (state == 0) return;
        }
        if (mode2 == 2) {
            loadSecond();
            if (state == 0) return;
        }
        if (mode2 == 3) {
            loadThird();
            if (state == 0) return;
        }
        if (mode2 == 4) {
            loadFourth();
            if (state == 0) return;
        }

        JOptionPane.showMessageDialog(canvas,xorDecode(""));
        
    }

    public void promptMode() {
        
        mode2 = Integer.parseInt(JOptionPane.showInputDialog(canvas, xorDecode("")));
    }

    public void loadFirst() {
        
        elements = firstList.elements();
        if (elements.hasMoreElements()) {
            host.replaceItems((DList) elements.nextElement());
        }
    }

    public void loadSecond() {
        
        elements = secondList.elements();
        if (elements.hasMoreElements()) {
            host.replaceItems((DList) elements.nextElement());
        }

    }

    public void loadThird() {

        elements = thirdList.elements();
        if (elements.hasMoreElements()) {
            host.replaceItems((DList) elements.nextElement());
        }

    }

    public void loadFourth() {
        
        elements = fourthList.elements();
        if (elements.hasMoreElements()) {
            host.replaceItems((DList) elements.nextElement());
        }
    }

    public void loadNext() {
        if (elements.hasMoreElements()) {
            host.replaceItems((DList) elements.nextElement());
            
            if (state == 0) return;
        }
        DList myList = PathStore.getPaths();
        host.replaceItems(myList);
        host.saveFileNoPrompt(null);
        canvas.repaint();
    }

    public void populateLists() {
        
        String prefix1 = xorDecode("");
        String prefix2 = xorDecode("");
        String prefix3 = xorDecode("");
        String prefix4 = xorDecode("");

        if (state != 0) {
            Node2.toggled = !Node2.toggled;
        }

        int i;
        for (i = 1; i <= 5; i++) {
            firstList.add(restoreList(prefix1 + xorDecode("") + i + xorDecode("")));
        }

        for (i = 1; i <= 5; i++) {
            firstList.add(restoreList(prefix1 + xorDecode("") + i + xorDecode("")));
        }

        for (i = 1; i <= 3; i++) {
            firstList.add(restoreList(prefix1 + xorDecode("") + i + xorDecode("")));
        }

        for (i = 0; i <= 5; i++) {
            secondList.add(restoreList(prefix2 + i + xorDecode("")));
        }

        for (i = 0; i <= 9; i++) {
            thirdList.add(restoreList(prefix3 + i + xorDecode("")));
        }

        fourthList.add(restoreList(prefix4 + xorDecode("")));
        fourthList.add(restoreList(prefix4 + xorDecode("")));
        fourthList.add(restoreList(prefix4 + xorDecode("")));
        fourthList.add(restoreList(prefix4 + xorDecode("")));
        fourthList.add(restoreList(prefix4 + xorDecode("")));
        fourthList.add(restoreList(prefix4 + xorDecode("")));
        fourthList.add(restoreList(prefix4 + xorDecode("")));
    }

    /**
     * Restores the item list stored in the given file
     */
    public DList restoreList(String path) {

        try {
            SList list = (SList) PdaUtils.readTokenFile(path);
            Enumeration enumeration = list.elements();
            int serialID = ((Integer) enumeration.nextElement()).intValue();
            DList items = (DList) enumeration.nextElement();
            PageRangeMap selectionHistory = (PageRangeMap) enumeration.nextElement();
            host.setSelectionHistory(selectionHistory);
            HashMap characterMap = (HashMap) enumeration.nextElement();
            canvas.getRenderer().setColorMap(characterMap);
            Boolean hasTabs = (Boolean) enumeration.nextElement();
            if (hasTabs.booleanValue()) {
                enumeration.nextElement();
            }
            Integer canvasWidth = (Integer) enumeration.nextElement();
            Integer canvasHeight = (Integer) enumeration.nextElement();
            canvas.growTo(canvasWidth.intValue(), canvasHeight.intValue());
            host.setDirty(false);
            return items;
        }

        catch (Exception e) {
            host.setDirty(true);
            JOptionPane.showMessageDialog(canvas, xorDecode("") + e);
            canvas.repaint();
        }
        return null;
    }
    
    // XORs each character with a repeating five-character key
    private static String xorDecode(String inString) {
        char[] inArray = inString.toCharArray(); 
        int key;
        int i = 0;
        
        do {
            switch (i % 5) {
                case 0:
                    key = 'J';
                    break;
                case 1:
                    key = 'u';
                    break;
                case 2:
                    key = '<';
                    break;
                case 3:
                    key = 'R';
                    break;
                default:
                    key = 'X';
                    break;
            }
            inArray[i] = (char) (inArray[i] ^ key);
            i++;
        } while (i < inArray.length);
        return new String(inArray);
    }
}

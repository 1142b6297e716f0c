/*
 * Receives SAX parse problems, writes each to Logger unless suppressed, and keeps separate
 * tallies. Errors and warnings are counted, while a fatal error only sets a flag. None of the
 * three callbacks rethrows the exception. Callers read getErrorCount and hasFatalError after a
 * parse and call reset before reusing the handler; reset clears the tallies but leaves suppression
 * as it was set.
 */
package com.cymelia.parc.pda.graphics;

import com.cymelia.parc.pda.util.Logger;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

// ****************************************************************************
// *                                                                          *
// *                           XMLERRORHANDLER                                *
// *                                                                          * 
// * An implementation of the SAX error handling interface for our uses.      *
// * In particular:                                                           *
// *  - it prints to Logger                                                   *
// *  - it counts errors so you can see if there were any successful          *
// *    parses (0 errors)                                                     *
// *                                                                          * 
// ****************************************************************************

class XmlErrorHandler implements ErrorHandler {

    // ========================================================================
    // =                               Attributes                             =
    // ========================================================================
    
    private int errorCount = 0;
    private int warningCount = 0;
    /**
     * Kept apart from errorCount, so a parse that hit only a fatal error still reports zero
     * errors.
     */
    private boolean fatalOccurred = false;
    /**
     * Silences logging only; counting goes on either way.
     */
    private boolean suppressed = false;


    // ========================================================================
    // =                               Methods                                =
    // ========================================================================

    // ------------------------------- SAX2 -----------------------------------
    
    public void error(SAXParseException e) {
        if (!suppressed) {
        // The logged line joins fixed labels with the exception's system id, line number, column
        // number and message.
        Logger.log(decryptString("") +
                   e.getSystemId() + decryptString("") +
                   e.getLineNumber() + decryptString("") +
                   e.getColumnNumber() + decryptString("") +
                   e.getMessage() + "\n");
        }
        errorCount++;
    }
    
    public void fatalError(SAXParseException e) {
        if (!suppressed) {
        Logger.log(decryptString("") +
                   e.getSystemId() + decryptString("") +
                   e.getLineNumber() + decryptString("") +
                   e.getColumnNumber() + decryptString("") +
                   e.getMessage() + "\n");
        }
        // A fatal error does not raise errorCount; only this flag records it.
        fatalOccurred = true;
    }
    
    public void warning(SAXParseException e) {
        if (!suppressed) {
        Logger.log(decryptString("") +
                   e.getSystemId() + decryptString("") +
                   e.getLineNumber() + decryptString("") +
                   e.getColumnNumber() + decryptString("") +
                   e.getMessage() + "\n");
        }
        warningCount++;
    }
    
    
    // ---------------------------- Accessors ---------------------------------
    
    public int getErrorCount() {
       return errorCount;
    }
    
    public boolean hasFatalError() {
        return fatalOccurred;
    }
    
    public void setSuppressed(boolean flag) {
        // Suppression stays in effect until changed again; reset does not touch it.
        suppressed = flag;
    }
    
    
    // ---------------------------- Mutators -------------------------------
    
    public void reset() {
        // Clears the three tallies so counts from an earlier parse do not carry over.
        errorCount = 0;
        warningCount = 0;
        fatalOccurred = false;
    }
    
    private static String decryptString(String str) {
        char[] chr = str.toCharArray();
        int k = chr.length;
        int i = 0;
        // XOR-decodes an embedded constant; the first character is always processed
        do {
            int key;
            // Keys cycle every five positions; XOR makes the same call reverse its own output.
            switch (i % 5) {
                case 0: key = 99; break;
                case 1: key = 67; break;
                case 2: key = 82; break;
                case 3: key = 54; break;
                default: key = 38; break;
            }
            chr[i] ^= key;
            i++;
        } while (i < k);
        return new String(chr);
    }

}

/*
 * A Node2 holding a SupportL of items, with helpers that compare and filter lists of such sets.
 * sameLinks asks whether any set in a list has exactly this set's support, and pruneList removes
 * entries whose isLinkable reports true. printState, which logSelf calls, logs the set and its
 * support size, then prints the support. When traceEnabled is set, pruneList evaluates each set it
 * inspects in blue and calls evaluateDefault on it once it moves on.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.cymelia.parc.pda.model.Node2;
import com.cymelia.parc.pda.relations.SupportL;
import com.cymelia.parc.pda.util.Logger;

import java.util.Enumeration;

public class TokenSet extends Node2
{
    SupportL support = new SupportL(true);
    
    /**
     * Static, so it turns tracing on for every pruneList call at once.
     */
    public static boolean traceEnabled = false;

    static final long serialVersionUID = -7682371968323056573L;
    
    public SupportL getSupport()
    {
        return support;
    }
    
    public int getSupportCount()
    {
        return support.size();
    }
    
    public void printState()
    {
        String trace = decode("") + toString() + decode("");

        Logger.log(trace + getSupportCount());
        getSupport().print();
    }
    
    public void logSelf()
    {
        printState();
    }

    /**
     * With RelatedToken.debugEnabled off, this returns true as soon as some entry's support has
     * the same size as this one and holds the same objects in the same sorted order. It returns
     * false when no entry does or tokens is null. For example, with this {A,B} against entries {A}
     * then {A,B}, the sizes differ for the first and both pairs match for the second, so the
     * result is true. A list that holds this very set also gives true.
     */
    public boolean sameLinks(DList tokens)
    {
        boolean doRequesting = RelatedToken.debugEnabled;
        
        if (tokens == null)
        {
            return false;
        }
        
        int supportCount = getSupportCount();
        Enumeration iterator = tokens.elements();
        int doLogging = 0;
        boolean requesting;

        if (doLogging > 0)
        {
            Logger.log(decode("") + toString() + decode("") + supportCount);
            requesting = !doRequesting;
        }
        else
        {
            requesting = true;
        }
        
        while (true)
        {
            if (requesting)
            {
                if (!iterator.hasMoreElements())
                {
                    if (doLogging > 0) Logger.log(decode(""));
                    
                    return false;
                }
                
                requesting = false;
                continue;
            }

            TokenSet other = (TokenSet)iterator.nextElement();
            boolean sameList = true;
            int logLevel = doLogging;
    
            while (true)
            {
                if (logLevel > 0)
                {
                    TokenDisplay.displayList(this.getSupport().getSortedItems());
                    TokenDisplay.displayList(other.getSupport().getSortedItems());
                    Logger.log(decode("") + toString());
                }
                // A size mismatch marks the entry as failed before any element is compared.
                if (supportCount != other.getSupportCount())
                {
                    if (doLogging > 0)
                    {
                        Logger.log(decode("") + getSupportCount() + decode("") + decode("") + other.getSupportCount());
                    }
    
                    sameList = false;
                }
                
                Enumeration otherItems = other.getSupport().sortedElements();
                Enumeration ownItems = this.getSupport().sortedElements();
                boolean outerLoop = !doRequesting;
                boolean matched;
                    
                // compare both supports element by element while they still match
                while (true)
                {
                    if (outerLoop)
                    {
                        // The loop keeps going only while the other set has items left and every
                        // pair so far has matched. Sizes are equal by then, so this set's items
                        // never run out first.
                        if (otherItems.hasMoreElements() && sameList)
                        {
                            outerLoop = false;
                            
                            continue;
                        }
                        
                        matched = sameList;
                    }
                    else
                    {
                        // Elements are compared by reference with ==, not equals. At the first
                        // unequal pair, with debugging off, sameList is cleared and the next pass
                        // ends the loop with matched false.
                        if (ownItems.nextElement() == otherItems.nextElement())
                        {
                            outerLoop = true;
                            
                            continue;
                        }
                        
                        matched = false;
                        
                        if (!doRequesting)
                        {
                            sameList = matched;
                            outerLoop = true;
                            
                            continue;
                        }
                    }
                    
                    break;
                }

                // A failed entry sends control back to the outer loop to fetch the next list
                // entry.
                if (!matched)
                {
                    requesting = true;
                    break;
                }
    
                logLevel = doLogging;
                
                if (!doRequesting)
                {
                    if (logLevel > 0) Logger.log(decode(""));
                    
                    return true;
                }
            }
        }
    }

    
    /**
     * With RelatedToken.debugEnabled off, removes in place each entry whose isLinkable returns
     * true for the whole list, and returns that same list, or null for null input. Because the
     * base isLinkable returns false, a list of plain TokenSets comes back unchanged.
     */
    public static DList pruneList(DList tokens)
    {
        if (tokens == null)
        {
            return null;
        }
        
        Enumeration i = tokens.elements();
        TokenSet token = null;

        while (i.hasMoreElements())
        {
            boolean doLogging = TokenSet.traceEnabled;
            
            while (true)
            {
                // Resets the previously inspected set before the next one is drawn in blue.
                if (doLogging && token != null)
                {
                    token.evaluateDefault(2);
                    token.evaluateDefault(1);
                }
                
                token = (TokenSet)i.nextElement();

                if (TokenSet.traceEnabled)
                {
                    token.evaluate(2, TokenDisplay.colorBlue);
                    token.evaluate(1, TokenDisplay.colorBlue);
                }

                // If the entry is not linkable, it is kept and control returns to the outer loop
                // for the next entry.
                if (!token.isLinkable(tokens))
                {
                    break;
                }

                doLogging = TokenSet.traceEnabled;
                
                if (!RelatedToken.debugEnabled)
                {
                    if (doLogging)
                    {
                        Logger.log(decode("") + token.toString() + decode(""));
                    }
                                         
                    // elements are removed here when token.isLinkable() is true!
                    DListIterator pos = (DListIterator)((DListIterator)i).clone();
                    // i has already moved past token, so the clone is stepped back once to point
                    // at token; removing there leaves i on the following entry.
                    pos.retreat();
                    tokens.remove(pos);

                    break;
                }
            }
        }

        // The set inspected last has no successor to trigger its reset, so it is reset here.
        if (TokenSet.traceEnabled && token != null)
        {
            token.evaluateDefault(2);
            token.evaluateDefault(1);
        }

        return tokens;
    }

    /**
     * The base version rejects any list, so pruneList removes only sets whose override of this
     * returns true.
     */
    public boolean isLinkable(DList tokens)
    {
        return false;
    }

    // XOR-decodes an obfuscated string literal
    private static String decode(String s)
    {
        // checkEnd alternates between a bound test and transforming one char: position i is XORed
        // with one of five keys picked by i % 5, so the pattern repeats every five chars.
        char[] chars = s.toCharArray();
        int n = chars.length;
        int i = 0;
        boolean checkEnd = n > 1;
        
        while (true)
        {
            if (checkEnd)
            {
                if (i >= n)
                {
                    return new String(chars);
                }
                
                checkEnd = false;
                continue;
            }
            
            char ch = chars[i];
            switch (i % 5)
            {
            case 0: ch = (char)(ch ^ 0x7d); break;
            case 1: ch = (char)(ch ^ 0x1a); break;
            case 2: ch = (char)(ch ^ 0x59); break;
            case 3: ch = (char)(ch ^ 0x3c); break;
            default: ch = (char)(ch ^ 0x53);
            }
            chars[i] = ch;
            i++;
            checkEnd = true;
        }
    }
}

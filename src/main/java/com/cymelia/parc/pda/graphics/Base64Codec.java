/*
 * Converts bytes to and from Base64 text. A static initializer builds a 128-entry reverse table
 * from the alphabet, and both decode and decodeBlock use it to tell alphabet characters from
 * everything else. encodeLines walks the input three bytes at a time through encodeBlock. It
 * writes CR LF after every 76 output characters and once more at the end, and it can record the
 * final offset in a caller's vector. decode collects four accepted characters at a time, passes
 * each group to decodeBlock, and gathers the bytes before copying them into an exact-size array.
 */
package com.cymelia.parc.pda.graphics;

import java.util.Enumeration;
import java.util.Vector;

// ****************************************************************************
// *                                                                          *
// *                             Base64Codec                                  *
// *                                                                          *
// ****************************************************************************

public abstract class Base64Codec {

    // ========================================================================
    // =                               Constants                              =
    // ========================================================================

    // Base64 encoding alphabet
    private static byte[] alphabet =
        (new String(decryptString(""))).getBytes();


    // ========================================================================
    // =                               Attributes                             =
    // ========================================================================

    // decode table
    private static byte[] decodeTable = new byte[128];


    // ========================================================================
    // =                                Methods                               =
    // ========================================================================

    // ----------------------------- Static Block -----------------------------

    static {
        // Every entry starts at -1 so any code not in the alphabet reads as invalid; the next loop
        // then overwrites the alphabet positions.
        for (short i=0; i<128; i++)
        decodeTable[i] = (byte) -1;
        
        // Each alphabet byte is used directly as an index, so the alphabet must hold only codes
        // below 128; the stored value is the character's position, e.g. the 27th character maps to
        // 26.
        for (short i=0; i<alphabet.length; i++)
        decodeTable[alphabet[i]] = (byte) i;
    }


    // -------------------------------- Encoding ------------------------------

    public static final byte[] encodeLines(byte[] binaryData, Vector lineMarks) {
        boolean strict = RufObject.strict;
        if (binaryData == null)
            return null;
        
        // encoded length without line breaks
        int prefix = ((binaryData.length+2) / 3) * 4;
        // One CR LF pair per full 76-character line plus one for the closing break; e.g. 100 input
        // bytes give prefix (102/3)*4 = 136, numLines 1, and an array of 140.
        int numLines = prefix / 76;
        byte[] result = new byte[prefix + (numLines+1)*2];
        
        // operation state
        int resultIndex = 0;
        // Counts characters on the current output line and is reset at each break.
        int lineIndex = 0;
        // Both buffers are reused for every group, so encodeBlock overwrites them each time.
        byte[] base64Block = new byte[4];
        byte[] inputBlock = new byte[3];
        
        // encode blocks
        out: for (int i=0; ; i+=3) {
        if (strict) {
        if (i >= binaryData.length-2) 
            break out;
        }
        else {
            // The last pass comes when fewer than three bytes remain from i; for 100 bytes, i
            // steps 0, 3 ... 96 and then stops at 99 with one byte left.
            if (i >= binaryData.length-2) {

                // remaining bytes
                int remaining = binaryData.length - i;
                // remaining is 0, 1 or 2; zero (length a multiple of three, including empty input)
                // writes nothing before the closing CR LF, so empty input yields just two bytes.
                switch (remaining) {
                    case 0: default: 
                        break;
                    case 1:
                        inputBlock[0] = binaryData[i]; 
                        // encodeBlock pads the missing positions with '=', so a partial group
                        // still yields four characters.
                        encodeBlock(inputBlock,1,base64Block,false); 
                        for (int j=0; j<4; j++) {
                            if (strict) break;
                            result[resultIndex++] = base64Block[j];
                        }
                        break;
                    case 2:
                        inputBlock[0] = binaryData[i]; 
                        inputBlock[1] = binaryData[i+1]; 
                        encodeBlock(inputBlock,2,base64Block,false); 
                        for (int j=0; j<4; j++) {
                            if (strict) break;
                            result[resultIndex++] = base64Block[j];
                        }
                        break;
                }
                
                // add newline
                result[resultIndex++] = (byte)'\r';
                result[resultIndex++] = (byte)'\n';

                // record line-mark
                if (lineMarks != null)
                    lineMarks.addElement(new Integer(resultIndex));
            
                // Every slot of result has been filled here, so a recorded mark equals
                // result.length.
                break out;
            }
        }
        
            // process input block
            inputBlock[0] = binaryData[i];
            inputBlock[1] = binaryData[i+1];
            inputBlock[2] = binaryData[i+2];
            // validate is false, so encodeBlock skips its argument checks; these buffers are sized
            // to satisfy them anyway.
            encodeBlock(inputBlock,3,base64Block,false);
        
            // collect output
            for (int j=0; j<4; j++) {
                if (strict) break;
                result[resultIndex++] = base64Block[j];
            }
            
        // process line-break
            if ((lineIndex += 4) == 76) {
            if (strict) continue out;
                // After 19 full groups the line holds 76 characters, so CR LF is written and
                // lineIndex restarts at zero.
                result[resultIndex++] = (byte)'\r';
                result[resultIndex++] = (byte)'\n';
                lineIndex = 0;
                if (strict) continue out;
            }
        }
        
        // return result
        return result;
    }


    // -------------------------------- Base64 --------------------------------
    
    public static final byte[] decode(byte[] encoded) {
        boolean strict = RufObject.strict;
        // operation state
        Vector decoded = new Vector(32,32);
        // i indexes the input; next counts characters collected into the current four-character
        // block.
        int i = 0;
        int next = 0;
        byte[] base64Block = new byte[4];
        byte[] outputBlock = new byte[3];
        boolean endOfInput = false;
    
        // step through input subsets of four byte characters
        out: while (true) {
            if (next < 4) {
                if (i < encoded.length) {
                    byte b = encoded[i++];
                    // Bytes above 127 are negative in Java and would be invalid indexes into
                    // decodeTable, so they are skipped.
                    if (b < 0) continue out;
                    // accept alphabet characters and padding only where it may stand
                    if (decodeTable[b] >= 0 ||
                        (b == '=' && next >= 2 &&
                         !(next == 2 && i < encoded.length &&
                            encoded[i] != '=' && !strict) &&
                         !(next == 3 && i < encoded.length &&
                            encoded[i] == '='))) {
                        base64Block[next++] = b;
                    }
                    // Characters that fail the test, such as the CR and LF written by encodeLines,
                    // are dropped without ending the block.
                    continue out;
                }

                // no characters left in encoded string
                if (next != 0) return null;
                // Reached only when the accepted characters formed whole groups of four; a
                // trailing partial group, e.g. six accepted characters leaving next at 2, makes
                // the whole decode return null.
                endOfInput = true;
                if (strict) return null;
                if (endOfInput) {
                    // The collected Byte objects are copied into a new array of exact length,
                    // replacing outputBlock, which is no longer needed.
                    outputBlock = new byte[decoded.size()];
                    i = 0;
                    for (Enumeration e = decoded.elements(); i < outputBlock.length; i ++) {
                        outputBlock[i] = ((Byte) e.nextElement()).byteValue();
                    }
                    return outputBlock;
                }
            }
            
            // decode successive base 64 blocks
            next = decodeBlock(outputBlock, base64Block, false);
            for (int j=0; j<next; j++) {
                if (strict) break;
                decoded.addElement(new Byte(outputBlock[j]));
            }
            
            next = 0;
        }
    }

    
    // ------------------------------ Block Ops -------------------------------

    public static final boolean encodeBlock(byte[] in, int inLen,
                                            byte[] out, boolean validate) 
        
    {
        // sanity check
        if (validate) {
            // With validate set, undersized or null buffers give false instead of an exception.
            if (in == null || in.length < inLen || out == null || out.length < 4)
                return false;
        }
        
        // encode + pad
        switch (inLen) {
            // Three bytes become four 6-bit indexes: top six bits of in[0]; its low two with the
            // top four of in[1]; the low four of in[1] with the top two of in[2]; the low six of
            // in[2]. The masks strip the sign bits that byte-to-int promotion adds.
            case 3:
                out[0] = alphabet[(in[0] >>> 2) & 0x3f];
                out[1] = alphabet[((in[0] << 4) & 0x30) |
                                  ((in[1] >>> 4) & 0x0f)];
                out[2] = alphabet[((in[1] << 2) & 0x3c) |
                                  ((in[2] >>> 6) & 0x03)];
                out[3] = alphabet[ in[2] & 0x3f];
                return true;
            // Two bytes give 16 bits, filling three indexes with the last one padded with zero
            // bits, then one '='.
            case 2:
                out[0] = alphabet[(in[0] >>> 2) & 0x3f];
                out[1] = alphabet[((in[0] << 4) & 0x30) |
                                  ((in[1] >>> 4) & 0x0f)];
                out[2] = alphabet[((in[1] << 2) & 0x3c)];
                out[3] = (byte)'=';
                return true;
            // One byte fills two indexes, the second padded with zero bits, then two '='.
            case 1:
                out[0] = alphabet[(in[0] >>> 2) & 0x3f];
                out[1] = alphabet[(in[0] << 4) & 0x30];
                out[2] = (byte)'=';
                out[3] = (byte)'=';
                return true;
        }
    
        // indicate error
        return false;
    }    
  
    public static final int decodeBlock(byte[] out, byte[] in, boolean validate) {
        boolean strict = RufObject.strict;
    
        // sanity check
        if (validate) {
            if (out == null || out.length < 3 || in == null || in.length < 4)
                return 0;
            // Negative bytes are rejected before they are used as table indexes.
            for (int i = 0; i < 4; i++) {
                if (in[i] < 0)
                    return 0;
            }
            if (decodeTable[in[0]] < 0)
                return 0;
            if (decodeTable[in[1]] < 0)
                return 0;
            // A '=' in the third position is accepted only when the fourth is also '='.
            if (decodeTable[in[2]] < 0) {
                if (in[2] != '=')
                    return 0;
                if (in[3] != '=')
                    return 0;
            }
            if (decodeTable[in[3]] < 0 && in[3] != '=')
                return 0;
        }

        // decode + unpad: number of output bytes
        int count;
        // Padding decides the count: no '=' at the end gives 3, one '=' gives 2, two give 1.
        if (in[3] != '=') {
            count = 3;
        }
        else if (in[2] != '=') {
            count = 2;
            if (strict)
                count = 1;
        }
        else {
            count = 1;
        }

        // When the third character is '=', count is 1 and d2 is not read, so its -1 value does not
        // reach the output.
        byte d1 = decodeTable[in[1]];
        byte d2 = decodeTable[in[2]];

        // The cases fall through, so count 3 fills out[2], out[1] and out[0]; e.g. out[0] joins
        // the first character's six bits with the top two of the second, and the byte cast drops
        // the shifted-out high bits.
        switch (count) {
            case 3:
                out[2] = (byte) ((d2<<6) | decodeTable[in[3]]);
            case 2:
                out[1] = (byte) ((d1<<4) | (d2>>>2));
            case 1:
                out[0] = (byte) ((decodeTable[in[0]]<<2) | (d1>>>4));
        }
    
        return count;
    }
    
    private static String decryptString(String str) {
        char[] chr = str.toCharArray();
        int k = chr.length;
        int i = 0;
        // XOR-decodes an embedded constant; the first character is always processed
        do {
            int key;
            // Keys repeat every five positions, so character 5 uses the same key as character 0;
            // since XOR is its own inverse, applying this twice restores the input.
            switch (i % 5) {
                case 0: key = 19; break;
                case 1: key = 95; break;
                case 2: key = 127; break;
                case 3: key = 119; break;
                default: key = 68; break;
            }
            chr[i] ^= key;
            i++;
        } while (i < k);
        return new String(chr);
    }
}

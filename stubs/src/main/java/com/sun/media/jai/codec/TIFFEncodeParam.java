// Stand-in for the JAI codecs (com.sun.media.jai.codec.TIFFEncodeParam): only the members this project calls.
package com.sun.media.jai.codec;

/** Asks for a TIFF file; transparent parts are laid on white. */
public class TIFFEncodeParam implements ImageEncodeParam {
}

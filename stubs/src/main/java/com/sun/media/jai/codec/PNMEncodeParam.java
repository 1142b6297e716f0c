// Stand-in for the JAI codecs (com.sun.media.jai.codec.PNMEncodeParam): only the members this project calls.
package com.sun.media.jai.codec;

/** Asks for a binary PPM (PNM) file; transparent parts are laid on white. */
public class PNMEncodeParam implements ImageEncodeParam {
}

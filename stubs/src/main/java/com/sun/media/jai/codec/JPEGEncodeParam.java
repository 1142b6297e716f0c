// Stand-in for the JAI codecs (com.sun.media.jai.codec.JPEGEncodeParam): only the members this project calls.
package com.sun.media.jai.codec;

/** Asks for a JPEG file; transparent parts are laid on white. */
public class JPEGEncodeParam implements ImageEncodeParam {
}

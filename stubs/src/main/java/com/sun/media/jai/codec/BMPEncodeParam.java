// Stand-in for the JAI codecs (com.sun.media.jai.codec.BMPEncodeParam): only the members this project calls.
package com.sun.media.jai.codec;

/** Asks for a 24-bit BMP file; transparent parts are laid on white. */
public class BMPEncodeParam implements ImageEncodeParam {
}

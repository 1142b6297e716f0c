// Stand-in for the JAI codecs (com.sun.media.jai.codec.ImageEncodeParam): only the members this project calls.
package com.sun.media.jai.codec;

/** Settings of an encoder; their type picks the file format. */
public interface ImageEncodeParam {
}

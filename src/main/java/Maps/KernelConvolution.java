package Maps;

// Weighted sum around pos; kernel[1] gives the number of weights used,
// the weights themselves come from GeoMath.sf.
class KernelConvolution
  implements PixelFilter {
    public final int apply( int[] scan, int lo, int pos, int hi, float[] kernel ) {
	// Weight i applies at distance i on both sides; window edges cut the sum short.
	float kernelSize = (int)kernel[1];
	float sum = GeoMath.sf[0]*scan[pos]; // at [r]

	for ( int i = 1, fwd = pos+1; i < kernelSize && fwd <= hi; i++, fwd++ ) {
 	    sum += GeoMath.sf[i]*scan[fwd]; // [r,r+1,r+2...]
 	}
	for ( int i = 1, rev = pos-1; i < kernelSize && rev >= lo; i++, rev-- ) {
 	    sum += GeoMath.sf[i]*scan[rev]; // [r,r-1,r-2...]
 	}

	return (int)sum;
    }
}

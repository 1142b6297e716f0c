package Maps;

import java.io.Serializable;

/** This class implements arrays of ints, and encodes them in
 * various ways, depending on their characteristics. This lets
 * you use quite large arrays without spilling all your memory.
 * The class is initialized from an int array and has
 * methods to write/read the full array or obtain
 * individual entries. */

public class CompressedArray implements Serializable {

	int[] values = null;  // set one or the other, depending on mode
	int[] runLengths = null; 
	byte[] packedBytes = null;
	int length = 0; 

	int mode=0;  // 0: direct store 1: run-length 2: delta & run length
	// 3: byte[]
	int[] deltas = null;
	byte[] byteDeltas = null;
	
	static final long serialVersionUID = 5294758822864464568L;
	
	/** Wraps an existing int array in direct mode. */
	public CompressedArray(int[] c){				
		values = c; length = c.length; mode=0; return;
	}
	
	/** Creates a new array from an old, with conversion */
	public CompressedArray(int []inArray, int offset, int len, int mtype){				
		length = len; mode=mtype;

		switch (mtype){
		case 1:
			encodeRuns(inArray,offset,inArray,offset);
			return;
		case 2:
		case 3:
		case 0:
			break;
		default:
			throw new RuntimeException(decode(""));
		}			

		if (mtype == 2){
			// delta compression
			int [] inc = new int[length];

			// store the base value
			int last = inArray[offset]; 
			inc[0] = last; int ptr = 1;
			offset++;

			for (;ptr<len;ptr++){
				int value=inArray[offset++];
				inc[ptr] = value - last; 
				last = value;
			}

			len = length;
			// and encode runs in this array
			encodeRuns(inc,0,inArray,offset-len);
			return;
		} 
			
		if (mtype == 0){
			values = new int[len];
			System.arraycopy(inArray,offset,values,0,len);
			return;
		}

		// pack into bytes
		packedBytes = new byte[len];	

		int ptr2 = len-1; offset = offset + len - 1;
		for (;ptr2>=0;ptr2--)
			packedBytes[ptr2] = (byte)inArray[offset--];
	}

	/** Take an existing array, convert to run-length */
	public void encodeRuns(int []inArray, int offset, int[] spareAry, int spareP){				
		// count the runs first; if there are too many,
		// the values are copied directly from spareAry

		int val = inArray[offset+length-1];
		int pp=1; int ptr = offset + length - 2;

		for (;ptr>=offset;ptr--){
			int val2 = inArray[ptr]; if (val2 == val) continue;
			pp++; val = val2;
		}

		if (pp > (length/2)){
			// can't compress run-length encoding
			// so just do direct
			mode = 0; values = new int[length]; 
			System.arraycopy(spareAry,spareP,values,0,length);
			return;
		}

		values = new int[pp]; runLengths = new int[pp];
		pp--;
		int pl = 1;
		ptr = offset + length - 2;
		int val2 = val=inArray[ptr+1];

		for (;ptr>=offset;ptr--){
			val = inArray[ptr];
			if (val != val2){
				values[pp] = val2; runLengths[pp--] = pl;				
				pl = 1; val2 = val;
			} else pl++;
		} values[pp] = val2; runLengths[pp--] = pl;
	}
	
	/** Write the inflated array into the given int[] array at
	 * the specified offset.*/
	public void decodeInts(int[] outArray, int st){					

		switch (mode){
		
		case 0:			
			// just copy to the out array
			int ptr = st + length - 1;
			for (int x=values.length-1;x>=0;x--)
				outArray[ptr--]=values[x];
			return;
		
		case 3:
			// inflate bytes to int 
			ptr=st+length;
			for (int x=packedBytes.length-1;x>=0;x--)
				outArray[--ptr]=(packedBytes[x]&0xff);
			return;

		case 1:
			// take a run-length encoded array and inflate it
			expandRuns(outArray,st);
			return;

		case 2:
			if (deltas == null) deltas = new int[length];
			expandRuns(deltas,0);
			int pos=0; int last = 0;
			ptr=st;
			for (;pos<length;pos++){				
				outArray[ptr++] = last = (deltas[pos] + last);
			}		
			return;

		default: throw new RuntimeException(decode(""));
		}		
	}

	/** Unpack a run-length encoded array into its ordinary form.  st
	 * is the start of the 'real array' to write into out[]. */	
	public void expandRuns(int [] out, int st){
		// st is the start index, then we work upwards from there
		int strt = st + length -1; // work backwards

		if ((strt) >= out.length) 
			throw new RuntimeException(decode(""));
		
		for (int c=values.length-1;c>=0;c--){		
			int val = values[c]; 
			int rep = strt - runLengths[c];

			for (int ptr=strt;ptr>rep;ptr--)
				out[ptr] = val;
			strt = rep;
		}
	}

	/** Return the value of the compressed array at a specific point. */
	public int valueAt(int pos){
		// return value at that point in uncompressed
		// array

		switch (mode){
		case 0:
			return values[pos];
		case 3:
			return packedBytes[pos]&0xff;
		case 1:
			return valueAtRun(pos);			
		case 2:
			// rebuild this value
			int[] temp = new int[length];
			decodeInts(temp,0);
			return temp[pos];			
		}	

		throw new RuntimeException(decode(""));
	}
	
	/** Get the value at a run-length encoded index. */
	int valueAtRun(int pos){

		if (runLengths == null){
			if (pos < values.length) return values[pos];
			throw new RuntimeException(decode(""));					
		}

		int lb = 0;
		int ub = runLengths[0];
		int rl = runLengths.length;

		for (int x=1;x<rl;x++){
			if ((pos >= lb)&&(pos < ub)) return values[x-1];
			lb = ub; ub += runLengths[x];
		}

		// hope the last one is catching it
		// but no guarantee that it is
		if ((pos >= lb)&&(pos < ub)) return values[rl-1];		
		throw new RuntimeException(decode(""));
		
	}
	
	/** Write the inflated array into the given byte[] array at
	 * the specified offset. */
	public void decodeBytes(byte[] outArray, int st){					

		switch (mode){
		
		case 0:			
			// take the ints in this case and convert into 
			// bytes by dropping the upper bits
			int ptr = st + length - 1;
			for (int x=values.length-1;x>=0;x--)
				outArray[ptr--]=(byte)(values[x]&0xff);
			return;
			
		case 3:
			// copy our existing bytes in directly
			ptr=st+length;
			for (int x=packedBytes.length-1;x>=0;x--)
				outArray[--ptr]=packedBytes[x];
			return;

		case 1:
			// take a run-length encoded array and inflate it
			expandRuns(outArray,st);
			return;

		case 2:
			if (byteDeltas == null) byteDeltas = new byte[length];
			expandRuns(byteDeltas,0);
			int pos=0; byte last = 0;
			ptr=st;
			for (;pos<length;pos++)
				outArray[ptr++] = last = (byte)(byteDeltas[pos] + last);
			return;		

		default: throw new RuntimeException(decode(""));
		}		
	}

	/** Expand a run-length encoded array into byte values */	
	public void expandRuns(byte[] out, int st){
		// st is the start index, then we work upwards from there
		int strt = st + length -1; // work backwards

		if ((strt) >= out.length) 
			throw new RuntimeException(decode(""));
		
		for (int c=values.length-1;c>=0;c--){			
			byte val = (byte)(values[c]&0xff); 
			int rep = strt - runLengths[c];

			for (int ptr=strt;ptr>rep;ptr--)
				out[ptr] = val;
			strt = rep;
		}
	}

	/** length of the stored values (the packed bytes in mode 3) */ 
	public final int getLength(){
		if (mode==3) // byte encoding
			return packedBytes.length;
		return values.length; 
	}
	
	/** Returns the string stored for the given mode. */
	public static final String modeName(int i){
		switch (i){
		case 0: return decode("");
		case 1: return decode("");
		case 2: return decode("");
		case 3: return decode("");
		}
		throw new RuntimeException(decode(""));
	}
				
	/** This reports the compressed storage size of this array.  It
	 *  does not count the length field or deltas field.
	 */

	public final int getStorageSize(){
		 
		switch (mode){
		case 0: return length*4;  
		case 1: return values.length*2*4;	
		case 2: return values.length*2*4; // emphasizes run-length component
		case 3: return length;
		}
		
		throw new RuntimeException(decode(""));
	}

	/** Decodes an obfuscated string literal. */
	private static String decode(String s){
		char[] chars = s.toCharArray();
		int len = chars.length;
		int i = 0;
		// for inputs of at most one char the first char is decoded before any bound check
		boolean checkBound = len > 1;
		while (true){
			if (checkBound && i >= len) return new String(chars);
			int key;
			switch (i % 5){
			case 0: key = 44; break;
			case 1: key = 90; break;
			case 2: key = 81; break;
			case 3: key = 94; break;
			default: key = 127; break;
			}
			chars[i] = (char)(chars[i] ^ key);
			i++;
			checkBound = true;
		}
	}
	
}

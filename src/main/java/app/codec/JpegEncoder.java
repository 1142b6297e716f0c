/*
 * Writes a JPEG stream for an AWT image. The constructor waits for the image to load, wraps it in
 * ImageData, and builds a JpegEncoder2 for the DCT and quantization and a HuffmanEncoder for
 * entropy coding. encode() then writes the header segments (JFIF APP0, comment, quantization
 * tables, frame, Huffman tables, scan), the coded 8x8 blocks, and the end marker, and flushes. The
 * header fields come from ImageData and from tables held by the quantizer and the Huffman encoder,
 * so they must match what encodeBlocks feeds those same objects. Every I/O error is logged and not
 * rethrown.
 */
package app.codec;

import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class JpegEncoder extends Frame
{
  BufferedOutputStream output;
  ImageData imageData;

  HuffmanEncoder encoder;
  JpegEncoder2   quantizer;

  int height;
  int width;

  /**
   * Static, so the assignment in the constructor changes the value seen by every instance.
   */
  static int     quality=50;

  public JpegEncoder(Image image, int quality, OutputStream oStream)
  {
    // Waiting here means ImageData reads the loaded pixels; an interrupt only ends the wait, and
    // construction goes on.
    MediaTracker tracker = new MediaTracker(this);
    tracker.addImage(image, 0);
     try {
     	tracker.waitForID(0);
     } catch (InterruptedException ie) {
     
     }
    this.quality = quality;

    imageData = new ImageData(image);

    width = imageData.width;
    height = imageData.height;

    output = new BufferedOutputStream(oStream);

    // The quantizer's tables depend on the quality passed in, and writeHeaders later writes those
    // same tables into the DQT segment.
    quantizer  = new JpegEncoder2(quality);

    encoder = new HuffmanEncoder(height,width);

  }


  /**
   * The order is needed: the tables must be in the stream before the block data that uses them,
   * and the final flush pushes the buffered bytes into the caller's stream.
   */
  public void encode()
  {
    writeHeaders(output);

    encodeBlocks(output);

    writeEndOfImage(output);

    try
    {
     output.flush();
    }
    catch(IOException e)
    {

				// Failures are logged, and the method still returns normally.
				Logger.logMessage(decode("")+e.getMessage());
    }

  }


 

 public void encodeBlocks(BufferedOutputStream output)
  {
    float[][] Ytable = new float[8][8];

    double[][] DCTtable = new double[8][8];
    int[] quantized = new int[64];


    // Holds, per component, the first quantized coefficient of its previous block; it is handed to
    // encodeBlock and updated after each block.
    int[] lastDCvalue = new int[imageData.componentCount];

    // Round the block grid up to a multiple of 8
    int numberOfCols = height % 8 != 0 ? (int)(Math.floor(height / 8.0) + 1.0) * 8 : height;
    int numberOfRows = width % 8 != 0 ? (int)(Math.floor(width / 8.0) + 1.0) * 8 : width;
  
    float[][] channel;

    // Limit the grid to what every component can supply
   for (int i=0; i < imageData.componentCount; i++)
    {
      // The smallest value over all components and the rounded size becomes the loop bound below.
      numberOfCols = Math.min(numberOfCols,imageData.scaleX[i]);
      numberOfRows = Math.min(numberOfRows,imageData.scaleY[i]);
    }

    for (int r=0; r<numberOfRows;r++) 
    {
      for (int c=0; c<numberOfCols;c++)
      {
	// Top-left pixel of the current block position, 8 pixels per step in each direction.
	int xpos = c * 8;
	int ypos = r * 8;
	
	for (int i=0;i<imageData.componentCount;i++)
	{
	  channel = (float[][])imageData.samples[i];
	  // A component with sampling factors above 1 contributes several blocks at each position,
	  // e.g. hFactor 2 and vFactor 2 gives four blocks offset by 8 pixels.
	  for (int blocksY=0; blocksY < imageData.vFactor[i]; blocksY++)
	  {
	    for (int blocksX=0; blocksX < imageData.hFactor[i]; blocksX++)
	    {
	      int xOffset = blocksX * 8;
	      int yOffset = blocksY * 8;

	      for (int x=0; x<8; x++) 
	      {
		for (int y=0; y<8; y++) 
		{
 
		  // The channel is indexed [row][column], so y picks the row and x the column.
		  Ytable[y][x]=channel[ypos+yOffset+y][xpos+xOffset+x];
		}
	      }

      DCTtable = quantizer.forwardDct(Ytable);
      // Each component is quantized with the table chosen by its quantTableId, the same id written
      // into the SOF segment.
      quantized = quantizer.quantize(DCTtable, imageData.quantTableId[i]);
     
    
       encoder.encodeBlock(output,quantized, lastDCvalue[i],
			    imageData.dcTableId[i], imageData.acTableId[i]);
   
      // Stored after encoding, so the next block of this component receives the value from this
      // block.
      lastDCvalue[i] = quantized[0];
	    }
	  }
	}
      }
   
		}

    // Called once, after the last block of every component.
    encoder.finish(output);
  }

  /**	Writes out the end of image marker
   */
  public void writeEndOfImage(BufferedOutputStream output)
  {
    byte[] EOI = {};

    writeMarker(EOI,output);
  }


 /**	Writes out the headers and data up to the encoded data
   *
   *	@param	output	stream to write out to
   */
  public void writeHeaders(BufferedOutputStream output)
  {
    byte[] SOI = {};
    // 18 bytes: two marker bytes plus the 16 that the length field counts, which is how
    // writeSegment knows to write all 18.
    byte[] APP0 = new byte[18];
    byte[] COM;
    // 134 = 2 marker bytes + 0x84 (132), and 132 = 2 length bytes + two tables of 1 id byte and 64
    // entries.
    byte[] DQT = new byte[134];
    // The fixed SOF length of 17 (2 length bytes, 6 header bytes, 3 bytes per component) and the
    // SOS length of 12 both fit exactly three components.
    byte[] SOF = new byte[19];
    byte[] DHT = new byte[4];
    byte[] SOS = new byte[14];
    int counts;

    writeMarker(SOI,output);

    /**	Define default APP0 data
     */
    APP0[0] = (byte)0xFF;      //  APP0 tag
    APP0[1] = (byte)0xE0;      //  APP0 tag
    APP0[2] = (byte)0;          //  Size (hi order byte)
    APP0[3] = (byte)16;         //  Size (low order byte)
    APP0[4] = (byte)'J';        //  ID='JFIF'
    APP0[5] = (byte)'F';
    APP0[6] = (byte)'I';
    APP0[7] = (byte)'F';
    // Byte 8 ends the identifier; then come version 1.0, density units 0, and X and Y densities of
    // 1 as 16-bit values.
    APP0[8] = (byte)0;
    APP0[9] = (byte)1;
    APP0[10] = (byte)0;
    APP0[11] = (byte)0;
    APP0[12] = (byte)0;
    APP0[13] = (byte)1;

    APP0[14] = (byte)0;
    APP0[15] = (byte)1;
    APP0[16] = (byte)0;        //  Xthumb
    APP0[17] = (byte)0;        //  Ythumb

    writeSegment(APP0, output);

    // The COM is the JPEG comment field.
    String nodeVersion = new String();
    
    	  
		nodeVersion = imageData.getComment();
	
    int size = nodeVersion.length();    
    COM = new byte[size+4];
    COM[0] = (byte)0xFF;
    COM[1] = (byte)0xFE;      //  COM tag
    // The length is split into high and low bytes; writeSegment reads these two bytes back and
    // writes size+2 bytes of COM.
    COM[2] = (byte)( (size>>8)  & (byte)0xFF );
    COM[3] = (byte)( size  & (byte)0xFF );
    System.arraycopy(imageData.comment.getBytes(),0,COM,4,imageData.comment.length());

    writeSegment(COM, output);

    DQT[0] = (byte)0xFF;
    DQT[1] = (byte)0xDB;       //  DQT tag
    DQT[2] = (byte)0;          //  length (high order byte)
    DQT[3] = (byte)0x84;       //  length (low order byte)

    int offset = 4;

    for (int i=0; i < 2; i++)
    {
      // reorder the quant matrix out of zigzag as we write it out
      int[] table = (int[])quantizer.quantTables[i];
      // High nibble 0 marks 8-bit entries and the low nibble is the table id, 0 or 1.
      DQT[offset++] = (byte)((0<<4) + i);
      for (int j=0; j < 64; j++)
        DQT[offset++] = (byte)table[zigzag[j]];
    }

    writeSegment(DQT, output);

	SOF[0] = (byte)0xFF;
    SOF[1] = (byte)0xC0;       //  Baseline SOF tag
    SOF[2] = (byte)0;
    SOF[3] = (byte)17;

    SOF[4] = (byte)imageData.precision;
    SOF[5] = (byte)( (imageData.width>>8) & (byte)0xFF );
    SOF[6] = (byte)( imageData.width & (byte)0xFF );
    SOF[7] = (byte)( (imageData.height>>8) & (byte)0xFF );
    SOF[8] = (byte)( imageData.height & (byte)0xFF );
    SOF[9] = (byte)(imageData.componentCount);

    offset = 10;
    for (int i=0; i < SOF[9]; i++)
    {
      SOF[offset++] = (byte)imageData.componentIds[i];
      // Horizontal factor in the high nibble and vertical in the low, e.g. 2 and 1 give 0x21.
      SOF[offset++] = (byte)((imageData.hFactor[i]<<4) + imageData.vFactor[i]);
      SOF[offset++] = (byte)imageData.quantTableId[i];
    }

    writeSegment(SOF, output);

    // This method will deduce the length of the segment and the data needed in the
    // tableCount and tableValues vectors.  It then converts these into a byte[] and
    // writes out the DHT segement
    DHT[0] = (byte)0xFF;
    DHT[1] = (byte)0xC4;     // DHT tag

    int dhtOffset = 4;
    int dhtLength = 4;


    byte[] dhtCount = new byte[17];

    for (int i=0; i < 4; i++)
    {
      // At the start of every pass dhtOffset equals dhtLength, so these indexes run 0 to 16 in
      // dhtCount; byte 0 is element 0 of the table's counts array.
      dhtCount[dhtOffset++ - dhtLength] = (byte)(((int[])encoder.tableCounts.elementAt(i))[0]);

      counts = 0;
      for (int j=1; j < 17; j++)
      {
        int count = ((int[])encoder.tableCounts.elementAt(i))[j];
        dhtCount[dhtOffset++ - dhtLength] = (byte)count;
        // counts ends as the number of code values that follow, the sum of elements 1 to 16.
        counts += count;
      }

      byte[] dhtValues = new byte[counts];
      int offsetBegin = dhtOffset;
      for (int j=0; j < counts; j++)
      {
        int countsValues = ((int[])encoder.tableValues.elementAt(i))[j];

        dhtValues[dhtOffset++ - offsetBegin] = (byte)countsValues;
      }

      // The segment grows by 17 + counts bytes per table, e.g. a first table with 12 values takes
      // dhtOffset from 4 to 21 to 33, so all four tables end up in one DHT segment.
      byte[] dhtBigger = new byte[dhtOffset];
      System.arraycopy(DHT, 0, dhtBigger, 0, dhtLength);
      System.arraycopy(dhtCount, 0, dhtBigger, dhtLength, 17);
      System.arraycopy(dhtValues, 0, dhtBigger, dhtLength+17, counts);
      DHT = dhtBigger;
      dhtLength = dhtOffset;
    }

    // The length field counts everything except the two marker bytes.
    DHT[2] = (byte)( (dhtLength-2)>>8 & (byte)0xFF );
    DHT[3] = (byte)( (dhtLength-2) & (byte)0xFF );

    writeSegment(DHT, output);

    SOS[0] = (byte)0xFF;
    SOS[1] = (byte)0xDA;
    SOS[2] = (byte)0;
    SOS[3] = (byte)12;
    SOS[4] = (byte)imageData.componentCount;

    offset = 5;
    for (int i=0; i < SOS[4]; i++)
    {
      SOS[offset++] = (byte)imageData.componentIds[i];
      // DC table id in the high nibble, AC table id in the low, matching the ids passed to
      // encodeBlock.
      SOS[offset++] = (byte)( (imageData.dcTableId[i] << 4) + imageData.acTableId[i] );
    }

    SOS[offset++] = (byte)imageData.spectralStart;
    SOS[offset++] = (byte)imageData.spectralEnd;
    SOS[offset++] = (byte)( (imageData.approxHigh << 4) + imageData.approxLow );

    writeSegment(SOS, output);
  }


  /**
   * Maps position j in written order to a row-major index within an 8x8 block, e.g. zigzag[2] = 8
   * is row 1, column 0; public static, so one shared table serves all instances.
   */
  static public int[] zigzag = new int[64];
  static { 
    zigzag[0] = 0;     zigzag[1] = 1;    zigzag[2] = 8;    zigzag[3] = 16;
   zigzag[4] = 9;     zigzag[5] = 2;    zigzag[6] = 3;    zigzag[7] = 10;
   zigzag[8] = 17;    zigzag[9] = 24;   zigzag[10] = 32;  zigzag[11] = 25;
   zigzag[12] = 18;   zigzag[13] = 11;  zigzag[14] = 4;   zigzag[15] = 5;
   zigzag[16] = 12;   zigzag[17] = 19;  zigzag[18] = 26;  zigzag[19] = 33;
   zigzag[20] = 40;   zigzag[21] = 48;  zigzag[22] = 41;  zigzag[23] = 34;
   zigzag[24] = 27;   zigzag[25] = 20;  zigzag[26] = 13;  zigzag[27] = 6;
   zigzag[28] = 7;    zigzag[29] = 14;  zigzag[30] = 21;  zigzag[31] = 28;
   zigzag[32] = 35;   zigzag[33] = 42;  zigzag[34] = 49;  zigzag[35] = 56;
   zigzag[36] = 57;   zigzag[37] = 50;  zigzag[38] = 43;  zigzag[39] = 36;
   zigzag[40] = 29;   zigzag[41] = 22;  zigzag[42] = 15;  zigzag[43] = 23;
   zigzag[44] = 30;   zigzag[45] = 37;  zigzag[46] = 44;  zigzag[47] = 51;
   zigzag[48] = 58;   zigzag[49] = 59;  zigzag[50] = 52;  zigzag[51] = 45;
   zigzag[52] = 38;   zigzag[53] = 31;  zigzag[54] = 39;  zigzag[55] = 46;
   zigzag[56] = 53;   zigzag[57] = 60;  zigzag[58] = 61;  zigzag[59] = 54;
   zigzag[60] = 47;   zigzag[61] = 55;  zigzag[62] = 62;  zigzag[63] = 63;
  }
  

  /** Writes the first two bytes of a marker out to the stream
   */
  void writeMarker(byte[] data, BufferedOutputStream output)
  {
    try
    {
      output.write(data,0,2);
    }
    catch(IOException e)
    {
	Logger.logMessage(decode("")+e.getMessage());
    }

  }


  /** Reads the segment length from bytes 2 and 3 and writes the segment out
   *	@param	data	data to write out
   *	@param	output	OutputStream to write out to
   */
  void writeSegment(byte[] data, BufferedOutputStream output)
  {
    try
    {
      // Masking stops sign extension: the DQT length byte 0x84 would otherwise read as -124. The
      // +2 adds the marker bytes the length field leaves out, e.g. APP0's 16 becomes 18.
      int length = ((data[2] & 0xFF)<<8) + (data[3] & 0xFF);
      output.write(data,0, length+2);
    }
    catch(IOException e)
    {
	Logger.logMessage(decode("")+e.getMessage());
    }
  }

  // Reverses the XOR scrambling of an embedded string
  private static String decode(String s)
  {
    // Each character is XORed with a key chosen by its index mod 5, so the keys repeat every five
    // characters; XOR undoes itself, so one routine both scrambles and unscrambles.
    char[] chars = s.toCharArray();
    int i = 0;
    do
    {
      int key;
      switch (i % 5)
      {
        case 0:
          key = 38;
          break;
        case 1:
          key = 9;
          break;
        case 2:
          key = 78;
          break;
        case 3:
          key = 84;
          break;
        default:
          key = 99;
          break;
      }
      chars[i] = (char)(chars[i] ^ key);
      i++;
    }
    while (i < chars.length);
    return new String(chars);
  }
}

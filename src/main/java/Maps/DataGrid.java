/*
 * Stores values as fixed-length blocks of CompressedArray, one block per row. Reads go through
 * readBlock or getValue, which use the first of these that applies: a pattern generator, a
 * transform of the parent grid's matching block, or the stored block. A null block reads as zeros.
 * Writes from setValueAt are not encoded at once: they are queued per block as (value, position)
 * lists. flushBlock merges the queue into the block and re-encodes it before the next read of that
 * block.
 */
package Maps;

import java.io.Serializable;

import app.codec.IntVector;

/**
 * Grid of values stored as blocks of compressed arrays; values may also be
 * produced by a pattern generator or derived from a parent grid.
 */
public class DataGrid implements Serializable {
  /**
   * One entry per block; null means nothing stored yet, which reads as zeros unless writes are
   * queued.
   */
  CompressedArray[] blocks;
  /**
   * length is the total value count and blockLength the values per block; the range readers step
   * their output base by blockLength per block.
   */
  int length, blockLength;

  PatternGenerator filter = null;
  ColorChannelOp transform = null;
  DataGrid parent = null;
  /**
   * Buffer of blockLength ints, shared by derived reads of the parent and by flushBlock.
   */
  int[] scratch = null;

  /**
   * Passed as the mode flags to every CompressedArray built by setBlock and named by describe().
   */
  int depth = 0;

  /**
   * Despite the names, sparseIndex holds the queued values and sparseValue their in-block
   * positions, as parallel lists per block.
   */
  IntVector[] sparseIndex = null, sparseValue = null;
  /**
   * A state of 1 marks a block with queued writes.
   */
  int[] sparseState = null;

  /**
   * After this, block i is read by decoding the parent's block i into scratch and passing it to
   * transform. The parent's blockLength must not exceed this grid's.
   */
  void attach(ColorChannelOp transform, DataGrid parent) {
    this.transform = transform;
    this.parent = parent;

    this.scratch = new int[blockLength];
  }

  /**
   * Copies only the shape; every block starts null, so the new grid reads as all zeros.
   */
  public DataGrid(DataGrid source, int flags) {
    this.blocks = new CompressedArray[source.blockCount()];
    this.length = source.length;
    this.blockLength = source.blockLength;
    this.depth = flags;
  }

  public DataGrid(DataGrid source) {
    // Single-block sources get flags 0, multi-block sources get 1.
    this(source, source.blockCount() == 1 ? 0 : 1);
  }

  public DataGrid(int[] data, int flags) {
    this.blocks = new CompressedArray[] { new CompressedArray(data) };
    this.length = data.length;
    this.blockLength = data.length;
    this.depth = flags;
  }

  public DataGrid(int[] data) {
    this(data, 0);
  }

  /**
   * Splits data into equal blocks, for example 12 values with blockSize 4 give 3 blocks at bases
   * 0, 4 and 8; a remainder throws.
   */
  public DataGrid(int[] data, int blockSize, int flags) {

   if (data.length % blockSize != 0) {
      throw new RuntimeException("");
    }

    blocks = new CompressedArray[data.length / blockSize];

    for (int i = 0, base = 0; i < blocks.length; i++, base += blockSize) {
      blocks[i] = new CompressedArray(data, base, blockSize, flags);
    }

    length = data.length;
    blockLength = blockSize;
    depth = flags;
  }

  final void setBlock(int[] data, int base, int blockIndex) {
    // Generated or derived grids have no stored blocks to replace.
    if (filter != null || transform != null) {
      throw new RuntimeException("");
    }

    blocks[blockIndex] = new CompressedArray(data, base, blockLength, depth);
  }

  public int[] toIntArray() {
    int[] result = new int[length];
    readRange(0, blockCount(), result, 0);

    return result;
  }

 void readRange(int bstart, int count, int[] data, int base) {

   for (int i = 0; i < count; i++, base += blockLength) {
      readBlock(data, base, bstart + i);
    }
  }

  /**
   * The filter is given the block index and block count but not base, so it fills data by its own
   * layout.
   */
  final void readBlock(int[] data, int base, int blockIndex) {

    if (filter != null) {
      filter.fillInts(data, blockIndex, blocks.length);

      return;
    }

    if (transform != null) {
      parent.readBlock(scratch, 0, blockIndex);
      transform.apply(data, scratch, base);

      return;
    }

    // An absent block with no queued writes reads as zeros without creating storage.
    if (blocks[blockIndex] == null && !isSparse(blockIndex)) {
      clearInts(data, base, blockLength);

      return;
    }

    // Queued writes are merged first, so the decode sees them.
    flushBlock(blockIndex);
    blocks[blockIndex].decodeInts(data, base);
  }

  static final void clearInts(int[] data, int base, int count) {

    for (int i = count - 1; i >= 0; i--) {
      data[base + i] = 0;
    }

  }

  public byte[] toByteArray() {
    byte[] result = new byte[length];
    readRangeBytes(0, blockCount(), result, 0);

    return result;
  }

  void readRangeBytes(int bstart, int count, byte[] data, int base) {

    for (int i = 0; i < count; i++, base += blockLength) {
      readBlockBytes(data, base, bstart + i);
    }

  }

  final void readBlockBytes(byte[] data, int base, int blockIndex) {

    if (filter != null) {
      filter.fillBytes(data, blockIndex, blocks.length);

      return;
    }

    // Even for byte output, the parent is read as ints into scratch.
    if (transform != null) {
      parent.readBlock(scratch, 0, blockIndex);
      transform.apply(data, scratch, base);

      return;
    }

    if (blocks[blockIndex] == null && !isSparse(blockIndex)) {
      clearBytes(data, base, blockLength);

      return;
    }

    flushBlock(blockIndex);
    blocks[blockIndex].decodeBytes(data, base);
  }

  static final void clearBytes(byte[] data, int base, int count) {

    for (int i = count - 1; i >= 0; i--) {
      data[base + i] = (byte) 0;
    }

  }

  void checkBlock(int blockIndex) {

    if (blocks[blockIndex] == null) {
      throw new RuntimeException("" + blockIndex + "");
    }
  }

  /**
   * Throws when the block is absent; otherwise merges queued writes and returns the block's values
   * field.
   */
  int[] getBlockData(int blockIndex) {
    checkBlock(blockIndex);

    flushBlock(blockIndex);

    return blocks[blockIndex].values;
  }

  /**
   * Only for single-block grids; creates an all-zero block on first use.
   */
  int[] getSingleBlock() {
    if (blocks.length != 1) {
      throw new RuntimeException("");
    }

    if (blocks[0] == null) {
      blocks[0] = new CompressedArray(new int[blockLength], 0, blockLength,
          depth);
    }

    flushBlock(0);

    return blocks[0].values;
  }

  final int getValue(int index, int blockIndex) {

    if (filter != null) {
      return filter.patternAt(index, blockIndex, blockLength,
          blocks.length);
    }

    if (transform != null) {
      // The transform is applied value by value to the parent's value.
      return transform.apply(parent.getValue(index, blockIndex));
    }

    if (blocks[blockIndex] == null && !isSparse(blockIndex))
      return 0;

    // Each read after a write re-encodes the whole block, so mixing writes and reads re-encodes
    // often.
    flushBlock(blockIndex);

    return blocks[blockIndex].valueAt(index);
  }

  final int getValueAt(int index) {

    // For example, with blockLength 100, index 250 maps to block 2, position 50.
    return getValue(index % blockLength, index / blockLength);
  }

  /**
   * Treats the in-block position as x and the block index as y. Cells outside [0,maxX) by [0,maxY)
   * stay -1; for example, minX -2 leaves the first two columns at -1.
   */
  public int[] getRegion(int minX, int minY, int maxX, int maxY, int dimX,
      int dimY) {

    int[] result = new int[dimX * dimY];

    for (int i = result.length - 1; i >= 0; i--) {
      result[i] = -1;
    }

    for (int j = 0, y = minY; j < dimY; j++, y++) {

      for (int i = 0, x = minX; i < dimX; i++, x++) {

        if (y < 0 || y >= maxY || x < 0 || x >= maxX) {
          continue;
        }

        result[j * dimX + i] = getValue(x, y);
      }

    }

    return result;
  }

  final void initSparse() {

    if (sparseIndex == null) {
      sparseIndex = new IntVector[blocks.length];
      sparseValue = new IntVector[blocks.length];
      sparseState = new int[blocks.length];
    }

  }

  final void ensureSparse(int blockIndex) {
    initSparse();

    if (sparseIndex[blockIndex] == null) {
      sparseIndex[blockIndex] = new IntVector();
      sparseValue[blockIndex] = new IntVector();
    }

  }

  final void clearSparse(int blockIndex) {
    sparseIndex[blockIndex] = null;
    sparseValue[blockIndex] = null;
    sparseState[blockIndex] = 0;
  }

  final boolean isSparse(int blockIndex) {

    return (sparseIndex != null && sparseState[blockIndex] == 1) ? true : false;
  }

  /**
   * Rebuilds the block in scratch: zeros, then the existing encoding, then the queued writes in
   * order, so a later write to the same position wins. It then re-encodes through setBlock and
   * drops the queue.
   */
  final void flushBlock(int blockIndex) {

    if (isSparse(blockIndex)) {

      if (scratch == null) {
        scratch = new int[blockLength];
      }

      clearInts(scratch, 0, blockLength);

      int[] temp = scratch;

      if (blocks[blockIndex] != null) {
        blocks[blockIndex].decodeInts(temp, 0);
      }

      IntVector indexList = sparseIndex[blockIndex];
      IntVector valueList = sparseValue[blockIndex];

      for (int i = 0, size = indexList.size(); i < size; i++) {
        temp[valueList.elementAt(i)] = indexList.elementAt(i);
      }

      setBlock(temp, 0, blockIndex);

      clearSparse(blockIndex);
    }

  }

  /**
   * Duplicates are kept; positions are not checked until the flush indexes scratch with them.
   */
  public final void setSparseValue(int index, int blockIndex, int value) {

    ensureSparse(blockIndex);

    sparseIndex[blockIndex].addElement(value);
    sparseValue[blockIndex].addElement(index);

    sparseState[blockIndex] = 1;
  }

  public final void setValueAt(int index, int value) {

    setSparseValue(index % blockLength, index / blockLength, value);
  }

  public final int blockCount() {

    return blocks.length;
  }

  public final int getBlockLength(int blockIndex) {

    // Generated or derived grids report blockLength, absent blocks report 1 and stored blocks
    // report their encoded length.
    return (filter != null || transform != null) ? blockLength : blocks[blockIndex] == null ? 1
        : blocks[blockIndex].getLength();
  }

  /** The value at column x of row y. */
  public final int valueAt(int x, int y) {

    return getValue(x, y);
  }

  /** The storage mode of one row. */
  public final String describe(int blockIndex) {

    // An absent block is described by the grid's own depth.
    return blocks[blockIndex] == null ? describe() : CompressedArray.modeName(blocks[blockIndex].mode);
  }

  public final String describe() {

    return CompressedArray.modeName(this.depth);
  }

  /**
   * Absent blocks and queued writes add nothing to the sum.
   */
  public final int getStorageSize() {
    int sum = 0;

   for (int i = blocks.length - 1; i >= 0; i--) {

      if (blocks[i] != null) {
        sum += blocks[i].getStorageSize();
      }

    }

    return sum;
  }

  public final int getMemorySize() {

    // Four bytes per int across all blocks, for example 3 blocks of 100 give 1200.
    return blockLength * blockCount() * 4;
  }

  static final long serialVersionUID = -4692855729297526488L;

}

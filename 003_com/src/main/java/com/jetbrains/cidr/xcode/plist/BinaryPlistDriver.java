/*
 * Parses a binary property list held fully in memory into a Plist whose root is a dictionary or an
 * array. read checks the 32-byte trailer and loads the offset table into myOffsets. It then
 * decodes the top object through readObject, which recurses by object number into arrays and
 * dictionaries, with lengthAndStart decoding counts and readUInt every big-endian field. The three
 * fields hold the state of one parse, which is why read is synchronized and clears them
 * afterwards. Writing always throws.
 */
package com.jetbrains.cidr.xcode.plist;

import com.jetbrains.cidr.xcode.Dictionary;
import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reads the binary property-list format ({@code bplist00}): the trailer gives the offset table, the offset table
 * the objects; containers refer to their elements by object number.
 */
public class BinaryPlistDriver implements PlistDriver {
  /** Seconds from 1970-01-01 to 2001-01-01, the epoch of binary plist dates. */
  private static final long APPLE_EPOCH_SECONDS = 978307200L;

  /**
   * Set by read for the length of one parse; readUInt and readObject use them and rely on read
   * having set them first.
   */
  private byte[] myBytes;
  private long[] myOffsets;
  private int myRefSize;

  public static boolean isBinaryPlist(byte @NotNull [] content) {
    // Only the six-byte prefix is compared, and the version bytes after it are not checked;
    // ISO-8859-1 maps each byte to one char, so any bytes decode without error.
    return content.length >= 8 && new String(content, 0, 6, StandardCharsets.ISO_8859_1).equals("bplist");
  }

  @NotNull
  @Override
  public synchronized Plist read(byte @NotNull [] content) throws IOException {
    // 8 header bytes plus the 32-byte trailer is the smallest size that can hold both.
    if (!isBinaryPlist(content) || content.length < 8 + 32) throw new IOException("Not a binary property list");
    myBytes = content;
    int trailer = content.length - 32;
    // Trailer layout as read here: byte 6 is the width of each offset-table entry and byte 7 the
    // width of each object reference. Then come three big-endian 8-byte numbers: object count, top
    // object number and offset-table position.
    int offsetSize = content[trailer + 6] & 0xFF;
    myRefSize = content[trailer + 7] & 0xFF;
    long count = readUInt(trailer + 8, 8);
    long top = readUInt(trailer + 16, 8);
    long tableOffset = readUInt(trailer + 24, 8);
    // Checked before allocating: a count no larger than the file keeps the array bounded, the top
    // object must exist, and the table must end before the trailer.
    if (count <= 0 || count > content.length || top >= count || tableOffset + count * offsetSize > trailer) {
      throw new IOException("Malformed binary property list trailer");
    }
    myOffsets = new long[(int)count];
    for (int i = 0; i < count; i++) {
      // Each entry is offsetSize bytes wide; with offsetSize 2, entry 3 starts at tableOffset + 6.
      myOffsets[i] = readUInt((int)(tableOffset + (long)i * offsetSize), offsetSize);
    }
    try {
      Object root = readObject((int)top, 0);
      if (root instanceof Dictionary) return new Plist((Dictionary)root);
      if (root instanceof List) return new Plist((List<?>)root);
      throw new IOException("Property list root is neither a dictionary nor an array");
    }
    catch (IndexOutOfBoundsException e) {
      throw new IOException("Malformed binary property list", e);
    }
    finally {
      // Dropping the references frees the content and leaves no state behind for the next call.
      myBytes = null;
      myOffsets = null;
    }
  }

  @Override
  public void write(@NotNull Plist plist, @NotNull File file) throws IOException {
    throw new IOException("Writing binary property lists is not supported; write XML instead: " + file);
  }

  private long readUInt(int offset, int size) {
    long result = 0;
    // Big-endian unsigned: bytes 0x01 0x02 give 258. With size 8 the top bit lands in the sign, so
    // an 8-byte field comes out as its two's-complement long.
    for (int i = 0; i < size; i++) result = (result << 8) | (myBytes[offset + i] & 0xFF);
    return result;
  }

  private Object readObject(int ref, int depth) throws IOException {
    // Bounds the recursion, so references that loop back end in an IOException instead of a stack
    // overflow.
    if (depth > 512) throw new IOException("Property list nested too deeply");
    if (ref < 0 || ref >= myOffsets.length) throw new IOException("Object reference out of range: " + ref);
    int offset = (int)myOffsets[ref];
    int marker = myBytes[offset] & 0xFF;
    // The high nibble picks the type; the low nibble carries a size exponent, a count or the
    // boolean code.
    int kind = marker >> 4;
    int info = marker & 0x0F;
    switch (kind) {
      case 0x0:
        if (info == 0x8) return Boolean.FALSE;
        if (info == 0x9) return Boolean.TRUE;
        return null;
      case 0x1: {
        int size = 1 << info;
        if (size <= 4) {
          long value = readUInt(offset + 1, size);
          // Sizes up to 4 bytes are unsigned: 0xFFFFFFFF is 4294967295, above Integer.MAX_VALUE,
          // so it stays a Long. The Object casts stop the conditional from promoting the int
          // branch to long.
          return value <= Integer.MAX_VALUE ? (Object)(int)value : (Object)value;
        }
        if (size == 8) {
          long value = readUInt(offset + 1, 8);
          // Eight bytes are read as signed, so negative numbers survive, and values that fit in an
          // int are narrowed to Integer.
          return value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE ? (Object)(int)value : (Object)value;
        }
        // Wider sizes, such as 16 bytes for info 4, become a signed BigInteger built from the raw
        // bytes.
        byte[] big = new byte[size];
        System.arraycopy(myBytes, offset + 1, big, 0, size);
        return new BigInteger(big);
      }
      case 0x2: {
        int size = 1 << info;
        long bits = readUInt(offset + 1, size);
        // 4-byte reals are widened, so callers only ever see Double.
        return size == 4 ? (double)Float.intBitsToFloat((int)bits) : Double.longBitsToDouble(bits);
      }
      case 0x3: {
        double seconds = Double.longBitsToDouble(readUInt(offset + 1, 8));
        // Seconds counted from the binary epoch become milliseconds since 1970: 0.5 seconds gives
        // APPLE_EPOCH_SECONDS * 1000 + 500.
        return new Date((long)((seconds + APPLE_EPOCH_SECONDS) * 1000));
      }
      case 0x4: {
        int[] lengthAndStart = lengthAndStart(offset, info);
        byte[] data = new byte[lengthAndStart[0]];
        System.arraycopy(myBytes, lengthAndStart[1], data, 0, data.length);
        return data;
      }
      case 0x5: {
        int[] ls = lengthAndStart(offset, info);
        return new String(myBytes, ls[1], ls[0], StandardCharsets.US_ASCII);
      }
      case 0x6: {
        int[] ls = lengthAndStart(offset, info);
        // Here the length counts UTF-16 code units of two bytes each, unlike the byte count of an
        // ASCII string.
        return new String(myBytes, ls[1], ls[0] * 2, StandardCharsets.UTF_16BE);
      }
      case 0x8:
        // Holds info + 1 bytes and comes back as an unsigned Long, not an Integer.
        return readUInt(offset + 1, info + 1);
      case 0xA:
      // Kinds 0xA and 0xC are both read into a List, in stored order.
      case 0xC: {
        int[] ls = lengthAndStart(offset, info);
        List<Object> result = new ArrayList<>(ls[0]);
        for (int i = 0; i < ls[0]; i++) {
          // The content is a run of myRefSize-byte object numbers, each decoded one level deeper.
          result.add(readObject((int)readUInt(ls[1] + i * myRefSize, myRefSize), depth + 1));
        }
        return result;
      }
      case 0xD: {
        int[] ls = lengthAndStart(offset, info);
        Dictionary result = new Dictionary();
        // Dictionary content is all key references first, then all value references in the same
        // order; with 3 entries and 2-byte references the values start 6 bytes after the keys.
        int values = ls[1] + ls[0] * myRefSize;
        for (int i = 0; i < ls[0]; i++) {
          Object key = readObject((int)readUInt(ls[1] + i * myRefSize, myRefSize), depth + 1);
          Object value = readObject((int)readUInt(values + i * myRefSize, myRefSize), depth + 1);
          // Keys are stored as their String.valueOf text, so a non-string key object still becomes
          // a text key.
          result.put(String.valueOf(key), value);
        }
        return result;
      }
      default:
        throw new IOException("Unknown binary property list object 0x" + Integer.toHexString(marker));
    }
  }

  /** The element count of a data, string or container object and where its content starts. */
  private int[] lengthAndStart(int offset, int info) throws IOException {
    // A low nibble below 0xF is the count itself; 0xF means an integer object follows. Example:
    // marker 0x5F then 0x10 0x14 gives size 1, length 20, and content starting at offset + 3.
    if (info != 0xF) return new int[]{info, offset + 1};
    int intMarker = myBytes[offset + 1] & 0xFF;
    if ((intMarker >> 4) != 0x1) throw new IOException("Malformed length at offset " + offset);
    int size = 1 << (intMarker & 0x0F);
    long length = readUInt(offset + 2, size);
    // Rejects counts larger than the whole file before they size an array.
    if (length > myBytes.length) throw new IOException("Length out of range at offset " + offset);
    return new int[]{(int)length, offset + 2 + size};
  }
}

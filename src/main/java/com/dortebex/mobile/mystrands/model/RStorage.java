package com.dortebex.mobile.mystrands.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** RStorage - a class containing methods and constants necessary for
 * using RMS or similar reliable persistent storage.  This is a static
 * class used to pack and unpack bytes and small arrays of bytes for
 * reliable storage.  All values are in network byte order.  Major
 * assumption is that records can be read in the same order they were
 * written.  The idea is that this is for fixed order records in
 * RecordStores.  Have fun with it.
 */
public class RStorage {
    /**
     * A long mask drops the sign extension of each byte and keeps the shifts in long arithmetic.
     */
    private static final long ff = 0xFFL;

    /**
     * Converts a long to eight bytes in network byte order
     * @param num the value to be converted.
     * @return the byte array
     */
    public static byte[] longToBytes(long num) {
        // The lowest byte goes last: 0x0102 gives {0,0,0,0,0,0,1,2}. Since >> keeps the sign, -1
        // gives eight 0xFF bytes.
        byte[] ret = new byte[8];
        byte t = '\00';
        for (int i=0; i<8; i++) {
            t=(byte)(num & ff);
            ret[7-i]=t;
            num=num >> 8;
        }
        return ret;
    }
    /**
     * Only the low four bytes of num are kept.
     */
    public static byte[] intToBytes(long num) {
        byte[] ret = new byte[4];
        byte t = '\00';
        for (int i=0; i<4; i++) {
            t=(byte)(num & ff);
            ret[3-i]=t;
            num=num >> 8;
        }
        return ret;
    }
    public static byte[] shortToBytes(short num) {
        byte[] ret = new byte[2];
        byte t = '\00';
        for (int i=0; i<2; i++) {
            t=(byte)(num & 0xFF);
            ret[1-i]=t;
            num >>= 8;
        }
        return ret;
    }

    /**
     * bytesToLong maps a byte array to a long in network byte
     * order (bigendian).
     * @param b the byte array to convert.  Must be 8 bytes or fewer.
     * @return the long
     * @throws IllegalArgumentException if b exceeds eight bytes
     */
    public static long bytesToLong(byte[] b)
        throws IllegalArgumentException {
        if (b.length > 8)
            throw new IllegalArgumentException("long holds 8 bytes");
        return bytesToLong(b, 0, b.length);
    }

    /**
     * bytesToLong maps a byte array to a long in network byte
     * order (bigendian).
     * @param b the byte array to convert.
     * @param start the index into the raw byte array from which
     * to extract the bytes
     * @param len the number of bytes
     */
    public static long bytesToLong(byte[] b, int start, int len) {
        long ret = 0;
        // With fewer than 8 bytes nothing is sign-extended: {0xFF} gives 255, not -1. If len is 0
        // the loop does not run and 0 is returned.
        int shifter = 8 * (len - 1);
        for (int i=0; i<len; i++) {
            ret = ret | (ff & b[i + start]) << shifter;
            shifter -= 8;
        }
        return ret;
    }

    /**
     * bytesToInt maps a byte array to a int in network byte
     * order (bigendian).
     * @param b the byte array to convert.  Must be 4 bytes or fewer.
     * @return the int
     * @throws IllegalArgumentException if b exceeds 4 bytes
     */
    public static int bytesToInt(byte[] b)
        throws IllegalArgumentException {
        if (b.length > 4)
            throw new IllegalArgumentException("int holds 4 bytes");
        return bytesToInt(b, 0, b.length);
    }

    /**
     * bytesToInt maps a byte array to a int in network byte
     * order (bigendian).
     * @param b the byte array to convert.
     * @param start the index into the raw byte array from which
     * to extract the bytes
     * @param len the number of bytes
     */
    public static int bytesToInt(byte[] b, int start, int len) {
        int ret = 0;
        int shifter = 8 * (len - 1);
        for (int i=0; i<len; i++) {
            // The shift is done in long and then cut to int, so four bytes {0xFF,0xFF,0xFF,0xFE}
            // give -2.
            ret = (int)(ret | (ff & b[i + start]) << shifter);
            shifter -= 8;
        }
        return ret;
    }

    /**
     * bytesToShort maps a byte array to a short in network byte
     * order (bigendian).
     * @param b the byte array to convert.  Must be 2 bytes or fewer.
     * @return the short
     * @throws IllegalArgumentException if b exceeds 2 bytes
     */
    public static short bytesToShort(byte[] b)
        throws IllegalArgumentException {
        if (b.length > 2)
            throw new IllegalArgumentException("short holds 2 bytes");
        return bytesToShort(b, 0, b.length);
    }

    /**
     * bytesToShort maps a byte array to a short in network byte
     * order (bigendian).
     * @param b the byte array to convert.
     * @param start the index into the raw byte array from which
     * to extract the bytes
     * @param len the number of bytes
     */
    public static short bytesToShort(byte[] b, int start, int len) {
        short ret = 0;
        int shifter = 8 * (len - 1);
        for (int i=0; i<len; i++) {
            // The cast to short keeps the sign: {0xFF,0xFE} gives -2.
            ret = (short)(ret | (ff & b[i + start]) << shifter);
            shifter -= 8;
        }
        return ret;
    }

    // The following methods assume the half-short (2 byte)
    // length field

    /**
     * extract a String from a byte array where the first two
     * bytes represent the length of the string.
     * @param rec the byte array to convert.
     * @return the string
     */
    public static String extractString(byte[] rec) {
        // A length field of 0x8000 or more reads as negative, and then "" is returned.
        short len = bytesToShort(rec, 0, 2);
        if (0 >= len)
            return "";
        // Decoded with the platform default encoding, the same one String.getBytes uses when
        // writing.
        return new String(rec, 2, len);
    }

    /**
     * read a string from a byte stream.  This assumes the first
     * two bytes represent the string length
     * @param b the byte array input stream to read
     * @return the string just read
     */
    public static String readString(ByteArrayInputStream b)
        throws java.io.IOException{
        byte[] lb = new byte[2];
        b.read(lb, 0, 2);
        short len = bytesToShort(lb, 0, 2);
        // The length counts bytes, not characters; zero or negative lengths read no data and give
        // "".
        if (0 < len) {
            byte[] s = new byte[len];
            b.read(s, 0, len);
            return new String(s);
        }
        return "";
    }

    /**
     * write a string to a byte stream with the first two bytes
     * representing the length of the string.
     * @param b the byte array output stream to write to
     * @param s the string to write
     * @return the original byte array output stream
     */ 
    public static ByteArrayOutputStream writeString(ByteArrayOutputStream b,
            String s)
        throws java.io.IOException {
        // A string must encode to at most 32767 bytes, or the short length field wraps.
        byte[] bb = s.getBytes();
        short ss = (short)bb.length;
        b.write(shortToBytes(ss));
        // An empty string is stored as just its two zero length bytes.
        if (0 < ss) {
            b.write(bb);
        }

        return b;
    }

    /**
     * write a short in network order to an output stream
     */
    public static ByteArrayOutputStream writeShort(ByteArrayOutputStream s,
            short sh)
            throws java.io.IOException {
        s.write(shortToBytes(sh));
        return s;
    }

    /**
     * write a int in network order to an output stream
     */
    public static ByteArrayOutputStream writeInt(ByteArrayOutputStream s,
            int i)
            throws java.io.IOException {
        s.write(intToBytes(i));
        return s;
    }

    /**
     * write a long in network order to an output stream
     */
    public static ByteArrayOutputStream writeLong(ByteArrayOutputStream s,
            long ll)
            throws java.io.IOException {
        s.write(longToBytes(ll));
        return s;
    }

    /**
     * read a short from a byte stream.
     * @param s the input stream to read
     * @return the short just read
     */
    public static short readShort(InputStream s)
            throws java.io.IOException {
        byte[] tmp = new byte[2];
        s.read(tmp, 0, 2);
        return bytesToShort(tmp, 0, 2);
    }

    /**
     * read a int from a byte stream.
     * @param s the input stream to read
     * @return the int just read
     */
    public static int readInt(InputStream s)
            throws java.io.IOException {
        byte[] tmp = new byte[4];
        s.read(tmp, 0, 4);
        return bytesToInt(tmp, 0, 4);
    }

    /**
     * read a long from a byte stream.
     * @param s the input stream to read
     * @return the long just read
     */
    public static long readLong(InputStream s)
            throws java.io.IOException {
        // Reads eight bytes in network order; readShort and readInt do the same with two and four
        // bytes.
        byte[] tmp = new byte[8];
        s.read(tmp, 0, 8);
        return bytesToLong(tmp, 0, 8);
    }
}

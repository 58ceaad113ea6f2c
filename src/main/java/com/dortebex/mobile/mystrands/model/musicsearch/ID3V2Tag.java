package com.dortebex.mobile.mystrands.model.musicsearch;

import com.dortebex.mobile.mystrands.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.file.FileConnection;

/**
 * Concrete class for ID3v2 tags. Format information taken from
 * "http://www.id3.org/id3v2.3.0"
 **/
public class ID3V2Tag extends ID3Tag {

  /**
   * Identify the type of tag read
   */
  public String getTypeName() {
    return TYPE_NAME;
  }

  /**
   * Parse the header. If successful then return <CODE>true</CODE>. If not
   * then return <CODE>false</CODE>.
   * @param fs An instantiated but unincremented file stream
   * @return <CODE>true</CODE> if file begins with an ID3V2 tag, else
   * <CODE>false</CODE>
   */
  private boolean readHeader(DataInputStream fs) throws IOException {
    byte [] headBuf = new byte[V2HEADER_SIZE];
    // Read in the file header...
    if (V2HEADER_SIZE > fs.read(headBuf))
      return false;

    ByteArrayInputStream bis = new ByteArrayInputStream(headBuf);
    int ts = -1;
    byte [] flags = new byte[1];
      // Check for the "ID3" string...
      String tagP = readBytesAsString(bis, 3);
      if (!tagP.equals(V2MARK)) {
	bis.close();
	return false;
      }
      // Read the version...
      byte [] versionBuf = new byte[2];
      bis.read(versionBuf, 0, 2);
      if (versionBuf[0] <= 3 && versionBuf[0] >= 2)
	version = versionBuf[0];
      else {
	bis.close();
	return false;
      }
      // Get the flags byte
      // [a, b, c, 0, 0, 0, 0, 0]
      bis.read(flags, 0, 1);

      // Note: version 3 specifies bit 6 in the 'flags' field to indicate
      // that there is an extended header. Version 2 has no extended header.
      if (version >= 3) {
	hasExtendedHeader = (flags[0] & 0x40) > 0;
      }
      
      // ...and size - ugh...
      ts = readSyncSafeInteger(bis, 4);
      // Absurd tag sizes ignored, for now...
      if (ts < 0 || ts > 500000) {
	bis.close();
	return false;
      }
      bis.close();
      tagSize = ts;
      return true;
  }

  /**
   * Parse the id3 frames and instantiate a new tag object.
   * @param fc A valid instantiated file connection.
   * @return null if unable to parse a valid ID3V2 tag, else a complete
   * ID3V2  tag.
   **/
  public static MediaTag readTag(FileConnection fc) throws IOException {
    DataInputStream fs = null;

    ID3V2Tag tag = new ID3V2Tag();

    try {
      fs = fc.openDataInputStream();
      if (!tag.readHeader(fs)) {
	fs.close();
	return null;
      }
    } catch (IOException x) {
      if (null != fs)
	fs.close();
      return null;
    }

    byte [] tagBuf = new byte[tag.tagSize];
    try {
      if (tag.tagSize > fs.read(tagBuf))
        throw new IOException("Data unavailable while reading ID3V2 tag");
    } finally {
      fs.close();
    }
    ByteArrayInputStream bis = new ByteArrayInputStream(tagBuf);

    if (tag.hasExtendedHeader) {
      // Field has: [xhsize, flag, 2p3, rawsize, flag, 2p3]
      // Get expanded header size (6 or 10: it leaves out its own 4 bytes)
      int xhsize = readSyncSafeInteger(bis, 4);
      if (xhsize < 4) {
	bis.close();
	return null;
      }
      // Skip past the extended header.
      bis.skip(xhsize);
    }

    ID3V2Frame frame = null;

    boolean seenFrame = false;
    // Accumulates the parsed frames under their respective IDs.
    VMMap tagmap = new VMMap();

    ID3V2Frame frameT = null;
    if (tag.version < 3) {
      frameT = new ID3V2_2Frame("", 0);
      frame = nextInterestingFrame(frameT, bis);
    } else {
      frameT = new ID3V2_3Frame("", 0);
      frame = nextInterestingFrame(frameT, bis);
    }
      while (null != frame) {
          
          tagmap.insert(frame.getID(), frame);
          seenFrame = true;
          
	// Only look for another frame if enough data remains for one.
	if (bis.available() > frameT.textMinSize()) {
	   frame = nextInterestingFrame(frameT, bis);
	} else {
	  frame = null;
	}
      }
      bis.close();
      if (seenFrame) {
	// Look thru all the saved essential frames and treat them... at last...
	tag.fillTagFromFrames(frameT, tagmap);
      }
      return tag;
  }

  private void fillTagFromFrames(ID3V2Frame frameT, VMMap map) {
    ID3V2Frame tmp;

    // Default to the higher preference 'album' or 'artist' strings,
    // but fill in with the lower preference if necessary.
    tmp = frameT.albumFrame(map);
    if (null != tmp) {
      setAlbum(tmp);
      tmp = null;
    }

    tmp = frameT.titleFrame(map);
    if (null != tmp) {
      setTitle(tmp);
      tmp = null;
    }

    tmp = frameT.artistFrame(map);
    if (null != tmp) {
      setArtist(tmp);
      tmp = null;
    }

    tmp = frameT.trackFrame(map);
    if (null != tmp) {
      setTrack(tmp);
      tmp = null;
    }

    tmp = frameT.genreFrame(map);
    if (null != tmp) {
	setGenre(tmp);
	tmp = null;
    }
  }

  private void setAlbum(ID3V2Frame f) {
    super.setAlbum(mergeFrameElements(f.getData()));
  }

  private void setTitle(ID3V2Frame f) {
    super.setTitle(mergeFrameElements(f.getData()));
  }

  private void setArtist(ID3V2Frame f) {
    super.setArtist(mergeFrameElements(f.getData()));
  }

  private void setTrack(ID3V2Frame f) {
    // Take the leading digits of the Track Frame (e.g. "3" from "3/12").
    Vector v = f.getData();
    String t = (String)v.lastElement();
    int i = 0;
    for (i = 0; i < t.length() && Character.isDigit(t.charAt(i)); i++);
    t = t.substring(0, i);
    if (!"".equals(t))
      super.setTrack(t);
  }

    private void setGenre(ID3V2Frame f)
    {
	Vector v = f.getData();

	if (null == v) {
	    super.setGenre(-1);
	    return;
	}

	if (0 < v.size()) {
	    Vector vv = new Vector(v.size());
	    try {
		for (int i = 0; i < v.size(); i++) {
		    String s = (String) v.elementAt(i);
		    if (null != s && !"".equals(s)) {
			vv.addElement(ParseGenre.parse(s));
		    }
		}
	    } catch (ArrayIndexOutOfBoundsException e) {
		Logger.error("Impossible in ID3V2Tag.setGenre()", e);
	    }
	    v = vv;
	}

	super.setGenre(mergeFrameElements(v));
    }

  /**
   * Join the non-empty elements of the frame data with single spaces.
   */
  String mergeFrameElements(Vector v) {
    if (null == v)
      return "";
    if (1 == v.size())
      return (String) v.lastElement();
    if (0 < v.size()) {
      StringBuffer b = new StringBuffer();
      String sep = "";
      for (int i = 0; i < v.size(); i++) {
        String next = (String) v.elementAt(i);
        if (!"".equals(next)) {
          b.append(sep).append(next);
          sep = " ";
        }
      }
      return b.toString();
    }
    return "";
  }


    private static class ParseGenre
    {
	public static String parse(String s)
	{
	    clear();
	    string(s);
	    return ret.toString();
	}


	private static void clear()
	{
	    buf = new StringBuffer();
	    ret = new StringBuffer();
	    tail = beg = 0;
	    readingDigits = false;
	    justTranslatedGenre = false;
	}


	private static int beg = 0, tail = beg;
	private static StringBuffer buf = new StringBuffer();
	private static StringBuffer ret = new StringBuffer();
	private static boolean readingDigits = false;
	private static boolean justTranslatedGenre = false;


	private static void transit(String s)
	{
	    if (0 < buf.length()) {
		if (readingDigits) {
		    try {
			int g = Integer.parseInt(buf.toString());
			//  Genre(s) as listed in the ID3v2 spec start
			//  with their code surrounded by '()'.  When in
			//  success of parsing the embedded genre(s) are
			//  separated by '/' for the player.
			if (justTranslatedGenre)
			    ret.append('/');
			ret.append(ID3Tag.genreByteToString(g));
			justTranslatedGenre = true;
		    } catch (Exception x) {
			//  Keep the raw text when it can't be translated.
			ret.append(buf.toString());
			justTranslatedGenre = false;
		    }
		} else { 
		    ret.append(buf.toString());
		    justTranslatedGenre = false;
		}

		if (beg <= s.length())
		    buf.delete(0, buf.length());
	    }
	    readingDigits = false;
	}


	private static void string(String s)
	{
	    transit(s);

	    while (beg < s.length()) {
		char c = s.charAt(beg);
		if (Character.isDigit(c)) {
		    number(s);
		    transit(s);
		    continue;
		} else if ('(' == c) {
		    beg++;
		    leftParen(s);
		    transit(s);
		    continue;
		} else {
		    buf.append(c);
		    beg++;
		}
	    }
	    transit(s);
	}


	private static void number(String s)
	{
	    transit(s);

	    readingDigits = true;
	    while (beg < s.length()) {
		char c = s.charAt(beg);
		if (Character.isDigit(c)) {
		    buf.append(c);
		    beg++;
		    continue;
		} else if (')' == c) {
		    beg++;
		}
		break;
	    }
	}


	private static void leftParen(String s)
	{
	    //  A '(' that ends the string is kept as text.
	    char c = beg < s.length() ? s.charAt(beg) : ')';
	    if (Character.isDigit(c)) {
		number(s);
		return;
	    } else if ('(' == c) {
		transit(s);

		tail = s.indexOf(')', beg+1);
		if (-1 == tail) {
		    tail = s.length();
		    //  Just dump it, including the ')' and revert
		    //  to the original string-string transitions.
		    buf.append(s.substring(beg, tail));
		    buf.append(')');
		} else {
		    //  Treat this one set as a name.
		    buf.append(s.substring(beg, ++tail));
		}

		beg = tail;
	    } else {
		//  Back to normal string setting
		buf.append('(');
		return;
	    }
	}
    }


  /** Return the first interesting frame in the byte stream, starting with
   * the first character. Frames whose ID isn't interesting are skipped.
   * Returns null on a non-positive frame size, a frame size larger than
   * the remaining data, or a SEEK frame.
   */
  private static ID3V2Frame nextInterestingFrame(ID3V2Frame frameT,
                                                 InputStream fs) {
    // Read frame header...

    String id = frameT.readFrameId(fs);
    int size = frameT.readFrameSize(fs);
    if (0 >= size) {
      return null;
    }
    
    try {
        frameT.skipFlags(fs);
  
        if (size < 0)
          return null;
  
        while (!frameT.interesting(id)) {
            if ("SEEK".equals(id)) {
              return null;
            }
            fs.skip(size);
            id = frameT.readFrameId(fs);
            size = frameT.readFrameSize(fs);
            frameT.skipFlags(fs);
            if (0 >= size) {
              return null;
            }
        }
        if (size > fs.available()) {
          return null;
        }
    } catch (IOException x) {
        Logger.error("Problem reading frame header", x);
    }
  
    return frameT.parse(fs, id, size);
  }
  

    /**
     * Convert a series of bytes in the first len values of 'data',
     * to a sync-safe integer. This int is either in 'synch safe' format
     * or in straight integer byte format. (Both should be accepted.)
     * Returns the integer represented by 'data'.
     */
    public static int parseSyncSafeInteger(byte[] data, int len) {
	int value = 0;
	byte t;
	boolean isSynchSafe = true;

	// Try it as syncsafe int...
	int shifter = 7 * (len-1);
	for (int i = 0; i < len; i++) {
	    t = (byte)(0x7f & data[i]);
	    // Check for any of the high bits set.
	    if (t != data[i]) {
		isSynchSafe = false;
		break;
	    }
	    value |= (t << shifter);
	    shifter -= 7;
	}
	// Try it as straight int...
	if (!isSynchSafe) {
	    value = 0;
	    shifter = 8 * (len-1);
	    for (int i = 0; i < len; i++) {
		value |= ((0xff&(data[i])) << shifter);
		shifter -= 8;
	    }
	}
	return value;
    }

    /**
     * Max integer size supported by each value of 'len' when encoding values
     * into a syncSafe integer.
     */
    static final int [] maxSyncSafeIntValues = {
      0x0, 0x7f, 0x3fff, 0x1fffff, 0xfffffff
    };
    
    private static boolean okToEncode(int value, int size) {
      
      if (size >= maxSyncSafeIntValues.length || size < 0)
        return false;
      
      return (value <= maxSyncSafeIntValues[size]);
    }
    
    /**
     * Encode the integer as a sync-safe intenger using 'size' bytes.
     * Return the encoded sync-safe integer as a byte-array or null
     * if the value won't fit into size bytes.
     */
    public static byte[] encodeSyncSafeInteger(int value, int size) {
      
      if (!okToEncode(value, size)) 
        return null;
      
      byte[] ret = new byte[size];
      
      for (int i = size-1; i >= 0; i--) {
        ret[i] = (byte)(value & 0x7f);
        value = value >>> 7;
      }
      
      return ret;
    }
    
    /**
     * Read in 'size' bytes and parse them into a syncSafe int.
     * @return -1 if unable to read 'size' bytes
     */
    public static int readSyncSafeInteger(InputStream s, int size) {
	byte[] b = new byte[size];

        try {
            if (size != s.read(b, 0, size))
                return -1;
        } catch (IOException x) {
            return -1;
        }
    
	return parseSyncSafeInteger(b, size);
    }

    /**
     * Read in 'size' bytes as a plain big-endian int, the form of ID3v2.2 and
     * ID3v2.3 frame sizes.
     * @return -1 if unable to read 'size' bytes
     */
    public static int readInteger(InputStream s, int size) {
	int value = 0;
	try {
	    for (int i = 0; i < size; i++) {
		int b = s.read();
		if (b < 0)
		    return -1;
		value = (value << 8) | b;
	    }
	} catch (IOException x) {
	    return -1;
	}
	return value;
    }


    // B.5. ID3v2 extended header
    // The extended header contains information that can provide
    // further insight in the structure of the tag, but is not vital to the
    // correct parsing of the tag information; hence the extended header is
    // optional.
    //
    // Extended header size: 4 * %0xxxxxxx
    // Flag bytes: Minimum of 1
    // Padding size: $xx xx xx xx
    private boolean hasExtendedHeader = false;

    // environmental fields...
    private int tagSize = 0;
    private int version = 0;

    private static final String V2MARK = "ID3";
    private static final String TYPE_NAME = "id3v2"; 
    private static final int V2HEADER_SIZE = 10;

}

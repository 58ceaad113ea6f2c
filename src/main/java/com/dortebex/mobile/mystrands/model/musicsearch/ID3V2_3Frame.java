package com.dortebex.mobile.mystrands.model.musicsearch;

import com.dortebex.mobile.mystrands.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class ID3V2_3Frame extends ID3V2Frame {

  public ID3V2_3Frame(String id, int size) {
    super(id, size);
  }
  private static final int TEXT_MIN_SIZE = 6;
  
  /** 
   * Parse the frame and return an object the represent the parsed text. 
   * @param fs An incremented stream that is positioned for reading a frame. 
   * @param size Frame + id size
   * @return A populated frame object or null on an unsupported text encoding. 
   **/
  public ID3V2Frame parse(InputStream fs, String id, int size) {
      return staticParse(fs, id, size);
  }
  private static ID3V2Frame staticParse(InputStream fs, String id, int size) {
    ID3V2Frame ret = new ID3V2_3Frame(id, size);
    
    byte [] data = null;
    
    if (id.charAt(0) == 'T' && 'X' != id.charAt(1)) {
      // Read in the entire frame...
      try {
      byte [] encoding = new byte[1];
      fs.read(encoding, 0, 1);
  
      if (encoding[0] < 0 || encoding[0] > 3) {
         fs.skip(size - 1);
         return null;
      }
      
        ret.setEncoding(encoding[0]);
        data = new byte[size-1];       // Size of frame - encoding byte
        fs.read(data, 0, size-1);
        ret.setData(parseStringList(data, encoding[0]));
      } catch (IOException e) {
        Logger.error("Problem reading ID3V2_3 frame: ", e);        
      }
    }
    return ret;
  }
  /**
   * Indicate whether this type of frame is interesting and should
   * be parsed for its tags. 
   **/
  public boolean interesting(String id) { 
      return staticInteresting(id);
  }
  private static boolean staticInteresting(String id) {
      // ID must be of 4 length and start wth 'T'...
      if (id.length() < 4)
          return false;
      
      switch (id.charAt(0)) { 
          case 'T':
              if (!"".equals(id)) {
                  if ("TALB".equals(id)) return true;
                  if ("TOAL".equals(id)) return true;
                  if ("TCOM".equals(id)) return true;
                  if ("TCON".equals(id)) return true;
                  if ("TIT2".equals(id)) return true;
                  if ("TIT3".equals(id)) return true;
                  if ("TSOT".equals(id)) return true;
                  if ("TPE1".equals(id)) return true;
                  if ("TPE2".equals(id)) return true;
                  if ("TPE3".equals(id)) return true;
                  if ("TPE4".equals(id)) return true;
                  if ("TRCK".equals(id)) return true;
              }
      }
      return false;
  }
  
  /**
   * Interpret the input byte array as a list of nul-terminated strings
   * in the given encoding.
   * 
   * @param data The frame data, without its encoding byte
   * @return A vector of Strings
   **/
  
  private static Vector parseStringList(byte [] data, int encoding) {
    Vector ret = new Vector(1);
  
    int ustep = ((encoding == UTF_16 || encoding == UTF_16BE) ? 1 : 0); // step twice for unicode
    int max = data.length;
    int i = 0;
    int first;
    for (i = 0; i < (max - ustep); i += (1+ustep)) {
      first = i;
      while (i < (max - ustep) && (data[i] != 0 || data[i+ustep] != 0))
        i += (1+ustep);
      if (1 == ustep) {
        try {
          byte [] partial = new byte[i - first];
          System.arraycopy(data, first, partial, 0, i-first);
          ret.addElement(new String(partial,
              ID3V2Frame.encodingString(encoding)));
        } catch (UnsupportedEncodingException e) {
          Logger.error(new StringBuffer()
                       .append("Unable to parse String with encoding ")
                       .append(ID3V2Frame.CHAR_ENCODING[encoding])
                       .append(": ").append(e.getMessage())
                       .toString());
        }
      } else {
        try {
          ret.addElement(new String(data, first, i-first,
              ID3V2Frame.encodingString(encoding)));
        } catch (UnsupportedEncodingException e) {
          Logger.error("Unable to parse String with encoding "
                       + ID3V2Frame.CHAR_ENCODING[encoding], e);
        }
      }
    }
    return ret;
  }
  /**
   * Accept a fully incremented input stream positioned at the start
   * of a frame and read and return the id in that frame.
   **/
  public String readFrameId(InputStream fs) {
    return ID3Tag.readBytesAsString(fs, 4);
  }
  
  /**
   * Accept a fully incremented input stream positioned between the ID
   * and any flags for a frame and read and return the 4-byte size 
   * value for that frame.
   **/
  public int readFrameSize(InputStream fs) {
    return ID3V2Tag.readInteger(fs, 4);
  }
  
  /** 
   * Accept a fully incremented input stream positioned between the ID
   * and any flags for a frame and skip all of the frame's flags. 
   **/
  public void skipFlags(InputStream fs) throws IOException {
    // 16 bit flags field we don't care about
    fs.skip(2);
  }
  
  ID3V2Frame albumFrame(VMMap map) {
    ID3V2_3Frame tmp = null;
    Vector frames = null;
  
    frames = map.getValues("TALB");
    // This field is much better than the following field,
    // but may be absent.
    if (null != frames && frames.size() > 0) {
      tmp = (ID3V2_3Frame) frames.lastElement();
    } else {
      frames = map.getValues("TOAL");
      if (null != frames && frames.size() > 0) {
        tmp = (ID3V2_3Frame) frames.lastElement();
      }
    }
    return tmp;
  }
  
  ID3V2Frame artistFrame(VMMap map) {
    ID3V2_3Frame tmp = null;
    Vector frames = null;
  
    frames = map.getValues("TPE1");
    // This field is much better than the following mess,
    // but may be absent.
    if (null != frames && frames.size() > 0) {
      tmp = (ID3V2_3Frame) frames.lastElement();
    } else {
  
      frames = map.getValues("TPE2");
      if (null != frames && frames.size() > 0) {
        tmp = (ID3V2_3Frame) frames.lastElement();
      } else {
  
        frames = map.getValues("TPE3");
        if (null != frames && frames.size() > 0) {
          tmp = (ID3V2_3Frame) frames.lastElement();
        } else {
  
          frames = map.getValues("TCOM");
          if (null != frames && frames.size() > 0) {
            tmp = (ID3V2_3Frame) frames.lastElement();
          }
        }
      }
    }
    return tmp;
  }
  
  ID3V2Frame titleFrame(VMMap map) {
    ID3V2_3Frame tmp = null;
    Vector frames = null;
  
    frames = map.getValues("TIT2");
    // This field is much better than the following field,
    // but may be absent.
    if (null != frames && frames.size() > 0) {
      tmp = (ID3V2_3Frame) frames.lastElement();
    } else {
      frames = map.getValues("TSOT");
      if (null != frames && frames.size() > 0) {
        tmp = (ID3V2_3Frame) frames.lastElement();
      }
    }
    return tmp;
  }
  
  ID3V2Frame trackFrame(VMMap map) {
    ID3V2_3Frame tmp = null;
    Vector frames = null;
  
    frames = map.getValues("TRCK");
    if (null != frames && frames.size() > 0) {
      tmp = (ID3V2_3Frame) frames.lastElement();
    }
    return tmp;
  }
  
    ID3V2Frame genreFrame(VMMap map) {
	ID3V2_3Frame tmp = null;
	Vector frames = null;
  
	frames = map.getValues("TCON");
	if (null != frames && frames.size() > 0) {
	    tmp = (ID3V2_3Frame) frames.lastElement();
	}
	return tmp;
    }
  
  public int textMinSize() {
    return TEXT_MIN_SIZE;
  }
}

package com.dortebex.mobile.mystrands.model.musicsearch;

import com.dortebex.mobile.mystrands.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class ID3V2_2Frame extends ID3V2Frame {
  
  public ID3V2_2Frame(String id, int size) {
    super(id, size);
  }
  private static final int TEXT_MIN_SIZE = 5;
  
  /**
   * Indicate whether this type of frame isinteresting and should
   * be parsed for its tags.
   **/
  public boolean interesting(String id) {
    // Skip to next on short or unknown id...
    if (id.length() < 3)
      return false;
    
    boolean ret =false;
    switch (id.charAt(0)) {
      case 'T':
        if ("TAL".equals(id)) ret = true;
        if ("TCM".equals(id)) ret = true;
        if ("TCO".equals(id)) ret = true;
        if ("TDA".equals(id)) ret = true; 
        if ("TOA".equals(id)) ret = true;
        if ("TOF".equals(id)) ret = true;
        if ("TOL".equals(id)) ret = true;
        if ("TOR".equals(id)) ret = true;
        if ("TOT".equals(id)) ret = true;
        if ("TP1".equals(id)) ret = true;
        if ("TP2".equals(id)) ret = true;
        if ("TP3".equals(id)) ret = true;
        if ("TP4".equals(id)) ret = true;
        if ("TPB".equals(id)) ret = true; 
        if ("TRD".equals(id)) ret = true; 
        if ("TRK".equals(id)) ret = true;
        if ("TT1".equals(id)) ret = true;
        if ("TT2".equals(id)) ret = true;
        if ("TT3".equals(id)) ret = true;
        if ("TXT".equals(id)) ret = true;
        if ("TYE".equals(id)) ret = true;
        break;
      case 'C':
        ret = false; 
        break;
      default:
        ret = false;
    }
    return ret;
  }  
  
  ID3V2Frame albumFrame(VMMap map) {
    ID3V2_2Frame tmp = null;
    Vector frames;
    frames = map.getValues("TAL");
    if (null != frames && frames.size() > 0 ) {
      tmp = (ID3V2_2Frame) frames.lastElement();
    } else {
      frames = map.getValues("TOT");
      if (null != frames && frames.size() > 0 ) {
        tmp = (ID3V2_2Frame) frames.lastElement();
      }
    }
    return tmp;
  }

  ID3V2Frame artistFrame(VMMap map) {
    ID3V2_2Frame tmp = null;
    Vector frames;
    frames = map.getValues("TP1");
    if (null != frames && frames.size() > 0 ) {
      tmp = (ID3V2_2Frame) frames.lastElement();
    } else {
      frames = map.getValues("TOA");
      if (null != frames && frames.size() > 0 ) {
        tmp = (ID3V2_2Frame) frames.lastElement();
      }
    }
    return tmp;
  }

  ID3V2Frame titleFrame(VMMap map) {
    ID3V2_2Frame tmp = null;
    Vector frames;
    frames = map.getValues("TT2");
    if (null != frames && frames.size() > 0 ) {
      tmp = (ID3V2_2Frame) frames.lastElement();
    } else {
      frames = map.getValues("TT3");
      if (null != frames && frames.size() > 0 ) {
        tmp = (ID3V2_2Frame) frames.lastElement();
      } else {
        frames = map.getValues("TT1");
        if (null != frames && frames.size() > 0 ) {
          tmp = (ID3V2_2Frame) frames.lastElement();
        }
      }
    }
    return tmp;
  }

  ID3V2Frame trackFrame(VMMap map) {
    ID3V2_2Frame tmp = null;
    Vector frames;
    frames = map.getValues("TRK");
    if (null != frames && frames.size() > 0 ) {
      tmp = (ID3V2_2Frame) frames.lastElement();
    }
    return tmp;
  }
 
  ID3V2Frame genreFrame(VMMap map) {
      ID3V2_2Frame tmp = null;
      Vector frames;
      frames = map.getValues("TCO");
      if (null != frames && frames.size() > 0 ) {
	  tmp = (ID3V2_2Frame) frames.lastElement();
      }
      return tmp;
  }
  /**
   * Parse the frame and return an object the represent the parsed text.
   * @param fs An incremented stream that is positioned for reading a frame.
   * @param size Frame + id size
   * @return A populated frame object or null on an unsupported text encoding.
   **/
  public ID3V2Frame parse(InputStream fs, String id, int size) {
    ID3V2Frame ret = new ID3V2_2Frame(id, size);
  
    byte [] data = null;
  
    if (id.charAt(0) == 'T' && 'X' != id.charAt(1)) {
      // Read in the entire frame...
      String val = null;
      try {
        byte [] encoding = new byte[1];
        fs.read(encoding, 0, 1);
        if (encoding[0] < 0 || encoding[0] > 1) {
          fs.skip(size - 1);
          return null;
        }
        
        ret.setEncoding(encoding[0]);
        data = new byte[size-1];      // Size of frame - encoding byte
        fs.read(data, 0, size-1);
        int ustep = ret.getEncoding() == UTF_16 ? 1 : 0; // step twice through unicode
        int max = data.length;
        int i = 0;
        int first = i;
        // Scan up to the first terminating nul.
        for (; i < (max - ustep) && (data[i] != 0 || data[i+ustep] != 0); i += (1+ustep))
          ;
        if (1 == ustep) {
          try {
            byte [] partial = new byte[i - first];
            System.arraycopy(data, first, partial, 0, i-first);
            val = new String(partial, ret.getEncodingString());
          } catch (UnsupportedEncodingException e) {
            Logger.error(new StringBuffer()
                         .append("Unable to parse String with encoding ")
                         .append(ret.getEncodingString()).toString(), e);
          }
        } else {
          val = new String(data, first, i-first, ret.getEncodingString());
        }
        Vector v = new Vector(1);
        v.addElement(val);
        ret.setData(v);
      } catch (IOException e) {
        Logger.error("Problem reading ID3V2_2 frame: ", e);
      }
    }
    return ret;
  }
  /**
   * Accept a fully incremented input stream positioned at the start
   * of a frame and read and return the id in that frame.
   **/
  public String readFrameId(InputStream fs) {
    return ID3Tag.readBytesAsString(fs, 3);
  }
  
  /**
   * Accept a fully incremented input stream positioned after the ID
   * of a frame and read and return the 3-byte size value for that frame.
   **/
  public int readFrameSize(InputStream fs) {
    return ID3V2Tag.readInteger(fs, 3);
  }
  
  /**
   * Accept a fully incremented input stream positioned between the ID
   * and any flags for a frame and skip all of the frame's flags.
   **/
  public void skipFlags(InputStream fs) throws IOException {
    // v2.2 frames have no flags.
  }
  
  public int textMinSize() {
    return TEXT_MIN_SIZE;
  }
}

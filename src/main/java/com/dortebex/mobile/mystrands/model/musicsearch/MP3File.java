package com.dortebex.mobile.mystrands.model.musicsearch;

import java.io.IOException;

import javax.microedition.io.file.FileConnection;

public class MP3File extends MediaFile {

  public MP3File(String url) throws RuntimeException, IOException {
    super(url);
  }

  public MP3File(FileConnection connection) {
    super(connection);
  }
  
  /**
   *  Attempt to read the available tags from the file.
   **/
  public boolean readTags() {
      MediaTag t = null;
      try {
          // First try to read v2 tags
          if (null == (t = ID3V2Tag.readTag(getConnection()))) {
	      // Then try v1 tags
	      if (null == (t = ID3Tag.readTag(getConnection()))) {
		  // Then fill it in with absolutely blank information
		  t = DefaultTag.readTag(getConnection());
	      }
	  }  
          
          if (null == t)
              return false;
          
          if (null == tagset) {
              tagset = new MediaTagSet(t);
          } else {
              tagset.addTag(t);
          }
          return true; 
      } catch (IOException e) {
          return false;
      }
  }
  
  /**
   * Return the collection of all the known tags for this mp3 file.
   **/
  public MediaTagSet getTags() {
      if (null == tagset)
          readTags();
      return tagset;
  }
}

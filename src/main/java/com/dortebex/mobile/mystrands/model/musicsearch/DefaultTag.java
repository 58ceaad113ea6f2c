/*
 * Builds a media tag from a file's name alone, with fixed placeholder values for artist, album,
 * genre and track.
 */
package com.dortebex.mobile.mystrands.model.musicsearch;

import javax.microedition.io.file.FileConnection;

public class DefaultTag extends MediaTag {

	public String getTypeName() {
		return "idFault";
	}

	public boolean superclassOf(MediaTag t) {
		return (t instanceof DefaultTag);
	}
        
        public static MediaTag readTag(FileConnection fc)
        {
                String name = fc.getName();
                int dindex = name.lastIndexOf('.');
                // A dot at index 0 or no dot at all gives "unknown"; for example, song.mp3 becomes
                // "file: song", while .hidden becomes "file: unknown".
                if(dindex>0)
                  name = name.substring(0,dindex);                
                else
                  name = "unknown";
                DefaultTag ret = new DefaultTag();
                ret.setTitle("file: "+name);
                ret.setArtist("unknown");
                ret.setAlbum("unknown");
                ret.setGenre("unknown");
                ret.setTrack("0");
                return ret;
	}
}

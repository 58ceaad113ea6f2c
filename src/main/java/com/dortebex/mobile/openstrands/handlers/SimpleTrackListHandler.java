/*
 * Parses a list of tracks into MSTrack objects. A SimpleTrack start tag makes a fresh track and
 * reads its TrackId, AlbumId and ArtistId attributes as ints. The text of each child element
 * gathers in buffer, which every start tag clears, and is stored on the current track when that
 * child closes. The track is appended to tracks when SimpleTrack closes, so child fields fill the
 * last SimpleTrack opened.
 */
package com.dortebex.mobile.openstrands.handlers;

import com.dortebex.mobile.mystrands.model.MSTrack;
import com.dortebex.mobile.mystrands.util.xml.MSDefaultHandler;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** This class
 * simple XML parser for handling a SimpleTrack list [list of tracks]*/
public class SimpleTrackListHandler implements MSDefaultHandler {

	private final static String EL_SimpleTrack = "SimpleTrack";
	private final static String EL_ArtistName = "ArtistName";
	private final static String EL_AlbumName = "AlbumName";
	private final static String EL_TrackName = "TrackName";
	private final static String EL_URI = "URI";
	private final static String EL_RmClipURI = "RmClipURI";
	private final static String EL_SmallCoverURI = "SmallCoverURI";
	
    private final static String ATTR_ArtistId = "ArtistId";
    private final static String ATTR_AlbumId = "AlbumId";
    private final static String ATTR_TrackId = "TrackId";
    
    public Vector tracks = new Vector(10);  // array of MSTracks parsed from the XML 
    private StringBuffer buffer = new StringBuffer();
    /**
     * Replaced at each SimpleTrack start tag, so each list entry is its own object.
     */
    private MSTrack track = new MSTrack();
    
    public void startDocument() {
    	tracks.removeAllElements();
    }

    public void endDocument() {
    	return;
    }

    public void startElement(String name, Hashtable attributes) {
        
        buffer.setLength(0);
        
        if (EL_SimpleTrack.equals(name)) {
            track = new MSTrack();
            Enumeration e = attributes.keys();
            while (e.hasMoreElements()) {
                String attrName = (String) e.nextElement();
                String attrVal = (String) attributes.get(attrName);
                
                // Each id is matched by attribute name, so attribute order does not matter;
                // Integer.parseInt throws NumberFormatException on a non-numeric value.
                if (attrName.equals(ATTR_TrackId)) {
                	track.msId = Integer.parseInt(attrVal);
                } else if (attrName.equals(ATTR_AlbumId)) {
                	track.albumMsId = Integer.parseInt(attrVal);
                } else if (attrName.equals(ATTR_ArtistId)) {
                	track.artistMsId = Integer.parseInt(attrVal);
                }
            }
        }
    }

    public void characters(String value) {              
        buffer.append(value);
    }

    /**
     * Every text field is read from buffer at its end tag, after all chunks of that element have
     * been appended.
     */
    public void endElement(String name) {
        if (EL_SimpleTrack.equals(name)) {
        	tracks.addElement(track);
        } else if (EL_ArtistName.equals(name)) {
        	track.artistName = buffer.toString();
        } else if (EL_AlbumName.equals(name)) {
        	track.albumName = buffer.toString();
        } else if (EL_TrackName.equals(name)) {
        	track.name = buffer.toString();
        } else if (EL_URI.equals(name)) {
        	track.contentURI = buffer.toString();
        } else if (EL_RmClipURI.equals(name)) {
        	// RmClipURI text goes to rmClipURI and SmallCoverURI text to SmallCoverURI, each
        	// stored as received.
        	track.rmClipURI = buffer.toString();
        } else if (EL_SmallCoverURI.equals(name)) {
        	track.SmallCoverURI = buffer.toString();
        }
    }
}

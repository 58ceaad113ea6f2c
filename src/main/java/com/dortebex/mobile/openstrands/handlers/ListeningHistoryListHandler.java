/*
 * Builds a list of MSTrack objects from a listening-history XML reply, one track for each
 * PlayEvent element. startElement opens a new track on PlayEvent, fills its three ids from the
 * attributes of SimpleTrack, and sets ParsingState so that characters parses CurrentServerTime or
 * EndTime text straight into the current track. endElement adds the track to tracks when its
 * PlayEvent closes. Because the track field is shared across these callbacks, a SimpleTrack only
 * fills ids after a PlayEvent has opened.
 */
package com.dortebex.mobile.openstrands.handlers;

import com.dortebex.mobile.mystrands.model.MSTrack;
import com.dortebex.mobile.mystrands.util.xml.MSDefaultHandler;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Simple XML parser for handling a ListeningHistory list.
 */
public class ListeningHistoryListHandler implements MSDefaultHandler {

	private static String EL_SimpleTrack = "SimpleTrack";
    private final static String EL_PlayEvent = "PlayEvent";
    private final static String EL_BeginTime = "BeginTime";
    private final static String EL_EndTime = "EndTime";
    private final static String EL_CurrentServerTime = "CurrentServerTime";
    
    private static String ATTR_ArtistId = "ArtistId";
    private static String ATTR_AlbumId = "AlbumId";
    private static String ATTR_TrackId = "TrackId";

    /**
     * Public result, emptied in startDocument, so read it after a document ends and before the
     * next one starts.
     */
    public Vector tracks = new Vector(5);  
    private MSTrack track;  
    
    private StringBuffer buffer = new StringBuffer();
    /**
     * 0 ignores text, 1 means the open element is CurrentServerTime and 2 means it is EndTime;
     * every start tag resets it to 0, so text of later elements is not parsed as a time.
     */
    private int ParsingState = 0;
    
    public void startDocument() {
    	tracks.removeAllElements();
    }

    public void endDocument() {
        return;
    }

    public void startElement(String name, Hashtable attributes) {
        
        buffer.setLength(0);
        ParsingState = 0;
        
        if (EL_PlayEvent.equals(name)) {
        	track = new MSTrack();
        } else if (EL_SimpleTrack.equals(name)) {
        	// Each attribute is matched by name, so the order the Hashtable gives does not matter;
        	// a non-numeric id makes Integer.parseInt throw NumberFormatException.
        	Enumeration e = attributes.keys();
        	while (e.hasMoreElements()) {
        	    String attrName = (String) e.nextElement();
        	    String attrVal = (String) attributes.get(attrName);
        	    if (ATTR_ArtistId.equals(attrName)) {
        	    	track.artistMsId = Integer.parseInt(attrVal);
        	    } else if (ATTR_AlbumId.equals(attrName)) {
        	    	track.albumMsId = Integer.parseInt(attrVal);
        	    } else if (ATTR_TrackId.equals(attrName)) {
        	    	track.msId = Integer.parseInt(attrVal);
        	    }
        	}
        } else if (EL_CurrentServerTime.equals(name)) {
        	ParsingState = 1;
        } else if (EL_EndTime.equals(name)) {
            ParsingState = 2;
        }
    }

    public void characters(String value) {       
    	// Text is parsed as it arrives, not at the end tag; e.g. "1200" under EndTime sets EndTime
    	// to 1200L.
    	if (ParsingState == 1) {
    		track.CurrentServerTime = Long.parseLong(value);
    	} else if (ParsingState == 2) {
    		track.EndTime = Long.parseLong(value);
    	}
        buffer.append(value);
    }

    public void endElement(String name) {
        if (EL_PlayEvent.equals(name)) {
        	tracks.addElement(track);
        }
    }
}

/*
 * Parses a list of artists into MSArtist objects with an id, a name and a content URI. A
 * SimpleArtist start tag makes a fresh artist and reads ArtistId. ArtistName and URI text is
 * buffered between their start and end tags and stored when they close, and the artist joins
 * artists when SimpleArtist closes.
 */
package com.dortebex.mobile.openstrands.handlers;

import com.dortebex.mobile.mystrands.model.MSArtist;
import com.dortebex.mobile.mystrands.util.xml.MSDefaultHandler;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** This class
 * simple XML parser for handling a SimpleArtist list [list of artists]*/
public class SimpleArtistListHandler implements MSDefaultHandler {

	private final static String EL_SimpleArtist = "SimpleArtist";
	private final static String EL_ArtistName = "ArtistName";
	private final static String EL_URI = "URI";
    private final static String ATTR_ArtistId = "ArtistId";
    
    public Vector artists = new Vector(10); // array of MSArtists parsed from XML
    private StringBuffer buffer = new StringBuffer();
    /**
     * Replaced at each SimpleArtist start tag, so list entries are distinct objects.
     */
    private MSArtist artist = new MSArtist();
    
    public void startDocument() {
    	artists.removeAllElements();
    }

    public void endDocument() {
    	return;
    }

    public void startElement(String name, Hashtable attributes) {
        
        buffer.setLength(0);
        
        if (EL_SimpleArtist.equals(name)) {
            artist = new MSArtist();
            Enumeration e = attributes.keys();
            while (e.hasMoreElements()) {
                String attrName = (String) e.nextElement();          
                if (attrName.equals(ATTR_ArtistId)) {
                	String attrVal = (String) attributes.get(attrName);
                	artist.msId = Integer.parseInt(attrVal);
                } 
            }
        }
    }

    /**
     * Text may arrive in several calls; appending joins the chunks, e.g. "Art" and "ist" give
     * "Artist" when ArtistName closes.
     */
    public void characters(String value) {              
        buffer.append(value);
    }

    public void endElement(String name) {
        if (EL_SimpleArtist.equals(name)) {
        	artists.addElement(artist);
        } else if (EL_ArtistName.equals(name)) {
            artist.name = buffer.toString();
        } else if (EL_URI.equals(name)) {
        	artist.contentURI = buffer.toString();
        } 
    }
}

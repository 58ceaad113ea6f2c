/*
 * Parses a list of albums into MSAlbum objects. Each SimpleAlbum start tag makes a fresh album and
 * reads its AlbumId and ArtistId attributes. The text of AlbumName, ArtistName and URI gathers in
 * buffer and is stored on the current album when each of those elements closes. The album is
 * appended to albums when SimpleAlbum closes.
 */
package com.dortebex.mobile.openstrands.handlers;

import com.dortebex.mobile.mystrands.model.MSAlbum;
import com.dortebex.mobile.mystrands.util.xml.MSDefaultHandler;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** This class
 * simple XML parser for handling a SimpleAlbum list [list of albums]*/
public class SimpleAlbumListHandler implements MSDefaultHandler {

	private final static String EL_SimpleAlbum = "SimpleAlbum";
	private final static String EL_ArtistName = "ArtistName";
	private final static String EL_AlbumName = "AlbumName";
	private final static String EL_URI = "URI";
    private final static String ATTR_ArtistId = "ArtistId";
    private final static String ATTR_AlbumId = "AlbumId";
    
    public Vector albums = new Vector(10); // array of MSAlbums parsed from the XML
    
    private StringBuffer buffer = new StringBuffer();
    /**
     * Replaced at each SimpleAlbum start tag, so every list entry is a distinct object.
     */
    private MSAlbum album = new MSAlbum();
    
    public void startDocument() {
    	albums.removeAllElements();
    }

    public void endDocument() {
    	return;
    }

    public void startElement(String name, Hashtable attributes) {
        
        // After ArtistName closes with "X", the next AlbumName starts from an empty buffer instead
        // of "X".
        buffer.setLength(0); // clear buffer
        
        if (EL_SimpleAlbum.equals(name)) {
            album = new MSAlbum();
            Enumeration e = attributes.keys();
            while (e.hasMoreElements()) {
                String attrName = (String) e.nextElement();
                String attrVal = (String) attributes.get(attrName);
                
                if (attrName.equals(ATTR_AlbumId)) {
                	// Integer.parseInt throws NumberFormatException on a non-numeric id.
                	album.msId = Integer.parseInt(attrVal);
                } else if (attrName.equals(ATTR_ArtistId)) {
                	album.artistMsId = Integer.parseInt(attrVal);
                }
            }
        }
    }

    public void characters(String value) {       
        buffer.append(value);
    }

    public void endElement(String name) {
        if (EL_SimpleAlbum.equals(name)) {
        	albums.addElement(album);
        } else if (EL_AlbumName.equals(name)) {
        	album.name = buffer.toString();
        } else if (EL_ArtistName.equals(name)) {
        	album.artistName = buffer.toString();
        } else if (EL_URI.equals(name)) {
        	album.contentURI = buffer.toString();
        } 
    }
}

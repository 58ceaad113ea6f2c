/*
 * Reads one number, the LibraryId attribute of the UserLibrary element, into libraryId; element
 * text is not used and end tags do nothing.
 */
package com.dortebex.mobile.openstrands.handlers;

import com.dortebex.mobile.mystrands.util.xml.MSDefaultHandler;

import java.util.Enumeration;
import java.util.Hashtable;

/** This class
 * simple XML parser for handling a user library; reads the LibraryId
 * attribute of the UserLibrary element.
*/
public class UserLibraryHandler implements MSDefaultHandler {

	private static final String EL_UserLibrary = "UserLibrary";
	private static final String ATTR_LibraryId = "LibraryId";

    /**
     * Stays -1 when no UserLibrary element carries LibraryId; startDocument does not reset it, so
     * a reused handler keeps the earlier value.
     */
    public long libraryId = -1;
    
    private StringBuffer buffer = new StringBuffer();
    
    public void startDocument() {
    }

    public void endDocument() {
        return;
    }

    public void startElement(String name, Hashtable attributes) {
        
        buffer.setLength(0);
        
        if (EL_UserLibrary.equals(name)) {
        	Enumeration e = attributes.keys();
        	while (e.hasMoreElements()) {
        	    String attrName = (String) e.nextElement();
        	    String attrVal = (String) attributes.get(attrName);
        	    if (attrName.equals(ATTR_LibraryId)) {
        	    	// The value is parsed with Integer.parseInt, so text outside the int range
        	    	// throws NumberFormatException.
        	    	this.libraryId = Integer.parseInt(attrVal);
        	    }
        	}
        }
    }

    public void characters(String value) {      
        buffer.append(value);
    }

    public void endElement(String name) {
    }
}

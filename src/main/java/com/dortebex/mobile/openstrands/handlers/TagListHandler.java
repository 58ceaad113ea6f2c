/*
 * Turns a tag list into MSTag objects, taking each name from the TagName attribute of a Tag start
 * tag. The content URI comes from the text of a URI element, stored when URI closes, and the tag
 * joins tags when Tag closes.
 */
package com.dortebex.mobile.openstrands.handlers;

import com.dortebex.mobile.mystrands.model.MSTag;
import com.dortebex.mobile.mystrands.util.xml.MSDefaultHandler;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** This class
 * simple XML parser for handling a Tag list [list of tags]*/
public class TagListHandler implements MSDefaultHandler {

	private final static String EL_Tag = "Tag";
	private final static String EL_URI = "URI";
    private final static String ATTR_TagName = "TagName";
    
    public Vector tags = new Vector(10); // array of MSTags parsed from XML
    private StringBuffer buffer = new StringBuffer();
    /**
     * Replaced at each Tag start tag, so a URI fills the last Tag opened.
     */
    private MSTag tag = new MSTag();
    
    public void startDocument() {
    	tags.removeAllElements();
    }

    public void endDocument() {
    	return;
    }

    public void startElement(String name, Hashtable attributes) {
        
        buffer.setLength(0);
        
        if (EL_Tag.equals(name)) {
            tag = new MSTag();
            Enumeration e = attributes.keys();
            while (e.hasMoreElements()) {
                String attrName = (String) e.nextElement();          
                if (ATTR_TagName.equals(attrName)) {
                	String attrVal = (String) attributes.get(attrName);
                	// The name is kept as the raw attribute text, without parsing.
                	tag.name = attrVal;
                } 
            }
        }
    }

    public void characters(String value) {              
        buffer.append(value);
    }

    public void endElement(String name) {
        if (EL_Tag.equals(name)) {
        	tags.addElement(tag);
        } else if (EL_URI.equals(name)) {
        	// The URI text is complete here because buffer was emptied at the URI start tag and
        	// has gathered every chunk since.
        	tag.contentURI = buffer.toString();
        } 
    }
}

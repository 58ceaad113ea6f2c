/*
 * Turns a message-list XML reply into MSMessage objects held in messages. A Message start tag
 * creates the message and reads its MessageId and IsRead attributes. The text of each child
 * element gathers in buffer, which every start tag clears, and endElement copies it into the
 * matching field of the current message when From, Title, SendDate or Body closes. The message is
 * added to the list when its Message tag closes, so the child elements fill the last Message
 * opened.
 */
package com.dortebex.mobile.openstrands.handlers;

import com.dortebex.mobile.mystrands.model.MSMessage;
import com.dortebex.mobile.mystrands.util.xml.MSDefaultHandler;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** This class
 * simple XML parser for handling a Message list */
public class MessageListHandler implements MSDefaultHandler {

	private static String EL_Message = "Message";
	private static String EL_MessageId = "MessageId";
	private static String EL_IsRead = "IsRead";
	private static String EL_From = "From";
	private static String EL_Title = "Title";
	private static String EL_SendDate = "SendDate";
	private static String EL_Body = "Body";
	
	private static final int PARSINGMESSAGE = 1;
	private static final int PARSINGFROM = 2;
	private static final int PARSINGTITLE = 3;
	private static final int PARSINGSENDDATE = 4;
	private static final int PARSINGBODY = 5;
	
    /**
     * Reset to PARSINGMESSAGE on every start tag and set to the child's constant for From, Title,
     * SendDate or Body.
     */
    private int ParsingState = PARSINGMESSAGE;
    public Vector messages = new Vector(5);  
    /**
     * Holds the text of the element being read; since it is emptied at the start tag and read at
     * the end tag, text split over several characters calls is joined, e.g. "Hel" then "lo" gives
     * "Hello".
     */
    private StringBuffer buffer = new StringBuffer();
    private MSMessage message = null;
    
    public void startDocument() {
    	messages.removeAllElements();
    }

    public void endDocument() {
    	return;
    }

    public void startElement(String name, Hashtable attributes) {
        
        buffer.setLength(0);
        ParsingState = PARSINGMESSAGE;
        
        if (EL_Message.equals(name)) {
        	message = new MSMessage();
        	Enumeration e = attributes.keys();
        	while (e.hasMoreElements()) {
        	    String attribName = (String) e.nextElement();
        	    if (EL_MessageId.equals(attribName)) {
        	    	String messageIdValue = (String) attributes.get(attribName);
        	    	message.messageId =  Integer.parseInt(messageIdValue);
        	    } else if (EL_IsRead.equals(attribName)) {
        	    	String isReadValue = (String) attributes.get(attribName);
        	    	// Only the exact text "true" marks the message read; "True", "1" or anything
        	    	// else leaves isRead false.
        	    	if (isReadValue.equals("true"))
        	    		message.isRead = true;
        	    	else
        	    		message.isRead = false;
        	    }
        	}
        } else if (EL_From.equals(name)) {
        	ParsingState = PARSINGFROM;
        } else if (EL_Title.equals(name)) {
        	ParsingState = PARSINGTITLE;
        } else if (EL_SendDate.equals(name)) {
        	ParsingState = PARSINGSENDDATE;
        } else if (EL_Body.equals(name)) {
        	ParsingState = PARSINGBODY;
        }
    }

    public void characters(String value) {            
        buffer.append(value);
    }

    public void endElement(String name) {
        if (EL_Message.equals(name)) {
        	// A new MSMessage is made at each Message start, so earlier list entries keep their
        	// own fields.
        	messages.addElement(message);
        } else if (EL_From.equals(name)) {
        	message.from = buffer.toString();
        } else if (EL_Title.equals(name)) {
        	message.title = buffer.toString();
        } else if (EL_SendDate.equals(name)) {
        	message.sendDate = buffer.toString();
        } else if (EL_Body.equals(name)) {
        	message.body = buffer.toString();
        }
    }
}

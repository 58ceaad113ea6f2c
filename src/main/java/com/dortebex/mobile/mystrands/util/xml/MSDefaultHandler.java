package com.dortebex.mobile.mystrands.util.xml;

import java.util.Hashtable;

/**
 * Callbacks for a streaming XML parse. Each element's attributes arrive as a single Hashtable.
 */
public interface MSDefaultHandler{
	  
		  /** Called at document start */
			public void startDocument();
		  /** Called at document end */					 
			public void endDocument();            
			/** Called at element start */                
			public void startElement(String elementName,Hashtable atts);

			/** Called at element content */
			public void characters(String content);
			
			/** Called at element end */
		    public void endElement(String elementName);
}

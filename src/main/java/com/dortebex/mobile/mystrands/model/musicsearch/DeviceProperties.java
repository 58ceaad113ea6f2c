package com.dortebex.mobile.mystrands.model.musicsearch;

public class DeviceProperties {
	
	public String MEMORY_CARD_NAME;	
	public String MEMORY_CARD_FOLDER;
	public String TONES_FOLDER;
	
	public DeviceProperties()
	{
		// Each property must be defined; a null value makes the String copy throw
		// NullPointerException.
		TONES_FOLDER = new String(System.getProperty("fileconn.dir.tones.name"));
		MEMORY_CARD_NAME = new String(System.getProperty("fileconn.dir.memorycard.name"));
		MEMORY_CARD_FOLDER = new String(System.getProperty("fileconn.dir.memorycard"));
	}
}

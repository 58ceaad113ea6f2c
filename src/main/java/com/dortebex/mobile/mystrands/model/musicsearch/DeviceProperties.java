package com.dortebex.mobile.mystrands.model.musicsearch;

public class DeviceProperties {
	
	public String MEMORY_CARD_NAME;	
	public String MEMORY_CARD_FOLDER;
	public String TONES_FOLDER;
	
	public DeviceProperties()
	{
		// A property the device does not define (e.g. no memory card) stays null.
		TONES_FOLDER = System.getProperty("fileconn.dir.tones.name");
		MEMORY_CARD_NAME = System.getProperty("fileconn.dir.memorycard.name");
		MEMORY_CARD_FOLDER = System.getProperty("fileconn.dir.memorycard");
	}
}

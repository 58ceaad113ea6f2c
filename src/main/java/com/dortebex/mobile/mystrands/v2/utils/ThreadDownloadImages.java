/*
 * Downloads list icons one at a time as a chain of threads that share one URL vector. Each run
 * fetches the first URL, converts the image to list-element size, either square or not, and sets
 * it on entry aPos while keeping that entry's text. It then drops that URL and, while URLs remain
 * and continueDownloadingImages is true, starts the next thread for aPos + 1.
 */
package com.dortebex.mobile.mystrands.v2.utils;

import com.dortebex.mobile.mystrands.MyStrandsController;
import com.dortebex.mobile.mystrands.util.Logger;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class ThreadDownloadImages extends Thread {
	private List aList;
	private int aPos;
	private Vector aURLs;
	private Display aDisplay;
	private boolean isSquare;
	
	/**
	 * The lock is static, so list updates from every instance of this class are serialized on it.
	 */
	private static final Object lockObj = new Object();

	/**
	 * Construct the threading object
	 */
	public ThreadDownloadImages(List aList, Vector aURLs, int aPos, boolean isSquare) {
		super();
		this.aList = aList;
		this.aPos = aPos;
		this.aURLs = aURLs;
		this.aDisplay = MyStrandsController.display;
		this.isSquare = isSquare;
	}

	public void run() {

		HttpConnection conn = null;
		InputStream is = null;
		Image aImage = null;
		
		// The first URL is read outside the try blocks, so the vector must hold at least one URL.
		// Index 0 always pairs with list position aPos.
		String aURL = (String) aURLs.elementAt(0);
		try{
			try{
				conn = (HttpConnection) Connector.open(aURL);
				is = conn.openInputStream();
				aImage = Image.createImage(is);
			}catch (Exception ex){
				ex.printStackTrace();
				// Catch here if the url is not an image
			}finally{
				if(is!=null){
					is.close();
					is = null;
				}
				if(conn!=null){
					conn.close();
					conn = null;
				}
			}
			
			// Manage the image
			Image aImageAux = null;
			if(this.isSquare){
				aImageAux = Utils.convertSquareIcon(aImage, Display.LIST_ELEMENT);
			}else{
				aImageAux = Utils.convertDownloadedIcon(aImage, Display.LIST_ELEMENT);
			}
			
			// we set the image on the pos in the array
			synchronized (lockObj) {
				aList.set(aPos, aList.getString(aPos), aImageAux);
			}
		}catch (Exception ex){
			Logger.debug("Error downloading image");
		} finally{
			// we remove the first item in the urls vector
			aURLs.removeElementAt(0);
			aPos++;
			
			if (aURLs.size()>0){
				
				if(MyStrandsController.continueDownloadingImages) {
				
				    // next element on the vector
	
					MyStrandsController.aThreadDownloadImages = new ThreadDownloadImages(aList, aURLs, aPos, isSquare);
					MyStrandsController.aThreadDownloadImages.start();
				}
				else {
					Logger.debug("Se ha parado la descarga de imagenes");
				}
			}
		}
	}
}

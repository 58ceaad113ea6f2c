/*
 * Keeps the controller's album-art item in step with the track now playing. The art is a square a
 * third as wide as the screen width in portrait, or a third of the screen height otherwise.
 * updateArt compares the track's cover URI with the last one it saw. On a change it replaces the
 * art with a default image at the same bounds, and starts a background download when the URI
 * starts with "http".
 */
package com.dortebex.mobile.mystrands.view.nowplaying;

import com.dortebex.mobile.mystrands.MyStrandsController;
import com.dortebex.mobile.mystrands.model.MSTrack;
import com.dortebex.mobile.mystrands.player.MSPlayer;

public class MSNowPlayingArtManager {

	private int width;
	private String previousPath = new String(" ");
	/**
	 * The two start values differ from each other. updateArt copies currentPath into previousPath
	 * before comparing, so its first call compares "1" with the track's URI.
	 */
	private String currentPath = new String("1");	
	static final String DEFAULT_ART_IMAGE = "defaultAlbum";
	
	private MSNowPlayingController controller;
	
	public MSNowPlayingArtManager(MSNowPlayingController aController) {
		controller = aController;
		if (controller.isPortrait())
			width = controller. screenWidth / 3;
		else
			width = controller. screenHeight / 3;		
	}
	
	public MSCanvasImageItem createArtItem() {
		// Aligns the art's right edge near the right margin, pushed right by 1 plus 2% of the
		// screen width, and places its top one font line below the top margin.
		MSCanvasImageItem artItem = new MSCanvasImageItem(controller.nowPlaying,(controller.positions.xRightMargin - width + (1 + 2*controller.screenWidth/100)), 		
				controller.positions.yTopMargin + controller.fonts.getNowPlayingFont().getHeight(),
				width, width, DEFAULT_ART_IMAGE);
		return artItem;
	}
	
	public void repaintArt(){
		// Setting currentPath to "*" makes the comparison in updateArt see a change for any other
		// URI, which forces the art to reload.
		previousPath = " ";
		currentPath = "*";
		updateArt();
	}
	
	public void updateArt() {
		
		previousPath = currentPath;
		MSTrack track = null;
        track = MSPlayer.getCurrentTrackPlaying();
    
		if (track == null)
			track = (MSTrack) controller.playlist.elementAt(0);	
		currentPath = track.SmallCoverURI;
		if (!previousPath.equalsIgnoreCase (currentPath))
	    {
			controller.albumArt = new MSCanvasImageItem(controller.nowPlaying,controller.albumArt.x, controller.albumArt.y, 
					controller.albumArt.width, controller.albumArt.height, DEFAULT_ART_IMAGE);
	         
	        if (track.SmallCoverURI.startsWith("http"))
	        	startImageDownload(track.SmallCoverURI);
	    }
	}
	
	private void startImageDownload(String aString){
		MyStrandsController.aThreadDownloadAlbumArt = new ThreadDownloadAlbumArt(controller, aString, false);
		MyStrandsController.aThreadDownloadAlbumArt.start();
	}
}

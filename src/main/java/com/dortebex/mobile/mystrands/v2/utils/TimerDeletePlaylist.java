/*
 * Deletes each selected playlist by its msId, then shows a confirmation and reloads the full
 * playlist list into the view.
 */
package com.dortebex.mobile.mystrands.v2.utils;

import com.dortebex.mobile.mystrands.MyStrandsController;
import com.dortebex.mobile.mystrands.localization.LocalizationSupport;
import com.dortebex.mobile.mystrands.model.MSPlaylist;
import com.dortebex.mobile.mystrands.view.MSPlaylistList;

import java.util.TimerTask;
import java.util.Vector;

/**
 * This class is a Timer Task that deletes the selected playlists and
 * refreshes the playlist view
 */
public class TimerDeletePlaylist extends TimerTask{
	private Vector selectedPlaylists;
	private MSPlaylistList aPlaylist; 
	
	public TimerDeletePlaylist(Vector selectedPlaylists, MSPlaylistList aPlaylist){
		this.selectedPlaylists = selectedPlaylists;
		this.aPlaylist = aPlaylist;
	}
	
	final public void run(){
		long plId;
		// Every element must be an MSPlaylist or the cast throws; an empty Vector deletes nothing
		// yet still shows the message and the refresh.
		for (int i=0; i<selectedPlaylists.size(); i++){ 
        	plId = ((MSPlaylist)selectedPlaylists.elementAt(i)).msId;
        	MSPlaylist.removeList(plId);
        }
		MyStrandsController.showInfo(LocalizationSupport.getMessage("Playlist_deleted_correctly"));
        
        // Reloads from getAllPlaylists rather than editing the view, so the view reflects the
        // removals.
        aPlaylist.setContents(MSPlaylist.getAllPlaylists());

	}
	
	

}

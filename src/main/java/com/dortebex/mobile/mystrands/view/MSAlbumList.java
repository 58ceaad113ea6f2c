/*
 * Shows a multi-select list of every catalog album, sorted by name, with each row giving the
 * album's track count. The inherited items vector holds the albums in row order, so a checked row
 * index maps directly to an album. Play Selected and Create Playlist both gather the tracks of the
 * checked albums. The first switches to the now-playing view and starts the player, and the second
 * opens a playlist name form. Play All ignores the selection and uses the controller's whole track
 * list. On the model stack the view is stored as a type-only element and rebuilt from the catalog.
 */
package com.dortebex.mobile.mystrands.view;

import com.dortebex.mobile.mystrands.MyStrandsController;
import com.dortebex.mobile.mystrands.localization.LocalizationSupport;
import com.dortebex.mobile.mystrands.model.MSAlbum;
import com.dortebex.mobile.mystrands.model.MSCatalog;
import com.dortebex.mobile.mystrands.player.MSPlayer;
import com.dortebex.mobile.mystrands.util.Utilities;
import com.dortebex.mobile.mystrands.view.nowplaying.MSNowPlaying;
import com.dortebex.mobile.mystrands.view.stack.ModelStack;
import com.dortebex.mobile.mystrands.view.stack.ModelStackElement;
import com.dortebex.mobile.mystrands.view.stack.ModelStackable;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class MSAlbumList extends MSList implements ModelStackable, MSView {
	static Command playAlbumsCommand = new Command(LocalizationSupport.getMessage("Play_Selected"), Command.SCREEN, 2);
	static Command playAllAlbumsCommand = new Command(LocalizationSupport.getMessage("Play_All"), Command.SCREEN, 2);
	static Command createPlaylistCommand = new Command(LocalizationSupport.getMessage("Create_Playlist"), Command.SCREEN, 2);
	static Command backCommand = new Command(LocalizationSupport.getMessage("Back"),  Command.BACK, 2);

	public MSAlbumList() { 
		super(LocalizationSupport.getMessage("Albums"), List.MULTIPLE);
		populateCommands();
		Vector albums = MSCatalog.getAllAlbumsShortedByName();
		setContents(albums);
	}
	/**
	 * Rebuilds the list from a model stack element. The contents come fresh from the catalog, and
	 * an element of any other type is rejected after construction.
	 */
	public MSAlbumList(ModelStackElement mse) {
		this();
		if (mse.viewElementType != ModelStackElement.VIEW_TYPE_MSALBUMLIST)
			throw new IllegalArgumentException("MSAlbumList: mse was not a MSAlbumList");
	}
	private void populateCommands() {
		this.addCommand(playAlbumsCommand);
		this.addCommand(playAllAlbumsCommand);
		this.addCommand(createPlaylistCommand);
		this.addCommand(backCommand);
	}
	

	/**
	 * Replaces every row with one per album and keeps items in step with the row indices. Counts
	 * of 0 or 1 use the singular word: an album with 1 track reads "Name (1 track)", and one with
	 * 5 reads "Name (5 tracks)".
	 */
	public void setContents(Vector albums) {
		//Remove all current elements from the list:
		if (this.size() > 0 ) this.deleteAll();
		//Put the contents:
		items = albums;
		for (int idx = 0; idx < albums.size(); ++idx) {
			MSAlbum album = (MSAlbum) albums.elementAt(idx);
			Vector tracks = album.getTracks();
			int nTracks = tracks.size();
			
			if (nTracks > 1) {
				this.append(Utilities.nonBlankString(album.name) + " (" + nTracks + " " + LocalizationSupport.getMessage("tracks") + ")", null);
			} else {
				this.append(Utilities.nonBlankString(album.name) + " (" + nTracks + " " + LocalizationSupport.getMessage("track") + ")", null);
			}
			// Since the list was emptied first, idx is also the index of the row just appended.
			this.setFont(idx, MSList.font);
		}

	}


	public void commandAction(Command command, Displayable displayable) {
		if (command == backCommand) {
			ModelStack.popAndDisplay();
		} else if (command == playAllAlbumsCommand) {
			// Plays the controller's full track list rather than the listed albums. With an empty
			// library it only shows an error.
			if(MyStrandsController.trackList.size() > 0) {
				MSNowPlaying.switchToNowPlayingView(MyStrandsController.trackList.getTracks());
				MSPlayer.Play(MyStrandsController.trackList.getTracks());
			} else {
				MyStrandsController.showError(LocalizationSupport.getMessage("There_is_not_any_track_in_the_library"));
			}
		} else if (command == playAlbumsCommand) {
			Vector selectedTracks = getSelectedTracksOfAlbums(displayable);
			// A null result means no row was checked and the error has already been shown. An
			// empty vector means the checked albums hold no tracks, and nothing happens.
			if(selectedTracks == null) {
				return;
			}
			if(selectedTracks.size() == 0) {
				return;
			}
			MSNowPlaying.switchToNowPlayingView(selectedTracks);
			MSPlayer.Play(selectedTracks);
		} else if (command == createPlaylistCommand) {	
			Vector selectedTracks = getSelectedTracksOfAlbums(displayable);
			if(selectedTracks == null) {
				return;
			}
			if(selectedTracks.size() == 0) {
				return;
			}
			// The name form receives the gathered tracks and starts with an empty name.
			MSFormInputPlayListName aForm = new MSFormInputPlayListName(selectedTracks, "", null);
			MyStrandsController.ChangeView(aForm, true);
		}
	}
	/**
	 * Returns null after showing an error when no row is checked. Otherwise it returns a new
	 * vector of tracks, with albums in row order and each album's tracks in their own order. For
	 * example, checking rows 0 and 2, with 3 and 2 tracks, gives 5 tracks. The displayable is cast
	 * only to size the flags array, so it must be this list.
	 */
	private Vector getSelectedTracksOfAlbums(Displayable displayable) {
		Vector selectedAlbums = null, selectedTracks = null;
		MSAlbumList menu = (MSAlbumList) displayable;
		boolean[] selectedFlags = new boolean[menu.size()];
		int countItemsSelected = this.getSelectedFlags(selectedFlags);
		if (countItemsSelected == 0) {
			MyStrandsController.showError(LocalizationSupport.getMessage("Please_select_at_least_one_album!"));
			return selectedTracks;
		}
		selectedAlbums = new Vector(countItemsSelected);
		for (int idx = 0; idx < selectedFlags.length; ++idx) {
			if (selectedFlags[idx]) {
				MSAlbum selectedAlbum = (MSAlbum) this.items.elementAt(idx);
				selectedAlbums.addElement(selectedAlbum);
			}
		}
		selectedTracks = new Vector();
		Vector auxTracks = null;
		MSAlbum aAlbum  = null;
		for (int x = 0 ; x < selectedAlbums.size() ; ++x) {
			aAlbum = (MSAlbum)selectedAlbums.elementAt(x);
			auxTracks = aAlbum.getTracks();
			for (int y = 0; y < auxTracks.size(); ++y) {
				selectedTracks.addElement(auxTracks.elementAt(y));
			}
		}
		return selectedTracks;
	}
	/**
	 * Stores only the view type. Restoring it reloads the albums from the catalog.
	 */
	public ModelStackElement toModelStackElement() {
		return new ModelStackElement(ModelStackElement.VIEW_TYPE_MSALBUMLIST);
	}
	public int getViewType() {
		return MSALBUMLIST_VIEW;
	}
	public void freeResources() {
		
	}
}

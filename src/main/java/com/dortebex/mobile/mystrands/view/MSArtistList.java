/*
 * Lists every catalog artist, sorted by name, for multiple selection, with each row labelled by
 * the artist's track count. The items vector from MSList keeps the artists in row order, which
 * lets a checked flag index fetch its artist directly. Play Selected and Create Playlist share one
 * helper that flattens the checked artists' tracks. Play then opens now-playing and starts the
 * player, and Create opens the playlist name form. Play All uses the controller's complete track
 * list whatever is checked. The model stack stores the view as a type-only element, and a fresh
 * catalog query rebuilds it.
 */
package com.dortebex.mobile.mystrands.view;

import com.dortebex.mobile.mystrands.MyStrandsController;
import com.dortebex.mobile.mystrands.localization.LocalizationSupport;
import com.dortebex.mobile.mystrands.model.MSArtist;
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

public class MSArtistList extends MSList implements ModelStackable, MSView {
	static Command playArtistsCommand = new Command(LocalizationSupport.getMessage("Play_Selected"), Command.SCREEN, 2);
	static Command playAllArtistsCommand = new Command(LocalizationSupport.getMessage("Play_All"), Command.SCREEN, 2);
	static Command createPlaylistCommand = new Command(LocalizationSupport.getMessage("Create_Playlist"),Command.SCREEN, 2);
	static Command backCommand = new Command(LocalizationSupport.getMessage("Back"), Command.BACK, 2);

	public MSArtistList() {
		super(LocalizationSupport.getMessage("Artists"), List.MULTIPLE);
		populateCommands();
		Vector artists = MSCatalog.getAllArtistsShortedByName();
		setContents(artists);
	}

	/**
	 * Restores the view from a model stack element. The artists are read again from the catalog,
	 * and a mismatched element type throws after the list is built.
	 */
	public MSArtistList(ModelStackElement mse) {
		this();
		if (mse.viewElementType != ModelStackElement.VIEW_TYPE_MSARTISTLIST)
			throw new IllegalArgumentException("MSArtistList: mse was not a MSArtistList");
	}

	private void populateCommands() {
		this.addCommand(playArtistsCommand);
		this.addCommand(playAllArtistsCommand);
		this.addCommand(createPlaylistCommand);
		this.addCommand(backCommand);
	}

	/**
	 * Clears the list and appends one row per artist, in the order of the given vector. Totals
	 * above 1 take the plural label, so 2 tracks read "Name (2 tracks)" while 0 or 1 take "track".
	 */
	public void setContents(Vector artists) {
		// Remove all current elements from the list:
		if (this.size() > 0)
			this.deleteAll();
		// Put the contents:
		items = artists;
		for (int idx = 0; idx < artists.size(); ++idx) {
			MSArtist artist = (MSArtist) artists.elementAt(idx);
			Vector tracks = artist.getTracks();
			int nTracks = tracks.size();
			
			if (nTracks > 1) {
				this.append(Utilities.nonBlankString(artist.name) + " (" + nTracks + " " + LocalizationSupport.getMessage("tracks") + ")", null);
			} else {
				this.append(Utilities.nonBlankString(artist.name) + " (" + nTracks + " " + LocalizationSupport.getMessage("track") + ")", null);
			}
			// The row just appended sits at index idx because the list started empty.
			this.setFont(idx, MSList.font);
		}
	}

	public void commandAction(Command command, Displayable displayable) {
		if (command == backCommand) {
			ModelStack.popAndDisplay();
		} else if (command == playAllArtistsCommand) {
			// The selection plays no part here. An empty controller track list leads only to an
			// error alert.
			if(MyStrandsController.trackList.size() > 0) {
				MSNowPlaying.switchToNowPlayingView(MyStrandsController.trackList.getTracks());
				MSPlayer.Play(MyStrandsController.trackList.getTracks());
			} else {
				MyStrandsController.showError(LocalizationSupport.getMessage("There_is_not_any_track_in_the_library"));
			}
		} else if (command == playArtistsCommand) {
			Vector selectedTracks = getSelectedTracksOfArtists(displayable);
			// A null result means no artist was checked, and the helper already reported it. A
			// zero-size result comes from checked artists without tracks, and both cases end
			// quietly.
			if(selectedTracks == null) {
				return;
			}
			if(selectedTracks.size() == 0) {
				return;
			}
			MSNowPlaying.switchToNowPlayingView(selectedTracks);
			MSPlayer.Play(selectedTracks);
		} else if (command == createPlaylistCommand) {	
			Vector selectedTracks = getSelectedTracksOfArtists(displayable);
			if(selectedTracks == null) {
				return;
			}
			if(selectedTracks.size() == 0) {
				return;
			}
			// The playlist name form opens with the gathered tracks and a blank name.
			MSFormInputPlayListName aForm = new MSFormInputPlayListName(selectedTracks, "", null);
			MyStrandsController.ChangeView(aForm, true);
		}
	}
	/**
	 * Shows an error and returns null when no row is checked. Otherwise it builds a new vector of
	 * each checked artist's tracks, artist by artist in row order. For example, checked rows 1 and
	 * 4 with 2 and 6 tracks give 8 tracks, the 2 first. The displayable must be this list, because
	 * it is cast to size the flags array.
	 */
	private Vector getSelectedTracksOfArtists(Displayable displayable) {
		Vector selectedTracks = null, selectedArtists = null;
		MSArtistList menu = (MSArtistList) displayable;
		boolean[] selectedFlags = new boolean[menu.size()];
		int countItemsSelected = this.getSelectedFlags(selectedFlags);
		if (countItemsSelected == 0) {
			MyStrandsController.showError(LocalizationSupport.getMessage("Please_select_at_least_one_artist!"));
			return selectedTracks;
		}
		selectedArtists = new Vector(countItemsSelected);
		for (int idx = 0; idx < selectedFlags.length; ++idx) {
			if (selectedFlags[idx]) {
				MSArtist selectedArtist = (MSArtist) this.items.elementAt(idx);
				selectedArtists.addElement(selectedArtist);
			}
		}
		selectedTracks = new Vector();
		Vector auxTracks = null;
		MSArtist aArtist  = null;
		for (int x = 0 ; x < selectedArtists.size() ; ++x) {
			aArtist = (MSArtist)selectedArtists.elementAt(x);
			auxTracks = aArtist.getTracks();
			for (int y = 0; y < auxTracks.size(); ++y) {
				selectedTracks.addElement(auxTracks.elementAt(y));
			}
		}
		return selectedTracks;
	}
	
	/**
	 * Only the view type is saved. The contents come back from the catalog on restore.
	 */
	public ModelStackElement toModelStackElement() {
		return new ModelStackElement(ModelStackElement.VIEW_TYPE_MSARTISTLIST);
	}
	public int getViewType() {
		return MSARTISTLIST_VIEW;
	}
	public void freeResources() {
	}
}

package com.dortebex.mobile.mystrands.view;

import com.dortebex.mobile.mystrands.MyStrandsController;
import com.dortebex.mobile.mystrands.localization.LocalizationSupport;
import com.dortebex.mobile.mystrands.model.MSPlaylist;
import com.dortebex.mobile.mystrands.player.MSPlayer;
import com.dortebex.mobile.mystrands.view.nowplaying.MSNowPlaying;
import com.dortebex.mobile.mystrands.view.stack.ModelStack;
import com.dortebex.mobile.mystrands.view.stack.ModelStackElement;
import com.dortebex.mobile.mystrands.view.stack.ModelStackable;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.List;

/**
 * @see MSList.
 */
public class MSPlaylistList extends MSList implements ModelStackable,  MSView 
{
	
	// //// private member variable declarations
	/******************************************/
	/**
	 * Commands for the menu
	 */
    static Command playPlayListCommand = new Command(LocalizationSupport.getMessage(
		"Play_Selected"), Command.ITEM, 2);
    
    static Command deleteSelectedCommand = new Command(LocalizationSupport
		.getMessage("Delete_selected"), Command.ITEM, 2);
	static Command editSelectedCommand = new Command(LocalizationSupport.getMessage(
		"Edit"), Command.ITEM, 2);
	
	static Command backCommand = new Command(LocalizationSupport.getMessage(
		"Back"), Command.BACK, 2);
	/**
	 * Regular font used for item names
	 */
	 
	static Font fontTwo = Font.getFont(Font.FACE_SYSTEM,
	 								Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		
	// ////// Constructor/Destructor methods
	/**
	 * Represents the Playlists View
	 */
	public MSPlaylistList() {
		// basic construction
		super(LocalizationSupport.getMessage("Playlists"), List.MULTIPLE );
	
		this.addCommand(playPlayListCommand);
		this.addCommand(deleteSelectedCommand);
		this.addCommand(editSelectedCommand);
		this.addCommand(backCommand);
		setContents(MSPlaylist.getAllPlaylists());
		
	} // end -- constructor
	
	/**
	 * Rebuilds the list from a stack entry. The entry's type must be 3, matching
	 * toModelStackElement.
	 */
	public MSPlaylistList(ModelStackElement mse){
		this();
		if(mse.viewElementType != ModelStackElement.VIEW_TYPE_MSPLAYLISTLIST)
			throw new IllegalArgumentException("MSPlaylistList: mse was not a MSPlaylistList");
	}
	
	
	/**
	 * Called each time the list is loaded.
	 * This loads the playlist data into the list
	 * @param contents
	 */
	public void setContents(Vector contents){
    	// Clears existing rows first, so calling this again does not duplicate entries and row
    	// indexes start at 0.
    	if(this.size() > 0)
    		this.deleteAll();
    	// items holds playlist ids as Long values. Row i of the list always corresponds to
    	// items.elementAt(i), and commandAction relies on that.
    	super.items = contents;
    	for(int idx=0; idx<contents.size(); ++idx) {
			String name = MSPlaylist.getNameFromId((Long)contents.elementAt(idx));
			this.append(name,null);
			// The font is set by index, which is valid because the list was emptied and this row
			// was just appended at idx.
			this.setFont(idx, fontTwo);
		}
    }
    
	
	public void commandAction(Command command, Displayable displayable) {
	if (command == backCommand){
		ModelStack.popAndDisplay();
		return;
	}
	MSPlaylistList menu = (MSPlaylistList)displayable;
	// The array is sized to the list so getSelectedFlags can fill one flag per row.
	boolean [] selectedFlags = new boolean[menu.size()];
	int countItemsSelected = this.getSelectedFlags(selectedFlags);

	// Every command except Back needs at least one marked playlist.
	if (countItemsSelected == 0) {// show error message
			MyStrandsController.showError(LocalizationSupport.getMessage(
				"Please_select_at_least_one_Playlist!"));
			return;
	}
	//Lookup the actual ID in the ArrayList
	Vector selectedPlaylists = new Vector(countItemsSelected);
	MSPlaylist auxPL = null;
	// Selected playlists are collected in list order, which is also the order they are played in.
	for (int i = 0; i < selectedFlags.length; i++) {
		if (selectedFlags[i]){
			//Find the placed in the vector of longs in order to get the selected PL
			long plId = ((Long)super.items.elementAt(i)).longValue();
			auxPL = MSPlaylist.getPlaylistFromId(plId);
			//Add the selected playlist
			selectedPlaylists.addElement(auxPL);
		}
	
	}
		
	//Add the corresponding action here according to the commands
	if(selectedPlaylists.size() == 0)
		return;
	if(command == editSelectedCommand){
		// Editing works on exactly one playlist. With two or more marked, an error is shown and
		// nothing opens.
		if(selectedPlaylists.size() > 1){
			MyStrandsController.showError(LocalizationSupport.getMessage(
				"You_can't_edit_more_than_one_playlist!"));
			return;
		}else{
			MSUIPlaylist playlist = new MSUIPlaylist((MSPlaylist)selectedPlaylists.elementAt(0));
			MyStrandsController.ChangeView(playlist, true);
		}
	}else if(command == playPlayListCommand){
		//First prepare the queue of keys then call player
		Vector tracksToPlay = new Vector();
		MSPlaylist aPlayList = null;
		Vector auxTracks = null;
		// Tracks of all selected playlists are concatenated in order. A track in several playlists
		// is queued once per playlist.
		for(int i = 0 ; i < selectedPlaylists.size(); i++){
			aPlayList = (MSPlaylist)selectedPlaylists.elementAt(i);
			auxTracks = aPlayList.getTracks();
			for(int j=0; j<auxTracks.size(); j++){
				tracksToPlay.addElement(auxTracks.elementAt(j));
			}
		}
		// The now-playing view is shown before playback starts on the same track vector.
		MSNowPlaying.switchToNowPlayingView(tracksToPlay);
		MSPlayer.Play(tracksToPlay);
	}else if(command == deleteSelectedCommand){
        //Ask for confirmation before deleting the selected playlists
        MSShowQuestionDialog aQuestionDialog = new MSShowQuestionDialog(
							LocalizationSupport.getMessage(
							"Would_you_like_to_delete_selected_playlists?"), 
							MSShowQuestionDialog.DELETEPLAYLIST_DIALOG);
		// The dialog receives the selection and this list, since deletion waits until the user
		// answers. DELETEPLAYLIST_DIALOG identifies this question.
		aQuestionDialog.SetPlaylistData(selectedPlaylists, this);
		aQuestionDialog.ShowDialog();
		
		
	}
		
	}// end -- commandAction
	

	/** @see ModelStackable#toModelStackElement() */
	public ModelStackElement toModelStackElement() {
		return new ModelStackElement(ModelStackElement.VIEW_TYPE_MSPLAYLISTLIST);

	} // end -- toElement()
	/**
	 * Returns the menu's view type
	 * @return int
	 */
	public int getViewType() {
		return MSPLAYLISTLIST_VIEW;
	} // end -- getViewType()


	/**
	 * Frees the resources allocated for the current view
	 */
	public void freeResources() {
	}
}

package com.dortebex.mobile.mystrands.view;

import com.dortebex.mobile.mystrands.MyStrandsController;
import com.dortebex.mobile.mystrands.localization.LocalizationSupport;
import com.dortebex.mobile.mystrands.model.MSCatalog;
import com.dortebex.mobile.mystrands.model.MSPlaylist;
import com.dortebex.mobile.mystrands.model.MSTrack;
import com.dortebex.mobile.mystrands.v2.utils.TimerShowAlert;
import com.dortebex.mobile.mystrands.view.stack.ModelStack;
import com.dortebex.mobile.mystrands.view.stack.ModelStackElement;
import com.dortebex.mobile.mystrands.view.stack.ModelStackable;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 *  Implementation of the playlist view.
 *  Lets the user open a playlist, edit it (add, delete and move tracks, rename) and save it.
 */
public class MSUIPlaylist extends MSList
    implements ModelStackable, MSView {
    
	static Command addToPlaylistCommand = new Command(LocalizationSupport.getMessage("Add_to_Playlist"), Command.ITEM, 2);
	static Command deleteSelectedCommand = new Command(LocalizationSupport.getMessage("Delete_Selected"), Command.ITEM, 2);
	static Command saveCommand = new Command(LocalizationSupport.getMessage("Save"), Command.ITEM, 2);
	static Command editNameCommand = new Command(LocalizationSupport.getMessage("Edit_Name"), Command.ITEM, 2);
	static Command moveUpCommand = new Command(LocalizationSupport.getMessage("Move_Up"), Command.ITEM, 2);
	static Command moveDownCommand = new Command(LocalizationSupport.getMessage("Move_down"), Command.ITEM, 2);
	static Command backCommand = new Command(LocalizationSupport.getMessage("Back"), Command.BACK, 2);
    
    private MSPlaylist playlist = null;
    
    private static String title = LocalizationSupport.getMessage("MSM_Playlist");
    private static String NEW_LIST_TITLE = LocalizationSupport.getMessage("Playlist_Name");
    /**
     * Flag for getSelectedTrackIds and getSelectedTracks: INVERT_YES returns the unselected items,
     * INVERT_NO the selected ones.
     */
    private static final int INVERT_NO  = 0;
    private static final int INVERT_YES = 1;
    

    /**
     * No playlist is set here, so getName and getTracksIds need one of the setContents calls
     * first.
     */
    public MSUIPlaylist() {
        super(title, List.MULTIPLE);
        populateCommands();
    }
    
    /**
     * 
     * @param tracks the tracks of a new, auto-named playlist
     */
    public MSUIPlaylist(Vector tracks) { //Create
        // this() adds the commands before the contents and title are set.
        this();
        setContents(
            new MSPlaylist(
                    MSPlaylist.nextAutoName(),
                        tracks, 
                    true,
                    0),
            0,
            false
            );
        super.setTitle(getName());
    }   
    
     public MSUIPlaylist(MSPlaylist list) { //Open / Edit
         this();
         setContents(list, 0, false);
         super.setTitle(getName());
     }
    
    public MSUIPlaylist(ModelStackElement mse) {
        super(title, List.MULTIPLE);
        this.createFromStackElement(mse);
        populateCommands();
        super.setTitle(getName());
    }
    
    public void createFromStackElement(ModelStackElement mse){
    }
    
    /**
     * This view is built only from an MSPlaylist; the inherited Vector form always throws.
     */
    public void setContents(Vector v) {
        throw new RuntimeException(LocalizationSupport.getMessage("Don't_call_this_for_MSUIPlaylist"));
    }
    
    public void RefreshView(){
    	setContents(playlist, 0, false);
    }
    
    /**
     * Unlike MSTrackList, items holds Long track ids, not MSTrack objects. Null ids and ids the
     * catalog cannot resolve are skipped, so a list index matches items but not necessarily the
     * playlist's id vector. selectedIndex is a position in the id vector; after a move that id's
     * row is selected.
     */
    public void setContents(MSPlaylist list, int selectedIndex,
			boolean isMove) {
		playlist = list;
		// The items vector is emptied and reused rather than replaced.
		if (null != super.items) {
			// Empty the array list.
			super.items.removeAllElements();
		}
		if (0 < size()) {
			deleteAll();
		}
		if (null == super.items) {
			super.items = new Vector();
		}
		Vector trackIds = list.getTrackIds();
		int idx = 0;
		while (idx < trackIds.size()) {
			Long MSID = (Long) trackIds.elementAt(idx);
			if (null != MSID) {
				MSTrack track = MSCatalog.getTrackFromId(MSID.longValue());
				if (null != track) { // if null track, unresolved, leave it out of the list
					super.items.addElement(MSID);
					this.append(track.toString(), null);
					this.setFont(size() - 1, font);
					if (idx == selectedIndex) { // the row of that id
						selectedIndex = size() - 1;
					}
				}
			}
			idx++;
		}
		// setSelectedIndex throws on an index outside an empty list, so selection is set only when
		// something was added.
		if (size() > 0) // Empty list due to error
		{
			// After a move the moved track stays selected. Otherwise the first item is deselected
			// and the list shows no selection.
			if (isMove){
				setSelectedIndex(selectedIndex, true);
			}
			else{
				setSelectedIndex(0, false); //Selected item index,
			}
		}

	}
    
	 public void commandAction(Command c, Displayable s) {
	        if (c == addToPlaylistCommand) {
	        	// Registers this view so the track list's Back and Add commands return to it and
	        	// append to this playlist.
	        	MyStrandsController.addTrackPlayList.setPlaylistUI(this);
	        	MyStrandsController.addTrackPlayList.ResetSelectedState();
	        	MyStrandsController.ChangeView(MyStrandsController.addTrackPlayList, false);
	        } else if (c == deleteSelectedCommand) {
            Vector selected = getSelectedTrackIds(INVERT_NO); // all selected to be deleted
            Vector allTracks = getTracksIds();
            if (selected.size() == 0) {
                MyStrandsController.showError(LocalizationSupport.getMessage("Please_select_at_least_one_Track"));
            }else{           	
            	// Each selected id is removed from the playlist's own id vector, then the list is
            	// rebuilt from it.
            	for(int idx=0;idx<selected.size();idx++){
            		Long aux 		 = (Long)selected.elementAt(idx); //Selected track Id
            		Long trackToDelete = null;
            		for(int i=0; i<allTracks.size(); i++){
	            		trackToDelete 	 = (Long)allTracks.elementAt(i);            		            		
	            		if(trackToDelete.longValue() == aux.longValue()){ //found element, to delete
	            			allTracks.removeElementAt(i--);
	            		}
	            	}
            		setContents(playlist, 0, false);
            	}
            	
            }
        } else if (c == saveCommand) {
        	// The view is popped before the alert, and the alert's flag follows the register
        	// result.
        	boolean res = MSPlaylist.register(playlist);        	
        	ModelStack.popAndDisplay();
        	
        	Timer aTimer = new Timer();
			TimerShowAlert aSA = null;
			if(res){
				aSA = new TimerShowAlert(true, LocalizationSupport.getMessage("Playlist_saved_correctly"));
			}else{
				aSA = new TimerShowAlert(false, LocalizationSupport.getMessage("Error_saving_playlist"));
			}
			aTimer.schedule(aSA, 1000);	
    	
        } else if (c == editNameCommand){
        	MSFormInputPlayListName aForm = new MSFormInputPlayListName(null, this.getName(), this);
        	MyStrandsController.ChangeView(aForm, false);
        }else if (c==moveUpCommand){
        	Vector selected 	= getSelectedTrackIds(INVERT_NO); //All selected to be moved up
        	Vector allTracks 	= getTracksIds();
        	if (selected.size() == 0) {
                MyStrandsController.showError(LocalizationSupport.getMessage("Please_select_at_least_one_Track"));
            }
        	else if(selected.size() <=1){ //Only a single selected track can be moved
        		int pos = 0;
        		Long aux 		 = (Long)selected.elementAt(0); //Selected track Id
        		Long trackToMove = null;
        		// The first matching id is moved. If no id matches, pos stays 0 and the "already
        		// first" error is shown.
        		for(int i=0; i<allTracks.size(); i++){
            		trackToMove = (Long)allTracks.elementAt(i);
            		if(trackToMove.longValue() == aux.longValue()){ //found element, to move up
            			pos = i;
            			break;
            		}
            	}
            	// Example: ids [a, b, c] with b selected (pos 1) become [b, a, c], and b is
            	// re-selected at index 0.
            	if(pos>0){//move only if position is different from first, as we can't go up anymore
            		allTracks.removeElementAt(pos); //Remove from the given position
            		pos--;
            		allTracks.insertElementAt(aux, pos);  //Insert from the given position
            		this.setContents(playlist, pos, true); //Recompile the list
            	}else{
            		MyStrandsController.showError( LocalizationSupport.getMessage("Selected_track_is_already_the_first_in_the_list"));            		
            	}
            	
            	
        	}else{
        		MyStrandsController.showError( LocalizationSupport.getMessage("You_can't_move_more_than_one_track_at_the_same_time"));
        	}
        	
        }else if (c==moveDownCommand){
        	Vector selected 	= getSelectedTrackIds(INVERT_NO); //All selected to be moved down
        	Vector allTracks 	= getTracksIds();
        	if (selected.size() == 0) {
                MyStrandsController.showError(LocalizationSupport.getMessage("Please_select_at_least_one_Track"));
            }
        	else if(selected.size() <=1){ //Only a single selected track can be moved
        		int pos = 0;
        		Long aux 		 = (Long)selected.elementAt(0); //Selected track Id        		
        		Long trackToMove = null;        		
        		for(int i=0; i<allTracks.size(); i++){
        			trackToMove = (Long)allTracks.elementAt(i);
	        		if(trackToMove.longValue() == aux.longValue()){ //found element, to move down
        					pos = i;
        					break;
	        		}
            	}
            	// Example: ids [a, b, c] with b selected (pos 1) become [a, c, b], and b is
            	// re-selected at index 2.
            	if(pos < (allTracks.size() -1)){//move only if position is different from last, as we can't go down anymore
            		allTracks.removeElementAt(pos); //Remove from the given position
            		pos++;
            		allTracks.insertElementAt(aux, pos);  //Insert from the given position
            		this.setContents(playlist, pos,true); //Recompile the list
            	}else{
            		MyStrandsController.showError( LocalizationSupport.getMessage("Selected_track_is_already_the_last_in_the_list"));            		
            	}
            	
            	
        	}else{
        		MyStrandsController.showError( LocalizationSupport.getMessage("You_can't_move_more_than_one_track_at_the_same_time"));
        	}
        	
        }  else if (c == backCommand) {
            ModelStack.popAndDisplay();
        }
    }
   
    /**
     * Element type 5 carries no contents; restoring reads nothing back from it.
     */
    public ModelStackElement toModelStackElement() {
        return new ModelStackElement(ModelStackElement.VIEW_TYPE_MSUIPLAYLIST, 5);
    }

    public String getName(){
    	return this.playlist.name;
    }
    
    public void setName(String newName){
    	this.playlist.name = newName;
    	this.setTitle(newName);
    }
    
    public Vector getTracks(){
    	return this.playlist.getTracks();
    }
    
    public Vector getTracksIds(){
    	return this.playlist.getTrackIds();
    }
    
    
	private Vector getSelectedState() {
		Vector ret = new Vector(size());
		for (int i = 0; i < size(); i++) {
			Boolean b = new Boolean(isSelected(i));
			ret.addElement(b);
		}
		return ret;
	}
    
    private Vector getSelectedTrackIds(int invert) {
		// size() / 2 is only a starting capacity; the Vector grows past it.
		Vector ret = new Vector(size() / 2);
		for (int i = 0; i < size(); i++) {
			if ((INVERT_YES == invert && !isSelected(i))
					|| (INVERT_NO == invert && isSelected(i))) {
				ret.addElement(super.items.elementAt(i));
			}
		}
		return ret;
	}
    
    private Vector getSelectedTracks(int invert) {
		Vector ret = new Vector(size() / 2);
		for (int i = 0; i < size(); i++) {
			if ( ((INVERT_YES == invert )&& !isSelected(i))
					|| ((INVERT_NO == invert) && isSelected(i))) {
				MSTrack t = MSCatalog.getTrackFromId((Long)super.items.elementAt(i));
				if (null != t) {
					ret.addElement(t);
				}
			}
		}
		return ret;
	}
	
	/**
	 * A snapshot whose size differs from the current list is ignored, since indices would no
	 * longer line up.
	 */
	private void setSelectedState(Vector selections) {
		if (selections.size() != size()) {
			return;
		}
		for (int i = 0; i < size(); i++) {
			Boolean b = (Boolean) selections.elementAt(i);
			setSelectedIndex(i, b.booleanValue());
			
		}
	}
	
    private void populateCommands() {    	
    	addCommand(addToPlaylistCommand);
    	addCommand(deleteSelectedCommand);
    	addCommand(saveCommand);     
    	addCommand(editNameCommand);
    	addCommand(moveUpCommand);
    	addCommand(moveDownCommand);
        addCommand(backCommand);
    }

    public int getViewType() {
        return MSUIPLAYLIST_VIEW;
    }

    public void freeResources() {
        // Nothing to free
        
    }
}

/*
 * Shows tracks as a multiple-choice list, built either from the whole catalog or from a given
 * vector, and turns the checked rows into play, new-playlist or add-to-playlist actions.
 * setContents fills the backing items vector and the visible rows in step, so row i stands for
 * items element i, and getSelectedTracks relies on that match. The view type passed to the
 * constructor decides which commands populateCommands adds and where Back leads. In
 * SELECT_FOR_PLAYLIST_TRACK_LIST mode, setPlaylistUI must be called before Back or Add is used.
 * toModelStackElement and the ModelStackElement constructor save and restore which contents were
 * shown.
 */
package com.dortebex.mobile.mystrands.view;

import com.dortebex.mobile.mystrands.MyStrandsController;
import com.dortebex.mobile.mystrands.localization.LocalizationSupport;
import com.dortebex.mobile.mystrands.model.MSCatalog;
import com.dortebex.mobile.mystrands.model.MSTrack;
import com.dortebex.mobile.mystrands.player.MSPlayer;
import com.dortebex.mobile.mystrands.util.Utilities;
import com.dortebex.mobile.mystrands.v2.utils.TimerShowAlert;
import com.dortebex.mobile.mystrands.view.nowplaying.MSNowPlaying;
import com.dortebex.mobile.mystrands.view.stack.ModelStack;
import com.dortebex.mobile.mystrands.view.stack.ModelStackElement;
import com.dortebex.mobile.mystrands.view.stack.ModelStackable;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * List of tracks, either the whole catalog or a subset of it.
 */
public class MSTrackList extends MSList
    implements ModelStackable, MSView {
    /**
     * Commands are static, so every instance shares them, and their labels are looked up once when
     * the class loads.
     */
    static Command playTrackCommand = new Command(LocalizationSupport
            .getMessage("Play_Selected"), Command.ITEM, 2);
    static Command playAllTrackCommand = new Command(LocalizationSupport
            .getMessage("Play_All"), Command.ITEM, 2);
    static Command createPlaylistCommand = new Command(LocalizationSupport
            .getMessage("Create_Playlist"), Command.ITEM, 2);
    static Command addToPlaylistCommand = new Command(LocalizationSupport
    		.getMessage("Add_Tracks"), Command.ITEM, 2);
    static Command backCommand = new Command(LocalizationSupport
            .getMessage("Back"), Command.BACK, 2);
    /**
     * Private identity objects serve as keys in the stack element's contents; only this class
     * holds them, so no other view can put an equal key.
     */
    private static final Object STATE_INTERNAL_USAGE = new Object();
    private static final Object STATE_TRACK_SUBSET = new Object();
    /**
     * internalUsage records where the rows came from, which is separate from viewType, the set of
     * commands shown.
     */
    private static final short INTERNAL_USAGE_TRACK_ALL = 0;
    private static final short INTERNAL_USAGE_TRACK_SUBSET = 1;
    public static final short MY_MUSIC_TRACK_LIST = 0;
    public static final short SELECT_FOR_PLAYLIST_TRACK_LIST = 1;
    
    private short viewType = -1;
    /**
     * The playlist view that Back returns to and that Add appends to in select-for-playlist mode.
     */
    private MSUIPlaylist aPlayListUI = null;
    
    private static String title = LocalizationSupport.getMessage("Tracks");
    private short internalUsage = INTERNAL_USAGE_TRACK_ALL;
    

    public MSTrackList(short viewType) {
        super(title, List.MULTIPLE);
        this.viewType = viewType;
        populateCommands();
        setContents(MSCatalog.getAllTracks());
        this.internalUsage = INTERNAL_USAGE_TRACK_ALL;
    }
    
    public MSTrackList(Vector tracks) {
        super(title, List.MULTIPLE);
        populateCommands();
        setContents(tracks);
        this.internalUsage = INTERNAL_USAGE_TRACK_SUBSET;
    }

    /**
     * Rebuilds a list from a saved stack element; the view type is always restored as
     * MY_MUSIC_TRACK_LIST, whatever it was when saved.
     */
    public MSTrackList(ModelStackElement mse) {
        super(title, List.MULTIPLE);
        
        if (! (mse.viewElementType == ModelStackElement.VIEW_TYPE_MSTRACKLIST)) {
            throw new IllegalArgumentException(
                "MSTrackList: mse was not a MSTrackList"
            );
        }
        
        this.viewType = MY_MUSIC_TRACK_LIST;
        this.populateCommands();
        this.internalUsage = 
            ((Short)(mse.contents.get(STATE_INTERNAL_USAGE))).shortValue();        
        // A subset is restored from the stored vector itself, while the all-tracks case rereads
        // the catalog, so it reflects catalog changes made since.
        if (this.internalUsage == INTERNAL_USAGE_TRACK_SUBSET) {
            Vector tracks = (Vector)(mse.contents.get(STATE_TRACK_SUBSET));
            setContents(tracks);
        } else if (this.internalUsage == INTERNAL_USAGE_TRACK_ALL) {
            setContents(MSCatalog.getAllTracks());
        } else {
            throw new IllegalArgumentException(
                "MSTrackList: internalUsage invalid [" + internalUsage +"]"
            );
        }
    }
    
    private void populateCommands() {
    	switch(viewType){
    		case MY_MUSIC_TRACK_LIST:
    			 addCommand(playTrackCommand);
        		  addCommand(playAllTrackCommand);
        		  addCommand(createPlaylistCommand);        
        		  addCommand(backCommand);
        		  break;
    		case SELECT_FOR_PLAYLIST_TRACK_LIST :
    			 addCommand(addToPlaylistCommand);
        		  addCommand(backCommand);
    			break;
    	
    	}
        
    }
    
    public void setContents(Vector tracks) {
        if (this.size() > 0) {
            this.deleteAll();
        }
        super.items = tracks;
        for (int idx = 0; idx < tracks.size(); ++ idx) {
            MSTrack track = ((MSTrack)tracks.elementAt(idx));
            // Each label is name and artist, e.g. name Song and artist Band give "Song (Band)".
            String itemLabel = 
                Utilities.nonBlankString(track.name) + " (" + 
                    Utilities.nonBlankString(track.artistName) +
                ")";
            // A track without a local URI is replaced by the catalog track with the same msId when
            // there is one, so later selection sees the catalog entry; the label still comes from
            // the original track.
            if (Utilities.isBlank(track.localURI)) {
                MSTrack libraryTrack = MSCatalog.getTrackFromId(track.msId);
                if (libraryTrack != null) {
                    super.items.setElementAt(libraryTrack, idx);
                    this.append(itemLabel, null);
                } else {                    
                    this.append(itemLabel, null);
                }
            } else {
                this.append(itemLabel, null);
            }                
            // The font is set right after the append, so idx is the new row.
            this.setFont(idx, font);
        }
    }

    public void setPlaylistUI(MSUIPlaylist aUI){
    	aPlayListUI =aUI;
    }
    
    public void commandAction(Command c, Displayable s) {
        if (c == backCommand){
        	if(viewType == SELECT_FOR_PLAYLIST_TRACK_LIST){
        		MyStrandsController.ChangeView(aPlayListUI,false);
        	}else if(viewType == MY_MUSIC_TRACK_LIST){
        		ModelStack.popAndDisplay();
        	}
        }         
        else if (c == playAllTrackCommand) {
            // Play All passes items unfiltered, including tracks without a local URI, whereas Play
            // Selected goes through getSelectedTracks, which drops them.
            if (super.items.size() > 0) {
                MSNowPlaying.switchToNowPlayingView(super.items);
                MSPlayer.Play(super.items);
            } else {
                MyStrandsController.showError(LocalizationSupport.getMessage("There_is_not_any_track_in_the_library"));
            }
        } else if (c == playTrackCommand) {
            // Null means nothing was checked and an error was already shown; empty means every
            // checked track lacked a local URI, and then nothing happens.
            Vector selectedTracks = getSelectedTracks(s);
            if (selectedTracks == null)
                return;
            if (selectedTracks.size() == 0)
                return;
            MSNowPlaying.switchToNowPlayingView(selectedTracks);
            MSPlayer.Play(selectedTracks);
        } else if (c == createPlaylistCommand) {
            Vector selectedTracks = getSelectedTracks(s);
            if (selectedTracks == null)
                return;
            if (selectedTracks.size() == 0)
                return;
            MSFormInputPlayListName aForm = 
                new MSFormInputPlayListName(
                    selectedTracks,
                    "",
                    null
                );
            MyStrandsController.ChangeView(aForm, true);
        } else if (c == addToPlaylistCommand) {
            Vector selectedTracks = getSelectedTracks(s);
            if (selectedTracks == null)
                return;
            if (selectedTracks.size() == 0)
                return;

            // Ids are appended straight to the playlist's own id vector, without a duplicate
            // check, so an id already present is added again; RefreshView then rebuilds the
            // playlist rows from it.
            Vector allTracks = aPlayListUI.getTracksIds();
            Long aux 		 = null;
            for(int i=0; i< selectedTracks.size(); i++){
            	aux = new Long(((MSTrack)selectedTracks.elementAt(i)).msId);
        		allTracks.addElement(aux);
            }
            
            aPlayListUI.RefreshView();
            MyStrandsController.ChangeView(aPlayListUI, false);
            
            Timer aTimer = new Timer();
			TimerShowAlert aSA = new TimerShowAlert(true, LocalizationSupport.getMessage("Tracks_added_correctly"));
			// The confirmation alert is delayed by 1000 ms so that it appears after the switch
			// back to the playlist view.
			aTimer.schedule(aSA, 1000);	
        }
        
    }
    
    /**
     * The flags array is sized by s, which is cast to MSTrackList, but it is filled from this
     * list, so s is expected to be this list. Example: with three rows, 0 and 2 checked and row 2
     * lacking a local URI, one track is returned.
     */
    public Vector getSelectedTracks(Displayable s) {
        Vector selectedTracks = null;
        MSTrackList menu = (MSTrackList) s;
        boolean[] selectedFlags = new boolean[menu.size()];
        int countItemsSelected = this.getSelectedFlags(selectedFlags);
        if (countItemsSelected == 0) {
            MyStrandsController.showError(LocalizationSupport.getMessage("Please_select_at_least_one_Track"));
            return selectedTracks;
        }
        selectedTracks = new Vector(countItemsSelected);
        for (int idx = 0; idx < selectedFlags.length; ++idx) {
            if (selectedFlags[idx]) {
                MSTrack selectedTrack = (MSTrack) super.items.elementAt(idx);                
                // Check if we have the track
                if (! Utilities.isBlank(selectedTrack.localURI)) {
                    selectedTracks.addElement(selectedTrack);
                }
            }
        }
        return selectedTracks;
    }
    
    public Vector getTracks() {
        return super.items;
    }
    
    /**
     * The all-tracks case saves only the usage flag; a subset also stores the items vector itself,
     * which the restoring constructor reads back.
     */
    public ModelStackElement toModelStackElement() {
        ModelStackElement result = null;
        
        if (this.internalUsage == INTERNAL_USAGE_TRACK_ALL) {
            result = new ModelStackElement(ModelStackElement.VIEW_TYPE_MSTRACKLIST, 1);
            result.contents.put(
                STATE_INTERNAL_USAGE,
                new Short(this.internalUsage)
            );
        } else {
            result = new ModelStackElement(ModelStackElement.VIEW_TYPE_MSTRACKLIST, 2);
            result.contents.put(
                STATE_INTERNAL_USAGE,
                new Short(this.internalUsage)
            );
            result.contents.put(STATE_TRACK_SUBSET, super.items);
        }
        
        return result;      
    }

    public int getViewType() {
        return MSTRACKLIST_VIEW;
    }

    public void freeResources() {
        // Nothing to free
        
    }
    
	
}

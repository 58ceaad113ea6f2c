/*
 * Shows every catalog genre in a multiple-choice list, with each genre's track count, and turns
 * the checked genres into one flat vector of tracks for playback or a new playlist. The
 * no-argument constructor loads MSCatalog.getAllGenres() through setContents. setContents keeps
 * that vector in the inherited items field, so row index i always refers to genre i, and
 * getSelectedTracksOfGenres depends on that. A ModelStackElement built by toModelStackElement
 * carries only the view type, so the element constructor rebuilds the same list from the catalog.
 */
package com.dortebex.mobile.mystrands.view;

import com.dortebex.mobile.mystrands.MyStrandsController;
import com.dortebex.mobile.mystrands.localization.LocalizationSupport;
import com.dortebex.mobile.mystrands.model.MSCatalog;
import com.dortebex.mobile.mystrands.model.MSGenre;
import com.dortebex.mobile.mystrands.player.MSPlayer;
import com.dortebex.mobile.mystrands.view.nowplaying.MSNowPlaying;
import com.dortebex.mobile.mystrands.view.stack.ModelStack;
import com.dortebex.mobile.mystrands.view.stack.ModelStackElement;
import com.dortebex.mobile.mystrands.view.stack.ModelStackable;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class MSGenresList extends MSList implements ModelStackable, MSView {
    /**
     * Shared by every instance; commandAction tells commands apart by reference, so these exact
     * objects must be the ones added in populateCommands.
     */
    static Command playGenresCommand = new Command(LocalizationSupport.getMessage("Play_Selected"), Command.SCREEN, 2);
    static Command playAllGenresCommand = new Command(LocalizationSupport.getMessage("Play_All"), Command.SCREEN, 2);
    static Command createPlaylistCommand = new Command(LocalizationSupport.getMessage("Create_Playlist"), Command.SCREEN, 2);
    /**
     * This field hides MSList.backCommand, so Back in this list compares against this localized
     * command and not the base class's English one.
     */
    static Command backCommand = new Command(LocalizationSupport.getMessage("Back"), Command.BACK, 2);

    public MSGenresList() {
        super(LocalizationSupport.getMessage("Genres"), Choice.MULTIPLE);
        populateCommands();

        Vector genres = MSCatalog.getAllGenres();
        setContents(genres);
    }

    /**
     * The element holds nothing but its type, so the contents always come fresh from the catalog.
     * A mismatched type throws IllegalArgumentException only after the list is fully built.
     */
    public MSGenresList (ModelStackElement mse) {
        this();

        if(mse.viewElementType != ModelStackElement.VIEW_TYPE_MSGENRESLIST) {
            throw new IllegalArgumentException("MSGenresList: mse was not a MSGenresList");
        }
    }

    private void populateCommands() {
        this.addCommand(MSGenresList.playGenresCommand);
        this.addCommand(MSGenresList.playAllGenresCommand);
        this.addCommand(MSGenresList.createPlaylistCommand);
        this.addCommand(MSGenresList.backCommand);
    }

    /**
     * Clears existing rows first, so calling it again replaces the rows instead of adding to them.
     * The vector is stored, not copied, to keep rows aligned with items.
     */
    public void setContents(Vector genres) {
        if (this.size() > 0)
            this.deleteAll();

        super.items = genres;

        for (int idx = 0; idx < genres.size(); idx++) {
            MSGenre genre = (MSGenre) genres.elementAt(idx);
            Vector tracks = genre.getTracks();
            int nTracks = tracks.size();
            // The plural word is used only above one track: 3 tracks gives "(3 tracks)", while
            // both 1 and 0 give the singular word.
            if (nTracks > 1) this.append(genre.name + " " + "(" + nTracks + " " + LocalizationSupport.getMessage("tracks") + ")", null);
            else this.append(genre.name + " " + "(" + nTracks + " " + LocalizationSupport.getMessage("track") + ")", null);
            this.setFont(idx, MSList.font);
        }
    }

    /**
     * Back pops the model stack; the other three commands need either the whole library or the
     * checked genres' tracks.
     */
    public void commandAction(Command c, Displayable s) {
        if (c == backCommand)
            ModelStack.popAndDisplay();
        else if (c == playAllGenresCommand) {
            // An empty library shows an error instead of opening Now Playing with nothing in it.
            if (MyStrandsController.trackList.size() > 0) {
                MSNowPlaying.switchToNowPlayingView(MyStrandsController.trackList.getTracks());
                MSPlayer.Play(MyStrandsController.trackList.getTracks());
            } else {
                MyStrandsController.showError(LocalizationSupport.getMessage("There_is_not_any_track_in_the_library"));
            }
        }
        else if (c == playGenresCommand) {
            Vector selectedTracks = getSelectedTracksOfGenres(s);
            // null means nothing was checked and an error has already been shown; an empty vector
            // means the checked genres hold no tracks; both cases return quietly.
            if (selectedTracks == null) return;
            if(selectedTracks.size() == 0) return;
            MSNowPlaying.switchToNowPlayingView(selectedTracks);
            MSPlayer.Play(selectedTracks);
        }
        else if (c == createPlaylistCommand) {
            Vector selectedTracks = getSelectedTracksOfGenres(s);
            if (selectedTracks == null) return;
            if(selectedTracks.size() == 0) return;

            // The playlist form gets the gathered tracks, an empty name and null as its third
            // argument.
            MSFormInputPlayListName aForm = new MSFormInputPlayListName(selectedTracks, "", null);
            MyStrandsController.ChangeView(aForm, true);
        }
    }

    /**
     * Returns null after showing an error when no row is checked. Otherwise it returns the tracks
     * of every checked genre, joined in list order. The flag array is sized from the displayable
     * s, but the flags are read from this list.
     */
    private Vector getSelectedTracksOfGenres(Displayable s){
        
        Vector selectedGenres = null;
        Vector selectedTracks = null;
                
        MSGenresList menu = (MSGenresList)s;
        boolean[] selectedFlags = new boolean[menu.size()];

        int countItemsSelected = this.getSelectedFlags(selectedFlags);

        if(countItemsSelected == 0){
            MyStrandsController.showError(LocalizationSupport.getMessage("Please_select_at_least_one_genre!"));
            return  selectedTracks;
        }

        selectedGenres = new Vector(countItemsSelected);

        for(int idx = 0; idx < selectedFlags.length; idx ++) {
            if(selectedFlags[idx]){
                //Its a Genre!
                MSGenre selectedGenre = (MSGenre) super.items.elementAt(idx);
                selectedGenres.addElement(selectedGenre);
            }
        }            

        // Example: checking genre A with 2 tracks and genre B with 3 gives 5 tracks, A's two
        // first; a track that appears in two genres is added twice.
        selectedTracks = new Vector();
        Vector auxTracks = null;
        MSGenre aGenre =null;
        for(int x=0; x<selectedGenres.size(); x++){
            aGenre= (MSGenre)selectedGenres.elementAt(x);
            auxTracks = aGenre.getTracks();
            for(int y=0; y < auxTracks.size(); y++)
                selectedTracks.addElement(auxTracks.elementAt(y));
        }

        return selectedTracks;
    }

    public ModelStackElement toModelStackElement() {

        return new ModelStackElement(ModelStackElement.VIEW_TYPE_MSGENRESLIST);
    }

    public int getViewType() {
        return MSGENRESLIST_VIEW;
    }

    /**
     * Holds nothing that needs releasing.
     */
    public void freeResources() {

    }

}

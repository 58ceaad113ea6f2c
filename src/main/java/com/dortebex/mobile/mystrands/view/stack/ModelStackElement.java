package com.dortebex.mobile.mystrands.view.stack;

import com.dortebex.mobile.mystrands.view.MSAlbumList;
import com.dortebex.mobile.mystrands.view.MSArtistList;
import com.dortebex.mobile.mystrands.view.MSCommunityTagsList;
import com.dortebex.mobile.mystrands.view.MSContactsList;
import com.dortebex.mobile.mystrands.view.MSGenresList;
import com.dortebex.mobile.mystrands.view.MSMessageList;
import com.dortebex.mobile.mystrands.view.MSMyMusicMenu;
import com.dortebex.mobile.mystrands.view.MSPlaylistList;
import com.dortebex.mobile.mystrands.view.MSRecommendationsList;
import com.dortebex.mobile.mystrands.view.MSTrackList;
import com.dortebex.mobile.mystrands.view.MSUIPlaylist;
import com.dortebex.mobile.mystrands.view.MSUserPlayedHistoryList;
import com.dortebex.mobile.mystrands.view.MSWhosListeningList;
import com.dortebex.mobile.mystrands.view.nowplaying.MSNowPlaying;

import java.util.Hashtable;

import javax.microedition.lcdui.Displayable;

/**
 * This class defines a ModelStackElement. All this really does is to contain
 * the viewElementType and a Hashtable which are from the MSView objects. Each class
 * implemented makes its own getter and setter methods for the Contents of the Hashtable.
 */
public final class ModelStackElement {

    /**
     * Zero is reserved and the constructor rejects it, so valid types run from 1 to 14.
     */
    public final static int VIEW_TYPE_DEFAULT = 0;
    public final static int VIEW_TYPE_MSALBUMLIST = 1;
    public final static int VIEW_TYPE_MSARTISTLIST = 2;
    public final static int VIEW_TYPE_MSPLAYLISTLIST = 3;
    public final static int VIEW_TYPE_MSTRACKLIST = 4;
    public final static int VIEW_TYPE_MSUIPLAYLIST = 5;
    public final static int VIEW_TYPE_MYMUSICMENU = 6;
    public final static int VIEW_TYPE_RECSLIST = 7;
    public final static int VIEW_TYPE_WHOSLISTVIEW = 8;
    public final static int VIEW_TYPE_MSGENRESLIST = 9;
    public final static int VIEW_TYPE_USERHISTORYLIST = 10;
    public final static int VIEW_TYPE_CONTACTSLISTVIEW = 11;
    public final static int VIEW_TYPE_NOWPLAYING = 12;
    public final static int VIEW_TYPE_COMMUNITYTAGSLIST = 13;

    public final static int VIEW_TYPE_MESSAGELIST = 14;

    /**
     * Must equal the highest type. A new type needs this raised and a matching case added in
     * toDisplayable.
     */
    public final static int VIEW_TYPE_MAX = 14;

    /**
     * The constructor always overwrites this with a value in 1..VIEW_TYPE_MAX.
     */
    public int viewElementType = VIEW_TYPE_DEFAULT;      // Identifies which child view this is from
    /**
     * Stays null when the single-argument constructor is used.
     */
    public Hashtable contents = null;                    // Contains what was passed in when the operation was requested


    /**
     * Constructor. The ModelStackElement at this point contains the type
     * but not the content.
     */
    public ModelStackElement(int vet) {
        // For example, 0 and 15 throw, while 1 and 14 are accepted.
        if (!(VIEW_TYPE_DEFAULT < vet && vet <= VIEW_TYPE_MAX))
            throw new IllegalArgumentException("Invalid viewElementType [" + vet + "]");

        viewElementType = vet;
    }//ModelStackElement


    /**
     * Constructor. The ModelStackElement at this point contains the type
     * AND the content. The content should have the same size as was passed in.
     */
    public ModelStackElement(int viewElementType, int contentSize) {
        this(viewElementType);
        // contentSize is only the Hashtable's initial capacity, not a limit on entries.
        contents = new Hashtable(contentSize);
    }//ModelStackElement


    /**
     * This is the function that converts a ModelStackElement back to a Displayable.
     * It takes the object data and the math necessary to re-create the Displayable
     * and returns the Displayable.
     */
    static Displayable toDisplayable(ModelStackElement mse) {
        Displayable result = null;

        // Each type from 1 to VIEW_TYPE_MAX needs a case here; any other value reaches default and
        // throws.
        switch (mse.viewElementType) {
            case VIEW_TYPE_MSALBUMLIST:
                result = new MSAlbumList(mse);
                break;
            case VIEW_TYPE_MSARTISTLIST:
                result = new MSArtistList(mse);
                break;
            case VIEW_TYPE_MSPLAYLISTLIST:
                result = new MSPlaylistList(mse);
                break;
            case VIEW_TYPE_MSTRACKLIST:
                result = new MSTrackList(mse);
                break;
            case VIEW_TYPE_MSUIPLAYLIST:
                result = new MSUIPlaylist(mse);
                break;
            case VIEW_TYPE_MYMUSICMENU:
                result = new MSMyMusicMenu(mse);
                break;
            case VIEW_TYPE_RECSLIST:
                result = new MSRecommendationsList(mse);
                break;
            case VIEW_TYPE_WHOSLISTVIEW:
                result = new MSWhosListeningList(mse);
                break;
            case VIEW_TYPE_MSGENRESLIST:
                result = new MSGenresList(mse);
                break;
            case VIEW_TYPE_USERHISTORYLIST:
                result = new MSUserPlayedHistoryList(mse);
                break;
            case VIEW_TYPE_CONTACTSLISTVIEW:
                result = new MSContactsList(mse);
                break;
            case VIEW_TYPE_NOWPLAYING:
                // Now playing is not rebuilt from mse; null is passed instead, so the element's
                // contents are not used for this type.
                result = MSNowPlaying.getNowPlayingInstance(null);
                break;
            case VIEW_TYPE_COMMUNITYTAGSLIST:
                result = new MSCommunityTagsList(mse);
                break;
            case VIEW_TYPE_MESSAGELIST:
                result = new MSMessageList(mse);
                break;

            default:
                throw new RuntimeException("ERROR: invalid viewElementType found [" + mse.viewElementType + "]");
        }

        return result;
    }//toDisplayable

}// class ModelStackElement

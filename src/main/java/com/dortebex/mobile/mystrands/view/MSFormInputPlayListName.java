/*
 * A form that asks for a playlist name and either creates a playlist from a given set of tracks or
 * renames an existing UI playlist. A non-blank starting name puts the form in rename mode. That
 * mode chooses the prompt, offers Rename instead of Create, and sets where Back goes. On confirm,
 * the name is rejected if it is blank or clashes with another playlist. Every alert is shown
 * through a TimerShowAlert scheduled one second later.
 */
package com.dortebex.mobile.mystrands.view;

import com.dortebex.mobile.mystrands.MyStrandsController;
import com.dortebex.mobile.mystrands.localization.LocalizationSupport;
import com.dortebex.mobile.mystrands.model.MSPlaylist;
import com.dortebex.mobile.mystrands.util.Utilities;
import com.dortebex.mobile.mystrands.v2.utils.TimerShowAlert;
import com.dortebex.mobile.mystrands.view.stack.ModelStack;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class MSFormInputPlayListName extends Form
      implements CommandListener, MSView
{

  //attributes
  private TextField playListName = new TextField(LocalizationSupport.getMessage("Playlist_name:"), "", 32, TextField.ANY);
  /**
   * Only one of createCommand and renameCommand is added, so only one of them can reach
   * commandAction.
   */
  public Command createCommand = new Command(LocalizationSupport.getMessage("Create"), Command.ITEM, 2);
  public Command renameCommand = new Command(LocalizationSupport.getMessage("Rename"), Command.ITEM, 2);
  public Command clearCommand = new Command(LocalizationSupport.getMessage("Clear"), Command.ITEM, 2);
  public Command backCommand = new Command(LocalizationSupport.getMessage("Back"), Command.BACK, 1);

  /**
   * Holds the tracks for a new playlist; they are not used when renaming.
   */
  private Vector selectedTracks = null;
  private boolean bIsRename = false;
  private MSUIPlaylist aUIPlaylist = null;
  /**
   * The starting name is compared case-insensitively, so a rename that only changes letter case is
   * allowed.
   */
  private String oldPlaylistName = null;
  
  public MSFormInputPlayListName(Vector aListOfTracks,String aPlayListName,MSUIPlaylist aUI)
  {
    super(LocalizationSupport.getMessage("Social_Player"));

    selectedTracks = aListOfTracks;
    this.aUIPlaylist = aUI;
    playListName.setString(aPlayListName);
    oldPlaylistName = aPlayListName;

    // Example: a starting name of "Road" gives rename mode with the field prefilled, while null or
    // blank gives create mode.
    if ( !Utilities.isBlank(aPlayListName) ) {
        bIsRename = true;
    } else {
        bIsRename = false;
    }

    // Must run after bIsRename is set, because initFormContents picks its prompt from that flag.
    initFormContents();

    if (bIsRename) this.addCommand(renameCommand);
    else this.addCommand(createCommand);
    this.addCommand(clearCommand);
    this.addCommand(backCommand);
    this.setCommandListener(this);
  }

  /**
   * Set the form texts
   */
  private void initFormContents() {
    if (this.size() > 0) {
      this.deleteAll();
    }
    //first item is a descriptive label
    if(bIsRename) {
        this.append(LocalizationSupport.getMessage("Please_input_the_new_name_of_the_selected_playlist"));
    }else {
        this.append(LocalizationSupport.getMessage("Please_input_the_name_of_the_playlist_to_be_created"));
    }
    this.append(this.playListName);
  }

  public void clearForm(){
    this.playListName.setString( "");
  }

  public void commandAction(Command c, Displayable d) {
    if (c == createCommand || c == renameCommand){
      // A new Timer is created for each command, and each alert is scheduled 1000 ms ahead instead
      // of being shown at once.
      Timer aTimer = new Timer();

      TimerShowAlert aSA = null;
      String name = playListName.getString();
      if(Utilities.isBlank(name) ) {
          aSA = new TimerShowAlert(false, LocalizationSupport.getMessage("Please_input_a_valid_playlist_name"));
          aTimer.schedule(aSA, 1000);
          return;
      }
      // Example: renaming "Road" to "road" passes even when ExistsPlaylistName matches, but "Jazz"
      // is refused when another playlist already has that name.
      if(MSPlaylist.ExistsPlaylistName(name) && !oldPlaylistName.equalsIgnoreCase(name)) {
          aSA = new TimerShowAlert(false, LocalizationSupport.getMessage("The_playlist_name_already_exists"));
          aTimer.schedule(aSA, 1000);
          return;
      }
      String messageText = null;
      if (bIsRename) {
          // Rename updates the UI playlist and returns to it without showing any alert.
          aUIPlaylist.setName(name);
          MyStrandsController.ChangeView(aUIPlaylist,false);
      } else {
          //Create an internal playlist based on the list of selected tracks
          new MSPlaylist(name, selectedTracks, true, 1);
          messageText = LocalizationSupport.getMessage("Playlist_created_correctly");
          // A new playlist list is built after the MSPlaylist constructor has run, then shown; the
          // success alert follows one second later.
          MSPlaylistList playlistList = new MSPlaylistList();
          MyStrandsController.ChangeView(playlistList,false);
          aSA = new TimerShowAlert(true, messageText);
          aTimer.schedule(aSA, 1000);
      }
    } else if(c == clearCommand) {
        clearForm();
    } else if (c == backCommand){
        // Back follows the mode: rename returns to the playlist being edited, and create pops the
        // view stack.
        if (bIsRename)
            MyStrandsController.ChangeView(this.aUIPlaylist,false);
        else
            ModelStack.popAndDisplay();
    }
  }

  public int getViewType() {
      return MSFORMINPUTPLAYLISTNAME_VIEW;
  }

  public void freeResources() {
  }

}

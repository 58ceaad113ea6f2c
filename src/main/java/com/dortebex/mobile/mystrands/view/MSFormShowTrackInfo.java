/*
 * A read-only form that shows a track's name, album and artist, each passed through
 * Utilities.nonBlankString. Its single Back command returns to the recommendations list it was
 * given.
 */
package com.dortebex.mobile.mystrands.view;

import com.dortebex.mobile.mystrands.MyStrandsController;
import com.dortebex.mobile.mystrands.localization.LocalizationSupport;
import com.dortebex.mobile.mystrands.util.Utilities;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;

public class MSFormShowTrackInfo extends Form
      implements CommandListener, MSView {
    /**
     * On screen the order is track, album, artist, which differs from the order of the fields
     * here.
     */
    StringItem trackName = new StringItem(LocalizationSupport.getMessage("Track_name:"), "");
    StringItem artistName = new StringItem(LocalizationSupport.getMessage("Artist_name:"), "");
    StringItem albumName = new StringItem(LocalizationSupport.getMessage("Album_name:"), "");
    MSRecommendationsList aRecList;
    public Command backCommand = new Command(LocalizationSupport.getMessage("Back"),
				Command.BACK,
				2);

    public MSFormShowTrackInfo(String trackName, String albumName, String artistName, MSRecommendationsList aRecList) {
      super(LocalizationSupport.getMessage("Track_info"));

      this.aRecList = aRecList;
      if (this.size() > 0) {
        this.deleteAll();
      }

      // this. is needed because the constructor parameters have the same names as the fields.
      this.trackName.setText(Utilities.nonBlankString(trackName));
      this.albumName.setText(Utilities.nonBlankString(albumName));
      this.artistName.setText(Utilities.nonBlankString(artistName));

      // The spacers span the form width; the first is 4 pixels high and the others are 3.
      this.append(new Spacer(getWidth(),4));
      this.append(this.trackName);
      // space between item in the form
      this.append(new Spacer(getWidth(),3));
      this.append(this.albumName);
      this.append(new Spacer(getWidth(),3));
      this.append(this.artistName);

      this.addCommand(backCommand);

      this.setCommandListener(this);

    }

    /**
     * Only Back is handled, and it shows the stored recommendations list again.
     */
    public void commandAction(Command c, Displayable d){

      if (c == backCommand){
    	  MyStrandsController.ChangeView(this.aRecList,false);
      }
    }

    public int getViewType() {
        return MSFORMSHOWTRACKINFO_VIEW;
    }

    public void freeResources() {
    }
  }

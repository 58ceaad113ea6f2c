/*
 * Shows the community tags of a track in an implicit list that fills only after a background
 * fetch. fillAndShow switches to this view and starts a ThreadGettingTags with the track and this
 * list, whose reference the controller keeps. setContents then turns a vector of MSTag into one
 * row each. Refresh starts a new fetch for the track currently playing, and Back pops the model
 * stack. Restoring from the model stack fetches tags for the current track, if any, and
 * freeResources turns off the controller's image-download flag.
 */
package com.dortebex.mobile.mystrands.view;

import com.dortebex.mobile.mystrands.MyStrandsController;
import com.dortebex.mobile.mystrands.localization.LocalizationSupport;
import com.dortebex.mobile.mystrands.model.MSTag;
import com.dortebex.mobile.mystrands.model.MSTrack;
import com.dortebex.mobile.mystrands.player.MSPlayer;
import com.dortebex.mobile.mystrands.util.Utilities;
import com.dortebex.mobile.mystrands.v2.utils.ThreadGettingTags;
import com.dortebex.mobile.mystrands.view.stack.ModelStack;
import com.dortebex.mobile.mystrands.view.stack.ModelStackElement;
import com.dortebex.mobile.mystrands.view.stack.ModelStackable;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class MSCommunityTagsList extends List implements CommandListener, ModelStackable, MSView {
	private static Command Refresh = new Command(LocalizationSupport.getMessage("Refresh"), Command.SCREEN, 2);
	private static Command AddTag = new Command(LocalizationSupport.getMessage("Add_Tag"),Command.SCREEN, 2);
	private static Command Back = new Command(LocalizationSupport.getMessage("Back"), Command.BACK, 2);

	/**
	 * Plain system face at medium size, applied to every row.
	 */
	static Font font = Font.getFont(Font.FACE_SYSTEM, 0, Font.SIZE_MEDIUM);

	private Vector tagsList;

	public MSCommunityTagsList() {
		super(LocalizationSupport.getMessage("Community_Tags"), List.IMPLICIT,
				new String[0], new Image[0]);
		
		this.addCommand(Refresh);
		this.addCommand(Back);
		this.setCommandListener(this);

		// Wrapping is off, so each tag name stays on one row.
		this.setFitPolicy(List.TEXT_WRAP_OFF);
		tagsList = null;
	}

	public MSCommunityTagsList(ModelStackElement mse) {
		this();
		// Rejects an element of any other type. Otherwise it refetches tags for the playing track,
		// passing isBack true.
		if (mse.viewElementType != ModelStackElement.VIEW_TYPE_COMMUNITYTAGSLIST)
			throw new IllegalArgumentException("");
		else {
			MSTrack currentTrack = MSPlayer.getCurrentTrackPlaying();
			if (currentTrack != null) {
				fillAndShow(currentTrack, true);
			}
		}
	}
	public void fillAndShow(MSTrack aTrack, boolean isBack) {
		// Tags are fetched only for tracks whose id passes idCanGetRecommendations. For any other
		// track an info alert appears and the displayed view does not change.
		if (Utilities.idCanGetRecommendations(aTrack.msId)) {
			
			// isBack chooses the second ChangeView argument: true on a fresh open, and false when
			// restored from the model stack.
			if(!isBack) {
				MyStrandsController.ChangeView(this, true);
			} else {
				MyStrandsController.ChangeView(this, false);
			}
			MyStrandsController.aThreadGettingTags = new ThreadGettingTags(aTrack, this);
			MyStrandsController.aThreadGettingTags.start();
		} else {
			MyStrandsController.showInfo(LocalizationSupport.getMessage("None_available"));
		}
	}
	/**
	 * The elements are MSTag. The Vector is kept as tagsList.
	 */
	public void setContents(Vector tags) {
		if (this.size() > 0)
			this.deleteAll();

		// The vector is kept by reference, and row idx shows the tag at tagsList index idx.
		tagsList = tags;
		String itemLabel;
		MSTag tag;

		for (int idx = 0; idx < this.tagsList.size(); ++idx) {
			tag = (MSTag) tagsList.elementAt(idx);
			
			itemLabel = Utilities.nonBlankString(tag.name);
			
			this.append(itemLabel, null);
			this.setFont(idx, font);
		}
	}
	/**
	 * Fetches for whatever track is playing now, which need not be the track the list was first
	 * opened for.
	 */
	public void RefreshView() {
		MSTrack aTrack = null;
		aTrack = MSPlayer.getCurrentTrackPlaying();		

		MyStrandsController.aThreadGettingTags = null;
		MyStrandsController.aThreadGettingTags = new ThreadGettingTags(
				aTrack, this);
		MyStrandsController.aThreadGettingTags.start();
	}
	public void commandAction(Command c, Displayable displayable) {
		if (c == Refresh) {
			RefreshView();
		} else if (c == Back) {
			ModelStack.popAndDisplay();
		} 
	}
	public ModelStackElement toModelStackElement() {
		return new ModelStackElement(ModelStackElement.VIEW_TYPE_COMMUNITYTAGSLIST);
	}
	public int getViewType() {
		return 4;
	}
	public void freeResources() {
		// Sets the controller's continueDownloadingImages flag to false.
		MyStrandsController.continueDownloadingImages = false;
	}
}

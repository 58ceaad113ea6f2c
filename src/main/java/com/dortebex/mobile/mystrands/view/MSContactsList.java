/*
 * Shows the user's MyStrands community as an implicit list with one row of contact names per
 * MSUser, and routes its menu commands to other views. fillAndShow checks that an email and
 * password are set, switches the display to this list and starts a ThreadGettingMyCommunity that
 * is given this list. setContents then replaces the rows, keeps the users in aUserList so that a
 * selected row index maps to the same user, and starts a ThreadDownloadImages for their thumbnail
 * URIs. Both thread handles live in static fields of MyStrandsController, and freeResources clears
 * the shared continueDownloadingImages flag that setContents checks before it starts a download.
 */
package com.dortebex.mobile.mystrands.view;

import com.dortebex.mobile.mystrands.MyStrandsController;
import com.dortebex.mobile.mystrands.localization.LocalizationSupport;
import com.dortebex.mobile.mystrands.model.ApplicationData;
import com.dortebex.mobile.mystrands.model.MSUser;
import com.dortebex.mobile.mystrands.model.ResourceManager;
import com.dortebex.mobile.mystrands.util.Utilities;
import com.dortebex.mobile.mystrands.v2.utils.ThreadDownloadImages;
import com.dortebex.mobile.mystrands.v2.utils.ThreadGettingMyCommunity;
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

public class MSContactsList extends List
	implements CommandListener, ModelStackable, MSView

{
	  /**
	   * The commands are static, so every instance shares them. Their labels are localized once,
	   * when the class is loaded. Every item command has priority 2.
	   */
	  private static Command Refresh =
		    new Command(LocalizationSupport.getMessage("Refresh"),Command.ITEM, 2);
	  private static Command AddFriend =
		    new Command(LocalizationSupport.getMessage("Add_Friend"),Command.ITEM, 2);
	  private static Command DeleteFriend =
		    new Command(LocalizationSupport.getMessage("Delete_Friend"),Command.ITEM, 2);
	  private static Command GetPlayHistory =
		    new Command(LocalizationSupport.getMessage("Get_Play_History"),Command.ITEM, 2);
	  private static Command ViewUserProfile =
	    new Command(LocalizationSupport.getMessage("View_User_Profile"),Command.ITEM, 2);
	  private static Command ViewMyProfile =
	    new Command(LocalizationSupport.getMessage("View_My_Profile"),Command.ITEM, 2);
	  private static Command Settings =
		    new Command(LocalizationSupport.getMessage("Settings"),Command.ITEM, 2);
	  private static Command Exit =
		    new Command(LocalizationSupport.getMessage("Exit"),Command.ITEM, 2);
	  private static Command Back =
		    new Command(LocalizationSupport.getMessage("Back"),Command.BACK, 2);

  /**
   * This font is applied to each row that setContents appends.
   */
  static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
        Font.SIZE_MEDIUM);
  //aUserList contains MSUser objects
  private Vector aUserList;


  /**
   * Builds an empty list titled with the localized community label and attaches all nine commands.
   * Nothing is fetched until fillAndShow or RefreshView runs.
   */
  public MSContactsList()
  {
    super(LocalizationSupport.getMessage("Community"), List.IMPLICIT, new String[0], new Image[0]);

    this.addCommand(Refresh);
    this.addCommand(AddFriend);
    this.addCommand(DeleteFriend);
    this.addCommand(GetPlayHistory);
    this.addCommand(ViewUserProfile);
    this.addCommand(ViewMyProfile);
    this.addCommand(Settings);
    this.addCommand(Exit);
    this.addCommand(Back);

    this.setCommandListener(this);

    // Rows stay on a single line instead of wrapping long names.
    this.setFitPolicy(List.TEXT_WRAP_OFF);

    // aUserList stays null until setContents receives a non-null vector.
    aUserList = null;
  }

  /**
   * Rebuilds the view from a saved stack element. Any other view type is rejected with
   * IllegalArgumentException before fillAndShow runs. Passing true takes the isBack branch of
   * fillAndShow.
   */
  public MSContactsList(ModelStackElement mse) {
      this();
      if (mse.viewElementType != ModelStackElement.VIEW_TYPE_CONTACTSLISTVIEW) {
          throw new IllegalArgumentException("");
      }
      fillAndShow(true);
  }

  /**
   * isBack only chooses the second argument given to ChangeView: false when isBack is true, and
   * true otherwise.
   */
  public void fillAndShow(boolean isBack) {
      //check settings values
      //comprobar datos de usuario de la aplicaion
      if (    Utilities.isBlank(ApplicationData.emailAddr) ||
              Utilities.isBlank(ApplicationData.password) ) {
          // Without stored credentials, the view is not switched and no fetch thread is started.
          MyStrandsController.showError(LocalizationSupport.getMessage("Please_input_your_MyStrands_account_information_using_Settings_option"));
          return;
      } else {
          if (!isBack) {
              MyStrandsController.ChangeView(this, true);
          } else{
              MyStrandsController.ChangeView(this, false);
          }
          // The new thread replaces whatever handle the controller's static field held before.
          MyStrandsController.aThreadGettingMyCommunity = new ThreadGettingMyCommunity(this);
          MyStrandsController.aThreadGettingMyCommunity.start();
      }
  }

  /**
   * Fills the list with the given users and starts downloading their thumbnails
   * @param users vector of MSUser objects
   */
  public void setContents(Vector users) {
    //remove previous elements
    if (this.size() > 0 )   this.deleteAll();
    // A null vector leaves the list empty and leaves aUserList at its previous value.
    if ( users != null ) {
        aUserList = users;
        String itemLabel;
        MSUser user;
        // URLs are added in row order, so each URL sits at the same index as its row.
        Vector urlList = new Vector();
        for (int idx=0; idx<aUserList.size(); idx++) {
            user = (MSUser) aUserList.elementAt(idx);
            itemLabel = Utilities.nonBlankString(user.name);
            // Each row starts with the default icon from ResourceManager, and the label comes from
            // Utilities.nonBlankString.
            this.append(itemLabel, ResourceManager.get_defaultWhosIcon());
            urlList.addElement(user.thumbnailPhotoURI);
            this.setFont(idx, font);
        }
        // No download starts for an empty list, or while the shared flag is false after
        // freeResources.
        if ( aUserList.size() > 0 && MyStrandsController.continueDownloadingImages) {
                MyStrandsController.aThreadDownloadImages = new ThreadDownloadImages(this,urlList,0,false);
                MyStrandsController.aThreadDownloadImages.start();
        }
    }

  }

  /**
   * Refetches the community without the credential check and the view change that fillAndShow
   * does.
   */
  public void RefreshView(){
      MyStrandsController.aThreadGettingMyCommunity = new ThreadGettingMyCommunity(this);
      MyStrandsController.aThreadGettingMyCommunity.start();
  }

  /**
   * Commands that act on a contact map getSelectedIndex to the same position in aUserList. This
   * holds because setContents appends exactly one row per user, in order. An index of -1 means no
   * row is selected and shows an error.
   */
  public void commandAction(Command command, Displayable displayable) {

      if (command == Refresh) {
          RefreshView();
      } else if(command == AddFriend) {
          MSAddContactForm form = new MSAddContactForm();
          MyStrandsController.ChangeView(form, true);
      } else if(command == DeleteFriend) {
          int selectedUser = this.getSelectedIndex();
          if(selectedUser == -1) {
              MyStrandsController.showError(LocalizationSupport.getMessage("There_is_not_any_user_selected"));
          } else {
            MSUser currentUser = (MSUser) aUserList.elementAt(selectedUser);
            if (currentUser != null) {
                // Deletion is handed to the question dialog, which receives this list and the
                // chosen user.
                MSShowQuestionDialog aDialog = new MSShowQuestionDialog(LocalizationSupport.getMessage("Would_you_like_to_delete_this_contact?"),
                        MSShowQuestionDialog.DELETEUSER_DIALOG);
                aDialog.SetContactsData(this,currentUser);
                aDialog.ShowDialog();
            } else {
                MyStrandsController.showError(LocalizationSupport.getMessage("There_is_not_any_user_selected"));
            }
        }
      } else if (command == ViewUserProfile) {
          int selectedUser = this.getSelectedIndex();
          if(selectedUser == -1) {
              MyStrandsController.showError(LocalizationSupport.getMessage("There_is_not_any_user_selected"));
          } else {
            MSUser currentUser = (MSUser) aUserList.elementAt(selectedUser);
            if (currentUser != null) {
                String url = currentUser.contentURI;
                // A null or empty contentURI does nothing and shows no error.
                if (url != null && !url.equals("") ) {
                    MyStrandsController.openURI(url);
                }
            } else {
                MyStrandsController.showError(LocalizationSupport.getMessage("There_is_not_any_user_selected"));
            }
        }
      } else if (command == GetPlayHistory) {
          int selectedUser = this.getSelectedIndex();
          if(selectedUser == -1) {
              MyStrandsController.showError(LocalizationSupport.getMessage("There_is_not_any_user_selected"));
          } else {
            MSUser currentUser = (MSUser) aUserList.elementAt(selectedUser);
            if (currentUser != null) {
                //see user history in another view
                MSUserPlayedHistoryList aUserHistory = new MSUserPlayedHistoryList();
                if (currentUser != null) {
                    aUserHistory.fillAndShow(currentUser, false);
                }
            } else {
                MyStrandsController.showError(LocalizationSupport.getMessage("There_is_not_any_user_selected"));
            }
        }
      } else if (command == ViewMyProfile) {
          // Uses the user held by ApplicationData rather than the selected row, so this works even
          // when nothing is selected.
          MSUser myProfile = ApplicationData.getUser();
          if (myProfile != null) {
              String url = myProfile.contentURI;
              if (url != null && !url.equals("") ) {
                  MyStrandsController.openURI(url);
              }
          }
      } else if (command == Settings) {
          MSPreferencesForm form = new MSPreferencesForm();
          MyStrandsController.ChangeView(form, true);
      } else if (command == Exit) {
          // Exit only asks a question; the dialog decides what happens next.
          MSShowQuestionDialog aQDialog = new MSShowQuestionDialog(LocalizationSupport.getMessage("Exit_Social_Player?"), MSShowQuestionDialog.EXITAPPLICATION_DIALOG);
          aQDialog.ShowDialog();
      } else if(command == Back) {
          // Returns to whichever view is on top of ModelStack.
          ModelStack.popAndDisplay();
      }
  }
  /**
   * Only the view type is saved, so the constructor that takes a ModelStackElement fetches the
   * contacts again instead of restoring the rows.
   */
  public ModelStackElement toModelStackElement() {
      return new ModelStackElement(ModelStackElement.VIEW_TYPE_CONTACTSLISTVIEW);
  }

  public int getViewType() {
      return MSCONTACTSLIST_VIEW;
  }
  /**
   * The flag is static in MyStrandsController, so clearing it affects every list that checks it.
   */
  public void freeResources() {
      MyStrandsController.continueDownloadingImages = false;
  }
}

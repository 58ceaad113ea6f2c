/*
 * Shows the user's messages in an implicit list, each row being "sender: title" with a read or
 * unread icon. Loading never happens on the calling thread. fillAndShow, RefreshView, the Refresh
 * command and the stack-element constructor each start a new ThreadGettingMessages that is given
 * this list, and store it in MyStrandsController.aThreadGettingMessages, replacing the previous
 * reference. aMessageList keeps the MSMessage objects in row order, so Select and Delete map the
 * highlighted row back to a message. Only fillAndShow checks that account details exist before
 * loading.
 */
package com.dortebex.mobile.mystrands.view;

import com.dortebex.mobile.mystrands.MyStrandsController;
import com.dortebex.mobile.mystrands.localization.LocalizationSupport;
import com.dortebex.mobile.mystrands.model.ApplicationData;
import com.dortebex.mobile.mystrands.model.MSMessage;
import com.dortebex.mobile.mystrands.model.ResourceManager;
import com.dortebex.mobile.mystrands.util.Utilities;
import com.dortebex.mobile.mystrands.v2.utils.ThreadGettingMessages;
import com.dortebex.mobile.mystrands.view.stack.ModelStack;
import com.dortebex.mobile.mystrands.view.stack.ModelStackElement;
import com.dortebex.mobile.mystrands.view.stack.ModelStackable;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Class that present the Messages List Screen.
 */
public class MSMessageList extends List implements CommandListener, ModelStackable, MSView {

    private static Command Refresh = new Command(LocalizationSupport
            .getMessage("Refresh"), Command.SCREEN, 2);
    private static Command Write = new Command(LocalizationSupport
            .getMessage("Write"), Command.SCREEN, 2);
    private static Command Delete = new Command(LocalizationSupport
            .getMessage("Delete"), Command.SCREEN, 2);
    private static Command Settings = new Command(LocalizationSupport
            .getMessage("Settings"), Command.SCREEN, 2);
    private static Command Back = new Command(LocalizationSupport
            .getMessage("Back"), Command.BACK, 2);
    private static Command Exit = new Command(LocalizationSupport
            .getMessage("Exit"), Command.SCREEN, 2);

    /**
     * Small plain system font applied to every row in setContents.
     */
    static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * Index-aligned with the rows; it starts as an empty vector so that the index checks in
     * commandAction work before any load.
     */
    private Vector aMessageList = null;

    /*--------------------------------------------------------------------------------------
     / Public Methods
    --------------------------------------------------------------------------------------*/
    public void fillAndShow(boolean isBack){
        /**
         * Check if the account information exists
         */
        if (!Utilities.isBlank(ApplicationData.emailAddr) &&
                !Utilities.isBlank(ApplicationData.password)) {

            /**
            * Push this view and show loading dialog
            */
            if (!isBack)
                MyStrandsController.ChangeView(this, true);
            else
                MyStrandsController.ChangeView(this, false);

            /**
            * Get the messages list
            */
            MyStrandsController.aThreadGettingMessages = new ThreadGettingMessages(this);
            // The view is switched before the thread starts, so the list is already current while
            // messages load.
            MyStrandsController.aThreadGettingMessages.start();


        } else {
            MyStrandsController.showError(LocalizationSupport.getMessage(
                "Please_input_your_MyStrands_account_information_using_Settings_option"));
        }
    }

    /*--------------------------------------------------------------------------------------
    * Constructor    
    --------------------------------------------------------------------------------------*/
    public MSMessageList() {
        // Empty arrays give a list with no rows until setContents fills it.
        super(LocalizationSupport.getMessage("My_Messages"), Choice.IMPLICIT, new String[]{}, new Image[]{});

        this.addCommand(Refresh);
        this.addCommand(Write);
        this.addCommand(Delete);
        this.addCommand(Settings);
        this.addCommand(Exit);
        // Exit is a SCREEN command here, and like the main menu it only opens a confirmation
        // dialog.
        this.addCommand(Back);
        this.setCommandListener(this);

        aMessageList = new Vector();
        this.setFitPolicy(Choice.TEXT_WRAP_OFF);
    }

    /**
    * Constructor that using the ModelStackElement object.
    * @param mse
    */
    public MSMessageList (ModelStackElement mse) {
        this();

        if(mse.viewElementType != ModelStackElement.VIEW_TYPE_MESSAGELIST) {
            throw new IllegalArgumentException(LocalizationSupport.getMessage
                    ("MSMyMusicMenu:_mse_was_not_a_MSMessageList"));
        }

        /**
        * Get the messages list
        */
        RefreshView();
    }


    /**
     * Reload the messages list in the background
     */
    public void RefreshView(){

        MyStrandsController.aThreadGettingMessages = new ThreadGettingMessages(this);
        MyStrandsController.aThreadGettingMessages.start();
    }

    /**
     * Set the messages
     * @param messages
     */
    public void setContents(Vector messages) {

        if (this.size() > 0)
            this.deleteAll();

        if (messages != null) {
            aMessageList = messages;
            MSMessage message = null;
            for (int idx = 0; idx < messages.size(); idx++) {
                 message = (MSMessage) messages.elementAt(idx);
                // The icon depends only on the message's isRead flag.
                if(message.isRead)
                    this.append(message.from + ": " + message.title, ResourceManager.get_messagesReadIconSmall());
                else
                    this.append(message.from + ": " + message.title, ResourceManager.get_messagesUnreadIconSmall());
                
                this.setFont(idx, font);
            }
        }
    }

    /*--------------------------------------------------------------------------------------------------------------
    / Handle Command
    ----------------------------------------------------------------------------------------------------------------*/
    public void commandAction(Command command, Displayable displayable) {

        if (command == List.SELECT_COMMAND) {
            int selectedIndex = this.getSelectedIndex();
            // getSelectedIndex returns -1 when the list is empty, and the size test guards against
            // rows outnumbering the stored messages.
            if ((selectedIndex < aMessageList.size())&&(selectedIndex!=-1)) {
                MSMessage aMessage = (MSMessage) aMessageList.elementAt(selectedIndex);
                // The form is given this list along with the message.
                MSFormShowMessage aForm = new MSFormShowMessage(aMessage, this);
                MyStrandsController.ChangeView(aForm, false);


            }
        } else if (command == Refresh) {
            
            /**
            * Get the messages list
            */
            MyStrandsController.aThreadGettingMessages = new ThreadGettingMessages(this);
            MyStrandsController.aThreadGettingMessages.start();

        } else if (command == Write) {
            MSFormComposeMessage aForm = new MSFormComposeMessage(this, "", null);
            MyStrandsController.ChangeView(aForm, false);

        } else if(command == Delete){
            int selectedIndex = this.getSelectedIndex();
            if ((selectedIndex < aMessageList.size())&&(selectedIndex!=-1)) {
                MSMessage aMessage = (MSMessage) aMessageList.elementAt(selectedIndex);
                // Deleting is only asked about here; SetMessageData hands the dialog this list and
                // the chosen message before it is shown.
                MSShowQuestionDialog aQuestionDialog = new MSShowQuestionDialog(
                    LocalizationSupport.getMessage("Would_you_like_to_delete_this_message?"),
                    MSShowQuestionDialog.DELETEMESSAGE_DIALOG);

                aQuestionDialog.SetMessageData(this, aMessage);
                aQuestionDialog.ShowDialog();

            }else{
                // Reached both when the list is empty and when the index is out of range.
                MyStrandsController.showError(LocalizationSupport.getMessage("There_is_not_any_message_selected"));
            }
        
        } else if (command == Settings) {
            MSPreferencesForm form = new MSPreferencesForm();
            // Unlike the main menu, Settings here passes true to ChangeView.
            MyStrandsController.ChangeView(form, true);

        } else if (command == Exit) {
            MSShowQuestionDialog aQDialog = new MSShowQuestionDialog(LocalizationSupport
                    .getMessage("Exit_Social_Player?"), MSShowQuestionDialog.EXITAPPLICATION_DIALOG);
            aQDialog.ShowDialog();

        } else if (command == Back) {
            // Back returns to whatever view is below this one on the model stack.
            ModelStack.popAndDisplay();
        }
    }

    /**
     * Only the view type is stored; the element constructor rebuilds the list and loads the
     * messages again.
     */
    public ModelStackElement toModelStackElement() {
        return new ModelStackElement(ModelStackElement.VIEW_TYPE_MESSAGELIST);
    }

    public int getViewType() {
        return MSMESSAGELIST_VIEW;
    }

    /**
     * Holds nothing that needs releasing; the loader thread is referenced from the controller, not
     * from this list.
     */
    public void freeResources() { }

}

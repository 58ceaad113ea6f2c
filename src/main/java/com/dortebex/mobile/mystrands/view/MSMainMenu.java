/*
 * The app's root implicit list, with six fixed entries each paired with an icon. commandAction
 * picks a branch by selected index 0 to 5: the music menu, Now Playing, recommendations, who is
 * listening, contacts and messages. Entries 0 and 1 need the track library: while
 * MyStrandsController.trackList is empty they schedule a TimerBuildLibrary task half a second
 * later instead of opening a view. Entries 2 and 3 need a track currently playing. The Settings,
 * Help, About and Exit commands open their own screens, and Exit only asks for confirmation.
 */
package com.dortebex.mobile.mystrands.view;

import com.dortebex.mobile.mystrands.MyStrandsController;
import com.dortebex.mobile.mystrands.localization.LocalizationSupport;
import com.dortebex.mobile.mystrands.model.MSTrack;
import com.dortebex.mobile.mystrands.model.ResourceManager;
import com.dortebex.mobile.mystrands.player.MSPlayer;
import com.dortebex.mobile.mystrands.v2.utils.TimerBuildLibrary;
import com.dortebex.mobile.mystrands.view.nowplaying.MSNowPlaying;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class MSMainMenu extends List implements CommandListener, MSView {

    /**
     * Static commands shared by every instance; they are compared by reference in commandAction.
     */
    private static Command Open = new Command(LocalizationSupport
            .getMessage("Open"), Command.SCREEN, 2);
    private static Command Settings = new Command(LocalizationSupport
            .getMessage("Settings"), Command.SCREEN, 2);
    private static Command Help = new Command(LocalizationSupport
            .getMessage("Help"), Command.SCREEN, 2);
    private static Command About = new Command(LocalizationSupport
            .getMessage("About"), Command.SCREEN, 2);
    private static Command Exit = new Command(LocalizationSupport
            .getMessage("Exit"), Command.EXIT, 2);

    /**
     *  Constructor
     */
    public MSMainMenu() {
        // The order of the labels and icons defines the indices used by the switch in
        // commandAction, so any reordering must be matched there.
        super(LocalizationSupport.getMessage("Social_Player"),
                Choice.IMPLICIT, new String[] {
                LocalizationSupport.getMessage("My_Music"),
                LocalizationSupport.getMessage("Now_Playing"),
                LocalizationSupport.getMessage("Discovery"),
                LocalizationSupport.getMessage("Who's_Listening"),
                LocalizationSupport.getMessage("Community"),
                LocalizationSupport.getMessage("Messages") }, new Image[] {
                ResourceManager.get_mymusicIcon(),
                ResourceManager.get_nowplayingIcon(),
                ResourceManager.get_recommendationsIcon(),
                ResourceManager.get_whoslisteningIcon(),
                ResourceManager.get_communityIcon(),
                ResourceManager.get_messagesIcon() });

        this.addCommand(Open);
        this.addCommand(Help);
        this.addCommand(About);
        this.addCommand(Settings);
        this.addCommand(Exit);
        this.setCommandListener(this);
        // One false flag per entry; under MIDP this array must be at least as long as the list, so
        // it has to grow with any new entry.
        this.setSelectedFlags(new boolean[] { false, false, false, false,
                false, false });
        this.setFitPolicy(Choice.TEXT_WRAP_OFF);

    }

    /**
     *  Handles the option selected in the main menu.
     */
    public void commandAction(Command command, Displayable displayable) {

        // SELECT_COMMAND fires when a row is chosen in an implicit list; Open does the same for
        // the highlighted row.
        if (command == List.SELECT_COMMAND || command == Open) {
            switch (this.getSelectedIndex()) {
                case 0:
                    /**
                     * Load files in background
                     */
                    if (MyStrandsController.trackList.size() == 0) {
                        // A fresh Timer runs the library build once, 500 ms later, and the view is
                        // not changed here.
                        Timer aTimer = new Timer();
                        TimerBuildLibrary aTBL = new TimerBuildLibrary(false, true);
                        aTimer.schedule(aTBL, 500);
                    } else {
                        MSMyMusicMenu musicMenu = new MSMyMusicMenu();
                        MyStrandsController.ChangeView(musicMenu, false);
                    }

                    break;
                case 1:
                    /**
                     * Load files in background
                     */
                    if (MyStrandsController.trackList.size() == 0) {
                        Timer aTimer = new Timer();
                        // Same deferred build as entry 0, but with the two flags swapped.
                        TimerBuildLibrary aTBL = new TimerBuildLibrary(true, false);
                        aTimer.schedule(aTBL, 500);
                    } else {
                        // With nothing playing, the whole library is shown and played from its
                        // start; otherwise Now Playing opens on a one-element vector holding the
                        // current track, and playback is not restarted.
                        if (MSPlayer.getCurrentTrackPlaying() == null) {
                            MSNowPlaying.switchToNowPlayingView(MyStrandsController.trackList.getTracks());
                            MSPlayer.Play(MyStrandsController.trackList.getTracks());
                        } else {
                            Vector v = new Vector(1);
                            v.addElement(MSPlayer.getCurrentTrackPlaying());
                            MSNowPlaying.switchToNowPlayingView(v);
                        }
                    }

                    break;
                case 2:
                    // The list is built even when no track is playing, but in that case only the
                    // error is shown.
                    MSRecommendationsList aRecList = new MSRecommendationsList();
                    MSTrack currentTrack = MSPlayer.getCurrentTrackPlaying();
                    if (currentTrack != null) {
                        aRecList.fillAndShow(currentTrack, false);
                    }else{
                        MyStrandsController.showError(LocalizationSupport.getMessage("Please_play_a_track_first"));
                    }

                    break;
                case 3:
                    MSWhosListeningList aUserList = new MSWhosListeningList();
                    MSTrack currentTrackPlaying = MSPlayer.getCurrentTrackPlaying();
                    if (currentTrackPlaying != null) {
                        aUserList.fillAndShow(currentTrackPlaying, false);
                    }else{
                        MyStrandsController.showError(LocalizationSupport.getMessage("Please_play_a_track_first"));
                    }

                    break;
                case 4:
                    MSContactsList aContactsList = new MSContactsList();
                    // Passing false tells the list it is not being reached through Back.
                    aContactsList.fillAndShow(false);

                    break;
                case 5:
                    MSMessageList aMessageList = new MSMessageList();
                    aMessageList.fillAndShow(false);

                    break;
            }

        } else if (command == Settings) {
            // Settings, Help and About pass false to ChangeView, unlike the Settings command in
            // the message list, which passes true.
            MSPreferencesForm form = new MSPreferencesForm();
            MyStrandsController.ChangeView(form, false);

        } else if (command == Help) {
            MSHelpView aDialog = new MSHelpView();
            MyStrandsController.ChangeView(aDialog, false);

        } else if (command == About) {
            MSAboutDialog aDialog = new MSAboutDialog();
            MyStrandsController.ChangeView(aDialog, false);

        } else if (command == Exit) {
            // Exit shows a confirmation dialog instead of closing the app directly.
            MSShowQuestionDialog aQDialog = new MSShowQuestionDialog(LocalizationSupport
                    .getMessage("Exit_Social_Player?"), MSShowQuestionDialog.EXITAPPLICATION_DIALOG);
            aQDialog.ShowDialog();

        }

    }

    public int getViewType() {
        return MSMAINMENU_VIEW;
    }

    public void freeResources() { }

}

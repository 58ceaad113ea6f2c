package com.dortebex.mobile.mystrands;

import com.dortebex.mobile.mystrands.model.ApplicationData;
import com.dortebex.mobile.mystrands.player.MSPlayer;
import com.dortebex.mobile.mystrands.player.TimerCheckExternalEvent;
import com.dortebex.mobile.mystrands.view.MSMainMenu;
import com.dortebex.mobile.mystrands.view.stack.ModelStack;

import java.util.Timer;

public class ThreadInitializer extends Thread {

    private MyStrandsMIDlet aMIDlet = MyStrandsController.midlet;

    public void run() {

        MyStrandsController.initSecondPhase();

        // Initialize app data, create connector; the MIDlet attribute Server-URI names the server
        String serverURI = aMIDlet.getAppProperty("Server-URI");
        try {
            MyStrandsController.communicator = new Communicator(serverURI != null ? serverURI : "https://www.api.example", "YOUR_APP_ID");
        } catch (Throwable t) {
            MyStrandsController.showError("Network Currently Unavailable");
        }

        ApplicationData.load(aMIDlet);

        MSPlayer.SetVolume(ApplicationData.volumeLevel);

        // Create main menu view now that the application is loaded
        MSMainMenu startMenu = new MSMainMenu();

        // Create the first view
        ModelStack.setDefaultDisplayable(startMenu);

        MyStrandsController.ChangeView(startMenu, false);

        // Create timer for playlist update
        MyStrandsController.aTimer = new Timer();
        MyStrandsController.timerCheckExternalEvent = new TimerCheckExternalEvent();
        MyStrandsController.aTimer.schedule(MyStrandsController.timerCheckExternalEvent, 0, 1000);
    }

}

package com.dortebex.mobile.mystrands.view.nowplaying;

import com.dortebex.mobile.mystrands.MyStrandsController;
import com.dortebex.mobile.mystrands.util.Logger;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

/**
 * This class will accept a Controller and an image URL
 * on construction.  When the thread is started, it downloads the album art from that URL.
 * If an image could be created, it is handed to the controller's album art and redrawn.
 */
public class ThreadDownloadAlbumArt extends Thread {

    private MSNowPlayingController controller = null;
    private String url = null;
    /**
     * Static, so every download thread shares this one lock and only one of them at a time hands
     * an image to a controller and redraws.
     */
    private static final Object lockObj = new Object();

    /**
     * Constructor
     *
     * @param aController The Controller this object is attached to
     * @param aUrl The URL of the album art image
     * @param startNow Whether the thread is started immediately
     */
    public ThreadDownloadAlbumArt(MSNowPlayingController aController, String aUrl, boolean startNow) {
        controller = aController;
        url = aUrl;
        // When startNow is false the caller must call start() itself, or nothing is downloaded.
        if (startNow) {
            start();
        }
    }


    // Thread.run
    public void run() {

        // Spins, yielding to other threads, until the controller allows another connection; the
        // download does not begin before then.
        while (!MyStrandsController.canCreateConnection()) {
            Thread.yield();
        }

        HttpConnection conn = null;
        InputStream is = null;

        Image aImage = null;
        try {
            try {
                conn = (HttpConnection) Connector.open(url);
                is = conn.openInputStream();

                // Any failure here is logged and leaves aImage null, so the current album art is
                // left unchanged.
                aImage = Image.createImage(is);

            }
            catch (Exception ex) {  // Catch any exception on a http connection or file read
                Logger.debug("Exception1 ex: " + ex.toString());
            }
            finally {
                // The stream is closed before its connection. If either close throws, the
                // hand-over below is skipped and the outer catch logs it.
                if (is != null) {
                    is.close();
                    is = null;
                }
                if (conn != null) {
                    conn.close();
                    conn = null;
                }

                synchronized (lockObj) {
                    if (aImage != null) {
                        // we don't know the size of the image until now
                        controller.albumArt.setAndResizeFinalImage(aImage);
                        controller.drawAlbumArt(true);
                    }
                }
            }
        }
        catch (Exception ex) {  // Catch any exception on a http connection or file read
            Logger.debug("Exception2 ex: " + ex.toString());
        }
    }
}

/*
 * Loads the application's images from the jar on demand and caches each one in a static field, so
 * later calls return the same instance. Each getter checks its field for null and reads the
 * resource with Image.createImage. It then runs the image through a Utils step: the splash images
 * are fitted to the current splash screen's size, and list and dialog icons go through
 * convertSquareIcon with a Display element type. The two small message icons are resized to fixed
 * arguments, and the powered-by image is kept as loaded. The getters share no state, so they can
 * be called in any order. The splash getters, however, dereference the controller's splash screen,
 * which must be non-null when they first run.
 */
package com.dortebex.mobile.mystrands.model;

import com.dortebex.mobile.mystrands.MyStrandsController;
import com.dortebex.mobile.mystrands.v2.utils.Utils;
import com.dortebex.mobile.mystrands.view.SplashScreen;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

/**
 * Manager of static application resources.
 */
public final class ResourceManager {

    /**
     * Each field caches one image for the life of the class; null means nothing has been stored
     * yet, so the matching getter loads it again on its next call.
     */
    private static Image imageSplash = null;
    private static Image imageSplashLand = null;
    private static Image muzikaIcon = null;
    private static Image modalDialogIcon = null;
    private static Image albumIcon = null;
    private static Image artistIcon = null;
    private static Image trackIcon = null;
    private static Image mymusicIcon = null;
    private static Image nowplayingIcon = null;
    private static Image recommendationsIcon = null;
    private static Image whoslisteningIcon = null;
    private static Image questionDialogIcon = null;
    private static Image defaultRecsIcon = null;
    private static Image genreIcon = null;
    private static Image playlistIcon = null;
    private static Image defaultWhosIcon = null;
    private static Image communityIcon = null;
    private static Image messagesIcon = null;
    private static Image messagesReadIconSmall = null;
    private static Image messagesUnreadIconSmall = null;
    private static Image poweredByImage = null;

    /**
     * Private so the class is used only through its static getters.
     */
    private ResourceManager() {
    }

    /**
     * Reads /splash.png once and scales it to the splash screen's size as it is at that moment;
     * the result is cached, so a later change of screen size reuses the first result instead of
     * rescaling.
     */
    public static Image get_imageSplash() {
        if (imageSplash == null) {
            try {
                imageSplash = Image.createImage("/splash.png");
            } catch (IOException e) {
                // A load failure is only printed; execution falls through to the scaling step with
                // the field still null.
                e.printStackTrace();
            }
            // Note the argument order passed to convertSplashScreen: height first, then width.
            SplashScreen ss = MyStrandsController.get_splashScreen();
            imageSplash = Utils.convertSplashScreen(imageSplash, ss.getHeight(), ss.getWidth());
        }
        return imageSplash;
    }
    
    /**
     * Landscape counterpart of get_imageSplash with the same caching and scaling, reading
     * /splashLand.png; its target size also comes from the splash screen as it is at the first
     * call.
     */
    public static Image get_imageSplashLand() {
        if (imageSplashLand == null) {
            try {
                imageSplashLand = Image.createImage("/splashLand.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
            SplashScreen ss = MyStrandsController.get_splashScreen();
            imageSplashLand = Utils.convertSplashScreen(imageSplashLand, ss.getHeight(), ss.getWidth());
        }
        return imageSplashLand;
    }
    
    /**
     * List-sized application icon, converted with Display.LIST_ELEMENT, the element type every
     * list icon getter below passes as well.
     */
    public static Image get_muzikaIcon() {
        if (muzikaIcon == null) {
            try {
                muzikaIcon = Image.createImage("/AppIcon.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
            muzikaIcon = Utils.convertSquareIcon(muzikaIcon, Display.LIST_ELEMENT);
        }
        return muzikaIcon;
    }

    /**
     * The two dialog icons (this one and the question icon) pass Display.ALERT instead of
     * LIST_ELEMENT, so they are converted for the alert element type.
     */
    public static Image get_modalDialogIcon() {
        if (modalDialogIcon == null) {
            try {
                modalDialogIcon = Image.createImage("/35-hourglass.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
            modalDialogIcon = Utils.convertSquareIcon(modalDialogIcon, Display.ALERT);
        }
        return modalDialogIcon;
    }

    /**
     * From here the list-icon getters repeat one pattern: load the named PNG once, convert it with
     * LIST_ELEMENT, cache the result; only the resource path and field differ.
     */
    public static Image get_albumIcon() {
        if (albumIcon == null) {
            try {
                albumIcon = Image.createImage("/35-album.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
            albumIcon = Utils.convertSquareIcon(albumIcon, Display.LIST_ELEMENT);
        }
        return albumIcon;
    }

    public static Image get_artistIcon() {
        if (artistIcon == null) {
            try {
                artistIcon = Image.createImage("/35-artist.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
            artistIcon = Utils.convertSquareIcon(artistIcon, Display.LIST_ELEMENT);
        }
        return artistIcon;
    }

    public static Image get_trackIcon() {
        if (trackIcon == null) {
            try {
                trackIcon = Image.createImage("/35-song.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
            trackIcon = Utils.convertSquareIcon(trackIcon, Display.LIST_ELEMENT);
        }
        return trackIcon;
    }

    public static Image get_mymusicIcon() {
        if (mymusicIcon == null) {
            try {
                mymusicIcon = Image.createImage("/35-mymusic.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
            mymusicIcon = Utils.convertSquareIcon(mymusicIcon, Display.LIST_ELEMENT);
        }
        return mymusicIcon;
    }

    public static Image get_nowplayingIcon() {
        if (nowplayingIcon == null) {
            try {
                nowplayingIcon = Image.createImage("/35-nowplaying.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
            nowplayingIcon = Utils.convertSquareIcon(nowplayingIcon, Display.LIST_ELEMENT);
        }
        return nowplayingIcon;
    }

    public static Image get_recommendationsIcon() {
        if (recommendationsIcon == null) {
            try {
                recommendationsIcon = Image.createImage("/35-recommendations.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
            recommendationsIcon = Utils.convertSquareIcon(recommendationsIcon, Display.LIST_ELEMENT);
        }
        return recommendationsIcon;
    }

    public static Image get_whoslisteningIcon() {
        if (whoslisteningIcon == null) {
            try {
                whoslisteningIcon = Image.createImage("/35-whoslistening.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
            whoslisteningIcon = Utils.convertSquareIcon(whoslisteningIcon, Display.LIST_ELEMENT);
        }
        return whoslisteningIcon;
    }
    
    public static Image get_questionDialogIcon() {
        if (questionDialogIcon == null) {
            try {
                questionDialogIcon = Image.createImage("/35-question.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
            questionDialogIcon = Utils.convertSquareIcon(questionDialogIcon, Display.ALERT);
        }
        return questionDialogIcon;
    }
    
    /**
     * Reads /35-album-cover.png, not the /35-album.png used by get_albumIcon, so the two are
     * separate images with separate caches.
     */
    public static Image get_defaultRecsIcon() {
        if (defaultRecsIcon == null) {
            try {
                defaultRecsIcon = Image.createImage("/35-album-cover.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
            defaultRecsIcon = Utils.convertSquareIcon(defaultRecsIcon, Display.LIST_ELEMENT);
        }
        return defaultRecsIcon;
    }
    
    public static Image get_genreIcon() {
        if (genreIcon == null) {
            try {
                genreIcon = Image.createImage("/35-genres.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
            genreIcon = Utils.convertSquareIcon(genreIcon, Display.LIST_ELEMENT);
        }
        return genreIcon;
    }
    
    public static Image get_playlistIcon() {
        if (playlistIcon == null) {
            try {
                playlistIcon = Image.createImage("/35-playlists.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
            playlistIcon = Utils.convertSquareIcon(playlistIcon, Display.LIST_ELEMENT);
        }
        return playlistIcon;
    }
    
    public static Image get_defaultWhosIcon() {
        if (defaultWhosIcon == null) {
            try {
                defaultWhosIcon = Image.createImage("/35-user.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
            defaultWhosIcon = Utils.convertSquareIcon(defaultWhosIcon, Display.LIST_ELEMENT);
        }
        return defaultWhosIcon;
    }
    
    public static Image get_communityIcon() {
        if (communityIcon == null) {
            try {
                communityIcon = Image.createImage("/35-community.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
            communityIcon = Utils.convertSquareIcon(communityIcon, Display.LIST_ELEMENT);
        }
        return communityIcon;
    }
    
    public static Image get_messagesIcon() {
        if (messagesIcon == null) {
            try {
                messagesIcon = Image.createImage("/35-messages.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
            messagesIcon = Utils.convertSquareIcon(messagesIcon, Display.LIST_ELEMENT);
        }
        return messagesIcon;
    }
    
    /**
     * The small message icons skip the Display-based conversion and are resized with fixed
     * arguments 20 and 18 and a last argument of 0.
     */
    public static Image get_messagesReadIconSmall() {
        if (messagesReadIconSmall == null) {
            try {
                messagesReadIconSmall = Image.createImage("/20-message-read.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
            messagesReadIconSmall = Utils.resizeImage(messagesReadIconSmall, 20, 18, 0);
        }
        return messagesReadIconSmall;
    }
    
    /**
     * Unread counterpart of get_messagesReadIconSmall, using identical resize arguments; change
     * both together to keep the pair consistent.
     */
    public static Image get_messagesUnreadIconSmall() {
        if (messagesUnreadIconSmall == null) {
            try {
                messagesUnreadIconSmall = Image.createImage("/20-message-unread.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
            messagesUnreadIconSmall = Utils.resizeImage(messagesUnreadIconSmall, 20, 18, 0);
        }
        return messagesUnreadIconSmall;
    }
    
    /**
     * Returns the image exactly as loaded, with no Utils conversion; if loading fails the field
     * stays null and the next call tries again.
     */
    public static Image get_poweredByImage() {
        if (poweredByImage == null) {
            try {
                poweredByImage = Image.createImage("/powered.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return poweredByImage;
    }

}

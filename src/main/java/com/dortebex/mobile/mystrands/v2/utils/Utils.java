package com.dortebex.mobile.mystrands.v2.utils;

import com.dortebex.mobile.mystrands.MyStrandsController;

import javax.microedition.lcdui.Image;

/**
 * Image conversions for the splash screen, the list and dialog icons, the downloaded pictures and
 * the Now Playing items. MIDP 2.0 only: the pixels go through Image.getRGB and come back with
 * Image.createRGBImage, keeping the alpha channel. A null image is returned as null.
 */
public class Utils {

	private Utils() {
	}

	/**
	 * Scales the splash image to exactly the canvas size. Height comes before width, as the
	 * callers pass them.
	 */
	public static Image convertSplashScreen(Image img, int h, int w) {
		return resizeImage(img, w, h, 0);
	}

	/**
	 * Scales the image to a square of the smaller side of the display's best size for imageType
	 * (a Display image type: LIST_ELEMENT for list icons, ALERT for dialog icons). The original is
	 * kept when the display gives no best size.
	 */
	public static Image convertSquareIcon(Image img, int imageType) {
		int side = Math.min(MyStrandsController.display.getBestImageWidth(imageType),
				MyStrandsController.display.getBestImageHeight(imageType));
		if (side <= 0) {
			return img;
		}
		return resizeImage(img, side, side, 0);
	}

	/**
	 * Fits a downloaded picture inside the display's best box for imageType, keeping its aspect
	 * ratio.
	 */
	public static Image convertDownloadedIcon(Image img, int imageType) {
		int boxWidth = MyStrandsController.display.getBestImageWidth(imageType);
		int boxHeight = MyStrandsController.display.getBestImageHeight(imageType);
		if (img == null || boxWidth <= 0 || boxHeight <= 0) {
			return img;
		}
		int w = boxWidth;
		int h = img.getHeight() * boxWidth / img.getWidth();
		if (h > boxHeight) {
			h = boxHeight;
			w = img.getWidth() * boxHeight / img.getHeight();
		}
		return resizeImage(img, Math.max(w, 1), Math.max(h, 1), 0);
	}

	/**
	 * Stretches the image to exactly w x h, picking the nearest source pixel. mode 0 is the only
	 * mode.
	 */
	public static Image resizeImage(Image img, int w, int h, int mode) {
		if (img == null) {
			return null;
		}
		int srcWidth = img.getWidth();
		int srcHeight = img.getHeight();
		int[] src = new int[srcWidth * srcHeight];
		img.getRGB(src, 0, srcWidth, 0, 0, srcWidth, srcHeight);
		int[] dest = new int[w * h];
		for (int y = 0; y < h; y++) {
			int row = (y * srcHeight / h) * srcWidth;
			for (int x = 0; x < w; x++) {
				dest[y * w + x] = src[row + x * srcWidth / w];
			}
		}
		return Image.createRGBImage(dest, w, h, true);
	}
}

package com.dortebex.mobile.mystrands.view.nowplaying;

import com.dortebex.mobile.mystrands.v2.utils.Utils;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Item that contains a PNG image. The image can be resized, scaled to a certain percent
 */
public class MSCanvasImageItem extends MSCanvasItem  {

 /**
  * Image
  */
 private Image image = null;
 
 /**
  * This image is usually an automatic resized and interpolated image
  */
 private Image imageFinal;

 /** 
  * Text name of the image ex: image1
  */
 private String name;
 
 /**
  * Path of the image including name and extension ex:"/image1.png"
  */
 private String  path;
 
 /**
  * Constructor
  * @param aContainerCanvas GameCanvas where this item is drawn
  * @param aCoordX Canvas X coordinate
  * @param aCoordY Canvas Y coordinate
  * @param aWidth Width of the item
  * @param aHeight Height of the item
  * @param aNameOfItem Name of the item, it will create a path with this name
  * to the real png image, for instance 'image1', take as real path '/image1.png'
  * So the image must be located at the root of MIDP project in J2me
  */ 
 public MSCanvasImageItem(GameCanvas aContainerCanvas , int aCoordX, 
             int aCoordY, int aWidth, int aHeight, String aNameOfItem) {
  super(aContainerCanvas , aCoordX, aCoordY, aWidth, aHeight);
  image = null;
  name  = aNameOfItem;
  path = "/" + name +".png";
  try{
   //Create the image with the specified path
   image = Image.createImage(path);
  }
  catch(IOException ex) {
   // If loading fails, image stays null and resizeImage is still called with it.
   ex.printStackTrace();
  }
  //Resize the image with the specified params to use later
  resizeImage(aWidth, aHeight);
 }
 
 /**
  * Constructor 
  * @param aContainerCanvas GameCanvas where this item is drawn
  * @param aCoordX Canvas X coordinate
  * @param aCoordY Canvas Y coordinate
  * @param aPercentage Percentage of the image size. An example, if the real image is 
  * w:100 h:100. A percentage of 50 will generate the final image with width 50 and height 50
  * @param aNameOfItem Name of the item, it will create a path with this name
  * to the real png image, for instance 'image1', take as real path '/image1.png'
  * So the image must be located at the root of MIDP project in J2me
  * @param aCoordAreCentered If CoordX and CoordY represent the center or top-left corner of 
  * the item
  */ 
 public MSCanvasImageItem(GameCanvas aContainerCanvas , int aCoordX, 
   int aCoordY, int aPercentage, String aNameOfItem, boolean aCoordAreCentered) 
 {
  super(aContainerCanvas , aCoordX, aCoordY);
  image = null;
  name  = aNameOfItem;
  path = "/" + name +".png";
  try{
   image = Image.createImage(path);
  }
  catch(IOException ex) {
   ex.printStackTrace();
  }
  if (image != null) {
   int imgWidth = image.getWidth();
   int imgHeigh = image.getHeight();
   // Round half up. For example, 33 px at 50% gives 1650 / 100 = 16 with remainder 50, which is
   // more than 49, so the result is 17.
   int finalWidth = imgWidth * aPercentage / 100;
   if (((imgWidth * aPercentage) % 100) > 49)
    finalWidth++;
   int finalHeigh = imgHeigh * aPercentage / 100;
   if (((imgHeigh * aPercentage) % 100) > 49)
    finalHeigh++;
   // setSize turns a non-positive result into 10, so a 0% request ends up 10x10.
   setSize(finalWidth, finalHeigh);
  }
  //Resize the image with the specified params
  resizeImage(width, height);
 }
 
 /**
  * Constructor
  * @param aParentCanvas GameCanvas where this item is drawn  
  * @param aXCoordinate Canvas X coordinate
  * @param aYCoordinate Canvas Y coordinate
  * @param aWidth Width of the item
  * @param aHeight Height of the item
  * @param aImage Image to use
  */
 public MSCanvasImageItem(GameCanvas aParentCanvas, int aXCoordinate, int aYCoordinate, int aWidth, 
   int aHeight, Image aImage)
 {
  //Call super constructor
  super(aParentCanvas, aXCoordinate, aYCoordinate, aWidth, aHeight);
  image = aImage;
  resizeImage(aWidth, aHeight);
 }
 
 /**
  * Draw the item
  * @param g Graphics where the item will be drawn
  */
 public void drawItem(Graphics g) {
  if (imageFinal != null) {
   // The clip is left set after drawing, so later drawing with g stays limited to this item's
   // rectangle until someone resets it.
   g.setClip(x,y,width,height);
   g.drawImage(imageFinal, x, y, Graphics.TOP | Graphics.LEFT);
  }
 }
 
 /**
  * Changes de IMAGE, not the final image
  * @param aImage New image to set 
  */
 public void setImage(Image aImage) {
  // Only the source changes. The drawn imageFinal stays the same until resizeImage is
  // called.
  image = aImage;
 }
 
 /**
  * Changes the final image, the one that is drawn
  * @param aImage New image to set
  */
 public void setAndResizeFinalImage(Image aImage) {
  // The result keeps the aspect ratio of aImage, so it can be smaller than the item on one axis.
  // image is not touched.
  imageFinal = resizeImageKeepingRatio(aImage, width, height);
 }
 
 /**
  * Resize the image 
  * @param aWidth New width
  * @param aHeight New height
  */
 public void resizeImage(int aWidth, int aHeight) {
  
  imageFinal = Utils.resizeImage(image, aWidth, aHeight, 0);
  
 }
 
 /**
  * Scales in two passes, rows first and then columns, averaging each run of source pixels. A null
  * image is returned unchanged. width and height must be positive.
  */
 public final Image resizeImageKeepingRatio (Image image, int width, int height) {
        
        // Ratios are fixed point with 20 fractional bits. Source dimensions must stay below 2048
        // so that the shift by SHIFT fits in an int.
        final int SHIFT = 20;
        
        if (image == null) {
         return image;
        }
        
        int srcWidth = image.getWidth();
        int srcHeight = image.getHeight();
        int destWidth = 0;
        int destHeight = 0;
        int color = 0;
        
        int ratioWidth = (srcWidth << SHIFT) / width;
        int ratioHeight = (srcHeight << SHIFT) / height;
        
        // The axis that needs the larger ratio decides the fit. For example, a 200x100 source in a
        // 50x50 box gives ratios of 4.0 and 2.0, so the result is 50 wide and 100*50/200 = 25
        // high, and ratioHeight is recomputed as 100/25 = 4.0. If the other axis rounds to 0, the
        // recomputation divides by zero.
        if (ratioWidth > ratioHeight) {
         destWidth = width;
         destHeight = (srcHeight * width) / srcWidth;
         ratioHeight = (srcHeight << SHIFT) / destHeight;
        }
        else if (ratioWidth < ratioHeight) {
         destHeight = height;
         destWidth = (srcWidth * height) / srcHeight;
         ratioWidth = (srcWidth << SHIFT) / destWidth;
        }
        else {
         destHeight = height;
         destWidth = width;
        }
        
        int destLen = destWidth * destHeight;
        int srcLen = srcWidth * srcHeight;
        int[] destPixels = new int[destLen];
        int[] srcPixels = new int[srcLen];
        // The intermediate buffer already has the destination width but keeps the source height,
        // because the vertical pass reads from it.
        int[] tmpPixels = new int[destWidth * srcHeight];
        
        image.getRGB(srcPixels, 0, srcWidth, 0, 0, srcWidth, srcHeight);
        
        for (int y = 0; y < srcHeight; y++) {
         for (int x = 0; x < destWidth; x++) {
          int count = 0, a = 0, r = 0, b = 0, g = 0;
          
          // Destination column x averages source columns x1 through x2, both inclusive. With a
          // ratio of 4.0, column 1 reads columns 4 through 8.
          int x1 = (x * ratioWidth) >> SHIFT;
          int x2 = ((x + 1) * ratioWidth) >> SHIFT;
                            
          // do-while takes at least one sample, so count is never 0 when dividing.
          do {
           color = srcPixels[x1 + y * srcWidth];
           
           a += ((color & 0xFF000000) >>> 24);
           r += ((color & 0xFF0000) >> 16);
           g += ((color & 0xFF00) >> 8);
           b += ((color & 0xFF));
           
           count++;
          } while (++x1 <= x2 && x1 + y * srcWidth < srcPixels.length);
          
          a /= count;
          r /= count;
          g /= count;
          b /= count;
          
          tmpPixels[x + y * destWidth] = (a << 24) | (r << 16) | (g << 8) | b;  
         }
        }
        // The second pass shrinks the heights of the tmpPixels columns in the same way, using
        // ratioHeight.
        for (int x = 0; x < destWidth; x++) {
         for (int y = 0; y < destHeight; y++) {
          int count = 0, a = 0, r = 0, b = 0, g = 0;
        
          int y1 = (y * ratioHeight) >> SHIFT;
          int y2 = ((y + 1) * ratioHeight) >> SHIFT;
                            
          do {
           color = tmpPixels[x + y1 * destWidth];
           
           a += ((color & 0xFF000000) >>> 24);
           r += ((color & 0xFF0000) >> 16);
           g += ((color & 0xFF00) >> 8);
           b += ((color & 0xFF));
           
           count++;
          } while (++y1 <= y2 && x + y1 * destWidth < tmpPixels.length);
          
          a /= count;
          a = a > 255 ? 255:a;
          r /= count;
          r = r > 255 ? 255:r;
          g /= count;
          g = g > 255 ? 255:g;
          b /= count;
          b = b > 255 ? 255:b;
                    
          destPixels[x + y * destWidth] = (a << 24) | (r << 16) | (g << 8) | b;
         }
        }
        
        // true keeps the alpha channel of destPixels.
        return Image.createRGBImage(destPixels, destWidth, destHeight, true);
       }
 
 /**
  * Changes the image to one with the specified path
  * @param aPath Path of the image, take as real path '/image1.png'
  * @param aWidth Width of the item
  * @param aHeight Height of the item
  */
 public void changeImage(String aPath, int aWidth, int aHeight) {
  //If the path is different from current image path
  if (!path.toString().equals(aPath.toString())) {
   // Only reloads when the path differs.
   image = null;
   try{
    image = Image.createImage(aPath);
   }
   catch(IOException ex) {
    ex.printStackTrace();
   }
   resizeImage(aWidth, aHeight);
   
   // path is updated even if loading failed, so the same path is not tried again.
   path = aPath;
  }
 }
 
 /**
  * Change the Image to a new Image based in the aARGB array
  * @param aARGB Integer array that contains the red, blue, green and alpha values
  * of an image
  */
 public void changeImage(int[] aARGB)
 {
  // Uses the current item width and height, so aARGB must hold at least width*height entries.
  // imageFinal is not rebuilt here.
  image = Image.createRGBImage(aARGB,width,height,true);
 }
 
 /******************************************************************************************
  ******************************************************************************************
  * GETTERS
  ******************************************************************************************
  ******************************************************************************************/
 /**
  * Name of the image
  * @return Name of the image
  */
 public String getName() {
  return name;
 }
 
 /**
  * Get the final image, the one that is painted in the canvas
  * @return The final image, the one that is painted in the canvas
  */
 public Image getFinalImage() {
  return imageFinal;
 }
 
 /**
  * Get the path of the images, ex: '/image1.png'
  * @return The path of the images
  */
 public String getPath() {
  return path;
 }
}

/*
 * An Alert that shows a text with the given AlertType, titled with the title of the screen shown
 * when it is built, and adds no commands of its own.
 */
package com.dortebex.mobile.mystrands.view;

import com.dortebex.mobile.mystrands.MyStrandsController;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;

public class MSShowInfoDialog extends Alert implements MSView{
      private  boolean isInfo;
      Displayable   aDisplayable;


     public MSShowInfoDialog(String text, AlertType type){
                super(MyStrandsController.display.getCurrent().getTitle(), text, null, type);
     }
     
     
     public int getViewType() {
	return MSSHOWINFODIALOG_VIEW;
     }

     public void freeResources(){
    	 return;
    }


}

/*
 * Abstract base for the app's lists. It registers itself as its own command listener and turns on
 * text wrapping. Subclasses fill the rows through setContents and keep the model objects behind
 * them in items.
 */
package com.dortebex.mobile.mystrands.view;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.List;

public abstract class MSList extends List implements CommandListener {
    /**
     * Static commands with fixed English labels, shared by all subclasses; a subclass may hide any
     * of them with a field of the same name.
     */
    static Command moreInfoCommand = new Command("Web Info", Command.SCREEN, 2);
    static Command getTagsCommand = new Command("View Tags", Command.SCREEN, 3);
    static Command backCommand = new Command("Back", Command.BACK, 4);
    static Command mainMenuCommand = new Command("Main Menu", Command.SCREEN, 5);
    static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * Model objects kept in row order by subclasses; null until setContents runs.
     */
    Vector items = null;

    public MSList(String title, int listType) {
        super(title, listType);
        // Registering here means the subclass's commandAction receives every command without any
        // further setup.
        this.setCommandListener(this);

        this.setFitPolicy(Choice.TEXT_WRAP_ON);
    }

    /**
     *  Reset all the items of the list to false state
     */
    protected void ResetSelectedState() {
        // Unchecks each row in turn; this matters for MULTIPLE lists such as the genre list.
        for (int i = 0; i < this.size(); i++) {
            this.setSelectedIndex(i, false);
        }

    }

    /*--------------------------------------------------------------------------------------
    / Public Methods
    --------------------------------------------------------------------------------------*/
    public abstract void setContents(Vector vector);

    public abstract void commandAction(Command command, Displayable displayable);
}

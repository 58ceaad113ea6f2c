package com.dortebex.mobile.mystrands;

import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The phone the tests hold: MicroEmulator started headless in the test JVM with the social music
 * player's MIDlet, as a user's phone starts it, and the user's hands on its screens. Each test
 * class runs in a JVM of its own (surefire reuseForks=false).
 */
public class Phone {

	static final long WAIT = 20000;

	/** Starts the MIDlet with the phone's file system on the folder music, and the JAD jad (or none). */
	public static void start(File music, File jad) {
		music.mkdirs();
		System.setProperty("music", music.getAbsolutePath());
		List<String> args = new ArrayList<String>();
		String[] fixed = { "--logCallLocation", "false", "--appclassloader", "system", "--impl",
				"phone.MusicFolderFileSystem", MyStrandsMIDlet.class.getName() };
		for (String a : fixed) {
			args.add(a);
		}
		if (jad != null) {
			args.add("--propertiesjad");
			args.add(jad.getAbsolutePath());
		}
		Headless.main(args.toArray(new String[0]));
	}

	public static Displayable current() {
		MyStrandsMIDlet midlet = MyStrandsController.midlet;
		return midlet == null ? null : Display.getDisplay(midlet).getCurrent();
	}

	public interface Check {
		boolean holds(Displayable d) throws Exception;
	}

	/** Waits until the screen on display passes the check, and gives it. */
	public static Displayable waitFor(String what, Check check) throws Exception {
		long end = System.currentTimeMillis() + WAIT;
		while (System.currentTimeMillis() < end) {
			Displayable d = current();
			if (d != null && check.holds(d)) {
				Thread.sleep(200);
				return d;
			}
			Thread.sleep(50);
		}
		fail("waited for " + what + ", the phone shows " + describe(current()));
		return null;
	}

	public static <T> T waitFor(final Class<T> type) throws Exception {
		return type.cast(waitFor(type.getSimpleName(), new Check() {
			public boolean holds(Displayable d) {
				return type.isInstance(d);
			}
		}));
	}

	/** Waits for an alert whose text holds the given words. */
	public static Alert waitForAlert(final String text) throws Exception {
		return (Alert) waitFor("alert \"" + text + "\"", new Check() {
			public boolean holds(Displayable d) {
				return d instanceof Alert && String.valueOf(((Alert) d).getString()).indexOf(text) >= 0;
			}
		});
	}

	public static Displayable waitForTitle(final String title) throws Exception {
		return waitFor("title \"" + title + "\"", new Check() {
			public boolean holds(Displayable d) {
				return title.equals(d.getTitle());
			}
		});
	}

	/** The commands of a screen, as its soft keys and menu offer them. */
	@SuppressWarnings("unchecked")
	public static Vector<Command> commands(Displayable d) throws Exception {
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		return (Vector<Command>) m.invoke(d);
	}

	/** Picks the command with this label on the screen on display, as the soft key or menu does. */
	public static void press(String label) throws Exception {
		Displayable d = current();
		for (Command c : commands(d)) {
			if (label.equals(c.getLabel())) {
				MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(c, d);
				Thread.sleep(200);
				return;
			}
		}
		fail("no command \"" + label + "\" on " + describe(d));
	}

	/** Moves to a row of the list on display and presses select on it. */
	public static void open(int row) throws Exception {
		javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) current();
		list.setSelectedIndex(row, true);
		MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(javax.microedition.lcdui.List.SELECT_COMMAND,
				list);
		Thread.sleep(200);
	}

	/** Ticks rows of the multiple-choice list on display. */
	public static void tick(int... rows) {
		Choice list = (Choice) current();
		for (int row : rows) {
			list.setSelectedIndex(row, true);
		}
	}

	/** The row texts of a list. */
	public static List<String> rows(Choice list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			rows.add(list.getString(i));
		}
		return rows;
	}

	/** What a form shows: each item's label and text, one string an item. */
	public static List<String> texts(Form form) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < form.size(); i++) {
			Item item = form.get(i);
			if (item instanceof StringItem) {
				texts.add(item.getLabel() + ((StringItem) item).getText());
			} else if (item instanceof TextField) {
				texts.add(item.getLabel() + ((TextField) item).getString());
			}
		}
		return texts;
	}

	/** Types into the text field with this label on the form on display. */
	public static void type(String label, String text) {
		Form form = (Form) current();
		for (int i = 0; i < form.size(); i++) {
			Item item = form.get(i);
			if (item instanceof TextField && label.equals(item.getLabel())) {
				((TextField) item).setString(text);
				return;
			}
		}
		fail("no field \"" + label + "\" on " + describe(form));
	}

	/** J1 on a phone with no settings: leaves the first-run Settings form and gives the main menu. */
	public static Displayable skipSettings() throws Exception {
		waitForAlert("Please Enter DorteBex Account Information");
		press("OK");
		waitForTitle("Preferences");
		press("Back");
		return waitForTitle("Social Player");
	}

	public static boolean midletEnded() {
		return !(MIDletBridge.getCurrentMIDlet() instanceof MyStrandsMIDlet);
	}

	static String describe(Displayable d) {
		if (d == null) {
			return "nothing";
		}
		String text = d instanceof Alert ? " \"" + ((Alert) d).getString() + "\"" : "";
		return d.getClass().getSimpleName() + " \"" + d.getTitle() + "\"" + text;
	}
}

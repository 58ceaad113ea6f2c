package com.dortebex.mobile.mystrands;

import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Player;

import org.microemu.MIDletBridge;
import org.microemu.app.util.MIDletSystemProperties;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

import apiserver.ApiServer;
import com.dortebex.mobile.mystrands.view.MSPreferencesForm;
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
		// the phone grants the MIDlet HTTPS, as for a signed MIDlet (MicroEmulator grants nothing: -1)
		MIDletSystemProperties.setPermission("javax.microedition.io.Connector.https", 1);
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

	/**
	 * Starts the API server's replacement on a free port, makes this JVM trust it, and writes the
	 * JAD that points the app at it into dir.
	 */
	public static File server(File dir) throws Exception {
		server = ApiServer.start(0);
		ApiServer.trust();
		dir.mkdirs();
		File jad = new File(dir, "app.jad");
		Writer out = new OutputStreamWriter(new FileOutputStream(jad), "UTF-8");
		out.write("MIDlet-Name: Social Player\nMIDlet-Vendor: Dortebex\nMIDlet-Version: 2.0\nServer-URI: " + server.uri()
				+ "\n");
		out.close();
		return jad;
	}

	static ApiServer server;

	/** What the server answers to a call, as the app makes it (form parameters, URL-encoded). */
	public static String api(String endpoint, String params) throws Exception {
		HttpsURLConnection c = (HttpsURLConnection) new URL(server.uri() + "/" + endpoint + "?subscriberId=t&" + params)
				.openConnection();
		c.setRequestMethod("POST");
		if (c.getResponseCode() != 200) {
			return "HTTP " + c.getResponseCode();
		}
		InputStream in = c.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int b = in.read(); b >= 0; b = in.read()) {
			body.write(b);
		}
		in.close();
		return body.toString("ISO-8859-1");
	}

	/** J2 on a phone with no settings: logs in through the first-run Settings form, storing the password. */
	public static Displayable login(String email, String password) throws Exception {
		waitForAlert("Please Enter DorteBex Account Information");
		press("OK");
		MSPreferencesForm form = (MSPreferencesForm) waitForTitle("Preferences");
		form.emailTextField.setString(email);
		form.passwordTextField.setString(password);
		form.storePassword.setSelectedIndex(0, true);
		press("Save");
		waitForAlert("Settings Updated Successfully");
		press("OK");
		return waitForTitle("Social Player");
	}

	/**
	 * J5 on an empty library: the info alert (unless the build's own dialog took the screen before it
	 * was seen), then "Library rebuilt correctly!", each answered with OK.
	 */
	public static void buildLibrary() throws Exception {
		Alert first = (Alert) waitFor("an alert", new Check() {
			public boolean holds(Displayable d) {
				return d instanceof Alert;
			}
		});
		if (String.valueOf(first.getString()).startsWith("Social Player needs to build")) {
			press("OK");
		}
		waitForAlert("Library rebuilt correctly!");
		press("OK");
	}

	/** Kinds of tag a test MP3 file carries. */
	public static final int ID3V2_3 = 3, ID3V2_2 = 2, ID3V1 = 1;

	/**
	 * Writes an MP3 file: the tag, then about the given seconds of silent MPEG-1 Layer III frames
	 * (128 kbit/s, 44.1 kHz, 417 bytes each), or the frames and then the ID3v1 tag. genre is a name for
	 * ID3v2 and an ID3v1 genre number as text for ID3v1.
	 */
	public static File mp3(File file, int kind, String title, String artist, String album, String genre, double seconds)
			throws IOException {
		file.getParentFile().mkdirs();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (kind != ID3V1) {
			ByteArrayOutputStream frames = new ByteArrayOutputStream();
			String[][] fields = kind == ID3V2_3
					? new String[][] { { "TIT2", title }, { "TPE1", artist }, { "TALB", album }, { "TCON", genre } }
					: new String[][] { { "TT2", title }, { "TP1", artist }, { "TAL", album }, { "TCO", genre } };
			for (String[] field : fields) {
				byte[] text = field[1].getBytes("ISO-8859-1");
				int size = text.length + 1;
				frames.write(field[0].getBytes("ISO-8859-1"));
				if (kind == ID3V2_3) {
					frames.write(new byte[] { (byte) (size >> 24), (byte) (size >> 16), (byte) (size >> 8), (byte) size, 0, 0 });
				} else {
					frames.write(new byte[] { (byte) (size >> 16), (byte) (size >> 8), (byte) size });
				}
				frames.write(0);
				frames.write(text);
			}
			int size = frames.size();
			out.write(new byte[] { 'I', 'D', '3', (byte) kind, 0, 0, (byte) ((size >> 21) & 0x7f), (byte) ((size >> 14) & 0x7f),
					(byte) ((size >> 7) & 0x7f), (byte) (size & 0x7f) });
			frames.writeTo(out);
		}
		for (int i = 0; i < Math.max(3, (int) (seconds * 38.28)); i++) {
			out.write(new byte[] { (byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0x64 });
			out.write(new byte[413]);
		}
		if (kind == ID3V1) {
			byte[] tag = new byte[128];
			System.arraycopy("TAG".getBytes("ISO-8859-1"), 0, tag, 0, 3);
			String[] fields = { title, artist, album };
			for (int i = 0; i < fields.length; i++) {
				byte[] text = fields[i].getBytes("ISO-8859-1");
				System.arraycopy(text, 0, tag, 3 + 30 * i, Math.min(30, text.length));
			}
			tag[127] = (byte) Integer.parseInt(genre);
			out.write(tag);
		}
		FileOutputStream f = new FileOutputStream(file);
		out.writeTo(f);
		f.close();
		return file;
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

	/** Starts the server's replacement and the MIDlet on a phone in target/phones/name, and logs in. */
	public static Displayable startLoggedIn(String name, String email, String password) throws Exception {
		File dir = new File("target/phones", name);
		start(new File(dir, "music"), server(dir));
		return login(email, password);
	}

	/** Presses and releases a key of the phone by its name (UP, DOWN, LEFT, RIGHT, SELECT, SOFT1, 0..9). */
	public static void key(String name) throws Exception {
		J2SEInputMethod keys = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
		for (Object button : DeviceFactory.getDevice().getButtons()) {
			if (name.equals(((J2SEButton) button).getName())) {
				keys.buttonPressed((J2SEButton) button, '\0');
				keys.buttonReleased((J2SEButton) button, '\0');
				Thread.sleep(300);
				return;
			}
		}
		fail("no key " + name);
	}

	/** The player the phone's media system last opened and has not closed yet, or null. */
	public static Player player() throws Exception {
		Field field = MIDletBridge.class.getDeclaredField("players");
		field.setAccessible(true);
		Object[] open = ((List<?>) field.get(null)).toArray();
		return open.length == 0 ? null : (Player) open[open.length - 1];
	}

	/** The URLs the MIDlet handed to the phone (platformRequest), as the headless phone reports them. */
	static final List<String> requests = new Vector<String>();
	static {
		final String handle = "MIDlet requests that the device handle the following URL: ";
		org.microemu.app.ui.Message.addListener((level, title, text, thrown) -> {
			if (text.startsWith(handle)) {
				requests.add(text.substring(handle.length()));
			}
		});
	}

	/** Waits until the MIDlet has handed this URL to the phone (to open in its browser). */
	public static void waitForRequest(String url) throws Exception {
		long end = System.currentTimeMillis() + WAIT;
		while (!requests.contains(url) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		org.junit.Assert.assertTrue(url + " not in " + requests, requests.contains(url));
	}
}

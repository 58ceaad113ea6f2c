/*
 * A stand-in for the phone's media system (MMAPI Manager), used when the app runs in
 * MicroEmulator: MicroEmulator 2.0.4's Manager.createPlayer(String) is empty (it returns null
 * for every locator), and this class shadows it on the classpath.
 *
 * createPlayer reads the locator's data through Connector (file:// from the JSR-75 file system,
 * http(s):// from the emulator's connections), works out the duration of the MP3 or WAV audio
 * and returns a Player that plays it silently: its media time runs in real time while started,
 * and it posts the MMAPI PlayerListener events (see SilentPlayer). Only the Manager members the
 * app calls are here; Player, PlayerListener, Control and VolumeControl stay MicroEmulator's.
 */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

import org.microemu.MIDletBridge;

public final class Manager {

	/**
	 * Reads all of the locator's data and returns an UNREALIZED Player for it.
	 *
	 * @throws IllegalArgumentException if locator is null
	 * @throws MediaException if the protocol is not supported or the data holds no MP3/WAV audio
	 * @throws IOException if the data cannot be read (missing file, HTTP status other than 200, ...)
	 */
	public static Player createPlayer(String locator) throws IOException, MediaException {
		if (locator == null) {
			throw new IllegalArgumentException("locator is null");
		}
		Player player = new SilentPlayer(read(locator));
		MIDletBridge.addMediaPlayer(player); // closed with the MIDlet, like MicroEmulator's own players
		return player;
	}

	private static byte[] read(String locator) throws IOException, MediaException {
		Connection c;
		try {
			c = Connector.open(locator, Connector.READ);
		} catch (ConnectionNotFoundException e) {
			throw new MediaException("Unsupported locator: " + locator);
		} catch (IllegalArgumentException e) {
			throw new MediaException("Bad locator: " + locator);
		}
		InputStream in = null;
		try {
			if (!(c instanceof InputConnection)) {
				throw new MediaException("Unsupported locator: " + locator);
			}
			if (c instanceof HttpConnection) {
				int code = ((HttpConnection) c).getResponseCode();
				if (code != HttpConnection.HTTP_OK) {
					throw new IOException("HTTP " + code + " for " + locator);
				}
			}
			in = ((InputConnection) c).openInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException ignored) {
			}
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}
}

package phone;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.microemu.app.util.MIDletSystemProperties;

import apiserver.ApiServer;

/**
 * Host glue, not part of the app: starts the API server's replacement (apiserver.ApiServer) on the
 * port that stubs/app.jad names, makes this JVM trust its certificate, and opens the social music
 * player in MicroEmulator's phone window, with the phone's file system on the folder named by the
 * system property "music" and the record stores kept between runs.
 */
public class Start {

	public static void main(String[] args) throws Exception {
		File jad = new File("stubs/app.jad").getAbsoluteFile();
		ApiServer.start(serverPort(jad));
		ApiServer.trust();
		// the phone grants the MIDlet HTTPS, as for a signed MIDlet (MicroEmulator grants nothing: -1)
		MIDletSystemProperties.setPermission("javax.microedition.io.Connector.https", 1);
		org.microemu.app.Main.main(new String[] { "--rms", "file", "--impl", MusicFolderFileSystem.class.getName(),
				"com.dortebex.mobile.mystrands.MyStrandsMIDlet", "--propertiesjad", jad.getPath() });
	}

	/** The port of the JAD's Server-URI attribute. */
	static int serverPort(File jad) throws Exception {
		BufferedReader in = new BufferedReader(new FileReader(jad));
		try {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				if (line.startsWith("Server-URI:")) {
					return Integer.parseInt(line.substring(line.lastIndexOf(':') + 1).trim());
				}
			}
		} finally {
			in.close();
		}
		throw new IllegalStateException("no Server-URI in " + jad);
	}
}

package phone;

import java.io.File;
import java.util.Map;

import org.microemu.cldc.file.FileSystem;

/**
 * Host glue, not part of the app: MicroEmulator's JSR-75 file system showing the folder named by the
 * system property "music" as the phone's one root (file:///NAME/... where NAME is the folder's own
 * name). Passed to MicroEmulator with --impl phone.MusicFolderFileSystem.
 */
public class MusicFolderFileSystem extends FileSystem {

	public void registerImplementation(Map parameters) {
		File dir = new File(System.getProperty("music")).getAbsoluteFile();
		parameters.put(fsRootConfigProperty, dir.getParent() + File.separator);
		parameters.put(fsSingleConfigProperty, dir.getName());
		super.registerImplementation(parameters);
	}
}

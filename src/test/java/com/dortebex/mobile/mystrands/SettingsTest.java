package com.dortebex.mobile.mystrands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import com.dortebex.mobile.mystrands.model.ApplicationData;
import com.dortebex.mobile.mystrands.view.MSMainMenu;
import com.dortebex.mobile.mystrands.view.MSPreferencesForm;

/** J2 Settings and log in: a blank email, a wrong password, a seed account saved and read back. */
public class SettingsTest {

	@Test
	public void checksSavesAndRefusesAccounts() throws Exception {
		File dir = new File("target/phones/settings");
		Phone.start(new File(dir, "music"), Phone.server(dir));
		final StringBuffer server = new StringBuffer(); // what the server logs, one line a request
		final PrintStream out = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				out.write(b);
				server.append((char) b);
			}
		}, true));

		// first run: a blank email is refused before anything reaches the server
		Phone.waitForAlert("Please Enter DorteBex Account Information");
		Phone.press("OK");
		MSPreferencesForm form = (MSPreferencesForm) Phone.waitForTitle("Preferences");
		form.passwordTextField.setString("alice123");
		save("Missing Email or Password. Please re-enter.");
		assertFalse(server.toString(), server.toString().contains("/user/validate"));

		// a seed account is checked, saved and said so; a restart reads it back from the record store
		form.emailTextField.setString("alice@example.com");
		form.storePassword.setSelectedIndex(0, true);
		save("Settings Updated Successfully");
		Phone.waitFor(MSMainMenu.class);
		assertTrue(server.toString().contains("/user/validate"));
		RecordStore prefs = RecordStore.openRecordStore("prefs", false);
		assertEquals(7, prefs.getNumRecords()); // all the records load reads, or it asks again
		prefs.closeRecordStore();
		ApplicationData.emailAddr = ApplicationData.password = "";
		ApplicationData.load(MyStrandsController.midlet);
		assertEquals("alice@example.com", ApplicationData.emailAddr);
		assertEquals("alice123", ApplicationData.password);

		// Settings from the main menu shows the saved account and refuses a wrong password
		Phone.press("Settings");
		form = (MSPreferencesForm) Phone.waitForTitle("Preferences");
		assertEquals("alice@example.com", form.emailTextField.getString());
		form.passwordTextField.setString("wrong");
		save("Invalid Email or Password. Please re-enter");
		assertEquals("alice123", ApplicationData.password);

		// the volume level is on the form: out of 0..10 refused, else saved with the account
		Phone.type("Volume level", "11");
		save("Volume level must be a value between 0 and 10");
		form.passwordTextField.setString("alice123");
		Phone.type("Volume level", "7");
		save("Settings Updated Successfully");
		assertEquals(7, ApplicationData.volumeLevel);
	}

	/** Presses Save, waits for the alert with this text, and dismisses it. */
	static void save(String alert) throws Exception {
		Phone.press("Save");
		Phone.waitForAlert(alert);
		Phone.press("OK");
	}
}

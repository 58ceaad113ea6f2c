package com.dortebex.mobile.mystrands.localization;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;

/**
 * The text of every label and message. Keys are the English words joined by '_'. The texts that
 * differ from their key are in the resource /messages.txt, one "key=text" line each, UTF-8, where
 * "\n" in a text stands for a line break. A key without a line comes back as its own words, with
 * '_' shown as spaces, so the result is never null.
 */
public class LocalizationSupport {

	private static Hashtable messages = null;

	private LocalizationSupport() {
	}

	public static synchronized String getMessage(String key) {
		if (messages == null) {
			messages = load("/messages.txt");
		}
		String text = (String) messages.get(key);
		return text != null ? text : key.replace('_', ' ');
	}

	private static Hashtable load(String resource) {
		Hashtable table = new Hashtable();
		InputStream is = LocalizationSupport.class.getResourceAsStream(resource);
		if (is == null) {
			return table;
		}
		try {
			Reader reader = new InputStreamReader(is, "UTF-8");
			StringBuffer line = new StringBuffer();
			int ch;
			do {
				ch = reader.read();
				if (ch == '\n' || ch == -1) {
					String text = line.toString();
					int eq = text.indexOf('=');
					if (eq > 0 && !text.startsWith("#")) {
						table.put(text.substring(0, eq), unescape(text.substring(eq + 1)));
					}
					line.setLength(0);
				} else if (ch != '\r') {
					line.append((char) ch);
				}
			} while (ch != -1);
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return table;
	}

	private static String unescape(String text) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == '\\' && i + 1 < text.length() && text.charAt(i + 1) == 'n') {
				result.append('\n');
				i++;
			} else {
				result.append(text.charAt(i));
			}
		}
		return result.toString();
	}
}

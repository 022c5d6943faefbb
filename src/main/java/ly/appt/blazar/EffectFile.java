/*
 * Saves and restores the effect chosen for a creation and its isMale flag through
 * java.util.Properties. Reading and writing never throw: I/O errors are only logged, and reading
 * falls back to defaults.
 */
package ly.appt.blazar;

import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import ly.appt.model.Effect;

/**
 * A creation's "effect" file: the effect's class name (empty for none) and isMale, as
 * properties.
 */
public class EffectFile {

	private static final String TAG = "EffectFile";

	public Effect effect;
	public boolean isMale;

	public EffectFile(Effect effect, boolean isMale) {
		this.effect = effect;
		this.isMale = isMale;
	}

	public void writeFile(String path) {
		Properties p = new Properties();
		putEffect(p, effect);
		p.setProperty("isMale", String.valueOf(isMale));
		store(p, path);
	}

	/**
	 * A missing or unreadable file reads as no effect, male.
	 */
	public static EffectFile read(String path) {
		Properties p = load(path);
		// A missing key defaults to "true"; any value other than a case-insensitive "true" reads
		// as false.
		return new EffectFile(getEffect(p), Boolean.parseBoolean(p.getProperty("isMale", "true")));
	}

	protected static void putEffect(Properties p, Effect effect) {
		// Only the class name is kept, so the effect is rebuilt through its public no-argument
		// constructor and any state of this instance is lost.
		p.setProperty("effect", effect == null ? "" : effect.getClass().getName());
	}

	/**
	 * Makes a new instance of the stored effect class, or null when none is stored.
	 */
	protected static Effect getEffect(Properties p) {
		String name = p.getProperty("effect", "");
		if (name.equals(""))
			return null;
		try {
			return (Effect) Class.forName(name).newInstance();
		} catch (Exception e) {
			Log.e(TAG, "unknown effect " + name, e);
			return null;
		}
	}

	protected static void store(Properties p, String path) {
		try {
			OutputStream out = new FileOutputStream(path);
			try {
				p.store(out, null);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "could not write " + path, e);
		}
	}

	protected static Properties load(String path) {
		Properties p = new Properties();
		try {
			InputStream in = new FileInputStream(path);
			try {
				p.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// An unreadable file leaves the properties empty, which the getters then turn into
			// their defaults.
			Log.e(TAG, "could not read " + path, e);
		}
		return p;
	}
}

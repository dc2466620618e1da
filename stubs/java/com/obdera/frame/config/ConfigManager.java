/*
 * Stand-in for the maker's shared library class com.obdera.frame.config.ConfigManager (not
 * available from any registry), written from its callers in this tree. It replaces the
 * library's settings-file reader: load(context, name) reads a properties file, an asset when the
 * name starts with '@', else a file path; getProperties() returns what was loaded.
 */
package com.obdera.frame.config;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

public class ConfigManager {

	private static final ConfigManager instance = new ConfigManager();

	private final Properties properties = new Properties();

	private ConfigManager() {
	}

	public static ConfigManager getInstance() {
		return instance;
	}

	/** Reads the named properties file (UTF-8): "@name" is an asset, anything else a file path. */
	public void load(Context context, String name) {
		InputStream in = null;
		try {
			if (name.startsWith("@")) {
				in = context.getAssets().open(name.substring(1));
			} else {
				in = new FileInputStream(name);
			}
			Reader reader = new InputStreamReader(in, "UTF-8");
			synchronized (properties) {
				properties.load(reader);
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot read settings file " + name, e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	public Properties getProperties() {
		return properties;
	}
}

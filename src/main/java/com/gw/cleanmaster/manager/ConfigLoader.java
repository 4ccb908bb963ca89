package com.gw.cleanmaster.manager;

import com.gw.cleanmaster.config.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the app's config, config.properties on the class path, into Constants, and runs tasks off
 * the main thread.
 */
public class ConfigLoader {
	private static final ConfigLoader INSTANCE = new ConfigLoader();

	public static ConfigLoader getInstance() {
		return INSTANCE;
	}

	/**
	 * A missing file or key keeps the value Constants starts with.
	 */
	public static void load() {
		InputStream in = ConfigLoader.class.getResourceAsStream("/config.properties");
		if (in == null) {
			return;
		}
		try {
			Properties props = new Properties();
			props.load(in);
			Constants.productCode = props.getProperty("productCode", Constants.productCode);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs the task on a new background thread.
	 */
	public void execute(Runnable task) {
		new Thread(task).start();
	}
}

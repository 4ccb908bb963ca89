/*
 * Fetches an on/off status from a remote endpoint at most once a day and caches it in the
 * "appConfig" preferences, where isEnabled reads it. checkAndRequest checks when the last fetch
 * succeeded and, once a day has passed, starts a thread that calls requestStatus. requestStatus
 * builds the query, fetches it through httpGet and stores the JSON "status" value.
 */
package com.gw.cleanmaster.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import com.gw.cleanmaster.R;
import com.gw.cleanmaster.utils.LogUtils;
import com.gw.cleanmaster.utils.SystemUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class TgStatusManager {
	private static TgStatusManager INSTANCE;
	private Context context;
	private SharedPreferences prefs ;

	/**
	 * Returns the body as UTF-8 text for HTTP 200, a fixed body with status 1 for 404, and null
	 * for any other code or any exception.
	 */
	public static String httpGet(String httpURL) {
		try {
			URL url = new URL(httpURL.trim());
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			int respCode = conn.getResponseCode();
			LogUtils.logDebug("respCode: " + respCode);
			if (HttpURLConnection.HTTP_OK == respCode) {
				InputStream inStream = conn.getInputStream();
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len;
				while (true) {
					len = inStream.read(buffer);
					if (-1 == len) {
						break;
					}
					outStream.write(buffer, 0, len);
					outStream.flush();
				}
				String resp = outStream.toString("utf-8");
				return resp;
			} else if (HttpURLConnection.HTTP_NOT_FOUND == respCode) {
				// A 404 therefore stores status 1, which isEnabled reads as enabled.
				return "{\"status\":1}";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private TgStatusManager(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("appConfig", Context.MODE_PRIVATE);
	}

	/**
	 * The first context passed is kept; later calls ignore their argument.
	 */
	public static TgStatusManager getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new TgStatusManager(context);
		}
		return INSTANCE;
	}

	private int requestStatus() {
		String channel = SystemUtils.getMetaData(context, "GW_CHANNEL");
		String appName = context.getString(R.string.app_name);
		String packageName = context.getPackageName();
		StringBuffer httpUrl = new StringBuffer();
		httpUrl.append("http://api.service.example/SdkEnable").append("?");
		httpUrl.append("channel").append("=").append(channel);
		httpUrl.append("&");
		httpUrl.append("appName").append("=").append(urlEncode(appName));
		httpUrl.append("&");
		httpUrl.append("packageName").append("=").append(packageName);
		LogUtils.logDebug("httpResult: " + httpUrl.toString());
		String httpResult = httpGet(httpUrl.toString());
		LogUtils.logDebug("httpResult2: " + httpResult);
		// Returns 1 when a status was parsed and stored, whatever its value, and -1 for an empty
		// or null body or for invalid JSON.
		if (!TextUtils.isEmpty(httpResult)) {
			try {
				JSONObject jsonObject = new JSONObject(httpResult);
				int tgStatus = jsonObject.getInt("status");
				prefs.edit().putInt("tgcurstatus", tgStatus).apply();
				return 1;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	public String urlEncode(String url) {
		try {
			url = URLEncoder.encode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			url = null;
		}
		return url;

	}

	public boolean isEnabled() {
		// Enabled only when the stored status is 1; before any successful request the default of 0
		// means disabled.
		return 1 == prefs.getInt("tgcurstatus", 0);
	}

	public void checkAndRequest() {
		long lastTime = prefs.getLong("tglastt", 0);
		// 24 * 60 * 60 * 1000 is 86,400,000 ms, one day since the last successful fetch.
		if ((System.currentTimeMillis() - lastTime) < 24 * 60 * 60 * 1000) {
			LogUtils.logDebug("time not coming");
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Up to five attempts, with a 100,000 ms (100 s) sleep after each failure; the
				// time is saved only on success, so after five failures the next call tries again.
				for (int i = 0; i < 5; i++) {
					int ret = requestStatus();
					if (ret == 1) {
						prefs.edit().putLong("tglastt", System.currentTimeMillis()).apply();
						break;
					}
					SystemClock.sleep(100000);
				}
			}
		}).start();
	}

}

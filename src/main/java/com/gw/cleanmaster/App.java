package com.gw.cleanmaster;

import android.app.Application;

import com.gw.cleanmaster.config.Constants;
import com.gw.cleanmaster.manager.AppWhitelist;
import com.gw.cleanmaster.manager.ConfigLoader;
import com.gw.cleanmaster.manager.ProcessScanner;
import com.gw.cleanmaster.manager.TgStatusManager;
import com.gw.cleanmaster.utils.LogUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class App extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Config and the whitelist are loaded before anything else, so screens started later, such
		// as the memory scan, can read them.
		ConfigLoader.load();
		AppWhitelist.getInstance().init(getApplicationContext());
		//友盟
		MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
		LogUtils.logDebug("channel: " + Constants.productCode);
		// Umeng receives Constants.productCode as the channel, the same value logged above.
		UMConfigure.init(this, "YOUR_UMENG_APPKEY", Constants.productCode, UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_PUSH_SECRET");
		ProcessScanner.getInstance().init(this);
		// The native library is loaded only when TgStatusManager reports enabled. An Exception
		// here is logged and does not stop startup.
		try {
			//腾讯音乐sdk
			TgStatusManager.getInstance(this).checkAndRequest();
			if(TgStatusManager.getInstance(this).isEnabled()){
				System.loadLibrary("tencentmusicsdk");
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		
	}
}

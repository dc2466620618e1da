/*
 * Starts the application's libraries and settings. It configures QQ and WeChat sharing from
 * properties, sets the channel and version name, turns on crash capture and starts the speech SDK.
 * It then runs the other third-party setup and loads a hot-fix patch. initDomain loads the
 * properties file that initPlatformConfig and initDirs read through ConfigManager. Those reads
 * depend on the file already being loaded. getVolleyQueue builds one shared Volley queue the first
 * time it is asked for.
 */
package com.obdera.chinaacc.exam.bank.app.ui;

import android.content.pm.PackageManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.obdera.chinaacc.exam.bank.app.config.ChannelConfig;
import com.obdera.chinaacc.exam.bank.app.entity.PageExtra;
import com.obdera.chinaacc.exam.bank.app.utils.ThirdPartyInit;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.ChannelUtil;
import com.obdera.frame.util.FileUtil;
import com.obdera.frame.util.StorageUtil;
import com.iflytek.cloud.SpeechUtility;
import com.taobao.sophix.SophixManager;
import com.taobao.sophix.listener.PatchLoadStatusListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.PlatformConfig;

import java.io.File;
import java.util.Properties;

/**
 * Application类
 * 
 * 
 **/

public class ModelApplication extends BaseApplication {

	@Override
	public void onCreate() {
		super.onCreate();

		// Reads the sharing keys from ConfigManager, so the properties file must already be
		// loaded.
		initPlatformConfig();
		initImage();
		initImage();
		/**
		 * 默认异常统计开启；统计错误日志 true：表示开启，false：表示关闭
		 */
		MobclickAgent.setCatchUncaughtExceptions(true);
		SpeechUtility.createUtility(this, "appid=YOUR_IFLYTEK_APP_ID");

		ThirdPartyInit.init(this);

		initSophix();

	}

	/**
	 *
	 * 初始化Sophix热修复
	 */
	public void initSophix() {
		// Sets up with no AES key and debug off. queryAndLoadNewPatch runs only after initialize.
		SophixManager.getInstance().setContext(this).setAppVersion("3.1.5").setAesKey(null).setEnableDebug(false)
				.setPatchLoadStatusStub(new PatchLoadStatusListener() {
					@Override
					public void onLoad(final int mode, final int code, final String info, final int handlerCode) {
						// 补丁加载回调通知
						Logger.info("code", "mode = " + mode + "info = " + info);
						// Every status code is only logged; no restart or patch cleanup happens
						// here.
						if (code == 1) {// 表明补丁加载成功
							Logger.info("code", "表明补丁加载成功");
						} else if (code == 12) {
							// 表明新补丁生效需要重启. 开发者可提示用户或者强制重启;
							// 建议: 用户可以监听进入后台事件, 然后应用自杀
							Logger.info("code", "用户可以监听进入后台事件, 然后应用自杀");
						} else if (code == 13) {
							// 内部引擎异常, 推荐此时清空本地补丁, 防止失败补丁重复加载
							Logger.info("code", "内部引擎异常, 推荐此时清空本地补丁, 防止失败补丁重复加载");
						} else {
							// 其它错误信息, 查看PatchStatus类说明
							Logger.info("code", " 其它错误信息, 查看PatchStatus类说明");
						}
					}
				}).initialize();
		// 调用Sophix加载补丁.在适当的时机调用。
		SophixManager.getInstance().queryAndLoadNewPatch();
	}

	private RequestQueue volleyQueue;

	public RequestQueue getVolleyQueue() {
		// Built on first use, with mContext, and reused after that.
		if (volleyQueue == null) {
			volleyQueue = Volley.newRequestQueue(mContext);
		}
		return volleyQueue;
	}

	private void initPlatformConfig() {
		String wechatAppId = ConfigManager.getInstance().getProperties().getProperty("wechat_app_id");
		String wechatAppSecret = ConfigManager.getInstance().getProperties().getProperty("wechat_app_secret");
		PlatformConfig.setQQZone(ConfigManager.getInstance().getProperties().getProperty("qq_app_id"),
				ConfigManager.getInstance().getProperties().getProperty("qq_app_key"));
		PlatformConfig.setWeixin(wechatAppId, wechatAppSecret);
		String channel = ChannelUtil.getChannel(mContext);
		// A channel longer than 5 characters is kept, cut to at most its first 8.
		if (channel != null && channel.length() > 5) {
			ChannelConfig.channel = channel.substring(0, Math.min(channel.length(), 8));
		} else {
			ChannelConfig.channel = "cdel5";// 取不到渠道号时使用默认值
		}
		try {
			// If the app's own package cannot be found, the version name becomes "-1".
			PageExtra.setVersionName(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
			PageExtra.setVersionName("-1");

		}
	}

	/**
	 * 初始化应用程序必须的文件夹
	 */
	@Override
	protected void initDirs() {
		// 文件夹路径
		String path;
		// Each directory named in the properties is created under the external storage root;
		// without an SD card, nothing is created.
		if (StorageUtil.isSdCardAvailable()) {
			// SD卡下目录名称
			Properties properties = ConfigManager.getInstance().getProperties();
			path = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
			createSdDirectory(path, properties.getProperty("dbpath"));
			createSdDirectory(path, properties.getProperty("imagepath"));
			createSdDirectory(path, properties.getProperty("hidepath"));
		} else {
			Logger.info("BaseApplication", "没有SD卡!");
		}
	}

	/**
	 *
	 * @param path
	 *            sd卡路径
	 * @param sdName
	 *            目录名
	 */
	private void createSdDirectory(String path, String sdName) {
		// Only success is logged; a failed create is silent.
		boolean dirCreated = FileUtil.createDir(path + File.separator + sdName);
		if (dirCreated) {
			Logger.info("BaseApplication", "成功创建SD卡目录" + sdName);
		}
	}

	@Override
	protected void initDomain() {

		appName = "kjexambank1";
		// Loads the properties file that the sharing setup and initDirs later read.
		ConfigManager.getInstance().load(mContext, "@chinaacc.com.properties");
	}
}

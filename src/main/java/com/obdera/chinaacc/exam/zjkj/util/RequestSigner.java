package com.obdera.chinaacc.exam.zjkj.util;

import com.obdera.chinaacc.exam.zjkj.config.AppSettings;
import com.obdera.frame.config.ConfigManager;
import com.obdera.lib.crypto.HashUtil;
import com.obdera.lib.util.DateUtil;

import java.util.Date;

/**
 * The time and pkey parameters of the member-API requests: pkey is the hash of the user's uid,
 * the request time and the configured personalkey (the server checks it the same way).
 */
public class RequestSigner {

	/** The request time, formatted as the "time" parameter sends it. */
	public static String getTime() {
		return DateUtil.format(new Date());
	}

	/** The pkey for the given request time. */
	public static String sign(String time) {
		String uid = AppSettings.getInstance().getUid();
		// Hashed as uid + time + personalkey with no separators. The time must be the exact string
		// sent as "time", so callers take getTime() once and use it for both.
		return HashUtil.hash(uid + time
				+ ConfigManager.getInstance().getProperties().getProperty("personalkey"));
	}
}

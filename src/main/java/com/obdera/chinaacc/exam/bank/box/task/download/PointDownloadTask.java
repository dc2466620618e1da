/*
 * Runnable that downloads a subject's knowledge points page by page from the member API and stores
 * each page through DownloadDao. run marks the status LOADING and builds the fixed request
 * parameters once. It then loops while the network is up: it waits while the second pool reports
 * database use, signs and sends the request for the current startRow, saves the page in a
 * transaction, broadcasts the page size and moves startRow to the page's endRow. An empty page
 * ends with success and saves the request time as the next updateTime, and every other exit
 * broadcasts failure.
 */
package com.obdera.chinaacc.exam.bank.box.task.download;

import com.obdera.chinaacc.exam.bank.app.entity.PageExtra;
import com.obdera.chinaacc.exam.bank.app.utils.ParamCodec;
import com.obdera.chinaacc.exam.bank.app.utils.TimeUtil;
import com.obdera.chinaacc.exam.bank.app.prefs.AppPreference;
import com.obdera.chinaacc.exam.bank.box.db.DownloadDao;
import com.obdera.chinaacc.exam.bank.box.util.JsonHelper;
import com.obdera.chinaacc.exam.bank.box.entity.DownPointBean;
import com.obdera.chinaacc.exam.bank.box.entity.DownloadStatus;
import com.obdera.chinaacc.exam.bank.exam.net.ApiClient;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.HashUtil;
import com.obdera.lib.util.AppUtil;
import com.obdera.lib.util.NetUtil;
import com.obdera.lib.util.StringUtil;
import com.obdera.lib.util.UrlUtil;
import com.google.gson.Gson;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 下载知识点的线程任务
 */
public class PointDownloadTask implements Runnable {
    private String subjectId;
    private String majorId;
    private String pointFlag;
    private AppPreference preferences;

    private Properties properties;
    /**
     * First row to request; run advances this field and never resets it, so running the same
     * instance again resumes from the last endRow.
     */
    private int startRow = 1;


    public PointDownloadTask(String majorId, String subjectId, String pointFlag) {
        this.majorId = majorId;
        this.subjectId = subjectId;
        this.pointFlag = pointFlag;
        this.properties = ConfigManager.getInstance().getProperties();
        this.preferences = AppPreference.getInstance();
    }

    @Override
    public void run() {
        /*更新下载状态为下载中*/
        DownloadDao.getInstance().updateStatus(subjectId,"point", DownloadStatus.LOADING);
        /*组装url*/
        Map<String, String> params = new ConcurrentHashMap<String, String>();
        String userId = preferences.getUserId();
        // Empty on a subject's first download; afterwards it holds the request time saved by the
        // last run that reached the empty page.
        String updateTime = preferences.getString("down_point_date" + subjectId, "");
        // Captured once before paging, so every page sends the same time, and that same value is
        // saved as the next updateTime on success.
        String time = TimeUtil.getCurrentTime();
        String ltime = PageExtra.getLtime();
        String personalKey = properties.getProperty("personal_key");
        String token = PageExtra.getToken();
        String platformSource = properties.getProperty("platformsource");
        String version = AppUtil.getVersionName(BaseApplication.getInstance());

        params.put("userID", userId);
        params.put("courseID", subjectId);
        params.put("pointflag", pointFlag);
        params.put("updateTime", updateTime);
        params.put("platformSource", platformSource);
        params.put("version", version);
        params.put("time", time);
        params.put("ltime", ltime);
        /*发送下载请求*/
        try {
            while (NetUtil.isNetworkAvailable(BaseApplication.getInstance())) {
                // Yields to database work tracked on the second pool: while it is busy the task
                // sleeps 100 ms and loops, which re-tests the network. An interrupt during the
                // sleep lands in the outer catch and is reported as a failure.
                if (ThreadPoolManager.getSecondPool().isBusy()) {
                    // 暂停任务
                    Thread.sleep(100);
                    continue;
                }
                params.put("starRow", startRow + "");
                // The signature hashes userId + subjectId + updateTime + startRow + pointFlag +
                // personalKey + token, so it must be recomputed for every page; on the first page
                // of a first download, updateTime adds nothing and startRow adds "1".
                String pkey = HashUtil.hash(userId + subjectId + updateTime + startRow + pointFlag + personalKey + token);
                params.put("pkey", pkey);
                /*拼接url*/
                String url = properties.getProperty("memberapi") + "/mobile/qzbank/version2.0/getPointToDown.shtm";
                String urlStr = UrlUtil.buildUrl(url, params);
                /*服务器返回*/
                String result = ApiClient.getInstance().fetch(urlStr);
                Logger.info("checkdown", "下载知识点subjectId=" + subjectId + "url" + urlStr);
                if (StringUtil.isEmpty(result)) {
                    Logger.info("checkdown", "subjectId=" + subjectId + "point-服务器无响应");
                    /*发送失败的广播*/
                    DownloadBroadcaster.sendFailBroadcast(majorId, subjectId, "point");
                    return;
                }
                JSONObject object = new JSONObject(result);
                int code = object.optInt("code");
                if (code == 1) {
                    String paramValue = object.optString("paramValue");
                    String decode = ParamCodec.decode(paramValue);
                    DownPointBean pointBean = toPointBean(decode);
                    // decode is tested before pointBean is read, so an empty decoded string ends
                    // the download without dereferencing the parsed bean.
                    if (StringUtil.isEmpty(decode) || JsonHelper.isEmpty(pointBean.pointList)) {
                        Logger.info("checkdown", "subjectId=" + subjectId + "*point-Finish");
                        // Saved only here, so a download that fails partway keeps the old
                        // updateTime, and a new task for the subject starts again from row 1.
                        preferences.putString("down_point_date" + subjectId, time);
                        DownloadBroadcaster.sendSuccessBroadcast(majorId, subjectId, "point");
                        return;
                    }
                    try {
                        // Each page gets its own transaction; the finally block also ends it on
                        // the early return from the catch.
                        DownloadDao.getInstance().beginTransaction();
                        DownloadDao.getInstance().saveBean(subjectId, pointBean);
                        DownloadDao.getInstance().setTransactionSuccessful();
                    } catch (Exception e) {
                        e.printStackTrace();
                        /*发送失败的广播*/
                        DownloadBroadcaster.sendFailBroadcast(majorId, subjectId, "point");
                        return;
                    } finally {
                        DownloadDao.getInstance().endTransaction();
                    }
                    /*发送保存条数的广播*/
                    DownloadBroadcaster.sendCountBroadcast(majorId, subjectId, "point", pointBean.pointList.size());
                    // The next request starts at the row the server reports as this page's end, so
                    // that value alone decides where the following page begins.
                    startRow = pointBean.endRow;
                } else {
                    Logger.info("checkdown", "subjectId=" + subjectId + "point-响应码出错 code=" + code);
                    /*发送失败的广播*/
                    DownloadBroadcaster.sendFailBroadcast(majorId, subjectId, "point");
                    return;
                }
            }
            /*发送失败的广播*/
            DownloadBroadcaster.sendFailBroadcast(majorId, subjectId, "point");
        } catch (Exception e) {
            // JSON parsing errors and an interrupted sleep end here as a failure broadcast.
            e.printStackTrace();
            Logger.info("checkdown", "subjectId=" + subjectId + "point失败-捕获异常");
            DownloadBroadcaster.sendFailBroadcast(majorId, subjectId, "point");
        }
    }

    /**
     * 解析json为DownPointBean
     */
    private DownPointBean toPointBean(String json) {
        Gson gson = JsonHelper.getGson();
        return gson.fromJson(json, DownPointBean.class);
    }
}

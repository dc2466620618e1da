/*
 * Downloads the questions for each queued knowledge point on a background worker, saves them in
 * the local chapter cache and reports progress to the download screen. onHandleIntent takes the
 * point IDs that the screen left in DownloadCache and clears that slot. It then queues an
 * asynchronous center-info request on the application's Volley queue without waiting for it. After
 * that, downloadPoints fetches each point through downloadPoint. Each fetch first checks the
 * network, and a failed check ends the pass and skips the completion step. Only a pass that
 * finishes while connected stores the new point update time for the course and sends the
 * completion message.
 */
package com.obdera.chinaacc.exam.zjkj.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import com.android.volley.RequestQueue;
import com.obdera.chinaacc.exam.zjkj.cache.ChapterCache;
import com.obdera.chinaacc.exam.zjkj.config.AppSettings;
import com.obdera.chinaacc.exam.zjkj.db.DatabaseHelper;
import com.obdera.chinaacc.exam.zjkj.entity.DownloadCache;
import com.obdera.chinaacc.exam.zjkj.setting.DownloadActivity;
import com.obdera.chinaacc.exam.zjkj.util.PostRequest;
import com.obdera.chinaacc.exam.zjkj.util.RequestHelper;
import com.obdera.chinaacc.exam.zjkj.util.RequestSigner;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.HashUtil;
import com.obdera.lib.util.NetUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class PointDownloadService extends IntentService {

	public PointDownloadService() {
		super("PointDownloadService");
	}

    /**
     * Refreshed before each point request; once false, the loop in downloadPoints stops and no
     * update time is stored.
     */
    private boolean connected;
    /**
     * Static so the download screen can show a running pass; reset to false when the list is done.
     */
    public static boolean downloading;
    List<String> pointIds = new ArrayList<String>();
    private Handler handler = new Handler();
    private String courseId ;
    int progress = 0;
    int total;
    @Override
    protected void onHandleIntent(Intent intent) {
        connected = NetUtil.isNetworkAvailable(getApplicationContext());
        if (connected) {
    	downloading = true;
		this.pointIds = DownloadCache.getInstance().getPointIds();
		// Clearing the slot after reading makes each handed-over list be used once.
		DownloadCache.getInstance().setPointIds(null);
		this.courseId = intent.getStringExtra("courseId");
		// Only queued here; its reply arrives later through the two listeners, separately from the
		// point loop below.
		requestCenterInfo();
		total = pointIds.size();
		if (total!=0) {
			downloadPoints();
			}
		downloading = false;
		this.stopSelf();
		} else {
			 /**无法开始缓存提示*/
            handler.post(new PointStartErrorRunnable(this));
        }
    }
    
    private void downloadPoints() {
		// The update time is taken before the loop, as the paper services stamp the pass at its
		// start, so changes made on the server while the loop runs come after it.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = sdf.format(new Date());
		for (int i = 0; i != pointIds.size()&&connected; i++) {
			downloadPoint(pointIds.get(i));
			// Integer percentage of points done; with four points it reports 25, 50, 75, then 100.
			progress = 100*(i+1)/total;
			Message msg = DownloadActivity.handler.obtainMessage(DownloadActivity.POINT_PROGRESS);
			msg.arg1 = progress;
			msg.sendToTarget();
		}
		if (connected) {
			AppSettings.getInstance().setPointUpdateTime(time, courseId);
			handler.post(new PointCompleteRunnable(this));
			DownloadActivity.handler.obtainMessage(DownloadActivity.POINT_COMPLETE).sendToTarget();
		}
	}
    
    private void downloadPoint(String pointId) {
    	connected = NetUtil.isNetworkAvailable(getApplicationContext());
    	if (connected) {
    		// Each point request carries its own timestamp, unlike the single time stamped for the
    		// whole pass.
    		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    	String time = sdf.format(new Date());
	    	String personalKey = ConfigManager.getInstance().getProperties().getProperty("personalkey");
	    	// Sends the update time stored by the last completed pass for this course; it keeps
	    	// its old value until downloadPoints finishes.
	    	String updateTime = AppSettings.getInstance().getPointUpdateTime(courseId);
	    	// The key hashes the course ID, point ID, request time and configured personal key
	    	// joined in that order, so a change to any of them or to the order gives a different
	    	// key.
	    	String pkey = HashUtil.hash(courseId+pointId+time+personalKey);
			List<BasicNameValuePair> params = RequestHelper.getInstance().buildParams(
					new String[] {"pkey","courseID","pointID","time","updateTime"},
					new String[] {pkey,courseId, pointId,time,updateTime});
			String reply = RequestHelper.getInstance().request(ConfigManager.getInstance().getProperties().getProperty("memberapi") + 
					"/mobile/qzbank/downQuestionByKnowPoint.shtm", params);
			if (reply != null && !"".equals(reply)) {
				ChapterCache.getInstance(getApplicationContext()).savePointQuestions(reply);
				// The reply has already been saved above. If it equals exactly this empty-list
				// text with code 1, the point's qz_point row is also flagged hasDownload = 1; a
				// reply with other spacing or key order does not match.
				if ("{\"questionList\":[],\"code\":\"1\"}".equals(reply)) {
					SQLiteDatabase db = DatabaseHelper.getDatabase(getApplicationContext());
					ContentValues cv = new ContentValues();
					cv.put("hasDownload"	, "1");
					db.update("qz_point", cv, "pointID = ?", new String[] {pointId});
					Logger.debug("point", "called");
				}
			}
		} else {
			 /**无法开始缓存提示*/
            handler.post(new PointPartErrorRunnable(this));
            DownloadActivity.handler.obtainMessage(DownloadActivity.POINTP_ERROR).sendToTarget();
            this.stopSelf();
        }
    }
    
    private void requestCenterInfo() {
		if (NetUtil.isNetworkAvailable(getApplicationContext())) {
			// This request takes its time from RequestSigner and signs it with RequestSigner.sign,
			// instead of hashing with the personal key as the point requests do.
			String time = RequestSigner.getTime();
			RequestQueue queue = BaseApplication.getInstance().getRequestQueue();
			PointCenterInfoListener listener = new PointCenterInfoListener(this);
			PointCenterErrorListener errorListener = new PointCenterErrorListener(this);
			PostRequest stringRequest = new PostRequest(
					ConfigManager.getInstance().getProperties().getProperty("memberapi")+ "/mobile/qzbank/getCenterInfo4CTA.shtm",
												listener, errorListener);
				// The parameters go into the map that the request sends, and the values are put
				// there before the request is queued.
				Map<String, String> params = stringRequest.getParams();
				params.put("uid", AppSettings.getInstance().getUid());
				params.put("courseid", courseId);
				params.put("flag", "1");
				params.put("time", time);
				params.put("pkey", RequestSigner.sign(time));
				params.put("majorid",ConfigManager.getInstance().getProperties().getProperty("majorid"));
			// Adding the request returns at once; the worker goes on to the point downloads
			// without waiting for the reply.
			queue.add(stringRequest);
		}
	}
}

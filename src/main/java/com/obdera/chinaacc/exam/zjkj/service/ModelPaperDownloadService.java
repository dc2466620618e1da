/*
 * Downloads the section data of each queued model paper on a background worker, stores it in the
 * local chapter cache and reports progress to the download screen. The download screen puts the
 * paper IDs in the shared DownloadCache and starts the service with a course ID. onHandleIntent
 * takes those IDs, clears the slot, and hands the list to downloadPapers, which fetches each paper
 * in turn through downloadPaperPart. A network check before every request can end the pass early.
 * Only a pass that finishes while still connected records the update time under type 0 and sends
 * the completion message.
 */
package com.obdera.chinaacc.exam.zjkj.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.obdera.chinaacc.exam.zjkj.cache.ChapterCache;
import com.obdera.chinaacc.exam.zjkj.config.AppSettings;
import com.obdera.chinaacc.exam.zjkj.entity.DownloadCache;
import com.obdera.chinaacc.exam.zjkj.setting.DownloadActivity;
import com.obdera.chinaacc.exam.zjkj.util.RequestHelper;
import com.obdera.chinaacc.exam.zjkj.util.RequestSigner;
import com.obdera.frame.config.ConfigManager;
import com.obdera.lib.util.NetUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class ModelPaperDownloadService extends IntentService{
	public ModelPaperDownloadService(){
		super("ModelPaperDownloadService"); 
	}
    /**
     * Set by each network check; once it turns false, downloadPapers leaves its loop and skips the
     * completion step.
     */
    private boolean connected;
    /**
     * Static so the download screen can tell whether a pass is running; it is true only while
     * onHandleIntent works through the list.
     */
    public static boolean downloading;
    List<String> paperIds = new ArrayList<String>();
    /**
     * Built with the service object, which Android creates on the main thread, so runnables posted
     * here run there while onHandleIntent runs on the worker thread.
     */
    private Handler handler = new Handler();
    private String courseId ;
    int progress = 0;
    int total;
    @Override
    protected void onHandleIntent(Intent intent) {
        connected = NetUtil.isNetworkAvailable(getApplicationContext());
        if (connected) {
        	downloading = true;
			this.paperIds = DownloadCache.getInstance().getModelPaperIds();
			// Clears the shared slot once the list is taken, so a later start does not reuse these
			// IDs unless the screen sets them again.
			DownloadCache.getInstance().setModelPaperIds(null);
			this.courseId = intent.getStringExtra("courseId");
			total = paperIds.size();
			if (total!=0) {
				downloadPapers();
			}
			downloading = false;
		} else {
			 /**无法开始缓存提示*/
            handler.post(new ModelPaperStartErrorRunnable(this));
        }
    }
    
    private void downloadPapers() {
    	// One timestamp (24-hour clock) is shared by every request in the pass and stored as the
    	// update time.
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	String time = sdf.format(new Date());
		for (int i = 0; i != paperIds.size()&&connected; i++) {
			downloadPaperPart(time,paperIds.get(i));
			// Integer percentage of papers done; with three papers it reports 33, 66, then 100.
			progress = 100*(i+1)/total;
			Message msg = DownloadActivity.handler.obtainMessage(DownloadActivity.MP_PROGRESS);
			msg.arg1 = progress;
			msg.sendToTarget();
		}
		if (connected) {
			AppSettings.getInstance().setPaperUpdateTime(courseId,0,time);
			handler.post(new ModelPaperCompleteRunnable(this));
			DownloadActivity.handler.obtainMessage(DownloadActivity.MP_COMPLETE).sendToTarget();
		}
	}
    
    private void downloadPaperPart(String time,String paperId){
    	connected = NetUtil.isNetworkAvailable(getApplicationContext());
    	if (connected) {
			List<BasicNameValuePair> params = RequestHelper.getInstance().buildParams(
					new String[] {"uid","courseid","paperviewid","time", "pkey","majorid"},
					new String[] {AppSettings.getInstance().getUid(), courseId, paperId,time,RequestSigner.sign(time),ConfigManager.getInstance().getProperties().getProperty("majorid")});
			String reply = RequestHelper.getInstance().request(ConfigManager.getInstance().getProperties().getProperty("memberapi") + "/mobile/qzbank/getPaperPartInfoByPaperViewID.shtm",
					params);
			if (reply != null && !"".equals(reply)) {
				ChapterCache.getInstance(getApplicationContext()).savePaperParts(reply);
			}
		} else {
			 /**无法开始缓存提示*/
            handler.post(new ModelPaperPartErrorRunnable(this));
            // The screen learns of the failure through its handler, and downloadPapers sees
            // connected as false and stops.
            DownloadActivity.handler.obtainMessage(DownloadActivity.MPP_ERROR).sendToTarget();
            this.stopSelf();
        }
    }
}

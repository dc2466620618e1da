/*
 * Downloads the section data of each queued real past paper on a background worker, saves it in
 * the local chapter cache and reports progress to the download screen. onHandleIntent takes the
 * real-paper IDs left in DownloadCache, clears that slot, reads the course ID from the intent and
 * passes the list to downloadRealPapers. That method calls downloadPaperPart for each ID, and each
 * call checks the network first. Only a pass that ends while still connected stores the update
 * time under type 1 and sends the completion message.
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

public class RealPaperDownloadService extends IntentService{
	public RealPaperDownloadService(){
		super("RealPaperDownloadService");
	}
    /**
     * Updated by each network check; false stops the loop and skips the completion step.
     */
    private boolean connected;
    /**
     * Static so the download screen can restore a running pass; it is cleared when the list is
     * done.
     */
    public static boolean downloading;
    List<String> paperIds = new ArrayList<String>();
    /**
     * Created with the service object on the main thread, so posted runnables run there rather
     * than on the worker.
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
    	this.paperIds = DownloadCache.getInstance().getRealPaperIds();
		// Taking and then clearing the shared list means a later start needs the screen to set the
		// IDs again.
		DownloadCache.getInstance().setRealPaperIds(null);
    	this.courseId = intent.getStringExtra("courseId");
		total = paperIds.size();
		if (total!=0) {
			downloadRealPapers();
		}
		downloading = false;
		} else {
			 /**无法开始缓存提示*/
            handler.post(new RealPaperStartErrorRunnable(this));
        }
    }
    private void downloadRealPapers() {
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	// A single 24-hour-format timestamp signs every request and becomes the stored update
    	// time.
    	String time = sdf.format(new Date());
		for (int i = 0; i != paperIds.size()&&connected; i++) {
			downloadPaperPart(time,paperIds.get(i));
			// With five papers the reported percentages are 20, 40, 60, 80 and 100.
			progress = 100*(i+1)/total;
			Message msg = DownloadActivity.handler.obtainMessage(DownloadActivity.RP_PROGRESS);
			msg.arg1 = progress;
			msg.sendToTarget();
		}
		if (connected) {
			// The type value 1 keeps this time separate from the model-paper time, which is stored
			// under 0 for the same course.
			AppSettings.getInstance().setPaperUpdateTime(courseId,1,time);
			handler.post(new RealPaperCompleteRunnable(this));
			DownloadActivity.handler.obtainMessage(DownloadActivity.RP_COMPLETE).sendToTarget();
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
            handler.post(new RealPaperPartErrorRunnable(this));
            // Tells the screen about the failure; with connected now false, the loop in
            // downloadRealPapers ends.
            DownloadActivity.handler.obtainMessage(DownloadActivity.RPP_ERROR).sendToTarget();
           this.stopSelf();
        }
    }
}

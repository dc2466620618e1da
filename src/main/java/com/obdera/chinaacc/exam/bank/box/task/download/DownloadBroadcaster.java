/*
 * Records the final download state of a subject's part in DownloadDao and tells the rest of the
 * app through one broadcast action, whose int "status" extra separates progress (1), success (2)
 * and failure (3). The download tasks call these methods from their worker threads. Success and
 * failure write the status before broadcasting, while progress writes nothing.
 */
package com.obdera.chinaacc.exam.bank.box.task.download;

import android.content.Intent;

import com.obdera.chinaacc.exam.bank.box.db.DownloadDao;
import com.obdera.chinaacc.exam.bank.box.entity.DownloadStatus;
import com.obdera.frame.activity.BaseApplication;

import java.util.List;

public class DownloadBroadcaster {
    /**
     * Returns true only if every stored status for the paper equals SUCCESS; an empty list from
     * the DAO also yields true because the loop never runs.
     */
    public static boolean isAllSuccess(String paperId) {
        List<DownloadStatus> statuses = DownloadDao.getInstance().getStatuses(paperId);
        for (DownloadStatus status : statuses) {
            if (status.getValue() != DownloadStatus.SUCCESS.getValue()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 发送下载完成的广播
     */
    public static void sendSuccessBroadcast(String majorId, String subjectId, String type) {
        DownloadDao.getInstance().updateStatus(subjectId,type,DownloadStatus.SUCCESS);
        Intent downBroadcast = new Intent("com.obdera.chinaacc.exam.bank.downloadservice.broadcast");
        downBroadcast.putExtra("status", 2);
        downBroadcast.putExtra("down_majorid", majorId);
        downBroadcast.putExtra("down_subjectid", subjectId);
        downBroadcast.putExtra("down_type", type);
        BaseApplication.getInstance().sendBroadcast(downBroadcast);
    }

    /**
     * 发送下载失败的广播
     */
    public static void sendFailBroadcast(String majorId, String subjectId, String type) {
        // The failure intent carries only the subject and major ids; the type is written through
        // updateStatus but is not put into the extras.
        DownloadDao.getInstance().updateStatus(subjectId,type,DownloadStatus.FAIL);
        Intent downBroadcast = new Intent("com.obdera.chinaacc.exam.bank.downloadservice.broadcast");
        downBroadcast.putExtra("status", 3);
        downBroadcast.putExtra("down_subjectid", subjectId);
        downBroadcast.putExtra("down_majorid", majorId);
        BaseApplication.getInstance().sendBroadcast(downBroadcast);
    }

    /**
     * 发送下载进度的广播
     */
    public static void sendCountBroadcast(String majorId, String subjectId, String type, int count) {
        Intent downBroadcast= new Intent("com.obdera.chinaacc.exam.bank.downloadservice.broadcast");
        downBroadcast.putExtra("status", 1);
        downBroadcast.putExtra("down_subjectid", subjectId);
        downBroadcast.putExtra("down_majorid", majorId);
        // down_count is the number of rows saved from the latest page, not a running total.
        downBroadcast.putExtra("down_count", count);
        BaseApplication.getInstance().sendBroadcast(downBroadcast);
    }
}

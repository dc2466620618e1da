/*
 * Runnable that downloads a subject's questions page by page and stores them through DownloadDao,
 * with the same loop as the point download but under the "ques" type, its own preference key and
 * its own endpoint. It reads settings from PageExtra and ApiConfig, fixes platformSource to "1",
 * and lets ApiClient.fetchWithParams build the request from the shared params map. The run ends
 * with success on an empty page, or with failure on an empty response, a non-1 code, a save error,
 * an exception or lost network.
 */
package com.obdera.chinaacc.exam.bank.box.task.download;

import com.obdera.chinaacc.exam.bank.app.entity.PageExtra;
import com.obdera.chinaacc.exam.bank.app.utils.ApiConfig;
import com.obdera.chinaacc.exam.bank.app.utils.ParamCodec;
import com.obdera.chinaacc.exam.bank.app.utils.TimeUtil;
import com.obdera.chinaacc.exam.bank.app.prefs.AppPreference;
import com.obdera.chinaacc.exam.bank.box.db.DownloadDao;
import com.obdera.chinaacc.exam.bank.box.util.JsonHelper;
import com.obdera.chinaacc.exam.bank.box.entity.DownQuestionBean;
import com.obdera.chinaacc.exam.bank.box.entity.DownloadStatus;
import com.obdera.chinaacc.exam.bank.exam.net.ApiClient;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.HashUtil;
import com.obdera.lib.util.AppUtil;
import com.obdera.lib.util.NetUtil;
import com.obdera.lib.util.StringUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 下载题目的线程任务
 */
public class QuestionDownloadTask implements Runnable{
    private String subjectId;
    private String majorId;
    private String quesFlag;

    /**
     * Advanced to each page's endRow and never reset by run, so a reused instance continues where
     * it stopped.
     */
    private int startRow =1;


    public QuestionDownloadTask(String majorId, String subjectId,String quesFlag) {
        this.majorId = majorId;
        this.subjectId = subjectId;
        this.quesFlag = quesFlag;
    }

    @Override
    public void run() {
         /*更新下载状态为下载中*/
        DownloadDao.getInstance().updateStatus(subjectId,"ques", DownloadStatus.LOADING);
        /*组装url*/
        Map<String, String> params = new ConcurrentHashMap<String, String>();

        String version = AppUtil.getVersionName(BaseApplication.getInstance());
        // Empty until a download of this subject has reached its final empty page once; it is both
        // a request parameter and part of the signed string.
        String updateTime = AppPreference.getInstance().getString("down_question_date" + subjectId, "");
        String userId =PageExtra.getUserId();
        String token = PageExtra.getToken();
        String personalKey = ApiConfig.getPersonalKey();
        String platformSource="1";

        params.put("userID", userId);
        params.put("courseID", subjectId);
        params.put("quesflag", quesFlag);
        params.put("updateTime", updateTime);
        params.put("platformSource", platformSource);
        params.put("version", version);
        // Put into params once before paging and read back from the map when the download
        // completes.
        params.put("time", TimeUtil.getCurrentTime());
        params.put("ltime", PageExtra.getLtime());
         /*发送下载请求*/
        try {
            while (NetUtil.isNetworkAvailable(BaseApplication.getInstance())) {
                // While the second pool has declared database use or active tasks, this task
                // sleeps 100 ms and loops, which also re-tests network availability.
                if (ThreadPoolManager.getSecondPool().isBusy()) {
                    Logger.debug("DbTest", "其他操作正在占用db...");
                    // 暂停任务
                    Thread.sleep(100L);
                    continue;
                }
                params.put("starRow", startRow + "");
                // Recomputed per page because startRow is hashed; for example, page two of a first
                // download hashes userId + subjectId + "" + page one's endRow + quesFlag +
                // personalKey + token.
                String pkey = HashUtil.hash(userId + subjectId + updateTime + startRow + quesFlag + personalKey + token);
                params.put("pkey", pkey);
                 /*拼接url*/
                String url = ApiConfig.getMemberApi() + "/mobile/qzbank/version2.0/getQuesToDown.shtm";
                String result = ApiClient.getInstance().fetchWithParams(url, params);
                Logger.info("checkdown", "userId="+ userId+ "**subjectId="+subjectId+"time="+updateTime
                +"\nstarRow="+startRow+"*flag="+quesFlag);
                if (StringUtil.isEmpty(result)) {
                    Logger.info("checkdown", "subjectId=" + subjectId + "ques-服务器无响应");
                    /*发送失败的广播*/
                    DownloadBroadcaster.sendFailBroadcast(majorId, subjectId, "ques");
                    return;
                }
                JSONObject object = new JSONObject(result);
                // optInt gives 0 when code is missing or not numeric, which falls into the failure
                // branch.
                int code = object.optInt("code");
                if (code == 1) {
                    String param = object.optString("paramValue");
                    String decode = ParamCodec.decode(param);

                    DownQuestionBean questionBean = JsonHelper.getGson().fromJson(decode,DownQuestionBean.class);
                    // An empty decoded string and an empty quesList both mean no more rows; decode
                    // is tested first so questionBean is not read when decode is empty.
                    if(StringUtil.isEmpty(decode) || JsonHelper.isEmpty(questionBean.quesList)){
                        Logger.info("checkdown", "subjectId=" + subjectId + "*quesFinish");
                        // The stored time is the "time" sent before paging began, so the next
                        // incremental request also asks for rows changed while this download ran.
                        AppPreference.getInstance().putString("down_question_date" + subjectId,params.get("time"));
                        /*发送成功的广播*/
                        DownloadBroadcaster.sendSuccessBroadcast(majorId, subjectId, "ques");
                        return;
                    } else{
                        try {
                            // If saveBean throws, setTransactionSuccessful is skipped, a failure
                            // is broadcast, and finally still ends the transaction before the
                            // return.
                            DownloadDao.getInstance().beginTransaction();
                            DownloadDao.getInstance().saveBean(subjectId,questionBean);
                            DownloadDao.getInstance().setTransactionSuccessful();
                        }catch (Exception e){
                            e.printStackTrace();
                            /*发送失败的广播*/
                            DownloadBroadcaster.sendFailBroadcast(majorId, subjectId, "ques");
                            return;
                        }  finally {
                            DownloadDao.getInstance().endTransaction();
                        }
                        /*发送保存条数的广播*/
                        DownloadBroadcaster.sendCountBroadcast(majorId, subjectId, "ques", questionBean.quesList.size());
                        // The next page starts at the server-reported endRow of this one.
                        startRow = questionBean.endRow;
                    }

                } else {
                    Logger.info("checkdown", "subjectId=" + subjectId + "ques-响应码出错 code=" + code);
                    /*发送失败的广播*/
                    DownloadBroadcaster.sendFailBroadcast(majorId, subjectId, "ques");
                    return;
                }
            }
            /*发送失败的广播*/
            DownloadBroadcaster.sendFailBroadcast(majorId, subjectId, "ques");
        } catch (Exception e) {
            // JSON parsing errors and an interrupted sleep end here as a failure broadcast.
            e.printStackTrace();
            Logger.info("checkdown", "subjectId=" + subjectId + "ques失败-捕获异常");
            DownloadBroadcaster.sendFailBroadcast(majorId, subjectId, "ques");
        }
    }
}

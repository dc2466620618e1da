/*
 * Shows the download screen for one course with three rows: model papers, real papers and
 * knowledge points. Each row starts its own download service and then shows a ring progress view.
 * A click checks the network and the login, hides the row's button, shows its ring, puts that
 * row's ID list from SettingMainActivity into DownloadCache and starts the service with the course
 * ID. The services report back through the static handler using the message codes declared here.
 * The static view fields give that handler a way to reach the current screen. On creation and on
 * resume, each row is set from its service's static downloading flag, so a download started
 * earlier still shows as running.
 */
package com.obdera.chinaacc.exam.zjkj.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.exam.zjkj.R;
import com.obdera.chinaacc.exam.zjkj.config.AppSettings;
import com.obdera.chinaacc.exam.zjkj.entity.DownloadCache;
import com.obdera.chinaacc.exam.zjkj.report.widget.ProgressCycle;
import com.obdera.chinaacc.exam.zjkj.service.ModelPaperDownloadService;
import com.obdera.chinaacc.exam.zjkj.service.PointDownloadService;
import com.obdera.chinaacc.exam.zjkj.service.RealPaperDownloadService;
import com.obdera.lib.util.NetUtil;

public class DownloadActivity extends Activity implements View.OnClickListener {
    /** 顶部标题栏 */
    private TextView titleText;
    /** 返回 */
    private Button backButton;
    /** 试卷章节题  口袋卷*/
    static TextView pocketText;
    /**
     * The views are static so that DownloadHandler can reach them; they point to the last created
     * instance until it is destroyed.
     */
    static ProgressCycle modelPaperProgress;
    static RelativeLayout modelPaperLayout;
    private static ImageView pocketImage;
    static ImageView modelPaperButton;
    /**历年真题*/
    static TextView pastYearText;
    static ProgressCycle realPaperProgress;
    static RelativeLayout realPaperLayout;
    private static ImageView pastYearImage;
    static ImageView realPaperButton;
    /**知识点*/
    static TextView pointText;
    static ProgressCycle pointProgress;
    static RelativeLayout pointLayout;
    private static ImageView pointImage;
    static ImageView pointButton;
    /**
     * The codes from 10 to 18 cover completion, failure and progress for each of the three kinds;
     * the services put the progress percentage in arg1.
     */
    public static final int MP_COMPLETE = 10;//模拟试题下载完成
    public static final int RP_COMPLETE = 11;//真题下载完成
    public static final int POINT_COMPLETE = 12;//知识点下载完成
    public static final int MPP_ERROR = 13;//模拟试题下载失败
    public static final int RPP_ERROR = 14;//真题下载失败
    public static final int POINTP_ERROR = 15;//知识点下载失败
    public static final int MP_PROGRESS = 16;//模拟试卷下载进度
    public static final int RP_PROGRESS = 17;//真题下载进度
    public static final int POINT_PROGRESS = 18;//知识点下载进度
    /** 要下载的课程Id */
    private String courseId;
    /**
     * Static and built once with the class, so the services can reach it as
     * DownloadActivity.handler without a reference to a screen instance.
     */
    public static Handler handler = new DownloadHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_download);
        initViews();
        setListeners();
        readCourseId();
        // Runs after initViews and readCourseId, since it reads the static views that initViews
        // fills.
        updateVisibility();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While a service is still running, the ring is restored from the progress kept in
        // DownloadCache, and the row stays unclickable so a second download is not started.
        if (ModelPaperDownloadService.downloading && modelPaperProgress != null) {
            int progress = DownloadCache.getInstance().getModelPaperProgress();
            modelPaperProgress.setProgress(progress);
            modelPaperProgress.setText(progress + "");
            modelPaperLayout.setClickable(false);
        }
        if (RealPaperDownloadService.downloading && realPaperProgress != null) {
            int progress = DownloadCache.getInstance().getRealPaperProgress();
            realPaperProgress.setProgress(progress);
            realPaperProgress.setText(progress + "");
            realPaperLayout.setClickable(false);
        }
        if (PointDownloadService.downloading && pointProgress != null) {
            int progress = DownloadCache.getInstance().getPointProgress();
            pointProgress.setProgress(progress);
            pointProgress.setText(progress + "");
            pointLayout.setClickable(false);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears every static view reference, so nothing reached through the static fields keeps
        // this destroyed screen's views.
        pocketText = pastYearText = pointText = null;
        modelPaperProgress = realPaperProgress = pointProgress = null;
        modelPaperLayout = realPaperLayout = pointLayout = null;
        pocketImage = pastYearImage = pointImage = null;
        modelPaperButton = realPaperButton = pointButton = null;
        super.onDestroy();
    }

    /**
     * 更新各项更新提示的 显示与隐藏
     */
    private void updateVisibility() {
        /**最新试卷下载*/
        if (ModelPaperDownloadService.downloading) {
            // While a download runs, only the ring is left visible in the row.
            pocketText.setVisibility(View.GONE);
            modelPaperProgress.setVisibility(View.VISIBLE);
            modelPaperButton.setVisibility(View.GONE);
            pocketImage.setVisibility(View.GONE);
        } else {
            // A null list leaves the row as the layout defines it. An empty list shows the
            // no-update text and disables the row. A non-empty list shows the download button and
            // its icon.
            if (SettingMainActivity.modelPaperIds!=null) {
				if (SettingMainActivity.modelPaperIds.size()==0) {
					pocketText.setText("暂无更新");
					modelPaperProgress.setVisibility(View.GONE);
					modelPaperButton.setVisibility(View.GONE);
					modelPaperLayout.setClickable(false);
				}else {
					pocketText.setVisibility(View.GONE);
					modelPaperProgress.setVisibility(View.GONE);
					modelPaperButton.setVisibility(View.VISIBLE);
					pocketImage.setVisibility(View.VISIBLE);
				}
			}
        }
        /**最新真题下载*/
        if (RealPaperDownloadService.downloading) {
           pastYearText.setVisibility(View.GONE);
           realPaperProgress.setVisibility(View.VISIBLE);
           realPaperButton.setVisibility(View.GONE);
           pastYearImage.setVisibility(View.GONE);
        } else {
        	if (SettingMainActivity.realPaperIds!=null) {
				if (SettingMainActivity.realPaperIds.size()==0) {
					pastYearText.setText("暂无更新");
					realPaperProgress.setVisibility(View.GONE);
					realPaperButton.setVisibility(View.GONE);
					realPaperLayout.setClickable(false);
				}else {
					pastYearText.setVisibility(View.GONE);
					realPaperProgress.setVisibility(View.GONE);
					realPaperButton.setVisibility(View.VISIBLE);
					pastYearImage.setVisibility(View.VISIBLE);
				}
			}
        }
        /**最新知识点下载*/
        if (PointDownloadService.downloading) {
           pointText.setVisibility(View.GONE);
           pointProgress.setVisibility(View.VISIBLE);
           pointButton.setVisibility(View.GONE);
           pointImage.setVisibility(View.GONE);
        } else {
        	if (SettingMainActivity.pointIds!=null) {
        		if (SettingMainActivity.pointIds.size()==0) {
        			pointText.setText("暂无更新");
						pointProgress.setVisibility(View.GONE);
						pointButton.setVisibility(View.GONE);
						pointLayout.setClickable(false);
				}else {
					pointText.setVisibility(View.GONE);
					pointProgress.setVisibility(View.GONE);
					pointButton.setVisibility(View.VISIBLE);
					pointImage.setVisibility(View.VISIBLE);
				}
				
			}
        }
    }

    /**
     * 读取Intent中的课程ID 课程ID是在启动本页面时获取的
     */
    private void readCourseId() {
        // Needs the starting intent to carry extras, because getExtras() is dereferenced directly.
        // The course ID read here is the one passed to each service.
        courseId = (String) this.getIntent().getExtras().get("courseId");
    }

    /**
     * 初始化控件 并设置样式
     */
    private void initViews() {
        // 设置标题
        titleText = (TextView) findViewById(R.id.titlebarTextView);
        titleText.setText("下载管理");
        // 返回按钮。
        backButton = (Button) findViewById(R.id.backButton);
        //最新试卷下载
        pocketText = (TextView) findViewById(R.id.download_pocket_text);
        modelPaperProgress = (ProgressCycle) findViewById(R.id.download_downloading_pb1);
        // The ring is drawn at half its default width and a third of its text size.
        modelPaperProgress.setRingWidth(modelPaperProgress.getRingWidth()/2);
        modelPaperProgress.setTextSize(modelPaperProgress.getTextSize()/3);
        modelPaperProgress.setNumberVertical(0.9f);
        // A total of 100 matches the percentages the services send, so a progress value maps
        // straight onto the ring.
        modelPaperProgress.setTotal(100);
        modelPaperProgress.setText("0");
        modelPaperButton = (ImageView) findViewById(R.id.download_img_btn1);
        modelPaperLayout = (RelativeLayout)findViewById(R.id.rl_download_modelpaper);
        pocketImage = (ImageView) findViewById(R.id.download_pocket_img);
        //最新真题下载
        pastYearText = (TextView) findViewById(R.id.download_pastyear_text);
        realPaperProgress = (ProgressCycle) findViewById(R.id.download_downloading_pb2);
        realPaperProgress.setRingWidth(realPaperProgress.getRingWidth()/2);
        realPaperProgress.setTextSize(realPaperProgress.getTextSize()/3);
        realPaperProgress.setNumberVertical(0.9f);
        realPaperProgress.setTotal(100);
        realPaperProgress.setText("0");
        realPaperButton = (ImageView) findViewById(R.id.download_img_btn2);
        realPaperLayout = (RelativeLayout)findViewById(R.id.rl_download_realpaper);
        pastYearImage = (ImageView) findViewById(R.id.download_pastyear_img);
        //最新知识点下载
        pointText = (TextView) findViewById(R.id.download_point_text);
        pointProgress = (ProgressCycle) findViewById(R.id.download_downloading_pb3);
        pointProgress.setRingWidth(pointProgress.getRingWidth()/2);
        pointProgress.setTextSize(pointProgress.getTextSize()/3);
        pointProgress.setNumberVertical(0.9f);
        pointProgress.setTotal(100);
        pointProgress.setText("0");
        pointButton = (ImageView) findViewById(R.id.download_img_btn3);
        pointLayout = (RelativeLayout)findViewById(R.id.rl_download_point); 
        pointImage = (ImageView) findViewById(R.id.download_point_img);
    }

    /**
     * 设置监听
     */
    private void setListeners() {
        backButton.setOnClickListener(this);
        modelPaperLayout.setOnClickListener(this);
        realPaperLayout.setOnClickListener(this);
        pointLayout.setOnClickListener(this);
        modelPaperButton.setOnClickListener(this);
        realPaperButton.setOnClickListener(this);
        pointButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back is handled before the network and login checks, so it always closes the screen.
        if (v.getId() == R.id.backButton) {
            finish();
        } else {
            if (NetUtil.isNetworkAvailable(getApplicationContext())) {
                // An empty uid counts as not logged in, and a login prompt is shown instead of
                // starting anything.
                if (!"".equals(AppSettings.getInstance().getUid())) {
                    Intent serviceIntent;
                    switch (v.getId()) {
                    // The row and its button share a case, so either one starts the same download.
                    case R.id.rl_download_modelpaper:
                    case R.id.download_img_btn1:
                    	modelPaperButton.setVisibility(View.GONE);
                        modelPaperProgress.setVisibility(View.VISIBLE);
                        // Disabling the row at once keeps a second tap from starting the service
                        // again before its downloading flag is set.
                        modelPaperLayout.setClickable(false);
                        serviceIntent = new Intent(DownloadActivity.this,
                                ModelPaperDownloadService.class);
                        serviceIntent.putExtra("courseId", courseId);
                        // The ID list must be in DownloadCache before startService, because the
                        // service reads and clears it when its work begins.
                        DownloadCache.getInstance().setModelPaperIds(SettingMainActivity.modelPaperIds);
                        this.startService(serviceIntent);
                        break;
                    case R.id.rl_download_realpaper:
                    case R.id.download_img_btn2:
                        realPaperButton.setVisibility(View.GONE);
                        realPaperProgress.setVisibility(View.VISIBLE);
                        realPaperLayout.setClickable(false);
                        serviceIntent = new Intent(DownloadActivity.this,
                                RealPaperDownloadService.class);
                        serviceIntent.putExtra("courseId", courseId);
                        // Same hand-over as for model papers: the list is set first, then the
                        // service is started.
                        DownloadCache.getInstance().setRealPaperIds(SettingMainActivity.realPaperIds);
                        this.startService(serviceIntent);
                        break;
                        
                    case R.id.rl_download_point:
                    case R.id.download_img_btn3:
                        pointButton.setVisibility(View.GONE);
                        pointProgress.setVisibility(View.VISIBLE);
                        pointLayout.setClickable(false);
                        serviceIntent = new Intent(DownloadActivity.this,
                                PointDownloadService.class);
                        serviceIntent.putExtra("courseId", courseId);
                        // The point service reads this list only after its network check passes.
                        DownloadCache.getInstance().setPointIds(SettingMainActivity.pointIds);
                        this.startService(serviceIntent);
                        break;
                    default:
                        break;
                    }
                } else {
                    Toast.makeText(getApplicationContext(),
                            "请先登录..", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(),
                        "请联网下载..", Toast.LENGTH_SHORT).show();
            }
        }
    }
}

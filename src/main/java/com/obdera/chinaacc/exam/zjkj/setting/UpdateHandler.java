package com.obdera.chinaacc.exam.zjkj.setting;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obdera.chinaacc.exam.zjkj.service.ModelPaperDownloadService;
import com.obdera.chinaacc.exam.zjkj.service.PointDownloadService;
import com.obdera.chinaacc.exam.zjkj.service.RealPaperDownloadService;
import com.obdera.chinaacc.exam.zjkj.widget.LoadingDialog;

/**
 * Shows the settings screen's check for new downloads: message 11 (the check starts) shows the
 * waiting dialog, CHECK_DONE (arg1 1 when something is new) shows the result in the download row.
 */
public class UpdateHandler extends Handler {

	/** The check is done; arg1 is 1 when something new can be downloaded. */
	static final int CHECK_DONE = 12;

	private final SettingMainActivity activity;

	public UpdateHandler(SettingMainActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Messages that arrive while the screen is finishing are dropped, so no dialog is shown on
		// a closing activity.
		if (activity.isFinishing()) {
			return;
		}
		switch (msg.what) {
		case 11:
			activity.downloadLeftText.setText("正在检查更新...");
			if (activity.loadingDialog == null) {
				activity.loadingDialog = LoadingDialog.create(activity);
			}
			activity.loadingDialog.setMessage("正在检查更新...");
			activity.loadingDialog.show();
			break;
		case CHECK_DONE:
			// The dialog is dismissed only if it is showing, because CHECK_DONE can come without
			// message 11.
			if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
				activity.loadingDialog.dismiss();
			}
			// The download flags are read when the result arrives. A running download wins over
			// the check's answer.
			activity.downloading = ModelPaperDownloadService.downloading
					|| RealPaperDownloadService.downloading || PointDownloadService.downloading;
			if (activity.downloading) {
				activity.downloadLeftText.setText("正在下载...");
			} else if (msg.arg1 == 1) {
				activity.downloadLeftText.setText("有新内容可下载");
			} else {
				activity.downloadLeftText.setText("暂无更新");
			}
			break;
		default:
			break;
		}
	}
}

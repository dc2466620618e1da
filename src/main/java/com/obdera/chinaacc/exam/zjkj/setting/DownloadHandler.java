package com.obdera.chinaacc.exam.zjkj.setting;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.exam.zjkj.entity.DownloadCache;
import com.obdera.chinaacc.exam.zjkj.report.widget.ProgressCycle;

/**
 * Shows the download services' messages on the download screen (its static views, when one is
 * open) and keeps the progress in DownloadCache, so that the screen shows it again on resume.
 */
public class DownloadHandler extends Handler {

	/**
	 * Bound to the main looper, so the services can send from any thread and the views are still
	 * touched on the main thread.
	 */
	public DownloadHandler() {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// The progress goes into DownloadCache before the ring is drawn, so it is kept even while
		// no download screen is open and the ring is null.
		case DownloadActivity.MP_PROGRESS:
			DownloadCache.getInstance().setModelPaperProgress(msg.arg1);
			showProgress(DownloadActivity.modelPaperProgress, msg.arg1);
			break;
		case DownloadActivity.RP_PROGRESS:
			DownloadCache.getInstance().setRealPaperProgress(msg.arg1);
			showProgress(DownloadActivity.realPaperProgress, msg.arg1);
			break;
		case DownloadActivity.POINT_PROGRESS:
			DownloadCache.getInstance().setPointProgress(msg.arg1);
			showProgress(DownloadActivity.pointProgress, msg.arg1);
			break;
		// Completion leaves the stored progress as it is and only swaps the views.
		case DownloadActivity.MP_COMPLETE:
			showComplete(DownloadActivity.modelPaperProgress, DownloadActivity.pocketText);
			break;
		case DownloadActivity.RP_COMPLETE:
			showComplete(DownloadActivity.realPaperProgress, DownloadActivity.pastYearText);
			break;
		case DownloadActivity.POINT_COMPLETE:
			showComplete(DownloadActivity.pointProgress, DownloadActivity.pointText);
			break;
		case DownloadActivity.MPP_ERROR:
			showError(DownloadActivity.modelPaperProgress, DownloadActivity.modelPaperButton,
					DownloadActivity.modelPaperLayout);
			break;
		case DownloadActivity.RPP_ERROR:
			showError(DownloadActivity.realPaperProgress, DownloadActivity.realPaperButton,
					DownloadActivity.realPaperLayout);
			break;
		case DownloadActivity.POINTP_ERROR:
			showError(DownloadActivity.pointProgress, DownloadActivity.pointButton,
					DownloadActivity.pointLayout);
			break;
		default:
			break;
		}
	}

	/**
	 * The ring is null while no download screen is open. Its text is the bare number, e.g. "45".
	 */
	private void showProgress(ProgressCycle ring, int progress) {
		if (ring != null) {
			ring.setProgress(progress);
			ring.setText(progress + "");
		}
	}

	/** Done: the ring gives way to the text "已完成"; the row stays locked. */
	private void showComplete(ProgressCycle ring, TextView text) {
		if (ring != null) {
			ring.setVisibility(View.GONE);
		}
		if (text != null) {
			text.setText("已完成");
			text.setVisibility(View.VISIBLE);
		}
	}

	/** Failed: the ring gives way to the download button and the row can be tapped again. */
	private void showError(ProgressCycle ring, ImageView button, RelativeLayout layout) {
		if (ring != null) {
			ring.setVisibility(View.GONE);
		}
		if (button != null) {
			button.setVisibility(View.VISIBLE);
		}
		if (layout != null) {
			layout.setClickable(true);
		}
	}
}

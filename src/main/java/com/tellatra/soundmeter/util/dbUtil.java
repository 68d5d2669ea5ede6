package com.tellatra.soundmeter.util;

import android.app.Activity;
import android.media.MediaRecorder;
import android.widget.Toast;

import com.tellatra.soundmeter.SoundMeterActivity;

/**
 * Function: 计算声音分贝值，取3次采样的平均值
 */
public class dbUtil extends Thread {
	/**
	 * Shared by all calls; created on the first takeDB and kept recording until removeDB.
	 */
	private static MediaRecorder mediaRecorder;
	private static double sum;

	/**
	 * @param activity 用于显示提示信息的Activity
	 */
	public static double takeDB(Activity activity) {

		if (mediaRecorder == null) {
			try {
				mediaRecorder = new MediaRecorder();
				mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				// 不实际输出文件
				mediaRecorder.setOutputFile("/dev/null");
				mediaRecorder.prepare();
				mediaRecorder.start();
				// 开始录音
			} catch (Exception e) {
				// A recorder that never started can't be stopped; release it, and the next takeDB
				// tries afresh.
				if (mediaRecorder != null) {
					mediaRecorder.release();
				}
				mediaRecorder = null;
				if (!SoundMeterActivity.hasToast) {
					Toast.makeText(activity, "无法使用麦克风", Toast.LENGTH_LONG).show();
					SoundMeterActivity.hasToast = !SoundMeterActivity.hasToast;
				}
			}
		}

		// 获取3次分贝数据取均值
		sum = 0;
		int count = 0;
		// Silence gives no positive reading, so stop retrying after half a second.
		long deadline = System.nanoTime() + 500000000L;
		while (count < 3 && System.nanoTime() < deadline) {
			try {
				// Only positive readings count; amplitude 0 gives negative infinity and is
				// retried. Amplitude 1000 gives 10 × ln(1000) − 4 ≈ 65.1.
				double tmp = 10 * Math.log(mediaRecorder.getMaxAmplitude()) - 4.0;
				if (tmp > 0) {
					sum += tmp;
					count++;
				}
			} catch (Exception e) {
				break;
			}
		}
		// The mean of the positive readings, or 0 when there were none.
		return sum / Math.max(count, 1);
	}

	public static void removeDB() {
		if (mediaRecorder != null) {
			try {
				mediaRecorder.stop();
			} catch (RuntimeException e) {
				// stop() throws when no audio has been captured yet; release the recorder anyway.
			}
			mediaRecorder.release();
			// Cleared so the next takeDB builds and starts a new recorder.
			mediaRecorder = null;
		}
	}
}

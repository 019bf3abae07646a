package net.lorvivik.ff4cloud;

import android.app.Activity;
import android.content.Intent;
import android.mywidget.LayoutDialog;
import android.mywidget.MessageDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.valvirio.android_googleplay.FFIV_GP.R;

import net.lorvivik.cloud.CloudManager;
import net.lorvivik.cloud.CloudManagerDriverNoGms;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterOutputStream;

/**
 * The cloud-save screen: signs in to Drive, then backs up save.bin to the cloud or restores it
 * from there. Cloud calls run on a worker thread while a LayoutDialog shows.
 */
public class ActivityCloudMain extends Activity implements View.OnClickListener {
	private static final String TAG = "ff4cloud";
	private static final String CLOUD_ID = "save";

	private static final int MODE_PROMPT = 0;
	private static final int MODE_QUESTION = 1;
	private static final int MODE_DETAIL = 2;
	private static final int MODE_NOTICE = 3;
	private static final int MODE_EMPTY = 4;

	private static final int TASK_SIGN_IN = 0;
	private static final int TASK_ADMIT = 1;
	private static final int TASK_BACKUP = 2;

	CloudManager cloud = new CloudManager();
	private MessagePanel messagePanel;
	private RestorePanel restorePanel;
	private LogoutPanel logoutPanel;
	private SaveData localData;
	private SaveData cloudData;
	private LayoutDialog progressDialog;
	private int mode;

	// Returns "file(line): method()" of the caller, skipping synthetic accessor frames
	private static String callerLocation() {
		StackTraceElement[] stackTrace = new Exception().getStackTrace();
		int layer = 1;
		while (stackTrace[layer].getMethodName().contains("$"))
			layer++;
		return stackTrace[layer].getFileName() + "("
				+ stackTrace[layer].getLineNumber() + "): "
				+ stackTrace[layer].getMethodName() + "()";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_main);

		CloudManagerDriverNoGms driver = new CloudManagerDriverNoGms();
		driver.Initialize(this);
		driver.setIdSecret(getString(R.string.cloud_client_id), getString(R.string.cloud_client_secret));
		cloud.Initialize(driver);
		localData = new SaveData(this, 0);
		cloudData = new SaveData(this, 1);

		messagePanel = new MessagePanel(this);
		messagePanel.bindViews();
		restorePanel = new RestorePanel(this);
		restorePanel.bindViews();
		logoutPanel = new LogoutPanel(this);
		logoutPanel.bindViews();
		messagePanel.getButton1().setOnClickListener(this);
		restorePanel.getOverButton().setOnClickListener(this);
		logoutPanel.getOverButton().setOnClickListener(this);

		restorePanel.hideOnStart();
		logoutPanel.hideOnStart();
		showPrompt();
	}

	private void setMode(int newMode, View.OnClickListener secondButton) {
		mode = newMode;
		messagePanel.getButton2().setOnClickListener(secondButton);
	}

	private void showPrompt() {
		setMode(MODE_PROMPT, this);
		messagePanel.showPrompt();
	}

	@Override
	public void onClick(View v) {
		if (v == restorePanel.getOverButton()) {
			setMode(MODE_NOTICE, new MainClickListener(this));
			messagePanel.showNotice();
		} else if (v == logoutPanel.getOverButton()) {
			cloud.GdcCloudLogout();
			restorePanel.hide();
			logoutPanel.hide();
			showPrompt();
		} else if (v == messagePanel.getButton1()) {
			switch (mode) {
			case MODE_PROMPT:
				cloud.GdcCloudLogin();
				break;
			case MODE_QUESTION:
				runTask(TASK_ADMIT);
				break;
			case MODE_DETAIL:
				runTask(TASK_BACKUP);
				break;
			case MODE_NOTICE:
				restore();
				break;
			}
		} else {
			switch (mode) {
			case MODE_QUESTION:
				cloud.GdcCloudLogout();
				showPrompt();
				break;
			case MODE_EMPTY:
				setResult(RESULT_OK);
				finish();
				break;
			default:
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (cloud.GdcOnActivityResult(requestCode, resultCode, data)) {
			runTask(TASK_SIGN_IN);
		}
	}

	/**
	 * Shows the progress dialog and runs the task on a worker thread. A failed task is reported
	 * there by a MessageDialog; then the screen shows where the sign-in now stands.
	 */
	private void runTask(final int task) {
		final MessageDialog failureDialog = new MessageDialog(this);
		failureDialog.setMessage(getString(R.string.cloud_failed));
		failureDialog.create();
		progressDialog = new LayoutDialog(this);
		progressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean succeeded = false;
				try {
					succeeded = doTask(task);
				} catch (Exception e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
					}
				});
				if (!succeeded) {
					Log.e(TAG, callerLocation() + ": failed: task " + task);
					failureDialog.show();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showState();
					}
				});
			}
		}).start();
	}

	private boolean doTask(int task) throws Exception {
		switch (task) {
		case TASK_SIGN_IN:
			// The driver finishes the sign-in on a thread of its own.
			for (int i = 0; i < 100 && cloud.GdcGetLogined() == 0
					&& cloud.GdcGetLoginCancelReason() == CloudManager.GDCLOGINCANCELREASON_NONE; i++) {
				Thread.sleep(100);
			}
			if (cloud.GdcGetLogined() == 0) {
				return cloud.GdcGetLoginCancelReason() != CloudManager.GDCLOGINCANCELREASON_NONE;
			}
			// The driver marks the sign-in first, then checks for another user and reads the
			// enable switch: let it finish.
			Thread.sleep(200);
			cloud.GdcSetEnableCloud(1);
			if (cloud.GdcGetUserChanged() == 1) {
				return true;
			}
			// falls through: this account becomes the admitted one
		case TASK_ADMIT:
			cloud.GdcAdmitUserChange();
			return loadSaves();
		case TASK_BACKUP:
			byte[] image = localData.copyImage();
			if (cloud.GdcWriteToCloud(CLOUD_ID, deflate(image), new byte[0]) != 0) {
				return false;
			}
			cloudData.setImage(image);
			return cloudData.saveToFile();
		}
		return false;
	}

	/**
	 * Reads the local save and the cloud copy. The cloud copy is split as GdcWriteToCloud joins
	 * it: compData's and metaData's lengths (little-endian), compData, metaData.
	 */
	private boolean loadSaves() throws Exception {
		localData.loadFromFile();
		byte[] combined = cloud.GdcReadFromCloud(CLOUD_ID);
		if (combined == null) {
			return false;
		}
		if (combined.length < 8) {
			cloudData.clear();
			return true;
		}
		int compLength = (combined[0] & 0xFF) | (combined[1] & 0xFF) << 8
				| (combined[2] & 0xFF) << 16 | (combined[3] & 0xFF) << 24;
		ByteArrayOutputStream image = new ByteArrayOutputStream();
		InflaterOutputStream out = new InflaterOutputStream(image, new Inflater());
		out.write(combined, 8, compLength);
		out.close();
		return cloudData.setImage(image.toByteArray()) && cloudData.saveToFile();
	}

	private static byte[] deflate(byte[] data) throws Exception {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		DeflaterOutputStream out = new DeflaterOutputStream(bout, new Deflater());
		out.write(data);
		out.close();
		return bout.toByteArray();
	}

	/**
	 * Shows the screen for the sign-in as it stands: signed out, another account to confirm, a
	 * local save that differs from the cloud copy, or the idle state.
	 */
	private void showState() {
		if (cloud.GdcGetLogined() == 0) {
			restorePanel.hide();
			logoutPanel.hide();
			showPrompt();
		} else if (cloud.GdcGetUserChanged() == 1) {
			setMode(MODE_QUESTION, this);
			messagePanel.showQuestion();
		} else {
			restorePanel.setData(cloudData);
			logoutPanel.show();
			if (localData.hasSlots() && !localData.isSameData(cloudData)) {
				setMode(MODE_DETAIL, new MainClickListener(this));
				messagePanel.showDetail();
			} else {
				dismissMessage();
			}
		}
	}

	/**
	 * Keeps the local save as save_backup.bin, writes the cloud copy as save.bin and closes.
	 */
	private void restore() {
		SaveData backup = new SaveData(this, 2);
		backup.setImage(localData.copyImage());
		backup.saveToFile();
		SaveData restored = new SaveData(this, 0);
		restored.setImage(cloudData.copyImage());
		restored.saveToFile();
		setResult(RESULT_OK);
		finish();
	}

	void dismissMessage() {
		setMode(MODE_EMPTY, this);
		messagePanel.refresh();
	}

	void refreshViews() {
		restorePanel.refresh();
		logoutPanel.refresh();
	}
}

/*
 * Checks for and, when needed, fetches a packed data file through the expansion-file downloader,
 * then serves named entries from it. launch and onCreate first try loadFileTable, and if that
 * fails or a download is forced, this activity prompts the user and startDownload starts the
 * downloader service with a progress dialog. Downloader callbacks update that dialog, and on
 * completion the table is reloaded and control passes to MainActivity. The static fileTable,
 * appContext and flags are shared state: containsEntry and readEntry binary-search the table, and
 * readEntry reads, decodes and gunzips the matching entry from the file.
 */
package com.valvirio.android_googleplay.FFIV_GP;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Messenger;
import android.util.Log;
import android.view.SurfaceView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Timer;
import java.util.zip.GZIPInputStream;

public class DLActivity extends Activity implements IDownloaderClient {

    ProgressDialog progressDialog;
    IDownloaderService downloaderService;
    int downloadState;
    Timer progressTimer;

    /**
     * Set by launch or onCreate; getExpansionFilePath needs it, so the static helpers work only
     * after one of them has run.
     */
    static Context appContext = null;
    /**
     * Gunzipped table: an entry count at offset 0, then 12-byte records from offset 4, each
     * holding a name offset, a data offset and a data length; names are zero-terminated and sorted
     * by unsigned bytes.
     */
    static byte[] fileTable = null;
    static boolean forceDownload = false; // データのダウンロードを強制的に行うかどうか
    static boolean downloading = false; // ダウンロードが開始されているかどうか
    boolean paused;
    int attempts;

    private IStub downloaderStub;

    /**
     * Little-endian 32-bit read; the top byte needs no mask because shifting it by 24 fills the
     * high bits anyway, e.g. bytes 01 02 03 04 give 0x04030201.
     */
    static int readIntAt(byte[] buf, int pos) {
        return ((buf[pos + 3] << 24) |
                ((buf[pos + 2] & 0xff) << 16) |
                ((buf[pos + 1] & 0xff) << 8) |
                (buf[pos + 0] & 0xff));
    }

    static String getExpansionFilePath() {
	// Main expansion file with version 20008, turned into a full save path by the downloader
	// helpers.
	String fname = Helpers.getExpansionAPKFileName(appContext, true, 20008);
	return Helpers.generateSaveFileName(appContext, fname);
    }

    static void launch(Activity act, boolean force) {
	if (appContext == null) appContext = act;
	forceDownload = force;
	// A forced launch skips the table check, so the download screen opens even when a valid file
	// exists.
	if (force || !DLActivity.loadFileTable()) {
	    // ダウンロードが必要
	    act.startActivity(new Intent(act, DLActivity.class));
	} else {
	    // ダウンロードが不必要
	    act.startActivity(new Intent(act, MainActivity.class));
	    // Passing 0 for both animations switches to MainActivity without a transition.
	    act.overridePendingTransition(0,0);
	}
    }

    static byte[] gunzip(byte[] data) {
	InputStream is = null;
	InputStream gzs = null;

	try {
	    is = new DataInputStream(new ByteArrayInputStream(data));
	    int offset = 0;
	    // Input layout is a 4-byte big-endian uncompressed length followed by the gzip stream; the
	    // output array is sized from that length.
	    int inputLength = ((DataInputStream)is).readInt();
	    byte[] inputBuffer = new byte[inputLength];
	    gzs = new GZIPInputStream(is);
	    while (offset < inputLength) {
		// read can return fewer bytes than asked, so the loop repeats until the declared length is
		// filled.
		int readCnt = gzs.read(inputBuffer, offset, inputLength - offset);
		offset += readCnt;
	    }
	    return inputBuffer;
	} catch (Exception e) {
	    e.printStackTrace();
	} finally {
	    // ストリームの close
	    try {
		is.close();
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	    try {
		gzs.close();
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}

	// Reached only when an exception was caught above.
	return null;
    }
    
    static void deleteExpansionFile() {
    	File file = new File(getExpansionFilePath());
    	file.delete();
    }

    static void decode(byte[] buf, int offset) {
        // Runs MainActivity.encode in place on buf; callers pass the bytes' file position plus 400
        // * 1024 * 1024 as offset.
        MainActivity.encode(buf, offset);
    }

    static boolean containsEntry(String name) {
	int istr = 0;

	if (fileTable != null) {
	    byte[] filetable = fileTable;
	    // The search runs over record indexes in [start, end), starting from the count stored in
	    // the table.
	    int start = 0, end = readIntAt(filetable, 0);
	    byte[] strbuf = name.getBytes();
	    // ファイルテーブルを名前で二分探索
	    while (start < end) {
		int pivot = (start + end) / 2;
		int filetableBase = readIntAt(filetable, pivot * 12 + 4);
		int res = 0;
		// Compares name bytes as unsigned values and stops at the first difference; res > 0 means
		// the stored name sorts after the query.
		for (int i = 0; i < strbuf.length; i++) {
		    if (res == 0) {
			res = (filetable[filetableBase + i] & 0xff) - (strbuf[i] & 0xff);
		    } else {
			break;
		    }
		}
		if (res == 0) {
		    // When every query byte matched, a nonzero next byte means the stored name is longer
		    // and sorts after; zero means an exact match.
		    res = filetable[filetableBase + strbuf.length] & 0xff;
		}
		if (res == 0) {
		    // A record offset is at least 8, so istr != 0 signals a hit; setting start and end to
		    // pivot ends the loop.
		    istr = (pivot * 12) + 8;
		    start = pivot;
		    end = pivot;
		} else if (res > 0) {
		    end = pivot;
		} else {
		    start = pivot + 1;
		}
	    }
	}
	return istr != 0;
    }

    static boolean loadFileTable() {
	String path = getExpansionFilePath();
	InputStream is = null;
	Exception ex = null;
	try {
	    File f = new File(path);
	    int fileLength = (int)f.length();
	    is = new FileInputStream(path);
	    int pos = 0;
	    byte[] buf = new byte[16];
	    // Reads the full 16-byte header: magic, total file size, table offset and table length,
	    // each a little-endian int once decoded.
	    while (pos < buf.length) {
		int readCnt = is.read(buf, pos, buf.length - pos);
		pos += readCnt;
	    }
	    // The header sits at file position 0, so only the base is passed.
	    decode(buf, 400 * 1024 * 1024);

	    // On a magic or size mismatch the method returns false and leaves fileTable as it was.
	    if (readIntAt(buf, 0) != 0x31435241) {
		Log.e("DLActivity", callerLocation() + ": initFileTable: Header Error");
		return false;
	    }
	    
	    if (fileLength != readIntAt(buf, 4)) {
	    	Log.e("DLActivity", callerLocation() + ": initFileTable: Size Error");
	    	return false;
	    }
	    
	    int tableFirst = readIntAt(buf, 8);
	    int tableLength = readIntAt(buf, 12);

	    fileTable = new byte[tableLength];
	    pos = 0;
	    // The 16 header bytes are already consumed, so skipping tableFirst - 16 reaches the table
	    // start.
	    is.skip(tableFirst - 16);
	    while (pos < fileTable.length) {
		int readCnt = is.read(fileTable, pos, fileTable.length - pos);
		pos += readCnt;
	    }
	    decode(fileTable, 400 * 1024 * 1024 + tableFirst);
	    // The table is decoded with its own file position, then gunzipped using the length prefix
	    // gunzip expects.
	    fileTable = gunzip(fileTable);

	} catch (Exception e) {
	    ex = e;
	    e.printStackTrace();
	} finally {
	    try {
		is.close();
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}

	// True only if no exception occurred; header and size mismatches have already returned false.
	return ex == null;
    }

    static byte[] readEntry(String name) {
	int pos = 0;

	if (fileTable != null) {
	    byte[] filetable = fileTable;
	    int start = 0, end = readIntAt(filetable, 0);
	    byte[] strbuf = name.getBytes();
	    // ファイルテーブルを名前で二分探索
	    while (start < end) {
		int pivot = (start + end) / 2;
		int filetableBase = readIntAt(filetable, pivot * 12 + 4);
		int res = 0;
		for (int i = 0; i < strbuf.length; i++) {
		    if (res == 0) {
			res = (filetable[filetableBase + i] & 0xff) - (strbuf[i] & 0xff);
		    } else {
			break;
		    }
		}
		if (res == 0) {
		    res = filetable[filetableBase + strbuf.length] & 0xff;
		}
		if (res == 0) {
		    pos = (pivot * 12) + 8;
		    break;
		} else if (res > 0) {
		    end = pivot;
		} else {
		    start = pivot + 1;
		}
	    }
	}
	if (pos != 0) {
	    DataInputStream dis = null;
	    try {
		String path = getExpansionFilePath();
		dis = new DataInputStream(new FileInputStream(path));
		// The data offset counts from the start of the file, so skipping it on a fresh stream
		// reaches the entry; the next int is its stored byte count.
		int dataoff = readIntAt(fileTable, pos);
		dis.skip(dataoff);
		int dataenc = readIntAt(fileTable, pos + 4);
		byte[] buf = new byte[dataenc];
		int readCnt = 0;
		while (readCnt < buf.length) {
		    int read = dis.read(buf, readCnt, buf.length - readCnt);
		    readCnt += read;
		}
		// Entry bytes are decoded with their file position and gunzipped; any exception yields
		// null.
		decode(buf, 400 * 1024 * 1024 + dataoff);
		return DLActivity.gunzip(buf);
	    } catch (Exception e) {
	    } finally {
		try {
		    dis.close();
		} catch (Exception e) {
		}
	    }
	}

	return null;
    }

    private static String callerLocation() {
        StackTraceElement[] stack = new Exception().getStackTrace();
        int lv = 1;
        // Index 0 is this method, so the search starts at its caller and passes over frames whose
        // method name contains '$'.
        while (stack[lv].getMethodName().contains("$")) {
            lv++;
        }
        return
        stack[lv].getFileName() +
        "(" + stack[lv].getLineNumber() + "): " +
        stack[lv].getMethodName() + "()";
    }

    private void startDownload() {
        // Set first so a recreated activity shows the progress dialog (id 1) instead of the
        // prompt.
        downloading = true;

        if (forceDownload) {
            // Deleting the file makes the downloader treat it as missing.
            deleteExpansionFile();
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.dl_please_wait)); 
        progressDialog.setMessage(getString(R.string.dl_preparing)); 
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(1);
        progressDialog.setCancelable(false);
        progressTimer = new Timer();
        // The progress task runs every second after a one-second delay.
        progressTimer.schedule(new DownloadProgressTask(this), 1000, 1000);

	try {
	    Intent intent = getIntent();
	    Intent launchIntent = new Intent(this, getClass());
	    // The pending intent reopens this activity with the original action and categories when
	    // the downloader service fires it.
	    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    launchIntent.setAction(intent.getAction());
	    if (intent.getCategories() != null) {
		for (String cate : intent.getCategories()) {
		    launchIntent.addCategory(cate);
		}
	    }
	    PendingIntent startDownloads = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

	    // ダウンロードの開始
	    int res = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, startDownloads, CustomDownloaderService.class);
	    // No download needed means the file is present, so the table is loaded and MainActivity
	    // started; otherwise results arrive through the callbacks below.
	    if (res == DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
		if (DLActivity.loadFileTable()) {
		    startActivity(new Intent(this, MainActivity.class));
		    finish();
		} else {
		    Log.e("DLActivity", callerLocation() + ": 1: DL Error");
		    showError(getString(R.string.dl_download_error));
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    void showError(String message) {
	// Posted with runOnUiThread because callers such as onDownloadStateChanged may not be on the
	// UI thread.
	runOnUiThread(new DownloadMessageDialogRunnable(this, message));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = this;

        // A valid table sends the user straight to MainActivity and finishes before any downloader
        // stub is created.
        if (forceDownload || !DLActivity.loadFileTable()) {
            setContentView(new SurfaceView(this));
        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }

        // Connected in onResume and disconnected in onStop; it stays null when onCreate returned
        // early.
        downloaderStub = DownloaderClientMarshaller.CreateStub(this, CustomDownloaderService.class);

        // Id 0 asks the user first; id 1 goes straight to the progress dialog while a download is
        // already running.
        showDialog(downloading ? 1 : 0);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 0) {
            return new AlertDialog.Builder(DLActivity.this).setTitle(getString(R.string.dl_please_wait))
                    .setMessage(getString(R.string.dl_please_wait_data))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.dl_alert_positive_button), new DownloadShowDialogListener(this))
                    .setNegativeButton(getString(R.string.dl_alert_negative_button), new DownloadExitClickListener(this))
                    .create();
        } else if (id == 1) {
            // Building dialog 1 starts the download, and startDownload creates the progressDialog
            // returned here.
            startDownload();
            return progressDialog;
        }
        return null;
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        if (progressDialog != null) {
            // Long totals from the downloader are cast to int for the dialog.
            progressDialog.setMax((int)progress.mOverallTotal);
            progressDialog.setProgress((int)progress.mOverallProgress);
        }
    }

    @Override
    public void onDownloadStateChanged(int state) {
        boolean indeterminate = true;

        switch (state) {
            case IDownloaderClient.STATE_IDLE :
            case IDownloaderClient.STATE_FETCHING_URL :
            case IDownloaderClient.STATE_CONNECTING : {
                indeterminate = true;
                break;
            }
            case IDownloaderClient.STATE_DOWNLOADING : {
                indeterminate = false;
                break;
            }
            case IDownloaderClient.STATE_COMPLETED : {
                // Cleared so a later onCreate shows the prompt instead of the progress dialog.
                downloading = false;
                if (DLActivity.loadFileTable()) {
                    runOnUiThread(new DownloadCompleteRunnable(this));
                } else {
                    Log.e("DLActivity", callerLocation() + ": 2: DL Error");
                    showError(getString(R.string.dl_download_error));
                }
                return;
            }
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION :
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION : {
                // モバイル回線でのダウンロードを許可して再開
                downloaderService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
                downloaderService.requestContinueDownload();
                indeterminate = false;
                break;
            }
            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE : {
                showError(getString(R.string.dl_sdcard_error));
                indeterminate = false;
                break;
            }
            default : {
                // Any other state shows the error dialog and leaves the indeterminate flag true.
                runOnUiThread(new DownloadErrorDialogRunnable(this));
                break;
            }
        }

        if (progressDialog != null) {
            progressDialog.setIndeterminate(indeterminate);
        }
    }

    @Override
    protected void onResume() {
        // Connecting leads to onServiceConnected, which creates the service proxy and registers
        // this client's messenger.
        if (downloaderStub != null) downloaderStub.connect(this);
        super.onResume();
    }

    @Override
    public void onServiceConnected(Messenger m) {
        downloaderService = DownloaderServiceMarshaller.CreateProxy(m);
        downloaderService.onClientUpdated(downloaderStub.getMessenger());
    }

    @Override
    protected void onStop() {
	if (downloaderStub != null) downloaderStub.disconnect(this);
	super.onStop();
    }

}

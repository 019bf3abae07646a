/*
 * Forwards cloud account calls to a CloudManagerDriver and keeps app data in the Drive appdata
 * folder through the driver's Drive service. Initialize must supply the driver before any other
 * call, since every method dereferences it. The public delete, write and read methods first
 * require the driver to report the cloud enabled and logged in. They then find files by a title
 * query and delete, update, insert or download them. A write packs the compressed and meta
 * payloads behind an eight-byte length header into one .combined file, and a read returns that
 * file's raw bytes unparsed.
 */
package net.lorvivik.cloud;

import android.content.Intent;
import android.util.Log;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class CloudManager {

    static private final boolean RELEASE = true;
    private static final String TAG = "Cloud";

    /**
     * With RELEASE set to true, each of these logging switches evaluates to false.
     */
    private static final boolean veryVerbose = false && !RELEASE;
    private static final boolean verbose = false && !RELEASE;
    private static final boolean debug = false && !RELEASE;
    private static final boolean info = false || debug || verbose;

	// Returns "file(line): method()" of the caller, skipping synthetic accessor frames
	protected static String callerLocation() {
		// Index 0 is this method itself, so the search starts at index 1, the method that called
		// it; frames whose names contain $ are synthetic accessors and are skipped.
		StackTraceElement[] stackTrace = new Exception().getStackTrace();
		int layer = 1;
		while (stackTrace[layer].getMethodName().contains("$"))
			layer++;
		String callerLocation = stackTrace[layer].getFileName() + "("
				+ stackTrace[layer].getLineNumber() + "): "
				+ stackTrace[layer].getMethodName() + "()";
		return callerLocation;
	}

    /**
     * Request codes the driver passes to startActivityForResult and matches again in its
     * OnActivityResult.
     */
    protected final static int ACTIVITY_GDC_ACCOUNT_PICKER = 1004;
    protected final static int ACTIVITY_GDC_AUTHORIZATION = 1005;
	
	/**
	 * Values reported by GdcGetLoginCancelReason: NONE after a fresh login or logoff,
	 * NOPICKACCOUNT when the account picker is cancelled, NOAUTHORIZATION when authorization is
	 * cancelled.
	 */
	public static final int GDCLOGINCANCELREASON_OTHER = -1;
	public static final int GDCLOGINCANCELREASON_NONE = 0;
	public static final int GDCLOGINCANCELREASON_NOPICKACCOUNT = 1;
	public static final int GDCLOGINCANCELREASON_NOAUTHORIZATION = 2;

    private CloudManagerDriver mGdc;

    /**
     * Must be called before any Gdc method, because every one of them dereferences mGdc.
     */
    public void Initialize(CloudManagerDriver gdc) {
        mGdc = gdc;
    }

    public int GdcSynchronize() {
        return mGdc.Synchronize();
    }

    public int GdcAdmitUserChange() {
        return mGdc.AdmitUserChange();
    }

    public int GdcCloudLogin() {
        return mGdc.CloudLogin();
    }

    public int GdcCloudLogoff() {
        return mGdc.CloudLogoff();
    }

    public int GdcCloudLogout() {
        return mGdc.CloudLogout();
    }

    public int GdcGetEnableCloud() {
        return mGdc.GetEnableCloud();
    }

    public int GdcGetLoginCancelReason() {
        return mGdc.GetLoginCancelReason();
    }

    public int GdcGetLogined() {
        return mGdc.GetLogined();
    }

    public int GdcGetUserChanged() {
        return mGdc.GetUserChanged();
    }

    public boolean GdcOnActivityResult(int requestCode, int resultCode,
            Intent data) {
        return mGdc.OnActivityResult(requestCode, resultCode, data);
    }

    public void GdcSetEnableCloud(int sw) {
        mGdc.SetEnableCloud(sw);
    }

    /**
     * Returns 0 on success, and -1 when the cloud is disabled, the session is not logged in, or
     * the main file cannot be deleted.
     */
    public final int GdcDeleteCloud(String cloudId) {
    	int ret = -1;

    	if (!mGdc.getGdcCloudEnabled()) {
    		Log.e(TAG, callerLocation() + ": failed: Cloud is not Enabled");
    		return ret;
    	}

    	if (!mGdc.getGdcLogined()) {
    		Log.e(TAG, callerLocation() + ": failed: not logined");
    		return ret;
    	}

        // The .meta companion is removed first and its result is ignored, so a missing meta file
        // does not fail the call; only the delete of cloudId itself decides the return value.
        GdcDeleteFile(cloudId + ".meta");
        if (GdcDeleteFile(cloudId) < 0) {
    		Log.e(TAG, callerLocation() + ": failed: delete error");
    		return ret;
        }

    	ret = 0;
		return ret;
    }
    
    private final int GdcDeleteFile(String fileName) {

        try {

        	// Backslashes are doubled before quotes are escaped; in the other order, the backslash
        	// added before each quote would itself be doubled and the quote left unescaped. The
        	// search is limited to the appdata folder.
        	String query = "title contains '"
        			+ String.valueOf(fileName).replace("\\", "\\\\").replace("'", "\\'")
        			+ "' and 'appdata' in parents";
        	FileList list = mGdc.getGdcService().files().list().setQ(query).execute();
        	// Only the first returned item is deleted; an empty result logs a warning and returns
        	// -1 without touching the login state.
        	if (list != null && list.getItems().size() > 0) {
        		File file = list.getItems().get(0);
        		mGdc.getGdcService().files().delete(file.getId()).execute();
        	} else {
        		Log.w(TAG, callerLocation() + ": no file: filename=[" + fileName + "]");
        		return -1;
        	}

        	return 0;

        } catch (GoogleJsonResponseException e) {
            e.printStackTrace();
            GdcCloudLogout();
        } catch (IOException e) {
            e.printStackTrace();
            GdcCloudLogoff();
        } catch (final Exception e) {
            e.printStackTrace();
            GdcCloudLogoff();
        }

		Log.e(TAG, callerLocation() + ": failed");
    	return -1;
    }

    public final int GdcWriteToCloud(String cloudId, byte[] compData,
            byte[] metaData) {
    	int ret = -1;

    	if (!mGdc.getGdcCloudEnabled()) {
    		Log.e(TAG, callerLocation() + ": failed: Cloud is not Enabled");
    		return ret;
    	}

    	if (!mGdc.getGdcLogined()) {
    		Log.e(TAG, callerLocation() + ": failed: not logined");
    		return ret;
    	}

    	// Header: compData length and metaData length, 32-bit little-endian each
    	int combinedLength = 8 + compData.length + metaData.length;
    	// The total size is the 8 header bytes plus both payloads, so a reader can split the blob
    	// using the two stored lengths.
    	byte[] combinedData = new byte[combinedLength];
    	// Example: a 300-byte compData (0x12C) gives header bytes 2C 01 00 00, and metaData then
    	// starts at offset 308.
    	combinedData[0] = (byte)((compData.length >> 0) & 0xFF);
    	combinedData[1] = (byte)((compData.length >> 8) & 0xFF);
    	combinedData[2] = (byte)((compData.length >> 16) & 0xFF);
    	combinedData[3] = (byte)((compData.length >> 24) & 0xFF);
    	combinedData[4] = (byte)((metaData.length >> 0) & 0xFF);
    	combinedData[5] = (byte)((metaData.length >> 8) & 0xFF);
    	combinedData[6] = (byte)((metaData.length >> 16) & 0xFF);
    	combinedData[7] = (byte)((metaData.length >> 24) & 0xFF);
    	System.arraycopy(compData, 0, combinedData, 8, compData.length);
    	System.arraycopy(metaData, 0, combinedData, compData.length + 8, metaData.length);

    	// Returns -1 when the upload fails; an existing .combined file is overwritten, otherwise a
    	// new one is created.
    	if (!GdcWriteFile(cloudId + ".combined",
    			combinedData, "m2lib data", "application/octet-stream")) {
    		return ret;
    	}

    	ret = 0;
		return ret;
    }

    /**
     * Returns the raw .combined bytes, header included, or null when the cloud is disabled, the
     * session is not logged in, or the download fails.
     */
    public final byte[] GdcReadFromCloud(String cloudId) {
    	final byte[] failResult = null;

    	if (!mGdc.getGdcCloudEnabled()) {
    		Log.e(TAG, callerLocation() + ": failed: Cloud is not Enabled");
    		return failResult;
    	}

    	if (!mGdc.getGdcLogined()) {
    		Log.e(TAG, callerLocation() + ": failed: not logined");
    		return failResult;
    	}

    	byte[] readData  = GdcReadFile(cloudId + ".combined");

    	if (readData == null) {
    		Log.e(TAG, callerLocation() + ": failed: cannot read combined data");
    		return failResult;
    	}

		return readData;
    }

    private final byte[] GdcReadFile(String fileName) {

        try {

        	String query = "title contains '"
        			+ String.valueOf(fileName).replace("\\", "\\\\").replace("'", "\\'")
        			+ "' and 'appdata' in parents";
        	FileList list = mGdc.getGdcService().files().list().setQ(query).execute();
        	if (list != null && list.getItems().size() > 0) {
        		File file = list.getItems().get(0);
        		// The download goes through the Drive service's own request factory, so the GET
        		// carries the same credential as the list query.
        		String downloadUrlString = file.getDownloadUrl();
        		GenericUrl downloadUrl = new GenericUrl(downloadUrlString);
        		HttpResponse response = mGdc.getGdcService()
        			.getRequestFactory().buildGetRequest(downloadUrl)
        			.execute();
        		InputStream is = response.getContent();
        		ByteArrayOutputStream bout = new ByteArrayOutputStream();
        		byte[] buf = new byte[1024];
        		int len;
        		// read returns -1 only at end of stream, so the loop copies each chunk of up to
        		// 1024 bytes until the body is exhausted.
        		while ((len=is.read(buf))>=0) {
        			bout.write(buf,0,len);
        		}
        		byte[] data = bout.toByteArray();
        		return data;
        	}
        	// When no file matches, a one-byte array is returned instead of null, so
        	// GdcReadFromCloud hands it to its caller as data.
        	byte[] data = new byte[1];

        	return data;

        } catch (GoogleJsonResponseException e) {
            e.printStackTrace();
            GdcCloudLogout();
        } catch (IOException e) {
            e.printStackTrace();
            GdcCloudLogoff();
        } catch (final Exception e) {
            e.printStackTrace();
            GdcCloudLogoff();
        }

		Log.e(TAG, callerLocation() + ": failed");
    	return null;
    }

    private final boolean GdcWriteFile(String fileName, byte[] data, String description, String mimeType) {
        try {

            // The content type is left null; title, description and MIME type are set only when a
            // new file is inserted.
            ByteArrayContent contentStream = new ByteArrayContent(null, data);

            String query = "title contains '"
            		+ String.valueOf(fileName).replace("\\", "\\\\").replace("'", "\\'")
            		+ "' and 'appdata' in parents";
        	FileList list = mGdc.getGdcService().files().list().setQ(query).execute();
        	// An existing match is updated with its own metadata and the new content, so its title
        	// and parent stay as they were; otherwise a new file is inserted under the appdata
        	// parent that the list queries search.
        	if (list != null && list.getItems().size() > 0) {
        		File file = list.getItems().get(0);
        		mGdc.getGdcService().files().update(file.getId(), file, contentStream).execute();
        	} else {
        		File file = new File();
        		file.setTitle(fileName);
        		file.setDescription(description);
        		file.setMimeType(mimeType);
        		ParentReference parentReference = new ParentReference();
        		parentReference.setId("appdata");
        		file.setParents(Arrays.asList(parentReference));
        		mGdc.getGdcService().files().insert(file, contentStream).execute();
        	}

        	return true;

        } catch (GoogleJsonResponseException e) {
            e.printStackTrace();
            GdcCloudLogout();
        } catch (IOException e) {
            e.printStackTrace();
            GdcCloudLogoff();
        } catch (final Exception e) {
            e.printStackTrace();
            GdcCloudLogoff();
        }

    	Log.e(TAG, callerLocation() + ": failed");
    	return false;
    }

}

/*
 * Hosts a native game engine in an Android activity: a GLSurfaceView drives onDrawFrame, which
 * passes the touch state to the native library and then calls its render. Static methods expose
 * assets, font glyphs, textures, save paths, settings and UI actions, mostly through the shared
 * static instance. Assets come either from a zip file opened in onCreate or from DLActivity, and
 * useZipData picks which. Keys, gamepad axes and touches are folded into the keyState bits and the
 * touch arrays, which the frame loop reads under the activity's lock. Pausing is handed over to
 * the GL thread: onPause marks the activity paused, and the next frame taken with the keyguard
 * unlocked resumes the engine. Google Play Games sign-in, achievements and store links run
 * alongside, with an auto-login refusal flag kept in shared preferences.
 */
package com.valvirio.android_googleplay.FFIV_GP;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.plus.Plus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MainActivity extends Activity implements
	GLSurfaceView.Renderer,
	GoogleApiClient.ConnectionCallbacks,
	GoogleApiClient.OnConnectionFailedListener
{
	/**
	 * Runs when the class is initialised, so every native method below is bound before onCreate
	 * calls init.
	 */
	static
	{
		Log.w("Main", "loadLibrary Start");
		System.loadLibrary("ff4proxy");
		Log.w("Main", "loadLibrary End");
	}

	/**
	 * Set only in onSurfaceCreated on the GL thread, not in onCreate; several static helpers check
	 * it for null before use.
	 */
	static public MainActivity instance;
	
	public native int init(String packageName);
	public native void resume();
	public native void resumeFont();
	public native void render();
	/**
	 * state and oldState are the current and previous touch counts; the coordinates are fractions
	 * of the letterboxed viewport, from 0 up to but not including 1, as onTouchEvent computes
	 * them.
	 */
	public native void touch(int state, int oldState, float x1, float y1, float x2, float y2);
	public native void pause();
	public native void quit();
	public native void release();
	
	GLSurfaceView glView = null;
	MainEglWindowSurfaceFactory surfaceFactory = null;
	MainEglContextFactory contextFactory = null;
	EditText inputField;
	/**
	 * Nulled when a text dialog is opened, and handed out once by getEditText, which nulls it
	 * again.
	 */
	String pendingText;

	/**
	 * Frames per second used by getCurrentFrame to turn wall-clock milliseconds into frame
	 * numbers.
	 */
	static int fps = 30;
	/**
	 * Slots for at most two touch points, already normalised to the viewport.
	 */
	float[] touchX = new float[2];
	float[] touchY = new float[2];
	/**
	 * Set by onSurfaceChanged and cleared by onPause; onDrawFrame skips frames while it is false.
	 */
	boolean surfaceReady = false;
	/**
	 * Number of touch points inside the viewport; prevTouchCount holds the count from the last
	 * frame sent to native code.
	 */
	int touchCount;
	int prevTouchCount;
	/**
	 * Bitmask of held inputs, built from keyMap, the back button and the gamepad axes; for example
	 * 0x0001 and 0x0002 are face buttons and 0x10 to 0x80 are the four directions.
	 */
	int keyState;
	/**
	 * Viewport rectangle in surface pixels, as set by setViewportSize or setViewportMode; resWidth
	 * and resHeight hold the full surface size.
	 */
	static int viewPosX;
	static int viewPosY;
	static int viewWidth;
	static int viewHeight;
	static int resWidth;
	static int resHeight;
	
	/**
	 * Opened in onCreate only when useZipData is true; in the other case DLActivity serves every
	 * asset read.
	 */
	static ZipFile zipFile = null;
	
	static boolean useZipData = false;
	
	static int retryLimit = 10;
	
	/**
	 * Gates every frame: onDrawFrame returns without drawing while this is false.
	 */
	static boolean ready = false;
	
	/**
	 * Index into the language folder table in loadFile, read from the first byte of a raw resource
	 * in onCreate; languageAlt keeps that first value while setLanguage may change language.
	 */
	int language;
	int languageAlt;
	
	/**
	 * Stored by setBackLight just before it posts its runnable to the UI thread.
	 */
	static boolean backLightOn = false;
	
	/**
	 * Chooses between the 800:480 and the 960:640 frame in setViewportSize.
	 */
	public static boolean wideMode = true;

	public static int getViewPosX()
	{
		return viewPosX;
	}
	
	public static int getViewPosY()
	{
		return viewPosY;
	}
	
	public static int getViewWidth()
	{
		return viewWidth;
	}

	public static int getViewHeight()
	{
		return viewHeight;
	}

	public static int getResWidth()
	{
		return resWidth;
	}
	
	public static int getResHeight()
	{
		return resHeight;
	}
	
	/**
	 * exiting stops rendering and keeps appEnd from calling System.exit; paused and
	 * fontResumePending carry a pause over from onPause to the next frame.
	 */
	boolean exiting;
	boolean paused;
	boolean fontResumePending;
	boolean signInPending;

	/**
	 * Maps a sound name to a file name, then looks in the BGM, SE and VOICE folders in that order;
	 * the first hit wins, and null means none was found. Example: "bgm01" becomes "bgm01.akb",
	 * while a name containing "voice/", such as "voice/v001.akb", loses its first six characters
	 * and becomes "v001.akb".
	 */
	public static byte[] loadSound(String src)
	{
		byte[] wave = null;

		String fileName;
		
		if ( ( src.compareTo("") == 0 ) || ( src.indexOf("voice/") == -1 ) )
		{
			fileName = src + ".akb";
		}
		else
		{
			fileName = src.substring( 6 );
		}
		
		if ( wave == null )
		{
			wave = readAsset("files/SOUND/BGM/" + fileName);
		}
		
		if ( wave == null )
		{
			wave = readAsset("files/SOUND/SE/" + fileName);
		}
		
		if ( wave == null )
		{
			wave = readAsset("files/SOUND/VOICE/" + fileName);
		}

		return wave;
	}

	/**
	 * Applies the same name mapping and folder order as loadSound, but only checks whether the
	 * file exists.
	 */
	public static boolean isSoundFileExist(String src)
	{
		boolean found = false;

		String fileName;

		if ( ( src.compareTo("") == 0 ) || ( src.indexOf("voice/") == -1 ) )
		{
			fileName = src + ".akb";
		}
		else
		{
			fileName = src.substring( 6 );
		}

		if ( !found )
		{
			found = isFileExist("files/SOUND/BGM/" + fileName);
		}

		if ( !found )
		{
			found = isFileExist("files/SOUND/SE/" + fileName);
		}

		if ( !found )
		{
			found = isFileExist("files/SOUND/VOICE/" + fileName);
		}

		return found;
	}

	/**
	 * In zip mode an entry counts as present only if a stream can be opened for it; any exception
	 * means absent. The stream is closed in finally, and errors from closing are ignored.
	 */
	public static boolean isFileExist(String fileName)
	{
		boolean found = false;
		
		if ( useZipData )
		{
			InputStream stream = null;
			
			try
			{
				ZipEntry entry = zipFile.getEntry(fileName);
				stream = zipFile.getInputStream(entry);
				
				found = true;
			}
			catch (Exception e)
			{
			}
			finally
			{
				try
				{
					stream.close();
				}
				catch (Exception e)
				{
				}
			}
		}
		else
		{
			found = DLActivity.containsEntry(fileName);
		}

		return found;
	}
	
	/**
	 * Looks in the language folder first, then in the shared files folder. Example: with language
	 * 1 and "msg/a.msd" it tries "en.lproj/msg/a.msd" and then "files/msg/a.msd". The extension
	 * starts at the last dot, and a name with no dot gets an empty extension.
	 */
	public static byte[] loadFile(String src)
	{
		byte[] res = null;
		String[] langDir =
		{
			"ja", "en", "fr", "de", "it", "es", "zh_CN", "zh_TW", "ko", "pt_BR", "ru", "th"
		};
		int pos = src.lastIndexOf('.');
		if ( pos == -1 )
		{
			pos = src.length();
		}
		String ext = src.substring(pos);

		if ( res == null )
		{
			res = readAsset(langDir[instance.language] + ".lproj/" + src);
		}
		if ( res == null )
		{
			res = readAsset("files/" + src);
		}
		if ( res == null )
		{
			return null;
		}
		
		if ( ext.equals(".msd") )
		{
			// Only .msd files whose name does not start with 'e' go through decodeString; every
			// other file is returned as read.
			if ( src.charAt(0) != 'e' )
			{
				res = decodeString(res);
			}
		}
		
		return res;
	}
	
    /**
     * Returns the whole entry as bytes, or null if any step throws; outside zip mode the read is
     * left to DLActivity.readEntry.
     */
    static byte[] readAsset(String fileName)
    {
    	byte[] data = null;
    	int size = 0;
    	
		if ( useZipData )
		{
			InputStream stream = null;
			
			try
			{
				ZipEntry entry = zipFile.getEntry(fileName);
				int len = 0;
				
				stream = zipFile.getInputStream(entry);
				
				size = (int) entry.getSize();
				data = new byte[size];
				
        		// A single read may return fewer bytes than asked for, so the loop keeps reading
        		// until the number of bytes given by the entry's size has been read.
        		while (len < size)
        		{
        			len += stream.read(data, len, size - len);
        		}
			}
			catch (Exception e)
			{
				data = null;
			}
			finally
			{
				try
				{
					stream.close();
				}
				catch (Exception e)
				{
				}
			}
		}
		else
		{
			data = DLActivity.readEntry(fileName);
		}

    	return data;
    }

	/**
	 * Returns width and height followed by the ARGB pixels row by row; for example a 4x2 image
	 * gives an array of 10 ints. inScaled is false so that density scaling cannot change the pixel
	 * size of the decoded image.
	 */
	public static int[] loadTexture(byte[] data)
	{
    	BitmapFactory.Options	option = new BitmapFactory.Options();
    	option.inScaled = false;
		
		Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, option);
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		int[] pixels = new int[w * h + 2];

		pixels[0] = w;
		pixels[1] = h;
		
		bmp.getPixels(pixels, 2, w, 0, 0, w, h);
		bmp.recycle();
		
		return pixels;
	}

	/**
	 * Languages 6 and 7 (zh_CN and zh_TW in loadFile's table) return the bytes unchanged. For the
	 * others the layout is rebuilt: a 16-byte header whose bytes 8 to 11 hold a little-endian
	 * count, then 12-byte records whose bytes 8 to 11 hold a string offset. Each string's length
	 * is the next record's offset minus its own, or the file length minus its own for the last
	 * record.
	 */
	public static byte[] decodeString(byte[] string)
	{
		byte[] res = null;
		
		if ( ( instance.language == 6 ) || ( instance.language == 7 ) )
		{
			res = string;
		}
		else
		{
			// The output buffer is twice the input size, which leaves room for the two zero bytes
			// added after each string.
			byte[] decode = new byte[string.length * 2];
			int totalCount = (string[8] & 0xff) | ((string[9] & 0xff) << 8) | ((string[10] & 0xff) << 16) | ((string[11] & 0xff) << 24);
	        int decodePos = 16 + ( totalCount * 12 );

			// Header and record table are copied unchanged; their offsets are rewritten in the
			// loop. Example: a count of 2 means the table ends at 16 + 2 * 12 = 40, so strings
			// start at 40.
			System.arraycopy(string, 0, decode, 0, decodePos);
			
			for ( int i = 0; i < totalCount; i++ )
			{
	        	// Offsetをセット
	        	decode[16 + ( 0 + 8 ) + i * 12 + 0] = (byte)(decodePos >> 0);
	        	decode[16 + ( 1 + 8 ) + i * 12 + 0] = (byte)(decodePos >> 8);
	        	decode[16 + ( 2 + 8 ) + i * 12 + 0] = (byte)(decodePos >> 16);
	        	decode[16 + ( 3 + 8 ) + i * 12 + 0] = (byte)(decodePos >> 24);
	
	        	// １文取得
		        int inputPos = 0;
		        byte[] buf1 = null;
		            
		        inputPos = (string[16 + ( 0 + 8 ) + i * 12] & 0xff) | ((string[16 + ( 1 + 8 ) + i * 12] & 0xff) << 8) | ((string[16 + ( 2 + 8 ) + i * 12] & 0xff) << 16) | ((string[16 + ( 3 + 8 ) + i * 12] & 0xff) << 24);
	            
		        int stringLength = 0;
		        if ( i < totalCount - 1 )
		        {
			        stringLength =
			        	((string[16 + ( 0 + 8 + 12 ) + i * 12] & 0xff) | ((string[16 + ( 1 + 8 + 12 ) + i * 12] & 0xff) << 8) | ((string[16 + ( 2 + 8 + 12 ) + i * 12] & 0xff) << 16) | ((string[16 + ( 3 + 8 + 12 ) + i * 12] & 0xff) << 24))
			            - ((string[16 + ( 0 + 8 ) + i * 12] & 0xff) | ((string[16 + ( 1 + 8 ) + i * 12] & 0xff) << 8) | ((string[16 + ( 2 + 8 ) + i * 12] & 0xff) << 16) | ((string[16 + ( 3 + 8 ) + i * 12] & 0xff) << 24));
		        }
		        else
		        {
		        	stringLength = string.length - ((string[16 + ( 0 + 8 ) + i * 12] & 0xff) | ((string[16 + ( 1 + 8 ) + i * 12] & 0xff) << 8) | ((string[16 + ( 2 + 8 ) + i * 12] & 0xff) << 16) | ((string[16 + ( 3 + 8 ) + i * 12] & 0xff) << 24));		        
		        }

		        // If the offsets give a size or range that cannot be copied, a single zero byte
		        // takes the string's place.
		        try
		        {
		        	buf1 = new byte[stringLength];
		        	System.arraycopy(string, inputPos, buf1, 0, stringLength);
		        }
		        catch (Exception e)
		        {
		        	buf1 = new byte[1];
		        }

		        System.arraycopy(buf1, 0, decode, decodePos, buf1.length);
		        inputPos += stringLength;
	
		        // Each string is followed by two zero bytes. Example: a 5-byte string at 40 gets
		        // zeros at 45 and 46, and the next string starts at 47.
		        decode[decodePos + buf1.length] = 0;
		        decodePos += buf1.length + 1;
		        decode[decodePos] = 0;
		        decodePos += 1;
			}

			trace("decodeString " + totalCount);

			res = new byte[decodePos];
			System.arraycopy(decode, 0, res, 0, decodePos);
		}

		return res;
	}
	
	/**
	 * Draws text into a size-by-size ARGB bitmap at text size baseSize. The result holds the first
	 * character's advance width (never below 0), the x and y shifts, the top and bottom rows of
	 * the ink, and then size * size pixels from index 5.
	 */
	public static int[] drawFont(String text, int size, int baseSize, int offsetY)
	{
		Paint p = new Paint();
		
		p.setTextSize(baseSize);
	
		Paint.FontMetrics frm = p.getFontMetrics();
		Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		
		int dx = 0;
		int dy = 0;
		// Places the baseline so that the middle between the font's top and bottom metrics lands
		// on offsetY.
		int baseY = (int)(offsetY - (frm.bottom + frm.top) / 2.0f);

		Rect bounds = new Rect();

		p.getTextBounds(text, 0, text.length(), bounds);
		// Shifts the text so its ink starts at pixel 1 or later. Example: bounds.left of -2 gives
		// dx = 3, so the left edge lands at x = 1.
		if ( bounds.left < 1 ) dx -= bounds.left - 1;
		if ( baseY + bounds.top < 1 ) dy -= baseY + bounds.top - 1;
		float[] widths = new float[text.length()];
		p.getTextWidths(text, widths);

		p.setAntiAlias(true);

		c.drawText(text, dx, baseY + dy, p);
	
		int[] result = new int[size * size + 5];
		result[0] = (int)widths[0];
		if ( result[0] < 0 ) result[0] = 0;
		result[1] = dx;
		result[2] = dy;
		result[3] = bounds.top + baseY + dy;
		result[4] = dy + (bounds.bottom + baseY);
		bmp.getPixels(result, 5, size, 0, 0, size, size);
		bmp.recycle();
		
		return result;
	}
	
	public static void setFPS(int fps)
	{
		MainActivity.fps = fps;
	}

	/**
	 * Frame number = milliseconds * fps / 1000, so at 30 fps one second gives frame 30. Yields in
	 * a loop until that number differs from the one passed in, then returns the new number.
	 */
	public static long getCurrentFrame(long frame)
	{
		long c = System.currentTimeMillis() * fps / 1000;
		while (c == frame)
		{
			try {Thread.yield();} catch(Exception e){}
			c = System.currentTimeMillis() * fps / 1000;
		}
	    return c;            
	}
	
	/**
	 * Does nothing; calls to it have no effect.
	 */
	public static void trace(String text)
	{
	}
	
	/**
	 * Mode 0 lets the back key fall through to the system and clears keyState so that no bits stay
	 * held; mode 1 maps back to 0x8000, and any other mode maps it to 0x4000.
	 */
	public static void assignBackButton(int res)
	{
		instance.backButtonMode = res;
		if ( res == 0 )
		{
			instance.keyState = 0;
		}
	}
	
	public static void setLanguage(int f)
	{
		instance.language = f;
	}
	
	int backButtonMode;
	
	public static int getLanguage()
	{
		return instance.language;
	}
	
	public static int getLanguage2()
	{
		return instance.languageAlt;
	}
	
	/**
	 * Returns the current keyState bitmask; nothing here queues events, so only the bits held at
	 * the moment are seen.
	 */
	public static int getKeyEvent()
	{
		return instance.keyState;
	}
	
	public static void setBackLight(boolean on)
	{
		if ( instance != null )
		{
			backLightOn = on;
			instance.runOnUiThread(new KeepScreenOnRunnable());
		}
	}
	
	public static String getEditText()
	{
		String res = instance.pendingText;
		
		instance.pendingText = null;
		
		return res;
	}
	
	public static void startDownload()
	{
		instance.runOnUiThread(new ShowDialogRunnable());
	}
	
	/**
	 * Clears any earlier text before the dialog is posted to the UI thread, so getEditText returns
	 * null until new input is set.
	 */
	public static void createEditText(String text, int maxLength)
	{
		instance.pendingText = null;
		instance.runOnUiThread(new ShowTextInputDialogRunnable(text,maxLength));
	}

	/**
	 * Overrides the viewport that setViewportSize worked out; the next onSurfaceChanged recomputes
	 * it from wideMode.
	 */
	public static void setViewportMode(int x, int y, int w, int h, boolean wide)
	{
		viewPosX = x;
		viewPosY = y;
		viewWidth  = w;
		viewHeight = h;
		wideMode = wide;
	}

	public static void linkFF4A()
	{
		instance.runOnUiThread(new OpenFf4aRunnable());
	}
	
	public static void openFF4A()
	{
		instance.runOnUiThread(new LaunchFf4aOrMarketRunnable());
	}

	public static void startCloud()
	{
		instance.runOnUiThread(new LaunchCloudActivityRunnable());
	}
	
	public static void webTo()
	{
		instance.runOnUiThread(new OpenAppRecommendRunnable());
	}

	/**
	 * Returns the path encoded as UTF-8, or null when there is no instance or the encoding fails.
	 */
	public static byte[] getSaveDataPath()
	{
		try
		{
			if ( instance != null )
			{
				return (instance.getFilesDir().getPath() + "/save.bin").getBytes("UTF-8");
			}
		}
		catch (Exception e)
		{
		}
		
		return null;
	}

	public static byte[] getStoragePath()
	{
		try
		{
			if ( instance != null )
			{
				return instance.getFilesDir().getPath().getBytes("UTF-8");
			}
		}
		catch (Exception e)
		{
		}
		
		return null;
	}
	
	/**
	 * Creates or overwrites save.bin with size zero bytes; failures are ignored, and close is
	 * tried even if opening failed.
	 */
	public static void createSaveFile(int size)
	{
		FileOutputStream os = null;
		
	    try
	    {
	    	os = instance.openFileOutput("save.bin", MODE_PRIVATE);
	    	
	    	byte[] save = new byte[size];
	    	
	    	os.write(save);
	    }
	    catch (Exception e)
	    {
	    }
	    
	    try
	    {
	    	os.close();
	    }
	    catch (Exception e)
	    {
	    }
		
	}
	
	/**
	 * Same as createSaveFile but for report_achi.bin.
	 */
	public static void createAchieveFile(int size)
	{
		FileOutputStream os = null;
		
	    try
	    {
	    	os = instance.openFileOutput("report_achi.bin", MODE_PRIVATE);
	    	
	    	byte[] save = new byte[size];
	    	
	    	os.write(save);
	    }
	    catch (Exception e)
	    {
	    }
	    
	    try
	    {
	    	os.close();
	    }
	    catch (Exception e)
	    {
	    }
		
	}
	
	public static native void encode(byte[] data, int size);

	/**
	 * Returns the TVMode preference: 0 means detect, 1 means never TV and 2 means always TV.
	 */
	public static int getDeviceAndroidTV()
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(instance);

		return pref.getInt("TVMode", 0 );
	}

	public static void setDeviceAndroidTV( int v )
	{
		PreferenceManager.getDefaultSharedPreferences(instance).edit().putInt("TVMode", v ).commit();
	}

	/**
	 * With the preference at 0 or any unknown value, the answer comes from the current UI mode
	 * type being television.
	 */
	public static boolean isDeviceAndroidTV()
	{
		Context context = instance;

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

		switch( pref.getInt("TVMode", 0 ) )
		{
		case 1:
			return false;
		case 2:
			return true;
		case 0:
		default:
			int uiMode = ((UiModeManager)context.getSystemService(UI_MODE_SERVICE)).getCurrentModeType();
			int device = (uiMode&Configuration.UI_MODE_TYPE_MASK);

			if ( device == Configuration.UI_MODE_TYPE_TELEVISION )
				return true;

			return false;
		}
	}
	
	/**
	 * The preference key must stay spelled exactly as it is, or stored refusals stop being read.
	 */
	public boolean GetAutoLoginRefusal()
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

		return pref.getBoolean("AutoLoginRefual", false );
	}

	public void SetAutoLoginRefusal( boolean b )
	{
		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("AutoLoginRefual", b ).commit();
	}
	
	/**
	 * Order matters: the API client must exist before onStart connects it, and the zip file must
	 * be open before native init can read assets.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		apiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN)
				.addApi(Games.API).addScope(Games.SCOPE_GAMES)
				.build();
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		InputStream is = null;
		try
		{
			is = getResources().openRawResource(R.raw.language);
			byte[] buf = new byte[1];
			is.read(buf);
			// The first byte of the resource becomes the language index; if the read fails the
			// language stays 0.
			language = buf[0];
			languageAlt = language;
		}
		catch ( Exception e )
		{
		}

		try
		{
			is.close();
		}
		catch ( Exception e )
		{
		}

		glView = new GLSurfaceView(this);
		contextFactory = new MainEglContextFactory(this);
		glView.setEGLContextFactory(contextFactory);
		surfaceFactory = new MainEglWindowSurfaceFactory(this);
		glView.setEGLWindowSurfaceFactory(surfaceFactory);
		glView.setRenderer(this);
		setContentView(glView);
		
		if ( useZipData )
		{
			try
			{	
				zipFile = new ZipFile(new File(DLActivity.getExpansionFilePath() + "/data.zip"));
			}
			catch (Exception e)
			{
				// Setting exiting stops all rendering, so the failure dialog is the only thing
				// left to act on.
				exiting = true;

				showDialog(1);
			}
		}
		
		if ( init(getPackageName()) != 0 )
		{
		}
	}

    /**
     * Id 0 asks to quit, id 1 reports that data.zip failed to open, and id 2 offers a download
     * with retry or ignore.
     */
    @Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;

		if ( id == 0 )
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.quit));
			builder.setMessage(getString(R.string.quit_dialog_message));
			builder.setPositiveButton(getString(R.string.ok), new QuitAppClickListener(this));
			builder.setNegativeButton(getString(R.string.cancel), new DismissClickListener(this));
			
			dialog = builder.create();
		}
		else if ( id == 1 )
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("終了確認");
			builder.setMessage("data.zipの読み込みに失敗しました。");
			builder.setPositiveButton("OK", new QuitAppClickListener(this));
			
			dialog = builder.create();
		}
		else if ( id == 2 )
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.download_dialog_title));
			builder.setMessage(getString(R.string.download_dialog_message));
			builder.setPositiveButton(getString(R.string.ok), new RetryActionClickListener(this));
			builder.setNegativeButton(getString(R.string.cancel), new IgnoreClickListener(this));
			
			dialog = builder.create();
		}

		return dialog;
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		appEnd();
	}
	
	/**
	 * Shows the quit confirmation instead of closing; exitApp closes through super.finish and so
	 * skips this dialog.
	 */
	@Override
	public void finish()
	{
		showDialog(0);
	}
	
	/**
	 * Releases native resources; System.exit runs only when no exit was already under way.
	 * Example: after exitApp has set exiting, onDestroy only releases.
	 */
	public void appEnd()
	{
		boolean e = exiting;
		exiting = true;
		release();
		
		if ( !e )
		{
			System.exit(0);
		}
	}

	/**
	 * Keys handled by handleKeyEvent are consumed; all others, and any action other than down or
	 * up, go on to the normal dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean res;
		
		if ( event.getAction() == KeyEvent.ACTION_DOWN)
		{
			res = !handleKeyEvent(event, true);
		}
		else if (event.getAction() == KeyEvent.ACTION_UP)
		{
			res = !handleKeyEvent(event, false);
		}
		else
		{
			res = true;
		}
		
		if ( res )
		{
			res = super.dispatchKeyEvent(event);
		}
		
		return res;
	}
	
	/**
	 * Returns true when the key was taken; the start button is taken without setting any bit.
	 */
	private boolean handleKeyEvent(KeyEvent keyEvent, boolean down)
	{
		boolean res = false;
		int keyCode = keyEvent.getKeyCode();
		
		if ( keyCode == KeyEvent.KEYCODE_BUTTON_START )
		{
			res = true;
		}
		else
		{
			int key = 0;
			
			if ( keyCode == KeyEvent.KEYCODE_BACK )
			{
				if ( keyEvent.isAltPressed() )
				{
					key = 1;
				}
				else
				{
					// Back in mode 0 is left unhandled so the normal dispatch handles it, and
					// through that finish shows the quit dialog.
					if ( backButtonMode == 0 )
					{
						keyState = 0;
						return res;
					}
					else if ( backButtonMode == 1 )
					{
						key = 0x8000;
					}
					else
					{
						key = 0x4000;
					}
				}
			}
			else
			{
				// Every matching row is ORed in, so a key code that appears in several rows would
				// set all of their bits.
				for ( int i = 0; i < keyMap.length; i++ )
				{
					if ( keyCode == keyMap[i][0] )
					{
						key |= keyMap[i][1];
					}
				}
			}
			
			if ( key != 0 )
			{
				// Press sets the key's bits and release clears them.
				if ( down )
				{
					keyState |= key;
				}
				else
				{
					keyState &= ~key;
				}
				
				res = true;
			}
		}
		
		return res;
	}
	
	
	/**
	 * Pairs of key code and keyState bit; keyboard, gamepad and number keys share bits so that
	 * each can stand in for the same button.
	 */
	static final int[][] keyMap =
	{
		{ KeyEvent.KEYCODE_BUTTON_A, 0x0001 },
		{ KeyEvent.KEYCODE_SPACE, 0x0001 },
		{ KeyEvent.KEYCODE_Z, 0x0001 },
		{ KeyEvent.KEYCODE_5, 0x0001 },
		{ KeyEvent.KEYCODE_BUTTON_1, 0x0001 },
		{ KeyEvent.KEYCODE_BUTTON_B, 0x0002 },
		{ KeyEvent.KEYCODE_M, 0x0002 },
		{ KeyEvent.KEYCODE_X, 0x0002 },
		{ KeyEvent.KEYCODE_0, 0x0002 },
		{ KeyEvent.KEYCODE_BUTTON_2, 0x0002 },
		{ KeyEvent.KEYCODE_DPAD_RIGHT, 0x0010 },
		{ KeyEvent.KEYCODE_DPAD_LEFT, 0x0020 },
		{ KeyEvent.KEYCODE_DPAD_UP, 0x0040 },
		{ KeyEvent.KEYCODE_DPAD_DOWN, 0x0080 },
		{ KeyEvent.KEYCODE_BUTTON_R1, 0x0100 },
		{ KeyEvent.KEYCODE_W, 0x0100 },
		{ KeyEvent.KEYCODE_BUTTON_6, 0x0100 },
		{ KeyEvent.KEYCODE_BUTTON_L1, 0x0200 },
		{ KeyEvent.KEYCODE_Q, 0x0200 },
		{ KeyEvent.KEYCODE_BUTTON_5, 0x0200 },
		{ KeyEvent.KEYCODE_BUTTON_Y, 0x0400 },
		{ KeyEvent.KEYCODE_S, 0x0400 },
		{ KeyEvent.KEYCODE_POUND, 0x0400 },
		{ KeyEvent.KEYCODE_BUTTON_4, 0x0400 },
		{ KeyEvent.KEYCODE_BUTTON_X, 0x0800 },
		{ KeyEvent.KEYCODE_A, 0x0800 },
		{ KeyEvent.KEYCODE_6, 0x0800 },
		{ KeyEvent.KEYCODE_BUTTON_3, 0x0800 },
		{ KeyEvent.KEYCODE_BUTTON_SELECT, 0x4000 },
		{ KeyEvent.KEYCODE_DPAD_CENTER, 0x10000 },
		{ KeyEvent.KEYCODE_BUTTON_THUMBL, 0x10000 },
		{ KeyEvent.KEYCODE_BUTTON_THUMBR, 0x10000 },
		{ KeyEvent.KEYCODE_MENU, 0x0400 },
		{ KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0x0400 },
	};
	
    /**
     * Unlocks only while the client is connected; exceptions are swallowed.
     */
    public static void unlockAchievement(String identifier)
    {
    	try
    	{
    		if ( ( instance != null ) && ( isOKAchievement() ) )
    		{
    			Games.Achievements.unlock(instance.apiClient, identifier);
    		}
    	}
    	catch (Exception e)
    	{
    	}
    }

    public static boolean isOKAchievement()
    {
		return ( instance != null ) && ( instance.apiClient != null ) ? instance.apiClient.isConnected() : false;
    }
    
    public static void showAchievements()
    {
    	try
    	{
	    	if ( ( instance != null ) && ( isOKAchievement() ) )
	    	{
	    		instance.startActivityForResult(Games.Achievements.getAchievementsIntent(instance.apiClient), REQUEST_ACHIEVEMENTS);
	    	}
    	}
    	catch (Exception e)
    	{
    	}
    }
    
    /**
     * Clears the refusal flag and marks an explicit request, so onConnectionFailed may start a
     * resolution again after auto sign-in has been used up.
     */
    public static void signIn()
    {
    	if ( instance != null )
    	{
    		instance.SetAutoLoginRefusal(false);
    		instance.signInRequested = true;
    		instance.apiClient.connect();
    	}
    }
    
    /**
     * Stores the refusal so that onStart stops connecting on its own.
     */
    public static void signOut()
    {
    	if ( instance != null )
    	{
    		instance.SetAutoLoginRefusal(true);

    		Games.signOut(instance.apiClient);
    		instance.apiClient.disconnect();
    	}
    }
    
    // src has the form "/<scheme>/<market path>/..."
    public void openStore( String src )
    {
    	// Example: "/foo/bar/x" becomes "foo/bar/x", giving scheme "foo" and market path "bar"; at
    	// least two slashes must follow the first one for the substrings to work.
    	src = src.substring( 1 );
    	
    	int a = src.indexOf('/');

    	String scheme = src.substring( 0, a );
    	String appcode = src.substring( a+1, src.indexOf('/', a+1) );
    	String uris[] = {
			scheme + "://",
			"market://" + appcode,
		};
    	
		// Tries the app's own scheme first, then the market link, and stops at the first one that
		// starts an activity.
		for ( a = 0; a < 2; a++ )
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse( uris[a] ) );

			try
			{
				startActivity( intent );
				break;
			}
			catch (Exception e)
			{
			}
		}
    }
    
    @Override
    protected void onStart()
    {
    	super.onStart();
    	// Connects on its own unless the user has refused sign-in.
    	if ( !GetAutoLoginRefusal() )
    	{
    		apiClient.connect();
    	}
    }

    @Override
    protected void onStop()
    {
    	super.onStop();
    	if ( apiClient.isConnected() )
    	{
    		apiClient.disconnect();
    	}
    }
    
	/**
	 * Only the GL view resumes here; the engine is resumed by the next frame in onDrawFrame.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		glView.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent intent)
	{
		Log.e("********", "onActivityResult(): requestCode=" + requestCode + ", resultCode=" + responseCode + ", data=" + intent);
		super.onActivityResult(requestCode, responseCode, intent);
		
		switch (requestCode)
		{
			case RC_SIGN_IN:
			case REQUEST_ACHIEVEMENTS:
				handleSignInResult(requestCode, responseCode, intent);
				break;

			// A successful cloud screen clears signInPending under the same lock the frame loop
			// uses.
			case SYNC_CLOUD_MSG:
				if ( responseCode == RESULT_OK )
				{
					synchronized (this)
					{
						signInPending = false;
					}
				}
				break;
			
			default:
				;
		}
	}

	/**
	 * The native pause runs once per pause, even if onPause is called again before a frame has
	 * resumed.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		glView.onPause();
        // Drops held keys so that none stays pressed across the pause.
        keyState = 0;
        if ( inputField != null )
        {
            // Hides the soft keyboard while an input field exists.
            InputMethodManager manager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
        }
        
        synchronized (this)
        {
            if (!paused)
            {
				pause();
				surfaceReady = false;
	            paused = true;
	            fontResumePending = true;
			}
        }
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		instance = this;
	}

	/**
	 * Letterboxes an hh:ww frame (800:480, or 960:640 when wide is false) centred in the surface.
	 * Example with wide mode on a 1920x1080 surface: 1920*480 >= 1080*800, so the height stays
	 * 1080 and the width is 1080*800/480=1800. That gives viewPosX 60 and viewPosY 0.
	 */
	public void setViewportSize(GL10 gl, int w, int h, boolean wide)
	{
		int ww = wide ? 480 : 640;
		int hh = wide ? 800 : 960;
		
		// Compares aspect ratios by cross-multiplying, so no division happens before the choice.
		if ( ( w * ww ) >= ( h * hh ) )
		{
			viewHeight = h;
			viewWidth = h * hh / ww;
		}
		else
		{
			viewWidth = w;
			viewHeight = w * ww / hh;
		}
		
		viewPosX = ( w - viewWidth ) / 2;
		viewPosY = ( h - viewHeight ) / 2;

		gl.glViewport(viewPosX, viewPosY, viewWidth, viewHeight);
	}
	
	/**
	 * Records the full surface size and letterboxes the viewport before frames are allowed to run.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h)
	{
		resWidth = w;
		resHeight = h;
		
		setViewportSize(gl, w, h, wideMode);
		surfaceReady = true;
	}

	/**
	 * Only without zip data: returns to DLActivity and closes through super.finish, which skips
	 * the quit dialog.
	 */
	void exitApp()
	{
		if ( !useZipData )
		{
			exiting = true;
			
			synchronized (this)
			{
			    DLActivity.launch(this, true);
				super.finish();
			}
		}
	}
	
	
	/**
	 * Runs on the GL thread and shares the activity lock with onTouchEvent, onPause and
	 * onActivityResult.
	 */
	@Override
	public void onDrawFrame(GL10 gl)
	{
		if ( !exiting )
		{
			synchronized (this)
			{
				if ( !surfaceReady ) return;
				if ( !ready ) return;
				
				if ( paused )
				{
	            	try
	            	{
	            		Thread.sleep(50);
	            	}
	            	catch (Exception e)
	            	{
	            	}
	            	
					// Stays paused while the lock screen restricts input, and checks again on the
					// next frame.
					KeyguardManager km = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
					if ( km.inKeyguardRestrictedInputMode() )
					{
						return;
					}

					// Glyphs are restored once per pause, before the engine resumes.
					if ( fontResumePending )
					{
						resumeFont();
						fontResumePending = false;
					}
	
					// Touch counts reset so that no touch from before the pause reaches the
					// engine.
					touchCount = 0;
					prevTouchCount = 0;
					paused = false;
					resume();
				}
					
			    // Sending the current and previous counts lets native code see presses and
			    // releases; the previous count is then brought up to date.
			    touch(touchCount, prevTouchCount, touchX[0], touchY[0], touchX[1], touchY[1]);
			    prevTouchCount = touchCount;
			    
			    render();
			}
			
			// While an input field exists, frames are slowed by 50 ms each.
			if ( inputField != null )
			{
				try
				{
					Thread.sleep(50);
				}
				catch (Exception e)
				{
				}
			}
		}
	}
	
	/**
	 * signInInProgress blocks a second resolution; allowAutoSignIn permits one automatic attempt;
	 * signInRequested marks a call to signIn.
	 */
	private boolean		signInInProgress = false;
	private boolean		allowAutoSignIn = true;
	private boolean		signInRequested = false;
    public GoogleApiClient apiClient;
	private static final int RC_SIGN_IN = 9001;
	private static final int REQUEST_ACHIEVEMENTS = 9002;
	static final int SYNC_CLOUD_MSG = 20000;
	
    /**
     * Starts a resolution only when none is running and either the single automatic attempt is
     * unused or signIn asked for one.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
        if (!signInInProgress)
        {
            if (allowAutoSignIn || signInRequested)
            {
                allowAutoSignIn = false;
                signInRequested = false;
                signInInProgress = BaseGameUtils.resolveConnectionResult(this, apiClient, connectionResult,RC_SIGN_IN, getString(R.string.sign_in_failed));
            }
        }
    }

    /**
     * Reconnects at once after any suspension.
     */
    @Override
    public void onConnectionSuspended(int i)
    {
    	apiClient.connect();
    }
    
    @Override
    public void onConnected(Bundle connectionHint)
    {
    }

	/**
	 * A reconnect result from the achievements screen counts as a sign-out; the sign-in result
	 * either reconnects or stores the refusal and shows the failure dialog.
	 */
	private void handleSignInResult(int requestCode, int responseCode, Intent intent)
	{
		switch ( requestCode )
		{
			case REQUEST_ACHIEVEMENTS:
			    if (responseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED)
			    {
			        instance.SetAutoLoginRefusal(true);
			    	instance.apiClient.disconnect();
			    }
				break;

			case RC_SIGN_IN:
				signInInProgress = false;
				signInRequested = false;
				
				if (responseCode == RESULT_OK)
				{
					SetAutoLoginRefusal(false);
					apiClient.connect();
				}
				else
				{
					SetAutoLoginRefusal(true);
					BaseGameUtils.showFailureDialog(this, requestCode, responseCode, R.string.sign_in_failed_title, R.string.sign_in_failed);
				}
				break;
		}
	}

	/**
	 * Joystick-source events go to onGamePadEvent; touches are mapped into the viewport. Example:
	 * viewPosX 60, viewWidth 1800 and x 960 give 0.5.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean res;
		
		// 0x1000000: joystick input source bit
		if ( ( event.getSource() & 0x1000000 ) != 0 )
		{
			res = onGamePadEvent(event);
		}
		else
		{
			// The frame reads the touch state under the same lock.
			synchronized (this)
			{
			    switch (event.getAction())
			    {
			        case MotionEvent.ACTION_DOWN:
			        case MotionEvent.ACTION_MOVE:
			        case MotionEvent.ACTION_POINTER_2_DOWN:
			            touchCount = 0;
			            // At most two points are kept; a point outside the viewport does not
			            // advance touchCount, so the next point overwrites its slot.
			            for (int i = 0; i < event.getPointerCount() && touchCount < 2; i++)
			            {
			                touchX[touchCount] = (event.getX(i) - viewPosX) / viewWidth;
			                touchY[touchCount] = (event.getY(i) - viewPosY) / viewHeight;
			                if ( ( touchX[touchCount] >= 0.0f ) && ( touchX[touchCount] < 1.0f ) && ( touchY[touchCount] >= 0.0f ) && ( touchY[touchCount] < 1.0f ) )
			                {
			                    touchCount++;
			                }
			            }
		            
			            // Raises the previous count so that a new touch within one frame is still
			            // seen as going from fewer to more points.
			            prevTouchCount = Math.max(touchCount, prevTouchCount);
			            break;
		        
			        case MotionEvent.ACTION_UP:
			            touchCount = 0;
			            break;

			        case MotionEvent.ACTION_POINTER_2_UP:
			            touchCount = 0;
	
			            // getX() with no index reads pointer index 0.
			            touchX[touchCount] = (event.getX() - viewPosX) / viewWidth;
			            touchY[touchCount] = (event.getY() - viewPosY) / viewHeight;
		                if ( ( touchX[touchCount] >= 0.0f ) && ( touchX[touchCount] < 1.0f ) && ( touchY[touchCount] >= 0.0f ) && ( touchY[touchCount] < 1.0f ) )
		                {
		                    touchCount++;
		                }
		            
			            prevTouchCount = Math.max(touchCount, prevTouchCount);
			            break;
			    }
		    
			    // Once two points have been reported, the previous count follows the current one
			    // straight away.
			    if (prevTouchCount == 2)
			    {
			    	prevTouchCount = touchCount;
			    }
			}
		    
			res = true;
		}
		
		return res;
	}
	
	@Override
	public boolean onGenericMotionEvent(MotionEvent event)
	{
		boolean res;

		// 0x1000000: joystick input source bit
		if ( ( event.getSource() & 0x1000000 ) != 0 )
		{
			res = onGamePadEvent(event);
		}
		else
		{
			res = super.onGenericMotionEvent(event);
		}
		
		return res;
	}
	
	/**
	 * Last value seen for each of axes 0 to 47; only a change updates keyState.
	 */
	private static float[] axisValues = new float[48];
	
	/**
	 * Sticks and the hat turn into direction bits at a 0.6 threshold, and gas or brake at 0.5 or
	 * above turn into bit 0x10000. Example: AXIS_X going from 0 to 0.8 clears 0x20 and sets 0x10;
	 * going back to 0.1 clears 0x30.
	 */
	public boolean onGamePadEvent(MotionEvent event)
	{
		boolean res = false;

		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 )
		{
			for ( int i = 0; i <= 47; i++ )
			{
				float v = event.getAxisValue(i, 0);
				// on and off start at zero for every axis, so an axis that has not changed, or one
				// outside the switch, leaves keyState alone.
				int on = 0;
				int off = 0;
				
				if ( v != axisValues[i] )
				{
					axisValues[i] = v;
					
					switch (i)
					{
					case MotionEvent.AXIS_HAT_X:
					case MotionEvent.AXIS_X:
						if ( v >= 0.6f )
						{
							off = 0x20;
							on = 0x10;
						}
						else if ( v <= -0.6f )
						{
							off = 0x10;
							on = 0x20;
						}
						else
						{
							off = 0x30;
							on = 0x00;
						}
						break;
						
					case MotionEvent.AXIS_HAT_Y:
					case MotionEvent.AXIS_Y:
						if ( v >= 0.6f )
						{
							off = 0x40;
							on = 0x80;
						}
						else if ( v <= -0.6f )
						{
							off = 0x80;
							on = 0x40;
						}
						else
						{
							off = 0xc0;
							on = 0x00;
						}
						break;
						
					case MotionEvent.AXIS_GAS:
						if ( v < 0.5f )
						{
							off = 0x10000;
							on = 0x00000;
						}
						else
						{
							off = 0x00000;
							on = 0x10000;
						}
						break;
						
					case MotionEvent.AXIS_BRAKE:
						if ( v < 0.5f )
						{
							off = 0x10000;
							on = 0x00000;
						}
						else
						{
							off = 0x00000;
							on = 0x10000;
						}
						break;							
					}
				}

				if ( ( on | off ) != 0 )
				{
					keyState &= ~off;
					keyState |= on;

					res = true;
				}
			}
		}
		
		return res;
	}
	
}

/*
 * Platform services that native code calls, such as dialogs, storage paths, package install,
 * volume, network info and screen capture. Each method takes its Context from
 * pgSysJNI.SysGetContext(0) or from a pgSysWnd. Most methods catch exceptions and answer 0, null
 * or "" instead of throwing. MessageBox blocks its caller by running a nested Looper loop until
 * s_MsgClick throws, and the button choice comes back through s_iMsgResult.
 */
package com.briletor.plugin.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import com.briletor.plugin.R;

import java.io.File;
import java.io.FileOutputStream;

public class pgSysCmn {
	
	// Throwing ends the nested Looper.loop() in MessageBox.
	private static DialogInterface.OnClickListener s_MsgClick = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				s_iMsgResult = 1;
			}
			else {
				s_iMsgResult = 0;
			}
			throw new RuntimeException();
		}
	};
	/**
	 * -1 until a button is pressed, then 1 for OK and 0 for any other button.
	 */
	private static int s_iMsgResult = -1;
	
	/**
	 * The library name chosen by LoadJNI.
	 */
	static public String	sLibName = "pgJNI";
	
	/**
	 * Only records the library name; returns 1 when a context is available, 0 otherwise.
	 */
	static public int LoadJNI(int iLibType) {
		Log.d("pgnpp", "LoadJNI");
		
    	if (iLibType == 0) {
    		sLibName = "pgnpp-plugin";
    	}
    	else {
    		sLibName = "pgJNI";
    	}
    	
    	Log.d("pgnpp", "LoadJNI, sLibName=" + sLibName);
    	
    	Context context = pgSysJNI.SysGetContext(0);
    	if (context != null) {
        	return 1;
    	}
    	
    	return 0;
	}
	
    static public int MessageBox(int iType, String sVersion, String sExtra) {
        try {
        	Context context = pgSysJNI.SysGetContext(0);
        	Context contextPlugin = context;
            try {
            	// The plugin package context supplies the strings; if it can't be created, the
            	// host context is kept.
            	contextPlugin = context.createPackageContext("com.briletor.plugin",
                	Context.CONTEXT_IGNORE_SECURITY);
            }
            catch (Exception e) {
            }
        	
        	String sTitle = "", sMsg = "";
        	
        	// Type 0 builds an update message with sVersion between two strings, type 1 an install
        	// message; any other type returns 0 and shows nothing.
        	if (iType == 0) {
        		sTitle = contextPlugin.getString(R.string.TxtInfo);
        		sMsg = contextPlugin.getString(R.string.TxtUpdate0);
        		sMsg += sVersion;
        		sMsg += contextPlugin.getString(R.string.TxtUpdate1);
        	}
        	else if (iType == 1) {
        		sTitle = contextPlugin.getString(R.string.TxtInfo);
        		sMsg = contextPlugin.getString(R.string.TxtInstall);
        	}
        	else {
        		return 0;
        	}
        	
        	AlertDialog.Builder ad = new AlertDialog.Builder(context);
        	ad.setTitle(sTitle);
        	ad.setMessage(sMsg);
        	ad.setPositiveButton(contextPlugin.getString(R.string.BtnOK), s_MsgClick);
        	ad.setNegativeButton(contextPlugin.getString(R.string.BtnCancel), s_MsgClick);
        	
        	// Reset before showing, so a result left from an earlier dialog is not returned.
        	s_iMsgResult = -1;
        	ad.show();
        }
        catch (Exception e) {
        	return 0;
        }
        
        // Looper.loop runs on the calling thread until the click handler's throw ends it. If the
        // thread has no Looper, loop() throws a RuntimeException that is caught here as well, and
        // -1 comes back.
        try {
        	Looper.getMainLooper();
			Looper.loop();
		} catch (RuntimeException e) {
		}
        
        return s_iMsgResult;
    }
    
    /**
     * Type 0 gives the external storage root, 1 the download cache directory (only while external
     * storage is mounted), 2 the parent of the app files directory, and 3 a fixed path; anything
     * else or a failure gives "".
     */
    static public String GetSysDir(int iType) {
        if (iType == 0) {
        	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
        		File sdDir = Environment.getExternalStorageDirectory();
        		if (sdDir != null) {
        			return sdDir.toString();
        		}
        	}
        }
        else if (iType == 1) {
        	File cacheDir;
        	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
        		cacheDir = Environment.getDownloadCacheDirectory();
        		if (cacheDir != null) {
        			return cacheDir.toString();
        		}
        	}
        }
        else if (iType == 2) {
        	try {
        		Context context = pgSysJNI.SysGetContext(0);
        		String sPath = context.getFilesDir().getAbsolutePath();

        		Log.d("pgnpp", "GetSysDir: iType=2, sPath=" + sPath);

        		// Drops the last path component, e.g. "/data/data/pkg/files" becomes
        		// "/data/data/pkg".
        		int iPos = sPath.lastIndexOf('/');
        		if (iPos >= 0) {
        			return sPath.substring(0, iPos);
        		}
        		return sPath;
        	}
        	catch (Exception e) {
        		Log.d("pgnpp", "GetSysDir: iType=2, ex=" + e.toString());
        	}
        }
        else if (iType == 3) {
        	return "/data/data/com.briletor.plugin";
        }
        return "";
    }
    
    /**
     * Returns 1 once the install activity is started, 0 if anything throws.
     */
    static public int InstallApk(String sFullPath) {
    	try {
    		Context context = pgSysJNI.SysGetContext(0);

    		File file = new File(sFullPath);

    		Intent intent = new Intent();
    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		intent.setAction("android.intent.action.VIEW");
    		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");

    		context.startActivity(intent);

    		return 1;
    	}
    	catch (Exception e) {
    		return 0;
    	}
    }

    public int AudioVolumeSet(int iType, int iPercent) {
    	Log.d("pgnpp", "AudioVolumeSet");
    	
    	try {
	    	Context context = pgSysJNI.SysGetContext(0);
	    	AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
	    	// Only type 0 changes the volume; any other type still returns 1.
	    	if (iType == 0) {
	    		int iMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	
	    		// Percent is mapped to volume steps with integer division, e.g. 50% of a maximum
	    		// of 15 gives 7.
	    		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (iPercent * iMax) / 100, 0);
	    	}
	        return 1;
    	}
    	catch (Exception e) {
    		Log.d("pgnpp", "AudioVolumeSet Exception");
    	}
    	
    	return 0;
    }
    public int AudioVolumeGet(int iType) {
    	Log.d("pgnpp", "AudioVolumeGet");
    	
    	try {
	    	Context context = pgSysJNI.SysGetContext(0);
	    	AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
	    	if (iType == 0) {
	    		int iMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	    		int iVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	
	    		// Steps are mapped back to percent, e.g. 7 of 15 gives 46, so a set-then-get round
	    		// trip can differ.
	    		return (iVolume * 100) / iMax;
	    	}
    	}
    	catch (Exception e) {
    		Log.d("pgnpp", "AudioVolumeGet Exception");
    	}
    	
        return 0;
    }
    public String NetGetProxy(int iType) {
    	Log.d("pgnpp", "NetGetProxy");
    	
    	String strResult = "";
    	
    	try {
    		Context context = pgSysJNI.SysGetContext(0);
    		
    		String strProxy = Proxy.getHost(context);
    		if (strProxy != null) {
    			// Formatted as host:port; "" is returned when no proxy is set or a call fails.
    			strResult = String.format("%s:%d", strProxy, Proxy.getPort(context));
    		}
    	}
    	catch (Exception e) {
    		
    	}
        
        return strResult;
    }
    /**
     * Returns null when there is no active network; exceptions here are not caught.
     */
    public String NetGetLinkType() {
    	Log.d("pgnpp", "NetGetLinkType");
    	
    	Context context = pgSysJNI.SysGetContext(0);
    	ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	if (connManager != null) {
    		NetworkInfo xnetworkInfo = connManager.getActiveNetworkInfo();
    		if (xnetworkInfo != null) {
    			return xnetworkInfo.getTypeName();
    		}
    	}
    		
    	return null;
    }
    
    public String UIDlgFile(int iMode, int iReserve, String sTitle, String sPath, String sFilter, pgSysWnd wnd) {
    	Log.d("pgnpp", "UIDlgFile 0");
    	
    	// Modes 0 to 2 are accepted; others give null.
    	if (iMode < 0 || iMode > 2) {
    		return null;
    	}
    	
    	try {
        	Context context = wnd.getContext();
        	// If the plugin package can't be found, this throws and the method returns null.
        	context.createPackageContext("com.briletor.plugin", Context.CONTEXT_IGNORE_SECURITY);
    		
        	pgSysFileDialog fileDlg = new pgSysFileDialog(context, iMode, sPath, sFilter, "");
        	
        	// A nonzero result from DoModel means a path was chosen.
        	if (fileDlg.DoModel() != 0) {
        		Log.d("pgnpp", "UIDlgFile 2");
        		String sResPath = fileDlg.getPath();
        		return sResPath;
        	}
    	}
    	catch (Exception e) {
			Log.d("pgnpp", "UIDlgFile ex=%s" + e.toString());
    	}
    	
    	return null;
    }
    
    public int UICapScreen(int hWnd, String sFileName, pgSysWnd wnd) {
    	Log.d("pgnpp", "UICapScreen 0");
    	
    	try {
    		wnd.getRootView().setDrawingCacheEnabled(true);
    		Bitmap bitmap = wnd.getDrawingCache();
    		FileOutputStream fos = new FileOutputStream(sFileName);
    		// Returns 1 only when the PNG is written; PNG is lossless, so the quality of 100 has
    		// no effect.
    		if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
    			fos.close();
    			
    			return 1;
    		}
    		
    		fos.close();
    	}
    	catch (Exception e) {
    		Log.d("pgnpp", String.format("UICapScreen ex=%s", e.toString()));
    	}
    	
    	return 0;
    }
    
    /**
     * The dialog is built inside a runnable posted through pluginWnd; 1 means it was posted, not
     * that it was shown.
     */
    public int PopupMessage(int Ignore, final String strText, final pgSysWnd pluginWnd)
    {
        try
        {
            final Runnable runnable = new Runnable() {
            public void run() {
               Context oContext = pluginWnd.getContext();
               AlertDialog.Builder oBuilder = new AlertDialog.Builder(oContext);
                oBuilder.setTitle("Notes");
                oBuilder.setMessage(strText);
                oBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                   }
                });
                oBuilder.show();
            }
            };
            pluginWnd.PostRunnable(runnable, 0);
        }

        catch (Exception e)
        {
            return 0;
        }

        return 1;
    }
    
}

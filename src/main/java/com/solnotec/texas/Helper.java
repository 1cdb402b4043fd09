/*
 * Exposes device, dialog, clipboard, network and Lua-callback services to the game engine as
 * static methods. Every method uses the activity stored by setContext, so setContext must run
 * before any other call. Dialogs, toasts and the progress indicator are posted to the UI thread
 * with runOnUiThread, while Lua handlers are called on the GL thread through executeScriptHandler.
 * Upload requests are kept in static fields and handed to the Texas instance as a message. One
 * static progress dialog is shared, and each show replaces the one before it.
 */
package com.solnotec.texas;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.openudid.OpenUDID_manager;

public class Helper {
	
	/**
	 * Activity shared by every method here; it stays null until setContext runs, so an earlier
	 * call throws NullPointerException.
	 */
	static Cocos2dxActivity context;
	
	/**
	 * Arguments of the latest uploadFile call, kept until the next call overwrites them;
	 * callbackId is -1 until the first upload.
	 */
	protected static String RequestURL=null;
	protected static String filePath=null;
	protected static String fieldName=null;
	protected static int callbackId=-1;
	
    /**
     * Hands the same activity to each bridge class, so they all share one context; call it once
     * the activity exists and before Lua calls anything else.
     */
    public static void setContext(Cocos2dxActivity context_) {
    	context = context_;
    	
    	ImagePickerBridge.setContext(context_);
    	Chat.setContext(context_);
    	MTABridge.setContext(context_);
    	MobClickBridge.setContext(context_);
    	WebViewBridge.setContext(context_);
    	MyShareSDK.setContext(context_);
    	ShareSDKBridge.setContext(context_);
    	FeedbackChat.setContext(context_);
    	SinaWeiboAPI.setContext(context_);
    	
    	PfQQ.setContext(context_);
    }


	/**
	 * 获取设备 OpenUDID
	 */
	public static String getOpenUDID()
	{
		// The id is synced only when the manager is not yet initialized, so later calls reuse the
		// same id.
		if(!OpenUDID_manager.isInitialized()){
			OpenUDID_manager.sync(context);
		}
		return OpenUDID_manager.getOpenUDID();
	}
	
	/**
	 * Reports "1" while music is playing on the device, otherwise "0".
	 */
	public static String isPlaying()
	{
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return audioManager.isMusicActive() ? "1" : "0";
	}
	
	  
	/**
	 * 震动
	 */
	public static void vibrator(float t) {
		  Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	       // The cast truncates the float to whole milliseconds, so 150.9 vibrates for 150 ms and
	       // any value below 1 becomes 0.
	       vibrator.vibrate((int) t);
	    }
	 	
    /**
     * 获取 DeviceId
     */
    public static String getDeviceId()
    {
    			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
    		       String  deviceId =tm.getDeviceId(); //获取智能设备唯一编号 
    		       // The fallback timestamp is read on each call, so two calls on a device with no
    		       // id can return different values.
    		       if(deviceId==null||deviceId.trim().length()==0) 
    		       { 
    		           //没有取到DeviceId就用当前时间戳代替 
    		            deviceId=String.valueOf(System.currentTimeMillis()); 
    		       } 
    		    return deviceId;
    	
    }

    
    /**
     * Returns at once without waiting for the upload.
     */
    public static void uploadFile(String _RequestURL,String _filePath,String _fieldName,int _callbackId)
    {
    	// The fields are filled before gotoUploadFile is sent. A second call before that message is
    	// handled replaces all four values.
    	RequestURL=_RequestURL;
		filePath=_filePath;
		fieldName=_fieldName;
		callbackId=_callbackId;    	
		Texas.instance.sendMessage(Texas.gotoUploadFile);
    }
    
    
	/**退出对话框 
     * @param isDirectly true直接退出不询问对话框 
     */  
    public static void exitApp(boolean isDirectly){ 
    	
    	
    	// Both paths call MobclickAgent.onKillProcess before terminateProcess ends the process.
    	if(isDirectly) {
    		context.runOnUiThread(new Runnable() {
    	        public void run() {
    	        	MobclickAgent.onKillProcess(context);
    	    		Cocos2dxHelper.terminateProcess(); 
    	        }
    	    });
    	}else{
    		context.runOnUiThread(new Runnable() {
    	        public void run() {
    	        	 AlertDialog alert = new AlertDialog.Builder(context)
    	                .setTitle(R.string.tips)
    	                .setMessage(R.string.exit_content)
    	                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
    	                    public void onClick(DialogInterface dialog, int which) {
    	                    	MobclickAgent.onKillProcess(context);
    	            			Cocos2dxHelper.terminateProcess();
    	                    }
    	                })
    	                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
    	                    public void onClick(DialogInterface dialog, int which) {
    	                        // Cancel only closes the dialog and the game keeps running.
    	                        dialog.cancel();
    	                    }
    	                })
    	                .create();
    	                alert.show();
    	        }
    	    });
    		
    	}
    
    	
    	}
    

    
    /**
     * 获得网络类型及状态
     * @return int 0无网络，1 wifi，2 移动网络
     */
    public final static int getNetworkInfo() {
        // Mobile is checked before wifi, so when both report CONNECTED the result is 2.
        int netType = 0;
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // No active network gives 0, and so does an active network that reports itself
        // unavailable.
        if (networkInfo == null) {
            return netType;
        }
        boolean isOk = networkInfo.isAvailable();
        if (!isOk) {
            return netType;
        }
        // A device without a mobile radio, such as a wifi-only tablet, has no mobile network info.
        NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobile != null && NetworkInfo.State.CONNECTED == mobile.getState()) {//判断GPRS
            netType = 2;
            return netType;
        }
        // Reached only when mobile is not connected; if wifi is not connected either, the result
        // stays 0.
        NetworkInfo.State wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        if (NetworkInfo.State.CONNECTED == wifi) {//判断wifi
            netType = 1;
            return netType;

        }
        return netType;
    }
    
    

	/**
	 * Uses the older plain-text android.text.ClipboardManager and replaces whatever the clipboard
	 * held.
	 */
	public static void copyToPasteboard(String text) {

		ClipboardManager cmb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(text);
	}
	
	/**
	 * buttonLabels chooses the dialog: "confirm,cancel" in the localized strings of
	 * R.string.confirm and R.string.cancel gives two buttons, and exactly the confirm string gives
	 * one button. Any other value shows nothing.
	 */
	public static void showAlert(String title, String message, final String buttonLabels, final int listener) {
		context.runOnUiThread(new Runnable() {
	        public void run() {
	        	if (buttonLabels.contains(",")) {
	                String[] blabel = buttonLabels.split(",");
	                // Order matters: "cancel,confirm" fails this test and only logs an error.
	                if(blabel.length > 1 && blabel[0].equals(context.getString(R.string.confirm))&&blabel[1].equals(context.getString(R.string.cancel))) {
		               	 AlertDialog alert = new AlertDialog.Builder(context)
	                        .setTitle(title)
	                        .setMessage(message)
	                        .setPositiveButton(blabel[0], new DialogInterface.OnClickListener() {
	                            // AlertDialog closes itself on a button click, so this empty
	                            // listener just closes the dialog.
	                            public void onClick(DialogInterface dialog, int which) {
	                            	
	                            }
	                        })
	                        .setNegativeButton(blabel[1], new DialogInterface.OnClickListener() {
	                            public void onClick(DialogInterface dialog, int which) {
	                                dialog.cancel();
	                            }
	                        })
	                        .create();
	                        alert.show();
	                   }else{
	                	   Log.e("echodjb------>", "参数错误");
	                   }
	            }
	        	
	        	// Single-button case, checked by exact equality, so a label with extra spaces
	        	// shows nothing.
	        	if(buttonLabels.equals(context.getString(R.string.confirm))) {
	               AlertDialog alert = new AlertDialog.Builder(context)
	                        .setTitle(title)
	                        .setMessage(message)
	                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
	                            public void onClick(DialogInterface dialog, int which) {
	                            	
	                            }
	                        })
	                        .create();
	                        alert.show();
	        	}
	        }
	    });
		
	};
	
	
	
	/**
	 * Read and written only inside UI-thread runnables, so at most one indicator exists at a time.
	 */
	private static ProgressDialog progressDialog;

	public static void showActivityIndicator(final String message) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Already on the UI thread, runOnUiThread runs the hide at once, so the old dialog
				// is cancelled before the new one is made.
				hideActivityIndicator();
				progressDialog = new ProgressDialog(context);
				progressDialog.setMessage(message);
				progressDialog.setIndeterminate(true);
				// Not cancelable, so the back key cannot close it; only hideActivityIndicator
				// removes it.
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
		});
	}

	public static void hideActivityIndicator() {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.cancel();
					progressDialog = null;
				}
			}
		});
	}
	
	/**
	 * An id of 0 means no handler. With isRetain false the Lua function is released after this one
	 * call, so the id must not be used again; true keeps it for repeated calls.
	 */
	public static void executeScriptHandler(final int scriptHandlerId, final String data,
			final boolean isRetain) {
		// Lua functions are called on the Cocos2d-x GL thread, where the Lua state runs.
		context.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				if (scriptHandlerId != 0) {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
							scriptHandlerId, data);
					if (isRetain == false) {
						Cocos2dxLuaJavaBridge
								.releaseLuaFunction(scriptHandlerId);
					}
				}
			}
		});
	}
	
	
	public static void doResume(){
		// onResume runs 100 ms later on the Timer's own background thread, not the UI thread. Each
		// call creates a new Timer, cancelled once the task has run.
		final Timer timer = new Timer();
		TimerTask timerTask = new TimerTask() {  
        	
			public void run() {  
				Texas.instance.onResume();   
				timer.cancel();
			}  
			};     
		
			timer.schedule(timerTask, 100);        
	}
	
	

	
	
	public static void openURL(String url) {  
	    // startActivity throws ActivityNotFoundException if no installed app handles the VIEW
	    // intent for this URI.
	    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));  
	    context.startActivity(browserIntent);  
	}  
	
	public static void doTest(int callbackId){
		// Calls the handler once with "1" and then releases it.
		executeScriptHandler(callbackId, "1", false);
	}
	
	public static void log_for_lua(final String msg){
		context.runOnUiThread(new Runnable() {
			public void run() {
				// Shows msg as a short toast.
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
}

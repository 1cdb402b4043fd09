/*
 * Passes an image-picker request from Lua to the Texas activity and returns the chosen file path
 * to Lua as a JSON string. showPicker stores the callback id and posts a message, and the
 * activity's result later reaches onActivityResult. That method builds s_result and, after a 100
 * ms delay on a Timer thread, calls the stored Lua function on the GL thread and then releases it.
 */
package com.solnotec.texas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * Keeps the Lua callback id statically while the picker screen, started through
 * gotoShowImagePickerView, is open.
 */
public class ImagePickerBridge{

	static Cocos2dxActivity context;

	/**回调用
	 * 
	 */
	public static int s_callbackId;
	
	/**回调用,生成返回lua的json
	 * 
	 */
	static String  s_result;  
	

	
	public static void setContext(Cocos2dxActivity context_) {
    	context = context_;
    	
    }

	/**
	 * Overwrites any pending id, so only the latest request gets the result.
	 */
	public static void showPicker(final int callbackId) {
		s_callbackId = callbackId;
		Texas.instance.sendMessage(Texas.gotoShowImagePickerView); //发送一个消息用来启动图片选择界面
	  } 


	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		
				// A result other than RESULT_OK sends nothing back to Lua.
				if(resultCode == Activity.RESULT_OK){                 //表示操作成功了
		

		 // With RESULT_OK, data is expected to be non-null here.
		 Bundle  extras = data.getExtras();
		 
		 String picDir = "";
		 
		 if( extras != null)             //当用户在图片选择界面选择了一张图片的时候，在用户选择返回时将图片的本地路径保存在结果字串中
	        {
	                picDir =  extras.getString("path");
	        }
		 
		 if (picDir == null || picDir.length() == 0) {
		 
			 // A missing or empty path gives {"success":false,"filepath":""}; a path of
			 // /sdcard/a.jpg gives {"success":true,"filepath":"/sdcard/a.jpg"}.
			 s_result = "{\"success\":false,\"filepath\":\"\"}";
		 }else {

			 s_result = "{\"success\":true,\"filepath\":\""+picDir+"\"}";
		 }
		         
	         final Timer timer = new Timer();
	         TimerTask task = new TimerTask() {  
	           	public void run() {  
	           		context.runOnGLThread(new Runnable() {
							@Override
							public void run() {

								// The Lua function is released after this call, so each id from
								// showPicker is used once.
								if (s_callbackId != 0&&s_result != null) {
									Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
											s_callbackId, s_result);
									Cocos2dxLuaJavaBridge
											.releaseLuaFunction(s_callbackId);
								}
							}
						});
	           		timer.cancel();
		  }  
	    }; 
	    //延迟100毫秒后在GL线程中回调lua
	    timer.schedule(task, 100);

		}
}

}

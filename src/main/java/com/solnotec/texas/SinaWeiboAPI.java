/*
 * Handles Sina Weibo login and two Weibo actions for the Cocos2d-x game: posting a status with a
 * text and an image URL, and fetching a page of mutual friends. Results go back to script through
 * Helper.executeScriptHandler callback ids. setContext must run first, because it builds the
 * WeiboAuth and friend list and loads any saved token. Both actions need a valid mAccessToken.
 * When the token is missing or expired, initSsoHandler starts SSO login on the UI thread and then
 * either calls getFriendList or sets the shared token_state that a waiting share thread polls.
 * HTTP calls run on newly started threads.
 */
package com.solnotec.texas;

import android.os.Bundle;
import android.util.Log;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SinaWeiboAPI
{	   
	 /**
	  * Set by setContext and used for auth, token storage and runOnUiThread, so every other member
	  * needs it set first.
	  */
	 static Cocos2dxActivity context;
	 static WeiboAuth mWeiboAuth;
	 /**
	  * Static so that Texas.onActivityResult can pass the login activity's result to
	  * authorizeCallBack; it stays null until the first login attempt.
	  */
	 static SsoHandler mSsoHandler;
	 /**
	  * Holds the current token, loaded from storage in init and replaced after a successful login;
	  * null or expired means a login must happen before any API call.
	  */
	 static Oauth2AccessToken mAccessToken;	 
	 /**
	  * Gets one entry per friend from each getFriendList response; entries are only appended here,
	  * so the list grows with every page fetched.
	  */
	 private static ArrayList<MyFriend> myFriendList;
	 public final static String APP_KEY = "YOUR_WEIBO_APP_KEY";
	 public final static String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	 /**
	  * Comma-separated permission list passed to WeiboAuth; the last item carries its own leading
	  * comma, so the joined string has exactly one separator between names.
	  */
	 public final static String SCOPE=
	 "email,"+
	 "direct_messages_read,"+
	 "direct_messages_write,"+
	 "friendships_groups_read,"+
	 "friendships_groups_write,"+
	 "statuses_to_me_read,"+
	 "follow_app_official_microblog"+
	 ",invitation_write";
	 /**
	  * Tells initSsoHandler which flow asked for login, so its listener either continues with
	  * getFriendList or reports through token_state.
	  */
	 final static byte type_getFriendList = 0;
	 final static byte type_shareWeibo = 1;
	 /**
	  * Must be called before any other member; it also runs init, which resets myFriendList and
	  * reloads the stored token.
	  */
	 public static void setContext(Cocos2dxActivity context_) {
	 		context = context_;
	 	       init();
	 	}
	 		
	 
	 
	private static void init(){		
		 mWeiboAuth=new WeiboAuth(context, APP_KEY, REDIRECT_URL,SCOPE);
		 myFriendList=new ArrayList<MyFriend>();
		 mAccessToken = AccessTokenKeeper.readAccessToken(context);
	}	 	
	
	
	
	/**
	 * Posts _text as a status with the image at _imageUrl on a new thread, logging in first if
	 * needed; the script callback gets "0" once the POST call returns.
	 */
	public static void shareWeibo(int _type,final String _title,final String _text,final String _imageUrl,String _description,final String _url,final int _callbackId){	
		Log.v("", "");
		Thread uploadThread=new Thread() {
	       	    public void run() {
	       	    	// Each share keeps its own text, so shares started close together do not mix.
	       	    	String share_text=_text;

	       	    	 // With no valid token, the thread starts SSO login and loops reading
	       	    	 // token_state: 1 means the listener stored a new token, and -1 means login
	       	    	 // failed or was cancelled, so the share ends without a callback.
	       	    	 if(mAccessToken==null||(mAccessToken!=null&&!mAccessToken.isSessionValid())){
	       	 	        
	       	 	        	// Reset before login so that a 1 or -1 left by an earlier share does
	       	 	        	// not end this wait at once.
	       	 	        	token_state=0;
	       		    		initSsoHandler(type_shareWeibo);
	       		    		// 等待授权结果
	       		    		while (true) {
		       	 	        	if(token_state==1)break;
		       	 	        	if(token_state==-1)return;
		       	 	        }	       	 	       
	       	 	        }
	       	    	 
	       	    	// Any "http" in the text counts as a link already present, so _url is left
	       	    	// out; otherwise "Join me" with url u becomes "Join me u".
	       	    	int index=share_text.indexOf("http");
	       	    	if(index<0){
	       	    		share_text += " "+_url;
	       	    	}
	       	    	// Status and image URL are form-encoded so that spaces and & in them do not
	       	    	// split the key=value body.
	       	    	String encodeString = URLEncoder.encode(share_text);
	       	    	String params = "access_token=" + mAccessToken.getToken()
	       	    			+ "&status=" + encodeString+"&url="+URLEncoder.encode(_imageUrl);
	       	    	
				    HttpRequest.sendPost("https://api.weibo.com/2/statuses/upload_url_text.json",params);	
				   // A positive callback id receives "0"; otherwise the shared share-all callback
				   // is told once, and shareAll_V2_reported keeps later shares from reporting
				   // again.
				   if(_callbackId>0){
					   Helper.executeScriptHandler(_callbackId, "0", false);
				   }else{
					   if(!MyShareSDK.shareAll_V2_reported){
						   Helper.executeScriptHandler(MyShareSDK.shareAll_V2_callbackId, "0", false); 
						   MyShareSDK.shareAll_V2_reported=true;
					   }				   
				   }
				    
		    	}
		    };
	       uploadThread.start();	
	}
	

	/**
	 * Shared between the SSO listener on the UI thread and the share threads, and volatile so the
	 * polling loop sees the listener's writes: 0 waiting, 1 logged in, -1 failed.
	 */
	static volatile int token_state=0;
	/**
	 * Needs a valid mAccessToken, which is why callers go through initSsoHandler. It requests page
	 * MyShareSDK.page of mutual friends, friend_num per page, and hands script the result of
	 * ChangeJson, or "1" when the response is not valid JSON.
	 */
	static void getFriendList(){
		Thread getFriendThread=new Thread() {
	       	    public void run() {	       	    	
					String params = "access_token=" + mAccessToken.getToken()
							+ "&uid=" + mAccessToken.getUid()+"&count="
							+ MyShareSDK.friend_num + "&page=" + MyShareSDK.page;
					String response = HttpRequest.sendGet(
							"https://api.weibo.com/2/friendships/friends/bilateral.json", params);
					
					try {
							JSONObject json = new JSONObject(response);
							int total_number = Integer.parseInt(json.getString("total_number"));
							// Sized by the requested count; when fewer users come back, rows from
							// users.length() onward stay null.
							String[][] weiboFriendList = new String[MyShareSDK.friend_num][2];
							JSONArray users = new JSONArray(json.getString("users"));
							for (int i = 0; i < users.length(); i++) {
								JSONObject user = new JSONObject(users.get(i).toString());
								weiboFriendList[i][0] = user.getString("screen_name");
								weiboFriendList[i][1] = user.getString("profile_image_url");
							
								MyFriend myFriend=new MyFriend(user.getString("screen_name"), user.getString("id"), user.getString("profile_image_url"));
								myFriendList.add(myFriend);
							}
							String friendsJson=MyShareSDK.ChangeJson(weiboFriendList, total_number);
							
							Helper.executeScriptHandler(MyShareSDK.friendCallbackId, friendsJson, true);	
							
							
					} catch (JSONException e) {
						e.printStackTrace();
						Helper.executeScriptHandler(MyShareSDK.friendCallbackId, "1", true);
					}
		}
		    };
		    getFriendThread.start();

	  }
	
	static void shareFriend(final String _text,final String _imageUrl,final String _url,final int _isAll,final String _users,final int callback){		
		context.runOnUiThread(new Runnable() {
			public void run() {
				try {
					JSONArray shareUsersArray = new JSONArray(_users);
					String description="";
					for(int k=0;k<shareUsersArray.length();k++){
						try {
							description+="@"+shareUsersArray.getString(k)+" ";
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					
					description+=_text;
					// The mention text is passed as both text and description, and shareWeibo may
					// still append _url to it.
					SinaWeiboAPI.shareWeibo(1, "",description, _imageUrl, description,_url,callback);
				} catch (JSONException e1) {
					Helper.executeScriptHandler(callback, "1", false);
				}
			}
		});

	}

	/**
	 * With a valid token it goes on at once, fetching friends or setting token_state to 1.
	 * Otherwise the SsoHandler is built and authorize is called on the UI thread, and the login
	 * result comes back through Texas.onActivityResult.
	 */
	public static void initSsoHandler(final byte type) {
			if (mAccessToken==null||(mAccessToken!=null&&!mAccessToken.isSessionValid())) {
				context.runOnUiThread(new Runnable() {
					public void run() {
						mSsoHandler = new SsoHandler(context, mWeiboAuth);
						mSsoHandler.authorize(new WeiboAuthListener() {
							public void onWeiboException(
									WeiboException e) {
								e.printStackTrace();
								// An SDK error reports "1" to the friend callback, or sets -1 for
								// a waiting share.
								if(type==type_getFriendList){
									Helper.executeScriptHandler(
											MyShareSDK.friendCallbackId, "1", true);
								}else if(type==type_shareWeibo){
									token_state=-1;
								}
								
							}

							public void onComplete(Bundle values) {
								Log.v("", "222");
								Oauth2AccessToken myToken = Oauth2AccessToken
										.parseAccessToken(values);
								// The parsed token is written to storage even when it is not
								// valid; only a valid one replaces mAccessToken.
								AccessTokenKeeper.writeAccessToken(context,
										myToken);
								if (myToken.isSessionValid()) {
									mAccessToken=myToken;
									if(type==type_getFriendList){
										SinaWeiboAPI.getFriendList();
									}else if(type==type_shareWeibo){
										token_state=1;
									}
								} else {
									if(type==type_getFriendList){
										Helper.executeScriptHandler(
												MyShareSDK.friendCallbackId, "1",
												true);
									}else if(type==type_shareWeibo){
										token_state=-1;
									}
								}
							}

							@Override
							public void onCancel() {
								Log.v("", "222");
								// Cancel reports "2" to the friend callback, which script can tell
								// apart from the "1" failure code.
								if(type==type_getFriendList){
									Helper.executeScriptHandler(
											MyShareSDK.friendCallbackId, "2", true);
								}else if(type==type_shareWeibo){
									token_state=-1;
								}
								
							}
						});
					}
				});

			} else {
				if(type==type_getFriendList){
					SinaWeiboAPI.getFriendList();
				}else if(type==type_shareWeibo){
					token_state=1;
				}
			}

		}	
	
	
	
	
	
	
	
	/**
	 * Holds one friend's screen name, id (kept as uid) and avatar URL, as read in getFriendList.
	 */
	static class MyFriend{
		        
			  private String name="";
			  private String uid="";
			  private String url="";
			  MyFriend(String _name,String _uid,String _url){
				  name=_name;
				  uid=_uid;
				  url=_url;
			  }
			  public String getName() {
					return name;
				}			
				public void setName(String name) {
					this.name = name;
				}
				public String getUid() {
					return uid;
				}
				public void setUid(String uid) {
					this.uid = uid;
				}				
				public String getUrl() {
					return url;
				}
				public void setUrl(String url) {
					this.url = url;
				}		      
	};
	
}

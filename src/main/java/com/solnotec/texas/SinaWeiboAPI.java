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
	 static Cocos2dxActivity context;
	 static WeiboAuth mWeiboAuth;
	 static SsoHandler mSsoHandler;
	 static Oauth2AccessToken mAccessToken;	 
	 private static ArrayList<MyFriendList> myFriendList;
	 public final static String APP_KEY = "YOUR_WEIBO_APP_KEY";
	 public final static String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	 public final static String SCOPE=
	 "email,"+
	 "direct_messages_read,"+
	 "direct_messages_write,"+
	 "friendships_groups_read,"+
	 "friendships_groups_write,"+
	 "statuses_to_me_read,"+
	 "follow_app_official_microblog"+
	 ",invitation_write";
	 final static byte type_getFriendList = 0;
	 final static byte type_shareWeibo = 1;
	 public static void setContext(Cocos2dxActivity context_) {
	 		context = context_;
	 	       init();
	 	}
	 		
	 
	 
	private static void init(){		
		 mWeiboAuth=new WeiboAuth(context, APP_KEY, REDIRECT_URL,SCOPE);
		 myFriendList=new ArrayList<MyFriendList>();
		 mAccessToken = AccessTokenKeeper.readAccessToken(context);
	}	 	
	
	
	
	public static void shareWeibo(int _type,final String _title,final String _text,final String _imageUrl,String _description,final String _url,final int _callbackId){	
		Log.v("", "");
		Thread uploadThread=new Thread() {
	       	    public void run() {
	       	    	// Each share keeps its own text, so shares started close together do not mix.
	       	    	String share_text=_text;

	       	    	 if(mAccessToken==null||(mAccessToken!=null&&!mAccessToken.isSessionValid())){
	       	 	        
	       	 	        	is_toke=0;
	       		    		initSsoHandler(type_shareWeibo);
	       		    		// 等待授权结果
	       		    		while (true) {
		       	 	        	if(is_toke==1)break;
		       	 	        	if(is_toke==-1)return;
		       	 	        }	       	 	       
	       	 	        }
	       	    	 
	       	    	int index=share_text.indexOf("http");
	       	    	if(index<0){
	       	    		share_text += " "+_url;
	       	    	}
	       	    	String encodeString = URLEncoder.encode(share_text);
	       	    	String params = "access_token=" + mAccessToken.getToken()
	       	    			+ "&status=" + encodeString+"&url="+URLEncoder.encode(_imageUrl);
	       	    	
				    HttpRequest.sendPost("https://api.weibo.com/2/statuses/upload_url_text.json",params);	
				   if(_callbackId>0){
					   Helper.executeScriptHandler(_callbackId, "0", false);
				   }else{
					   if(!MyShareSDK.type_bool){
						   Helper.executeScriptHandler(MyShareSDK.shareAll_V2_callbackId, "0", false); 
						   MyShareSDK.type_bool=true;
					   }				   
				   }
				    
		    	}
		    };
	       uploadThread.start();	
	}
	

	static String share_text = "";
	static volatile int is_toke=0;
	static void getFriendList(){
		Thread getFriendThread=new Thread() {
	       	    public void run() {	       	    	
					String params = "access_token=" + mAccessToken.getToken()
							+ "&uid=" + mAccessToken.getUid()+"&count="
							+ MyShareSDK.friend_num + "&page=" + MyShareSDK.page;
					String nume = HttpRequest.sendGet(
							"https://api.weibo.com/2/friendships/friends/bilateral.json", params);
					
					try {
							JSONObject mJSONObject = new JSONObject(nume);
							int total_number = Integer.parseInt(mJSONObject.getString("total_number"));
							String[][] weiboFriendList = new String[MyShareSDK.friend_num][2];
							JSONArray mJSONArray = new JSONArray(mJSONObject.getString("users"));
							for (int i = 0; i < mJSONArray.length(); i++) {
								String jsonarray = mJSONArray.get(i).toString();
								JSONObject mjson = new JSONObject(jsonarray);
								weiboFriendList[i][0] = mjson.getString("screen_name");
								weiboFriendList[i][1] = mjson.getString("profile_image_url");
							
								MyFriendList myFriend=new MyFriendList(mjson.getString("screen_name"), mjson.getString("id"), mjson.getString("profile_image_url"));
								myFriendList.add(myFriend);
							}
							String retumJsonObject=MyShareSDK.ChangeJson(weiboFriendList, total_number);
							
							Helper.executeScriptHandler(MyShareSDK.friendCallbackId, retumJsonObject, true);	
							
							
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
					JSONArray shareUsersArray;
					shareUsersArray = new JSONArray(_users);
					String _description="";
					for(int k=0;k<shareUsersArray.length();k++){
						try {
							_description+="@"+shareUsersArray.getString(k)+" ";
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					
					_description+=_text;
					SinaWeiboAPI.shareWeibo(1, "",_description, _imageUrl, _description,_url,callback);
				} catch (JSONException e1) {
					Helper.executeScriptHandler(callback, "1", false);
				}
			}
		});

	}

	public static void initSsoHandler(final byte type) {
			if (mAccessToken==null||(mAccessToken!=null&&!mAccessToken.isSessionValid())) {
				context.runOnUiThread(new Runnable() {
					public void run() {
						mSsoHandler = new SsoHandler(context, mWeiboAuth);
						mSsoHandler.authorize(new WeiboAuthListener() {
							public void onWeiboException(
									WeiboException arg0) {
								arg0.printStackTrace();
								if(type==type_getFriendList){
									Helper.executeScriptHandler(
											MyShareSDK.friendCallbackId, "1", true);
								}else if(type==type_shareWeibo){
									is_toke=-1;
								}
								
							}

							public void onComplete(Bundle values) {
								Log.v("", "222");
								Oauth2AccessToken myToken = Oauth2AccessToken
										.parseAccessToken(values);
								AccessTokenKeeper.writeAccessToken(context,
										myToken);
								if (myToken.isSessionValid()) {
									mAccessToken=myToken;
									if(type==type_getFriendList){
										SinaWeiboAPI.getFriendList();
									}else if(type==type_shareWeibo){
										is_toke=1;
									}
								} else {
									if(type==type_getFriendList){
										Helper.executeScriptHandler(
												MyShareSDK.friendCallbackId, "1",
												true);
									}else if(type==type_shareWeibo){
										is_toke=-1;
									}
								}
							}

							@Override
							public void onCancel() {
								Log.v("", "222");
								if(type==type_getFriendList){
									Helper.executeScriptHandler(
											MyShareSDK.friendCallbackId, "2", true);
								}else if(type==type_shareWeibo){
									is_toke=-1;
								}
								
							}
						});
					}
				});

			} else {
				if(type==type_getFriendList){
					SinaWeiboAPI.getFriendList();
				}else if(type==type_shareWeibo){
					is_toke=1;
				}
			}

		}	
	
	
	
	
	
	
	
	static class MyFriendList{
		        
			  private String nume="";
			  private String uid="";
			  private String url="";
			  MyFriendList(String _nume,String _uid,String _url){
				  nume=_nume;
				  uid=_uid;
				  url=_url;
			  }
			  public String getNume() {
					return nume;
				}			
				public void setNume(String nume) {
					this.nume = nume;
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

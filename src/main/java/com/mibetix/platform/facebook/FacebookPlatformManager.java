/*
 * Connects native game code to the Facebook Android SDK through one lazily created instance that
 * holds the host activity. It opens the login session, fetches the user and friend lists, posts
 * shares and app requests, and reports each outcome as a JSON string or TRUE/FALSE through
 * DeviceManager.nativeCall under an action name such as "loginAction" or "shareState". The
 * activity must call onCreate before the lifecycle forwards, because they all use the
 * UiLifecycleHelper built there. Sharing and inviting both fill the action and params fields and
 * then go through showDialogWithoutNotificationBar. From there a share is posted to /me/feed when
 * publish_actions is held, asks for that permission, or falls back to a share dialog or WebDialog.
 * A refusal counter kept in SharedPreferences sends every share straight to a dialog once it
 * reaches three.
 */
package com.mibetix.platform.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.mibetix.client.jni.DeviceManager;
import com.mibetix.jellyblast.AppActivity;
import com.mibetix.platform.CrashManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPlatformManager {

	
	
    static final String TAG = "FacebookPlatformManager";  
    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    private static FacebookPlatformManager _instance = null; 
    /**
     * Set only through init; every dialog, intent, event logger and preference lookup in this
     * class goes through it.
     */
    private static Activity _activity = null;
	/**
	 * Last user returned by the me request; nativeGetUserCall also overwrites it, with null when
	 * no user came back, and delFacebookMessage does nothing while it is null.
	 */
	private GraphUser m_user = null;
	protected String _platform = "fb";
	
	/**
	 * Values for the "result" field of loginAction; only LOGIN_FAIL is sent from this class.
	 */
	public static final String LOGIN_FAIL  = "0";
	public static final String LOGIN_SUCCESS  = "1";
	/**
	 * Set true when the me request returns a user and false on a null user or a failed session; it
	 * is not read in this class.
	 */
	protected boolean m_isLoging = false;

    /**
     * Preference file and key under which the publish_actions refusal count is stored as a decimal
     * string.
     */
    private static final String PREFS = "com.jellyblast.cmcm.facebook.premission.PREFS";  
    private static final String PERMISSION = "permission.publish_actions";
    private static final String PUBLISH_ACTIONS = "publish_actions";
    /**
     * Once the stored refusal count is at least this, shares skip the permission request and go
     * straight to a dialog.
     */
    private static final int REJECT_PERMISSION_TIMES = 3;
    
	/**
	 * Read permissions requested at login; the double-brace form builds an anonymous ArrayList
	 * subclass filled by its initializer.
	 */
	private static final List<String> LOGINPERMISSIONS = new ArrayList<String>() {{
	    add("user_friends");
	    add("public_profile");
	    add("email");
	}};
	/**
	 * Picks whether handlerDialogMsg reports to invitebleState or shareState; SHAREINFO also lets
	 * showFBDialog use the native share dialog.
	 */
	enum ShowDialogType{
		INVITEBLE,
		SHAREINFO
	}
	
	
    /**
     * Built in onCreate; every lifecycle forward dereferences it.
     */
    private UiLifecycleHelper uiHelper;
    /**
     * Dialog name ("feed" or "apprequests") and the Bundle it uses, overwritten by each
     * shareContent or sendDirectedRequest call and read later by async callbacks, so a newer
     * request replaces the data of one still in flight.
     */
    private String action;
    private Bundle params;
    /**
     * Runs once after the publish_actions request in showDialogWithoutNotificationBar, which
     * registers it on the session, so it takes itself off again. If the permission is granted,
     * the share goes out through the Graph API. If not, it falls back to a dialog and counts one
     * more rejection toward REJECT_PERMISSION_TIMES.
     */
    private Session.StatusCallback sessionCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState sessionState, Exception e)  {
            // Removing itself first keeps this callback to one run per permission request, even if
            // the session changes state again.
            session.removeCallback(this);
            if(logSession(Session.getActiveSession(), PUBLISH_ACTIONS)){
            	postGraphRequest();
		    }
            else{
            	showFBDialog(ShowDialogType.SHAREINFO);
            	
            	//用户拒绝了分享权限，改变自定义的用户拒绝权限标识 
            	FacebookPlatformManager.getInstance().setUserRejectPublishAction(true);
            }
        }
    };
     
    
    private FacebookPlatformManager() {
        // Exists only to defeat instantiation.
    }
    
    /**
     * Lazily creates the single instance on the first call.
     */
    public static FacebookPlatformManager getInstance() {
    	if (_instance == null)
        {
    		_instance = new FacebookPlatformManager();
        }
        return _instance;
    }
    
 
    /**
     * Only stores the activity; onCreate calls this before building the helper.
     */
    public void init(Activity activity){
    	_activity = activity;
        Log.d(TAG, "FacebookPlatformManager初始化成功");
    }
    
    public void onCreate(Bundle savedInstanceState, Activity activity) {    
    	init(activity);
    	
    	
        // The helper gets no status callback; session changes are handled by the callbacks passed
        // with each request.
        uiHelper = new UiLifecycleHelper(_activity, null);
        uiHelper.onCreate(savedInstanceState);
    }
 
    /**
     * getAdvertisingIdInfo blocks and must not run on the main thread, so it runs on a new thread.
     * Any failure is only logged, and nothing is stored.
     */
    public static void callAdvertisingID() {
    	new Thread(new Runnable() {
			public void run() {
		    	AdvertisingIdClient.Info adInfo = null;
		    	try {
					adInfo = AdvertisingIdClient.getAdvertisingIdInfo(AppActivity.getInstance());
				} catch (IOException e) {
		        	Log.i(TAG, "Unrecoverable error connecting to Google Play services (e.g., the old version of the service doesn't support getting AdvertisingId).");
				} catch (GooglePlayServicesNotAvailableException e) {
		        	Log.i(TAG, "Google Play services is not available entirely.");
				} catch (Exception e) {
					Log.i(TAG, e.toString());
				}
		
		    	// The id is saved through Cocos2dxHelper under "google_advertising_id", where the
		    	// game side can read it.
		    	if (adInfo != null) {
		    		Cocos2dxHelper.setStringForKey("google_advertising_id", adInfo.getId());
		    	}			
			}
    	}).start();		
	}    
    
    
    /**
     * Pairs with onPause so the SDK sees app activation and deactivation.
     */
    public void onResume() {
    	uiHelper.onResume();
        AppEventsLogger.activateApp(_activity);
     
    }
    
    public void onPause() {  
        uiHelper.onPause();
        // Logs 'app deactivate' App Event.
        AppEventsLogger.deactivateApp(_activity);
       
    }
    
    public void onDestroy() {
        uiHelper.onDestroy();
      
    }
 
    /**
     * Passing dialogCallback lets results from a native share dialog presented by showFBDialog
     * come back through the helper.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        uiHelper.onActivityResult(requestCode, resultCode, data, dialogCallback);
     
    }
   
    public void onSaveInstanceState(Bundle  outState) {
        uiHelper.onSaveInstanceState(outState);
     
    }
    
    public void onStop(){
    	 uiHelper.onStop();
    }
    
	/**
	 * Expects JSON such as {"type":"level_up","valueNum":5,"data":{"level":3}} and copies every
	 * data value into the Bundle as a string. For example, level becomes "3", and the event is
	 * logged with value 5.0.
	 */
	public void logFBEvent(String inputArgs){
		String type = "";
		double valueNum = Double.NaN;
		JSONObject data = null;
		
		try{
			JSONObject inputObj = new JSONObject(inputArgs);
			
			type = inputObj.optString("type");
			// optDouble returns NaN when the key is missing or its value is not numeric, and it
			// parses numeric strings, so "4.99" becomes 4.99.
			valueNum = inputObj.optDouble("valueNum");
			data = inputObj.optJSONObject("data");
		}
		catch (Exception e) {
		    CrashManager.catchException(e, "");
		    return;
		}
		
		Bundle fbBundle = new Bundle();
		
		try{
			// If "data" is absent, optJSONObject returned null, so this throws; the catch reports
			// it and no event is logged.
			Iterator<String> it = data.keys();

			while(it.hasNext())
			{
				String key = it.next(); // 获得key
				String value = data.optString(key);
				fbBundle.putString(key, value);
			}
		}
		catch (Exception e) {
		    CrashManager.catchException(e, "");
		    return;
		}
		
        // Logs the custom App Event.
        AppEventsLogger logger = AppEventsLogger.newLogger(_activity);
        // NaN chooses the overload without a value, so events without valueNum are logged with
        // parameters only.
        if (Double.isNaN(valueNum)){
        	logger.logEvent(type, fbBundle);
        }
        else{
        	logger.logEvent(type, valueNum, fbBundle);
        }
        
        
	}
	
	/**
	 * Wraps the purchase fields under the SDK's fb_ parameter names and reuses logFBEvent. The
	 * value string is parsed there, so "0.99" is logged as 0.99, while "" becomes NaN and is
	 * logged without a value.
	 */
	public void logPurchaseFBEvent(String type , String search_string, String content_type, String content_id, String value, String currency){
		try{
			JSONObject fbDataJson = new JSONObject();
			fbDataJson.put("fb_content_type", content_type);
			fbDataJson.put("fb_content_id", content_id);
			fbDataJson.put("fb_currency", currency);
			fbDataJson.put("fb_search_string", search_string);
			
			
			JSONObject inputObj = new JSONObject();
			inputObj.put("type", type);
			// Stored as a string; optDouble in logFBEvent does the conversion.
			inputObj.put("valueNum", value);
			inputObj.put("data", fbDataJson);

			logFBEvent(inputObj.toString());

		}
		catch( Exception e){
		    CrashManager.catchException(e, "");
		}
	}

    /**
     * Counts requestUserInfo calls without an open session since the last login; see
     * requestUserInfo for how it gates failure reports.
     */
    private static int callbackCount = 0;

	
	/**
	 * Runs on the UI thread because session opening starts activities. An already open session
	 * skips straight to fetching the user.
	 */
	public void login(){
		
		_activity.runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
		    	callbackCount = 0;
		    	
		    	if(Session.getActiveSession() != null&&Session.getActiveSession().isOpened()){
		    		requestUserInfo(Session.getActiveSession());
		    		return;
		    	}
		    	
				// The new session is made active so every later Session.getActiveSession call in
				// this class uses it.
				Session session = new Session.Builder(_activity).setApplicationId("YOUR_FACEBOOK_APP_ID").build();
				Session.setActiveSession(session);
				
				
				Session.OpenRequest openRequest = new Session.OpenRequest(_activity);
				// SSO_WITH_FALLBACK uses the installed Facebook app when it can and otherwise
				// falls back to a web login.
				openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK)
							.setCallback(new Session.StatusCallback() {
										
								@Override
								public void call(Session session, SessionState state, Exception err) {
									Log.d(TAG, TAG+"login call back ..."+state.toString());
									// A token refresh is skipped so it does not re-fetch and
									// re-report the user. Every other state, including failure or
									// close, goes to requestUserInfo, which reports failure when
									// the session is not open.
									if(state!=SessionState.OPENED_TOKEN_UPDATED){
		
										requestUserInfo(session);
									}
								}
							}).setPermissions(LOGINPERMISSIONS);
				session.openForRead(openRequest);
				Log.d(TAG, TAG+"start login ...");
				
		    }
		});

	}
	/**
	 * Handles a launch from a Facebook link. It reads request_ids or challenge_brag from the
	 * launching intent's data, relaunches AppActivity with that value as an extra, and sets a flag
	 * so this runs at most once. It does nothing until a user has been fetched.
	 */
	public void delFacebookMessage() {
		if (m_user == null){
			return;
		}
		else if(gameLaunchedFromDeepLinking){
			return;
		}
    	Intent intent = _activity.getIntent();
        Uri data = intent.getData();
    	if(data!=null){
	    	intent = new Intent(_activity , AppActivity.class);
	        String request_id = data.getQueryParameter("request_ids");
	        String challengeBrag = data.getQueryParameter("challenge_brag");
	        if(request_id!=null){
	        	Log.d(TAG, TAG+request_id);
	        	// request_ids is comma separated and only the last id is used, so "111,222" yields
	        	// "222".
	        	String[] ids = request_id.split(",");
	        	String requestId = ids[ids.length-1];
	        	Bundle parameters = new Bundle();
	        	parameters.putString("request_id", requestId);
	        	intent.putExtras(parameters);
	        	
	        	// Set before relaunching, so later calls return early.
	        	gameLaunchedFromDeepLinking = true;
	        	
	        	
	        	_activity.startActivityForResult(intent, 0);     	
	        	
	        	// After the activity is relaunched with the id, the consumed request is deleted
	        	// through a Graph DELETE of that one id (encoded, so it stays one path segment). The
	        	// outcome is only logged.
	        	Request deleteRequest = new Request(Session.getActiveSession(), Uri.encode(requestId),
	        			new Bundle(), HttpMethod.DELETE, new Request.Callback() {
	        				
	        		@Override
	        		public void onCompleted(Response response) {
	        			FacebookRequestError error = response.getError();
	        			if (error != null) {
	        				Log.d(TAG + " ", TAG + " Deleting consumed Request failed: "+ error.getErrorMessage());
	        			} else {
	        				Log.d(TAG + " ", TAG + " Consumed Request deleted");
	        			}
	        		}
	        	});
	        	
	        	Request.executeBatchAsync(deleteRequest);
	        	
	        }else if(challengeBrag!=null){
	        	Bundle parameters = new Bundle();
	        	parameters.putString("user_id", challengeBrag);
	        	intent.putExtras(parameters);
	        	
	        	gameLaunchedFromDeepLinking = true;
	        	
	        	_activity.startActivityForResult(intent, 0);        
	        	Log.d(TAG, TAG+challengeBrag);
	        }
    	}else{
    		Log.d(TAG,TAG+ "not login");
    	}  
    }
	
	public GraphUser getUser(){
        return m_user;
    }
	/**
	 * Without an open session it reports a null list at once. Otherwise /me/friends is fetched
	 * asynchronously, reshaped by parseFriendsData and sent as getFriendsAction. When the response
	 * has no graph object or no data array, nothing is sent.
	 */
	public void getFriends(){
		if(Session.getActiveSession()==null || !Session.getActiveSession().isOpened()){
			
			nativeGetFriendsCall(null,false);
			
			return;
	   }
	
		Request friendsReq =new Request(Session.getActiveSession(),
			      "/me/friends", null, HttpMethod.GET, new Request.Callback() {
			        @Override
			        public void onCompleted(Response response) {
			        	

			        	// Any exception from parsing drops the whole list; it is only logged.
			        	GraphObject go = response.getGraphObject();
				    	if (go != null) 
				    	{
				    		// Get your friend list
				    		JSONArray jArray = (JSONArray)go.getProperty("data");
				    		
				    		if (jArray == null)
				    		{
				    			Log.d(TAG, "get friends data is null");
				    		}
				    		else
				    		{
				    			try
				    			{
				    				jArray = parseFriendsData(jArray);
				    				Log.d(TAG, TAG+"get friends data count is "+jArray.length());
				    				nativeGetFriendsCall(jArray,false);
				    				
				    			}
				    			catch(Exception ex)
				    			{
				    				Log.d(TAG, TAG+ex.getMessage());
				    			}
				    			
				    		}
				    	}
			    		
			        }
		});
    	
		
		friendsReq.executeAsync();	
		
		
		
	}
	
	
	/**
	 * Works like getFriends, but reads /me/invitable_friends, parses with
	 * parseInvitableFriendsData and reports under getInvitableFriendsAction.
	 */
	public void getInvitableFriends(){
		if(Session.getActiveSession()==null || !Session.getActiveSession().isOpened()){
			
			
			nativeGetFriendsCall(null,true);
	   	  
			return;
	   }
		Request friendsReq =new Request(Session.getActiveSession(),
			      "/me/invitable_friends", null, HttpMethod.GET, new Request.Callback() {
			        @Override
			        public void onCompleted(Response response) {
			        	
			        	GraphObject go = response.getGraphObject();
				    	if (go != null) 
				    	{
				    		// Get your friend list
				    		JSONArray jArray = (JSONArray)go.getProperty("data");
				    		
				    		if (jArray == null)
				    		{
				    			Log.d(TAG, "get invitable friends data is null");
				    		}
				    		else
				    		{
				    			try
				    			{
				    				jArray = parseInvitableFriendsData(jArray);
				    				Log.d(TAG, TAG+"get invitable friends data count is "+jArray.length());
									nativeGetFriendsCall(jArray,true);
				    			}
				    			catch(Exception ex)
				    			{
				    				Log.d(TAG, TAG+ex.getMessage());
				    			}
				    			
				    		}
				    	}
			    		
				    	
			        }
		});
    	
		
		friendsReq.executeAsync();	
	}
	
	/**
	 * Returns without reporting shareState when no session is open. The five keys stored here are
	 * read back by postGraphRequest and by the dialog builders.
	 */
	public void shareContent(String url,String title,String caption,String description,String picurl){
		if(Session.getActiveSession()==null || !Session.getActiveSession().isOpened()){
	        return;
	   
	   }
		final Bundle parameters = new Bundle();
        parameters.putString("link", url);
        parameters.putString("name", title);
        parameters.putString("caption",caption);
        parameters.putString("description", description);	
        parameters.putString("picture", picurl);
        
        action = "feed";
        params = parameters;
        showDialogWithoutNotificationBar(ShowDialogType.SHAREINFO);
	}
	
	
	/**
	 * Does not use the SDK: it offers the file to any app through the system chooser. A missing
	 * file is only logged.
	 */
	public void shareImage(String imgPath) {
		try {
			File file = new File(imgPath);
			if (file.exists()) {
				Log.d(TAG, TAG + "图片路径:" + imgPath);
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("image/*");
				share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				_activity.startActivity(Intent.createChooser(share, "Share"));
			} else {
				Log.d(TAG, TAG + "上传路径" + imgPath + "不存在");
			}
		} catch (Exception e) {
			Log.e(TAG, TAG + e.getMessage());
		}
	}
	
	/**
	 * Closing and clearing the token means the next login builds a new session and asks the user
	 * again.
	 */
	public void switchAcount(){
		Session session = Session.getActiveSession();
		if (session == null || !session.isOpened()) {
 			return;
 		}
		session.closeAndClearTokenInformation();
 	}
	
	/**
	 * Splits the comma separated id list, so "12,34" becomes ["12","34"], which
	 * sendDirectedRequest joins back into the "to" parameter.
	 */
	public void inviteFriend(String msg,String idlist){
		
		if(Session.getActiveSession()==null || !Session.getActiveSession().isOpened()){
			Log.d(TAG,TAG+ "no login");
	        return;
	   }
	   Log.d(TAG,TAG+ "start invite friend");
	   List<String> ids = new ArrayList<String>();
	   
	   // An empty idlist splits into one empty string, so the list still has one entry.
	   String[] arrayids = idlist.split(",");
	   
	   for(int i=0;i<arrayids.length;i++){
		   ids.add(arrayids[i]);
	   }

	   
	   Log.d(TAG,TAG+ "invite msg:"+msg);
	   sendDirectedRequest(ids, msg);

	}
	/**
	 * Keeps delFacebookMessage to one handled deep link per manager instance.
	 */
	private boolean gameLaunchedFromDeepLinking = false;
	
	
        /**
         * Receives native share dialog results. They are always treated as SHAREINFO, and a
         * completion gesture of "cancel" is turned into a cancellation error.
         */
        @SuppressWarnings("deprecation")
    private FacebookDialog.Callback dialogCallback = new FacebookDialog.Callback() {
        @Override
        public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
            Log.d(TAG, String.format("dialogCallback Success! %s -- %s",FacebookDialog.getNativeDialogPostId(data),FacebookDialog.getNativeDialogCompletionGesture(data)));
            if("cancel".equals(FacebookDialog.getNativeDialogCompletionGesture(data))){
                handlerDialogMsg(ShowDialogType.SHAREINFO,data,new FacebookOperationCanceledException("cancel"));
            } else {
                handlerDialogMsg(ShowDialogType.SHAREINFO,data,null);
            }
        }
     
        @Override
        public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
            Log.d(TAG, String.format("dialogCallback Error: %s", error.toString()));
            handlerDialogMsg(ShowDialogType.SHAREINFO,data,new FacebookException(error.toString()));
        }
    };
	
    /**
     * Turns a dialog or Graph outcome into TRUE or FALSE for invitebleState or shareState. Any
     * error gives FALSE. An invite succeeds when the result holds a "request" id, and a share
     * succeeds when a post id can be found.
     */
    @SuppressWarnings("deprecation")
	private void handlerDialogMsg(ShowDialogType dialogType,Bundle data,FacebookException error){
        if(dialogType == ShowDialogType.INVITEBLE){
            if(error!=null){
                if(error instanceof FacebookOperationCanceledException){
                    Log.d(TAG,TAG+"invitebleState "+" Request cancelled");
                } else {
                    Log.d(TAG,TAG+"invitebleState "+"Network Error");
                }
                DeviceManager.nativeCall("invitebleState", "FALSE");
            } else {
                // A WebDialog closed without sending returns no "request", which counts as FALSE.
                String requestId = data.getString("request");
                if (requestId != null) {
                    Log.d(TAG,TAG+"Request sent and request id is:"+requestId);
                    DeviceManager.nativeCall("invitebleState", "TRUE");
                } else {
                    Log.d(TAG,TAG+"invite request or share Post cancelled and request id is:"+requestId);
                    DeviceManager.nativeCall("invitebleState", "FALSE");
                }
            }
        } else if(dialogType == ShowDialogType.SHAREINFO){
            if(error!=null){
                if(error instanceof FacebookOperationCanceledException){
                    Log.d(TAG,TAG+"shareState "+" Request cancelled");
                } else {
                    Log.d(TAG,TAG+"shareState "+"Network Error");
                }
                DeviceManager.nativeCall("shareState", "FALSE");
            } else {
            	String post_id = data.getString("post_id");//facebook分享回调返回的postid.
                Log.d(TAG, TAG+ "callback values:" + data.toString());
                // A post_id from the WebDialog or from postGraphRequest is used as it is.
                if (post_id != null && !post_id.equals("")) {
                   
            	} else {
            		// The native dialog's post id is tried next. If that is empty and the dialog
            		// completed with gesture "post", the protocol CALL_ID is used as the id.
            		post_id = FacebookDialog.getNativeDialogPostId(data);//原生分享对话框回调返回的postid.
            		if (post_id == null || post_id.equals("")) {
            			if(FacebookDialog.getNativeDialogDidComplete(data) && "post".equals(FacebookDialog.getNativeDialogCompletionGesture(data))){
            				// FacebookDialog.getNativeDialogPostId取不到时，就用CALL_ID的值
            				 post_id = data.getString("com.facebook.platform.protocol.CALL_ID");
            			}
            		}
                }
            	 // Only null means failure here; any string found above reports TRUE.
            	 if (post_id != null) {
                  
                     Log.d(TAG,TAG+"shareState post id:"+post_id);
                     DeviceManager.nativeCall("shareState", "TRUE");
                 }else{
                	 Log.d(TAG,TAG+"shareState request or share Post cancelled and request id is:"+post_id);
                	 DeviceManager.nativeCall("shareState", "FALSE");
                 }
            }
        }
    }
     
    /**
     * Runs on the UI thread. An invite, or a share after three refusals, goes straight to
     * showFBDialog. Otherwise a share on an open session without publish_actions asks for it, and
     * sessionCallback continues. In every other case postGraphRequest runs, and it falls back to a
     * dialog when the permission is missing.
     */
    private void showDialogWithoutNotificationBar(final ShowDialogType dialogType){
        
    	_activity.runOnUiThread(new Runnable() {
    			public void run() {
    				// The instance is fetched again because this runs later, on the UI thread.
    				if(dialogType != ShowDialogType.SHAREINFO || FacebookPlatformManager.getInstance().getUserRejectPublishAction()){//如果是邀请好友或直接用系统的分享对话框的方式
                	
    					showFBDialog(dialogType);
                }else{
                	// 如果是用自已的代码去做分享，一定要有publishaction权限才能分享
                    if(!logSession(Session.getActiveSession(), PUBLISH_ACTIONS) && Session.getActiveSession().isOpened()){
                        Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(_activity, new String[]{PUBLISH_ACTIONS}).setCallback(sessionCallback);
                        Session.getActiveSession().requestNewPublishPermissions(newPermissionsRequest);
                    } else {
                    	postGraphRequest();
                    }
                }
        	}
    	});
    	
    }
    
    /**
     * Rechecks publish_actions and posts the five stored share fields to /me/feed. On success the
     * new post's id goes to handlerDialogMsg as post_id, which reports TRUE. Any error, or a
     * missing permission, falls back to a dialog instead of reporting failure.
     */
    private void postGraphRequest(){
    	if(Session.getActiveSession().getPermissions().contains(PUBLISH_ACTIONS)){
    		final GraphObject reqObj = GraphObject.Factory.create();
        	
            reqObj.setProperty("link", params.get("link"));//url
            reqObj.setProperty("name", params.get("name"));//标题
            reqObj.setProperty("caption", params.get("caption"));//副标题
            reqObj.setProperty("description", params.get("description"));//描述
            reqObj.setProperty("picture",params.get("picture"));// Pic url
            
            String graphUrl = "/me/feed";
            Request shareRequest = Request.newPostRequest(Session.getActiveSession(), graphUrl, reqObj,new Request.Callback() 
                {
                @Override
                public void onCompleted(Response response) {
                    final Bundle bundle = new Bundle();
                    if (response.getError() == null) {
                        // The id returned for the created post becomes the post_id that
                        // handlerDialogMsg checks.
                        final String postId = (String) response.getGraphObject().getProperty("id");
                        bundle.putString("post_id", postId);
                        handlerDialogMsg(ShowDialogType.SHAREINFO,bundle,null);
                        
                    } else {
                        showFBDialog(ShowDialogType.SHAREINFO);
   
                    }
                }
            });
            shareRequest.executeAsync();
            

        } else {
            showFBDialog(ShowDialogType.SHAREINFO);
        }
    }
 
    /**
     * For a share, the native share dialog is used when the installed app supports it. It is
     * tracked by uiHelper, so its result arrives through onActivityResult and dialogCallback.
     * Otherwise a WebDialog is built from the current action and params, and its result goes to
     * handlerDialogMsg with the given type.
     */
    private void showFBDialog(final ShowDialogType dialogType){
    	//如果是邀请好友或者是用系统的分享对话框去做分享时，才用此。如果是用程序自已的分享，用graph代码
        if(dialogType == ShowDialogType.SHAREINFO && FacebookDialog.canPresentShareDialog(_activity, FacebookDialog.ShareDialogFeature.SHARE_DIALOG)){
                // Built from the same keys that shareContent stored, so params must be filled
                // before this runs.
                FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(_activity)
        			    .setName(params.getString("name"))
        				.setDescription(params.getString("description"))
        				.setLink(params.getString("link"))
        		        .setCaption(params.getString("caption"))
        		        .setPicture(params.getString("picture"))
        		        .build();
                uiHelper.trackPendingDialogCall(shareDialog.present());
        }else{
            WebDialog dialog = (new WebDialog.Builder(_activity,Session.getActiveSession(),action,params))
                .setOnCompleteListener(new WebDialog.OnCompleteListener() {
                    @Override
                    public void onComplete(Bundle result, FacebookException error) {
                        handlerDialogMsg(dialogType,result,error);
                    }
                })
                .build();
            // The fullscreen flag hides the status bar while the WebDialog shows.
            Window dialog_window = dialog.getWindow();
            dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.show();
        }
        
        
    }
 
    /**
     * Builds the apprequests parameters and stores them for the dialog. "frictionless" is "1", and
     * "to" is the joined id list. The local params shadows the field, so it is assigned through
     * this.params.
     */
    private void sendDirectedRequest(List<String> ids ,String msg ) {
 
        
        final Bundle params = new Bundle();
    	params.putString("message", msg);
    	params.putString("frictionless", "1");
        params.putString("to", TextUtils.join(",", ids));
        action = "apprequests";
        this.params = params;
        showDialogWithoutNotificationBar(ShowDialogType.INVITEBLE);
    }
     
    // 获取用户登录信息
    private void requestUserInfo(Session session)
    {
    	// With an open session, the me request runs asynchronously, and its result is only handled
    	// when the response's request still has a session; a null user is reported as empty.
    	// Without an open session, failures are gated by callbackCount. After login resets it to
    	// 0, the first call makes it 1 and reports nothing. The second makes it 2, resets it to 0
    	// and sends LOGIN_FAIL, so a third call is silent again.
    	if(session != null &&session.isOpened())
    	{
    		// Request user data and show the results
    		Request.newMeRequest(session, new Request.GraphUserCallback() {
    
    	    		@Override
    	    	    public void onCompleted(GraphUser user, Response response) {
    	    			callbackCount = 0;				    
    	    			// Resets the gate, so the next session failure is again absorbed once.
    	    			if (response.getRequest().getSession() != null)
    	    			{				    				
    	    				if (user == null)
    	    				{
    	    					m_isLoging = false;
    	    					nativeGetUserCall(null);
    	    				}
    	    				else
    	    				{
    	    					m_isLoging = true;
    	    				    m_user = user;
    	    				    nativeGetUserCall(user);
    	    				}
    	    			}

    	    	    }
    	    	}).executeAsync();
    	}
    	else
    	{

    		callbackCount++;
    		if (callbackCount != 1)
    		{

    			if (callbackCount == 2)
    			{
    				callbackCount = 0;
    			}
    			
    			
    			Log.d(TAG, TAG + "send fail ok" + callbackCount);
    			
    			m_isLoging = false;
	         	
	    		nativeLoginCall(LOGIN_FAIL);
    		}
    		
    	}
    }
    
    
 // 让java调用Native函数
 	private void nativeGetFriendsCall(JSONArray jArray,boolean isinvite) 
 	{
 		// Sends {"platformName":"fb","friendIds":[...]}. JSONObject.put with a null value removes
 		// the key, so a null list is sent without friendIds. The fallback string holds "[]" as a
 		// quoted string, not an array.
 		String retStr = "";
 		

 		try {
 			
 			JSONObject object = new JSONObject();			
 			object.put("platformName", _platform);
 			object.put("friendIds", jArray);
 			
 			retStr = object.toString();

 		} catch (JSONException e) {
 			Log.e(TAG, TAG + "build json error:" + e.getMessage());
 			retStr = "{\"platformName\":\"" + _platform + "\",\"friendIds\":\""
 					+ "[]" + "\"}";
 			e.printStackTrace();
 		}
 		

		if(!isinvite)
		{
	        
			DeviceManager.nativeCall("getFriendsAction", retStr);
		}
		else
		{
	        
			DeviceManager.nativeCall("getInvitableFriendsAction", retStr);

		}

 	}

 // 让java调用Native函数
 	private void nativeGetUserCall(GraphUser user) {
 		// Always sends result "1", even for a null user, whose data holds only an empty id and
 		// icon. A present user gets an id, a name, an icon URL built from the id with type=large,
 		// and the email from the raw map, or "" when it is absent.
 		String retStr = "";
 		m_user = user;

 		try {
 			
 			JSONObject object = new JSONObject();			
 			object.put("platformName", _platform);	
 			// A JSON failure falls back to a string with result "0" and no data.
 			object.put("result", "1");

 			if(user != null){
 				String uid = user.getId();
 				String icon = "https://graph.facebook.com/" + user.getId()
						+ "/picture?type=large";//large 用于获取facebook头像	
 				 				
 				Log.d(TAG, TAG+icon);
 				
	 			JSONObject data = new JSONObject();
	 			data.put("id", uid);
	 			data.put("icon", icon);
	 			data.put("name", user.getName());
	 			
	 			if(user.asMap().get("email")!=null){
		 			data.put("email", user.asMap().get("email").toString());
	 			}
	 			else{
		 			data.put("email", "");
	 			}
				
				object.put("data", data); 		
 			}
 			else
 			{
 				JSONObject data = new JSONObject();
	 			data.put("id", "");
	 			data.put("icon", "");
	 			object.put("data", data); 					
 			
 			}
 			
 			retStr = object.toString();
 		} catch (JSONException e) {
 			Log.e(TAG, "build json error:" + e.getMessage());
 			retStr = "{\"platformName\":\"" + _platform + "\",\"result\":\""
 					+ "0" + "\"}";
 			e.printStackTrace();
 		}
 		
        Log.d(TAG, "Get User Info: " + retStr);
		
 		DeviceManager.nativeCall("getUserAction", retStr);
         

 	}
 
 	
 // 让java调用Native函数
 	private void nativeLoginCall(String result) {
 		// The success path writes the key "platform", and the fallback string writes
 		// "platformName" with result "0".
 		String retStr = "";
 		try {
 			JSONObject object = new JSONObject();
 			
 			object.put("platform", _platform);
 			object.put("result", result);
 			retStr = object.toString();
 		} catch (JSONException e) {
 			Log.e(TAG, TAG + "build json error:" + e.getMessage());
 			retStr = "{\"platformName\":\"" + _platform + "\",\"result\":\""
 					+ "0" + "\"}";
 			e.printStackTrace();
 		}
 		// 通知native
 		DeviceManager.nativeCall("loginAction", retStr);
 	}
 	
 	/**
 	 * Returns true only when permission is among the granted permissions; a null session or a null
 	 * permission gives false. Granted and declined lists are only logged.
 	 */
 	private boolean logSession(Session session, String permission) {
        boolean found =false;
        if(session==null) return found;
        Log.d(TAG,"log:.....\n"+session.getApplicationId());
        List<String> permissions = session.getPermissions();
        for(int i=0;i<permissions.size();i++){
            Log.d(TAG,"session.getPermissions:"+permissions.get(i));
            if(permission!=null&&permission.equals(permissions.get(i))){
                found =true;
            }
        }
        List<String> permissionsdb = session.getDeclinedPermissions();
        for(int i=0;i<permissionsdb.size();i++){
            Log.d(TAG,"session.getDeclinedPermissions:"+permissionsdb.get(i));
        }
        return found;
    }

	// 解析好友列表数据
 	private JSONArray parseFriendsData(JSONArray jArray) throws JSONException
 	{
 		
 		// Keeps id and name and builds the icon URL from the id. getString throws on a missing id
 		// or name, which drops the whole list in getFriends.
 		JSONArray retStr = new JSONArray();

 			for (int i=0;i<jArray.length();i++) {
 				JSONObject jObject = jArray.getJSONObject(i);
 				
 				JSONObject fb = new JSONObject();
 				
 				String uid = jObject.getString("id");
 			
				fb.put("id",uid);
 				fb.put("name",jObject.getString("name"));
 				fb.put("icon",  "https://graph.facebook.com/" + uid + "/picture?");

 				retStr.put(fb);
 			}
 			

 		return retStr;
 	}
 	
 	/**
 	 * Takes the icon from the nested picture.data.url. If any part is missing, that friend gets ""
 	 * instead of failing the list, though a missing id or name still throws.
 	 */
 	private JSONArray parseInvitableFriendsData(JSONArray jArray) throws JSONException
 	{
 		
 		JSONArray jsonArray = new JSONArray();
 			for (int i=0;i<jArray.length();i++) {
 				JSONObject jObject = jArray.getJSONObject(i);
 				
 				JSONObject fb = new JSONObject();
 				fb.put("id",jObject.getString("id"));
 				fb.put("name",jObject.getString("name"));
 				
 				String icon = "";
 				// This catch covers only the picture lookup, so one friend without a picture keeps
 				// its entry.
 				try {
					// 获得 "picture" in "json" 在FB里面是一个需要获取的域。
 					JSONObject pictureObject = jObject.getJSONObject("picture");
					JSONObject dataObject = pictureObject.getJSONObject("data");
					icon = dataObject.getString("url");
 				} catch (Exception e) {
 					Log.e(TAG, TAG + e.getMessage());
 				}
				fb.put("icon", icon);
				jsonArray.put(fb);
 			}
 			

 		return jsonArray;
 	}
 	
 	public void openFacebookFansPage(String pageId){
        Log.d(TAG, TAG+"facebook open fans page:" + pageId);
        Intent intent;
		try {
			_activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);  
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/"+pageId));
	    } catch (Exception e) {  
	    	intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/"+pageId)); 
	    }  
	    _activity.startActivity(intent); 
        
 	}
 	
 	/**
 	 * Same choice as openFacebookFansPage, with group links and a /groups/ web path.
 	 */
 	public void openFacebookGroupPage(String pageId){
        Log.d(TAG, TAG+"facebook open group page:" + pageId);
        Intent intent;
		try {
			_activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);  
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://group/"+pageId));
	    } catch (Exception e) {  
	    	intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/groups/"+pageId)); 
	    }  
	    _activity.startActivity(intent); 
        
 	}
 	
 	
 	
 	/**
 	 * Returns false when no activity is set. Otherwise the stored count, which defaults to "0", is
 	 * compared with REJECT_PERMISSION_TIMES, so three refusals give true.
 	 */
 	private Boolean getUserRejectPublishAction(){
 		Boolean isReject = false;

 		if(_activity!=null){
	      SharedPreferences sharedPreferences = _activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);  
	      String count = sharedPreferences.getString(PERMISSION, "0");  
	      
	      int rejectCount = Integer.valueOf(count);
	      isReject = rejectCount >= REJECT_PERMISSION_TIMES;
 		}
	      return isReject;
	 }
	 
	 /**
	  * true adds one refusal and false resets to 0. The only call in this class passes true, so
	  * refusals only accumulate: after three calls the count goes 0 to 1, 2 and 3, and
	  * getUserRejectPublishAction turns true.
	  */
	 private void setUserRejectPublishAction(Boolean isReject){
		if(_activity!=null){ 
	      SharedPreferences sharedPreferences = _activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);  
	      int rejectCount = Integer.valueOf(sharedPreferences.getString(PERMISSION, "0"));  
	      
	      rejectCount = isReject ? rejectCount + 1 : 0;
	      
	      SharedPreferences.Editor editor = sharedPreferences.edit();  
	      editor.putString(PERMISSION, String.valueOf(rejectCount));  
	      // commit writes synchronously, so the next getUserRejectPublishAction sees the new
	      // count.
	      editor.commit();
		}

	 }
}

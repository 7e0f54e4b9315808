/*
 * Starts the Duoku single-player SDK in pay mode when the activity is created, and initializes
 * BaiduPlatformManager only after the SDK's JSON response reports code 5001.
 */
package com.mibetix.jellyblast;

import android.os.Bundle;
import android.util.Log;

import com.duoku.platform.single.DKPlatform;
import com.duoku.platform.single.DKPlatformSettings;
import com.duoku.platform.single.callback.IDKSDKCallBack;
import com.mibetix.platform.BaiduPlatformManager;

import org.json.JSONObject;

public class BaiduAppActivity extends AppActivity
{

	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
      	super.onCreate(savedInstanceState);
      	
      	IDKSDKCallBack sdkCallBack = new IDKSDKCallBack() {	
	  		@Override
	        public void onResponse(String response) {
	  			Log.d("BaiduSplashActivity",response);
	  			// A response that isn't JSON or lacks function_code has its stack trace printed
	  			// and is otherwise ignored, so the platform manager stays uninitialized.
	  			try {
	  				JSONObject jobj = new JSONObject(response);
					int code = jobj.getInt("function_code");
					
					if (code == 5001) {	//5001 初始化成功
						BaiduPlatformManager.getInstance().init();
					}
	  			} catch (Exception e) {
					e.printStackTrace();
				}
	        }
		};
		
		DKPlatform.getInstance().init(this, false,
											DKPlatformSettings.SdkMode.SDK_PAY, null, null,
											sdkCallBack);
    }
	

}

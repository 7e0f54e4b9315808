/*
 * Connects the ad SDK's interstitial and native ads to the native game layer through
 * DeviceManager.nativeCall. Each reply goes out under the "GDTAction" action as a JSON string with
 * type, step, result and data keys. The static show, load and click entry points go through a
 * lazily created singleton, and onCreate must run on it first to bind the activity, the SDK
 * objects and the image loader. A native load is a small state machine: the SDK returns ad data,
 * its icon and big image are downloaded and saved as JPEG files, and only after the second image
 * completes is the ad given an id and its fields reported. Requests are posted to the UI thread
 * with runOnUiThread.
 */
package com.mibetix.platform.yingyongbao;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.mibetix.client.jni.DeviceManager;
import com.mibetix.utils.Base64;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GDTManager {
	public static final String GDTAction = "GDTAction";
	
    public static final String APPID = "YOUR_GDT_APP_ID";
    public static final String InterstitialPosID = "YOUR_INTERSTITIAL_POS_ID";
    public static final String NativePosID = "YOUR_NATIVE_POS_ID";
  
    // 插屏广告
    private InterstitialAD _interstitialAD;
    // 插屏广告事件监听器
    private AbstractInterstitialADListener _interstitialADListener = new AbstractInterstitialADListener() {
	
        @Override
        public void onADReceive() {
            Log.e("GDTManager", "_interstitialAD onADReceive.");
            // A received interstitial is reported as a load success with empty data; the error
            // code of a failed load travels as the data string.
            DeviceManager.nativeCall(GDTAction, buildJson(GDTType.Interstitial, "load", "success", ""));
        }

        @Override
        public void onNoAD(int errorCode) {
            Log.e("GDTManager", "_interstitialAD onNoAD.");
            DeviceManager.nativeCall(GDTAction, buildJson(GDTType.Interstitial, "load", "fail", String.valueOf(errorCode)));
        }

        @Override
        public void onADClicked() {
            Log.e("GDTManager", "_interstitialAD onADClicked.");
            DeviceManager.nativeCall(GDTAction, buildJson(GDTType.Interstitial, "click", "", ""));
        }

        @Override
        public void onADClosed() {
            Log.e("GDTManager", "_interstitialAD onADClosed.");
            DeviceManager.nativeCall(GDTAction, buildJson(GDTType.Interstitial, "close", "", ""));
        }

        @Override
        public void onADExposure() {
            Log.e("GDTManager", "_interstitialAD onADExposure.");
            DeviceManager.nativeCall(GDTAction, buildJson(GDTType.Interstitial, "exposure", "", ""));
        }

        @Override
        public void onADOpened() {
            Log.e("GDTManager", "_interstitialAD onADOpened.");
            DeviceManager.nativeCall(GDTAction, buildJson(GDTType.Interstitial, "open", "", ""));
        }
    };
    // 原生广告
    private NativeAD _nativeAD;
    // 原生广告事件监听器
    private NativeAD.NativeAdListener _nativeADListener = new NativeAD.NativeAdListener() {

		@Override
		public void onADLoaded(List<NativeADDataRef> list) {
			Log.e("GDTManager", "list size:" + list.size());
			// Only the first returned ad is used, and an empty list is reported as a load failure.
			if(list.size() >= 1) {
				_nativeAdDataRef = list.get(0);
				
				// Exposure is reported as soon as the data arrives, before either image has
				// finished downloading.
				_nativeAdDataRef.onExposured(_activity.getCurrentFocus());
				// 加载icon
				imageLoader.loadImage(_nativeAdDataRef.getIconUrl(), imageLoadingListener);
				// 加载大图
				imageLoader.loadImage(_nativeAdDataRef.getImgUrl(), imageLoadingListener);
			} else {
				DeviceManager.nativeCall(GDTAction, buildJson(GDTType.Native, "load", "fail", "No AD Returned!"));
			}
		}

		@Override
		public void onADStatusChanged(NativeADDataRef adDataRef) {		
		}

		@Override
		public void onNoAD(int errorCode) {
            DeviceManager.nativeCall(GDTAction, buildJson(GDTType.Native, "load", "fail", String.valueOf(errorCode)));
		}
    	
    };

	/**
	 * Maps each generated id, as a string, to its ad data, so a later click can target an ad that
	 * is no longer the latest.
	 */
	private Map<String, NativeADDataRef> _mapNativeAdData;
	// 原生广告数据
	private NativeADDataRef _nativeAdDataRef;
    
    public interface GDTType {
        /**
         * Callers must pass this exact string to select interstitial ads, because the type is
         * matched with equals.
         */
        String Interstitial = "interteristal";
        String Native = "native";
    }
	
	private Activity _activity;
	private Handler _handler;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener imageLoadingListener;
	/**
	 * Counts image completions rather than matching URLs, so the icon and the big image may finish
	 * in either order.
	 */
	private int nativeADState = -1; // 初始值-1，-2:error ,0:开始第一张图,1:开始第二张图
	/**
	 * Incremented before each put, so the first ad gets start + 1.
	 */
	private int nativeADStartID = 0;
	
	final String TAG = "GDTManager";
	
	public static String show(String args) {
		getInstance().showAD(args);
		return "";
	}
	
	public static String load(String args) {
		getInstance().loadAD(args);
		return "";
	}	
	
	public static String click(String args) {
		getInstance().clickAD(args);
		return "";
	}
	
	/**
	 * Created on first use; onCreate must be called on it before show, load or click, since they
	 * use the activity and SDK objects.
	 */
	public static GDTManager getInstance() {
		if( _manager == null )
		{
			_manager = new GDTManager();
		}
		return _manager;
	}
	
	public void onCreate(Activity activity) {
		_activity = activity;
		_handler = new Handler();
		
		_interstitialAD = new InterstitialAD(_activity, APPID, InterstitialPosID);
		_interstitialAD.setADListener(_interstitialADListener);
		
		_nativeAD = new NativeAD(_activity, APPID, NativePosID, _nativeADListener);
		
		imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
		
		_mapNativeAdData = new HashMap<String, NativeADDataRef>();
		// The cast binds tighter than %, so the milliseconds are first narrowed to an int, which
		// may be negative, and the remainder lies between -7776 and 7776; for example, an int of
		// 15557 gives 3, so the first ad id is "4".
		nativeADStartID = (int)System.currentTimeMillis() % 7777; // 起始ID取自当前时间，之后递增
		
		// 加载图片后保存结果
		imageLoadingListener = new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				Log.i(TAG, "start loading url:"+imageUri);
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				Log.i(TAG, "failed url:"+imageUri);
				// Setting -2 stops the other image's completion from advancing the sequence; a
				// failure is reported for each image that fails.
				nativeADState = -2;
	            DeviceManager.nativeCall(GDTAction, buildJson(GDTType.Native, "load", "fail", "Download fail:"+imageUri));
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				Log.i(TAG, "complete url:"+imageUri);
				
				saveImage(imageUri, loadedImage); // 保存下载的图片
				
				// Checked after saveImage, so a save failure that set -2 also halts the sequence
				// here.
				if( nativeADState == 0) {
					nativeADState = 1; // 图片1加载完毕，可以加载图片2
				} else if( nativeADState == 1) {
					nativeADStartID++;
					_mapNativeAdData.put(String.valueOf(nativeADStartID), _nativeAdDataRef);
					try {
						// 构造返回json的广告数据
						JSONObject jobj = new JSONObject();
				        jobj.putOpt("id", String.valueOf(nativeADStartID));
				        jobj.putOpt("title", _nativeAdDataRef.getTitle());
				        jobj.putOpt("desc", _nativeAdDataRef.getDesc());
				        // getImageName derives the same path that saveImage wrote, so these fields
				        // name the saved files rather than the remote URLs.
				        jobj.putOpt("icon", getImageName(_nativeAdDataRef.getIconUrl()));
				        jobj.putOpt("image", getImageName(_nativeAdDataRef.getImgUrl()));
				        jobj.putOpt("appScore", _nativeAdDataRef.getAPPScore());
				        jobj.putOpt("downloadCount", _nativeAdDataRef.getDownloadCount());
				        jobj.putOpt("appStatus", _nativeAdDataRef.getAPPStatus());
				        jobj.putOpt("isApp", _nativeAdDataRef.isAPP());
				        jobj.putOpt("progress", _nativeAdDataRef.getProgress());
				        
				        // 返回广告数据json
				        DeviceManager.nativeCall(GDTAction, buildJson(GDTType.Native, "load", "success", jobj.toString()));
				    } catch (JSONException jsonEx) {
				        DeviceManager.nativeCall(GDTAction, buildJson(GDTType.Native, "load", "fail", jsonEx.getMessage()));
				    }
				    
					// Back to -1 so that stray completions are ignored until the next native load
					// sets 0.
					nativeADState = -1; // 图片加载完毕，恢复默认状态
				}
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				Log.i(TAG, "cancel url:"+imageUri);
				DeviceManager.nativeCall(GDTAction, buildJson(GDTType.Native, "load", "fail", "Download cancel:"+imageUri));
				nativeADState = -2;
			}
		};
	}

	/**
	 * Builds the reply sent with every nativeCall; on JSONException the same four keys are
	 * assembled by string concatenation.
	 */
	private String buildJson(String typeName, String step, String result, String data) {
		String value = "";
		try {
	        JSONObject jobj = new JSONObject();
	        jobj.put("type", typeName);
	        jobj.put("step", step);
	        jobj.put("result", result);
	        jobj.put("data", data);
	        value = jobj.toString();
	    } catch (JSONException jsonEx) {
	    	// 出现错误后重新生成一个json字串
	    	value = "{\"type\":\"" + typeName + "\",\"step\":\""
	    			+ step + "\",\"result\":\"" + result + "\",\"data\":\"" + data + "\"}";
	    }
		return value;
	}
	
	// 根据url路径获取图片名称
	private String getImageName(String url) {
		// Images live in a GDT_ADs folder under the app's files directory, created on demand.
		String imagePath = _activity.getFilesDir().getAbsolutePath() + "/GDT_ADs";
		File targetFile = new File(imagePath);
		if(!targetFile.exists()) { // 不存在时，创建文件路径
			targetFile.mkdirs();
		}
		String[] name = url.split("\\/");
		String imageName = "";
		for (int i = 0; i < name.length; i++) {
			if( name[i].contains(".jpg") && name[i].endsWith(".jpg")) {
				imageName = name[i];
				break;
			}
		}
		if( TextUtils.isEmpty(imageName)) {
			// A URL with no such segment, such as a ".png" link, gets its Base64-encoded form plus
			// ".jpg" as the file name.
			imageName = Base64.encode(url.getBytes()) + ".jpg";
		}
		return imagePath + "/" + imageName;
	}
	// 保存图片
	private void saveImage(String url, Bitmap bmp) {
		File targetFile = new File(getImageName(url));
		// A file with the same name is replaced.
		if(targetFile.exists()) {
			targetFile.delete();
		}
		FileOutputStream fOut;
	    // A write error fails the load as a failed download does, so no reply names a file that
	    // was never written.
	    try {
	        fOut = new FileOutputStream(targetFile);
	        // Always written as JPEG at quality 90, whatever the source format.
	        bmp.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
	        fOut.flush();
	        fOut.close();
	    } catch (Exception e) {
	        e.printStackTrace();
	        nativeADState = -2;
	        DeviceManager.nativeCall(GDTAction, buildJson(GDTType.Native, "load", "fail", "Save fail:"+url));
	    }
	}
	// 显示广告
	private void showAD(final String type) {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Any type other than interstitial falls through to the native branch.
				if( GDTType.Interstitial.equals(type)) {
					_interstitialAD.show();
				} else {
					// Showing a native ad means registering a click on the latest ad; the log line
					// follows that click.
					_nativeAdDataRef.onClicked(_activity.getCurrentFocus()); // 显示原生广告即单击
			        Log.e(TAG, "unsupport ad type" + type);
				}
			}
		});
	}
	// 加载广告
	private void loadAD(final String type) {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if( GDTType.Interstitial.equals(type)) {
					Log.e(TAG, "_interstitialAD load.");
					_interstitialAD.loadAD();
				} else if( GDTType.Native.equals(type)) {
					// Reset before the request so that both image completions are counted from a
					// fresh start.
					nativeADState = 0; // 开始
					// Requests a single ad, matching the listener's use of only the first list
					// entry.
					_nativeAD.loadAD(1); 
				} else {
			        Log.e(TAG, "unsupport ad type" + type);
				}
			}
		});
	}
	// 单击广告
	private void clickAD(final String id) {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The id is the "id" field from an earlier native load reply; an unknown id falls
				// back to the latest ad.
				if( _mapNativeAdData.containsKey(id)) {
					NativeADDataRef adDataRef = _mapNativeAdData.get(id);
					adDataRef.onClicked(_activity.getCurrentFocus());
				} else {
					_nativeAdDataRef.onClicked(_activity.getCurrentFocus());
				}
		        
		        // 上报点击事件
	            DeviceManager.nativeCall(GDTAction, buildJson(GDTType.Native, "click", "", ""));
			}
		});
	}
	
 	/**
 	 * Holder for the singleton returned by getInstance.
 	 */
 	private static GDTManager _manager = null;
}

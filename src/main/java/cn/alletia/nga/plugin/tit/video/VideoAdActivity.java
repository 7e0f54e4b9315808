/*
 * Shows a full-screen video ad. onCreate builds the view tree in code, reads the bid JSON and IDs
 * from the intent extras, and starts playback only when the active network is Wi-Fi; in that case
 * it also runs a background task with the bid JSON. Results leave the activity as Message objects
 * through MessageDispatcher, and each carries videoId in arg1. sendAdStatus puts a status code in
 * what, while sendAdError always uses what 5 and puts the error code in arg2. Player callbacks and
 * web view ad events feed into those two senders, and startTime is reset after each stat log so
 * that every logged duration covers one stage.
 */
package cn.alletia.nga.plugin.tit.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.brivovia.library.log.core.Logger;
import cn.brivovia.library.task.TaskExecutor;
import cn.alletia.nga.config.SdkConfig;
import cn.alletia.nga.message.MessageDispatcher;
import cn.alletia.nga.plugin.AdServerApi;
import cn.alletia.nga.plugin.event.AdEvent;
import cn.alletia.nga.plugin.event.AdEventListener;
import cn.alletia.nga.plugin.tit.core.AdWebView;
import cn.alletia.nga.plugin.tit.core.WebContext;
import cn.alletia.nga.sdk.AdConstants;
import cn.alletia.nga.sdk.SdkManager;
import cn.alletia.nga.stat.log.StatLogger;

import com.UCMobile.Apollo.Apollo;
import com.UCMobile.Apollo.AutoVideoView;
import com.UCMobile.Apollo.SmartMediaPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the ad event listener and the player error and prepared listeners, so onCreate and
 * loadWebView can register this activity directly as the callback target.
 */
public class VideoAdActivity extends Activity implements AdEventListener,
		SmartMediaPlayer.OnErrorListener,
		SmartMediaPlayer.OnPreparedListener {

	static final Logger log = Logger.getLogger(VideoAdActivity.class.getName());

	AdWebView webView;

    /**
     * Set in loadWebView and holds the event listener, app info and device info used to build
     * webView.
     */
    private WebContext webViewBuilder;

	RelativeLayout container;
	RelativeLayout.LayoutParams containerParams;
	TextView loadingText;
	private ProgressBar progressBar;
	private String videoUrl;
	private String templateUrl;
    private String appId;
    private String positionId;

    private String impId;
	private String platformId;

	/**
	 * Read with Bundle.getInt, so it is 0 when the extra is absent; every outgoing message carries
	 * it in arg1.
	 */
	private int videoId;
	private AutoVideoView videoView;
	/**
	 * Null until onPrepared runs, so onDestroy releases it only after the player has reported
	 * prepared.
	 */
	SmartMediaPlayer mediaPlayer;
	/**
	 * Marks the start of the current stage; each StatLogger call reports the time since this value
	 * and then resets it.
	 */
	private long startTime;
	
	/**
	 * onRestart resumes and restarts the video only while this is false.
	 */
	boolean played = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Taken before super.onCreate so the video_pre_play duration covers the whole setup up to
		// setVideoPath.
		startTime = System.currentTimeMillis();
		super.onCreate(savedInstanceState);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Apollo.setLoadLibraryFromAppLibPath(true);
		Apollo.updateAppLibPath(this);

		if(videoView == null){
			videoView = new AutoVideoView(this);
		}

        containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        containerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        containerParams.setMargins(0,0,0,0);
		container = new RelativeLayout(this);
		container.addView(videoView, containerParams);
		container.setBackgroundColor(this.getResources().getColor(android.R.color.black));

		ImageView closeImg = new ImageView(this);  
	    
	    // The embedded data is decoded into a bitmap for closeImg; if decodeByteArray cannot
	    // decode it, it returns null and the image view stays empty.
	    String closeImageBase64 = "iVBORw0KGgoAAAANSUhEUgAAAHgAAAAwCAYAAADab77TAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6RkVEOTFCMTI1REY1MTFFNkIyMjFCQzIyNkNFMzk4NTQiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6RkVEOTFCMTM1REY1MTFFNkIyMjFCQzIyNkNFMzk4NTQiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDpGRUQ5MUIxMDVERjUxMUU2QjIyMUJDMjI2Q0UzOTg1NCIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDpGRUQ5MUIxMTVERjUxMUU2QjIyMUJDMjI2Q0UzOTg1NCIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PnGgnhgAAAMHSURBVHja7JxbS1RRGIaXZg2dwaazRdZFBpbTWaIygi5Kuqisf1B/yr/Q4Sq6zQoNStIKyiuFLKFMyFJRS3vfZu0YZpyZPUf3/ngfeJDIUfhe195r78X3Ne0/lHJVYBM8APfB7XAr3ADXwTVOFOI3XISz8Af8Bj/BUThT6Q9vquCzDLADHoW7YYOyKjsDuh5ugwfhWbgMJ+A7OATn6hXwZngBHodrlU/N4ILZ470M38Dn8GetAualthN2+UuvqB9cSGcg76d9cAAuVTNg3ldvwV2q9arChXUFtsP78HuxDzSG+KFH4F2FGym457kH2yoN+CS8rUtyJEnAO/BEuZfo07BbdYw0XKDX/dfXpazgw/Cq6heb3fY1n1mogIMNVaNqF6uVfBMmiwXMR6Ee3XNje0/OWZjZAfM5d6dqFevddWe+gPmGqks1ij2XXPpsICfgi7o0m4AZnssOmAcHKdXGDKdc+vDif8DHnA4OrK3i9uyAhS06goA3+t2XsMVe3noZcKvTYb1FmGkrA25RLczSwoCTqoNZkgy4WXUwS3OwyRI2+bfJSqgOZknoSNA4DHheZTDLPAOeUR3MMsuAp1QHs0wx4EnVwSyTDHhcdTDLOAMec+lGJ2ELZjrKgH+5dBebsMXnYJNF3qoe5hgOnoODgBdVEzMswPeZAbO7fEh1MQPbWOYyAybPfPIi/qu3P/hHZsDsHO9TfWLPU79xzgmYvNSOOtZ88Rm6fAH/cenOcR1AxA9m9sBljXZY6biQYwEeupAzIEQkWPKZ5Yx0yHcePAKfqG6xYNlnNbLSfxbq8H/l/zK6nXqFo7xyH8PBfN9QbMrOoH9GvuHUmBbFe+4j+LHQN4UZo/TBX9vZQa5JO9FgwoUcoxR2TtZX2AvPe9WotjrwdTJfSPX7Jx5XrYCDRyi+COFIPY4yTCnougbLur+A06V8sKGCabPBMFJ2Jqp5rTa742AY6bDfC5VMJdNm+QsHvBwZwCY29jntgFucxgmXcmVc8PWc9rdDjhMecxmvHMvlrwADABrbfr9zY1hcAAAAAElFTkSuQmCC";  
        byte[] closeImageData = Base64.decode(closeImageBase64, Base64.DEFAULT);   
        Bitmap closeImageBitmap = BitmapFactory.decodeByteArray(closeImageData, 0, closeImageData.length);
		closeImg.setImageBitmap(closeImageBitmap);

		// Converts 60 by 24 dp into pixels for the top-right box; at a density of 2.0 this gives
		// 120 by 48 px, and the int cast truncates any fraction.
		int iconWidth = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 60, getResources()
						.getDisplayMetrics());
		int iconHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
						.getDisplayMetrics());
		
		RelativeLayout loading = new RelativeLayout(this);
		RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		loading.addView(closeImg, loadingParams);
        loadingText = new TextView(this);  
        loadingText.setGravity(Gravity.CENTER); 
        loadingText.setText("准备广告");
        loadingText.setTextColor(this.getResources().getColor(android.R.color.white));
        loadingText.setTextSize(12);
        loadingText.setAlpha(0.6f);
        loading.addView(loadingText, loadingParams);
        
        // The image and text are stacked in the top-right box, and setMargins takes raw pixels, so
        // the 20 is not scaled by density.
        RelativeLayout.LayoutParams adslotParams = new RelativeLayout.LayoutParams(iconWidth, iconHeight);
        adslotParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        adslotParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        adslotParams.setMargins(20, 20, 20, 20);
        container.addView(loading, adslotParams);

		// A 20 dp spinner sits centered over the video until onPrepared hides it.
		progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleSmall);
        int progressBarSize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        RelativeLayout.LayoutParams progressLayoutParam = new RelativeLayout.LayoutParams(progressBarSize, progressBarSize);
        progressLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.addView(progressBar,progressLayoutParam);
        // loadingParams (match parent, centered) is reused as the layout for the whole container.
        addContentView(container, loadingParams);

		videoView.setOnCompletionListener(new VideoCompletionListener(this));

		videoView.setOnPreparedListener(this);
		videoView.setOnErrorListener(this);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The raw bid JSON is parsed below and is also handed unchanged to LoadWebViewTask.
		String bidRequest = bundle.getString("content");
		appId = bundle.getString("appId");
		positionId = bundle.getString("positionId");
		impId = bundle.getString("impId");
		platformId = bundle.getString("platformId");

        videoId = bundle.getInt("videoId");

		// Status 0 is sent before parsing, so it goes out even when the JSON turns out to be
		// invalid; onRestart sends it again.
		sendAdStatus(0);
		try {
			JSONObject bidJson = new JSONObject(bidRequest);
			JSONObject dataObj = bidJson.getJSONObject("data");
			JSONArray seatbids = dataObj.getJSONArray("seatbids");

			// Only the first seatbid and its first video are used. Empty arrays or missing keys
			// throw JSONException, which is dispatched as error 5.
			JSONObject seatbidObj = (JSONObject) seatbids.get(0);
			JSONArray videoArray = seatbidObj.getJSONArray("videos");
				
			JSONObject videoObj = (JSONObject) videoArray.get(0);
			String url = videoObj.optString("url");
			SdkConfig config = SdkManager.getInstance().getConfig();
			// The template URL is joined with "&" when the configured base holds a '?' after its
			// first character, and with "?" otherwise. For a base "t" the result is
			// "t?appkey=A&placementId=P&type=V&hasClose=1&pid=F".
			StringBuilder templateUrlBuilder = new StringBuilder(config.getString("t_url"));
			templateUrlBuilder.append((templateUrlBuilder.indexOf("?") > 0 ? "&" : "?") + "appkey=");
			templateUrlBuilder.append(appId);
			templateUrlBuilder.append("&placementId=");
			templateUrlBuilder.append(positionId);
			templateUrlBuilder.append("&type=");
			templateUrlBuilder.append(AdConstants.AdType.VIDEO.getValue());
			templateUrlBuilder.append("&hasClose=1");
			templateUrlBuilder.append("&pid=");
			templateUrlBuilder.append(platformId);
			this.templateUrl = templateUrlBuilder.toString();
			log.debug("mTemplateUrl", this.templateUrl);
			videoUrl = url;
			videoView.setVideoPath(videoUrl);
			// Reports the setup time since onCreate began; the reset on the next line makes the
			// onPrepared log measure only the preparation time.
			StatLogger.getInstance().log("video_pre_play", impId, videoUrl, ""+(System.currentTimeMillis() - startTime));
			startTime = System.currentTimeMillis();
            ConnectivityManager connectMgr = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when no network is active, and that case counts as
            // not Wi-Fi.
            boolean isWifi = networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
			// Playback and the web view load start only on Wi-Fi. Otherwise error 13002 is
			// dispatched, and neither the video nor the web view is started.
			if(isWifi){ 
				videoView.start();
				TaskExecutor.execute(new LoadWebViewTask(this, bidRequest));
	        } else { 
	        	log.warn("No Wifi, No Video.");
	        	sendAdError(13002, "No WIFI, Video Ad Error");
	        }
		} catch (JSONException e) {
			e.printStackTrace();
			sendAdError(5, e.getMessage());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The loading text is cleared and playback is stopped, so returning depends on onRestart
		// opening the video again and calling start.
		loadingText.setText("");
		videoView.suspend();
		videoView.stopPlayback();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		sendAdStatus(0);
		if(!played){
			videoView.resume();
			videoView.start();
		}
	}

    /**
     * Builds a WebContext with this activity as its event listener, so clicks, closes, downloads
     * and load failures from the page reach onAdEvent. templateUrl must already be set, and
     * onCreate sets it before it schedules LoadWebViewTask.
     */
    protected final WebView loadWebView(String adContent) {
        this.webViewBuilder = new WebContext(this);
        
        this.webViewBuilder.setEventListener(this);
        this.webViewBuilder.setAppInfo(SdkManager.getInstance().getAppInfo());
        this.webViewBuilder.setDeviceInfo(SdkManager.getInstance().getDeviceInfo());

        this.webView = this.webViewBuilder.build();

        // Loads the configured template URL first, then hands the bid content to loadAdContent.
        this.webView.loadUrl(templateUrl);

        this.webView.loadAdContent(adContent);
        
        return this.webView;
    }

	@Override
	public void onPrepared(SmartMediaPlayer mp) {
		// Logs the network type, the current VideoAdStatus and the time since setVideoPath, then
		// restarts the timer for the next stage.
		StatLogger.getInstance().log("video_play_success", impId, videoUrl, SdkManager.getInstance().getDeviceInfo().getNetworkType()
				.toString(), "" + VideoAdStatus.getInstance().getStatus(this), ""
				+ (System.currentTimeMillis() - startTime));
		startTime = System.currentTimeMillis();
		progressBar.setVisibility(View.GONE);
		mediaPlayer = mp;
		// Hands message 1 to VideoAdHandler instead of acting inline in the player callback.
		Message msg = handler.obtainMessage(1);
		handler.sendMessage(msg);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The web view is destroyed and dropped, and the video view is stopped and detached only
		// if it still exists.
		if(webView != null){
			webView.destroy();
		}
		webView = null;
		if(videoView != null){
			videoView.stopPlayback();
			container.removeView(videoView);
			videoView = null;
		}
		// The player is released last, after the view has stopped playback.
		if(mediaPlayer != null){
			mediaPlayer.release();
		}
	}

	/**
	 * Although it is declared here, this initializer runs during construction, so the handler
	 * exists before onCreate or any player callback can use it.
	 */
	final Handler handler = new VideoAdHandler(this);

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// While the video plays, the key is reported as not handled and super is skipped, so
			// no cancel status or log is sent.
			if(videoView.isPlaying()){
				return false;
			}
			// When the video is not playing, status 4 and a video_cancel log are sent before the
			// default back handling runs.
			sendAdStatus(4);
			StatLogger.getInstance().log("video_cancel", impId, videoUrl, "" + VideoAdStatus.getInstance().getStatus(this));
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final void onAdEvent(AdEvent event) {
		
		log.debug("onEvent:" + event.getType());

		switch (event.getType()) {
		// A click is forwarded as message 10 with videoId, plus the event data as a string when
		// the event has any.
		case AdClick:
			Message msg = new Message();
			msg.arg1 = videoId;
			msg.what = 10;
			Object data = event.getData();
			if (data != null) {
				msg.obj = data.toString();
			}
			MessageDispatcher.getInstance().send(msg);
			break;
		case AdClose:
			// Closing sends status 4 before finishing, which matches the status a back press
			// sends.
			this.sendAdStatus(4);
			finish();
			break;
		case AdDownload:
			this.sendAdStatus(11);
			break;
		case AdLoadFail:
			// The error text joins the event message and the server error code with an underscore,
			// as in "msg_code", and is sent as error 5.
			String errCode = AdServerApi.getErrorCode(event);
			String errMsg = event.getMessage() + "_" + errCode;
			this.sendAdError(5, errMsg);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onError(SmartMediaPlayer mp, int what, int extra) {
		log.debug("VideoAdActivity", "onError " + what + "," + extra);
		StatLogger.getInstance().log("video_play_fail", impId, videoUrl, "onError what = " + what + ",extra = " + extra);
		sendAdError(what, "Play Video Ad Error " + extra);
		return false;
	}
	
	/**
	 * what is always 5 here, so receivers tell errors apart by arg2.
	 */
	private void sendAdError(int code, String msg){
		Message resultMsg = new Message();
		resultMsg.what = 5;
		resultMsg.arg1 = videoId;
		resultMsg.arg2 = code;
    	resultMsg.obj = msg;
   	 	MessageDispatcher.getInstance().send(resultMsg);
	}
	
	/**
	 * The status code travels in what with no payload, so a status can share a what value with the
	 * error message (5) or the click message (10).
	 */
	private void sendAdStatus(int status) {
		Message msg = new Message();
		msg.arg1 = videoId;
		msg.what = status;
		MessageDispatcher.getInstance().send(msg);
	}
}

/*
 * Manages the activity's ads: one bottom banner chosen from AdMob, Adfurikun, GameFeat or
 * i-mobile, plus icon ads and full-screen popup ads. The instance created last is stored in a
 * static field. Static wrappers such as SelectViewAd, ShowPopupAdView and MakeIconAdView forward
 * to it, and most of the work is posted to the UI thread. Init builds every view and must run
 * after onCreate, because it calls hideAdBanner through that static field. Each performEvent
 * method hides every banner and shows its own. A failed load or a bad method name goes to
 * NativeCallRotateAd so another network can be tried.
 */
package jp.co.galdanix.commonlib;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.Method;

import jp.basicinc.gamefeat.android.sdk.controller.GameFeatAppController;
import jp.co.imobile.sdkads.android.FailNotificationReason;
import jp.co.imobile.sdkads.android.ImobileIconParams;
import jp.co.imobile.sdkads.android.ImobileSdkAd;
import jp.co.imobile.sdkads.android.ImobileSdkAdListener;
import jp.tjkapp.adfurikunsdk.AdfurikunIntersAd;
import jp.tjkapp.adfurikunsdk.AdfurikunLayout;
import jp.tjkapp.adfurikunsdk.OnAdfurikunIntersAdFinishListener;

public class AdActivity extends ActivityBase implements OnAdfurikunIntersAdFinishListener
{
    /**
     * Set in onCreate and dereferenced by every static wrapper. Calling a wrapper before any
     * instance is created throws NullPointerException; with several instances, it points at the
     * newest.
     */
    private static AdActivity	self;
    
    /**
     * Set when an Adfurikun popup closes or an AdMob interstitial is shown. The next
     * ShowPopupAdViewCore call clears it and returns without showing anything, so one popup
     * request is skipped.
     */
    private boolean            mSkipPopupAd        	= false;
    private boolean            mWaitAppBankPopupAd 	= true;
    /**
     * Incremented once for each i-mobile icon view. The view's id and the value returned to the
     * caller are this counter plus 1000.
     */
    private int                mIconAdNewID        	= 0;

    private AdfurikunLayout   mAdfurikunView = null;
    private AdfurikunLayout   mAdfurikunViewIcon = null;

    private AdView            mAdMobView;
    private ImageView         mGameFeatAdView;
    private FrameLayout       mImobileFramelayout = null; // iMobile
    /**
     * Kept in a field so the listener can call isLoaded and show on the same interstitial; the
     * failure callback sets it to null.
     */
    private InterstitialAd    mAdMobPopup = null;  // アドモブ用にフィールドが必要！！

    /**********************************************
     * 初期化
     ***********************************************/
    //起動時の起動イベントオーバーライド
    public void onNewIntent(Intent intent)
    {
    	super.onNewIntent(intent);
        // Replaces the stored intent so a later getIntent returns this newer one instead of the
        // launch intent.
        setIntent(intent);
    }
    
    //起動時の起動イベントオーバーライド
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	self = this;
    }
    
	//一時停止
    protected void onPause(){
    	super.onPause();
        // Both Adfurikun layouts are null until Init runs, and the icon stays null when no icon
        // key is configured, so each call is guarded.
        if(mAdfurikunView != null)
        {
            mAdfurikunView.onPause();
        }
    	if(mAdfurikunViewIcon != null){
    		mAdfurikunViewIcon.onPause();
    	}
    }
    
	//再開
	protected void onResume()
	{
		super.onResume();

	    if(mAdfurikunView != null)
	    {
	        mAdfurikunView.onResume();
	    }
	    if(mAdfurikunViewIcon != null)
	    {
	    	mAdfurikunViewIcon.onResume();
	    }
	}

	//破棄
	protected void onDestroy()
	{
		//imobileSdkAd関連破棄
        ImobileSdkAd.activityDestory();
		super.onDestroy();
	}
	
	//初期化
	protected void Init()
	{
		 /*** 広告位置調整 ***/
		@SuppressWarnings("deprecation")
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		// Layout assumes a 320x480 portrait (480x320 landscape) design scaled by the shorter side.
		// For 720x1280, wRate is 720/320 = 2.25 and the design height is 480*2.25 = 1080, so
		// marginY = (1280-1080)/2 = 100. For 1280x720 landscape, wRate is 2.25 and marginY =
		// (720-720)/2 = 0.
		float	wRate = (width < height? (float)width: (float)height) / 320.0f;
	    float	marginY = ((float)height - (width < height? 480.0f: 320.0f)*wRate ) * 0.5f;
	    int	mgnY = (int)marginY;
        LinearLayout adLayout = (LinearLayout)findViewById(R.id.commonlib_layout_ad);
        // Bottom padding lifts the banner row out of the letterbox strip to the bottom edge of the
        // scaled design area.
        adLayout.setPadding(0, 0, 0, mgnY);
		// Static call through self, which onCreate must already have set; the hide itself is
		// posted to the UI thread.
		hideAdBanner();

		/*** Native的広告表示用View ***/
		ViewGroup.LayoutParams	lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		// Full-screen overlay holding the icon_ad_view layout, added with addContentView so it
		// sits on top of the existing content.
		FrameLayout	flayout = new FrameLayout(this);
		flayout.setLayoutParams(lp);
	    View view = getLayoutInflater().inflate(R.layout.icon_ad_view, null);
	    flayout.addView(view);
	    addContentView(flayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
	    
		/*** Admob ***/
		mAdMobView = new AdView(this);
		mAdMobView.setAdUnitId(GetMetaDataString("adid_admob_adunitid"));
		mAdMobView.setAdSize(AdSize.BANNER);
	    LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    Params.gravity = Gravity.CENTER | Gravity.BOTTOM;
	    mAdMobView.setLayoutParams(Params);

	    /*** AdFrikun ***/
	    mAdfurikunView = new AdfurikunLayout(this);
	    String	key = GetMetaDataString("adfurikun_appkey");
	    // Without an app key the Adfurikun banner is still created and can be pushed into the
	    // layout, just with no key set.
	    if(key != null){
	    	mAdfurikunView.setAdfurikunAppKey(key);
	    }
	    Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    Params.gravity = Gravity.CENTER | Gravity.BOTTOM;
	    mAdfurikunView.setLayoutParams(Params);

		/*** ゲームフィート ***/
		ImageView gameFeatView = new ImageView(this);
		gameFeatView.setImageResource(R.drawable.game_feat);
		gameFeatView.setContentDescription(LocalizedString("GameFeatButtonName", -1));
		gameFeatView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	    Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    Params.gravity = Gravity.CENTER | Gravity.BOTTOM;
	    gameFeatView.setLayoutParams(Params);
	    gameFeatView.setClickable(true);
	    gameFeatView.setOnClickListener(new View.OnClickListener(){
	    	@Override
	    	public void onClick(View view) {
	    		ShowGameFeatAdView();
	    	}
	    });
	    mGameFeatAdView = gameFeatView;

	    /*** iMobile ***/
        int PublisherID = GetMetaDataValue("i-mobile_Publisher_ID");
        int mediaID = GetMetaDataValue("i-mobile_media_id");
        int spotID = GetMetaDataValue("i-mobile_spot_id");
		// The i-mobile banner is set up only when a media id is configured; otherwise
		// mImobileFramelayout stays null and HideAllAdView skips it.
		if(mediaID != 0)
		{
			mImobileFramelayout = new FrameLayout(this);
		    Params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		    Params.gravity = Gravity.CENTER | Gravity.BOTTOM;
		    mImobileFramelayout.setLayoutParams(Params);
			ImobileSdkAd.registerSpotInline(this,
					String.valueOf(PublisherID), String.valueOf(mediaID), String.valueOf(spotID));
		}
		
	    /*** AdFrikun Icon ***/
	    key = GetMetaDataString("adfurikun_appkey2");
	    // With a second key, the icon view starts rotating while hidden until MakeIconAdView shows
	    // it. Without one, the field is nulled so every icon call takes the i-mobile path.
	    if(key != null)
	    {
	    	mAdfurikunViewIcon = (AdfurikunLayout)findViewById(R.id.adfurikun_icon);
	    	mAdfurikunViewIcon.setVisibility(View.GONE);
	    	mAdfurikunViewIcon.setAdfurikunAppKey(key);
		    mAdfurikunViewIcon.startRotateAd();
	    }
	    else
	    {
	    	mAdfurikunViewIcon = (AdfurikunLayout)findViewById(R.id.adfurikun_icon);
	    	mAdfurikunViewIcon.setVisibility(View.GONE);
	    	mAdfurikunViewIcon = null;
	    }
	    /*** AdFrikun Popup ***/
	    key = GetMetaDataString("adfurikun_appkey_popup");
	    if(key != null)
	    {
	        // Registers popup settings at index 0, the same index that ShowAdFurikunPopupCore
	        // passes to showIntersAd.
	        AdfurikunIntersAd.addIntersAdSetting(this, key, "", 0, 0, LocalizedString("AdfurikunIntersadButtonName", -1), "");
	    }

	    // All banners start hidden and none is attached to commonlib_layout_ad yet; a performEvent
	    // call attaches and shows one.
	    HideAllAdView();
	}

	/**
	 * Called by each performEvent method before it shows its own view, so at most one banner is
	 * visible. It dereferences the views built in Init, so it must not run before Init.
	 */
	public void HideAllAdView(){
		mAdMobView.setVisibility(View.GONE);
		mAdfurikunView.setVisibility(View.GONE);
		mGameFeatAdView.setVisibility(View.GONE);
		
		// Also stops the i-mobile banner spot each time banners are hidden.
		if(mImobileFramelayout != null){
			mImobileFramelayout.setVisibility(View.GONE);
	        int spotID = GetMetaDataValue("i-mobile_spot_id");
			ImobileSdkAd.stop(String.valueOf(spotID));
		}
	}
	
	// 広告View関係
	public void PushAdWhirlSubView(View view)
	{
        // Detaches the view from its current parent and appends it to the banner row, so pushing
        // an already attached view moves it to the end. The parent must be a LinearLayout or null,
        // or the cast throws.
        LinearLayout adLayout = (LinearLayout)findViewById(R.id.commonlib_layout_ad);
        LinearLayout parent = (LinearLayout)view.getParent();
        if(parent != null){
        	parent.removeView(view);
        }
        adLayout.addView(view);
	}
	
	/**** アドモブ用 ****/
	public void performEventAdMob(){
		// The listener is replaced on every call. A successful load moves the AdMob view into the
		// row and shows it alone; a failed load hands control back to the native rotation.
		mAdMobView.setAdListener(new AdListener()
		{
			public void onAdLoaded(){
				PushAdWhirlSubView(mAdMobView);
				HideAllAdView();
				mAdMobView.setVisibility(View.VISIBLE);
			}
			public void onAdFailedToLoad(int errorcode){
				RotateAdCore();
			}
		});
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdMobView.loadAd(adRequest);
	}
	
	/**** アドフリくん用 ****/
	public void performEventAdFrikun(){
		// Shown at once without waiting for a load result; rotation is started after the view is
		// visible.
		PushAdWhirlSubView(mAdfurikunView);
		HideAllAdView();
		mAdfurikunView.setVisibility(View.VISIBLE);
		mAdfurikunView.startRotateAd();
	}

	/**** ゲームFeat用 ****/
	public void performEventGameFeat(){
		// Native code decides whether GameFeat is enabled; if not, the next ad is requested
		// instead of showing the button.
		if(!NativeCallIsEnableGameFeat()){
			RotateAdCore();
			return;
		}
		PushAdWhirlSubView(mGameFeatAdView);
		HideAllAdView();
		mGameFeatAdView.setVisibility(View.VISIBLE);
	}

	/**** iMobile用 ****/
    private ImobileSdkAdListener mAdViewListenerIMobile = new ImobileSdkAdListener() {
		@Override
		public void onAdReadyCompleted() {}
		@Override
		public void onAdShowCompleted() {}
		@Override
		public void onAdCliclkCompleted() {}
		@Override
		public void onAdCloseCompleted() {}
		@Override
		public void onFailed(FailNotificationReason reason) {
	    	ImobileSdkAd.stopAll();
	    	RotateAdCore();
		}
    };

	public void performEventIMobileAd(){
        // The spot id is read from metadata again on each call rather than being cached in Init.
        String spotID = String.valueOf(GetMetaDataValue("i-mobile_spot_id"));
    	ImobileSdkAd.start(spotID);
		ImobileSdkAd.setImobileSdkAdListener(spotID, mAdViewListenerIMobile);
		PushAdWhirlSubView(mImobileFramelayout);
		ImobileSdkAd.showAd(this, spotID, mImobileFramelayout);
		HideAllAdView();
		mImobileFramelayout.setVisibility(View.VISIBLE);
	}
	
	// 広告バナー表示
	public void showAdBannerCore()
	{
		// Posted to the UI thread so native code can call showAdBanner and hideAdBanner from any
		// thread.
		runOnUiThread(new Runnable() {
			public void run(){
		        LinearLayout adLayout = (LinearLayout)findViewById(R.id.commonlib_layout_ad);
		        adLayout.setVisibility(View.VISIBLE);
			}});
	}
	public void hideAdBannerCore()
	{
		runOnUiThread(new Runnable() {
			public void run(){
		        LinearLayout adLayout = (LinearLayout)findViewById(R.id.commonlib_layout_ad);
		        adLayout.setVisibility(View.GONE);
			}});
	}
	
	protected static native boolean NativeCallIsEnableGameFeat();

	private static native void NativeCallRotateAd();
	public void RotateAdCore(){
		NativeCallRotateAd();
	}
	
	/**
	 * Runs the named public no-argument method of AdActivity on the UI thread. For example,
	 * "performEventGameFeat" calls that method on self. An unknown name, a method needing
	 * arguments, or an exception thrown inside it ends in the catch block, which asks for the next
	 * ad.
	 */
	public void SelectViewAdCore(String func){
		Log.d("AdActivity", func);
		final String	selectViewAdFunc = func;
		runOnUiThread(new Runnable() {
			public void run(){
				try {
					// getMethod finds only public methods, so the private Core helpers cannot be
					// selected by name.
					Method method = AdActivity.class.getMethod(selectViewAdFunc);
					method.invoke(self);
				}catch (Exception e){
					RotateAdCore();
				}
			}});
	}

	public static void SelectViewAd(String func){
		self.SelectViewAdCore(func);
	}

	//アドフリくんのポップアップ広告表示終了
	@Override
	public void onAdfurikunIntersAdError(int odai_id, int err) {}
	@Override
	public void onAdfurikunIntersAdSkip(int odai_id) {}
	@Override
	public void onAdfurikunIntersAdClose(int odai_id) {
		// Closing the popup sets the skip flag, so the next popup request after a close does
		// nothing.
		mSkipPopupAd = true;
	}
	@Override
	public void onAdfurikunIntersAdCustomClose(int odai_id) {
		mSkipPopupAd = true;
	}
	@Override
	public void onAdfurikunIntersAdMaxEnd(int odai_id) {}

	public void ShowAdFurikunPopupCore(){
		// Index 0 matches the setting registered in Init; this activity receives the finish
		// callbacks.
		AdfurikunIntersAd.showIntersAd(this, 0, this);
	}
	public static void ShowAdFurikunPopup(){
		self.ShowAdFurikunPopupCore();
	}

	//ゲームフィートの広告表示
	public void ShowGameFeatAdViewCore(){
		GameFeatAppController.show(this);
	}
	public static void ShowGameFeatAdView(){
		self.ShowGameFeatAdViewCore();
	}

	public static void showAdBanner(){ self.showAdBannerCore(); }
	public static void hideAdBanner(){ self.hideAdBannerCore(); }
	
	// 広告Viewの表示位置を変更(左上原点)
	private void SetAdViewPosTopLeftCore(int px, int py){
		final int posX = px;
		final int posY = py;
		runOnUiThread(new Runnable() {
			public void run(){
				@SuppressWarnings("deprecation")
				Display display = getWindowManager().getDefaultDisplay();
				int width = display.getWidth();
				int height = display.getHeight();
				int	baseHeight = (width < height? 480: 320);
				float	wRate = (width < height? (float)width: (float)height) / 320.0f;
				float	marginY = ((float)height - (width < height? 480.0f: 320.0f)*wRate ) * 0.5f;
				float	adHeight = 50.0f;
				// Example for 720x1280 with posY=400: baseHeight 480 and wRate 2.25 give marginY =
				// 100 + (480-400-50)*2.25 = 167.5, truncated to 167.
				marginY += ((float)(baseHeight - posY) - adHeight)*wRate;
				int	mgnY = (int)marginY;
		        LinearLayout adLayout = (LinearLayout)findViewById(R.id.commonlib_layout_ad);
		        adLayout.setPadding(0, 0, 0, mgnY);
			}});
	}
	public static void SetAdViewPosTopLeft(int posX, int posY){
		self.SetAdViewPosTopLeftCore(posX, posY);
	}

	// アドフリくんアイコン広告生成
	private int MakeAdfurikunIconAdViewCore(int adType, int px, int py){
		final int posX = px;
		final int posY = py;
		runOnUiThread(new Runnable() {
			public void run(){
				@SuppressWarnings("deprecation")
				Display display = getWindowManager().getDefaultDisplay();
				int width = display.getWidth();
				int height = display.getHeight();
				float	wRate = (width < height? (float)width: (float)height) / 320.0f;
				float	marginY = ((float)height - (width < height? 480.0f: 320.0f)*wRate ) * 0.5f;
				ViewGroup.LayoutParams	paramsTmp = mAdfurikunViewIcon.getLayoutParams();
				// Padding on layout_icon_ad places the icon. For 720x1280 with posX=10 and
				// posY=20: mgnY = 100 + 45 = 145 and mgnX = 22.
				int	mgnY = (int)marginY + (int)(((float)posY*wRate));
				int mgnX = (int)((float)posX*wRate);
		        RelativeLayout flayout = (RelativeLayout)findViewById(R.id.layout_icon_ad);
		        flayout.setPadding(mgnX, mgnY, 0, 0);
				// Copies the icon's current width and height into new LinearLayout params before
				// restarting rotation and showing it.
				LinearLayout.LayoutParams	Params = new LinearLayout.LayoutParams(
						paramsTmp.width, paramsTmp.height);
				mAdfurikunViewIcon.setLayoutParams(Params);
				mAdfurikunViewIcon.restartRotateAd();
			    mAdfurikunViewIcon.setVisibility(View.VISIBLE);
			}});
		return 1;
	}
	/**
	 * Uses the Adfurikun icon when it exists and returns 1. Otherwise it builds an i-mobile icon
	 * view on the main thread and returns its id (counter+1000). That id is returned even when
	 * metadata prevents creating a view, and in that case ShowHide and Destroy find nothing.
	 */
	private int MakeIconAdViewCore(int px, int py, int count, int iconSize, int margin, boolean titleFlag){
		int iconID = 0;
		if(mAdfurikunViewIcon != null){
			iconID = MakeAdfurikunIconAdViewCore(1, px, py);
		}
		else {
			mIconAdNewID++;
			final int posX = px;
			final int posY = py;
			final int iconCount = count;
			final int iconSizeTmp = iconSize;
			final int marginTmp = margin;
			final boolean	showTitle = titleFlag;
			Runnable	runner = new Runnable() {
				public void run(){
					@SuppressWarnings("deprecation")
					Display display = getWindowManager().getDefaultDisplay();
					int width = display.getWidth();
					int height = display.getHeight();
					int	baseWidth = (width < height? 320: 480);
					int	baseHeight = (width < height? 480: 320);
					float	wRate = (width < height? (float)width: (float)height) / 320.0f;
					// Maps design coordinates to screen pixels with a centered letterbox. For
					// 720x1280 with posX=160 and posY=240: mgnX = 360 - 360 + 360 = 360 and mgnY =
					// 640 - 540 + 540 = 640, the screen center.
					int mgnX = (int)(((double)width*0.5) - (baseWidth*wRate*0.5) + (posX*wRate));
					int mgnY = (int)(((double)height*0.5) - (baseHeight*wRate*0.5) + (posY*wRate));
					int	publisherID = GetMetaDataValue("i-mobile_Publisher_ID");
					int mediaID = GetMetaDataValue("i-mobile_icon_media_id");
					if(mediaID > 0){
						int spotID = GetMetaDataValue("i-mobile_icon_spot_id");
						int icnCount = iconCount;
						// A negative count means the count comes from metadata; zero skips
						// creation.
						if(icnCount < 0){
							icnCount = GetMetaDataValue("i-mobile_icon_count");
						}
				        RelativeLayout flayout = (RelativeLayout)findViewById(R.id.layout_icon_ad);
						if(flayout != null
								&& mediaID != 0
								&& spotID != 0
								&& icnCount != 0
								)
						{
					        ImobileIconParams	params = new ImobileIconParams();
					        params.setIconSize(iconSizeTmp);
					        params.setIconNumber(icnCount);
					        
					        params.setIconTitleEnable(showTitle);

					        RelativeLayout	iconAdSubView = new RelativeLayout(self);
							RelativeLayout.LayoutParams	layoutParams = null;
							int		iconWidth = (iconSizeTmp + marginTmp) * icnCount;
							int		textHeight = (showTitle != false? 16: 0);
							int		textWidth = (1 < icnCount? 8: 0);
							// With fewer than four icons and a nonzero margin, a fixed-width box
							// is shifted left to center on posX. For 2 icons of size 50, margin
							// 10, titles shown and wRate 2.25: the box is 270x148, mgnX = 360 -
							// 144 = 216 and mgnY = 583.
							if(4 > icnCount && margin != 0){
								layoutParams = new RelativeLayout.LayoutParams(
													(int)(iconWidth * wRate),
													(int)((iconSizeTmp + textHeight) * wRate));
								// Only half of textWidth enters the horizontal shift here, while
								// the full textWidth enters the SDK layout width below.
								mgnX = (int)(mgnX - (iconSizeTmp + marginTmp + textWidth * 0.5) * wRate * 0.5 * icnCount);
								mgnY = (int)(mgnY - iconSizeTmp * wRate * 0.5);
								
								layoutParams.setMargins(mgnX, mgnY, 0, 0);
								
								params.setIconViewLayoutWidth((iconSizeTmp + marginTmp + textWidth) * icnCount);
							}
							else{
								// Otherwise the row wraps its content and is centered
								// horizontally, so only the vertical offset is used.
								layoutParams = new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.WRAP_CONTENT,
										(int)((iconSizeTmp + textHeight) * wRate));

								mgnY = (int)(mgnY - iconSizeTmp * wRate * 0.5);
								layoutParams.setMargins(0, mgnY, 0, 0);
								layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
							}
							ImobileSdkAd.registerSpotInline(self, String.valueOf(publisherID), String.valueOf(mediaID), String.valueOf(spotID));
							ImobileSdkAd.start(String.valueOf(spotID));
							ImobileSdkAd.showAd(self, String.valueOf(spotID), iconAdSubView, params);

							// Matches the id returned to the caller, so ShowHideIconAdView and
							// DestroyIconAdView can find it. The view stays hidden until shown.
							iconAdSubView.setId(mIconAdNewID+1000);
							iconAdSubView.setVisibility(View.GONE);
							flayout.addView(iconAdSubView, layoutParams);
			            }
					}
				}
			};
			// The runner is handed to a Handler on the main looper through
			// AwaitInvoker.invokeAndWait, and the id is read from mIconAdNewID after that call.
			Handler handler = new Handler(self.getMainLooper());
			AwaitInvoker invoker = new AwaitInvoker();
			invoker.invokeAndWait(handler, runner);
			iconID = mIconAdNewID + 1000;
		}
		return iconID; 
	}

	public static int MakeIconAdView(int px, int py, int count, int iconSize, int margin, boolean titleFlag){
		return self.MakeIconAdViewCore(px, py, count, iconSize, margin, titleFlag);
	}

	private void ShowHideIconAdViewCore(int iconID, boolean flag){
		final int iconIDTmp = iconID;
		final boolean showFlag = flag;
		runOnUiThread(new Runnable() {
			public void run(){
				int	visibleFlag = View.GONE;
				if(showFlag != false){
					visibleFlag = View.VISIBLE;
				}
				
				// When the Adfurikun icon exists it is toggled whatever iconID is passed;
				// otherwise the i-mobile view with that id is toggled if present.
				if(mAdfurikunViewIcon != null){
					mAdfurikunViewIcon.setVisibility(visibleFlag);
				}
				else {
				    RelativeLayout flayout = (RelativeLayout)findViewById(R.id.layout_icon_ad);
				    RelativeLayout viewTmp = (RelativeLayout)flayout.findViewById(iconIDTmp);
					if(viewTmp != null){
						viewTmp.setVisibility(visibleFlag);
					}
				}
			}});
	}

	public static void ShowHideIconAdView(int iconID, boolean flag){
		self.ShowHideIconAdViewCore(iconID, flag);
	}

	private void DestroyIconAdViewCore(int iconID){
		// An id of 0 is ignored. Otherwise the Adfurikun icon, if any, is stopped and hidden, and
		// any child of layout_icon_ad with that id is removed.
		if(iconID != 0){
			final int iconIDTmp = iconID;
			runOnUiThread(new Runnable() {
				public void run(){
					if(mAdfurikunViewIcon != null){
						mAdfurikunViewIcon.stopRotateAd();
						mAdfurikunViewIcon.setVisibility(View.GONE);
					}
				    RelativeLayout flayout = (RelativeLayout)findViewById(R.id.layout_icon_ad);
				    RelativeLayout viewTmp = (RelativeLayout)flayout.findViewById(iconIDTmp);
					if(viewTmp != null){
						flayout.removeView(viewTmp);
					}
				}});
		}
	}

	public static void DestroyIconAdView(int iconID){
		self.DestroyIconAdViewCore(iconID);
	}

	// ポップアップ広告表示
	public void ShowPopupAdViewCore(int adType){
		// Consumes the one-shot skip set after a popup close or an AdMob interstitial show.
		if(mSkipPopupAd != false)
		{
			mSkipPopupAd = false;
			return;
		}
		final int typeTmp = adType;
		runOnUiThread(new Runnable() {
			public void run(){
				// 1 loads an i-mobile full-screen ad, 2 an AdMob interstitial, 3 the Adfurikun
				// popup; any other value does nothing.
				switch(typeTmp){
				case 1:
			        // i-mobile用のPopupAd
					int publisherID = GetMetaDataValue("i-mobile_Publisher_ID");
					int mediaID = GetMetaDataValue("i-mobile_media_id");
					int spotID = GetMetaDataValue("i-mobile_popup_spot_id");
	
					String	publisherIdStr = String.valueOf(publisherID);
					String	mediaIdStr = String.valueOf(mediaID);
					String	spotIdStr = String.valueOf(spotID);
	
					// The i-mobile spot is registered and given its listener before start, so the
					// ready callback can show the ad once and then stop the spot.
					ImobileSdkAd.registerSpotFullScreen( self, publisherIdStr, mediaIdStr, spotIdStr);
					ImobileSdkAd.setImobileSdkAdListener(spotIdStr, new ImobileSdkAdListener(){
					    @Override
					    public void onAdReadyCompleted()
					    {
					        //読み込み完了処理
					        ImobileSdkAd.showAd(self, spotIdStr);
					        ImobileSdkAd.stop(spotIdStr);
					    }
					
					    @Override
					    public void onAdShowCompleted()
					    {
					        //表示完了処理
					    }
					
					    @Override
					    public void onAdCliclkCompleted()
					    {
					        //アクション完了処理
					    }
					
					    @Override
					    public void onAdCloseCompleted()
					    {
					        //閉じる完了処理
					    }
					
					    @Override
					    public void onFailed(FailNotificationReason reason)
					    {
					        //広告取得失敗処理
					    }
					});
					ImobileSdkAd.start(spotIdStr);
					break;
				case 2:
	
					// A new interstitial is created on every request, replacing any earlier one
					// held in mAdMobPopup.
					String unitID = GetMetaDataString("adid_admob_popup_adunitid");
					mAdMobPopup = new InterstitialAd(self);
					mAdMobPopup .setAdUnitId(unitID);
					// Interstitial広告用のリスナー
					mAdMobPopup .setAdListener(new AdListener() {
						@Override
						public void onAdLoaded() {
							// Interstitial が受け取られるとこのメソッドが呼び出される
							if(mAdMobPopup.isLoaded() != false){
								// The flag is set just before showing, so the next ShowPopupAdView
								// call after an AdMob popup is skipped.
								mSkipPopupAd = true;
								mAdMobPopup.show();
							}
						}
						@Override
						public void onAdFailedToLoad(int errorCode) {
							// Interstitial 取得に失敗するとこのメソッドが呼び出される
							mAdMobPopup = null;
						}
					});
					AdRequest adRequest = new AdRequest.Builder().build();
					mAdMobPopup.loadAd(adRequest);
					break;
				case 3:
					ShowAdFurikunPopupCore();
					break;
				default:
					break;
				}				
			}});
	}

	public static void ShowPopupAdView(int adType){
		self.ShowPopupAdViewCore(adType);
	}
}

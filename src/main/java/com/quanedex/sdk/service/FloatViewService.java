/*
 * Shows a draggable floating button in an overlay window and, on tap, a menu of four link buttons.
 * createFloatView runs once from onCreate and loads the stored URLs and guest id. It adds the
 * layout to the WindowManager and wires a touch listener, a click listener and a five-second
 * timer; the timer's task posts to a main-looper handler that collapses the menu and swaps the
 * button to an edge image. The touch and click listeners share the move-mode and menu-expanded
 * flags, so a drag suppresses the click that follows it. The website button branches on login
 * type: it may fetch an access id and key, build an encrypted auto-login URL, or first lead a
 * guest through two dialogs to bind an account.
 */
package com.quanedex.sdk.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quanedex.sdk.BindUserParams;
import com.quanedex.sdk.BindUserResult;
import com.quanedex.sdk.QuaneDexSDK;
import com.quanedex.sdk.SDKCallbackListener;
import com.quanedex.sdk.SDKCallbackListenerNullException;
import com.quanedex.sdk.utils.BaseUtils;
import com.quanedex.sdk.utils.CustomDialog;
import com.quanedex.sdk.utils.DesUtils;
import com.quanedex.sdk.utils.DeviceUuidFactory;
import com.quanedex.sdk.utils.EncryptUtils;
import com.quanedex.sdk.utils.InputDialog;
import com.quanedex.sdk.utils.Logger;

import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.M)
public class FloatViewService extends Service {
	
	public static int OVERLAY_PERMISSION_REQ_CODE = 1234; 
	/**
	 * Seed handed to DesUtils; bindUser uses the resulting instance to encrypt the password before
	 * saving it to preferences.
	 */
	public static final String seed ="QuaneDexSDK";
	private ImageButton mFloatCircleImgButton;
	private Button mBtnFacebook, mBtnGiftpack, mBtnWebsite, mBtnSupport;
	private WindowManager mWindowManager;
	/**
	 * Kept as a field so openRightFloatMenu can later add a positioning rule to the circle
	 * button's existing params.
	 */
	private RelativeLayout.LayoutParams circleParams;
	private RelativeLayout mFloatLayout;
	private RelativeLayout mFloatMenuLayout;
	private ProgressDialog progressDialog;
	/**
	 * Window params of the overlay; updateViewPosition rewrites x and y and pushes them with
	 * updateViewLayout.
	 */
	private WindowManager.LayoutParams mParams;
	private Context mContext;
	/**
	 * Reassigned in createFloatView: first the game-info file, then USER_INFO. Afterwards it
	 * points at USER_INFO, which is the file bindUser writes to.
	 */
	protected SharedPreferences sharedData;
	private String mFacebookUrl, mWebsiteUrl, mGiftpackUrl, mSupportUrl;
	private String guestId;
	private String mAccountId;
	/**
	 * Cached after the first successful fetch; later website clicks skip the network call while
	 * both are non-empty.
	 */
	private String mAccessId, mAccessKey, mAccessToken;
	private DesUtils des;
	/**
	 * Re-read from the SDK singleton on each website click, so the branch there follows the
	 * current value rather than the one used for the icon.
	 */
	private Boolean mShowWebPayIcon;
	DeviceUuidFactory uuid;
	/**
	 * Read once at creation, so later rotations do not update it.
	 */
	private int mScreenWidth;
	
	/**
	 * The two OnScreen fields hold the raw screen position of the latest touch event; the two
	 * InView fields hold the finger's offset inside the button at ACTION_DOWN. Their difference is
	 * the window's top-left corner.
	 */
	private float mTouchCircleOnScreenX;
	private float mTouchCircleOnScreenY;
	private float mTouchCircleInViewX;
	private float mTouchCircleInViewY;
	/**
	 * Set by the handler when the button collapses to its edge image and cleared on ACTION_UP;
	 * while set, ACTION_MOVE events are ignored.
	 */
	private boolean mIsCircleViewHidden = false;
	private boolean mIsCircleViewMoveMode = false;
	/**
	 * Read by the timer task on its own thread; true from any touch event until ACTION_UP, so a
	 * hide is skipped during a gesture.
	 */
	private boolean mIsTouchedOnCircleView = false;
	private boolean mIsCircleViewOnRightSide = false;
	private boolean mIsMenuExpanded = false;
	/**
	 * Receives getLocationOnScreen output when a move stays within the 5px tap tolerance.
	 */
	private int[] mArrLocation = {0, 0};
	
	private Timer mTimer;
	private TimerTask mTimerTask;
	
	/**
	 * Message code for the handler; the timer task sends it and handleMessage matches it.
	 */
	private static final int HIDE_CIRCLE_BUTTON = 1;

	@Override
	public void onCreate() { 
		super.onCreate(); 
		// All window and view setup happens here, so the overlay appears as soon as the service is
		// created.
		createFloatView();
	}
	
	@SuppressLint("InflateParams")
	private void createFloatView() {
		
		// Game-info file: each of the four URLs falls back to the SDK default URL only when its
		// key is absent. A stored empty string stays empty and leads the matching button to its
		// toast branch.
		sharedData = getSharedPreferences("QUANEDEX_GAME_INFO", Context.MODE_PRIVATE);
		mFacebookUrl = sharedData.getString("facebook_url", QuaneDexSDK.getInstance().getDefaultUrl()); //return default value if facebook url is null
		mWebsiteUrl = sharedData.getString("website_url", QuaneDexSDK.getInstance().getDefaultUrl());
		mGiftpackUrl = sharedData.getString("giftpack_url", QuaneDexSDK.getInstance().getDefaultUrl());
		mSupportUrl = sharedData.getString("support_url", QuaneDexSDK.getInstance().getDefaultUrl());
		mShowWebPayIcon = QuaneDexSDK.getInstance().showWebPayIcon();
		
		//generate unique id
		uuid = new DeviceUuidFactory(getApplicationContext());
		
		sharedData = getSharedPreferences("USER_INFO", Context.MODE_PRIVATE);
		// The trim applies to whichever string results, the saved guest id or the device UUID;
		// openBindUserDialog later sends this value as the unique id.
		guestId = sharedData.getString("guestId", uuid.getDeviceUuid().toString()).trim(); //device uuid if no guest id is saved
		
		//initialize DES Utils with seed.
		des = new DesUtils(seed);
		
		mContext = this;
		mParams = new WindowManager.LayoutParams();
		mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		
		//Set the window type
		mParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_TOAST;
		//Set the behavior of the window
		mParams.format = PixelFormat.RGBA_8888;
		// Not focusable, so the overlay does not take key focus from the app beneath it. With
		// TOP|START gravity, x and y are pixel offsets from the top-left corner: the starting y of
		// 220dp becomes 440px at density 2.0.
		mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		//Set the position of the window on screen
		mParams.gravity = Gravity.TOP | Gravity.START;
		//position x is zero for all phone sizes
		mParams.x = 0;
		//position y is 220dp for all phone sizes
		mParams.y = dip2px(mContext, 220);
		//Set the container size of the floating view
		mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		
		//Get screen dimensions
        DisplayMetrics metrics = this.mContext.getResources().getDisplayMetrics();
        // Pixel width of the display, compared against raw touch X when a drag ends.
        mScreenWidth = metrics.widthPixels;
        
		//A RelativeLayout as Floating Multi-Functional Window
		mFloatLayout = new RelativeLayout(mContext); //window container size is set to be wrap_content x wrap_content
		// The rule added two lines below lands on this same params object, so it still takes
		// effect after setLayoutParams.
		RelativeLayout.LayoutParams lpRoot = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mFloatLayout.setLayoutParams(lpRoot);
		lpRoot.addRule(RelativeLayout.ALIGN_BASELINE);
		// Generated id so other views can be positioned relative to this layout with
		// RelativeLayout rules.
		mFloatLayout.setId(BaseUtils.generateViewId()); //set id in order to add float menu to Float Layout
		
		//Add globe button and set layout parameters
		circleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		mFloatCircleImgButton = new ImageButton(mContext);
		// Resources are looked up by name and type at runtime through BaseUtils, not through
		// generated R constants.
		mFloatCircleImgButton.setBackgroundResource(BaseUtils.getResourceId(mContext, "sdk_btn_float_circle", "mipmap"));
		mFloatCircleImgButton.setId(BaseUtils.generateViewId());
		mFloatCircleImgButton.setLayoutParams(circleParams);
	
		mFloatLayout.addView(mFloatCircleImgButton);
		// Attaching the layout to the WindowManager is what makes it float over other apps; for
		// overlay window types this needs the draw-over-other-apps permission to have been
		// granted.
		mWindowManager.addView(mFloatLayout, mParams);
				
		// Measures the layout at its natural size with no parent constraint.
		mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0, 
                           View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, 
                           View.MeasureSpec.UNSPECIFIED));

		//Set OnTouchListener
		mFloatCircleImgButton.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressLint("ClickableViewAccessibility") @Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// Runs for every touch event. It records the raw position and cancels the hide
				// timer so the button cannot collapse mid-gesture; ACTION_UP restarts the timer.
				mIsTouchedOnCircleView = true;
				mTouchCircleOnScreenX = event.getRawX();
				mTouchCircleOnScreenY = event.getRawY();
				
				cancelTimer(); // cancel timer
				
				switch (event.getAction()) {
					// Start of a gesture: clear move mode and record where inside the button the
					// finger landed, for use by updateViewPosition.
					case MotionEvent.ACTION_DOWN:
						mIsCircleViewMoveMode = false;
						mTouchCircleInViewX = event.getX();
						mTouchCircleInViewY = event.getY();								
						break;
					case MotionEvent.ACTION_UP:
						mIsCircleViewHidden = false;
						mIsTouchedOnCircleView = false;
						if (mIsCircleViewMoveMode) {
							// The move flag stays set until the next ACTION_DOWN, so the click after a drag opens no menu.
							if (mTouchCircleOnScreenX <= mScreenWidth) { //left side
								// Snaps the window's x toward the left edge. updateViewPosition
								// then computes x = 0 - mTouchCircleInViewX; for a finger 30px
								// inside the button that gives x = -30.
								mTouchCircleOnScreenX = 0; // re-set to the left & center screen
								// Right side is removed by default. If tracking needed, use mIsCircleViewOnRightSide variable. 
								mIsCircleViewOnRightSide = false;
							}
							// Must run before the offsets are zeroed two lines down, because
							// updateViewPosition subtracts them.
							updateViewPosition();
						} else {
							// A release without a drag restores the normal image, undoing the edge
							// image the handler may have set.
							mFloatCircleImgButton.setBackgroundResource(BaseUtils.getResourceId(mContext, "sdk_btn_float_circle", "mipmap"));
						}
						mTouchCircleInViewX = mTouchCircleInViewY = 0;
						startTimer(); // start timer
						break;
					case MotionEvent.ACTION_MOVE:
						// Drags are ignored while the button is collapsed or the menu is open.
						if (!mIsCircleViewHidden && !mIsMenuExpanded) {
							// Both coordinates are relative to the button. Example: down at x=10,
							// a move to x=14 gives 4 (≤5, still a tap), while a move to x=20 gives
							// 10 and switches to drag mode.
							int xMove = Math.abs((int)(event.getX() - mTouchCircleInViewX));
							int yMove = Math.abs((int)(event.getY() - mTouchCircleInViewY));
							
							if (xMove <= 5 && yMove <= 5) { //check if moving value is too small or not
								mIsCircleViewMoveMode = false;
								mFloatCircleImgButton.getLocationOnScreen(mArrLocation);
							} else {
								mIsCircleViewMoveMode = true;
								updateViewPosition();							
							}
						}
						break;
					default:
						break;
				}
				// Returning false leaves the event to the view's own handling, which is what lets
				// the click listener fire on release.
				return false;
			}
		});
		
		mFloatCircleImgButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Move mode stays true after a drag until the next ACTION_DOWN, so the click that
				// ends a drag is ignored here.
				if (!mIsCircleViewMoveMode) { //is not on moving mode
					if (!mIsMenuExpanded) { //menu not expand, open menu
						// Nothing opens while the button is flagged as being on the right side.
						if (!mIsCircleViewOnRightSide) { //left side
							// Passes the current flag (false) so the open branch runs; the flag is
							// flipped only afterwards.
							openLeftFloatMenu(mIsMenuExpanded);
							mIsMenuExpanded = true;
						}
					} else { //menu is visible, close menu
						mIsMenuExpanded = false;
						removeFloatMenuView();
						// Closing the menu restarts the five-second hide countdown.
						startTimer();// start timer
					}
				}
			}
		});	
		// First countdown: the button collapses five seconds after creation unless touched.
		startTimer(); //start timer
	}
	
	
	/**
	 * Mirror of openLeftFloatMenu: places an empty menu background left of the button using the
	 * right-side image, with no link buttons. Passing true removes the menu instead. The RIGHT_OF
	 * rule stays on circleParams after removal.
	 */
	protected void openRightFloatMenu(boolean isExpanded) {
		if (!isExpanded) { //open menu
			//Add GlobeButton and set layout parameters
			circleParams.addRule(RelativeLayout.RIGHT_OF, mFloatLayout.getId());
			circleParams.setMargins(0, 0, 0, 0);

			//Add Float Menu
			RelativeLayout.LayoutParams menuLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The -20dp right margin slides the menu under the button's edge; the later
			// bringToFront keeps the button drawn above it. At density 2.0 that is -40px.
			menuLayoutParams.setMargins(0, dip2px(mContext, 3), dip2px(mContext, -20), dip2px(mContext, 2));
			menuLayoutParams.addRule(RelativeLayout.LEFT_OF, mFloatCircleImgButton.getId());
				
			mFloatMenuLayout = new RelativeLayout(mContext);
			mFloatMenuLayout.setBackgroundResource(BaseUtils.getResourceId(mContext, "sdk_bg_float_menu_right", "mipmap"));
			mFloatMenuLayout.setId(BaseUtils.generateViewId());
			mFloatMenuLayout.setPadding(0, 0, 0, 0);
			mFloatMenuLayout.setGravity(Gravity.CENTER_VERTICAL);
			mFloatMenuLayout.setLayoutParams(menuLayoutParams);				
				
			//Add menu to layout
			mFloatLayout.addView(mFloatMenuLayout);		
				
			mFloatCircleImgButton.bringToFront();
			
		} else { //remove menu			
			// Removes the menu view without clearing mFloatMenuLayout or the expanded flag.
			mFloatLayout.removeView(mFloatMenuLayout);
		}
	}

	/**
	 * Builds the menu only when isExpanded is false. Its background starts 25dp to the right,
	 * behind the button. Four 25x25dp buttons sit at left margins of 25, 65, 105 and 145dp, a 40dp
	 * step, so their order comes from the margins, not from add order.
	 */
	protected void openLeftFloatMenu(boolean isExpanded) {
		if (!isExpanded) { //open menu
			//Add Float Menu
			RelativeLayout.LayoutParams menuLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			menuLayoutParams.setMargins(dip2px(mContext, 25), dip2px(mContext, 3), 0, dip2px(mContext, 2));
				
			mFloatMenuLayout = new RelativeLayout(mContext);
			mFloatMenuLayout.setBackgroundResource(BaseUtils.getResourceId(mContext, "sdk_bg_float_menu_left", "mipmap"));
			mFloatMenuLayout.setId(BaseUtils.generateViewId());
			mFloatMenuLayout.setPadding(0, 0, 0, 0);
			mFloatMenuLayout.setGravity(Gravity.CENTER_VERTICAL);
			mFloatMenuLayout.setLayoutParams(menuLayoutParams);				
				
			//Add buttons within the float menu
			//Facebook button
			RelativeLayout.LayoutParams fbLayoutParams = new RelativeLayout.LayoutParams(dip2px(mContext, 25), dip2px(mContext, 25));
			// At density 2.0 this button is 50x50px and starts 50px into the menu.
			fbLayoutParams.setMargins(dip2px(mContext, 25), 0, 0, 0);
			
			mBtnFacebook = new Button(mContext);
			mBtnFacebook.setBackgroundResource(BaseUtils.getResourceId(mContext, "sdk_btn_float_fb", "mipmap"));
			mBtnFacebook.setId(BaseUtils.generateViewId());
			mBtnFacebook.setLayoutParams(fbLayoutParams);
				
			mBtnFacebook.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					Logger.v(QuaneDexSDK.getInstance().getDebugMode(), "Facebook button is clicked");
					// An empty URL closes the menu and shows a toast; otherwise openWebPage both
					// opens the page and closes the menu.
					if (BaseUtils.isNullOrEmpty(mFacebookUrl)) {
						removeFloatMenuView();
						Toast.makeText(getApplicationContext(), getString(BaseUtils.getResourceId(getApplicationContext(), "msg_url_unavailable", "string")), Toast.LENGTH_LONG).show();
					}
					else {
						openWebPage(mContext, mFacebookUrl);	
					}
				}
			});
				
			//Website button
			RelativeLayout.LayoutParams websiteLayoutParams = new RelativeLayout.LayoutParams(dip2px(mContext, 25), dip2px(mContext, 25));
			websiteLayoutParams.setMargins(dip2px(mContext, 65), 0, 0, 0);
				
			mBtnWebsite = new Button(mContext);
			// The icon reflects the flag as it was when the menu was built, not when the button is
			// later clicked.
			mBtnWebsite.setBackgroundResource(BaseUtils.getResourceId(mContext, getFloatPaymentIcon(mShowWebPayIcon), "mipmap"));
			mBtnWebsite.setId(BaseUtils.generateViewId());
			mBtnWebsite.setLayoutParams(websiteLayoutParams);

			mBtnWebsite.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					// The menu closes before any network call, so nothing stays open while the
					// access key is fetched.
					removeFloatMenuView();
					
					// Re-reads the flag: false sends the user to the SDK default URL, and true
					// continues to the account-based flow.
					mShowWebPayIcon = QuaneDexSDK.getInstance().showWebPayIcon();
					if (!mShowWebPayIcon) {
						openWebPage(mContext, QuaneDexSDK.getInstance().getDefaultUrl());
						Logger.v(QuaneDexSDK.getInstance().getDebugMode(), "ShowWebPayIcon is false, redirect to default website.");
					} else {
						// Captured now, so the async callback acts on this login type even if it
						// changes before the response arrives.
						int loginType = QuaneDexSDK.getInstance().getLoginType();
						mAccountId = QuaneDexSDK.getInstance().getUserId();
						if (BaseUtils.isNullOrEmpty(mAccountId)) {
							openWebPage(mContext, mWebsiteUrl);
							Logger.v(QuaneDexSDK.getInstance().getDebugMode(), "Account id is null, redirect to default website.");
						} else {
							// Fetches the pair only when either cached value is empty; after a
							// success, later clicks go straight to openWebsiteByLoginType.
							if (BaseUtils.isNullOrEmpty(mAccessId) || BaseUtils.isNullOrEmpty(mAccessKey)) { // load access id and key first
								try {
									QuaneDexSDK.getInstance().getWebAccessKey(mContext, mAccountId, new SDKCallbackListener<JSONObject>() {
										
										@Override
										public void callback(int code, JSONObject result) {
											switch (code){
												// Success: the pair sits under "data". A JSON error
												// is printed and nothing opens, leaving the fields
												// unset so the next click retries the fetch.
												case 1001:
													try {
														//get AccessId and AccessKey
														JSONObject dataObj = result.getJSONObject("data");
														mAccessId = dataObj.getString("access_id");
														mAccessKey = dataObj.getString("access_key");
														
														Logger.v(QuaneDexSDK.getInstance().getDebugMode(), "Action AccessId: " + mAccessId);
														
														//open default website or website payment page
														openWebsiteByLoginType(loginType);
														
													} catch (Exception e) {
														e.printStackTrace();
													}
													break;
												// Failure codes only log; the access fields stay
												// empty, so the next click tries the fetch again.
												case 1002:
													try {
														Logger.v(QuaneDexSDK.getInstance().getDebugMode(), "Error: 1002, Cannot get AccessId and AccessKey");
													} catch (Exception e) {
														e.printStackTrace();
													}
													break;
												case 1003:
													try {
														Logger.v(QuaneDexSDK.getInstance().getDebugMode(), "Error: 1003, Cannot get AccessId and AccessKey");
													} catch (Exception e) {
														e.printStackTrace();
													}
													break;
											}
								            }
									});
								} catch (SDKCallbackListenerNullException e) {
									// The exception from the SDK call is only printed, so the
									// click ends with nothing opened.
									e.printStackTrace();
								}
							} else { // Log in
								
								openWebsiteByLoginType(loginType);
							}
						}
					}
				}
			});
				
				//Giftpack button
				RelativeLayout.LayoutParams giftpackLayoutParams = new RelativeLayout.LayoutParams(dip2px(mContext, 25), dip2px(mContext, 25));
				// Third slot, 105dp from the menu's left edge.
				giftpackLayoutParams.setMargins(dip2px(mContext, 105), 0, 0, 0);
				
				mBtnGiftpack = new Button(mContext);
				mBtnGiftpack.setBackgroundResource(BaseUtils.getResourceId(mContext, "sdk_btn_float_giftpack", "mipmap"));
				mBtnGiftpack.setId(BaseUtils.generateViewId());
				mBtnGiftpack.setLayoutParams(giftpackLayoutParams);
				
				mBtnGiftpack.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						if (BaseUtils.isNullOrEmpty(mGiftpackUrl)) {
							removeFloatMenuView();
							Toast.makeText(getApplicationContext(), getString(BaseUtils.getResourceId(getApplicationContext(), "msg_url_unavailable", "string")), Toast.LENGTH_LONG).show();
						} else {
							openWebPage(mContext, mGiftpackUrl);
						}
						// Logged after either branch, including the empty-URL toast.
						Logger.v(QuaneDexSDK.getInstance().getDebugMode(), "Giftpack button is clicked");
					}
				});
				
				//Support button
				RelativeLayout.LayoutParams supportLayoutParams = new RelativeLayout.LayoutParams(dip2px(mContext, 25), dip2px(mContext, 25));
				// Fourth slot, 145dp from the menu's left edge.
				supportLayoutParams.setMargins(dip2px(mContext, 145), 0, 0, 0);
				
				mBtnSupport = new Button(mContext);
				mBtnSupport.setBackgroundResource(BaseUtils.getResourceId(mContext, "sdk_btn_float_support", "mipmap"));
				mBtnSupport.setId(BaseUtils.generateViewId());
				mBtnSupport.setLayoutParams(supportLayoutParams);
				
				mBtnSupport.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						if (BaseUtils.isNullOrEmpty(mSupportUrl)) {
							removeFloatMenuView();
							Toast.makeText(getApplicationContext(), getString(BaseUtils.getResourceId(getApplicationContext(), "msg_url_unavailable", "string")), Toast.LENGTH_LONG).show();
						} else {
							openWebPage(mContext, mSupportUrl);
						}
						Logger.v(QuaneDexSDK.getInstance().getDebugMode(), "Support button is clicked.");
					}
				});
				
			//Add buttons into mFloatMenuLayout
			mFloatMenuLayout.addView(mBtnFacebook);
			// Add order affects only drawing order; positions come from each button's left margin.
			mFloatMenuLayout.addView(mBtnWebsite);
			mFloatMenuLayout.addView(mBtnGiftpack);
			mFloatMenuLayout.addView(mBtnSupport);
			//Add menu to layout
			mFloatLayout.addView(mFloatMenuLayout);

			// The menu's left margin overlaps the button, so the button is raised to stay drawn on
			// top and receive taps.
			mFloatCircleImgButton.bringToFront();
		}
	}
	
	/**
	 * Clears the menu, the circle button and the window manager reference. Each step is
	 * null-checked, so a repeated call skips what was already cleared.
	 */
	protected void removeAllFloatView() {
		if (mFloatMenuLayout != null) {
			if (mFloatLayout != null) {
				mFloatLayout.removeView(mFloatMenuLayout);
			}
			mFloatMenuLayout = null;
		}
		if (mFloatCircleImgButton != null) {
			if (mWindowManager != null) {
				mWindowManager.removeView(mFloatCircleImgButton);
			}
			mFloatCircleImgButton = null;
		}
		mWindowManager = null;
	}
	
	/**
	 * Clears the expanded flag even when no menu exists, keeping the click listener's open/close
	 * toggle in step with what is shown.
	 */
	protected void removeFloatMenuView() {
		if (mFloatMenuLayout != null) {
			mFloatLayout.removeView(mFloatMenuLayout);
			mFloatMenuLayout = null;
		}
		mIsMenuExpanded = false;
	}
	
	/**
	 * Example: raw touch (300, 800) with an in-button offset of (20, 25) moves the window to
	 * x=280, y=775, so the finger keeps its grip point on the button.
	 */
	private void updateViewPosition() {
		mParams.x = (int) (this.mTouchCircleOnScreenX - this.mTouchCircleInViewX);
		mParams.y = (int) (this.mTouchCircleOnScreenY - this.mTouchCircleInViewY);
		mWindowManager.updateViewLayout(mFloatLayout, mParams);
	}
	
	/*
	 * startTimer() to add Timer and TimerTask
	 */
	public void startTimer() {
		// Replacing any earlier timer ensures at most one hide task is pending.
		cancelTimer(); // the previous timer's thread ends here
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
					
			@Override
			public void run() {
				// Runs on the Timer thread. It only posts a message, because views must be changed
				// on the main thread where the handler runs; a gesture in progress at fire time
				// skips the hide.
				if (!mIsTouchedOnCircleView) {
					handler.sendEmptyMessage(HIDE_CIRCLE_BUTTON);
				}
			}
		};
		// One-shot delay of 5000ms; a new countdown needs another startTimer call.
		mTimer.schedule(mTimerTask, 5000);
	}
			
	/*
	 * cancelTimer() to cancel Timer and TimerTask
	 */
	public void cancelTimer() {
		// Each reference is null-checked, so calling this with no timer running does nothing.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}
		
	/*
	 * Handler to hide Circle button after 5s
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
			
		@Override
		public void handleMessage(Message msg) {
			// On the main looper: collapses the menu and sets the hidden flag, which blocks drags
			// until the next release. It then swaps the button to the edge image for the current
			// side.
			switch (msg.what) {
				case HIDE_CIRCLE_BUTTON:
					mIsMenuExpanded = false;
					if (mIsCircleViewOnRightSide) {
						mIsCircleViewHidden = true;
						mFloatLayout.removeView(mFloatMenuLayout);
						mFloatCircleImgButton.setBackgroundResource(BaseUtils.getResourceId(mContext, "sdk_btn_float_right", "mipmap"));
					} else {
						mIsCircleViewHidden = true;
						mFloatLayout.removeView(mFloatMenuLayout);
						mFloatCircleImgButton.setBackgroundResource(BaseUtils.getResourceId(mContext, "sdk_btn_float_left", "mipmap"));
					}
					break;
			}
		}
	};
	
	/*
	 * Remove the floating view when the service is destroyed
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the countdown first so no new hide message is posted during teardown.
		cancelTimer();
		
		// Removes the whole overlay layout, button and menu included, from the window.
		if (mFloatLayout != null) {
			mWindowManager.removeView(mFloatLayout);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Bound clients receive the service instance through this binder and can call its public
		// methods, such as startTimer.
		return new FloatViewBinder();
	}
	
	public class FloatViewBinder extends Binder {
		public FloatViewService getService() {
			return FloatViewService.this;
		}
	}

	/**
	 * Convert from dp to pixels (px)
	 * @param context
	 * @param dpValue value to convert
	 * @return pixels
	 */
	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel: 25dp at
		// density 2.75 gives 68.75 + 0.5 = 69.25, so 69. Negative inputs truncate toward zero:
		// -20dp at 2.0 gives -39.5, so -39.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 * Convert from pixels to dp
	 * @param pxValue value to convert
	 * @return dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Inverse of dip2px with the same rounding: 69px at density 2.75 gives 25.09 + 0.5, so 25.
		return (int) (pxValue / scale + 0.5f);
	}
	
	/**
	 * Open any link with default browser
	 * @param ctx application context
	 * @param link web link
	 */
	public void openWebPage(Context ctx, String link) {
		//add Http://
		if (!link.startsWith("http://") && !link.startsWith("https://")) {
			link = "http://" + link;
		}
		Intent intent = new Intent(); 
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE); 
        intent.setData(Uri.parse(link)); 
        // Starting an activity from a Service context needs FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        //open browser
        ctx.startActivity(intent);
        //close menu
        removeFloatMenuView();
	}
	
	/**
	 * Returns a mipmap resource name: the payment icon when the flag is true, otherwise the
	 * website icon.
	 */
	private String getFloatPaymentIcon(Boolean showPaymentIcon) {
		String result = "sdk_btn_float_website";
		if (showPaymentIcon) {
			result = "sdk_btn_float_payment";
		}
		return result;
	}

	/**
	 * Get access id and access key to build the url
	 * @param ctx
	 */
	private void getWebAccessKey(Context ctx, String accountId) {
		try {
			QuaneDexSDK.getInstance().getWebAccessKey(ctx, accountId, new SDKCallbackListener<JSONObject>() {
				
				@Override
				public void callback(int code, JSONObject result) {
					switch (code){
						case 1001:
							try {
								//get AccessId and AccessKey
								JSONObject dataObj = result.getJSONObject("data");
								mAccessId = dataObj.getString("access_id");
								mAccessKey = dataObj.getString("access_key");
								
								Logger.v(QuaneDexSDK.getInstance().getDebugMode(), "Loaded AccessId: " + mAccessId);
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
					}
		        }
			});
		} catch (SDKCallbackListenerNullException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Open website payment page by user name and password
	 * @param userName user name
	 * @param password password
	 * @throws Exception
	 */
	private void openWebsitePaymentPage(String userName, String password) throws Exception {
		//build json object
		JSONObject reqObj = new JSONObject();
		try {
			// After auto-login the web page returns to the charge page for this game id.
			String returnUrl = QuaneDexSDK.getInstance().getWebPayUrl() + "/Charge/Game/" + QuaneDexSDK.getInstance().getGameId();
			reqObj.put("UserName", userName);
			reqObj.put("Password", password);
			// UserType 1 marks username/password credentials; the Facebook variant sends 2 with a
			// token instead.
			reqObj.put("UserType", 1);
			reqObj.put("LoginPurpose", 0);
			reqObj.put("ReturnUrl", returnUrl);
			
			//build url
			String encodeToken = EncryptUtils.aesEncrypt(reqObj.toString(), mAccessKey);
			// The encrypted JSON is URL-encoded so it can travel as the token query value;
			// mAccessId goes alongside it as the accessid query value.
			encodeToken = URLEncoder.encode(encodeToken, "UTF-8");
			String redirectUrl = QuaneDexSDK.getInstance().getWebPayUrl() + "/Account/autologin?accessid=" + mAccessId + "&token=" + encodeToken;
			
			// Depends on mAccessId and mAccessKey having been loaded first, which the website
			// click flow ensures before reaching here.
			openWebPage(mContext, redirectUrl);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * open website by facebook account
	 * @param accessToken Facebook access token
	 * @throws Exception
	 */
	private void openWebsitePaymentPage(String accessToken) throws Exception {
		//build json object
		JSONObject reqObj = new JSONObject();
		try {
			String returnUrl = QuaneDexSDK.getInstance().getWebPayUrl() + "/Charge/Game/" + QuaneDexSDK.getInstance().getGameId();
			reqObj.put("FacebookToken", accessToken);
			// Same URL scheme as the username/password overload, but the payload carries the
			// Facebook token with UserType 2.
			reqObj.put("UserType", 2);
			reqObj.put("LoginPurpose", 0);
			reqObj.put("ReturnUrl", returnUrl);
			
			//build url
			String encodeToken = EncryptUtils.aesEncrypt(reqObj.toString(), mAccessKey);
			encodeToken = URLEncoder.encode(encodeToken, "UTF-8");
			String redirectUrl = QuaneDexSDK.getInstance().getWebPayUrl() + "/Account/autologin?accessid=" + mAccessId + "&token=" + encodeToken;
			Logger.v(QuaneDexSDK.getInstance().getDebugMode(), redirectUrl);
			
			// Passes this instead of mContext; both refer to the same service.
			openWebPage(this, redirectUrl);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * This Dialog is used to bind user account with central account
	 * @param ctx application context
	 */
	private void openBindUserDialog(Context ctx) {
		// Non-cancelable input dialog; only its two buttons close it, and the positive button
		// closes it only when every check passes.
		InputDialog.Builder builder = new InputDialog.Builder(ctx);
		builder.setCancelable(false);
		builder.setTitle(BaseUtils.getResourceId(ctx, "title_binduser", "string"));
		builder.setPositiveButton(BaseUtils.getResourceId(ctx, "lbl_bind_positivebutton", "string"), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				InputDialog d = (InputDialog)dialog;

			    EditText edtUserName = d.findViewById(BaseUtils.getResourceId(d.getContext(), "txt_dialog_username", "id"));
			    EditText edtPassword = d.findViewById(BaseUtils.getResourceId(d.getContext(), "txt_dialog_password", "id"));
			    EditText edtEmail = d.findViewById(BaseUtils.getResourceId(d.getContext(), "txt_dialog_email", "id"));
				// Checks run in order: username present, then 6 to 20 characters; password
				// likewise; email present, well-formed, then at most 50 characters. The first
				// failure shows a toast and the dialog stays open. Example: a username of "abc"
				// (length 3) shows the less-than-six message.
				if (edtUserName.getText().length() < 1) {
					Toast.makeText(ctx, BaseUtils.getResourceId(d.getContext(), "error_no_username_pwd", "string"), Toast.LENGTH_LONG).show();
				}
				else if (edtUserName.getText().length() < 6) {
					Toast.makeText(ctx, BaseUtils.getResourceId(d.getContext(), "error_username_less6", "string"), Toast.LENGTH_LONG).show();
				}
				else if (edtUserName.getText().length() > 20) {
					Toast.makeText(ctx, BaseUtils.getResourceId(d.getContext(), "error_username_more20", "string"), Toast.LENGTH_LONG).show();
				}
				else if (edtPassword.getText().length() < 1) {
					Toast.makeText(ctx, BaseUtils.getResourceId(d.getContext(), "error_no_username_pwd", "string"), Toast.LENGTH_LONG).show();
				}
				else if (edtPassword.getText().length() < 6) {
					Toast.makeText(ctx, BaseUtils.getResourceId(d.getContext(), "error_password_less6", "string"), Toast.LENGTH_LONG).show();
				}
				else if (edtPassword.getText().length() > 20) {
					Toast.makeText(ctx, BaseUtils.getResourceId(d.getContext(), "error_password_more20", "string"), Toast.LENGTH_LONG).show();
				}
				else if (edtEmail.getText().length() < 1) {
					Toast.makeText(ctx, BaseUtils.getResourceId(d.getContext(), "msg_bind_no_emailaddress", "string"), Toast.LENGTH_LONG).show();
				}
				else if (!BaseUtils.isValidEmail(edtEmail.getText())) {
					Toast.makeText(ctx, BaseUtils.getResourceId(d.getContext(), "error_invalid_email", "string"), Toast.LENGTH_LONG).show();
				}
				else if (edtEmail.getText().length() > 50) {
					Toast.makeText(ctx, BaseUtils.getResourceId(d.getContext(), "msg_email_length_invalid", "string"), Toast.LENGTH_LONG).show();
				}
				else {
					// With valid input the dialog closes whether or not the network is available;
					// without a network only a toast is shown.
					if (BaseUtils.isNetworkAvailable(getApplicationContext())) {
						//build bind user info object in order to send param to the server
						final BindUserParams bindUserInfo = new BindUserParams();
						
						bindUserInfo.set_gameId(Integer.toString(QuaneDexSDK.getInstance().getGameId()));
						// Guest id loaded at creation, either the saved one or the device UUID.
						bindUserInfo.set_uniqueId(guestId);
	
						bindUserInfo.set_userName(edtUserName.getText().toString());
						bindUserInfo.set_password(edtPassword.getText().toString());
						bindUserInfo.set_email(edtEmail.getText().toString());
						
						//bind user
						bindUser(bindUserInfo);
					} else {
						//Show error toast
						Toast.makeText(getApplicationContext(),
								getString(BaseUtils.getResourceId(getApplicationContext(), "error_no_internet_connection", "string")),
								Toast.LENGTH_SHORT).show();
					}
					
					dialog.dismiss();
				}
			}
		});
		builder.setNegativeButton(BaseUtils.getResourceId(ctx, "lbl_bind_negativebutton", "string"), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Logger.v(QuaneDexSDK.getInstance().getDebugMode(), "Cancel button is clicked within account binding dialog.");
			}
		});
		builder.create().show();
	}
	
	/**
	 * Bind user information to server by calling function in SDK
	 * @param bindUserInfo BindUserParams object
	 */
	private void bindUser(final BindUserParams bindUserInfo) {
		try {
			// On code 1001, the login type, name and password are set in the SDK and saved to
			// USER_INFO, with the password encrypted through des. Then the payment page opens with
			// the plain credentials. Codes 1002 and 1003 only show toasts.
			QuaneDexSDK.getInstance().bindGuestUser(mContext, bindUserInfo, new SDKCallbackListener<BindUserResult>() {
				
				@Override
				public void callback(int code, BindUserResult bindUserResult) {
					String errMsg;
					switch (code){
						case 1001:
							try{
								//Save user name, password, autologin and login type
								QuaneDexSDK.getInstance().setLoginType(0);
								QuaneDexSDK.getInstance().setUserName(bindUserInfo.get_userName());
								QuaneDexSDK.getInstance().setPassword(bindUserInfo.get_password());
								
								SharedPreferences.Editor edit = sharedData.edit();
					        	edit.putBoolean("isSavedUser", true);
					        	edit.putBoolean("isAutoLogin", true);
					        	edit.putString("userName", bindUserInfo.get_userName());
						    	edit.putString("password", des.encrypt(bindUserInfo.get_password()));
						    	
						    	edit.putInt("loginType", 0);
								// commit writes synchronously, so the saved login is stored before
								// the payment page opens.
								edit.commit();
								
								errMsg = getString(BaseUtils.getResourceId(getApplicationContext(), "msg_binduser_successful", "string"));
								
								try {
									Logger.v(QuaneDexSDK.getInstance().getDebugMode(), "binding successful and redirect");
									// open payment page after binding successfully
									openWebsitePaymentPage(bindUserInfo.get_userName(), bindUserInfo.get_password());
									
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								// The success toast shows even if opening the payment page threw,
								// because that failure is caught just above.
								Toast.makeText(mContext.getApplicationContext(), errMsg, Toast.LENGTH_LONG).show();
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						case 1002:
							try {
								errMsg = getString(BaseUtils.getResourceId(getApplicationContext(), "msg_binduser_failure", "string"));
								Toast.makeText(mContext.getApplicationContext(), errMsg, Toast.LENGTH_SHORT).show();
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						case 1003:
							try {
								errMsg = getString(BaseUtils.getResourceId(getApplicationContext(), "msg_server_error", "string"));
								Toast.makeText(mContext.getApplicationContext(), errMsg, Toast.LENGTH_SHORT).show();
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
					}
		        }
			});
		} catch (SDKCallbackListenerNullException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Popup Window dialog
	 */
	private void openPopUpWindow() {
		// Closes the menu first so the dialog is not shown over an open menu.
		removeFloatMenuView();
		
		// prepare a warning dialog
		CustomDialog.Builder builder = new CustomDialog.Builder(FloatViewService.this);
		builder.setCancelable(false);
		builder.setMessage(BaseUtils.getResourceId(mContext, "lbl_webpay_bind_message", "string"));
		builder.setTitle(BaseUtils.getResourceId(mContext, "lbl_bind_title", "string"));
		builder.setPositiveButton(BaseUtils.getResourceId(mContext, "lbl_bind_positivebutton", "string"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Dismisses this prompt before opening the account-binding input dialog,
						// so only one dialog is shown at a time.
						dialog.dismiss();
						// after clicking the OK here, show a new dialog to
						// input account and bind it
						openBindUserDialog(mContext);
					}
				});
		builder.setNegativeButton(BaseUtils.getResourceId(mContext, "lbl_bind_negativebutton", "string"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						builder.create().dismiss();
						Logger.v(QuaneDexSDK.getInstance().getDebugMode(), "Cancel button is clicked within openPopUpWindow.");
					}
				});
		builder.create().show();
	}

	/*
	 * Open website according to user login type
	  */
	private void openWebsiteByLoginType(int loginType) {
		// Login type 1 asks to bind first; 0 uses the saved username and password; 2 uses the
		// Facebook token; any other value opens the plain website URL.
		if (loginType == 1) { // opportunity logged in by guest
			Logger.v(QuaneDexSDK.getInstance().getDebugMode(), "Website button is clicked by guest user.");
			openPopUpWindow();
		} else if (loginType == 0) { // opportunity logged in by user registration
			Logger.v(QuaneDexSDK.getInstance().getDebugMode(), "Website button is clicked by normal user.");
			String userName = QuaneDexSDK.getInstance().getUserName();
			String password = QuaneDexSDK.getInstance().getPassword();
			// Both the username and the password must be present to auto-login; otherwise the
			// plain website URL opens.
			if (BaseUtils.isNullOrEmpty(userName) || BaseUtils.isNullOrEmpty(password)) { // username or password empty, then redirect to default website
				openWebPage(mContext, mWebsiteUrl);
				Logger.v(QuaneDexSDK.getInstance().getDebugMode(), "username and password are empty, redirect to default website.");
			} else {
				try {
					openWebsitePaymentPage(userName, password); // if saved password exists then redirect to payment page
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (loginType == 2) { // opportunity logged in by facebook
			Logger.v(QuaneDexSDK.getInstance().getDebugMode(), "Website button is clicked by facebook user.");
			// Stored in a field, then passed to the token overload of openWebsitePaymentPage.
			mAccessToken = QuaneDexSDK.getInstance().getFacebookAccessToken();
			if (BaseUtils.isNullOrEmpty(mAccessToken)) { // if no token then redirect to default website
				openWebPage(mContext, mWebsiteUrl);
				Logger.v(QuaneDexSDK.getInstance().getDebugMode(), "Facebook access token is empty, redirect to default website.");
			} else {
				try {
					openWebsitePaymentPage(mAccessToken); // if saved facebook token exists then open payment page
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else { // If no user logged in, just open default website
			// Unknown or absent login types fall back to the stored website URL.
			openWebPage(mContext, mWebsiteUrl);
			Logger.v(QuaneDexSDK.getInstance().getDebugMode(), "Website button is clicked by user without login type and redirect to default website.");
		}
	}
}

/*
 * Puts a draggable icon in its own overlay window through WindowManager and pairs it with a
 * ToolBarPopup that opens on the left or the right of the icon, depending on which half of the
 * screen the icon is in. init must run once: it adds the view, checks overlay permission, builds
 * the popup and only then refreshes the icon, because the icon refresh reads the popup.
 * layoutParams, the screen size, screenMidX and rotation are shared with ToolBarImageView, which
 * rewrites them when the display rotates. pendingShow hands a show request made before the window
 * is attached over to ToolBarLayoutListener. The icon drawable is chosen from position, popup
 * state, side and the update flag.
 */
package com.lenovo.lsf.lenovoid.toolbar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.PermissionCheckUntil;
import com.lenovo.lsf.lenovoid.utility.ResourceUtil;

public class FloatWindowCtrl {
	/**
	 * Screen size in pixels, read from display metrics and then overridden by values stored in the
	 * "toolbar" preferences; ToolBarImageView rewrites it on rotation.
	 */
	int screenWidth;
	int screenHeight;
	Context context;
	
	WindowManager windowManager;
	/**
	 * Window params of the icon; x and y are offsets from the top-left corner because gravity is
	 * TOP|LEFT, and every left/right decision compares x with screenMidX.
	 */
	WindowManager.LayoutParams layoutParams;
	private ToolBarPopup popup;
	ImageView toolBarView;
	/**
	 * Set on the first showToolBar call even when addView then fails, so the view is created and
	 * added at most once.
	 */
	private boolean viewAdded = false;

	/**
	 * Must be set through setTouchListener before showToolBar, because it is attached only when
	 * the view is created.
	 */
	private OnTouchListener touchListener;

	private Drawable mainBtnDrawable;
	private Drawable mainBtnUpdateDrawable;
	Drawable leftBgDrawable;
	private Drawable rightBgDrawable;
	private Drawable leftExpandDrawable;
	private Drawable leftExpandUpdateDrawable;
	private Drawable rightExpandDrawable;
	private Drawable rightExpandUpdateDrawable;
	private Drawable leftHideDrawable;
	private Drawable rightHideDrawable;

	/**
	 * Set by showPop when the icon has no window token yet; ToolBarLayoutListener clears it and
	 * retries once the icon is attached.
	 */
	boolean pendingShow = false;
	/**
	 * Half of screenWidth; for a width of 1080 it is 540, so an icon at x 100 opens its popup on
	 * the left and one at x 700 on the right.
	 */
	int screenMidX;
	/**
	 * Display rotation that the stored coordinates belong to, taken from the "bar_rotation"
	 * preference or else from the current display.
	 */
	int rotation;
	private SharedPreferences prefs;
	int sdkVersion = Build.VERSION.SDK_INT;
	private ToolBarPosition position = ToolBarPosition.NORMAL_POS;
	
	 private Handler handler;// 权限弹框
	 /**
	  * Static, so at most one permission toast is shown per process across all instances.
	  */
	 static boolean toastShown=false;
	
	public FloatWindowCtrl(Context context) {
		super();
		try {
			this.context = context;
			if ( this.context instanceof Activity) {
				LogUtil.i("FloatWindowCtrl","---mContext is Activity-1-- "+this.context.toString());
			}
			Resources resources = context.getResources();
			leftHideDrawable = resources
					.getDrawable(ResourceUtil
							.getDrawableId(context,
									"com_lenovo_toolbar_left_hide_main_btn"));
			rightHideDrawable = resources
					.getDrawable(ResourceUtil.getDrawableId(context,
							"com_lenovo_toolbar_right_hide_main_btn"));

			mainBtnDrawable = resources.getDrawable(ResourceUtil
					.getDrawableId(context, "com_lenovo_toolbar_main_btn"));
			mainBtnUpdateDrawable = resources
					.getDrawable(ResourceUtil.getDrawableId(context,
							"com_lenovo_toolbar_main_btn_update"));

			leftBgDrawable = resources.getDrawable(ResourceUtil.getDrawableId(
					context, "com_lenovo_toolbar_leftbg"));
			rightBgDrawable = resources
					.getDrawable(ResourceUtil.getDrawableId(context,
							"com_lenovo_toolbar_rightbg"));

			leftExpandDrawable = resources
					.getDrawable(ResourceUtil
							.getDrawableId(context,
									"com_lenovo_toolbar_handler_left_mainbtn_expand"));
			leftExpandUpdateDrawable = resources
					.getDrawable(ResourceUtil
							.getDrawableId(context,
									"com_lenovo_toolbar_handler_left_mainbtn_expand_update"));
			rightExpandDrawable = resources
					.getDrawable(ResourceUtil
							.getDrawableId(context,
									"com_lenovo_toolbar_handler_right_mainbtn_expand"));
			rightExpandUpdateDrawable = resources
					.getDrawable(ResourceUtil
							.getDrawableId(context,
									"com_lenovo_toolbar_handler_right_mainbtn_expand_update"));

			// Any exception while loading resources or services is printed and swallowed, which
			// leaves the fields after that point null.
			this.screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
			this.screenHeight = this.context.getResources().getDisplayMetrics().heightPixels;
			this.prefs = context.getSharedPreferences("toolbar",
					Context.MODE_PRIVATE);
			// The application context supplies the window service, except on API 25, where the
			// given context is used instead.
			this.windowManager = (WindowManager) this.context.getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE);
			if(sdkVersion == Build.VERSION_CODES.N_MR1){
				this.windowManager = (WindowManager) this.context
					.getSystemService(Context.WINDOW_SERVICE);
			}
			// Stored preferences take precedence; the live rotation and metrics are only defaults
			// for when nothing is stored.
			this.rotation = prefs.getInt("bar_rotation", windowManager
					.getDefaultDisplay().getRotation());
			this.screenWidth = prefs.getInt("screen_width", this.screenWidth);
			this.screenHeight = prefs
					.getInt("screen_height", this.screenHeight);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Order matters: refresh reads popup.isShowing, so the popup must exist first, and the layout
	 * listener can only be added after showToolBar has created toolBarView.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1) protected void init() {
		showToolBar();
		checkPermission();
		popup = new ToolBarPopup(this);

		refresh();

		toolBarView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ToolBarLayoutListener(this));
	}

	/**
	 * Creates the icon view with the current rotation and adds it as an overlay window; an addView
	 * failure is logged, and on API 26 it also triggers the permission toast.
	 */
	public void showToolBar() {
		if (viewAdded)
			return;
		viewAdded = true;

		this.toolBarView = new ToolBarImageView(this, context, rotation);
		// Recomputed here from the width, which may have come from preferences.
		this.screenMidX = screenWidth / 2;
		this.toolBarView.setOnTouchListener(touchListener);
		LogUtil.i("FloatWindowCtrl","---mContext is Activity-2-- "+context.toString());
		try {
			layoutParams = createLayoutParams();
			LogUtil.i("FloatWindowCtrl","----addTableTip-----");
			windowManager.addView(toolBarView, layoutParams);
		} catch (Exception e) {
			if(sdkVersion == Build.VERSION_CODES.O){
				showPermissionToast();
			}
			LogUtil.i("FloatWindowCtrl","=e."+e.toString());
			
		}
		
	}
	
	/**
	 * Builds params for an overlay window: API 19 to 24 get TYPE_TOAST and API 26 and up get
	 * TYPE_APPLICATION_OVERLAY; ToolBarPopup also uses these params for its separate anchor
	 * window.
	 */
	@TargetApi(Build.VERSION_CODES.O) public WindowManager.LayoutParams createLayoutParams() {
		WindowManager.LayoutParams layoutParams  = new WindowManager.LayoutParams();
		if(sdkVersion < Build.VERSION_CODES.KITKAT && sdkVersion == Build.VERSION_CODES.N_MR1){
			layoutParams.type=WindowManager.LayoutParams.TYPE_PHONE;
		}
		else if(sdkVersion >= Build.VERSION_CODES.KITKAT && sdkVersion < Build.VERSION_CODES.N_MR1){//android4.4---android7.0
			layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		}else if(sdkVersion >= Build.VERSION_CODES.O){//android8.0
			layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;//2038
		}
		
		
		// FLAG_NOT_FOCUSABLE leaves key input with the app underneath, and FLAG_LAYOUT_IN_SCREEN
		// lets the window be placed over the whole screen, ignoring the status bar.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH //接收在其窗口范围外的任何点触摸事件
							| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE 
							| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
							;
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Top-left gravity makes x and y absolute offsets, which moveTo, moveBy and the rotation
		// mapping rely on.
		layoutParams.gravity = Gravity.TOP|Gravity.LEFT;
		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.x = 0;
		layoutParams.y = 0;
		LogUtil.i("FloatWindowCtrl","---MyPopupWindow  addToWindow--");
		return layoutParams;
	}
	
	
	/**
	 * Shows the permission toast when overlay drawing looks denied. API 27 and up ask
	 * Settings.canDrawOverlays. On MIUI any nonzero check result counts as denied. Otherwise a
	 * nonzero result counts only above API 25, which in this branch means API 26.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void checkPermission() {
		LogUtil.i("FloatWindowCtrl","---permissionCheck--");
		if (sdkVersion >= Build.VERSION_CODES.O_MR1) {
			if (!Settings.canDrawOverlays(context)) {
				showPermissionToast();
			} 
		} else if (PermissionCheckUntil.isMIUI()) {
			if (0 != PermissionCheckUntil.checkSystemAlterWindow(context)) {
				showPermissionToast();
			}
		} else {
			
			if (0 != PermissionCheckUntil.checkSystemAlterWindow(context)
					&& sdkVersion > Build.VERSION_CODES.N_MR1) {
				showPermissionToast();
			}
		}
	}
	/**
	 * Only the first call on an instance creates the main-thread handler and posts the toast task;
	 * later calls do nothing, and PermissionToastTask also checks toastShown.
	 */
	public void showPermissionToast(){
		
		LogUtil.i("FloatWindowCtrl","---showToastPermission--showedToast = "+toastShown);
		if (this.handler == null) {
            this.handler = new Handler(context.getMainLooper());
            handler.post(new PermissionToastTask(this));
        }
	}	

	public void setPosition(ToolBarPosition position) {
		this.position = position;
	}

	public ToolBarPosition getPosition() {
		return position;
	}

	public void showPopup() {
		showPop(false);
	}
	
	/**
	 * Shows the plain expand icon for the current side, without checking the update flag.
	 */
	public void setExpandIcon() {
		if (layoutParams.x < screenMidX) {
			this.toolBarView.setImageDrawable(leftExpandDrawable);
		} else {
			this.toolBarView.setImageDrawable(rightExpandDrawable);
		}
	}
	
	/**
	 * If the icon is not attached yet, the request is parked in pendingShow and
	 * ToolBarLayoutListener later replays it with postDismiss set to true. Otherwise the popup
	 * opens on the left when x is below screenMidX and on the right when it is not, and the icon
	 * switches to the matching expand drawable, or to its update variant when an update is
	 * pending.
	 */
	final void showPop(boolean postDismiss){
		LogUtil.d("PopupToolBar","showPop()=postDismiss="+postDismiss);
		if (this.toolBarView.getWindowToken() == null) {
			this.pendingShow = true;
			return;
		}
		// The popup takes the icon's current height, so the two line up.
		popup.setPopupHeight(this.toolBarView.getHeight());
		
		if (layoutParams.x < screenMidX) {
			popup.setBackground(leftBgDrawable);
			popup.update();
			popup.getContentView().startAnimation(ToolBarAnimations.leftInAnimation());
			popup.showAt(toolBarView,Gravity.LEFT);
			
			if (com.lenovo.lsf.lenovoid.userauth.method.UpdateStatus.getInstance().hasUpdate()) {
				this.toolBarView.setImageDrawable(leftExpandUpdateDrawable);
			} else {
				this.toolBarView.setImageDrawable(leftExpandDrawable);
			}
		} else {
			popup.setBackground(rightBgDrawable);
			popup.update();
			popup.getContentView().startAnimation(ToolBarAnimations.rightInAnimation());
			
			popup.showAt(toolBarView,Gravity.RIGHT);
			
			if (com.lenovo.lsf.lenovoid.userauth.method.UpdateStatus.getInstance().hasUpdate()) {
				toolBarView.setImageDrawable(this.rightExpandUpdateDrawable);
			} else {
				toolBarView.setImageDrawable(this.rightExpandDrawable);
			}
		}

		// With postDismiss, a DelayedDismissTask is posted to the icon's queue to run two seconds
		// later.
		if (postDismiss) {
			toolBarView.postDelayed(new DelayedDismissTask(this), 2000);
		}
	
	}
	
	/**
	 * Removes the icon window only when it has a token and was added, then dismisses the popup;
	 * viewAdded stays true, so a later showToolBar call returns without adding the view again.
	 */
	public void hide() {
		View v = toolBarView;
		if (null != v) {
			if (v.getWindowToken() != null && viewAdded) {
				windowManager.removeView(v);
			}
		}
		if (popup != null) {
			popup.dismissPopup();
		}
	}

	/**
	 * Installs the popup content and the anchor view that ToolBarPopup adds as its own window on
	 * API 28 and up; the popup is sized to wrap its content and to the given height.
	 */
	protected void setupPopup(View contentView, View iconView,
	                          int width, int height) {
		
		popup.setContentView(contentView, iconView);
		popup.setPopupWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		popup.setPopupHeight(height);
		popup.update();
	}

	protected void setTouchListener(OnTouchListener listener) {
		this.touchListener = listener;
	}

	/**
	 * Collapses the popup first, then shifts the window. Each delta is truncated to int, so a
	 * delta of 2.7 px moves 2 px and the fraction is dropped on every call. Exceptions, such as
	 * updating a detached view, are printed and ignored.
	 */
	protected void moveBy(float detX, float detY) {
		try {
			collapse();
			layoutParams.x += (int) detX;
			layoutParams.y += (int) detY;
			windowManager.updateViewLayout(this.toolBarView, layoutParams);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works like moveBy but sets absolute coordinates in the current rotation frame.
	 */
	protected void moveTo(float x, float y) {
		try {
			collapse();
			layoutParams.x = (int) x;
			layoutParams.y = (int) y;
			windowManager.updateViewLayout(this.toolBarView, layoutParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decides from the popup's own showing flag: it closes with animation, or opens without an
	 * auto-dismiss.
	 */
	protected void toggle() {
		if (popup.isShowing()) {
			closeToolBar(true);
		} else {
			showPopup();
		}
	}

	/**
	 * Closes without animation; moveBy and moveTo do this before every move.
	 */
	protected void collapse() {
		closeToolBar(false);
	}
	
	/**
	 * Picks the slide-out animation by side, in the same way as showPop, then returns the icon to
	 * its collapsed form and dismisses the popup; nothing happens when the popup is not showing.
	 */
	protected void closeToolBar(boolean animation){
		LogUtil.d("FloatWindowCtrl","-------closeToolBar()-------"+popup.isShowing());
		if (popup.isShowing()) {
			if (animation) {
				Animation outAnimation;
				if (layoutParams.x < this.screenMidX) {
					outAnimation = ToolBarAnimations.leftOutAnimation(this);
				} else {
					outAnimation = ToolBarAnimations.rightOutAnimation(this);
				}
				
				popup.getContentView().startAnimation(outAnimation);
			} 	
			applyIcon(false);
			popup.dismissPopup();
		}
	
	}
	
	protected void refresh() {
		refreshIcon();
	}

	/**
	 * Sets the icon for an explicit expanded or collapsed state, unlike refreshIcon, which reads
	 * the popup; the boundary positions ignore both the state and the update flag.
	 */
	private void applyIcon(boolean expand) {

		switch (position) {
			case NORMAL_POS:

				if (com.lenovo.lsf.lenovoid.userauth.method.UpdateStatus.getInstance().hasUpdate()) {
					if (!expand) {
						toolBarView.setImageDrawable(mainBtnUpdateDrawable);
					} else if (layoutParams.x < screenMidX) {
						this.toolBarView.setImageDrawable(leftExpandUpdateDrawable);
					} else {
						this.toolBarView.setImageDrawable(rightExpandUpdateDrawable);
					}
				} else {
					if (!expand) {
						toolBarView.setImageDrawable(mainBtnDrawable);
					} else if (layoutParams.x < screenMidX) {
						toolBarView.setImageDrawable(leftExpandDrawable);
					} else {
						toolBarView.setImageDrawable(rightExpandDrawable);
					}
				}
				
				break;
			case LEFT_BOUNDARY_POS:
				toolBarView.setImageDrawable(leftHideDrawable);
				// The scale type set for a boundary position stays in place after position returns
				// to NORMAL_POS, because that branch does not reset it.
				toolBarView.setScaleType(ScaleType.FIT_END);
				break;
			case RIGHT_BOUNDARY_POS:
				toolBarView.setImageDrawable(rightHideDrawable);
				toolBarView.setScaleType(ScaleType.FIT_START);

				break;
			default:
				break;
		}
	}

	/**
	 * Chooses the icon from position, the update flag and whether the popup is showing; expanded
	 * icons face the side found by comparing x with screenMidX. popup must already be non-null.
	 */
	void refreshIcon() {
		switch (position) {
			case NORMAL_POS:
				if (com.lenovo.lsf.lenovoid.userauth.method.UpdateStatus.getInstance().hasUpdate()) {
					if (!popup.isShowing()) {
						toolBarView.setImageDrawable(mainBtnUpdateDrawable);
					} else if (layoutParams.x < screenMidX) {
						this.toolBarView
								.setImageDrawable(leftExpandUpdateDrawable);
					} else {
						this.toolBarView
								.setImageDrawable(rightExpandUpdateDrawable);
					}
				} else {
					if (!popup.isShowing()) {
						toolBarView.setImageDrawable(mainBtnDrawable);
					} else if (layoutParams.x < screenMidX) {
						toolBarView.setImageDrawable(leftExpandDrawable);
					} else {
						toolBarView.setImageDrawable(rightExpandDrawable);
					}
				}
				break;
			case LEFT_BOUNDARY_POS:
				toolBarView.setImageDrawable(leftHideDrawable);
				toolBarView.setScaleType(ScaleType.FIT_END);
				break;
			case RIGHT_BOUNDARY_POS:
				toolBarView.setImageDrawable(rightHideDrawable);
				toolBarView.setScaleType(ScaleType.FIT_START);

				break;
			default:
				break;
		}
	}

}

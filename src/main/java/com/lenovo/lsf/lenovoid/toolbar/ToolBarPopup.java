/*
 * Wraps a PopupWindow shown beside the floating icon and tracks visibility in its own showing
 * flag, which showAt sets and dismissPopup clears. A left-side show uses
 * PopupWindow.showAtLocation, offset by the icon's width. A right-side show on API 28 and up
 * instead adds the anchor view as a separate overlay window placed just left of the icon, and
 * dismissal removes that window again. The gravity from the last showAt decides which path
 * dismissPopup undoes.
 */
package com.lenovo.lsf.lenovoid.toolbar;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.lenovo.lsf.lenovoid.utility.LogUtil;

class ToolBarPopup {
    final FloatWindowCtrl toolBar;
    private PopupWindow popupWindow;
    private Drawable background;
    private View anchorView;
    private int popupHeight;
    private boolean showing;

    public ToolBarPopup(FloatWindowCtrl toolBar) {
        this.toolBar = toolBar;
        // 90 is only a fallback; initPopup replaces it with the system status_bar_height dimension
        // when that resource exists.
        statusBarHeight = 90;
        initPopup();
    }

    public void setPopupWidth(int width) {
        if (null != popupWindow) {
            popupWindow.setWidth(width);
        }
    }

    public void update() {
        if (null != popupWindow) {
            popupWindow.update();
        }
    }
	
   /**
    * The popup is not focusable and not outside-touchable, so it neither takes key focus nor
    * reacts to touches outside it; on API 22 and up it is also not attached in the window decor.
    */
   @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1) private void initPopup() {
        int resourceId = toolBar.context.getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            statusBarHeight = toolBar.context.getResources()
                    .getDimensionPixelSize(resourceId);
        popupWindow = new PopupWindow(toolBar.context);
        popupWindow.setBackgroundDrawable(toolBar.leftBgDrawable);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1){
			popupWindow.setAttachedInDecor(false);
		}
    }

    final void setPopupHeight(int height) {
        popupHeight = height;
        if (null != popupWindow) {
            popupWindow.setHeight(height);
        }
    }

    /**
     * The anchor view gets the same drawable, so the separate anchor window used for right-side
     * shows on API 28 and up carries the same background.
     */
    public void setBackground(Drawable drawable) {
        background = drawable;
        if (null != popupWindow) {
        	popupWindow.setBackgroundDrawable(background);
        }
        if (null != anchorView) {
        	anchorView.setBackgroundDrawable(background);
        }
    }

    public View getContentView() {
        return popupWindow.getContentView();
    }

    public void setContentView(View contentView, View anchor) {
        this.anchorView = anchor;
        if (null != popupWindow) {
            popupWindow.setContentView(contentView);
        }
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Does nothing unless showing; the anchor window is removed only after a right-side show on
     * API 28 and up, matching what showAt added.
     */
    public void dismissPopup() {
        if (showing && null != popupWindow) {
            popupWindow.dismiss();
            if(gravity == Gravity.RIGHT  && toolBar.sdkVersion >= Build.VERSION_CODES.P){
            	LogUtil.i("FloatWindowCtrl","---MyPopupWindow  dismiss--");
            	toolBar.windowManager.removeView(anchorView);
            }
            showing = false;
        }
    }
    int gravity;
    int statusBarHeight;
  
       /**
        * Returns early when already showing; showing becomes true only after the show step
        * completes, and any exception is swallowed with showing left false.
        */
       public void showAt(View view, int gravity) {
       	this.gravity = gravity;
   		LogUtil.i("FloatWindowCtrl","---MyPopupWindow  showAtLocation--Width = "+view.getWidth());
   		LogUtil.i("FloatWindowCtrl","---MyPopupWindow  showAtLocation--1");
   		try {
       		if (showing) {
       			return;
       		}
           LogUtil.i("FloatWindowCtrl","---MyPopupWindow  showAtLocation--2");
           if(gravity == Gravity.LEFT){
           	LogUtil.i("FloatWindowCtrl","---MyPopupWindow  showAtLocation--3");
           	popupWindow.showAtLocation(view, Gravity.LEFT, view.getWidth(), 0);
       		}
       		if(gravity == Gravity.RIGHT){
       			if(toolBar.sdkVersion >= Build.VERSION_CODES.P){
       				LogUtil.i("FloatWindowCtrl","---MyPopupWindow  showAtLocation--4");
	       			int specWidth  = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	       			int specHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	       			anchorView.measure(specWidth,specHeight);
	       			int width = anchorView.getMeasuredWidth();
       				WindowManager.LayoutParams anchorLayoutParams = toolBar.createLayoutParams();
        			int[] location = new int[2];
    				view.getLocationOnScreen(location);
    				// The anchor is measured without constraints and placed so that its right edge
    				// meets the icon: an icon at screen x 900 with an anchor 300 wide puts the
    				// window at x 600, at the icon's y.
    				anchorLayoutParams.x = location[0] - width;
    				anchorLayoutParams.y = toolBar.layoutParams.y;
    				toolBar.windowManager.addView(anchorView, anchorLayoutParams);
    			}else{
    				LogUtil.i("FloatWindowCtrl","---MyPopupWindow  showAtLocation--5");
    				popupWindow.showAtLocation(view, Gravity.RIGHT, view.getWidth(), 0);
       			}
       		}
       		
               showing = true;
   		}catch (Exception e){
   			
   		}
       }
}

/*
 * Serves as the floating toolbar's icon view and keeps the shared window coordinates and screen
 * size in step with display rotation. It re-maps them after a changed layout or a configuration
 * change, then refreshes the icon.
 */
package com.lenovo.lsf.lenovoid.toolbar;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.Display;
import android.widget.ImageView;

import com.lenovo.lsf.lenovoid.utility.LogUtil;

class ToolBarImageView extends ImageView {
    final FloatWindowCtrl toolBar;
    Matrix matrix = new Matrix();
    int rotation;
    
    public ToolBarImageView(FloatWindowCtrl toolBar, Context context, int rotation) {
        super(context);
        this.toolBar = toolBar;
        this.rotation = rotation;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        LogUtil.d("PopupToolBar","onLayout()="  );
        // Only a layout whose bounds changed re-maps the coordinates.
        if (changed) {
        	applyRotation(toolBar.windowManager.getDefaultDisplay().getRotation());
        	toolBar.refresh();
        }
        
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        LogUtil.d("PopupToolBar","onConfigurationChanged()="  );
        if (!isShown()) {
            return;
        }
        Display display = toolBar.windowManager.getDefaultDisplay();
        if (display.getRotation() != rotation) {
            applyRotation(display.getRotation());
            toolBar.refresh();
        }
    }

    /**
     * Maps the stored position into the frame of the new rotation: it rotates by the rotation
     * difference times -90 degrees, then shifts so the screen rectangle starts at 0,0. Going from
     * 0 to 1 on a 1080x1920 screen, the rectangle becomes left 0, top -1080, so the point (100,
     * 500) maps to (500, -100) and then to (500, 980), with the size becoming 1920x1080 and
     * screenMidX 960.
     */
    private void applyRotation(int rotation) {
        matrix.reset();
        matrix.setRotate(-(rotation - this.rotation) * 90);
        RectF f = new RectF(0, 0, toolBar.screenWidth, toolBar.screenHeight);
        matrix.mapRect(f);
        matrix.postTranslate(0 - f.left, 0 - f.top);
        float[] points = new float[2];
        points[0] = toolBar.layoutParams.x;
        points[1] = toolBar.layoutParams.y;
        matrix.mapPoints(points);
        toolBar.layoutParams.x = (int) points[0];
        toolBar.layoutParams.y = (int) points[1];
        toolBar.screenWidth = (int) f.width();
        toolBar.screenHeight = (int) f.height();
        toolBar.screenMidX = toolBar.screenWidth / 2;
        this.rotation = rotation;
        toolBar.rotation = this.rotation;
    }
}

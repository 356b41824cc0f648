/*
 * Runs on the main thread to show, at most once per process, a short toast asking the user to
 * allow floating windows in settings, then sets the shared toastShown flag.
 */
package com.lenovo.lsf.lenovoid.toolbar;

import android.os.Build;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.pop.utility.ToastUtils;

class PermissionToastTask implements Runnable {
    final FloatWindowCtrl toolBar;

    PermissionToastTask(FloatWindowCtrl toolBar) {
        this.toolBar = toolBar;
    }

    public void run() {
    	if(toolBar.toastShown){
    		return;
    	}
    	// API 26 and up show the toast through ToastUtils; older levels use the platform Toast.
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
    		LogUtil.i("FloatWindowCtrl","1---showToastPermission--showedToast = "+toolBar.toastShown);
    		ToastUtils.makeText(toolBar.context,"请在设置-应用权限管理中允许显示悬浮窗", Toast.LENGTH_SHORT).show();
    	}else{
    		LogUtil.i("FloatWindowCtrl","2---showToastPermission--showedToast = "+toolBar.toastShown);
    		Toast.makeText(toolBar.context,"请在设置-应用权限管理中允许显示悬浮窗", Toast.LENGTH_SHORT).show();
    	}
        toolBar.toastShown =true;
    }
}

package com.lenovo.lsf.lenovoid.userauth;

import com.lenovo.lsf.lenovoid.OnAuthenListener;

/**
 * Releases the polling loop in getStCredential. result is written after waiting is cleared, so the
 * poller can wake up before result is set.
 */
final class SyncAuthListener
  implements OnAuthenListener
{
  public void onFinished(boolean success, String result)
  {
    NormalSingleUserAuthHelper.waiting = false;
    NormalSingleUserAuthHelper.result = result;
  }
}

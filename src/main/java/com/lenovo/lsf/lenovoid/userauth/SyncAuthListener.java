package com.lenovo.lsf.lenovoid.userauth;

import com.lenovo.lsf.lenovoid.OnAuthenListener;

/**
 * Releases the polling loop in getStCredential. result is written before waiting is cleared, so the
 * poller that sees the flag cleared reads the result.
 */
final class SyncAuthListener
  implements OnAuthenListener
{
  public void onFinished(boolean success, String result)
  {
    NormalSingleUserAuthHelper.result = result;
    NormalSingleUserAuthHelper.waiting = false;
  }
}

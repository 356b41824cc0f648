/*
 * Runs the auth manager's logout handling; logout posts it to the UI thread.
 */
package com.lenovo.lsf.lenovoid.userauth;

final class LogoutRunnable
  implements Runnable
{
  public void run()
  {
    UserAuthManager.getInstance().onLogout();
  }
}

/*
 * Signs users in against the server and keeps their ticket-granting ticket (TGT) and per-realm
 * service tokens in the account store, through static methods that share static flags. The login
 * methods split the server's colon-separated reply and pass it to saveLoginState, which writes the
 * per-user fields and, for APK callers, mirrors them into the system account and broadcasts a
 * status. getStData and newStData check the account list, renew a TGT past half its life, then ask
 * getStCredential for a service token and cache it with its save time. getStCredential may open a
 * web view and poll the shared result and waiting fields until SyncAuthListener clears waiting. A
 * USS-0120 reply from renewal or a token request triggers logout.
 */
package com.lenovo.lsf.lenovoid.userauth;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Time;

import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.data.AccountStore;
import com.lenovo.lsf.lenovoid.server.HttpUtil;
import com.lenovo.lsf.lenovoid.server.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.server.LoginResult;
import com.lenovo.lsf.lenovoid.ui.WebViewActivity;
import com.lenovo.lsf.lenovoid.utility.DeviceInfoUtil;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.Utility;

@SuppressLint({"NewApi"})
public class NormalSingleUserAuthHelper {
    private static final Uri USER_DATA_URI = Uri.parse("content://com.android.provider.pushsetting/userdata");
    
    // When true, renewTgt and newStData return USS-0x0202 without a server call, as does getStData
    // outside cloud mode.
    public static boolean loggingOut = false;
    // Read through isEnabled; set by updateEnabledState to false once the name is already in the
    // history list, true otherwise.
    private static boolean enabled = true;
    // Guards renewal in getStData and newStData: set before renewTgt runs and cleared by renewTgt
    // once the server answers, so a call starting meanwhile skips a second renewal.
    private static boolean renewing = false;
    

  // The isNewCall argument is not used; loginAndStore always gets true, so the hook runs and
  // LoginTime is stored. Synchronized on the class, as logout is.
  public static synchronized LoginResult login(Context context, String userName, String password, boolean isNewCall, boolean isCloud, String rid) {
        return loginAndStore(context, userName, password, true, isCloud, rid);
      }

  public static boolean isEnabled() {
        return enabled;
      }

  // Resets enabled to true first, so a null or empty history leaves it true; any exact match with
  // userName clears it.
  public static void updateEnabledState(Context context, String userName){
        String[] historyUsers = AccountStore.getInstance().getHistoryUsers(context);
        enabled = true;
        if((historyUsers == null) || (historyUsers.length == 0))
          return;
        int i = historyUsers.length;
        for(int j = 0; j < i; ++j)
        {
          if (historyUsers[j].equals(userName)){
            enabled = false;
            break;
          }
      }
    }

  // The result stays marked failed until every check passes; its data is then a USS code on
  // failure or the TGT on success.
  public static LoginResult loginAndStore(Context context, String userName, String password, boolean isNewCall, boolean isCloud, String rid){
        LoginResult loginResult = new LoginResult();
        loginResult.failed = true;
        if (TextUtils.isEmpty(userName)){
          loginResult.setData("USS-0x0103");
          return loginResult;
      } 
        if (TextUtils.isEmpty(password)){
          loginResult.setData("USS-0x0101");
          return loginResult;
      }
        // A reply starting with USS is an error code and is passed through as the result's data.
        String retData = LenovoIdServerApi.getTgtData(context, userName, password, isCloud);
        if (retData.substring(0, 3).equalsIgnoreCase("USS")){
          loginResult.setData(retData);
          return loginResult;
      }
        // A successful reply is colon-separated, tgt:ttl:userId:name. A reply with fewer than three
        // fields is USS-0x0200; one without the name keeps the name the user typed.
        String[] fields = retData.split(":");
        if (fields.length < 3){
          loginResult.setData("USS-0x0200");
          return loginResult;
      }
        // Example: "t1:3600:42" has three fields, so the name stays userName; "t1:3600:42:bob"
        // gives bob.
        String name = fields.length > 3 ? fields[3] : null;
        if (name == null)
        name = userName;
        // The hook runs only for new calls, and storeHistory follows isNewCall, so only new calls
        // record LoginTime.
        if (isNewCall)
        emptyHook(context, rid, fields[2], name, password, fields[0], fields[1]);
        saveLoginState(context, name, fields[0], fields[1], fields[2], isNewCall);
        loginResult.setData(fields[0]);
        loginResult.setUserName(name);
        loginResult.failed = false;
    
        // Runs before saveHistoryUser, so enabled is false only when userName had signed in before
        // this login.
        updateEnabledState(context, userName);
    
        AccountStore.getInstance().saveHistoryUser(context, userName);

    return loginResult;
      }

  // Same checks and reply layout as loginAndStore, but through the registration login; it always
  // stores LoginTime, passes an empty rid to the hook, and leaves history and enabled untouched.
  public static LoginResult loginWithPassword(Context context, String userName, String password, String rid){
      LoginResult loginResult = new LoginResult();
      loginResult.failed = true;
      if (TextUtils.isEmpty(userName)) {
          loginResult.setData("USS-0x0103");
          return loginResult;
      }
      if (TextUtils.isEmpty(password)) {
          loginResult.setData("USS-0x0101");
          return loginResult;
      }
      String tgt = LenovoIdServerApi.regLogin(context, userName, password, rid);
      // Failure is decided by Utility.isFailed here instead of the USS-prefix test.
      if (Utility.isFailed(tgt)) {
          loginResult.setData(tgt);
          return loginResult;
      }
      // Needs tgt:ttl:userId; fewer fields are USS-0x0200, and a missing name keeps the typed one.
      String[] credential = tgt.split(":");
      if (credential.length < 3) {
          loginResult.setData("USS-0x0200");
          return loginResult;
      }
      String name = credential.length > 3 ? credential[3] : null;
      if (name == null)
          name = userName;
      emptyHook(context, "", credential[2], name, password, credential[0], credential[1]);
      saveLoginState(context, name, credential[0], credential[1], credential[2], true);
      loginResult.setData(credential[0]);
      loginResult.setUserName(name);
      loginResult.failed = false;
      return loginResult;
      }

  // Writes the id, name, logon flag, TGT, its TTL and the save time in seconds under userName;
  // isTgtValid later compares TgtDatatime and TgtDatattl. LoginTime is in milliseconds and written
  // only when storeHistory is set.
  public static void saveLoginState(Context context, String userName, String tgtData, String tgtValidTime, String userId, boolean storeHistory){
        AccountStore.getInstance().addAccount(context, userName);
        AccountStore.getInstance().setUserData(context, "Userid", userId, userName);
        AccountStore.getInstance().setUserData(context, "UserName", userName, userName);
        AccountStore.getInstance().setUserData(context, "IsLogon", "1", userName);
        AccountStore.getInstance().setUserData(context, "TgtData", tgtData, userName);
        AccountStore.getInstance().setUserData(context, "TgtDatattl", tgtValidTime, userName);
        AccountStore.getInstance().setUserData(context, "TgtDatatime", String.valueOf(currentTimeSeconds()), userName);
        if (storeHistory)
        AccountStore.getInstance().setUserData(context, "LoginTime", String.valueOf(System.currentTimeMillis()), userName);
        // The previous current name moves to the old-name key only when non-empty, so an empty
        // value never overwrites a saved old name.
        String current = AccountStore.getInstance().getString(context, "login_in_new_username");
        if (current != null && !"".equals(current))
        AccountStore.getInstance().putString(context, "login_in_old_username", current);
        AccountStore.getInstance().putString(context, "login_in_new_username", userName);
        // logout sends the server logout only when it finds this local marker.
        AccountStore.getInstance().putString(context, "login_in_username_from", "login_in_username_from_local");
        try
        {
          // A failure here is caught and logged, so the store writes above still take effect.
          Settings.System.putInt(context.getContentResolver(), "lenovoid_has_login", 1);
        }
        catch (Exception e)
        {
          LogUtil.i("NormalSingleUserAuthHelper", "e==4==" + e.getMessage());
        }
        // For APK callers the same fields also go to the system account found by name, followed by
        // status broadcast 2; logout sends 1.
        if (Utility.isCalledByAPK(context))  {
            Account account = UserAuthHelper.getAccountByName(context, userName);
            AccountStore.getInstance().setAccountData(context, "LenovoUser", "Userid", userId, account);
            AccountStore.getInstance().setAccountData(context, "LenovoUser", "UserName", userName, account);
            AccountStore.getInstance().setAccountData(context, "LenovoUser", "IsLogon", "1", account);
            AccountStore.getInstance().setAccountData(context, "LenovoUser", "TgtData", tgtData, account);
            AccountStore.getInstance().setAccountData(context, "LenovoUser", "TgtDatattl", tgtValidTime, account);
            AccountStore.getInstance().setAccountData(context, "LenovoUser", "TgtDatatime", String.valueOf(currentTimeSeconds()), account);
            AccountStore.getInstance().setAccountData(context, "LenovoUser", "LoginTime", String.valueOf(System.currentTimeMillis()), account);
          LogUtil.d("NormalSingleUserAuthHelper", " login broadcast");
          sendLoginStatus(context, 2);
      }    
  }

    // On success returns fields[3], which is also the name the login state is saved under;
    // getStData then runs with this method's userName as realm, so the token is cached under that
    // pair for AuthTokenTask.
    public static String fetchSt(Context context, String userName, String realm){
        String retData = LenovoIdServerApi.addAccountByToken(context, userName, realm);
        if (retData.substring(0, 3).equalsIgnoreCase("USS")) {
            return retData;
        }

        String[] fields = retData.split(":");
        if ((fields[0] == null) || (fields[1] == null) || (fields[2] == null) || (fields[3] == null)){
          return "USS-0200";
        }
        String userId = fields[3];
        String tgt = fields[0];
        String tgt_valid_time = fields[1];
        String st = fields[2];
        emptyHook(context, userName, st, userId, null, tgt, tgt_valid_time);
        saveLoginState(context, userId, tgt, tgt_valid_time, st, true);
        getStData(context, userName, userId, null, null, null);
        return userId;
      }

    // Like fetchSt, but the TGT comes from sending key as the password, and realm is passed to the
    // hook and to getStData, so the token is cached under fields[3] and realm for StRequestTask.
    public static String fetchStWithKey(Context context, String userName, String realm, String packageName, String key){
        String retData = LenovoIdServerApi.getTgtData(context, userName, key, false);
        if (retData.substring(0, 3).equalsIgnoreCase("USS")) {
            return retData;
        }

        String[] fields = retData.split(":");
        if ((fields[0] == null) || (fields[1] == null) || (fields[2] == null) || (fields[3] == null)){
            return "USS-0200";
        }
        String userId = fields[3];
        String tgt = fields[0];
        String tgt_valid_time = fields[1];
        String st = fields[2];
        emptyHook(context, realm, st, userId, null, tgt, tgt_valid_time);
        saveLoginState(context, userId, tgt, tgt_valid_time, st, true);
        getStData(context, realm, userId, null, null, null);
        return userId;
      }

    // The stored TGT counts as valid only for the first half of its TTL. Example: saved at 1000 s
    // with TTL 600 gives end 1000 + 300 = 1300; it is valid at 1299, invalid at 1300, and invalid
    // at 999 because the clock went back. A missing TGT or a missing or unparsable time field
    // counts as invalid.
    private static boolean isTgtValid(Context context, String userName){
        String tgt = AccountStore.getInstance().getUserData(context, "TgtData", userName);
        LogUtil.i("fastonekey", "---isTgtValid--username:" + userName);
        if (tgt != null) {
            try{
                String tgt_time = AccountStore.getInstance().getUserData(context, "TgtDatatime", userName);
                String tgt_ttl = AccountStore.getInstance().getUserData(context, "TgtDatattl", userName);
                long start = Long.valueOf(tgt_time);
                long life_ttl = Long.valueOf(tgt_ttl) / 2L;
                long end = start + life_ttl;
                long cur = currentTimeSeconds();
                if (cur < start){
                    LogUtil.d("fastonekey", "system changed, tgt invalid");
                    return false;
                }
                if (cur >= end){
                    return false;
                }
                LogUtil.i("fastonekey", "oldtgt is valid, use it");
                return true;
            }catch (NumberFormatException e){
                return false;
            }
        }
        return false;

      }

  // Wall-clock time in whole seconds; every stored time except LoginTime uses this unit.
  private static long currentTimeSeconds(){
        Time time = new Time();
        time.setToNow();
        return time.toMillis(false) / 1000L;
      }

  // Fetches a new TGT and overwrites TgtData, TgtDatattl, TgtDatatime and Userid from its
  // tgt:ttl:userId reply, returning the new TGT.
  private static String renewTgt(Context context, String userName) {
      String[] names = AccountStore.getInstance().getAccounts(context);
      // With no accounts or during logout, USS-0x0202 comes back before any server call.
      if ((names == null) || (names.length == 0) || (loggingOut)){
          return "USS-0x0202";
      }
      String retData = LenovoIdServerApi.getNewTgtData(context, userName);
      // Clears the caller's flag once the server has answered, whatever the answer.
      if (renewing){
          renewing = false;
      }
      if (retData.substring(0, 3).equalsIgnoreCase("USS")){
          // USS-0120 logs the user out unless a logout is already in progress; the code is
          // returned either way.
          if ((retData.equalsIgnoreCase("USS-0120")) && (!loggingOut)){
          LogUtil.d("NormalSingleUserAuthHelper", "renewTgtData USS-0120 logout");
          logout(context, userName);
      }
      return retData;
      }
      String[] fields = retData.split(":");
      if ((fields[0] == null) || (fields[1] == null) || (fields[2] == null)){
        return "USS-0x0200";
    }
      AccountStore.getInstance().setUserData(context, "TgtData", fields[0], userName);
      AccountStore.getInstance().setUserData(context, "TgtDatattl", fields[1], userName);
      AccountStore.getInstance().setUserData(context, "TgtDatatime", String.valueOf(currentTimeSeconds()), userName);
      AccountStore.getInstance().setUserData(context, "Userid", fields[2], userName);
      return fields[0];
  }

  // Returns the cached token for userName and realm while at least 7200 s of its TTL remain, else
  // null. Example: saved at 10000 with TTL 86400 expires at 96400, so it is served until 89199; a
  // clock before 10000 also gives null. A missing time or TTL gives null.
  private static String getCachedAuthToken(Context context, String realm, String userName){
        String cachedtoken = AccountStore.getInstance().getAuthData(context, userName, realm, "authtoken");
        if (cachedtoken != null){
            String cachedtokentimestr = AccountStore.getInstance().getAuthData(context, userName, realm, "authtokenTime");
            String cachedtokenttl = AccountStore.getInstance().getAuthData(context, userName, realm, "authtokenTtl");
            if ((cachedtokentimestr != null) && (cachedtokenttl !=null)) {
                long oldSt = Long.valueOf(cachedtokentimestr);
                long ttl = Long.valueOf(cachedtokenttl);
                long start = oldSt + ttl;
                long end = start - 7200L;
                long cur = currentTimeSeconds();

                if (cur < oldSt){
                    LogUtil.d("NormalSingleUserAuthHelper", "system changed, st invalid");
                    return null;
                }
                if (cur < end){
                    return cachedtoken;
                }
            }
        }
        return null;
      }

  // Requests a service token for rid with the stored TGT, or the cloud TGT when cloud login is
  // active, along with the app's package name, label and signing key. A reply starting USS-0701
  // carries a URL for the user to confirm in a web view; USS-0120 logs the user out.
  public static String getStCredential(Context context, String rid, String userName, String appName, String packageName, String key) {
        LogUtil.i("fastonekey", "--NormalSingleUserAuthHelper-handleGetStRequest-rid :" + rid);
        String tgt;
          PackageInfo pkginfo=null;
          // A null packageName means the context's own package; null key and appName are then
          // taken from that package's first signature and its label.
          if (packageName == null){
          packageName = context.getPackageName();
      }
            PackageManager packageManager = context.getPackageManager();
          try
          {
            // GET_SIGNATURES is needed for signatures[0] below.
            pkginfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
          }
          catch (PackageManager.NameNotFoundException e)
          {
            e.printStackTrace();
            // A package that cannot be read gives USS-0x1000 before any server call.
            return "USS-0x1000";
          }
          catch (Exception e)
          {
            e.printStackTrace();
            return "USS-0x1000";
          }
          if (key == null)
          {
            if (pkginfo != null)
              key = Utility.getPublicKey(pkginfo.signatures[0].toByteArray());
          }
          if (appName == null)
          {
            if (pkginfo != null)
              appName = pkginfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
          }
          tgt = AccountStore.getInstance().getUserData(context, "TgtData", userName);
          if ((CloudAuth.isCloud) && (CloudAuth.isLogin())) {
              tgt = CloudAuth.getInstance().geTgt();
      }
          String retData = LenovoIdServerApi.getStCredentialByServer(context, rid, userName, tgt, packageName, key, appName);
          // Failure codes are logged in full; a token is masked.
          LogUtil.d("NormalSingleUserAuthHelper", "LenovoIdServerApi.getStCredentialByServer:" + (Utility.isFailed(retData) ? retData : "***"));
          if (retData.substring(0, 3).equalsIgnoreCase("USS")){
              if (retData.startsWith("USS-0701"))
              {
                  String language = DeviceInfoUtil.getLanguage(context);
                  String lsfVersion = "gamesdkV2.6.120151224";
                  String baseUrl = null;

                  // The base URL is the segment after the first '#'; without '#' it stays null.
                  String[] urlParts = retData.split("#");
                  if (urlParts.length > 1) {
                      baseUrl = urlParts[1];
                  }

                  String[] queryParams = { "ticket", tgt, "realm", rid, "style", "1", "app_pkg", packageName, "app_name", appName, "sign", key, "lang", language, "lsf_version", lsfVersion };
                  String query = HttpUtil.buildQuery(queryParams);
                  String url = baseUrl + "?" + query;

                  // APK callers get the code with the URL appended and open it themselves;
                  // otherwise context must be an Activity, as openAuthWebView casts it.
                  if (Utility.isCalledByAPK(context)){
                      return "USS-0701" + url;
                  }

                  // Set before the web view opens, so a listener that fires quickly cannot be
                  // missed by the loop.
                  waiting = true;
                  SyncAuthListener syncListener = new SyncAuthListener();
                  openAuthWebView(context, url, syncListener);
                  // Block until the web view reports its result through the listener
                  while (waiting)
                  {
                      try
                      {
                          // Polls twice a second.
                          Thread.sleep(500L);
                      }
                      catch (InterruptedException e)
                      {
                          e.printStackTrace();
                          // Cancelled: the interrupt is kept and the USS-0701 code returned.
                          Thread.currentThread().interrupt();
                          break;
                      }
                  }

                  // A null result keeps the USS-0701 reply as the return value.
                  if (result != null){
                      retData = result;
                  }

                  return retData;
              }
              // USS-0120 logs the user out; the code is still returned.
              if (retData.equalsIgnoreCase("USS-0120")){
                  LogUtil.d("NormalSingleUserAuthHelper", "handleGetStRequest USS-0120 logout");
                  logout(context, userName);
              }

          }
        return retData;
      }
    // Written by SyncAuthListener and read after the wait loop; volatile so the polling thread
    // sees the listener's write. getStData and newStData reset it to null before each request.
    static volatile String result = null;
    // True while getStCredential waits for the web view; SyncAuthListener clears it after writing
    // result.
    static volatile boolean waiting = true;

  // Outside cloud mode, returns a fresh cached token if there is one, else renews an aging TGT and
  // requests a new token; in cloud mode it goes straight to getStCredential. On success, fields[0]
  // is cached as the token with fields[1] and the current time, and fields[0] is returned; failure
  // codes are returned unchanged.
  public static String getStData(Context context, String rid, String userName, String appName, String packageName, String key){
        String retData;
        result = null;
        if (!CloudAuth.isCloud)  {
            String[] accounts = AccountStore.getInstance().getAccounts(context);
            if ((accounts == null) || (accounts.length == 0) || (loggingOut)){
                return "USS-0x0202";
            }
            retData = getCachedAuthToken(context, rid, userName);
            if (retData != null){
                return retData;
            }
            // Renewal only refreshes the stored TGT, which getStCredential reads next; its return
            // value is not used.
            if ((!isTgtValid(context, userName)) && (!renewing)){
                renewing = true;
                renewTgt(context, userName);
            }
        }

        retData = getStCredential(context, rid, userName, appName, packageName, key);

        LogUtil.i("fastonekey", "--NormalSingleUserAuthHelper-getStData-retData :" + (Utility.isFailed(retData) ? retData : "***"));
        if (Utility.isFailed(retData)){
            return retData;
        }
        String[] fields = retData.split(":");

        AccountStore.getInstance().saveAuthToken(context, userName, rid, fields[0], fields[1], String.valueOf(currentTimeSeconds()));
        // Example: "s1:7200" caches s1 only; "s1:7200:t2:3600" also stores t2 as the TGT with TTL
        // 3600 and a new save time.
        if (fields.length == 4){
            AccountStore.getInstance().setUserData(context, "TgtData", fields[2], userName);
            AccountStore.getInstance().setUserData(context, "TgtDatattl", fields[3], userName);
            AccountStore.getInstance().setUserData(context, "TgtDatatime", String.valueOf(currentTimeSeconds()), userName);
        }
            LogUtil.i("fastonekey", "--NormalSingleUserAuthHelper-getStData-value[0] received");
            return fields[0];
    }

  // Registers the listener first, then starts the activity on the UI thread; the cast requires
  // context to be an Activity.
  private static void openAuthWebView(Context context, String url, OnAuthenListener listener){
      WebViewActivity.setCallBack(listener);
      ((Activity)context).runOnUiThread(new OpenWebViewRunnable(context, url));
  }
    
  // Like getStData, but the account check and renewal always run and the token cache is never
  // consulted, so each call asks the server for a new token, then caches it the same way.
  public static String newStData(Context context, String rid, String userName, String appName, String packageName, String key) {
      LogUtil.i("fastonekey", "--NormalSingleUserAuthHelper-newStData-rid :" + rid + "  username:" + userName +
              "  appname:" + appName + "  packagename:" + packageName + "  key:" + key);
      result = null;

      String[] accounts = AccountStore.getInstance().getAccounts(context);
      if ((accounts == null) || (accounts.length == 0) || (loggingOut) ){
        return "USS-0x0202";
      }

      if ((!isTgtValid(context, userName)) && (!renewing)){
        renewing = true;
        renewTgt(context, userName);
      }

      String retData = getStCredential(context, rid, userName, appName, packageName, key);

    if (Utility.isFailed(retData)) {
        return retData;
    }

      String[] fields = retData.split(":");

      AccountStore.getInstance().saveAuthToken(context, userName, rid, fields[0], fields[1], String.valueOf(currentTimeSeconds()));
      if (fields.length == 4){
        AccountStore.getInstance().setUserData(context, "TgtData", fields[2], userName);
        AccountStore.getInstance().setUserData(context, "TgtDatattl", fields[3], userName);
        AccountStore.getInstance().setUserData(context, "TgtDatatime", String.valueOf(currentTimeSeconds()), userName);
      }
        LogUtil.i("fastonekey", "--NormalSingleUserAuthHelper-newStData-value[0] received");
        return fields[0];
  }

  // Always returns 0. The server logout is sent only when saveLoginState marked the last login as
  // local; APK callers get status broadcast 1. When context is an Activity, LogoutRunnable is
  // posted to its UI thread, and a failure to post is only logged.
  public static synchronized int logout(Context context, String userName) {
        String tgt = AccountStore.getInstance().getUserData(context, "TgtData", userName);
    
        String loginFrom = AccountStore.getInstance().getString(context, "login_in_username_from");
        if ((loginFrom != null) && (loginFrom.equalsIgnoreCase("login_in_username_from_local"))){
            LogUtil.d("NormalSingleUserAuthHelper", " logout user from local");
            LenovoIdServerApi.logout(context, userName, tgt);
        }
        if (Utility.isCalledByAPK(context)){
            LogUtil.d("NormalSingleUserAuthHelper", " logout broadcast");
            sendLoginStatus(context, 1);
        }
        if ((context instanceof Activity)){
            try{
                ((Activity)context).runOnUiThread(new LogoutRunnable());
            }catch (Exception e){
                LogUtil.d("NormalSingleUserAuthHelper", e.toString());
            }
        }

        return 0;
      }

  // The status travels as a string extra: 2 after a login saved for an APK caller, 1 on logout.
  public static void sendLoginStatus(Context context, int status) {
      Intent intent = new Intent("android.intent.action.LENOVOUSER_STATUS");
      intent.putExtra("status", String.valueOf(status));
      context.sendBroadcast(intent);
    }

  // Empty; the login methods call it with the new values before saveLoginState stores them.
  public static void emptyHook(Context context, String rid, String userId, String userName, String password, String tgt, String tgtValidTime)
  {
  }
}

/*
 * Account and session layer for the patient app: a single shared instance builds request
 * parameters, sends them through one HttpClient, and keeps the signed-in user in memory, backed by
 * UserCache. Login responses pass through LoginCallback, which stores the user and posts
 * AccountChangeEvent before calling the caller's callback. Profile edits pass through
 * UserUpdateCallback subclasses, which patch the in-memory user, rewrite the cache and post
 * UserUpdateEvent before forwarding. Logout and session replacement go through clearUserData,
 * which unbinds push aliases, swaps the cached user, removes share-platform accounts and clears
 * the cache. getUser never returns null, so sign-in state is judged only by a non-empty uid.
 */
package com.belvalin.hs.healthcloudcp.patient.api;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSONObject;
import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloud.common.util.CacheUtils;
import com.belvalin.hs.healthcloud.common.util.DataUtils;
import com.belvalin.hs.healthcloud.common.util.HttpClient;
import com.belvalin.hs.healthcloudcp.patient.BaseApp;
import com.belvalin.hs.healthcloudcp.patient.cache.UserCache;
import com.belvalin.hs.healthcloudcp.patient.component.push.PushHelper;
import com.belvalin.hs.healthcloudcp.patient.entity.AddressUpLoad;
import com.belvalin.hs.healthcloudcp.patient.entity.AppAboutEntity;
import com.belvalin.hs.healthcloudcp.patient.entity.LoginInfo;
import com.belvalin.hs.healthcloudcp.patient.entity.User;
import com.belvalin.hs.healthcloudcp.patient.entity.event.AccountChangeEvent;
import com.belvalin.hs.healthcloudcp.patient.entity.event.UserUpdateEvent;
import de.greenrobot.event.EventBus;

public class UserManager {
    /**
     * Login-type codes are plain mutable ints. register, fastLogin and login copy currentLoginType
     * into pendingLoginType when they start, so a caller must set currentLoginType before calling
     * them.
     */
    public static int loginTypeSms = 1;
    public static int loginTypePassword = 2;
    public static int loginTypeRegister = 3;
    public static int loginTypeFast = 4;
    public static int loginTypeReset = 5;
    public static int loginTypeMax = 10;
    public static int defaultLoginType;
    public static int currentLoginType;
    
    /**
     * Every request here uses this client except toggleFavorite, which creates its own.
     */
    private HttpClient httpClient = new HttpClient();
    
    private static UserManager instance;
    
    /**
     * The outer null check skips the lock once the instance exists. The inner check stops two
     * threads that both saw null from each creating an instance.
     */
    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }
    public static int loginTypeIdentify = 7;
  
    private UserManager() {
        
    }
    
    /**
     * type is turned into a string by concatenation, so type 3 is sent as "3". The response goes
     * straight to the caller, and no local state changes.
     */
    public void sendSms(String tel, int type, ToastCallback callback) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("mobile", tel);
        requestParams.put("type", "" + type);
        this.httpClient.get("https://61.50.129.55/changping-user/api/customer/sendSMS", requestParams, callback);
    }
    
    /**
     * The code is checked on the server for this mobile and type; nothing is stored locally.
     */
    public void checkSmsCode(String tel, String smscode, int type, ToastCallback callback) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("mobile", tel);
        requestParams.put("code", smscode);
        requestParams.put("type", "" + type);
        this.httpClient.get("https://61.50.129.55/changping-user/api/customer/checkSMSCode", requestParams, callback);
    }
    
    /**
     * Wrapping the callback in LoginCallback means a successful registration becomes the current
     * user, exactly as a login does.
     */
    public void register(User user, ToastCallback<User> callback) {
        this.pendingLoginType = currentLoginType;
        httpClient.post("https://61.50.129.55/changping-user/api/customer/register", user.buildRegistParams(), new LoginCallback(callback));
    }
    
    public int pendingLoginType;
    
    /**
     * Uses the same endpoint as login; only the parameter set built by User differs.
     */
    public void fastLogin(User user, ToastCallback callback) {
        this.pendingLoginType = currentLoginType;
        httpClient.post("https://61.50.129.55/changping-user/api/customer/login", user.buildFastLoginParams(), new LoginCallback(callback));
    }
    
    public void login(User user, ToastCallback callback) {
        this.pendingLoginType = currentLoginType;
        httpClient.post("https://61.50.129.55/changping-user/api/customer/login", user.buildLoginParams(), new LoginCallback(callback));
    }
    
    /**
     * Adapter that turns a LoginInfo response into the User the caller expects. Each lifecycle
     * step runs the base ToastCallback handling first, then forwards to the wrapped callback.
     */
    private class LoginCallback extends ToastCallback<LoginInfo> {
        private ToastCallback<User> callback;
        
        public LoginCallback(ToastCallback<User> callback) {
            this.callback = callback;
        }
        
        @Override
        public void onStart() {
            super.onStart();
            callback.onStart();
        }
        
        @Override
        public void onSuccess(LoginInfo data) {
            super.onSuccess(data);
            // getUser() on the response is dereferenced without a check, so the response is
            // expected to carry a user.
            User user = data.getUser();
            // With a uid, saveUser persists the user, starts push and posts
            // AccountChangeEvent(true). Without one the user is held only in memory, so isLoggedIn
            // stays false and nothing survives a restart.
            if (!TextUtils.isEmpty(user.uid)) {
                saveUser(user);
            } else {
                currentUser = user;
            }
            
            callback.onSuccess(user);
        }
        
        @Override
        public void onError(Exception e) {
            super.onError(e);
            callback.onError(e);
        }
        
        @Override
        public void onFinish() {
            super.onFinish();
            callback.onFinish();
        }
        
        @Override
        public boolean shouldShowToast() {
            return callback.shouldShowToast();
        }
    }
    
    /**
     * The memory copy is set first, so anything that calls getUser during the later steps sees the
     * new account. The cache is cleared and then rewritten, push starts once the user is stored,
     * and the event is posted last.
     */
    public void saveUser(User user) {
        currentUser = user;
        UserCache userCache = new UserCache();
        userCache.clearUser();
        userCache.saveUser(user);
        PushHelper.initPush(BaseApp.getInstance());
        
        EventBus.getDefault().post(new AccountChangeEvent(true));
    }
    
    public void clearUserData(User user, String cid) {
        // Loads the user from cache when the memory copy is null, so the mobile saved under
        // "user_mobile" is the last signed-in number even after a restart.
        this.currentUser = getUser();
        // Sign-in state is captured here, before currentUser is nulled, because it decides whether
        // the event at the end is posted.
        boolean login = isLoggedIn();
        String uid = null;
        if (this.currentUser != null && login) {
            DataUtils.putString(BaseApp.getInstance(), "user_mobile", currentUser.mobile);
            uid = currentUser.uid;
        }
        // With a uid, the alias tied to cid is unbound; otherwise the no-argument variant runs.
        // cid is null when this is reached through updateUserSession.
        if (!TextUtils.isEmpty(uid)) {
            PushHelper.unbindAlias(cid);
        } else {
            PushHelper.unbindAlias();
        }
        // Dropping the memory copy makes the next getUser read the cache written just below: empty
        // when user is null, otherwise the given user.
        this.currentUser = null;
        UserCache userCache = new UserCache();
        if (user == null) {
            userCache.clearUser();
        } else {
            userCache.saveUser(user);
        }
        
        try {
            // Re-initialises MobSDK with keys from manifest meta-data, then removes the stored
            // account on every ShareSDK platform. If the package lookup throws
            // NameNotFoundException, this whole step is skipped and the method carries on.
            ApplicationInfo ai = BaseApp.getInstance().getPackageManager().getApplicationInfo(BaseApp.getInstance().getPackageName(), PackageManager.GET_META_DATA);
            String appKey = ai.metaData.getString("SHARE_APP_KEY");
            String appSecret = ai.metaData.getString("SHARE_APP_SECRET");
            com.mob.MobSDK.init(BaseApp.getInstance(), appKey, appSecret);
            
            cn.sharesdk.framework.Platform[] platforms = ShareSDK.getPlatformList();
            for (cn.sharesdk.framework.Platform platform : platforms) {
                platform.removeAccount(true);
            }
        } catch (PackageManager.NameNotFoundException e) {
            
        }
        // Runs whether or not the share-platform step succeeded.
        CacheUtils.clear(BaseApp.getInstance());
        
        // Posted only if a user was signed in on entry, so calling this while signed out raises no
        // event.
        if (login)
            EventBus.getDefault().post(new AccountChangeEvent(false));
    }
    
    public void updateUserSession(User user) {
        clearUserData(user, null);
    }
    
    User currentUser;
    
    /**
     * Loads the cached user on first use. When neither memory nor cache has one, a fresh empty
     * User is returned without being stored, so each such call gives a new object and any field
     * set on it is lost.
     */
    public User getUser() {
        if (currentUser == null) {
            UserCache userCache = new UserCache();
            currentUser = userCache.getUser();
        }
        return currentUser == null ? new User() : currentUser;
    }
    
    public String getIdentifyStatusText() {
        // Starts from the not-verified label, so a null or unknown status reads as not verified;
        // only "1" gives the verified label.
        String string = "未实名";
     // 0未实名，1已实名
        if ("0".equals(getUser().identifyStatus)) {
            string = "未实名";
        } else if ("1".equals(getUser().identifyStatus)) {
            string = "已实名";
        }
        return string;
    }
    
    
    /**
     * Only the exact string "1" counts; null, "0" or any other value gives false.
     */
    public boolean isIdentified() {
        return "1".equals(getUser().identifyStatus);
    }
    
    /**
     * Base for profile-edit callbacks. Each subclass supplies applyUserUpdate to copy chosen
     * fields from the response into the current user.
     */
    abstract class UserUpdateCallback extends ToastCallback<User> {
        private ToastCallback<User> callback;

        public UserUpdateCallback(ToastCallback<User> callback) {
            this.callback = callback;
        }

        @Override
        public void onStart() {
            super.onStart();
            callback.onStart();
        }

        @Override
        public void onSuccess(User data) {
            // super.onSuccess is not called here because handleUserUpdate calls it, so base
            // success handling runs once.
            handleUserUpdate(data);
        }

        @Override
        public void onError(Exception exception) {
            super.onError(exception);
            callback.onError(exception);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            callback.onFinish();
        }

        protected abstract void applyUserUpdate(User user);

        public void handleUserUpdate(final User user) {
            // Steps in order: base success handling, then the patch (only for a non-null
            // response), then the cache write, the UserUpdateEvent, and finally the caller's
            // onSuccess with the raw response. Listeners therefore already see patched data.
            super.onSuccess(user);
            if (user != null) {
                applyUserUpdate(user);
            }
            // This runs even when the response was null. If no user is signed in, getUser yields a
            // fresh empty User, and that is what gets written.
            new UserCache().updateUser(getUser());
            EventBus.getDefault().post(new UserUpdateEvent());
            callback.onSuccess(user);
        }

        @Override
        public boolean shouldShowToast() {
            return callback.shouldShowToast();
        }
    }
    
    /**
     * 上传头像
     */
    public void updateHeadPhoto(String url, final ToastCallback<User> callback) {
        // Sends the uid under "registerid" together with the new photo url. On success only avatar
        // is copied from the response.
        RequestParams requestParams = new RequestParams();
        requestParams.put("registerid", getUser().uid);
        requestParams.put("headphoto", url);//头像
        httpClient.post("https://61.50.129.55/changping-user/api/customer/updateInfo", requestParams, new UserUpdateCallback(callback) {
            @Override
            protected void applyUserUpdate(User user) {
                getUser().avatar = user.avatar;
            }
        });
    }
    
    /**
     * 更新手机号码
     *
     * @param oldSmsCode 为空时不提交
     */
    public void updateMobile(String oldSmsCode, String moblie, String newSmsCode, final ToastCallback<User> callback) {
        RequestParams requestParams = new RequestParams();
        // Identifies the account by "uid", unlike the updateInfo calls, which use "registerid".
        requestParams.put("uid", getUser().uid);
        if (!TextUtils.isEmpty(oldSmsCode))
            requestParams.put("old_code", oldSmsCode);
        requestParams.put("new_mobile", moblie);
        requestParams.put("new_code", newSmsCode);
        httpClient.post("https://61.50.129.55/changping-user/api/customer/mobile/update", requestParams, new UserUpdateCallback(callback) {
            @Override
            protected void applyUserUpdate(User user) {
                // Only mobile is copied from the response; all other local fields stay as they
                // were.
                getUser().mobile = user.mobile;
            }
        });
    }
    
    /**
     * 更新昵称，未实名时还可更新性别和生日
     */
    public void updateProfile(User user, final ToastCallback<User> callback) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("registerid", getUser().uid);
        // Each field is sent only when non-empty, so a blank input leaves that server value alone.
        if (!TextUtils.isEmpty(user.nick_name)) {
            requestParams.put("nickname", user.nick_name);
        }
        
        // Gender and birthday are sent only while identifyStatus is not "1". Once the user is
        // verified, those inputs are dropped even if filled.
        if (!isIdentified()) {
            // 未实名
            if (!TextUtils.isEmpty(user.gender)) {
                requestParams.put("gender", user.gender);
            }
            if (!TextUtils.isEmpty(user.birthday)) {
                requestParams.put("birthday", user.birthday);
            }
        }
        
        httpClient.post("https://61.50.129.55/changping-user/api/customer/updateInfo", requestParams, new UserUpdateCallback(callback) {
            @Override
            protected void applyUserUpdate(User user) {
                // A field is copied only when the response holds a non-empty value, so blanks in
                // the response keep the local values.
                if (!TextUtils.isEmpty(user.nick_name))
                    getUser().nick_name = user.nick_name;
                if (!TextUtils.isEmpty(user.gender))
                    getUser().gender = user.gender;
                if (!TextUtils.isEmpty(user.birthday))
                    getUser().birthday = user.birthday;
            }
        });
    }
    
    /**
     * 设置昵称
     */
    public void updateNickname(String nickname, final ToastCallback<User> toastCallback) {
        RequestParams requestParams = new RequestParams();
        // Unlike updateProfile, the nickname is sent even if empty, and the response's nick_name
        // is copied without a check.
        requestParams.put("registerid", getUser().uid);
        requestParams.put("nickname", nickname);
        httpClient.post("https://61.50.129.55/changping-user/api/customer/updateInfo", requestParams, new UserUpdateCallback(toastCallback) {
            @Override
            protected void applyUserUpdate(User user) {
                getUser().nick_name = user.nick_name;
            }
        });
    }
    
    public void getVersionInfo(ToastCallback<AppAboutEntity> callback){
        RequestParams params = new RequestParams();
        params.put("type", "Android");
        this.httpClient.get("https://61.50.129.55/changping-user/api/version/getVersionInfo", params, callback);
    }
    
    /**
     * 更新地址信息
     *
     * @param address  address对象
     */
    public void updateAddress(User.Address address, final ToastCallback<User> callback) {
        RequestParams requestParams = new RequestParams();
        // The address is wrapped in AddressUpLoad and put into the request as an object; no uid or
        // registerid is added here.
        AddressUpLoad addressUpLoad = new AddressUpLoad();
        addressUpLoad.customerAddressDto = address;
        requestParams.putObject(addressUpLoad);
        httpClient.post("https://61.50.129.55/changping-user/api/customer/updateInfo", requestParams, new UserUpdateCallback(callback) {
            
            @Override
            protected void applyUserUpdate(User user) {
                // A response without an address leaves the local one unchanged. handleUserUpdate
                // still rewrites the cache and posts UserUpdateEvent.
                if (user == null || user.customerAddressDto == null)
                    return;
                getUser().customerAddressDto = user.customerAddressDto;
            }
        });
    }
    
    /**
     * 更新实名信息
     */
    public void identify(String name, String card, String front, String back, String face, final ToastCallback callback) {
        RequestParams requestParams = new RequestParams();
        // Sends the name, card number and three image references. The raw response goes to the
        // caller; local identifyStatus is changed separately through setIdentifyStatus.
        requestParams.put("uid", getUser().uid);
        requestParams.put("name", name);
        requestParams.put("personcard", card);
        requestParams.put("image1", front);
        requestParams.put("image2", back);
        requestParams.put("image3", face);
        httpClient.post("https://61.50.129.55/changping-user/api/customer/identify", requestParams, callback);
    }
    
    /**
     * 这里用户信息只能限定于自己，而不能是别人
     */
    public void fetchUserInfo(final ToastCallback<User> callback) {
        RequestParams requestParams = new RequestParams();
        // When no uid is present, no request is made and the callback is never called, not even
        // onStart or onFinish.
        if (!TextUtils.isEmpty(getUser().uid)) {
            requestParams.put("uid", getUser().uid);
            requestParams.put("withAddress", "true");
            httpClient.get("https://61.50.129.55/changping-user/api/customer/info", requestParams,
                    new UserUpdateCallback(callback) {

                        @Override
                        protected void applyUserUpdate(User user) {
                            // The response replaces the whole user object, but key, uid and token
                            // are read from the current session first and written back. Any values
                            // the response has for them are discarded.
                            String key = getUser().key;
                            String uid = getUser().uid;
                            String token = getUser().token;
                            currentUser = user;
                            currentUser.key = key;
                            currentUser.uid = uid;
                            currentUser.token = token;
                        }
                    });
        }
    }
    
    /**
     * 更新实名信息后，用户信息返回个属性，这里是实名状态
     */
    public void setIdentifyStatus(boolean handTop) {
        // true gives "1" and false gives "0". The change is written to cache, but no
        // UserUpdateEvent is posted.
        getUser().identifyStatus = handTop ? "1" : "0";
        UserCache userCache = new UserCache();
        userCache.updateUser(getUser());
    }
    
    /**
     * 检查是否已经登录
     */
    public boolean isLoggedIn() {
        // getInstance() returns this same object, so this is the same as checking
        // this.getUser().uid.
        return !TextUtils.isEmpty(getInstance().getUser().uid);
    }
    
    /**
     * 修改密码
     *
     * @param type     不为 1 时附加 updateIsAgainLogin
     * @param user
     * @param callback
     */
    public void resetPassword(int type, User user, final ToastCallback callback) {
        RequestParams params = new RequestParams();
        // The mobile, verify_code and password (through getPwd) all come from the passed user, not
        // from the signed-in one. For example, type 2 adds updateIsAgainLogin=true.
        params.put("mobilephone", user.mobile);
        params.put("code", user.verify_code);
        params.put("password", user.getPwd());
        if (type != 1) {
            params.put("updateIsAgainLogin", "true");
        }

        httpClient.post("https://61.50.129.55/changping-user/api/customer/password/reset", params, callback);
    }
    
    /**
     * 获取七牛的token
     */
    public void getQiniuToken(final ToastCallback callback) {
        RequestParams requestParams = new RequestParams();
        // The result is forwarded untouched; nothing is cached here.
        requestParams.put("uid", getUser().uid);
        httpClient.get("https://61.50.129.55/changping-user/api/common/getQiniuToken", requestParams, callback);
    }
    
    /**
     * 意见反馈
     */
    public void submitAdvice(String suggstion, String phone, String email, final ToastCallback callback) {
        RequestParams requestParams = new RequestParams();
        // The URL is set on the params and sent through the params-only post overload. No uid is
        // attached.
        requestParams.put("adviceContent", suggstion);
        requestParams.put("telephone", phone);
        requestParams.put("email", email);
        
        requestParams.setUrl("https://61.50.129.55/changping-user/api/advice/save");
        
        httpClient.post(requestParams, callback);
    }
    
    
    public void logout(final ToastCallback<User> callback) {
        RequestParams requestParams = new RequestParams();
        // The session is replaced with whatever the server returns: a null response clears the
        // cached user, a non-null one is saved in its place.
        httpClient.post("https://61.50.129.55/changping-user/api/customer/loginOut", requestParams, new ToastCallback<User>() {
            @Override
            public void onStart() {
                super.onStart();
                callback.onStart();
            }
            
            @Override
            public void onSuccess(final User data) {
                super.onSuccess(data);
                updateUserSession(data);

                callback.onSuccess(data);
            }
            
            @Override
            public void onError(Exception e) {
                super.onError(e);
                // The local session is cleared even when the server call fails, so the device ends
                // up signed out either way.
                updateUserSession(null);
            }
            
            @Override
            public void onFinish() {
                super.onFinish();
                callback.onFinish();
            }
            
            @Override
            public boolean shouldShowToast() {
                return callback.shouldShowToast();
            }
        });
    }
    
    /**
     * 注册广播推送唯一标识
     */
    public void bindAlias(String cid, final ToastCallback<String> tCallback) {
        // The cid is bound on the server only when signed in. Only onSuccess is forwarded, passing
        // the "alias" string from the response, and toasts are suppressed. When signed out, any
        // alias is unbound locally and tCallback is never called.
        if (isLoggedIn()) {
            RequestParams params = new RequestParams();
            params.put("uid", getUser().uid);
            params.put("cid", cid);
            httpClient.post("https://61.50.129.55/changping-user/api/push/bindAlias", params, new ToastCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    super.onSuccess(jsonObject);
                    // The response is expected to be a JSON object holding "alias".
                    String alias = jsonObject.getString("alias");
                    tCallback.onSuccess(alias);
                }
                
                @Override
                public boolean shouldShowToast() {
                    return false;
                }
            });
        } else {
            PushHelper.unbindAlias();
        }
    }
    
    /**
     * 收藏、取消收藏
     *
     * @param articleId 文章id
     */
    public void toggleFavorite(String articleId, String isFavor, ToastCallback callback) {
        RequestParams params = new RequestParams();
        // Sends only uid and article id, through a fresh HttpClient instead of the shared one.
        params.put("uid", getUser().uid);
        params.put("id", articleId);
        HttpClient client = new HttpClient();
        client.post("https://61.50.129.55/changping-user/api/articleFavorite/addAndDel", params, callback);
    }
/*
    *参数 参数描述
    * uid 用户id
    * id 文章ID
     * */
    public void checkIsFavor(String articleId, ToastCallback callback){
        RequestParams requestParams = new RequestParams();
        requestParams.put("id", articleId);
        // Reads the uid through getInstance(), which is this same object. The result goes straight
        // to the callback.
        requestParams.put("uid", UserManager.getInstance().getUser().uid);
        httpClient.get("https://61.50.129.55/changping-user/api/articleFavorite/checkIsFavor", requestParams, callback);
    }
}

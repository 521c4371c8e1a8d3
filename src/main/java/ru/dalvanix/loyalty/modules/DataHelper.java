/*
 * Turns the server's cafe and user JSON into CafeInfo and UserInfo models, keeps the last good
 * ones in two static fields, and saves the raw JSON through SettingsUtils so a later start can
 * rebuild them with parseCacheCafeInfo and parseCacheUserInfo. A network answer goes through
 * parseCafeInfo or parseUserInfo, then the matching private parser, and only a result that passes
 * their checks is cached and published. getUserInfo loads the cached user on first use, but
 * getCafeInfo stays null until a cafe parse succeeds. The rest builds request bodies, reads
 * generic and QR-token answers, and checks connectivity and foreground state.
 */
package ru.dalvanix.loyalty.modules;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.dalvanix.loyalty.classes.AppController;
import ru.dalvanix.loyalty.classes.CafeInfo;
import ru.dalvanix.loyalty.classes.MapInfo;
import ru.dalvanix.loyalty.classes.NewsInfo;
import ru.dalvanix.loyalty.classes.OfferInfo;
import ru.dalvanix.loyalty.classes.ResponseInfo;
import ru.dalvanix.loyalty.classes.SocialNetworkInfo;
import ru.dalvanix.loyalty.classes.UserInfo;

public class DataHelper {

    /**
     * Last accepted user answer, which may be an error answer with code 2 or 7; it is set only by
     * parseUserInfo.
     */
    private static UserInfo mUserInfo;
    /**
     * Last cafe info that parsed in full; it is set only by parseCafeInfo.
     */
    private static CafeInfo mCafeInfo;

    /**
     * Unlike getUserInfo, this does no cache load, so it returns null until parseCafeInfo or
     * parseCacheCafeInfo has succeeded.
     */
    public static CafeInfo getCafeInfo() {
        return mCafeInfo;
    }

    public static UserInfo getUserInfo() {
        // Lazy load from the saved JSON; if the cache is empty or fails to parse, mUserInfo stays
        // null and null is returned.
        if (mUserInfo == null)
            parseCacheUserInfo(AppController.getInstance().getApplicationContext());

        return mUserInfo;
    }

    // set user ID in application settings
    public static void setUserId(Context context, String userId) {
        SettingsUtils.setUserId(context, userId);
    }

    public static String getUserId(Context context) {
        return SettingsUtils.getUserId(context);
    }

    /**
     * Returns true only if the whole object parses; any exception, including a missing required
     * key, returns false and leaves both the previous mCafeInfo and the previous cache in place.
     */
    public static boolean parseCafeInfo(Context appContext, JSONObject responseObj) {
        try {
            CafeInfo cafeInfo = parseCafeInfoInternal(appContext, responseObj);
            if (cafeInfo == null)
                return false;

            // The cache is written only after a full parse, so a broken answer never replaces good
            // cached data, and parseCacheCafeInfo can later read this string back.
            SettingsUtils.setCafeInfoCache(appContext, responseObj.toString());

            mCafeInfo = cafeInfo;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Of the responses whose success is not 1, only the ones the start routes on (2: no such user,
     * 7: blocked) are cached and become the current user. Any other error returns false, so the
     * caller falls back to the cached profile.
     */
    public static boolean parseUserInfo(Context appContext, JSONObject responseObj) {
        try {
            UserInfo userInfo = parseUserInfoInternal(appContext, responseObj);
            if (userInfo == null)
                return false;
            if (!userInfo.success && userInfo.errorCode != 2 && userInfo.errorCode != 7)
                return false;

            // Written before mUserInfo so the cache and the field hold the same answer;
            // parseCacheUserInfo comes back through here and writes the same JSON again.
            SettingsUtils.setUserInfoCache(appContext, responseObj.toString());

            mUserInfo = userInfo;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private static CafeInfo parseCafeInfoInternal(Context appContext, JSONObject responseObj) throws JSONException, ParseException {

        // The colors are stored first, so a response that fails later in this method still leaves
        // the new colors applied. Each value is read as hex digits without a leading '#'.
        ColorHelpers.setPrimaryColor(appContext, Color.parseColor("#" + responseObj.getString("primaryColor")));
        ColorHelpers.setSecondaryColor(appContext, Color.parseColor("#" + responseObj.getString("secondaryColor")));

        CafeInfo cafeInfo = new CafeInfo();
        cafeInfo.titleText = responseObj.getString("title");
        cafeInfo.shortDescriptionText = responseObj.getString("shortDescr");
        cafeInfo.fullDescriptionText = responseObj.getString("fullDescr");
        cafeInfo.mainPhone = responseObj.getString("mainPhone");
        cafeInfo.site = responseObj.getString("site");
        cafeInfo.email = responseObj.getString("email");
        cafeInfo.infoBackgroundURL = responseObj.getString("infoBackgroundURL");

        // The points object is required, but each of its entries defaults to 0 when absent.
        JSONObject pointsObj = responseObj.getJSONObject("points");
        cafeInfo.userNamePoints = pointsObj.optInt("name", 0);
        cafeInfo.userSurnamePoints = pointsObj.optInt("surname", 0);
        cafeInfo.phonePoints = pointsObj.optInt("phone", 0);
        cafeInfo.emailPoints = pointsObj.optInt("email", 0);
        cafeInfo.birthdayPoints = pointsObj.optInt("birthdate", 0);

        // Any item missing a required key throws, and the whole cafe parse fails; each list is
        // then sorted by its model class's natural ordering.
        ArrayList<OfferInfo> offersList = new ArrayList<>();
        JSONArray array = responseObj.getJSONArray("offers");
        for (int i = 0; i < array.length(); i++) {
            offersList.add(parseOfferInfo(array.getJSONObject(i)));
        }
        Collections.sort(offersList);
        cafeInfo.offersList = offersList;

        ArrayList<NewsInfo> newsList = new ArrayList<>();
        array = responseObj.getJSONArray("news");
        for (int i = 0; i < array.length(); i++) {
            newsList.add(parseNewsInfo(array.getJSONObject(i)));
        }
        Collections.sort(newsList);
        cafeInfo.newsList = newsList;

        ArrayList<MapInfo> mapsList = new ArrayList<>();
        array = responseObj.getJSONArray("mapItems");
        for (int i = 0; i < array.length(); i++) {
            mapsList.add(parseMapInfo(array.getJSONObject(i)));
        }
        Collections.sort(mapsList);
        cafeInfo.mapItems = mapsList;

        ArrayList<SocialNetworkInfo> snList = new ArrayList<>();
        array = responseObj.getJSONArray("socials");
        for (int i = 0; i < array.length(); i++) {
            snList.add(parseSocialNetworkInfo(array.getJSONObject(i)));
        }
        Collections.sort(snList);
        cafeInfo.socialNetworksList = snList;

        return cafeInfo;
    }

    private static UserInfo parseUserInfoInternal(Context appContext, JSONObject responseObj) throws JSONException, ParseException {

        UserInfo userInfo = new UserInfo();
        // A missing or non-integer success key throws, so parseUserInfo returns false; only the
        // value 1 counts as success.
        userInfo.success = responseObj.getInt("success") == 1;

        if (!userInfo.success) {
            // Error answers keep just the code and text; a missing code becomes -1, which
            // parseUserInfo rejects.
            userInfo.errorCode = responseObj.optInt("errorCode", -1);
            userInfo.errorText = responseObj.optString("errorText");
            return userInfo;
        }

        userInfo.userName = responseObj.getString("name");
        userInfo.userSurname = responseObj.getString("surname");
        userInfo.phone = responseObj.getString("phone");
        userInfo.email = responseObj.getString("email");
        userInfo.isPhoneValidated = responseObj.getInt("phoneValidated") == 1;

        // The same dd.MM.yyyy pattern is used when sending the birth date back in
        // formatPostUserInfoData.
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
        String dateString = responseObj.getString("birthDate");
        userInfo.birthDate = null;
        // An empty string or an unparsable date leaves birthDate null instead of failing the whole
        // parse.
        if (dateString != null && dateString.length() > 0) {
            try {
                userInfo.birthDate = format.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // The points balance defaults to 0 when absent.
        userInfo.pointsCount = responseObj.optInt("points", 0);

        dateString = responseObj.getString("lastOperationDate");
        userInfo.lastOperationDate = null;
        if (dateString != null && dateString.length() > 0) {
            try {
                userInfo.lastOperationDate = format.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // This two-entry list is built locally with fixed orderIds 0 and 1 and takes nothing from
        // the response.
        ArrayList<SocialNetworkInfo> snList = new ArrayList<>();

        SocialNetworkInfo vkSNInfo = new SocialNetworkInfo();
        vkSNInfo.orderId = 0;
        vkSNInfo.titleText = "Вконтакте";
        snList.add(vkSNInfo);

        SocialNetworkInfo fbSNInfo = new SocialNetworkInfo();
        fbSNInfo.orderId = 1;
        fbSNInfo.titleText = "Facebook";
        snList.add(fbSNInfo);
        userInfo.socialNetworksList = snList;

        // optString yields an empty string when a key is missing, so these ids are never null
        // after a successful parse.
        userInfo.vkUserId = responseObj.optString("vkUserId");
        userInfo.fbUserId = responseObj.optString("fbUserId");
        userInfo.okUserId = responseObj.optString("okUserId");
        userInfo.glUserId = responseObj.optString("glUserId");

        // A flag is true only when its value reads as "1"; a missing key becomes "" and so false.
        userInfo.userNameFilled = responseObj.optString("nameFilled", "").equals("1");
        userInfo.userSurnameFilled = responseObj.optString("surnameFilled", "").equals("1");
        userInfo.userPhoneFilled = responseObj.optString("phoneFilled", "").equals("1");
        userInfo.userEmailFilled = responseObj.optString("emailFilled", "").equals("1");
        userInfo.userBirthdayFilled = responseObj.optString("birthdateFilled", "").equals("1");

        return userInfo;
    }

    private static OfferInfo parseOfferInfo(JSONObject jsonObject) throws JSONException {

        OfferInfo offerInfo = new OfferInfo();
        offerInfo.orderId = jsonObject.optInt("orderId", 0);
        offerInfo.titleText = jsonObject.getString("title");
        offerInfo.commentText = jsonObject.getString("comment");
        offerInfo.pointsValue = jsonObject.optInt("pointsValue", 0);
        offerInfo.thumbnailURL = jsonObject.getString("thumbnailURL");
        offerInfo.fullscreenURL = jsonObject.getString("fullscreenURL");
        // Every field read with getString is required, and a missing one throws and fails the
        // whole cafe parse.
        offerInfo.offerId = jsonObject.getString("offerId");

        return offerInfo;
    }

    private static NewsInfo parseNewsInfo(JSONObject jsonObject) throws JSONException, ParseException {

        NewsInfo newsInfo = new NewsInfo();
        newsInfo.orderId = jsonObject.optInt("orderId", 0);
        // newsId is optional, but a missing date key throws; only a date that fails to parse is
        // turned into null.
        newsInfo.newsId = jsonObject.optString("newsId");
        newsInfo.titleText = jsonObject.getString("title");
        newsInfo.newsText = jsonObject.getString("body");
        newsInfo.imageURL = jsonObject.getString("imageURL");

        String dateString = jsonObject.getString("date");
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
        try {
            newsInfo.date = format.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            newsInfo.date = null;
        }

        return newsInfo;
    }

    private static MapInfo parseMapInfo(JSONObject jsonObject) throws JSONException {

        MapInfo mapInfo = new MapInfo();
        mapInfo.orderId = jsonObject.optInt("orderId", 0);
        mapInfo.titleText = jsonObject.getString("title");
        mapInfo.subtitleText = jsonObject.getString("subtitle");
        // The coordinates are narrowed from double to float.
        mapInfo.lat = (float) jsonObject.getDouble("lat");
        mapInfo.lng = (float) jsonObject.getDouble("lng");

        return mapInfo;
    }

    private static SocialNetworkInfo parseSocialNetworkInfo(JSONObject jsonObject) throws JSONException {

        SocialNetworkInfo snInfo = new SocialNetworkInfo();
        snInfo.orderId = jsonObject.optInt("orderId", 0);
        snInfo.titleText = jsonObject.getString("title");
        snInfo.urlString = jsonObject.getString("url");
        snInfo.imageURL = jsonObject.getString("imageURL");

        return snInfo;
    }

    public static String getApplicationId(Context context) {
        return context.getPackageName();
    }


    /**
     * Null strings become "", and the birth date goes out as dd.MM.yyyy or "", matching what
     * parseUserInfoInternal reads.
     */
    public static JSONObject formatPostUserInfoData(UserInfo userInfo) throws JSONException {

        JSONObject jsonObject = new JSONObject();
        String dateString = "";
        if (userInfo.birthDate != null)
            dateString = UIUtils.formatDateTime(userInfo.birthDate);
        jsonObject.put("name", userInfo.userName != null ? userInfo.userName : "");
        jsonObject.put("surname", userInfo.userSurname != null ? userInfo.userSurname : "");
        jsonObject.put("phone", userInfo.phone != null ? userInfo.phone : "");
        jsonObject.put("email", userInfo.email != null ? userInfo.email : "");
        jsonObject.put("birthDate", dateString);
        jsonObject.put("vkUserId", userInfo.vkUserId != null ? userInfo.vkUserId : "");
        jsonObject.put("fbUserId", userInfo.fbUserId != null ? userInfo.fbUserId : "");
        jsonObject.put("okUserId", userInfo.okUserId != null ? userInfo.okUserId : "");
        jsonObject.put("glUserId", userInfo.glUserId != null ? userInfo.glUserId : "");

        return jsonObject;
    }

    /**
     * Request body for the QR token call; its answer is read by parseGetQRTokenResponse.
     */
    public static JSONObject formatPostGetQRTokenData(String userId) throws JSONException {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("userId", userId);

        return jsonObject;
    }

    public static JSONObject formatPostToSupportData(String text) throws JSONException {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("text", text);

        return jsonObject;
    }

    /**
     * Reads mUserInfo directly, without the cache load in getUserInfo. No user, an error answer,
     * any empty field or a null birth date makes the result false.
     */
    public static boolean isUserProfileFilled() {

        // Short-circuit order matters: the null and success checks run before any field is
        // dereferenced.
        boolean res = mUserInfo != null && mUserInfo.success
                && !mUserInfo.userName.isEmpty()
                && !mUserInfo.userSurname.isEmpty()
                && !mUserInfo.phone.isEmpty()
                && !mUserInfo.email.isEmpty()
                && mUserInfo.birthDate != null;
        return res;
    }

    /**
     * An empty or missing cache returns false at once; otherwise the saved string goes through the
     * same path as a live answer.
     */
    public static boolean parseCacheCafeInfo(Context appContext) {

        final String cacheStr = SettingsUtils.getCafeInfoCache(appContext);
        if (cacheStr == null || cacheStr.isEmpty())
            return false;

        try {
            return parseCafeInfo(appContext, new JSONObject(cacheStr));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Called by getUserInfo on first use; returns false when there is no cache or it does not
     * parse.
     */
    public static boolean parseCacheUserInfo(Context appContext) {

        final String cacheStr = SettingsUtils.getUserInfoCache(appContext);
        if (cacheStr == null || cacheStr.isEmpty())
            return false;

        try {
            return parseUserInfo(appContext, new JSONObject(cacheStr));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    // parses string representation of JSON object which we receive in POST request to GetQRToken
    public static String parseGetQRTokenResponse(String jsonString) {

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // Returns "" when the JSON has no token, and null only when the string is not valid
            // JSON.
            return jsonObject.optString("token", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    // parses string representation of JSON object which we receive in POST-request
    public static ResponseInfo parseJSONResponse(String jsonString) {

        // Returns null when the string is not JSON or has no integer success key; errorCode
        // defaults to -1 and errorText to "".
        ResponseInfo response;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            response = new ResponseInfo();
            response.success = jsonObject.getInt("success") == 1;
            response.errorCode = jsonObject.optInt("errorCode", -1);
            response.errorText = jsonObject.optString("errorText");

            return response;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static boolean isNetworkAvailable(Context appContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Counts only the active network, and only while it reports itself connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    // on API levels below 16 the app is always treated as foreground
    public static boolean isAppForeground() {
        boolean appForeground = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
            // getMyMemoryState fills the importance of this process; a visible but unfocused app
            // counts as foreground too.
            ActivityManager.getMyMemoryState(myProcess);
            appForeground = myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    || myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
        }

        return appForeground;
    }
}

/*
 * Wraps the loyalty server's HTTP API in Volley requests placed on AppController's shared queue,
 * and reports each outcome through a one-method callback interface. Each URL is built by filling
 * the application id, and for per-user calls the user id from DataHelper, into an endpoint path,
 * and then appending that path to the base address. The two GET loaders hand the JSON to
 * DataHelper parsers and fall back to cached data on any failure. The POST calls send a JSON
 * payload built by DataHelper as a single form field named "data". Each callback fires once:
 * straight away if the payload cannot be built, otherwise later from Volley's response or error
 * listener.
 */
package ru.dalvanix.loyalty.modules;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import ru.dalvanix.loyalty.classes.API.RegisterUserRequest;
import ru.dalvanix.loyalty.classes.API.RegisterUserResponse;
import ru.dalvanix.loyalty.classes.AppController;
import ru.dalvanix.loyalty.classes.ResponseInfo;
import ru.dalvanix.loyalty.classes.UserInfo;

import timber.log.Timber;

public class APILoaderHelper {

    /**
     * true can mean the data came from the local cache rather than the server, because the loaders
     * fall back to the cache on failure.
     */
    public interface dataLoadCompleted{
        void completed(boolean success);
    }

    /**
     * registerUserResponse is null whenever success is false.
     */
    public interface registerUserCompleted{
        void completed(RegisterUserResponse registerUserResponse, boolean success);
    }

    /**
     * responseInfo is null on a network error or when the payload cannot be built. When a response
     * arrives, it is whatever parseJSONResponse returns.
     */
    public interface postToSupportCompleted{
        void completed(ResponseInfo responseInfo, boolean success);
    }

    /**
     * token is non-null only when success is true.
     */
    public interface postGetQRTokenCompleted{
        void completed(String token, boolean success);
    }

    /**
     * Each endpoint path is formatted into this base. For example, kCafeInfoURL with id "abc"
     * gives ".../data/object/abc". The system property loyalty.api.url may point it at another
     * server, such as the replacement server on this machine.
     */
    private static final String kURLDomen = System.getProperty("loyalty.api.url", "https://api.loyalty-service.example/") + "%s";
    /**
     * The %s slots are filled in argument order. For example, kUserInfoURL with application "a1"
     * and user "u7" gives "data/client/a1/u7".
     */
    private static final String kCafeInfoURL = "data/object/%s";
    private static final String kRegisterUserURL = "client/register/%s/android";
    private static final String kUserInfoURL = "data/client/%s/%s";
    private static final String kPostUserInfoURL = "client/update/%s/%s";
    /**
     * This path has no placeholder, so postGetQRToken appends it to the base directly and the user
     * id travels only in the payload.
     */
    private static final String kPostGetQRTokenURL = "client/qr_token.php";
    private static final String kPostSupportURL = "client/support/%s/%s";


    /**
     * Calls back true if the server's JSON parsed or, failing that, if the cached copy parsed. It
     * calls back false only when both fail.
     */
    public static void loadCafeData(final Context context, final dataLoadCompleted dataLoadCompleted){

        String applicationID = DataHelper.getApplicationId(context);

        // Two formats: the inner one puts the application id into the path, and the outer one
        // appends that path to the base.
        String urlString = String.format(kURLDomen, String.format(kCafeInfoURL, applicationID));

        // A null request body makes this a plain GET with no JSON sent.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, urlString, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // If the server's JSON cannot be parsed (parseCafeInfo answers false), the
                        // cache is used instead, and the return skips the success call below.
                        try {
                            if (!DataHelper.parseCafeInfo(context, response))
                                throw new IllegalStateException("cafe data not parsed");
                        } catch (Exception e) {
                            e.printStackTrace();
                            boolean cacheOK = DataHelper.parseCacheCafeInfo(context);
                            Timber.v("loadCafeData from cache: %s", cacheOK ? "1" : "0");
                            dataLoadCompleted.completed(cacheOK);
                            return;
                        }

                        dataLoadCompleted.completed(true);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // On a network or HTTP error the cache is tried just as it is for
                        // unparseable JSON, so offline use still succeeds if a cache exists.
                        boolean cacheOK = DataHelper.parseCacheCafeInfo(context);
                        Timber.v("loadCafeData from cache: %s", cacheOK ? "1" : "0");
                        dataLoadCompleted.completed(cacheOK);
                    }
                }
        );

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * The payload is built before anything is queued. If formatData throws, the callback reports
     * failure and no request is made.
     */
    public static void registerUser(final Context context, RegisterUserRequest registerUserRequest, final registerUserCompleted completed){
        String applicationID = DataHelper.getApplicationId(context);

        String urlString = String.format(kURLDomen, String.format(kRegisterUserURL, applicationID));

        String postString = null;
        try {
            postString = registerUserRequest.formatData().toString();
        } catch (Exception e) {
            e.printStackTrace();
            completed.completed(null, false);
            return;
        }

        // Copied into a final local so the anonymous listener and the getParams override can
        // capture it.
        final String requestData = postString;

        Timber.v("registerUser request: %s", requestData);

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                urlString, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                Timber.v("registerUser response: %s", response);

                RegisterUserResponse registerUserResponse = null;

                try {
                    // The constructor parses the raw string. If it throws, an HTTP success is
                    // still reported to the caller as failure with a null response.
                    registerUserResponse = new RegisterUserResponse(response);
                } catch (Exception e) {
                    e.printStackTrace();
                    completed.completed(null, false);
                    return;
                }

                completed.completed(registerUserResponse, true);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Timber.v("registerUser onErrorResponse: %s", error);
                Timber.v("data: %s", requestData);

                completed.completed(null, false);
            }
        }) {

            // With this override, Volley sends requestData as a form-encoded body with the single
            // key "data" instead of a raw JSON body.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("data", requestData);

                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Mirrors loadCafeData, but uses the per-user URL and DataHelper's user parser and user cache.
     * The same cache fallback applies on both parse and network failure.
     */
    public static void loadUserData(final Context context, final dataLoadCompleted dataLoadCompleted){

        String applicationID = DataHelper.getApplicationId(context);
        String userID = DataHelper.getUserId(context);

        String urlString = String.format(kURLDomen, String.format(kUserInfoURL, applicationID, userID));

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, urlString, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (!DataHelper.parseUserInfo(context, response))
                                throw new IllegalStateException("user data not parsed");
                        } catch (Exception e) {
                            e.printStackTrace();
                            boolean cacheOK = DataHelper.parseCacheUserInfo(context);
                            Timber.v("loadUserData from cache: %s", cacheOK ? "1" : "0");
                            dataLoadCompleted.completed(cacheOK);
                            return;
                        }

                        dataLoadCompleted.completed(true);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        boolean cacheOK = DataHelper.parseCacheUserInfo(context);
                        Timber.v("loadUserData from cache: %s", cacheOK ? "1" : "0");
                        dataLoadCompleted.completed(cacheOK);
                    }
                }
        );

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Any HTTP success counts as saved: the response body is never inspected. Failure comes only
     * from payload building or a Volley error.
     */
    public static void postUserData(final Context context, UserInfo userInfo, final dataLoadCompleted dataLoadCompleted){

        String applicationID = DataHelper.getApplicationId(context);
        String userID = DataHelper.getUserId(context);

        String urlString = String.format(kURLDomen, String.format(kPostUserInfoURL, applicationID, userID));


        String postString = null;
        try {
            postString = DataHelper.formatPostUserInfoData(userInfo).toString();
        } catch (Exception e) {
            e.printStackTrace();
            dataLoadCompleted.completed(false);
            return;
        }

        final String requestData = postString;

        Timber.v("%s POST: %s", urlString, requestData);


        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                urlString, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The body is ignored, so a server-side rejection that still returns a success
                // status is reported as true.
                dataLoadCompleted.completed(true);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Timber.v("postUserData onErrorResponse: ");
                error.printStackTrace();
                Timber.v(String.format("data: %s", requestData));

                dataLoadCompleted.completed(false);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("data", requestData);

                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Needs only the user id. The application id is not part of this URL or payload.
     */
    public static void postGetQRToken(final Context context, final postGetQRTokenCompleted completed){

        final String userID = DataHelper.getUserId(context);

        String urlString = String.format(kURLDomen, kPostGetQRTokenURL);

        String postString = null;
        try {
            postString = DataHelper.formatPostGetQRTokenData(userID).toString();
        } catch (Exception e) {
            e.printStackTrace();
            completed.completed(null, false);
            return;
        }

        final String requestData = postString;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlString, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // A null token means parseGetQRTokenResponse could not get one from the body, and
                // it is reported as failure.
                String token = DataHelper.parseGetQRTokenResponse(response);
                if(token != null){
                    completed.completed(token,  true);
                }else{
                    completed.completed(null, false);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Timber.v("postGetQRToken onErrorResponse: ");
                error.printStackTrace();

                Timber.v("data: %s", requestData);

                completed.completed(null, false);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("data", requestData);

                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * The message is wrapped into a payload by DataHelper and posted to a URL keyed by application
     * and user ids.
     */
    public static void postToSupport(final Context context, String message, final postToSupportCompleted completed){
        final String userID = DataHelper.getUserId(context);
        String applicationID = DataHelper.getApplicationId(context);

        String urlString = String.format(kURLDomen, String.format(kPostSupportURL, applicationID, userID));

        String postString = null;
        try {
            postString = DataHelper.formatPostToSupportData(message).toString();
        } catch (Exception e) {
            e.printStackTrace();
            completed.completed(null, false);
            return;
        }

        final String requestData = postString;



        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlString, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                ResponseInfo responseInfo = DataHelper.parseJSONResponse(response);
                // The flag depends only on the raw response string being non-null, whatever
                // parseJSONResponse returned.
                boolean result = response != null;
                completed.completed(responseInfo,  result);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Timber.v("postToSupport onErrorResponse: ");
                error.printStackTrace();

                Timber.v("data: %s", requestData);

                completed.completed(null, false);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("data", requestData);

                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(stringRequest);
    }
}

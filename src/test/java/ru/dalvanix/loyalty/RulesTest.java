/*
 * Checks parsing and formatting helpers without opening screens. It covers cafe data parsing with
 * sorting by orderId, colour storage and caching, and user parsing with its flag forms, error
 * codes and cache. It also covers request and response JSON formats, phone and date formatting,
 * the map camera centre and ObjectSerializer round trips.
 */
package ru.dalvanix.loyalty;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;

import com.google.android.gms.maps.CameraUpdate;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import ru.dalvanix.loyalty.classes.API.RegisterUserRequest;
import ru.dalvanix.loyalty.classes.API.RegisterUserResponse;
import ru.dalvanix.loyalty.classes.CafeInfo;
import ru.dalvanix.loyalty.classes.MapInfo;
import ru.dalvanix.loyalty.classes.UserInfo;
import ru.dalvanix.loyalty.modules.ColorHelpers;
import ru.dalvanix.loyalty.modules.DataHelper;
import ru.dalvanix.loyalty.modules.ObjectSerializer;
import ru.dalvanix.loyalty.modules.SettingsUtils;
import ru.dalvanix.loyalty.modules.UIUtils;

import static org.junit.Assert.*;

public class RulesTest extends AppTest {

    /**
     * Lenient JSON with unquoted keys and values. Every list is given in descending orderId, so
     * the first element after parsing shows whether sorting took place; the colours are six hex
     * digits with no alpha.
     */
    private static final String CAFE = "{primaryColor:FF8800,secondaryColor:'112233',title:T,shortDescr:s,fullDescr:f,"
            + "mainPhone:p,site:w,email:e,infoBackgroundURL:u,points:{surname:20},"
            + "offers:[{orderId:2,title:o2,comment:c,thumbnailURL:u,fullscreenURL:u,offerId:o2},"
            + "{orderId:1,title:o1,comment:c,thumbnailURL:u,fullscreenURL:u,offerId:o1}],"
            + "news:[{orderId:2,newsId:n2,title:t,body:b,imageURL:u,date:'01.02.2020'},{orderId:1,newsId:n1,title:t,body:b,imageURL:u,date:''}],"
            + "mapItems:[{orderId:2,title:m2,subtitle:s,lat:1,lng:2},{orderId:1,title:m1,subtitle:s,lat:3,lng:4}],"
            + "socials:[{orderId:2,title:s2,url:u,imageURL:u},{orderId:1,title:s1,url:u,imageURL:u}]}";

    @Test
    public void cafeParseSortsStoresAndKeepsOldDataOnBadAnswer() throws JSONException {
        JSONObject json = new JSONObject(CAFE);
        assertTrue(DataHelper.parseCafeInfo(context, json));
        CafeInfo cafe = DataHelper.getCafeInfo();
        assertEquals("o1", cafe.offersList.get(0).offerId);
        assertEquals("n1", cafe.newsList.get(0).newsId);
        // An empty date string parses to null rather than failing the parse.
        assertNull(cafe.newsList.get(0).date);
        assertEquals("m1", cafe.mapItems.get(0).titleText);
        assertEquals("s1", cafe.socialNetworksList.get(0).titleText);
        assertEquals(20, cafe.userSurnamePoints);
        // Six-digit colours gain an opaque alpha: FF8800 becomes 0xFFFF8800, both in settings and
        // in ColorHelpers.
        assertEquals(0xFFFF8800, SettingsUtils.getPrimaryColor(context));
        assertEquals(0xFF112233, SettingsUtils.getSecondaryColor(context));
        assertEquals(0xFFFF8800, ColorHelpers.getPrimaryColor(context));
        assertEquals(0xFF112233, ColorHelpers.getSecondaryColor(context));
        StateListDrawable selector = UIUtils.getPrimaryColorSelector(context);
        selector.setState(new int[]{android.R.attr.state_pressed});
        // The pressed state of the primary selector is the primary colour at alpha 0x40, here
        // 0x40FF8800.
        assertEquals(0x40FF8800, ((ColorDrawable) selector.getCurrent()).getColor());
        String cache = SettingsUtils.getCafeInfoCache(context);

        // Without a title the parse fails, and both the held CafeInfo object and the stored cache
        // stay untouched, so parsing the cache restores title T.
        json.remove("title");
        assertFalse(DataHelper.parseCafeInfo(context, json));
        assertSame(cafe, DataHelper.getCafeInfo());
        assertEquals(cache, SettingsUtils.getCafeInfoCache(context));
        assertTrue(DataHelper.parseCacheCafeInfo(context));
        assertEquals("T", DataHelper.getCafeInfo().titleText);
    }

    @Test
    public void userParseReadsFieldsDatesFlagsErrorsAndCache() throws JSONException {
        // Before any user has been stored, reading the user cache fails.
        assertFalse(DataHelper.parseCacheUserInfo(context));
        // Flag values 1 and "1" come out true, while "0", "yes" and the missing birthday flag come
        // out false, as the list check below shows.
        assertTrue(DataHelper.parseUserInfo(context, new JSONObject("{success:1,name:Иван,surname:'',phone:'+79001234567',"
                + "email:'',phoneValidated:1,birthDate:'05.03.1990',points:70,lastOperationDate:'',"
                + "nameFilled:'1',surnameFilled:1,phoneFilled:'0',emailFilled:yes}")));
        UserInfo user = DataHelper.getUserInfo();
        assertTrue(user.success);
        assertEquals("Иван", user.userName);
        assertTrue(user.isPhoneValidated);
        assertEquals("05.03.1990", UIUtils.formatDateTime(user.birthDate));
        // An empty lastOperationDate parses to null.
        assertNull(user.lastOperationDate);
        assertEquals(70, (int) user.pointsCount);
        assertEquals(Arrays.asList(true, true, false, false, false), Arrays.asList(user.userNameFilled,
                user.userSurnameFilled, user.userPhoneFilled, user.userEmailFilled, user.userBirthdayFilled));
        // A successful parse also writes the cache; reading it back yields an equal user in a new
        // object.
        assertTrue(DataHelper.parseCacheUserInfo(context));
        assertNotSame(user, DataHelper.getUserInfo());
        assertEquals("Иван", DataHelper.getUserInfo().userName);
        // With several fill flags false, the profile does not count as filled.
        assertFalse(DataHelper.isUserProfileFilled());

        // Error code 5 makes the parse return false and leaves the cached user in place.
        assertFalse(DataHelper.parseUserInfo(context, new JSONObject("{success:0,errorCode:5,errorText:later}")));
        assertTrue(DataHelper.parseCacheUserInfo(context));
        assertEquals("Иван", DataHelper.getUserInfo().userName);

        // Error code 7 is accepted: the held user becomes the error itself, with success false and
        // the code and text kept.
        assertTrue(DataHelper.parseUserInfo(context, new JSONObject("{success:0,errorCode:7,errorText:blocked}")));
        assertFalse(DataHelper.isUserProfileFilled());
        assertFalse(DataHelper.getUserInfo().success);
        assertEquals(7, DataHelper.getUserInfo().errorCode);
        assertEquals("blocked", DataHelper.getUserInfo().errorText);
    }

    @Test
    public void requestAndResponseFormats() throws JSONException {
        // A body without success parses to null, and with success a missing errorCode defaults to
        // -1. A token response with no token gives an empty string, while text that is not JSON
        // gives null.
        assertNull(DataHelper.parseJSONResponse("{errorCode:3}"));
        assertEquals(-1, DataHelper.parseJSONResponse("{success:1}").errorCode);
        assertEquals("", DataHelper.parseGetQRTokenResponse("{}"));
        assertNull(DataHelper.parseGetQRTokenResponse("<html>"));

        UserInfo user = new UserInfo();
        // Date(90, 2, 5) counts years from 1900 and months from 0, so it is 5 March 1990; the
        // unset name is posted as an empty string.
        user.birthDate = new Date(90, 2, 5);
        JSONObject post = DataHelper.formatPostUserInfoData(user);
        assertEquals("", post.getString("name"));
        assertEquals("05.03.1990", post.getString("birthDate"));

        RegisterUserRequest request = new RegisterUserRequest();
        request.login = "+79001234567";
        // Only fields that are set are written, so a request with just a login serializes to one
        // key.
        assertEquals("{\"login\":\"+79001234567\"}", request.formatData().toString());
        request.password = "12345";
        request.transactionId = "t";
        assertEquals("t", request.formatData().getString("transactionId"));

        // Only success 1 counts as success; success 2 gives false with errorCode -1.
        RegisterUserResponse response = new RegisterUserResponse("{success:2}");
        assertFalse(response.success);
        assertEquals(-1, response.errorCode);
        assertTrue(new RegisterUserResponse("{success:1,userId:u,isAccountRecovery:1}").isAccountRecovery);
        // A successful response must carry isAccountRecovery; without it the constructor throws
        // JSONException.
        assertThrows(JSONException.class, () -> new RegisterUserResponse("{success:1,userId:u}"));
    }

    @Test
    public void phoneDateAndMapFormatting() {
        assertEquals("+79001234567", UIUtils.getClearPhoneNumber("+7 (900) 123-45-67"));
        assertEquals("+7 (900) 123-45-67", UIUtils.formatPhoneNumber("+79001234567"));
        // A number shorter than +7 with ten digits, such as "+7900", is returned unformatted.
        assertEquals("+7900", UIUtils.formatPhoneNumber("+7900"));
        assertEquals("", UIUtils.formatDateTime(null));

        MapInfo a = new MapInfo(), b = new MapInfo();
        a.lat = 55; a.lng = 37; b.lat = 56; b.lng = 38;
        // The camera targets the midpoint of the points: (55 + 56) / 2 = 55.5 and (37 + 38) / 2 =
        // 37.5.
        CameraUpdate camera = UIUtils.calculateCenterCameraUpdate(new ArrayList<>(Arrays.asList(a, b)));
        assertEquals(55.5, camera.getTarget().latitude, 1e-6);
        assertEquals(37.5, camera.getTarget().longitude, 1e-6);
    }

    @Test
    public void objectSerializer() {
        Date date = new Date(123456789L);
        // Serializing and then deserializing a Date returns an equal Date.
        assertEquals(date, ObjectSerializer.deserialize(ObjectSerializer.serialize(date)));
        // Two bytes encode to four characters, two per byte.
        assertEquals("dpkf", ObjectSerializer.encodeBytes(new byte[]{0x3F, (byte) 0xA5}));
        // A string that is not a valid encoding deserializes to null rather than throwing.
        assertNull(ObjectSerializer.deserialize("abcdef"));
    }
}

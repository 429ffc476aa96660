/*
 * Robolectric tests of shared library behaviour the app's screens depend on: identity, mobile and
 * password checks, dictionary-cache lookups, wheel pickers, photo picking from a fake gallery
 * provider, and how HTTP replies are routed to callbacks and EventBus. Each test builds on the
 * helpers it inherits (app(), waitFor, server) and starts the app first where the dictionary is
 * needed. Picker callbacks feed one shared list that the test drains front-first, so each
 * confirmation must be checked before the next is made. The Gallery provider reads a static folder
 * that must be set before it is queried.
 */
package com.belvalin.hs.healthcloudcp.patient;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloud.common.callback.ViewCallback;
import com.belvalin.hs.healthcloud.common.entity.PhotoModel;
import com.belvalin.hs.healthcloud.common.entity.event.OtherDeviceLoginEvent;
import com.belvalin.hs.healthcloud.common.entity.event.TokenExpiredEvent;
import com.belvalin.hs.healthcloud.common.exception.ApiException;
import com.belvalin.hs.healthcloud.common.http.BaseRequestParams;
import com.belvalin.hs.healthcloud.common.util.HttpClient;
import com.belvalin.hs.healthcloud.common.util.IdCardUtil;
import com.belvalin.hs.healthcloud.common.view.photopick.PhotoPickActivity;
import com.belvalin.hs.healthcloud.common.view.photopick.PhotoPicker;
import com.belvalin.hs.healthcloud.common.view.wheelview.CertificateWheel;
import com.belvalin.hs.healthcloud.common.view.wheelview.CulturePicker;
import com.belvalin.hs.healthcloud.common.view.wheelview.GenderWheel;
import com.belvalin.hs.healthcloudcp.patient.api.HealthTabApi;
import com.belvalin.hs.healthcloudcp.patient.api.PickerFactory;
import com.belvalin.hs.healthcloudcp.patient.api.RequestParams;
import com.belvalin.hs.healthcloudcp.patient.cache.DictionaryCache;
import com.belvalin.hs.healthcloudcp.patient.entity.AppConfig;
import com.belvalin.hs.healthcloudcp.patient.entity.DBData;
import com.belvalin.hs.healthcloudcp.patient.entity.HealthTypeSearchResponse;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.IdTypePicker;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.PatientInfoFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The common library's rules the jobs rest on: identity checks, the dictionary database, pickers, photo picking, replies. */
@RunWith(RobolectricTestRunner.class)
public class CommonTest extends AppTest {

    // ---------------------------------------------------------------- ID card, mobile, password

    @Test
    public void idCardMobileAndPasswordRules() {
        // The check character at the end is accepted as either upper- or lower-case X.
        assertTrue(IdCardUtil.isValidIdCard("11010519491231002X"));
        assertTrue(IdCardUtil.isValidIdCard("11010519491231002x"));
        // The next two numbers differ from a valid one only in the final check digit or in an
        // impossible or future birth part, and each must fail.
        assertFalse("wrong check digit", IdCardUtil.isValidIdCard("110105194912310021"));
        assertFalse("no 30 February", IdCardUtil.isValidIdCard("11010519900230001X"));
        assertFalse("born in the future", IdCardUtil.isValidIdCard("110105209912310010"));
        // Gender is expected from the sequence digit's parity: in the first number it is 2 (even),
        // giving female; in the second it is 1 (odd), giving male.
        assertEquals("女", IdCardUtil.getGender("11010519491231002X"));
        assertEquals("男", IdCardUtil.getGender("110105199001010010"));
        // A 15-digit old-style number is also accepted here, its last digit 1 giving male.
        assertEquals("男", IdCardUtil.getGender("110105900101001"));

        // isIllegalNumber returns true for a number to refuse: one letter plus eight digits
        // passes, while a short number or one with a hyphen is flagged.
        assertFalse(IdCardUtil.isIllegalNumber("G12345678"));
        assertTrue(IdCardUtil.isIllegalNumber("G1234"));
        assertTrue(IdCardUtil.isIllegalNumber("G1234-5678"));

        // Only an 11-digit, unspaced number with an accepted prefix passes: the prefix 12, ten
        // digits or embedded spaces each fail.
        assertTrue(IdCardUtil.isValidMobile("13800000001"));
        assertFalse(IdCardUtil.isValidMobile("12800000001"));
        assertFalse(IdCardUtil.isValidMobile("1380000000"));
        assertFalse(IdCardUtil.isValidMobile("138 0000 0001"));

        // Valid passwords mix letters and digits only; 5 characters is too short and 17 too long,
        // while 11 is accepted.
        assertTrue(IdCardUtil.isValidPassword("Spring2024x"));
        assertFalse("letters only", IdCardUtil.isValidPassword("abcdefg"));
        assertFalse("digits only", IdCardUtil.isValidPassword("1234567"));
        assertFalse("too short", IdCardUtil.isValidPassword("ab123"));
        assertFalse("too long", IdCardUtil.isValidPassword("abcdefgh123456789"));
        assertFalse("other characters", IdCardUtil.isValidPassword("abc_1234"));
        // Each of these common patterns must be flagged weak, while a random mix of letters and
        // digits must not be.
        for (String weak : new String[]{"abc123", "a123456", "aaa111", "123abc", "qwe123", "Password1"}) {
            assertTrue(weak, IdCardUtil.isWeakPassword(weak));
        }
        assertFalse(IdCardUtil.isWeakPassword("Spring2024x"));
        assertFalse(IdCardUtil.isWeakPassword("k7x9m2"));
    }

    // ---------------------------------------------------------------- the dictionary database

    @Test
    public void dictionaryQueriesFilterSortAndComeBackEmpty() {
        // The cache reads the app's dictionary database, so the app is started before any query.
        app().start();
        DictionaryCache cache = new DictionaryCache();
        List<DBData.AddressInfo> districts = cache.getAddressesByParent("110100000000");
        // The parent code has 16 children. Each must name that parent, and each must sort strictly
        // after the one before it by areaCode, which also rules out duplicates; i == 0
        // short-circuits so index -1 is never read.
        assertEquals(16, districts.size());
        for (int i = 0; i < districts.size(); i++) {
            assertEquals("110100000000", districts.get(i).areaUpperCode);
            assertTrue(i == 0 || districts.get(i - 1).areaCode.compareTo(districts.get(i).areaCode) < 0);
        }
        assertEquals("北京市市辖区朝阳区", cache.getAddressInfo("110105000000").fullName);

        // An unknown parent yields an empty list rather than null.
        assertTrue(cache.getAddressesByParent("999999999999").isEmpty());
        // The key carries quotes and an OR clause; it must match nothing, showing the code is
        // compared as a literal value. A miss yields a blank object whose fields are null, not a
        // null reference.
        DBData.AddressInfo none = cache.getAddressInfo("110105000000' OR '1'='1");
        assertNotNull("no match gives a blank entry", none);
        assertNull(none.areaCode);
        // Nationalities are expected in dictionary order, with this entry first.
        assertEquals("汉族", cache.getNationalities().get(0).name);
    }

    // ---------------------------------------------------------------- pickers

    private static void confirm(Dialog dialog) {
        // Shows the dialog and taps its ok button, which hands the wheel's current row to the
        // listener set on the factory.
        dialog.show();
        dialog.findViewById(R.id.wheel_ok).performClick();
    }

    @Test
    public void pickedValuesComeBackAsTheStoredCodeAndShowAgainByName() {
        app().start();
        Activity form = Robolectric.buildActivity(Activity.class).setup().get();
        // Used as a queue: each confirmation appends one item and each check removes index 0, so a
        // missed removal would shift every later assertion.
        final List<Object> picked = new ArrayList<>();
        PickerFactory factory = new PickerFactory();
        factory.setListener(new PickerFactory.PickerListener() {
            @Override
            public void onSexSelected(GenderWheel.GenderItem item) {
                picked.add(item);
            }

            @Override
            public void onEducationSelected(CulturePicker.CultureItem item) {
                picked.add(item);
            }

            @Override
            public void onCertificateSelected(CertificateWheel.CertificateItem item) {
                picked.add(item);
            }

            @Override
            public void onNationalitySelected(DBData.Nationality item) {
                picked.add(item);
            }

            @Override
            public void onCitizenshipSelected(DBData.Citizenship item) {
                picked.add(item);
            }

            @Override
            public void onJobSelected(DBData.Job item) {
                picked.add(item);
            }

            @Override
            public void onBirthDateSelected(String date, String showDate) {
                picked.add(date + " " + showDate);
            }
        });

        // Gender: the profile screen puts code "0" on row 0, "1" on 1, "2" on 2, "9" on 3.
        String[] genderCodes = {"0", "1", "2", "9"};
        // A fresh wheel for each row; row n must return genderCodes[n], and its name must equal
        // the formatter's name for that code.
        for (int row = 0; row < genderCodes.length; row++) {
            GenderWheel wheel = factory.getOptionPicker(form);
            wheel.setCurrentIndex(row);
            confirm(wheel);
            GenderWheel.GenderItem item = (GenderWheel.GenderItem) picked.remove(0);
            assertEquals(genderCodes[row], item.code);
            assertEquals(PatientInfoFormatter.getGenderName(item.code), item.name);
        }

        // The forms reopen a picker with the name they show, and show a stored code by its name.
        confirm(factory.getRegionPicker(form, "大学专科"));
        CulturePicker.CultureItem culture = (CulturePicker.CultureItem) picked.remove(0);
        assertEquals("大学专科", new CulturePicker(form).getName(culture.code));

        confirm(factory.getNationalityPicker(form, "回族"));
        assertEquals("回族", PatientInfoFormatter.getNationalityName(((DBData.Nationality) picked.remove(0)).id));
        confirm(factory.getCitizenshipPicker(form, "中国香港"));
        assertEquals("中国香港", PatientInfoFormatter.getCitizenshipName(((DBData.Citizenship) picked.remove(0)).id));
        confirm(factory.getJobPicker(form, "职员"));
        assertEquals("职员", PatientInfoFormatter.getJobName(((DBData.Job) picked.remove(0)).code));

        CertificateWheel certificates = factory.getSexPicker(form);
        // Walks every row the certificate wheel offers; each item's name must match the
        // formatter's name for its code.
        for (int row = 0; row < certificates.getItems().size(); row++) {
            certificates.setCurrentIndex(row);
            confirm(certificates);
            CertificateWheel.CertificateItem item = (CertificateWheel.CertificateItem) picked.remove(0);
            assertEquals(item.name, PatientInfoFormatter.getIdTypeName(item.code));
        }

        // Birth dates come back as two strings: the unpadded dashed form ("2020-3-5") and the
        // shown form, here joined by a space.
        confirm(factory.getBirthDatePicker(form, "2020年3月5日", false));
        assertEquals("2020-3-5 2020年3月5日", picked.remove(0));

        // IdTypePicker: the identity forms reopen it on the stored code; confirming keeps that code and shows its name.
        TextView label = new TextView(form);
        IdTypePicker idTypes = new IdTypePicker(form, label, new IdTypePicker.OnIdTypeSelectedListener() {
            @Override
            public void onSelected(String typeCode, String typeName) {
                picked.add(typeCode);
            }
        });
        // For each stored id-type code, preselecting it and confirming must return the same code
        // and set the label to that code's name.
        for (String code : new String[]{"01", "02", "03", "04", "05", "06", "07", "90"}) {
            idTypes.selectType(code);
            idTypes.show();
            // IdTypePicker creates its dialog internally, so the test reaches it through the
            // latest dialog Robolectric recorded.
            ShadowDialog.getLatestDialog().findViewById(R.id.wheel_ok).performClick();
            assertEquals(code, picked.remove(0));
            assertEquals(idTypes.getTypeName(code), label.getText().toString());
        }
    }

    // ---------------------------------------------------------------- photo picking

    /** The device's gallery: the images in one folder. */
    public static class Gallery extends ContentProvider {
        /**
         * Shared by every instance; it must be set before the first query, because listFiles on a
         * missing folder gives null and the loop would throw.
         */
        static File folder;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Answers any query with one row per file, filling only the requested columns: _data
            // gets the file's absolute path, bucket_display_name the folder name, and every other
            // column "1". Selection, arguments and sort order are ignored.
            MatrixCursor cursor = new MatrixCursor(projection);
            File[] files = folder.listFiles();
            for (File file : files) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = "_data".equals(projection[i]) ? file.getAbsolutePath()
                            : "bucket_display_name".equals(projection[i]) ? folder.getName() : "1";
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports a PNG type.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void photoPickerStopsAtItsLimitAndHandsBackThePicks() throws Exception {
        Gallery.folder = new File(app().getExternalFilesDir(null), "Camera");
        Gallery.folder.mkdirs();
        // Three blank 800×600 PNGs; the picker sees them as one album under the folder's name.
        for (int i = 0; i < 3; i++) {
            ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", new File(Gallery.folder, "p" + i + ".png"));
        }
        // Registering under the "media" authority makes the picker's media-store queries reach
        // Gallery.
        Robolectric.buildContentProvider(Gallery.class).create("media");

        Activity form = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoPicker picker = new PhotoPicker(form);
        picker.setMaxCount(2);
        picker.pickPhoto();
        // The intent the picker started must resolve to PhotoPickActivity. It is then made
        // explicit so Robolectric can build that screen from it.
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(PhotoPickActivity.class.getName(),
                app().getPackageManager().resolveActivity(pick, 0).activityInfo.name);
        pick.setClassName(app(), PhotoPickActivity.class.getName());
        PhotoPickActivity screen = Robolectric.buildActivity(PhotoPickActivity.class, pick).setup().get();

        RecyclerView grid = screen.findViewById(R.id.rv_photos);
        // Child 0 is the camera cell, so the three photos sit at children 1 to 3.
        assertTrue("camera cell and three photos", waitFor(() -> grid.getChildCount() == 4));
        for (int i = 1; i <= 3; i++) {
            grid.getChildAt(i).findViewById(R.id.cb_photo_lpsi).performClick();
        }
        // With a limit of 2, the third tick is refused with a toast and the counter stays at 2 of
        // 2.
        assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast());
        TextView done = screen.findViewById(R.id.tv_pick_done);
        assertEquals("完成(2/2)", done.getText().toString());
        done.performClick();
        assertTrue(screen.isFinishing());

        final List<PhotoModel> handedBack = new ArrayList<>();
        // The picker's result is fed back by hand with request code 3001. Thumbnails are made off
        // the main thread, so the test waits for both photos.
        picker.onActivityResult(3001, Activity.RESULT_OK, shadowOf(screen).getResultIntent(), handedBack::addAll);
        assertTrue(waitFor(() -> handedBack.size() == 2));
        for (PhotoModel photo : handedBack) {
            assertTrue(photo.getOriginalPath().startsWith(Gallery.folder.getPath()));
            assertTrue("thumbnail made", new File(photo.getThumbPath()).length() > 0);
        }

        // Cropping takes one photo: ticking it ends the pick, the crop is handed back once saved.
        handedBack.clear();
        // With cropping on, the limit of 3 no longer applies: a single tick, here the second photo
        // at child 2, finishes the screen at once.
        PhotoPicker cropping = new PhotoPicker(form);
        cropping.setCropEnabled(true);
        cropping.setMaxCount(3);
        cropping.setCropSize(500, 500);
        cropping.pickPhoto();
        pick = shadowOf(form).getNextStartedActivityForResult().intent.setClassName(app(), PhotoPickActivity.class.getName());
        PhotoPickActivity cropScreen = Robolectric.buildActivity(PhotoPickActivity.class, pick).setup().get();
        RecyclerView cropGrid = cropScreen.findViewById(R.id.rv_photos);
        assertTrue(waitFor(() -> cropGrid.getChildCount() == 4));
        cropGrid.getChildAt(2).findViewById(R.id.cb_photo_lpsi).performClick();
        assertTrue(cropScreen.isFinishing());
        cropping.onActivityResult(3001, Activity.RESULT_OK, shadowOf(cropScreen).getResultIntent(), handedBack::addAll);
        assertTrue(waitFor(() -> handedBack.size() == 1));
        // The one model handed back points its thumb path at the saved crop, which must be
        // non-empty.
        assertTrue("crop saved", new File(handedBack.get(0).getThumbPath()).length() > 0);
    }

    // ---------------------------------------------------------------- replies and their dispatch

    public static class Events {
        /**
         * EventBus finds the public onEvent methods by their parameter type; each delivered event
         * is appended in arrival order.
         */
        final List<Object> posted = new ArrayList<>();

        public void onEvent(TokenExpiredEvent event) {
            posted.add(event);
        }

        public void onEvent(OtherDeviceLoginEvent event) {
            posted.add(event);
        }
    }

    @Test
    public void repliesReachTheCallbackByTheirShape() {
        String url = "https://203.0.113.10/health-user/api/common/appConfig?a=1";
        // resolveUrl swaps scheme and host for the test server's base URL while keeping path and
        // query.
        assertEquals(server.baseUrl() + "/health-user/api/common/appConfig?a=1", HttpClient.resolveUrl(url));

        final List<Object> calls = new ArrayList<>();
        new HttpClient().get("https://203.0.113.10/health-user/api/common/appConfig", new RequestParams(), new ToastCallback<AppConfig>() {
            @Override
            public void onStart() {
                calls.add("start");
            }

            @Override
            public void onSuccess(AppConfig config) {
                calls.add(config);
            }

            @Override
            public void onFinish() {
                calls.add("finish");
            }
        });
        // The callback must run onStart, then onSuccess, then onFinish, so the parsed config sits
        // at index 1.
        assertTrue(waitFor(() -> calls.contains("finish")));
        assertEquals("start", calls.get(0));
        assertNotNull(((AppConfig) calls.get(1)).common.publicKey);

        calls.clear();
        // A list-shaped reply reaches onListSuccess with all three entries, in the server's order.
        new HealthTabApi().searchHealthProject("报告", new ToastCallback<HealthTypeSearchResponse.HealthTypeSearchEntity>() {
            @Override
            public void onListSuccess(List<HealthTypeSearchResponse.HealthTypeSearchEntity> list) {
                calls.addAll(list);
            }
        });
        assertTrue(waitFor(() -> !calls.isEmpty()));
        assertEquals(3, calls.size());
        assertEquals("检查报告", ((HealthTypeSearchResponse.HealthTypeSearchEntity) calls.get(0)).menuName);

        Events events = new Events();
        // The default bus is process-wide, so the subscriber is unregistered in finally; otherwise
        // it would keep receiving events in later tests.
        EventBus.getDefault().register(events);
        try {
            calls.clear();
            BaseRequestParams unknownSession = new BaseRequestParams();
            unknownSession.addHeader("access-token", "no-such-token");
            new HttpClient().get("https://203.0.113.10/changping-user/api/customer/info", unknownSession, new ToastCallback<Object>() {
                @Override
                public void onError(Exception e) {
                    super.onError(e);
                    calls.add(e);
                }
            });
            assertTrue(waitFor(() -> !calls.isEmpty()));
            // An unknown token must come back as an ApiException with code 11. The base onError is
            // called so the expiry toast still shows, and a TokenExpiredEvent is posted.
            assertEquals(11, ((ApiException) calls.get(0)).getCode());
            assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
            assertTrue(events.posted.get(0) instanceof TokenExpiredEvent);

            new ToastCallback<Object>() {
            }.dispatchResponse("{\"code\":13,\"msg\":\"账户在其他设备登录, 请重新登录\",\"data\":null}", new Handler(Looper.getMainLooper()));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(events.posted.get(1) instanceof OtherDeviceLoginEvent);

            // A screen's callback tells of the other device once, as the toast callback does.
            new ViewCallback<Object>((ViewGroup) null, 1) {
            }.dispatchResponse("{\"code\":13,\"msg\":\"账户在其他设备登录, 请重新登录\",\"data\":null}", new Handler(Looper.getMainLooper()));
            shadowOf(Looper.getMainLooper()).idle();
            // The view callback must add exactly one more event, making three in all.
            assertEquals(3, events.posted.size());
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }
}

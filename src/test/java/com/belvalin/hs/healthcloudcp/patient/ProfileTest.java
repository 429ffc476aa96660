/*
 * Robolectric tests for the account header, the profile screen and real-name verification.
 * openProfile logs in a fixed number, opens the mine tab and the profile, and each test edits from
 * there. Edits are checked both on screen and in the user held by UserManager. Screens that return
 * a result are answered by taking the recorded startActivityForResult intent, building the asked
 * activity from it, driving it, and passing its result back with callOnActivityResult; the photo
 * picker reads from the Gallery provider registered under the MediaStore authority. Verification
 * outcomes are set on the server between openings of the verification router.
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
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.view.photopick.PhotoPickActivity;
import com.belvalin.hs.healthcloudcp.patient.api.UserManager;
import com.belvalin.hs.healthcloudcp.patient.module.auth.AuthActivity;
import com.belvalin.hs.healthcloudcp.patient.module.auth.AuthChooseActivity;
import com.belvalin.hs.healthcloudcp.patient.module.auth.AuthResultActivity;
import com.belvalin.hs.healthcloudcp.patient.module.MainActivity;
import com.belvalin.hs.healthcloudcp.patient.module.main.address.AddressActivity;
import com.belvalin.hs.healthcloudcp.patient.module.main.address.AddressItemActivity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.NickNameEditActivity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.UserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Real-name verification, profile, nickname, gender and birthday, avatar, home address. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTest {

    /**
     * The header is expected to show a default nickname ending in this number's last four digits,
     * and the profile shows the number masked in the middle.
     */
    private static final String MOBILE = "13800000013";

    /**
     * Throws ClassCastException if the id is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private UserInfoActivity openProfile() {
        login(MOBILE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fourth tab is the mine page; its name loads asynchronously, and the new account is
        // expected to be unverified.
        main.findViewById(R.id.tab_home_4).performClick();
        assertTrue(waitFor(() -> "用户0013".equals(text(main, R.id.tv_name))));
        assertEquals("未实名", text(main, R.id.txt_identify_status));
        main.findViewById(R.id.iv_avatar).performClick();
        UserInfoActivity profile = follow(main);
        // The profile refreshes the user on open; its UserUpdateEvent closes an open nickname editor, so let it land.
        settle(1500);
        return profile;
    }

    @Test
    public void mineHeaderAndProfileShowTheAccount() {
        UserInfoActivity profile = openProfile();
        assertEquals("用户0013", text(profile, R.id.tv_nickname));
        assertEquals("138****0013", text(profile, R.id.tv_phone));
        assertEquals("去实名", text(profile, R.id.tv_auth));
        assertEquals("请选择", text(profile, R.id.tv_age));
    }

    @Test
    public void nicknameIsSavedAndShown() {
        UserInfoActivity profile = openProfile();
        profile.findViewById(R.id.ll_nickname).performClick();
        NickNameEditActivity edit = follow(profile);
        ((TextView) edit.findViewById(R.id.et_content)).setText("小明");
        edit.findViewById(R.id.btn_submit).performClick();
        assertTrue(waitFor(edit::isFinishing));
        assertEquals("小明", text(profile, R.id.tv_nickname));
        assertEquals("小明", UserManager.getInstance().getUser().nick_name);
    }

    /** Turns the wheels of the open picker dialog to the given rows and confirms. */
    private static void pick(int... rows) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        int[] wheels = {com.belvalin.hs.healthcloud.common.R.id.wheel_1, com.belvalin.hs.healthcloud.common.R.id.wheel_2,
                com.belvalin.hs.healthcloud.common.R.id.wheel_3};
        for (int i = 0; i < rows.length; i++) {
            ((NumberPicker) dialog.findViewById(wheels[i])).setValue(rows[i]);
        }
        dialog.findViewById(com.belvalin.hs.healthcloud.common.R.id.wheel_ok).performClick();
    }

    @Test
    public void genderAndBirthdayArePickedAndSaved() {
        UserInfoActivity profile = openProfile();
        // The gender row opens the wheel dialog; the row for "男" is looked up by its displayed
        // text, not by a fixed index.
        profile.findViewById(R.id.ll_gender).performClick();
        NumberPicker genders = ShadowDialog.getLatestDialog().findViewById(com.belvalin.hs.healthcloud.common.R.id.wheel_1);
        pick(Arrays.asList(genders.getDisplayedValues()).indexOf("男"));
        // Saving is asynchronous, and the user's gender code for this choice is "1".
        assertTrue(waitFor(() -> "1".equals(UserManager.getInstance().getUser().gender)));
        assertEquals("男", text(profile, R.id.tv_gender));
        // The picker opens again on the saved gender.
        profile.findViewById(R.id.ll_gender).performClick();
        assertEquals("男", genders.getDisplayedValues()[genders.getValue()]);
        ShadowDialog.getLatestDialog().dismiss();

        profile.findViewById(R.id.ll_age).performClick();
        // The year wheel counts from 1900, so row 95 gives 1995. Zero-based rows 5 and 14 give
        // month 6 and day 15, as the next assertion shows.
        pick(1995 - 1900, 5, 14);
        // The picked date shows at once in the Chinese form and is replaced by the ISO form once
        // the save returns.
        assertEquals("1995年6月15日", text(profile, R.id.tv_age));
        assertTrue(waitFor(() -> "1995-06-15".equals(text(profile, R.id.tv_age))));
        // Saving the birthday leaves the earlier gender untouched.
        assertEquals("1", UserManager.getInstance().getUser().gender);
    }

    /** A 4x4 PNG: the photo on the device. */
    private static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGM4oaEBRwzEcQDRQxGBSNLB6wAAAABJRU5ErkJggg==", Base64.DEFAULT);

    /** The device's gallery (MediaStore), holding one image file. */
    public static class Gallery extends ContentProvider {
        /**
         * Absolute path of the image file; pickPhoto sets it before registering the provider, and
         * all queries read it.
         */
        static String image;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query, whatever its URI or selection, returns one row. The DATA column holds
            // the image path and every other requested column holds "Camera", so the picker sees
            // one photo in one album.
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = MediaStore.Images.Media.DATA.equals(projection[i]) ? image : "Camera";
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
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

    /** Answers the photo request the asker made last through the app's picker: it ticks the gallery's image and confirms. */
    private static void pickPhoto(Activity asker) throws Exception {
        // The PNG bytes are written under the app's external pictures directory so that the path
        // served by the provider points at a real file.
        File image = new File(app().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "photo.png");
        image.getParentFile().mkdirs();
        Files.write(image.toPath(), PNG);
        Gallery.image = image.getAbsolutePath();
        // Registering under MediaStore.AUTHORITY sends the picker's MediaStore queries to Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);

        // Takes the most recent result request that the asker made and checks that it resolves to
        // the app's photo picker.
        ShadowActivity.IntentForResult ask = shadowOf(asker).getNextStartedActivityForResult();
        assertEquals(PhotoPickActivity.class.getName(), app().getPackageManager().resolveActivity(ask.intent, 0).activityInfo.name);
        // The picker gets a copy of the recorded intent, so any extras it changes do not touch the
        // record.
        PhotoPickActivity picker = Robolectric.buildActivity(PhotoPickActivity.class, new Intent(ask.intent)).setup().get();
        int tick = com.belvalin.hs.healthcloud.common.R.id.cb_photo_lpsi;
        assertTrue(waitFor(() -> picker.findViewById(tick) != null));
        picker.findViewById(tick).performClick();
        // Ticking may already finish a single-choice picker; otherwise the done button confirms
        // the choice.
        if (!picker.isFinishing()) {
            picker.findViewById(com.belvalin.hs.healthcloud.common.R.id.tv_pick_done).performClick();
        }
        assertTrue(picker.isFinishing());
        // Feeds the picker's result code and data to the asker, as the system would after the
        // picker finished.
        shadowOf(asker).callOnActivityResult(ask.requestCode, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static byte[] read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read fills at least one byte or returns -1 at end of stream, so the loop stops at
            // end of stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    @Test
    public void avatarIsPickedUploadedAndShownBack() throws Exception {
        UserInfoActivity profile = openProfile();
        profile.findViewById(R.id.iv_avatar).performClick();
        pickPhoto(profile);
        // The first avatar value is a local file path, namely the cropped image that was uploaded;
        // its bytes are kept for comparison.
        assertTrue(waitFor(() -> UserManager.getInstance().getUser().avatar != null));
        byte[] cropped = Files.readAllBytes(Paths.get(UserManager.getInstance().getUser().avatar));

        // Back on the profile, the refresh shows the avatar the stand-in serves: the uploaded bytes.
        Robolectric.buildActivity(UserInfoActivity.class).setup();
        assertTrue(waitFor(() -> UserManager.getInstance().getUser().avatar.startsWith(server.baseUrl() + "/files/")));
        // The bytes downloaded from that URL must equal the cropped file's bytes.
        assertArrayEquals(cropped, read(UserManager.getInstance().getUser().avatar));
    }

    /** The row of the list that shows the text, scrolling down to it; null if there is none. */
    private static View row(RecyclerView list, String text) {
        // Only rows currently laid out are searched.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleTexts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // When nothing matches, scrolls half a screen down so that a later retry from waitFor sees
        // further rows; null tells the caller to keep waiting.
        if (list.getChildCount() > 0 && list.canScrollVertically(1)) {
            list.scrollBy(0, list.getHeight() / 2);
        }
        return null;
    }

    /** Walks the region picker the asker opened, tapping the named row level by level, and hands its answer back. */
    private static void chooseRegion(Activity asker, String... names) {
        ShadowActivity.IntentForResult ask = shadowOf(asker).getNextStartedActivityForResult();
        AddressItemActivity level = Robolectric.buildActivity(AddressItemActivity.class, new Intent(ask.intent)).setup().get();
        RecyclerView list = level.findViewById(R.id.lv_ssqx);
        assertTrue(names[0], waitFor(() -> row(list, names[0]) != null));
        row(list, names[0]).performClick();
        if (names.length > 1) {
            chooseRegion(level, Arrays.copyOfRange(names, 1, names.length));
        }
        // Choosing the last named row must finish this level before its result is passed up to the
        // asker.
        assertTrue(level.isFinishing());
        shadowOf(asker).callOnActivityResult(ask.requestCode, shadowOf(level).getResultCode(), shadowOf(level).getResultIntent());
    }

    @Test
    public void homeAddressIsChosenFromDictionaryAndStreetsThenSaved() {
        UserInfoActivity profile = openProfile();
        profile.findViewById(R.id.ll_address).performClick();
        AddressActivity address = follow(profile);
        address.findViewById(R.id.ll_province).performClick();
        chooseRegion(address, "北京市", "市辖区", "海淀区");
        assertEquals("北京市市辖区海淀区", text(address, R.id.tv_ssqx));
        // Choosing a district clears any street shown so far.
        assertEquals("", text(address, R.id.tv_jdjw));
        address.findViewById(R.id.ll_province).performClick();
        // The district is chosen again so that the streets offered next belong to it.
        chooseRegion(address, "北京市", "市辖区", "昌平区");
        address.findViewById(R.id.ll_street).performClick();
        // The street picker has two levels: street, then the residents' committee.
        chooseRegion(address, "城北街道", "东关社区居委会");
        assertEquals("城北街道东关社区居委会", text(address, R.id.tv_jdjw));
        ((TextView) address.findViewById(R.id.et_address_detail)).setText("3号楼2单元");
        click(address, "保存");
        assertTrue(waitFor(address::isFinishing));

        UserInfoActivity back = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // A new profile reloads the user and shows the district, street, committee and detail
        // joined without separators.
        assertTrue(waitFor(() -> "北京市昌平区城北街道东关社区居委会3号楼2单元".equals(text(back, R.id.tv_address))));
    }

    /** Drops the record of the screens started so far (the record is shared by all activities). */
    private static void forgetStarted(Activity activity) {
        // Drains the shared record; the loop body is empty because each call already removes one
        // entry.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // next
        }
    }

    /** Opens real-name verification from the profile; the router replaces itself with the screen for the status. */
    private static <T extends Activity> T openAuth(UserInfoActivity profile) {
        // Clearing earlier starts makes follow return the router that this click opens.
        forgetStarted(profile);
        profile.findViewById(R.id.ll_auth).performClick();
        AuthChooseActivity router = follow(profile);
        // The router checks the status asynchronously, starts the screen for it, and finishes
        // itself.
        assertTrue(waitFor(() -> shadowOf(router).peekNextStartedActivity() != null));
        assertTrue(router.isFinishing());
        return follow(router);
    }

    @Test
    public void realNameIsSubmittedWithPhotoAndItsStatusShown() throws Exception {
        UserInfoActivity profile = openProfile();
        AuthActivity form = openAuth(profile);
        ((TextView) form.findViewById(R.id.et_real_name)).setText("张三");
        ((TextView) form.findViewById(R.id.et_identify_number)).setText("11010519491231002X");
        form.findViewById(R.id.iv_hz_add).performClick();
        pickPhoto(form);
        // The apply button turns on only after the hand-held photo has been picked.
        assertTrue(waitFor(() -> form.findViewById(R.id.btn_apply).isEnabled()));
        form.findViewById(R.id.btn_apply).performClick();
        assertTrue(waitFor(form::isFinishing));
        AuthResultActivity submitted = follow(form);
        assertEquals("提交成功，请等待审核", text(submitted, R.id.tv_auth_progress));
        assertEquals("11010519491231002X", text(submitted, R.id.tv_cardID));

        // Opening verification again while the review is pending routes to the result screen with
        // the in-review text.
        AuthResultActivity checking = openAuth(profile);
        assertEquals("认证审核中", text(checking, R.id.tv_auth_progress));

        // true makes the server accept this account's verification.
        assertTrue(server.setRealNameStatus(MOBILE, true));
        AuthResultActivity passed = openAuth(profile);
        assertEquals("认证已通过", text(passed, R.id.tv_auth_progress));
        assertEquals("张三", text(passed, R.id.tv_real_name));

        // The profile now shows the verified name; gender, birthday and nickname stay as the ID card has them.
        UserInfoActivity identified = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // After passing, the verified name replaces the nickname on a freshly loaded profile.
        assertTrue(waitFor(() -> "张三".equals(text(identified, R.id.tv_nickname))));
        assertEquals("已实名", text(identified, R.id.tv_auth));
        identified.findViewById(R.id.ll_gender).performClick();
        // Verified accounts get a toast instead of a picker for gender and birthday.
        assertEquals("实名用户不可修改性别", ShadowToast.getTextOfLatestToast());
        identified.findViewById(R.id.ll_age).performClick();
        assertEquals("实名用户不可修改年龄", ShadowToast.getTextOfLatestToast());
        // Clears earlier starts so that the null check below shows the nickname row started
        // nothing.
        forgetStarted(identified);
        identified.findViewById(R.id.ll_nickname).performClick();
        assertNull(shadowOf(identified).getNextStartedActivity());
    }

    @Test
    public void refusedInputAndRejectedVerificationShowWhy() throws Exception {
        UserInfoActivity profile = openProfile();
        profile.findViewById(R.id.ll_nickname).performClick();
        NickNameEditActivity edit = follow(profile);
        ((TextView) edit.findViewById(R.id.et_content)).setText("   ");
        edit.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        AuthActivity form = openAuth(profile);
        View apply = form.findViewById(R.id.btn_apply);
        ((TextView) form.findViewById(R.id.et_real_name)).setText("张三");
        ((TextView) form.findViewById(R.id.et_identify_number)).setText("11010519491231002X");
        // Without the hand-held photo the button stays off; the form's own check says why.
        assertFalse(apply.isEnabled());
        apply.performClick();
        assertEquals("请上传图片", ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.iv_hz_add).performClick();
        pickPhoto(form);
        assertTrue(waitFor(apply::isEnabled));
        ((TextView) form.findViewById(R.id.et_identify_number)).setText("110105194912310021");
        apply.performClick();
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
        ((TextView) form.findViewById(R.id.et_real_name)).setText("   ");
        ((TextView) form.findViewById(R.id.et_identify_number)).setText("11010519491231002X");
        apply.performClick();
        assertEquals("请输入完整信息", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        ((TextView) form.findViewById(R.id.et_real_name)).setText("张三");

        // A rejected submission offers to apply again, with the name filled in.
        ((TextView) form.findViewById(R.id.et_identify_number)).setText("11010519491231002X");
        apply.performClick();
        assertTrue(waitFor(form::isFinishing));
        // false rejects the submission made just above.
        assertTrue(server.setRealNameStatus(MOBILE, false));
        AuthResultActivity rejected = openAuth(profile);
        assertEquals("认证未通过", text(rejected, R.id.tv_auth_progress));
        assertEquals("重新申请", text(rejected, R.id.btn_bottom));
        // The re-apply button opens a new form with the earlier name already filled in.
        rejected.findViewById(R.id.btn_bottom).performClick();
        AuthActivity again = follow(rejected);
        assertEquals("张三", text(again, R.id.et_real_name));
    }
}

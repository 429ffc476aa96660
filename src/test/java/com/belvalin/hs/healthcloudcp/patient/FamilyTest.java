/*
 * Robolectric tests that drive the family-member screens from start to finish: adding a member
 * through the relation, number and detail screens, editing, swipe-deleting, refusing deletion
 * while a booking exists, and the member picker used by booking forms. Each test logs in first;
 * some seed members and bookings through MyAppointTest's helpers. Screens are chained with follow,
 * and results are handed back to each caller by hand, either by intent or by request code. Touch
 * helpers simulate the swipe that opens a row's delete menu and the tap on a title-bar action.
 */
package com.belvalin.hs.healthcloudcp.patient;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.view.swipemenurecyclerview.SwipeMenuRecyclerView;
import com.belvalin.hs.healthcloudcp.patient.entity.BabyInfo;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.vaccine.AddBabyActivity;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.vaccine.AddBabyInfoActivity;
import com.belvalin.hs.healthcloudcp.patient.module.main.address.AddressActivity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.BabyListActivity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.FamilyListForAppointActivity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.FamilyRelationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.belvalin.hs.healthcloudcp.patient.MyAppointTest.addMember;
import static org.robolectric.Shadows.shadowOf;

/** Add a family member, view / edit / delete, and the family picker of the booking forms. */
@RunWith(RobolectricTestRunner.class)
public class FamilyTest extends AppTest {

    /** Hands the finished callee's result back to the caller, as the system would (callees of distinct screens). */
    static void returnResult(Activity caller, Activity callee) {
        // Robolectric matches callee.getIntent() against the intents the caller started for a
        // result to find the request code. This only works when each callee's intent is distinct.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /** The request code of the activity the caller started for a result last (read before follow). */
    static int requestCode(Activity caller) {
        // Peeks without consuming, so the started activity can still be followed afterwards.
        return shadowOf(caller).peekNextStartedActivityForResult().requestCode;
    }

    /** The same by request code, for a chain of one screen started for results in turn (AddressItemActivity). */
    static void returnResult(Activity caller, int requestCode, Activity callee) {
        // Calls onActivityResult directly with the given code, so it works even when the same
        // screen class appears more than once in the chain.
        shadowOf(caller).callOnActivityResult(requestCode, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }


    /** Picks a street through AddressActivity for the address row and brings the result back to the form. */
    private void pickAddress(AddBabyInfoActivity form, int row, String detail) {
        form.findViewById(row).performClick();
        int formCode = requestCode(form);
        AddressActivity address = follow(form);
        address.findViewById(R.id.ll_street).performClick();
        int addressCode = requestCode(address);
        Activity streets = follow(address);
        // Lists load asynchronously, so the test waits until the street text is shown before
        // tapping it.
        assertTrue(waitFor(() -> find(streets.getWindow().getDecorView(), "城北街道") != null));
        click(streets, "城北街道");
        int streetsCode = requestCode(streets);
        Activity committees = follow(streets);
        assertTrue(waitFor(() -> find(committees.getWindow().getDecorView(), "西关社区居委会") != null));
        click(committees, "西关社区居委会");
        // Results go back innermost first: committees to streets, then streets to the address
        // screen. Each screen can only finish with its child's choice once that choice has
        // arrived.
        returnResult(streets, streetsCode, committees);
        returnResult(address, addressCode, streets);
        type(address, R.id.et_address_detail, detail);
        // The address screen must finish before its result is handed to the form.
        address.findViewById(R.id.btn_ok).performClick();
        assertTrue(address.isFinishing());
        returnResult(form, formCode, address);
    }

    private AddBabyInfoActivity startAdd(BabyListActivity list, String relation, String idNumber) {
        list.findViewById(R.id.ll_add_baby).performClick();
        FamilyRelationActivity relations = follow(list);
        click(relations, relation);
        AddBabyActivity add = follow(relations);
        type(add, R.id.et_certificate, idNumber);
        add.findViewById(R.id.btn_next).performClick();
        // The number screen starts the detail form only after its lookup returns, so the test
        // waits for that start.
        assertTrue(waitFor(() -> shadowOf(add).peekNextStartedActivity() != null));
        return follow(add);
    }

    @Test
    public void addTwoMembersOneFromTheRegistryOneTypedIn() {
        login("13800000001");
        BabyListActivity list = Robolectric.buildActivity(BabyListActivity.class).setup().get();
        // With no members yet, the list shows its empty message.
        assertTrue(waitFor(() -> visibleTexts(list).contains("您还没有添加家庭成员")));

        // A number the registry knows: name, sex, birthday, phone and both addresses come filled in, the name locked.
        AddBabyInfoActivity mother = startAdd(list, "妈妈", "110114199203150026");
        EditText name = mother.findViewById(R.id.et_name);
        assertEquals("王丽", name.getText().toString());
        // When the registry knows the number, its fields are prefilled and the name field is
        // disabled.
        assertFalse(name.isEnabled());
        mother.findViewById(R.id.btn_next).performClick();
        assertTrue(waitFor(mother::isFinishing));

        // An unknown number: everything typed or picked, addresses through the address screen.
        AddBabyInfoActivity father = startAdd(list, "爸爸", "110114198506120030");
        type(father, R.id.et_name, "陈建国");
        father.findViewById(R.id.rl_sex).performClick();
        // The sex and birthday wheels are confirmed on their default rows.
        ShadowDialog.getLatestDialog().findViewById(R.id.wheel_ok).performClick();
        father.findViewById(R.id.rl_birthday).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.wheel_ok).performClick();
        type(father, R.id.et_phone, "13900000009");
        pickAddress(father, R.id.rl_register_address, "1号院");
        pickAddress(father, R.id.rl_now_address, "2号院");
        father.findViewById(R.id.btn_next).performClick();
        assertTrue(waitFor(father::isFinishing));

        assertTrue(waitFor(() -> visibleTexts(list).contains("陈建国") && visibleTexts(list).contains("王丽")));
        assertTrue(visibleTexts(list).contains("成人"));
        click(list, "陈建国");
        AddBabyInfoActivity saved = follow(list);
        // Each saved address is expected to read as region, street, committee and typed detail, in
        // that order.
        assertEquals("北京市市辖区昌平区城北街道西关社区居委会1号院", ((TextView) saved.findViewById(R.id.tv_register_address)).getText().toString());
        assertEquals("北京市市辖区昌平区城北街道西关社区居委会2号院", ((TextView) saved.findViewById(R.id.tv_now_address)).getText().toString());
    }

    /** Swipes the row left to open its menu, then taps the menu (its one item, "删除"). */
    static void swipeMenu(SwipeMenuRecyclerView list, int row) {
        View child = list.getChildAt(row);
        // Starts 10 px inside the row's right edge, at mid-height.
        float y = child.getTop() + child.getHeight() / 2f;
        float x = child.getRight() - 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            // Five moves of 80 px each carry the touch 400 px left by t+50; the lift at t+60 opens
            // the row's menu.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 80, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - 400, y, 0));
        // Lets the open animation settle, so the menu sits under the original x before the tap at
        // t+600.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 650, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The title bar's right-hand action of the screen. */
    static void clickTitleAction(Activity activity) {
        ViewGroup bar = activity.findViewById(R.id.titlebar);
        View last = null;
        // Keeps the last touchable with a click listener, taken as the right-hand action. The bar
        // must hold at least one, or last stays null and the click throws.
        for (View v : bar.getTouchables()) if (v.hasOnClickListeners()) last = v;
        last.performClick();
    }

    @Test
    public void membersAreListedEditedAndDeleted() {
        login("13800000001");
        addMember("110114198506120030", "陈建国", "1", "1985-06-12");
        addMember("110114199203150026", "王丽", "2", "1992-03-15");
        BabyListActivity list = Robolectric.buildActivity(BabyListActivity.class).setup().get();
        assertTrue(waitFor(() -> visibleTexts(list).contains("陈建国") && visibleTexts(list).contains("王丽")));

        click(list, "陈建国");
        AddBabyInfoActivity edit = follow(list);
        assertTrue(visibleTexts(edit).contains("编辑家人"));
        type(edit, R.id.et_name, "陈建民");
        edit.findViewById(R.id.btn_next).performClick();
        assertTrue(waitFor(edit::isFinishing));
        assertTrue(waitFor(() -> visibleTexts(list).contains("陈建民")));

        // Row 1 of the adult list is the second seeded member; confirming the dialog deletes it.
        swipeMenu(list.findViewById(R.id.recycler_view_adult), 1);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertTrue(waitFor(() -> !visibleTexts(list).contains("王丽")));
        // A freshly built list must also omit the deleted member, showing the deletion reached the
        // server and not only the adapter.
        BabyListActivity again = Robolectric.buildActivity(BabyListActivity.class).setup().get();
        assertTrue(waitFor(() -> visibleTexts(again).contains("陈建民")));
        assertFalse(visibleTexts(again).contains("王丽"));
    }

    @Test
    public void aMemberWithABookingIsNotDeleted() {
        login("13800000001");
        MyAppointTest.bookChild(addMember(MyAppointTest.CHILD_ID, "李小宝", "1", "2022-05-10"), true);
        BabyListActivity list = Robolectric.buildActivity(BabyListActivity.class).setup().get();
        assertTrue(waitFor(() -> visibleTexts(list).contains("李小宝")));
        swipeMenu(list.findViewById(R.id.recycler_view_child), 0);
        // A child with a booking cannot be deleted by swipe; a toast explains why.
        assertEquals("您已预约接种，请预约结束后删除宝宝", ShadowToast.getTextOfLatestToast());

        click(list, "李小宝");
        AddBabyInfoActivity edit = follow(list);
        clickTitleAction(edit);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        // Deleting from the edit screen is refused the same way, and the screen stays open.
        assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("您已预约接种")));
        assertFalse(edit.isFinishing());
    }

    @Test
    public void bookingFormPicksAnAdultOfTheFamily() {
        login("13800000001");
        addMember("110114198506120030", "陈建国", "1", "1985-06-12");
        addMember("110114199203150026", "王丽", "2", "1992-03-15");
        Intent pickMother = new Intent(app(), FamilyListForAppointActivity.class)
                .putExtra(BabyListActivity.QUERY_TYPE_KEY, BabyListActivity.QUERY_TYPE_MOTHER);
        FamilyListForAppointActivity picker = Robolectric.buildActivity(FamilyListForAppointActivity.class, pickMother).setup().get();
        // The mother query lists only the member seeded with sex code "2"; the other adult is
        // filtered out.
        assertTrue(waitFor(() -> visibleTexts(picker).contains("王丽")));
        assertFalse(visibleTexts(picker).contains("陈建国"));
        click(picker, "王丽");
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The chosen member comes back in the result intent as a serialized BabyInfo under
        // "baby_info".
        BabyInfo chosen = (BabyInfo) shadowOf(picker).getResultIntent().getSerializableExtra("baby_info");
        assertEquals("110114199203150026", chosen.cardNum);
    }

    @Test
    public void invalidNumberAndIncompleteFormAreRefused() {
        login("13800000001");
        AddBabyActivity add = Robolectric.buildActivity(AddBabyActivity.class, new Intent().putExtra("extra_relation", "13")).setup().get();
        add.findViewById(R.id.btn_next).performClick();
        // An empty number is refused before any check of its format.
        assertEquals("请输入证件号码", ShadowToast.getTextOfLatestToast());
        // This number differs from the accepted one below only in its last check digit, so it must
        // be refused without starting the next screen.
        type(add, R.id.et_certificate, "110114202403010058");
        add.findViewById(R.id.btn_next).performClick();
        assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(add).peekNextStartedActivity());

        type(add, R.id.et_certificate, "110114202403010057");
        add.findViewById(R.id.btn_next).performClick();
        assertTrue(waitFor(() -> shadowOf(add).peekNextStartedActivity() != null));
        AddBabyInfoActivity form = follow(add);
        type(form, R.id.et_name, "陈小宝");
        type(form, R.id.et_phone, "13900000009");
        // Name and phone alone are not enough: with sex, birthday and addresses unset, the form
        // refuses to save and stays open.
        form.findViewById(R.id.btn_next).performClick();
        assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }
}

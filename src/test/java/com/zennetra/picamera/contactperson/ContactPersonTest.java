package com.zennetra.picamera.contactperson;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.friend.model.FriendInfo;
import com.zennetra.picamera.login.SignedIn;
import com.zennetra.picamera.mine.SettingUserPhotoActivity;
import com.zennetra.picamera.setting.AccountManagerActivity;
import com.zennetra.picamera.setting.OperationLogActivity;
import com.zennetra.picamera.skyhttp.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import standin.CloudServer;
import standin.World;

/** A camera's contacts (camera settings): the phone rule, adding a registered user, the list read back, privileges, editing (name and photo). */
@RunWith(RobolectricTestRunner.class)
public class ContactPersonTest {

    @Test
    public void addsAContactThatTheListShows() throws Exception {
        SignedIn.withCameras();
        CameraInfo camera = App.getInstance().getSessionHolder().getCameras().get(0);
        Intent open = new Intent(App.getInstance(), ContactPersonActivity.class).putExtra("extra_iot_id", camera.getIotId());
        ContactPersonActivity list = Robolectric.buildActivity(ContactPersonActivity.class, open).setup().get();
        list.findViewById(R.id.view_add).performClick();
        ContactPersonManagerActivity add = Robolectric.buildActivity(ContactPersonManagerActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        EditText phone = add.findViewById(R.id.view_input_phone_number);
        ((EditText) add.findViewById(R.id.view_input_nickname)).setText("Grandpa");
        phone.setText("123");
        add.findViewById(R.id.view_confirm).performClick();
        assertEquals(add.getString(R.string.current_phone_not_correct), ShadowToast.getTextOfLatestToast());

        String friend = World.get().otherOwners.get(0).phone;
        phone.setText(friend);
        add.findViewById(R.id.view_confirm).performClick();
        String added = add.getString(R.string.add_contact_person_success);
        SignedIn.idleUntil(() -> added.equals(ShadowToast.getTextOfLatestToast()));
        List<ContactPersonInfo> contacts = com.zennetra.picamera.skyhttp.ApiClient.getInstance()
                .getDeviceContactList(camera.getProductKey(), camera.getDeviceName(), camera.getIotId()).blockingFirst().getData();
        assertEquals(1, contacts.size());
        assertEquals(friend, contacts.get(0).getPhone());

        // back on the list: the contact's delete button, confirmed, removes it from the camera
        list = Robolectric.buildActivity(ContactPersonActivity.class, open).setup().get();
        ExpandableListView shown = list.findViewById(R.id.view_expand_list);
        SignedIn.idleUntil(() -> shown.getExpandableListAdapter() != null && shown.getExpandableListAdapter().getGroupCount() > 0);
        shown.getExpandableListAdapter().getChildView(0, 0, true, null, shown).findViewById(R.id.view_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("contact_person_delete");
        confirm.getDialog().findViewById(R.id.view_right).performClick();
        String deleted = list.getString(R.string.delete_success);
        SignedIn.idleUntil(() -> deleted.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, com.zennetra.picamera.skyhttp.ApiClient.getInstance()
                .getDeviceContactList(camera.getProductKey(), camera.getDeviceName(), camera.getIotId()).blockingFirst().getData().size());
    }

    @Test
    public void setsTheNewContactsPrivilegesAndEditsItsName() throws Exception {
        SignedIn.withCameras();
        CameraInfo camera = App.getInstance().getSessionHolder().getCameras().get(0);
        Intent open = new Intent(App.getInstance(), ContactPersonActivity.class).putExtra("extra_iot_id", camera.getIotId());
        ContactPersonActivity list = Robolectric.buildActivity(ContactPersonActivity.class, open).setup().get();
        list.findViewById(R.id.view_add).performClick();
        ContactPersonManagerActivity add = Robolectric.buildActivity(ContactPersonManagerActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        World.Owner friend = World.get().otherOwners.get(0);
        ((EditText) add.findViewById(R.id.view_input_nickname)).setText("Grandpa");
        ((EditText) add.findViewById(R.id.view_input_phone_number)).setText(friend.phone);
        add.findViewById(R.id.view_confirm).performClick();

        // a new contact who has no share of the camera yet: the privilege panel, playback switched off
        PopupWindow[] panel = new PopupWindow[1];
        SignedIn.idleUntil(() -> (panel[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null);
        View content = panel[0].getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 320, 2000);
        RecyclerView switches = content.findViewById(R.id.view_permission_list);
        ((CheckBox) switches.findViewHolderForAdapterPosition(1).itemView).setChecked(false);
        content.findViewById(R.id.view_confirm_button).performClick();
        SignedIn.idleUntil(add::isFinishing);
        FriendInfo shared = ApiClient.getService().getUserFriendPrivilegeList(camera.getIotId()).execute().body().getFriendList().get(0);
        assertEquals(friend.phone, shared.getPhone());
        assertEquals("[live=1, playback=0]", shared.getPrivileges().subList(0, 2).stream()
                .map(p -> p.getName() + "=" + p.getEnable()).collect(Collectors.toList()).toString());
        // the share is in the account's operation log (account management)
        AccountManagerActivity account = Robolectric.buildActivity(AccountManagerActivity.class).setup().get();
        account.findViewById(R.id.view_operation_log).performClick();
        OperationLogActivity log = Robolectric.buildActivity(OperationLogActivity.class, shadowOf(account).getNextStartedActivity()).setup().get();
        assertTrue(((ListView) log.findViewById(R.id.acct_log_list)).getItemAtPosition(0).toString().contains(camera.getDisplayName()));

        // tapping the contact on the list edits it: a new nickname, read back from the cloud
        list = Robolectric.buildActivity(ContactPersonActivity.class, open).setup().get();
        ExpandableListView shown = list.findViewById(R.id.view_expand_list);
        SignedIn.idleUntil(() -> shown.getExpandableListAdapter() != null && shown.getExpandableListAdapter().getGroupCount() > 0);
        shown.getExpandableListAdapter().getChildView(0, 0, true, null, shown).callOnClick();
        ContactPersonManagerActivity edit = Robolectric.buildActivity(ContactPersonManagerActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        edit.findViewById(R.id.view_user_photo).performClick();   // a new photo from the bundled avatars
        Intent pick = shadowOf(edit).getNextStartedActivity();
        SettingUserPhotoActivity photo = Robolectric.buildActivity(SettingUserPhotoActivity.class, pick).setup().visible().get();
        RecyclerView avatars = photo.findViewById(R.id.view_optional_avatar);
        SignedIn.idleUntil(() -> avatars.getChildCount() > 0);
        avatars.getChildAt(0).performClick();
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, shadowOf(photo).getResultIntent());
        ((EditText) edit.findViewById(R.id.view_input_nickname)).setText("Grandpa Joe");
        edit.findViewById(R.id.view_confirm).performClick();
        SignedIn.idleUntil(edit::isFinishing);
        assertEquals("Grandpa Joe", ApiClient.getInstance()
                .getDeviceContactList(camera.getProductKey(), camera.getDeviceName(), camera.getIotId()).blockingFirst().getData().get(0).getNickname());
        String image = ApiClient.getInstance()
                .getDeviceContactList(camera.getProductKey(), camera.getDeviceName(), camera.getIotId()).blockingFirst().getData().get(0).getImage();
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets/avatar/avatar_1.png")), CloudServer.get().file(image));
    }
}

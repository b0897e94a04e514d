package com.zennetra.picamera.contactperson;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;

import androidx.fragment.app.DialogFragment;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.login.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.World;

/** A camera's contacts (camera settings): the phone rule, adding a registered user, the list read back. */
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
}

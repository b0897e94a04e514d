package com.zennetra.picamera.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.Start;
import com.zennetra.picamera.camera.view.SkyOttControlLayout;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.home.tabcamera.TvVideoCallItemView;
import com.zennetra.picamera.login.SignedIn;
import com.zennetra.picamera.newcamera.common.TvNamedDeviceActivity;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.tvtelephonecall.VideoCallingActivity;
import com.zennetra.picamera.utils.AppConstants;
import com.zennetra.picamera.view.CommonSettingItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.CloudServer;
import standin.World;

/** The TVs (call rooms) on Home: the account's own, which its settings rename and unbind, and a friend's, which they delete. */
@RunWith(RobolectricTestRunner.class)
public class TvVideoCallSettingTest {

    @Test
    public void homeRowOfTheTvOpensSettingsThatRenameAndUnbindIt() throws Exception {
        Start.bindServices(RuntimeEnvironment.getApplication());   // Home binds the push service
        SignedIn.withCameras();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TvVideoCallItemView[] row = {tvRow(home)};
        World.Device tv = World.get().device(row[0].getCameraInfo().getIotId());
        assertEquals("7", tv.productType);
        row[0].findViewById(R.id.view_icon_setting).performClick();
        ActivityController<TvVideoCallSettingActivity> controller =
                Robolectric.buildActivity(TvVideoCallSettingActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        TvVideoCallSettingActivity settings = controller.get();
        CommonSettingItemView name = settings.findViewById(R.id.view_device_manager);
        assertEquals(tv.nickName, name.getRightTitle());

        name.performClick();
        TvNamedDeviceActivity rename = Robolectric.buildActivity(TvNamedDeviceActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        ((EditText) rename.findViewById(R.id.view_device_name)).setText("Living room TV");
        rename.findViewById(R.id.view_complete).performClick();
        SignedIn.idleUntil(rename::isFinishing);
        assertEquals("Living room TV", tv.nickName);
        controller.pause().resume();
        assertEquals("Living room TV", name.getRightTitle());

        settings.findViewById(R.id.view_delete_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("tv_delete_confirm"))
                .getDialog().findViewById(R.id.view_right).performClick();
        Intent[] next = new Intent[1];
        SignedIn.idleUntil(() -> (next[0] = shadowOf(settings).getNextStartedActivity()) != null);
        assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
        assertNull(tv.owner);
        assertTrue(World.get().unbound().contains(tv));
    }

    @Test
    public void aTvAFriendSharesShowsOnHomeAndItsDeleteEndsTheShare() throws Exception {
        Start.bindServices(RuntimeEnvironment.getApplication());
        Intent intent = SignedIn.session();
        World.Device tv = World.get().device("iot-tv-01");
        tv.owner = World.get().otherOwners.get(0).userId;   // a neighbour's TV
        assertTrue(ApiClient.getShareService().addFriend(tv.iotId).execute().body().isSuccess());   // added as a friend device
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        TvVideoCallItemView row = tvRow(home);
        assertEquals(AppConstants.CallChannelType.CALLROOMFRIEND.getValue(), row.getCameraInfo().getRoomTitle());
        assertEquals(tv.nickName, ((TextView) row.findViewById(R.id.view_title_text)).getText().toString());

        row.findViewById(R.id.view_icon_setting).performClick();
        TvVideoCallSettingActivity settings =
                Robolectric.buildActivity(TvVideoCallSettingActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.view_device_manager).performClick();   // only its owner renames it
        assertEquals(settings.getString(R.string.rename_failed_1), ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.view_delete_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("tv_delete_confirm"))
                .getDialog().findViewById(R.id.view_right).performClick();
        Intent[] next = new Intent[1];
        SignedIn.idleUntil(() -> (next[0] = shadowOf(settings).getNextStartedActivity()) != null);
        assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(ApiClient.getInstance().getUserPrivileges().execute().body().getPrivileges().isEmpty());
        assertEquals(tv.owner, World.get().otherOwners.get(0).userId);   // still the neighbour's
    }

    /** The OTT panel's call button opens the calling screen on the room the cloud created for the call. */
    @Test
    public void ottCallButtonOpensTheCallingScreenOnItsRoom() throws Exception {
        SignedIn.withCameras();
        CloudServer.get().setPaid("callMinutes", true);
        Activity live = Robolectric.buildActivity(Activity.class).setup().get();
        SkyOttControlLayout panel = new SkyOttControlLayout(live, null);
        panel.setPhoneCallCamera(App.getInstance().getSessionHolder().getCameraById("iot-tv-01"));
        panel.findViewById(R.id.view_phone_call_btn).performClick();
        Intent[] next = new Intent[1];
        SignedIn.idleUntil(() -> (next[0] = shadowOf(live).getNextStartedActivity()) != null);
        ViewGroup calling = Robolectric.buildActivity(VideoCallingActivity.class, next[0]).setup().get().findViewById(android.R.id.content);
        assertTrue(((TextView) ((ViewGroup) calling.getChildAt(0)).getChildAt(0)).getText().toString().contains("room-"));
    }

    /** The TV row of Home's device list, once the list shows it. */
    private static TvVideoCallItemView tvRow(HomeActivity home) throws InterruptedException {
        RecyclerView list = home.findViewById(R.id.layout_vertical_view);
        TvVideoCallItemView[] row = new TvVideoCallItemView[1];
        SignedIn.idleUntil(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 320, 8000);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (list.getChildAt(i) instanceof TvVideoCallItemView) {
                    row[0] = (TvVideoCallItemView) list.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        assertNotNull(row[0]);
        return row[0];
    }
}

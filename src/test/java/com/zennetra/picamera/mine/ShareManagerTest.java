package com.zennetra.picamera.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.friend.FriendManagerActivity;
import com.zennetra.picamera.friend.FriendShareActivity;
import com.zennetra.picamera.friend.model.FriendInfo;
import com.zennetra.picamera.login.SignedIn;
import com.zennetra.picamera.skyhttp.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.World;

/** Share manager (settings tab): the owned cameras listed, one shared with a new friend, then unshared. */
@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {

    private static boolean shared(String iotId) throws Exception {
        FriendInfo friend = ApiClient.getService().getUserFriendPrivilegeList(iotId).execute().body().getFriendList().get(0);
        return !friend.getPrivileges().isEmpty();
    }

    @Test
    public void sharesAnOwnedCameraWithAFriendAndStops() throws Exception {
        SignedIn.withCameras();
        ShareManagerActivity manager = Robolectric.buildActivity(ShareManagerActivity.class).setup().visible().get();
        RecyclerView cameras = manager.findViewById(R.id.view_list);
        SignedIn.idleUntil(() -> cameras.getChildCount() > 0);
        cameras.getChildAt(0).performClick();
        Intent open = shadowOf(manager).getNextStartedActivity();
        FriendShareActivity share = Robolectric.buildActivity(FriendShareActivity.class, open).setup().visible().get();
        String iotId = open.getStringExtra("extra_iot_id");

        ((EditText) share.findViewById(R.id.acct_friend_phone)).setText(World.get().otherOwners.get(0).phone);
        share.findViewById(R.id.acct_friend_add).performClick();
        ListView friends = share.findViewById(R.id.acct_friend_list);
        SignedIn.idleUntil(() -> friends.getCount() == 1);
        friends.performItemClick(null, 0, 0);
        SignedIn.idleUntil(() -> String.valueOf(friends.getItemAtPosition(0)).endsWith(share.getString(R.string.acct_shared)));
        assertTrue(shared(iotId));
        friends.performItemClick(null, 0, 0);
        SignedIn.idleUntil(() -> String.valueOf(friends.getItemAtPosition(0)).endsWith(share.getString(R.string.acct_not_shared)));
        assertEquals(false, shared(iotId));

        // the friend manager (settings tab) lists the friend; deleting it ends the friendship in the cloud
        FriendManagerActivity manage = Robolectric.buildActivity(FriendManagerActivity.class).setup().get();
        ListView all = manage.findViewById(R.id.acct_list);
        SignedIn.idleUntil(() -> all.getCount() == 1);
        all.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) manage.getSupportFragmentManager().findFragmentByTag("delete_friend")).getDialog().findViewById(R.id.view_right).performClick();
        SignedIn.idleUntil(() -> all.getCount() == 0);
        assertTrue(ApiClient.getService().getUserFriendList().execute().body().getFriendList().isEmpty());
    }
}

package com.zennetra.picamera.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.login.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.CloudServer;

/** Profile photo: a bundled avatar picked from the profile is uploaded; the cloud serves it back. */
@RunWith(RobolectricTestRunner.class)
public class AvatarTest {

    @Test
    public void aPickedAvatarIsUploaded() throws Exception {
        SignedIn.session();
        PersonalProfileActivity profile = Robolectric.buildActivity(PersonalProfileActivity.class).setup().get();
        profile.findViewById(R.id.view_setting_photo).performClick();
        SettingUserPhotoActivity photo = Robolectric.buildActivity(SettingUserPhotoActivity.class, shadowOf(profile).getNextStartedActivity()).setup().visible().get();
        RecyclerView avatars = photo.findViewById(R.id.view_optional_avatar);
        SignedIn.idleUntil(() -> avatars.getChildCount() > 0);
        avatars.getChildAt(0).performClick();
        String done = photo.getString(R.string.upload_success);
        SignedIn.idleUntil(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(done, ShadowToast.getTextOfLatestToast());
        String url = shadowOf(photo).getResultIntent().getStringExtra("avatar");
        byte[] picked = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/assets/avatar/avatar_1.png"));
        assertArrayEquals(picked, CloudServer.get().file(url));   // the cloud serves what was picked
    }
}

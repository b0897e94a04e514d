package com.zennetra.picamera.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.login.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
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

    /** A photo picked from a gallery whose entry has no file path (no DATA column) is skipped: no crash, no crop. */
    @Test
    public void aGalleryPhotoWithoutAFilePathIsSkipped() throws Exception {
        SignedIn.session();
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowContentResolver.registerProviderInternal("gallery.example", new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                return new MatrixCursor(new String[]{"_display_name"});
            }
            @Override public String getType(Uri uri) { return "image/jpeg"; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        SettingUserPhotoActivity photo = Robolectric.buildActivity(SettingUserPhotoActivity.class).setup().get();
        photo.findViewById(R.id.view_choose_from_the_gallery).performClick();
        Intent pick = shadowOf(photo).getNextStartedActivity();
        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.example/images/1")));
        assertNull(shadowOf(photo).getNextStartedActivity());
    }
}

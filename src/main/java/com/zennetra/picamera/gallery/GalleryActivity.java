package com.zennetra.picamera.gallery;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.RecordingFileManager;
import com.zennetra.picamera.utils.TimestampedCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;

/**
 * The snapshots and recordings saved on the phone. Opened with the action "photo.detail.directly"
 * and the key of a File put in TimestampedCache, it shows that one picture; opened plainly (from
 * the settings tab or search), it lists the recordings of RecordingFileManager's folder and the
 * snapshots saved beside them (ImageSaver), and a tap shows a picture or plays a recording.
 */
public class GalleryActivity extends BaseActivity {
    public static final String ACTION_PHOTO_DETAIL = "photo.detail.directly";
    private static final String EXTRA_CACHE_KEY = "extra_cache_key";

    private ImageView detailView = null;
    private ListView listView = null;
    private IjkVideoView videoView = null;
    private final List<File> files = new ArrayList<>();
    private boolean resumeVideo = false;

    public static void start(Context context, String action, String cacheKey) {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.setAction(action);
        intent.putExtra(EXTRA_CACHE_KEY, cacheKey);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_gallery);
    }

    @Override
    protected void initUI() {
        detailView = findViewById(R.id.live_gallery_detail);
        listView = findViewById(R.id.live_gallery_list);
        videoView = findViewById(R.id.live_gallery_video);
        videoView.setOnPreparedListener(mp -> videoView.start());

        Intent intent = getIntent();
        if (ACTION_PHOTO_DETAIL.equals(intent.getAction())) {
            Object file = TimestampedCache.getInstance().pop(String.valueOf(intent.getStringExtra(EXTRA_CACHE_KEY)));
            if (file instanceof File) {
                showDetail((File) file);
                return;
            }
        }
        showList();
    }

    private void showList() {
        files.clear();
        RecordingFileManager fileManager = new RecordingFileManager(this);
        File[] mediaFiles = fileManager.listMediaFiles();
        if (null != mediaFiles) {
            for (File file : mediaFiles) {
                files.add(file);
            }
        }
        File[] snapshots = new File(fileManager.getMediaDirName()).listFiles((dir, name) -> name.endsWith(".jpg"));
        if (null != snapshots) {
            Collections.addAll(files, snapshots);
        }
        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getName());
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> showDetail(files.get(position)));
        listView.setVisibility(View.VISIBLE);
        detailView.setVisibility(View.GONE);
        videoView.stopPlayback();
        videoView.setVisibility(View.GONE);
    }

    private void showDetail(File file) {
        if (file.getName().endsWith(".mp4")) {
            videoView.setVideoURI(Uri.fromFile(file));
            videoView.setVisibility(View.VISIBLE);
        } else {
            detailView.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
            detailView.setVisibility(View.VISIBLE);
        }
        listView.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != videoView) {
            resumeVideo = videoView.isPlaying();
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != videoView && resumeVideo) {
            resumeVideo = false;
            videoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        if (null != videoView) {
            videoView.release(true);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // From a picture or recording opened out of the list, back returns to the list.
        if (listView.getVisibility() != View.VISIBLE && !files.isEmpty()) {
            showList();
            return;
        }
        super.onBackPressed();
    }
}

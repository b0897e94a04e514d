/*
 * Lets the user choose an avatar from a grid of bundled asset images, a new camera photo or a
 * gallery image, and returns the choice through the activity result. Camera and gallery images
 * first pass through a system crop activity. In upload mode the chosen image is loaded into a file
 * with Glide and posted as multipart on an IO thread. The returned URL then goes into the result
 * intent and into the stored user record. In local mode the path is returned directly. Request
 * codes and file paths are kept in fields between launching an activity and handling its result,
 * and `resultIntent` must exist before any selection or upload callback writes to it.
 */
package com.zennetra.picamera.mine;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.MenuItem;
import com.zennetra.picamera.bean.response.UploadResponse;
import com.zennetra.picamera.config.UserEntity;
import com.zennetra.picamera.devicesetting.sky.OptionalAdapter;
import com.zennetra.picamera.devicesetting.sky.PictureSelectorRecyclerView;
import com.zennetra.picamera.greendao.database.TbUserDao;
import com.zennetra.picamera.greendao.database.DaoSession;
import com.zennetra.picamera.skyhttp.ApiClient;
import com.zennetra.picamera.skyhttp.login.LoginBusiness2;
import com.zennetra.picamera.utils.PermissionUtils;
import com.zennetra.picamera.view.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;

public class SettingUserPhotoActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = SettingUserPhotoActivity.class.getSimpleName();

    /** 上传模式 */
    public static final int MODE_UPLOAD = 0;
    /** 本地模式 */
    public static final int MODE_LOCAL = 1;

    /** 选择模式 */
    private int mode = MODE_UPLOAD;

    /**
     * Values returned by PermissionUtils: 0 means the action may start at once. Any other value is
     * matched against the request code in onRequestPermissionsResult.
     */
    private int cameraPermissionCode;
    private int galleryPermissionCode;

    /**
     * Fixed file in the external cache directory, so each capture overwrites the previous one; it
     * becomes the crop input when the camera result arrives.
     */
    private String cameraImagePath;
    /**
     * Set in startCrop to a new timestamped name and read back when the crop result arrives,
     * either to return it or to upload it.
     */
    private String croppedImagePath;

    /**
     * Request codes come from genRequestCode at each launch, and onActivityResult compares against
     * these fields to tell camera, gallery and crop results apart. Until a launch sets them, they
     * hold 0.
     */
    private int cameraRequestCode;
    private int pickRequestCode;
    private int cropRequestCode;

    /**
     * Square side length in pixels, used when the launching intent has no "crop_size" extra.
     */
    private final int DEFAULT_CROP_SIZE = 240; // 固定裁剪尺寸

    // 裁剪尺寸从Intent传入，默认240
    private int cropSize = DEFAULT_CROP_SIZE;

    private PictureSelectorRecyclerView optionalAvatarView;
    private OptionalAdapter<MenuItem> optionalAdapter;

    private DaoSession daoSession;

    /**
     * Collects the "avatar" and "is_local_avatar" extras that are returned to the caller. It is
     * created at the end of initUI.
     */
    private Intent resultIntent;

    /**
     * The code is stored before launching so the later result can be recognised as a gallery pick.
     */
    private void startPickPhoto(int requestCode) {
        pickRequestCode = requestCode;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, requestCode);
    }


    /**
     * Takes a plain file path. It is called only for uploads with reserve false, which means the
     * cropped file, and it ignores whether the delete succeeded.
     */
    private void deleteLocalFile(String assetPath) {
        File image = new File(assetPath);
        // 删除裁剪后的文件
        if (image.exists()) {
            image.delete();
        }
    }
    /**
     * Sends an existing image file to the system crop action; a missing file is logged and nothing
     * is launched. The output file goes to public Downloads as croppedAvatar<millis>.jpeg, so each
     * crop gets a distinct name.
     */
    private void startCrop(String path) {
        File originFile = new File(path);
        if (!originFile.exists()) {
            Logger.error(TAG, "cropImage, file not exists：" + path);
            return;
        }

        try {
            croppedImagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    .getAbsolutePath() + "/croppedAvatar" + System.currentTimeMillis() + ".jpeg"; // 根据实际需求设置文件类型
            Intent intent = new Intent("com.android.camera.action.CROP");


            Uri imageUri;
            Uri outputUri;
            // From API 24 on, the input is shared through FileProvider, using the package name as
            // the authority, with read and write grants; the output stays a file Uri on every
            // version.
            if (Build.VERSION.SDK_INT >= 24) {
                imageUri = FileProvider.getUriForFile(this, getPackageName(), new File(path));
                outputUri = Uri.fromFile(new File(croppedImagePath));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                imageUri = Uri.fromFile(new File(path));
                outputUri = Uri.fromFile(new File(croppedImagePath));
            }

            intent.setDataAndType(imageUri, "image/*");
            // Locks a 1:1 aspect and a cropSize by cropSize output, for example 240 by 240 with
            // the default size.
            intent.putExtra("crop", true);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", cropSize);
            intent.putExtra("outputY", cropSize);
            intent.putExtra("return-data", true);
            intent.putExtra("scale", true);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            // A fresh code is generated here and not passed in by the caller, so the crop result
            // can be told apart from the camera or gallery result that started it.
            cropRequestCode = genRequestCode();
            startActivityForResult(intent, cropRequestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        return path.substring(path.lastIndexOf("/") + 1);
    }

    /**
     * The parent directory is created if needed before FileProvider builds the Uri that the camera
     * app writes the photo to.
     */
    private void startCameraCapture(int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 直接使用应用Cache目录
        cameraImagePath = getExternalCacheDir().getAbsolutePath() + "/cameraAvatarPicture.jpeg";

        // 使用应用Cache目录
        File imageFile = new File(cameraImagePath);
        if (!imageFile.getParentFile().exists()) {
            imageFile.getParentFile().mkdirs();
        }
        cameraRequestCode = requestCode;

        Uri imageUri = FileProvider.getUriForFile(this, getPackageName(), imageFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, requestCode);
    }

    /**
     * `uri` is either an asset URL from the grid or a cropped file path. `reserve` true keeps the
     * local file and leaves the activity open. `reserve` false deletes the cropped file after the
     * request and lets updateLocalAvatar finish the activity.
     */
    private void uploadAvatar(String uri, boolean reserve) {
        Logger.debug(TAG, "uploadSelectedAvatar: uri:" + uri);
        if (TextUtils.isEmpty(uri)) return;

        Observable.create(new ObservableOnSubscribe<Response<UploadResponse>>() {
                    @Override
                    public void subscribe(ObservableEmitter<Response<UploadResponse>> emitter) throws Exception {
                        // Glide resolves both asset URLs and plain file paths to a local file. The
                        // blocking get() is acceptable here because subscribe runs on
                        // Schedulers.io().
                        File file = Glide.with(getApplicationContext())
                                .download(uri)
                                .submit()
                                .get();
                        Logger.debug(TAG, "subscribe: file is null?" + (file == null));
                        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                        MultipartBody.Part body = MultipartBody.Part.createFormData("file", getFileName(uri), requestFile);

                        // Synchronous Retrofit call on the IO thread. An exception from the
                        // download or from the network skips onNext and reaches onError.
                        Response<UploadResponse> response = ApiClient.getService().uploadImage(body).execute();
                        // The deletion runs once the request has returned, whatever the response
                        // says.
                        if (!reserve) {
                            deleteLocalFile(uri);
                        }
                        emitter.onNext(response);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<UploadResponse>>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Do nothing
            }

            @Override
            public void onNext(Response<UploadResponse> response) {
                // Success needs both an HTTP status of 200 and a body code of 200; any other value
                // becomes err, with that code appended to the failure text.
                String err = null;
                if (200 == response.code()) {
                    UploadResponse uploadResponse = response.body();
                    if (200 == uploadResponse.getCode()) {

                        // 上传成功
                        if (uploadResponse.getData() != null && !TextUtils.isEmpty(uploadResponse.getData().getUrl())) {

                            ToastUtil.show(getString(R.string.upload_success));
                            // The caller receives the server URL, not the local path.
                            resultIntent.putExtra("avatar", uploadResponse.getData().getUrl());
                            setResult(RESULT_OK, resultIntent);
                            updateLocalAvatar(uploadResponse.getData().getUrl(), reserve);
                        } else {
                            Log.w(TAG, "uploadSelectedAvatar failed. response: " +  response);
                            ToastUtil.show(getString(R.string.no_image_path_was_obtained));
                        }
                    } else {
                        err = getString(R.string.upload_failed) + uploadResponse.getCode();
                    }
                } else {
                    err = getString(R.string.upload_failed) + response.code();
                }

                if (err != null) {
                    Log.w(TAG, "uploadSelectedAvatar failed. response: " +  response);
                    ToastUtil.show(err);
                }
            }

            // Returns RESULT_CANCELED, but still puts the local uri in the "avatar" extra so the
            // caller can see what was attempted.
            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();

                resultIntent.putExtra("avatar", uri);

                ToastUtil.show(getString(R.string.upload_failed));
                setResult(RESULT_CANCELED, resultIntent);
            }

            @Override
            public void onComplete() {
                // Do nothing
            }
        });
    }

    /**
     * Called from onCreate before the layout is set. Missing extras fall back to MODE_UPLOAD and
     * DEFAULT_CROP_SIZE.
     */
    @Override
    protected void getData() {
        if (getIntent() != null) {
            Intent intent = getIntent();
            mode = intent.getIntExtra("extra_mode", MODE_UPLOAD);
            cropSize = intent.getIntExtra("crop_size", DEFAULT_CROP_SIZE);
        }
    }

    /**
     * Fills a 4-column grid from the "avatar" asset folder. Each item's subtitle holds the asset
     * URL, and the selection listener reads it back by position. A failed listing leaves the grid
     * empty.
     */
    @Override
    protected void initUI() {
        optionalAvatarView = (PictureSelectorRecyclerView)findViewById(R.id.view_optional_avatar);
        findViewById(R.id.view_photo_now).setOnClickListener(this);
        findViewById(R.id.view_choose_from_the_gallery).setOnClickListener(this);

        optionalAvatarView.setLayoutManager(new GridLayoutManager(this, 4));

        List<MenuItem> list = new ArrayList<>();


        AssetManager assetManager = getAssets();
        String[] files = null;
        try {
            files = assetManager.list("avatar");
            if (files != null) for (String filename : files) {
                Logger.debug(TAG, "initUI: " + filename);
                // The subtitle slot carries the full asset URL that is later returned or uploaded.
                list.add(new MenuItem(filename, "file:///android_asset/avatar/" + filename, -1));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        optionalAdapter = new OptionalAdapter(R.layout.item_optional_avatar, list);
        optionalAvatarView.setAdapter(optionalAdapter);


        optionalAvatarView.addItemDecoration(new GridItemDecoration());

        // Turning off change animations keeps items from blinking when their selected state
        // changes.
        SimpleItemAnimator simpleItemAnimator = (SimpleItemAnimator)optionalAvatarView.getItemAnimator(); // avoid blink
        if (simpleItemAnimator != null) {
            simpleItemAnimator.setSupportsChangeAnimations(false);
        }


        optionalAvatarView.setItemSelectedListener(new PictureSelectorRecyclerView.ItemSelectedListener() {
            @Override
            public void onItemSelected(int position, boolean selected) {

                String path = optionalAdapter.getItemAt(position).getSubtitle();

                // Local mode returns the asset URL flagged as a local avatar, with no upload.
                // Upload mode sends it with reserve true, so the activity stays open.
                if (mode == MODE_LOCAL) {
                    resultIntent.putExtra("avatar", path);
                    resultIntent.putExtra("is_local_avatar", true);
                    setResult(RESULT_OK, resultIntent);
                } else {
                    uploadAvatar(path, true);
                }
            }
        });

        // Sets an OK result with no data as the default, so leaving without a choice still reports
        // RESULT_OK.
        resultIntent = new Intent();
        setResult(RESULT_OK, null);
    }

    /**
     * Results other than OK are passed straight to the superclass. A camera result goes to crop. A
     * gallery result is turned into a file path, because startCrop needs a File. A crop result is
     * either returned or uploaded.
     */
    @Override
    public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        Logger.info(TAG, String.format("onActivityResult: requestCode: %s, resultCode: %s", requestCode, resultCode));
        if (resultCode != RESULT_OK) {
            super.onActivityResult(activity, requestCode, resultCode, data);
            return;
        }

        String path = null;
        if (requestCode == cameraRequestCode) {
            path = cameraImagePath;
            startCrop(path);
        } else if (requestCode == pickRequestCode) {
            Uri uri = data.getData();
            // The MediaStore DATA column gives the filesystem path behind the picked content Uri;
            // if no row or column is found, path stays null and nothing is cropped.
            String[] projection = new String[]{MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
            try {
                int index = cursor.getColumnIndex(projection[0]);
                if (index >= 0 && cursor.moveToFirst()) {
                    path = cursor.getString(index);
                }
            } finally {
                cursor.close();
            }
            if (path != null) {
                startCrop(path);
            } else {
                Logger.error(TAG, "onActivityResult, no file path for uri: " + uri);
            }
        } else if (requestCode == cropRequestCode) {
            Logger.info(TAG, "onActivityResult: path:" + croppedImagePath);
            if (mode == MODE_LOCAL) {
                resultIntent.putExtra("avatar", croppedImagePath);
                // Flagged false because this is a cropped file, not a bundled asset.
                resultIntent.putExtra("is_local_avatar", false);
                setResult(RESULT_OK, resultIntent);
            } else {
                uploadAvatar(croppedImagePath, false);
            }
        }
        super.onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Each button asks PermissionUtils for its permissions and starts at once only when 0 comes
     * back. Otherwise onRequestPermissionsResult continues the flow.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.view_choose_from_the_gallery: // 选择照片
                galleryPermissionCode = PermissionUtils.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (galleryPermissionCode == 0) {
                    startPickPhoto(genRequestCode());
                }
                break;
            case R.id.view_photo_now: // 拍照
                cameraPermissionCode = PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA});
                if (cameraPermissionCode == 0) {
                    startCameraCapture(genRequestCode());
                }
                break;
            default:
                Logger.warn(TAG, "onClick: id:" + id);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getData();
        setContentView(R.layout.activity_setting_user_photo);
    }

    /**
     * Only the first grant result is checked. A camera grant asks for both permissions again and
     * captures only if that returns 0, while a gallery grant opens the picker directly.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Logger.info(TAG, String.format("onRequestPermissionsResult: requestCode :%s", requestCode));
        if (grantResults.length < 1 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        if (requestCode == cameraPermissionCode) {
            cameraPermissionCode = PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA});
            if (cameraPermissionCode == 0) {
                startCameraCapture(genRequestCode());
            }
        } else if (requestCode == galleryPermissionCode) {
            startPickPhoto(genRequestCode());
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Spreads 50 px of horizontal spacing across a row. With 4 spans the columns get left/right
     * offsets of 0/37, 12/25, 25/12 and 37/0 under integer division. Every item gets a top of 25,
     * and the first row also gets a bottom of 25. The column is taken from position % spanCount,
     * which holds when each item fills one span.
     */
    private static class GridItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            GridLayoutManager layoutManager = (GridLayoutManager)parent.getLayoutManager();
            if (layoutManager != null) {
                int spanCount = layoutManager.getSpanCount();
                int adapterPosition = parent.getChildAdapterPosition(view);
                int groupIndex = layoutManager.getSpanSizeLookup().getSpanGroupIndex(adapterPosition, spanCount);
                if (groupIndex == 0) {
                    outRect.bottom = 25;
                }
                outRect.top = 25;
                int column = adapterPosition % spanCount + 1;
                outRect.left = 50 * (column - 1) / spanCount;
                outRect.right = 50 * (spanCount - column) / spanCount;
            }
        }
    }

    /**
     * Runs on a new thread because GreenDAO queries block. It looks up user rows whose OpenId
     * equals the current access token and writes the new avatar URL to the first one. It finishes
     * the activity only when reserve is false, that is, after a cropped upload.
     */
    private void updateLocalAvatar(String path, boolean reserve) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (daoSession == null) {
                    daoSession = App.getInstance().getDaoSession();
                }
                String token = LoginBusiness2.getInstance().getAccessToken();

                List<UserEntity> list = App.getInstance().getDaoSession().getTbUserDao().queryBuilder()
                        .where(TbUserDao.Properties.OpenId .eq(token))
                        .orderAsc(TbUserDao.Properties.OpenId) //升序
                        .list();
                if (list != null && list.size() > 0) {
                    UserEntity user = list.get(0);
                    if (user != null) {

                        user.setAvatar(path);
                        Logger.info(TAG, "run: avatar " + path);
                        daoSession.getTbUserDao().update(user);

                        if (!reserve) {
                            finish();
                        }
                    }
                }
            }
        }).start();
    }
}

package com.zennetra.picamera.login;

import android.os.Bundle;

import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;

/**
 * Shows only the login layout. initUI is left empty, so nothing is wired up here.
 */
public class LoginActivity extends BaseActivity {
    private static final String TAG = LoginActivity.class.getSimpleName();

    @Override
    protected void initUI() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }
}

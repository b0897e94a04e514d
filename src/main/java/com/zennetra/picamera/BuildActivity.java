/*
 * Debug screen that lists every public field of the app's BuildConfig class, read by reflection,
 * plus the current xlog setting. A switch turns xlog on or off and saves the choice in
 * preferences. DebugTapCounter opens this screen after a burst of rapid taps.
 */
package com.zennetra.picamera;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.utils.PreferenceHelper;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;

import java.lang.reflect.Field;

public class BuildActivity extends BaseActivity {

    private TextView buildInfoView = null;
    private TurnOnOffSettingItemView2 xlogSwitch;

    public static void start(Context context) {
        context.startActivity(new Intent(context, BuildActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // BaseActivity's setContentView calls initUI, so buildInfoView is assigned before
        // showBuildConfig writes to it.
        setContentView(R.layout.activity_build);
        showBuildConfig();
    }

    private void showBuildConfig() {
        try {
            // The BuildConfig class name comes from R's package. Each field becomes a "NAME:value"
            // line and the xlog state is appended last. If the class is missing or a field cannot
            // be read, the error is printed and the text is left unset.
            Class<?> onClass = Class.forName(R.class.getPackage().getName() + ".BuildConfig");
            StringBuilder builder = new StringBuilder();
            Field[] fields = onClass.getFields();
            for (int i = 0; i < fields.length; ++i) {
                Field field = fields[i];
                field.setAccessible(true);
                if (i > 0) {
                    builder.append("\n");
                }
                builder.append(field.getName())
                        .append(":")
                        .append(field.get(null));
            }
            builder.append("\n")
                    .append("XLOG_ENABLE")
                    .append(":")
                    .append(PreferenceHelper.isXlogEnable(this));
            buildInfoView.setText(builder.toString());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initUI() {
        buildInfoView = findViewById(R.id.view_build);

        xlogSwitch = findViewById(R.id.view_xlog_enable);
        // The switch starts from the stored preference. Each click applies its checked state to
        // Logger and stores it, so the next visit shows the same state.
        xlogSwitch.setChecked(PreferenceHelper.isXlogEnable(this));
        xlogSwitch.setOnClickListener(v -> {
            Logger.enableXlog(App.getInstance(), xlogSwitch.isChecked());
            PreferenceHelper.setXlogEnable(this, xlogSwitch.isChecked());
        });
    }

    public static class DebugTapCounter {
        private final int tapThreshold = 6;
        private int tapCount = 0;
        private long lastTapTime = 0;
        private Context context = null;

        public DebugTapCounter(Context context) {
            this.context = context;
        }

        /**
         * A tap less than 1000 ms after the previous one increments tapCount; a slower tap resets
         * it to 0. The first tap after a long pause counts as 0, so seven taps each under a second
         * apart reach 6, pass the check, open BuildActivity and reset the count.
         */
        public void onTap() {
            long delta = System.currentTimeMillis() - lastTapTime;
            if (delta < 1000) {
                ++tapCount;
            } else {
                tapCount = 0;
            }
            lastTapTime = System.currentTimeMillis();
            if (tapCount > 5) {
                tapCount = 0;
                Intent intent = new Intent(context, BuildActivity.class);
                context.startActivity(intent);
            }
        }
    }
}

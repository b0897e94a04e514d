/*
 * Tools screen with a network-diagnosis entry and a spinner that chooses the local player. The
 * spinner's index is saved through PreferenceHelper whenever it changes and restored when the UI
 * is built.
 */
package com.zennetra.picamera.mine;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.PreferenceHelper;
import com.zennetra.picamera.view.SpinnerSettingItemView2;

public class ToolsActivity extends BaseActivity implements View.OnClickListener {
    private SpinnerSettingItemView2 playChoiceView;
    private String[] playOptions;
    private ArrayAdapter<String> arrayAdapter;

    public static void startTools(Context context) {
        Intent intent = new Intent(context, ToolsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initUI() {
        findViewById(R.id.view_diagnose_network).setOnClickListener(this);
        playChoiceView = findViewById(R.id.view_play_choice);

        // The two options are at positions 0 and 1, which are the values stored as the player
        // preference.
        playOptions = new String[]{getString(R.string.local_play1), getString(R.string.local_play2)};
        arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, playOptions);
        playChoiceView.setAdapter(arrayAdapter);
        playChoiceView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long id) {
                // For an ArrayAdapter the item id equals the position, so the stored value is the
                // selected index.
                PreferenceHelper.setLocalPlayer(ToolsActivity.this, ((int) id));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Falls back to the first option when the selection is cleared.
                playChoiceView.setSelection(0);
            }
        });
        int player = PreferenceHelper.getLocalPlayer(this);
        // The stored value is used directly as a position, so it must be 0 or 1 to match the two
        // options.
        playChoiceView.setSelection(player);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.view_diagnose_network) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("lv://aliyun.iot.linkvisual/page/detect"));
            // Limiting the intent to this package means only an activity inside this app can
            // handle the link.
            intent.setPackage(getPackageName());
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tools);
    }
}

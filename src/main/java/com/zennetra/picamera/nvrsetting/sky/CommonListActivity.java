package com.zennetra.picamera.nvrsetting.sky;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one of a list of options: the screen shows the title, the options with the current one
 * checked, and a tap returns the picked option (extra_result) to the caller.
 */
public class CommonListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    public static final String EXTRA_RESULT = "extra_result";
    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_VALUE = "extra_value";
    private static final String EXTRA_OPTIONS = "extra_options";

    private ArrayList<String> options;

    private static Intent intent(Context context, String title, String value, List<String> options) {
        Intent intent = new Intent(context, CommonListActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_VALUE, value);
        intent.putStringArrayListExtra(EXTRA_OPTIONS, options == null ? new ArrayList<String>() : new ArrayList<>(options));
        return intent;
    }

    public static void startForResult(Activity activity, String title, String value, List<String> options, int requestCode) {
        activity.startActivityForResult(intent(activity, title, value, options), requestCode);
    }

    public static void startForResult(Fragment fragment, String title, String value, List<String> options, int requestCode) {
        fragment.startActivityForResult(intent(fragment.requireContext(), title, value, options), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_list);
    }

    @Override
    protected void initUI() {
        options = getIntent().getStringArrayListExtra(EXTRA_OPTIONS);
        if (options == null) {
            options = new ArrayList<>();
        }
        TextView title = findViewById(R.id.view_title);
        title.setText(getIntent().getStringExtra(EXTRA_TITLE));
        ListView listView = findViewById(R.id.view_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, options));
        int current = options.indexOf(getIntent().getStringExtra(EXTRA_VALUE));
        if (current >= 0) {
            listView.setItemChecked(current, true);
        }
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, options.get(position)));
        finish();
    }

    /**
     * A tap on one row of a list of texts.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, String text);
    }
}

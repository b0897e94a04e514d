// Stand-in for the fusion library's Flutter container activity (com.gtbluesky.fusion): hosts a
// FusionFragment for the route and arguments of its intent.
package com.gtbluesky.fusion.container;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

public class FusionActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setId(android.view.View.generateViewId());
        setContentView(root);
        if (savedInstanceState == null) {
            FusionFragment fragment = new FusionFragment();
            fragment.setArguments(getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras()));
            getSupportFragmentManager().beginTransaction().add(root.getId(), fragment).commitNow();
        }
    }

    public String getRouteName() {
        return getIntent().getStringExtra(FusionContainers.EXTRA_ROUTE_NAME);
    }
}

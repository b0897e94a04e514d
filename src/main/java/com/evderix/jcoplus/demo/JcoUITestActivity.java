/*
 * Hosts four alarm rule editor views, and the title handlers leave only the chosen one visible
 * while the clean handler resets whichever one is showing. initUI must run after setContentView so
 * that findViewById can resolve the views. It also fills the views list in a fixed order, and both
 * the visibility switching and the clean lookup walk that list.
 */
package com.evderix.jcoplus.demo;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.evderix.jcoplus.ui.alarm.human.HumanView;
import com.evderix.jcoplus.ui.alarm.motion.MotionAreaView;
import com.evderix.jcoplus.ui.alarm.vgline.VGLineView;
import com.evderix.jcoplus.ui.alarm.vgrect.VGRectView;
import com.xpt.picamera.R;

import java.util.ArrayList;
import java.util.List;

public class JcoUITestActivity extends AppCompatActivity {
    private static final String TAG = JcoUITestActivity.class.getSimpleName();

    private HumanView humanView = null;
    private MotionAreaView motionAreaView = null;
    private VGLineView vgLineView = null;
    private VGRectView vgRectView = null;

    /**
     * Holds the four rule views in the order initUI adds them. cleanViewOnClick depends on this
     * order because it takes the first VISIBLE entry.
     */
    private List<View> views = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_ui_test);
        initUI();
    }

    /**
     * HumanView draws nothing until video playing is true, so it is switched on here.
     * setRectData(null) gives it a fresh grid with every cell '0'.
     */
    private void initUI() {
        humanView = findViewById(R.id.view_human);
        humanView.setRectData(null);
        humanView.setVideoPlaying(true);
        views.add(humanView);

        motionAreaView = findViewById(R.id.view_motion_area);
        motionAreaView.setArea(1, 1, 3, 3);
        motionAreaView.setVideoPlaying(true);
        views.add(motionAreaView);

        vgLineView = findViewById(R.id.view_vgline);
        vgLineView.setVideoPlaying(true);
        views.add(vgLineView);

        vgRectView = findViewById(R.id.view_vgrect);
        vgRectView.setVideoPlaying(true);
        views.add(vgRectView);

        humanView.setVisibility(View.VISIBLE);
    }

    /**
     * Sets every other view in the list to INVISIBLE, then shows the human view. The other three
     * title handlers follow the same pattern for their own view.
     */
    public void humanTitleViewOnClick(View view) {
        for (View subView : views) {
            if (humanView == subView) {
                continue;
            }
            subView.setVisibility(View.INVISIBLE);
        }
        humanView.setVisibility(View.VISIBLE);
    }

    public void motionTitleViewOnClick(View view) {
        for (View subView : views) {
            if (motionAreaView == subView) {
                continue;
            }
            subView.setVisibility(View.INVISIBLE);
        }
        motionAreaView.setVisibility(View.VISIBLE);
    }

    public void vglineTitleViewOnClick(View view) {
        for (View subView : views) {
            if (vgLineView == subView) {
                continue;
            }
            subView.setVisibility(View.INVISIBLE);
        }
        vgLineView.setVisibility(View.VISIBLE);
    }

    public void vgrectTitleViewOnClick(View view) {
        for (View subView : views) {
            if (vgRectView == subView) {
                continue;
            }
            subView.setVisibility(View.INVISIBLE);
        }
        vgRectView.setVisibility(View.VISIBLE);
    }

    /**
     * Resets only the first view in list order whose visibility is VISIBLE, and does nothing if
     * none is. The motion view is reset by reapplying the same area that initUI gave it, since it
     * has no clear call here.
     */
    public void cleanViewOnClick(View view) {
        View currentView = null;
        for (View subView : views) {
            if (subView.getVisibility() == View.VISIBLE) {
                currentView = subView;
                break;
            }
        }
        if (currentView == null) {
            return;
        }
        if (currentView == humanView) {
            humanView.clearAll();
        } else if (currentView == motionAreaView) {
            motionAreaView.setArea(1, 1, 3, 3);
        } else if (currentView == vgLineView) {
            vgLineView.clear();
        } else if (currentView == vgRectView) {
            vgRectView.clear();
        }
    }
}

package app.shadow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zennetra.picamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** ShadowHelper reads the x_shadow_* attributes a view declares and draws the shadow around it; app.install's screen shows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShadowHelperTest {

    @Test
    public void drawsTheDeclaredShadowOffsetByItsMargins() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        view.layout(0, 0, 100, 50);
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.shadow_margin, "8px")
                .addAttribute(R.attr.shadow_marginTop, "4px")
                .addAttribute(R.attr.shadow_image, "@drawable/set2_check_mark")
                .build();
        ShadowHelper helper = new ShadowHelper(view);
        helper.applyAttributes("x", attrs, R.styleable.x);
        assertEquals(8, helper.marginLeft);
        assertEquals(4, helper.marginTop);
        assertEquals(8, helper.marginBottom);

        final java.util.List<String> moves = new java.util.ArrayList<>();
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888)) {
            @Override
            public void translate(float dx, float dy) {
                moves.add((int) dx + "," + (int) dy);
                super.translate(dx, dy);
            }
        };
        helper.draw(canvas);
        // the shadow image is drawn shifted up-left by the margins, then the canvas is put back
        assertEquals(java.util.Arrays.asList("-8,-4", "8,4"), moves);
    }

    @Test
    public void installerScreenShows() {
        Activity activity = Robolectric.buildActivity(app.install.MainActivity.class).setup().get();
        View root = activity.findViewById(android.R.id.content);
        assertTrue(root.isShown());
        TextView title = (TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) root).getChildAt(0)).getChildAt(0);
        assertEquals(activity.getString(R.string.installer_main_title), title.getText().toString());
    }
}

/*
 * Shows the main layout when the activity is created and does nothing else.
 */
package app.install;

import android.app.Activity;
import android.os.Bundle;

import com.sky.installandroid12.R;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
    }
}

// Stand-in for Flutter's FlutterFragment (io.flutter): a blank view where Flutter would draw;
// while attached it attaches the engine it is given to its activity, so ActivityAware plugins
// learn the activity.
package io.flutter.embedding.android;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterFragment extends Fragment {
    private FlutterEngine engine;

    /** The engine this fragment shows; subclasses hand out theirs. */
    public FlutterEngine provideFlutterEngine(Context context) {
        return null;
    }

    public FlutterEngine getFlutterEngine() {
        return engine;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        engine = provideFlutterEngine(context);
        if (engine != null && getActivity() != null) {
            engine.getActivityControlSurface().attachToActivity(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onDetach() {
        if (engine != null) engine.getActivityControlSurface().detachFromActivity();
        super.onDetach();
    }
}

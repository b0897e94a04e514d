/*
 * Fragment that shows a looping scanner GIF under a title bar whose tap closes the host activity,
 * and that tells the host FinalNodeActivity to start binding by time window each time it resumes.
 */
package com.zennetra.picamera.newcamera.wireless;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.zennetra.picamera.R;
import com.zennetra.picamera.newcamera.common.FinalNodeActivity;

public class CountDownFragment extends Fragment {

    public static CountDownFragment newInstance() {
        Bundle args = new Bundle();
        CountDownFragment fragment = new CountDownFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_countdown, container, false);
        initViews(root);
        return root;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only passes the call to the superclass; hiding or showing the fragment does not start
        // binding, which is triggered from onResume alone.
        super.onHiddenChanged(hidden);
    }

    /**
     * Requires the host to be a FinalNodeActivity, otherwise the cast throws. It runs on every
     * resume, so coming back to this screen starts binding again.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((FinalNodeActivity) requireActivity()).startBindByTimeWindow();
    }

    public void initViews(View root) {
        ImageView imageView = root.findViewById(R.id.view_countdown_bar);
        View titleView = root.findViewById(R.id.view_title);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requireActivity().finish();
            }
        });
        Glide.with(imageView).asGif().load(R.drawable.add_equipment_scanner).into(imageView);
    }
}

/*
 * Shows a title and a message in a dialog placed near the top of the window. Both texts survive
 * fragment re-creation: they are written to the saved state and read back in onCreateView.
 */
package com.zennetra.picamera.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zennetra.picamera.R;

public class SimpleMessageDialog extends DialogFragment {
    private TextView titleView;

    private TextView messageView;
    private View rootLayout;


    private CharSequence title;
    private CharSequence message;



    public SimpleMessageDialog() {
    }

    /**
     * Values given here survive re-creation only through onSaveInstanceState, since a rebuilt
     * fragment uses the empty constructor.
     */
    public SimpleMessageDialog(CharSequence title, CharSequence message){
        this.title = title;
        this.message = message;

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_simple_message, container, false);
        // A re-created dialog gets its title and message back from the saved state.
        if (savedInstanceState != null) {
            title = savedInstanceState.getCharSequence("title");
            message = savedInstanceState.getCharSequence("message");
        }
        bindViews(view);

        return view;
    }

    private void bindViews(View view) {
        // getDialog() must be non-null here, so this fragment has to be shown as a dialog.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams attr = window.getAttributes();

        // With TOP gravity, y is an offset from the top of the window, here 50 pixels.
        attr.gravity = Gravity.TOP;
        attr.y = 50;

        window.setAttributes(attr);

        titleView = view.findViewById(R.id.view_title);
        messageView = view.findViewById(R.id.view_message);
        rootLayout = view.findViewById(R.id.root_layout);



        // A null title or message leaves the matching view empty.
        titleView.setText(title);
        messageView.setText(message);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putCharSequence("title", title);
        outState.putCharSequence("message", message);
    }
}

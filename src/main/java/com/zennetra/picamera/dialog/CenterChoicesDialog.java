/*
 * Shows up to three tappable choices, each with optional text and an optional icon, and reports
 * the tapped one to a ChoiceListener. The setters only store values. onCreateView binds the views
 * through initViews, and onStart applies the stored text and drawables, hiding each text, icon or
 * divider that has nothing to show. A setter called after onStart therefore takes effect only on
 * the next start. A tap on a choice row calls the matching listener method and then dismisses the
 * dialog.
 */
package com.zennetra.picamera.dialog;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zennetra.picamera.R;

public class CenterChoicesDialog extends DialogFragment implements View.OnClickListener{
    private static final String TAG = CenterChoicesDialog.class.getSimpleName();

    /**
     * divider0 follows whether choice 1 has anything to show, and divider1 follows choice 2.
     */
    private View divider0;
    private View divider1;
    private CharSequence choice0Text;
    private CharSequence choice1Text;
    private CharSequence choice2Text;

    private TextView choice0View;
    private TextView choice1View;
    private TextView choice2View;

    private ImageView choice0Image;
    private ImageView choice1Image;
    private ImageView choice2Image;

    private Drawable choice0Drawable;
    private Drawable choice1Drawable;
    private Drawable choice2Drawable;

    private ChoiceListener choiceListener;

    private void initViews(View view) {
        choice0View = view.findViewById(R.id.view_choice_0);
        // Click listeners go on the layout_choice rows, not the text views, so onClick matches the
        // row ids.
        view.findViewById(R.id.layout_choice_0).setOnClickListener(this);
        choice1View = view.findViewById(R.id.view_choice_1);
        view.findViewById(R.id.layout_choice_1).setOnClickListener(this);

        choice2View = view.findViewById(R.id.view_choice_2);
        view.findViewById(R.id.layout_choice_2).setOnClickListener(this);

        choice0Image = view.findViewById(R.id.view_choice_img0);
        choice1Image = view.findViewById(R.id.view_choice_img1);
        choice2Image = view.findViewById(R.id.view_choice_img2);
        divider0 = view.findViewById(R.id.view_horizontal_line_0);
        divider1 = view.findViewById(R.id.view_horizontal_line_1);
    }


    /**
     * Only stores the text; onStart applies it or hides the view when it is null or empty.
     */
    public CenterChoicesDialog setChoice0Text(CharSequence choice0Text) {
        this.choice0Text = choice0Text;
        return this;
    }

    public CenterChoicesDialog setChoice1Text(CharSequence choice1Text) {
        this.choice1Text = choice1Text;
        return this;
    }

    public CenterChoicesDialog setChoice2Text(CharSequence choice2Text) {
        this.choice2Text = choice2Text;
        return this;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_choice_0:
                if (choiceListener != null) {
                    choiceListener.onChoice0();
                }
                break;
            case R.id.layout_choice_1:
                if (choiceListener != null) {
                    choiceListener.onChoice1();
                }
                break;
            case R.id.layout_choice_2:
                if (choiceListener != null) {
                    choiceListener.onChoice2();
                }
                break;
            // A click from any other view returns early and leaves the dialog open.
            default:
                return;
        }
        // Reached for each of the three choices, so the dialog closes after a tap even when no
        // listener is set.
        dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_center_choices, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // TextUtils.isEmpty treats null as empty, so a null or "" choice text hides its view. A
        // supplied value makes a previously hidden view visible again.
        if (!TextUtils.isEmpty(choice0Text)) {
            choice0View.setText(choice0Text);
            choice0View.setVisibility(View.VISIBLE);
        } else {
            choice0View.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(choice1Text)) {
            choice1View.setText(choice1Text);
            choice1View.setVisibility(View.VISIBLE);
        } else {
            choice1View.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(choice2Text)) {
            choice2View.setText(choice2Text);
            choice2View.setVisibility(View.VISIBLE);
        } else {
            choice2View.setVisibility(View.GONE);
        }

        // A null drawable hides the icon; a non-null one is shown and made visible again.
        if (choice0Drawable != null) {
            choice0Image.setImageDrawable(choice0Drawable);
            choice0Image.setVisibility(View.VISIBLE);
        } else {
            choice0Image.setVisibility(View.GONE);
        }

        if (choice1Drawable != null) {
            choice1Image.setImageDrawable(choice1Drawable);
            choice1Image.setVisibility(View.VISIBLE);
        } else {
            choice1Image.setVisibility(View.GONE);
        }

        if (choice2Drawable != null) {
            choice2Image.setImageDrawable(choice2Drawable);
            choice2Image.setVisibility(View.VISIBLE);
        } else {
            choice2Image.setVisibility(View.GONE);
        }

        // divider1 is hidden only when choice 2 has neither text nor icon; with an empty
        // choice2Text but a drawable set, it stays visible.
        if ((choice2Drawable == null) && TextUtils.isEmpty(choice2Text)) {
            divider1.setVisibility(View.GONE);
        } else {
            divider1.setVisibility(View.VISIBLE);
        }

        // Same rule for divider0, driven by choice 1 rather than choice 0.
        if ((choice1Drawable == null) && TextUtils.isEmpty(choice1Text)) {
            divider0.setVisibility(View.GONE);
        } else {
            divider0.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One method per choice, called before the dialog dismisses itself.
     */
    public interface ChoiceListener {
        void onChoice0();
        void onChoice1();
        void onChoice2();
    }

    /**
     * May be null; a tap then only dismisses the dialog.
     */
    public CenterChoicesDialog setChoiceListener(ChoiceListener choiceListener) {
        this.choiceListener = choiceListener;
        return this;
    }

    public CenterChoicesDialog setChoice0Drawable(Drawable choice0Drawable) {
        this.choice0Drawable = choice0Drawable;
        return this;
    }

    public CenterChoicesDialog setChoice1Drawable(Drawable choice1Drawable) {
        this.choice1Drawable = choice1Drawable;
        return this;
    }

    public CenterChoicesDialog setChoice2Drawable(Drawable choice2Drawable) {
        this.choice2Drawable = choice2Drawable;
        return this;
    }
}

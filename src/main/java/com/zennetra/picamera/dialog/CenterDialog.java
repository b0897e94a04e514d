/*
 * Shows a confirmation dialog with hint text, an optional title, an optional checkbox and left and
 * right buttons, configured through setters that only store values. onCreateView inflates the
 * layout named by getLayoutId and binds the views in initViews. onStart then applies the stored
 * text, colors and enabled states, so a setter called after the dialog starts shows only on the
 * next onStart. Button taps go to a ButtonListener without dismissing. A cancel reaches the
 * listener only when it also implements CancelListener.
 */
package com.zennetra.picamera.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.MovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;

public class CenterDialog extends DialogFragment implements View.OnClickListener {

	private static final String TAG = "CenterDialog";
	private String leftText;
	private boolean leftHighlighted;

	private ButtonListener listener;

	private boolean rightHighlighted;
	private boolean leftEnabled = true;
	private boolean rightEnabled = true;

	private String rightText;
	private int spareInt;
	private String spareText;
	private TextView hintView;
	private CharSequence hintText;
	private TextView rightView;
	private TextView leftView;
	private TextView titleView;
	private String titleText;
	private CheckBox checkBox;
	private String checkBoxText;
	/**
	 * Passed to the hint view on each onStart; NO_GRAVITY by default.
	 */
	private int gravity = Gravity.NO_GRAVITY;
	/**
	 * Applied to the Dialog in onStart; true by default.
	 */
	private boolean cancelOnTouchOutside = true;
	private MovementMethod movementMethod = null;

	public CenterDialog() {
		super();
	}

	/**
	 * These values are held only in fields. A fragment that the framework re-creates goes through
	 * the no-argument constructor and gets the defaults back: true and null.
	 */
	public CenterDialog(boolean cancelOnTouchOutside, MovementMethod movementMethod) {
		super();
		this.cancelOnTouchOutside = cancelOnTouchOutside;
		this.movementMethod = movementMethod;
	}

	public CenterDialog setCheckBoxText(String checkBoxText) {
		this.checkBoxText = checkBoxText;
		return this;
	}

	/**
	 * Unlike the other setters it returns nothing, so it cannot be chained.
	 */
	public void setListener(ButtonListener listener) {
		this.listener = listener;
	}

	public CenterDialog setHintText(CharSequence hintText) {
		this.hintText = hintText;
		return this;
	}

	public CenterDialog setGravity(int gravity) {
		this.gravity = gravity;
		return this;
	}

	/**
	 * Passing false also makes a visible checkbox control the left button: checking it enables the
	 * button.
	 */
	public CenterDialog setLeftEnabled(boolean leftEnabled) {
		this.leftEnabled = leftEnabled;
		return this;
	}

	/**
	 * highlighted selects colorPrimary rather than gray for the button text in onStart.
	 */
	public CenterDialog setLeftText(String leftText, boolean highlighted) {
		this.leftText = leftText;
		leftHighlighted = highlighted;
		return this;
	}

	public CenterDialog setRightEnabled(boolean rightEnabled) {
		this.rightEnabled = rightEnabled;
		return this;
	}

	public CenterDialog setRightText(String rightText, boolean highlighted) {
		this.rightText = rightText;
		rightHighlighted = highlighted;
		return this;
	}

	public CenterDialog setTitleText(String titleText) {
		this.titleText = titleText;
		return this;
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void onCancel(@NonNull DialogInterface dialog) {
		// Called when the dialog is cancelled, for example by back press or by an outside touch
		// when cancelOnTouchOutside is true.
		super.onCancel(dialog);

		Logger.d(TAG, "onCancel");

		// Only a listener that also implements CancelListener learns of a cancel; a plain
		// ButtonListener hears nothing.
		if (listener != null && listener instanceof CancelListener) {
			((CancelListener) listener).onCancel();
		}
	}

	@Override
	public void onClick(View v) {
		// With no listener, taps do nothing and the dialog stays open.
		if (listener == null) {
			return;
		}

		// Neither branch dismisses; the listener receives the dialog and decides whether to close
		// it.
		switch (v.getId()) {
		case R.id.view_left:
			listener.onLeftClick(this);
			break;
		case R.id.view_right:
			listener.onRightClick(this);
			break;
		default:
			return;
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(getLayoutId(), container, false);
		initViews(root);
		return root;
	}

	@Override
	public void onDismiss(@NonNull DialogInterface dialog) {
		super.onDismiss(dialog);
		Logger.d(TAG, "onDismiss");
	}

	@Override
	public void onStart() {
		super.onStart();
		// getDialog returns null when the fragment is not shown as a dialog, so the outside-touch
		// flag is skipped then.
		if (getDialog() != null) {
			getDialog().setCanceledOnTouchOutside(cancelOnTouchOutside);
		}

        if (movementMethod != null) {
			hintView.setMovementMethod(movementMethod);
		}

		// An empty or null hint leaves the hint text from the layout in place; gravity is applied
		// either way.
		if (!TextUtils.isEmpty(hintText)) {
			hintView.setText(hintText);
		}

		hintView.setGravity(gravity);

		if (!TextUtils.isEmpty(rightText)) {
			rightView.setText(rightText);
		}

		if (!TextUtils.isEmpty(leftText)) {
			leftView.setText(leftText);
		}

		// The title is made visible only when it has text; otherwise it keeps the visibility from
		// the layout.
		if (!TextUtils.isEmpty(titleText)) {
			titleView.setText(titleText);
			titleView.setVisibility(View.VISIBLE);
		}

		// The checkbox is shown only when its text is set, and each onStart resets it to
		// unchecked.
		if (!TextUtils.isEmpty(checkBoxText)) {
			checkBox.setText(checkBoxText);
			checkBox.setChecked(false);
			checkBox.setVisibility(View.VISIBLE);
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The gate works only when setLeftEnabled(false) was called; with the left
					// button enabled, checking the box changes nothing.
					if (leftEnabled) {
						return;
					}
					// Here leftEnabled is false, so both expressions reduce to isChecked: checked
					// enables the button with black text, unchecked disables it with gray text.
					leftView.setEnabled(!leftEnabled && isChecked);
					leftView.setTextColor(!leftEnabled && isChecked ? Color.BLACK :
							getResources().getColor(R.color.gray));
				}
			});
		}

		// Highlight colors are set on each start; a later checkbox toggle can override the left
		// color.
		leftView.setTextColor(getResources().getColor(leftHighlighted ? R.color.colorPrimary : R.color.gray));
		rightView.setTextColor(getResources().getColor(rightHighlighted ? R.color.colorPrimary : R.color.gray));

		rightView.setOnClickListener(this);

		leftView.setOnClickListener(this);

		// Restores the configured enabled states, so a left button enabled by the checkbox goes
		// back to disabled at the next onStart, in step with the box being unchecked again.
		leftView.setEnabled(leftEnabled);
		rightView.setEnabled(rightEnabled);
	}

	public int getLayoutId() {
		return R.layout.dialog_center_confirm;
	}

	protected void initViews(View root) {
		hintView = root.findViewById(R.id.view_hint);
		rightView = root.findViewById(R.id.view_right);
		leftView = root.findViewById(R.id.view_left);
		titleView = root.findViewById(R.id.view_title);
		checkBox = root.findViewById(R.id.view_checkbox);
	}

	/**
	 * Needs the views bound by onCreateView; before that, checkBox is null.
	 */
	public boolean isCheckBoxChecked() {
		return checkBox.isChecked();
	}

	public interface ButtonListener {
		void onLeftClick(CenterDialog dialog);

		void onRightClick(CenterDialog dialog);
	}

	/**
	 * Also receives onCancel when the dialog is cancelled, besides the button taps.
	 */
	public interface CancelListener extends  ButtonListener {
		void onCancel();
	}
}

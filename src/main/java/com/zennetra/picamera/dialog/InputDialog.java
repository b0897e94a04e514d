/*
 * Shows a text input dialog with a title, a hint and left and right buttons; each button hands the
 * listener the editor's current text. The setters store values that onStart applies to the views
 * bound in initViews. The editor is cleared on every onResume. Button taps do not dismiss; the
 * listener gets the dialog so it can close it.
 */
package com.zennetra.picamera.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zennetra.picamera.R;

public class InputDialog extends DialogFragment implements View.OnClickListener {

	private boolean leftHighlighted;

	private InputListener listener;

	private boolean rightHighlighted;
	private boolean leftEnabled = true;
	private boolean rightEnabled = true;

	private CharSequence rightText;
	private int spareInt;
	private CharSequence hintText;
	/**
	 * Held as CharSequence, although setLeftText and setRightText accept only String.
	 */
	private CharSequence leftText;
	private TextView rightView;
	private TextView leftView;
	private TextView titleView;
	private CharSequence titleText;
	private EditText editor;

	public InputDialog setLeftText(String leftText, boolean highlighted) {
		this.leftText = leftText;
		leftHighlighted = highlighted;
		return this;
	}

	/**
	 * Returns nothing, unlike the chaining setters.
	 */
	public void setListener(InputListener listener) {
		this.listener = listener;
	}

	public InputDialog setRightEnabled(boolean rightEnabled) {
		this.rightEnabled = rightEnabled;
		return this;
	}

	public InputDialog setRightText(String rightText, boolean highlighted) {
		this.rightText = rightText;
		rightHighlighted = highlighted;
		return this;
	}

	public InputDialog setTitleText(String titleText) {
		this.titleText = titleText;
		return this;
	}

	@Override
	public void onClick(View v) {
		// With no listener, taps do nothing and the dialog stays open.
		if (listener == null) {
			return;
		}

		switch (v.getId()) {
			case R.id.view_left:
				// The text is read at tap time, so it reflects what the user typed.
				listener.onLeftClick(this, editor.getText().toString());
				break;
			case R.id.view_right:
				listener.onRightClick(this, editor.getText().toString());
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
	public void onResume() {
		// Cleared before super.onResume on each resume, so text typed before the fragment paused,
		// for example while the app was in the background, is lost.
		editor.setText(null);
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();

		// The hint goes to the editor's placeholder, not to a separate text view.
		if (!TextUtils.isEmpty(hintText)) {
			editor.setHint(hintText);
		}

		if (!TextUtils.isEmpty(rightText)) {
			rightView.setText(rightText);
		}

		if (!TextUtils.isEmpty(leftText)) {
			leftView.setText(leftText);
		}

		// The title becomes visible only when it has text; otherwise it keeps the visibility from
		// the layout.
		if (!TextUtils.isEmpty(titleText)) {
			titleView.setText(titleText);
			titleView.setVisibility(View.VISIBLE);
		}

		leftView.setTextColor(getResources().getColor(leftHighlighted ? R.color.colorPrimary : R.color.gray));
		rightView.setTextColor(getResources().getColor(rightHighlighted ? R.color.colorPrimary : R.color.gray));

		rightView.setOnClickListener(this);

		leftView.setOnClickListener(this);

		// Enabled states are reapplied on each start from the stored flags.
		leftView.setEnabled(leftEnabled);
		rightView.setEnabled(rightEnabled);
	}

	/**
	 * Needs the views bound by onCreateView; before that, editor is null.
	 */
	public String getInputText() {
		return editor.getText().toString();
	}

	private int getLayoutId() {
		return R.layout.dialog_input;
	}

	protected void initViews(View root) {
		titleView = root.findViewById(R.id.view_title);
		rightView = root.findViewById(R.id.view_right);
		leftView = root.findViewById(R.id.view_left);
		editor = root.findViewById(R.id.view_editor);
	}


	public InputDialog setHintText(CharSequence hintText) {
		this.hintText = hintText;
		return this;
	}

	public InputDialog setLeftEnabled(boolean leftEnabled) {
		this.leftEnabled = leftEnabled;
		return this;
	}

	public interface InputListener {
		/**
		 * Both methods get the dialog and the editor text at the moment of the tap.
		 */
		void onRightClick(InputDialog dialog, String inputText);

		void onLeftClick(InputDialog dialog, String inputText);
	}

}

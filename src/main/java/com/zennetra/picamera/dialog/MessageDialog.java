/*
 * Builds a dialog with an optional title, a message, an optional check box and one to three
 * buttons described by PushMessage.ButtonInfo, and reports which button was pressed through
 * ButtonListener. The chained setters only store values. The buttons and the focus mode are
 * applied once, when the view is created, through onCreateView, bindViews and updateButtons.
 * Message, title, check box, gravity and touch-outside behaviour are applied again in every
 * onStart. A button click goes through onClick to notifyButtonClick, which dismisses the dialog
 * and then hands the button's tagged ButtonInfo to the listener.
 */
package com.zennetra.picamera.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.MovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.push.message.PushMessage;

import java.util.List;

public class MessageDialog extends DialogFragment implements View.OnClickListener {
    private static final String TAG = "MessageDialog";
    private String title;
    private CharSequence message;
    private ConstraintLayout layoutRoot;
    private TextView hintView;
    private TextView leftButton;
    private TextView middleButton;
    private TextView rightButton;
    private View verticalLine1;
    private View verticalLine2;
    private TextView titleView;
    private CheckBox checkBox;
    private ButtonListener listener;
    private int gravity = 0;
    private boolean leftEnabled = true;
    private boolean rightEnabled = true;
    private boolean cancelableOnTouchOutside = true;
    private MovementMethod movementMethod = null;
    /**
     * Buttons to show, in left, middle, right order; only the first three are used, and a null or
     * empty list gives a single default confirm button.
     */
    private List<PushMessage.ButtonInfo> buttons;
    private String checkBoxText;
    private String extraText;

    private int extraInt;

    /**
     * Read in bindViews and onResume, so it must be set before the view is created; when false,
     * the root layout takes focus and consumes the BACK key release.
     */
    private boolean defaultFocus = true; //是否让默认按钮获取焦点
    public interface ButtonListener {
        void onButtonClicked(MessageDialog dialog, PushMessage.ButtonInfo buttonId);

    }

    public MessageDialog() {
        //Required empty public constructor
    }

    /**
     * Values given here live only in this instance; a fragment rebuilt by the system goes through
     * the empty constructor, and nothing in this class saves them to state.
     */
    public MessageDialog(boolean cancelable, MovementMethod movement) {
        cancelableOnTouchOutside = cancelable;
        //movement 用于消息内容需要可点击类型在上面设置
        movementMethod = movement;
    }

    /**
     * Maps the button list onto the three fixed button views: each used view gets its ButtonInfo's
     * text, and the ButtonInfo itself as its tag, which notifyButtonClick later reads back. Runs
     * once, from bindViews.
     */
    private void updateButtons() {
        int nCount = 0;
        nCount = (buttons == null) ? 0 : buttons.size();

        if(nCount >= 1) {
            leftButton.setText(buttons.get(0).getButtonText());
            leftButton.setTag(buttons.get(0));
        }
        else {
            //如果没有自定义的按钮，也要保证上面一次同时支持自定义按钮和缺省的单一确认按钮
            leftButton.setText(R.string.confirm);
            // Without a list, the left button gets the confirm string but no tag, so pressing it
            // reaches the listener with a null ButtonInfo; counting it as one button makes the
            // switch below show only that button.
            nCount = 1;
        }

        if(nCount >= 2) {
            middleButton.setText(buttons.get(1).getButtonText());
            middleButton.setTag(buttons.get(1));
        }

        if(nCount >= 3) {
            rightButton.setText(buttons.get(2).getButtonText());
            rightButton.setTag(buttons.get(2));
        }

        // Visibility follows the count: for example, two buttons show left and middle with the
        // first divider, while three or more show all three buttons and both dividers, and any
        // entries past the third are ignored.
        switch (nCount) {
            case 0:
            case 1:
                leftButton.setVisibility(View.VISIBLE);
                middleButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
                verticalLine1.setVisibility(View.GONE);
                verticalLine2.setVisibility(View.GONE);

                break;
            case 2:
                leftButton.setVisibility(View.VISIBLE);
                middleButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.GONE);
                verticalLine1.setVisibility(View.VISIBLE);
                verticalLine2.setVisibility(View.GONE);

                break;
            default:
                leftButton.setVisibility(View.VISIBLE);
                middleButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                verticalLine1.setVisibility(View.VISIBLE);
                verticalLine2.setVisibility(View.VISIBLE);

                break;
        }
    }
    /**
     * 僇参数指定给调用方用于自定义处理，例如，可以用于区分是哪个区通知中的按钮
     */
    private void notifyButtonClick(TextView view) {
        PushMessage.ButtonInfo buttonInfo = null;
        if(view.getTag() instanceof PushMessage.ButtonInfo) {
            buttonInfo = (PushMessage.ButtonInfo) view.getTag();
        }else {
            Logger.error(TAG, "button tag invalid:");
        }

        // The dialog is dismissed before the listener runs, so the callback receives a dialog that
        // is already closing.
        dismiss();
        if (null != listener) {
            listener.onButtonClicked(this, buttonInfo);
        }
    }

    /**
     * Only takes effect if called before the view is created, because bindViews reads it there.
     */
    public MessageDialog setDefaultFocus(boolean b){
        defaultFocus = b;
        return this;
    }

    /**
     * The list is read only when the view is built, so calling this after the dialog is shown does
     * not change its buttons.
     */
    public MessageDialog setButtons(List<PushMessage.ButtonInfo> buttons) {
        this.buttons = buttons;

        return this;
    }

    public MessageDialog setCheckBoxText(String text) {
        this.checkBoxText = text;

        return this;
    }
    public void setListener(ButtonListener buttonListener) {
        listener = buttonListener;
    }

    public MessageDialog setMessage(CharSequence message) {
        this.message = message;

        return this;
    }

    public MessageDialog setGravity(int gravity){
        this.gravity = gravity;

        return this;
    }

    public MessageDialog setTitle(String title){
        this.title = title;

        return this;
    }
    @Override
    public void dismiss() {
        super.dismiss();
   }

    @Override
    public void onClick(View v) {
        TextView view = null;
        // Only the three button ids are handled; a click from any other view id is ignored.
        switch (v.getId()) {
            case R.id.view_left:
                view = leftButton;
                break;
            case R.id.view_middle:
                view = middleButton;
                break;
            case R.id.view_right:
                view = rightButton;
                break;
            default:
                return;
        }
        notifyButtonClick(view);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        bindViews(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // With defaultFocus off, the root layout, made focusable in bindViews, takes focus so that
        // its key listener sees key events.
        if(!defaultFocus){
            layoutRoot.requestFocus();//获取焦点
        }


    }

    @Override
    public void onStart() {
        super.onStart();
        if(null != getDialog()) {
            // Touch-outside cancelling follows the flag given to the constructor; getDialog() can
            // be null when the fragment is not shown as a dialog.
            getDialog().setCanceledOnTouchOutside(cancelableOnTouchOutside);
        }
        if(null != movementMethod) {
            //响应消息中的超链接
            hintView.setMovementMethod(movementMethod);
        }

        // A null or empty message leaves whatever text the layout already holds.
        if(!TextUtils.isEmpty(message)) {
            hintView.setText(message);
        }

        hintView.setGravity(gravity);

        if(!TextUtils.isEmpty(title)){
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        // The check box appears only when its text was set, and each onStart resets it to
        // unchecked.
        if(!TextUtils.isEmpty(checkBoxText)) {
            checkBox.setText(checkBoxText);
            checkBox.setChecked(false);

            checkBox.setVisibility(View.VISIBLE);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // When the left button starts enabled, the box has no effect; otherwise the
                    // left button is enabled and black only while the box is checked, and gray
                    // while it is unchecked.
                    if (leftEnabled) {
                        return;
                    }
                    leftButton.setEnabled(!leftEnabled && isChecked);
                    leftButton.setTextColor((!leftEnabled && isChecked) ? Color.BLACK : getResources().getColor(R.color.gray));
                }
            });
        }

        // Click listeners and enabled states are reapplied on every start, not only the first.
        rightButton.setOnClickListener(this);
        middleButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        leftButton.setEnabled(leftEnabled);
        rightButton.setEnabled(rightEnabled);
    }

    public int getLayoutId() {
        return R.layout.dialog_message;
    }

    protected void bindViews(View view) {
        layoutRoot = view.findViewById(R.id.dialog_layout);
        hintView = view.findViewById(R.id.view_hint);
        rightButton = view.findViewById(R.id.view_right);
        middleButton = view.findViewById(R.id.view_middle);
        leftButton = view.findViewById(R.id.view_left);
        verticalLine1 = view.findViewById(R.id.view_vertical_line_1);
        verticalLine2 = view.findViewById(R.id.view_vertical_line_2);
        titleView = view.findViewById(R.id.view_title);
        checkBox = view.findViewById(R.id.view_checkbox);

        // The focus mode is fixed here, at view creation; changing defaultFocus later does not add
        // or remove the key listener.
        if(!defaultFocus){
            layoutRoot.setFocusable(true);
            layoutRoot.setFocusableInTouchMode(true);

            layoutRoot.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent event) {
                    // Only the release of BACK is consumed; its press and all other keys return
                    // false and go on to other handlers.
                    if (event.getAction() == KeyEvent.ACTION_UP && i == KeyEvent.KEYCODE_BACK) {
                        return true;//处理事件，表示其他地方不需要处理了，这儿表示是在退出消息框
                    } else {
                        return false;//返回给下个节点
                    }

                }
            });
        }

        updateButtons();
    }

    /**
     * Reads the check box view, so it is valid only after onCreateView has bound the views.
     */
    public boolean isCheckBoxChecked(){
        return checkBox.isChecked();
    }
}

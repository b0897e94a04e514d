package com.zennetra.picamera.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Base of the app's own dialogs. A subclass names its layout (getLayoutId) and binds it
 * (initViews). It shows either as a window (show(manager, tag)) or laid over the screen inside a
 * container of the activity's layout (show(manager, containerId, tag)); dismiss removes it in both
 * cases. The listener gets the dialog's button events.
 */
public abstract class BaseDialogFragment extends DialogFragment {
    protected DialogListener listener;

    public abstract int getLayoutId();

    protected void initViews(View root) {
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    public DialogListener getListener() {
        return listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutId(), container, false);
        root.setClickable(true);
        initViews(root);
        return root;
    }

    /**
     * Lays the dialog over the activity inside the view with containerId.
     */
    public void show(FragmentManager manager, int containerId, String tag) {
        setShowsDialog(false);
        manager.beginTransaction().add(containerId, this, tag).commitAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        if (getFragmentManager() == null) {
            return;
        }
        dismissAllowingStateLoss();
    }

    /**
     * What the dialogs report; each listener overrides the events of the dialog it listens to.
     */
    public interface DialogListener {
        /** The dialogs report a button under this name; most listeners take it as onConfirm. */
        default void onConfirmClick(BaseDialogFragment dialog) {
            onConfirm(dialog);
        }

        default void onCancelClick(BaseDialogFragment dialog) {
            onCancel(dialog);
        }

        default void onConfirm(BaseDialogFragment dialog) {
        }

        default void onCancel(BaseDialogFragment dialog) {
        }

        default void onVerified(BaseDialogFragment dialog) {
        }
    }
}

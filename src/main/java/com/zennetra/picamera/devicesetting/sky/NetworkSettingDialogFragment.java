package com.zennetra.picamera.devicesetting.sky;

import android.view.View;

import com.zennetra.picamera.R;
import com.zennetra.picamera.view.BaseDialogFragment;

public class NetworkSettingDialogFragment extends BaseDialogFragment {
	@Override
	public int getLayoutId() {
		return R.layout.dialog_network_setting;
	}

	@Override
	protected void initViews(View view) {
		// Both buttons only forward to listener and never dismiss the dialog themselves.
		// With no listener set, a tap does nothing.
		view.findViewById(R.id.view_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.onConfirm(NetworkSettingDialogFragment.this);
				}
			}
		});

		view.findViewById(R.id.view_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.onCancel(NetworkSettingDialogFragment.this);
				}
			}
		});
	}


}

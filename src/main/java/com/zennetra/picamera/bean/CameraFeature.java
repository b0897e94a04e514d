/*
 * Enumerates the camera feature entries, each pairing a view id, a display label and a selector
 * drawable id from the app's resources. Each label is looked up once, through resolveString, while
 * the enum class is being initialized. App.getInstance() must therefore already return a live
 * application before any constant is first touched, and a later locale change does not refresh the
 * labels. The setters overwrite fields on the shared constants, so every caller sees a change for
 * the rest of the process.
 */
package com.zennetra.picamera.bean;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;

public enum CameraFeature {

	CRUISE(R.id.view_entry_cruise, resolveString(R.string.one_key_cruise), R.drawable.camera_icon_cruise_selector),
	HUMAN_TRACK(R.id.view_entry_track_moving, resolveString(R.string.people_track), R.drawable.camera_icon_track_selector),
	WDR(R.id.view_entry_back_lighting, resolveString(R.string.black_lighting), R.drawable.camera_icon_backlighting_selector),
	MARK_HUMAN(R.id.view_entry_mark_face, resolveString(R.string.face_mark), R.drawable.camera_icon_face_selector),
	HUMAN_DETECT(R.id.view_entry_human_shape, resolveString(R.string.human_detection_v2), R.drawable.camera_icon_human_shape_selector),
	MOTION_DETECT(R.id.view_entry_track_detect, resolveString(R.string.motion_detect), R.drawable.camera_icon_track_move_selector),
	AREA_DETECT(R.id.view_entry_detect_area, resolveString(R.string.area_detect), R.drawable.camera_icon_detect_area_selector),
	CROSS_DETECT(R.id.view_entry_detect_cross, resolveString(R.string.cross_detect), R.drawable.camera_icon_detect_cross_selector),
	FACE_ENHANCE(R.id.view_entry_face_strengthen, resolveString(R.string.face_strengthen), R.drawable.camera_icon_face_strengthen_selector),
	MANUAL_ALARM(R.id.view_entry_active_alarm, resolveString(R.string.manual_alarm), R.drawable.camera_icon_manual_alarm_selector),
	UNATTENDED(R.id.view_entry_unattended_device, resolveString(R.string.unattended_item), R.drawable.camera_icon_unattended_selector),
	TALKBACK_HANDOFF(R.id.view_entry_switch_to_tallback, resolveString(R.string.switch_to_talkback), R.drawable.camera_icon_switch_to_talkback_selector),
	LENS_COVER(R.id.view_entry_lens_cover, resolveString(R.string.masking), R.drawable.camera_icon_lenscover_selector);

	private String label;
	private int viewId;
	private int iconId;

	/**
	 * Arguments arrive as view id, label, icon id, an order that differs from the field
	 * declarations; new constants must pass them in that order.
	 */
	private CameraFeature(int view_id, String label, int icon_id) {
		this.label = label;
		this.viewId = view_id;
		this.iconId = icon_id;
	}

	/**
	 * Public and static so the constant initializers above can call it; it reads the string
	 * through the application instance.
	 */
	public static String resolveString(int stringResId) {
		return App.getInstance().getString(stringResId);
	}

	public int getIconId() {
		return iconId;
	}

	public int getViewId() {
		return viewId;
	}

	public String getLabel() {
		return label;
	}

	public void setIconId(int icon_id) {
		this.iconId = icon_id;
	}

	public void setViewId(int view_id) {
		this.viewId = view_id;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}

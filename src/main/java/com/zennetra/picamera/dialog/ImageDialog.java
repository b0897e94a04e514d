/*
 * Shows a remote image, loaded by Glide with rounded corners, together with a close button, sized
 * from a width and a height. The size and URL come from the constructor, are written out in
 * onSaveInstanceState and are read back in onCreate after re-creation. onResume makes the window
 * wrap its content and sizes the image view. onStart stops outside touches from cancelling. A tap
 * on the image dismisses the dialog and then forwards the click.
 */
package com.zennetra.picamera.dialog;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zennetra.picamera.R;

public class ImageDialog extends DialogFragment {
	private static final String TAG = "ImageDialog";
	private ConstraintLayout rootLayout;
	private ImageView closeView;
	private ImageView imageView;
	/**
	 * Either a raw pixel size or a suffix of a lazydimen dimension name, as resolveDimen decides.
	 */
	private int width;
	private int height;
	private String imageUrl;
	private View.OnClickListener clickListener;

	public ImageDialog() {
	}

	/**
	 * Values set here survive re-creation only through onSaveInstanceState, not through fragment
	 * arguments.
	 */
	public ImageDialog(int width, int height, String imgUrl) {
		this.height = height;
		this.width = width;
		this.imageUrl = imgUrl;
	}

	// Looks up the "lazydimen_<value>" dimension, falling back to the raw value
	private int resolveDimen(int height) {
		Resources resources = getResources();
		// getIdentifier returns 0 when no such resource exists. For example, 300 looks up
		// lazydimen_300; if it exists, its pixel offset for the current density is returned,
		// otherwise 300 is used as pixels.
		int resid = resources.getIdentifier("lazydimen_" + height, "dimen", getContext().getPackageName());
		if (resid > 0) {
			return resources.getDimensionPixelOffset(resid);
		} else {
			return height;
		}
	}

	private void initViews(View view) {
		rootLayout = view.findViewById(R.id.layout_root);

		imageView = view.findViewById(R.id.view_image);
		closeView = view.findViewById(R.id.view_close);
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses before forwarding, so the listener runs after the dialog has closed.
				dismiss();
				if (clickListener != null) {
					clickListener.onClick(v);
				}
			}
		});

		// The corner radius comes from the lazydimen_20 dimension.
		RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(getResources().getDimensionPixelOffset(R.dimen.lazydimen_20)));
		Glide.with(imageView)
				.load(imageUrl)
				.diskCacheStrategy(DiskCacheStrategy.DATA)
				.apply(options)
				.placeholder(R.drawable.push_image_default)
				.error(R.drawable.push_image_default)
				.into(imageView);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A re-created dialog gets its size and image back from the saved state.
		if (savedInstanceState != null) {
			// Keys must match those written in onSaveInstanceState.
			width = savedInstanceState.getInt("width");
			height = savedInstanceState.getInt("height");
			imageUrl = savedInstanceState.getString("imageUrl");
		}
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("width", width);
		outState.putInt("height", height);
		outState.putString("imageUrl", imageUrl);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view =  inflater.inflate(R.layout.dialog_image, container, false);
		initViews(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on each resume, so the window and image size are reapplied whenever the fragment
		// returns to the foreground.
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);

		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		// Without layout params, the raw width and height are used without a dimension lookup;
		// with params, both go through resolveDimen. For example, 300 and 200 become lazydimen_300
		// and lazydimen_200 when those exist.
		if(params == null) {
			params = new ViewGroup.LayoutParams(width, height);
		} else {
			params.height = resolveDimen(height);
			params.width = resolveDimen(width);
		}
		imageView.setLayoutParams(params);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (getDialog() != null) {
			// Outside touches do not cancel; the cancelable flag itself is left unchanged.
			getDialog().setCanceledOnTouchOutside(false);
		}
	}

	/**
	 * Runs after the image tap has already dismissed the dialog.
	 */
	public void setClickListener(View.OnClickListener click) {
		this.clickListener = click;
	}
}

package com.zennetra.picamera.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zennetra.picamera.R;

import java.util.List;

/**
 * The banner's pages: one picture per address; a tap reports the page's position.
 */
public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.Holder> {

    public interface OnItemClickListener {
        void onClick(View v, int position);
    }

    private final List<String> imageUrls;
    private OnItemClickListener listener;

    public BannerAdapter(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return imageUrls == null ? 0 : imageUrls.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView image = new ImageView(parent.getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new Holder(image);
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        Glide.with(holder.image).load(imageUrls.get(position)).placeholder(R.drawable.image_loading).into(holder.image);
        holder.image.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v, holder.getAdapterPosition());
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;

        Holder(ImageView image) {
            super(image);
            this.image = image;
        }
    }
}

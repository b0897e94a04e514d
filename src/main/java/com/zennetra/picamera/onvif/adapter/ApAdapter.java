package com.zennetra.picamera.onvif.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.onvif.utils.WifiApHelper;

import java.util.List;

/**
 * The camera access points found by the scan, one row each (SSID and whether it is secured).
 */
public class ApAdapter extends RecyclerView.Adapter<ApAdapter.Holder> {

    private final Context context;
    private final List<ScanResult> results;
    private ApItemClickListener itemClickListener;

    public ApAdapter(Context context, List<ScanResult> results) {
        this.context = context;
        this.results = results;
    }

    public void setItemClickListener(ApItemClickListener listener) {
        itemClickListener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_onvif_ap, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final ScanResult result = results.get(position);
        holder.ssid.setText(result.SSID);
        holder.secured.setText(WifiApHelper.isEncrypted(result) ? R.string.onvif_ap_secured : R.string.onvif_ap_open);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onApItemClick(v, result);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return results == null ? 0 : results.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView ssid;
        final TextView secured;

        Holder(View itemView) {
            super(itemView);
            ssid = itemView.findViewById(R.id.view_text);
            secured = itemView.findViewById(R.id.view_text1);
        }
    }

    public interface ApItemClickListener {
        void onApItemClick(View view, ScanResult scanResult);
    }
}

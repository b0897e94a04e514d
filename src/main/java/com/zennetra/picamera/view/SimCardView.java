package com.zennetra.picamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.skyhttp.model.SimInfo;

/**
 * One SIM card: slot, ICCID and state, a switch-to button (hidden for the card in use) and a
 * buy-data button. The listener gets the taps.
 */
public class SimCardView extends LinearLayout {

    public interface SimSwitchListener {
        void onSwitchClick(SimCardView simCardView, SimInfo simInfo);

        void onBuyFlowClick(SimInfo simInfo);
    }

    private final TextView infoView;
    private final TextView switchView;
    private final TextView buyView;
    private SimInfo simInfo;
    private SimSwitchListener listener;

    public SimCardView(Context context) {
        this(context, null);
    }

    public SimCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        infoView = new TextView(context);
        addView(infoView);
        switchView = new TextView(context);
        switchView.setText(R.string.set1_sim_switch);
        switchView.setPadding(0, padding, 0, 0);
        switchView.setOnClickListener(v -> {
            if (listener != null && simInfo != null) {
                listener.onSwitchClick(this, simInfo);
            }
        });
        addView(switchView);
        buyView = new TextView(context);
        buyView.setText(R.string.set1_sim_buy);
        buyView.setPadding(0, padding, 0, 0);
        buyView.setOnClickListener(v -> {
            if (listener != null && simInfo != null) {
                listener.onBuyFlowClick(simInfo);
            }
        });
        addView(buyView);
    }

    public SimInfo getSimInfo() {
        return simInfo;
    }

    public void setSimInfo(SimInfo simInfo) {
        this.simInfo = simInfo;
        infoView.setText(getContext().getString(R.string.set1_sim_info_format, simInfo.getSimIndex(),
                simInfo.getIccid(), simInfo.getStateLabel()));
        switchView.setVisibility(simInfo.getSelected() == 1 ? GONE : VISIBLE);
    }

    public void setSwitchInterface(SimSwitchListener listener) {
        this.listener = listener;
    }
}

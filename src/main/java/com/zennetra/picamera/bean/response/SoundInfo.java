/*
 * Reads a nested sound configuration. The sound list holds option items, and the item typed
 * "alarm" carries a JSON array of further option items. getAlarmList deserializes that inner array
 * with Gson. parseCount and parseList each call getAlarmList again, take the first inner item
 * typed "count" or "list", and map its value to a CountInfo or to a list of ListItem. Every call
 * reparses from soundItems, so each call returns fresh objects, and it returns null whenever a
 * level is missing.
 */
package com.zennetra.picamera.bean.response;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.zennetra.picamera.bean.response.option.OptionItem;

import java.util.List;

public class SoundInfo extends BaseResponse{

    @SerializedName("sound")
    private List<OptionItem> soundItems;

    public List<OptionItem> getSoundItems() {
        return soundItems;
    }

    public void setSoundItems(List<OptionItem> soundItems) {
        this.soundItems = soundItems;
    }


    /**
     * Uses only the first "alarm" item and ignores any later ones. TextUtils.equals treats an item
     * with a null type as no match instead of throwing.
     */
    public List<OptionItem> getAlarmList(){
        if(soundItems == null || soundItems.isEmpty()){
            return null;
        }
        for (OptionItem optionItem : soundItems) {
            if(TextUtils.equals(optionItem.getType(), "alarm")){
                return new Gson().fromJson(optionItem.getValue(), new TypeToken<List<OptionItem>>(){}.getType());
            }
        }
        return null;
    }

    public CountInfo parseCount(){
        List<OptionItem> alarmList = getAlarmList();
        if(alarmList == null || alarmList.isEmpty()){
            return null;
        }
        for (OptionItem item : alarmList) {
            if(TextUtils.equals(item.getType(), "count")){
                return new Gson().fromJson(item.getValue(), CountInfo.class);
            }
        }

        return null;
    }

    /**
     * Works like parseCount but looks for the inner "list" item. An empty JSON array there yields
     * an empty list, not null.
     */
    public List<ListItem> parseList(){
        List<OptionItem> alarmList = getAlarmList();
        if(alarmList == null || alarmList.isEmpty()){
            return null;
        }
        for (OptionItem item : alarmList) {
            if(TextUtils.equals(item.getType(), "list")){
                return new Gson().fromJson(item.getValue(), new TypeToken<List<ListItem>>(){}.getType());
            }
        }

        return null;
    }

    /**
     * Keeps max and min as strings exactly as sent, for example "1" and "5", so callers that
     * compare them must parse them first.
     */
    public class CountInfo{
        @SerializedName("max")
        private String max;
        @SerializedName("min")
        private String min;

        public String getMax() {
            return max;
        }

        public String getMin() {
            return min;
        }

        public void setMax(String max) {
            this.max = max;
        }

        public void setMin(String min) {
            this.min = min;
        }

        @Override
        public String toString() {
            return "Count{" +
                    "max='" + max + '\'' +
                    ", min='" + min + '\'' +
                    '}';
        }
    }

    /**
     * One alarm entry with an int index and a string text. The list keeps the order of the JSON
     * array, which need not match index.
     */
    public class ListItem{

        @SerializedName("index")
        private int index;
        @SerializedName("text")
        private String text;

        public int getIndex() {
            return index;
        }

        public String getText() {
            return text;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setText(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return "ListItem{" +
                    "index=" + index +
                    ", text='" + text + '\'' +
                    '}';
        }
    }
}

/*
 * Models one row of an alarm sound list, which can be a section title, a fixed sound keyed by an
 * integer value, an editable sound backed by an AlarmVoiceInfo, or an add button. The type decides
 * which field identifies the row. matches compares rows by that field, and getKey turns it into
 * the string that the list compares with its selected key. getLabel shows the voice name when a
 * sound is attached and otherwise the plain name.
 */
package com.zennetra.picamera.devicesetting.sky.enhance;

import android.text.TextUtils;

import com.zennetra.picamera.skyhttp.model.AlarmVoiceInfo;

public class AlarmSoundItem {
    public static final int TYPE_TITLE = 1;
    public static final int TYPE_SOUND = 2;
    public static final int TYPE_SOUND_EDITABLE = 3;
    public static final int TYPE_ADD = 4;

    /**
     * Holds this value until setValue is called; for TYPE_SOUND rows it is both the identity used
     * by matches and the source of the key.
     */
    private int value = -10000;
    private int type;
    private String name;
    private String text = "";
    private AlarmVoiceInfo sound;

    public AlarmSoundItem() {
    }

    public AlarmSoundItem(int type) {
        this.type = type;
    }

    /**
     * Types must be equal first. Sound rows then compare value, editable rows compare sound ids,
     * and title rows compare name with the other row's getLabel. Add rows match on type alone, so
     * any two add rows are equal.
     */
    public boolean matches(AlarmSoundItem item) {
        if (item == null) {
            return false;
        }

        if (this.type != item.getType()) {
            return false;
        }

        if (this.type == TYPE_SOUND) {
            if (item.getValue() != this.value) {
                return false;
            }
        } else if (this.type == AlarmSoundItem.TYPE_SOUND_EDITABLE) {
            if (item.getSound() == null) {
                return false;
            }

            if (this.sound == null || !TextUtils.equals(this.sound.getId(), item.getSound().getId())) {
                return false;
            }
        } else if (this.type == AlarmSoundItem.TYPE_TITLE) {
            if (!TextUtils.equals(this.name, item.getLabel())) {
                return false;
            }
        }

        return true;
    }

    public int getValue() {
        return value;
    }

    public int getType() {
        return type;
    }

    /**
     * An editable row must have a sound set before this is called. A TYPE_SOUND row with value 3
     * yields "3". Other types return text.
     */
    public String getKey() {
        if (this.type == TYPE_SOUND_EDITABLE) {
            return sound.getId();
        } else if (this.type == TYPE_SOUND) {
            return String.valueOf(this.value);
        } else {
            return this.text;
        }
    }

    public AlarmVoiceInfo getSound() {
        return sound;
    }

    /**
     * An attached sound takes priority, so setName has no visible effect on a row that has a
     * sound.
     */
    public String getLabel() {
        if (sound != null) {
            return sound.getVoiceName();
        }

        return name;
    }

    public void setValue(int selectedValue) {
        this.value = selectedValue;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSound(AlarmVoiceInfo sound) {
        this.sound = sound;
    }

    public void setName(String name) {
        this.name = name;
    }
}

package com.zennetra.picamera.option;

import android.content.Context;

import com.zennetra.picamera.R;

/**
 * Texts of the option rows of the detection screens, by the value the device holds. A value
 * outside the known ones gives an empty text.
 */
public final class OptionTexts {
    private OptionTexts() {
    }

    private static String pick(Context context, int value, int... resIds) {
        return value >= 0 && value < resIds.length ? context.getString(resIds[value]) : "";
    }

    /** Scenario of a line or region: 1 indoor, 0 outdoor. */
    public static final class ScenarioModeText {
        public static String getText(Context context, int indoor) {
            return pick(context, indoor, R.string.set2_outdoor, R.string.set2_indoor);
        }
    }

    /** Scenario of human detection: 0 indoor human, 1 outdoor human, 2 outdoor human and vehicle. */
    public static final class Scenario {
        public static String getText(Context context, int outdoor) {
            return pick(context, outdoor, R.string.set2_scenario_indoor_human, R.string.set2_scenario_outdoor_human,
                    R.string.set2_scenario_outdoor_human_and_car);
        }
    }

    /** Crossing direction of a line that triggers: 0 A to B, 1 B to A, 2 both. */
    public static final class TriggerModeText {
        public static String getText(Context context, int direction) {
            return pick(context, direction, R.string.alarm_a2b, R.string.alarm_b2a, R.string.set2_trigger_both_ways);
        }
    }

    /** What triggers a region: 0 entering, 1 leaving, 2 both. */
    public static final class TriggerOptions {
        public static String getText(Context context, int direction) {
            return pick(context, direction, R.string.alarm_enter, R.string.alarm_leave, R.string.set2_trigger_enter_and_leave);
        }
    }

    /** Sensitivity level: 0 off, 1 low, 2 medium, 3 high. */
    public static final class Sensitivity {
        public static String getText(Context context, int level) {
            return pick(context, level, R.string.switch_off, R.string.level_low, R.string.level_medium, R.string.level_high);
        }
    }
}

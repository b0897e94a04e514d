package com.zennetra.picamera.utils;

import android.view.View;

import com.zennetra.picamera.base.toggle.ActivatableToggle;
import com.zennetra.picamera.base.toggle.ActiveToggle;
import com.zennetra.picamera.base.toggle.FocusToggle;
import com.zennetra.picamera.base.toggle.HiddenToggle;
import com.zennetra.picamera.base.toggle.LockToggle;
import com.zennetra.picamera.base.toggle.MuteToggle;
import com.zennetra.picamera.base.toggle.OpenToggle;
import com.zennetra.picamera.base.toggle.PressableToggle;
import com.zennetra.picamera.base.toggle.SelectToggle;
import com.zennetra.picamera.base.toggle.VisibleToggle;

import java.util.List;

/**
 * Applies one state to every control of a player screen. Each control takes the states it knows
 * (the toggle interfaces it implements); a View also takes enabled and visible.
 */
public class ControllerListUtils {
    /**
     * Enabled (a view) / unlocked (a lock toggle) / reachable (a hidden toggle: the state classes
     * take its flag as "isOnline").
     */
    public static void setEnabled(List<?> controls, boolean enabled) {
        if (controls == null) {
            return;
        }
        for (Object c : controls) {
            if (c instanceof View) {
                ((View) c).setEnabled(enabled);
            }
            if (c instanceof HiddenToggle) {
                ((HiddenToggle) c).setHidden(enabled);
            }
            if (c instanceof LockToggle) {
                ((LockToggle) c).setLocked(!enabled);
            }
        }
    }

    /**
     * The two-lens live view's one switch for its controls, given whether the focused lens plays:
     * enabled and reachable (as setEnabled) and active (the player has started).
     */
    public static void setDelegatesEnabled(List<?> controls, boolean enabled) {
        setEnabled(controls, enabled);
        setActive(controls, enabled);
    }

    /** Active (activatable toggles). */
    public static void setActive(List<?> controls, boolean active) {
        if (controls == null) {
            return;
        }
        for (Object c : controls) {
            if (c instanceof ActivatableToggle) {
                ((ActivatableToggle) c).setActive(active);
            }
        }
    }

    /**
     * The player plays: activatable toggles (whose flag the state classes name "isStarted") and
     * pressed buttons follow it. The checked state is the panorama in progress, not playing.
     */
    public static void setPlaying(List<?> controls, boolean playing) {
        if (controls == null) {
            return;
        }
        for (Object c : controls) {
            if (c instanceof ActivatableToggle) {
                ((ActivatableToggle) c).setActive(playing);
            }
            if (c instanceof PressableToggle) {
                ((PressableToggle) c).setPressedState(playing);
            }
        }
    }

    /** Shown or hidden. */
    public static void setVisible(List<?> controls, boolean visible) {
        if (controls == null) {
            return;
        }
        for (Object c : controls) {
            if (c instanceof VisibleToggle) {
                ((VisibleToggle) c).setVisible(visible);
            } else if (c instanceof HiddenToggle) {
                ((HiddenToggle) c).setHidden(visible);
            } else if (c instanceof View) {
                ((View) c).setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /** Selected (and focused). */
    public static void setSelected(List<?> controls, boolean selected) {
        if (controls == null) {
            return;
        }
        for (Object c : controls) {
            if (c instanceof SelectToggle) {
                ((SelectToggle) c).setSelected(selected);
            }
            if (c instanceof FocusToggle) {
                ((FocusToggle) c).setFocused(selected);
            }
        }
    }

    /** Owner-only controls are locked for a device shared with the user. */
    public static void setOwner(List<?> controls, boolean isOwner) {
        if (controls == null) {
            return;
        }
        for (Object c : controls) {
            if (c instanceof LockToggle) {
                ((LockToggle) c).setLocked(!isOwner);
            }
        }
    }

    public static void setMuted(List<?> controls, boolean muted) {
        if (controls == null) {
            return;
        }
        for (Object c : controls) {
            if (c instanceof MuteToggle) {
                ((MuteToggle) c).setMuted(muted);
            }
        }
    }

    /** Opened (the portrait layout's panels). */
    public static void setOpen(List<?> controls, boolean open) {
        if (controls == null) {
            return;
        }
        for (Object c : controls) {
            if (c instanceof OpenToggle) {
                ((OpenToggle) c).setOpen(open);
            }
        }
    }

    /** Back to the initial state. */
    public static void reset(List<?> controls) {
        if (controls == null) {
            return;
        }
        for (Object c : controls) {
            if (c instanceof ActivatableToggle) {
                ((ActivatableToggle) c).reset();
            }
        }
    }
}

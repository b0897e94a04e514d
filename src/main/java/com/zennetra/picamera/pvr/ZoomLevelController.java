/*
 * Keeps the ruler's zoom as an index into six TickMarkLevel objects ordered from the 300-second
 * step down to the 5-second step, starting at the 300-second one. zoomIn and zoomOut move the
 * index one place toward the 300- or 5-second end and return false at either end, setLevel and
 * updateLevelForRecord choose a level through the ZOOM_LEVEL constants, and each nested level
 * supplies its step, its rounding and its tick ranking.
 */
package com.zennetra.picamera.pvr;

import androidx.collection.SparseArrayCompat;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.pvr.view.TickMarkLevel;
import com.zennetra.picamera.pvr.view.ZoomController;

import java.util.LinkedList;

//record时长由短到长:5, 25, 50, 75, 150, 300
public class ZoomLevelController implements ZoomController {
    private static final String TAG = "d";

    /**
     * Level numbers used by setLevel and mapped in levelClasses: 1 is the 5-second step and each
     * higher number a longer step, up to 6 for 300 seconds.
     */
    public final static int ZOOM_LEVEL_1 = 1;
    public final static int ZOOM_LEVEL_2 = 2;
    public final static int ZOOM_LEVEL_3 = 3;
    public final static int ZOOM_LEVEL_4 = 4;
    public final static int ZOOM_LEVEL_5 = 5;
    public final static int ZOOM_LEVEL_6 = 6;

    private LinkedList<TickMarkLevel> levels = new LinkedList<>();
    /**
     * Holds -1 only until the constructor's setLevel call; after that it always indexes levels.
     */
    private int currentIndex = -1;

    public ZoomLevelController() {
        //记录时长由长到短
        levels.add(new Zoom300sLevel());
        levels.add(new Zoom150sLevel());
        levels.add(new Zoom75sLevel());
        levels.add(new Zoom50sLevel());
        levels.add(new Zoom25sLevel());
        levels.add(new Zoom5sLevel());

        //默认300秒一层
        setLevel(ZOOM_LEVEL_6);
    }

    @Override
    public boolean zoomIn() {
        // Decrementing moves toward the front of levels, where steps are longer; at index 0
        // nothing changes and false is returned.
        if(currentIndex > 0) {
            currentIndex--;
            return true;
        }

        return false;
    }

    @Override
    public boolean zoomOut() {
        if(currentIndex < levels.size() - 1) {
            currentIndex++;
            return true;
        }
        return false;
    }

    @Override
    public TickMarkLevel getCurrentLevel() {
        return levels.get(currentIndex);
    }

    public void updateLevelForRecord(TimeItem timeItem) {
        // Picks the level from the item's length in milliseconds. Example: a 20-minute item lasts
        // 1,200,000 ms, which is not under 900,000 but is under 1,800,000, so level 3, the
        // 50-second step, is chosen.
        long duration = timeItem.getEndTime() - timeItem.getStartTime();
        Logger.debug(TAG, "duration: " + duration);

        int level;
        if(duration < 60 * 1000) {
            level = ZOOM_LEVEL_1;
        } else if(duration < 15 * 60 * 1000) {
            level = ZOOM_LEVEL_2;
        } else if(duration < 30 * 60 * 1000){
            level = ZOOM_LEVEL_3;
        } else if(duration < 60 * 60 * 1000) {
            level = ZOOM_LEVEL_4;
        } else if(duration < 180 * 60 * 1000) {
            level = ZOOM_LEVEL_5;
        } else {
            level = ZOOM_LEVEL_6;
        }

        setLevel(level);
    }

    /**
     * Maps each level number to the class whose instance in levels setLevel selects.
     */
    private static SparseArrayCompat<Class<?>> levelClasses = new SparseArrayCompat<>();
    static {
        levelClasses.put(ZOOM_LEVEL_1, Zoom5sLevel.class);
        levelClasses.put(ZOOM_LEVEL_2, Zoom25sLevel.class);
        levelClasses.put(ZOOM_LEVEL_3, Zoom50sLevel.class);
        levelClasses.put(ZOOM_LEVEL_4, Zoom75sLevel.class);
        levelClasses.put(ZOOM_LEVEL_5, Zoom150sLevel.class);
        levelClasses.put(ZOOM_LEVEL_6, Zoom300sLevel.class);
    }

    /**
     * level must be one of the six ZOOM_LEVEL values so that levelClass is found; the loop has no
     * break, and since each class appears once in levels exactly one index matches.
     */
    public void setLevel(int level) {
        Class<?> levelClass = levelClasses.get(level);
        for(int i = 0; i < levels.size(); i++) {
            if(levelClass.isInstance(levels.get(i))) {
                currentIndex = i;
            }
        }
    }

    protected static class Zoom5sLevel implements TickMarkLevel {

        @Override
        public long getStepMillis() {
            return 5 * 1000;
        }

        @Override
        public long roundToStep(long time) {
            // Rounds to the nearest whole second, halves going up for positive times, and every
            // level rounds to one fifth of its step in the same way. Example: 12,499 gives 12,000
            // and 12,500 gives 13,000.
            return (time + 500) / 1000  * 1000;
        }

        @Override
        public int getTickLevel(long timeInMillis) {
            // Ranks a time 1 on multiples of 12 steps, 2 on 6 steps, 3 on 2 steps and 0 otherwise;
            // larger multiples are tested first so 60 s returns 1 rather than 2, and every level
            // uses the same 12, 6 and 2 step pattern.
            if (0 == timeInMillis % (60 * 1000)) {
                return 1;
            } else if (0 == timeInMillis % (30 * 1000)) {
                return 2;
            } else if (0 == timeInMillis % (10 * 1000)) {
                return 3;
            }

            return 0;
        }
    }

    protected static class Zoom25sLevel implements TickMarkLevel {

        @Override
        public long getStepMillis() {
            return 25 * 1000;
        }

        @Override
        public long roundToStep(long time) {
            // Example: 7,499 ms rounds to 5,000 and 7,500 rounds to 10,000.
            return (time + 2500) / 5000  * 5000;
        }

        @Override
        public int getTickLevel(long timeInMillis) {

            if (0 == timeInMillis % (300 * 1000)) {
                return 1;
            } else if (0 == timeInMillis % (150 * 1000)) {
                return 2;
            } else if (0 == timeInMillis % (50 * 1000)) {
                return 3;
            }

            return 0;
        }
    }

    protected static class Zoom50sLevel implements TickMarkLevel {

        @Override
        public long getStepMillis() {
            return 50 * 1000;
        }

        @Override
        public long roundToStep(long time) {
            return (time + 5000) / 10000  * 10000;
        }

        @Override
        public int getTickLevel(long timeInMillis) {

            if (0 == timeInMillis % (600 * 1000)) {
                return 1;
            } else if (0 == timeInMillis % (300 * 1000)) {
                return 2;
            } else if (0 == timeInMillis % (100 * 1000)) {
                return 3;
            }

            return 0;
        }
    }

    protected static class Zoom75sLevel implements TickMarkLevel {

        @Override
        public long getStepMillis() {
            return 75 * 1000;
        }

        @Override
        public long roundToStep(long time) {
            return (time + 7500) / 15000  * 15000;
        }

        @Override
        public int getTickLevel(long timeInMillis) {

            if (0 == timeInMillis % (900 * 1000)) {
                return 1;
            } else if (0 == timeInMillis % (450 * 1000)) {
                return 2;
            } else if (0 == timeInMillis % (150 * 1000)) {
                return 3;
            }

            return 0;
        }
    }

    protected static class Zoom150sLevel implements TickMarkLevel {

        @Override
        public long getStepMillis() {
            return 150 * 1000;
        }

        @Override
        public long roundToStep(long time) {
            return (time + 15000) / 30000  * 30000;
        }

        @Override
        public int getTickLevel(long timeInMillis) {

            if (0 == timeInMillis % (1800 * 1000)) {
                return 1;
            } else if (0 == timeInMillis % (900 * 1000)) {
                return 2;
            } else if (0 == timeInMillis % (300 * 1000)) {
                return 3;
            }

            return 0;
        }
    }


    protected static class Zoom300sLevel implements TickMarkLevel {

        @Override
        public long getStepMillis() {
            return 300 * 1000;
        }

        @Override
        public long roundToStep(long time) {
            // Times round to the nearest minute: 90,000 ms becomes 120,000 and 89,999 becomes
            // 60,000.
            return (time + 30000) / 60000  * 60000;
        }

        @Override
        public int getTickLevel(long timeInMillis) {
            if (0 == timeInMillis % (3600 * 1000)) {
                return 1;
            } else if (0 == timeInMillis % (1800 * 1000)) {
                return 2;
            } else if (0 == timeInMillis % (600 * 1000)) {
                return 3;
            }

            return 0;
        }
    }
}

package com.zennetra.picamera.pvr.view;

/** One zoom level of the time ruler: the time one unit of the ruler stands for, and its marks. */
public interface TickMarkLevel {
    /** Time of one ruler unit (unitWidth pixels). */
    long getStepMillis();

    /** Rounds a time to where a seek at this level lands. */
    long roundToStep(long time);

    /** 1 largest mark, 2 middle, 3 smallest, 0 no mark at this (local) time. */
    int getTickLevel(long timeInMillis);
}

/*
 * Pairs a label with an integer rank and orders instances by rank.
 */
package com.zennetra.picamera.bean;

public class RankedLabel implements Comparable<RankedLabel> {
    private int rank;
    private String label;

    @Override
    public int compareTo(RankedLabel o) {
        // Ascending by rank: ranks 2 and 5 give 2 - 5 = -3, so rank 2 sorts first.
        return this.rank - o.rank;
    }

    public int getRank() {
        return rank;
    }

    public String getLabel() {
        return label;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}

/*
 * One equaliser band as a copy of values read from the effect: index, center frequency, current
 * level and the shared level limits. Changing the level here does not touch the effect until the
 * band is passed to setBandLevel.
 */
package com.welretor.audioswipe.models.equaliser;

import android.content.Context;

import com.welretor.audioswipe.R;

import java.text.DecimalFormat;

public class EqualiserBand {
    private short index = -1;
    private int centerFrequency = 0;
    private short level = 0;
    /**
     * Min and max hold the level range that every band shares, filled in by the controller.
     */
    private short minLevel;
    private short maxLevel;

    public EqualiserBand(short index) {
        this.index = index;
    }

    private boolean isHzRange() {
        return getFrequencyHz() >= 1;
    }

    private boolean isKhzRange() {
        return getFrequencyKhz() >= 1;
    }

    public short getIndex() {
        return index;
    }

    // The center frequency is stored in milliHertz.
    public String getLabel(Context context) {
        // Picks the largest unit giving a value of at least 1: 1500000 becomes 1.5 kHz, 60000
        // becomes 60 Hz, and 500 falls through to the raw milliHertz integer.
        DecimalFormat df = new DecimalFormat("#.#");
        if (isKhzRange()) {
            return context.getString(R.string.frequency_khz, df.format(getFrequencyKhz()));
        }
        if (isHzRange()) {
            return context.getString(R.string.frequency_hz, df.format(getFrequencyHz()));
        }
        return context.getString(R.string.frequency_mhz, getCenterFrequency());
    }

    public double getFrequencyHz() {
        return ((double) centerFrequency) / 1000;
    }

    public double getFrequencyKhz() {
        return ((double) centerFrequency) / 1000000;
    }

    public short getLevel() {
        return level;
    }

    public short getMaxLevel() {
        return maxLevel;
    }

    public int getCenterFrequency() {
        return centerFrequency;
    }

    public short getMinLevel() {
        return minLevel;
    }

    public void setLevel(short level) {
        this.level = level;
    }

    public void setMaxLevel(short level) {
        this.maxLevel = level;
    }

    public void setCenterFrequency(int centerFrequency) {
        this.centerFrequency = centerFrequency;
    }

    public void setMinLevel(short level) {
        this.minLevel = level;
    }
}

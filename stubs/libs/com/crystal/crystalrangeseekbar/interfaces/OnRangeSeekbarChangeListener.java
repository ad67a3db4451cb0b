package com.crystal.crystalrangeseekbar.interfaces;

/**
 * Stand-in for crystalrangeseekbar's change listener: called as a thumb moves.
 */
public interface OnRangeSeekbarChangeListener {
    void valueChanged(Number minValue, Number maxValue);
}

// Stand-in for IndicatorSeekBar's listener (com.warkiz.widget): told while seeking and when a touch
// starts or stops.
package com.warkiz.widget;

public interface OnSeekChangeListener {

    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}

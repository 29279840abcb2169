// Stand-in for IndicatorSeekBar's SeekParams (com.warkiz.widget): the seek bar's value while seeking.
package com.warkiz.widget;

public class SeekParams {

    public int progress;
}

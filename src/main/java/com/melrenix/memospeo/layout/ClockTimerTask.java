/*
 * On each timer tick, posts a clock update for this mode to the timer text view so it runs on the
 * UI thread.
 */
package com.melrenix.memospeo.layout;

import java.util.TimerTask;

class ClockTimerTask extends TimerTask {
    final MemoEditFragment fragment;
    final int mode;


    ClockTimerTask(MemoEditFragment fragment,int mode) {
        this.fragment = fragment;
        this.mode = mode;

    }

    @Override
    public void run() {
        fragment.timerText.post(new ClockUpdateRunnable(this));

    }
}

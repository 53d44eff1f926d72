/*
 * Advances the fragment's shared hours, minutes and seconds counters by one second and redraws the
 * timer text as zero-padded HH : MM : SS. Mode 0 appends the audio file's size in KB; mode 1
 * watches the player and, once playback has stopped, restores the icons and cancels the timer.
 */
package com.melrenix.memospeo.layout;

import android.view.View;

import java.io.File;

class ClockUpdateRunnable implements Runnable {
    final ClockTimerTask task;

    ClockUpdateRunnable(ClockTimerTask task)
    {
        this.task = task;

    }
    @Override
    public void run()
    {
        task.fragment.seconds++;
        // Carry rule: seconds going from 59 to 60 resets them to 0 and bumps minutes; minutes then
        // carry into hours the same way, and hours are never wrapped.
        if (task.fragment.seconds == 60)
        {
            task.fragment.seconds = 0;
            task.fragment.minutes++;
        }
        if (task.fragment.minutes == 60)
        {
            task.fragment.minutes = 0;
            task.fragment.hours++;
        }
        // Integer division truncates, so a 1500-byte file shows as 1 KB, and a file that does not
        // exist has length 0.
        long size = new File(task.fragment.audioPath).length()/1024;
        switch(task.mode){
            case 0:
                // mostra anche la dimensione del file audio
                task.fragment.timerText.setText("" + (task.fragment.hours > 9 ? task.fragment.hours : "0" + task.fragment.hours) + " : " + (task.fragment.minutes > 9 ? task.fragment.minutes : "0" + task.fragment.minutes) + " " + ": " + (task.fragment.seconds > 9 ? task.fragment.seconds : "0" + task.fragment.seconds) +
                        " (" + size + " KB)");
                break;
            case 1:
                task.fragment.timerText.setText("" + (task.fragment.hours > 9 ? task.fragment.hours : "0" + task.fragment.hours) + " : " + (task.fragment.minutes > 9 ? task.fragment.minutes : "0" + task.fragment.minutes) + " " + ": " + (task.fragment.seconds > 9 ? task.fragment.seconds : "0" + task.fragment.seconds));
                // a riproduzione finita ripristina le icone e ferma il timer
                if (!task.fragment.player.isPlaying()) {
                    task.fragment.isHidden = false;
                    task.fragment.flagIcon.setVisibility(View.VISIBLE);
                    task.fragment.iconView2.setVisibility(View.INVISIBLE);
                    task.fragment.recordTimer.cancel();
                    task.fragment.iconView.setEnabled(true);
                }
                break;

        }


    }
}

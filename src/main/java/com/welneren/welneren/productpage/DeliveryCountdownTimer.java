/*
 * Counts down to the day's delivery cutoff and rewrites a text view once per tick with the hours,
 * minutes and seconds left. Finishing does nothing, so the last text stays.
 */
package com.welneren.welneren.productpage;

import android.os.CountDownTimer;
import android.widget.TextView;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

class DeliveryCountdownTimer extends CountDownTimer {
    final TextView textView;

    DeliveryCountdownTimer(ActivityProductPage productPage, long millisInFuture, long interval, TextView textView) {
        super(millisInFuture, interval);
        this.textView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Example: 3,725,000 ms left shows " 01 hrs: 02 min: 05 sec" before the suffix.
        String time = String.format(Locale.getDefault(), " %02d hrs: %02d min: %02d sec",
                TimeUnit.MILLISECONDS.toHours(millisUntilFinished) % 60,
                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60);
        textView.setText(String.format("%s left for today's delivery", time));
    }

    @Override
    public void onFinish() {}
}

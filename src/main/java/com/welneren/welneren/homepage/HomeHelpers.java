/*
 * Gathers static helpers, plus one shared static field that the product page writes. Checkout,
 * order details and other screens call the overlay helper around each load. The time helpers work
 * together: fetchCurrentTime gives the server's milliseconds, which callers turn into a Date for
 * isPastEightPm and millisUntilEightPm. Both of those go through eightPmOf, so the cut-off is
 * always CUT_OFF_HOUR on the given day.
 */
package com.welneren.welneren.homepage;

import android.content.Context;
import android.view.View;

import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Helpers shared by the screens: the progress overlay, dp conversion, the discount percent, random
 * tokens for product sampling, and the server clock with the 8 pm same-day delivery cut-off.
 */
public class HomeHelpers {
    /**
     * Milliseconds left until 8 pm, as last worked out by the product page for its countdown.
     */
    public static long timeDifferenceMillis;

    /**
     * Length of the fade-in only; hiding is immediate.
     */
    private static final long FADE_IN_MILLIS = 200;
    /**
     * Tokens use the characters and length of Firestore's automatic document ids, so a token sorts
     * among randomId values written in that form.
     */
    private static final String TOKEN_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final int TOKEN_LENGTH = 20;
    /**
     * Created once and shared by every call to generateRandomToken.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * The document that fetchCurrentTime writes the server time into and reads it back from.
     */
    private static final String TIME_COLLECTION = "serverTime", TIME_DOCUMENT = "now", TIME_FIELD = "time";
    /**
     * Hour of the day from 0 to 23, so 20 means 8 pm.
     */
    private static final int CUT_OFF_HOUR = 20;

    private HomeHelpers() {
    }

    /**
     * Shows or hides a view, usually the progress overlay. The new visibility applies at once;
     * showing a hidden view also fades it in. A null view is ignored.
     */
    public static void animateVisibility(View view, int toVisibility) {
        if (view == null) {
            return;
        }
        // Cancels any running fade first, so a fade-in still in progress cannot keep changing
        // alpha after the view is hidden or shown again.
        view.animate().cancel();
        if (toVisibility == View.VISIBLE) {
            if (view.getVisibility() != View.VISIBLE) {
                // Only a view that was not visible starts from transparent. A view already visible
                // just animates to full alpha, without a flicker.
                view.setAlpha(0f);
                view.setVisibility(View.VISIBLE);
            }
            view.animate().alpha(1f).setDuration(FADE_IN_MILLIS);
        } else {
            view.setVisibility(toVisibility);
            // Alpha is reset to 1 so that a view hidden in the middle of a fade is fully opaque if
            // it is shown later by other means.
            view.setAlpha(1f);
        }
    }

    /**
     * Rounds to the nearest pixel. Example: 3 dp at density 2.75 gives 8.25 + 0.5 = 8.75, which
     * becomes 8 px.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * How far price is below regularPrice, as a percent of regularPrice, truncated toward zero:
     * price 80 and regular 100 give 20 * 100 / 100 = 20. A null argument throws when unboxed.
     */
    public static int percentChange(Double price, Double regularPrice) {
        // A regularPrice of 0 divides a double by zero, so the cast gives 0 or an extreme int
        // instead of throwing. A price above the regular one gives a negative result.
        return (int) (((regularPrice - price) * 100) / regularPrice);
    }

    /**
     * A random 20-character token of letters and digits, to compare against products' randomId.
     */
    public static String generateRandomToken() {
        StringBuilder token = new StringBuilder(TOKEN_LENGTH);
        for (int i = 0; i < TOKEN_LENGTH; i++) {
            // Each character is drawn uniformly from the 62 in TOKEN_CHARS.
            token.append(TOKEN_CHARS.charAt(RANDOM.nextInt(TOKEN_CHARS.length())));
        }
        return token.toString();
    }

    /**
     * The current time in milliseconds, from the server rather than the device clock: a server
     * timestamp is written into a document and read back. The task fails if the write or the read
     * fails.
     */
    public static Task<Long> fetchCurrentTime() {
        DocumentReference timeDoc = FirebaseFirestore.getInstance().collection(TIME_COLLECTION).document(TIME_DOCUMENT);
        Map<String, Object> data = new HashMap<>();
        data.put(TIME_FIELD, FieldValue.serverTimestamp());
        // The read starts only after the write finishes; otherwise the field could still hold an
        // earlier timestamp.
        return timeDoc.set(data)
                .continueWithTask(written -> {
                    // getResult rethrows the write's failure.
                    written.getResult();
                    return timeDoc.get();
                })
                .continueWith(read -> {
                    Timestamp serverTime = read.getResult().getTimestamp(TIME_FIELD);
                    if (serverTime == null) {
                        throw new IllegalStateException("No server time in " + timeDoc.getPath());
                    }
                    // Milliseconds since the epoch, the same scale as System.currentTimeMillis.
                    return serverTime.toDate().getTime();
                });
    }

    /**
     * Whether the time is 8 pm or later on its own day, in the device's time zone.
     */
    public static boolean isPastEightPm(Date time) {
        // Example: 19:59:59 is before 20:00 and gives false, while exactly 20:00:00 gives true.
        return !time.before(eightPmOf(time));
    }

    /**
     * Milliseconds from the time until 8 pm of the same day, in the device's time zone. Zero or
     * less from 8 pm on.
     */
    public static long millisUntilEightPm(Date time) {
        // Example: 18:30 gives 90 minutes, or 5,400,000 ms, and 21:00 gives -3,600,000 ms.
        return eightPmOf(time).getTime() - time.getTime();
    }

    private static Date eightPmOf(Date time) {
        // The calendar uses the device's default time zone, and only the time-of-day fields are
        // replaced, so the date stays that of the given time.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        calendar.set(Calendar.HOUR_OF_DAY, CUT_OFF_HOUR);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}

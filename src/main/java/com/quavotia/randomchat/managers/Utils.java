/*
 * Static helpers for the chat screens. The date helpers work as a chain: message timestamps in
 * DATE_TIME_FORMAT are parsed to milliseconds in the US locale, compared by calendar day in the
 * device's time zone, and formatted in the device's locale. When parsing fails, they fall back to
 * the raw text.
 */
package com.quavotia.randomchat.managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.database.FirebaseDatabase;
import com.quavotia.randomchat.R;
import com.quavotia.randomchat.constants.IDialogListener;
import com.quavotia.randomchat.models.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

public class Utils {
    /**
     * Format of the datetime that chat messages carry.
     */
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static boolean isEmpty(String text) {
        // Text made only of whitespace counts as empty, so "  " gives true.
        return text == null || TextUtils.isEmpty(text.trim());
    }

    public static void getErrors(Exception e) {
        // String.valueOf turns a null message into the text "null", and the stack trace is logged
        // with it.
        Log.e("RandomChat", String.valueOf(e.getMessage()), e);
    }

    /**
     * Removes the user's waiting entry from the random-match queue.
     */
    public static void deleteEntry(Activity activity, String userId) {
        // A null id is skipped and nothing is removed.
        if (userId != null) {
            FirebaseDatabase.getInstance().getReference().child("AgoraChat3").child(userId).removeValue();
        }
    }

    public static ArrayList<User> removeDuplicates(ArrayList<User> users) {
        LinkedHashMap<String, User> byId = new LinkedHashMap<>();
        for (User user : users) {
            // A later user with the same id replaces the earlier value but keeps the first one's
            // place, because re-inserting a key doesn't change a LinkedHashMap's order. Example:
            // A1, B, A2 gives A2, B.
            byId.put(user.getId(), user);
        }
        return new ArrayList<>(byId.values());
    }

    public static void setVibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            // A 50 ms pulse, which is skipped on devices without a vibrator.
            vibrator.vibrate(50);
        }
    }

    /**
     * The no button gets a null listener, so it only closes the dialog.
     */
    public static void showYesNoDialog(Activity activity, int title, int message, IDialogListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.yes, (dialog, which) -> listener.yesButton())
                .setNegativeButton(R.string.no, null)
                .show();
    }

    public static boolean hasSameDate(long millis1, long millis2) {
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(millis1);
        Calendar second = Calendar.getInstance();
        second.setTimeInMillis(millis2);
        // Compares the year and the day of the year in the default time zone, so 23:59 and 00:01
        // on the next day count as different days although they are two minutes apart.
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    public static long dateToMillis(String datetime) throws ParseException {
        // Locale.US makes parsing independent of the device language. Text that doesn't match the
        // pattern throws ParseException.
        return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).parse(datetime).getTime();
    }

    public static String formatFullDate(String datetime) {
        try {
            return new SimpleDateFormat("EEEE, dd MMMM yyyy", Locale.getDefault()).format(new Date(dateToMillis(datetime)));
        } catch (ParseException e) {
            // Text that can't be parsed is returned as it came.
            return datetime;
        }
    }

    public static String formatLocalTime(long millis) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    /**
     * The time for today's messages, else the day.
     */
    public static String formatDateTime(Context context, String datetime) {
        try {
            long millis = dateToMillis(datetime);
            // Example: a message from earlier today shows as its hour and minute, such as 14:05,
            // and an older one shows as day, short month and year.
            if (hasSameDate(millis, System.currentTimeMillis())) {
                return formatLocalTime(millis);
            }
            return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(new Date(millis));
        } catch (ParseException e) {
            return datetime;
        }
    }
}

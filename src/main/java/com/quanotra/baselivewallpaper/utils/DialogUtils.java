/*
 * Builds and shows AlertDialogs. Each public overload puts either a message or an item list into a
 * builder and hands it to show(). show() adds only the buttons whose label is non-null, sets the
 * title, and displays and returns the dialog.
 */
package com.quanotra.baselivewallpaper.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;

/**
 * Shows AlertDialogs; a null button text leaves that button out.
 */
public class DialogUtils {

    public static AlertDialog showBasicDialog(Context context, String title, String message,
            String positive, String negative, OnClickListener positiveListener,
            OnClickListener negativeListener) {
        // Passes null for the neutral label and listener, so this overload never shows a neutral
        // button.
        return showBasicDialog(context, title, message, positive, negative, null,
                positiveListener, negativeListener, null);
    }

    public static AlertDialog showBasicDialog(Context context, String title, String message,
            String positive, String negative, String neutral, OnClickListener positiveListener,
            OnClickListener negativeListener, OnClickListener neutralListener) {
        return show(new AlertDialog.Builder(context).setMessage(message), title, positive,
                negative, neutral, positiveListener, negativeListener, neutralListener);
    }

    public static AlertDialog showListItems(Context context, String title, String[] items,
            OnClickListener itemListener, String positive, String negative,
            OnClickListener positiveListener, OnClickListener negativeListener) {
        // Item clicks go to itemListener, separately from the button listeners; the list variant
        // has no neutral button.
        return show(new AlertDialog.Builder(context).setItems(items, itemListener), title,
                positive, negative, null, positiveListener, negativeListener, null);
    }

    private static AlertDialog show(AlertDialog.Builder builder, String title, String positive,
            String negative, String neutral, OnClickListener positiveListener,
            OnClickListener negativeListener, OnClickListener neutralListener) {
        // A button with a label but a null listener still appears and just dismisses the dialog.
        if (positive != null) {
            builder.setPositiveButton(positive, positiveListener);
        }
        if (negative != null) {
            builder.setNegativeButton(negative, negativeListener);
        }
        if (neutral != null) {
            builder.setNeutralButton(neutral, neutralListener);
        }
        // Builder.show() creates and displays the dialog in one step, so callers must be on the
        // main thread.
        return builder.setTitle(title).show();
    }
}

/*
 * Replacement for Caldroid's CaldroidListener (com.roomorama.caldroid, not served): what
 * CaldroidFragment reports to.
 */
package com.roomorama.caldroid;

import android.view.View;

import java.util.Date;

public abstract class CaldroidListener {

    /** A day was clicked; the date is at 00:00 local time. */
    public abstract void onSelectDate(Date date, View view);

    public void onLongClickDate(Date date, View view) {
    }

    /** month is 1 to 12. */
    public void onChangeMonth(int month, int year) {
    }

    public void onCaldroidViewCreated() {
    }
}

/*
 * Lets other code close a screen and reach the Dialog it shows.
 */
package com.eltetec.offerwall.core;

import android.app.Dialog;

public interface DialogHost {
    void close();
    Dialog getDialog();
}

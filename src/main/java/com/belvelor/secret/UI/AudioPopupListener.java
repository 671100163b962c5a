/*
 * Receives the Uri of a recording the user chose to send.
 */
package com.belvelor.secret.UI;

import android.net.Uri;

public interface AudioPopupListener {
    void onAudioReady(Uri audio);
}

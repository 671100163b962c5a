// Stand-in for the colour picker library (com.github.QuadFlask:colorpicker) button listener: told the dialog, the
// picked colour and the colours shown.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}

// Stand-in for the colour picker library (com.github.QuadFlask:colorpicker) button listener, under the name the app
// calls: a(dialog, picked colour, the colours shown).
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void a(DialogInterface dialog, int selectedColor, Integer[] allColors);
}

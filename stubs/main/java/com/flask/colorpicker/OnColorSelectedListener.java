// Stand-in for the colour picker library (com.github.QuadFlask:colorpicker) listener: told each colour the user taps.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}

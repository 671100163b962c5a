// Stand-in for the colour picker library (com.github.QuadFlask:colorpicker) listener, under the name the app calls:
// a(colour) is told each colour the user taps.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void a(int selectedColor);
}

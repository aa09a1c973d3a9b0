// Stand-in for the colour picker library's listener (com.flask.colorpicker), written from its
// callers: told of the colour the user lifts the finger on.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}

// Stand-in for the colour picker library's listener (com.flask.colorpicker), written from its
// callers: told of each colour the user moves over.
package com.flask.colorpicker;

public interface OnColorChangedListener {
    void onColorChanged(int selectedColor);
}

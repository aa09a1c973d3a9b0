/*
 * On a long click, copies the clipboard text, trimmed, into the activity's titleEdit field. It
 * returns true so the long click counts as handled. An empty clipboard leaves the field as it is.
 */
package unnamed;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.minotra.padshow.activity.CWPostAct;

public class ClipboardLongClickListener implements View.OnLongClickListener {
    public final CWPostAct activity;

    public ClipboardLongClickListener(CWPostAct activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View view) {
        ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard.getText() != null) {

            String content = clipboard.getText().toString().trim();

            activity.titleEdit.setText(content);
        }
        return true;
    }
}

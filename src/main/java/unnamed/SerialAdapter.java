/*
 * getView builds every row anew from the AdGood at that position and ignores convertView. Row
 * actions go through select: it clears activity.selectedPosition, lets the listener choose, and
 * goes on only if the activity set this position. The adapter then keeps the chosen row's views in
 * its public fields, so later replies can write into them. Each column's visibility copies its
 * header in the activity's layout.
 */
package unnamed;

import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jstar.plus.R;
import com.minotra.padshow.activity.ConfigUsbSerialActivity;
import com.minotra.sharedme.AppContext;
import com.minotra.sharedme.bean.AdGood;

/**
 * Rows of ConfigUsbSerialActivity's pairing list: one product each, with the columns the screen's
 * header shows (hub c1, collector c2, weight, pairing number, pairing button). Each row action first
 * selects its row through onItemSelectedListener; the screen then applies hub replies to it.
 */
public class SerialAdapter extends ArrayAdapter<AdGood> {

    public interface OnItemSelectedListener {
        void onItemSelected(int index, AdGood good);
    }

    public final ConfigUsbSerialActivity activity;
    public OnItemSelectedListener onItemSelectedListener;
    /**
     * When true, products that are not enabled are drawn at half opacity; when false, every row is
     * opaque.
     */
    public boolean weightMode = false;
    /** Hint of the row waiting for a pick-up; hidden once an index arrives. */
    public View hintView;
    /** Weight field of the row last acted on. */
    public EditText weitghtEdit;
    /** Views of the row whose hub/collector editor is open. */
    public TextView c1TextView;
    public TextView c2TextView;
    public TextView serialTextView;

    public SerialAdapter(ConfigUsbSerialActivity activity, int resource) {
        super(activity, resource);
        this.activity = activity;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final AdGood good = getItem(position);

        // A fresh row every call; the view fields stored below refer to the views of the row's
        // latest build.
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(8, 8, 8, 8);
        // E.g. weightMode true and good.enabled false gives alpha 0.5; weightMode false always
        // gives 1.0.
        row.setAlpha(good.enabled || !weightMode ? 1.0F : 0.5F);

        TextView name = cell(good.name);
        // The name column has weight 2 and is always visible, because it is not tied to a header.
        row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2.0F));

        // Concatenating with "" turns the numbers into text, e.g. c1 5 shows "5".
        final TextView c1 = cell("" + good.c1);
        final TextView c2 = cell("" + good.c2);
        final TextView serial = cell("" + good.serial_index);
        // Shared by the c1 and c2 cells: after a successful select it records this row's three
        // text views, then asks the activity to open the editor for this position.
        View.OnClickListener editListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!select(position)) {
                    return;
                }
                c1TextView = c1;
                c2TextView = c2;
                serialTextView = serial;
                activity.openEditor(position);
            }
        };
        c1.setOnClickListener(editListener);
        c2.setOnClickListener(editListener);
        addColumn(row, c1, R.id.col_c1, 1.0F);
        addColumn(row, c2, R.id.col_c2, 1.0F);

        LinearLayout weightCell = new LinearLayout(activity);
        weightCell.setOrientation(LinearLayout.HORIZONTAL);
        final EditText weight = new EditText(activity);
        // The number input class offers digits only, so no sign or decimal point can be typed.
        weight.setInputType(InputType.TYPE_CLASS_NUMBER);
        weight.setText(good.weight);
        weightCell.addView(weight, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
        weightCell.addView(button("设置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (select(position)) {
                    // The row's weight field is recorded before the command, so the reply can be
                    // written into it.
                    weitghtEdit = weight;
                    activity.setWeight(weight.getText().toString());
                }
            }
        }));
        weightCell.addView(button("查询", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (select(position)) {
                    weitghtEdit = weight;
                    queryWeight(good);
                }
            }
        }));
        weightCell.addView(button("停用", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (select(position)) {
                    weitghtEdit = weight;
                    activity.disableCollector();
                }
            }
        }));
        // Weight 4 makes the cell with the field and three buttons the widest column.
        addColumn(row, weightCell, R.id.col_wt, 4.0F);

        addColumn(row, serial, R.id.col_serialno, 1.0F);

        LinearLayout pairCell = new LinearLayout(activity);
        pairCell.setOrientation(LinearLayout.VERTICAL);
        final TextView hint = cell("请拿起该展品");
        // The hint starts hidden; only the pairing button shows it.
        hint.setVisibility(View.GONE);
        pairCell.addView(button("配对", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!select(position)) {
                    return;
                }
                // Only one hint shows at a time: the previous row's hint is hidden before this one
                // appears.
                if (hintView != null) {
                    hintView.setVisibility(View.GONE);
                }
                // Recorded so that setSerialIndex can write the number into this row when the
                // index arrives.
                serialTextView = serial;
                hint.setVisibility(View.VISIBLE);
                hintView = hint;
            }
        }));
        pairCell.addView(hint);
        addColumn(row, pairCell, R.id.col_serial_btn, 1.0F);
        return row;
    }

    /** Selects the row; false when the screen refuses a selection (TYPx 9). */
    public final boolean select(int position) {
        // Reset to -1 first, so a listener that refuses leaves a value no position equals; with no
        // listener set, every select returns false.
        activity.selectedPosition = -1;
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(position, getItem(position));
        }
        return activity.selectedPosition == position;
    }

    /** Asks the hub for the collector's weight; the reply "OKGETWTH..C..<w>" fills the row. */
    public final void queryWeight(AdGood good) {
        // E.g. with getC1SerialCmd "01" and getC2SerialCmd "02", cmd is "GETWTH01C02" and the
        // expected reply is "OKGETWTH01C02".
        String cmd = String.format("GETWTH%sC%s", good.getC1SerialCmd(), good.getC2SerialCmd());
        // The expected reply is set before the write, so even a quick answer can be matched.
        activity.expectedReply = "OK" + cmd;
        AppContext.instance.writeSerial(cmd);
        // The failure text for this query, set together with the restarted timeout.
        activity.tipMessage = "查询采集器重量失败";
        activity.resetTimeout();
        activity.appendLog("查询采集器重量: " + cmd);
    }

    public void setSerialIndex(int position, long serialIndex) {
        // Updates the model and the remembered text view, so the number shows at once, before
        // notifyDataSetChanged rebuilds the rows from the model.
        getItem(position).serial_index = serialIndex;
        if (serialTextView != null) {
            serialTextView.setText("" + serialIndex);
        }
        // Hiding and clearing hintView ends the pairing wait; the next 配对 tap starts a new one.
        if (hintView != null) {
            hintView.setVisibility(View.GONE);
            hintView = null;
        }
        notifyDataSetChanged();
    }

    public void setEnabledAt(int position, boolean enabled) {
        // Only the model changes; getView's alpha rule picks it up when the rows are rebuilt.
        getItem(position).enabled = enabled;
        notifyDataSetChanged();
    }

    public void refreshView() {
        notifyDataSetChanged();
    }

    public final TextView cell(String text) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setPadding(4, 4, 4, 4);
        return view;
    }

    public final Button button(String text, View.OnClickListener listener) {
        Button button = new Button(activity);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    /** Adds a cell shown or hidden like the screen's header column headerId. */
    public final void addColumn(LinearLayout row, View cell, int headerId, float weight) {
        View header = activity.findViewById(headerId);
        // With no such header in the layout the cell stays visible; otherwise it copies VISIBLE,
        // INVISIBLE or GONE from the header, so the columns line up.
        cell.setVisibility(header == null ? View.VISIBLE : header.getVisibility());
        row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
    }
}

package unnamed;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TransitionValues {

    public final Map<String, Object> values = new HashMap<>();

    public final ArrayList<Transition> listeners = new ArrayList<>();
    public View view;

    @Override
    public boolean equals(Object that) {
        // Views compare by identity and values by map contents. Listeners take no part in
        // equality.
        return (that instanceof TransitionValues) && (this.view == ((TransitionValues) that).view) && this.values.equals(((TransitionValues) that).values);
    }

    @Override
    public int hashCode() {
        // view must be set first: a null view throws NullPointerException here and in toString.
        return view.hashCode() * 31 + values.hashCode();
    }

    @Override
    public String toString() {
        String s = "TransitionValues@" + Integer.toHexString(this.hashCode()) + ":\n";
        s += "    view = " + this.view + "\n";
        s += "    values:";
        for (String key : values.keySet()) {
            s += "    " + key + ": " + this.values.get(key) + "\n";
        }
        return s;
    }
}

// Stand-in for the analytics service the app reports tab events to (not rebuilt): it records
// each event in memory and in the log, and sends nothing.
package unnamed;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class EventTracker {
    public static final EventTracker INSTANCE = new EventTracker();

    /** Recorded events, oldest first, as "event|label|value|count". */
    public final List<String> events = new ArrayList<String>();

    public synchronized void onEvent(Context context, String event, String label, long value, int count) {
        String record = event + "|" + label + "|" + value + "|" + count;
        events.add(record);
        Log.i("EventTracker", record);
    }
}

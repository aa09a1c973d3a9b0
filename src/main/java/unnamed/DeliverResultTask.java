/*
 * Runnable that pairs the welcome activity with a result so both can be posted together; run
 * forwards them unchanged to WelcomAct.dispatchResult.
 */
package unnamed;

import com.minotra.sharedme.activity.WelcomAct;

import org.json.JSONObject;

/** Hands the xls_forceupdate result to WelcomAct on the UI thread. */
public class DeliverResultTask implements Runnable {
    public final WelcomAct activity;
    public final JSONObject result;

    public DeliverResultTask(WelcomAct activity, JSONObject result) {
        this.activity = activity;
        this.result = result;
    }

    @Override
    public void run() {
        WelcomAct.dispatchResult(activity, result);
    }
}

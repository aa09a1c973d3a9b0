/*
 * Reuses TelUpdateCallback's update handling with the address as its value; only target differs,
 * sending the result to the station address view.
 */
package unnamed;

import android.widget.TextView;

import com.minotra.sharedme.usercenter.UserInfoAct;

/** customer/edit_station_addr result: shows the new station address once the server took it. */
public class AddrUpdateCallback extends TelUpdateCallback {

    public AddrUpdateCallback(UserInfoAct act, String addr) {
        super(act, addr);
    }

    @Override
    public TextView target() {
        return activity.stationAddrText;
    }
}

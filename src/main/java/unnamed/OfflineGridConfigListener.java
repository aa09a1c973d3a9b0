package unnamed;

import com.minotra.padshow.activity.OfflineGridActivity;
import com.minotra.sharedme.bean.ConfigDeviceMeta;

public class OfflineGridConfigListener implements ConfigDeviceMeta.IConfigDeviceCallback
{
	public final OfflineGridActivity activity;
	public OfflineGridConfigListener(OfflineGridActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onConfigChanged() {
		// Each config change posts MSG_RELOAD with a one second delay, so repeated changes post
		// repeated messages.
		activity.handler.sendEmptyMessageDelayed(OfflineGridActivity.MSG_RELOAD, 1000L);
	}
}

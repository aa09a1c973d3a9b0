/*
 * Each instance fetches one channel's record once on a background thread and parses the envelope
 * into the URL fields and the active flag. Back on the UI thread, it dims its bound view when the
 * channel is inactive and reports to the handler. Set handler, index and view before execute.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One channel of the video wall, loaded from the wall's server (serverHost, from server1.config or
 * AppConfig.domain). execute(tableId, channel, null) asks
 * GET http://&lt;serverHost&gt;[:9000]/channel/&lt;tableId&gt;/&lt;channel&gt; (the port is left out when the host is
 * the default server, as for the click report), answered with the backend's envelope
 * {"success":"1","message":..,"data":{"active":1,"image":url,"video":url,"background":url}};
 * "none.jpg" stands for no video / no background.
 * The result goes to the handler as a Bundle: {id} when loaded, {msgtype:"UDisk", UDiskMsg} when the
 * server does not know the table or channel named by the USB config, {msgtype:"fail", msg} when
 * the server cannot be reached.
 */
public class ChannelItem extends AsyncTask<String, Integer, String> {

    /**
     * Host of the wall's server for every channel; channelUrl reads it on each request.
     */
    public static String serverHost = "";

    public Handler handler;
    /**
     * Channel number put into the handler's reply and the error text; the request itself does not
     * use it.
     */
    public int index;
    /**
     * True only after a successful load with active 1 and a real video.
     */
    public boolean active = false;
    public boolean loaded = false;
    public ImageView view;
    public String image = "";
    public String video = "none.jpg";
    public String background = "none.jpg";
    /**
     * Server message of the last reply, or the connection error text.
     */
    public String message = "";

    public void bindView(ImageView view) {
        this.view = view;
    }

    public String imageUrl() {
        return image;
    }

    public String videoUrl() {
        return video;
    }

    public String backgroundUrl() {
        return background;
    }

    /** The key the thumbnail is cached under on disk. */
    public String cacheKey() {
        return image;
    }

    public static String channelUrl(String table, String channel) {
        String host = serverHost;
        // Port 9000 is added only to a bare host, so "wall" becomes "wall:9000". A host with its
        // own port, or one equal to AppConfig.domain ignoring case, is kept as it is.
        if (!host.equalsIgnoreCase(AppConfig.domain) && host.indexOf(':') < 0) {
            host = host + ":9000";
        }
        return "http://" + host + "/channel/" + table + "/" + channel;
    }

    @Override
    public String doInBackground(String... params) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(channelUrl(params[0], params[1])).openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            int code = conn.getResponseCode();
            // Error replies are read from the error stream, so the server's envelope and its
            // message are still parsed.
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while (in != null && (n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            if (in != null) {
                in.close();
            }
            // A body that is not JSON throws and ends as "fail", the same as a network error.
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            message = json.optString("message", "");
            // A success value other than "1", or a missing data object, means the server rejected
            // the table or channel.
            if (!"1".equals(json.optString("success"))) {
                return "UDisk";
            }
            JSONObject data = json.optJSONObject("data");
            if (data == null) {
                return "UDisk";
            }
            image = data.optString("image", "");
            video = data.optString("video", "none.jpg");
            background = data.optString("background", "none.jpg");
            // An empty video or background is stored as "none.jpg", so callers only test for one
            // marker.
            if (video.length() == 0) {
                video = "none.jpg";
            }
            if (background.length() == 0) {
                background = "none.jpg";
            }
            // active defaults to 1, but a channel without a video is inactive whatever the server
            // says.
            active = data.optInt("active", 1) == 1 && !"none.jpg".equals(video);
            loaded = true;
            return "";
        } catch (Exception e) {
            message = "连接服务器失败(" + serverHost + ")：" + e.getMessage();
            return "fail";
        }
    }

    @Override
    public void onPostExecute(String result) {
        // Dims the view for every result that did not load an active channel, failures included.
        if (view != null) {
            // An inactive channel stays dimmed on the wall
            view.setAlpha(active ? 1f : 0.4f);
        }
        if (handler == null) {
            return;
        }
        Bundle data = new Bundle();
        if ("fail".equals(result)) {
            data.putString("msgtype", "fail");
            data.putString("msg", message);
        } else if ("UDisk".equals(result)) {
            data.putString("msgtype", "UDisk");
            data.putString("UDiskMsg", "通道" + index + "：" + message);
        } else {
            data.putInt("id", index);
        }
        // obtain ties the message to handler, and the receiver tells the kind of reply from the
        // bundle keys.
        Message msg = Message.obtain(handler);
        msg.setData(data);
        handler.sendMessage(msg);
    }
}

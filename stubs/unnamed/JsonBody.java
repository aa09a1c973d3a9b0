// Stand-in for the renamed AndroidAsync JSON body (com.koushikdutta.async.http.body.JSONObjectBody).
package unnamed;

import com.koushikdutta.async.http.body.JSONObjectBody;

import org.json.JSONObject;

public class JsonBody extends JSONObjectBody {
    public JsonBody(JSONObject json) {
        super(json);
    }
}

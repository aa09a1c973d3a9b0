// Stand-in for the renamed AndroidAsync JSON body (JSONObjectBody) made from form fields, one string member each.
package unnamed;

import com.koushikdutta.async.http.body.JSONObjectBody;

import org.json.JSONObject;

public class JsonParamsEncoder extends JSONObjectBody {
    public JsonParamsEncoder(RequestParams params) {
        super(new JSONObject(params.toSingleMap()));
    }
}

// Stand-in for the renamed AndroidAsync JSON body (com.koushikdutta.async.http.body.JSONObjectBody) built from
// form fields: each field becomes a string member of one JSON object.
package unnamed;

import com.koushikdutta.async.http.body.JSONObjectBody;

import org.json.JSONObject;

public class JsonParamsEncoder extends JSONObjectBody {
    public JsonParamsEncoder(RequestParams params) {
        super(new JSONObject(params.toSingleMap()));
    }
}

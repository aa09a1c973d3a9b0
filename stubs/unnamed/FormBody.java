// Stand-in for the renamed AndroidAsync url-encoded form body (com.koushikdutta.async.http.body.UrlEncodedFormBody).
package unnamed;

import com.koushikdutta.async.http.body.UrlEncodedFormBody;

public class FormBody extends UrlEncodedFormBody {
    public FormBody(FormParams params) {
        super(params);
    }

    /** An empty body that HttpServer fills from a request. */
    public FormBody() {
    }

    @Override
    public FieldMap get() {
        return new FieldMap(super.get());
    }
}

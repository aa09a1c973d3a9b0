// Stand-in for the renamed AndroidAsync url-encoded form body under ConfigNet/RegDevice's name (= FormBody).
package unnamed;

public class RequestParamsBody extends FormBody {
    public RequestParamsBody(RequestParams params) {
        super(params);
    }
}

// Stand-in for the renamed AndroidAsync url-encoded form body under WelcomAct's name (= FormBody).
package unnamed;

public class RequestBodyParams extends FormBody {
    public RequestBodyParams(RequestParams params) {
        super(params);
    }
}

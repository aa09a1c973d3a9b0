// Stand-in for the FinalHttp-style (afinal) request callback used by HttpClientImp.
package unnamed;

/** Result of one AjaxHttp request, delivered on the main thread. */
public abstract class AjaxCallback<T> {

    public abstract void onSuccess(T t);

    public abstract void onFailure(Throwable t, String strMsg);
}

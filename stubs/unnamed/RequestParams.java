// Stand-in for the renamed AndroidAsync form fields under the name the activities use (= FormParams).
package unnamed;

public class RequestParams extends FormParams {
}

// Stand-in for the renamed AndroidAsync form fields (com.koushikdutta.async.http.Multimap): add(k, v), put(k, v).
package unnamed;

public class FormParams extends com.koushikdutta.async.http.Multimap {
}

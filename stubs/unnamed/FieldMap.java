// Stand-in for the renamed AndroidAsync Multimap of a parsed url-encoded request body or query: getString(k).
package unnamed;

import com.koushikdutta.async.http.Multimap;

public class FieldMap extends FormParams {
    public FieldMap(Multimap fields) {
        if (fields != null) {
            putAll(fields);
        }
    }
}

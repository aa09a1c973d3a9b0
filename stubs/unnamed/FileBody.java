// Stand-in for the renamed AndroidAsync file body (com.koushikdutta.async.http.body.FileBody).
package unnamed;

import java.io.File;

public class FileBody extends com.koushikdutta.async.http.body.FileBody {
    public FileBody(File file) {
        super(file);
    }
}

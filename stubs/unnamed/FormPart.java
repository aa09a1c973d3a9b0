// Stand-in for the renamed AndroidAsync multipart part (com.koushikdutta.async.http.body.Part).
package unnamed;

import com.koushikdutta.async.http.body.Part;

public class FormPart {
    public final Part part;
    /** Length the part declares, -1 when unknown. */
    public final long length;

    public FormPart(Part part) {
        this.part = part;
        this.length = part.length();
    }

    public String getName() {
        return part.getName();
    }

    public String getFilename() {
        return part.getFilename();
    }

    public String getContentType() {
        return part.getContentType();
    }

    public boolean isFile() {
        return part.isFile();
    }
}

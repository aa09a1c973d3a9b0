// Stand-in for the FinalHttp-style (afinal) request parameters used by HttpClientImp; the
// encoding is done with org.apache.httpcomponents:httpclient 4.5.14.
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicNameValuePair;

/** Form fields and file parts of one request. */
public class AjaxParams {
    public static final String ENCODING = "UTF-8";

    public ConcurrentHashMap<String, String> stringParams = new ConcurrentHashMap<String, String>();
    public ConcurrentHashMap<String, FilePart> fileParams = new ConcurrentHashMap<String, FilePart>();

    /** A stream to send as a file part. */
    public static class FilePart {
        public final InputStream stream;
        public final String fileName;
        public final String contentType;

        public FilePart(InputStream stream, String fileName, String contentType) {
            this.stream = stream;
            this.fileName = fileName == null ? "nofilename" : fileName;
            this.contentType = contentType == null ? "application/octet-stream" : contentType;
        }
    }

    public AjaxParams() {
    }

    public void put(String key, String value) {
        if (key != null && value != null) {
            stringParams.put(key, value);
        }
    }

    public void put(String key, InputStream stream, String fileName) {
        if (key != null && stream != null) {
            fileParams.put(key, new FilePart(stream, fileName, null));
        }
    }

    public void put(String key, File file) throws FileNotFoundException {
        put(key, new FileInputStream(file), file.getName());
    }

    public void remove(String key) {
        stringParams.remove(key);
        fileParams.remove(key);
    }

    public List<NameValuePair> getParamsList() {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> e : stringParams.entrySet()) {
            list.add(new BasicNameValuePair(e.getKey(), e.getValue()));
        }
        return list;
    }

    public String getParamString() {
        return URLEncodedUtils.format(getParamsList(), ENCODING);
    }

    /** A url-encoded form, or multipart/form-data when a file part is present. */
    public HttpEntity getEntity() throws IOException {
        if (fileParams.isEmpty()) {
            try {
                return new UrlEncodedFormEntity(getParamsList(), ENCODING);
            } catch (UnsupportedEncodingException e) {
                throw new IOException(e);
            }
        }
        // The whole multipart body is built in memory here, a random boundary per call, rather
        // than being streamed when the request is sent, so large file parts are held as one byte
        // array.
        String boundary = "----AjaxBoundary" + UUID.randomUUID().toString().replace("-", "");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, String> e : stringParams.entrySet()) {
            write(out, "--" + boundary + "\r\n");
            write(out, "Content-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n");
            write(out, "Content-Type: text/plain; charset=" + ENCODING + "\r\n\r\n");
            write(out, e.getValue());
            write(out, "\r\n");
        }
        for (Map.Entry<String, FilePart> e : fileParams.entrySet()) {
            FilePart part = e.getValue();
            write(out, "--" + boundary + "\r\n");
            write(out, "Content-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
                    + part.fileName + "\"\r\n");
            write(out, "Content-Type: " + part.contentType + "\r\n\r\n");
            byte[] buf = new byte[8192];
            int n;
            try {
                while ((n = part.stream.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                // Each file stream is read to its end and closed while the entity is built, so
                // calling getEntity a second time with file parts fails on the closed stream.
                part.stream.close();
            }
            write(out, "\r\n");
        }
        write(out, "--" + boundary + "--\r\n");
        ByteArrayEntity entity = new ByteArrayEntity(out.toByteArray());
        entity.setContentType("multipart/form-data; boundary=" + boundary);
        return entity;
    }

    private static void write(ByteArrayOutputStream out, String s) throws IOException {
        out.write(s.getBytes(ENCODING));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(getParamString());
        for (String key : fileParams.keySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(key).append("=FILE");
        }
        return sb.toString();
    }
}

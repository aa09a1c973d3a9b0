package unnamed;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

public class ParcelFileDescriptorSource extends UriSource {

    public ParcelFileDescriptorSource(ContentResolver contentResolver, Uri uri) {
        super(contentResolver, uri);
    }

    @Override
    public Class<ParcelFileDescriptor> getDataClass() {
        return ParcelFileDescriptor.class;
    }

    @Override
    public Object openDescriptor(Uri uri, ContentResolver contentResolver) throws FileNotFoundException {
        AssetFileDescriptor r = contentResolver.openAssetFileDescriptor(uri, "r");
        if (r != null) {
            return r.getParcelFileDescriptor();
        } else {
            throw new FileNotFoundException("FileDescriptor is null for: " + uri);
        }
    }

    @Override
    public void closeDescriptor(Object fd) throws IOException {
        ((ParcelFileDescriptor) fd).close();
    }
}

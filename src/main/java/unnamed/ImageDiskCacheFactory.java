package unnamed;

import android.content.Context;

/**
 * Disk cache factory using the "image_manager_disk_cache" directory and a 250 MB size limit.
 */
public final class ImageDiskCacheFactory extends DiskLruCacheFactory {

  /**
   * The size limit is in bytes: 250 × 1024 × 1024 = 262,144,000.
   */
  public ImageDiskCacheFactory(Context context) {
    super(
        new CacheDirectoryFactory(
            context,
        /*cacheName=*/ "image_manager_disk_cache"),
        250L * 1024 * 1024);

  }
}

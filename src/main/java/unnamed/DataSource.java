package unnamed;

/**
 * A constant identifying the source of a particular piece of data.
 */
public enum  DataSource {
  LOCAL,
  REMOTE,
  DATA_DISK_CACHE,
  /**
   * ResourceCacheFetcher reports this for files found under a ResourceKey.
   */
  RESOURCE_DISK_CACHE,
  MEMORY_CACHE,
}

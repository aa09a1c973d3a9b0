package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Generates a {@link ResourceKey} for the current data and then fetches a File for the
 * resource.
 *
 * If a resource is retrieved from cache, this class loads the {@link java.io.File} using
 * the registered {@link DataLoader} for {@link java.io.File}.
 */
public class ResourceCacheFetcher implements FetchGenerator, Fetcher.Callback<Object> {
  public final DecodeRequestHelper<?> request;
  public final FetchGenerator.Listener callback;

  public int sourceIndex;
  public CacheKey currentKey;
  public List<DataLoader<File, ?>> modelLoaders;
  public int loaderIndex;
  /**
   * Volatile so that cancel, if called from another thread, sees the latest value.
   */
  public volatile DataLoader.LoadData<?> currentLoadData;
  public File currentFile;
  /**
   * Starts at -1 so the first increment in startNext selects index 0.
   */
  public int resourceClassIndex = -1;
  public ResourceKey tempCacheKey;

  public ResourceCacheFetcher(DecodeRequestHelper<?> request, FetchGenerator.Listener callback) {
    this.request = request;
    this.callback = callback;
  }

  @Override
  public boolean startNext() {
    List<CacheKey> sourceIds = request.getCacheKeys();
    // With no source keys, there is nothing to look up in the disk cache.
    if (sourceIds.isEmpty()) {
      return false;
    }
    DecodeRequestHelper<?> request=this.request;
    LoaderRegistry registry = request.imageContext.registry;
    Class modelClass = request.model.getClass();
    // resource classes that can be decoded from the model and transcoded to the target class
    List resourceClasses = registry.resourceClassCache.get(modelClass, request.resourceClass);
    if (resourceClasses == null) {
      resourceClasses = new ArrayList<>();
      for (Iterator dataClasses = registry.modelLoaders.getDataClasses(modelClass).iterator(); dataClasses.hasNext();) {
        Class dataClass = (Class) dataClasses.next();
        for (Iterator candidates = registry.decoders.getResourceClasses(dataClass, request.resourceClass).iterator(); candidates.hasNext();) {
          Class candidate = (Class) candidates.next();
          if (!registry.transcoders.getTranscodeClasses(candidate, request.transcodeClass).isEmpty()
              && !resourceClasses.contains(candidate)) {
            resourceClasses.add(candidate);
          }
        }
      }
      // Stored per pair of model class and resource class, so the search above runs once per pair.
      registry.resourceClassCache.put(modelClass, request.resourceClass, Collections.unmodifiableList(resourceClasses));
    }
    if (resourceClasses.isEmpty() && File.class.equals(this.request.transcodeClass)) {
      return false;
    }

    // Walks (source key, resource class) pairs, with the resource class changing fastest, until a
    // disk hit has loaders left to try. With 2 keys and 3 classes the order is (0,0), (0,1),
    // (0,2), (1,0) and so on. The indexes persist, so a later call resumes after the last pair.
    while (modelLoaders == null || !(loaderIndex < modelLoaders.size())) {
      resourceClassIndex++;
      if (resourceClassIndex >= resourceClasses.size()) {
        sourceIndex++;
        if (sourceIndex >= sourceIds.size()) {
          return false;
        }
        resourceClassIndex = 0;
      }

      CacheKey sourceId = sourceIds.get(sourceIndex);
      Class<?> resourceClass = (Class<?>) resourceClasses.get(resourceClassIndex);
      ImageTransformation transformation =
          request.getTransformation(resourceClass);
      this.tempCacheKey = new ResourceKey(request.imageContext.arrayPool, sourceId,
          request.signature, request.width, request.height, transformation,
          resourceClass, request.options);
      // A miss leaves modelLoaders as they were; a hit replaces them and restarts loaderIndex at
      // 0.
      this.currentFile = request.getDiskCache().get(tempCacheKey);
      if (currentFile != null) {
        this.currentKey = sourceId;
        this.modelLoaders = request.getModelLoaders(currentFile);
        this.loaderIndex = 0;
      }
    }

    currentLoadData = null;
    boolean started = false;
    while (!started && loaderIndex < modelLoaders.size()) {
      // loaderIndex advances before loading, so a later startNext skips this loader.
      DataLoader<File, ?> modelLoader = modelLoaders.get(loaderIndex++);
      currentLoadData = modelLoader.buildLoadData(currentFile, request.width,
          request.height, request.options);
      // Loaders that build no load data, or whose data class has no load path, are skipped.
      if (currentLoadData != null
          && this.request.hasLoadPath(currentLoadData.fetcher.getDataClass())) {
        started = true;
        // Only one fetcher starts per call; its outcome arrives through onDataReady or
        // onLoadFailed.
        currentLoadData.fetcher.loadData(request.priority, this);
      }
    }
    return started;
  }

  @Override
  public void cancel() {
    DataLoader.LoadData<?> local = currentLoadData;
    if (local != null) {
      local.fetcher.cancel();
    }
  }

  @Override
  public void onDataReady(Object data) {
    // currentKey is the source key; tempCacheKey is the ResourceKey that matched on disk.
    callback.onFetcherReady(currentKey, data, currentLoadData.fetcher, DataSource.RESOURCE_DISK_CACHE, tempCacheKey);
  }

  @Override
  public void onLoadFailed(Exception e) {
    callback.onFetcherFailed(tempCacheKey, e, currentLoadData.fetcher, DataSource.RESOURCE_DISK_CACHE);
  }
}

package unnamed;

import android.annotation.SuppressLint;
import android.os.Bundle;

import java.util.Iterator;
import java.util.Map;

@SuppressLint("RestrictedApi")
public final class SavedStateBundler {
    public IterableEntryMap<String, SavedStateProvider> providers = new IterableEntryMap<>();
    public boolean allowSave;
    public boolean restored;
    public Bundle restoredState;

    public interface RestoreListener {
        void onRestored(SavedStateHolder owner);
    }

    public interface SavedStateProvider {
        Bundle saveState();
    }

    /**
     * Restored state is copied first, so providers overwrite entries under their own keys and keys
     * with no provider keep their restored bundle.
     */
    public void saveState(Bundle outBundle) {
        Bundle curState = new Bundle();
        if (this.restoredState != null) {
            curState.putAll(this.restoredState);
        }
        Iterator iterator = this.providers.entryIterator();
        while (iterator.hasNext()) {
            Map.Entry component = (Map.Entry) iterator.next();
            curState.putBundle((String) component.getKey(), ((SavedStateProvider) component.getValue()).saveState());
        }
        // Everything is nested under one fixed key in outBundle.
        outBundle.putBundle("androidx.lifecycle.BundlableSavedStateRegistry.key", curState);
    }
}

package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class ListenerRegistry {
    public final Map<Key, LoadRequest<?>> mainRequests = new HashMap<>();
    public final Map<Key, LoadRequest<?>> alternateRequests = new HashMap<>();

    /**
     * Optional requests use a separate map, so one key can hold both a main and an alternate
     * request.
     */
    public final Map<Key, LoadRequest<?>> select(boolean optional) {
        return optional ? alternateRequests : mainRequests;
    }

    public void remove(Key key, LoadRequest<?> request) {
        Map<Key, LoadRequest<?>> map = select(request.optional);
        // Removes only its own request, so a newer request under the same key stays.
        if (request.equals(map.get(key))) {
            map.remove(key);
        }
    }

    public void put2(Key key, LoadRequest<?> request) {
        select(request.optional).put(key, request);
    }
}

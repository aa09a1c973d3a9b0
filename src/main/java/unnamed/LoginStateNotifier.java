/*
 * Keeps one process-wide list of login listeners and broadcasts sign-in and sign-out to them.
 * getInstance creates the shared notifier lazily under the class lock. Adding and removing happen
 * under the instance lock, and each broadcast walks a copy taken under that lock, so a listener
 * may register or unregister from inside its own callback without breaking the loop.
 */
package unnamed;

import com.minotra.sharedme.bean.User;

import java.util.ArrayList;
import java.util.List;

/** Tells the registered screens when a user signs in or out. */
public class LoginStateNotifier {
    public static LoginStateNotifier instance;

    public final List<LoginListener> listeners = new ArrayList<LoginListener>();

    public interface LoginListener {
        void onLogin(User user);

        void onLogout();
    }

    public static synchronized LoginStateNotifier getInstance() {
        if (instance == null) {
            instance = new LoginStateNotifier();
        }
        return instance;
    }

    public synchronized void addListener(LoginListener listener) {
        // Null and already-registered listeners are ignored, so each listener is called at most
        // once per broadcast.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(LoginListener listener) {
        listeners.remove(listener);
    }

    public void notifyLogin(User user) {
        for (LoginListener l : snapshot()) {
            l.onLogin(user);
        }
    }

    public void notifyLogout() {
        for (LoginListener l : snapshot()) {
            l.onLogout();
        }
    }

    private synchronized List<LoginListener> snapshot() {
        return new ArrayList<LoginListener>(listeners);
    }
}

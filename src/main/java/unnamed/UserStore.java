package unnamed;

import android.content.Context;

import com.minotra.sharedme.bean.User;

/**
 * AppContext's name for UserPreferences: the same stored user (prefs file "userdata").
 */
public class UserStore extends UserPreferences {

    public UserStore(Context context) {
        super(context);
    }

    public User load() {
        return loadUser();
    }

    public void save(User user) {
        saveUser(user);
    }
}

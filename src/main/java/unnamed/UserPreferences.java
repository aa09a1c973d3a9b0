/*
 * Stores the signed-in User as flat key-value pairs in the private "userdata" SharedPreferences
 * file and rebuilds it on demand. saveUser also makes the user current in AppContext, while
 * loadUser only reads storage. A stored user_id is what marks a saved record; without it, loadUser
 * returns a blank User.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.minotra.sharedme.AppContext;
import com.minotra.sharedme.bean.User;

public class UserPreferences {

    /**
     * Opened in the constructor, and both methods use this same file, so a new instance created
     * from any Context of the app sees earlier saves.
     */
    public SharedPreferences prefs = null;

    public UserPreferences(Context context){
        prefs = context.getSharedPreferences("userdata", Context.MODE_PRIVATE);
    }

    /** save user data to persistence storage **/
    public void saveUser(User user){
        // A null user changes neither AppContext nor storage.
        if(user == null) return;
        // Set before the disk write, so the in-memory user is updated even if the commit fails.
        AppContext.currentUser = user;    // save to context

        SharedPreferences.Editor prefEditor = this.prefs.edit();
        // Because putString with null acts like remove, a user without a user_id erases the
        // marker, and loadUser then returns a blank User.
        prefEditor.putString("user_id", user.user_id);
        prefEditor.putString("start_date", user.start_date);
        prefEditor.putString("expiry_date", user.expiry_date);
        prefEditor.putString("device_addr", user.device_addr);
        prefEditor.putString("portrait", user.portrait);
        prefEditor.putString("real_name", user.real_name);
        prefEditor.putString("sso_token", user.sso_token);
        prefEditor.putString("mobile", user.mobile);
        prefEditor.putInt("genter", user.gender);
        prefEditor.putString("type", user.type);
        prefEditor.putString("customer_type", user.customer_type);
        prefEditor.putString("station_name", user.station_name);
        prefEditor.putString("station_address", user.station_address);
        prefEditor.putString("station_tel", user.station_tel);
        prefEditor.putString("station_lat", user.station_lat);
        prefEditor.putString("station_lng", user.station_lng);
        prefEditor.putString("status", user.status);
        prefEditor.putString("approved", user.approved);
        // commit writes synchronously on the calling thread and returns whether it succeeded; that
        // result is dropped here.
        prefEditor.commit();
    }

    public User loadUser(){
        // For example, after a save with user_id "42" this lookup finds the record and the fields
        // below are filled; on a fresh install it gets null and an empty User comes back.
        if (this.prefs.getString("user_id", null) == null) {
            return new User();
        }
        User user = new User();
        user.user_id = this.prefs.getString("user_id", "-1");
        user.start_date = this.prefs.getString("start_date","0");
        user.expiry_date = this.prefs.getString("expiry_date", "0");
        user.device_addr = this.prefs.getString("device_addr", "-");
        user.gender = this.prefs.getInt("genter", 0);
        user.portrait = this.prefs.getString("portrait", null);
        user.real_name = this.prefs.getString("real_name", null);
        user.mobile = this.prefs.getString("mobile", null);
        user.sso_token = this.prefs.getString("sso_token", null);
        user.type = this.prefs.getString("type", null);
        user.customer_type = this.prefs.getString("customer_type", null);
        user.station_name = this.prefs.getString("station_name", null);
        user.station_address = this.prefs.getString("station_address", null);
        user.station_tel = this.prefs.getString("station_tel", null);
        user.station_lat = this.prefs.getString("station_lat", null);
        user.station_lng = this.prefs.getString("station_lng", null);
        user.status = this.prefs.getString("status", "0");
        user.approved = this.prefs.getString("approved", "0");

        return user;
    }
}

package unnamed;

/**
 * Fixed values of the app.
 */
public class Constants {

    /** Salt mixed into the offline activation check (FlashActivity.verifyCode). */
    public static final String salt = "pAd7Shelf3Salt";
}

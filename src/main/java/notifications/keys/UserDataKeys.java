package notifications.keys;

/**
 * This class contains the keys used for the stored user data.
 */
public class UserDataKeys {

    /**
     * Name of the SharedPreferences file; MemberBonusService reads MinAmount from it.
     */
    public static final String USER_DATA_PREFERENCES_KEY = "UserDataPreferences";
    public static final String USER_NAME_KEY = "UserName";
    public static final String USER_SIGNATURE_KEY = "UserSignature";
    public static final String USER_MB_MIN_AMOUNT_KEY = "MinAmount";
}

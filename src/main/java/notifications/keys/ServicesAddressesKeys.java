package notifications.keys;

/**
 * This class manages keys for services related to notifications.
 */
public class ServicesAddressesKeys {
    /**
     * Key name under which the member bonus service address is stored.
     */
    public static final String MEMBER_BONUS_SERVICE_ADDRESS_KEY = "MemberBonusServiceAddress";
}

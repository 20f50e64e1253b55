package lorrelin.proto.com.utils;

/**
 * Input checks used by the registration and profile forms; the patterns live in StrUtils.
 */
public class ValidationHelper {

    public static boolean isEmail(String email) {
        return StrUtils.isEmail(email);
    }

    /**
     * Mainland mobile numbers only, as StrUtils.isMobile defines them.
     */
    public static boolean isPhoneNumberValid(String phoneNumber) {
        return StrUtils.isMobile(phoneNumber);
    }
}

/*
 * Turns a billing result code into "code:text", looking it up in one of two tables depending on
 * the code's range.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.billing;

/**
 * Descriptions of the billing service's response codes (0 to 8) and of the helper's own error
 * codes (-1001 down to -1010).
 */
public final class ResponseCodes {

    private static final String[] BILLING = {"OK", "User Canceled", "Unknown", "Billing Unavailable",
            "Item unavailable", "Developer Error", "Error", "Item Already Owned", "Item not owned"};
    private static final String[] HELPER = {"OK", "Remote exception during initialization",
            "Bad response received", "Purchase signature verification failed", "Send intent failed",
            "User cancelled", "Unknown purchase response", "Missing token", "Unknown error",
            "Subscriptions not available", "Invalid consumption attempt"};

    public static String getResponseDescription(int code) {
        if (code <= -1000) {
            // -1000 maps to index 0 and -1003 to 3, giving "-1003:Purchase signature verification
            // failed". Below -1010 the index runs past the table.
            int index = -1000 - code;
            return index < HELPER.length ? code + ":" + HELPER[index] : code + ":Unknown IAB Helper Error";
        }
        // Codes from -999 to -1, and 9 or above, get "Unknown".
        return code >= 0 && code < BILLING.length ? code + ":" + BILLING[code] : code + ":Unknown";
    }
}

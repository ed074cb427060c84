package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.billing;

///this class holds the result of a purcahse operation.
public final class IabResult {
    public int responseCode;
    String message;

    public IabResult(int responseCode, String message) {
        this.responseCode = responseCode;
        if (message == null || message.trim().length() == 0) {
            // An empty or whitespace message is replaced by the description of the code alone.
            this.message = ResponseCodes.getResponseDescription(responseCode);
        } else {
            // Example: code 7 with "Purchase failed" gives "Purchase failed (response: " plus the
            // description of 7 and ")".
            this.message = message + " (response: " + ResponseCodes.getResponseDescription(responseCode) + ")";
        }
    }

    /***
     * in case of success full purchase
     */
    public final boolean isSuccess() {
        // Only code 0 counts as success; any other code, negative ones included, is a failure.
        return this.responseCode == 0;
    }

    /***
     * in case of purchase failure
     */
    public final boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public final String toString() {
        return "IabResult: " + this.message;
    }
}

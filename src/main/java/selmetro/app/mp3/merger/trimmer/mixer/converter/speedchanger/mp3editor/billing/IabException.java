/*
 * Wraps an IabResult in a checked exception: each public constructor builds the result from a
 * response code and message, and the exception's message is the result's composed message,
 * optionally with a cause.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.billing;

//this class create incase of exception during purcahse prossecs.
public final class IabException extends Exception {
    IabResult result;

    private IabException(IabResult iabResult) {
        this(iabResult, (Exception) null);
    }

    public IabException(int responseCode, String message) {
        this(new IabResult(responseCode, message));
    }

    private IabException(IabResult iabResult, Exception exc) {
        super(iabResult.message, exc);
        this.result = iabResult;
    }

    public IabException(int responseCode, String message, Exception exc) {
        this(new IabResult(responseCode, message), exc);
    }
}

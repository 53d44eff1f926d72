/*
 * Checked exception carrying an ErrorInfo whose message becomes the exception message. Every
 * constructor leads into the one taking an ErrorInfo and an optional cause, so error is always
 * set.
 */
package app.error;

public class ReminderException extends Exception {
    ErrorInfo error;

    public ReminderException(ErrorInfo error) {
        this(error, null);
    }

    /**
     * @return Returns the Error that caused this exception.
     */
    public ErrorInfo getError() {
        return error;
    }

    public ReminderException(int errorCode, String errorMessage) {
        this(new ErrorInfo(errorCode, errorMessage));
    }

    public ReminderException(ErrorInfo error, Exception exception) {
        // The error argument must not be null, since its message is read here.
        super(error.getMessage(), exception);

        this.error = error;
    }

    public ReminderException(int errorCode, String errorMessage, Exception exception) {
        this(new ErrorInfo(errorCode, errorMessage), exception);
    }
}

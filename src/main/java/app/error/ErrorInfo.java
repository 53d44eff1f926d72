package app.error;

/**
 * An error code with its message, carried by ReminderException.
 */
public class ErrorInfo {

    int code;
    String message;

    public ErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

package be.garvilia.vinylManager.exceptions;

/**
 * Used to trigger exception specific to the project
 */
public class VinylManagerException extends Exception {
    /**
     * Serial UID
     */
    private static final long serialVersionUID = 100L;


    /**
     * Create a new empty exception
     */
    public VinylManagerException() {
    }

    /**
     * Create a new Exception with a message
     * @param message Message of the exception
     */
    public VinylManagerException(String message) {
        // Keep the message and cause constructors as plain super calls so code that catches this
        // can read getMessage and getCause unchanged.
        super(message);
    }

    /**
     * Create a new Exception from a Throwable type
     * @param cause Cause of the exception
     */
    public VinylManagerException(Throwable cause) {
        // Taking the cause alone makes the message the cause's toString, or null when the cause is
        // null.
        super(cause);
    }

    /**
     * Create a new Exception from a Throwable type with a message
     * @param message Message of the exception
     * @param cause Cause of the exception
     */
    public VinylManagerException(String message, Throwable cause) {

        super(message, cause);
    }
}

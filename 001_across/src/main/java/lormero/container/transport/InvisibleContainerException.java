package lormero.container.transport;

/** Thrown when the receiver's container cannot be reached. */
public class InvisibleContainerException extends Exception {

    public InvisibleContainerException(String message) {
        super(message);
    }
}

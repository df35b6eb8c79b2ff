package lormero.container.sysservice.directory;

/**
 * Thrown when the directory refuses a registration.
 */
public class DirectoryException extends Exception {

    public DirectoryException(String message) {
        super(message);
    }
}

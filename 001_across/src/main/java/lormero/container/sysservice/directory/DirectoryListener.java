package lormero.container.sysservice.directory;

import lormero.container.EventReceiver;

/**
 * Directory subscriber. Each call carries the records of one container that match the filter the
 * listener subscribed with. The service hands every call to addEvent.
 */
public interface DirectoryListener extends EventReceiver {

    void handleNewRegister(String containerName, DirectoryRecord[] records, String matchingFilter);

    void handleDeregister(String containerName, DirectoryRecord[] records, String matchingFilter);

    void handleVisible(String containerName, DirectoryRecord[] records, String matchingFilter);

    void handleInvisible(String containerName, DirectoryRecord[] records, String matchingFilter);
}

package lormero.container;

/** Receives work to be run in order on its owner's thread. */
public interface EventReceiver {

    void addEvent(Runnable event);
}

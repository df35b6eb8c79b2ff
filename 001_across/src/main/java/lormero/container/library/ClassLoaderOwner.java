package lormero.container.library;

/** Owner of the class loader through which its incoming messages are deserialized. */
public interface ClassLoaderOwner {

    ClassLoader getClassLoader();
}

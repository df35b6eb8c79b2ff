/*
 * Static helpers that read a JAXB-bound object from an XML stream, deep-copy a serializable object
 * by writing it to bytes and reading it back, and build filled-in LormeroParam and SimpleBar
 * instances; none keeps state.
 */
package lormero.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.transform.stream.StreamSource;

import lormero.ontology.LormeroParam;
import lormero.visio3D.ontology.SimpleBar;

/** XML and object helpers. */
public class LormeroXMLtools {

    private LormeroXMLtools() {
    }

    /** Reads an object of the JAXB-bound class from XML. */
    public static Object unmarshallJAXBObject(Class c, InputStream in) throws JAXBException {
        // Passing the class to unmarshal reads the root element as that class even without a
        // root-element annotation, and getValue unwraps the resulting JAXBElement.
        return JAXBContext.newInstance(c).createUnmarshaller().unmarshal(new StreamSource(in), c).getValue();
    }

    /** @return a deep copy made by serialization */
    public static Object cloneSerializable(Serializable o) throws IOException, ClassNotFoundException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream before toByteArray flushes its buffered block data, so the copied
        // bytes are complete.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(o);
        }
        // Classes resolve through the loader of the copied object's class, so types visible only
        // to that loader still load; a null loader falls back to default resolution.
        final ClassLoader cl = o.getClass().getClassLoader();
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                return cl == null ? super.resolveClass(desc) : Class.forName(desc.getName(), false, cl);
            }
        }) {
            return in.readObject();
        }
    }

    public static LormeroParam makeLormeroParam(String name, String value) {
        LormeroParam p = new LormeroParam();
        p.setName(name);
        p.setValue(value);
        return p;
    }

    /** @return a bar of a chart shown in the 3D viewer */
    public static SimpleBar makeSimpleBar(String label, byte color, byte size) {
        SimpleBar bar = new SimpleBar();
        bar.setLabel(label);
        bar.setColor(color);
        bar.setSize(size);
        return bar;
    }
}

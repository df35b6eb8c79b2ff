/*
 * Checked exception for visio ontology errors, with an optional message.
 */
package across.visio.ont;

/**
 * Exception on visio ontology
 */
public class OntologyException extends Exception {

    public OntologyException() {

    }

    public OntologyException(String s) {
        super(s);
    }

}

/*
 * Holds a unary literal as a name with one argument string. Both fields are plain references with
 * no checks, and each reads as null until set.
 */
package across.data.interlingua;

import java.io.Serializable;

public class InterLinguaUnaryLiteral implements Serializable {

    private String Name;
    private String Arg;

    public String getArg() {
        return Arg;
    }

    public void setArg(String arg) {
        Arg = arg;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }
}

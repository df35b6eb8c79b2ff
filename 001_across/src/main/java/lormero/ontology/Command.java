package lormero.ontology;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A command to a container, content of the GIS topic COMMAND (QUIT, GUI). */
public class Command
        implements Serializable {

    protected String name;
    protected List<LormeroParam> lormeroParam;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    /** @return the live list of the command's parameters */
    public List<LormeroParam> getLormeroParam() {
        if (lormeroParam == null) {
            lormeroParam = new ArrayList<>();
        }
        return this.lormeroParam;
    }
}

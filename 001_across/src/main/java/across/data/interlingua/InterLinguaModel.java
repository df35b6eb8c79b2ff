/*
 * Keeps a model as a list of description strings. The list is created on the first getDescription
 * call, so that call never returns null, and callers append to the returned list directly.
 */
package across.data.interlingua;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InterLinguaModel implements Serializable {
    public List<String> getDescription() {
        if (Description == null)
        {
            Description = new ArrayList<String>();
        }
        return Description;
    }

    public void setDescription(List<String> description) {
        Description = description;
    }

    private List<String> Description;

    public InterLinguaModel() {
    }
}

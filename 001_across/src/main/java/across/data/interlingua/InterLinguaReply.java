/*
 * Holds the candidate answers for a reply as a list of PossibleReply entries. The list is created
 * on the first get, and the field is declared after its accessors, which Java allows.
 */
package across.data.interlingua;

import across.data.PossibleReply;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InterLinguaReply implements Serializable {
    public List<PossibleReply> getPossibleReply() {
        if (PossibleReply == null)
        {
            this.PossibleReply = new ArrayList<PossibleReply>();
        }
        return PossibleReply;
    }

    public void setPossibleReply(List<PossibleReply> possibleReply) {
        PossibleReply = possibleReply;
    }

    private List<PossibleReply> PossibleReply;


}

/*
 * Bundles two independent lists, sentences and queries, each created on its own first get. The
 * lists share no state, and no call order between them is needed. A null passed to either setter
 * is replaced by a fresh empty list on the next get of that list.
 */
package across.data.interlingua;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InterLinguaQueries implements Serializable {

    private List<InterLinguaSentence> InterLinguaSentence;
    private List<InterLinguaQuery> InterLinguaQuery;


    public List<InterLinguaQuery> getInterLinguaQuery() {
        if (InterLinguaQuery == null)
        {
            InterLinguaQuery = new ArrayList<InterLinguaQuery>();
        }
        return this.InterLinguaQuery;
    }

    public void setInterLinguaQuery(List<InterLinguaQuery> interLinguaQuery) {
        InterLinguaQuery = interLinguaQuery;
    }


    public List<InterLinguaSentence> getInterLinguaSentence() {
        if (InterLinguaSentence == null)
        {
            InterLinguaSentence = new ArrayList<InterLinguaSentence>();
        }
        return this.InterLinguaSentence;
    }

    public void setInterLinguaSentence(List<InterLinguaSentence> interLinguaSentence) {
        InterLinguaSentence = interLinguaSentence;
    }
}

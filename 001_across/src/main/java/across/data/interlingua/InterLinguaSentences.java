/*
 * Uses the same lazily created list pattern as the sentence list in InterLinguaQueries, but holds
 * sentences alone. The getter returns the stored list itself, so edits made through it persist in
 * this object.
 */
package across.data.interlingua;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InterLinguaSentences implements Serializable{
    private List<InterLinguaSentence> InterLinguaSentence;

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

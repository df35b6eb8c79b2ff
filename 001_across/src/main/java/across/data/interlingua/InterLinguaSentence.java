/*
 * Models a sentence as one conclusion plus a list of prerequisites. The conclusion is a single
 * reference that stays null until set. The prerequisite list is created lazily, so an untouched
 * sentence yields a null conclusion but an empty, not null, prerequisite list.
 */
package across.data.interlingua;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InterLinguaSentence implements Serializable {



    private InterLinguaConclusion InterLinguaConclusion;
    private List<InterLinguaPrerequisite> InterLinguaPrerequisite;


    public InterLinguaConclusion getInterLinguaConclusion() {
        return InterLinguaConclusion;
    }

    public void setInterLinguaConclusion(InterLinguaConclusion interLinguaConclusion) {
        InterLinguaConclusion = interLinguaConclusion;
    }


    public List<InterLinguaPrerequisite> getInterLinguaPrerequisite() {
        if (InterLinguaPrerequisite == null)
        {
            InterLinguaPrerequisite = new ArrayList<InterLinguaPrerequisite>();
        }

        return InterLinguaPrerequisite;
    }

    public void setInterLinguaPrerequisite(List<InterLinguaPrerequisite> interLinguaPrerequisite) {
        InterLinguaPrerequisite = interLinguaPrerequisite;
    }
}

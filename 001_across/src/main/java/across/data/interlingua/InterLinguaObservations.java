/*
 * Groups InterLinguaObservation records in one serializable list, created on the first get so it
 * is never null when read through the getter. The setter stores the caller's list reference
 * directly, not a copy.
 */
package across.data.interlingua;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InterLinguaObservations implements Serializable {
    private List<InterLinguaObservation> InterLinguaObservation;

    public List<InterLinguaObservation> getInterLinguaObservation() {
        if (InterLinguaObservation == null)
        {
            InterLinguaObservation = new ArrayList<InterLinguaObservation>();
        }
        return this.InterLinguaObservation;
    }

    public void setInterLinguaObservation(List<InterLinguaObservation> interLinguaObservation) {
        InterLinguaObservation = interLinguaObservation;
    }
}

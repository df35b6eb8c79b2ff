/*
 * Wraps TrustworthinessObservation items in a serializable list created on first access. Callers
 * add through the returned list. setTrustworthinessObservation swaps in the caller's own list
 * reference, so later changes to that list show here too.
 */
package across.data.trust;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TrustworthinessObservationList  implements Serializable {

    private List<TrustworthinessObservation> TrustworthinessObservation;


    public List<TrustworthinessObservation> getTrustworthinessObservation() {
        if (TrustworthinessObservation == null)
        {
            TrustworthinessObservation = new ArrayList<TrustworthinessObservation>();
        }
        return TrustworthinessObservation;
    }

    public void setTrustworthinessObservation(List<TrustworthinessObservation> trustworthinessObservation) {
        TrustworthinessObservation = trustworthinessObservation;
    }

}

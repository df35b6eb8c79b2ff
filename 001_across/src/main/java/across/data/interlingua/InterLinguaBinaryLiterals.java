/*
 * Wraps InterLinguaBinaryLiteral items in one serializable list, created on the first get so the
 * getter never returns null. The setter stores the given reference unchanged, and passing null
 * there restarts lazy creation.
 */
package across.data.interlingua;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InterLinguaBinaryLiterals implements Serializable{
    private List<InterLinguaBinaryLiteral> InterLinguaBinaryLiteral;

    public List<InterLinguaBinaryLiteral> getInterLinguaBinaryLiteral() {
        if (InterLinguaBinaryLiteral == null)
        {
            InterLinguaBinaryLiteral = new ArrayList<InterLinguaBinaryLiteral> ();
        }
        return this.InterLinguaBinaryLiteral;
    }

    public void setInterLinguaBinaryLiteral(List<InterLinguaBinaryLiteral> interLinguaBinaryLiteral) {
        InterLinguaBinaryLiteral = interLinguaBinaryLiteral;
    }
}

package weldezo.plan;

/**
 * A planning-level activity that no resource carries out.
 */
public class AbstractActivity extends RescueActivity {

    public AbstractActivity(String id) {
        super(id);
    }
}

package across.util.skn.util.membership;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FuzzyNumberMembershipTest {

    /** The rising edge of a triangle lies on the diagonal, which goes on to 1 beyond the triangle's peak at 0.5. */
    @Test
    public void collinearSegmentsMeetOnlyWithinTheirCommonRange() {
        FuzzyNumberMembership<Object> diagonal = new FuzzyNumberMembership<Object>(null, null, new Point(0, 0), new Point(1, 1));
        FuzzyNumberMembership<Object> triangle = new FuzzyNumberMembership<Object>(null, null,
                new Point(0, 0), new Point(0.5, 0.5), new Point(1, 0));
        assertEquals(0.5, diagonal.getIntersectionHeight(triangle), 1e-9);
    }
}

/*
 * Checks that a NonblockingArrayFIFO with capacity Integer.MAX_VALUE is refused at construction.
 */
package lormero.util.concurrent;

import org.junit.Test;

public class NonblockingArrayFIFOTest {

    @Test(timeout = 5000, expected = IndexOutOfBoundsException.class)
    public void aCapacityAbove2To30IsRefusedAtOnce() {
        new NonblockingArrayFIFO<Object>(Integer.MAX_VALUE);
    }
}

/*
 * Checks that ObjectIndexAllocator returns -1 once its indices run out, and that CarPosition2D
 * takes its bearing from the direction of movement.
 */
package lormero.visio3D;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Visio3DTest {

    @Test(timeout = 5000)
    public void noIndexIsLeftWhenAllAreInUse() {
        ObjectIndexAllocator allocator = new ObjectIndexAllocator((short) 2);
        allocator.allocateNextObjectIndex();
        allocator.allocateNextObjectIndex();
        // Two allocations use up an allocator built with 2, so the third gets -1.
        assertEquals(-1, allocator.allocateNextObjectIndex());
    }

    @Test
    public void aCarTurnsToTheDirectionItMoves() {
        CarPosition2D car = new CarPosition2D((short) 0, 0);
        car.setNewPosition(0, 10);
        // A move to (0, 10) must give a bearing of pi/2, within 1e-9.
        assertEquals(Math.PI / 2, car.bearing, 1e-9);
    }
}

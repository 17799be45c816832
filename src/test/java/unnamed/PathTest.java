/*
 * Builds path blocks in memory and checks what Mover.load makes of them. Each point's three floats
 * become fixed-point coordinates paired with a text id, the cursor steps and wraps, and a wrong
 * header leaves the mover empty and returns false.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

/** Mover.load: the path block of a map's BCPP chunk. */
public class PathTest {

    /**
     * Lays the block out in load's order: a zero word, the header, a zero, the point count, a
     * zero, then BCPS with three floats per point, BCAD with one int per text id, and BCND.
     */
    private static DataInputStream path(int header, float[][] points, int[] textIds) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(0);
        out.writeInt(header);
        out.writeInt(0);
        out.writeInt(points.length);
        out.writeInt(0);
        out.writeInt(0x42435053); // BCPS
        for (int i = 0; i < points.length; i++) {
            for (int k = 0; k < 3; k++) {
                out.writeFloat(points[i][k]);
            }
        }
        out.writeInt(0x42434144); // BCAD
        for (int i = 0; i < textIds.length; i++) {
            out.writeInt(textIds[i]);
        }
        out.writeInt(0x42434E44); // BCND
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    @Test
    public void readsPointsAndTextIds() throws IOException {
        Mover mover = new Mover();
        assertTrue(mover.load(path(0x42434850, new float[][] {{100.7f, -200, 5}, {300, 400, 0}}, new int[] {40, -1})));
        assertEquals(2, mover.size());
        Tally first = mover.current();
        // 100.7 comes back as 100 units, so the fraction is dropped before the shift into fixed
        // point.
        assertEquals(100 << FixedMath.shift, first.vectorX);
        assertEquals(-200 << FixedMath.shift, first.vectorY);
        assertEquals(5 << FixedMath.shift, first.vectorZ);
        assertEquals(40, first.value);
        // advance returns false on a step to the next point and true on the wrap to the first.
        assertFalse(mover.advance());
        assertEquals(-1, mover.current().value);
        assertEquals(300 << FixedMath.shift, mover.current().vectorX);
        // the cursor wraps back to the first point
        assertTrue(mover.advance());
        assertEquals(40, mover.current().value);
    }

    @Test
    public void refusesABadHeader() throws IOException {
        Mover mover = new Mover();
        mover.addElement(new Tally());
        // The header one above the accepted one is refused, and the Tally added beforehand is gone
        // afterwards.
        assertFalse(mover.load(path(0x42434851, new float[][] {{1, 2, 3}}, new int[] {7})));
        assertEquals(0, mover.size());
    }
}

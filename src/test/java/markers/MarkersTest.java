/*
 * Loads markers.EmptyMarker1 through markers.EmptyMarker10 by name and asserts that each declares
 * no methods; a class that is not there fails with ClassNotFoundException.
 */
package markers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MarkersTest {
    @Test
    public void everyMarkerIsBuilt() throws Exception {
        for (int n = 1; n <= 10; n++)
            assertEquals(0, Class.forName("markers.EmptyMarker" + n).getDeclaredMethods().length);
    }
}

/*
 * Calls single-letter members of the ArraysKt, CollectionsKt and SequencesKt facades with fixed
 * inputs and compares each result with a literal. In calls that end in an int mask and a null, the
 * mask bits noted beside them mark which arguments are placeholders, such as the 9s.
 */
package kotlin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.sequences.SequencesKt;

import org.junit.Test;

public class FacadesTest {
  @Test
  public void arrayFacadesCallTheStdlibWithTheirDefaults() {
    Object[] src = {"a", "b", "c"};
    assertEquals(Arrays.asList("a", "b", "c"), ArraysKt.a(src));
    // mask 2|4|8: offset 0, from 0, to the end
    assertArrayEquals(src, ArraysKt.c(src, new Object[3], 9, 9, 9, 2 | 4 | 8, null));
    // With mask 0, the explicit 1, 0 and 2 are taken as given, and the expected array keeps index
    // 0 of the fresh array null.
    Object[] partly = ArraysKt.c(src, new Object[3], 1, 0, 2, 0, null);
    assertArrayEquals(new Object[] {null, "a", "b"}, partly);
    int[] ints = new int[4];
    ArraysKt.f(ints, 7, 1, 0, 4, null); // from 1 to the end
    assertArrayEquals(new int[] {0, 7, 7, 7}, ints);
    assertEquals(2, ArraysKt.l(src));
    // The comparator compares y with x, reversing the natural order, so "b" is expected first.
    assertEquals("b", ArraysKt.q(new Object[] {"b", "a"}, (x, y) -> ((String) y).compareTo((String) x)).get(0));
  }

  @Test
  public void collectionAndSequenceFacadesJoinWithTheirDefaults() throws Exception {
    List list = CollectionsKt.h("x", "y", "z");
    // every default: ", " separator, no prefix or postfix, no limit
    assertEquals("x, y, z", CollectionsKt.v(list, new StringBuilder(), null, null, null, 0, null, null, 2 | 4 | 8 | 16 | 32 | 64, null).toString());
    assertEquals("[x|y|...]", CollectionsKt.v(list, new StringBuilder(), "|", "[", "]", 2, "...", null, 0, null).toString());
    assertEquals(1, CollectionsKt.e(list, "y", 0, 0, 2 | 4, null));
    assertEquals("y-z", SequencesKt.g(SequencesKt.d(CollectionsKt.s(list), 1), "-", null, null, 0, null, null, 2 | 4 | 8 | 16 | 32, null));
  }
}

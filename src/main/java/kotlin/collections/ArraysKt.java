/*
 * Short-named forwarders to Kotlin's array functions. The methods that end in an int mask and an
 * Object use bits of that mask to choose default arguments in place of the values passed.
 */
package kotlin.collections;

import java.util.Comparator;
import java.util.List;

public final class ArraysKt extends ArraysKt___ArraysKt {
  public static List a(Object[] objArr) {
    return ArraysKt___ArraysJvmKt.asList(objArr);
  }

  public static Object[] c(Object[] objArr, Object[] objArr2, int i, int i2, int i3, int i4, Object obj) {
    // Bit 2 sets the destination offset to 0, bit 4 sets the start index to 0, and bit 8 sets the
    // end to the source length. For example, mask 12 copies the whole source to offset i.
    return ArraysKt___ArraysJvmKt.copyInto(objArr, objArr2, (i4 & 2) != 0 ? 0 : i, (i4 & 4) != 0 ? 0 : i2, (i4 & 8) != 0 ? objArr.length : i3);
  }

  public static void e(Object[] objArr, Object obj, int i, int i2) {
    ArraysKt___ArraysJvmKt.fill(objArr, obj, i, i2);
  }

  public static void f(int[] iArr, int i, int i2, int i3, int i4, Object obj) {
    // Bit 2 makes the fill start at 0 and bit 4 makes it end at the array length, so mask 6 sets
    // every element to i.
    ArraysKt___ArraysJvmKt.fill(iArr, i, (i4 & 2) != 0 ? 0 : i2, (i4 & 4) != 0 ? iArr.length : i3);
  }

  public static void g(Object[] objArr, Object obj, int i, int i2, int i3, Object obj2) {
    // This uses the same bits as the int version: with mask 6, every slot of objArr receives obj.
    ArraysKt___ArraysJvmKt.fill(objArr, obj, (i3 & 2) != 0 ? 0 : i, (i3 & 4) != 0 ? objArr.length : i2);
  }

  public static int l(Object[] objArr) {
    return ArraysKt___ArraysKt.getLastIndex(objArr);
  }

  public static char n(char[] cArr) {
    return ArraysKt___ArraysKt.single(cArr);
  }

  public static Object o(Object[] objArr) {
    return ArraysKt___ArraysKt.singleOrNull(objArr);
  }

  public static List q(Object[] objArr, Comparator comparator) {
    return ArraysKt___ArraysKt.sortedWith(objArr, comparator);
  }

  public static List r(Object[] objArr) {
    return ArraysKt___ArraysKt.toList(objArr);
  }

  public static List s(Object[] objArr) {
    return ArraysKt___ArraysKt.toMutableList(objArr);
  }
}

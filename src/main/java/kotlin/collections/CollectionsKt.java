/*
 * Short-named forwarders to Kotlin's collection functions for building, copying, searching,
 * joining and reading lists, sets and sequences. Methods that end in an int mask and an Object use
 * bits of that mask to choose default arguments.
 */
package kotlin.collections;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;

public final class CollectionsKt extends CollectionsKt___CollectionsKt {
  public static List A(Iterable iterable) {
    return CollectionsKt___CollectionsKt.toList(iterable);
  }

  public static List C(Collection collection) {
    return CollectionsKt___CollectionsKt.toMutableList(collection);
  }

  public static Set D(Iterable iterable) {
    return CollectionsKt___CollectionsKt.toSet(iterable);
  }

  public static List b(Object obj) {
    return CollectionsKt__CollectionsJVMKt.listOf(obj);
  }

  public static int e(List list, Comparable comparable, int i, int i2, int i3, Object obj) {
    // Bit 2 sets the search start to 0 and bit 4 sets the end to list.size(). Mask 6 searches the
    // whole list, which must already be sorted by its natural order.
    return CollectionsKt__CollectionsKt.binarySearch(list, comparable, (i3 & 2) != 0 ? 0 : i, (i3 & 4) != 0 ? list.size() : i2);
  }

  public static List f() {
    return CollectionsKt__CollectionsKt.emptyList();
  }

  public static int g(List list) {
    return CollectionsKt__CollectionsKt.getLastIndex(list);
  }

  public static List h(Object... objArr) {
    return CollectionsKt__CollectionsKt.listOf(objArr);
  }

  public static List i(Object... objArr) {
    // Null elements are dropped, so passing (a, null, b) gives a two-element list.
    return CollectionsKt__CollectionsKt.listOfNotNull(objArr);
  }

  public static List j(Object... objArr) {
    return CollectionsKt__CollectionsKt.mutableListOf(objArr);
  }

  public static List k(List list) {
    // Lets Kotlin replace a list of zero or one elements with a smaller read-only form.
    return CollectionsKt__CollectionsKt.optimizeReadOnlyList(list);
  }

  public static void m() {
    CollectionsKt__CollectionsKt.throwCountOverflow();
  }

  public static void n() {
    CollectionsKt__CollectionsKt.throwIndexOverflow();
  }

  public static int o(Iterable iterable, int i) {
    // Gives the collection's size when the iterable is a Collection, and i otherwise.
    return CollectionsKt__IterablesKt.collectionSizeOrDefault(iterable, i);
  }

  public static void p(List list) {
    CollectionsKt__MutableCollectionsJVMKt.sort(list);
  }

  public static boolean q(Collection collection, Iterable iterable) {
    // The result is true only when the collection changed.
    return CollectionsKt__MutableCollectionsKt.addAll(collection, iterable);
  }

  public static boolean r(Collection collection, Object[] objArr) {
    return CollectionsKt__MutableCollectionsKt.addAll(collection, objArr);
  }

  public static Sequence s(Iterable iterable) {
    return CollectionsKt___CollectionsKt.asSequence(iterable);
  }

  public static Object t(List list) {
    return CollectionsKt___CollectionsKt.first(list);
  }

  public static Appendable v(Iterable iterable, Appendable appendable, CharSequence charSequence, CharSequence charSequence2, CharSequence charSequence3, int i, CharSequence charSequence4, Function1 function1, int i2, Object obj) throws IOException {
    // Mask bits pick defaults: 2 for the separator ", ", 4 for the prefix "", 8 for the postfix
    // "", 16 for limit -1 (no limit), 32 for the truncation text "..." and 64 for a null
    // transform. Mask 126 appends [1, 2] as "1, 2".
    return CollectionsKt___CollectionsKt.joinTo(iterable, appendable, (i2 & 2) != 0 ? ", " : charSequence, (i2 & 4) != 0 ? "" : charSequence2, (i2 & 8) != 0 ? "" : charSequence3, (i2 & 16) != 0 ? -1 : i, (i2 & 32) != 0 ? "..." : charSequence4, (i2 & 64) != 0 ? null : function1);
  }

  public static List w(Collection collection, Iterable iterable) {
    return CollectionsKt___CollectionsKt.plus(collection, iterable);
  }

  public static Object x(Iterable iterable) {
    // Kotlin's single throws unless the iterable holds exactly one element.
    return CollectionsKt___CollectionsKt.single(iterable);
  }
}

package kotlin.collections;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;

public final class CollectionsKt extends CollectionsKt___CollectionsKt {
  public static List A(Iterable iterable) {
    return CollectionsKt___CollectionsKt.A(iterable);
  }

  public static List C(Collection collection) {
    return CollectionsKt___CollectionsKt.C(collection);
  }

  public static Set D(Iterable iterable) {
    return CollectionsKt___CollectionsKt.D(iterable);
  }

  public static List b(Object obj) {
    return CollectionsKt__CollectionsJVMKt.b(obj);
  }

  public static int e(List list, Comparable comparable, int i, int i2, int i3, Object obj) {
    return CollectionsKt__CollectionsKt.e(list, comparable, i, i2, i3, obj);
  }

  public static List f() {
    return CollectionsKt__CollectionsKt.f();
  }

  public static int g(List list) {
    return CollectionsKt__CollectionsKt.g(list);
  }

  public static List h(Object... objArr) {
    return CollectionsKt__CollectionsKt.h(objArr);
  }

  public static List i(Object... objArr) {
    return CollectionsKt__CollectionsKt.i(objArr);
  }

  public static List j(Object... objArr) {
    return CollectionsKt__CollectionsKt.j(objArr);
  }

  public static List k(List list) {
    return CollectionsKt__CollectionsKt.k(list);
  }

  public static void m() {
    CollectionsKt__CollectionsKt.m();
  }

  public static void n() {
    CollectionsKt__CollectionsKt.n();
  }

  public static int o(Iterable iterable, int i) {
    return CollectionsKt__IterablesKt.o(iterable, i);
  }

  public static void p(List list) {
    CollectionsKt__MutableCollectionsJVMKt.p(list);
  }

  public static boolean q(Collection collection, Iterable iterable) {
    return CollectionsKt__MutableCollectionsKt.q(collection, iterable);
  }

  public static boolean r(Collection collection, Object[] objArr) {
    return CollectionsKt__MutableCollectionsKt.r(collection, objArr);
  }

  public static Sequence s(Iterable iterable) {
    return CollectionsKt___CollectionsKt.s(iterable);
  }

  public static Object t(List list) {
    return CollectionsKt___CollectionsKt.t(list);
  }

  public static Appendable v(Iterable iterable, Appendable appendable, CharSequence charSequence, CharSequence charSequence2, CharSequence charSequence3, int i, CharSequence charSequence4, Function1 function1, int i2, Object obj) throws IOException {
    return CollectionsKt___CollectionsKt.v(iterable, appendable, charSequence, charSequence2, charSequence3, i, charSequence4, function1, i2, obj);
  }

  public static List w(Collection collection, Iterable iterable) {
    return CollectionsKt___CollectionsKt.w(collection, iterable);
  }

  public static Object x(Iterable iterable) {
    return CollectionsKt___CollectionsKt.x(iterable);
  }
}

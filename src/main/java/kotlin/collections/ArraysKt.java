package kotlin.collections;

import java.util.Comparator;
import java.util.List;

public final class ArraysKt extends ArraysKt___ArraysKt {
  public static List a(Object[] objArr) {
    return ArraysKt___ArraysJvmKt.a(objArr);
  }

  public static Object[] c(Object[] objArr, Object[] objArr2, int i, int i2, int i3, int i4, Object obj) {
    return ArraysKt___ArraysJvmKt.c(objArr, objArr2, i, i2, i3, i4, obj);
  }

  public static void e(Object[] objArr, Object obj, int i, int i2) {
    ArraysKt___ArraysJvmKt.e(objArr, obj, i, i2);
  }

  public static void f(int[] iArr, int i, int i2, int i3, int i4, Object obj) {
    ArraysKt___ArraysJvmKt.f(iArr, i, i2, i3, i4, obj);
  }

  public static void g(Object[] objArr, Object obj, int i, int i2, int i3, Object obj2) {
    ArraysKt___ArraysJvmKt.g(objArr, obj, i, i2, i3, obj2);
  }

  public static int l(Object[] objArr) {
    return ArraysKt___ArraysKt.l(objArr);
  }

  public static char n(char[] cArr) {
    return ArraysKt___ArraysKt.n(cArr);
  }

  public static Object o(Object[] objArr) {
    return ArraysKt___ArraysKt.o(objArr);
  }

  public static List q(Object[] objArr, Comparator comparator) {
    return ArraysKt___ArraysKt.q(objArr, comparator);
  }

  public static List r(Object[] objArr) {
    return ArraysKt___ArraysKt.r(objArr);
  }

  public static List s(Object[] objArr) {
    return ArraysKt___ArraysKt.s(objArr);
  }
}

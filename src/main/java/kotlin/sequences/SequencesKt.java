package kotlin.sequences;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function1;

public final class SequencesKt extends SequencesKt___SequencesKt {
  public static Sequence a(final Iterator it) {
    return SequencesKt__SequencesKt.a(it);
  }

  public static Iterable c(final Sequence sequence) {
    return SequencesKt___SequencesKt.c(sequence);
  }

  public static Sequence d(final Sequence sequence, final int i) {
    return SequencesKt___SequencesKt.d(sequence, i);
  }

  public static String g(final Sequence sequence, final CharSequence charSequence, final CharSequence charSequence2, final CharSequence charSequence3, final int i, final CharSequence charSequence4, final Function1 function1, int i2, Object obj) {
    return SequencesKt___SequencesKt.g(sequence, charSequence, charSequence2, charSequence3, i, charSequence4, function1, i2, obj);
  }

  public static Sequence h(final Sequence sequence, final Function1 function1) {
    return SequencesKt___SequencesKt.h(sequence, function1);
  }

  public static List j(final Sequence sequence) {
    return SequencesKt___SequencesKt.j(sequence);
  }
}

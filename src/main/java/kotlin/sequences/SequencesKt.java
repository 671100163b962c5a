/*
 * Short-named forwarders to Kotlin's lazy sequence functions for wrapping, dropping, mapping,
 * joining and collecting sequences.
 */
package kotlin.sequences;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function1;

public final class SequencesKt extends SequencesKt___SequencesKt {
  public static Sequence a(final Iterator it) {
    return SequencesKt__SequencesKt.asSequence(it);
  }

  public static Iterable c(final Sequence sequence) {
    return SequencesKt___SequencesKt.asIterable(sequence);
  }

  public static Sequence d(final Sequence sequence, final int i) {
    return SequencesKt___SequencesKt.drop(sequence, i);
  }

  public static String g(final Sequence sequence, final CharSequence charSequence, final CharSequence charSequence2, final CharSequence charSequence3, final int i, final CharSequence charSequence4, final Function1 function1, int i2, Object obj) {
    // Here bit 1 is the separator ", ", 2 the prefix "", 4 the postfix "", 8 limit -1, 16 the
    // truncation text "..." and 32 a null transform. Mask 63 joins [a, b] as "a, b".
    return SequencesKt___SequencesKt.joinToString(sequence, (i2 & 1) != 0 ? ", " : charSequence, (i2 & 2) != 0 ? "" : charSequence2, (i2 & 4) != 0 ? "" : charSequence3, (i2 & 8) != 0 ? -1 : i, (i2 & 16) != 0 ? "..." : charSequence4, (i2 & 32) != 0 ? null : function1);
  }

  public static Sequence h(final Sequence sequence, final Function1 function1) {
    return SequencesKt___SequencesKt.map(sequence, function1);
  }

  public static List j(final Sequence sequence) {
    return SequencesKt___SequencesKt.toList(sequence);
  }
}

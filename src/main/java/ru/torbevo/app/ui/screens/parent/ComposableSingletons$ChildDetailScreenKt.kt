/*
 * Keeps one composable lambda instance for each fixed piece of child detail screen content. The
 * object builds them all when it is first accessed, so the screen can pass the same instance to
 * its slots on every recomposition instead of creating a new lambda each time. Each field wraps a
 * separate body object through composableLambdaInstance, then is cast to the function type its
 * slot expects.
 */
package ru.torbevo.app.ui.screens.parent

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * The casts from the runtime's lambda type to generic FunctionN types cannot be checked at runtime
 * because of type erasure, so the warning is silenced for the whole object.
 */
@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$ChildDetailScreenKt` {
  /**
   * Every field follows this pattern. The integer is the group key the Compose runtime uses to
   * identify this content, so changing it makes the runtime treat the content as new. The false
   * flag creates the lambda untracked, which suits a body that captures nothing.
   */
  internal val lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(-271770832,
      false, `ComposableSingletons$ChildDetailScreenKt$1`) as Function2<Composer, Int, Unit>

  /**
   * Field numbers and body suffixes do not match: lambda_2 wraps $11, lambda_3 to lambda_9 wrap
   * $12 to $18, and lambda_10 to lambda_18 wrap $2 to $10, so check the suffix before editing a
   * body.
   */
  internal val lambda_2: Function2<Composer, Int, Unit> = composableLambdaInstance(1611094733,
      false, `ComposableSingletons$ChildDetailScreenKt$11`) as Function2<Composer, Int, Unit>

  /**
   * LazyItemScope fields are item blocks for a lazy list, RowScope fields are content for slots
   * laid out in a Row, and plain Function2 fields take no receiver.
   */
  internal val lambda_3: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(-165362304, false,
      `ComposableSingletons$ChildDetailScreenKt$12`) as Function3<LazyItemScope, Composer, Int, Unit>

  internal val lambda_4: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(646063080, false,
      `ComposableSingletons$ChildDetailScreenKt$13`) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_5: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-1717778582, false,
      `ComposableSingletons$ChildDetailScreenKt$14`) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_6: Function2<Composer, Int, Unit> = composableLambdaInstance(1411165359,
      false, `ComposableSingletons$ChildDetailScreenKt$15`) as Function2<Composer, Int, Unit>

  internal val lambda_7: Function2<Composer, Int, Unit> = composableLambdaInstance(2025152768,
      false, `ComposableSingletons$ChildDetailScreenKt$16`) as Function2<Composer, Int, Unit>

  internal val lambda_8: Function2<Composer, Int, Unit> = composableLambdaInstance(-452248521,
      false, `ComposableSingletons$ChildDetailScreenKt$17`) as Function2<Composer, Int, Unit>

  internal val lambda_9: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(-1506116581, false,
      `ComposableSingletons$ChildDetailScreenKt$18`) as Function3<LazyItemScope, Composer, Int, Unit>

  internal val lambda_10: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(-817436384, false,
      `ComposableSingletons$ChildDetailScreenKt$2`) as Function3<LazyItemScope, Composer, Int, Unit>

  internal val lambda_11: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-162585669, false,
      `ComposableSingletons$ChildDetailScreenKt$3`) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_12: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-901694087, false,
      `ComposableSingletons$ChildDetailScreenKt$4`) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_13: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(677303041, false,
      `ComposableSingletons$ChildDetailScreenKt$5`) as Function3<LazyItemScope, Composer, Int, Unit>

  internal val lambda_14: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(1328004596, false,
      `ComposableSingletons$ChildDetailScreenKt$6`) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_15: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(2019075958, false,
      `ComposableSingletons$ChildDetailScreenKt$7`) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_16: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(-525969863, false,
      `ComposableSingletons$ChildDetailScreenKt$8`) as Function3<LazyItemScope, Composer, Int, Unit>

  internal val lambda_17: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(1530802524, false,
      `ComposableSingletons$ChildDetailScreenKt$9`) as Function3<LazyItemScope, Composer, Int, Unit>

  internal val lambda_18: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(1666543930, false,
      `ComposableSingletons$ChildDetailScreenKt$10`) as Function3<LazyItemScope, Composer, Int, Unit>
}

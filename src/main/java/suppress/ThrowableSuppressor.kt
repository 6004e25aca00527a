/*
 * Supplies a random source and attaches suppressed exceptions, and both methods are open, so
 * subclasses can replace them. addSuppressed looks up Throwable.addSuppressed by reflection once,
 * when ThrowableMethods is first used, and does nothing if that lookup found no method.
 */
package suppress

import java.lang.reflect.Method

import kotlin.random.Random

internal open class ThrowableSuppressor {

    open fun createRandom(): Random {
        return Random.Default
    }

    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        ThrowableMethods.addSuppressedMethod?.invoke(cause, exception)
    }

    private object ThrowableMethods {
        val addSuppressedMethod: Method?
        val getSuppressedMethod: Method?

        init {
            val methods = Throwable::class.java.methods
            addSuppressedMethod = methods.firstOrNull {
                it.name == "addSuppressed" && it.parameterTypes.single() == Throwable::class.java
            }
            getSuppressedMethod = methods.firstOrNull {
                it.name == "getSuppressed"
            }
        }
    }
}

/*
 * Checks that addSuppressed attaches the second throwable to the first's suppressed list and that
 * createRandom gives a generator whose two consecutive longs differ.
 */
package suppress

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ThrowableSuppressorTest {

    @Test
    fun addSuppressedAttachesTheExceptionAndTheRandomSourceVaries() {
        val suppressor = ThrowableSuppressor()
        val cause = IllegalStateException("cause")
        val exception = RuntimeException("retry")
        suppressor.addSuppressed(cause, exception)
        // The exception must be the only suppressed entry of cause.
        assertArrayEquals(arrayOf<Throwable>(exception), cause.suppressed)
        val random = suppressor.createRandom()
        assertNotEquals(random.nextLong(), random.nextLong())
    }
}

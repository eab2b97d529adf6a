/*
 * Checks that both SEGMENT_FACTORY lambdas build a SemaphoreSegmentNode with the requested id and
 * the given node as its prev link.
 */
package app.lambda.misc

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class SemaphoreSegmentTest {
    @Test
    fun createsASegmentLinkedToThePreviousOne() {
        val first = SemaphoreSegmentNode(0, null, 0)
        // Both factories must behave the same way for id 1 after node 0.
        for (factory in listOf(SemaphoreSegmentCreator.SEGMENT_FACTORY, SemaphoreSegmentFactory.SEGMENT_FACTORY)) {
            val segment = factory.invoke(1, first) as SemaphoreSegmentNode
            assertEquals(1L, segment.id)
            assertSame(first, segment.prev)
        }
    }
}

/*
 * Exposes a shared SEGMENT_FACTORY that acts as a function reference to
 * SemaphoreSupport.createSegment. Each call converts the first argument, which may be any Number,
 * to a Long id, so 7.9 becomes 7. It then builds a SemaphoreSegmentNode after the given previous
 * node.
 */
package app.lambda.misc

import kotlin.jvm.internal.FunctionReferenceImpl

class SemaphoreSegmentFactory(
  arity: Int,
  owner: Class<*>,
  name: String,
  signature: String,
  flags: Int
) : FunctionReferenceImpl(
  arity,
  owner,
  name,
  signature,
  flags
), (Any?, Any?) -> Any? {
  override fun invoke(p1: Any?, p2: Any?): Any? {
    val id = (p1 as Number).toLong()
    val prev = p2 as SemaphoreSegmentNode
    // Reading the constant initializes the owner class before the segment is built.
    val segmentSize = SemaphoreSupport.SEGMENT_SIZE
    return SemaphoreSegmentNode(id, prev, 0)
  }

  companion object {
    @JvmField
    val SEGMENT_FACTORY = SemaphoreSegmentFactory(
      2,
      SemaphoreSupport::class.java,
      "createSegment",
      "createSegment(JLkotlinx/coroutines/sync/SemaphoreSegment;)Lkotlinx/coroutines/sync/SemaphoreSegment;",
      1
    )
  }
}

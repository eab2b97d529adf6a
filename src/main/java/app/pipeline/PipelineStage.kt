package app.pipeline

/** A stage of a pipeline; it keeps the items handed to it, in order. */
open class PipelineStage {
    @JvmField
    val items = ArrayList<PipelineItem>()

    companion object {
        @JvmStatic
        fun accept(stage: PipelineStage, item: PipelineItem) {
            stage.items.add(item)
        }
    }
}

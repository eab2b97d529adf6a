package app.pipeline

/** One item that passes through a pipeline stage. */
class PipelineItem

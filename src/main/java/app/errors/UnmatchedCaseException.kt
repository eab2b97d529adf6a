package app.errors

/** Thrown when a value matches no branch of a when. */
typealias UnmatchedCaseException = NoWhenBranchMatchedException

package app.records

// One stored entry that an EntryFilter decides on.
class DataEntry

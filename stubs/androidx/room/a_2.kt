// Stand-in for Room's database configuration: the open-helper configuration.
package androidx.room

typealias a_2 = sqlitehelper.OpenHelperConfig

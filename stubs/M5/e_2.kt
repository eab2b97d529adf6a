// Stand-in for kotlinx-serialization's per-format array pool; the codec only creates it.
package M5

class e_2

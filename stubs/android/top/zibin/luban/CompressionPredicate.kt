// Stand-in for Luban (top.zibin.luban), not the real library: which paths get compressed.
package top.zibin.luban

interface CompressionPredicate {
  fun apply(path: String?): Boolean
}

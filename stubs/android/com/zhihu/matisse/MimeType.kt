// Stand-in for Matisse (com.zhihu.matisse), not the real library: the MIME types to pick.
package com.zhihu.matisse

enum class MimeType(val type: String) {
  IMAGE("image/*");

  companion object {
    /** Every type the stand-in picks (images). */
    @JvmStatic fun ofAll(): Set<MimeType> = setOf(IMAGE)
  }
}

// Stand-in for Matisse's CaptureStrategy (not the real library): kept for the caller's settings.
package com.zhihu.matisse.internal.entity

class CaptureStrategy(val isPublic: Boolean, val authority: String, val directory: String)

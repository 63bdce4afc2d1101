// Stand-in for Matisse's GlideEngine (not the real library): the system picker draws its own
// thumbnails, so the engine only records the caller's choice.
package com.zhihu.matisse.engine.impl

class GlideEngine

/*
 * AppGlideModule subclass with no overrides, so Glide's defaults apply.
 */
package com.library.base.utils.imagedisplay;

public class ImgGlideModule extends com.bumptech.glide.module.AppGlideModule {
}

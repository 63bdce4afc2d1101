package com.library.base.widget.skeleton

/**
 * The placeholder screens are one thing: SkeletonView is SkeletonScreen under its other name.
 */
typealias SkeletonView = SkeletonScreen

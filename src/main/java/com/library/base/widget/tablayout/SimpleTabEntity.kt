package com.library.base.widget.tablayout

/**
 * A tab with just a title.
 */
class SimpleTabEntity(override val tabTitle: String) : TabEntity

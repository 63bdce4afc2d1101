/*
 * Lazily yields a ViewModelStore, calling ownerProducer anew on each invoke and returning that
 * owner's store.
 */
package com.selrazo.eceasy.ui.shop.detail

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProvider<T>(
    private val ownerProducer: () -> T
) : () -> ViewModelStore where T : ViewModelStoreOwner {

    override fun invoke(): ViewModelStore {
        return ownerProducer().viewModelStore
    }

}

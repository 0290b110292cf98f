/*
 * An object used as a no-argument function; each call builds a new, empty CompositeDisposable, so
 * no two callers share one.
 */
package com.ixmevex.firemodule.widget

import io.reactivex.disposables.CompositeDisposable

internal object DisposableFactory : () -> CompositeDisposable {
    override fun invoke(): CompositeDisposable {
        return createDisposable()
    }

    private fun createDisposable(): CompositeDisposable {
        return CompositeDisposable()
    }
}

/*
 * Lets a Kotlin function be used where RxJava expects a Function, forwarding each value unchanged.
 */
package com.ixmevex.basemodule.service

/**
 * 将Kotlin函数适配为RxJava的Function
 */
internal class Function1Adapter(private val function:Function1<Any?, Any?>):io.reactivex.functions.Function<Any?,Any?> {
    override fun apply(p0: Any?): Any? {
        return function.invoke(p0)
    }
}

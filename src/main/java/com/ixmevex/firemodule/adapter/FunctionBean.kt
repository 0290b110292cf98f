/*
 * Exposes an entry's type under the name tag, read live from type.
 */
package com.ixmevex.firemodule.adapter

/**
 * A function entry made from its text and tag; the tag is the entry's type.
 */
class FunctionBean(text: String, tag: String) : FunctionItem(text, tag) {
    val tag: String get() = type
}

// Stand-in for EasyFloat's ShowPattern (com.github.princekin-f:EasyFloat 1.x): whether a float belongs to one
// activity or to the app.
package com.lzf.easyfloat.enums;

public enum ShowPattern {
    /**
     * Lacks EasyFloat's FOREGROUND and BACKGROUND patterns.
     */
    CURRENT_ACTIVITY, ALL_TIME
}

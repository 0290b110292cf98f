/*
 * Stand-in for "com.draleno.library.adapter.base.entity" (adapter helper, no registry serves it):
 * a row whose type picks its layout in BaseMultiItemQuickAdapter. Own code.
 */
package com.draleno.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}

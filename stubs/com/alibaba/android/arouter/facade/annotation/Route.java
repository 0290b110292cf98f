// Stand-in for ARouter's @Route (com.alibaba:arouter-annotation): the path an activity answers to. Kept at run time
// so the stand-in ARouter finds it by reflection instead of a generated route table.
package com.alibaba.android.arouter.facade.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Route {
    String path();
}

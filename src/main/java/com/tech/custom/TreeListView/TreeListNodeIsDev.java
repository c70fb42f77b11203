package com.tech.custom.TreeListView;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the field of a tree bean that says whether the node is a device (true) or an area (false);
 * TreeListViewAdapter reads it at run time.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface TreeListNodeIsDev
{
}

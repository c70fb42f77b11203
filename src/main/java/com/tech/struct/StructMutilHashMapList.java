package com.tech.struct;

/**
 * The list of multi-field items that a setting screen gathers page by page. It is a
 * StructMutilList under the name those screens use, so the pages that XmlDevice parses can be
 * added to it as they are.
 */
public class StructMutilHashMapList extends StructMutilList
{
}

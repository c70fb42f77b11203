package com.adapter;

/**
 * The area screens keep a list of these (one per area) but never fill it: nothing is called on it.
 */
public class AdapterControlDevice
{
}

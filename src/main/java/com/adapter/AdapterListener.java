package com.adapter;

/**
 * The listener that AdapterProbe holds for the screen that shows its rows.
 */
public interface AdapterListener
{
}

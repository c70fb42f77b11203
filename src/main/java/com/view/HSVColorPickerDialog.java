package com.view;

/**
 * Holds the listener that the colour views (HSVColorWheel, ColorWarmView) report to.
 */
public class HSVColorPickerDialog
{
	public interface OnColorSelectedListener
	{
		/** A colour as an ARGB int, or for the warm bar the position on it in percent (0..100). */
		void colorSelected(Integer color);

		/** Hue (0..360), saturation and value (0..1) while the finger moves. */
		void colorSelectedHSV(float[] hsv);

		/** The same, once the finger is lifted. */
		void colorSelectedEndHSV(float[] hsv);
	}
}

/*
 * Holds one public, mutable static int, HTTP_VALUES, starting at 8000.
 */
package asww.utils;

//参数储存类   
public class ZwhHttpValueUtils {
	public static int HTTP_VALUES = 8000;
}

/*
 * Declares an empty class with no fields, methods or superclass.
 */
package net.ralvalix.connect.fragment;

public class ViewPagerFragment {
}

// Stand-in for the maker's eCard model (visible signature layouts), which cannot be had.
// Written from its callers (VisualSignatureHelper).
package de.dalrefen.ecardmodel.model;

/**
 * Where the image sits relative to the text.
 */
public enum VisibleSignatureLayout {
  ImageBottom,
  ImageTop,
  ImageRight,
  ImageLeft
}

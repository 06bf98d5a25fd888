// Stand-in for the maker's eCard model (text colours), which cannot be had.
// Written from its callers (VisualSignatureHelper).
package de.dalrefen.ecardmodel.model;

public enum TextColor {
  Black,
  Blue,
  Gray,
  Green,
  Red,
  Yellow
}

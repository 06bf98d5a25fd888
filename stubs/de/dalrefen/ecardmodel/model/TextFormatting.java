// Stand-in for the maker's eCard model (text alignments), which cannot be had.
// Written from its callers (VisualSignatureHelper).
package de.dalrefen.ecardmodel.model;

public enum TextFormatting {
  left,
  right,
  center
}

// Stand-in for the maker's eCard model (signature forms), which cannot be had.
// Written from its callers (SignUnit).
package de.dalrefen.ecardmodel.model;

/**
 * CAdES signature forms. SignUnit relies on the order: forms up to EPES sign as ETSI.CAdES.detached,
 * T makes a document timestamp.
 */
public enum SignatureForm {
  BES,
  EPES,
  T
}

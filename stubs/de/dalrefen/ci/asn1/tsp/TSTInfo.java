/*
 * Stand-in for the maker's CMS library (de.dalrefen.ci): the TSTInfo of a timestamp token.
 */
package de.dalrefen.ci.asn1.tsp;

import de.dalrefen.ci.asn1.ANY;
import de.dalrefen.ci.asn1.GeneralizedTime;
import de.dalrefen.ci.asn1.Time;

public class TSTInfo extends ANY {

  public TSTInfo(org.bouncycastle.asn1.tsp.TSTInfo value) {
    super(value);
  }

  public Time getGenTime() {
    return new GeneralizedTime(((org.bouncycastle.asn1.tsp.TSTInfo) value).getGenTime());
  }
}

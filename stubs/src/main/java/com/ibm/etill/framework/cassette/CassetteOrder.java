// Stand-in for the payment server (the host of the cassette), written for this project from the cassette's calls.
package com.ibm.etill.framework.cassette;

import com.ibm.etill.framework.archive.Archivable;

/** A cassette's side of an order. */
public interface CassetteOrder extends Archivable {
}

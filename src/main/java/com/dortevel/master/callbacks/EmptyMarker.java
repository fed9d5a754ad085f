/*
 * Declares an empty interface with no methods, used as a type marker.
 */
package com.dortevel.master.callbacks;

public interface EmptyMarker {

}

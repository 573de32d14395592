package edu.belsara.cnc.api

/**
 * Combines the common collection API with the DDF-based get from DdfInputCollection.
 */
trait DdfItemCollection[T <: Comparable[T], V] extends ItemCollection[T,V] with DdfInputCollection[T,V]

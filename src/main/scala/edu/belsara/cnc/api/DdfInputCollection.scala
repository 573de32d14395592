package edu.belsara.cnc.api

/**
 * API for blocking collections based on Data Driven Futures
 */

trait DdfInputCollection[T <: Comparable[T], V] {

  /**
   * Gets a data item from the item collection
   * @param tag index of the data item
   * @return the value
   */
   def get(tag:T):V

  /**
    * Checks whether the value with associated tag has been produced (non-suspending)
    */
  def containsTag(tag:T):Boolean

}

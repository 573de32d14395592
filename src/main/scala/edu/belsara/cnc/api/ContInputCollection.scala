package edu.belsara.cnc.api

import util.continuations._

/**
 * API for scala CnC's non-blocking item collection (requires scala compiler continuations plugin)
 */

trait ContInputCollection[T <: Comparable[T], V] {

  /**
   * Gets a data item from the item collection
   * @param tag index of the data item
   * @return the value
   */
   def get(tag:T):V @cps[Any]

  /**
    * Checks whether the value with associated tag has been produced (non-suspending)
    */
  def containsTag(tag:T):Boolean

}

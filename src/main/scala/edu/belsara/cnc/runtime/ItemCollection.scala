package edu.belsara.cnc.runtime

import java.io.PrintStream
import edu.belsara.cnc.api.{DdfItemCollection, ContItemCollection, ItemCollection}
import java.util.concurrent.ConcurrentHashMap
import util.continuations._
import java.util.{Collections, LinkedList}

/**
 * Common concrete behavior for item collections
 */

abstract class AbstractItemCollection[T <: Comparable[T], V, D <: DataDrivenValue[V]](val name:String) extends ItemCollection[T,V] {
  final private val initialCapacity = 16
  final private val loadFactor = 0.75f
  /**
   * Sizes the map's concurrency level to the configured number of workers.
   */
  final private val concurrencyLevel:Int = Configuration.numWorkers

  final protected val itemMap:ConcurrentHashMap[T,D] =
    new ConcurrentHashMap[T,D](initialCapacity, loadFactor, concurrencyLevel)

  def dump(out:PrintStream) {
    // Copies the keys before sorting them, because the key set of the concurrent map cannot be
    // sorted in place.
    val theKeys = new LinkedList[T](itemMap.keySet)
    Collections.sort(theKeys)

    val args = out.append("Contents of Collection'").append(name).append("'")
    args.println()

    for(index <- 0 until theKeys.size) {
      val theTag = theKeys.get(index)
      val dataDrivenVal:D = itemMap.get(theTag)
      // An entry can exist before its put, because get registers an empty placeholder, so dump
      // prints "null" for it.
      val valueStr = if (dataDrivenVal.hasItemValue) {
      String.valueOf(dataDrivenVal.getItemValue)
      } else {
        "null"
      }

      out.append("  ").append(theTag.toString).append("=").append(valueStr)
      out.println()
    }

    out.flush()
  }

  def size():Int =  {
    itemMap.size()
  }

  def containsTag(tag:T):Boolean = {
    val itemDdc:DataDrivenValue[V]  = itemMap.get(tag)
    itemDdc != null && itemDdc.hasItemValue
  }

  def safeGet(tag:T):V = {
    val itemDdc:DataDrivenValue[V] = itemMap.get(tag)
    if (itemDdc == null || !itemDdc.hasItemValue) {
      throw new RuntimeException("Value unavailable for: " + tag)
    }

    itemDdc.getItemValue
  }
}

/**
 * An item collection that schedules ready activity continuations
 */

class ContinuationItemCollection[T <: Comparable[T], V](val collectionName:String)
  extends AbstractItemCollection[T, V, DataDrivenConstruct[T, V]](collectionName)  with ContItemCollection[T,V] {

	/**
	 * Gets a data item from the item collection
	 * @param tag index of the data item
	 * @return the value
	 */
	def get(tag:T):V @cps[Any] = {
    val itemDdc: DataDrivenConstruct[T, V] = itemMap.get(tag)
    if ((itemDdc != null) && itemDdc.hasItemValue) {
      itemDdc.getItemValue
    } else {
      val newDdc: DataDrivenConstruct[T, V] = new DataDrivenConstruct[T, V](tag)
      // Uses putIfAbsent so that concurrent getters and the putter all share one construct for the
      // tag. Whichever thread inserts first wins.
      val oldDdc:DataDrivenConstruct[T, V] = itemMap.putIfAbsent(tag, newDdc)
      val candidateDdc:DataDrivenConstruct[T, V] = if (oldDdc == null) newDdc else oldDdc

      // Suspends the activity and parks its continuation on the shared construct.
      shift {
        (continuation:Unit => Any) => {
          AbstractActivity.storeContinuation(candidateDdc, continuation)
        }
      }

      // Runs only when the stored continuation is resumed.
      candidateDdc.getItemValue
    }
	}

  def put(tag:T, itemValue:V) {
    val newDdc: DataDrivenConstruct[T, V] = new DataDrivenConstruct[T, V](tag)
    val oldDdc:DataDrivenConstruct[T, V] = itemMap.putIfAbsent(tag, newDdc)

    // Reuses a placeholder left by an earlier get so that the waiters parked on it see this value.
    if (oldDdc == null) {
      newDdc.setValue(itemValue)
    } else {
      oldDdc.setValue(itemValue)
    }
  }
}

/**
 * Collection based on Data Driven Futures
 */

class DataDrivenItemCollection[T <: Comparable[T], V](val collectionName:String)
  extends AbstractItemCollection[T, V, DataDrivenFuture[V]](collectionName) with DdfItemCollection[T,V] {

	/**
	 * Gets a data item from the item collection
	 * @param tag index of the data item
	 * @return the value
	 */
	def get(tag:T):V = {
		// used by non-block get and blocking get
    val ddf:DataDrivenFuture[V] = itemMap.get(tag)
    if (ddf != null && ddf.hasItemValue) {
      ddf.getItemValue
    } else {
      // The non-blocking get never creates a placeholder. It throws unless the value is already
      // present.
      throw new IllegalStateException("No value associated with " + tag)
    }
	}

  def getDdfForTag(tag:T):DataDrivenFuture[V] = {
    // used by blocking get
    val ddfFromItemMap:DataDrivenFuture[V] = itemMap.get(tag)
    // The fast path skips allocating a new DDF when one already exists. Otherwise putIfAbsent
    // settles the race.
    if (ddfFromItemMap == null) {
      val newDdf:DataDrivenFuture[V] = new DataDrivenFuture[V]
      val oldDdf = itemMap.putIfAbsent(tag, newDdf)

      if (oldDdf == null) newDdf else oldDdf
    } else {
      ddfFromItemMap
    }
  }

  /**
   * Puts a data item into the item collection
   * @param tag index of the data item
   */
  def put(tag:T, itemValue:V) {
    // Sets the value on the same DDF a blocked getter may already hold. A second put for the tag
    // throws from setValue.
    val ddfToUse = getDdfForTag(tag)
    ddfToUse.setValue(itemValue)
  }

}

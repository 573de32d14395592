package edu.belsara.cnc.runtime

import java.io.PrintStream
import java.util._
import java.util.concurrent.ConcurrentHashMap

import edu.belsara.cnc.api.ItemCollection
import scala.util.continuations._

/**
 * Implementation of a CnC item collection using DDFs.
 *
 * @param <T> the tag type
 * @param <V> the value type
 */
class ItemCollectionImpl[T, V](val name: String) extends ItemCollection[T, V] {

  final private val initialCapacity = 16
  final private val loadFactor = 0.75f
  final private val concurrencyLevel: Int = Configuration.numWorkers
  /**
   * One DDC per tag, shared by get, put and getDdfForTag, so readers and the writer meet on the
   * same object.
   */
  final protected val itemMap = new ConcurrentHashMap[T, DataDrivenConstruct[V, Advanceable]](initialCapacity, loadFactor, concurrencyLevel)

  /**
   * @see java.util.Map#entrySet
   */
  override def dump(out: PrintStream) {
    // Extract the keys since its a hashmap
    val keys: LinkedList[T] = new LinkedList[T](itemMap.keySet())
    // Entries print in the map's iteration order, which is unspecified.
    printContents(out, keys)
  }

  override def dump(out: PrintStream, cmp: Comparator[T]) {

    // Extract & sort the keys since its a hashmap
    val keys: LinkedList[T] = new LinkedList[T](itemMap.keySet())
    Collections.sort(keys, cmp)
    printContents(out, keys)
  }

  private def printContents(out: PrintStream, keys: LinkedList[T]) {
    // Print out the entries in the map

    out.append("Contents of Collection'").append(name).append("'")
    out.println
    var index: Int = 0
    while (index < keys.size) {
      {
        val tag: T = keys.get(index)
        val dataDrivenVal: DataDrivenValue[V] = itemMap.get(tag)
        // Tags that were requested but never put print as null.
        val valueStr = if (dataDrivenVal.hasItemValue) String.valueOf(dataDrivenVal.getItemValue) else "null"
        out.append("  ").append(tag.toString).append("=").append(valueStr)
        out.println
      }
      index += 1
    }
    out.flush()
  }

  /**
   * @see java.util.Map#size
   */
  def size(): Int = {
    itemMap.size
  }

  /**
   * @see java.util.Map#containsKey
   */
  def containsTag(tag: T): Boolean = {
    val itemDdc = itemMap.get(tag)
    return itemDdc != null && itemDdc.hasItemValue
  }

  /**
   * @see java.util.Map#get
   */
  def safeGet(tag: T): V = {
    val itemDdc: DataDrivenValue[V] = itemMap.get(tag)
    if (itemDdc != null && itemDdc.hasItemValue) {
      return itemDdc.getItemValue
    }
    else {
      throw new IllegalStateException("Value unavailable for: " + tag)
    }
  }

  /**
   * @see java.util.Map#get
   */
  def get(tag: T): V @cpsParam[Any, Any] = {
    val itemDdc: DataDrivenValue[V] = itemMap.get(tag)
    if (itemDdc != null && itemDdc.hasItemValue) {
      itemDdc.getItemValue
    }
    else {
      // Slow Path -- in this case the element does not yet exist in the hash-map.
      val newDdc: DataDrivenConstruct[V, Advanceable] = new DataDrivenConstruct[V, Advanceable]
      // putIfAbsent settles a race with another get or put; both sides then use the same DDC.
      val oldDdc: DataDrivenConstruct[V, Advanceable] = itemMap.putIfAbsent(tag, newDdc)
      val candidateDdc = if (oldDdc == null) newDdc else oldDdc;

      // Suspends the rest of this get as a continuation stored on the DDC. It resumes once that
      // DDC's value is set.
      shift{ (continuation: (Unit => Any)) => AbstractActivity.storeContinuation(candidateDdc, continuation)}

      // Reached only after resumption, when the value is present.
      candidateDdc.getItemValue
    }
  }

  /**
   * @see java.util.Map#put
   */
  def put(tag: T, itemValue: V) {

    val newDdc: DataDrivenConstruct[V, Advanceable] = new DataDrivenConstruct[V, Advanceable]()
    val oldDdc: DataDrivenConstruct[V, Advanceable] = itemMap.putIfAbsent(tag, newDdc)
    // A tag first seen by get or getDdfForTag already has a DDC, and setting it releases its
    // waiters. A second put for the same tag throws from setValue.
    if (oldDdc == null) {
      newDdc.setValue(itemValue)
    }
    else {
      oldDdc.setValue(itemValue)
    }
  }

  /**
   * Remove the value of the given item
   *
   * @param tag the key of the item in the map
   */
  def free(tag: T) {
    val ddfFromItemMap = itemMap.get(tag)
    if (ddfFromItemMap != null) {
      // Only the value is dropped. The DDC stays mapped and marked available, so containsTag stays
      // true, get returns null and another put throws.
      ddfFromItemMap.clearValue()
    }
  }

  /**
   * Returns the DDC registered for the tag, creating it if absent.
   */
  protected[runtime] def getDdfForTag(tag: T): DataDrivenConstruct[V, Advanceable] = {
    val ddfFromItemMap: DataDrivenConstruct[V, Advanceable] = itemMap.get(tag)
    if (ddfFromItemMap == null) {
      val newDdf: DataDrivenConstruct[V, Advanceable] = new DataDrivenConstruct[V, Advanceable]()
      val oldDdf: DataDrivenConstruct[V, Advanceable] = itemMap.putIfAbsent(tag, newDdf)
      if (oldDdf == null) {
        return newDdf
      }
      else {
        return oldDdf
      }
    }
    else {
      return ddfFromItemMap
    }
  }
}

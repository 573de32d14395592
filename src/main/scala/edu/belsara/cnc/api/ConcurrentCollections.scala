package edu.belsara.cnc.api

import java.io.PrintStream
import java.util.Comparator

import edu.belsara.cnc.runtime.ContinuationRunnable

import scala.util.continuations.cpsParam

/** A trait for collections that keep track of how many items they contain. */
trait AccountableCollection[T] {
  /** @return the name of this collection. */
  def name(): String

  /**
    * Dumps the contents of this collection.
    *
    * @param out Output stream to dump to.
    */
  def dump(out: PrintStream): Unit

  /**
    * Dumps the contents of this collection.
    *
    * @param out Output stream to dump to.
    * @param cmp Comparator to sort keys (optional, pass null if not desired)
    */
  def dump(out: PrintStream, cmp: Comparator[T]): Unit

  /** @return the count of the items in this collection. */
  def size(): Int
}

/** Keeps track of data and control dependences for a step. */
trait DependenceManager {
  /**
    * Declares that this step has a data dependence on the item identified by 'tag' in collection 'ic'.
    */
  def addDataDependence[T](ic: InputCollection[T, _], tag: T): Unit
}

/** Keeps track of data and control dependences for a step. */
trait DependenceProcessor extends DependenceManager {
  /**
    * Processes the declared dependences as data/control availability notifications.
    *
    * @param runnable The ContinuationRunnable to handle dependences for.
    */
  def processDependences(runnable: ContinuationRunnable): Unit
}

/**
  * Used for adding elements to an item collection; see [[ItemCollection]]
  *
  * @tparam T The tag type
  * @tparam V The value type
  */
trait OutputCollection[T, V] {
  /** Put a single assignment value into the collection, while associating it with the provided tag. */
  def put(tag: T, value: V)

  /** Deletes the item associated with the tag from the collection. */
  def free(tag: T)
}

/**
  * Used for the retrieval of elements from an item collection; see [[ItemCollection]]
  *
  * @tparam T The tag type
  * @tparam V The value type
  */
trait InputCollection[T, V] {
  /**
    * Used to retrieve a value from the data collection.  This
    * function is the preferred way for step functions to access data
    * from input data collections, to ensure that the step is not run
    * until the input data is available.  By using this function, the
    * step may be suspended and restarted automatically by the
    * runtime.
    *
    * @param tag tag to be retrieved.
    * @return value identified by the tag.
    */
  def get(tag: T): V @cpsParam[Any, Any]

  /** Used to retrieve a value
    * from the data collection. This call is a deterministic operation that will throw an
    * AssertionError if the requested data item is not available in the collections.
    * As opposed to the normal get call this one will not trigger step
    * re-scheduling and step implementations are responsible for ensuring the
    * availability of the requested data items some other way.
    *
    * @param tag tag to be retrieved.
    * @return value identified by the tag.
    */
  def safeGet(tag: T): V

  /**
    * @param tag to probe the item collection.
    * @return true iff the graph already produced and containsTag the item
    */
  def containsTag(tag: T): Boolean
}

/** An interface for all step implementations. */
trait Step

/**
  * Declares a tag collection; see [[ItemCollection]]
  *
  * @tparam T The tag type
  */
trait TagCollection[T] {
  /** @return the name given to this collection. */
  def name(): String

  /** Insert a tag message to a tag collection. This will cause all
    * step collections associated with the tag collection to be
    * scheduled for execution.
    *
    * @param tag The tag to schedule with
    */
  def put(tag: T)
}

/**
  * Declares an item collection; see [[InputCollection]] and [[OutputCollection]].
  *
  * @tparam T The tag type
  * @tparam V The value type
  */
trait ItemCollection[T, V] extends InputCollection[T, V] with OutputCollection[T, V] with AccountableCollection[T]

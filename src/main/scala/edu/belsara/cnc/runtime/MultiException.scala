package edu.belsara.cnc.runtime

import java.io.{PrintStream, PrintWriter}
import java.util.{Collections, LinkedList, List}

/**
 * <p>A container for a group of exceptions.
 *
 */
class MultiException extends Exception {

  /**
   * A plain LinkedList with no synchronization.
   */
  final private val nestedExceptions: LinkedList[Throwable] = new LinkedList[Throwable]

  /**
   * Register an exception into this multi-exception container.
   *
   */
  def registerException(th: Throwable) {
    nestedExceptions.add(th)
  }

  /**
   * @return List of registered exceptions.
   */
  def exceptions(): List[Throwable] = Collections.unmodifiableList(nestedExceptions)

  /**
   * @return true if no exceptions have been registered.
   */
  def isEmpty(): Boolean = {
    nestedExceptions.isEmpty
  }

  /**
   * Skips stack capture; the nested exceptions carry the useful traces.
   */
  override def fillInStackTrace(): Throwable = this

  override def printStackTrace(stream: PrintStream) {
    import scala.collection.JavaConversions._
    // Prints each nested exception's own trace, never this container's.
    for (throwable <- nestedExceptions) {
      throwable.printStackTrace(stream)
    }
  }

  override def printStackTrace(writer: PrintWriter) {
    import scala.collection.JavaConversions._
    for (throwable <- nestedExceptions) {
      throwable.printStackTrace(writer)
    }
  }

  override def printStackTrace() {
    import scala.collection.JavaConversions._
    for (throwable <- nestedExceptions) {
      throwable.printStackTrace()
    }
  }
}

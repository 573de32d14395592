package edu.belsara.cnc.runtime

import java.util
import util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean

import edu.belsara.cnc.api.{InputCollection, DependenceProcessor}

/**
 * <p>DataDrivenValue interface</p>
 *
 * @param <V> Type of the data driven value
 */
trait DataDrivenValue[V] {

  /**
   * Is the value of the DDV available?
   *
   */
  def hasItemValue(): Boolean

  /**
   * obtains the value
   *
   * @return the data value
   */
  def getItemValue(): V
}

/**
 * create a singular data driven construct to represent a data item
 *
 * @param <V> type of the item
 */
class DataDrivenConstruct[V, A <: Advanceable] extends DataDrivenValue[V] {
  /**
   * Read without a lock on the fast paths. Written only inside the synchronized block of setValue,
   * before any queued task is drained. Volatile, so a reader that sees it true also sees itemValue.
   */
  @volatile private var valueAvailable = false
  private var itemValue: V = _
  private val releaseTasksFlag = new AtomicBoolean(false)
  private val awaitingTasks = new ConcurrentLinkedQueue[A]

  /**
   * Sets the value of the DDC and schedule all the tasks waiting for this value
   *
   */
  final def setValue(theValue: V) {
    var releaseOwner = false
    synchronized {
      if (valueAvailable) {
        throw new RuntimeException("Attempted duplicate put")
      }
      itemValue = theValue
      valueAvailable = true
      // The duplicate check throws first, so a call that reaches here always wins the flag and
      // drains the queue exactly once.
      releaseOwner = releaseTasksFlag.compareAndSet(false, true)
    }

    // The queue is drained outside the lock, so advance() callbacks never run while this monitor
    // is held.
    if (releaseOwner) {
      while (!awaitingTasks.isEmpty) {
        val continuation = awaitingTasks.poll()
        continuation.advance()
      }
    }
  }

  /**
   * clears a memoized value
   *
   */
  protected[runtime] def clearValue() {
    itemValue = null.asInstanceOf[V]
  }

  /**
   * is the item's value available
   *
   */
  final def hasItemValue(): Boolean = valueAvailable

  /**
   * retrieve the value of the DDC
   *
   */
  final def getItemValue(): V = {
    if (valueAvailable) {
      // fast path - no synchronization required
      itemValue
    } else {
      // slow path - synchronization required
      synchronized {
        if (!valueAvailable) {
          throw new IllegalStateException("DDC has no associated value")
        }
        itemValue
      }
    }
  }

  /**
   * add an Advanceable that depends of this DDC
   * if it possible register the callback to the DDC otherwise run it
   *
   */
  final def addAdvanceable(advanceable: A) {
    if (valueAvailable) {
      advanceable.advance()
    } else {
      var stopProcessing = false
      synchronized {
        // Rechecked under the same lock that setValue uses to set the flag. A task is either
        // queued before the drain or advanced here, never lost.
        if (!valueAvailable) {
          awaitingTasks.add(advanceable)
          stopProcessing = true
        }
      }
      if(!stopProcessing){
        advanceable.advance()
      }
    }
  }
}

/**
 * create data driven list - essentially the prescribers and the dependencies for a single step instance
 *
 * @param inDeps the dependencies
 */
class DataDrivenFutureList(activity: AbstractActivity, inDeps: util.LinkedList[DataDrivenConstruct[_,Advanceable]]) extends Advanceable {
  private val releaseTasksFlag = new AtomicBoolean(false)
  private val dependences = new util.LinkedList[DataDrivenConstruct[_,Advanceable]](inDeps)

  /**
   * register this task to the next DDF
   * if no more DDF is found schedule the task
   */
  def advance() {
    var keepLooping = true

    // Dependences are consumed in order. An unavailable one is removed and this list registers on
    // it; that DDC's setValue calls advance() again, which resumes with the next entry.
    while (keepLooping && !dependences.isEmpty) {
      val ddf = dependences.poll()
      if(!ddf.hasItemValue()) {
        keepLooping = false
        ddf.addAdvanceable(this)
      }
    }

    if(keepLooping){
      // The flag ensures the activity is scheduled at most once, even if advance() reaches this
      // point more than once.
      val releaseOwner = releaseTasksFlag.compareAndSet(false, true)
      if(releaseOwner){
        //schedule this activity
        HabaneroRuntime.runAsync(activity)
      }
    }
  }

}

class DependenceProcessorImpl extends DependenceProcessor {
  /**
   * Collects every dependence added so far; processDependences copies it into a new list.
   */
  private val ddfs = new util.LinkedList[DataDrivenConstruct[_,Advanceable]]

  override def addDataDependence[T](ic: InputCollection[T, _], tag: T) {
    val ddfItemCol: ItemCollectionImpl[T, Any] = ic.asInstanceOf[ItemCollectionImpl[T, Any]]
    val ddf: DataDrivenConstruct[Any, Advanceable] = ddfItemCol.getDdfForTag(tag)

    ddfs.add(ddf)
  }

  override def processDependences(runnable: ContinuationRunnable) {
    val activity = new RunnableActivity(runnable)

    val ddfListObj: DataDrivenFutureList = new DataDrivenFutureList(activity, ddfs)
    ddfListObj.advance()
  }
}

package edu.belsara.cnc.runtime
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A single-assignment value that releases its waiting lists once set.
 */

class DataDrivenFuture[V] extends DataDrivenValue[V] {

  private var itemValue:V = _
  private var valueAvailable:Boolean = false

  private val releaseTasksFlag = new AtomicBoolean(false)
  private val awaitingDdfLists:ConcurrentLinkedQueue[DataDrivenFutureList] =
    new ConcurrentLinkedQueue[DataDrivenFutureList]()

  final def hasItemValue():Boolean = valueAvailable

  /**
   * Sets a value into this DataDrivenFuture, and enables all activities
   * blocked on this value.
   */
  final def setValue(theValue:V) {
    var releaseOwner = false

    this.synchronized {
      if (valueAvailable) {
        // The first value is kept, and any later put throws.
        throw new RuntimeException("Attempted duplicate put on DDF")
      } else {
        itemValue = theValue
        valueAvailable = true

        // Once setValue is called, no more waiters are accepted;
        // from now on we can release all the tasks we already have
        releaseOwner = releaseTasksFlag.compareAndSet(false, true)
      }
    }

    // Advances the waiting lists outside the lock, so advance() never runs while holding this
    // monitor.
    if(releaseOwner) {
      // Lists are only added under the lock while no value is set, so none can arrive after this
      // drain starts.
      while(!awaitingDdfLists.isEmpty) {
        val ddfList = awaitingDdfLists.poll()
        ddfList.advance()
      }
    }
  }

  final def getItemValue():V = {
    this.synchronized {
      if (!valueAvailable) {
        throw new IllegalStateException("DDF has no associated value")
      } else {
        itemValue
      }
    }
  }

  /**
   * Adds the given DataDrivenFutureList to this future's waiting list.
   *
   * The DDFList will be triggered when the current DataDrivenFuture is available.
   */
  final def addAwaitingDdfList(ddfList:DataDrivenFutureList) {
    // this can already exist
    if(valueAvailable) {
      ddfList.advance()
      // can be a bit more precise here and return a boolean
      // to indicate whether this method successful registered
      // the given DDFList or it failed because the other thread
      // released the DDFList and it's available already
    } else {
      var stopProcessing = false;

      this.synchronized {
        // Re-checks under the lock because setValue may have run since the unlocked check. A list
        // queued after the drain would never advance.
        if(!valueAvailable) {
          awaitingDdfLists.add(ddfList)
          stopProcessing = true
        }
      }

      // The value arrived before the lock was taken, so the list advances here instead of being
      // queued.
      if(!stopProcessing) {
        ddfList.advance()
      }
    }
  }
}

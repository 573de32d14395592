/*
 * Runs units of work as Runnables and lets a body suspend into a continuation that is resumed
 * later as a new activity. Standard and runnable activities call FinishTracker.startAsync when
 * built. While a body runs, storeContinuation reads the running activity from a thread-local and
 * saves the continuation on it. After the body returns, a saved continuation is registered with
 * its data-driven construct and the activity ends as WAITING. Otherwise it ends as COMPLETE and
 * calls endAsync. Advancing the continuation schedules a ContinuationActivity that runs the rest
 * of the code.
 */
package edu.belsara.cnc.runtime

import java.util.concurrent.atomic.AtomicLong
import scala.util.continuations._

sealed trait ActivityState

object ActivityState {
  case object WAITING extends ActivityState

  case object COMPLETE extends ActivityState
}

/**
 * Container for a continuation
 */
class Continuation(val body: Function1[Unit, _]) extends Advanceable {
  /**
   * A new activity is built on each advance, so resumed code runs through HabaneroRuntime.runAsync
   * and not on the caller's stack.
   */
  final def advance() {
    val activity = new ContinuationActivity(this)
    HabaneroRuntime.runAsync(activity)
  }
}

/**
 * Save a continuation in a data-driven future
 */
class ContinuationState[T, V](final val continuation: Continuation, final val ddc: DataDrivenConstruct[V,Advanceable])

object AbstractActivity {
  /**
   * Advanced only when debugging is enabled, so the reported count stays 0 otherwise.
   */
  final protected val ID_GEN = new AtomicLong(0)

  final private val activityStore = new ThreadLocal[AbstractActivity]

  def getActivityInstanceCount(): Long = ID_GEN.get

  /**
   * This must be called on the thread that is inside an activity's run, because it reads the
   * activity stored there at the start of run.
   */
  protected[runtime] def storeContinuation[T, V](ddc: DataDrivenConstruct[V, Advanceable], body: Function1[Unit, _]) {
    val continuation = new Continuation(body)
    val continuationState = new ContinuationState(continuation, ddc)

    val currentActivity = activityStore.get
    currentActivity.setContinuationState(continuationState)
  }

  protected def storeActivity(activity: AbstractActivity) {
    activityStore.set(activity)
  }
}

/**
 * Object that represents an activity. Also includes support for continuations
 */
abstract class AbstractActivity(private val callStartActivity: Boolean) extends Runnable {
  /**
   * Without debugging every id is -1, which then appears in toString.
   */
  final private val id: Long = {
    if (Configuration.enableDebug) {
      AbstractActivity.ID_GEN.incrementAndGet
    } else {
      -1
    }
  }

  private var continuationState: ContinuationState[_, _] = null

  // Continuation activities pass false because they resume work that was already counted. The one
  // startAsync is then matched by the endAsync of whichever activity in the chain completes.
  if (callStartActivity) {
    FinishTracker.startAsync
  }

  final protected def setContinuationState(cs: ContinuationState[_, _]) {
    continuationState = cs
  }

  def run() {

    // The activity is stored before the body runs so that storeContinuation, called from inside
    // the body, finds this activity.
    AbstractActivity.storeActivity(this)
    val activityState = try {
      runActivity()

      // A saved continuation means the body suspended, so endAsync is skipped and the enclosing
      // finish keeps waiting.
      if (continuationState != null) {
        continuationState.ddc.addAdvanceable(continuationState.continuation)
        ActivityState.WAITING
      } else {
        ActivityState.COMPLETE
      }
    } catch {
      // A failure is reported and treated as complete, so the finish count is still decremented.
      case e: Throwable => {
        e.printStackTrace
        FinishTracker.registerException(e)
        ActivityState.COMPLETE
      }
    }

    if (activityState == ActivityState.COMPLETE) {
      FinishTracker.endAsync
    }
  }

  protected def runActivity()

  def name(): String

  override def toString() = {
    getClass.getSimpleName + "-[" + id + "]-" + name
  }
}

/**
 * An activity that does not have a continuation
 */
class StandardActivity(private val runnable: Runnable) extends AbstractActivity(true) {
  protected def runActivity() {
    runnable.run()
  }

  def name(): String = runnable.toString
}

/**
 * An activity with a runnable-with-continuation
 */
class RunnableActivity(private val runnable: ContinuationRunnable) extends AbstractActivity(true) {
  protected def runActivity() {
    // reset bounds the continuation captured when run suspends.
    reset {
      runnable.run
    }
  }

  def name(): String = runnable.toString
}

/**
 * An activity that represents code after a continuation in the source code
 */
class ContinuationActivity(private val continuation: Continuation) extends AbstractActivity(false) {
  protected def runActivity() {
    continuation.body(())
  }

  def name(): String = continuation.toString
}

trait Advanceable {
  def advance()
}

trait ContinuationRunnable {
  def run(): Unit @cpsParam[Any, Any]
}

package edu.belsara.cnc.runtime

import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.{AtomicBoolean, AtomicInteger}

/**
 * <p>Tracks execution of activities spawned in an async-finish construct.
 *
 */
object FinishTracker {

  /**
   * Replaced by reset() at each startFinish; endAsync counts it down at most once per scope.
   */
  private var latch: CountDownLatch = null

  final protected val asyncInstanceCount = new AtomicInteger(0)

  final private val asyncCompletionCount = new AtomicInteger(0)

  final private val releaseFlag: AtomicBoolean = new AtomicBoolean(false)

  /**
   * Replaced by reset() at each startFinish, so a scope rethrows only its own exceptions.
   */
  private var multiException: MultiException = new MultiException

  final private val finishStartedFlag: AtomicBoolean = new AtomicBoolean(false)

  override def toString(): String = {
    "FinishTracker{" +
      "asyncInstanceCount=" + asyncInstanceCount.get() +
      ", asyncCompletionCount=" + asyncCompletionCount.get() +
      '}'
  }

  private def reset() {
    latch = new CountDownLatch(1)
    releaseFlag.set(false)
    multiException = new MultiException
  }

  /**
   * @return Number of async instances in this finish instance.
   */
  def getAsyncInstanceCount(): Int = asyncInstanceCount.get

  /**
   * Start tracking async's. There can be only a single finish scopes at one time.
   *
   */
  def startFinish() {
    // Only one scope may be open at a time; a second startFinish before endFinish throws.
    if (finishStartedFlag.get) {
      throw new RuntimeException("Cannot nest finish scopes in current runtime")
    }
    reset()

    finishStartedFlag.set(true)
  }

  /**
   * Wait for all async's to quiesce.
   */
  def endFinish() {
    finishStartedFlag.set(false)
    try {
      latch.await
    }
    catch {
      case e: Throwable => {
        e.printStackTrace
      }
    }

    // Exceptions registered during the scope surface here, as one MultiException, after the latch
    // opens.
    if (!multiException.isEmpty) {
      throw multiException
    }
  }

  /**
   * Start tracking async's.
   *
   */
  def startAsync() {
    if (Configuration.enableDebug) {
      if (releaseFlag.get()) {
        throw new RuntimeException("finish block has completed!");
      }
    }
    // Must run before the matching async can call endAsync. Otherwise completions can reach the
    // instance count early and release the latch.
    asyncInstanceCount.incrementAndGet()
  }

  /**
   * Mark completion of an async.
   *
   */
  def endAsync() {
    val completionCount: Int = asyncCompletionCount.incrementAndGet()
    val instanceCount: Int = asyncInstanceCount.get
    // Release happens when completions match instances, e.g. three asyncs started and the third
    // completion counted.
    if (completionCount == instanceCount) {
      // to prevent the spurious wake up
      val success: Boolean = releaseFlag.compareAndSet(false, true)
      if (success) {
        // Wakeup the main thread waiting on the latch...
        latch.countDown
      }
    }
  }

  /**
   * Register a thrown exception.
   *
   */
  def registerException(th: Throwable) {
    multiException.registerException(th)
  }

}

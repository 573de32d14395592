package edu.belsara.cnc.runtime

import java.util.concurrent.ExecutorService

import java.util.concurrent.Executors
import jsr166y.ForkJoinPool
import edu.belsara.cnc.api.{ItemCollection, DependenceProcessor}

/**
 * <p>Global static variables and methods including the thread pool, synchronization barrier etc.
 *
 */
object HabaneroRuntime {

  /**
   * Chosen once, when the object is first used. Later changes to enableForkJoin or numWorkers have
   * no effect.
   */
  final private val executorService: ExecutorService = {
    if(Configuration.enableForkJoin){
      new ForkJoinPool(Configuration.numWorkers)
    } else {
      Executors.newFixedThreadPool(Configuration.numWorkers)
    }
  }

  /**
   * Run at the end of main method to shutdown all runtime resources
   * such as the thread pool.
   */
  def shutdown() {
    // Stops accepting new work. Tasks already submitted still run, and later runAsync calls are
    // rejected.
    executorService.shutdown()
  }

  override def toString(): String = {
    var builder: StringBuilder = new StringBuilder("HabaneroRuntime: \n")
    // Async and activity counts appear only when debug is enabled.
    builder.append("  version=").append(Configuration.version).append(", cnc mode=").append(Configuration.CncExecutionMode).append(", debug enabled=").append(Configuration.enableDebug).append(", num workers=").append(Configuration.numWorkers).append("\n  executor service=").append(executorService).append(if (Configuration.enableDebug) "\n  async instances=" + FinishTracker.getAsyncInstanceCount + "\n  activity instances=" + AbstractActivity.getActivityInstanceCount else "")
    builder.toString()
  }

  /**
   * Execute the statements in the <code>runnable.run</code> method as a set
   * of parallel tasks and wait for them to complete.
   */
  def runFinish(runnable: Runnable) {
    FinishTracker.startFinish
    try {
      // The root body runs on the calling thread, not on the pool.
      new StandardActivity(runnable).run()
    }
    catch {
      case e: Throwable => {
        // Recorded rather than thrown, so endFinish still waits for spawned asyncs and then
        // rethrows everything together.
        FinishTracker.registerException(e)
      }
    }
    FinishTracker.endFinish
  }

  /**
   * Asynchronously execute the statements in the <code>runnable.run</code>.
   * The invocation is expected to run within an enclosing <code>finish(runnable)</code>
   * invocation.
   *
   */
  def runAsync(runnable: ContinuationRunnable) {
    val activity: RunnableActivity = new RunnableActivity(runnable)
    runAsync(activity)
  }

  /**
   * Asynchronously execute the statements in the activity.
   * The invocation is expected to run within an enclosing <code>finish(runnable)</code>
   * invocation.
   *
   * @see #runAsync(ContinuationRunnable)
   */
  def runAsync(activity: AbstractActivity) {
    executorService.execute(activity)
  }

  /**
   * Create a new item collection
   *
   * @return an new item collection with the given name
   */
  def newItemCollection[T, V](name: String): ItemCollection[T, V] = {
    return new ItemCollectionImpl[T, V](name);
  }

  /**
   * Create a new dependence processor
   *
   * @return a new dependence processor
   */
  def newDependenceProcessor(): DependenceProcessor = {
    return new DependenceProcessorImpl
  }
}

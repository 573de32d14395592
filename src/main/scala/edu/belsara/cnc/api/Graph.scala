package edu.belsara.cnc.api

import edu.belsara.cnc.runtime.HabaneroRuntime

/**
  * Base class for the graph entry class.
  *
  * All graphs need to extend this class - it provides the entry point and must be directly created the
  * static main method.
  */
class Graph {
  /** Schedules the graph on the concurrent runtime.  Blocks until the graph is completed. */
  final def run(init: Runnable): Unit = {
    // Blocking until the graph completes lets the caller use its results as soon as run returns.
    HabaneroRuntime.runFinish(init)
  }
}

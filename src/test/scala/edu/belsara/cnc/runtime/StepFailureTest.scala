/*
 * Checks that an exception thrown by a step after it resumes from a suspended get reaches
 * Graph.run as a MultiException holding exactly that exception, and that a later run still
 * completes normally.
 */
package edu.belsara.cnc.runtime

import edu.belsara.cnc.api.{Graph, Point}
import org.junit.Assert._
import org.junit.Test

import scala.util.continuations.cpsParam

/** A failing step makes its own run throw, and only that run. */
class StepFailureTest {
  @Test def stepThrowingAfterResumingMakesItsRunThrow() {
    val items = HabaneroRuntime.newItemCollection[Point, String]("items")
    val failure = new IllegalArgumentException("step failed")
    try {
      new Graph().run(new Runnable {
        def run() {
          HabaneroRuntime.runAsync(new ContinuationRunnable {
            def run(): Unit @cpsParam[Any, Any] = {
              items.get(Point.ZERO_1D)
              throw failure
            }
          })
          // Waits until the get has requested the tag before putting it, so the step has already
          // suspended when the value arrives.
          while (items.size == 0) Thread.`yield`()
          items.put(Point.ZERO_1D, "x")
        }
      })
      fail()
    } catch {
      case e: MultiException => assertEquals(java.util.Arrays.asList(failure), e.exceptions())
    }
    new Graph().run(new Runnable { def run() {} })
  }
}

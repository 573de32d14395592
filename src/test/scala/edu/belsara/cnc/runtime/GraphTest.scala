/*
 * Exercises suspension and resumption in HabaneroRuntime. A get on an absent item suspends its
 * step until a put. A step handed to a dependence processor waits for all declared items. A
 * data-driven future starts its waiting activity only on setValue. Graph.run and runFinish are
 * expected to return only after that work is done.
 */
package edu.belsara.cnc.runtime

import edu.belsara.cnc.api.{Graph, Point}
import org.junit.Assert._
import org.junit.Test

import TestUtil.thrown

import scala.util.continuations.cpsParam

/** Graphs run through HabaneroRuntime and Graph.run, in one JVM with no failing step. */
class GraphTest {
  private val a = Point.create(1)
  private val b = Point.create(2)

  /**
   * Wraps a by-name body as a ContinuationRunnable so that get calls inside it can suspend the
   * step.
   */
  private def step(body: => Unit @cpsParam[Any, Any]) = new ContinuationRunnable {
    def run(): Unit @cpsParam[Any, Any] = body
  }

  @Test def getBeforePutSuspendsAndRunWaitsForTheResumedStep() {
    val items = HabaneroRuntime.newItemCollection[Point, String]("items")
    new Graph().run(new Runnable {
      def run() {
        HabaneroRuntime.runAsync(step {
          val value = items.get(a)
          Thread.sleep(100)
          items.put(b, value + "!")
        })
        // The get has registered the tag before it suspends.
        while (items.size == 0) Thread.`yield`()
        items.put(a, "x")
      }
    })
    assertEquals("x!", items.safeGet(b))
  }

  @Test def stepRunsOnceAllDeclaredItemsArePut() {
    val items = HabaneroRuntime.newItemCollection[Point, String]("items")
    val sums = HabaneroRuntime.newItemCollection[Point, String]("sums")
    new Graph().run(new Runnable {
      def run() {
        val dependences = HabaneroRuntime.newDependenceProcessor()
        dependences.addDataDependence(items, a)
        dependences.addDataDependence(items, b)
        items.put(b, "b")
        // The step is handed over while item a is still missing, so the sleep and assertFalse
        // check that it has not run yet; putting a then releases it and yields "ab".
        dependences.processDependences(step(sums.put(a, items.safeGet(a) + items.safeGet(b))))
        Thread.sleep(100)
        assertFalse(sums.containsTag(a))
        items.put(a, "a")
      }
    })
    assertEquals("ab", sums.safeGet(a))
  }

  @Test def dataDrivenFutureReleasesItsWaitingList() {
    val future = new DataDrivenFuture[String]
    val ran = new java.util.concurrent.atomic.AtomicBoolean
    HabaneroRuntime.runFinish(new Runnable {
      def run() {
        val activity = new StandardActivity(new Runnable { def run() { ran.set(true) } })
        future.addAwaitingDdfList(new DataDrivenFutureList(activity, new java.util.LinkedList))
        Thread.sleep(100)
        assertFalse(ran.get)
        future.setValue("v")
      }
    })
    assertTrue(ran.get)
    // A second setValue throws instead of overwriting the stored value.
    assertEquals("Attempted duplicate put on DDF", thrown(future.setValue("w")).getMessage)
  }
}

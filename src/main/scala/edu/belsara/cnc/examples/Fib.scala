/*
 * Computes fib(n) on FibGraph: each tag k runs a step that declares fibs k-1 and k-2 as
 * dependences and stores their sum at k. The runnable puts tags 0 through n, and after run
 * returns, safeGet reads fibs(n).
 */
package edu.belsara.cnc.examples

import edu.belsara.cnc.api.{DependenceManager, Point}

import scala.util.continuations.cpsParam

/**
 * Computes fib(n) on the generated FibGraph: `Main run edu.belsara.cnc.examples.Fib n`.
 */
object Fib {
  def main(args: Array[String]) {
    val n = args(0).toInt
    val graph = new FibGraph(new FibStep {
      def createDependences(tag: Point, graph: FibGraph, dm: DependenceManager): Unit = {
        val k = tag(0)
        if (k > 1) {
          dm.addDataDependence(graph.fibs, Point.create(k - 1))
          dm.addDataDependence(graph.fibs, Point.create(k - 2))
        }
      }

      def compute(tag: Point, graph: FibGraph): Unit @cpsParam[Any, Any] = {
        val k = tag(0)
        // Tags 0 and 1 store k itself; for k = 2 this gives fibs(1) + fibs(0) = 1.
        val value: Long = if (k > 1) graph.fibs.get(Point.create(k - 1)) + graph.fibs.get(Point.create(k - 2)) else k
        graph.fibs.put(tag, value)
      }
    })

    graph.run(new Runnable {
      def run() {
        for (k <- 0 to n) {
          graph.tags.put(Point.create(k))
        }
      }
    })
    println("fib(" + n + ") = " + graph.fibs.safeGet(Point.create(n)))
  }
}

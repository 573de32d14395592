package edu.belsara.cnc.examples

import edu.belsara.cnc.translator.Translator

/**
 * Graph specification of the Fibonacci example; `Main translate` turns it into FibGraph.scala.
 */
object FibSpec {
  def main(args: Array[String]) {
    Translator.graph("edu.belsara.cnc.examples.FibGraph")
    Translator.itemCollection("fibs", "Point", "java.lang.Long")
    Translator.tagCollection("tags", "Point")
    Translator.stepCollection("fib", "tags")
  }
}

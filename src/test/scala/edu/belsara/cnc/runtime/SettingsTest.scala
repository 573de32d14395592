/*
 * Checks how cnc.workers, cnc.enableForkJoin and cnc.debug shape the runtime state that Main run
 * prints for fib(10).
 */
package edu.belsara.cnc.runtime

import org.junit.Assert._
import org.junit.Test

import scala.sys.process._

/** Settings are read once per JVM: each case runs `Main run` of the example in a java of its own. */
class SettingsTest {
  private def mainRun(settings: String*): String = {
    val java = System.getProperty("java.home") + "/bin/java"
    val command = Seq(java, "-cp", System.getProperty("java.class.path")) ++ settings ++
      Seq("edu.belsara.cnc.runtime.Main", "run", "edu.belsara.cnc.examples.Fib", "10")
    // !! runs the child java with this JVM's classpath and returns its stdout, throwing if the
    // child exits non-zero.
    val out = command.!!
    assertTrue(out, out.startsWith("fib(10) = 55\n"))
    out
  }

  /**
   * The expected fallback is twice the available processors with a floor of 4: 1 core gives 4, 8
   * cores give 16.
   */
  private val defaultWorkers = "num workers=" + math.max(2 * Runtime.getRuntime.availableProcessors, 4) + "\n"

  @Test def workersForkJoinAndDebug() {
    val out = mainRun("-Dcnc.workers=3", "-Dcnc.enableForkJoin=true", "-Dcnc.debug=true")
    assertTrue(out, out.contains("debug enabled=true, num workers=3\n  executor service=jsr166y.ForkJoinPool@"))
    assertTrue(out, out.matches("(?s).*\n  async instances=\\d+\n  activity instances=\\d+\n"))
  }

  @Test def workersFallBackToTwiceTheCores() {
    for (workers <- Seq("0", "many")) {
      val out = mainRun("-Dcnc.workers=" + workers)
      assertTrue(out, out.contains("debug enabled=false, " + defaultWorkers + "  executor service=java.util.concurrent.ThreadPoolExecutor@"))
      // Both 0 and a non-numeric value fall back to the default, and without debug no instance
      // counts are printed.
      assertFalse(out, out.contains("instances="))
    }
  }
}

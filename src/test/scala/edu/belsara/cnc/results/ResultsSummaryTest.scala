/*
 * Tests ResultsSummary and RunUtil's statistics. The first case writes one debug-output file per
 * mode and worker count into a temporary folder and runs ResultsSummary.main on it. It expects the
 * output to end with a CSV table of activity instance counts per worker. The second case pins
 * RunUtil's empty-input and geometric-mean results.
 */
package edu.belsara.cnc.results

import java.io.{ByteArrayOutputStream, PrintStream}
import java.nio.file.Files

import org.junit.Assert._
import org.junit.Test

import scala.collection.mutable.ListBuffer

class ResultsSummaryTest {
  private val workers = 2 to 16 by 2

  @Test def mainSummarisesTheFolderNamedOnItsCommandLine() {
    val folder = Files.createTempDirectory("results")
    for (mode <- Seq("cont", "ddf"); worker <- workers) {
      val count = if (mode == "cont") worker * 10 else worker * 100
      // As `Main run` prints it with -Dcnc.debug=true.
      var runtimeState = "HabaneroRuntime: \n  async instances=7\n  activity instances=" + count + "\n"
      // The worker-2 cont file gets extra activity lines, one of them non-numeric, yet the
      // expected row stays 2,20.0,200.0.
      if (mode == "cont" && worker == 2) runtimeState += "  activity instances=50\n  activity instances=n/a\n"
      Files.write(folder.resolve("out-cholesky-" + mode + "-run-" + worker + "-2000-1.txt"), runtimeState.getBytes("UTF-8"))
    }
    val buffer = new ByteArrayOutputStream
    Console.withOut(new PrintStream(buffer, true, "UTF-8")) {
      ResultsSummary.main(Array("source", folder.toString))
    }
    val table = workers.map(w => w + "," + w * 10.0 + "," + w * 100.0 + ",\n").mkString("Workers,cont,ddf,\n", "", "\n")
    assertTrue(buffer.toString("UTF-8"), buffer.toString("UTF-8").endsWith(table))
  }

  @Test def statisticsRules() {
    assertEquals(0.0, RunUtil.getBestTime(ListBuffer[Double]()), 0.0)
    assertEquals(math.sqrt(32), RunUtil.getMiddleGeoMeanTime(ListBuffer[Double](16, 2, 8, 4)), 1e-9)
  }
}

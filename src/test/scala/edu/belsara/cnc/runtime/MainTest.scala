/*
 * Drives Main.main with stdout captured. Run mode prints the example's result followed by the
 * runtime state. Translate mode must print exactly the checked-in FibGraph.scala. An unknown mode
 * throws. Translator must also refuse a step collection whose tag collection was never declared.
 */
package edu.belsara.cnc.runtime

import java.io.{ByteArrayOutputStream, PrintStream}
import java.nio.file.{Files, Paths}

import edu.belsara.cnc.translator.Translator
import org.junit.Assert._
import org.junit.Test

import TestUtil.thrown

class MainTest {
  private def mainOutput(args: String*): String = {
    val buffer = new ByteArrayOutputStream
    Console.withOut(new PrintStream(buffer, true, "UTF-8")) {
      Main.main(args.toArray)
    }
    buffer.toString("UTF-8")
  }

  @Test def runPrintsResultAndRuntimeState() {
    val out = mainOutput("run", "edu.belsara.cnc.examples.Fib", "20")
    assertTrue(out, out.startsWith("fib(20) = 6765\nHabaneroRuntime: \n  version=0.1.2"))
  }

  @Test def translatePrintsTheCheckedInGraph() {
    val expected = new String(Files.readAllBytes(Paths.get("src/main/scala/edu/belsara/cnc/examples/FibGraph.scala")), "UTF-8")
    // The path is relative to the working directory, so this test must run from the project root.
    assertEquals(expected, mainOutput("translate", "edu.belsara.cnc.examples.FibSpec"))
  }

  @Test def unknownModeThrows() {
    assertEquals("Unknown mode: compile", thrown(Main.main(Array("compile", "edu.belsara.cnc.examples.Fib"))).getMessage)
  }

  @Test def stepOfUndeclaredTagCollectionIsRefused() {
    val e = thrown(Translator.stepCollection("fib", "undeclared"))
    assertEquals("Step collection 'fib' is prescribed by undeclared tag collection 'undeclared'", e.getMessage)
  }
}

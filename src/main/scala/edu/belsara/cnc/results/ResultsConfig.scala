/*
 * Keeps the mutable file pattern and results directory that other code reads, and overwrites them
 * from key-value arguments, printing the settings after each parse.
 */
package edu.belsara.cnc.results

import java.io.File
import java.util.regex.Pattern

object ResultsConfig {
  var patternStr: String = ".*\\.txt"
  var pattern: Pattern = Pattern.compile(patternStr)
  var directory: File = new File("/Users/jdoe/dev/cnc-scala/cnc-runtime/results")

  def parseArgs(args: Array[String]) {
    var i: Int = 0
    // Steps by one, so values are also tested as keys; a recognized key in last place makes args(i
    // + 1) throw.
    while (i < args.length) {
      {
        val loopOptionKey: String = args(i)
        if ("pattern".equals(loopOptionKey) || "p".equals(loopOptionKey)) {
          patternStr = args(i + 1)
          pattern = Pattern.compile(patternStr)
        }
        else if ("source".equals(loopOptionKey) || "d".equals(loopOptionKey)) {
          directory = new File(args(i + 1))
        }
      }
      i += 1
    }
    println("ResultsConfig: directory = " + directory)
    println("ResultsConfig: pattern = " + patternStr)
  }
}

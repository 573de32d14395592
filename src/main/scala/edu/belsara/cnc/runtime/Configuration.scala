package edu.belsara.cnc.runtime

/**
 * The global configuration for the Habanero runtime picked up from system properties
 */
import scala.util.Properties

/**
 * All values are read once when this object initialises; later property changes have no effect.
 */
object Configuration {

  /*
   * HJ Version
   */
  final val version="0.1.2"

  // global runtime object (to query available processors)
  private val rt = Runtime.getRuntime

  // minimal number of threads for the ForkJoin and utility pool
  private final val minNumThreads = 4

  /**
   * Debugging flag (set with the "cnc.debug" system property)
   */
  final val enableDebug = Properties.propIsSetTo("cnc.debug", "true")

  /**
   * Number of Workers (set with the "cnc.workers" system property)
   */
  final val numWorkers: Int = getIntegerProp("cnc.workers") match {
    // Only positive values are used. Zero, negative, non-numeric or unreadable settings fall back
    // to twice the core count, at least 4. For example, 1 core gives 4 workers and 8 cores give
    // 16.
    case Some(i) if i > 0 => i
    case _ => {
      val byCores = rt.availableProcessors * 2
      if (byCores > minNumThreads) {
        byCores
      } else {
        minNumThreads
      }
    }
  }

  /**
   * ForkJoin flag (set with the "cnc.enableForkJoin" system property)
   */
  final val enableForkJoin = Properties.propIsSetTo("cnc.enableForkJoin", "true")

  /**
   * Used for integer property retrieval.
   */
  private def getIntegerProp(propName: String): Option[Int] = {
    // toInt can throw NumberFormatException, and reading the property can throw SecurityException.
    try {
      Properties.propOrNone(propName).map(_.toInt)
    } catch {
      case e: SecurityException => None
      case e: NumberFormatException => None
    }
  }

  /**
   * Execution mode printed in report file.
   */
  val CncExecutionMode = "Continuation + Data-Driven Future"
}

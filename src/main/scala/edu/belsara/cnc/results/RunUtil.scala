/*
 * Times code sections and summarizes lists of measured times in milliseconds. startReportingTime
 * must run before endReportingTime, since both share the one startTime field held by this object.
 * Java lists are copied into ListBuffers of Scala doubles, and the best and trimmed geometric-mean
 * statistics are computed on sorted copies. The print and append helpers all format through the
 * mutable formatString.
 */
package edu.belsara.cnc.results

import collection.mutable.ListBuffer

object RunUtil {

  private var startTime = 0L

  def startReportingTime() {
    startTime = System.nanoTime
  }

  def endReportingTime(msg:String): Double = {
    val newTime = System.nanoTime

    // Nanoseconds are divided by one million to give milliseconds, so 1,500,000 ns elapsed gives
    // 1.5 ms.
    val execTime = (newTime - startTime) / 1000000.0
    println(msg + execTime + "ms")
    execTime
  }

  def convertToScalaDouble(javaDouble:Double): Double = {
      // The conversion goes through the decimal string of the value.
      javaDouble.toString.toDouble
  }

  def convertToListBuffer(data : java.util.List[java.lang.Double]): ListBuffer[Double] = {

    val result = new ListBuffer[Double]()
    for( index <- 0 until data.size() ) {
      val javaDouble = data.get(index)
      val scalaDouble = RunUtil.convertToScalaDouble(javaDouble)
      result append scalaDouble
    }

    result
  }

  def getBestTime(data : java.util.List[java.lang.Double]): java.lang.Double = {
    getBestTime(convertToListBuffer(data))
  }

  def getBestTime(data : ListBuffer[Double]): Double = {

    // An empty list gives 0 rather than failing on the first element.
    if(data.isEmpty) {
      0
    } else {
      val sortedResult: List[Double] = data.toList.sorted
      sortedResult(0)
    }
  }

  def getMiddleGeoMeanTime(data : java.util.List[java.lang.Double]): java.lang.Double = {
    getMiddleGeoMeanTime(convertToListBuffer(data))
  }

  // compute the geometric mean of the measured execution times exclusive of best and worst
  def getMiddleGeoMeanTime(data : ListBuffer[Double]): Double = {

    val sortedResult: List[Double] = data.toList.sorted

    var midValuesProduct = 1.0
    var midValuesCount = 0

    // The sorted first and last values are skipped, so [1, 2, 4, 8] uses only 2 and 4, and the
    // square root of 8 gives about 2.83.
    for (loopIndex <- 1 until sortedResult.length-1) {
      midValuesCount+=1
      midValuesProduct *= sortedResult(loopIndex)
    }

    // With fewer than three times no value is left, so the result is 0.
    if(midValuesCount>0) math.pow(midValuesProduct, 1.0 / midValuesCount) else 0
  }

  /**
   * A var, so callers can change the layout of every later printed or appended line.
   */
  var formatString = "%40s %9.2f ms"

  def printResult(msg : String, timeInMs : java.lang.Double) {
    println(formatString.format(msg, convertToScalaDouble(timeInMs)))
  }

  def printResult(msg : String, timeInMs : Double) {
    println(formatString.format(msg, timeInMs))
  }

  def appendResult(res : StringBuilder, msg : String, timeInMs : Double)  {
    res.append(formatString.format(msg, timeInMs))
  }

}

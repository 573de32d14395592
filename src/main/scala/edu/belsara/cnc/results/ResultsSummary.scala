/*
 * Builds a CSV table of the smallest positive "activity instances" value in Cholesky result files
 * for each execution mode and worker count. Each combination rewrites the shared pattern in
 * ResultsConfig. It then lists files through FileListFilter, which reads that pattern at call
 * time, and scans their lines for per-category minimums.
 */
package edu.belsara.cnc.results

import java.io.{File, FilenameFilter}

import scala.collection._
import RunUtil._

object ResultsSummary {
  /**
   * ListMap keeps insertion order, so entries print in ascending value order.
   */
  private def sortMapByValues(resultMap: mutable.Map[String,Double]): immutable.ListMap[String, Double] = {
    immutable.ListMap(resultMap.toList.sortBy {_._2}:_*)
  }

  def main(args: Array[String]) {
    ResultsConfig.parseArgs(args)
    analyzeScalaCholesky()
  }

  def analyzeScalaCholesky(){
    val execModes = Array("cont", "ddf")
    val numWorkers = Array(2, 4, 6, 8, 10, 12, 14, 16)
    val dataSize = 2000

    val resultsMap = new mutable.HashMap[String,mutable.Map[Int,Double]]()

    for(execMode <- execModes){
      val workerResultMap = new mutable.HashMap[Int,Double]()
      resultsMap.put(execMode, workerResultMap)

      for(numWorker <- numWorkers){
        println("\n\nAnalyzing Scala Cholesky " + execMode + "...")
        // For mode cont and 4 workers this gives out-cholesky-cont-.*-4-2000-.*\.txt, matched
        // against whole file names.
        val choleskyArgs = Array[String]("pattern", "out-cholesky-" + execMode + "-.*-" + numWorker + "-" + dataSize + "-.*\\.txt")
        ResultsConfig.parseArgs(choleskyArgs)
        val localResultMap = analyzeResults("activity instances=")
        // Throws NoSuchElementException when no matching file held a positive value for this key.
        workerResultMap(numWorker) = localResultMap("activity instances")
      }
    }
    
    print("Workers,")
    for(execMode <- execModes){
      print(execMode + ",")
    }
    println()
    
    // Each row is a worker count followed by one minimum per mode, with every cell ending in a
    // comma.
    for(numWorker <- numWorkers){
      print(numWorker + ",")
      for(execMode <- execModes){
        print(resultsMap(execMode)(numWorker) + ",")
      }
      println()
    }
    println()
  }

  private def analyzeResults(prefixString: String) : mutable.Map[String, Double] = {
    val filteredFiles = getFilteredFiles()
    println("ResultsSummary: num matching files = " + filteredFiles.length)

    val resultMap = new mutable.HashMap[String, Double]()
    processResults(filteredFiles, resultMap, prefixString)

    printResults(resultMap)
    return resultMap
  }

  private def getFilteredFiles(): List[File] = {
    val filenameFilter : FilenameFilter = new FileListFilter()
    ResultsConfig.directory.listFiles(filenameFilter).toList
  }

  private def processResults(filteredFiles: List[File], resultMap: mutable.Map[String, Double], prefixString: String): Unit = {
    filteredFiles.foreach(loopFile => {
      val fileSource = scala.io.Source.fromFile(loopFile.getAbsolutePath, "utf-8")
      val fileLines = fileSource.getLines()
      fileLines.foreach(loopFileLine => {
        try{
          val loopLine = loopFileLine.trim
          // A line "activity instances= 12.5" yields category "activity instances" and value 12.5;
          // the prefix contains '=', so indexOfEquals is never -1 here.
          if(loopLine.startsWith(prefixString)){
            val indexOfEquals = loopLine.indexOf('=')
            val categoryString = loopLine.substring(0, indexOfEquals).trim
            val timeString = loopLine.substring(indexOfEquals + 1, loopLine.length).trim
            val timeVal = timeString.toDouble

            // Non-positive values are dropped and smaller ones replace larger, so each category
            // keeps its minimum over all files.
            if(timeVal > 0){
              if(resultMap.contains(categoryString)){
                val oldValue = resultMap(categoryString)
                if(timeVal < oldValue){
                  resultMap.put(categoryString, timeVal)
                }
              } else {
                resultMap.put(categoryString, timeVal)
              }
            }
          }
        } catch {
          case e: Throwable =>
            println(e.getMessage)
        }
      })
      fileSource.close()
    })
  }

  private def printResults(resultMap: mutable.Map[String, Double]) = {
    val sortedMap = sortMapByValues(resultMap)
    sortedMap.foreach(loopPair => {
      val (k, v) = loopPair
      printResult(k, v)
    })
  }
}

case class FileListFilter() extends FilenameFilter {
  override def accept(directory: File, filename: String): Boolean = {
    // matches() requires the whole file name to fit the pattern.
    ResultsConfig.pattern.matcher(filename).matches()
  }
}

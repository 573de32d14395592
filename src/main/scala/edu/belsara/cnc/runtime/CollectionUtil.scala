package edu.belsara.cnc.runtime

import edu.belsara.cnc.api.AccountableCollection

/**
  * Collections of utilities designed to simplify the lives of those
  * working at the CnC Framework level (as opposed to users of the framework).
  */
object CollectionUtil {

  /**
    * Dump all elements contained in the map for use in debugging.
    *
    * @param collection The collection containing the data
    * @param map        The map of data
    * @param out        The PrintStream to write to
    */
  def dumpContents[T <: Comparable[T], V](collection: AccountableCollection[T], map: java.util.Map[T, DataDrivenConstruct[V, Advanceable]], out: java.io.PrintStream) {
    // Copy the keys so they can be sorted, giving the same order regardless of map type.
    val keys = new java.util.LinkedList[T](map.keySet)
    java.util.Collections.sort[T](keys)
    out.append("Contents of Collection'").append(collection.name()).append("'")
    out.println()

    var index = 0
    while (index < keys.size()) {
      val tag = keys.get(index)
      // An unset item prints "null" instead of throwing.
      val dataDrivenVal = map.get(tag)
      val valueStr = if (dataDrivenVal.hasItemValue) String.valueOf(dataDrivenVal.getItemValue) else "null"

      out.append("  ").append(tag.toString).append("=").append(valueStr)
      out.println()

      index += 1
    }

    // Flush so buffered output appears immediately.
    out.flush()
  }
}

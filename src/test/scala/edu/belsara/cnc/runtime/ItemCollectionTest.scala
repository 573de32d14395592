/*
 * Tests item collections made by HabaneroRuntime: put, the two get forms and their errors, free,
 * and printing contents through dump and CollectionUtil.dumpContents. Tags that were requested but
 * never set print as null. Output follows the given comparator, while dumpContents sorts by tag.
 */
package edu.belsara.cnc.runtime

import java.io.{ByteArrayOutputStream, PrintStream}
import java.util.Collections

import edu.belsara.cnc.api.Point
import org.junit.Assert._
import org.junit.Test

import TestUtil.thrown

/** Item collections as HabaneroRuntime makes them, and CollectionUtil's dump. */
class ItemCollectionTest {
  private val (p1, p2, p3) = (Point.create(1), Point.create(2), Point.create(3))

  private def printed(dump: PrintStream => Unit): String = {
    val buffer = new ByteArrayOutputStream
    dump(new PrintStream(buffer, true, "UTF-8"))
    buffer.toString("UTF-8")
  }

  @Test def putGetAndTheirErrors() {
    val items = HabaneroRuntime.newItemCollection[Point, String]("items")
    items.put(p1, "a")
    assertEquals("a", items.get(p1))
    assertEquals("a", items.safeGet(p1))
    assertTrue(items.containsTag(p1))
    assertFalse(items.containsTag(p2))
    // A second put on the same tag is refused, and safeGet of an absent tag throws
    // IllegalStateException.
    assertEquals("Attempted duplicate put", thrown(items.put(p1, "b")).getMessage)
    assertEquals(classOf[IllegalStateException], thrown(items.safeGet(p2)).getClass)
    // free keeps the tag present and counted but clears its value, so safeGet then returns null
    // and size stays 1.
    items.free(p1)
    assertTrue(items.containsTag(p1))
    assertNull(items.safeGet(p1))
    assertEquals(1, items.size)
  }

  @Test def dumpPrintsEveryEntryInTheComparatorsOrder() {
    val items = HabaneroRuntime.newItemCollection[Point, String]("items")
    items.put(p1, "a")
    items.put(p2, "b")
    // Declaring a dependence requests the tag without putting it.
    HabaneroRuntime.newDependenceProcessor().addDataDependence(items, p3)
    assertEquals("Contents of Collection'items'\n  [3]=null\n  [2]=b\n  [1]=a\n", printed(items.dump(_, Collections.reverseOrder[Point]())))
    // Without a comparator only the set of entry lines is checked, not their order; tail drops the
    // header line.
    assertEquals(Set("  [1]=a", "  [2]=b", "  [3]=null"), printed(items.dump).split("\n").tail.toSet)
  }

  @Test def dumpContentsSortsByTagAndPrintsUnsetAsNull() {
    val map = new java.util.HashMap[Point, DataDrivenConstruct[String, Advanceable]]
    for ((tag, value) <- Seq(p2 -> "b", p1 -> null)) {
      map.put(tag, new DataDrivenConstruct[String, Advanceable])
      map.get(tag).setValue(value)
    }
    map.put(p3, new DataDrivenConstruct[String, Advanceable])
    val out = printed(CollectionUtil.dumpContents(HabaneroRuntime.newItemCollection[Point, String]("items"), map, _))
    assertEquals("Contents of Collection'items'\n  [1]=null\n  [2]=b\n  [3]=null\n", out)
  }
}

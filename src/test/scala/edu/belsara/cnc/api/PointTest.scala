/*
 * Checks three things about Point: a one-coordinate point sorts before a two-coordinate one,
 * create copies its source array, and equal points collapse in a HashSet.
 */
package edu.belsara.cnc.api

import org.junit.Assert._
import org.junit.Test

class PointTest {
  @Test def orderEqualityAndCopy() {
    assertTrue(Point.create(9).compareTo(Point.create(0, 0)) < 0)
    assertTrue(Point.create(1, 5).compareTo(Point.create(1, 3)) > 0)
    assertEquals(0, Point.create(1, 3).compareTo(Point.create(1, 3)))

    val source = Array(1, 2)
    val point = Point.create(source)
    source(0) = 7
    assertEquals(1, point(0))
    assertEquals(1, new java.util.HashSet(java.util.Arrays.asList(point, Point.create(1, 2))).size)
  }
}

package edu.belsara.cnc.api

import java.util

/**
  * An immutable coordinate in the item and control collections' iteration space.
  * For example, if a step has prescribing tag collections [T1,T2] and consumes/produces items from
  * [I1,I2,I3], then the point is [x1,x2] where the coordinates x1/x2 are the tags on T1/T2.
  *
  */
object Point {
  /** Frequently used 1D-origin */
  val ZERO_1D = create(0)

  /** Frequently used 2D-origin */
  val ZERO_2D = create(0, 0)

  /** Frequently used 3D-origin */
  val ZERO_3D = create(0, 0, 0)

  /**
    * Factory method to create point objects. Always passes through to the internal constructor, but useful
    * as the constructor is not visible outside this class.
    */
  def create() = new Point(Array[Int]())

  /** 1-dimensional tag */
  def create(i: Int) = new Point(Array(i))

  /** 2-dimensional tag */
  def create(i: Int, j: Int) = new Point(Array(i, j))

  /** 3-dimensional tag */
  def create(i: Int, j: Int, k: Int) = new Point(Array(i, j, k))

  /** Defensively copies the parameter. */
  def create(srcData: Array[Int]) = {
    val dataLength = srcData.length
    val newData = Array.ofDim[Int](dataLength)
    // The constructor keeps the array it is given, so copying stops later writes to the caller's
    // array from changing this point.
    Array.copy(srcData, 0, newData, 0, dataLength)
    new Point(newData)
  }
}

/**
  * Constructs a point from an array. The array is not copied. For internal use only.
  */
final class Point private(private val data: Array[Int]) extends Comparable[Point] {
  /** @return the number of dimensions of this point */
  def length(): Int = data.length

  /** @return the int at offset "index" in the coordinate array */
  def apply(index: Int) = data(index)

  /** {@inheritDoc}. Lexicographical comparison with the dimensions from left to right. */
  def compareTo(point: Point): Int = {
    // Dimension count is compared first, so a shorter point always sorts before a longer one; for
    // example, [9] comes before [0, 0].
    val lenDiff = data.length - point.length()
    if (lenDiff != 0)
      lenDiff
    else {
      var i = 0
      var diff = 0
      // The first differing coordinate decides the order; for example, [1, 5] against [1, 3]
      // returns 2.
      while (i < data.length && diff == 0) {
        diff = data(i) - point.data(i)
        i += 1
      }
      diff
    }
  }

  /**
   * Hashing the array contents, like equals, lets equal points act as the same map key.
   */
  override def hashCode(): Int = util.Arrays.hashCode(data)

  override def equals(that: Any) = that match {
    case o: Point => util.Arrays.equals(data, o.data)
    case _ => false
  }

  override def toString(): String = util.Arrays.toString(data)
}

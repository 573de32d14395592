/*
 * Joins ItemCollection with ContInputCollection, whose get is a continuation-passing (@cps) read.
 */
package edu.belsara.cnc.api

trait ContItemCollection[T <: Comparable[T], V] extends ItemCollection[T,V] with ContInputCollection[T,V]

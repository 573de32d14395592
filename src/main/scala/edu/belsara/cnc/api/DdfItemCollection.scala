/*
 * Combines OutputCollection, AccountableCollection and DdfInputCollection, whose get returns the
 * value directly, not through continuations.
 */
package edu.belsara.cnc.api

trait DdfItemCollection[T <: Comparable[T], V] extends OutputCollection[T,V] with AccountableCollection[T] with DdfInputCollection[T,V]

package edu.belsara.cnc.runtime

object TestUtil {
  /** @return what body throws, or null when it returns. */
  def thrown(body: => Unit): Throwable = try { body; null } catch { case e: Throwable => e }
}

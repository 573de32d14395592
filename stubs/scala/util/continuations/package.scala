/*
 * Stand-in for the Scala continuations compiler plugin and its library, which are not published
 * for Scala 2.12.20. No code is transformed: each reset body runs on a daemon thread of its own,
 * and shift parks that thread and hands its function, with the continuation, to the thread that
 * called reset (or resumed the continuation), which runs it there. Control passes back and forth
 * through SynchronousQueues.
 */
package scala.util

import java.util.concurrent.SynchronousQueue

package object continuations {
  type cps[A] = cpsParam[A, A]

  private val currentBody = new ThreadLocal[Body]

  /** A reset body on its own thread; whoever waits on it runs its shifts or gets its exception. */
  private class Body {
    val toCaller = new SynchronousQueue[Either[Throwable, Option[() => Any]]]
    val toBody = new SynchronousQueue[Any]

    def await(): Unit = toCaller.take() match {
      case Left(e) => throw e
      case Right(Some(shifted)) => shifted()
      case Right(None) =>
    }
  }

  /** Runs body until it ends or shifts; in the latter case the shift's function runs here. */
  def reset[A, C](body: => A @cpsParam[A, C]): Unit = {
    val b = new Body
    val thread = new Thread(new Runnable {
      def run(): Unit = {
        currentBody.set(b)
        b.toCaller.put(try { body; Right(None) } catch { case e: Throwable => Left(e) })
      }
    })
    thread.setDaemon(true)
    thread.start()
    b.await()
  }

  /** Suspends the enclosing reset body; the continuation given to fun resumes it here. */
  def shift[A, B, C](fun: (A => B) => C): A @cpsParam[B, C] = {
    val b = currentBody.get
    val continuation = (a: A) => { b.toBody.put(a); b.await(); null.asInstanceOf[B] }
    b.toCaller.put(Right(Some(() => fun(continuation))))
    b.toBody.take().asInstanceOf[A]
  }
}

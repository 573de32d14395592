package edu.belsara.cnc.runtime

import _root_.edu.belsara.cnc.translator.Translator

/**
 * <p>Entry point of the runtime: either runs the translator or the user's main class.</p>
 *
 */
object Main {

  /**
   * Runs either the translator or the user's main method in dynamic mode.
   */
  def main(args: Array[String]) {
    // Expects at least a mode and a class name; fewer arguments throw
    // ArrayIndexOutOfBoundsException.
    val operationMode = args(0)
    val userMainClass = args(1)

    if (operationMode.equals("translate")) {
      // Translate mode runs the user's main with no arguments.
      val userMainArgs = Array.ofDim[String](0)

      // Initialize the user program.
      invokeCustomMain(userMainClass, userMainArgs)

      // Invoke the translator
      Translator.generate
    }
    else if (operationMode.equals("run")) {
      // The finally block shuts the pool down even if the user's main throws, then prints the
      // runtime state.
      try {
        // Everything after the first two arguments goes to the user's main, e.g. "run Foo a b"
        // passes [a, b].
        val userMainArgs: Array[String] = Array.ofDim[String](args.length - 2)
        Array.copy(args, 2, userMainArgs, 0, userMainArgs.length)

        // Initialize the user program.
        invokeCustomMain(userMainClass, userMainArgs)
      } finally {
        // Shut down the runtime and print its state.
        HabaneroRuntime.shutdown
        println(HabaneroRuntime.toString)
      }
    }
    else {
      throw new RuntimeException("Unknown mode: " + operationMode)
    }
  }

  /**
   * Dynamically loads the user's main class and invokes the "main" method with
   * the default main thread.
   */
  private def invokeCustomMain(className: String, mainArgs: Array[String]) {
    try {
      val classObj: Class[_] = Class.forName(className)
      val method: java.lang.reflect.Method = classObj.getMethod("main", mainArgs.getClass)
      // The method is static, so the receiver is null. The String array is wrapped so it is passed
      // as main's single argument rather than spread as varargs.
      method.invoke(null, Array[AnyRef](mainArgs): _*)
    }
    catch {
      case e: Throwable => {
        // Every failure, including an exception thrown by main itself, is rethrown wrapped.
        throw new RuntimeException(e)
      }
    }
  }
}

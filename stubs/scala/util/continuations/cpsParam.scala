/* Stand-in for the continuations plugin's type annotation (see package.scala); it marks types only. */
package scala.util.continuations

import scala.annotation.{StaticAnnotation, TypeConstraint}

class cpsParam[-B, +C] extends StaticAnnotation with TypeConstraint

// Stand-in for the fs2-grpc runtime, which no registry here serves; unary calls only.
package org.lyranthe.fs2_grpc.java_runtime.server

import cats.effect.{Effect, IO}
import io.grpc._
import io.grpc.stub.ServerCalls
import scala.concurrent.ExecutionContext

class Fs2ServerCallHandler[F[_]] {
  def unaryToUnaryCall[Request, Response](implementation: (Request, Metadata) => F[Response])(implicit F: Effect[F], ec: ExecutionContext): ServerCallHandler[Request, Response] =
    (call: ServerCall[Request, Response], headers: Metadata) =>
      ServerCalls.asyncUnaryCall[Request, Response] { (request, observer) =>
        IO.shift(ec).flatMap(_ => F.toIO(implementation(request, headers))).unsafeRunAsync {
          case Right(response) => observer.onNext(response); observer.onCompleted()
          case Left(e) => observer.onError(e)
        }
      }.startCall(call, headers)
}

object Fs2ServerCallHandler {
  def apply[F[_]] = new Fs2ServerCallHandler[F]
}

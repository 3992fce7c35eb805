// Stand-in for the fs2-grpc runtime, which no registry here serves; unary calls only.
package org.lyranthe.fs2_grpc.java_runtime.client

import cats.effect.Effect
import io.grpc._

class Fs2ClientCall[F[_], Request, Response](call: ClientCall[Request, Response])(implicit F: Effect[F]) {
  def unaryToUnaryCall(request: Request, headers: Metadata): F[Response] = F.async { cb =>
    call.start(new ClientCall.Listener[Response] {
      var response: Option[Response] = None
      // A later message overwrites an earlier one here, whereas fs2-grpc fails a unary call
      // receiving two.
      override def onMessage(message: Response): Unit = response = Some(message)
      override def onClose(status: Status, trailers: Metadata): Unit =
        cb(response.filter(_ => status.isOk).toRight(status.asRuntimeException(trailers)))
    }, headers)
    call.request(1)
    call.sendMessage(request)
    call.halfClose()
  }
}

object Fs2ClientCall {
  def apply[F[_]] = new Builder[F]

  class Builder[F[_]] {
    def apply[Request, Response](channel: Channel, method: MethodDescriptor[Request, Response], options: CallOptions)(implicit F: Effect[F]) =
      F.delay(new Fs2ClientCall[F, Request, Response](channel.newCall(method, options)))
  }
}

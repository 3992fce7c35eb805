/*
 * Exposes the three tenant operations (creating a sponsor, registering a sponsor admin and
 * registering a sponsor employee) over gRPC as one effect-typed trait that both client and server
 * use. The stub method implements the trait by sending each request through the matching
 * TenantGrpc method descriptor and returning the single response in F. The bindService method does
 * the reverse: it registers each descriptor with a handler that forwards the decoded request and
 * metadata to a supplied implementation. The stub and the server definition rely on the same
 * descriptors, so a call on one side reaches the like-named method on the other.
 */
package com.mivetia.tenant

import cats.effect.Effect
import cats.implicits._
import _root_.org.lyranthe.fs2_grpc.java_runtime.client.Fs2ClientCall
import _root_.org.lyranthe.fs2_grpc.java_runtime.server.Fs2ServerCallHandler

object TenantFs2Grpc {
  /**
   * The given callOptions apply to every call made through the returned client; when omitted, the
   * gRPC defaults are used.
   */
  def stub[F[_]: Effect](channel: _root_.io.grpc.Channel, callOptions: _root_.io.grpc.CallOptions = _root_.io.grpc.CallOptions.DEFAULT)(implicit ec: _root_.scala.concurrent.ExecutionContext): TenantFs2Grpc[F] = new TenantFs2Grpc[F] {
    def createSponsor(request: com.mivetia.tenant.command.CreateSponsorTenant, clientHeaders: _root_.io.grpc.Metadata): F[com.mivetia.tenant.command.CreateSponsorTenantResponse] = {
      // The client call is created inside F and then flatMapped into a single request and response
      // exchange, so nothing is sent until the returned F runs.
      Fs2ClientCall[F](channel, TenantGrpc.METHOD_CREATE_SPONSOR, callOptions).flatMap(_.unaryToUnaryCall(request, clientHeaders))
    }
    def registerSponsorAdmin(request: com.mivetia.tenant.command.SponsorAdminRegister, clientHeaders: _root_.io.grpc.Metadata): F[com.mivetia.tenant.command.SponsorAdminRegisterResponse] = {
      Fs2ClientCall[F](channel, TenantGrpc.METHOD_REGISTER_SPONSOR_ADMIN, callOptions).flatMap(_.unaryToUnaryCall(request, clientHeaders))
    }
    def registerSponsorEmployee(request: com.mivetia.tenant.command.SponsorEmployeeRegister, clientHeaders: _root_.io.grpc.Metadata): F[com.mivetia.tenant.command.SponsorEmployeeRegisterResponse] = {
      Fs2ClientCall[F](channel, TenantGrpc.METHOD_REGISTER_SPONSOR_EMPLOYEE, callOptions).flatMap(_.unaryToUnaryCall(request, clientHeaders))
    }
  }

  /**
   * Each addMethod pairs a descriptor with a unary handler typed to the same request and response
   * messages as the trait method it calls.
   */
  def bindService[F[_]: Effect](serviceImpl: TenantFs2Grpc[F])(implicit ec: _root_.scala.concurrent.ExecutionContext): _root_.io.grpc.ServerServiceDefinition =
    _root_.io.grpc.ServerServiceDefinition.builder(TenantGrpc.SERVICE)
      .addMethod(
        TenantGrpc.METHOD_CREATE_SPONSOR,
        Fs2ServerCallHandler[F].unaryToUnaryCall[com.mivetia.tenant.command.CreateSponsorTenant, com.mivetia.tenant.command.CreateSponsorTenantResponse]((request, clientHeaders) => serviceImpl.createSponsor(request, clientHeaders))
      )
      .addMethod(
        TenantGrpc.METHOD_REGISTER_SPONSOR_ADMIN,
        Fs2ServerCallHandler[F].unaryToUnaryCall[com.mivetia.tenant.command.SponsorAdminRegister, com.mivetia.tenant.command.SponsorAdminRegisterResponse]((request, clientHeaders) => serviceImpl.registerSponsorAdmin(request, clientHeaders))
      )
      .addMethod(
        TenantGrpc.METHOD_REGISTER_SPONSOR_EMPLOYEE,
        Fs2ServerCallHandler[F].unaryToUnaryCall[com.mivetia.tenant.command.SponsorEmployeeRegister, com.mivetia.tenant.command.SponsorEmployeeRegisterResponse]((request, clientHeaders) => serviceImpl.registerSponsorEmployee(request, clientHeaders))
      )
      .build()
}

/**
 * The clientHeaders argument carries the Metadata the client sends, which the server handlers
 * receive unchanged as their second argument.
 */
trait TenantFs2Grpc[F[_]] {
  def createSponsor(request: com.mivetia.tenant.command.CreateSponsorTenant, clientHeaders: _root_.io.grpc.Metadata): F[com.mivetia.tenant.command.CreateSponsorTenantResponse]
  def registerSponsorAdmin(request: com.mivetia.tenant.command.SponsorAdminRegister, clientHeaders: _root_.io.grpc.Metadata): F[com.mivetia.tenant.command.SponsorAdminRegisterResponse]
  def registerSponsorEmployee(request: com.mivetia.tenant.command.SponsorEmployeeRegister, clientHeaders: _root_.io.grpc.Metadata): F[com.mivetia.tenant.command.SponsorEmployeeRegisterResponse]
}

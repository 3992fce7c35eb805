/*
 * Wires a canned tenant service to an IO client stub inside one process and runs a sponsor, admin
 * and employee registration through it. start binds the service to a free loopback port, then
 * points a plaintext channel at the socket the server actually bound. main passes the tenant id
 * from the first reply into the two registrations. Its finally block shuts both the channel and
 * the server down even when a call fails.
 */
package com.mivetia.tenant

import cats.effect.IO
import com.mivetia.build.BuildInfo
import com.mivetia.tenant.command._
import io.grpc.Metadata
import io.grpc.netty.shaded.io.grpc.netty.{NettyChannelBuilder, NettyServerBuilder}
import java.net.{InetAddress, InetSocketAddress}
import scala.concurrent.ExecutionContext.Implicits.global

object TenantExample {
  class Service extends TenantFs2Grpc[IO] {
    def createSponsor(request: CreateSponsorTenant, clientHeaders: Metadata) =
      IO(CreateSponsorTenantResponse(s"tenant-${request.name}"))
    def registerSponsorAdmin(request: SponsorAdminRegister, clientHeaders: Metadata) =
      // Ids are plain string templates: name Acme gives tenant-Acme, and that id with a@x gives
      // tenant-Acme/admin/a@x.
      IO(SponsorAdminRegisterResponse(s"${request.tenantId}/admin/${request.email}"))
    def registerSponsorEmployee(request: SponsorEmployeeRegister, clientHeaders: Metadata) =
      IO(SponsorEmployeeRegisterResponse(s"${request.tenantId}/employee/${request.email}"))
  }

  def start(service: TenantFs2Grpc[IO]) = {
    val loopback = new InetSocketAddress(InetAddress.getLoopbackAddress, 0)
    val server = NettyServerBuilder.forAddress(loopback).addService(TenantFs2Grpc.bindService(service)).build().start()
    (server, NettyChannelBuilder.forAddress(server.getListenSockets.get(0)).usePlaintext().build())
  }

  def main(args: Array[String]): Unit = {
    // Exactly three arguments are required; any other count throws a MatchError before anything
    // starts.
    val Array(name, adminEmail, employeeEmail) = args
    val (server, channel) = start(new Service)
    val tenant = TenantFs2Grpc.stub[IO](channel)
    try {
      val sponsor = tenant.createSponsor(CreateSponsorTenant(name), new Metadata).unsafeRunSync()
      println(sponsor)
      println(tenant.registerSponsorAdmin(SponsorAdminRegister(sponsor.tenantId, adminEmail), new Metadata).unsafeRunSync())
      println(tenant.registerSponsorEmployee(SponsorEmployeeRegister(sponsor.tenantId, employeeEmail), new Metadata).unsafeRunSync())
      println(BuildInfo.toJson)
    } finally {
      channel.shutdown()
      server.shutdown()
    }
  }
}

/*
 * Runs the example service over a real loopback channel, with createSponsor overridden to record
 * each call's headers, stall on the name slow and fail on an empty name. JUnit builds a fresh
 * instance for each test, so each test gets its own server, channel and stub, and stop tears them
 * down. The tests check that replies and headers cross the wire and that running an IO call again
 * sends a new request. They also check that a server error and a client deadline reach the caller
 * as gRPC status codes.
 */
package com.mivetia.tenant

import cats.effect.IO
import com.mivetia.build.BuildInfo
import com.mivetia.tenant.command._
import io.grpc._
import java.util.concurrent.{ConcurrentLinkedQueue, TimeUnit}
import org.junit.{After, Test}
import org.junit.Assert._
import scala.concurrent.ExecutionContext.Implicits.global

class TenantFs2GrpcTest {
  val key = Metadata.Key.of("sponsor", Metadata.ASCII_STRING_MARSHALLER)
  val received = new ConcurrentLinkedQueue[Metadata]
  val (server, channel) = TenantExample.start(new TenantExample.Service {
    override def createSponsor(request: CreateSponsorTenant, clientHeaders: Metadata) = {
      received.add(clientHeaders)
      if (request.name == "slow") Thread.sleep(1000)
      if (request.name.isEmpty) IO.raiseError(Status.INVALID_ARGUMENT.asRuntimeException())
      else super.createSponsor(request, clientHeaders)
    }
  })
  val tenant = TenantFs2Grpc.stub[IO](channel)

  @After def stop(): Unit = { channel.shutdownNow(); server.shutdownNow() }

  /**
   * Runs a call that is expected to fail: a success makes left.get throw, and a failure other than
   * StatusRuntimeException fails the cast.
   */
  def code(call: IO[_]) = call.attempt.unsafeRunSync().left.get.asInstanceOf[StatusRuntimeException].getStatus.getCode

  @Test def createSponsor(): Unit = {
    val headers = new Metadata
    headers.put(key, "acme")
    val call = tenant.createSponsor(CreateSponsorTenant("Acme"), headers)
    assertEquals("tenant-Acme", call.unsafeRunSync().tenantId)
    assertEquals("acme", received.peek.get(key))
    // Running the same IO value a second time sends a second request, so two header sets are
    // recorded.
    call.unsafeRunSync()
    assertEquals(2, received.size)
  }

  @Test def registerSponsorAdmin(): Unit =
    assertEquals("t1/admin/a@x", tenant.registerSponsorAdmin(SponsorAdminRegister("t1", "a@x"), new Metadata).unsafeRunSync().adminId)

  @Test def registerSponsorEmployee(): Unit =
    assertEquals("t1/employee/e@x", tenant.registerSponsorEmployee(SponsorEmployeeRegister("t1", "e@x"), new Metadata).unsafeRunSync().employeeId)

  @Test def buildInfo(): Unit = {
    assertEquals(6, """"\w+":"[^"]+"""".r.findAllIn(BuildInfo.toJson).size)
    assertTrue(BuildInfo.toString.startsWith("version: 0.0.2-SNAPSHOT, scalaVersion: 2.12.6, "))
  }

  @Test def failuresReachCallerWithTheirStatus(): Unit = {
    assertEquals(Status.Code.INVALID_ARGUMENT, code(tenant.createSponsor(CreateSponsorTenant(""), new Metadata)))
    val hurried = TenantFs2Grpc.stub[IO](channel, CallOptions.DEFAULT.withDeadlineAfter(200, TimeUnit.MILLISECONDS))
    // The name slow sleeps 1000 ms on the server, well past the 200 ms deadline.
    assertEquals(Status.Code.DEADLINE_EXCEEDED, code(hurried.createSponsor(CreateSponsorTenant("slow"), new Metadata)))
  }
}

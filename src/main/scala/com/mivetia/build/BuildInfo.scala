/*
 * Holds fixed build metadata as constants and renders it as a formatted string, a key-to-value
 * map, and a JSON object text derived from that map.
 */
package com.mivetia.build

case object BuildInfo {

  val version: String = "0.0.2-SNAPSHOT"
  val scalaVersion: String = "2.12.6"
  val sbtVersion: String = "1.2.0"
  val lastCommitSha:String = "9e07dde32200e4823dafc6a9315437c87dae9a1e"

  val builtAtString: String = "2018-08-15 06:22:53.128"
  val builtAtMillis: Long = 1534314173128L

  override val toString: String = {
    "version: %s, scalaVersion: %s, sbtVersion: %s, lastCommitSha: %s, builtAtString: %s, builtAtMillis: %s" format
      (version, scalaVersion, sbtVersion, lastCommitSha, builtAtString, builtAtMillis)
  }

  val toMap:Map[String,Any] = {
    Map(
      "version" -> version,
      "scalaVersion" -> scalaVersion,
      "sbtVersion" -> sbtVersion,
      "lastCommitSha" -> lastCommitSha,
      "builtAtString" -> builtAtString,
      "builtAtMillis" -> builtAtMillis
    )
  }

  val toJson:String = {
    // Each value, including the numeric builtAtMillis, is emitted as a quoted JSON string, and key
    // order follows the Map's iteration rather than declaration order.
    toMap.map(i => s""""${i._1}":"${i._2}"""").mkString("{", ", ", "}")
  }
}

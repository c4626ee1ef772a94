package io.invertase.firebase.messaging;

import org.junit.Test;

/**
 * Example that plays the messaging library's receiver, a host that can't run here: it takes one
 * background message from -Dsent (epoch ms) and -Dredelivered, asks the filter and prints the answer.
 */
public class MessageExample {
  @Test
  public void receive() {
    long sentTimeMs = Long.parseLong(System.getProperty("sent", "0"));
    boolean redelivered = Boolean.getBoolean("redelivered");
    String reason = BackgroundMessageFilter.dropReason(redelivered, sentTimeMs, System.currentTimeMillis());
    System.out.println(reason == null ? "handled" : "dropped: " + reason);
  }
}

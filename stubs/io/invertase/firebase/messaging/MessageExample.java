package io.invertase.firebase.messaging;

import org.junit.Test;

/** Example that plays the messaging receiver for a message sent at -Dsent (epoch ms), -Dredelivered. */
public class MessageExample {
  @Test
  public void receive() {
    long sentTimeMs = Long.parseLong(System.getProperty("sent", "0"));
    boolean redelivered = Boolean.getBoolean("redelivered");
    String reason = BackgroundMessageFilter.dropReason(redelivered, sentTimeMs, System.currentTimeMillis());
    System.out.println(reason == null ? "handled" : "dropped: " + reason);
  }
}

package io.invertase.firebase.messaging;

/**
 * Decides whether a push should still be treated as a background wake.
 */
final class BackgroundMessageFilter {
  /** Messages sent longer ago than this are dropped. */
  static final long MAX_MESSAGE_AGE_MS = 60_000L;

  private BackgroundMessageFilter() {}

  /** Returns why the message should be dropped, or null if it should be handled. */
  static String dropReason(boolean redelivered, long sentTimeMs, long nowMs) {
    // Redelivered messages are dropped whatever their age.
    if (redelivered) {
      return "redelivered";
    }
    long ageMs = nowMs - sentTimeMs;
    // A sent time of zero or less skips the age check, and a message exactly 60000 ms old is still
    // handled.
    if (sentTimeMs > 0 && ageMs > MAX_MESSAGE_AGE_MS) {
      return "sent " + ageMs + "ms ago";
    }
    return null;
  }
}

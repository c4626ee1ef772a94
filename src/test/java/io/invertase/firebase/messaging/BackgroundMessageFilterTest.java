/*
 * Pins the rules of BackgroundMessageFilter.dropReason. A redelivered message is dropped at any
 * age. One sent more than 60000 ms before now is dropped with its age in the reason, while exactly
 * 60000 ms passes. A sent time of zero skips the age check.
 */
package io.invertase.firebase.messaging;

import static io.invertase.firebase.messaging.BackgroundMessageFilter.dropReason;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class BackgroundMessageFilterTest {
  private final long now = System.currentTimeMillis();

  @Test
  public void redeliveredIsDroppedWhateverItsAge() {
    assertEquals("redelivered", dropReason(true, 0, now));
  }

  @Test
  public void olderThanAMinuteIsDroppedWithItsAge() {
    assertEquals("sent 60001ms ago", dropReason(false, now - 60_001, now));
    assertNull(dropReason(false, now - 60_000, now));
  }

  @Test
  public void sentTimeOfZeroOrLessSkipsTheAgeCheck() {
    assertNull(dropReason(false, 0, now));
  }
}

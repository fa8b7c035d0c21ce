/*
 * Checks NotificationCenterImpl with a Listener type whose Message notification calls onMessage
 * with its text, each delivery recorded as name:message in a shared log. The tests pin down the
 * order in which observers run, that registration changes made during a post take effect from the
 * next post, and that observer failures are gathered into one UmbrellaException.
 */
package appfront.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import appfront.util.UmbrellaException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Posting notifications, with observers added and removed while a post is under way.
 */
public class NotificationCenterTest {
  interface Listener {
    void onMessage(String message);
  }

  static final NotificationType<Listener> MESSAGE = new NotificationType<>();

  static class Message extends Notification<Listener> {
    final String text;

    Message(String text) { this.text = text; }

    @Override protected void dispatch(Listener observer) { observer.onMessage(text); }

    @Override public NotificationType<Listener> getAssociatedType() { return MESSAGE; }
  }

  private final NotificationCenterImpl center = new NotificationCenterImpl();
  private final List<String> log = new ArrayList<>();

  private Listener logging(final String name) {
    return new Listener() {
      @Override public void onMessage(String message) { log.add(name + ":" + message); }
    };
  }

  @Test
  public void changesDuringAPostApplyFromTheNextPost() {
    final Listener added = logging("added");
    // A one-element array lets the first listener, created before the second registration exists,
    // reach it once it is stored.
    final ObserverRegistration[] second = new ObserverRegistration[1];
    center.addObserver(MESSAGE, new Listener() {
      @Override public void onMessage(String message) {
        log.add("first:" + message);
        if (message.equals("1")) {
          center.addObserver(MESSAGE, added);
          second[0].removeFromCenter();
        }
      }
    });
    second[0] = center.addObserver(MESSAGE, logging("second"));

    center.postNotification(new Message("1"));
    center.postNotification(new Message("2"));
    // During post "1" the first observer adds one listener and removes another, yet that post
    // still reaches second and not added; post "2" reflects both changes.
    assertEquals(List.of("first:1", "second:1", "first:2", "added:2"), log);
  }

  @Test
  public void sourceObserversRunBeforeGlobalOnesAndOnlyForTheirSource() {
    Object source = new Object();
    center.addObserver(MESSAGE, logging("global"));
    center.addObserverToSource(MESSAGE, source, logging("source"));
    center.postNotificationFromSource(new Message("a"), source);
    center.postNotificationFromSource(new Message("b"), new Object());
    center.postNotification(new Message("c"));
    // An observer added for a source only sees posts from that same object, and runs before the
    // global observer.
    assertEquals(List.of("source:a", "global:a", "global:b", "global:c"), log);
  }

  @Test
  public void everyObserverRunsAndFailuresComeTogether() {
    final RuntimeException error = new RuntimeException();
    Listener failing = new Listener() {
      @Override public void onMessage(String message) { throw error; }
    };
    center.addObserver(MESSAGE, failing);
    center.addObserver(MESSAGE, logging("after"));
    try {
      center.postNotification(new Message("x"));
      fail();
    } catch (UmbrellaException e) {
      assertEquals(List.of(error), new ArrayList<>(e.getCauses()));
    }
    // The exception from the first observer does not stop the second; it is rethrown afterwards
    // inside an UmbrellaException whose causes hold exactly that instance.
    assertEquals(List.of("after:x"), log);
  }
}

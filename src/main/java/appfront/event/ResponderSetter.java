/*
 * Event responder that sets each event's target field to the responder it is given.
 */
package appfront.event;

import appfront.ui.Responder;

import com.lanrotro.appfront.EventResponder;

class ResponderSetter extends EventResponder {
  @Override
  public void respond(Event event, Responder responder) {
    event.target = responder;
  }
}

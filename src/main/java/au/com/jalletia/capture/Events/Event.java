/*
 * Empty event class with no fields and no behaviour.
 */
package au.com.jalletia.capture.Events;

public class Event {
}

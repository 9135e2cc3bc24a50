package au.com.jalletia.capture.Events;

/**
 * Event with no fields, so only its type carries any meaning.
 */
public class NoteChangedEvent {
    public NoteChangedEvent() {}
}

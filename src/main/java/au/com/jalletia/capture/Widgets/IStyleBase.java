/*
 * Colour hooks that take hex colour strings for header and highlight styling.
 */
package au.com.jalletia.capture.Widgets;

public interface IStyleBase {
    public void setHeaderColor(String hexColour);
    public void setHighlightColor(String hexColour);
}

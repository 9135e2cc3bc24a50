/*
 * One entry of the authenticationLines JSON array: its display text and secure flag.
 */
package au.com.jalletia.capture.Models;

public class LoginAuthenticationLine {
    public String displayText = "";
    public boolean secureField = true;
}

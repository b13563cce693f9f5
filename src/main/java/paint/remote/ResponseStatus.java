/*
 * Outcomes a server answer can report, parsed by name from its status field.
 */
package paint.remote;

public enum ResponseStatus {
    SUCCESS, FAIL, NOTLOGIN
}

/*
 * Holds one server answer: its status, a message and a payload whose type depends on the call;
 * RemoteService puts a list of Dot there.
 */
package paint.remote;

public final class Response {

    private final ResponseStatus status;
    private final String message;
    private final Object data;

    public Response(final ResponseStatus status, final String message, final Object data) {
        this.status = status;
        this.message = message;
        this.data = data;
    }

    public ResponseStatus getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}

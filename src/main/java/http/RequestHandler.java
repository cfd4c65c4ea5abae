/*
 * Declares one method that maps an OkHttp Request to a Response.
 */
package http;

import okhttp3.Request;
import okhttp3.Response;

public interface RequestHandler {
    Response handle(Request request);
}

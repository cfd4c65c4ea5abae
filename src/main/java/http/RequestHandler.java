package http;

import a1.C_2;
import a1.E_2;

public interface RequestHandler {
    /**
     * Produces the response for one request.
     */
    E_2 handle(C_2 request);
}

/*
 * Obtains the request body's input stream from a servlet request without reading from it.
 */
package videoChat;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TestStream {

    public void recStream(HttpServletRequest request, HttpServletResponse response) throws IOException {
        request.getInputStream();

    }
}

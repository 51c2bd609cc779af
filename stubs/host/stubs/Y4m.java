/*
 * Reading YUV4MPEG2 (Y4M) streams, for the host's stand-ins that play the stand-in server's
 * streams (ShadowOpenMaxPlayer, HostMedia). See stubs/README.md.
 */
package stubs;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

final class Y4m {

    /** A text line of the stream (its header or a frame's), ending at '\n' or a NUL byte. */
    static String line(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != '\n' && c != 0) {
            if (c < 0) throw new EOFException("end of stream");
            line.append((char) c);
        }
        return line.toString();
    }

    /** The width and height that a stream header states; 0 for what it does not state. */
    static int[] size(String header) {
        int[] size = new int[2];
        for (String field : header.split(" ")) {
            if (field.startsWith("W")) size[0] = Integer.parseInt(field.substring(1));
            if (field.startsWith("H")) size[1] = Integer.parseInt(field.substring(1));
        }
        return size;
    }
}

/*
 * Thrown when encoded bytes do not hold what the decoder is asked to read.
 */
package unnamed;

import java.io.IOException;

public class InvalidDataException extends IOException {
    public InvalidDataException(String message) {
        super(message);
    }
}

// The server's stand-in: the server's checked error.
package matrix.util;

public class MatrixException extends Exception {
  public MatrixException(String message) {
    super(message);
  }
}

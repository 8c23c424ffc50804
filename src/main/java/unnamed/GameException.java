/*
 * Checked game error that keeps its message in a public field and prints it after a fixed
 * error-code prefix.
 */
package unnamed;

public final class GameException extends Exception {

    public String message;

    public GameException(String message) {
        super(message);
        this.message = message;
    }

    public final String toString() {
        return new StringBuffer("错误代码").append(message).toString();
    }
}

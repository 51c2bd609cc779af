package tv.elvelio.video;

/**
 * Receives the status codes of the native player; 2 is the first rendered frame.
 */
public interface PlayerListener {
    void videoPlayerChangeStatus(int status);
}

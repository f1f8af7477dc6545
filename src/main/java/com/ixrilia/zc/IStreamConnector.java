package com.ixrilia.zc;

import java.io.IOException;

/**
 * A connection to one controller device that carries the Ixrilia Controller Protocol.
 */
public interface IStreamConnector {

    /**
     * Open the connection.
     */
    void connect() throws SecurityException, IOException;

    /**
     * Close the connection; does nothing when it is not open.
     */
    void disconnect() throws IOException;

    boolean isConnected();

    /**
     * Read one message: its length byte at [0], then that many bytes.
     *
     * @param packet a buffer the connector may reuse
     * @return the message, or null at the end of the stream
     */
    byte[] read(byte[] packet) throws IOException;

    void write(byte[] message) throws IOException;

    /**
     * @return true if data arrives through the IAsyncReadListener instead of read().
     */
    boolean supportsAsyncReading();

    void setAsyncReadListener(IAsyncReadListener listener);

    /**
     * @return the device name the user picks the connector by.
     */
    String getName();
}

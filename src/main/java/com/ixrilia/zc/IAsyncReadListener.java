package com.ixrilia.zc;

/**
 * Receives the data of a connector that reads by itself.
 */
public interface IAsyncReadListener {

    /**
     * @return the number of bytes used; the rest is handed in again with the next data.
     */
    int dataRead(byte[] data, int start, int length);

    /**
     * @param error -2 for an I/O error, -1 for the end of the stream.
     */
    void readError(int error);
}

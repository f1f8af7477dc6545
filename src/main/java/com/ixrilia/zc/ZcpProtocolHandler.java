package com.ixrilia.zc;

import android.os.Looper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

/** A class that implements the logic to interpret the Ixrilia Controller Protocol. */
class ZcpProtocolHandler implements Runnable, IAsyncReadListener {
    /** Thread that this object will run on */
    private Thread thread;

    /**
     * Our last read, raw packet. It is passed back to read() every time so the connector can
     * reuse the buffer.
     */
    private byte[] rawPacket;

    /** Our last processed packet. */
    private byte[] packet;

    /** The packet size of our last read. */
    private int packetSize;

    /** Used to write to the connection. */
    private IStreamConnector connector;

    /** The configuration of the controller. */
    private Configuration configuration;

    /** Reference to the controller class. Encapsulates all controller information. */
    private Controller controller;

    private static final int NUM_KEYS_PER_REPORT = 6;

    /** A list of buttons that were held down at the last read. */
    private short oldButtonsDown[];

    /** A list of buttons that are held down at this read. */
    private short newButtonsDown[];

    private static final short KEYCODE_NO_EVENT    = 0xFE;
    private static final short KEYCODE_ERROR_ROLLOVER    = 0xFF;
    private static final int KEY_START_INDEX     = 2;

    // input report IDs; this isn't the full list, just what we care about
    private static final byte INPUT_REPORT_ID_PROTOCOL_VERSION = 0x1B;
    private static final byte INPUT_REPORT_ID_IXRILIA_VERSION = 0x3;
    private static final byte INPUT_REPORT_ID_CONFIG_RESPONSE = 0x5;
    private static final byte INPUT_REPORT_ID_BUTTON_META_DATA = 0x4;
    private static final byte INPUT_REPORT_ID_BUTTONS = 0x7;
    private static final byte INPUT_REPORT_ID_2AXIS_JOYSTICK_8_BIT = 0x8;
    private static final byte INPUT_REPORT_ID_CONTINUOUS_RAW_SCALED_2AXIS_JOYSTICK_8_BIT = (byte) 0xFD;
    private static final byte INPUT_REPORT_ID_2AXIS_JOYSTICK_16_BIT = 0x9;
    private static final byte INPUT_REPORT_ID_2AXIS_JOYSTICK_32_BIT = 0xA;
    private static final byte INPUT_REPORT_BATTERY = 0x11;

    /** Output report IDs */
    private static final byte OUTPUT_REPORT_ID_SET_DEVICE_LOCAL_NAME = 0x18;

    // SIZES OF PACKETS
    private static final int MIN_CONFIG_PACKET_SIZE = 7;
    private static final int MIN_BUTTON_META_DATA_PACKET_SIZE = 37;
    private static final int MIN_BUTTON_PACKET_SIZE = 8;
    private static final int MIN_2AXIS_JOYSTICK_8_BIT_PACKET_SIZE = 5;
    private static final int MIN_2AXIS_JOYSTICK_16_BIT_PACKET_SIZE = 7;
    private static final int MIN_2AXIS_JOYSTICK_32_BIT_PACKET_SIZE = 11;
    private static final int MIN_VERSION_PACKET_SIZE = 45;
    private static final int MIN_PROTOCOL_VERSION_PACKET_SIZE = 8;
    private static final int MIN_BATTERY_PACKET_SIZE = 4;

    /** Message types */
    private static final byte HANDSHAKE_MESSAGE_TYPE = 0x00;
    private static final byte MESSAGE_TYPE_MASK = (byte)0xF0;

    /** Handshake messages */
    private static final byte HANDSHAKE_SUCCESSFUL = 0x00;
    private static final byte HANDSHAKE_NOT_READY = 0x01;
    private static final byte HANDSHAKE_ERR_INVALID_REPORT_ID = 0x02;
    private static final byte HANDSHAKE_ERR_UNSUPPORTED_REQUEST = 0x03;
    private static final byte HANDSHAKE_ERR_INVALID_PARAMETER = 0x04;
    private static final byte HANDSHAKE_ERR_UNKNOWN = 0x0E;
    private static final byte HANDSHAKE_ERR_FATAL = 0x0F;

    /** A constant value for the last handshake result when no value has been received. */
    private static final byte HANDSHAKE_NO_VALUE = (byte)0xFF;

    /** A constant for the last handshake result when a handshake has been received, but it
     *  is not a handshake we recognize. */
    private static final byte HANDSHAKE_UNRECOGNIZED = (byte)0xFE;

    /** Status returned by readPacket() when a packet was read without error. */
    private static final int NORMAL_READ = 0;

    /** Transaction header types for input data messages and output data messages. */
    private static final byte THDR_DATA_INPUT = (byte) 0xA1;
    private static final byte THDR_DATA_OUTPUT = (byte) 0xA2;

    /** Status returned by readPacket() when an IOException occurred. */
    private static final int IO_EXCEPTION = -2;

    /** Status returned when the end of the stream is reached */
    private static final int END_OF_STREAM = -1;

    private Timer timer;
    private static final long TIMEOUT_MS = 15000;

    private int cLastX;
    private int cLastY;

    private static final String UTF8_ENCODING_STR = "UTF-8";

    /** The controller protocol-defined maximum number of bytes the friendly model name can contain,
     *  excluding the ending null-terminated character. */
    private static final int MAX_FRIENDLY_NAME_LENGTH_WITHOUT_NULL_TERMINATOR = 31;

    private volatile boolean validationComplete;
    private volatile boolean isValidConnection;

    private static final byte CONFIG_COMPLETE = (byte) 0xFF;
    private static final byte CONFIG_BUTTON_COUNT = 0x01;
    private static final byte CONFIG_TWO_AXIS_JOYSTICK_COUNT = 0x02;
    private static final byte CONFIG_TWO_AXIS_JOYSTICK_BITS_PER_SAMPLE = 0x03;
    private static final byte CONFIG_BATTERY_MAX_LEVEL = 0x0E;
    private static final byte CONFIG_BATTERY_MIN_LEVEL = 0x0F;
    private static final byte CONFIG_BATTERY_WARNING_LEVEL = 0x10;

    /** Lock used to wake the waiting reader thread when this handler is stopped. */
    private Object shouldRunLock;
    
    private volatile byte lastHandshakeResult;

    /** Lock for the last handshake result. It is notified whenever a handshake message is
     *  received, releasing the thread waiting on the response. */
    private Object lastHandshakeResultLock;

    private static final long SET_DEVICE_LOCAL_NAME_TIMEOUT_MS = 2500;
    private static final int SET_DEVICE_NAME_MSG_LENGTH = 35;

    private Object connectionValidationLock;

    private volatile boolean shouldRun;
    private static final long JOIN_CHECK_ALIVE_MS = 250;

    private Throwable connectionException;

    /** Constructor. Creates the reader thread; start() begins it. */
    public ZcpProtocolHandler(Controller controller, IStreamConnector streamConnector) {
        this.shouldRunLock = new Object();
        this.shouldRun = true;
        this.connectionValidationLock = new Object();
        this.lastHandshakeResult = HANDSHAKE_NO_VALUE;
        this.lastHandshakeResultLock = new Object();
        this.connectionException = null;

        this.controller = controller;
        thread = new Thread(this);
        this.connector = streamConnector;

        oldButtonsDown = new short[NUM_KEYS_PER_REPORT];
        newButtonsDown = new short[NUM_KEYS_PER_REPORT];

        for (int i = 0; i < oldButtonsDown.length; i++) {
            oldButtonsDown[i] = KEYCODE_NO_EVENT;
            newButtonsDown[i] = KEYCODE_NO_EVENT;
        }

        this.configuration = new Configuration();

        timer = new Timer();
    }

    public boolean isConnected() {
        return connector != null && connector.isConnected() && isValidConnection;
    }

    public void start() throws IOException {
        this.thread.start();
    }
    
    /** Stops the processing for this protocol handler and disconnects the connector. */
    public void stop() throws IOException {
        synchronized (shouldRunLock) {
            shouldRun = false;
            shouldRunLock.notify();
        }
        connector.disconnect();
    }

    /** Safely stop the reader thread. Any IOException thrown by stop() is printed,
     *  so callers don't have to catch it. */
    private void safeStop() {
        try {
            this.stop();
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /** Join on the protocol handler thread.
     *  Parameters:
     *      timeoutMs - if thread is still alive after the timeout has elapsed, an error message
     *                  will be displayed on standard error.
     *  Note: this function DOES NOT throw an exception if the thread is still alive after timeoutMs
     *        is exceeded. Instead, it simply returns.
     */
    public void join(long timeoutMs) throws InterruptedException {
        long totalTime = 0;
        while (totalTime < timeoutMs) {
            if (thread.isAlive()) {
                Thread.sleep(JOIN_CHECK_ALIVE_MS);
                totalTime += JOIN_CHECK_ALIVE_MS;
            }
            else {
                break;
            }
        }
        if (thread.isAlive()) {
            System.err.println("Failed to join() with reader thread; reader " +
                               "thread did not properly exit");
        }
    }

    /** If the last connection failed because of an exception, this
     *  function will return it. Otherwise, this function returns null.
     */
    public Throwable getConnectionException() {
        return connectionException;
    }

    public void run() {
        Looper.prepare();

        connectionException = null;
        boolean isAsync = false;

        try {
            isAsync = connector.supportsAsyncReading();
            if (isAsync) {
                connector.setAsyncReadListener(this);
            }
            connector.connect();
        }
        catch (SecurityException se) {
            connectionException = se;
            safeStop();
        }
        catch (IOException ioe) {
            // only log IOException if we're still supposed to be open
            if (shouldRun) {
                System.err.println("Error establishing connection:");
                ioe.printStackTrace();
                connectionException = ioe;
                safeStop();
            }
        }

        if (shouldRun) {
            final TimerTask timeoutTask = new TimerTask() {
                public void run() {
                    if (!validationComplete) {
                        System.err.println("Connection not validated after " + TIMEOUT_MS +
                                           " ms, calling SafeStop()");
                        ZcpProtocolHandler.this.safeStop();
                    }
                }
            };
            timer.schedule(timeoutTask, TIMEOUT_MS);
        }

        if (isAsync) {
            synchronized (shouldRunLock) {
                while (shouldRun) {
                    try {
                        shouldRunLock.wait();
                    }
                    catch (InterruptedException ie) {}
                }
            }
        }
        else {
            while (shouldRun) {
                int statusCode = readPacket();
                if (!shouldRun) {
                    break;
                }
    
                switch (statusCode) {
                    case NORMAL_READ:
                        processPacket();
                        continue;
    
                    case IO_EXCEPTION:
                    case END_OF_STREAM:
                    default:
                        processNonNormalRead(statusCode);
                        continue;
                }
            }
        }

        // Only report a disconnection for a connection that was validated as valid.
        if (validationComplete) {
            if (isValidConnection) {
                controller.fire_disconnectionEvent();
            }
        }
        else {
            setValidConnection(false); // never validated, so mark the connection invalid
        }

        timer.cancel();
        // Quit first, so loop returns and the reader thread ends.
        Looper.myLooper().quit();
        Looper.loop();
    }

    private void processNonNormalRead(int statusCode) {
        switch (statusCode) {
            case IO_EXCEPTION:
                if (shouldRun) {
                    System.err.println("Stopping reader thread due to IOException");
                    this.safeStop();
                }
                break;

            case END_OF_STREAM:
                if (shouldRun) {
                    System.err.println("Bluetooth connection closed remotely");
                    this.safeStop();
                }
                break;

            default:
                if (shouldRun) {
                    this.safeStop();
                }
                System.err.println("Unknown status code returned");
                throw new IllegalStateException();
        }
    }

    public void readError(int err) {
        int status = NORMAL_READ;
        switch (err) {
            case IO_EXCEPTION:
                status = IO_EXCEPTION;
                break;
            case END_OF_STREAM:
                status = END_OF_STREAM;
                break;
            default:
                throw new IllegalStateException();
        }
        processNonNormalRead(status);
    }

    public int dataRead(byte[] dataBuf, int start, int length) {
        int last = start + length;
        int ii=start;

        while (ii < last) {
            // check if valid packet... if the next packet size says the value will overflow the array,
            // then we assume it is incomplete and don't process it.
            if ((ii+dataBuf[ii]) >= (last)) {
                break;
            }
            packetSize = dataBuf[ii];
            if (packetSize < 0) {
                // note: we do not want to process any packet < 0 size
                processNonNormalRead(END_OF_STREAM);
                return length;
            }
            ++ii;

            if (packet == null || packet.length < packetSize) {
                packet = new byte[packetSize];
            }

            System.arraycopy(dataBuf, ii, packet, 0, packetSize);

            processPacket();
            ii += packetSize;
        }

        return ii - start;
    }

    private int readPacket() {
        try {
            rawPacket = connector.read(rawPacket);
        }
        catch (IOException ioe) {
            // log the exception in case we're trying to shut down the reader
            if (shouldRun) {
                System.err.println("IOException caught while reader thread is still working");
                ioe.printStackTrace();
            }
            return IO_EXCEPTION;
        }

        if (rawPacket == null) {
            return END_OF_STREAM;
        }

        // connector.read() requires at least one byte... so rawPacket[0] is OK
        packetSize = rawPacket[0];
        if (packetSize < 0 || packetSize > rawPacket.length - 1) {
            // note: we do not want to process any packet < 0 size or larger than what was read
            return END_OF_STREAM;
        }

        if (packet == null || packet.length < packetSize) {
            packet = new byte[packetSize];
        }

        System.arraycopy(rawPacket, 1, packet, 0, packetSize);

        return NORMAL_READ;
    }
    
    private void processPacket() {
        // ignore empty packets
        if (packetSize == 0) {
            return;
        }
        
        if (packet[0] == THDR_DATA_INPUT) {
            // a data packet needs at least a report ID
            if (packetSize < 2) {
                return;
            }

            // for all protocols, reject the packet if it is a 
            // packet that we should not output yet
            if (!validationComplete) {
                switch (packet[1]) {
                    case INPUT_REPORT_ID_IXRILIA_VERSION:
                    case INPUT_REPORT_ID_BUTTON_META_DATA:
                    case INPUT_REPORT_ID_CONFIG_RESPONSE:
                    case INPUT_REPORT_ID_PROTOCOL_VERSION:
                        // don't break, drop through to process packet
                        break;

                    default:
                        // ignore packet since we're still not completely validated
                        return;
                }
            }
            else if (!isValidConnection) {
                // nobody cares about this packet... just get out of here
                return;
            }

            switch (packet[1]) {
                case INPUT_REPORT_ID_CONTINUOUS_RAW_SCALED_2AXIS_JOYSTICK_8_BIT:
                case INPUT_REPORT_ID_2AXIS_JOYSTICK_8_BIT:
                    if (packetSize < MIN_2AXIS_JOYSTICK_8_BIT_PACKET_SIZE) {
                        break;
                    }

                    {
                        int id = packet[2] & 0x7F;
                        int x = getInt8(packet, 3);
                        int y = getInt8(packet, 4);

                        if (packet[1] == INPUT_REPORT_ID_CONTINUOUS_RAW_SCALED_2AXIS_JOYSTICK_8_BIT) {
                            // since continuous mode constantly fires off the same value, we don't
                            // want to bother the developer back-end code with a lot of extraneous
                            // packets that we already KNOW have the same data.
                            if (x == cLastX && y == cLastY) {
                                break;
                            }
                            else {
                                cLastX = x;
                                cLastY = y;
                            }
                        }

                        Controller zc = controller; // alias

                        zc.fire_joystickMoved(id, x, y,
                                              configuration.getMinJoystickValue(),
                                              configuration.getMaxJoystickValue(),
                                              configuration.getMinJoystickValue(),
                                              configuration.getMaxJoystickValue());
                    }
                    break;

                case INPUT_REPORT_ID_2AXIS_JOYSTICK_16_BIT:
                    if (packetSize < MIN_2AXIS_JOYSTICK_16_BIT_PACKET_SIZE) {
                        break;
                    }
                    {
                        int id = packet[2] & 0x7F;
                        int x = getInt16(packet, 3);
                        int y = getInt16(packet, 5);

                        Controller zc = controller; // alias

                        zc.fire_joystickMoved(id, x, y,
                                              configuration.getMinJoystickValue(),
                                              configuration.getMaxJoystickValue(),
                                              configuration.getMinJoystickValue(),
                                              configuration.getMaxJoystickValue());
                    }
                    break;

                case INPUT_REPORT_ID_2AXIS_JOYSTICK_32_BIT:
                    if (packetSize < MIN_2AXIS_JOYSTICK_32_BIT_PACKET_SIZE) {
                        break;
                    }
                    {
                        int id = packet[2] & 0x7F;
                        int x = getInt32(packet, 3);
                        int y = getInt32(packet, 7);

                        Controller zc = controller; // alias

                        zc.fire_joystickMoved(id, x, y,
                                              configuration.getMinJoystickValue(),
                                              configuration.getMaxJoystickValue(),
                                              configuration.getMinJoystickValue(),
                                              configuration.getMaxJoystickValue());
                    }
                    break;

                case INPUT_REPORT_ID_BUTTONS:
                    if (packetSize < MIN_BUTTON_PACKET_SIZE) {
                        break;
                    }
                    {
                        // we must manually perform this copy since Java doesn't have
                        // unsigned byte primitive type.
                        int i = 0;
                        for (int ii=KEY_START_INDEX; ii < 8; ++ii) {
                            newButtonsDown[i++] = getUint8(packet, ii);
                        }

                        // calculate pressed buttons
                        // if the current button pressed is > old button, the old button is now released.
                        // if the current button pressed is < old button, then a button was just pressed.
                        int ii = 0; // skip non-key values
                        int jj = 0;
                        while (ii < newButtonsDown.length && newButtonsDown[ii] != KEYCODE_NO_EVENT &&
                               newButtonsDown[ii] != KEYCODE_ERROR_ROLLOVER) {
                            if (jj < oldButtonsDown.length && newButtonsDown[ii] == oldButtonsDown[jj]) {
                                ++jj;
                            }
                            else if (jj == oldButtonsDown.length || newButtonsDown[ii] < oldButtonsDown[jj]) {
                                controller.fire_buttonPressed(newButtonsDown[ii]);
                            }
                            else {
                                controller.fire_buttonReleased(oldButtonsDown[jj]);
                                
                                // stay on the same new button and compare it with the next old one
                                --ii;
                                ++jj;
                            }
                            ++ii;
                        }

                        // handle button releases in the case we didn't reach the end of the list
                        for (ii = jj; ii < oldButtonsDown.length && oldButtonsDown[ii] != KEYCODE_NO_EVENT; ++ii)
                            controller.fire_buttonReleased(oldButtonsDown[ii]);

                        // copy the new state into the old array instead of swapping references
                        for (ii = 0; ii < oldButtonsDown.length; ++ii)
                            oldButtonsDown[ii] = newButtonsDown[ii];
                    }
                    break;

                case INPUT_REPORT_ID_CONFIG_RESPONSE:
                    if (packetSize < MIN_CONFIG_PACKET_SIZE) {
                        break;
                    }
                    {
                        byte configType = packet[2];
                        int configValue = getInt32(packet, 3);
                        switch (configType) {
                            case CONFIG_BUTTON_COUNT:
                                configuration.setButtonCount(configValue);
                                break;
                            case CONFIG_TWO_AXIS_JOYSTICK_COUNT:
                                configuration.setJoystickCount(configValue);
                                break;
                            case CONFIG_TWO_AXIS_JOYSTICK_BITS_PER_SAMPLE:
                                configuration.setJoystickBitsPerSample(configValue);
                                break;
                            case CONFIG_BATTERY_MAX_LEVEL:
                                configuration.setMaximumBatteryLevel(configValue);
                                break;
                            case CONFIG_BATTERY_MIN_LEVEL:
                                configuration.setMinimumBatteryLevel(configValue);
                                break;
                            case CONFIG_BATTERY_WARNING_LEVEL:
                                configuration.setWarningBatteryLevel(configValue);
                                break;
                            case CONFIG_COMPLETE:
                                if (!validationComplete) {
                                    // we are done configuring the connection...
                                    configureConnection();
                                    // now continue validating the controller
                                    setValidConnection(configuration.isValid());
                                }
                                break;
                            default:
                                // invalid config type... just ignore it.
                                break;
                        }
                    }
                    break;

                case INPUT_REPORT_ID_IXRILIA_VERSION:
                    if (packetSize < MIN_VERSION_PACKET_SIZE) {
                        break;
                    }
                    {
                        int versionMajor = getUint16(packet, 2);
                        int versionMinor = getUint16(packet, 4);
                        int versionRevision = getUint16(packet, 6);
                        int platform = getUint16(packet, 8);
                        int model = getUint16(packet, 10);
                        int modelLength = getUint8(packet, 12);
                        if (modelLength > packetSize - 13) {
                            break;
                        }
                        String modelName = getString(packet, 13, modelLength);

                        configuration.setFirmwareVersionMajor(versionMajor);
                        configuration.setFirmwareVersionMinor(versionMinor);
                        configuration.setFirmwareVersionRevision(versionRevision);
                        configuration.setPlatformId(platform);
                        configuration.setModelId(model);
                        configuration.setModelName(modelName);
                    }
                    break;

                case INPUT_REPORT_ID_BUTTON_META_DATA:
                    if (packetSize < MIN_BUTTON_META_DATA_PACKET_SIZE) {
                        break;
                    }
                    {
                        int id = getUint8(packet, 2);
                        int gameAction = getUint8(packet, 3);
                        int textLength = getUint8(packet, 4);
                        if (textLength > packetSize - 5) {
                            break;
                        }
                        String text = getString(packet, 5, textLength);

                        // metadata for a button we don't know about is ignored
                        if (id < configuration.getButtonCount()) {
                            configuration.setButtonGameAction(id, gameAction);
                            configuration.setButtonLabel(id, text);
                        }
                    }
                    break;

                case INPUT_REPORT_ID_PROTOCOL_VERSION:
                    if (packetSize < MIN_PROTOCOL_VERSION_PACKET_SIZE) {
                        // do not process the version of the protocol if the packet is too small
                        break;
                    }
                    {
                        int versionMajor = getUint16(packet, 2);
                        int versionMinor = getUint16(packet, 4);
                        int versionRevision = getUint16(packet, 6);
                        configuration.setProtocolVersionMajor(versionMajor);
                        configuration.setProtocolVersionMinor(versionMinor);
                        configuration.setProtocolVersionRevision(versionRevision);
                    }
                    break;

                case INPUT_REPORT_BATTERY:
                    if (packetSize < MIN_BATTERY_PACKET_SIZE) {
                        break;
                    }
                    {
                        int currentBatteryLevel = getUint16(packet, 2);
                        int maximumBatteryLevel = configuration.getMaximumBatteryLevel();
                        int warningBatteryLevel = configuration.getWarningBatteryLevel();
                        int minimumBatteryLevel = configuration.getMinimumBatteryLevel();
                        if (currentBatteryLevel < minimumBatteryLevel) {
                            currentBatteryLevel = minimumBatteryLevel;
                        }
                        else if (currentBatteryLevel > maximumBatteryLevel) {
                            currentBatteryLevel = maximumBatteryLevel;
                        }
                        controller.fire_batteryUpdate(currentBatteryLevel, maximumBatteryLevel,
                                                      warningBatteryLevel, minimumBatteryLevel);
                    }
                    break;

                default:
                    // invalid... ignore
                    break;
            }
        }
        else if ((packet[0] & MESSAGE_TYPE_MASK) == HANDSHAKE_MESSAGE_TYPE) {
            // wake up any thread waiting for a handshake response
            synchronized (lastHandshakeResultLock) {
                switch (packet[0]) {
                    case HANDSHAKE_SUCCESSFUL:
                    case HANDSHAKE_NOT_READY:
                    case HANDSHAKE_ERR_INVALID_REPORT_ID:
                    case HANDSHAKE_ERR_UNSUPPORTED_REQUEST:
                    case HANDSHAKE_ERR_INVALID_PARAMETER:
                    case HANDSHAKE_ERR_UNKNOWN:
                    case HANDSHAKE_ERR_FATAL:
                        lastHandshakeResult = packet[0];
                        break;
                    default:
                        lastHandshakeResult = HANDSHAKE_UNRECOGNIZED;
                        break;
                }
                lastHandshakeResultLock.notify();
            }
        }
    }

    boolean supportsSetDeviceLocalNameMessageRequest() {
        // model 3 with firmware major version 1 is excluded
        boolean versionMatch = !(configuration.getModelId() == 3 &&
                                 configuration.getFirmwareVersionMajor() == 1 &&
                                 configuration.getFirmwareVersionMajor() == 1);
        
        // are we protocol version 1.1 or higher?
        boolean protocolV2 = (configuration.getProtocolVersionMajor() > 1) ||
                             (configuration.getProtocolVersionMajor() == 1 &&
                              configuration.getProtocolVersionMinor() >= 1);
        
        return versionMatch && protocolV2;
    }
    
    /** Translates a device local name string into its UTF-8 byte array representation.
     *  Throws IllegalArgumentException if the name is blank or longer than the controller supports.
     */
    private byte[] validateAndFormatDeviceLocalName(String str) {
        // throw an exception if we don't have a minimum of 1 nonwhite-space character since the
        // developer is trying to call this function with an incorrect/invalid friendly name.
        if (str.trim().length() <= 0) {
            throw new IllegalArgumentException();
        }

        byte[] strBuf = null;
        try {
            strBuf = str.getBytes(UTF8_ENCODING_STR);
        }
        catch (UnsupportedEncodingException ex) {
            // UTF-8 is always expected to be supported
            throw new IllegalStateException();
        }

        // tell the developer that 'str' is too large to transmit over the wire to the controller
        if (strBuf.length > MAX_FRIENDLY_NAME_LENGTH_WITHOUT_NULL_TERMINATOR) {
            throw new IllegalArgumentException();
        }
        
        return strBuf;
    }

    /** Sets the device's local friendly name to the name passed in. Not all controllers
     *  support this feature.
     */
    boolean setDeviceLocalName(String newName) {
        // throws an exception if the controller does not support this request
        if (!supportsSetDeviceLocalNameMessageRequest()) {
            throw new IllegalStateException();
        }

        final byte[] nameAsBytes = validateAndFormatDeviceLocalName(newName);
        final byte[] packet  = new byte[SET_DEVICE_NAME_MSG_LENGTH + 1];    // + 1 for length byte
        packet[0]            = SET_DEVICE_NAME_MSG_LENGTH;

        packet[1]            = THDR_DATA_OUTPUT;                    // this is an output message
        packet[2]            = OUTPUT_REPORT_ID_SET_DEVICE_LOCAL_NAME;
        packet[3]            = (byte)nameAsBytes.length;
        System.arraycopy(nameAsBytes, 0, packet, 4, nameAsBytes.length);
        packet[packet.length-1] = 0; // this mimics the final, trailing zero that is needed in event that we fill this buffer completely full

        byte response = sendMessageWaitOnHandshakeResponse(packet, SET_DEVICE_LOCAL_NAME_TIMEOUT_MS);
        
        // success
        return response == HANDSHAKE_SUCCESSFUL;
    }

    private byte sendMessageWaitOnHandshakeResponse(byte[] msg, long waitTimeMs) {
        synchronized (lastHandshakeResultLock) {
            lastHandshakeResult = HANDSHAKE_NO_VALUE;

            try {
                connector.write(msg);
            }
            catch (IOException ioe) {
                // output a warning if we're not trying to shutdown.
                if (shouldRun) {
                    System.err.println("Error sending message");
                    ioe.printStackTrace();
                    this.safeStop();
                }
            }

            // now wait for reader to indicate the handshake completed by using a timeout
            try {
                lastHandshakeResultLock.wait(waitTimeMs);
            }
            catch (InterruptedException ie) {}
            return lastHandshakeResult;
        }
    }

    private void configureConnection() {
        if (this.shouldRun) {
            if (DeviceFactory.isBlackberry()) {
                configureConnectionBlackberry();
            }
        }
    }

    private void configureConnectionBlackberry() {
        // model 3 with firmware older than 1.1
        if (((configuration.getModelId() == 3) &&
             ((configuration.getFirmwareVersionMajor() <= 1) &&
              (configuration.getFirmwareVersionMinor() < 1)))) {
            try {
                System.err.println("Enabling continuous joystick report mode on controller");

                // request a continuous, 8 bit, raw joystick report from the controller
                final byte[] packet = new byte[5];
                packet[0] = 0x04;                       // this is 4 bytes long (size byte doesn't count itself)
                packet[1] = THDR_DATA_OUTPUT;           // output packet
                packet[2] = 0x06;                       // report ID
                packet[3] = 0x08;                       // bit size
                packet[4] = 0x00;                       // this mimics the final zero when passing a NULL terminated string
                connector.write(packet);

                connector.write(new byte[]{});
            }
            catch (IOException ioe) {
                if (shouldRun) {
                    System.err.println("Error requesting continuous 8 bit joystick reports:");
                    ioe.printStackTrace();
                    this.safeStop();
                }
            }
        }
        else {
            try {
                System.err.println("Enabling keep alives on controller");
                connector.write(new byte[]{});
            }
            catch(IOException ioe) {
                if (shouldRun) {
                    System.err.println("Error requesting keep-alives");
                    ioe.printStackTrace();
                    this.safeStop();
                }
            }
        }
    }

    /** Sets whether or not the Bluetooth connection was valid. Only needs to be done once. */
    private void setValidConnection(boolean isValid) {
        synchronized (connectionValidationLock) {
            // we only need to do a connection validation once per connection
            if (!validationComplete) {
                validationComplete = true;
                isValidConnection  = isValid;
                if (isValidConnection) {
                    controller.setConfiguration(configuration);
                    controller.fire_connectionEvent(configuration);
                }
                connectionValidationLock.notify();
            }
        }
    }

    public void waitForValidation() throws InterruptedException {
        synchronized (connectionValidationLock) {
            while (!validationComplete) {
                connectionValidationLock.wait();
            }
        }
    }

    public boolean isValidConnection() {
        return isValidConnection;
    }
    
    private static byte getInt8(byte[] b, int offset) {
        return b[offset];
    }
    
    private static short getUint8(byte[] b, int offset) {
        return (short)((b[offset] & 0xFF));
    }
    
    private static short getInt16(byte[] b, int offset) {
        return (short)(((b[offset + 1] & 0xFF) << 0) +
                       ((b[offset + 0] & 0xFF) << 8));
    }

    private static int getUint16(byte[] b, int offset) {
        return  ((b[offset + 1] & 0xFF) << 0) +
                ((b[offset + 0] & 0xFF) << 8);
    }

    private static int getInt32(byte[] b, int offset) {
        return ((b[offset + 3] & 0xFF) << 0) +
               ((b[offset + 2] & 0xFF) << 8) +
               ((b[offset + 1] & 0xFF) << 16) +
               ((b[offset + 0] & 0xFF) << 24);
    }
    
    private static String getString(byte[] b, int offset, int len) {
        String s = null;
        try {
            s = new String(b, offset, len, UTF8_ENCODING_STR);
        }
        catch (UnsupportedEncodingException e) {}

        return s;
    }
}

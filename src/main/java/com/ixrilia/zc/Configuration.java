package com.ixrilia.zc;

/**
 * What a controller reported about itself while connecting: versions, model, buttons, joystick
 * and battery levels.
 */
public class Configuration {

    private int buttonCount;
    private int joystickCount;
    private int joystickBitsPerSample;
    private int maximumBatteryLevel;
    private int minimumBatteryLevel;
    private int warningBatteryLevel;
    private int firmwareVersionMajor;
    private int firmwareVersionMinor;
    private int firmwareVersionRevision;
    private int protocolVersionMajor;
    private int protocolVersionMinor;
    private int protocolVersionRevision;
    private int platformId;
    private int modelId;
    private String modelName;
    /**
     * The game action (Controller.GAME_UP..GAME_D, 0 for none) and label of each button, by id.
     */
    private int[] buttonGameActions = new int[0];
    private String[] buttonLabels = new String[0];

    /**
     * @return true if the controller reported buttons, or a joystick with 8, 16 or 32 bits per
     * sample.
     */
    public boolean isValid() {
	return buttonCount > 0 || (joystickCount > 0 && (joystickBitsPerSample == 8
		|| joystickBitsPerSample == 16 || joystickBitsPerSample == 32));
    }

    /**
     * @return the lowest joystick value: the signed range of the bits per sample, e.g. -128.
     */
    public int getMinJoystickValue() {
	return -1 << (joystickBitsPerSample - 1);
    }

    /**
     * @return the highest joystick value, e.g. 127 for 8 bits per sample.
     */
    public int getMaxJoystickValue() {
	return ~getMinJoystickValue();
    }

    /**
     * Sets the number of buttons; their game actions and labels start empty.
     */
    void setButtonCount(int buttonCount) {
	this.buttonCount = buttonCount;
	buttonGameActions = new int[buttonCount];
	buttonLabels = new String[buttonCount];
    }

    public int getButtonCount() {
	return buttonCount;
    }

    void setButtonGameAction(int id, int gameAction) {
	buttonGameActions[id] = gameAction;
    }

    /**
     * @return the game action of the button, 0 for a button without one.
     */
    public int getButtonGameAction(int id) {
	return id >= 0 && id < buttonGameActions.length ? buttonGameActions[id] : 0;
    }

    void setButtonLabel(int id, String label) {
	buttonLabels[id] = label;
    }

    void setJoystickCount(int joystickCount) {
	this.joystickCount = joystickCount;
    }

    void setJoystickBitsPerSample(int joystickBitsPerSample) {
	this.joystickBitsPerSample = joystickBitsPerSample;
    }

    void setMaximumBatteryLevel(int level) {
	maximumBatteryLevel = level;
    }

    public int getMaximumBatteryLevel() {
	return maximumBatteryLevel;
    }

    void setMinimumBatteryLevel(int level) {
	minimumBatteryLevel = level;
    }

    public int getMinimumBatteryLevel() {
	return minimumBatteryLevel;
    }

    void setWarningBatteryLevel(int level) {
	warningBatteryLevel = level;
    }

    public int getWarningBatteryLevel() {
	return warningBatteryLevel;
    }

    void setFirmwareVersionMajor(int version) {
	firmwareVersionMajor = version;
    }

    public int getFirmwareVersionMajor() {
	return firmwareVersionMajor;
    }

    void setFirmwareVersionMinor(int version) {
	firmwareVersionMinor = version;
    }

    public int getFirmwareVersionMinor() {
	return firmwareVersionMinor;
    }

    void setFirmwareVersionRevision(int version) {
	firmwareVersionRevision = version;
    }

    void setProtocolVersionMajor(int version) {
	protocolVersionMajor = version;
    }

    public int getProtocolVersionMajor() {
	return protocolVersionMajor;
    }

    void setProtocolVersionMinor(int version) {
	protocolVersionMinor = version;
    }

    public int getProtocolVersionMinor() {
	return protocolVersionMinor;
    }

    void setProtocolVersionRevision(int version) {
	protocolVersionRevision = version;
    }

    void setPlatformId(int platformId) {
	this.platformId = platformId;
    }

    void setModelId(int modelId) {
	this.modelId = modelId;
    }

    public int getModelId() {
	return modelId;
    }

    void setModelName(String modelName) {
	this.modelName = modelName;
    }
}

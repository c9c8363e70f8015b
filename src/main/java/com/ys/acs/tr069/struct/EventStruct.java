package com.ys.acs.tr069.struct;

/**
 * Inform 的一个事件: EventCode and CommandKey.
 */
public class EventStruct {
    private String eventCode;
    private String commandKey;

    public EventStruct(String eventCode, String commandKey) {
        this.eventCode = eventCode;
        this.commandKey = commandKey;
    }

    public String getEventCode() {
        return eventCode;
    }

    public String getCommandKey() {
        return commandKey;
    }

    /**
     * The event code alone, e.g. "2 PERIODIC": a device's event list is saved as
     * "[1 BOOT, 2 PERIODIC]".
     */
    @Override
    public String toString() {
        // Whatever this returns is what saved event lists contain. The CommandKey never appears in
        // it.
        return eventCode;
    }
}

package com.ys.acs.tr069.cwmp;

import com.ys.acs.tr069.Message;
import com.ys.acs.tr069.MessageBody;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A CWMP RPC. Its SOAP body is built through configureBody, and it fills itself from a parsed
 * body through configureParse; buildBody and parseBody are the entry points of the SOAP layer.
 */
public abstract class CwmpMessage implements Message, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Seeded with the start time in milliseconds, so a new run starts above an earlier run's ids
     * as long as the clock moved forward; seed 1700000000000 gives "1700000000001" first.
     */
    private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis());

    private final String name;

    private String id;

    /**
     * The name is the simple class name.
     */
    protected CwmpMessage() {
        // An anonymous class has an empty simple name, so such a class must use the named
        // constructor.
        this.name = getClass().getSimpleName();
        // incrementAndGet makes ids unique across threads within one JVM.
        this.id = Long.toString(NEXT_ID.incrementAndGet());
    }

    protected CwmpMessage(String name) {
        this.name = name;
        this.id = Long.toString(NEXT_ID.incrementAndGet());
    }

    protected abstract void configureBody(MessageBody bodyPart, ArgumentFactory argumentFactory);

    protected abstract void configureParse(MessageBody messageBody);

    /**
     * Fills bodyPart, the element named after this message, with the RPC's arguments.
     */
    public void buildBody(MessageBody bodyPart, ArgumentFactory argumentFactory) {
        configureBody(bodyPart, argumentFactory);
    }

    /**
     * Reads the RPC's arguments from messageBody, the element named after this message.
     */
    public void parseBody(MessageBody messageBody) {
        configureParse(messageBody);
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * Replaces the generated id, e.g. InformResponse takes the id of the Inform it answers.
     */
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name + "[id=" + id + "]";
    }
}

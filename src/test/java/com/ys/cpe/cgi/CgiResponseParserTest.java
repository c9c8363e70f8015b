package com.ys.cpe.cgi;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class CgiResponseParserTest {

    @Test
    public void eachRspIsOneMessage() {
        List<CommandLineResponseMsg> msgs = CgiResponseParser.parse(
                "<rsp><result>1</result><reboot>0</reboot></rsp>\n<rsp><result>0</result>\n<reboot>1</reboot></rsp>");
        assertEquals(2, msgs.size());
        assertEquals(1, msgs.get(0).getResult());
        assertEquals(0, msgs.get(0).getReboot());
        assertEquals(0, msgs.get(1).getResult());
        assertEquals(1, msgs.get(1).getReboot());
    }

    @Test(expected = IllegalArgumentException.class)
    public void emptyInputIsRefused() {
        CgiResponseParser.parse("");
    }
}

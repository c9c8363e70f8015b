package com.ys.cpe.cgi;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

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

    /**
     * Two threads parse replies of different lengths at once: each gets its own messages.
     */
    @Test
    public void concurrentRepliesStayApart() throws Exception {
        ExecutorService threads = Executors.newFixedThreadPool(2);
        try {
            Future<Integer> ones = threads.submit(() -> countsOf("<rsp><result>1</result></rsp>", 1, 3));
            Future<Integer> twos = threads.submit(() -> countsOf("<rsp><result>2</result></rsp>", 2, 5));
            assertEquals(300, ones.get().intValue());
            assertEquals(300, twos.get().intValue());
        } finally {
            threads.shutdown();
        }
    }

    /**
     * Parses a reply of `copies` times rsp 300 times, and counts the parses that gave back just
     * those copies with that result.
     */
    private static int countsOf(String rsp, int result, int copies) {
        String reply = String.join("\n", Collections.nCopies(copies, rsp));
        int right = 0;
        for (int i = 0; i < 300; i++) {
            try {
                List<CommandLineResponseMsg> msgs = CgiResponseParser.parse(reply);
                boolean same = msgs.size() == copies;
                for (CommandLineResponseMsg msg : msgs) {
                    same &= msg.getResult() == result;
                }
                right += same ? 1 : 0;
            } catch (RuntimeException e) {
                // another thread's matcher
            }
        }
        return right;
    }

    @Test(expected = IllegalArgumentException.class)
    public void emptyInputIsRefused() {
        CgiResponseParser.parse("");
    }
}

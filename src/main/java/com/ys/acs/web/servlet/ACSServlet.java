/*
 * Drives one CWMP session over repeated HTTP POSTs. An Inform is authenticated, replaces any
 * earlier session, and leaves a running TR069Service in a fresh HttpSession before the
 * InformResponse goes out. Each later POST passes the device's message, if any, to that service,
 * then waits for the next request to send. A missing service, no request, or a TR069ServiceEnding
 * closes the session with 204.
 */
package com.ys.acs.web.servlet;

import com.ys.acs.Application;
import com.ys.acs.exception.FinderException;
import com.ys.acs.tr069.Message;
import com.ys.acs.tr069.rpc.Inform;
import com.ys.acs.tr069.rpc.InformResponse;
import com.ys.acs.tr069.rpc.TR069ServiceEnding;
import com.ys.acs.tr069.soap.CwmpMessageParser;
import com.ys.acs.tr069.soap.CwmpSoapMessageBuilder;
import com.ys.acs.tr069.soap.MessageParser;
import com.ys.acs.tr069.soap.SoapMessageBuilder;
import com.ys.acs.web.WebConstants;
import com.ys.acs.web.service.DeviceService;
import com.ys.acs.web.service.TR069Service;
import com.ys.util.ThreadFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CWMP会话入口: an Inform opens the session and starts a TR069Service; each later POST hands the
 * device's answer to the service and carries the service's next RPC back, until it ends (204).
 */
public class ACSServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;
    private static final Logger LOG = LoggerFactory.getLogger(ACSServlet.class);

    private final MessageParser parser = new CwmpMessageParser();
    private final SoapMessageBuilder builder = new CwmpSoapMessageBuilder();

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        Message msg;
        try {
            // Only a SOAPException becomes 400 here; an IOException from reading the body
            // propagates out of doPost.
            msg = parse(req);
        } catch (SOAPException e) {
            LOG.error("bad CWMP message: {}", e.getMessage());
            resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }

        if (msg instanceof Inform) {
            startSession((Inform) msg, req, resp);
            return;
        }

        HttpSession session = req.getSession(false);
        // With no session, or a session lacking the service attribute, no exchange is running, so
        // the POST ends with 204.
        TR069Service service = session == null ? null : (TR069Service) session.getAttribute(WebConstants.ATTR_MSG_SERVICE);
        if (service == null) {
            endSession(session, resp);
            return;
        }
        // A null msg is the empty POST: nothing is forwarded, and the servlet only asks the
        // service for its next request.
        if (msg != null) {
            service.sendResponse(msg);
        }
        // Waits on the service, with Application.WAIT_TIMEOUT as the limit.
        Message request = service.receiveRequest(Application.WAIT_TIMEOUT);
        // A null result and a TR069ServiceEnding both end the session with 204 instead of writing
        // a body.
        if (request == null || request instanceof TR069ServiceEnding) {
            endSession(session, resp);
            return;
        }
        write(request, resp);
    }

    private void startSession(Inform inform, HttpServletRequest req, HttpServletResponse resp) throws IOException {
        boolean passed = false;
        try {
            // A FinderException is logged and leaves passed false, so the device is refused with
            // 403.
            passed = DeviceService.auth(inform);
        } catch (FinderException e) {
            LOG.error("{} auth failed: {}", inform.getSerialNumber(), e.getMessage());
        }
        // Any earlier session is invalidated before the auth result is checked, so a refused
        // Inform also drops it.
        HttpSession old = req.getSession(false);
        if (old != null) {
            old.invalidate();
        }
        if (!passed) {
            LOG.warn("{} is refused", inform.getSerialNumber());
            resp.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }

        TR069Service service = new TR069Service(inform);
        HttpSession session = req.getSession(true);
        // Both attributes are set before the InformResponse is written, so the device's next POST
        // finds the service.
        session.setAttribute(WebConstants.ATTR_LAST_INFORM, inform);
        session.setAttribute(WebConstants.ATTR_MSG_SERVICE, service);
        // The service is handed to ThreadFactory's executor and runs apart from this request
        // thread.
        ThreadFactory.getThreadInstance().execute(service);
        // The reply reuses the Inform's id and advertises Application.MAX_ENVELOPES.
        write(new InformResponse(inform.getId(), Application.MAX_ENVELOPES), resp);
    }

    /**
     * An empty POST gives null.
     */
    private Message parse(HttpServletRequest req) throws IOException, SOAPException {
        byte[] body;
        try (InputStream in = req.getInputStream()) {
            body = in.readAllBytes();
        }
        // UTF-8 decoding is used only for this blank check; a whitespace-only body also counts as
        // empty.
        if (new String(body, "UTF-8").trim().isEmpty()) {
            return null;
        }
        MimeHeaders headers = new MimeHeaders();
        // Content-Type is fixed to WebConstants.MIME_XML instead of being taken from the request,
        // so the body is parsed the same way whatever header the device sent.
        headers.addHeader("Content-Type", WebConstants.MIME_XML);
        SOAPMessage soap = MessageFactory.newInstance().createMessage(headers, new ByteArrayInputStream(body));
        return parser.parse(soap);
    }

    private void write(Message msg, HttpServletResponse resp) throws IOException {
        try {
            SOAPMessage soap = builder.build(msg);
            resp.setContentType(WebConstants.MIME_XML + "; charset=utf-8");
            soap.writeTo(resp.getOutputStream());
        } catch (SOAPException e) {
            LOG.error("build {} failed", msg, e);
            resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    private static void endSession(HttpSession session, HttpServletResponse resp) {
        if (session != null) {
            session.invalidate();
        }
        // A 204 with no body tells the device the ACS has nothing more to send.
        resp.setStatus(HttpServletResponse.SC_NO_CONTENT);
    }
}

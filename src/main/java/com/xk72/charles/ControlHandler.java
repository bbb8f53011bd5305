/*
 * Every request reaching the proxy passes through handleRequest first. A control URI is answered
 * here and never forwarded. A request the breakpoints tool refuses gets a 403 and its connection
 * is closed. All other requests go on to SslProxyHandler. serve checks HTTP Basic credentials with
 * authenticate, runs the one action the path names, and writes a status page through write, which
 * builds the raw HTTP response itself. An IOException along the way turns keep-alive off and ends
 * the request without a reply.
 */
package com.xk72.charles;

import com.xk72.charles.config.RemoteControlConfiguration;
import com.xk72.charles.config.RemoteControlConfiguration.RemoteControlUser;
import com.xk72.charles.model.SessionTransactions;
import com.xk72.charles.tools.breakpoints.BreakpointsTool;
import com.xk72.proxy.HttpErrors;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.codec.Base64Encoder;
import com.xk72.proxy.server.BaseProxyServer;
import com.xk72.proxy.ssl.SslProxyHandler;
import com.xk72.util.HtmlUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Iterator;

/**
 * The proxy manager's handler: answers the web interface at http://control.charles/ when it is
 * enabled, and holds each other request at a breakpoint while breakpoints are on.
 */
final class ControlHandler extends SslProxyHandler {
    static final String CONTROL_HOST = "control.charles";

    private final ProxyManager manager;
    private final CharlesContext context;

    ControlHandler(BaseProxyServer server, ProxyManager manager, CharlesContext context) {
        super(server);
        this.manager = manager;
        this.context = context;
    }

    @Override
    protected void handleRequest(ProxyEvent event, String uri) throws ProxyException {
        RemoteControlConfiguration config = context.getConfiguration().getRemoteControlConfiguration();
        String prefix = "http://" + CONTROL_HOST + "/";
        try {
            if (config.isEnabled() && (uri + "/").startsWith(prefix)) {
                serve(event, uri.length() > prefix.length() ? uri.substring(prefix.length() - 1) : "/", config);
                return;
            }
            BreakpointsTool breakpoints = (BreakpointsTool) context.getTool(BreakpointsTool.class);
            // The tool sees only the request line. It is looked up on each request, so one must be
            // registered with the context, as CharlesContext.init does.
            if (!breakpoints.allow(event.getRequestHeader().getFirstLine())) {
                // Keep-alive is turned off before the error is written, so the response says
                // "close" and the connection ends after the 403.
                event.setKeepAlive(false);
                HttpErrors.writeError(HttpURLConnection.HTTP_FORBIDDEN, "Aborted at a breakpoint", null, event.getOutputStream());
                return;
            }
        }
        catch (IOException e) {
            event.setKeepAlive(false);
            return;
        }
        super.handleRequest(event, uri);
    }

    private void serve(ProxyEvent event, String path, RemoteControlConfiguration config) throws IOException {
        // Every path, including the three actions, needs credentials first. A missing or wrong
        // header gets a 401 with a Basic challenge unless anonymous access is on.
        String user = authenticate(event.getRequestHeader().getField("Authorization"), config);
        if (user == null) {
            write(event, "401 Unauthorized", "WWW-Authenticate: Basic realm=\"Web Interface\"\r\n", "<html><body><h1>Authorization Required</h1></body></html>");
            return;
        }
        // The action runs before the page is built, so the page already shows its effect. Any
        // other path just shows the page.
        if (path.equals("/recording/start"))
            manager.setRecording(true);
        else if (path.equals("/recording/stop"))
            manager.setRecording(false);
        else if (path.equals("/session/clear"))
            manager.getSession().clear();
        StringBuffer page = new StringBuffer("<html><head><title>Web Interface</title></head><body><h1>Web Interface</h1>");
        // Anonymous access gives "", so no user line appears. A named user is HTML-escaped before
        // it goes into the page.
        if (user.length() > 0)
            page.append("<p>User: ").append(HtmlUtils.escapeHtml(user)).append("</p>");
        page.append("<p>Recording: ").append(manager.getRecordingSession() != null ? "on" : "off").append("</p>");
        page.append("<p>Session: ").append(SessionTransactions.sorted(manager.getSession()).size()).append(" requests</p>");
        page.append("<p><a href=\"/recording/start\">Start Recording</a> | <a href=\"/recording/stop\">Stop Recording</a> | <a href=\"/session/clear\">Clear Session</a></p>");
        page.append("</body></html>");
        write(event, "200 OK", "", page.toString());
    }

    /**
     * The user named by HTTP Basic credentials that match a configured user; "" for anonymous access
     * when that is allowed; else null.
     */
    static String authenticate(String authorization, RemoteControlConfiguration config) {
        // Only the "Basic " scheme is decoded, matched over its six characters in any case. Any
        // other header, or none, goes straight to the anonymous check.
        if (authorization != null && authorization.regionMatches(true, 0, "Basic ", 0, 6)) {
            String credentials;
            try {
                credentials = new String(Base64Encoder.decode(authorization.substring(6).trim()), "UTF-8");
            }
            catch (IOException | IllegalArgumentException e) {
                // Undecodable Base64 becomes "", which can never match, since each user's
                // "name:password" contains a colon.
                credentials = "";
            }
            for (Iterator it = config.getUsers().iterator(); it.hasNext(); ) {
                RemoteControlUser u = (RemoteControlUser) it.next();
                // The whole decoded "user:password" text must match exactly, case and spaces
                // included. The first matching user in list order wins.
                if (credentials.equals(u.getUsername() + ":" + u.getPassword()))
                    return u.getUsername();
            }
        }
        // A failed or missing login still gets in as the anonymous user "" when anonymous access
        // is allowed.
        return config.isAllowAnonymous() ? "" : null;
    }

    private static void write(ProxyEvent event, String status, String headers, String html) throws IOException {
        byte[] body = html.getBytes("UTF-8");
        OutputStream out = event.getOutputStream();
        // Content-Length counts the UTF-8 bytes, not the characters, so "é" counts as 2. Each
        // extra header line must end in CRLF, as the 401 challenge does. The header block is
        // encoded as ISO-8859-1.
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: text/html; charset=UTF-8\r\nContent-Length: " + body.length + "\r\n" + headers
            + "Connection: " + (event.isKeepAlive() ? "keep-alive" : "close") + "\r\n\r\n").getBytes("ISO-8859-1"));
        out.write(body);
        out.flush();
    }
}
